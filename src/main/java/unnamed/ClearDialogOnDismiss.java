package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

import net.obvolia.anydisplay.ConnectActivity;

// Clear the account dialog slot (progressDialog) if the dismissed dialog is still the one in it.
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
        if (activity.progressDialog == dialog) {
            activity.progressDialog = null;
        }
    }
}
