package unnamed;

import android.util.Log;

/**
 * Turns host room connection events into work on the controller's I/O scope. Only the open event
 * is handled in place.
 */
public final class HostRoomObserver extends CodecNames {
    public final ShareSession2 room;
    public final CameraShareHost controller;

    public HostRoomObserver(ShareSession2 room, CameraShareHost controller) {
        this.room = room;
        this.controller = controller;
    }

    @Override
    public final void onClosed(DeviceHub hubConnection, int viewerCount, String str) {
        // Close, closing and failure all launch a HostRoomTask and differ only in its kind byte:
        // 1, 2 and 3.
        Coroutines.launch(this.controller.ioScope, null, new HostRoomTask(this.controller, this.room, null, (byte) 1), 3);
    }

    @Override
    public final void onClosing(DeviceHub hubConnection, String str) {
        Coroutines.launch(this.controller.ioScope, null, new HostRoomTask(this.controller, this.room, null, (byte) 2), 3);
    }

    @Override
    public final void onFailure(DeviceHub hubConnection, Throwable th, HubResponse response) {
        Log.w("CameraShareHost", "host room failed", th);
        Coroutines.launch(this.controller.ioScope, null, new HostRoomTask(this.controller, this.room, null, (byte) 3), 3);
    }

    @Override
    public final void onMessage(DeviceHub hubConnection, String clientId) {
        // Each incoming message launches its own HostPeerTask for the given client id.
        Coroutines.launch(this.controller.ioScope, null, new HostPeerTask(this.controller, this.room, clientId, null), 3);
    }

    @Override
    public final void onOpen(DeviceHub hubConnection, HubResponse response) {
        // Opening only logs the room id and starts no task.
        RoomLogger.logCode(8, this.room.session.getRoomId());
    }
}
