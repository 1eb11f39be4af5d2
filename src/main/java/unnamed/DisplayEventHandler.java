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

// One callback of DisplayActivity; caseId selects which one this instance handles.
public final class DisplayEventHandler implements lw {
    public final byte caseId;
    public final DisplayActivity activity;

    public DisplayEventHandler(DisplayActivity displayActivity, byte caseId) {
        this.caseId = caseId;
        this.activity = displayActivity;
    }

    /**
     * Most cases return uq0.a. Cases 15 and default return a Boolean saying whether the bytes were
     * handed to an open channel, and case 16 returns a RectF.
     */
    @Override
    public final Object g(Object obj) {
        boolean sent = false;
        DisplayActivity displayActivity = this.activity;
        switch (this.caseId) {
            case 0: {
                SignalingMessage signalingMessage = (SignalingMessage) obj;
                int defaultFlags = DisplayActivity.DEFAULT_FLAGS;
                vl scope = displayActivity.scope;
                uo defaultDispatcher = tp.a;
                kn.F(scope, ko.c, new SignalingMessageJob(displayActivity, signalingMessage, null, (byte) 1), 2);
                return uq0.a;
            }
            case 1: {
                int defaultFlags = DisplayActivity.DEFAULT_FLAGS;
                displayActivity.refreshConnectionState();
                return uq0.a;
            }
            case 2: {
                String token = (String) obj;
                int defaultFlags = DisplayActivity.DEFAULT_FLAGS;
                PacketReorderer packetReorderer = displayActivity.latencyTracker;
                // The update runs under the tracker's monitor. Readers should hold the same lock
                // to see smoothedLatency and lastSampleTime as a pair.
                synchronized (packetReorderer) {
                    Long sentAt = rl0.N(kl0.n0(token).toString());
                    // A token whose parse yields null is ignored.
                    if (sentAt != null) {
                        long sentTime = sentAt;
                        long now = ((Number) ((fc) packetReorderer.clock).a()).longValue();
                        long elapsed = now - sentTime;
                        // Samples that are negative or above 10000 clock units are discarded.
                        if (elapsed >= 0L && elapsed <= 10000L) {
                            // Exponentially smoothed latency.
                            Double previous = (Double) packetReorderer.smoothedLatency;
                            // The first sample is taken as is. After that, for example, a previous
                            // value of 50 and a sample of 100 give 100*0.2 + 50*0.8 = 60.
                            packetReorderer.smoothedLatency = previous != null
                                    ? elapsed * 0.2 + previous.doubleValue() * 0.8
                                    : (double) elapsed;
                            packetReorderer.lastSampleTime = now;
                        }
                    }
                }
                return uq0.a;
            }
            case 3: {
                byte[] msg = (byte[]) obj;
                int defaultFlags = DisplayActivity.DEFAULT_FLAGS;
                ModeMonitor modeMonitor = displayActivity.modeMonitor;
                if (modeMonitor != null) {
                    modeMonitor.send(msg);
                }
                return uq0.a;
            }
            case 4: {
                boolean value = (Boolean) obj;
                int defaultFlags = DisplayActivity.DEFAULT_FLAGS;
                displayActivity.runOnUiIfAlive(new DisplayActionTask(displayActivity, value));
                return uq0.a;
            }
            case 5: {
                SessionUpdate update = (SessionUpdate) obj;
                int defaultFlags = DisplayActivity.DEFAULT_FLAGS;
                displayActivity.runOnUiIfAlive(new SessionUpdateTask(displayActivity, update, (byte) 1));
                return uq0.a;
            }
            case 6: {
                InputEvent inputEvent = (InputEvent) obj;
                int defaultFlags = DisplayActivity.DEFAULT_FLAGS;
                InputRelay inputRelay = displayActivity.inputRelay;
                if (inputRelay != null) {
                    WebRtcSession webRtcSession = (WebRtcSession) inputRelay.session;
                    byte[] bytes = inputEvent.toBytes();
                    DataChannel dataChannel = webRtcSession.inputChannel;
                    // The event is silently dropped unless the input channel exists and is OPEN.
                    // The true flag sends it as a binary message.
                    if (dataChannel != null && dataChannel.state() == DataChannel.State.OPEN) {
                        ByteBuffer buffer = ByteBuffer.wrap(bytes);
                        dataChannel.send(new DataChannel.Buffer(buffer, true));
                    }
                }
                return uq0.a;
            }
            case 7: {
                byte[] msg = (byte[]) obj;
                int defaultFlags = DisplayActivity.DEFAULT_FLAGS;
                WebRtcSession webRtcSession = displayActivity.rtcSession;
                if (webRtcSession != null) {
                    DataChannel dataChannel = webRtcSession.inputChannel;
                    if (dataChannel != null && dataChannel.state() == DataChannel.State.OPEN) {
                        ByteBuffer buffer = ByteBuffer.wrap(msg);
                        dataChannel.send(new DataChannel.Buffer(buffer, true));
                    }
                }
                return uq0.a;
            }
            case 8: {
                SessionUpdate update = (SessionUpdate) obj;
                int defaultFlags = DisplayActivity.DEFAULT_FLAGS;
                displayActivity.runOnUiIfAlive(new SessionUpdateTask(displayActivity, update, (byte) 0));
                return uq0.a;
            }
            case 9: {
                InputEvent inputEvent = (InputEvent) obj;
                int defaultFlags = DisplayActivity.DEFAULT_FLAGS;
                ModeMonitor modeMonitor = displayActivity.modeMonitor;
                if (modeMonitor != null) {
                    modeMonitor.send(inputEvent.toBytes());
                }
                return uq0.a;
            }
            case 10: {
                byte[] msg = (byte[]) obj;
                int defaultFlags = DisplayActivity.DEFAULT_FLAGS;
                ModeMonitor modeMonitor = displayActivity.modeMonitor;
                if (modeMonitor != null) {
                    modeMonitor.send(msg);
                }
                return uq0.a;
            }
            case 11: {
                InputEvent inputEvent = (InputEvent) obj;
                int defaultFlags = DisplayActivity.DEFAULT_FLAGS;
                UdpInputClient udpInputClient = displayActivity.udpInputClient;
                if (udpInputClient != null) {
                    byte[] bytes = inputEvent.toBytes();
                    UdpTarget udpTarget = udpInputClient.channel;
                    if (udpTarget != null) {
                        // udpTarget is given its own copy of the event bytes.
                        udpTarget.send(Arrays.copyOf(bytes, bytes.length));
                    }
                }
                return uq0.a;
            }
            case 12: {
                String sdp = (String) obj;
                int defaultFlags = DisplayActivity.DEFAULT_FLAGS;
                // Only camera-share sessions report the codec negotiated in the answer SDP. The
                // answer is sent in every case.
                if (displayActivity.isCameraShareSession()) {
                    String codec = CameraShareProtocol.INSTANCE.negotiatedVideoCodec(sdp);
                    displayActivity.runOnUiThread(new CodecNegotiatedTask(codec, displayActivity));
                }
                SignalingMessage answer = new SignalingMessage("answer", sdp, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null, null, null, 1048572, null);
                SignalingClient signalingClient = displayActivity.signalingClient;
                if (signalingClient != null) {
                    signalingClient.send(answer);
                }
                return uq0.a;
            }
            case 13: {
                int defaultFlags = DisplayActivity.DEFAULT_FLAGS;
                displayActivity.runOnUiIfAlive(new DisplayUiTask(displayActivity, (byte) 0));
                return uq0.a;
            }
            case 14: {
                byte[] msg = (byte[]) obj;
                int defaultFlags = DisplayActivity.DEFAULT_FLAGS;
                lw listener = displayActivity.dataListener;
                if (listener != null) {
                    listener.g(msg);
                }
                return uq0.a;
            }
            case 15: {
                byte[] msg = (byte[]) obj;
                int defaultFlags = DisplayActivity.DEFAULT_FLAGS;
                WebRtcSession webRtcSession = displayActivity.rtcSession;
                if (webRtcSession != null) {
                    DataChannel dataChannel = webRtcSession.penStateChannel;
                    // Returns true once the bytes are handed to an OPEN channel. The result of
                    // send itself is not checked here.
                    if (dataChannel != null && dataChannel.state() == DataChannel.State.OPEN) {
                        ByteBuffer buffer = ByteBuffer.wrap(msg);
                        dataChannel.send(new DataChannel.Buffer(buffer, true));
                        sent = true;
                    }
                }
                return sent;
            }
            case 16: {
                View view = (View) obj;
                int defaultFlags = DisplayActivity.DEFAULT_FLAGS;
                float width = view.getWidth();
                float height = view.getHeight();
                RectF rectF = new RectF(0.0f, 0.0f, width, height);
                // Letterbox the video to its aspect ratio when it differs from the view's.
                if (displayActivity.letterboxEnabled) {
                    float aspect = displayActivity.videoAspectRatio;
                    // Letterboxing is skipped when the aspect, width or height is not positive, or
                    // when the two aspects differ by less than 0.002. In those cases the full view
                    // rect is used.
                    if (!(aspect <= 0.0f) && !(width <= 0.0f) && !(height <= 0.0f)) {
                        float viewAspect = width / height;
                        if (!(Math.abs(viewAspect - aspect) < 0.002f)) {
                            float videoAspect = displayActivity.videoAspectRatio;
                            // Example: a 1000x1000 view with aspect 1.778 has a video height of
                            // 562.5, so the rect spans y = 218.75 to 781.25.
                            if (videoAspect > viewAspect) {
                                float f = width / videoAspect;
                                rectF = new RectF(0.0f, (height - f) / 2.0f, width, (height + f) / 2.0f);
                            } else {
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
                int defaultFlags = DisplayActivity.DEFAULT_FLAGS;
                displayActivity.runOnUiIfAlive(hostMessageTask);
                SignalingClient signalingClient = displayActivity.signalingClient;
                if (signalingClient != null) {
                    if (signalingClient.running) {
                        try {
                            signalingClient.executor.execute(new SignalingSendTask(signalingClient, msg, (byte) 1));
                        } catch (Throwable e) {
                            // The executor rejected the task; the message is dropped.
                        }
                    }
                }
                return uq0.a;
            }
            case 18: {
                StreamDescriptor descriptor = (StreamDescriptor) obj;
                StreamHandle handle;
                // Only the lookup is done under the registry lock. currentStream is assigned after
                // the lock is released.
                synchronized (displayActivity.streamRegistry) {
                    handle = displayActivity.streamRegistry.resolve(descriptor);
                }
                displayActivity.currentStream = handle;
                return uq0.a;
            }
            default: {
                String value = (String) obj;
                WebRtcSession webRtcSession = displayActivity.rtcSession;
                if (webRtcSession != null) {
                    DataChannel dataChannel = webRtcSession.desktopInputChannel;
                    boolean delivered;
                    // Exceptions from state() or send() count as not delivered. The false flag
                    // sends the string as a text message.
                    if (dataChannel != null) {
                        Object state;
                        try {
                            state = dataChannel.state();
                        } catch (Throwable e) {
                            state = new ch0(e);
                        }
                        if ((state instanceof ch0 ? null : state) == DataChannel.State.OPEN) {
                            Object sendOutcome;
                            try {
                                byte[] bytes = value.getBytes(uf.a);
                                ByteBuffer buffer = ByteBuffer.wrap(bytes);
                                sendOutcome = dataChannel.send(new DataChannel.Buffer(buffer, false));
                            } catch (Throwable e) {
                                sendOutcome = new ch0(e);
                            }
                            delivered = (Boolean) (sendOutcome instanceof ch0 ? Boolean.FALSE : sendOutcome);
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
