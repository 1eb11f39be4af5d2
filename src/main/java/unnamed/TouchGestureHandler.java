/*
 * Turns a stream of pointer events into viewport actions and remote mouse events through one state
 * field. onPointerEvent switches first on the event type and then on the current state. A first
 * touch becomes undecided and may arm the overlay's delayed task. Moving past touchSlop commits to
 * a drag, a scroll or overlay.onFling deltas. A second finger starts a two-finger phase that
 * resolves to zoom or scroll. Pointer-up events send clicks, flings or end calls. The position
 * fields and the velocity deque carry state between events, so events for one gesture must arrive
 * in order.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

/**
 * Handles touch gesture state machine: single-finger cursor movement / tap /
 * two-finger pinch-zoom / scroll / fling.
 */
public final class TouchGestureHandler {

    /**
     * Receives drag, scroll, zoom, fling and end calls. Its canvas field is the overlay supplying
     * the handler, the delayed task, the cursor and event sending.
     */
    public final ButtonHolder viewport;

    /**
     * Only TOUCH is ever compared. In TOUCH mode a first down arms the delayed task, a one-finger
     * move scrolls, and two fingers always resolve to TWO_VIEWPORT. Other modes send moves to
     * onFling and may pick TWO_SCROLL.
     */
    public InputMode mode = InputMode.TOUCH;
    public GestureState state = GestureState.IDLE;

    public float downX;
    public float downY;
    public float lastX;
    public float lastY;
    public long lastMoveTime;

    public final float touchSlop;
    public final float doubleTapSlop;
    /**
     * Half of Long.MIN_VALUE marks "no recent tap". time minus this cannot overflow for real
     * timestamps, so the 300 ms double-tap window never matches, whereas Long.MIN_VALUE itself
     * would wrap negative and match.
     */
    public long lastTapTime = Long.MIN_VALUE / 2;
    public float previousTapX;
    public float previousTapY;
    /**
     * Set at each first down. Movement after a double tap starts a drag with button 0 held, and
     * releasing without movement clicks at the earlier tap's stored position.
     */
    public boolean isDoubleTap;

    // Two-finger gesture state
    public float lastCenterX;
    /**
     * Midpoint and span from the previous two-finger event, used to compute per-move pan and scale
     * ratios.
     */
    public float lastCenterY;
    public float lastSpan;
    /**
     * Midpoint and span when the second finger landed, used only for the slop test that decides
     * between zoom and scroll.
     */
    public float initialCenterX;
    public float initialCenterY;
    public float initialSpan;
    /**
     * Together with wasPending, this lets a second-pointer-up within 300 ms count as a two-finger
     * tap.
     */
    public long twoPointerStartTime;
    /**
     * True when the second finger arrived while the first was still undecided. Only then can a
     * quick release send a button-1 click.
     */
    public boolean wasPending;

    // Velocity tracking — deque of recent (time, x, y) samples
    private static final long VELOCITY_WINDOW_MS = 100;
    /**
     * Holds Triple(time, x, y) entries. One-finger phases store pointer positions and two-finger
     * phases store midpoints, and computeVelocity reads the oldest and newest.
     */
    public final ArrayDeque velocitySamples = new ArrayDeque();

    public TouchGestureHandler(ButtonHolder viewport, float touchSlop, float doubleTapSlop) {
        this.viewport = viewport;
        this.touchSlop = touchSlop;
        this.doubleTapSlop = doubleTapSlop;
    }

    /**
     * Computes the midpoint between the first two pointers and the distance (span) between them.
     * Callers make sure the list holds at least two pointers.
     */
    public static Triple computeMidpointAndSpan(List pointers) {
        PointerSample p0 = (PointerSample) pointers.get(0);
        PointerSample p1 = (PointerSample) pointers.get(1);
        Float midX = (p0.x + p1.x) / 2.0F;
        float y0 = p0.y;
        float y1 = p1.y;
        Float midY = (y0 + y1) / 2.0F;
        float x0 = p0.x;
        // E.g. pointers at (0,0) and (3,4) give midpoint (1.5, 2) and span 5.
        Float span = (float) Math.hypot(p1.x - x0, y1 - y0);
        // A triple: first, second and third are midX, midY and span.
        return new Triple(midX, midY, span);
    }

