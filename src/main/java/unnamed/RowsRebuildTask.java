package unnamed;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * "Pick from list" of the press-a-key dialog: a menu of the special keys, anchored at the given
 * view; the picked key is added to the profile and the rows are redrawn.
 */
public final class RowsRebuildTask implements Function1<Object, Unit> {
    public final KeyProfileUi ui;
    public final String profileId;
    public final ValueBox renderRows;

    public RowsRebuildTask(KeyProfileUi ui, String profileId, ValueBox renderRows) {
        this.ui = ui;
        this.profileId = profileId;
        this.renderRows = renderRows;
    }

    @Override
    public Unit invoke(Object anchor) {
        OptionMenu menu = new OptionMenu(ui.activity);
        for (Object item : SpecialKeys.specialKeys) {
            int keyCode = ((PresetKey) item).keyCode;
            menu.addOption(ui.keyLabel(keyCode), false, () -> {
                KeyProfileUi.addKey(ui, profileId, renderRows, keyCode);
                return Unit.INSTANCE;
            });
        }
        menu.show((View) anchor);
        return Unit.INSTANCE;
    }
}
