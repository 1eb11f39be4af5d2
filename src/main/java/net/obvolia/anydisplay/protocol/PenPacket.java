/*
 * Encodes one pen event as a fixed 44-byte little-endian packet. It writes a 4-byte header of the
 * magic byte, two bytes of 1 and the payload length 40, then ids, bit masks, sanitized floats and
 * a timestamp.
 */
package net.obvolia.anydisplay.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kotlin.ranges.RangesKt;

public final class PenPacket {
    public static final int BUTTON_BARREL = 1;
    public static final int BUTTON_ERASER = 2;
    public static final int FLAG_COALESCED = 1;
    public static final int FLAG_IN_CONTACT = 16;
    public static final int FLAG_IN_RANGE = 8;
    public static final int FLAG_PREDICTED = 2;
    public static final int FLAG_PRIMARY = 4;
    public static final int HEADER_SIZE = 4;
    public static final PenPacket INSTANCE = new PenPacket();
    public static final byte MAGIC = (byte) 173;
    public static final byte MESSAGE_TYPE_EVENT = 1;
    public static final int PACKET_SIZE = 44;
    public static final int PAYLOAD_SIZE = 40;
    public static final byte PROTOCOL_VERSION = 1;

    private PenPacket() {
    }

    /**
     * NaN and infinities become 0 rather than a bound, and finite values are clamped, so x = 1.7
     * writes 1.0 and tiltX = -120 writes -90.
     */
    private final float safe(float value, float lo, float hi) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return 0.0f;
        }
        return RangesKt.coerceIn(value, lo, hi);
    }

    public final byte[] encode(PenPhase phase, PenTool tool, int buttons, int flags, float x, float y, float pressure, float tiltX, float tiltY, float azimuth, float twist, int toolSerial, boolean coalesced, boolean predicted, boolean primary, boolean inRange, boolean inContact, long timestampMs) {
        // The five booleans build the flag byte from the FLAG_ bit values, while the separate
        // flags argument is written unchanged as its own 16-bit field.
        int f = 0;
        if (predicted) {
            f = 0 | 2;
        }
        if (coalesced) {
            f |= 1;
        }
        if (primary) {
            f |= 4;
        }
        if (inRange) {
            f |= 8;
        }
        if (inContact) {
            f |= 16;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(PACKET_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(MAGIC);
        byteBuffer.put((byte) 1);
        byteBuffer.put((byte) 1);
        byteBuffer.put((byte) 40);
        byteBuffer.put(phase.getId());
        byteBuffer.put(tool.getId());
        // Only the low 8 bits of toolSerial and the low 16 of buttons and flags survive, so
        // toolSerial 300 is written as 44.
        byteBuffer.put((byte) (toolSerial & 255));
        byteBuffer.put((byte) (f & 255));
        byteBuffer.putShort((short) (buttons & 0xffff));
        byteBuffer.putShort((short) (flags & 0xffff));
        byteBuffer.putFloat(safe(x, 0.0f, 1.0f));
        byteBuffer.putFloat(safe(y, 0.0f, 1.0f));
        // Pressure is forced to 0 whenever inContact is false, whatever value was passed.
        byteBuffer.putFloat(inContact ? safe(pressure, 0.0f, 1.0f) : 0.0f);
        byteBuffer.putFloat(safe(tiltX, -90.0f, 90.0f));
        byteBuffer.putFloat(safe(tiltY, -90.0f, 90.0f));
        byteBuffer.putFloat(safe(azimuth, 0.0f, 6.2831855f));
        byteBuffer.putFloat(safe(twist, 0.0f, 6.2831855f));
        // Only the low 32 bits of the millisecond timestamp are kept, so this field wraps about
        // every 49.7 days.
        byteBuffer.putInt((int) (timestampMs & 4294967295L));
        byte[] array = byteBuffer.array();
        return array;
    }
}
