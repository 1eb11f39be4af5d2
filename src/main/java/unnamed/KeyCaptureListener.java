package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener of the "press a key" dialog: the pressed hardware key is added to the profile
 * (keeping its modifier when it is mapped already) and the dialog closes. Back still cancels.
 */
public final class KeyCaptureListener implements DialogInterface.OnKeyListener {
    public final KeyProfileUi ui;
    public final String profileId;
    public final ValueBox renderRows;

    public KeyCaptureListener(KeyProfileUi ui, String profileId, ValueBox renderRows) {
        this.ui = ui;
        this.profileId = profileId;
        this.renderRows = renderRows;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // The key is taken on its first down event; the up event is swallowed with it.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            KeyProfileUi.addKey(ui, profileId, renderRows, keyCode);
            dialog.dismiss();
        }
        return true;
    }
}
