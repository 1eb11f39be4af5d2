/*
 * Passes focus loss of the name field to KeyProfileUi.commitName with the shared flag, field, ui
 * and profile id.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import kotlin.jvm.internal.Ref;

/**
 * Stores the profile name when its field loses focus.
 */
public final class NameFocusListener implements View.OnFocusChangeListener {
    public final Ref.BooleanRef deleted;
    public final EditText nameField;
    public final KeyProfileUi ui;
    public final String profileId;

    public NameFocusListener(Ref.BooleanRef deleted, EditText nameField, KeyProfileUi ui, String profileId) {
        this.deleted = deleted;
        this.nameField = nameField;
        this.ui = ui;
        this.profileId = profileId;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus does nothing; losing it commits, including the clearFocus that
        // NameEditorActionListener calls on Done.
        if (!hasFocus) {
            KeyProfileUi.commitName(deleted, nameField, ui, profileId);
        }
    }
}
