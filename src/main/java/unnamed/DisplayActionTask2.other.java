// Actions of another version of the app that R8 had merged into DisplayActionTask2 (a deferred
// action and its posting, audio focus/microphone, the no-session finish, the RemoteControl entry
// and a session restart): nothing in this tree constructs these codes and the members they call
// (runDeferredAction, updateAudioState, audioActive, requestAudioFocus, finishIfNoSession,
// DisplayEntry, restartSession, postToUiThread) exist nowhere. Moved here unchanged from
// DisplayActionTask2.java; kept out of the build (not-built.txt).
package unnamed;

            case 1:
                displayActivity.runDeferredAction();
                return Unit.INSTANCE;
            case 2:
                if (displayActivity.isCameraMode()) {
                    displayActivity.updateAudioState();
                } else if (displayActivity.audioActive) {
                    displayActivity.requestAudioFocus();
                }
                return Unit.INSTANCE;
            case 3:
                displayActivity.finishRequested = true;
                if (displayActivity.isRemoteSession()) {
                    displayActivity.reconnectRemote();
                } else {
                    displayActivity.finishIfNoSession();
                }
                return Unit.INSTANCE;
            case 5:
                return new DisplayEntry("RemoteControl", new DisplayEventHandler(displayActivity, (byte) 1), null);
            case 20:
                displayActivity.restartSession(displayActivity.isPrivacyMode(), true);
                return Unit.INSTANCE;
            case 22:
                // Action 1 is posted to the UI thread rather than run inline.
                displayActivity.postToUiThread(new DisplayActionTask2(displayActivity, (byte) 1));
                return Unit.INSTANCE;
