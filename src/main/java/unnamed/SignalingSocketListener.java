/*
 * Handles the events of one signaling room WebSocket. It shares state with its SignalingClient
 * (connected flag, current output socket, config and close flags, callbacks) and, through the
 * atomic fields, with handshake retry jobs. onOpen marks the client connected and starts a
 * HandshakeRetryJob. Incoming messages can close the session when the host is gone, trigger the
 * handshake on "ready", retry on peer_unavailable, or be passed to the UdpTarget. Failures and
 * closes report an error, mark the client disconnected and call its fallback unless it was closed
 * remotely.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.obvolia.anydisplay.protocol.CameraViewProtocol;
import net.obvolia.anydisplay.protocol.HandshakeMessage;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

public final class SignalingSocketListener extends WebSocketListener {
    public final String roomId;
    public final SignalingClient signaler;
    public final CoroutineScope scope;
    public final AtomicBoolean connected;
    public final HandshakeMessage handshake;
    public final AtomicInteger retryCount;
    public final AtomicBoolean retryInProgress;
    public final UdpTarget callbacks;

    public SignalingSocketListener(String roomId, SignalingClient signaler, CoroutineScope scope,
                                   AtomicBoolean connected, HandshakeMessage handshake,
                                   AtomicInteger retryCount, AtomicBoolean retryInProgress,
                                   UdpTarget callbacks) {
        this.roomId = roomId;
        this.signaler = signaler;
        this.scope = scope;
        this.connected = connected;
        this.handshake = handshake;
        this.retryCount = retryCount;
        this.retryInProgress = retryInProgress;
        this.callbacks = callbacks;
    }

    @Override
    public final void onFailure(WebSocket socket, Throwable throwable, Response response) {
        StringBuilder sb = new StringBuilder("Remote room socket failed (connected=");
        sb.append(this.signaler.connected);
        sb.append(", http=");
        sb.append(response != null ? Integer.valueOf(response.code()) : null);
        sb.append(")");
        Log.w("SignalingClient", sb.toString(), throwable);
        // Once handshakeSent is set, failures are ignored entirely, and the connected flag and
        // callbacks are left untouched.
        if (this.signaler.handshakeSent.get()) {
            return;
        }
        // HTTP 401 or 403 is reported as an authorization failure. Other failures prefer
        // spareBusyListener and report an error message only when the client is not connected.
        if ((response != null && response.code() == 401) || (response != null && response.code() == 403)) {
            Function1<Object, Object> cb = this.signaler.extraBackAction;
            if (cb != null) {
                cb.invoke("Remote connection authorization failed");
            }
        } else if (!this.signaler.wasClosedRemotely) {
            Function0<Object> connectCb = this.signaler.spareBusyListener;
            if (connectCb != null) {
                connectCb.invoke();
            } else if (!this.signaler.connected) {
                Function1<Object, Object> cb = this.signaler.extraBackAction;
                if (cb != null) {
                    // The throwable's own message is used when present, otherwise a generic text.
                    String message = throwable.getMessage();
                    if (message == null) {
                        message = "Remote connection failed";
                    }
                    cb.invoke(message);
                }
            }
        }
        // The flag is cleared only after the branches above have read it.
        this.signaler.connected = false;
        if (!this.signaler.wasClosedRemotely) {
            Function0<Object> fallback = this.signaler.fallback;
            if (fallback != null) {
                fallback.invoke();
            }
        }
    }

    @Override
    public final void onMessage(WebSocket socket, String text) {
        socket.getClass();
        // Messages from a socket that is no longer the client's output are dropped, so a replaced
        // socket cannot affect the current session.
        if (this.signaler.output != socket) {
            return;
        }
        this.signaler.lastActivityMs = System.currentTimeMillis();
        String payload = text;
        Object parsed;
        try {
            // If parsing fails, json, type and code stay null. Unparsable text can therefore still
            // reach the host-gone check and then onUnknownMessage.
            parsed = new JSONObject(StringsKt.trim(payload).toString());
        } catch (Throwable t) {
            parsed = ResultKt.createFailure(t);
        }
        JSONObject json = parsed instanceof Result.Failure ? null : (JSONObject) parsed;
        String type = json != null ? json.optString("type") : null;
        String code = json != null ? json.optString("code") : null;
        CameraViewProtocol protocol = CameraViewProtocol.INSTANCE;
        if (protocol.isHostGoneControl(type, code, this.signaler.configReceived)) {
            this.signaler.onRemoteClosed("peer-unavailable");
            return;
        }
        if (Intrinsics.areEqual(type, "ready")) {
            SignalingClient.sendHandshakeOnce(this.connected, this.handshake, socket);
            return;
        }
        // type can equal "error" only when parsing succeeded, so json is non-null here.
        if (Intrinsics.areEqual(type, "error") && Intrinsics.areEqual(json.optString("code"), "peer_unavailable")) {
            // A retry needs no config yet, the connected atomic set and fewer than five earlier
            // retries. compareAndSet lets only the caller that flips retryInProgress launch a job,
            // so simultaneous errors start just one. Once five retries have been counted, further
            // peer_unavailable errors are swallowed.
            if (!this.signaler.configReceived && this.connected.get() && this.retryCount.get() < 5
                    && this.retryInProgress.compareAndSet(false, true)) {
                this.retryCount.incrementAndGet();
                BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        new HandshakeRetryJob(this.retryInProgress, this.signaler, socket, this.handshake, null));
            }
            return;
        }
        this.callbacks.onUnknownMessage(payload);
    }

    @Override
    public final void onOpen(WebSocket socket, Response response) {
        // The client is marked connected before the handshake job is launched.
        this.signaler.connected = true;
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new HandshakeRetryJob(this.signaler, socket, this.connected, this.handshake, null));
    }

    @Override
    public final void onClosing(WebSocket socket, int code, String reason) {
        socket.getClass();
        // As in onFailure, nothing is done once handshakeSent is set.
        if (this.signaler.handshakeSent.get()) {
            return;
        }
        // A normal closure (1000) of the current session once connected and configured is treated as
        // the room closing, not as a failure.
        if (this.signaler.connected && this.signaler.configReceived
                && this.signaler.output == socket && code == 1000) {
            this.signaler.onRemoteClosed("room-closed");
            return;
        }
        this.signaler.connected = false;
        // Close code 1008 is reported as an authorization failure before the fallback runs.
        if (code == 1008) {
            Function1<Object, Object> cb = this.signaler.extraBackAction;
            if (cb != null) {
                cb.invoke("Remote connection authorization failed");
            }
        }
        if (!this.signaler.wasClosedRemotely) {
            Function0<Object> fallback = this.signaler.fallback;
            if (fallback != null) {
                fallback.invoke();
            }
        }
    }
}
