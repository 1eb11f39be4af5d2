package unnamed;

import java.net.DatagramSocket;
import java.util.Set;

import net.obvolia.anydisplay.DisplayActivity;

import org.webrtc.SurfaceTextureHelper;

/**
 * Runs one of several two-argument actions, chosen by kind. Each kind fixes the runtime types of
 * target, payload and both arguments. A mismatch fails with ClassCastException.
 */
public final class ActionDispatcher implements BinaryFunction {
    // Selects which pair of captured objects is used and which action runs.
    public final byte kind;


    public final Object target;


    public final Object payload;

    public ActionDispatcher(Object target, Object payload, byte kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Kinds 0 to 4 are handled here. Any other kind falls through to the IceState send after
        // the switch.
        switch (this.kind) {
            case 0: {
                ValueBox valueBox = (ValueBox) this.target;
                CameraViewEventHandler cameraViewEventHandler = (CameraViewEventHandler) this.payload;
                int n = ((Number) p1).intValue();
                boolean bl = ((Boolean) p2).booleanValue();
                // The selected-id set for the current schedule is put into mutable form, so that a
                // single id can be toggled on or off.
                Set<Integer> set = ListUtils2.toMutableSet(((StreamInfo) valueBox.value).schedule.selectedIds);
                if (bl) {
                    set.add(n);
                } else {
                    set.remove(n);
                }
                StreamInfo streamInfo = (StreamInfo) valueBox.value;
                // The stored value is replaced with a new StreamInfo rather than edited in place.
                // The handler then receives the replacement value.
                valueBox.value = StreamInfo.copy(streamInfo, null, Schedule.copy(streamInfo.schedule, set, null, null, 6), 0, null, false, null, false, 125);
                cameraViewEventHandler.handleEvent(valueBox.value);
                return Unit.a;
            }
            case 1: {
                CameraShareHost cameraShareHost = (CameraShareHost) this.target;
                IncomingRequestState incomingRequestState = (IncomingRequestState) this.payload;
                CompatUtils.startCoroutine(cameraShareHost.workScope, null, new IncomingMessageTask(cameraShareHost, incomingRequestState, (String) p1, (String) p2, null), 3);
                return Unit.a;
            }
            case 2: {
                SurfaceTextureHelper surfaceTextureHelper = (SurfaceTextureHelper) this.target;
                CameraViewRecorder cameraViewRecorder = (CameraViewRecorder) this.payload;
                int n = ((Number) p1).intValue();
                int n2 = ((Number) p2).intValue();
                // The resize is posted to the helper's handler instead of running on the caller's
                // thread.
                surfaceTextureHelper.getHandler().post(new SurfaceResizeRunnable(cameraViewRecorder, surfaceTextureHelper, n, n2));
                return Unit.a;
            }
            case 3: {
                DisplayActivity displayActivity = (DisplayActivity) this.target;
                HardwareDecoder hardwareDecoder = (HardwareDecoder) this.payload;
                byte[] byArray = (byte[]) p1;
                int n = DisplayActivity.DEFAULT_FLAGS;
                // Traffic is counted from the array length before the unit is queued. Every
                // received array is counted, whatever its flag.
                displayActivity.trafficMeter.addBytes(byArray.length);
                hardwareDecoder.queueAccessUnit(byArray.length, ((Boolean) p2).booleanValue(), byArray);
                return Unit.a;
            }
            case 4: {
                UdpChannel udpChannel = (UdpChannel) this.target;
                DatagramSocket datagramSocket = (DatagramSocket) this.payload;
                byte[] byArray = (byte[]) p1;
                CandidatePair candidatePair = (CandidatePair) (p2);
                // This matches the default branch except that the listener comes from a UdpChannel
                // instead of an IceState.
                CompatUtils.sendPacket(datagramSocket, udpChannel.listener, byArray, candidatePair);
                return Unit.a;
            }
        }
        IceState iceState = (IceState) this.target;
        DatagramSocket datagramSocket = (DatagramSocket) this.payload;
        byte[] byArray = (byte[]) p1;
        CandidatePair candidatePair = (CandidatePair) (p2);
        CompatUtils.sendPacket(datagramSocket, iceState.listener, byArray, candidatePair);
        return Unit.a;
    }
}
