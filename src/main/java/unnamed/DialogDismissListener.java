/*
 * When the dialog is dismissed, releases the activity's record of that dialog and can close the
 * activity.
 */
package unnamed;

import android.content.DialogInterface;

import net.obvolia.anydisplay.DisplayActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final DisplayActivity activity;
    public final AppDialog expectedDialog;
    public final boolean finishOnDismiss;

    public DialogDismissListener(DisplayActivity activity, AppDialog expectedDialog, boolean finishOnDismiss) {
        this.activity = activity;
        this.expectedDialog = expectedDialog;
        this.finishOnDismiss = finishOnDismiss;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        DisplayActivity activity = this.activity;
        // Identity check so that a newer dialog already stored in activeDialog is not cleared when
        // an older one closes.
        if (activity.activeDialog == this.expectedDialog) {
            activity.activeDialog = null;
        }
        // Skipped when the activity is already finishing or destroyed, so finish is not requested
        // twice.
        if (this.finishOnDismiss && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }
}
