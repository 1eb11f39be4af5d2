/*
 * Extends MediaSink and WritableByteChannel with write methods that return the sink itself, so
 * calls can be chained, and exposes its underlying okio Buffer.
 */
package unnamed;

import okio.Buffer;
import okio.ByteString;
import java.nio.channels.WritableByteChannel;

public interface BufferSink extends MediaSink, WritableByteChannel {

    BufferSink writeLong(long value);

    BufferSink emitCompleteSegments();

    @Override
    void flush();

    Buffer buffer();

    BufferSink writeUtf8(String string);

    BufferSink writeByteString(ByteString byteString);

    BufferSink write(byte[] source);

    BufferSink writeByte(int value);

    BufferSink writeInt(int value);

    BufferSink writeShort(int value);
}
