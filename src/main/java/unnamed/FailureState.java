/*
 * Records a Throwable together with a handled flag kept as 0 or 1 in a volatile int. toString
 * prints the runtime class's simple name and the exception, e.g. FailureState[java.io.IOException:
 * closed].
 */
package unnamed;

public class FailureState {
    private volatile int _handled$volatile;
    public static final long _handled$volatile$FU;

    public final Throwable exception;

    static {
        try {
            // The field offset lets UnsafeAccess.unsafe reach the flag directly; rethrow passes a
            // lookup failure on unchanged, checked exceptions included.
            _handled$volatile$FU = UnsafeAccess.unsafe.objectFieldOffset(FailureState.class.getDeclaredField("_handled$volatile"));
        }
        catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public FailureState(Throwable exception, boolean handled) {
        this.exception = exception;
        this._handled$volatile = handled ? 1 : 0;
    }

    @Override
    public final String toString() {
        return new StringBuilder(this.getClass().getSimpleName()).append('[').append(this.exception).append(']').toString();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
