// Another copy of SendMessageTask (same kinds and messages, sent through a SignalingClient.send of
// another app version); nothing builds it. Kept out of the build (not-built.txt): SendMessageTask is
// the one built.
package unnamed;

import android.util.Log;

import net.obvolia.anydisplay.protocol.MessageEnvelope;

/**
 * Runnable that wraps its message in a MessageEnvelope whose kind is chosen by mode, serializes it
 * to JSON and sends it through the client.
 */
public final class SignalingSendTask implements Runnable {
    /**
     * 0 latency-ping, 1 client-stats, 2 deck-page-select, 3 webcam-status, 4 deck-icon-request, 5
     * deck-press, 6 deck-profile-select, 7 desktop-input; any other value sends camera-select.
     */
    public final byte mode;
    public final SignalingClient client;
    public final String message;

    public SignalingSendTask(SignalingClient client, String message, byte mode) {
        this.mode = mode;
        this.client = client;
        this.message = message;
    }

    @Override
    public final void run() {
        byte mode = this.mode;
        String message = this.message;
        SignalingClient client = this.client;
        // The message string is used unchanged as the envelope payload in every case; only the
        // kind and the log text differ.
        switch (mode) {
            case 0:
                // Each send has its own try, so an exception from building, serializing or sending
                // is logged as a warning under the SignalingClient tag, and run returns normally
                // instead of throwing on the executing thread.
                try {
                    client.send(new MessageEnvelope("latency-ping", message).toJson());
                    // Breaking out of the switch from inside the try keeps a successful send from
                    // falling into the next case.
                    break;
                } catch (Exception exception) {
                    // The exception is passed to Log.w so that its stack trace is logged with the
                    // message.
                    Log.w("SignalingClient", "Failed to send latency ping", exception);
                    break;
                }
            case 1:
                try {
                    client.send(new MessageEnvelope("client-stats", message).toJson());
                    break;
                } catch (Exception exception) {
                    Log.w("SignalingClient", "Failed to send client stats", exception);
                    break;
                }
            case 2:
                try {
                    client.send(new MessageEnvelope("deck-page-select", message).toJson());
                    break;
                } catch (Exception exception) {
                    Log.w("SignalingClient", "Failed to send deck page select", exception);
                    break;
                }
            case 3:
                try {
                    client.send(new MessageEnvelope("webcam-status", message).toJson());
                    break;
                } catch (Exception exception) {
                    Log.w("SignalingClient", "Failed to send webcam status", exception);
                    break;
                }
            case 4:
                try {
                    client.send(new MessageEnvelope("deck-icon-request", message).toJson());
                    break;
                } catch (Exception exception) {
                    Log.w("SignalingClient", "Failed to send deck icon request", exception);
                    break;
                }
            case 5:
                try {
                    client.send(new MessageEnvelope("deck-press", message).toJson());
                    break;
                } catch (Exception exception) {
                    Log.w("SignalingClient", "Failed to send deck press", exception);
                    break;
                }
            case 6:
                try {
                    client.send(new MessageEnvelope("deck-profile-select", message).toJson());
                    break;
                } catch (Exception exception) {
                    Log.w("SignalingClient", "Failed to send deck profile select", exception);
                    break;
                }
            case 7:
                try {
                    client.send(new MessageEnvelope("desktop-input", message).toJson());
                    break;
                } catch (Exception exception) {
                    Log.w("SignalingClient", "Failed to send desktop input", exception);
                    break;
                }
            // Negative mode values and any value above 7 all land here.
            default:
                try {
                    client.send(new MessageEnvelope("camera-select", message).toJson());
                    break;
                } catch (Exception exception) {
                    Log.w("SignalingClient", "Failed to send camera select", exception);
                }
        }
    }
}
