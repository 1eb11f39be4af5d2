package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import kotlin.text.StringsKt;

import net.obvolia.anydisplay.nogms.R;

/**
 * "New profile": adds an empty profile named "Profile N", with the smallest N no other profile
 * name uses, redraws the list and opens the new profile for editing.
 */
public final class NewProfileListener implements View.OnClickListener {
    public final KeyProfileUi ui;
    public final ValueBox render;

    public NewProfileListener(KeyProfileUi ui, ValueBox render) {
        this.ui = ui;
        this.render = render;
    }

    @Override
    public void onClick(View view) {
        KeyProfiles profiles = ui.loadProfiles();
        String prefix = ui.activity.getString(R.string.key_profile_default_name) + " ";
        // Only names of the form default name, a space, then a number count as used.
        Set<Integer> used = new HashSet<>();
        for (KeyProfile profile : profiles.profiles) {
            if (profile.name.startsWith(prefix)) {
                Integer number = StringsKt.toIntOrNull(profile.name.substring(prefix.length()));
                if (number != null) {
                    used.add(number);
                }
            }
        }
        int number = 1;
        while (used.contains(number)) {
            number++;
        }
        String id = UUID.randomUUID().toString();
        List<KeyProfile> list = new ArrayList<>(profiles.profiles);
        list.add(new KeyProfile(id, prefix + number, new LinkedHashMap<>()));
        ui.saveProfiles(new KeyProfiles(list, profiles.osMap));
        new ProfileStoreListener(render, (byte) 0).invoke();
        ui.showEditDialog(id, new ProfileStoreListener(render, (byte) 0));
    }
}
