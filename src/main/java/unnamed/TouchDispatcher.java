/*
 * Routes each MotionEvent a view receives to one of four handlers picked by the mode byte, casting
 * the target object to the type that handler needs. Mode 0 defers to a GestureDetector, and mode 1
 * only deactivates a TouchGestureHandler when a gesture begins. Mode 2 drives a
 * RemoteControlOverlay in one of four ways set by its gameMode, pointerDeltaSupported and
 * padEnabled flags: on-screen controls only, relative-pointer taps and drags, a split between
 * on-screen controls and forwarded touches, or plain forwarding of every pointer. Any other mode
 * runs a stylus-aware finger gesture recognizer whose tap, drag, scroll and pinch state lives in a
 * TouchGestureState and whose output is InputEvent messages. The dispatcher keeps no state beyond
 * its two final fields; everything that must survive between events lives in the target objects.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import net.obvolia.anydisplay.protocol.InputEvent;
import net.obvolia.anydisplay.protocol.PenPalmPolicy;

public final class TouchDispatcher implements View.OnTouchListener {
    /**
     * Selects the onTouch branch; 0, 1 and 2 are named cases and every other value goes to the
     * TouchGestureState branch.
     */
    public final byte mode;
    /**
     * Must match mode: a GestureDetector for 0, a TouchGestureHandler for 1, a
     * RemoteControlOverlay for 2 and a TouchGestureState otherwise, or the cast in onTouch throws
     * ClassCastException on the first event.
     */
    public final Object target;

    /**
     * Stores the pair as given, without checking that the target's type fits the mode.
     */
    public TouchDispatcher(Object target, byte mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        byte kind = this.mode;
        Object obj = this.target;
        switch (kind) {
            case 0:
                // The detector's own return value decides whether the event counts as consumed.
                return ((GestureDetector) obj).onTouchEvent(motionEvent);
            case 1: {
                TouchGestureHandler touchGestureHandler = (TouchGestureHandler) obj;
                // Masked action 0 is ACTION_DOWN, so the handler is switched off at the start of
                // every gesture, while all events, the down included, are consumed.
                if (motionEvent.getActionMasked() == 0) {
                    touchGestureHandler.setActive(false);
                }
                return true;
            }
            case 2: {
                RemoteControlOverlay overlay = (RemoteControlOverlay) obj;
                TouchForwarder touchForwarder = overlay.touchController;
                TouchPadEditor remoteDisplayPanel = overlay.remoteDisplayPanel;
                GestureTracker gestureTracker = overlay.pointerRegion;
                ActionType actionType;
                // Converts the masked action code to ActionType; codes other than 0, 1, 2, 3, 5
                // and 6, such as outside touches or hover, are consumed here and reach no handler.
                switch (motionEvent.getActionMasked()) {
                    case 0:
                        actionType = ActionType.DOWN;
                        break;
                    case 1:
                        actionType = ActionType.UP;
                        break;
                    case 2:
                        actionType = ActionType.MOVE;
                        break;
                    case 3:
                        actionType = ActionType.CANCEL;
                        break;
                    case 5:
                        actionType = ActionType.POINTER_DOWN;
                        break;
                    case 6:
                        actionType = ActionType.POINTER_UP;
                        break;
                    default:
                        return true;
                }
                // The else branch of this test runs only when game mode, pointer delta support and
                // the pad are all on. Inside, the pad-without-game-mode case comes first, then
                // game mode with pointer delta (which here implies the pad is off), and anything
                // left is forwarded raw.
                if (!overlay.gameMode || !overlay.pointerDeltaSupported || !overlay.padEnabled) {
                    if (overlay.padEnabled && !overlay.gameMode) {
                        // While the panel is being edited the pad swallows touches, so nothing
                        // reaches either the controls or the remote.
                        if (remoteDisplayPanel.editMode) {
                            return true;
                        }
                        // Snapshots every pointer by index into a PointerSample holding its
                        // position and its pointer id, since ids, not indices, are what the
                        // capture set tracks across events.
                        IndexRange range = ColorResources.rangeUntil(0, motionEvent.getPointerCount());
                        ArrayList samples = new ArrayList(CollectionUtils3.sizeOrDefault(range));
                        Iterator it = range.iterator();
                        while (((IntRangeIterator) it).hasNext) {
                            int index = ((IntRangeIterator) it).nextInt();
                            samples.add(new PointerSample(motionEvent.getX(index), motionEvent.getY(index), motionEvent.getPointerId(index)));
                        }
                        // Id of the pointer this action is about; for a move the action index is
                        // 0, but the move branch below does not use it.
                        int pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
                        if (motionEvent.getActionMasked() == 0) {
                            // As in the raw forwarding path, a new gesture records its first
                            // position in contentScale and contentOffset and clears touchEnabled
                            // before any routing.
                            overlay.contentScale = motionEvent.getX();
                            overlay.contentOffset = motionEvent.getY();
                            overlay.touchEnabled = false;
                        }
                        GestureHitTester gestureHitTester = overlay.gestureState;
                        // Pointers captured by on-screen controls; they are not forwarded as touches.
                        LinkedHashSet set = (LinkedHashSet) gestureHitTester.activePointers;
                        // A new gesture starts with no captured pointers, so ACTION_DOWN empties
                        // the set left from the previous gesture before anything is looked up.
                        switch (actionType) {
                            case DOWN:
                                set.clear();
                                break;
                            default:
                                break;
                        }
                        // Pointers not held by a control, taken before this event changes the set;
                        // the move and up branches use this list.
                        ArrayList forwarded = new ArrayList();
                        Iterator sampleIterator = samples.iterator();
                        while (sampleIterator.hasNext()) {
                            Object next = sampleIterator.next();
                            if (!set.contains(Integer.valueOf(((PointerSample) next).id))) {
                                forwarded.add(next);
                            }
                        }
                        EmptyCommand cancelCommand = EmptyCommand.INSTANCE;
                        EmptyCollections empty = EmptyCollections.INSTANCE;
                        TouchResult touchResult;
                        // Ordinals 0 and 1 are handled as the two down actions, 2 as a move, 3 and
                        // 4 as the two up actions and 5 as a cancel. Each branch builds a
                        // TouchResult holding commands for the on-screen controls, an optional
                        // action to forward, and the pointers to forward with it.
                        switch (actionType.ordinal()) {
                            case 0:
                            case 1: {
                                // Looks up the sample of the pointer that went down; if it is not
                                // found the result is empty, so neither the controls nor the
                                // remote hear of it.
                                PointerSample pointerSample = null;
                                int sampleCount = samples.size();
                                int i = 0;
                                while (i < sampleCount) {
                                    PointerSample candidate = (PointerSample) samples.get(i);
                                    i++;
                                    if (candidate.id == pointerId) {
                                        pointerSample = candidate;
                                        break;
                                    }
                                }
                                if (pointerSample == null) {
                                    touchResult = new TouchResult(empty, null, empty);
                                } else {
                                    int id = pointerSample.id;
                                    float y = pointerSample.y;
                                    float x = pointerSample.x;
                                    // A hit captures the pointer for the rest of its life: it goes
                                    // into the set, the controls get a PointerDownCommand, and
                                    // nothing is forwarded.
                                    if ((Boolean) ((HitTestFunction) gestureHitTester.hitTester).hitTest(x, y)) {
                                        set.add(Integer.valueOf(id));
                                        touchResult = new TouchResult(Lists.listOf(new PointerDownCommand(x, y, id)), null, empty);
                                    } else {
                                        // Otherwise the remote gets every uncaptured pointer, and
                                        // is told DOWN when this is the only one, so a finger
                                        // landing beside a held control starts a fresh remote
                                        // gesture. For example, with finger 0 captured and finger
                                        // 1 landing outside, remaining holds only finger 1 and the
                                        // action is DOWN, not POINTER_DOWN.
                                        ArrayList remaining = new ArrayList();
                                        int remainingCount = samples.size();
                                        int j = 0;
                                        while (j < remainingCount) {
                                            Object sample = samples.get(j);
                                            j++;
                                            if (!set.contains(Integer.valueOf(((PointerSample) sample).id))) {
                                                remaining.add(sample);
                                            }
                                        }
                                        ActionType downAction = remaining.size() <= 1 ? ActionType.DOWN : ActionType.POINTER_DOWN;
                                        touchResult = new TouchResult(empty, downAction, remaining);
                                    }
                                }
                                break;
                            }
                            case 2: {
                                // A move updates each captured pointer through a
                                // PointerMoveCommand, and forwards MOVE with the uncaptured
                                // pointers only when at least one exists, so a move made only by
                                // captured fingers sends nothing to the remote.
                                ArrayList captured = new ArrayList();
                                int sampleCount = samples.size();
                                int i = 0;
                                while (i < sampleCount) {
                                    Object sample = samples.get(i);
                                    i++;
                                    if (set.contains(Integer.valueOf(((PointerSample) sample).id))) {
                                        captured.add(sample);
                                    }
                                }
                                ArrayList moves = new ArrayList(CollectionUtils3.sizeOrDefault(captured));
                                Iterator capturedIterator = captured.iterator();
                                while (capturedIterator.hasNext()) {
                                    PointerSample pointerSample = (PointerSample) capturedIterator.next();
                                    moves.add(new PointerMoveCommand(pointerSample.x, pointerSample.y, pointerSample.id));
                                }
                                touchResult = new TouchResult(moves, !forwarded.isEmpty() ? ActionType.MOVE : null, forwarded);
                                break;
                            }
                            case 3:
                            case 4: {
                                // A captured pointer lifting is removed from the set and reported
                                // to the controls alone.
                                if (set.contains(Integer.valueOf(pointerId))) {
                                    set.remove(Integer.valueOf(pointerId));
                                    touchResult = new TouchResult(Lists.listOf(new PointerUpCommand(pointerId)), null, empty);
                                } else {
                                    // For an uncaptured pointer the remote gets POINTER_UP while
                                    // other forwarded pointers stay down and UP otherwise, with
                                    // the lifting pointer still in the list. For example, two
                                    // forwarded fingers with one lifting gives POINTER_UP carrying
                                    // both samples. No action is sent at all if the lifting id is
                                    // absent from the forwarded list.
                                    ArrayList matching = new ArrayList();
                                    int forwardedCount = forwarded.size();
                                    int i = 0;
                                    while (i < forwardedCount) {
                                        Object sample = forwarded.get(i);
                                        i++;
                                        if (((PointerSample) sample).id == pointerId) {
                                            matching.add(sample);
                                        }
                                    }
                                    ActionType upAction = forwarded.size() > 1 && actionType != ActionType.UP ? ActionType.POINTER_UP : ActionType.UP;
                                    if (matching.isEmpty()) {
                                        upAction = null;
                                    }
                                    touchResult = new TouchResult(empty, upAction, forwarded);
                                }
                                break;
                            }
                            case 5:
                                // A cancel drops every capture and tells both sides: the controls
                                // through the shared cancel command, the remote through CANCEL
                                // with no pointers.
                                set.clear();
                                touchResult = new TouchResult(Lists.listOf(cancelCommand), ActionType.CANCEL, empty);
                                break;
                            default:
                                Preconditions.throwUnsupported();
                                return false;
                        }
                        // Applies the control commands to the gesture tracker in order. The cancel
                        // command is recognised by equality with EmptyCommand.INSTANCE, and any
                        // other command type ends in throwUnsupported.
                        for (TouchCommand touchCommand : touchResult.commands) {
                            if (touchCommand instanceof PointerDownCommand) {
                                PointerDownCommand down = (PointerDownCommand) touchCommand;
                                gestureTracker.onPointerDown(down.x, down.y, down.id);
                            } else if (touchCommand instanceof PointerMoveCommand) {
                                PointerMoveCommand move = (PointerMoveCommand) touchCommand;
                                gestureTracker.onPointerMove(move.x, move.y, move.id);
                            } else if (touchCommand instanceof PointerUpCommand) {
                                gestureTracker.onPointerUp(((PointerUpCommand) touchCommand).id);
                            } else {
                                if (!ObjectUtils.areEqual(touchCommand, cancelCommand)) {
                                    Preconditions.throwUnsupported();
                                    return false;
                                }
                                gestureTracker.cancelAll();
                            }
                        }
                        ActionType resultAction = touchResult.action;
                        // The remote is called only when a branch chose an action, and it receives
                        // the event's own time rather than the current clock.
                        if (resultAction != null) {
                            touchForwarder.onPointerEvent(resultAction, touchResult.pointers, motionEvent.getEventTime());
                        }
                        return true;
                    }
                    // Reached only with the pad off, since the case with all three flags on takes
                    // the outer else branch.
                    if (overlay.gameMode && overlay.pointerDeltaSupported) {
                        // Game mode with relative pointer: taps become mouse clicks, drags become pointer motion.
                        overlay.clearPointerState();
                        // During POINTER_UP the lifting pointer is still in the event, so its
                        // index is skipped and the samples hold only the pointers that stay down;
                        // for every other action -1 matches no index.
                        int skippedIndex = actionType == ActionType.POINTER_UP ? motionEvent.getActionIndex() : -1;
                        IndexRange range = ColorResources.rangeUntil(0, motionEvent.getPointerCount());
                        ArrayList indices = new ArrayList();
                        Iterator it = range.iterator();
                        while (((IntRangeIterator) it).hasNext) {
                            Object next = ((IntRangeIterator) it).next();
                            if (((Number) next).intValue() != skippedIndex) {
                                indices.add(next);
                            }
                        }
                        ArrayList samples = new ArrayList(CollectionUtils3.sizeOrDefault(indices));
                        int indexCount = indices.size();
                        int i = 0;
                        while (i < indexCount) {
                            Object next = indices.get(i);
                            i++;
                            int index = ((Number) next).intValue();
                            samples.add(new PointerSample(motionEvent.getX(index), motionEvent.getY(index), motionEvent.getPointerId(index)));
                        }
                        PointerTracker pointerTracker = overlay.dragController;
                        motionEvent.getEventTime();
                        // The tracker carries the tap state and positions across events; the
                        // overlay holding the handler, release task and viewport is reached
                        // through its owner chain.
                        RemoteControlOverlay remoteControlOverlay = pointerTracker.owner.owner;
                        // Ordinals follow the split path's layout: 0 and 1 are the down actions, 2
                        // the move, 3 and 4 the up actions, 5 the cancel. The tracker's state
                        // ordinal then decides what each one does.
                        switch (actionType.ordinal()) {
                            case 0: {
                                PointerSample first = (PointerSample) CollectionsUtils.firstOrNull(samples);
                                if (first == null) {
                                    return true;
                                }
                                // The first down stops any earlier tracking, marks a pending tap
                                // and records the point as both the origin and the last position.
                                pointerTracker.stop();
                                pointerTracker.state = TapState.PENDING;
                                float x = pointerTracker.downX = first.x;
                                float y = pointerTracker.downY = first.y;
                                pointerTracker.lastX = x;
                                pointerTracker.lastY = y;
                                Handler handler = remoteControlOverlay.handler;
                                PendingTapTask releaseTask = remoteControlOverlay.releaseTask;
                                // Removing before posting keeps at most one release task queued;
                                // it runs 120 ms after the down unless a tap handled at the up
                                // removes it first.
                                handler.removeCallbacks(releaseTask);
                                handler.postDelayed(releaseTask, 120L);
                                return true;
                            }
                            case 1:
                                // Another pointer landing: state ordinal 0 ignores it, ordinal 1
                                // starts tracking with the current pointer count, and ordinal 2
                                // passes the new count to stepUp.
                                switch (pointerTracker.state.ordinal()) {
                                    case 0:
                                        return true;
                                    case 1:
                                        pointerTracker.startLookingAt(samples.size());
                                        return true;
                                    case 2:
                                        pointerTracker.stepUp(samples.size());
                                        return true;
                                    default:
                                        Preconditions.throwUnsupported();
                                        return false;
                                }
                            case 2: {
                                PointerSample first = (PointerSample) CollectionsUtils.firstOrNull(samples);
                                if (first == null) {
                                    return true;
                                }
                                float y = first.y;
                                float x = first.x;
                                switch (pointerTracker.state.ordinal()) {
                                    case 0:
                                        return true;
                                    case 1:
                                        // While in state ordinal 1, motion counts only once the
                                        // first pointer is farther than threshold from the down
                                        // point. With a threshold of 8, a move from (100, 100) to
                                        // (103, 104) is 5 away and ignored, while (106, 108) is 10
                                        // away and starts tracking with one pointer.
                                        if (((float) Math.hypot(pointerTracker.downX - x, pointerTracker.downY - y)) > pointerTracker.threshold) {
                                            pointerTracker.startLookingAt(1);
                                            pointerTracker.moveBy(x, y);
                                        }
                                        return true;
                                    case 2:
                                        pointerTracker.moveBy(x, y);
                                        return true;
                                    default:
                                        Preconditions.throwUnsupported();
                                        return false;
                                }
                            }
                            case 3: {
                                // Outside the LOOKING state a pointer lifting changes nothing.
                                // Inside it, the count of pointers still down is applied and the
                                // last position moves to the first remaining pointer.
                                if (pointerTracker.state != TapState.LOOKING) {
                                    return true;
                                }
                                pointerTracker.applyPointerCount(samples.size());
                                PointerSample first = (PointerSample) CollectionsUtils.firstOrNull(samples);
                                if (first != null) {
                                    pointerTracker.lastX = first.x;
                                    pointerTracker.lastY = first.y;
                                }
                                return true;
                            }
                            case 4:
                                switch (pointerTracker.state.ordinal()) {
                                    case 0:
                                        return true;
                                    case 1: {
                                        // Quick tap: click at the tap position.
                                        remoteControlOverlay.handler.removeCallbacks(remoteControlOverlay.releaseTask);
                                        // The release task is removed before anything else, so it
                                        // cannot run for a tap already handled here; the state
                                        // returns to IDLE before the click goes out.
                                        pointerTracker.state = TapState.IDLE;
                                        PointerSample first = (PointerSample) CollectionsUtils.firstOrNull(samples);
                                        // On a final up the lifting pointer is still in the event,
                                        // so samples normally holds it; the last tracked position
                                        // is the fallback when samples is empty.
                                        float x = first != null ? first.x : pointerTracker.lastX;
                                        float y = first != null ? first.y : pointerTracker.lastY;
                                        // The view point is mapped to remote coordinates for the
                                        // messages, while the ripple is drawn at the unmapped view
                                        // point.
                                        FloatPair mapped = remoteControlOverlay.viewport.mapPoint(x, y);
                                        float remoteX = ((Number) mapped.first).floatValue();
                                        float remoteY = ((Number) mapped.second).floatValue();
                                        remoteControlOverlay.showTapRipple(x, y);
                                        // The batch is one move to the tap point followed by a
                                        // ButtonDownEvent and a MouseUpEvent on button 0 for each
                                        // click, sent in a single sendMessages call.
                                        BuildableList messages = Lists.newPointerList();
                                        messages.add(new MouseMoveEvent(remoteX, remoteY));
                                        int clicks = ColorResources.clamp(1, 1, 3);
                                        for (int click = 0; click < clicks; click++) {
                                            messages.add(new ButtonDownEvent(0));
                                            messages.add(new MouseUpEvent(0));
                                        }
                                        remoteControlOverlay.sendMessages(Lists.toList(messages));
                                        return true;
                                    }
                                    case 2:
                                        // Ending a tracked drag reports zero pointers and returns
                                        // to IDLE without a click.
                                        pointerTracker.applyPointerCount(0);
                                        pointerTracker.state = TapState.IDLE;
                                        return true;
                                    default:
                                        Preconditions.throwUnsupported();
                                        return false;
                                }
                            case 5:
                                // A cancel stops tracking whatever the state.
                                pointerTracker.stop();
                                return true;
                            default:
                                Preconditions.throwUnsupported();
                                return false;
                        }
                    }
                    // Raw forwarding covers game mode without pointer delta support, and the case
                    // with neither the pad nor game mode: every pointer is sent with the unchanged
                    // action.
                    if (motionEvent.getActionMasked() == 0) {
                        overlay.contentScale = motionEvent.getX();
                        overlay.contentOffset = motionEvent.getY();
                        overlay.touchEnabled = false;
                    }
                    IndexRange range = ColorResources.rangeUntil(0, motionEvent.getPointerCount());
                    ArrayList samples = new ArrayList(CollectionUtils3.sizeOrDefault(range));
                    Iterator it = range.iterator();
                    while (((IntRangeIterator) it).hasNext) {
                        int index = ((IntRangeIterator) it).nextInt();
                        samples.add(new PointerSample(motionEvent.getX(index), motionEvent.getY(index), motionEvent.getPointerId(index)));
                    }
                    touchForwarder.onPointerEvent(actionType, samples, motionEvent.getEventTime());
                    return true;
                }
                // Game mode on the pad: every pointer goes to the on-screen controls.
                overlay.clearPointerState();
                // Edit mode swallows touches here too. The down actions 0 and 5 fall through to
                // the shared onPointerDown call at the end with the acting pointer. Up actions
                // release the acting pointer, a move updates every pointer, a cancel goes through
                // cancelPointers, and anything else is ignored.
                if (!remoteDisplayPanel.editMode) {
                    int actionMasked = motionEvent.getActionMasked();
                    if (actionMasked != 0) {
                        if (actionMasked == 1) {
                            gestureTracker.onPointerUp(motionEvent.getPointerId(motionEvent.getActionIndex()));
                            return true;
                        }
                        if (actionMasked == 2) {
                            int pointerCount = motionEvent.getPointerCount();
                            for (int i = 0; i < pointerCount; i++) {
                                int pointerId = motionEvent.getPointerId(i);
                                gestureTracker.onPointerMove(motionEvent.getX(i), motionEvent.getY(i), pointerId);
                            }
                            return true;
                        }
                        if (actionMasked == 3) {
                            overlay.cancelPointers();
                            return true;
                        }
                        if (actionMasked != 5) {
                            if (actionMasked != 6) {
                                return true;
                            }
                            gestureTracker.onPointerUp(motionEvent.getPointerId(motionEvent.getActionIndex()));
                            return true;
                        }
                    }
                    // Reached only for ACTION_DOWN and ACTION_POINTER_DOWN.
                    int actionIndex = motionEvent.getActionIndex();
                    int pointerId = motionEvent.getPointerId(actionIndex);
                    gestureTracker.onPointerDown(motionEvent.getX(actionIndex), motionEvent.getY(actionIndex), pointerId);
                }
                return true;
            }
            default: {
                TouchGestureState touchGestureState = (TouchGestureState) obj;
                float touchSlop = touchGestureState.touchSlop;
                // Any stylus or eraser pointer sends the whole event to the stylus handler,
                // fingers included, and skips everything below, even when gesture handling is
                // disabled.
                StylusState stylusState = touchGestureState.stylus;
                if (stylusState != null) {
                    int pointerCount = motionEvent.getPointerCount();
                    for (int i = 0; i < pointerCount; i++) {
                        int toolType = motionEvent.getToolType(i);
                        // TOOL_TYPE_STYLUS or TOOL_TYPE_ERASER
                        if (toolType == 2 || toolType == 4) {
                            stylusState.onPenEvent(view, motionEvent);
                            return true;
                        }
                    }
                }
                // With handling disabled, finger events are consumed and discarded.
                if (!touchGestureState.enabled) {
                    return true;
                }
                // This block runs only when a stylus state exists. Normal handling resumes through
                // the labelled break only when the system did not cancel the touch (the flag is
                // checked only from API 33) and PenPalmPolicy does not reject the finger. The
                // policy gets pen activity, range, the last pen event and pen-up times, the
                // current elapsed time, a 350 ms window and the pointer count. A canceled touch on
                // API 33 or later is rejected without consulting the policy.
                palmCheck:
                if (stylusState != null) {
                    int sdk = Build.VERSION.SDK_INT;
                    // Flag 0x20 (FLAG_CANCELED) marks a touch the system already rejected as a palm.
                    if (sdk < 33 || (motionEvent.getFlags() & 32) == 0) {
                        int pointerCount = motionEvent.getPointerCount();
                        if (!PenPalmPolicy.INSTANCE.shouldRejectFinger(stylusState.penActive, stylusState.penInRange,
                                stylusState.penEventTime, SystemClock.elapsedRealtime(), stylusState.penUpTime, 350L,
                                pointerCount)) {
                            break palmCheck;
                        }
                    }
                    int actionMasked = motionEvent.getActionMasked();
                    // A rejected down still clears pending work and marks the gesture multi-touch,
                    // so if later events of the same gesture pass the policy, the final up cannot
                    // be taken as a tap.
                    if (actionMasked == 0) {
                        touchGestureState.cancelPending();
                        touchGestureState.moved = false;
                        touchGestureState.multiTouch = true;
                        touchGestureState.resetGesture();
                        return true;
                    }
                    // Up and cancel end the rejected gesture and clear both flags, leaving nothing
                    // for the next gesture.
                    if (actionMasked == 1 || actionMasked == 3) {
                        touchGestureState.cancelPending();
                        touchGestureState.moved = false;
                        touchGestureState.multiTouch = false;
                        touchGestureState.resetGesture();
                        return true;
                    }
                    // Other rejected events reset the gesture only while the pen is still in range
                    // or the system canceled the touch; otherwise they are consumed untouched. The
                    // stylus field is read again here instead of reusing the local copy.
                    StylusState currentStylus = touchGestureState.stylus;
                    if ((currentStylus != null && currentStylus.penInRange) || (sdk >= 33 && (motionEvent.getFlags() & 32) != 0)) {
                        touchGestureState.cancelPending();
                        touchGestureState.moved = false;
                        touchGestureState.resetGesture();
                    }
                    return true;
                }
                switch (motionEvent.getActionMasked()) {
                    case 0: {
                        // A new single-finger gesture: the origin and the last position both start
                        // at the down point, and all drag flags are cleared.
                        touchGestureState.resetGesture();
                        touchGestureState.downX = motionEvent.getX();
                        touchGestureState.downY = motionEvent.getY();
                        touchGestureState.moved = false;
                        touchGestureState.lastX = motionEvent.getX();
                        touchGestureState.lastY = motionEvent.getY();
                        touchGestureState.mouseDragging = false;
                        touchGestureState.touchDragging = false;
                        long now = SystemClock.uptimeMillis();
                        boolean touchMode = touchGestureState.touchMode;
                        // In mouse mode a down arms the double-tap state when the previous tap
                        // ended at most 350 ms ago, or while the drag deadline opened by a double
                        // tap is still running.
                        touchGestureState.mouseDoubleTapArmed = !touchMode
                                && (now - touchGestureState.lastMouseTapTime <= 350 || now <= touchGestureState.mouseDragDeadline);
                        // Touch mode also needs a recorded last tap (NaN means none) within
                        // doubleTapSlop of this down. For example, a tap at (200, 300) and a down
                        // 250 ms later at (205, 300) are 5 apart and arm it if the slop is at
                        // least 5.
                        touchGestureState.touchDoubleTapArmed = touchMode && now - touchGestureState.lastTouchTapTime <= 350
                                && !Float.isNaN(touchGestureState.lastTouchTapX) && !Float.isNaN(touchGestureState.lastTouchTapY)
                                && ((float) Math.hypot(motionEvent.getX() - touchGestureState.lastTouchTapX,
                                        motionEvent.getY() - touchGestureState.lastTouchTapY)) <= touchGestureState.doubleTapSlop;
                        // Once passed, the deadline is zeroed, the same value a started mouse drag
                        // leaves.
                        if (now > touchGestureState.mouseDragDeadline) {
                            touchGestureState.mouseDragDeadline = 0L;
                        }
                        return true;
                    }
                    case 1:
                    case 3: {
                        // A cancel is never a tap: setting moved rules out the tap branch below,
                        // but an active drag still gets its touch_up.
                        if (motionEvent.getActionMasked() == 3) {
                            touchGestureState.cancelPending();
                            touchGestureState.moved = true;
                        }
                        FloatPair mapped = touchGestureState.mapToRemote(motionEvent.getX(), motionEvent.getY());
                        // A drag in either mode is closed with touch_up at the mapped release
                        // point, and nothing is sent when the point maps to null. Otherwise the
                        // tap test needs no earlier move past the threshold, never a second
                        // finger, and a release within max(15, touchSlop) pixels of the down. With
                        // touchSlop 24 the radius is 24; with touchSlop 8 it is 15.
                        if (touchGestureState.mouseDragging || touchGestureState.touchDragging) {
                            if (mapped != null) {
                                EventSink eventSink = touchGestureState.eventSink;
                                if (eventSink != null) {
                                    eventSink.send(new InputEvent("touch_up", ((Number) mapped.first).floatValue(),
                                            ((Number) mapped.second).floatValue(), 0.0f, 0.0f, 24, null));
                                }
                            }
                        } else if (!touchGestureState.moved && !touchGestureState.multiTouch
                                && ((float) Math.hypot(motionEvent.getX() - touchGestureState.downX,
                                        motionEvent.getY() - touchGestureState.downY)) <= Math.max(15.0f, touchSlop)) {
                            if (mapped != null) {
                                float remoteX = ((Number) mapped.first).floatValue();
                                float remoteY = ((Number) mapped.second).floatValue();
                                long now = SystemClock.uptimeMillis();
                                boolean touchMode = touchGestureState.touchMode;
                                // At most one of the two double-tap kinds can hold, since each
                                // depends on the opposite touchMode value. Either one becomes a
                                // double_click only when doubleClickEnabled; otherwise the tap is
                                // a touch_down and touch_up pair at the same point.
                                int touchDoubleTap = (touchMode && touchGestureState.touchDoubleTapArmed) ? 1 : 0;
                                int mouseDoubleTap = (touchMode || !touchGestureState.mouseDoubleTapArmed) ? 0 : 1;
                                if ((touchDoubleTap != 0 || mouseDoubleTap != 0) && touchGestureState.doubleClickEnabled) {
                                    EventSink eventSink = touchGestureState.eventSink;
                                    if (eventSink != null) {
                                        eventSink.send(new InputEvent("double_click", remoteX, remoteY, 0.0f, 0.0f, 24, null));
                                    }
                                } else {
                                    EventSink eventSink = touchGestureState.eventSink;
                                    if (eventSink != null) {
                                        eventSink.send(new InputEvent("touch_down", remoteX, remoteY, 0.0f, 0.0f, 24, null));
                                    }
                                    eventSink = touchGestureState.eventSink;
                                    if (eventSink != null) {
                                        eventSink.send(new InputEvent("touch_up", remoteX, remoteY, 0.0f, 0.0f, 24, null));
                                    }
                                }
                                if (touchGestureState.touchMode) {
                                    // In touch mode a double tap erases the tap history, so a
                                    // third quick tap starts over, while a single tap records its
                                    // time and view position for the next down.
                                    if (touchDoubleTap != 0) {
                                        touchGestureState.lastTouchTapTime = 0L;
                                        touchGestureState.lastTouchTapX = Float.NaN;
                                        touchGestureState.lastTouchTapY = Float.NaN;
                                    } else {
                                        touchGestureState.lastTouchTapTime = now;
                                        touchGestureState.lastTouchTapX = motionEvent.getX();
                                        touchGestureState.lastTouchTapY = motionEvent.getY();
                                    }
                                }
                            }
                            // Mouse-mode tap timing is kept even when the point did not map. After
                            // a double tap the drag deadline runs for 350 ms, so a down inside it
                            // arms a held drag.
                            if (!touchGestureState.touchMode) {
                                long now = SystemClock.uptimeMillis();
                                if (touchGestureState.mouseDoubleTapArmed) {
                                    touchGestureState.mouseDragDeadline = now + 350;
                                }
                                touchGestureState.lastMouseTapTime = now;
                            }
                        }
                        // Every up or cancel ends with all per-gesture flags cleared, whichever
                        // branch ran.
                        touchGestureState.moved = false;
                        touchGestureState.mouseDragging = false;
                        touchGestureState.mouseDoubleTapArmed = false;
                        touchGestureState.touchDragging = false;
                        touchGestureState.touchDoubleTapArmed = false;
                        touchGestureState.multiTouch = false;
                        touchGestureState.resetGesture();
                        return true;
                    }
                    case 2: {
                        // Two or more pointers: only pointers 0 and 1 are used, through their
                        // midpoint and their distance, the span.
                        if (motionEvent.getPointerCount() >= 2) {
                            ZoomState zoomState = touchGestureState.zoom;
                            View content = touchGestureState.content;
                            float yMid = (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f;
                            float xMid = (motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f;
                            float dist = (float) Math.hypot(motionEvent.getX(1) - motionEvent.getX(0), motionEvent.getY(1) - motionEvent.getY(0));
                            FloatPair mid = touchGestureState.mapToRemote(xMid, yMid);
                            float density = view.getResources().getDisplayMetrics().density;
                            // Outside touch mode the second finger leaves the mode at NONE, so the
                            // kind of two-finger gesture is decided here, on the first move that
                            // settles it.
                            if (touchGestureState.gestureMode == GestureMode.NONE) {
                                // Decide between pinch and scroll once the fingers have moved far enough.
                                float travel = (float) Math.hypot(xMid - touchGestureState.startMidX, yMid - touchGestureState.startMidY);
                                float spanChange = Math.abs(dist - touchGestureState.startSpan);
                                float threshold = 12 * density;
                                // The threshold is 12 dp in pixels. A span change of at least the
                                // threshold that beats the midpoint's travel means PINCH.
                                // Otherwise, travel of at least the threshold means SCROLL, and
                                // anything smaller stays NONE for the next move. At density 2
                                // (threshold 24), span change 30 with travel 10 gives PINCH, span
                                // change 10 with travel 30 gives SCROLL, and both at 10 gives
                                // NONE.
                                touchGestureState.gestureMode = (spanChange < threshold || spanChange <= travel) ? travel >= threshold ? GestureMode.SCROLL : GestureMode.NONE : GestureMode.PINCH;
                                if (touchGestureState.gestureMode == GestureMode.PINCH) {
                                    touchGestureState.pinched = true;
                                    if (!touchGestureState.localZoom) {
                                        touchGestureState.updatePinchCenter(xMid, yMid);
                                        EventSink eventSink = touchGestureState.eventSink;
                                        if (eventSink != null) {
                                            float pinchX = touchGestureState.pinchX;
                                            float pinchY = touchGestureState.pinchY;
                                            eventSink.send(new InputEvent("pinch_start", pinchX, pinchY, 0.0f, 0.0f, 24, null));
                                        }
                                    }
                                }
                            }
                            // Ordinal 2 runs the pinch handling and ordinal 1 the scroll handling;
                            // ordinal 0 sends nothing but still updates the last midpoint and span
                            // below.
                            int iOrdinal = touchGestureState.gestureMode.ordinal();
                            if (iOrdinal == 2) {
                                if (touchGestureState.localZoom) {
                                    float lastSpan = touchGestureState.lastSpan;
                                    if (lastSpan > 0.0f) {
                                        // Local zoom scales the shown content by the span ratio
                                        // since the last move, passing the new scale to clamp with
                                        // bounds 1 and 4.
                                        float ratio = dist / lastSpan;
                                        float left = xMid - content.getLeft();
                                        float top = yMid - content.getTop();
                                        float width = content.getWidth();
                                        float height = content.getHeight();
                                        // Rejects an infinite or NaN ratio (NaN fails the
                                        // comparison) and a view with no size yet.
                                        if (Math.abs(ratio) <= Float.MAX_VALUE && width > 0.0f && height > 0.0f) {
                                            float newScale = ColorResources.clamp(zoomState.scale * ratio, 1.0f, 4.0f);
                                            float oldScale = zoomState.scale;
                                            if (newScale != oldScale) {
                                                // Keep the content point under the pinch center fixed while scaling.
                                                float halfWidth = width / 2.0f;
                                                float halfHeight = height / 2.0f;
                                                // Worked example: width 200 (half 100), pinch at x
                                                // 150, offset 0 and scale 1 give fromCenterX 50 and
                                                // contentX 150. Going to scale 2 gives offsetX 50 -
                                                // 50 × 2 = -50, and content point 150 then shows at
                                                // (150 - 100) × 2 - 50 + 100 = 150, still under the
                                                // fingers before clampOffset runs.
                                                float fromCenterX = left - halfWidth;
                                                float contentX = ((fromCenterX - zoomState.offsetX) / oldScale) + halfWidth;
                                                float fromCenterY = top - halfHeight;
                                                float contentY = ((fromCenterY - zoomState.offsetY) / oldScale) + halfHeight;
                                                zoomState.scale = newScale;
                                                zoomState.offsetX = fromCenterX - ((contentX - halfWidth) * newScale);
                                                zoomState.offsetY = fromCenterY - ((contentY - halfHeight) * newScale);
                                                zoomState.clampOffset(width, height);
                                            }
                                        }
                                    }
                                    // Panning follows the midpoint's movement but applies only
                                    // once zoomed past 1.001, which tolerates float error at scale
                                    // 1; applyZoom runs after both the scaling and the panning
                                    // steps.
                                    float panX = xMid - touchGestureState.lastMidX;
                                    float panY = yMid - touchGestureState.lastMidY;
                                    float width2 = content.getWidth();
                                    float height2 = content.getHeight();
                                    if (zoomState.scale > 1.001f && width2 > 0.0f && height2 > 0.0f) {
                                        zoomState.offsetX += panX;
                                        zoomState.offsetY += panY;
                                        zoomState.clampOffset(width2, height2);
                                    }
                                    touchGestureState.applyZoom();
                                } else {
                                    touchGestureState.updatePinchCenter(xMid, yMid);
                                    float lastSpan = touchGestureState.lastSpan;
                                    if (lastSpan > 0.0f) {
                                        // Remote pinch sends the relative span change times 500. A
                                        // span going from 200 to 202 gives 5 and is sent, while
                                        // 200 to 200.1 gives 0.25 and is dropped. Because lastSpan
                                        // is updated on every move, dropped changes are never
                                        // added to later ones.
                                        float pinchDelta = ((dist / lastSpan) - 1.0f) * 500.0f;
                                        if (Math.abs(pinchDelta) > 0.5f) {
                                            EventSink eventSink = touchGestureState.eventSink;
                                            if (eventSink != null) {
                                                float pinchX = touchGestureState.pinchX;
                                                float pinchY = touchGestureState.pinchY;
                                                eventSink.send(new InputEvent("pinch", pinchX, pinchY, 0.0f, pinchDelta, 8, null));
                                            }
                                        }
                                    }
                                }
                            } else if (iOrdinal == 1) {
                                // Scroll sends the midpoint's movement since the last move, in dp
                                // times 7, at the mapped midpoint; at density 2 a 10 px move gives
                                // 35. Moves of 0.01 px or less on both axes, or a midpoint that
                                // maps to null, send nothing.
                                float scrollX = xMid - touchGestureState.lastMidX;
                                float scrollY = yMid - touchGestureState.lastMidY;
                                if (mid != null && (Math.abs(scrollX) > 0.01f || Math.abs(scrollY) > 0.01f)) {
                                    EventSink eventSink = touchGestureState.eventSink;
                                    if (eventSink != null) {
                                        float remoteX = ((Number) mid.first).floatValue();
                                        float remoteY = ((Number) mid.second).floatValue();
                                        eventSink.send(new InputEvent("scroll", remoteX, remoteY,
                                                scrollX / density * 7.0f, scrollY / density * 7.0f));
                                    }
                                }
                            } else if (iOrdinal != 0) {
                                Preconditions.throwUnsupported();
                                return false;
                            }
                            // Stored on every two-finger move, in every mode, so each delta is
                            // measured from the previous event.
                            touchGestureState.lastMidX = xMid;
                            touchGestureState.lastMidY = yMid;
                            touchGestureState.lastSpan = dist;
                            return true;
                        }
                        // One finger: dx and dy are the step since the previous event, and
                        // distance is the total from the down point. Once distance passes max(15,
                        // touchSlop), moved stays set for the rest of the gesture.
                        float dx = motionEvent.getX() - touchGestureState.lastX;
                        float dy = motionEvent.getY() - touchGestureState.lastY;
                        float distance = (float) Math.hypot(motionEvent.getX() - touchGestureState.downX, motionEvent.getY() - touchGestureState.downY);
                        if (distance > Math.max(15.0f, touchSlop)) {
                            touchGestureState.moved = true;
                        }
                        float density = view.getResources().getDisplayMetrics().density;
                        FloatPair mapped = touchGestureState.mapToRemote(motionEvent.getX(), motionEvent.getY());
                        if (mapped != null) {
                            Object mappedY = mapped.second;
                            Object mappedX = mapped.first;
                            if (Math.abs(dx) > 0.01f || Math.abs(dy) > 0.01f) {
                                // Mouse mode sends every step as touch_move with dp deltas. When
                                // an armed double tap drags past the threshold, a single
                                // touch_down goes first, and starting that drag also zeroes the
                                // drag deadline.
                                if (!touchGestureState.touchMode) {
                                    // Double-tap then drag starts a held drag.
                                    if (touchGestureState.mouseDoubleTapArmed && !touchGestureState.mouseDragging
                                            && distance > Math.max(15.0f, touchSlop)) {
                                        EventSink eventSink = touchGestureState.eventSink;
                                        if (eventSink != null) {
                                            eventSink.send(new InputEvent("touch_down", ((Number) mappedX).floatValue(),
                                                    ((Number) mappedY).floatValue(), 0.0f, 0.0f, 24, null));
                                        }
                                        touchGestureState.mouseDragging = true;
                                        touchGestureState.mouseDragDeadline = 0L;
                                    }
                                    EventSink eventSink = touchGestureState.eventSink;
                                    if (eventSink != null) {
                                        eventSink.send(new InputEvent("touch_move", ((Number) mappedX).floatValue(),
                                                ((Number) mappedY).floatValue(), dx / density, dy / density));
                                    }
                                } else {
                                    // Touch mode starts a held drag the same way, and also clears
                                    // the tap history and the moved flag.
                                    if (touchGestureState.touchDoubleTapArmed && !touchGestureState.touchDragging
                                            && distance > Math.max(15.0f, touchSlop)) {
                                        EventSink eventSink = touchGestureState.eventSink;
                                        if (eventSink != null) {
                                            eventSink.send(new InputEvent("touch_down", ((Number) mappedX).floatValue(),
                                                    ((Number) mappedY).floatValue(), 0.0f, 0.0f, 24, null));
                                        }
                                        touchGestureState.touchDragging = true;
                                        touchGestureState.moved = false;
                                        touchGestureState.lastTouchTapTime = 0L;
                                        touchGestureState.lastTouchTapX = Float.NaN;
                                        touchGestureState.lastTouchTapY = Float.NaN;
                                    }
                                    // A dragging finger sends touch_move with zero deltas.
                                    // Otherwise, a finger past the threshold scrolls by its step
                                    // in dp times 7, and before that nothing is sent.
                                    if (touchGestureState.touchDragging) {
                                        EventSink eventSink = touchGestureState.eventSink;
                                        if (eventSink != null) {
                                            eventSink.send(new InputEvent("touch_move", ((Number) mappedX).floatValue(),
                                                    ((Number) mappedY).floatValue(), 0.0f, 0.0f, 24, null));
                                        }
                                    } else if (touchGestureState.moved) {
                                        EventSink eventSink = touchGestureState.eventSink;
                                        if (eventSink != null) {
                                            eventSink.send(new InputEvent("scroll", ((Number) mappedX).floatValue(),
                                                    ((Number) mappedY).floatValue(), dx / density * 7.0f, dy / density * 7.0f));
                                        }
                                    }
                                }
                            }
                        }
                        // The last position advances even when the point did not map, so the next
                        // step starts from here.
                        touchGestureState.lastX = motionEvent.getX();
                        touchGestureState.lastY = motionEvent.getY();
                        return true;
                    }
                    case 5: {
                        // Only the second finger's arrival is handled; a third and later finger
                        // change nothing. A drag in progress is first closed with touch_up at
                        // pointer 0.
                        if (motionEvent.getPointerCount() == 2) {
                            if (touchGestureState.mouseDragging || touchGestureState.touchDragging) {
                                FloatPair mapped = touchGestureState.mapToRemote(motionEvent.getX(0), motionEvent.getY(0));
                                if (mapped != null) {
                                    EventSink eventSink = touchGestureState.eventSink;
                                    if (eventSink != null) {
                                        eventSink.send(new InputEvent("touch_up", ((Number) mapped.first).floatValue(),
                                                ((Number) mapped.second).floatValue(), 0.0f, 0.0f, 24, null));
                                    }
                                }
                                touchGestureState.mouseDragging = false;
                                touchGestureState.touchDragging = false;
                            }
                            // multiTouch keeps the final up from counting as a tap. The start and
                            // last midpoint and span begin equal, so the first move measures from
                            // this event.
                            touchGestureState.multiTouch = true;
                            float xMid2 = (motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f;
                            float yMid2 = (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f;
                            float dist2 = (float) Math.hypot(motionEvent.getX(1) - motionEvent.getX(0), motionEvent.getY(1) - motionEvent.getY(0));
                            touchGestureState.lastMidX = xMid2;
                            touchGestureState.lastMidY = yMid2;
                            touchGestureState.startMidX = xMid2;
                            touchGestureState.startMidY = yMid2;
                            touchGestureState.lastSpan = dist2;
                            touchGestureState.startSpan = dist2;
                            // Touch mode treats two fingers as a pinch at once, announcing it to
                            // the remote unless zoom is local; mouse mode leaves the choice to the
                            // first moves.
                            if (touchGestureState.touchMode) {
                                touchGestureState.gestureMode = GestureMode.PINCH;
                                touchGestureState.pinched = true;
                                if (!touchGestureState.localZoom) {
                                    touchGestureState.updatePinchCenter(xMid2, yMid2);
                                    EventSink eventSink = touchGestureState.eventSink;
                                    if (eventSink != null) {
                                        float pinchX = touchGestureState.pinchX;
                                        float pinchY = touchGestureState.pinchY;
                                        eventSink.send(new InputEvent("pinch_start", pinchX, pinchY, 0.0f, 0.0f, 24, null));
                                    }
                                }
                            } else {
                                touchGestureState.gestureMode = GestureMode.NONE;
                            }
                        }
                        return true;
                    }
                    case 6:
                        // A finger lifting ends the two-finger gesture but leaves multiTouch set
                        // until the final up, so the remaining finger cannot produce a tap.
                        touchGestureState.cancelPending();
                        touchGestureState.resetGesture();
                        return true;
                    default:
                        // Other actions are not consumed, leaving them to the view's own handling.
                        return false;
                }
            }
        }
    }
}
