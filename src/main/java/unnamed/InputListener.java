package unnamed;

/**
 * Receives what the soft keyboard types into a KeyboardInputView.
 */
public interface InputListener {
    void sendText(String text);

    void sendKeyCode(int keyCode, int unicodeChar, int metaState);
}
