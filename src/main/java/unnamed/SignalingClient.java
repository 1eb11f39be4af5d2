package unnamed;

import android.util.Log;

import java.io.BufferedWriter;
import java.net.Socket;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.channels.Channel;

import net.obvolia.anydisplay.protocol.DeckPressPayload;
import net.obvolia.anydisplay.protocol.HandshakeMessage;
import net.obvolia.anydisplay.protocol.MessageEnvelope;
import net.obvolia.anydisplay.protocol.SignalingMessage;

import okhttp3.WebSocket;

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
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory((byte) 3));

    // fields
    public Socket socket;
    public BufferedWriter writer;
    /** The relay room's WebSocket, when the envelopes go through a room instead of the socket. */
    public WebSocket output;

    // Handlers of the host's messages (SignalingReadLoop), one per message type; a null handler
    // drops its message.
    /** latency-pong */
    public Function1<Object, Object> relay;
    /** usage-revoked */
    public Function0<Object> extraBusyListener;

    /** The connection ended without a remote close (read error, end of stream, disconnect). */
    public Function0<Object> fallback;
    /** config */
    public Function1<Object, Object> sessionListener;
    /** signaling */
    public Function1<Object, Object> handshakeListener;
    /** bye, with its reason; when set, the fallback is not called for a bye. */
    public Function1<Object, Object> timeoutHandler;
    /** deck-disconnect */
    public Function0<Object> voidListener;
    /** deck-replaced */
    public Function0<Object> tierSink;

    /** deck-state */
    public Function1<Object, Object> dataSink;
    /** deck-haptic-test */
    public Function1<Object, Object> stateSink;
    /** deck-icon */
    public Function1<Object, Object> closeSink;
    /** deck-layout */
    public Function1<Object, Object> errorSink;

    /** pen-config */
    public Function1<Object, Object> offerSink;
    /** audio-config */
    public Function1<Object, Object> answerSink;
    /** touch-config */
    public Function1<Object, Object> iceSink;
    /** cursor-state */
    public Function1<Object, Object> statusSink;
    /** webcam-control */
    public Function1<Object, Object> deckSink;
    /** camera-view-state */
    public Function1<Object, Object> displayHandler;
    /** camera-view-unavailable, with its reason */
    public Function1<Object, Object> extraDisplayHandler;

    /** privacy-approval-pending: (timeout in ms, attempt id) */
    public Function2<Object, Object, Object> callback;
    /** busy */
    public Function0<Object> busyListener;
    /** license-required, with the host's tier */
    public Function1<Object, Object> backAction;
    /** The connection could not be opened; takes precedence over extraBackAction. */
    public Function0<Object> spareBusyListener;
    /** The connection could not be opened, with the error message. */
    public Function1<Object, Object> extraBackAction;

    /** The read loop's job. */
    public Job offerTimer;
    public Job answerTimer;
    public short retryCount;

    /**
     * These fields are volatile, so a write on one thread is seen by others without locking.
     */
    public volatile long lastActivityMs;
    public volatile boolean connected;
    public volatile boolean closing;
    public volatile boolean wasClosedRemotely;
    // Relay room (ConnectionTask kind 9): the config arrived; a positive interval starts the
    // room's keep-alive (RepeatSendTask) then.
    public volatile boolean configReceived;
    public volatile long repeatIntervalMs;
    public volatile Job repeatJob;
    public volatile long repeatStartedAt;

    /** Lines of the relay room, read by ConnectionTask kind 9. */
    public volatile Channel<String> peerConnection;

    public static final void sendHandshakeOnce(AtomicBoolean sent, HandshakeMessage message, WebSocket output) {
        // Only the caller that flips the flag from false to true sends the handshake.
        if (sent.compareAndSet(false, true)) {
            // The trailing newline ends the envelope for line-based reading.
            output.send(new MessageEnvelope("handshake", message.toJson()).toJson() + "\n");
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
            if (StringsKt.isBlank(tier)){
                result = null;
            }
        } catch (Throwable th) {
            // This marks a parse failure, which the return maps to null.
            result = ResultKt.createFailure(th);
        }
        return (String) (result instanceof Result.Failure ? null : result);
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

    public final void connect(CoroutineScope repository, String host, HandshakeMessage handshake) {
        CoroutineScope scope = repository;
        String targetHost = host;
        HandshakeMessage offer = handshake;
        // The flag is reset so this connection handles one remote close (onRemoteClosed).
        handshakeSent.set(false);
        // The socket is opened off the calling thread; see DeckCoroutine kind 2.
        BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (Function2) new DeckCoroutine(this, offer, scope, targetHost, null));
    }

    public final void disconnect() {
        // The flag is cleared first so the send methods stop writing before the resources below
        // are released.
        connected = false;
        Job answerTimer = this.answerTimer;
        if (answerTimer != null) {
            answerTimer.cancel((CancellationException) null);
        }
        this.answerTimer = null;

        Job offerTimer = this.offerTimer;
        if (offerTimer != null) {
            offerTimer.cancel((CancellationException) null);
        }

        Channel<String> connection = this.peerConnection;
        if (connection != null) {
            connection.close(null);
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
        WebSocket output = this.output;

        this.socket = null;
        this.writer = null;
        this.output = null;

        String envelope = new MessageEnvelope("bye", "{}").toJson();

        // Send "bye" and close the connection off the calling thread.
        (new Thread(new SocketCloser(this, output, envelope, writer, socket), "signaling-bye")).start();

        // fallback runs only when the connection was not closed from the remote side.
        if (!this.wasClosedRemotely) {
            Function0<Object> listener = this.fallback;
            if (listener != null) {
                listener.invoke();
            }
        }
    }

    public final void onRemoteClosed(String reason) {
        // handshakeSent latches the remote close: only its first report is handled, until
        // connect() resets it. A room's handshake goes out under its own flag.
        if (handshakeSent.compareAndSet(false, true)) {
            Job answerTimer = this.answerTimer;
            if (answerTimer != null) {
                answerTimer.cancel((CancellationException) null);
            }
            // When timeoutHandler is set, it takes precedence and fallback is not called.
            if (this.timeoutHandler != null) {
                this.timeoutHandler.invoke(reason);
                return;
            }
            if (this.wasClosedRemotely) {
                return;
            }
            Function0<Object> listener = this.fallback;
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
                Function2<Object, Object, Object> cb = this.callback;
                if (cb != null) {
                    cb.invoke((int)timeoutMs.doubleValue(), attempt);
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
            WebSocket output = this.output;
            if (output != null) {
                output.send(data + "\n");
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
