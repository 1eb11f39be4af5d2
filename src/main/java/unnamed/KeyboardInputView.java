package unnamed;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * The hidden view the soft keyboard types into while remote text input is on. Its connection
 * hands text and keys to the listener instead of keeping them.
 */
public final class KeyboardInputView extends View {
    public TextInputConnection connection;
    public InputListener listener;
    public boolean active;

    public KeyboardInputView(Context context) {
        super(context);
    }

    public final InputListener getListener() {
        return listener;
    }

    public final void setListener(InputListener listener) {
        this.listener = listener;
    }

    /** Takes focus for the keyboard when on; drops it and the connection when off. */
    public final void setActive(boolean active) {
        this.active = active;
        setFocusable(active);
        setFocusableInTouchMode(active);
        if (active) {
            requestFocus();
        } else {
            clearFocus();
            connection = null;
        }
    }

    @Override
    public final boolean onCheckIsTextEditor() {
        return active;
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (!active) {
            return null;
        }
        // No suggestions or autocorrect: typed text goes to the desktop as it is typed.
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NONE;
        connection = new TextInputConnection(this);
        return connection;
    }
}
