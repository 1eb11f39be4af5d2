// Parts of DisplayAction of another app version that nothing in the app builds, on members and
// types declared nowhere: the (tag, activity) constructor with its code 18 (the host-stopped
// teardown through InputController, RtcTask and RtcCallback; DisplayActionTask2's (String,
// DisplayActivity) constructor is the one built), codes 2 and 5 (maybeShowDrmNotice), 6 (the
// microphone and audio focus: updateMicrophone, audioEnabled, requestAudioFocus) and 9
// (DisplayEntry). Moved here unchanged from DisplayAction.java; kept out of the build
// (not-built.txt).
package unnamed;

    /**
     * The tag argument is ignored, and instances built here always take the code 18 branch.
     */
    public DisplayAction(String tag, DisplayActivity activity) {
        this.state = 18;
        this.activity = activity;
    }

            case 2:
                // Schedules a new code 5 action through the activity's runAction instead of
                // calling maybeShowDrmNotice directly.
                activity.runAction(new DisplayAction(activity, (byte) 5));
                return Unit.INSTANCE;
            case 5:
                activity.maybeShowDrmNotice();
                return Unit.INSTANCE;
            case 6:
                // Webcam mode refreshes the microphone; other modes ask for audio focus, but only
                // when audioEnabled is set.
                if (activity.isWebcamMode()) {
                    activity.updateMicrophone();
                } else if (activity.audioEnabled) {
                    activity.requestAudioFocus();
                }
                return Unit.INSTANCE;
            case 9:
                // Builds a "RemoteControl" entry whose handler carries code 7 and the same
                // activity.
                return new DisplayEntry("RemoteControl", new ActionHandler(activity, (byte) 7), null);
            case 18:
                // The hostStopped guard makes this teardown run at most once; a later run, or one
                // after finish has started, returns straight away.
                if (!activity.hostStopped && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.hostStopped = true;
                    activity.sessionEnded = true;
                    // Both jobs are cancelled and their fields cleared, so later code finds null
                    // and does not cancel them again.
                    Job first = activity.backgroundJob;
                    if (first != null) {
                        first.cancel((CancellationException) null);
                    }
                    activity.backgroundJob = null;
                    Job second = activity.sessionJob;
                    if (second != null) {
                        second.cancel((CancellationException) null);
                    }
                    activity.sessionJob = null;
                    Dialog dialog = activity.messageDialog;
                    if (dialog != null) {
                        // The dismiss listener is removed before dismiss(), so closing the dialog
                        // here does not trigger whatever that listener would do.
                        dialog.setOnDismissListener(null);
                    }
                    Dialog alert = activity.messageDialog;
                    if (alert != null) {
                        alert.dismiss();
                    }
                    activity.messageDialog = null;
                    InputController controller = activity.inputController;
                    // A released controller is skipped. Otherwise polling stops, enabled input is
                    // switched off and a false update is posted to its RTC session, and the
                    // controller is then reset.
                    if (controller != null && !controller.released) {
                        controller.handler.removeCallbacks(controller.pollRunnable);
                        if (controller.inputEnabled) {
                            controller.inputEnabled = false;
                            WebRtcSession session = controller.rtcSession;
                            RtcCallback callback = new RtcCallback((byte) 0);
                            session.getClass();
                            session.post(new RtcTask(session, false, callback));
                        }
                        controller.active = false;
                        // The overlay is redrawn hidden only if it is currently visible.
                        if (controller.overlay.visible) {
                            controller.overlay.update(false, controller.lastState);
                        }
                        controller.reset();
                    }
                    // The webcam sources stop and are released.
                    activity.releaseWebcam();
                    WebRtcSession rtc2 = activity.rtcSession;
                    if (rtc2 != null) {
                        rtc2.release();
                    }
                    DisplayActivityBinding binding = activity.binding;
                    // The binding must be set by this point; a null binding raises an error
                    // instead of changing the UI.
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // 0 is View.VISIBLE and 8 is View.GONE: the status overlay and exit button
                    // appear with the host-stopped text, and the progress view is hidden.
                    binding.statusOverlay.setVisibility(0);
                    DisplayActivityBinding binding2 = activity.binding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding2.progressView.setVisibility(8);
                    DisplayActivityBinding binding3 = activity.binding;
                    if (binding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding3.statusText.setText(R.string.cv_host_stopped);
                    DisplayActivityBinding binding4 = activity.binding;
                    if (binding4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding4.exitButton.setVisibility(0);
                    // The follow-up work runs asynchronously as ActivityTimeoutTask kind 2 on the
                    // activity's scope.
                    BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new ActivityTimeoutTask(activity, (byte) 2));
                }
                return Unit.INSTANCE;
