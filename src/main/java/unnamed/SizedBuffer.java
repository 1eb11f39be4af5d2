/*
 * A BufferBase of the given size with nothing added.
 */
package unnamed;

public final class SizedBuffer extends BufferBase {

    public SizedBuffer(int size) {
        super(size);
    }
}
