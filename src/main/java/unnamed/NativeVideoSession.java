package unnamed;

import android.util.Base64;
import android.util.Log;
import android.view.Surface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.obvolia.anydisplay.protocol.NativeUdpConfig;
import net.obvolia.anydisplay.protocol.NativeVideoConfig;
import net.obvolia.anydisplay.protocol.SignalingMessage;
import net.obvolia.anydisplay.protocol.UdpCandidateMessage;

/**
 * Receives video over a DataChannel and, when configured, a UDP path. All decoder work runs on one
 * daemon thread fed by taskQueue, so the public methods only enqueue tasks or update guarded
 * state.
 */
public final class NativeVideoSession {

    public volatile boolean released;

    public final BackAction signaling;
    public volatile Function2 eventListener;

    public final UiHelper socketFactory;

    public volatile IceState udpSession;
    public volatile HardwareDecoder decoder;
    public volatile SwitchingCallback udpHandler;
    public Surface surface;

    public final AuthorizationService frameGate;
    public final PacketReorderer dataChannelBuffer;

    public final LinkedBlockingQueue taskQueue;

    public final AtomicInteger queuedFrames;

    public final Thread decodeThread;

    public int frameRate;
    public String codecName;

    public volatile String activeCodec;

    public volatile int surfaceWidth;
    public volatile int surfaceHeight;

    public boolean initialized;

    public final BitrateCounter bitrateCounter;

    public int frameDropCount;
    public long lastFrameTime;
    public long lastStatsTime;

    public volatile Pair offerCache;

    public volatile boolean highBitrate;

    public Pair pendingCandidates;

    public NativeVideoSession(BackAction signaling, Function2 eventListener, UiHelper socketFactory) {
        this.signaling = signaling;
        this.eventListener = eventListener;

        this.socketFactory = socketFactory;

        this.frameGate = new AuthorizationService(new PlatformMainLoop((byte) 7));
        this.dataChannelBuffer = new PacketReorderer(new PlatformMainLoop((byte) 8));

        this.taskQueue = new LinkedBlockingQueue<>();
        this.queuedFrames = new AtomicInteger();

        // Started in the constructor, so every instance owns a running thread until release()
        // interrupts it.
        Thread decodeThread = new Thread(new DispatchRunnable(this, (byte) 0x10), "NativeVideo-Decode");
        decodeThread.setDaemon(true);
        decodeThread.setPriority(10);
        decodeThread.start();
        this.decodeThread = decodeThread;

        // Defaults that reconfigureDecoder uses until a config task overrides them.
        this.frameRate = 60;
        this.codecName = "h264";

        this.bitrateCounter = new BitrateCounter(new PlatformMainLoop((byte) 9));
    }

    /**
     * The frame gate decides per packet. Ordinal 0 queues the packet for decoding, 1 drops it
     * silently, and 2 drops it and asks the viewer for a refresh.
     */
    public final void onMediaPacket(byte[] data, boolean keyframe, PacketType channel) {
        FrameAction action;

        if (this.released) {
            return;
        }

        AuthorizationService frameGate = this.frameGate;

        // frameGate is locked here and in resetCaches, which can run on another thread.
        synchronized (frameGate) {
            action = frameGate.evaluate(channel, keyframe);
        }

        int variant = action.ordinal();
        if (variant == 0) {
            BitrateCounter bitrateCounter;
            bitrateCounter = this.bitrateCounter;
            // Counted before the queue check, so dropped frames still add to the bitrate.
            bitrateCounter.add(data.length);

            AtomicInteger queuedFrames;
            queuedFrames = this.queuedFrames;
            int q;
            q = queuedFrames.incrementAndGet();

            // Too many frames waiting: drop this one and resume at the next keyframe.
            if (q > 30) {
                // Undo the increment so queuedFrames matches what is really queued. At most 30
                // tasks wait; the 31st is dropped.
                queuedFrames.decrementAndGet();

                synchronized (frameGate) {
                    frameGate.awaitingKeyframe = true;
                }

                String msg = "decode queue full — waiting for keyframe";
                Log.w("NativeVideo", msg);
                return;
            }

            DecodeTask task = new DecodeTask(this, channel, data, keyframe);
            this.taskQueue.offer(task);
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
            UnmatchedBranch.records();
        }
    }

