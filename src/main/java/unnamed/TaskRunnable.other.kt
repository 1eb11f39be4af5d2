// Kinds of another version of the app that R8 had merged into TaskRunnable: a DisplaySession's
// native-video config and its signaling (offer, candidate, native-video codec and UDP candidates).
// Only SignalingDispatcher, on that same DisplaySession, builds them; DisplaySession exists
// nowhere, and this version's DisplayActivity does both itself (applyConfig, onVideoSignaling).
// Moved here unchanged from TaskRunnable.kt; kept out of the build (not-built.txt).
package unnamed

            22 -> {
                val b = target as ConfigMessage
                val c = argument as DisplaySession
                // The native receiver is configured only when remoteControl, nativeVideo and a
                // receiver all exist.
                val remoteControl: RemoteControlConfig? = b.remoteControl
                if (remoteControl != null) {
                    val nativeVideo: NativeVideoConfig? = remoteControl.nativeVideo
                    if (nativeVideo != null) {
                        val f = c.nativeReceiver
                        if (f != null) {
                            f.configure(nativeVideo, b.width, b.height, b.fps)
                        }
                    }
                }
            }
            23 -> {
                val b = target as DisplaySession
                val c = argument as SignalingMessage
                // Messages that arrive after the session is closed are ignored.
                if (!b.closed) {
                    when (c.type) {
                        "native-video-codec" -> {
                            val codec = c.codec
                            if (codec != null) {
                                val f = b.nativeReceiver
                                f?.setCodec(codec)
                            }
                        }
                        "native-udp" -> {
                            val session = c.session
                            if (session != null) {
                                val f = b.nativeReceiver
                                if (f != null) {
                                    val candidates: List<UdpCandidateMessage>? = c.candidates
                                    // Missing candidates are treated as an empty list.
                                    f.onCandidates(session, candidates ?: emptyList())
                                }
                            }
                        }
                        "offer" -> {
                            val sdp = c.sdp
                            if (sdp != null) {
                                val a1 = b.rtcSession
                                // The answer goes back through SignalingDispatcher kind 2.
                                val aq1 = SignalingDispatcher(b, 2.toByte())
                                a1.handleOffer(sdp) { answer -> aq1.invoke(answer); Unit }
                            }
                        }
                        "candidate" -> {
                            // A candidate without sdp or sdpMid ends this task with no effect; one
                            // without sdpMLineIndex is dropped as well.
                            val sdp = c.sdp ?: return
                            val sdpMid = c.sdpMid ?: return
                            val sdpMLineIndex = c.sdpMLineIndex
                            if (sdpMLineIndex != null) {
                                val intValue = sdpMLineIndex
                                val a1 = b.rtcSession
                                a1.addIceCandidate(sdpMid, intValue, sdp)
                            }
                        }
                    }
                }
            }
