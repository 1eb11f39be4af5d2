/*
 * Makes a coroutine context element, stored under ColorUtils.INTERCEPTOR_KEY, that is also a
 * ContinuationInterceptor. Lookups and removals accept the plain key or a NestedDelegate key such
 * as KEY. For a NestedDelegate key, its listener is applied to this element, and a non-null result
 * decides a match. dispatch sends work to DefaultDispatchers.DEFAULT unless a subclass overrides
 * it. limitedParallelism checks the count and wraps this element in a LimitedDispatcher.
 */
package unnamed;

public abstract class AbstractElementContext extends AbstractCoroutineContextElement implements ContinuationInterceptor {
    public static final NestedDelegate KEY = new NestedDelegate(ColorUtils.INTERCEPTOR_KEY, new ActionHandler((byte) 10));

    public AbstractElementContext() {
        super(ColorUtils.INTERCEPTOR_KEY);
    }

    @Override
    public final ContinuationInterceptor get(CoroutineContextKey key) {
        // Calling getClass throws NullPointerException on a null key before any matching is tried.
        key.getClass();
        if (key instanceof NestedDelegate) {
            NestedDelegate nestedDelegate = (NestedDelegate) key;
            CoroutineContextKey key2 = this.key;
            // A NestedDelegate matches only if this element's key is that delegate itself or its
            // delegate field.
            if (key2 != nestedDelegate && nestedDelegate.delegate != key2) {
                return null;
            }
            ContinuationInterceptor continuationInterceptor = (ContinuationInterceptor) nestedDelegate.listener.invoke(this);
            if (continuationInterceptor != null) {
                return continuationInterceptor;
            }
            return null;
        }
        if (ColorUtils.INTERCEPTOR_KEY == key) {
            return this;
        }
        return null;
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContextKey key) {
        key.getClass();
        if (key instanceof NestedDelegate) {
            NestedDelegate nestedDelegate = (NestedDelegate) key;
            CoroutineContextKey key2 = this.key;
            if (key2 == nestedDelegate || nestedDelegate.delegate == key2) {
                // Removing a matching nested key empties the context only when the listener yields
                // an interceptor; otherwise this element stays.
                return ((ContinuationInterceptor) nestedDelegate.listener.invoke(this)) != null ? EmptyCoroutineContext.INSTANCE : this;
            }
            return this;
        }
        return ColorUtils.INTERCEPTOR_KEY == key ? EmptyCoroutineContext.INSTANCE : this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '@' + CompatUtils.hexIdentityHash(this);
    }

    public void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        DefaultDispatchers.DEFAULT.dispatch(coroutineContext, runnable);
    }

    public boolean isDispatchNeeded(CoroutineContext coroutineContext) {
        return !(this instanceof UnconfinedDispatcher);
    }

    public AbstractElementContext limitedParallelism(int i) {
        SystemBarsController.checkParallelism(i);
        return new LimitedDispatcher(this, i);
    }
}
