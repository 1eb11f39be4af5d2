/*
 * Turns a batch of input events into one JSON string: each event becomes an object tagged mm, md,
 * mu, wh, kd, ku or txt. The batch is wrapped with "v" 1, a "seq" counter and, for batches holding
 * a non-move event, an "sseq" counter. Both counters are the int fields that recordOrigin
 * overwrites with a view's left and top, so calling it resets the sequence numbers. Any throwable
 * raised inside encodeEvents propagates unchanged.
 */
package unnamed;

import android.view.View;

import java.util.Iterator;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventSerializer {
    public int originX;
    public int originY;

    public String encodeEvents(List list) {
        try {
            JSONArray jSONArray = new JSONArray();
            // The cast is unchecked; an element that is not a ButtonEvent fails with
            // ClassCastException here.
            for (ButtonEvent buttonEvent : (List<ButtonEvent>) list) {
                JSONObject jSONObject;
                if (buttonEvent instanceof MouseMoveEvent) {
                    MouseMoveEvent mouseMoveEvent = (MouseMoveEvent)buttonEvent;
                    // Mouse moves carry absolute coordinates only, rounded to six decimals.
                    jSONObject = new JSONObject().put("t", "mm").put("x", roundCoord(mouseMoveEvent.x)).put("y", roundCoord(mouseMoveEvent.y));
                } else if (buttonEvent instanceof TouchMoveEvent) {
                    TouchMoveEvent touchMoveEvent = (TouchMoveEvent)buttonEvent;
                    // Touch moves reuse the "mm" tag and add relative deltas, marked by "rel"
                    // true.
                    JSONObject withPosition = new JSONObject().put("t", "mm").put("x", roundCoord(touchMoveEvent.x)).put("y", roundCoord(touchMoveEvent.y));
                    // Non-finite deltas are sent as zero, finite ones are clamped to [-4, 4].
                    float dx = touchMoveEvent.dx;
                    float clampedDy = 0.0f;
                    // The abs check is false for NaN and infinities. The value is scaled by 1e6,
                    // passed through Math.round and divided back, keeping about six
                    // decimals, e.g. 5.3 clamps to 4.0.
                    JSONObject withDx = withPosition.put("dx", Math.round((Math.abs(dx) <= Float.MAX_VALUE ? RangesKt.coerceIn(dx, -4.0f, 4.0f) : 0.0f) * 1E06) / 1E06);
                    // dy goes through the same check as dx; clampedDy stays 0 for NaN or infinite
                    // input, and -7 becomes -4.0.
                    float dy = touchMoveEvent.dy;
                    if (Math.abs(dy) <= Float.MAX_VALUE) {
                        clampedDy = RangesKt.coerceIn(dy, -4.0f, 4.0f);
                    }
                    jSONObject = withDx.put("dy", Math.round(clampedDy * 1E06) / 1E06).put("rel", true);
                } else if (buttonEvent instanceof ButtonDownEvent) {
                    jSONObject = new JSONObject().put("t", "md").put("b", ((ButtonDownEvent)buttonEvent).button);
                } else if (buttonEvent instanceof ButtonUpEvent) {
                    jSONObject = new JSONObject().put("t", "mu").put("b", ((ButtonUpEvent)buttonEvent).button);
                } else if (buttonEvent instanceof WheelEvent) {
                    WheelEvent wheelEvent = (WheelEvent)buttonEvent;
                    // Wheel deltas are sent unrounded and unclamped, with "px" true.
                    jSONObject = new JSONObject().put("t", "wh").put("dx", wheelEvent.dx).put("dy", wheelEvent.dy).put("px", true);
                } else if (buttonEvent instanceof KeyDownEvent) {
                    KeyDownEvent keyDownEvent = (KeyDownEvent)buttonEvent;
                    jSONObject = new JSONObject().put("t", "kd").put("code", keyDownEvent.code).put("key", keyDownEvent.key).put("mods", keyDownEvent.mods);
                } else if (buttonEvent instanceof KeyUpEvent) {
                    KeyUpEvent keyUpEvent = (KeyUpEvent)buttonEvent;
                    jSONObject = new JSONObject().put("t", "ku").put("code", keyUpEvent.code).put("key", keyUpEvent.key).put("mods", keyUpEvent.mods);
                } else {
                    if (!(buttonEvent instanceof TextContent)) {
                        // Any other event type is not part of the protocol.
                        throw new NoWhenBranchMatchedException();
                    }
                    jSONObject = new JSONObject().put("t", "txt").put("s", ((TextContent)buttonEvent).text);
                }
                jSONArray.put(jSONObject);
            }
            // seq is post-incremented: a counter at 0 writes 0 and leaves the field at 1.
            JSONObject jSONObject = new JSONObject().put("v", 1).put("seq", this.originX++);
            // A batch holding any event other than a move also gets the next "sseq" number.
            if (!list.isEmpty()) {
                // The loop returns without "sseq" once every event proves to be a move; the first
                // non-move event ends it early.
                Iterator iterator = list.iterator();
                ButtonEvent buttonEvent;
                do {
                    if (!iterator.hasNext()) {
                        return jSONObject.put("events", jSONArray).toString();
                    }
                    buttonEvent = (ButtonEvent)iterator.next();
                } while (buttonEvent instanceof MouseMoveEvent || buttonEvent instanceof TouchMoveEvent);
                // sseq is pre-incremented, so a counter at 0 writes 1.
                jSONObject.put("sseq", ++this.originY);
            }
            // An empty list skips the check and yields an empty "events" array with no "sseq".
            return jSONObject.put("events", jSONArray).toString();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void recordOrigin(RecyclerView.ViewHolder snapshot) {
        // Stores the item view's left and top as the two counters; the right and bottom reads
        // below are discarded.
        View view = snapshot.itemView;
        this.originX = view.getLeft();
        this.originY = view.getTop();
        view.getRight();
        view.getBottom();
    }

    // A normalized coordinate with six decimals, as the deltas above.
    private static double roundCoord(float value) {
        // The float is widened to double before scaling: about 0.1234567 becomes 123456.7, rounds
        // to 123457, then yields 0.123457.
        return Math.round(value * 1E06) / 1E06;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the erased type parameter is unchecked, so any throwable is thrown as is;
        // callers write throw rethrow(...) so the compiler sees that the call never returns.
        throw (T) thrown;
    }
}
