/*
 * Sink interface: write2 takes byteCount bytes from an okio Buffer, and close and flush declare no
 * checked exception.
 */
package unnamed;

import okio.Buffer;
import okio.Timeout;
import java.io.Closeable;
import java.io.Flushable;

/**
 * Receives bytes taken from a Buffer2.
 */

public interface MediaSink extends Closeable, Flushable {
    void write2(long byteCount, Buffer source);

    Timeout getOutput();

    @Override
    void flush();

    @Override
    void close();
}
