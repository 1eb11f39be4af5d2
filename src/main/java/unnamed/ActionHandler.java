/*
 * Turns one Function1 into many callbacks for the display screen. The kind byte fixed at
 * construction picks a branch of invoke, and every branch reads the DisplayActivity fields at call
 * time rather than keeping copies. Byte payloads go out over the WebRTC pen-state or input
 * channels or through the mode monitor. Text goes over WebRTC, onto the control connection's
 * executor, or tries both in turn. Other branches compute a letterboxed video rectangle, update
 * the latency estimate, or post work to the UI thread or a coroutine. Kinds 1, 5 and 23 return a
 * Boolean telling whether WebRTC took the data, kind 2 returns a RectF, and the rest return Unit.
 */
package unnamed;

import android.graphics.RectF;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.Arrays;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.protocol.CameraShareProtocol;
import net.obvolia.anydisplay.protocol.InputEvent;
import net.obvolia.anydisplay.protocol.SignalingMessage;

import org.webrtc.DataChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ActionHandler implements Function1 {
    /**
     * Selects the branch of invoke. Kinds without their own case, such as 3, 10, 14, 20 and 22,
     * fall to the default branch, which casts the event to String.
     */
    public final byte kind;
    public final DisplayActivity activity;

    public ActionHandler(DisplayActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object event) {
        boolean z = false;
        switch (this.kind) {
            case 0:
                byte[] data = (byte[]) event;
                // getClass() dereferences the argument, so a null payload throws
                // NullPointerException before any activity field is read; most branches open with
                // the same check.
                data.getClass();
                // When no listener is set, the bytes are dropped and Unit is still returned.
                Function1<Object, Object> eventSink = this.activity.dataListener;
                if (eventSink != null) {
                    eventSink.invoke(data);
                }
                return Unit.INSTANCE;
            case 1:
                byte[] data2 = (byte[]) event;
                data2.getClass();
                WebRtcSession webRtcSession = this.activity.rtcSession;
                if (webRtcSession != null) {
                    DataChannel dataChannel = webRtcSession.penStateChannel;
                    // A missing session, a missing channel, or a channel in any state other than
                    // OPEN all lead to false, so the caller learns the pen state was not sent.
                    if (dataChannel != null && dataChannel.state() == DataChannel.State.OPEN) {
                        z = true;
                    }
                    if (z) {
                        // The second Buffer argument marks the payload as binary rather than text.
                        dataChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(data2), true));
                        return true;
                    }
                }
                return false;
            case 2:
                View view = (View) event;
                view.getClass();
                float width = (float) view.getWidth();
                float height = (float) view.getHeight();
                RectF rectF = new RectF(0.0f, 0.0f, width, height);
                DisplayActivity displayActivity = this.activity;
                // fit the content's aspect ratio inside the view
                if (displayActivity.letterboxEnabled) {
                    float f = displayActivity.videoAspectRatio;
                    // Letterboxing is skipped and the full view rectangle is returned when the
                    // aspect ratio is zero or below, or the view has no width or height yet.
                    if (!(f <= 0.0f) && !(width <= 0.0f) && !(height <= 0.0f)) {
                        float f2 = width / height;
                        // Ratios within 0.002 of each other count as equal, so a near match also
                        // keeps the full rectangle.
                        if (!(Math.abs(f2 - f) < 0.002f)) {
                            float f3 = displayActivity.videoAspectRatio;
                            // Content wider than the view keeps the full width and is centred
                            // vertically: a 1920x1080 view with ratio 2.0 gives a height of 960,
                            // spanning y from 60 to 1020.
                            if (f3 > f2) {
                                float f4 = width / f3;
                                return new RectF(0.0f, (height - f4) / 2.0f, width, (f4 + height) / 2.0f);
                            }
                            // Otherwise the content keeps the full height and is centred
                            // horizontally: the same view with ratio 4/3 gives a width of 1440,
                            // spanning x from 240 to 1680.
                            float f5 = f3 * height;
                            return new RectF((width - f5) / 2.0f, 0.0f, (width + f5) / 2.0f, height);
                        }
                    }
                }
                return rectF;
            case 4:
                SignalingMessage message = (SignalingMessage) event;
                message.getClass();
                DisplayActivity displayActivity3 = this.activity;
                // Signaling messages are sent from the IO dispatcher, not inline.
                BuildersKt.launch(displayActivity3.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                        (Function2) new SignalDispatchCoroutine(displayActivity3, message, null, (byte) 1));
                // Unit is returned as soon as the coroutine is scheduled, so this caller never
                // sees whether the send succeeded.
                return Unit.INSTANCE;
            case 5:
                String it = (String) event;
                it.getClass();
                WebRtcSession webRtcSession2 = this.activity.rtcSession;
                if (webRtcSession2 != null) {
                    // sendText's result becomes the return value; with no WebRTC session it stays
                    // false.
                    z = webRtcSession2.sendText(it);
                }
                return Boolean.valueOf(z);
            case 6:
                String it2 = (String) event;
                it2.getClass();
                SignalingClient cameraProcessSession = this.activity.webrtcSession;
                // With no control connection, or one that is not connected, the text is dropped
                // without an error.
                if (cameraProcessSession != null && cameraProcessSession.connected) {
                    try {
                        // The desktop input goes on the control connection's executor only while
                        // it is connected.
                        cameraProcessSession.executor.execute(new SendMessageTask(cameraProcessSession, it2, (byte) 7));
                    } catch (Throwable ignored) {
                        // a failure to queue the task is ignored
                    }
                }
                return Unit.INSTANCE;
            case 7:
                ((Boolean) event).getClass();
                this.activity.refreshConnectionState();
                return Unit.INSTANCE;
            case 8:
                String payload = (String) event;
                payload.getClass();
                LatencyTracker rttEstimator = this.activity.latencyTracker;
                // Holding the estimator's lock keeps smoothedLatency and lastSampleTime updated
                // together.
                synchronized (rttEstimator) {
                    // The payload is read as a whole number with surrounding whitespace allowed;
                    // anything toLongOrNull cannot parse leaves the estimate untouched.
                    String trimmed = StringsKt.trim((CharSequence) payload).toString();
                    if (trimmed != null) {
                        Long sentAt = StringsKt.toLongOrNull(trimmed);
                        if (sentAt != null) {
                            long sent = sentAt;
                            // now comes from the estimator's own clock and is compared directly
                            // with the echoed value, so both must be in the same unit.
                            long now = ((Number) rttEstimator.clock.invoke()).longValue();
                            long rtt = now - sent;
                            // negative or implausibly long round trips are ignored
                            if (rtt >= 0L && rtt <= 10000L) {
                                // The first accepted sample seeds the average directly; after that
                                // each sample weighs 0.2, so a previous 100 and an rtt of 150 give
                                // 110.
                                Number previous = (Double) rttEstimator.smoothedLatency;
                                // exponential moving average of the round trip time
                                rttEstimator.smoothedLatency = previous != null ? rtt * 0.2 + previous.doubleValue() * 0.8 : (double) rtt;
                                // lastSampleTime changes only when a sample is accepted.
                                rttEstimator.lastSampleTime = now;
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            case 9:
                boolean muted = ((Boolean) event).booleanValue();
                DisplayActivity displayActivity4 = this.activity;
                // Unboxing throws NullPointerException for a null event; otherwise the flag is
                // handed to AudioToggleTask on the UI thread through runOnUiIfAlive.
                displayActivity4.runOnUiIfAlive(new AudioToggleTask(displayActivity4, muted));
                return Unit.INSTANCE;
            case 11:
                byte[] data3 = (byte[]) event;
                data3.getClass();
                WebRtcSession webRtcSession4 = this.activity.rtcSession;
                if (webRtcSession4 != null) {
                    DataChannel dataChannel3 = webRtcSession4.inputChannel;
                    if (dataChannel3 != null && dataChannel3.state() == DataChannel.State.OPEN) {
                        // Unlike kind 1, a closed or missing input channel drops the bytes and
                        // still returns Unit, so the caller cannot tell they were lost.
                        dataChannel3.send(new DataChannel.Buffer(ByteBuffer.wrap(data3), true));
                    }
                }
                return Unit.INSTANCE;
            case 12:
                InputEvent inputEvent2 = (InputEvent) event;
                inputEvent2.getClass();
                ModeMonitor mediaVideoView = this.activity.modeMonitor;
                if (mediaVideoView != null) {
                    // The event is serialized with toBytes and handed to the mode monitor, as
                    // kinds 13 and 15 do with raw bytes; nothing is sent when no monitor exists.
                    mediaVideoView.send(inputEvent2.toBytes());
                }
                return Unit.INSTANCE;
            case 13:
                byte[] data4 = (byte[]) event;
                data4.getClass();
                ModeMonitor mediaVideoView2 = this.activity.modeMonitor;
                if (mediaVideoView2 != null) {
                    mediaVideoView2.send(data4);
                }
                return Unit.INSTANCE;
            case 15:
                byte[] data5 = (byte[]) event;
                data5.getClass();
                ModeMonitor mediaVideoView3 = this.activity.modeMonitor;
                if (mediaVideoView3 != null) {
                    mediaVideoView3.send(data5);
                }
                return Unit.INSTANCE;
            case 16:
                String it3 = (String) event;
                it3.getClass();
                CameraShareProtocol cameraShareProtocol = CameraShareProtocol.INSTANCE;
                if (this.activity.isCameraMode()) {
                    // The codec is read from the payload only in camera mode, but the answer below
                    // is sent in every mode.
                    String playbackVideoCodec = cameraShareProtocol.negotiatedVideoCodec(it3);
                    // TaskRunnable kind 16 hands the codec to the camera view's native receiver.
                    this.activity.runOnUiThread(new TaskRunnable(this.activity, playbackVideoCodec, (byte) 16));
                }
                // The payload fills the field after the "answer" type and every other field is
                // null; with no control connection the answer is dropped.
                SignalingMessage signalingMessage = new SignalingMessage("answer", it3, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null, null, null, null);
                SignalingClient cameraProcessSession2 = this.activity.webrtcSession;
                if (cameraProcessSession2 != null) {
                    cameraProcessSession2.sendSignaling(signalingMessage);
                }
                return Unit.INSTANCE;
            case 17:
                DisplayActivity displayActivity5 = this.activity;
                displayActivity5.runOnUiIfAlive(new DisplayAction(displayActivity5, (byte) 4));
                return Unit.INSTANCE;
            case 18:
                String it4 = (String) event;
                it4.getClass();
                // The message is routed with kind 5, which sends text over WebRTC, and kind 6,
                // which queues it on the control connection when the WebRTC channel did not take
                // it.
                if (!((Boolean) new ActionHandler(this.activity, (byte) 5).invoke(it4))) {
                    new ActionHandler(this.activity, (byte) 6).invoke(it4);
                }
                return Unit.INSTANCE;
            case 19:
                Runnable runnable = (Runnable) event;
                runnable.getClass();
                DisplayActivityBinding displayActivityBinding = this.activity.binding;
                if (displayActivityBinding != null) {
                    // The runnable runs on the root view's thread after 16 ms. If binding was
                    // never set, the Kotlin uninitialized-property exception is thrown instead.
                    displayActivityBinding.root.postDelayed(runnable, 16);
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            case 21:
                String it5 = (String) event;
                DisplayActivity displayActivity7 = this.activity;
                // The stats line is updated before any null check. it5 is checked only when a
                // control connection exists; the stats go to the host as client-stats.
                displayActivity7.updateStatsOverlay(it5);
                SignalingClient cameraProcessSession3 = displayActivity7.webrtcSession;
                if (cameraProcessSession3 != null) {
                    it5.getClass();
                    if (cameraProcessSession3.connected) {
                        try {
                            // Stats use SendMessageTask kind 1, whereas desktop input in kind 6
                            // and the default branch uses kind 7.
                            cameraProcessSession3.executor.execute(new SendMessageTask(cameraProcessSession3, it5, (byte) 1));
                        } catch (Throwable ignored) {
                            // a failure to queue the task is ignored
                        }
                    }
                }
                return Unit.INSTANCE;
            case 23:
                String it6 = (String) event;
                it6.getClass();
                WebRtcSession webRtcSession5 = this.activity.rtcSession;
                if (webRtcSession5 != null) {
                    // Behaves like kind 5: it returns whether the WebRTC session accepted the
                    // text, or false when there is no session.
                    z = webRtcSession5.sendText(it6);
                }
                return Boolean.valueOf(z);
            default:
                // Every other kind, like kind 6, queues the desktop input on a connected control
                // connection.
                String it7 = (String) event;
                it7.getClass();
                SignalingClient cameraProcessSession4 = this.activity.webrtcSession;
                if (cameraProcessSession4 != null && cameraProcessSession4.connected) {
                    try {
                        cameraProcessSession4.executor.execute(new SendMessageTask(cameraProcessSession4, it7, (byte) 7));
                    } catch (Throwable ignored) {
                        // a failure to queue the task is ignored
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
