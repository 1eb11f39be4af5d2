/*
 * Sizes a dialog's window once it is shown, scaling dp values by the density passed in.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

import net.obvolia.anydisplay.ConnectActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final ConnectActivity connectActivity;
    public final float density;
    public final Dialog dialog;

    public DialogShowListener(Dialog dialog, float f, ConnectActivity connectActivity) {
        this.dialog = dialog;
        this.density = f;
        this.connectActivity = connectActivity;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        Window window = this.dialog.getWindow();
        if (window != null) {
            ConnectActivity connectActivity = this.connectActivity;
            float f = this.density;
            // Width is the smaller of 390dp and the screen width minus 48dp, and height is
            // WRAP_CONTENT. At density 2 on a 720px screen that is min(780, 624) = 624px.
            window.setLayout(Math.min((int) (390.0f * f), connectActivity.getResources().getDisplayMetrics().widthPixels - ((int) (48.0f * f))), -2);
        }
    }
}
