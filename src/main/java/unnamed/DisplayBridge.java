package unnamed;

import android.util.Log;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.protocol.MessageEnvelope;

public final class DisplayBridge {
    public final DisplayActivity activity;

    public DisplayBridge(DisplayActivity activity) {
        this.activity = activity;
    }

    /**
     * Hands a message for the given channel to the signaling client's executor.
     * Does nothing while no connected signaling client exists; failures are ignored.
     */
    public void postToChannel(String channel, String payload) {
        SignalingClient ws = activity.webrtcSession;
        if (ws == null || !ws.connected) return; // no channel yet — drop, don't throw
        try {
            // The envelope's type is the channel name; a failed write is only logged.
            ws.executor.execute(() -> {
                try {
                    ws.writeLine(new MessageEnvelope(channel, payload).toJson());
                } catch (Exception e) {
                    Log.w("SignalingClient", "Failed to send " + channel, e);
                }
            });
        } catch (Throwable ignored) {
        }
    }
}
