/*
 * Single accessor through which implementers hand out their coroutine context.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface ContextProvider {
    CoroutineContext getContext();
}
