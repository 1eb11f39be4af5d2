package org.webrtc;

import java.nio.ByteBuffer;

/**
 * STAND-IN for the native WebRTC engine (org.webrtc of ch.threema:webrtc-android, not the real
 * library, whose native part can't load on this JVM): a frame with its buffer. The
 * stand-in's buffer is a plain I420 one (Y, U and V planes in memory), made by the capturer.
 */
public class VideoFrame {
    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotatedWidth() {
        return rotation % 180 == 0 ? buffer.getWidth() : buffer.getHeight();
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? buffer.getHeight() : buffer.getWidth();
    }

    public void retain() {
        buffer.retain();
    }

    public void release() {
        buffer.release();
    }

    public interface Buffer {
        int getWidth();

        int getHeight();

        I420Buffer toI420();

        void retain();

        void release();
    }

    public interface I420Buffer extends Buffer {
        ByteBuffer getDataY();

        int getStrideY();
    }

    /** Planes in memory; the luma of every pixel is the value it was made with. */
    public static final class PlainI420Buffer implements I420Buffer {
        private final int width;
        private final int height;
        private final ByteBuffer planes;
        private int references = 1;

        public PlainI420Buffer(int width, int height, byte luma) {
            this.width = width;
            this.height = height;
            planes = ByteBuffer.allocateDirect(width * height * 3 / 2);
            for (int i = 0; i < width * height; i++) {
                planes.put(i, luma);
            }
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public I420Buffer toI420() {
            retain();
            return this;
        }

        @Override
        public synchronized void retain() {
            references++;
        }

        @Override
        public synchronized void release() {
            references--;
        }

        @Override
        public ByteBuffer getDataY() {
            ByteBuffer y = planes.duplicate();
            y.limit(width * height);
            return y.slice();
        }

        @Override
        public int getStrideY() {
            return width;
        }
    }
}
