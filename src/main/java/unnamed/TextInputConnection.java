/*
 * Input connection for a keyboard view that forwards typing to a canvas instead of keeping text.
 * The editable buffer only ever holds the composition in progress. setComposingText mirrors that
 * composition to the canvas toolbar, while commitText and finishComposingText clear the buffer and
 * send the finished text through the view's listener. Deletions inside the buffer edit it locally;
 * with the buffer empty they become Backspace and Delete key events that carry the current soft
 * modifiers. Each listener use casts the listener to ButtonHolder, and every override returns
 * true.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class TextInputConnection extends BaseInputConnection {
    public final KeyboardInputView inputView;

    public TextInputConnection(KeyboardInputView inputView) {
        super(inputView, true);
        this.inputView = inputView;
    }

    public final String getComposingText() {
        Editable editable = this.getEditable();
        if (editable == null) return "";
        int start = BaseInputConnection.getComposingSpanStart(editable);
        int end = BaseInputConnection.getComposingSpanEnd(editable);
        // Returns "" when there is no buffer, no span, or an empty span. Start and end are ordered
        // with min and max, so a span set end-first is still read.
        if (start < 0 || end < 0 || start == end) return "";
        return editable.subSequence(Math.min(start, end), Math.max(start, end)).toString();
    }

    @Override
    public final boolean commitText(CharSequence sequence, int newCursorPosition) {
        // A null sequence counts as empty: the buffer and toolbar are still cleared, but nothing
        // is sent.
        String text = sequence != null ? sequence.toString() : null;
        if (text == null) {
            text = "";
        }

        Editable editable = this.getEditable();
        if (editable != null) {
            // The buffer is cleared before sending, so it never keeps committed text and the next
            // composition starts at position 0.
            BaseInputConnection.removeComposingSpans(editable);
            editable.clear();
            Selection.setSelection(editable, 0);
        }

        KeyboardInputView iv = this.inputView;
        InputListener listener = iv.getListener();
        if (listener != null) {
            ((ButtonHolder) listener).canvas.toolbar.setMessage("");
        }

        if (text.length() > 0) {
            InputListener listener2 = iv.getListener();
            if (listener2 != null) {
                ((ButtonHolder) listener2).sendText(text);
            }
        }

        return true;
    }

    @Override
    public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
        CharSequence editable = this.getEditable();
        KeyboardInputView iv = this.inputView;
        // Non-empty buffer: the platform removes the characters, and the toolbar then shows what
        // is left of the composition.
        if (editable != null && editable.length() > 0) {
            super.deleteSurroundingText(beforeLength, afterLength);
            InputListener listener = iv.getListener();
            if (listener != null) {
                String composing = this.getComposingText();
                ((ButtonHolder) listener).canvas.toolbar.setMessage(composing);
                return true;
            }
        } else {
            // Empty buffer: the request becomes key presses. When both lengths are positive, the
            // Backspaces are sent before the Deletes.
            if (beforeLength > 0) {
                InputListener listener = iv.getListener();
                if (listener != null) {
                    CanvasController canvas = ((ButtonHolder) listener).canvas;
                    SoftModifiers inputState = canvas.inputState;
                    int metaState = inputState.getMetaState();
                    // Send one key per deleted character, at most 64
                    IntRange range = RangesKt.until(0, RangesKt.coerceIn(beforeLength, 1, 64));
                    ArrayList events = new ArrayList<>();
                    Iterator iter = range.iterator();
                    while (true) {
                        IntIterator rangeIterator = (IntIterator) iter;
                        if (!rangeIterator.hasNext()) {
                            break;
                        }
                        rangeIterator.nextInt();
                        events.addAll(CompatUtils.buildFlagEntries(metaState, "Backspace", ""));
                    }
                    // All entries go out in one sendEvents call. The toolbar then refreshes its
                    // modifier display from the same input state.
                    canvas.sendEvents(events);
                    canvas.toolbar.updateModifiers(inputState);
                }
            }

            if (afterLength > 0) {
                InputListener listener = iv.getListener();
                if (listener != null) {
                    CanvasController canvas = ((ButtonHolder) listener).canvas;
                    SoftModifiers inputState = canvas.inputState;
                    int metaState = inputState.getMetaState();
                    // Send one key per deleted character, at most 64
                    IntRange range = RangesKt.until(0, RangesKt.coerceIn(afterLength, 1, 64));
                    ArrayList events = new ArrayList<>();
                    Iterator iter = range.iterator();
                    while (true) {
                        IntIterator rangeIterator = (IntIterator) iter;
                        if (!rangeIterator.hasNext()) {
                            break;
                        }
                        rangeIterator.nextInt();
                        events.addAll(CompatUtils.buildFlagEntries(metaState, "Delete", ""));
                    }
                    canvas.sendEvents(events);
                    canvas.toolbar.updateModifiers(inputState);
                    return true;
                }
            }
        }

        return true;
    }

    @Override
    public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        // The counts are handed on unchanged, so this takes exactly the path of
        // deleteSurroundingText.
        this.deleteSurroundingText(beforeLength, afterLength);
        return true;
    }

    @Override
    public final boolean finishComposingText() {
        // The composition is read before the buffer is cleared, because clearing removes the span.
        String composing = this.getComposingText();
        Editable editable = this.getEditable();
        if (editable != null) {
            BaseInputConnection.removeComposingSpans(editable);
            editable.clear();
            Selection.setSelection(editable, 0);
        }

        KeyboardInputView iv = this.inputView;
        InputListener listener = iv.getListener();
        if (listener != null) {
            ((ButtonHolder) listener).canvas.toolbar.setMessage("");
        }

        if (composing.length() > 0) {
            InputListener listener2 = iv.getListener();
            if (listener2 != null) {
                ((ButtonHolder) listener2).sendText(composing);
            }
        }

        return true;
    }

    @Override
    public final boolean performEditorAction(int editorAction) {
        // Any editor action is sent as key code 66 (KeyEvent.KEYCODE_ENTER) with character 10, a
        // newline, and no meta state.
        InputListener listener = this.inputView.getListener();
        if (listener != null) {
            ((ButtonHolder) listener).sendKeyCode(66, 10, 0);
        }

        return true;
    }

    @Override
    public final boolean sendKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN (0) events are forwarded, with their key code, Unicode character and
        // meta state. Key-up events are consumed without sending anything.
        if (event.getAction() == 0) {
            InputListener listener = this.inputView.getListener();
            if (listener != null) {
                int keyCode = event.getKeyCode();
                int unicodeChar = event.getUnicodeChar();
                int metaState = event.getMetaState();
                ((ButtonHolder) listener).sendKeyCode(keyCode, unicodeChar, metaState);
            }
        }

        return true;
    }

    @Override
    public final boolean setComposingText(CharSequence sequence, int newCursorPosition) {
        // The platform updates the buffer and span first, so getComposingText then returns the new
        // composition for the toolbar.
        super.setComposingText(sequence, newCursorPosition);
        InputListener listener = this.inputView.getListener();
        if (listener != null) {
            String composing = this.getComposingText();
            ((ButtonHolder) listener).canvas.toolbar.setMessage(composing);
        }

        return true;
    }
}
