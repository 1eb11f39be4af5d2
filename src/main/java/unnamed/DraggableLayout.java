/*
 * Makes a row that lets its host toolbar be dragged around without taking taps away from the row's
 * children. On touch down it records the raw touch point and the host's current offset. Once a
 * move passes the system touch slop, it intercepts the gesture, so children stop receiving it.
 * From then on it sets the host offset from the total movement and calls the host's clampToBounds.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public final class DraggableLayout extends LinearLayout {
    public boolean dragging;
    public final RemoteControlToolbar host;
    public float originX;
    public float originY;
    public float startX;
    public float startY;
    /**
     * This is the density-scaled distance a finger may move before the touch counts as a drag.
     */
    public final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    public DraggableLayout(RemoteControlToolbar remoteControlToolbar) {
        super(remoteControlToolbar.context);
        this.host = remoteControlToolbar;
    }

    /**
     * Either axis alone can pass the slop. With a slop of 8, a move of 9 px in x and 0 in y counts
     * as a drag.
     */
    public final boolean isDragBeyondSlop(MotionEvent motionEvent) {
        return Math.abs(motionEvent.getRawX() - this.startX) > this.touchSlop || Math.abs(motionEvent.getRawY() - this.startY) > this.touchSlop;
    }

    @Override // android.view.ViewGroup
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        motionEvent.getClass();
        int actionMasked = motionEvent.getActionMasked();
        // Masked action 0 is ACTION_DOWN and 2 is ACTION_MOVE. Returning true once dragging is set
        // steals the rest of the gesture from the children.
        if (actionMasked != 0) {
            if (actionMasked == 2 && !this.dragging && isDragBeyondSlop(motionEvent)) {
                this.dragging = true;
            }
        } else {
            this.startX = motionEvent.getRawX();
            this.startY = motionEvent.getRawY();
            RemoteControlToolbar remoteControlToolbar = this.host;
            this.originX = remoteControlToolbar.offsetX;
            this.originY = remoteControlToolbar.offsetY;
            this.dragging = false;
        }
        return this.dragging;
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        motionEvent.getClass();
        int actionMasked = motionEvent.getActionMasked();
        RemoteControlToolbar remoteControlToolbar = this.host;
        // Returning true for every action, down included, keeps the rest of the gesture coming to
        // this view.
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked == 2) {
                    if (!this.dragging && isDragBeyondSlop(motionEvent)) {
                        this.dragging = true;
                    }
                    if (this.dragging) {
                        // The offset is the origin plus the total movement since down, not a sum
                        // of per-event deltas, so rounding cannot build up. For example, origin
                        // 100, down at 50 and now at 80 gives 130.
                        remoteControlToolbar.offsetX = motionEvent.getRawX() - this.startX + this.originX;
                        remoteControlToolbar.offsetY = motionEvent.getRawY() - this.startY + this.originY;
                        remoteControlToolbar.clampToBounds();
                    }
                    return true;
                }
                // ACTION_UP (1) and ACTION_CANCEL (3) both fall through to end the drag. Other
                // actions, such as a second pointer going down, are consumed without changing
                // anything.
                if (actionMasked != 3) {
                    return true;
                }
            }
            this.dragging = false;
            return true;
        } else {
            this.startX = motionEvent.getRawX();
            this.startY = motionEvent.getRawY();
            this.originX = remoteControlToolbar.offsetX;
            this.originY = remoteControlToolbar.offsetY;
            this.dragging = false;
            return true;
        }
    }
}
