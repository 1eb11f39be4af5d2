/*
 * Routes the callbacks that DisplayActivity hands out; each instance is bound to one activity and
 * one caseId, both fixed at construction. invoke switches on caseId, casts its argument to the
 * type that case expects and passes it on. Signaling messages go to an IO coroutine. Byte payloads
 * go to the mode monitor, to one of the session's data channels or to a data listener. UI work
 * goes through runOnUiIfAlive, latency probes update the shared latency tracker, and a view is
 * turned into a letterboxed rectangle. Branches read the activity's session, monitor and listener
 * fields on each call, so a null one turns that call into a no-op.
 */
package unnamed;

import android.graphics.RectF;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.protocol.CameraShareProtocol;
import net.obvolia.anydisplay.protocol.InputEvent;
import net.obvolia.anydisplay.protocol.SignalingMessage;

import org.webrtc.DataChannel;

// One callback of DisplayActivity; caseId selects which one this instance handles.
public final class DisplayEventHandler implements Function1<Object, Object> {
    /**
     * Set at construction and never changed. Any value without its own case, such as 4 or 8, falls
     * to the default branch, which expects a String.
     */
    public final byte caseId;
    /**
     * The activity whose fields or methods every case uses; the handler keeps no other state of
     * its own.
     */
    public final DisplayActivity activity;

    public DisplayEventHandler(DisplayActivity displayActivity, byte caseId) {
        this.caseId = caseId;
        this.activity = displayActivity;
    }

