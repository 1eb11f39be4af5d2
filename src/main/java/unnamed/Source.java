/*
 * Closeable source declaring a Timeout and a read taking a count and a Buffer.
 */
package unnamed;

import okio.Buffer;
import okio.Timeout;
import java.io.Closeable;

public interface Source extends Closeable {
    Timeout timeout();

    long read(long byteCount, Buffer buffer2);
}