    /**
     * Packets pass through the reorderer first. Only a non-null result from accept is forwarded as
     * a frame.
     */
    public final void onDataChannelPacket(byte[] packet) {
        if (!this.released) {
            PacketReorderer primary = this.dataChannelBuffer;

            ReorderedPacket fallback = null;

            synchronized (primary) {
                ReorderedPacket reordered = primary.accept(packet);

                if (reordered != null) {
                    fallback = reordered;
                }
            }

            // Called after leaving the buffer lock, so the gate lock is never taken while the
            // buffer lock is held.
            if (fallback != null) {
                byte[] first = fallback.data;
                boolean second = fallback.keyframe;
                this.onMediaPacket(first, second, PacketType.DATA_CHANNEL);
            }
        }
    }

    /**
     * Surface changes run on the decode thread, in order with the decode tasks.
     */
    public final void setSurface(Surface surface) {
        if (!this.released) {
            SessionActionTask taskHelper;
            taskHelper = new SessionActionTask(this, surface, (byte) 10);
            this.post(taskHelper);
        }
    }

    /**
     * Decoder settings are queued, but the UDP setup below runs at once on the caller's thread.
     */
    public final void configure(NativeVideoConfig config, int width, int height, int fps) {
        if (this.released) {
            return;
        }

        ConfigApplier applier;
        applier = new ConfigApplier(this, width, height, fps, config);
        this.post(applier);

        NativeUdpConfig udpConfig = config.getUdp();

        List udpDefaults = RequestOptions2.bucketToRegionsMap;

        Integer inputCount = null;
        if (udpConfig != null) {
            inputCount = udpConfig.getInput();
        }
        boolean newHighBitrate;

        if (inputCount != null) {
            int count = inputCount;
            // An input count of 2 or more sets highBitrate. A missing udp block or input count
            // clears it.
            newHighBitrate = count >= 2;
        }
        else {
            newHighBitrate = false;
        }

        this.highBitrate = newHighBitrate;

        IceState existing = this.udpSession;
        // A different session id, including a removed udp block, closes the old UDP session. The
        // same id keeps it.
        if (existing != null && !Logger.areEqual(existing.session, udpConfig != null ? udpConfig.getSession() : null)) {
            existing.close();
            this.udpSession = null;
        }

        if (udpConfig != null && this.udpSession == null) {
            Object decodeResult;
            try {
                // Flag 0 is Base64.DEFAULT. Malformed key text gives a null key instead of an
                // exception.
                decodeResult = Base64.decode(udpConfig.getKey(), 0);
            }
            catch (Throwable t) {
                decodeResult = new Failure(t);
            }

            byte[] key = (byte[]) (decodeResult instanceof Failure ? null : decodeResult);

            // UDP starts only for version 1 with a 32-byte key. Anything else is logged and the
            // session stays on DataChannel.
            if (udpConfig.getVersion() == 1 && key != null && key.length == 32) {
                String session = udpConfig.getSession();

                IceState udp = new IceState(key, session, new SwitchingCallback(this, session, (byte) 6), new CloseCallback(this, (byte) 1), new ActionRouter(this, (byte) 5), this.socketFactory);
                this.udpSession = udp;

                // Candidates that arrived before the UDP session existed.
                Pair pending = this.pendingCandidates;
                if (pending != null) {
                    Object pendingSession = pending.first;
                    // Candidates buffered for another session are discarded.
                    if (!Logger.areEqual(pendingSession, session)) {
                        pending = null;
                    }
                    if (pending != null) {
                        List candidatesList = (List) pending.second;
                        ArrayList candidates = NativeVideoSession.toCandidates(candidatesList);
                        if (!udp.closed) {
                            udp.candidateBatches.add(candidates);
                        }
                    }
                }
                // Cleared whether or not the buffered candidates matched the session.
                this.pendingCandidates = null;
                // Only one receive thread is started per IceState.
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

                int keyLen = key != null ? key.length : -1;

                String prefix = "UDP config ignored (version=";

                String suffix = " key=";

                Log.w("NativeVideo", prefix + ver + suffix + keyLen + "B); DataChannel only");
            }
        }
    }

