/*
 * Turns touches on one view into InputEvent messages for a remote screen, and keeps the zoom of a
 * second view. onTouch gives stylus events to the pen handler and decides palm rejection at each
 * finger down. It maps each point through mapToFraction, which undoes the zoom view's current
 * scale and translation to get a 0..1 position on the picture. Pinches go through updatePivot and
 * endPinch. setEnabled(false) ends any pinch and resets the zoom through applyTransform, which
 * pivots on the view's centre as mapToFraction assumes.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import net.obvolia.anydisplay.protocol.InputEvent;
import net.obvolia.anydisplay.protocol.PenPalmPolicy;

// Touch-related state shared by the remote drag/pinch/zoom handlers.
public final class TouchZoomController {
    public final View touchView;
    public final View zoomView;
    /**
     * Receives every outgoing InputEvent; while it is null, touches are consumed and nothing is
     * sent.
     */
    public Function1 eventSink;
    public PenInputHandler tracker;
    public boolean enabled = true;
    public boolean gestureMode;
    public boolean hovering;
    public boolean dragged;
    public boolean pinchActive;
    public boolean swiped;
    public boolean scrolled;
    public boolean zoomLocked;
    public boolean pinchEnded;
    public boolean moved;
    public float touchX;
    public float touchY;
    public float startX;
    public float startY;
    /**
     * Last finger position in pixels, used for trackpad deltas; NaN until a down.
     */
    public float prevX = Float.NaN;
    public float prevY = Float.NaN;
    /**
     * Both slops are in pixels, scaled for the device by ViewConfiguration.
     */
    public final float touchSlop;
    public final float doubleTapSlop;
    public long firstTapTime;
    public long lastTapTime;

    public boolean transformed;
    public long lastEventTime;
    public float firstX = Float.NaN;
    public float firstY = Float.NaN;
    public float secondX = Float.NaN;
    public float secondY = Float.NaN;
    public float focusX = Float.NaN;
    public float focusY = Float.NaN;
    public GestureMode state = GestureMode.NONE;
    public final ZoomTransform transform = new ZoomTransform();
    /**
     * Pinch centre as a 0..1 fraction of the picture; it starts at the middle and is kept when the
     * fingers' midpoint falls outside the picture.
     */
    public float pivotX = 0.5f;
    public float pivotY = 0.5f;

    public TouchZoomController(View view, View view2) {
        this.touchView = view;
        this.zoomView = view2;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        this.doubleTapSlop = ViewConfiguration.get(view.getContext()).getScaledDoubleTapSlop();
        // Starts at scale 1 so the view is shown unzoomed.
        this.transform.scale = 1.0f;
    }

    public final void startGesture(String type) {
        // Only the exact string "gesture" selects gesture mode; any other value means trackpad
        // mode.
        gestureMode = type.equals("gesture");
        dragged = false;
        moved = false;
        scrolled = false;
        swiped = false;
        firstTapTime = 0;
        lastTapTime = 0;
        lastEventTime = 0;
        prevX = Float.NaN;
        prevY = Float.NaN;
        transformed = false;
    }

    /** The distance between the two fingers of a pinch, at its last move. */
    public float lastSpan;

    /** The finger gesture under way was taken for a palm at its down: none of it is sent. */
    public boolean palmRejected;

    /**
     * The touch view's listener. A stylus goes to the pen handler. One finger: in gesture mode
     * touch_down, touch_move and touch_up follow it on the host's screen (0..1 of the picture);
     * in trackpad mode each move is a touch_move with its distance in dp, and a tap is touch_down
     * then touch_up where it lifts. Two fingers pinch around their middle. While touch input is
     * off nothing is sent.
     * A finger gesture whose down PenPalmPolicy takes for a palm (pen on and the stylus down, or,
     * below pen protocol 2, hovering or used within 350 ms) sends nothing.
     */
    public final boolean onTouch(View view, MotionEvent event) {
        if (tracker != null && tracker.handlePenEvent(view, event)) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Decided only on the first finger's down and kept for the rest of that gesture, so
            // later moves and the lift are dropped too.
            palmRejected = tracker != null && PenPalmPolicy.INSTANCE.shouldRejectFinger(tracker.enabled, tracker.inContact,
                    tracker.inProximity, SystemClock.elapsedRealtime(), tracker.lastEventTime, 350L, tracker.penProtocolVersion);
        }
        if (palmRejected) {
            return true;
        }
        Function1 sink = this.eventSink;
        if (!enabled || sink == null) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        // Null when the point falls outside the picture or the view is not laid out; then no down,
        // move or up is sent for that point.
        Pair point = mapToFraction(x, y);
        float density = view.getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = x;
                startY = y;
                prevX = x;
                prevY = y;
                moved = false;
                if (gestureMode && point != null) {
                    sink.invoke(new InputEvent("touch_down", (Float) point.getFirst(), (Float) point.getSecond(), 0.0f, 0.0f));
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; third and later fingers are ignored here.
                if (event.getPointerCount() == 2) {
                    lastSpan = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    updatePivot((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
                    pinchActive = true;
                    pinchEnded = false;
                    sink.invoke(new InputEvent("pinch_start", pivotX, pivotY, 0.0f, 0.0f));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pinchActive && event.getPointerCount() >= 2) {
                    float span = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    updatePivot((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
                    if (lastSpan > 0.0f) {
                        // Sends the span's relative change times 500: growing from 100 px to 110
                        // px sends 50, and shrinking to 90 px sends -50. The lastSpan check avoids
                        // dividing by zero when both fingers start at one point.
                        sink.invoke(new InputEvent("pinch", pivotX, pivotY, 0.0f, (span / lastSpan - 1.0f) * 500.0f));
                    }
                    lastSpan = span;
                    moved = true;
                    return true;
                }
                // Once the finger strays past touchSlop from its down point, moved stays true for
                // the rest of the gesture.
                if (Math.hypot(x - startX, y - startY) > touchSlop) {
                    moved = true;
                }
                // Trackpad moves are sent only after the slop is passed, with the step converted
                // to dp: 30 px at density 3 gives 10.
                if (point != null && (gestureMode || moved)) {
                    sink.invoke(new InputEvent("touch_move", (Float) point.getFirst(), (Float) point.getSecond(),
                            gestureMode ? 0.0f : (x - prevX) / density, gestureMode ? 0.0f : (y - prevY) / density));
                }
                // Updated even when nothing was sent, so the first trackpad step counts only from
                // the previous move.
                prevX = x;
                prevY = y;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the pinch, and the remaining finger does not restart
                // one.
                endPinch();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endPinch();
                // A cancel counts as moved, so it never produces a trackpad tap.
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    moved = true;
                }
                // A trackpad tap sends down and up together at the lift point; gesture mode sends
                // only the up here, since its down went out at ACTION_DOWN.
                if (point != null && !gestureMode && !moved) {
                    sink.invoke(new InputEvent("touch_down", (Float) point.getFirst(), (Float) point.getSecond(), 0.0f, 0.0f));
                }
                if (point != null && (gestureMode || !moved)) {
                    sink.invoke(new InputEvent("touch_up", (Float) point.getFirst(), (Float) point.getSecond(), 0.0f, 0.0f));
                }
                return true;
            default:
                // Other actions are left unconsumed.
                return false;
        }
    }

    public final void resetTouchState() {
        this.firstX = Float.NaN;
        this.firstY = Float.NaN;
        this.secondX = Float.NaN;
        this.secondY = Float.NaN;
        this.focusX = Float.NaN;
        this.focusY = Float.NaN;
        this.state = GestureMode.NONE;
    }

    public final void endPinch() {
        // Because pinchActive is cleared below, repeated calls, as on a finger lift and then the
        // final up, send only one pinch_end.
        if (!this.pinchActive) {
            return;
        }
        if (!this.pinchEnded) {
            Function1 bg = this.eventSink;
            if (bg != null) {
                bg.invoke(new InputEvent("pinch_end", this.pivotX, this.pivotY, 0.0f, 0.0f));
            }
        }
        this.pinchActive = false;
    }

    public final void updatePivot(float rawX, float rawY) {
        Pair normalized = mapToFraction(rawX, rawY);
        if (normalized != null) {
            this.pivotX = ((Number) normalized.getFirst()).floatValue();
            this.pivotY = ((Number) normalized.getSecond()).floatValue();
        }
    }

    public final Pair mapToFraction(float touchX, float touchY) {
        View containerView = this.zoomView;
        // Converts to the zoom view's own box using its layout position, which excludes the
        // translation held in transform.
        float localX = touchX - containerView.getLeft();
        float localY = touchY - containerView.getTop();
        float viewWidth = containerView.getWidth();
        float viewHeight = containerView.getHeight();

        if (viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }

        float halfWidth = viewWidth / 2.0f;
        float halfHeight = viewHeight / 2.0f;

        float currentTransX = this.transform.translationX;
        float currentTransY = this.transform.translationY;
        float currentScale = this.transform.scale;

        // Inverts a scale about the centre followed by a translation. Example: width 1000, height
        // 500, scale 2, no translation and local (750, 250) give x = 500 + 250 / 2 = 625, so
        // 0.625, and y = 0.5.
        float invertedTransX = (localX - halfWidth) - currentTransX;
        float invertedTransY = (localY - halfHeight) - currentTransY;
        float scaledUnpivotLocal = halfWidth + (invertedTransX / currentScale);
        float scaledUnpivotLocal2 = halfHeight + (invertedTransY / currentScale);

        float fractionX = scaledUnpivotLocal / viewWidth;
        float fractionY = scaledUnpivotLocal2 / viewHeight;

        // Points on the picture's edge count as inside; anything beyond returns null.
        if (0.0f <= fractionX && fractionX <= 1.0f && 0.0f <= fractionY && fractionY <= 1.0f) {
            return new Pair(Float.valueOf(fractionX), Float.valueOf(fractionY));
        }

        return null;
    }

    public final void setEnabled(boolean z) {
        this.enabled = z;
        // Disabling drops any pinch and resets the zoom to identity; enabling changes nothing
        // else.
        if (!z) {
            endPinch();
            this.transformed = false;
            this.zoomLocked = false;
            resetTouchState();
            this.transform.scale = 1.0f;
            this.transform.translationX = 0.0f;
            this.transform.translationY = 0.0f;
            applyTransform();
        }
    }

    public final void applyTransform() {
        float width = this.zoomView.getWidth() / 2.0f;
        float height = this.zoomView.getHeight() / 2.0f;

        View view = this.zoomView;
        // Scaling about the centre matches the inverse used by mapToFraction.
        view.setPivotX(width);
        view.setPivotY(height);

        ZoomTransform t = this.transform;
        view.setScaleX(t.scale);
        view.setScaleY(t.scale);
        view.setTranslationX(t.translationX);
        view.setTranslationY(t.translationY);
    }
}
