// Library code that R8 had merged into DispatchTask (okhttp releasing a call: its constructor and
// the default case of invoke), moved here unchanged from DispatchTask.java. Kept out of the build
// (not-built.txt): okhttp runs its own.
package unnamed;

  /**
   * Always uses kind 10, which has no case and so releases the call. The registry argument is not
   * stored.
   */
  public DispatchTask(CallRegistry registry, PendingCall call)
  {
    this.kind = 10;
    this.payload = call;
  }

    // Every kind without its own case, including 10, treats the payload as a PendingCall.
    default:
      CallRegistry.release((PendingCall)payload);
      return Unit.INSTANCE;
