/*
 * Continuation for RelayApiClient.fetchRoomSecret: on resume it keeps the result, sets label's
 * sign bit to mark a resumption, and calls fetchRoomSecret again with itself.
 */
package unnamed;

public final class SuspendContinuation extends ContinuationWrapper {
  public Object result;
  public int label;
  public final RelayApiClient owner;
  
  public SuspendContinuation(RelayApiClient r, ContinuationWrapper $completion) {
    super($completion);
    this.owner = r;
  }
  
  @Override
  public final Object invokeSuspend(Object $result) {
    this.result = $result;
    this.label |= Integer.MIN_VALUE;
    return this.owner.fetchRoomSecret(this);
  }
}
