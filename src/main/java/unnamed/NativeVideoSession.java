/*
 * Receives encoded video for a viewer over a DataChannel, which a depacketizer reassembles, and
 * over an optional UDP session, and decodes it on one dedicated thread. Each frame first passes
 * FrameGate, which decides whether it is queued, dropped, or dropped with a key-frame request to
 * the host. Decode jobs and state changes (surface, codec, decoder settings, decoder errors) share
 * one task queue, so they run in arrival order. configure also creates or replaces the UDP session
 * when the host names a new session. After release, methods that feed or post work do nothing.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import net.obvolia.anydisplay.protocol.NativeUdpConfig;
import net.obvolia.anydisplay.protocol.NativeVideoConfig;
import net.obvolia.anydisplay.protocol.SignalingMessage;
import net.obvolia.anydisplay.protocol.UdpCandidateMessage;

public final class NativeVideoSession {

    /**
     * Set once by release and read first by the entry points, so late callbacks from either path
     * do nothing.
     */
    public volatile boolean released;

    // Sends a signaling message to the host.
    public final Function1<? super SignalingMessage, ?> signaling;
    // Told the decoded picture size (width, height) when it changes.
    public volatile Function2<? super Integer, ? super Integer, ?> eventListener;

    // Our own TURN server for the UDP path, or null.
    public final TurnCreds socketFactory;

    /**
     * Closed and cleared when configure names another session, and on release.
     */
    public volatile IceState udpSession;
    /**
     * Null until reconfigureDecoder finds a valid surface with a positive size; until then decode
     * drops frames.
     */
    public volatile HardwareDecoder decoder;
    // Gets the host's non-video messages on the UDP path.
    public volatile Function1<? super byte[], ?> udpHandler;
    public Surface surface;

    /**
     * Locked on itself at every use, since both callers of onMediaPacket and the decode thread
     * touch it.
     */
    public final FrameGate frameGate;
    /**
     * Locked on itself while a packet is added or the caches are reset.
     */
    public final RtpDepacketizer dataChannelBuffer;
    // The path the last decoded frame came in on.
    public final ValueBox packetModeState = new ValueBox();
    // The decoded picture size, once the decoder reports it.
    public volatile Pair<Integer, Integer> serverFrameSize;

    /**
     * Holds decode jobs and posted tasks together, so they run in the order they were queued.
     */
    public final LinkedBlockingQueue taskQueue;

    /**
     * Decode jobs queued but not yet started: raised in onMediaPacket, lowered when decode begins,
     * capped at 30.
     */
    public final AtomicInteger queuedFrames;

    public final Thread decodeThread;

    /**
     * Defaults are 60 fps and h264; reconfigureDecoder reads both when it builds a decoder.
     */
    public int frameRate;
    public String codecName;

    /**
     * The codec of the decoder built most recently.
     */
    public volatile String activeCodec;

    /**
     * Both must be positive before a decoder is built.
     */
    public volatile int surfaceWidth;
    public volatile int surfaceHeight;

    public boolean initialized;

    public final BitrateCounter bitrateCounter;
    // The same counter under the name the stats snapshot (DisplayTaskProvider) reads.
    public final BitrateCounter byteCounter;

    /**
     * Raised once for each error from the current decoder.
     */
    public int frameDropCount;
    /**
     * Elapsed-realtime time of the last frame handed to the decoder.
     */
    public long lastFrameTime;
    public long lastStatsTime;

    public volatile Pair offerCache;

    /**
     * True when the UDP settings give an input of 2 or more.
     */
    public volatile boolean highBitrate;

    /**
     * Session id and candidate messages that arrived before a matching UDP session; a newer early
     * list replaces an older one.
     */
    public Pair pendingCandidates;

    public NativeVideoSession(Function1<? super SignalingMessage, ?> signaling, Function2<? super Integer, ? super Integer, ?> eventListener, TurnCreds socketFactory) {
        this.signaling = signaling;
        this.eventListener = eventListener;

        this.socketFactory = socketFactory;

        this.frameGate = new FrameGate(SystemClock::elapsedRealtime);
        this.dataChannelBuffer = new RtpDepacketizer();

        this.taskQueue = new LinkedBlockingQueue<>();
        this.queuedFrames = new AtomicInteger();

        // A daemon thread at the highest thread priority, 10, so it does not keep the process
        // alive.
        Thread decodeThread = new Thread(new DispatchRunnable(this, (byte) 0x10), "NativeVideo-Decode");
        decodeThread.setDaemon(true);
        decodeThread.setPriority(10);
        decodeThread.start();
        this.decodeThread = decodeThread;

        this.frameRate = 60;
        this.codecName = "h264";

        this.bitrateCounter = new BitrateCounter(SystemClock::elapsedRealtime);
        this.byteCounter = this.bitrateCounter;
    }

    /**
     * Gate results by ordinal: 0 queues the frame for decode, 1 drops it silently, and 2 drops it
     * and asks the host for a refresh.
     */
    public final void onMediaPacket(byte[] data, boolean keyframe, PacketType channel) {
        FrameAction action;

        if (this.released) {
            return;
        }

        FrameGate frameGate = this.frameGate;

        synchronized (frameGate) {
            action = frameGate.evaluate(channel, keyframe);
        }

        int variant = action.ordinal();
        if (variant == 0) {
            BitrateCounter bitrateCounter;
            bitrateCounter = this.bitrateCounter;
            // Counted before the queue check, so frames dropped for a full queue still show in the
            // bitrate.
            bitrateCounter.add(data.length);

            AtomicInteger queuedFrames;
            queuedFrames = this.queuedFrames;
            int q;
            q = queuedFrames.incrementAndGet();

            // Too many frames waiting: drop this one and resume at the next keyframe.
            if (q > 30) {
                // Takes back this frame's count, since the frame is not queued.
                queuedFrames.decrementAndGet();

                synchronized (frameGate) {
                    frameGate.awaitingKeyframe = true;
                }

                String msg = "decode queue full — waiting for keyframe";
                Log.w("NativeVideo", msg);
                return;
            }

            this.taskQueue.offer((Runnable) () -> decode(channel, data, keyframe));
            return;
        }

        if (variant == 1) {
            return;
        }

        if (variant == 2) {
            this.requestViewerRefresh("awaiting-keyframe");
            return;
        }
        else {
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Adds the packet to the depacketizer under its lock; a frame it completes is passed on as a
     * DATA_CHANNEL media packet after the lock is released.
     */
    public final void onDataChannelPacket(byte[] packet) {
        if (!this.released) {
            RtpDepacketizer primary = this.dataChannelBuffer;

            NalUnit fallback = null;

            synchronized (primary) {
                NalUnit reordered = primary.onPacket(packet);

                if (reordered != null) {
                    fallback = reordered;
                }
            }

            if (fallback != null) {
                byte[] first = fallback.data;
                boolean second = fallback.keyframe;
                this.onMediaPacket(first, second, PacketType.DATA_CHANNEL);
            }
        }
    }

    public final void setSurface(Surface surface) {
        if (!this.released) {
            SessionActionTask taskHelper;
            // Posted so the surface change is applied on the decode thread, in order with queued
            // frames.
            taskHelper = new SessionActionTask(this, surface, (byte) 10);
            this.post(taskHelper);
        }
    }

    /**
     * The decoder settings are posted to the decode thread; the UDP part below runs at once on the
     * caller's thread.
     */
    public final void configure(NativeVideoConfig config, int width, int height, int fps) {
        if (this.released) {
            return;
        }

        ConfigApplier applier;
        applier = new ConfigApplier(this, width, height, fps, config);
        this.post(applier);

        NativeUdpConfig udpConfig = config.getUdp();

        Integer inputCount = null;
        if (udpConfig != null) {
            inputCount = udpConfig.getInput();
        }
        boolean newHighBitrate;

        if (inputCount != null) {
            int count = inputCount;
            // Example: an input of 2 or 3 sets highBitrate; an input of 1, or no UDP settings,
            // clears it.
            newHighBitrate = count >= 2;
        }
        else {
            newHighBitrate = false;
        }

        this.highBitrate = newHighBitrate;

        IceState existing = this.udpSession;
        // A different session id, or settings without UDP, closes the old session.
        if (existing != null && !Intrinsics.areEqual(existing.session, udpConfig != null ? udpConfig.getSession() : null)) {
            existing.close();
            this.udpSession = null;
        }

        if (udpConfig != null && this.udpSession == null) {
            Object decodeResult;
            try {
                // Flag 0 is Base64.DEFAULT; a malformed key becomes a failure and then null, which
                // sends it to the warning branch.
                decodeResult = Base64.decode(udpConfig.getKey(), 0);
            }
            catch (Throwable t) {
                decodeResult = ResultKt.createFailure(t);
            }

            byte[] key = (byte[]) (decodeResult instanceof Result.Failure ? null : decodeResult);

            // Only version 1 with a 32-byte key opens the UDP path.
            if (udpConfig.getVersion() == 1 && key != null && key.length == 32) {
                String session = udpConfig.getSession();

                // UDP frames enter the same onMediaPacket path as DataChannel frames, tagged UDP.
                IceState udp = new IceState(key, session, new SwitchingCallback(this, session, (byte) 6), (data, keyframe) -> {
                    onMediaPacket(data, keyframe, PacketType.UDP);
                    return Unit.INSTANCE;
                }, new ActionRouter(this, (byte) 5), this.socketFactory);
                this.udpSession = udp;

                // Candidates that arrived before the UDP session existed.
                Pair pending = this.pendingCandidates;
                // Early candidates are used only if they name this session, and they are dropped
                // either way.
                if (pending != null) {
                    Object pendingSession = pending.getFirst();
                    if (!Intrinsics.areEqual(pendingSession, session)) {
                        pending = null;
                    }
                    if (pending != null) {
                        List candidatesList = (List) pending.getSecond();
                        ArrayList candidates = NativeVideoSession.toCandidates(candidatesList);
                        if (!udp.closed) {
                            udp.remoteCandidates.add(candidates);
                        }
                    }
                }
                this.pendingCandidates = null;
                // At most one receive thread per session object, started as a daemon at priority
                // 10.
                if (udp.receiveThread == null) {
                    Thread t = new Thread((Runnable) new DispatchRunnable(udp, (byte) 0x19), "UdpMedia-Viewer");
                    t.setDaemon(true);
                    t.setPriority(10);
                    t.start();
                    udp.receiveThread = t;
                }
            }
            else {
                String ver = String.valueOf(udpConfig.getVersion());

                // -1 in the log means the key failed to decode.
                int keyLen = key != null ? key.length : -1;

                String prefix = "UDP config ignored (version=";

                String suffix = " key=";

                Log.w("NativeVideo", prefix + ver + suffix + keyLen + "B); DataChannel only");
            }
        }
    }

    public final void setCodec(String codec) {
        if (this.released) {
            return;
        }

        SessionActionTask taskHelper;
        taskHelper = new SessionActionTask(codec, this, (byte) 11);
        this.post(taskHelper);
    }

    public final boolean isUdpHealthy() {
        IceState udp = this.udpSession;
        // No session gives false; otherwise the session must be connected and its idleMillis must
        // be under 5000.
        return udp != null && udp.connected && udp.idleMillis < 5000L;
    }

    /** Same test as isUdpHealthy, under the name the ICE watchers use. */
    public final boolean isUdpAlive() {
        return isUdpHealthy();
    }

    /** The UDP path with its figures (connected, checking, rtt, loss), or null without one. */
    public final IceState getStats() {
        return this.udpSession;
    }

    /** The UDP path the video can fall back to when WebRTC fails (the same object as getStats). */
    public final IceState getTransport() {
        return this.udpSession;
    }

    public final void resetCaches() {
        if (this.released) {
            return;
        }

        // Drops partly and fully assembled DataChannel frames, then makes the gate wait, so
        // decoding resumes at the next key frame.
        RtpDepacketizer buffer = this.dataChannelBuffer;
        synchronized (buffer) {
            ((LinkedHashMap) buffer.frames).clear();
            buffer.completedFrames.clear();
        }

        FrameGate gate = this.frameGate;
        synchronized (gate) {
            gate.awaitingKeyframe = true;
        }
    }

    public final void onCandidates(String session, List<UdpCandidateMessage> candidates) {
        if (!this.released) {
            IceState udp = this.udpSession;

            // With no session yet, or a different one, the list is parked until configure creates
            // that session, replacing any list parked before.
            if (udp == null || !Intrinsics.areEqual(udp.session, session)) {
                Pair pendingPair = new Pair(session, candidates);
                this.pendingCandidates = pendingPair;
                return;
            }

            ArrayList parsedCandidates = NativeVideoSession.toCandidates(candidates);

            // A closed session takes no more candidates.
            if (udp.closed) {
                return;
            }

            udp.remoteCandidates.add(parsedCandidates);
        }
    }

    public final void release() {
        if (this.released) {
            return;
        }

        // Set first so calls racing with release stop posting work.
        this.released = true;

        IceState udp = this.udpSession;

        if (udp != null) {
            udp.close();
        }

        this.udpSession = null;
        this.pendingCandidates = null;

        // Queued frames and tasks are discarded before the decoder is released.
        this.taskQueue.clear();

        HardwareDecoder decoder = this.decoder;
        if (decoder != null) {
            decoder.release();
        }

        Thread thread = this.decodeThread;
        thread.interrupt();
    }

    /**
     * Always drops the current decoder. A new one is built only for a valid surface with a
     * positive size; otherwise decoder stays null and decode drops frames.
     */
    public final void reconfigureDecoder() {
        HardwareDecoder decoder = this.decoder;

        if (decoder != null) {
            decoder.release();
        }

        this.decoder = null;

        Surface surface = this.surface;

        if (surface != null && this.surfaceWidth > 0 && this.surfaceHeight > 0) {
            if (surface.isValid()) {
                // A codecName of hevc selects h265; any other value selects h264.
                String mime = Intrinsics.areEqual(this.codecName, "hevc") ? "h265" : "h264";
                int width = this.surfaceWidth;
                int height = this.surfaceHeight;

                int fps = this.frameRate;

                HardwareDecoder d = new HardwareDecoder(width, height, fps, surface, mime);

                // Errors are posted back together with this decoder, so onDecoderError can ignore
                // those of a replaced one.
                d.errorListener = reason -> post(() -> {
                    onDecoderError(d, reason);
                    return Unit.INSTANCE;
                });
                // The size is stored before the listener is told, so the listener already sees it
                // in serverFrameSize.
                d.outputSink = (w, h) -> {
                    this.serverFrameSize = new Pair<>(w, h);
                    Function2<? super Integer, ? super Integer, ?> listener = this.eventListener;
                    if (listener != null) {
                        listener.invoke(w, h);
                    }
                };

                if (!d.running) {
                    d.running = true;
                }

                this.decoder = d;
                this.activeCodec = this.codecName;

                boolean hevcActive = Intrinsics.areEqual(this.codecName, "hevc");
            }
        }
    }

    public final void requestViewerRefresh(String reason) {
        // Only the type and the reason are set; every other field is null.
        SignalingMessage msg = new SignalingMessage("viewer-refresh", null, null, null, null, null, null, null, null, null, null, reason, null, null, null, null, null, null, null, null);

        this.signaling.invoke(msg);
    }

    public final void post(Function0<?> task) {
        if (this.released) {
            return;
        }

        LinkedBlockingQueue queue = this.taskQueue;

        // The task's return value is discarded.
        Runnable wrapper = task::invoke;
        queue.offer(wrapper);
    }

    /**
     * Runs on the decode thread. Without a decoder (no surface yet) the frame is dropped and the
     * gate waits for a key frame, which the new decoder needs to start.
     */
    public final void decode(PacketType channel, byte[] data, boolean keyframe) {
        // Lowered first, before any drop, so the limit in onMediaPacket counts only jobs still
        // waiting.
        this.queuedFrames.decrementAndGet();
        HardwareDecoder d = this.decoder;
        if (d == null) {
            synchronized (this.frameGate) {
                this.frameGate.awaitingKeyframe = true;
            }
            return;
        }
        synchronized (this.packetModeState) {
            this.packetModeState.value = channel;
        }
        this.lastFrameTime = SystemClock.elapsedRealtime();
        d.queueAccessUnit(data.length, keyframe, data);
    }

    /**
     * Runs on the decode thread. The decoder has already discarded its codec and rebuilds it at the
     * next key frame, so one is asked for; errors of a replaced decoder are ignored.
     */
    public final void onDecoderError(HardwareDecoder d, String reason) {
        if (this.decoder != d) {
            return;
        }
        this.frameDropCount++;
        Log.w("NativeVideo", "decoder error: " + reason);
        synchronized (this.frameGate) {
            this.frameGate.awaitingKeyframe = true;
            this.frameGate.pendingFrame = SystemClock.elapsedRealtime();
        }
        requestViewerRefresh("decoder-error");
    }

    public static ArrayList toCandidates(List messages) {
        // Keeps message order, with one IceCandidate2 per message holding its address, port and
        // type.
        ArrayList destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(messages, 10));

        for (UdpCandidateMessage msg : (List<UdpCandidateMessage>) messages) {
            IceCandidate2 candidate = new IceCandidate2(msg.getAddress(), msg.getPort(), msg.getType());

            destination.add(candidate);
        }

        return destination;
    }
}
