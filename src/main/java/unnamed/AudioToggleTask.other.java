// The rest of AudioToggleTask's mute kind as another version of the app had it (its PCM player
// audioEngine, and in camera mode the camera view recorder's talkback state remoteInput with
// RecorderState/AudioOutput, else updateAudioRouting): those members and types exist nowhere in
// this tree, whose mute kind sets the WebRTC microphone only. Moved here unchanged from
// AudioToggleTask.java; kept out of the build (not-built.txt).
package unnamed;

                PcmAudioPlayer pcmAudioPlayer = displayActivity.audioEngine;
                if (pcmAudioPlayer != null) {
                    // The player is muted exactly when enabled is false.
                    pcmAudioPlayer.setMuted(!z3);
                }
                if (displayActivity.isCameraMode()) {
                    CameraViewRecorder cameraViewRecorder = displayActivity.remoteInput;
                    boolean z4 = cameraViewRecorder != null && cameraViewRecorder.state.active;
                    boolean z5 = z3 && displayActivity.audioActive;
                    WebRtcSession webRtcSession2 = displayActivity.rtcSession;
                    if (webRtcSession2 != null) {
                        // Talkback is on unless audio is enabled and active while the remote input
                        // recorder is not active.
                        webRtcSession2.setTalkback(!z5 || z4);
                    }
                    CameraViewRecorder cameraViewRecorder2 = displayActivity.remoteInput;
                    if (cameraViewRecorder2 != null) {
                        // Example: enabled, audio active and the recorder active give false, so
                        // the recorder is unmuted. Any other mix mutes it.
                        boolean z6 = !z5 || !z4;
                        RecorderState recorderState = cameraViewRecorder2.state;
                        // The state is kept even when there is no output yet.
                        recorderState.muted = z6;
                        AudioOutput audioOutput = recorderState.output;
                        if (audioOutput != null) {
                            audioOutput.muted = z6;
                            try {
                                audioOutput.player.setMuted(z6);
                            } catch (Throwable th3) {
                                // failures are ignored
                            }
                        }
                    }
                } else {
                    displayActivity.updateAudioRouting();
                }
