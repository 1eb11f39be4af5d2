// Kinds of another version of the app that R8 had merged into DispatchTask: one cancels a
// StreamSession's pending job, one flips a pad's stick diagonals in TouchPadEditor (kept out with
// RemoteControlOverlay, its only caller). StreamSession, KeyTarget and StickDirections exist
// nowhere. Moved here unchanged from DispatchTask.java; kept out of the build (not-built.txt).
package unnamed;

    case 9:
    {
      TouchPadEditor editor = (TouchPadEditor)payload;
      Unit result = Unit.INSTANCE;
      KeyTarget selectedPad = editor.findSelectedPad();
      if (selectedPad != null)
      {
        StickDirections directions = selectedPad.directions;
        // A pad without directions gets a fresh StickDirections, so the toggle still has something
        // to flip.
        if (directions == null)
          directions = new StickDirections();
        // The copy swaps in directions whose enabled flag is inverted.
        KeyTarget updatedPad = KeyTarget.copy(selectedPad, null, null, 0.0F, 0.0F, 0.0F, 0.0F, null, null, StickDirections.copy(directions, null, null, null, null, !directions.enabled, 15), null, 0.0F, 3583);
        editor.replacePad(updatedPad, true);
        editor.rebuildEditor();
      }
      return result;
    }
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
