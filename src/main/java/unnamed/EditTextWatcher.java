/*
 * Watches an EditText and passes text inserted through ParamsSource for processing. In load state
 * 1 the inserted range is processed at once. In states 0 and 3 a single lazily created
 * EmojiEditTextHelper is registered as an init callback. restoreSelection handles the whole text
 * for state 1 and puts the cursor back afterwards.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class EditTextWatcher implements TextWatcher {
    public final EditText editText;
    public EmojiEditTextHelper helper;
    /**
     * While false, onTextChanged does nothing.
     */
    public boolean enabled;

    public EditTextWatcher(EditText editText) {
        this.editText = editText;
        this.enabled = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Intentionally empty
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Layout-editor previews report edit mode and are skipped.
        if (editText.isInEditMode()) {
            return;
        }

        // Only changes that do not shrink the text are handled, so deletions skip processing.
        final boolean viewWillAddEmoji = before <= count;
        // The instance is checked first, so ParamsSource.get() is called only once an instance
        // exists.
        if (enabled && ParamsSource.instance != null && viewWillAddEmoji && s instanceof Spannable) {
            int loadState = ParamsSource.get().getLoadState();
            if (loadState != 0) {
                if (loadState == 1) {
                    // Only the inserted range, from start to start + count, is processed.
                    ParamsSource.get().process((Spannable) s, start, start + count);
                    return;
                }
                if (loadState != 3) {
                    return;
                }
            }
            ParamsSource emojiCompat = ParamsSource.get();
            if (helper == null) {
                helper = new EmojiEditTextHelper(editText);
            }
            emojiCompat.registerInitCallback(helper);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Intentionally empty
    }

    // Reprocesses the whole text once loading has succeeded and keeps the selection.
    public static void restoreSelection(final EditText editText, final int loadState) {
        if (loadState != 1 || editText == null) {
            return;
        }
        if (!editText.isAttachedToWindow()) {
            return;
        }

        final Editable editable = editText.getEditableText();
        // Selection ends are read before processing and set again afterwards; an end of -1 means
        // it is absent, so only the ends that exist are restored.
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        ParamsSource emojiCompat = ParamsSource.get();
        int length = editable == null ? 0 : editable.length();
        emojiCompat.process(editable, 0, length);
        if (selectionStart >= 0 && selectionEnd >= 0) {
            Selection.setSelection(editable, selectionStart, selectionEnd);
        } else if (selectionStart >= 0) {
            Selection.setSelection(editable, selectionStart);
        } else if (selectionEnd >= 0) {
            Selection.setSelection(editable, selectionEnd);
        }
    }
}
