// Kinds of another version of the app that R8 had merged into ActionHandler: session updates
// (SessionUpdate, SessionUpdateTask), input over an InputRelay or a UdpInputClient, and a
// peer-error tracker (PeerError, ErrorSummary, errorTracker). Nothing in this tree
// constructs them but StatsPoller.kt (kind 22), an unused twin of StatsPollLoop; their types exist
// nowhere. Moved here unchanged from ActionHandler.java; kept out of the build (not-built.txt).
package unnamed;

            case 3:
                SessionUpdate state = (SessionUpdate) event;
                state.getClass();
                DisplayActivity displayActivity2 = this.activity;
                displayActivity2.runOnUiIfAlive(new SessionUpdateTask(displayActivity2, state, (byte) 0));
                return Unit.INSTANCE;
            case 10:
                InputEvent inputEvent = (InputEvent) event;
                inputEvent.getClass();
                InputRelay activityHolder = this.activity.inputRelay;
                if (activityHolder != null) {
                    // Input events go to the session's input channel, not the pen-state channel
                    // used by kind 1.
                    WebRtcSession webRtcSession3 = (WebRtcSession) activityHolder.session;
                    byte[] bytes = inputEvent.toBytes();
                    bytes.getClass();
                    DataChannel dataChannel2 = webRtcSession3.inputChannel;
                    if (dataChannel2 != null && dataChannel2.state() == DataChannel.State.OPEN) {
                        dataChannel2.send(new DataChannel.Buffer(ByteBuffer.wrap(bytes), true));
                    }
                }
                return Unit.INSTANCE;
            case 14:
                InputEvent inputEvent3 = (InputEvent) event;
                inputEvent3.getClass();
                UdpInputClient mediaSignaling = this.activity.udpInputClient;
                if (mediaSignaling != null) {
                    byte[] bytes2 = inputEvent3.toBytes();
                    bytes2.getClass();
                    UdpTarget channel = mediaSignaling.channel;
                    if (channel != null) {
                        // A copy is sent, so the channel never shares the array produced by
                        // toBytes.
                        channel.send(Arrays.copyOf(bytes2, bytes2.length));
                    }
                }
                return Unit.INSTANCE;
            case 20:
                SessionUpdate state2 = (SessionUpdate) event;
                state2.getClass();
                DisplayActivity displayActivity6 = this.activity;
                displayActivity6.runOnUiIfAlive(new SessionUpdateTask(displayActivity6, state2, (byte) 1));
                return Unit.INSTANCE;
            case 22:
                PeerError error = (PeerError) event;
                ErrorSummary summary;
                // The error is recorded under the tracker's lock, and the summary is stored after
                // the lock is released.
                synchronized (this.activity.errorTracker) {
                    summary = this.activity.errorTracker.record(error);
                }
                this.activity.errorSummary = summary;
                return Unit.INSTANCE;