    /**
     * Trims from the front while the oldest sample is more than VELOCITY_WINDOW_MS older than the
     * new time. E.g. samples at 0, 50 and 120 with time 120 drop the one at 0 and keep 50 and 120.
     */
    public final void addVelocitySample(float x, float y, long time) {
        Triple sample = new Triple(time, x, y);
        ArrayDeque velocitySamples = this.velocitySamples;
        velocitySamples.addLast(sample);
        // Drop stale samples, always keeping at least two.
        while (velocitySamples.size() > 2 && time - ((Number) ((Triple) velocitySamples.first()).getFirst()).longValue() > VELOCITY_WINDOW_MS) {
            velocitySamples.removeFirst();
        }
    }

    /**
     * Cancels the overlay's delayed task and closes an open drag or zoom before returning to IDLE,
     * so the viewport is not left mid-gesture. lastTapTime, tap positions and mode are kept.
     */
    public final void reset() {
        ButtonHolder viewport = this.viewport;
        CanvasController overlay = viewport.canvas;
        overlay.handler.removeCallbacks(overlay.pendingTask);
        if (this.state == GestureState.DRAGGING) {
            viewport.endDrag();
        }

        if (this.state == GestureState.TWO_VIEWPORT) {
            viewport.endZoom();
        }

        this.state = GestureState.IDLE;
        this.velocitySamples.clear();
    }

    /** Drops the gesture in progress (the controls' mode switch): the same as reset. */
    public final void cancelGesture() {
        reset();
    }

