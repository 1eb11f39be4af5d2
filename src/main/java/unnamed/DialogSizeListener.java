/*
 * When the dialog shows, sizes its window to a scaled width capped by the screen, with wrapped
 * height.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

import net.obvolia.anydisplay.ConnectActivity;

public final class DialogSizeListener implements DialogInterface.OnShowListener {
    public final Dialog dialog;
    public final float scale;
    public final ConnectActivity activity;

    public DialogSizeListener(Dialog dialog, float scale, ConnectActivity activity) {
        this.dialog = dialog;
        this.scale = scale;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Window window = dialog.getWindow();
        if (window != null) {
            float f = scale;
            // Width is min(390 * scale, screenWidth - 48 * scale); with scale 3 on a 1080-pixel
            // screen that is min(1170, 936) = 936, and -2 keeps the height as WRAP_CONTENT.
            int desiredWidthPx = (int) (390.0f * f);
            int availableWidthPx = activity.getResources().getDisplayMetrics().widthPixels - ((int) (48.0f * f));
            window.setLayout(Math.min(desiredWidthPx, availableWidthPx), -2);
        }
    }
}
