/*
 * When notified of cancellation, this handler passes the parent job's completion on to the child
 * after continuation, or finishes the parent when no child is left to wait for. The lookup runs
 * twice, before and after the finishing state's node list is closed with marker 2. Only when
 * neither lookup finds a child that waitForChild accepts is the final state computed from value
 * and passed to completeWith.
 */
package unnamed;

public final class CancelHandler extends h10 {
    public final ChildJobNode continuation;
    public final l10 owner;
    public final FinishingState slot;
    public final Object value;

    public CancelHandler(l10 parentJob, FinishingState finishingState, ChildJobNode childJobNode, Object obj) {
        this.owner = parentJob;
        this.slot = finishingState;
        this.continuation = childJobNode;
        this.value = obj;
    }

    @Override
    public void onCancellation(Throwable th) {
        ChildJobNode continuation;
        ChildJobNode nextChild;
        continuation = this.continuation;
        ChildJobNode childJobNode = continuation;
        nextChild = l10.nextChildNode(childJobNode);
        l10 parentJob = this.owner;
        FinishingState finishingState = this.slot;
        Object obj = this.value;
        // Wait for the next child; once the list is closed, look once more before finishing.
        if (nextChild == null || !parentJob.waitForChild(finishingState, nextChild, obj)) {
            finishingState.nodeList.closeList(new ListCloseMarker(2), 2);
            ChildJobNode retryChild = l10.nextChildNode(childJobNode);
            if (retryChild == null || !parentJob.waitForChild(finishingState, retryChild, obj)) {
                parentJob.completeWith(parentJob.computeFinalState(finishingState, obj));
            }
        }
    }

    @Override
    public boolean isCancellable() {
        // Answers false unconditionally, so this handler reports itself as not cancellable.
        return false;
    }
}
