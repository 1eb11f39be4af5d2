/*
 * Cancelled completion for a suspended task; a null cause becomes a CancellationException naming
 * the continuation, and the _resumed field starts at 0, its offset fetched once through Unsafe.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class ResumedCompletion extends AbstractJob {
  static {
    try {
      resumedOffset = UnsafeAccess.unsafe.objectFieldOffset(ResumedCompletion.class.getDeclaredField("_resumed$volatile"));
    } catch (Throwable undeclared$) {
      throw rethrow(undeclared$);
    }
  }

  public static final long resumedOffset;

  private volatile int _resumed$volatile;

  public ResumedCompletion(SuspendedTask continuation, Throwable th, boolean z) {
    super(th == null ? new CancellationException("Continuation " + continuation + " was cancelled normally") : th, z);
    this._resumed$volatile = 0;
  }

  /**
   * Throws any Throwable unchecked through a generic cast.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
    throw (T) th;
  }
}
