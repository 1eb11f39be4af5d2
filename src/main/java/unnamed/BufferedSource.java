/*
 * Declares reads on top of qm0 and ReadableByteChannel: single bytes, short, int and long values,
 * decimal longs, byte strings, UTF-8 or charset-decoded text and lines, plus require, skip and
 * select over r90 options.
 */
package unnamed;

import java.io.EOFException;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public abstract interface BufferedSource extends qm0, ReadableByteChannel {
   void readFullyTo(long byteCount, wa sink) throws EOFException;

   fb readByteString(long byteCount);

   String readUtf8Line() throws EOFException;

   String readUtf8(long row) throws EOFException;

   int select(r90 options);

   void require(long byteCount);

   byte readByte();

   void readFully(byte[] sink) throws EOFException;

   int readInt();

   long readLong() throws EOFException;

   short readShort();

   void skip(long byteCount);

   long readDecimalLong() throws EOFException;

   String readString(Charset charset);
}
