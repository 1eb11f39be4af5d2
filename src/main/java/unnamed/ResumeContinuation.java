/*
 * Continuation for CameraShareHost.pollRequests: on resume it keeps the result, sets label's sign
 * bit to mark a resumption, and calls pollRequests again with itself.
 */
package unnamed;

public final class ResumeContinuation extends ContinuationWrapper {
  public Object result;
  public int label;
  public final CameraShareHost owner;
  
  public ResumeContinuation(CameraShareHost r, ContinuationWrapper $completion) {
    super($completion);
    this.owner = r;
  }
  
  @Override
  public final Object invokeSuspend(Object $result) {
    this.result = $result;
    this.label |= Integer.MIN_VALUE;
    return this.owner.pollRequests(this);
  }
}
