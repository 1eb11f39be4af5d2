package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the toolbar once movement passes touchSlop, and treats a release without dragging as a
 * tap. Every event is consumed.
 */
public final class DragTouchListener implements View.OnTouchListener {
    public final FloatValue startRawX;
    public final FloatValue startRawY;
    public final FloatValue startOffsetX;
    public final RemoteControlToolbar dragTarget;
    public final FloatValue startOffsetY;
    public final ConnectionState dragging;
    public final int touchSlop;
    public final ActionTask onTap;

    public DragTouchListener(FloatValue startRawX, FloatValue startRawY, FloatValue startOffsetX, RemoteControlToolbar dragTarget,
                             FloatValue startOffsetY, ConnectionState dragging, int touchSlop, ActionTask onTap) {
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
        FloatValue startRawX = this.startRawX;
        FloatValue startRawY = this.startRawY;
        FloatValue startOffsetX = this.startOffsetX;
        RemoteControlToolbar dragTarget = this.dragTarget;
        FloatValue startOffsetY = this.startOffsetY;
        ConnectionState dragging = this.dragging;
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_MOVE) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action == MotionEvent.ACTION_CANCEL) {
                        v.setPressed(false);
                        return true;
                    }
                } else {
                    // UP
                    v.setPressed(false);
                    // A release that follows a drag never fires onTap.
                    if (!dragging.value) {
                        this.onTap.get();
                    }
                    return true;
                }
            } else {
                // MOVE
                float dx = e.getRawX() - startRawX.value;
                float dy = e.getRawY() - startRawY.value;
                // Dragging starts when movement on either axis exceeds touchSlop. With a slop of
                // 8, a dx of 9 starts it and 8 does not. Once set, it stays set until the next
                // DOWN.
                if (!dragging.value && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging.value = true;
                    v.setPressed(false);
                }
                if (dragging.value) {
                    // The new position is the offset recorded at DOWN plus the total movement
                    // since DOWN.
                    dragTarget.positionX = startOffsetX.value + dx;
                    dragTarget.positionY = startOffsetY.value + dy;
                    dragTarget.updatePosition();
                    return true;
                }
            }
            return true;
        } else {
            // DOWN
            startRawX.value = e.getRawX();
            startRawY.value = e.getRawY();
            startOffsetX.value = dragTarget.positionX;
            startOffsetY.value = dragTarget.positionY;
            dragging.value = false;
            v.setPressed(true);
            return true;
        }
    }
}