    /**
     * Branches use the event type's ordinal. Single-pointer branches read the last entry of
     * points, and two-pointer branches read the first two. An ordinal outside 0..5 throws
     * NoWhenBranchMatchedException.
     */
    public final void onPointerEvent(TouchAction type, List points, long time) {
        ButtonHolder viewport = this.viewport;
        CanvasController overlay = viewport.canvas;
        GestureState pending = GestureState.PENDING;
        InputMode touch = InputMode.TOUCH;
        ArrayDeque velocitySamples = this.velocitySamples;
        GestureState twoPending = GestureState.TWO_PENDING;
        switch (type.ordinal()) {
            case 0: {
                // First pointer down
                PointerSample sample = (PointerSample) CollectionsKt.lastOrNull(points);
                if (sample != null) {
                    float x = sample.x;
                    // Stops any running fling, then records the touch as the down point, the last
                    // point and the sole velocity sample.
                    viewport.stopFling();
                    this.state = pending;
                    this.downX = x;
                    float y = sample.y;
                    this.downY = y;
                    this.lastX = x;
                    this.lastY = y;
                    this.lastMoveTime = time;
                    velocitySamples.clear();
                    velocitySamples.addLast(new Triple(time, x, y));
                    boolean doubleTap;
                    // A double tap needs this down within 300 ms of the last completed tap and
                    // within doubleTapSlop of its stored point, e.g. 200 ms later and 10 px away
                    // with a 20 px slop.
                    if (time - this.lastTapTime <= 300L && (float) Math.hypot(this.previousTapX - x, this.previousTapY - y) <= this.doubleTapSlop) {
                        doubleTap = true;
                    } else {
                        doubleTap = false;
                    }
                    this.isDoubleTap = doubleTap;
                    // A plain first touch in TOUCH mode restarts the overlay's task 500 ms out.
                    // Leaving the slop, adding a finger, lifting or reset each remove it, so it
                    // runs only for a finger held still.
                    if (this.mode == touch && !doubleTap) {
                        Handler handler = overlay.handler;
                        Runnable stopTask = overlay.pendingTask;
                        handler.removeCallbacks(stopTask);
                        handler.postDelayed(stopTask, 500L);
                    }
                }
                return;
            }
            case 1: {
                // Second pointer down
                if (points.size() >= 2) {
                    // The listed states ignore an extra finger. The gesture in progress continues
                    // unchanged.
                    switch (this.state.ordinal()) {
                        case 2:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            return;
                        case 3:
                            // The one-finger scroll state, ordinal 3, is stopped with a
                            // zero-velocity fling before the two-finger phase begins.
                            viewport.fling(0.0F, 0.0F);
                            break;
                        default:
                            break;
                    }
                    overlay.handler.removeCallbacks(overlay.pendingTask);
                    // Must be read before state is overwritten on the next line.
                    this.wasPending = this.state == pending;
                    this.state = twoPending;
                    this.twoPointerStartTime = time;
                    // Initial and last center and span both start from this sample. Initial values
                    // feed the slop test, last values feed per-move deltas, and the velocity deque
                    // restarts at the midpoint.
                    Triple midpoint = computeMidpointAndSpan(points);
                    float centerX = ((Number) midpoint.getFirst()).floatValue();
                    float centerY = ((Number) midpoint.getSecond()).floatValue();
                    float span = ((Number) midpoint.getThird()).floatValue();
                    this.initialCenterX = centerX;
                    this.initialCenterY = centerY;
                    this.initialSpan = span;
                    this.lastCenterX = centerX;
                    this.lastCenterY = centerY;
                    this.lastSpan = span;
                    velocitySamples.clear();
                    velocitySamples.addLast(new Triple(time, centerX, centerY));
                }
                return;
            }
            case 2: {
                // Pointer move
                float touchSlop = this.touchSlop;
                switch (this.state.ordinal()) {
                    case 1: {
                        // Waiting for the pointer to leave the touch slop
                        PointerSample sample = (PointerSample) CollectionsKt.lastOrNull(points);
                        if (sample == null) {
                            break;
                        }
                        float curY = sample.y;
                        float curX = sample.x;
                        // Distance is measured from the down point, so slow drift accumulates
                        // until it passes touchSlop.
                        if ((float) Math.hypot(this.downX - curX, this.downY - curY) < touchSlop) {
                            break;
                        }
                        overlay.handler.removeCallbacks(overlay.pendingTask);
                        // Movement after a double tap becomes a drag. Outside mouse mode the
                        // cursor first jumps to the mapped drag origin: the down point in TOUCH
                        // mode, the current point otherwise. Then a move and a button-0 down are
                        // sent, and the viewport drag starts with the offset from down.
                        if (this.isDoubleTap) {
                            this.state = GestureState.DRAGGING;
                            InputMode mode = this.mode;
                            float dragX = mode == touch ? this.downX : curX;
                            float dragY = mode == touch ? this.downY : curY;
                            if (!overlay.mouseMode) {
                                Pair cursorPos = overlay.viewportAnimator.transform(dragX, dragY);
                                overlay.setCursorPosition(((Number) cursorPos.getFirst()).floatValue(), ((Number) cursorPos.getSecond()).floatValue());
                            }
                            overlay.pendingReset = true;
                            overlay.touchLayer.performHapticFeedback(1);
                            overlay.sendEvents(CollectionsKt.listOf(new ButtonEvent[]{new MouseMoveEvent(overlay.cursorX, overlay.cursorY), new ButtonDownEvent(0)}));
                            viewport.drag(curX, curY, curX - this.downX, curY - this.downY);
                        } else if (this.mode == touch) {
                            this.state = GestureState.SCROLLING;
                            // The first scroll step is the full offset from down, because
                            // lastX/lastY still hold the down point.
                            viewport.scroll(curX - this.downX, curY - this.downY);
                        } else {
                            this.state = GestureState.MOVING;
                            float dx = curX - this.downX;
                            float dy = curY - this.downY;
                            long elapsed = time - this.lastMoveTime;
                            // Elapsed time is clamped to at least 1 ms, so onFling always receives
                            // a positive interval, even for events with equal timestamps.
                            overlay.onFling(dx, dy, elapsed < 1L ? 1L : elapsed);
                        }
                        // From here on, moves report deltas from this point rather than from down.
                        this.lastX = curX;
                        this.lastY = curY;
                        this.lastMoveTime = time;
                        this.addVelocitySample(curX, curY, time);
                        return;
                    }
                    case 3:
                    case 4:
                    case 5: {
                        PointerSample sample = (PointerSample) CollectionsKt.lastOrNull(points);
                        if (sample == null) {
                            break;
                        }
                        float curY = sample.y;
                        float curX = sample.x;
                        float dx = curX - this.lastX;
                        float dy = curY - this.lastY;
                        // A move with no change is skipped, which keeps lastMoveTime at the last
                        // real move so the next onFling interval spans the pause.
                        if (dx == 0.0F && dy == 0.0F) {
                            break;
                        }
                        // Ordinal 3 scrolls, 4 passes deltas to overlay.onFling with the clamped
                        // interval, and 5 drags.
                        int current = this.state.ordinal();
                        if (current != 3) {
                            if (current != 4) {
                                viewport.drag(curX, curY, dx, dy);
                            } else {
                                long elapsed = time - this.lastMoveTime;
                                overlay.onFling(dx, dy, elapsed < 1L ? 1L : elapsed);
                            }
                        } else {
                            viewport.scroll(dx, dy);
                        }
                        this.lastX = curX;
                        this.lastY = curY;
                        this.lastMoveTime = time;
                        this.addVelocitySample(curX, curY, time);
                        return;
                    }
                    case 6:
                    case 7:
                    case 8: {
                        // A two-finger move that reports fewer than two pointers is ignored.
                        if (points.size() < 2) {
                            break;
                        }
                        Triple midpoint = computeMidpointAndSpan(points);
                        float centerX = ((Number) midpoint.getFirst()).floatValue();
                        float centerY = ((Number) midpoint.getSecond()).floatValue();
                        float span = ((Number) midpoint.getThird()).floatValue();
                        GestureState current = this.state;
                        // An undecided pair commits once the midpoint moves or the span changes by
                        // touchSlop. Until then, the last values stay at the initial sample, so
                        // the first committed step is measured from the start.
                        if (current == twoPending) {
                            float panDist = (float) Math.hypot(this.initialCenterX - centerX, this.initialCenterY - centerY);
                            float spanChange = Math.abs(span - this.initialSpan);
                            if (panDist < touchSlop && spanChange < touchSlop) {
                                break;
                            }
                            this.wasPending = false;
                            // Outside TOUCH mode, a pan at least as large as the span change picks
                            // TWO_SCROLL. E.g. with slop 10, a 30 px pan and a 12 px span change
                            // scrolls, while a 5 px pan and a 40 px span change zooms.
                            current = this.mode != touch && !(spanChange > panDist) ? GestureState.TWO_SCROLL : GestureState.TWO_VIEWPORT;
                            this.state = current;
                        }
                        int currentIndex = current.ordinal();
                        // Ordinal 8 scrolls by the midpoint shift since the last event.
                        if (currentIndex != 7) {
                            if (currentIndex == 8) {
                                viewport.scroll(centerX - this.lastCenterX, centerY - this.lastCenterY);
                            }
                        } else {
                            float lastSpan = this.lastSpan;
                            float scaleFactor;
                            // The scale step is the span ratio clamped to 0.5..2 per event, and 1
                            // when either span is under 1 px, to avoid dividing by a near-zero
                            // span. E.g. 100 to 150 gives 1.5, and 100 to 300 gives 2.
                            if (!(lastSpan < 1.0F) && !(span < 1.0F)) {
                                scaleFactor = Math.max(0.5F, Math.min(2.0F, span / lastSpan));
                            } else {
                                scaleFactor = 1.0F;
                            }
                            float dx = centerX - this.lastCenterX;
                            float dy = centerY - this.lastCenterY;
                            ZoomTransform controller = overlay.viewportAnimator;
                            // Zoom around the gesture center, keeping that point fixed on screen.
                            if (Math.abs(scaleFactor) <= Float.MAX_VALUE && !(scaleFactor <= 0.0F) && !controller.current.isEmpty()) {
                                // Total scale is clamped to 1..5. relX/relY are the center's
                                // fractional position in the current bounds, and the pan is solved
                                // so the same fraction of the scaled content lands under the
                                // center. E.g. center 500 in bounds 0..1000 gives relX 0.5; with
                                // content left 0, width 1000 and scale 2, panX = 500 − 0.5·1000·2
                                // = −500.
                                float newScale = RangesKt.coerceIn(controller.scale * scaleFactor, 1.0F, 5.0F);
                                ViewRect visible = controller.currentBounds();
                                float relX = (centerX - visible.left) / visible.width;
                                float relY = (centerY - visible.top) / visible.height;
                                controller.scale = newScale;
                                ViewRect content = controller.current;
                                controller.panX = centerX - relX * content.width * newScale - content.left;
                                controller.panY = centerY - relY * content.height * newScale - content.top;
                                controller.commit();
                            }
                            // Midpoint drift is applied as a pan after scaling, so the two fingers
                            // can zoom and move at once.
                            controller.panBy(dx, dy);
                            overlay.updateCursorTransform();
                            // The scale readout is formatted to one decimal with a multiplication
                            // sign, e.g. "2.5×".
                            if (controller.isZoomed() || scaleFactor != 1.0F) {
                                overlay.showToast(String.format(Locale.US, "%.1f\u00d7",
                                        Arrays.copyOf(new Object[]{Float.valueOf(controller.scale)}, 1)));
                            }
                        }
                        // Last center and span advance only after handling, so the next ratio and
                        // pan are relative to this event.
                        this.lastCenterX = centerX;
                        this.lastCenterY = centerY;
                        this.lastSpan = span;
                        this.addVelocitySample(centerX, centerY, time);
                        return;
                    }
                    default:
                        break;
                }
                return;
            }
            case 3: {
                // Second pointer up
                int current = this.state.ordinal();
                GestureState waitUp = GestureState.WAIT_UP;
                if (current == 6) {
                    // A two-finger tap requires the first finger to still be undecided when the
                    // second landed, the pair to stay inside the slop, and the lift to come within
                    // 300 ms. coerceIn(1, 1, 3) is always 1, so exactly one button-1 press and
                    // release is sent: at the cursor in mouse mode, otherwise at the mapped
                    // midpoint with a ripple.
                    if (this.wasPending && time - this.twoPointerStartTime <= 300L) {
                        float tapX = this.lastCenterX;
                        float tapY = this.lastCenterY;
                        overlay.touchLayer.performHapticFeedback(6);
                        if (overlay.mouseMode) {
                            float cursorX = overlay.cursorX;
                            float cursorY = overlay.cursorY;
                            ArrayList messages = new ArrayList();
                            messages.add(new MouseMoveEvent(cursorX, cursorY));
                            int count = RangesKt.coerceIn(1, 1, 3);
                            for (int i = 0; i < count; i++) {
                                messages.add(new ButtonDownEvent(1));
                                messages.add(new ButtonUpEvent(1));
                            }
                            overlay.sendEvents(messages);
                        } else {
                            Pair cursorPos = overlay.viewportAnimator.transform(tapX, tapY);
                            float contentX = ((Number) cursorPos.getFirst()).floatValue();
                            float contentY = ((Number) cursorPos.getSecond()).floatValue();
                            overlay.setCursorPosition(contentX, contentY);
                            overlay.showTapRipple(tapX, tapY);
                            ArrayList messages = new ArrayList();
                            messages.add(new MouseMoveEvent(contentX, contentY));
                            int count = RangesKt.coerceIn(1, 1, 3);
                            for (int i = 0; i < count; i++) {
                                messages.add(new ButtonDownEvent(1));
                                messages.add(new ButtonUpEvent(1));
                            }
                            overlay.sendEvents(messages);
                        }
                    }
                    this.state = waitUp;
                    return;
                }
                // Zoom ends and the handler waits in WAIT_UP for the remaining finger to lift.
                if (current == 7) {
                    viewport.endZoom();
                    this.state = waitUp;
                    return;
                }
                // Two-finger scroll ends with a fling at the midpoint velocity collected in the
                // deque.
                if (current == 8) {
                    Pair velocity = this.computeVelocity(time);
                    viewport.fling(((Number) velocity.getFirst()).floatValue(), ((Number) velocity.getSecond()).floatValue());
                    this.state = waitUp;
                    return;
                }
                return;
            }
            case 4: {
                // Last pointer up
                PointerSample sample = (PointerSample) CollectionsKt.lastOrNull(points);
                overlay.handler.removeCallbacks(overlay.pendingTask);
                int current = this.state.ordinal();
                // Ordinal 3 adds the release point, then flings at the measured velocity. 5 ends
                // the drag, 7 ends the zoom, and 8 stops with a zero fling. Other states send
                // nothing.
                if (current != 1) {
                    if (current != 3) {
                        if (current != 5) {
                            if (current != 7) {
                                if (current == 8) {
                                    viewport.fling(0.0F, 0.0F);
                                }
                            } else {
                                viewport.endZoom();
                            }
                        } else {
                            viewport.endDrag();
                        }
                    } else {
                        if (sample != null) {
                            this.addVelocitySample(sample.x, sample.y, time);
                        }
                        Pair velocity = this.computeVelocity(time);
                        viewport.fling(((Number) velocity.getFirst()).floatValue(), ((Number) velocity.getSecond()).floatValue());
                    }
                } else {
                    // Tap: click at the previous tap position on a double tap, else at the down position.
                    boolean doubleTap = this.isDoubleTap;
                    float tapX = doubleTap ? this.previousTapX : this.downX;
                    float tapY = doubleTap ? this.previousTapY : this.downY;
                    boolean mouseMode = overlay.mouseMode;
                    ZoomTransform controller = overlay.viewportAnimator;
                    // In mouse mode the click goes to the current cursor. Otherwise the tap point
                    // is mapped through the viewport transform and the cursor moves there before a
                    // single button-0 click.
                    if (mouseMode) {
                        float cursorX = overlay.cursorX;
                        float cursorY = overlay.cursorY;
                        ArrayList messages = new ArrayList();
                        messages.add(new MouseMoveEvent(cursorX, cursorY));
                        int count = RangesKt.coerceIn(1, 1, 3);
                        for (int i = 0; i < count; i++) {
                            messages.add(new ButtonDownEvent(0));
                            messages.add(new ButtonUpEvent(0));
                        }
                        overlay.sendEvents(messages);
                    } else {
                        Pair cursorPos = controller.transform(tapX, tapY);
                        float contentX = ((Number) cursorPos.getFirst()).floatValue();
                        float contentY = ((Number) cursorPos.getSecond()).floatValue();
                        overlay.setCursorPosition(contentX, contentY);
                        ArrayList messages = new ArrayList();
                        messages.add(new MouseMoveEvent(contentX, contentY));
                        int count = RangesKt.coerceIn(1, 1, 3);
                        for (int i = 0; i < count; i++) {
                            messages.add(new ButtonDownEvent(0));
                            messages.add(new ButtonUpEvent(0));
                        }
                        overlay.sendEvents(messages);
                        // While the keyboard inset is positive, zoomAt is tried at the clicked
                        // content point with dp(48). The cursor transform is refreshed only when
                        // it returns true.
                        if (overlay.keyboardInset > 0 && controller.zoomAt(contentX, contentY, overlay.dp(48.0F))) {
                            overlay.updateCursorTransform();
                        }
                    }
                    // A double tap keeps the stored position, so a chain of quick taps stays
                    // anchored to the first tap's point.
                    this.lastTapTime = time;
                    if (!this.isDoubleTap) {
                        this.previousTapX = this.downX;
                        this.previousTapY = this.downY;
                    }
                }

                // state still holds the gesture being released. Any release other than an
                // undecided tap clears lastTapTime, so the next touch cannot count as a double
                // tap.
                if (this.state != pending) {
                    this.lastTapTime = Long.MIN_VALUE / 2;
                }

                this.state = GestureState.IDLE;
                velocitySamples.clear();
                return;
            }
            case 5:
                this.reset();
                return;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Returns pixels per second from the oldest and newest samples: (last − first) · 1000 /
     * elapsed ms. It returns zero with fewer than two samples, or when the newest is more than 80
     * ms before time, so a pause before lifting gives no fling. E.g. (0 ms, 100) and (50 ms, 200)
     * give 2000 px/s.
     */
    public final Pair computeVelocity(long time) {
        Float zero = 0.0F;
        ArrayDeque velocitySamples = this.velocitySamples;
        if (velocitySamples.size() < 2) {
            return new Pair(zero, zero);
        }

        Triple first = (Triple) velocitySamples.first();
        if (velocitySamples.isEmpty()) {
            throw new NoSuchElementException("ArrayDeque is empty.");
        }

        Triple last = (Triple) velocitySamples.last();
        if (time - ((Number) last.getFirst()).longValue() > 80L) {
            return new Pair(zero, zero);
        }

        long elapsed = ((Number) last.getFirst()).longValue() - ((Number) first.getFirst()).longValue();
        // Clamped to 1 ms when both samples share a timestamp, avoiding division by zero.
        long dt = elapsed < 1L ? 1L : elapsed;
        float deltaX = (((Number) last.getSecond()).floatValue() - ((Number) first.getSecond()).floatValue()) * 1000.0F;
        float dtSeconds = dt;
        Float fx = deltaX / dtSeconds;
        Float fy = (((Number) last.getThird()).floatValue() - ((Number) first.getThird()).floatValue()) * 1000.0F / dtSeconds;
        return new Pair(fx, fy);
    }
}
