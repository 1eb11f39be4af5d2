/*
 * Inserts the items of a received clip into a TextView's editable text, replacing the current
 * selection with the first usable item and adding each later item on a new line.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.Objects;

public final class ContentReceiveHelper {
    /**
     * The view must be a TextView whose text is an Editable, or the casts throw. A request whose
     * source is 2 is returned untouched for the caller to handle. Otherwise null is returned once
     * every item has been processed, including for an empty clip.
     */
    public static Request onReceiveContent(View view, Request request) {
        boolean loggable = Log.isLoggable("ReceiveContent", 3);
        if (loggable) {
            Objects.toString(request);
        }
        ClipDataCompat clip = request.info;
        if (clip.getSource() == 2) {
            return request;
        }
        ClipData clipData = clip.getClip();
        int flags = clip.getFlags();
        boolean consumed = false;
        Editable editable = (Editable) ((TextView) view).getText();
        Context context = ((TextView) view).getContext();
        for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            // When flag bit 1 is set, plain text is used, and any Spanned result is turned into a
            // String to drop its spans.
            boolean isNotPasteWithoutFormatting = (flags & 1) == 0;
            CharSequence itemCharSequence = isNotPasteWithoutFormatting ? item.coerceToStyledText(context) : item.coerceToText(context);
            if (!isNotPasteWithoutFormatting && itemCharSequence instanceof Spanned) {
                itemCharSequence = itemCharSequence.toString();
            }
            // Items that coerce to null are skipped and do not count as the first item.
            if (itemCharSequence == null) {
                continue;
            } else if (!consumed) {
                int selStart = Selection.getSelectionStart(editable);
                int selEnd = Selection.getSelectionEnd(editable);
                // The selection ends may be reversed or negative. With start 7 and end 3, the
                // replaced range is 3 to 7.
                int start = Math.max(0, Math.min(selStart, selEnd));
                int end = Math.max(0, Math.max(selStart, selEnd));
                // The cursor is moved to the range end first so that it follows the inserted text
                // after replace.
                Selection.setSelection(editable, end);
                editable.replace(start, end, itemCharSequence);
                consumed = true;
            } else {
                // Each later item is written at the cursor, preceded by a newline.
                int selStart2 = Selection.getSelectionEnd(editable);
                editable.insert(selStart2, "\n");
                selStart2 = Selection.getSelectionEnd(editable);
                editable.insert(selStart2, itemCharSequence);
            }
        }
        return null;
    }
}
