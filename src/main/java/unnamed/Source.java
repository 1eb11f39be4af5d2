package unnamed;

import java.io.Closeable;

public interface Source extends Closeable {
    Timeout timeout();

    /**
     * Returns a long count; note byteCount comes before the buffer.
     */
    long read(long byteCount, Buffer2 buffer2);
}
