package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Option of the per-system profile menu: makes the profile the one used with that desktop system
 * (a null profile: none), saves, then redraws the list through the renderer in the box.
 */
public final class ProfileChoiceListener implements Function0<Unit> {
    public final KeyProfileUi ui;
    public final String system;
    public final KeyProfile profile;
    public final ValueBox renderBox;

    public ProfileChoiceListener(KeyProfileUi ui, String system, KeyProfile profile, ValueBox renderBox) {
        this.ui = ui;
        this.system = system;
        this.profile = profile;
        this.renderBox = renderBox;
    }

    @Override
    public Unit invoke() {
        KeyProfiles profiles = ui.loadProfiles();
        Map<String, String> osMap = new LinkedHashMap<>(profiles.osMap);
        if (profile == null) {
            osMap.remove(system);
        } else {
            osMap.put(system, profile.id);
        }
        ui.saveProfiles(new KeyProfiles(profiles.profiles, osMap));
        Object render = renderBox.value;
        if (render != null) {
            ((Function0) render).invoke();
        }
        return Unit.INSTANCE;
    }
}
