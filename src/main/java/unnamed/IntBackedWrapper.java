/*
 * Final IntBacked subclass whose constructor only forwards its int upward.
 */
package unnamed;

public final class IntBackedWrapper extends IntBacked {

    public IntBackedWrapper(int x) {
        super(x);
    }
}
