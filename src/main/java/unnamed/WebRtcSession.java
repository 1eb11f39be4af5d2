/*
 * Owns one WebRTC endpoint for a display activity. The constructor builds the EGL context, the
 * audio module and the PeerConnectionFactory once, and per-connection objects (peer, data
 * channels, tracks) are swapped in and out around them. Shared fields are read and written under
 * lock, while disposal and SDP work run on a single-thread executor reached through post, so slow
 * native calls stay outside the lock. A generation counter, raised by setupConnection and release,
 * lets connectionFor reject work meant for an older connection. Release is one-way, and its
 * executor task frees everything and ends the executor.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import net.obvolia.anydisplay.DisplayActivity;

import org.webrtc.AddIceObserver;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.HardwareVideoDecoderFactory;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaSource;
import org.webrtc.MediaStreamTrack;
import org.webrtc.NetworkMonitorAutoDetect;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RtpCapabilities;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.JavaAudioDeviceModule;

public final class WebRtcSession {
    public final Context appContext;
    public final JavaAudioDeviceModule audioModule;
    public AudioTrack audioTrack;
    public ActiveConnection connection;
    public final EglBase eglBase;
    /**
     * Single thread, so posted tasks run one at a time in submission order; release's task shuts
     * it down.
     */
    public final ExecutorService executor;
    public volatile boolean ready;
    /**
     * Set once, under lock, by release. handleOffer, addIceCandidate, setupConnection and the
     * apply methods do nothing once it is set.
     */
    public volatile boolean released;
    /**
     * Raised by setupConnection and by release's takeSnapshot(true), always under lock. Example:
     * after two setups it is 2, and connectionFor(1) returns null.
     */
    public long generation;
    public PeerConnection peerConnection;
    public DataChannel penStateChannel;
    public DataChannel inputChannel;
    public DataChannel nativeVideoChannel;
    /**
     * Volatile because sendText reads it without lock; takeSnapshot clears it under lock.
     */
    public volatile DataChannel desktopInputChannel;
    public VideoTrack videoTrack;
    public VideoSource webcamSource;
    public VideoTrack webcamTrack;
    public RtpSender webcamSender;
    public final PeerConnectionFactory peerFactory;
    public final CopyOnWriteArraySet listeners;
    public SessionState session;
    /**
     * Guards the connection fields, flags, generation and pending buffers; in this class no native
     * close or dispose runs while it is held.
     */
    public final Object lock;
    public volatile CameraViewEventHandler frameSink;
    public AudioTrack talkbackTrack;
    public AudioSource talkbackSource;
    public final boolean useLowLatency;
    // The host's audio track on (setMicMuted: the host's audio-config) and its volume off
    // (setTalkback), applied by PeerObserver to a track that arrives later; guarded by lock.
    public boolean micMuted = true;
    public boolean talkbackEnabled;
    public final boolean disableHardwareAudio;
    // Remote candidates that came before the peer or its offer, as (sdp, sdpMid, sdpMLineIndex).
    public final ArrayList<Triple<String, String, Integer>> pendingWork;
    // The host's offer when it came before the peer: (sdp, answer callback).
    public Pair<String, Function1<? super String, Unit>> pendingOffer;

    /**
     * Builds the long-lived objects in dependency order. The EGL context comes first because the
     * decoder and encoder factories are created on its context, then library initialization, then
     * the audio module, then the factory that uses both.
     */
    public WebRtcSession(DisplayActivity displayActivity, boolean isLowLatency, boolean disableHardwareAudio) {
        this.useLowLatency = isLowLatency;
        this.disableHardwareAudio = disableHardwareAudio;
        EglBase glBase = EglBase.create();
        this.eglBase = glBase;
        Context applicationContext = displayActivity.getApplicationContext();
        this.appContext = applicationContext;
        this.lock = new Object();
        ExecutorService executorServiceNewSingleThreadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory((byte) 4));
        this.executor = executorServiceNewSingleThreadExecutor;
        this.listeners = new CopyOnWriteArraySet();
        HardwareVideoDecoderFactory hardwareVideoDecoderFactory = new HardwareVideoDecoderFactory(this.eglBase.getEglBaseContext());
        HardwareVideoDecoderFactory codecFilterFactory = hardwareVideoDecoderFactory;
        VideoCodecInfo[] supportedCodecs = codecFilterFactory.getSupportedCodecs();
        ArrayList arrayList = new ArrayList();
        for (VideoCodecInfo videoCodecInfo : supportedCodecs) {
            if (StringsKt.equals(videoCodecInfo.name, "H264", true)) {
                arrayList.add(videoCodecInfo);
            }
        }
        CollectionsKt.joinToString(arrayList, ", ", "", "", -1, "...", codec -> ((VideoCodecInfo) codec).name);
        // Static library switch, set before PeerConnectionFactory.initialize and before the
        // factory is built below.
        NetworkMonitorAutoDetect.setIncludeWifiDirect(true);
        
        // PeerConnectionFactory.initialize must run before PeerConnectionFactory.builder() creates
        // a factory; the field-trial string is passed only here.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(displayActivity).setFieldTrials("WebRTC-ForceSendPlayoutDelay/min_ms:0,max_ms:0/WebRTC-ReducedJitterDelay/Enabled/WebRTC-Video-JitterEstimator/Disabled/WebRTC-Video-Pacing/Enabled/").createInitializationOptions());
        HardwareVideoDecoderFactory hardwareVideoDecoderFactory2 = new HardwareVideoDecoderFactory(this.eglBase.getEglBaseContext());
        HardwareVideoDecoderFactory codecFilterFactory2 = hardwareVideoDecoderFactory2;
        
        // Hardware echo cancellation and noise suppression follow disableHardwareAudio: both are
        // on when it is false and off when it is true.
        JavaAudioDeviceModule audioDeviceModuleCreateAudioDeviceModule2 = JavaAudioDeviceModule.builder(displayActivity).setUseHardwareAcousticEchoCanceler(!disableHardwareAudio).setUseHardwareNoiseSuppressor(!disableHardwareAudio).setSamplesReadyCallback(new DualInsetsListener(this, (byte) 4)).setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(3).build()).createAudioDeviceModule();
        this.audioModule = audioDeviceModuleCreateAudioDeviceModule2;
        
        // Encoders and decoders share eglBase's context, which is why release frees eglBase only
        // after this factory and the audio module.
        PeerConnectionFactory peerConnectionFactoryCreatePeerConnectionFactory2 = PeerConnectionFactory.builder().setAudioDeviceModule(audioModule).setVideoDecoderFactory(codecFilterFactory2).setVideoEncoderFactory(new DefaultVideoEncoderFactory(this.eglBase.getEglBaseContext(), true, true)).createPeerConnectionFactory();
        this.peerFactory = peerConnectionFactoryCreatePeerConnectionFactory2;
        if (disableHardwareAudio) {
            // Receiver codec names, or an empty list when the query fails
            Object receiverCodecsResult;
            // Codec names are de-duplicated through a set, keeping first-seen order. Any Throwable
            // from the query becomes a failure result, which the next statement maps to an empty
            // list so construction goes on.
            try {
                List<RtpCapabilities.CodecCapability> list = this.peerFactory.getRtpReceiverCapabilities(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO).codecs;
                ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
                Iterator<RtpCapabilities.CodecCapability> it = list.iterator();
                while (it.hasNext()) {
                    arrayList2.add(it.next().name);
                }
                receiverCodecsResult = CollectionsKt.toList(CollectionsKt.toSet(arrayList2));
            } catch (Throwable th) {
                receiverCodecsResult = ResultKt.createFailure(th);
            }
            List list2 = (List) (receiverCodecsResult instanceof Result.Failure ? CollectionsKt.emptyList() : receiverCodecsResult);
            // Decoder codec names, or an empty list when the query fails
            Object decoderCodecsResult;
            // Same pattern for the decoder factory's codec names.
            try {
                VideoCodecInfo[] supportedCodecs2 = codecFilterFactory2.getSupportedCodecs();
                ArrayList arrayList3 = new ArrayList(supportedCodecs2.length);
                for (VideoCodecInfo videoCodecInfo2 : supportedCodecs2) {
                    arrayList3.add(videoCodecInfo2.name);
                }
                decoderCodecsResult = CollectionsKt.toList(CollectionsKt.toSet(arrayList3));
            } catch (Throwable th2) {
                decoderCodecsResult = ResultKt.createFailure(th2);
            }
            List list3 = (List) (!(decoderCodecsResult instanceof Result.Failure) ? decoderCodecsResult : CollectionsKt.emptyList());
            if (!list2.isEmpty()) {
                Iterator it2 = list2.iterator();
                while (it2.hasNext()) {
                    if (StringsKt.equals((String) it2.next(), "H265", true)) {
                        break;
                    }
                }
            }
            list2.toString();
            list3.toString();
        }
        this.pendingWork = new ArrayList<>();
    }

    /**
     * The flag is stored even when no track exists or after release. The track is read in the same
     * locked step, so a released session yields none, and the toggle itself is posted to the
     * executor after the lock is dropped.
     */
    public final void setMicMuted(boolean z) {
        AudioTrack at;
        synchronized (this.lock) {
            this.micMuted = z;
            at = this.released ? null : this.audioTrack;
        }
        if (at != null) {
            post(new AudioToggleTask(this, at, z, (byte) 0));
        }
    }

    /**
     * Same flow as setMicMuted for talkbackEnabled, posting the toggle task with a different kind
     * byte.
     */
    public final void setTalkback(boolean z) {
        AudioTrack at;
        synchronized (this.lock) {
            this.talkbackEnabled = z;
            at = this.released ? null : this.audioTrack;
        }
        if (at != null) {
            post(new AudioToggleTask(this, at, z, (byte) 1));
        }
    }

    /**
     * Starts a new connection generation. Under lock the counter rises by one and the old peer and
     * channels are detached without a second increment (false), so the posted task gets both the
     * new number and the objects to tear down. Example: from generation 3 the request carries 4,
     * and connectionFor(3) then returns null. pendingOffer and pendingWork are left untouched.
     */
    public final void setupConnection() {
        SetupRequest setupRequest;
        synchronized (this.lock) {
            if (this.released) {
                Log.w("WebRTCSession", "Ignoring setup after release");
                return;
            }
            long j = this.generation + 1;
            this.generation = j;
            setupRequest = new SetupRequest(j, takeSnapshot(false));
        }
        post(new SessionActionTask(this, setupRequest, (byte) 15));
    }

    /**
     * Clears both fields before disposing, so no later caller reuses them. The track goes before
     * its source, and a failure in one step is logged without stopping the next. Called from
     * release's executor task; takes no lock itself.
     */
    public final void disposeTalkback() {
        AudioTrack at = this.talkbackTrack;
        MediaSource mediaSource = this.talkbackSource;
        this.talkbackTrack = null;
        this.talkbackSource = null;
        Object result;
        if (at != null) {
            try {
                at.dispose();
                result = Unit.INSTANCE;
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
            Throwable error = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
            if (error != null) {
                Log.e("WebRTCSession", "talkback track dispose failed", error);
            }
        }
        if (mediaSource != null) {
            try {
                mediaSource.dispose();
                result = Unit.INSTANCE;
            } catch (Throwable th2) {
                result = ResultKt.createFailure(th2);
            }
            Throwable error2 = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
            if (error2 != null) {
                Log.e("WebRTCSession", "talkback source dispose failed", error2);
            }
        }
    }

    /**
     * The fields are taken and nulled under lock, and the native calls run after it. The sender
     * first drops the track with takeOwnership false, so the sender does not dispose it and the
     * explicit dispose below is the only one; then the track, then the source. Each step has its
     * own catch, so one failure never skips the rest.
     */
    public final void detachWebcam() {
        RtpSender rtpSender;
        VideoTrack videoTrack;
        VideoSource videoSource;
        synchronized (this.lock) {
            RtpSender rtpSender2 = this.webcamSender;
            videoTrack = this.webcamTrack;
            VideoSource videoSource2 = this.webcamSource;
            this.webcamSender = null;
            this.webcamTrack = null;
            this.webcamSource = null;
            rtpSender = rtpSender2;
            videoSource = videoSource2;
        }
        Object result;
        try {
            if (rtpSender != null) {
                rtpSender.setTrack(null, false);
            }
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        Throwable error = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
        if (error != null) {
            Log.e("WebRTCSession", "webcam sender detach failed", error);
        }
        try {
            if (videoTrack != null) {
                videoTrack.dispose();
            }
            result = Unit.INSTANCE;
        } catch (Throwable th2) {
            result = ResultKt.createFailure(th2);
        }
        Throwable error2 = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
        if (error2 != null) {
            Log.e("WebRTCSession", "webcam track dispose failed", error2);
        }
        try {
            if (videoSource != null) {
                videoSource.dispose();
            }
            result = Unit.INSTANCE;
        } catch (Throwable th3) {
            result = ResultKt.createFailure(th3);
        }
        Throwable error3 = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
        if (error3 != null) {
            Log.e("WebRTCSession", "webcam source dispose failed", error3);
        }
    }

    /**
     * execute throws RejectedExecutionException once release's task has shut the executor down;
     * that is caught and logged here, so callers never see it.
     */
    public final void post(Function0<?> actionTask) {
        Object result;
        try {
            this.executor.execute(() -> {
                // A failing task is logged; the queue keeps running.
                try {
                    actionTask.invoke();
                } catch (Throwable th) {
                    Log.e("WebRTCSession", "WebRTC task failed", th);
                }
            });
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        Throwable error = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
        if (error != null) {
            Log.e("WebRTCSession", "WebRTC teardown queue rejected work", error);
        }
    }

    /**
     * Returns the current connection only while not released and only for the generation the
     * caller was started with; any other number, older or newer, gives null.
     */
    public final ActiveConnection connectionFor(long j) {
        synchronized (this.lock) {
            if (!this.released && this.generation == j) {
                return this.connection;
            }
            return null;
        }
    }

    /**
     * The host's offer. Before the peer exists it is kept for the setup task to replay; after that
     * it is applied on the executor. Ignored after release.
     */
    public final void handleOffer(String sdp, Function1<? super String, Unit> onAnswer) {
        boolean ready;
        synchronized (this.lock) {
            if (this.released) {
                return;
            }
            // The peer check and the buffering share one locked step, so an offer is either kept
            // or posted, never both. A second offer that arrives before the peer replaces the
            // first.
            ready = this.peerConnection != null;
            if (!ready) {
                this.pendingOffer = new Pair<>(sdp, onAnswer);
            }
        }
        if (ready) {
            post(() -> {
                applyOffer(sdp, onAnswer);
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Sets the offer as remote description, then creates the answer, sets it as local description
     * and hands its SDP to onAnswer. An answer for a peer that was replaced or released meanwhile
     * is dropped.
     */
    public final void applyOffer(String sdp, Function1<? super String, Unit> onAnswer) {
        PeerConnection pc;
        synchronized (this.lock) {
            // The peer is read once under lock and used for the whole exchange; if it is null
            // (none yet, or released) the offer is dropped and onAnswer is never called.
            pc = this.released ? null : this.peerConnection;
        }
        if (pc == null) {
            return;
        }
        // The answer is set as local description and its SDP goes to onAnswer, unless the peer
        // was replaced or released meanwhile.
        SdpObserver answerObserver = new SdpCreateObserver(this, pc, onAnswer);
        SdpObserver offerObserver = new SdpObserver() {
            // This observer serves only setRemoteDescription, so the create callbacks have nothing
            // to do.
            @Override
            public void onCreateSuccess(SessionDescription description) {
            }

            @Override
            public void onSetSuccess() {
                // A camera view's audio section may also send: talkback's microphone track goes
                // on its sender (TalkbackToggleTask2), the engine made it receive-only.
                if (disableHardwareAudio) {
                    for (RtpTransceiver transceiver : pc.getTransceivers()) {
                        if (transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) {
                            transceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
                        }
                    }
                }
                // A webcam session's offer receives video: that section sends, the webcam track
                // goes on its sender (SessionActionTask kind 13).
                LinkedHashSet webcamMids = parseRecvOnlyMids(sdp);
                for (RtpTransceiver transceiver : pc.getTransceivers()) {
                    if (webcamMids.contains(transceiver.getMid())) {
                        transceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY);
                    }
                }
                // The answer is created only after the offer is applied and the directions are
                // adjusted, so it is built from the adjusted directions.
                pc.createAnswer(answerObserver, new MediaConstraints());
            }

            @Override
            public void onCreateFailure(String error) {
            }

            @Override
            public void onSetFailure(String error) {
                // On failure no answer is created and onAnswer is never invoked.
                Log.e("WebRTCSession", "setRemoteDescription(offer) failed: " + error);
            }
        };
        // setRemoteDescription completes asynchronously; everything after it happens in
        // offerObserver's callbacks.
        pc.setRemoteDescription(offerObserver, new SessionDescription(SessionDescription.Type.OFFER, sdp));
    }

    /**
     * A remote ICE candidate. Until the peer and its offer are in place it is kept in pendingWork;
     * after that it is added on the executor.
     */
    public final void addIceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        boolean ready;
        synchronized (this.lock) {
            if (this.released) {
                return;
            }
            // Candidates also queue while an offer is still buffered, which keeps them from being
            // added before that offer's remote description.
            ready = this.peerConnection != null && this.pendingOffer == null;
            if (!ready) {
                this.pendingWork.add(new Triple<>(sdp, sdpMid, sdpMLineIndex));
            }
        }
        if (ready) {
            post(() -> {
                applyCandidate(sdpMid, sdpMLineIndex, sdp);
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Adds the candidate to the current peer. The add is chained after the remote description, so
     * a candidate posted right after its offer still applies.
     */
    public final void applyCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        PeerConnection pc;
        synchronized (this.lock) {
            pc = this.released ? null : this.peerConnection;
        }
        if (pc == null) {
            return;
        }
        pc.addIceCandidate(new IceCandidate(sdpMid, sdpMLineIndex, sdp), new AddIceObserver() {
            @Override
            public void onAddSuccess() {
            }

            @Override
            public void onAddFailure(String error) {
                // Failures are only logged; the candidate is not retried.
                Log.w("WebRTCSession", "addIceCandidate failed: " + error);
            }
        });
    }

    /**
     * Sends text (the remote-control desktop-input messages) on the desktop-input channel. False
     * when that channel is missing or not open.
     */
    public final boolean sendText(String text) {
        // The volatile field is read once, so the null check, the monitor and the identity check
        // all use the same object.
        DataChannel channel = this.desktopInputChannel;
        if (channel == null) {
            return false;
        }
        // disposeSnapshot closes and disposes this channel under its monitor, after the field was
        // cleared, so a channel still in the field is not disposed while it is used here.
        synchronized (channel) {
            if (channel != this.desktopInputChannel || channel.state() != DataChannel.State.OPEN) {
                return false;
            }
            // Sent as UTF-8 text (binary false); the result is send's own success flag.
            return channel.send(new DataChannel.Buffer(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)), false));
        }
    }

    public final void release() {
        PendingMessages snapshot;
        // Only the first call does anything. The teardown goes straight to executor.execute and
        // queues behind tasks already posted, so those run first, and the apply methods among them
        // then find released set and return.
        synchronized (this.lock) {
            if (this.released) {
                return;
            }
            this.released = true;
            this.connection = null;
            this.session = null;
            this.pendingWork.clear();
            snapshot = takeSnapshot(true);
        }
        this.executor.execute(() -> {
            // The channels and the peer go first, then the local tracks, then the factory, the
            // audio module and the EGL context they were built on. The executor ends after this
            // task.
            disposeSnapshot(snapshot);
            disposeTalkback();
            detachWebcam();
            try {
                this.peerFactory.dispose();
            } catch (Throwable th) {
                Log.e("WebRTCSession", "PeerConnectionFactory dispose failed", th);
            }
            try {
                this.audioModule.release();
            } catch (Throwable th) {
                Log.e("WebRTCSession", "audio module release failed", th);
            }
            try {
                this.eglBase.release();
            } catch (Throwable th) {
                Log.e("WebRTCSession", "EGL release failed", th);
            }
            // After shutdown, later post calls are rejected and only logged.
            this.executor.shutdown();
        });
    }

    /**
     * Closes and then disposes each object in turn: the input, pen-state, desktop-input and
     * native-video channels, then the peer. Every call has its own catch, so one failing close or
     * dispose still lets the rest run; null entries are skipped.
     */
    public static void disposeSnapshot(PendingMessages pendingMessages) {
        PeerConnection peerConnection = pendingMessages.peerConnection;
        DataChannel dataChannel = pendingMessages.inputChannel;
        DataChannel dataChannel2 = pendingMessages.penStateChannel;
        DataChannel dataChannel3 = pendingMessages.nativeVideoChannel;
        DataChannel dataChannel4 = pendingMessages.desktopInputChannel;
        Object result;
        if (dataChannel != null) {
            try {
                dataChannel.close();
                result = Unit.INSTANCE;
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
            Throwable error = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
            if (error != null) {
                Log.e("WebRTCSession", "input DataChannel close failed", error);
            }
        }
        if (dataChannel != null) {
            try {
                dataChannel.dispose();
                result = Unit.INSTANCE;
            } catch (Throwable th2) {
                result = ResultKt.createFailure(th2);
            }
            Throwable error2 = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
            if (error2 != null) {
                Log.e("WebRTCSession", "input DataChannel dispose failed", error2);
            }
        }
        if (dataChannel2 != null) {
            try {
                dataChannel2.close();
                result = Unit.INSTANCE;
            } catch (Throwable th3) {
                result = ResultKt.createFailure(th3);
            }
            Throwable error3 = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
            if (error3 != null) {
                Log.e("WebRTCSession", "pen-state DataChannel close failed", error3);
            }
        }
        if (dataChannel2 != null) {
            try {
                dataChannel2.dispose();
                result = Unit.INSTANCE;
            } catch (Throwable th4) {
                result = ResultKt.createFailure(th4);
            }
            Throwable error4 = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
            if (error4 != null) {
                Log.e("WebRTCSession", "pen-state DataChannel dispose failed", error4);
            }
        }
        if (dataChannel4 != null) {
            synchronized (dataChannel4) {
                try {
                    dataChannel4.close();
                    result = Unit.INSTANCE;
                } catch (Throwable th5) {
                    result = ResultKt.createFailure(th5);
                }
            }
            Throwable error5 = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
            if (error5 != null) {
                Log.e("WebRTCSession", "desktop-input DataChannel close failed", error5);
            }
        }
        if (dataChannel4 != null) {
            synchronized (dataChannel4) {
                try {
                    dataChannel4.dispose();
                    result = Unit.INSTANCE;
                } catch (Throwable th6) {
                    result = ResultKt.createFailure(th6);
                }
            }
            Throwable error6 = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
            if (error6 != null) {
                Log.e("WebRTCSession", "desktop-input DataChannel dispose failed", error6);
            }
        }
        if (dataChannel3 != null) {
            try {
                dataChannel3.close();
                result = Unit.INSTANCE;
            } catch (Throwable th7) {
                result = ResultKt.createFailure(th7);
            }
            Throwable error7 = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
            if (error7 != null) {
                Log.e("WebRTCSession", "native-video DataChannel close failed", error7);
            }
        }
        if (dataChannel3 != null) {
            try {
                dataChannel3.dispose();
                result = Unit.INSTANCE;
            } catch (Throwable th8) {
                result = ResultKt.createFailure(th8);
            }
            Throwable error8 = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
            if (error8 != null) {
                Log.e("WebRTCSession", "native-video DataChannel dispose failed", error8);
            }
        }
        if (peerConnection != null) {
            try {
                peerConnection.close();
                result = Unit.INSTANCE;
            } catch (Throwable th9) {
                result = ResultKt.createFailure(th9);
            }
            Throwable error9 = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
            if (error9 != null) {
                Log.e("WebRTCSession", "PeerConnection close failed", error9);
            }
        }
        if (peerConnection != null) {
            try {
                peerConnection.dispose();
                result = Unit.INSTANCE;
            } catch (Throwable th10) {
                result = ResultKt.createFailure(th10);
            }
            Throwable error10 = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
            if (error10 != null) {
                Log.e("WebRTCSession", "PeerConnection dispose failed", error10);
            }
        }
    }

    /**
     * Reads the candidate fields from a stats entry and falls back to the ip member when address
     * is absent; absent members come back as null and are joined as the text null.
     */
    public static final void describeCandidate(RTCStats stats) {
        Object statMember = getStatMember(stats, "candidateType");
        Object statMember2 = getStatMember(stats, "protocol");
        Object statMember3 = getStatMember(stats, "address");
        if (statMember3 == null) {
            statMember3 = getStatMember(stats, "ip");
        }
        CollectionsKt.joinToString(Arrays.asList(new Object[]{statMember, statMember2, statMember3, getStatMember(stats, "port"), getStatMember(stats, "networkType")}), "/", "", "", -1, "...", null);
    }

    /**
     * Null for null stats, a null members map or a missing key, so callers cannot tell a missing
     * member from one stored as null.
     */
    public static final Object getStatMember(RTCStats stats, String str) {
        Map<String, Object> members;
        if (stats == null || (members = stats.getMembers()) == null) {
            return null;
        }
        return members.get(str);
    }

    /**
     * Any non-Number value, such as a string, gives null. Numbers are widened to double, so a long
     * above 2^53 loses precision: 9007199254740993 becomes 9007199254740992.0.
     */
    public static final Double statAsDouble(RTCStats stats, String str) {
        Object statMember = getStatMember(stats, str);
        if (!(statMember instanceof Number)) {
            statMember = null;
        }
        Number number = (Number) statMember;
        if (number != null) {
            return Double.valueOf(number.doubleValue());
        }
        return null;
    }

    /**
     * Same conversion as statAsDouble.
     */
    public static final Double statValueAsDouble(RTCStats stats, String str) {
        Object statMember = getStatMember(stats, str);
        if (!(statMember instanceof Number)) {
            statMember = null;
        }
        Number number = (Number) statMember;
        if (number != null) {
            return Double.valueOf(number.doubleValue());
        }
        return null;
    }

    // Detaches the current connection objects so they can be disposed outside the lock
    public final PendingMessages takeSnapshot(boolean bumpGeneration) {
        // The caller must hold lock, as both call sites do. Besides the returned peer and four
        // channels it also clears videoTrack, audioTrack and webcamSender. webcamTrack and
        // webcamSource stay for detachWebcam, which after this finds no sender to detach.
        if (bumpGeneration) {
            this.generation += 1;
        }
        PeerConnection dataChannel = this.peerConnection;
        DataChannel dataChannel2 = this.inputChannel;
        DataChannel dataChannel3 = this.penStateChannel;
        DataChannel dataChannel4 = this.nativeVideoChannel;
        DataChannel desktopDataChannel2 = this.desktopInputChannel;
        this.videoTrack = null;
        this.audioTrack = null;
        this.webcamSender = null;
        this.desktopInputChannel = null;
        this.peerConnection = null;
        this.inputChannel = null;
        this.penStateChannel = null;
        this.nativeVideoChannel = null;
        return new PendingMessages(dataChannel, dataChannel2, dataChannel3, dataChannel4, desktopDataChannel2);
    }

    // Collects the mids of active (non-zero port) recvonly video sections of an SDP
    public static LinkedHashSet parseRecvOnlyMids(String sdp) {
        // Per-section state resets at each m= line, and a section is judged when the next one
        // starts or, for the last section, after the loop. Example: m=video 9 UDP/TLS/RTP/SAVPF
        // 96, a=mid:1, a=recvonly yields {1}; the same section with m=video 0 is skipped because
        // its second space-separated token is 0. Lines before the first m= never count, the last
        // a=mid in a section wins, and repeated mids collapse in insertion order.
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        Iterator it = StringsKt.lineSequence(sdp).iterator();
        String mid = null;
        boolean isVideo = false;
        boolean portZero = false;
        boolean recvOnly = false;
        while (it.hasNext()) {
            // Trimming drops surrounding whitespace, including a trailing carriage return, before
            // the prefix tests.
            String trimmed = StringsKt.trim((CharSequence) it.next()).toString();
            if (StringsKt.startsWith(trimmed, "m=", false)) {
                if (isVideo && !portZero && recvOnly && mid != null) {
                    linkedHashSet.add(mid);
                }
                isVideo = StringsKt.startsWith(trimmed, "m=video", false);
                portZero = Intrinsics.areEqual(CollectionsKt.getOrNull(StringsKt.split(trimmed, new String[]{" "}, false, 0), 1), "0");
                mid = null;
                recvOnly = false;
            } else if (StringsKt.startsWith(trimmed, "a=mid:", false)) {
                mid = StringsKt.removePrefix(trimmed, "a=mid:");
            } else if (trimmed.equals("a=recvonly")) {
                recvOnly = true;
            }
        }
        if (isVideo && !portZero && recvOnly && mid != null) {
            linkedHashSet.add(mid);
        }
        return linkedHashSet;
    }
}
