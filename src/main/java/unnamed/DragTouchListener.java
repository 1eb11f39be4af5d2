/*
 * Lets a toolbar be dragged by touch while still treating a short press as a tap. Its gesture
 * state lives in Ref holders passed in by the creator. DOWN records the start point and the
 * toolbar's offsets. MOVE switches to dragging once either axis passes the touch slop, and from
 * then on moves the toolbar. UP fires the tap callback only if no drag began. Every event is
 * consumed, so the view keeps receiving the whole gesture.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class DragTouchListener implements View.OnTouchListener {
    public final Ref.FloatRef startRawX;
    public final Ref.FloatRef startRawY;
    public final Ref.FloatRef startOffsetX;
    public final RemoteControlToolbar dragTarget;
    public final Ref.FloatRef startOffsetY;
    public final Ref.BooleanRef dragging;
    /**
     * Distance in pixels that the finger must move on one axis before a press becomes a drag.
     */
    public final int touchSlop;
    public final Function0 onTap;

    public DragTouchListener(Ref.FloatRef startRawX, Ref.FloatRef startRawY, Ref.FloatRef startOffsetX, RemoteControlToolbar dragTarget,
                             Ref.FloatRef startOffsetY, Ref.BooleanRef dragging, int touchSlop, Function0 onTap) {
        this.startRawX = startRawX;
        this.startRawY = startRawY;
        this.startOffsetX = startOffsetX;
        this.dragTarget = dragTarget;
        this.startOffsetY = startOffsetY;
        this.dragging = dragging;
        this.touchSlop = touchSlop;
        this.onTap = onTap;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        int action = e.getActionMasked();
        Ref.FloatRef startRawX = this.startRawX;
        Ref.FloatRef startRawY = this.startRawY;
        Ref.FloatRef startOffsetX = this.startOffsetX;
        RemoteControlToolbar dragTarget = this.dragTarget;
        Ref.FloatRef startOffsetY = this.startOffsetY;
        Ref.BooleanRef dragging = this.dragging;
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_MOVE) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action == MotionEvent.ACTION_CANCEL) {
                        // A cancelled gesture only clears the pressed state; it never fires the
                        // tap.
                        v.setPressed(false);
                        return true;
                    }
                } else {
                    // UP
                    v.setPressed(false);
                    // A press that never crossed the slop counts as a tap.
                    if (!dragging.element) {
                        this.onTap.invoke();
                    }
                    return true;
                }
            } else {
                // MOVE
                float dx = e.getRawX() - startRawX.element;
                float dy = e.getRawY() - startRawY.element;
                // The slop is checked per axis, not by distance. With slop 8, a move of (6, 6)
                // stays a tap, while (9, 0) starts a drag and clears the pressed look.
                if (!dragging.element && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging.element = true;
                    v.setPressed(false);
                }
                if (dragging.element) {
                    // The new offset is the start offset plus the total finger travel since DOWN.
                    // It is then clamped by the toolbar, so the drag stays within its bounds.
                    dragTarget.offsetX = startOffsetX.element + dx;
                    dragTarget.offsetY = startOffsetY.element + dy;
                    dragTarget.clampToBounds();
                    return true;
                }
            }
            return true;
        } else {
            // DOWN
            startRawX.element = e.getRawX();
            startRawY.element = e.getRawY();
            startOffsetX.element = dragTarget.offsetX;
            startOffsetY.element = dragTarget.offsetY;
            dragging.element = false;
            v.setPressed(true);
            return true;
        }
    }
}
