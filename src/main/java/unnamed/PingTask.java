/*
 * Periodic task that sends a WebSocket ping over dd0's writer, or reports a timeout when the
 * previous run's ping is still outstanding, and returns pingIntervalNanos on every run.
 */
package unnamed;

import java.io.IOException;
import java.net.SocketTimeoutException;

public final class PingTask extends no0 {
   public final dd0 connection;
   public final long pingIntervalNanos;

   public PingTask(final String s, final dd0 webSocket, final long n) {
      super(s, true);
      this.connection = webSocket;
      this.pingIntervalNanos = n;
   }

   @Override
   public final long a() {
      final dd0 webSocket = this.connection;
      sendPing: {
         gx0 writer;
         int sentPings;
         // Flags and counters are read and updated under the connection's lock; the failure report
         // and the frame write happen after the lock is released.
         synchronized(webSocket) {
            if (webSocket.t) {
               // A set t flag or a null writer skips the send, and the interval is still returned.
               break sendPing;
            }
            writer = webSocket.j_2;
            if (writer == null) {
               break sendPing;
            }
            int n;
            // If v is still set from an earlier run, failure is reported instead of pinging; with
            // u = 3 the message says "after 2 successful ping/pongs".
            if (webSocket.v) {
               n = webSocket.u;
            } else {
               n = -1;
            }
            sentPings = n;
            webSocket.u = webSocket.u + 1;
            webSocket.v = true;
         }
         if (sentPings != -1) {
            webSocket.d(new SocketTimeoutException("sent ping but didn't receive pong within " + webSocket.c + "ms (after " + (sentPings - 1) + " successful ping/pongs)"), (u80)null);
         }
         else {
            try {
               // the write below can throw IOException without declaring it
               if (false) {
                  throw (IOException) null;
               }
               // Opcode 9 is the WebSocket ping frame, sent with the fb.d payload.
               writer.g(9, fb.d);
            }
            catch (IOException ex) {
               webSocket.d(ex, (u80)null);
            }
         }
      }
      return this.pingIntervalNanos;
   }
}
