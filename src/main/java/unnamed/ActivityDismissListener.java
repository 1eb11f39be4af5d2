/*
 * Handles a dialog being dismissed: it clears the activity's errorDialog slot if that slot still
 * holds the owning link, and finishes the activity when asked to.
 */
package unnamed;

import android.content.DialogInterface;

import net.obvolia.anydisplay.DisplayActivity;

/**
 * ダイアログが閉じられたときの処理を行うリスナー
 */
public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final DisplayActivity activity;
    public final ActivityLink owner;
    public final boolean finishOnDismiss;

    public ActivityDismissListener(
        DisplayActivity activity, ActivityLink owner, boolean finishOnDismiss
    ) {
        this.activity = activity;
        this.owner = owner;
        this.finishOnDismiss = finishOnDismiss;
    }

    @Override public final void onDismiss(DialogInterface dialog) {
        DisplayActivity displayactivity = this.activity;
        // The check is by identity, so a newer dialog already stored in errorDialog stays in
        // place.
        if (displayactivity.errorDialog == owner) {
            displayactivity.errorDialog = null;
        }
        // This is skipped when the activity is already finishing or destroyed.
        if (finishOnDismiss && !displayactivity.isFinishing() && !displayactivity.isDestroyed()) {
            displayactivity.finish();
        }
    }
}
