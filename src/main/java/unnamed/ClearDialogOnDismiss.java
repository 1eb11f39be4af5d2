package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

import net.obvolia.anydisplay.ConnectActivity;

// Clear accountDialog field if the dismissed dialog is still the current accountDialog.
public final class ClearDialogOnDismiss implements DialogInterface.OnDismissListener {
    public final ConnectActivity activity;
    public final Dialog dialog;
    public ClearDialogOnDismiss(ConnectActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override public final void onDismiss(DialogInterface i) {
        // This is an identity check, so dismissing an older dialog after a newer one was stored
        // leaves the newer reference in place.
        if (activity.accountDialog == dialog) {
            activity.accountDialog = null;
        }
    }
}
