// Library code that R8 had merged into CompatUtils (kotlinx.coroutines internals, androidx
// collection/cardview/lifecycle/emoji2, material shapes), moved here unchanged from
// CompatUtils.java. Kept out of the build (not-built.txt): the app calls the real libraries.
package unnamed;

    /**
     * One shared instance that callers can use as a common lock or marker object.
     */
    public static final LockObject LOCK = new LockObject();

    // Looks up the key by hash, then scans neighbours with the same hash for an equal key.
    public static final int indexOf(HashedArray set, Object key, int hash) {
        // Reading size once keeps both scans below bounds taken at the same moment; an empty set
        // returns -1 (that is ~0) without touching the hash array.
        int size = set.size;
        if (size == 0) {
            return -1;
        }
        int index;
        try {
            // The search runs over the sorted hash array. An out-of-range index during the search
            // means the arrays changed underneath this call, so it is reported as a
            // ConcurrentModificationException.
            index = binarySearchInts(size, hash, set.hashes);
        } catch (IndexOutOfBoundsException e) {
            throw new ConcurrentModificationException();
        }
        // A negative index from the search is returned unchanged. A hit whose stored key is equal
        // ends the lookup at once.
        if (index < 0 || CommonUtils.areEqual(key, set.array[index])) {
            return index;
        }
        int end;
        // Several keys can share one hash, so the forward scan walks the run of equal hashes after
        // the hit. It leaves end on the first slot past that run.
        for (end = index + 1; end < size && set.hashes[end] == hash; end++) {
            if (CommonUtils.areEqual(key, set.array[end])) {
                return end;
            }
        }
        // The backward scan covers the part of the run before the first hit, stopping at index 0
        // or at a different hash.
        index--;
        for (; index >= 0 && set.hashes[index] == hash; index--) {
            if (CommonUtils.areEqual(key, set.array[index])) {
                return index;
            }
        }
        // The hash is present but the key is not, so the complement of the slot after the run is
        // returned. For example, with hashes [3,5,5,7] and hash 5, end stops at 3 and the result
        // is ~3 = -4, which encodes insertion point 3.
        return ~end;
    }

    public static DisposableTask scheduleDelayed(long delayMillis, Runnable task, CoroutineContext context) {
        return DelayExecutor.INSTANCE.schedule(delayMillis, task, context);
    }

    public static final boolean isUnresolved(Object node) {
        return node == Collections2.UNRESOLVED;
    }

    public static LaunchedCoroutine launch(CoroutineScope scope, CoroutineContext context, Function2 block, int flags) {
        // Bit 1 of flags drops the given context in favour of EmptyContext. For example, flags 2
        // gives 2&1 = 0, so the context passed in is still used.
        CoroutineContext requested = (flags & 1) != 0 ? EmptyContext.INSTANCE : context;
        CoroutineContext merged = mergeContexts(scope.getCoroutineContext(), requested, true);
        Dispatcher dispatcher = DispatcherRegistry.IO;
        // The IO dispatcher is added only when the merged context has no interceptor and is not
        // that dispatcher itself. An interceptor already in the scope or in the requested context
        // wins.
        CoroutineContext ctx = merged != dispatcher && merged.get(ContextKeys.INTERCEPTOR) == null
                ? merged.plus(dispatcher) : merged;
        LaunchedCoroutine coroutine = new LaunchedCoroutine(ctx, true);
        coroutine.start(CoroutineStart.DEFAULT, coroutine, block);
        return coroutine;
    }

    public static void applyCardElevation(ValueHolder holder, float elevation) {
        CardBackground background = (CardBackground) holder.first;
        CardDelegate cardView = (CardDelegate) holder.second;
        boolean useCompatPadding = cardView.getUseCompatPadding();
        boolean preventCornerOverlap = cardView.getPreventCornerOverlap();
        // The background is rebuilt and redrawn only when elevation or one of the two card flags
        // differs from what it already holds. This avoids redundant invalidation.
        if (elevation != background.padding || background.insetForPadding != useCompatPadding
                || background.insetForRadius != preventCornerOverlap) {
            background.padding = elevation;
            background.insetForPadding = useCompatPadding;
            background.insetForRadius = preventCornerOverlap;
            background.updateBounds(null);
            background.invalidateSelf();
        }
        // Without compat padding the holder gets zero padding. Otherwise the padding is recomputed
        // from the stored padding and radius.
        if (!cardView.getUseCompatPadding()) {
            holder.setPadding(0, 0, 0, 0);
            return;
        }
        CardBackground current = (CardBackground) holder.first;
        float padding = current.padding;
        float radius = current.radius;
        // Rounding up keeps the shadow inside the padding. A computed 2.3 becomes 3 pixels.
        int horizontal = (int) Math.ceil(CardPadding.horizontal(padding, radius, cardView.getPreventCornerOverlap()));
        int vertical = (int) Math.ceil(CardPadding.vertical(padding, radius, cardView.getPreventCornerOverlap()));
        holder.setPadding(horizontal, vertical, horizontal, vertical);
    }

    public static void updateParentElevation(View view, MaterialShapeState drawable) {
        ElevationOverlayConfig elevationOverlay = drawable.shapeState.elevationOverlay;
        if (elevationOverlay != null && elevationOverlay.enabled) {
            ViewParent parent = view.getParent();
            float parentElevation = 0.0F;
            // Elevations of every View ancestor are summed up to the first non-View parent. For
            // example, parents at 4 and 2 give 6.
            for (; parent instanceof View; parent = parent.getParent()) {
                View parentView = (View) parent;
                parentElevation += parentView.getElevation();
            }
            ShapeState state = drawable.shapeState;
            // The shape is recomputed only when the summed parent elevation actually changed.
            if (state.parentAbsoluteElevation != parentElevation) {
                state.parentAbsoluteElevation = parentElevation;
                drawable.updateShape();
            }
        }
    }

    public static final String toDebugString(Continuation continuation) {
        if (continuation instanceof DispatchedContinuation) {
            return ((DispatchedContinuation) continuation).toString();
        }
        Object result;
        try {
            // Building the string calls the continuation's own toString, which may throw. The
            // throwable is therefore captured as a Failure instead of propagating.
            result = continuation + "@" + hexIdentityHash(continuation);
        } catch (Throwable e) {
            result = new Failure(e);
        }
        // If building the string failed, the fallback uses the class name plus the identity hash,
        // which avoids calling toString again.
        return (String) (Results.exceptionOrNull(result) != null
                ? new StringBuilder(continuation.getClass().getName()).append('@').append(hexIdentityHash(continuation))
                        .toString()
                : result);
    }

    // Finds the nearest undispatched coroutine in the caller chain and stores the thread context in it.
    public static final UndispatchedCoroutine updateUndispatchedCompletion(Continuation continuation,
            CoroutineContext context, Object oldValue) {
        UndispatchedCoroutine undispatched = null;
        // Without a StackFrame continuation and the marker key in the context, nothing is searched
        // and null is returned.
        if (continuation instanceof StackFrame && context.get(UndispatchedMarker.KEY) != null) {
            StackFrame frame = (StackFrame) continuation;
            // The walk follows caller frames. It stops at a DispatchedCoroutine, at the end of the
            // chain, or at the first UndispatchedCoroutine.
            while (!(frame instanceof DispatchedCoroutine)) {
                frame = frame.getCallerFrame();
                if (frame == null) {
                    break;
                }
                if (frame instanceof UndispatchedCoroutine) {
                    undispatched = (UndispatchedCoroutine) frame;
                    break;
                }
            }
            if (undispatched != null) {
                undispatched.saveThreadContext(context, oldValue);
            }
            return undispatched;
        }
        return undispatched;
    }

    public static final Object withContext(CoroutineContext context, Function2 block, Continuation continuation) {
        try {
            CoroutineContext oldContext = continuation.getContext();
            CoroutineContext newContext;
            // When the fold with operation 2 yields false, the contexts are simply added.
            // Otherwise they go through mergeContexts with isNewCoroutine false.
            if (!(Boolean) context.fold(Boolean.FALSE, new FoldOperation((byte) 2))) {
                newContext = oldContext.plus(context);
            } else {
                newContext = mergeContexts(oldContext, context, false);
            }
            JobHandle job = (JobHandle) newContext.get(ContextKeys.JOB);
            // A job that is no longer active in the resulting context aborts the call with its
            // cancellation exception before the block starts.
            if (job != null && !job.isActive()) {
                throw job.getCancellationException();
            }
            Object result;
            // An unchanged context runs the block directly in a ScopeCoroutine on the current
            // thread.
            if (newContext == oldContext) {
                ScopeCoroutine coroutine = new ScopeCoroutine(continuation, newContext);
                result = CoroutineStarter.startUndispatched(coroutine, coroutine, block);
            } else {
                ContextKeys interceptorKey = ContextKeys.INTERCEPTOR;
                // A different interceptor means the block must be resumed through the new
                // dispatcher. The caller either gets an already-finished result or suspends.
                if (!CommonUtils.areEqual(newContext.get(interceptorKey), oldContext.get(interceptorKey))) {
                    DispatchedCoroutine coroutine = new DispatchedCoroutine(continuation, newContext);
                    try {
                        CommonUtils.resumeCancellableWith(
                                CoroutineStarter.intercepted(((SuspendLambda) block).create(coroutine, coroutine)),
                                UnitValue.INSTANCE);
                    } catch (Throwable e) {
                        // Starting failed, so the coroutine is completed with the failure before
                        // the throwable is rethrown.
                        coroutine.resumeWith(new Failure(e));
                        throw e;
                    }
                    // Decision: 0 undecided, 1 suspended, 2 resumed.
                    Unsafe unsafe;
                    long offset;
                    // The loop races the block's completion. If completion set decision 2 first,
                    // its result is returned or its cause is thrown. Winning the swap from 0 to 1
                    // makes the caller suspend.
                    do {
                        unsafe = UnsafeAccess.UNSAFE;
                        offset = DispatchedCoroutine.DECISION_OFFSET;
                        int decision = unsafe.getIntVolatile(coroutine, offset);
                        if (decision != 0) {
                            if (decision == 2) {
                                result = ResultUtils.unboxState(coroutine.getState());
                                if (result instanceof CompletedExceptionally) {
                                    throw ((CompletedExceptionally) result).cause;
                                }
                                return result;
                            }
                            Logger.warn("Already suspended");
                            return null;
                        }
                    } while (!unsafe.compareAndSwapInt(coroutine, offset, 0, 1));
                    return CoroutineSingletons.COROUTINE_SUSPENDED;
                }
                // Same interceptor but a different context: the block starts undispatched. The
                // thread context is installed for the duration and restored in finally, even when
                // the block throws.
                UndispatchedCoroutine coroutine = new UndispatchedCoroutine(continuation, newContext);
                CoroutineContext coroutineContext = coroutine.context;
                Object oldValue = ResultUtils.updateThreadContext(coroutineContext, null);
                try {
                    result = CoroutineStarter.startUndispatched(coroutine, coroutine, block);
                } finally {
                    ResultUtils.restoreThreadContext(coroutineContext, oldValue);
                }
            }
            return result;
        } catch (Throwable thrown) {
            // Every throwable leaves through rethrow, so checked exceptions pass unchanged.
            throw rethrow(thrown);
        }
    }

    public static Coroutine launchCoroutine(CoroutineScope scope, Function2 block) {
        CoroutineContext merged = mergeContexts(scope.getCoroutineContext(), EmptyContext.INSTANCE, true);
        Dispatcher dispatcher = DispatcherRegistry.IO;
        CoroutineContext ctx = merged != dispatcher && merged.get(ContextKeys.INTERCEPTOR) == null
                ? merged.plus(dispatcher) : merged;
        Coroutine coroutine = new Coroutine(ctx, true);
        coroutine.start(CoroutineStart.DEFAULT, coroutine, block);
        return coroutine;
    }

    public static ResultUtils createStrategy(int type) {
        // Type 1 gives a RoundedCornerShape; any other value, 0 included, gives a
        // TopLeftCornerShape.
        if (type != 0) {
            if (type != 1) {
                return new TopLeftCornerShape();
            }
            return new RoundedCornerShape();
        }
        return new TopLeftCornerShape();
    }

    public static final CoroutineContext mergeContexts(CoroutineContext leftContext, CoroutineContext rightContext,
            boolean isNewCoroutine) {
        Boolean initial = Boolean.FALSE;
        boolean leftHasCopyable = (Boolean) leftContext.fold(initial, new FoldOperation((byte) 2));
        boolean rightHasCopyable = (Boolean) rightContext.fold(initial, new FoldOperation((byte) 2));
        // When neither fold with operation 2 yields true, the contexts are combined with plain
        // plus.
        if (!leftHasCopyable && !rightHasCopyable) {
            return leftContext.plus(rightContext);
        }
        FoldOperation copyOperation = new FoldOperation((byte) 3);
        EmptyContext empty = EmptyContext.INSTANCE;
        // The left context is folded with operation 3 and the right one with operation 4, the
        // latter only when its own fold flagged it. The results are then added, so right-hand
        // elements override left-hand ones.
        return ((CoroutineContext) leftContext.fold(empty, copyOperation)).plus(
                (CoroutineContext) (rightHasCopyable ? rightContext.fold(empty, new FoldOperation((byte) 4))
                        : rightContext));
    }

    public static final LifecycleScope getOrCreateLazy(LifecycleOwner lifecycleOwner) {
        LifecycleRegistry lifecycle = lifecycleOwner.getLifecycle();
        AtomicReference scopeRef = lifecycle.scopeRef;
        // The outer loop exists for losing a race. If another thread stores a scope first, the
        // inner loop ends and the next pass returns that scope.
        while (true) {
            LifecycleScope existing = (LifecycleScope) scopeRef.get();
            if (existing != null) {
                return existing;
            }
            NeverRetryPolicy supervisor = new NeverRetryPolicy();
            CoroutineContext context = Collections2.createContext(supervisor, DispatcherDefaults.INSTANCE.DEFAULT);
            LifecycleScope created = new LifecycleScope(lifecycle, context);
            do {
                // Only the thread whose compare-and-set succeeds launches the BackgroundJob, so
                // the job starts once per lifecycle. Flags 2 keeps the DEFAULT dispatcher context.
                if (scopeRef.compareAndSet(null, created)) {
                    launch(created, DispatcherDefaults.INSTANCE.DEFAULT, new BackgroundJob(created, null, (byte) 9), 2);
                    return created;
                }
            } while (scopeRef.get() == null);
        }
    }

    public static final SegmentNode getSegment(Object node) {
        // The UNRESOLVED sentinel yields null after a warning. Any other node is cast, so a wrong
        // type throws ClassCastException.
        if (node != Collections2.UNRESOLVED) {
            return (SegmentNode) node;
        }
        Logger.warn("Does not contain segment");
        return null;
    }

    public abstract void onError(Throwable th);

    public abstract void handleEvent(FileUtils fileUtils);

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so checked throwables escape without a
        // throws clause. The RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
