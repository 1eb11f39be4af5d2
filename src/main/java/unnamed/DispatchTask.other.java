// A kind of another version of the app that R8 had merged into DispatchTask: it cancels a
// StreamSession's pending job. Nothing in this tree constructs it and StreamSession exists
// nowhere. Moved here unchanged from DispatchTask.java; kept out of the build (not-built.txt).
package unnamed;

    case 7:
    {
      StreamSession session = (StreamSession)payload;
      Cancellable pendingJob = session.pendingJob;
      if (pendingJob != null)
        pendingJob.cancel();
      // Both fields are cleared even when no job was pending.
      session.pendingJob = null;
      session.pendingResult = null;
      return Unit.INSTANCE;
    }