    public final void onSessionChanged(String session) {
        if (this.released) {
            return;
        }

        SessionActionTask taskHelper;
        taskHelper = new SessionActionTask(session, this, (byte) 11);
        this.post(taskHelper);
    }

    public final boolean isUdpHealthy() {
        IceState udp = this.udpSession;
        // Healthy means connected and idle for under 5000 ms. A null session counts as unhealthy.
        return udp != null && udp.connected && udp.idleMillis < 5000L;
    }

    /**
     * Drops partial fragments, restarts the sequence at 0 and makes the gate wait for a keyframe,
     * so decoding resumes only from a keyframe.
     */
    public final void resetCaches() {
        if (this.released) {
            return;
        }

        PacketReorderer buffer = this.dataChannelBuffer;
        synchronized (buffer) {
            ((LinkedHashMap) buffer.fragments).clear();
            buffer.nextSequence = 0L;
        }

        AuthorizationService gate = this.frameGate;
        synchronized (gate) {
            gate.awaitingKeyframe = true;
        }
    }

    public final void onCandidates(String session, List candidates) {
        if (!this.released) {
            IceState udp = this.udpSession;

            // With no matching session the batch is held for configure. Only the latest batch is
            // kept, and it replaces any earlier one.
            if (udp == null || !Logger.areEqual(udp.session, session)) {
                Pair pendingPair = new Pair(session, candidates);
                this.pendingCandidates = pendingPair;
                return;
            }

            ArrayList parsedCandidates = NativeVideoSession.toCandidates(candidates);

            if (udp.closed) {
                return;
            }

            udp.candidateBatches.add(parsedCandidates);
        }
    }

    /**
     * Runs once. released is set first so later calls stop enqueueing. The queue is cleared and
     * the decoder released before the thread is interrupted.
     */
    public final void release() {
        if (this.released) {
            return;
        }

        this.released = true;

        IceState udp = this.udpSession;

        if (udp != null) {
            udp.close();
        }

        this.udpSession = null;
        this.pendingCandidates = null;

        this.taskQueue.clear();

        HardwareDecoder decoder = this.decoder;
        if (decoder != null) {
            decoder.release();
        }

        Thread thread = this.decodeThread;
        thread.interrupt();
    }

    /**
     * Always discards the current decoder. A new one is made only for a valid surface with
     * positive width and height.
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
                // Any codec name other than "hevc" maps to h264.
                String mime = Logger.areEqual(this.codecName, "hevc") ? "h265" : "h264";
                int width = this.surfaceWidth;
                int height = this.surfaceHeight;

                int fps = this.frameRate;

                HardwareDecoder d = new HardwareDecoder(width, height, fps, surface, mime);

                d.errorHandler = new SwitchingCallback(this, d, (byte) 5);
                d.frameHandler = new CloseCallback(this, (byte) 0);

                if (!d.started) {
                    d.started = true;
                }

                this.decoder = d;
                this.activeCodec = this.codecName;

                boolean hevcActive = Logger.areEqual(this.codecName, "hevc");
            }
        }
    }

    public final void requestViewerRefresh(String reason) {
        SignalingMessage msg = new SignalingMessage("viewer-refresh", null, null, null, null, null, null, null, null, null, null, reason, null, null, null, null, null, null, null, null, 1046526, null);

        this.signaling.send(msg);
    }

    /**
     * Tasks posted after release are dropped.
     */
    public final void post(ActionTask task) {
        if (this.released) {
            return;
        }

        LinkedBlockingQueue queue = this.taskQueue;

        QueueTask wrapper = new QueueTask(task, (byte) 0);
        queue.offer(wrapper);
    }

    /**
     * Keeps the order of the messages.
     */
    public static ArrayList toCandidates(List messages) {
        ArrayList destination = new ArrayList<>(CollectionSizeKt.sizeOrDefault(messages));

        for (UdpCandidateMessage msg : (List<UdpCandidateMessage>) messages) {
            IceCandidate2 candidate = new IceCandidate2(msg.getAddress(), msg.getPort(), msg.getType());

            destination.add(candidate);
        }

        return destination;
    }
}
