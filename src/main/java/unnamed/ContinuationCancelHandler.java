package unnamed;

/**
 * Resumes the held continuation with the unit value when cancellation arrives. The cause is
 * ignored, and isRemovable returns false.
 */
public final class ContinuationCancelHandler extends CancellationNode {
    public final ContinuationHolder continuation;

    public ContinuationCancelHandler(ContinuationHolder continuation) {
        super();
        this.continuation = continuation;
    }

    @Override
    public final boolean isRemovable() {
        return false;
    }

    @Override
    public final void onCancelled(Throwable cause) {
        this.continuation.resume(UnitValue.INSTANCE);
    }
}
