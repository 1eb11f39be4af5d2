/*
 * Ends a connection over whichever channels are set. It sends a closing message on the WebSocket
 * and then on the writer, closes the raw socket, and finally closes the WebSocket with code 1000.
 * Each step has its own try, so a failure in one does not skip the rest, and every error is
 * ignored.
 */
package unnamed;

import java.io.BufferedWriter;
import java.net.Socket;

import okhttp3.WebSocket;

public final class SocketCloser implements Runnable {
    public final WebSocket webSocket;
    public final String message;
    public final BufferedWriter writer;
    public final Socket socket;

    public SocketCloser(SignalingClient client, WebSocket webSocket, String message, BufferedWriter writer, Socket socket) {
        this.webSocket = webSocket;
        this.message = message;
        this.writer = writer;
        this.socket = socket;
    }

    @Override
    public final void run() {
        WebSocket ws = webSocket;
        String closeMsg = message;
        BufferedWriter w = writer;
        Socket sock = socket;
        if (ws != null) {
            try {
                // The WebSocket copy gets a trailing newline, so both channels carry the message
                // as a line.
                ws.send(closeMsg + "\n");
            } catch (Throwable ignored) {
            }
        }
        if (w != null) {
            try {
                // Locking the writer keeps this line from interleaving with other writes that lock
                // the same writer.
                synchronized (w) {
                    w.write(closeMsg);
                    w.newLine();
                    w.flush();
                }
            } catch (Throwable ignored) {
            }
        }
        if (sock != null) {
            try {
                sock.close();
            } catch (Throwable ignored) {
            }
        }
        if (ws != null) {
            try {
                // Closing last lets the earlier send go out first, because OkHttp transmits queued
                // messages before the close frame.
                ws.close(1000, "client disconnect");
            } catch (Throwable ignored) {
            }
        }
    }
}
