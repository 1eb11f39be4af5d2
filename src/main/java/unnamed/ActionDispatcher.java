/*
 * Adapts several two-argument callbacks to one Kotlin Function2. The constructor captures a
 * target, a payload and a kind. invoke casts both captured objects and both arguments to the types
 * that kind expects, then runs one action: toggle a day in a recording schedule, post a signaling
 * message from a coroutine, count and queue a received video access unit, or send a datagram
 * through a socket. Every branch returns Unit.INSTANCE, so callers get no result back.
 */
package unnamed;

import java.net.DatagramSocket;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import net.obvolia.anydisplay.DisplayActivity;

import org.webrtc.SurfaceTextureHelper;

public final class ActionDispatcher implements Function2<Object, Object, Object> {
    // Selects which pair of captured objects is used and which action runs.
    public final byte kind;


    /**
     * First captured object; its type depends on kind and the constructor doesn't check it, so a
     * mismatch surfaces as a ClassCastException in invoke.
     */
    public final Object target;


    /**
     * Second captured object, cast in invoke to the type that goes with kind.
     */
    public final Object payload;

    public ActionDispatcher(Object target, Object payload, byte kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Kinds 0, 1, 3 and 4 are handled here (kind 2 is in ActionDispatcher.other.java). Any other
        // kind falls through to the IceState send after the switch.
        switch (this.kind) {
            case 0: {
                ValueBox valueBox = (ValueBox) this.target;
                CameraViewEventHandler cameraViewEventHandler = (CameraViewEventHandler) this.payload;
                int n = ((Number) p1).intValue();
                boolean bl = ((Boolean) p2).booleanValue();
                // Works on a mutable copy of the days, so the old RecordingSettings value is left
                // untouched. p1 is the day and p2 whether it is now selected: with days {1, 3},
                // (5, true) gives {1, 3, 5} and (3, false) gives {1}. Adding a present day or
                // removing an absent one changes nothing.
                Set<Integer> set = CollectionsKt.toMutableSet(((RecordingSettings) valueBox.value).schedule.days);
                if (bl) {
                    set.add(n);
                } else {
                    set.remove(n);
                }
                RecordingSettings streamInfo = (RecordingSettings) valueBox.value;
                // The box gets a new settings object carrying the new schedule before the handler
                // is called, so the handler sees the box already holding the update.
                valueBox.value = RecordingSettings.copy(streamInfo, null, Schedule.copy(streamInfo.schedule, set, null, null, 6), 0, null, false, null, false, 125);
                cameraViewEventHandler.invoke(valueBox.value);
                return Unit.INSTANCE;
            }
            case 1: {
                CameraShareHost cameraShareHost = (CameraShareHost) this.target;
                IncomingRequestState incomingRequestState = (IncomingRequestState) this.payload;
                String type = (String) p1;
                String message = (String) p2;
                // The UDP session's message goes to its viewer from the host's work scope.
                BuildersKt.launch(cameraShareHost.workScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> {
                    CameraShareHost.sendFrame(incomingRequestState, type, message);
                    return Unit.INSTANCE;
                });
                // Returns before the send runs; the message goes out whenever the work scope runs
                // the launched coroutine.
                return Unit.INSTANCE;
            }
            case 3: {
                DisplayActivity displayActivity = (DisplayActivity) this.target;
                HardwareDecoder hardwareDecoder = (HardwareDecoder) this.payload;
                byte[] byArray = (byte[]) p1;
                // The byte count is recorded before queueing, so it is counted even if
                // queueAccessUnit throws.
                displayActivity.trafficMeter.add(byArray.length);
                hardwareDecoder.queueAccessUnit(byArray.length, ((Boolean) p2).booleanValue(), byArray);
                return Unit.INSTANCE;
            }
            case 4: {
                UdpChannel udpChannel = (UdpChannel) this.target;
                DatagramSocket datagramSocket = (DatagramSocket) this.payload;
                byte[] byArray = (byte[]) p1;
                CandidatePair candidatePair = (CandidatePair) (p2);
                CompatUtils.sendPacket(datagramSocket, udpChannel.listener, byArray, candidatePair);
                return Unit.INSTANCE;
            }
        }
        IceState iceState = (IceState) this.target;
        DatagramSocket datagramSocket = (DatagramSocket) this.payload;
        byte[] byArray = (byte[]) p1;
        CandidatePair candidatePair = (CandidatePair) (p2);
        CompatUtils.sendPacket(datagramSocket, iceState.turnClient, byArray, candidatePair);
        return Unit.INSTANCE;
    }
}
