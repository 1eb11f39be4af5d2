/*
 * Gives a readable description of a cancellation handler whose stored target is read according to
 * kind: 0 is a scheduled future, 1 is a user-supplied back action, and any other value is a
 * disposable.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public final class CancelHandlerWrapper implements CancellationHandler {
    public final byte kind;
    public final Object target;

    public CancelHandlerWrapper(Object obj, byte kind) {
        this.kind = kind;
        this.target = obj;
    }

    public final String toString() {
        // Each branch casts target, so kind must match the stored object's type, or toString
        // throws ClassCastException.
        byte i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                return "CancelFutureOnCancel[" + ((ScheduledFuture) obj) + ']';
            case 1:
                return "CancelHandler.UserSupplied[" + ((BackAction) obj).getClass().getSimpleName() + '@' + CompatUtils.hexIdentityHash(this) + ']';
            default:
                return "DisposeOnCancel[" + ((Disposable) obj) + ']';
        }
    }
}
