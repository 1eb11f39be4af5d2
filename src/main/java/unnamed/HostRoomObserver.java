package unnamed;

import android.util.Log;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Turns host room connection events into work on the controller's work scope. Only the open event
 * is handled in place.
 */
public final class HostRoomObserver extends WebSocketListener {
    public final IncomingRequestState room;
    public final CameraShareHost controller;

    public HostRoomObserver(IncomingRequestState room, CameraShareHost controller) {
        this.room = room;
        this.controller = controller;
    }

    @Override
    public final void onClosed(WebSocket hubConnection, int viewerCount, String str) {
        // Close, closing and failure all end the session from the work scope and differ only in
        // the reason.
        endRoom("room-closed");
    }

    @Override
    public final void onClosing(WebSocket hubConnection, int code, String str) {
        endRoom("room-closed");
    }

    @Override
    public final void onFailure(WebSocket hubConnection, Throwable th, Response response) {
        Log.w("CameraShareHost", "host room failed", th);
        endRoom("room-failed");
    }

    @Override
    public final void onMessage(WebSocket hubConnection, String clientId) {
        // Each incoming message is handled on its own in the work scope, in arrival order.
        CameraShareHost controller = this.controller;
        IncomingRequestState room = this.room;
        BuildersKt.launch(controller.workScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> {
            new CameraRoomHandler(controller, room, clientId).handle();
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onOpen(WebSocket hubConnection, Response response) {
        // Opening only logs the room id and starts no task.
        Log.i("CameraShareHost", "host room open: " + this.room.request.getRoomId());
    }

    // The room is gone, so the session ends without a "bye".
    private void endRoom(String reason) {
        CameraShareHost controller = this.controller;
        IncomingRequestState room = this.room;
        BuildersKt.launch(controller.workScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> {
            controller.closeSession(room, reason, false);
            return Unit.INSTANCE;
        });
    }
}
