package unnamed;

import android.util.Log;

import java.io.BufferedWriter;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.obvolia.anydisplay.protocol.DeckPressPayload;
import net.obvolia.anydisplay.protocol.HandshakeMessage;
import net.obvolia.anydisplay.protocol.MessageEnvelope;
import net.obvolia.anydisplay.protocol.SignalingMessage;

import org.json.JSONObject;

/**
 * Messages are written as one JSON envelope per line over the socket.
 */
public final class SignalingClient {
    public final AtomicBoolean handshakeSent = new AtomicBoolean(false);
    /**
     * A single worker thread runs queued sends in submission order. After disconnect() shuts it
     * down, execute() throws and the send methods drop the message. The executor is never
     * recreated.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new AudioThreadFactory((byte) 3));

    // fields
    public Socket socket;
    public BufferedWriter writer;
    public ThumbnailJob output;

    public LatencyListener relay;
    public BusyListener extraBusyListener;

    public BusyListener fallback;
    public BackAction sessionListener;
    public BackAction handshakeListener;
    public BackAction timeoutHandler;
    public VoidListener voidListener;
    public VoidListener tierSink;

    public DeckActionHandler dataSink;
    public DeckActionHandler stateSink;
    public DeckActionHandler closeSink;
    public DeckActionHandler errorSink;

    public DisplayActionHandler offerSink;
    public DisplayActionHandler answerSink;
    public DisplayActionHandler iceSink;
    public DisplayActionHandler statusSink;
    public DisplayActionHandler deckSink;
    public DisplayActionHandler displayHandler;
    public DisplayActionHandler extraDisplayHandler;

    public HandshakeCallback callback;
    public BusyListener busyListener;
    public BackAction backAction;
    public BusyListener spareBusyListener;
    public BackAction extraBackAction;

    public ErrorHandler offerTimer;
    public ErrorHandler answerTimer;
    public short retryCount;

    /**
     * These fields are volatile, so a write on one thread is seen by others without locking.
     */
    public volatile long lastActivityMs;
    public volatile boolean connected;
    public volatile boolean closing;
    public volatile boolean wasClosedRemotely;
    public volatile ByteChannelSource peerConnection;

    public static final void sendHandshakeOnce(AtomicBoolean sent, HandshakeMessage message, ThumbnailJob output) {
        // Only the caller that flips the flag from false to true sends the handshake.
        if (sent.compareAndSet(false, true)) {
            // The trailing newline ends the envelope for line-based reading.
            output.write(new MessageEnvelope("handshake", message.toJson()).toJson() + "\n");
        }
    }

    // Returns the "tier" value, or null when it is blank or the JSON cannot be parsed.
    public static String parseTier(String json) {
        Object result;
        try {
            String tier;
            // optString returns "" for a missing key, so a missing tier also ends up as null.
            tier = new JSONObject(json).optString("tier");
            result = tier;
            if (StringExtensions.isBlank(tier)){
                result = null;
            }
        } catch (Throwable th) {
            // This marks a parse failure, which the return maps to null.
            result = new FailureResult(th);
        }
        return (String) (result instanceof FailureResult ? null : result);
    }

    /**
     * Only callbacks are cleared. Timers, socket, writer and executor stay as they are.
     */
    public final void clearListeners() {
        this.callback = null;
        this.sessionListener = null;
        this.handshakeListener = null;
        this.offerSink = null;
        this.answerSink = null;
        this.iceSink = null;
        this.statusSink = null;
        this.deckSink = null;
        this.errorSink = null;
        this.closeSink = null;
        this.dataSink = null;
        this.stateSink = null;
        this.tierSink = null;
        this.busyListener = null;
        this.voidListener = null;
        this.relay = null;
        this.fallback = null;
        this.extraBusyListener = null;
        this.backAction = null;
        this.spareBusyListener = null;
        this.extraBackAction = null;
        this.displayHandler = null;
        this.extraDisplayHandler = null;
        this.timeoutHandler = null;
    }

    public final void connect(ConnectRepository repository, String host, HandshakeMessage handshake) {
        ConnectRepository scope = repository;
        String targetHost = host;
        HandshakeMessage offer = handshake;
        // The flag is reset so this connection can send its handshake once. onRemoteClosed flips
        // the same flag.
        handshakeSent.set(false);
        TaskDispatcher dispatcher = IoDispatcher.instance;
        CoroutineLauncher.launch(scope, DefaultDispatcher.instance, new DeckCoroutine(this, offer, scope, targetHost, null), 2);
    }

    public final void disconnect() {
        // The flag is cleared first so the send methods stop writing before the resources below
        // are released.
        connected = false;
        ErrorHandler answerTimer = this.answerTimer;
        if (answerTimer != null) {
            ObjectUtils.cancel(answerTimer);
        }
        this.answerTimer = null;

        ErrorHandler offerTimer = this.offerTimer;
        if (offerTimer != null) {
            ObjectUtils.cancel(offerTimer);
        }

        ByteChannelSource connection = this.peerConnection;
        if (connection != null) {
            DelayUtils.close(connection);
        }

        this.peerConnection = null;
        try {
            // shutdown() lets tasks already queued run but rejects new ones.
            this.executor.shutdown();
        } catch (Throwable ignored) {
            
        }

        // References are copied and the fields nulled, so writeLine on other threads finds nothing
        // and drops lines. The closer thread still gets the captured objects.
        Socket socket = this.socket;
        BufferedWriter writer = this.writer;
        ThumbnailJob output = this.output;

        this.socket = null;
        this.writer = null;
        this.output = null;

        String envelope = new MessageEnvelope("bye", "{}").toJson();

        // Send "bye" and close the connection off the calling thread.
        (new Thread(new SocketCloser(this, output, envelope, writer, socket), "signaling-bye")).start();

        // fallback runs only when the connection was not closed from the remote side.
        if (!this.wasClosedRemotely) {
            BusyListener listener = this.fallback;
            if (listener != null) {
                listener.invoke();
            }
        }
    }

