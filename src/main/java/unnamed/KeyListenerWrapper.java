/*
 * Key listener that wraps another one and gives backspace and forward delete a first chance
 * through CodecFilterFactory.handleDelete, with false for backward and true for forward deletion.
 * A handled delete is consumed here. Every other key, any delete left unhandled, and all the other
 * callbacks go to the wrapped listener.
 */
package unnamed;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

public final class KeyListenerWrapper implements KeyListener {
    public final KeyListener delegate;

    public KeyListenerWrapper(KeyListener keyListener) {
        this.delegate = keyListener;
    }

    @Override
    public final void clearMetaKeyState(View view, Editable editable, int i) {
        this.delegate.clearMetaKeyState(view, editable, i);
    }

    @Override
    public final int getInputType() {
        return this.delegate.getInputType();
    }

    @Override
    public final boolean onKeyDown(View view, Editable editable, int i, KeyEvent keyEvent) {
        // 67 is DEL, 112 is FORWARD_DEL
        boolean handled = i != 67 ? i != 112 ? false : CodecFilterFactory.handleDelete(editable, keyEvent, true) : CodecFilterFactory.handleDelete(editable, keyEvent, false);
        if (handled) {
            // The delegate never sees a handled delete, so meta states such as a one-shot shift
            // are reset here as after any keypress.
            MetaKeyKeyListener.adjustMetaAfterKeypress(editable);
            return true;
        }
        if (this.delegate.onKeyDown(view, editable, i, keyEvent)) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean onKeyUp(View view, Editable editable, int i, KeyEvent keyEvent) {
        return this.delegate.onKeyUp(view, editable, i, keyEvent);
    }

    @Override
    public final boolean onKeyOther(View view, Editable editable, KeyEvent keyEvent) {
        return this.delegate.onKeyOther(view, editable, keyEvent);
    }
}
