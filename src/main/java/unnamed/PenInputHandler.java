/*
 * Events arrive through handlePenEvent, which picks one pen pointer, updates the inProximity and
 * inContact flags, and calls dispatchPointer or dispatchHistory. These normalize the position,
 * derive pressure, tilt, azimuth and button bits, and pass them to sendPacket, which numbers,
 * encodes and routes each packet. The two flags decide which phases may be sent, so enter precedes
 * down, and hover exit is held back while touching. reset and cancelPendingHover clear this state
 * and the delayed hover task, which runs on the main looper; the fields are not synchronized.
 */
package unnamed;

import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import kotlin.Pair;
import kotlin.jvm.functions.Function3;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.CoroutineScope;

import net.obvolia.anydisplay.protocol.PenGeometry;
import net.obvolia.anydisplay.protocol.PenPacket;
import net.obvolia.anydisplay.protocol.PenPhase;
import net.obvolia.anydisplay.protocol.PenTool;

// Captures stylus input from a touch surface: TYPE_STYLUS / TYPE_ERASER pointers are
// turned into PenPacket frames, finger touches are left alone. Proximity enter/exit
// is sent around contact, and a hover packet is scheduled shortly after a lift.
// Coordinates are normalized against [viewBounds] or a custom [boundsMapper].
public final class PenInputHandler {
    /**
     * When false, handlePenEvent still consumes pen events but sends nothing, and sendPacket drops
     * every packet without advancing packetSeq.
     */
    public boolean enabled;
    /**
     * True from a proximity-enter until a proximity-exit or reset, so enter is never sent twice in
     * a row.
     */
    public boolean inProximity;
    /**
     * True between DOWN and UP, CANCEL or reset; MOVE forwarding and hover exit both depend on it.
     */
    public boolean inContact;
    /**
     * Last per-packet id sent, kept within 16 bits.
     */
    public int packetSeq;
    /**
     * Time since boot in milliseconds of the latest event carrying a pen pointer, set even while
     * the handler is disabled.
     */
    public long lastEventTime;
    /** The host's pen protocol version (its last pen-config), for TouchZoomController's palm rule. */
    public int penProtocolVersion;
    /**
     * The delayed hover task, kept so that cancelPendingHover can remove it from the handler.
     */
    public ViewDispatchTask pendingHover;
    /**
     * Optional supplier of the normalization rectangle, used only when boundsMapper is null.
     */
    public DisplayEventHandler viewBounds;
    /**
     * Optional mapper taking x, y and the view; when it is set, it replaces rectangle
     * normalization entirely.
     */
    public Function3 boundsMapper;
    public final boolean routeByPhase;
    public final DisplayEventHandler primarySink;
    public final DisplayEventHandler secondarySink;
    /**
     * Stroke id sent in every packet; it starts at 1 and advances on each DOWN, so the first
     * stroke carries 2.
     */
    public int seq;
    /**
     * Bound to the main looper, so the delayed hover runs on the main thread.
     */
    public final Handler handler;