    public final void onRemoteClosed(String reason) {
        // This shares handshakeSent with sendHandshakeOnce, so whichever runs first wins. After a
        // handshake was sent this does nothing, and after this runs no handshake goes out until
        // connect() resets the flag.
        if (handshakeSent.compareAndSet(false, true)) {
            ErrorHandler answerTimer = this.answerTimer;
            if (answerTimer != null) {
                ObjectUtils.cancel(answerTimer);
            }
            // When timeoutHandler is set, it takes precedence and fallback is not called.
            if (this.timeoutHandler != null) {
                this.timeoutHandler.invoke(reason);
                return;
            }
            if (this.wasClosedRemotely) {
                return;
            }
            BusyListener listener = this.fallback;
            if (listener != null) {
                listener.invoke();
            }
        }
    }

    // Accepts only version 1 messages with a whole timeout of 1..120000 ms and an attempt id of 1..96 chars.
    public final void onTimeoutMessage(String message) {
        try {
            JSONObject src = new JSONObject(message);
            Object result = src.opt("timeoutMs");
            Number timeoutMsAsNum = result instanceof Number ? (Number) result : null;
            Double timeoutMs = timeoutMsAsNum != null ? timeoutMsAsNum.doubleValue() : null;
            
            if (timeoutMs == null) {
                return;
            }
            // The cast truncates, and the equality check below rejects fractions. For example,
            // 1500.5 becomes 1500 and fails, while NaN becomes 0 and huge values saturate, so both
            // fail the range.
            int timeoutMsLong = (int) timeoutMs.doubleValue();

            // A missing attempt gives "", which fails the length check.
            String attempt = src.optString("attempt");

            result = src.opt("version");
            Number versionAsNum = result instanceof Number ? (Number) result : null;
            Double version = versionAsNum != null ? versionAsNum.doubleValue() : null;

            // version is compared as a double, so JSON 1 and 1.0 are both accepted.
            if (version != null && version == 1.0d && (timeoutMs == timeoutMsLong) && 1 <= timeoutMsLong && timeoutMsLong < 120001 /* 2 mins */ && 1 <= attempt.length() && attempt.length() < 97) {
                HandshakeCallback cb = this.callback;
                if (cb != null) {
                    cb.onTimeoutRequest((int)timeoutMs.doubleValue(), attempt);
                }
            }
        } catch (Throwable th) {
            // A malformed message propagates as an unchecked exception, unlike parseTier, which
            // returns null.
            throw sneakyThrow(th);
        }
    }

    public final void sendTarget(final String target) {
        try {
            if (this.connected) {
                String value = new JSONObject().put("target", target).toString();
                try {
                    this.executor.execute(new SendMessageTask(this, value, (byte)2));
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable th2) {
            throw sneakyThrow(th2);
        }
    }

    public final void sendDeckPress(final String targetProfileId, String eventKind) {
        if ((this.connected)) {
            final String version = DeckPressPayload.INSTANCE.build(targetProfileId, eventKind);
            try {
                this.executor.execute(new SendMessageTask(this, version, (byte)5));
            } catch (Throwable th) {
                return;
            }
        }
    }

    /**
     * Lines go through output when present. Otherwise the writer is locked per line so concurrent
     * lines do not interleave, and it is flushed each time. With neither present, the line is
     * dropped.
     */
    public final void writeLine(String data) {
        try {
            ThumbnailJob output = this.output;
            if (output != null) {
                output.write(data + "\n");
            } else {
                BufferedWriter writer = this.writer;
                if (writer != null) {
                    synchronized (writer) {
                        writer.write(data);
                        writer.newLine();
                        writer.flush();
                    }
                }
            }
        } catch (Throwable th) {
            // An IOException leaves undeclared, so callers catch Exception, as sendSignaling does.
            throw sneakyThrow(th);
        }
    }


    public final void sendSignaling(SignalingMessage message) {
        // Unlike the other send methods, this one writes on the calling thread, not through the
        // executor.
        if (!(connected)) {
            return;
        }

        MessageEnvelope envelope = new MessageEnvelope("signaling", message.toJson());

        try {
            writeLine(envelope.toJson());
        } catch (Exception e) {
            Log.w("SignalingClient", "Failed to send signaling", e);
        }
    }

    public final void sendRaw(String data) {
        if ((this.connected)) {
            try {
                this.executor.execute(new SendMessageTask(this, data, (byte)3));
            } catch (Throwable th) {
            }
        }

    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so any Throwable is rethrown as is. The return type only lets
        // callers write "throw sneakyThrow(th)", and this method never returns normally.
        throw (T) thrown;
    }
}
