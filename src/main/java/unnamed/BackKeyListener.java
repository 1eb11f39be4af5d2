/*
 * Closes the owning TouchPadEditor's popup when Back or Escape is released, consuming that event;
 * every other key event, including the key-down, passes through.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public final class BackKeyListener implements View.OnKeyListener {
    public final TouchPadEditor owner;

    public BackKeyListener(TouchPadEditor owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == 1 && (keyCode == 111 || keyCode == 4)) {
            this.owner.dismissPopup();
            return true;
        }
        return false;
    }
}