    // When routeByPhase is false, every pen packet goes to [primarySink]. When it is
    // true, [primarySink] carries only hover_move/move and [secondarySink] carries
    // the other phases.
    public PenInputHandler(boolean routeByPhase, DisplayEventHandler primarySink, DisplayEventHandler secondarySink, CoroutineScope scope) {
        this.routeByPhase = routeByPhase;
        this.primarySink = primarySink;
        this.secondarySink = secondarySink;
        this.seq = 1;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * With nothing pending this only clears the field; afterwards no earlier delayed hover can
     * fire.
     */
    public final void cancelPendingHover() {
        ViewDispatchTask pending = this.pendingHover;
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        this.pendingHover = null;
    }

    public final void sendPacket(PenPhase phase, PenTool tool, float x, float y, float pressure, float tiltX,
            float tiltY, float azimuth, int buttons, boolean inRange, boolean touching, boolean historical) {
        if (!enabled) {
            return;
        }
        // 16-bit per-packet counter
        int packetId = packetSeq = packetSeq + 1 & 0xffff;
        // Every packet carries the stroke id, the packet id, a fixed 0 in the slot after azimuth
        // and the current time since boot; inRange, touching and historical come from the caller.
        byte[] packet = PenPacket.INSTANCE.encode(phase, tool, seq, packetId, x, y, pressure, tiltX, tiltY, azimuth,
                0.0F, buttons, historical, false, true, inRange, touching, SystemClock.elapsedRealtime());
        boolean routeByPhase = this.routeByPhase;
        DisplayEventHandler primarySink = this.primarySink;
        if (!routeByPhase) {
            primarySink.invoke(packet);
            return;
        }
        // Contact and proximity transitions use secondarySink and continuous movement uses
        // primarySink; any other phase reaches Preconditions.throwUnsupported.
        switch (phase) {
            case PROXIMITY_ENTER:
            case DOWN:
            case UP:
            case CANCEL:
            case PROXIMITY_EXIT:
                {
                    secondarySink.invoke(packet);
                    return;
                }
            case HOVER_MOVE:
            case MOVE:
                {
                    primarySink.invoke(packet);
                    return;
                }
            default:
                Preconditions.throwUnsupported();
                return;
        }
    }

    public final void dispatchPointer(MotionEvent event, int pointerIndex, PenPhase phase, PenTool tool, View view,
            boolean withPressure) {
        // A null point drops this sample entirely.
        Pair point = normalizeToView(view, event.getX(pointerIndex), event.getY(pointerIndex));
        if (point == null) {
            return;
        }
        // axis 25 is AXIS_TILT
        float tilt = event.getAxisValue(25, pointerIndex);
        float orientation = event.getOrientation(pointerIndex);
        float x = ((Number) point.getFirst()).floatValue();
        float y = ((Number) point.getSecond()).floatValue();
        // Pressure is clamped to 0..1, and it is 0 whenever withPressure is false, as it is for
        // enter, up and hover packets.
        float pressure = withPressure ? RangesKt.coerceIn(event.getPressure(pointerIndex), 0.0F, 1.0F) : 0.0F;
        PenGeometry geometry = PenGeometry.INSTANCE;
        // PenGeometry combines the tilt and orientation into x and y tilt components and an
        // azimuth.
        float tiltX = geometry.tiltX(tilt, orientation);
        float tiltY = geometry.tiltY(tilt, orientation);
        float azimuth = geometry.azimuth(orientation);
        // bit 0: BUTTON_STYLUS_PRIMARY (32), bit 1: BUTTON_STYLUS_SECONDARY (64)
        int buttons = event.isButtonPressed(32) ? 1 : 0;
        // Both buttons pressed give 3, primary alone 1 and secondary alone 2; withPressure also
        // serves as the touching flag.
        sendPacket(phase, tool, x, y, pressure, tiltX, tiltY, azimuth,
                event.isButtonPressed(64) ? buttons | 2 : buttons, true, withPressure, false);
    }

    public final void dispatchHistory(MotionEvent event, int pointerIndex, PenPhase phase, PenTool tool, View view,
            boolean withPressure) {
        // Sends each batched sample oldest first, marked historical, before the caller sends the
        // current one.
        int historySize = event.getHistorySize();
        if (historySize > 0) {
            for (int pos = 0; pos < historySize; pos++) {
                Pair point = normalizeToView(view, event.getHistoricalX(pointerIndex, pos),
                        event.getHistoricalY(pointerIndex, pos));
                if (point != null) {
                    float x = ((Number) point.getFirst()).floatValue();
                    float y = ((Number) point.getSecond()).floatValue();
                    float pressure = 0.0F;
                    if (withPressure) {
                        pressure = RangesKt.coerceIn(event.getHistoricalPressure(pointerIndex, pos), 0.0F, 1.0F);
                    }
                    float historicalTilt = event.getHistoricalAxisValue(25, pointerIndex, pos);
                    float historicalOrientation = event.getHistoricalOrientation(pointerIndex, pos);
                    PenGeometry geometry = PenGeometry.INSTANCE;
                    float tiltX = geometry.tiltX(historicalTilt, historicalOrientation);
                    float tiltY = geometry.tiltY(event.getHistoricalAxisValue(25, pointerIndex, pos),
                            event.getHistoricalOrientation(pointerIndex, pos));
                    float azimuth = geometry.azimuth(event.getHistoricalOrientation(pointerIndex, pos));
                    // Button state comes from the current event, since MotionEvent keeps no button
                    // history per sample.
                    int buttons = event.isButtonPressed(32) ? 1 : 0;
                    if (event.isButtonPressed(64)) {
                        buttons |= 2;
                    }
                    sendPacket(phase, tool, x, y, pressure, tiltX, tiltY, azimuth, buttons, true, withPressure, true);
                }
            }
        }
    }

    /**
     * Cancel goes out before proximity-exit, so a touching stroke is closed before the pen leaves;
     * both use the center 0.5,0.5 and zero pressure. The flags and the pending hover are cleared
     * even when the handler is disabled.
     */
    public final void reset() {
        cancelPendingHover();
        if (this.enabled && (this.inContact || this.inProximity)) {
            if (this.inContact) {
                sendPacket(PenPhase.CANCEL, PenTool.PEN, 0.5f, 0.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0, true, false, false);
            }
            // The exit packet carries inRange false.
            sendPacket(PenPhase.PROXIMITY_EXIT, PenTool.PEN, 0.5f, 0.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0, false, false, false);
        }
        this.inContact = false;
        this.inProximity = false;
    }

    // Returns true when the event has a stylus (2) or eraser (4) pointer; the caller
    // then skips other handling.
    public final boolean handlePenEvent(View view, MotionEvent event) {
        Integer valueOf;
        int tool;
        int pointerCount = event.getPointerCount();
        // The first stylus or eraser pointer found ends the loop through a return, and a
        // finger-only event falls through to false.
        for (int i = 0; i < pointerCount; i++) {
            int toolType = event.getToolType(i);
            if (toolType != 2 && toolType != 4) {
                continue;
            }
            this.lastEventTime = SystemClock.elapsedRealtime();
            if (!this.enabled) {
                return true;
            }
            // Picks the pointer: the action pointer when it is a pen; otherwise the event is
            // ignored for a finger's pointer down or up (5 or 6), and the first pen pointer is
            // used for anything else. For example, a MOVE with a finger at index 0 and a pen at
            // index 1 has action index 0, so the scan picks 1.
            int actionIndex = event.getActionIndex();
            if (actionIndex < event.getPointerCount() && ((tool = event.getToolType(actionIndex)) == 2 || tool == 4)) {
                valueOf = Integer.valueOf(actionIndex);
            } else {
                int maskedAction = event.getActionMasked();
                if (maskedAction == 5 || maskedAction == 6) {
                    return true;
                }
                int pointerCount2 = event.getPointerCount();
                int i2 = 0;
                while (true) {
                    if (i2 < pointerCount2) {
                        int tool2 = event.getToolType(i2);
                        if (tool2 == 2 || tool2 == 4) {
                            valueOf = Integer.valueOf(i2);
                            break;
                        }
                        i2++;
                    } else {
                        valueOf = null;
                        break;
                    }
                }
            }
            if (valueOf == null) {
                return true;
            }
            int intValue = valueOf.intValue();
            // Tool type 4, the eraser, maps to ERASER, and the stylus maps to PEN.
            PenTool penTool = event.getToolType(intValue) == 4 ? PenTool.ERASER : PenTool.PEN;
            switch (event.getActionMasked()) {
                // ACTION_DOWN and ACTION_POINTER_DOWN.
                case 0:
                case 5:
                    // FLAG_CANCELED (API 33+)
                    if (Build.VERSION.SDK_INT >= 33 && (event.getFlags() & 32) != 0) {
                        return true;
                    }
                    cancelPendingHover();
                    // New stroke id, wrapped to 16 bits.
                    this.seq = (this.seq + 1) & 65535;
                    if (!this.inProximity) {
                        this.inProximity = true;
                        // When the pen touches without a prior hover, enter is sent first, so the
                        // host sees enter before down.
                        dispatchPointer(event, intValue, PenPhase.PROXIMITY_ENTER, penTool, view, false);
                    }
                    this.inContact = true;
                    dispatchPointer(event, intValue, PenPhase.DOWN, penTool, view, true);
                    return true;
                // ACTION_UP and ACTION_POINTER_UP; an up without a matching down is ignored.
                case 1:
                case 6:
                    if (!this.inContact) {
                        return true;
                    }
                    this.inContact = false;
                    // The lift packet carries zero pressure and touching false; the pen stays in
                    // proximity and a hover is queued.
                    dispatchPointer(event, intValue, PenPhase.UP, penTool, view, false);
                    scheduleHover(event, intValue, penTool, view);
                    return true;
                // ACTION_MOVE is forwarded only while in contact, with history before the current
                // sample.
                case 2:
                    if (!this.inContact) {
                        return true;
                    }
                    PenPhase penPhase = PenPhase.MOVE;
                    dispatchHistory(event, intValue, penPhase, penTool, view, true);
                    dispatchPointer(event, intValue, penPhase, penTool, view, true);
                    return true;
                // ACTION_CANCEL ends contact like a lift, but sends CANCEL instead of UP.
                case 3:
                    if (!this.inContact) {
                        return true;
                    }
                    this.inContact = false;
                    dispatchPointer(event, intValue, PenPhase.CANCEL, penTool, view, false);
                    scheduleHover(event, intValue, penTool, view);
                    return true;
                // ACTION_HOVER_MOVE cancels the queued post-lift hover; a hover that arrives while
                // still flagged in contact sends nothing beyond a possible enter.
                case 7:
                    cancelPendingHover();
                    if (!this.inProximity) {
                        this.inProximity = true;
                        dispatchPointer(event, intValue, PenPhase.PROXIMITY_ENTER, penTool, view, false);
                    }
                    if (this.inContact) {
                        return true;
                    }
                    PenPhase penPhase2 = PenPhase.HOVER_MOVE;
                    dispatchHistory(event, intValue, penPhase2, penTool, view, false);
                    dispatchPointer(event, intValue, penPhase2, penTool, view, false);
                    return true;
                // ACTION_HOVER_ENTER only marks proximity and sends enter.
                case 9:
                    cancelPendingHover();
                    if (!this.inProximity) {
                        this.inProximity = true;
                        dispatchPointer(event, intValue, PenPhase.PROXIMITY_ENTER, penTool, view, false);
                    }
                    return true;
                // ACTION_HOVER_EXIT is ignored while in contact or when already out of proximity.
                case 10:
                    if (!this.inProximity || this.inContact) {
                        return true;
                    }
                    cancelPendingHover();
                    this.inProximity = false;
                    dispatchPointer(event, intValue, PenPhase.PROXIMITY_EXIT, penTool, view, false);
                    return true;
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * boundsMapper takes priority over viewBounds, and without either the full view from 0,0 to
     * its width and height is used; a null result makes the caller skip the sample.
     */
    public final Pair normalizeToView(View view, float x, float y) {
        Function3 transport2 = this.boundsMapper;
        if (transport2 != null) {
            return (Pair) transport2.invoke(x, y, view);
        }
        DisplayEventHandler displayEventHandler = this.viewBounds;
        RectF rectF = displayEventHandler != null ? (RectF) displayEventHandler.invoke(view) : new RectF(0.0f, 0.0f, view.getWidth(), view.getHeight());
        return PenGeometry.INSTANCE.normalize(x, y, rectF.left, rectF.top, rectF.width(), rectF.height());
    }

    // Posts a hover packet 150 ms after the pen leaves the surface.
    public final void scheduleHover(MotionEvent event, int pointerIndex, PenTool tool, View view) {
        // Used for both coordinates when the lift position cannot be normalized.
        Float center = 0.5F;
        // Replaces any earlier pending hover, so at most one is queued.
        cancelPendingHover();
        Pair point = normalizeToView(view, event.getX(pointerIndex), event.getY(pointerIndex));
        Pair target = point == null ? new Pair(center, center) : point;
        // Stored in pendingHover before posting, so a later cancel can find it.
        ViewDispatchTask runnable = pendingHover = new ViewDispatchTask(this, tool, target, (byte) 8);
        handler.postDelayed(runnable, 150L);
    }
}
