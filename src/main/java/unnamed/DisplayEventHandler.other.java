// Kinds of DisplayEventHandler that nothing in the app builds and whose types are declared
// nowhere (another app version): 4 (a DisplayActionTask(activity, boolean) constructor), 5 and 8
// (SessionUpdate, SessionUpdateTask), 6 (InputRelay), 11 (UdpInputClient, UdpTarget), 12
// (CodecNegotiatedTask) and 18 (StreamDescriptor, StreamHandle, streamRegistry). Moved here
// unchanged from DisplayEventHandler.java; kept out of the build (not-built.txt).
package unnamed;

            /**
             * The Boolean payload is unboxed, so a null payload would throw, and it is passed to a
             * DisplayActionTask that is started through runOnUiIfAlive.
             */
            case 4: {
                boolean value = (Boolean) obj;
                displayActivity.runOnUiIfAlive(new DisplayActionTask(displayActivity, value));
                return Unit.INSTANCE;
            }
            /**
             * Cases 5 and 8 build the same SessionUpdateTask for the update and differ only in its
             * byte code: 1 here and 0 in case 8.
             */
            case 5: {
                SessionUpdate update = (SessionUpdate) obj;
                displayActivity.runOnUiIfAlive(new SessionUpdateTask(displayActivity, update, (byte) 1));
                return Unit.INSTANCE;
            }
            /**
             * The event is serialized with toBytes and sent as a binary buffer on the WebRTC input
             * channel. With no relay, no channel, or a channel that is not OPEN, the event is
             * dropped, not queued.
             */
            case 6: {
                InputEvent inputEvent = (InputEvent) obj;
                InputRelay inputRelay = displayActivity.inputRelay;
                if (inputRelay != null) {
                    WebRtcSession webRtcSession = (WebRtcSession) inputRelay.session;
                    byte[] bytes = inputEvent.toBytes();
                    DataChannel dataChannel = webRtcSession.inputChannel;
                    if (dataChannel != null && dataChannel.state() == DataChannel.State.OPEN) {
                        ByteBuffer buffer = ByteBuffer.wrap(bytes);
                        dataChannel.send(new DataChannel.Buffer(buffer, true));
                    }
                }
                return Unit.INSTANCE;
            }
            case 8: {
                SessionUpdate update = (SessionUpdate) obj;
                displayActivity.runOnUiIfAlive(new SessionUpdateTask(displayActivity, update, (byte) 0));
                return Unit.INSTANCE;
            }
            /**
             * On the UDP path the target gets its own copy of the serialized bytes, and a missing
             * client or target drops the event.
             */
            case 11: {
                InputEvent inputEvent = (InputEvent) obj;
                UdpInputClient udpInputClient = displayActivity.udpInputClient;
                if (udpInputClient != null) {
                    byte[] bytes = inputEvent.toBytes();
                    UdpTarget udpTarget = udpInputClient.channel;
                    if (udpTarget != null) {
                        udpTarget.send(Arrays.copyOf(bytes, bytes.length));
                    }
                }
                return Unit.INSTANCE;
            }
            /**
             * The SDP is always sent back as an "answer" signaling message when a signaling client
             * exists. In camera mode the codec negotiated in it is first extracted and handed to
             * the UI thread.
             */
            case 12: {
                String sdp = (String) obj;
                if (displayActivity.isCameraMode()) {
                    String codec = CameraShareProtocol.INSTANCE.negotiatedVideoCodec(sdp);
                    displayActivity.runOnUiThread(new CodecNegotiatedTask(codec, displayActivity));
                }
                SignalingMessage answer = new SignalingMessage("answer", sdp, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null, null, null);
                SignalingClient signalingClient = displayActivity.webrtcSession;
                if (signalingClient != null) {
                    signalingClient.sendSignaling(answer);
                }
                return Unit.INSTANCE;
            }
            /**
             * Only the lookup holds the registry's lock, and the resolved handle is stored in
             * currentStream after the lock is released.
             */
            case 18: {
                StreamDescriptor descriptor = (StreamDescriptor) obj;
                StreamHandle handle;
                synchronized (displayActivity.streamRegistry) {
                    handle = displayActivity.streamRegistry.resolve(descriptor);
                }
                displayActivity.currentStream = handle;
                return Unit.INSTANCE;
            }
