package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Closing the profile edit dialog stores the name field (unless the profile was deleted), then
 * tells the caller the edit is over.
 */
public final class EditDialogDismissListener implements DialogInterface.OnDismissListener {
    public final Function0 onEditFinished;
    public final Ref.BooleanRef deleted;
    public final EditText nameField;
    public final KeyProfileUi ui;
    public final String profileId;

    public EditDialogDismissListener(Function0 onEditFinished, Ref.BooleanRef deleted, EditText nameField, KeyProfileUi ui, String profileId) {
        this.onEditFinished = onEditFinished;
        this.deleted = deleted;
        this.nameField = nameField;
        this.ui = ui;
        this.profileId = profileId;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        KeyProfileUi.commitName(deleted, nameField, ui, profileId);
        onEditFinished.invoke();
    }
}