    /**
     * Most cases return Unit.INSTANCE. Cases 15 and default return a Boolean saying whether the bytes were
     * handed to an open channel, and case 16 returns a RectF.
     */
    @Override
    public final Object invoke(Object obj) {
        // Stays false unless a send succeeds in case 15 or in the default branch. Those are the
        // only cases that return it.
        boolean sent = false;
        DisplayActivity displayActivity = this.activity;
        switch (this.caseId) {
            case 0: {
                SignalingMessage signalingMessage = (SignalingMessage) obj;
                // Returns as soon as the coroutine is launched on the IO dispatcher in the
                // activity's scope, not when the message has been handled.
                BuildersKt.launch(displayActivity.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (Function2) new SignalDispatchCoroutine(displayActivity, signalingMessage, null, (byte) 1));
                return Unit.INSTANCE;
            }
            case 1: {
                displayActivity.refreshConnectionState();
                return Unit.INSTANCE;
            }
            case 2: {
                String token = (String) obj;
                LatencyTracker packetReorderer = displayActivity.latencyTracker;
                // Locking on the tracker keeps the read-modify-write of smoothedLatency and
                // lastSampleTime from interleaving with other code that locks the same object.
                synchronized (packetReorderer) {
                    // The token carries the sender's timestamp as text. Surrounding whitespace is
                    // dropped, and anything that is not a whole long leaves the tracker unchanged.
                    Long sentAt = StringsKt.toLongOrNull(StringsKt.trim((CharSequence) token).toString());
                    if (sentAt != null) {
                        long sentTime = sentAt;
                        long now = ((Number) packetReorderer.clock.invoke()).longValue();
                        long elapsed = now - sentTime;
                        // Negative gaps and gaps over 10000 clock units are discarded, so a
                        // mismatched clock or a stale echo cannot skew the average.
                        if (elapsed >= 0L && elapsed <= 10000L) {
                            // Exponentially smoothed latency.
                            Double previous = packetReorderer.smoothedLatency;
                            // The first sample seeds the average; after that each new sample
                            // weighs 20 percent. For example, a previous value of 100 and an
                            // elapsed of 50 give 50*0.2 + 100*0.8 = 90.
                            packetReorderer.smoothedLatency = previous != null
                                    ? elapsed * 0.2 + previous.doubleValue() * 0.8
                                    : (double) elapsed;
                            packetReorderer.lastSampleTime = now;
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 3: {
                byte[] msg = (byte[]) obj;
                ModeMonitor modeMonitor = displayActivity.modeMonitor;
                // With no monitor, the bytes are dropped.
                if (modeMonitor != null) {
                    modeMonitor.send(msg);
                }
                return Unit.INSTANCE;
            }
            case 7: {
                byte[] msg = (byte[]) obj;
                WebRtcSession webRtcSession = displayActivity.rtcSession;
                if (webRtcSession != null) {
                    DataChannel dataChannel = webRtcSession.inputChannel;
                    // Sends only on an open channel and drops the bytes silently otherwise. The
                    // true flag marks a binary frame.
                    if (dataChannel != null && dataChannel.state() == DataChannel.State.OPEN) {
                        ByteBuffer buffer = ByteBuffer.wrap(msg);
                        dataChannel.send(new DataChannel.Buffer(buffer, true));
                    }
                }
                return Unit.INSTANCE;
            }
            case 9: {
                InputEvent inputEvent = (InputEvent) obj;
                ModeMonitor modeMonitor = displayActivity.modeMonitor;
                if (modeMonitor != null) {
                    // The event is serialized with toBytes and then takes the same path as cases 3
                    // and 10.
                    modeMonitor.send(inputEvent.toBytes());
                }
                return Unit.INSTANCE;
            }
            case 10: {
                byte[] msg = (byte[]) obj;
                ModeMonitor modeMonitor = displayActivity.modeMonitor;
                if (modeMonitor != null) {
                    modeMonitor.send(msg);
                }
                return Unit.INSTANCE;
            }
            case 13: {
                // Hands a DisplayUiTask to runOnUiIfAlive rather than running it on the calling
                // thread.
                displayActivity.runOnUiIfAlive(new DisplayUiTask(displayActivity, (byte) 0));
                return Unit.INSTANCE;
            }
            case 14: {
                byte[] msg = (byte[]) obj;
                Function1<Object, Object> listener = displayActivity.dataListener;
                if (listener != null) {
                    // Forwards the raw bytes to whichever listener is set at this moment; with
                    // none, they are dropped.
                    listener.invoke(msg);
                }
                return Unit.INSTANCE;
            }
            case 15: {
                byte[] msg = (byte[]) obj;
                WebRtcSession webRtcSession = displayActivity.rtcSession;
                if (webRtcSession != null) {
                    DataChannel dataChannel = webRtcSession.penStateChannel;
                    if (dataChannel != null && dataChannel.state() == DataChannel.State.OPEN) {
                        ByteBuffer buffer = ByteBuffer.wrap(msg);
                        dataChannel.send(new DataChannel.Buffer(buffer, true));
                        // Only this path sets sent, so a closed or missing pen-state channel makes
                        // the caller see false.
                        sent = true;
                    }
                }
                return sent;
            }
            case 16: {
                View view = (View) obj;
                float width = view.getWidth();
                float height = view.getHeight();
                // The full view bounds are the result when letterboxing is off, when the aspect or
                // a dimension is not positive, or when the two aspects nearly match.
                RectF rectF = new RectF(0.0f, 0.0f, width, height);
                // Letterbox the video to its aspect ratio when it differs from the view's.
                if (displayActivity.letterboxEnabled) {
                    float aspect = displayActivity.videoAspectRatio;
                    if (!(aspect <= 0.0f) && !(width <= 0.0f) && !(height <= 0.0f)) {
                        float viewAspect = width / height;
                        // Aspects within 0.002 of each other count as equal, which avoids hairline
                        // bars from float rounding.
                        if (!(Math.abs(viewAspect - aspect) < 0.002f)) {
                            float videoAspect = displayActivity.videoAspectRatio;
                            // Wider video fills the width, with bars top and bottom. A 1000x500
                            // view (aspect 2.0) showing video of aspect 2.5 gets a height of 400
                            // and the rect (0, 50, 1000, 450).
                            if (videoAspect > viewAspect) {
                                float f = width / videoAspect;
                                rectF = new RectF(0.0f, (height - f) / 2.0f, width, (height + f) / 2.0f);
                            } else {
                                // Narrower video fills the height, with bars at the sides. The
                                // same view with aspect 1.5 gets a width of 750 and the rect (125,
                                // 0, 875, 500).
                                float f3 = videoAspect * height;
                                rectF = new RectF((width - f3) / 2.0f, 0.0f, (width + f3) / 2.0f, height);
                            }
                        }
                    }
                }
                return rectF;
            }
            case 17: {
                String msg = (String) obj;
                HostMessageTask hostMessageTask = new HostMessageTask(displayActivity, msg, (byte) 3);
                // The message goes to the UI side first. It is forwarded to the signaling client
                // only while that client reports connected.
                displayActivity.runOnUiIfAlive(hostMessageTask);
                SignalingClient signalingClient = displayActivity.webrtcSession;
                if (signalingClient != null) {
                    if (signalingClient.connected) {
                        try {
                            // The send runs on the client's executor, not on the calling thread.
                            signalingClient.executor.execute(new SendMessageTask(signalingClient, msg, (byte) 1));
                        } catch (Throwable e) {
                            // The executor rejected the task; the message is dropped.
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                String value = (String) obj;
                // Sends the string as UTF-8 in a text frame (binary flag false) on the desktop
                // input channel and returns whether the channel accepted it.
                WebRtcSession webRtcSession = displayActivity.rtcSession;
                if (webRtcSession != null) {
                    DataChannel dataChannel = webRtcSession.desktopInputChannel;
                    boolean delivered;
                    if (dataChannel != null) {
                        Object state;
                        try {
                            // The state read is wrapped, so a channel that throws here counts as
                            // not open and the exception does not propagate.
                            state = dataChannel.state();
                        } catch (Throwable e) {
                            state = ResultKt.createFailure(e);
                        }
                        if ((state instanceof Result.Failure ? null : state) == DataChannel.State.OPEN) {
                            Object sendOutcome;
                            try {
                                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                                ByteBuffer buffer = ByteBuffer.wrap(bytes);
                                sendOutcome = dataChannel.send(new DataChannel.Buffer(buffer, false));
                            } catch (Throwable e) {
                                sendOutcome = ResultKt.createFailure(e);
                            }
                            // send reports acceptance as a Boolean, and any exception while
                            // encoding or sending becomes false.
                            delivered = (Boolean) (sendOutcome instanceof Result.Failure ? Boolean.FALSE : sendOutcome);
                        } else {
                            delivered = false;
                        }
                    } else {
                        delivered = false;
                    }
                    if (delivered) {
                        sent = true;
                    }
                }
                return sent;
            }
        }
    }
}
