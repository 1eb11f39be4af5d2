/*
 * Job node whose invoke passes its own job to the stored ParentJob's childCancelled, and whose
 * childCancelled forwards a cause to its job.
 */
package unnamed;

public final class ChildJobNode extends JobNode implements ChildHandle {
  public final ParentJob parentJob;

  public ChildJobNode(ParentJob parentJob) {
    this.parentJob = parentJob;
  }

  @Override
  public final boolean childCancelled(Throwable cause) {
    return getJob().childCancelled(cause);
  }

  @Override
  public final boolean getHandlesException() {
    return true;
  }

  @Override
  public final void invoke(Throwable cause) {
    this.parentJob.childCancelled(getJob());
  }
}
