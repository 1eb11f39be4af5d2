/*
 * Runnable that sends one signalling message: it wraps the payload in a MessageEnvelope whose type
 * is chosen by kind, turns it into JSON and writes it as a line through the client. Every branch
 * catches any exception, logs a warning under the "SignalingClient" tag and returns. So a failed
 * send never escapes to the thread or executor running the task.
 */
package unnamed;

import android.util.Log;

import net.obvolia.anydisplay.protocol.MessageEnvelope;

public final class SendMessageTask implements Runnable {
    public final byte kind;
    public final SignalingClient client;
    public final String payload;

    public SendMessageTask(SignalingClient client, String payload, byte kind) {
        this.kind = kind;
        this.client = client;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Kinds 0 to 7 map to latency ping, client stats, deck page select, webcam status, deck
        // icon request, deck press, deck profile select and desktop input, in that order.
        switch (this.kind) {
            case 0:
                try {
                    this.client.writeLine(new MessageEnvelope("latency-ping", this.payload).toJson());
                    return;
                } catch (Exception e) {
                    Log.w("SignalingClient", "Failed to send latency ping", e);
                    return;
                }
            case 1:
                try {
                    this.client.writeLine(new MessageEnvelope("client-stats", this.payload).toJson());
                    return;
                } catch (Exception e) {
                    Log.w("SignalingClient", "Failed to send client stats", e);
                    return;
                }
            case 2:
                try {
                    this.client.writeLine(new MessageEnvelope("deck-page-select", this.payload).toJson());
                    return;
                } catch (Exception e) {
                    Log.w("SignalingClient", "Failed to send deck page select", e);
                    return;
                }
            case 3:
                try {
                    this.client.writeLine(new MessageEnvelope("webcam-status", this.payload).toJson());
                    return;
                } catch (Exception e) {
                    Log.w("SignalingClient", "Failed to send webcam status", e);
                    return;
                }
            case 4:
                try {
                    this.client.writeLine(new MessageEnvelope("deck-icon-request", this.payload).toJson());
                    return;
                } catch (Exception e) {
                    Log.w("SignalingClient", "Failed to send deck icon request", e);
                    return;
                }
            case 5:
                try {
                    this.client.writeLine(new MessageEnvelope("deck-press", this.payload).toJson());
                    return;
                } catch (Exception e) {
                    Log.w("SignalingClient", "Failed to send deck press", e);
                    return;
                }
            case 6:
                try {
                    this.client.writeLine(new MessageEnvelope("deck-profile-select", this.payload).toJson());
                    return;
                } catch (Exception e) {
                    Log.w("SignalingClient", "Failed to send deck profile select", e);
                    return;
                }
            case 7:
                try {
                    this.client.writeLine(new MessageEnvelope("desktop-input", this.payload).toJson());
                    return;
                } catch (Exception e) {
                    Log.w("SignalingClient", "Failed to send desktop input", e);
                    return;
                }
            // Any kind other than 0 to 7, negative values included, sends a camera-select message.
            default:
                try {
                    this.client.writeLine(new MessageEnvelope("camera-select", this.payload).toJson());
                    return;
                } catch (Exception e) {
                    Log.w("SignalingClient", "Failed to send camera select", e);
                    return;
                }
        }
    }
}
