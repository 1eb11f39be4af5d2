/*
 * Builds Handlers whose messages are asynchronous by reflectively calling the platform's static
 * Handler.createAsync. On class load it tries this once for the main looper and catches any
 * failure.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

public abstract class HandlerUtils
{
	private static volatile Choreographer choreographer;
	
	static
	{
		Object result;
		try
		{
			result = new AsyncHandler(createAsyncHandler(Looper.getMainLooper()), false);
		}
		catch (Throwable th)
		{
			result = new Failure(th);
		}
		AsyncHandler handler = (AsyncHandler)(result instanceof Failure ? null : result);
	}	
	
	public static final Handler createAsyncHandler(Looper looper)
	{
		try
		{
			// The receiver passed to invoke is null because createAsync is static; a missing
			// method or a failure inside the call lands in the catch below.
			Object t = Handler.class.getDeclaredMethod("createAsync", new Class[] { Looper.class }).invoke(null, looper);
			return (Handler)t;
		}
		catch (Throwable ex)
		{
			// sneakyThrow always throws, so this throw is never reached; it only lets the method
			// compile without a return.
			throw sneakyThrow(ex);
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
