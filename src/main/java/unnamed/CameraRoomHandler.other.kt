// The native-UDP part of CameraRoomHandler.handleHandshake: a UdpCameraVideoSession whose UdpChannel
// sender is started for the viewer. The sender's host loop (DispatchRunnable kind 24, on a PeerSession
// that exists nowhere) is kept out, so nothing would send: handleHandshake builds no UDP router.
// Moved here unchanged from CameraRoomHandler.kt; kept out of the build (not-built.txt).
package unnamed

        val udpRouter = if (handshake.nativeUdp) {
            val support = buildSet {
                if (CompatUtils.supportsEncoder(MediaFormat.MIMETYPE_VIDEO_HEVC)) add("h265")
                if (CompatUtils.supportsEncoder(MediaFormat.MIMETYPE_VIDEO_AVC)) add("h264")
            }
            val codec = CameraShareProtocol.chooseUdpCodec(support, handshake.videoCodecs)
            if (codec != null) {
                // Fresh 32-byte media key and an 8-byte random route id as hex
                val random = SecureRandom()
                val mediaKey = ByteArray(32).also(random::nextBytes)
                // Each byte becomes two lowercase hex digits, so 8 bytes give a 16-character id
                // (byte 0x0a gives "0a").
                val routeId = ByteArray(8).also(random::nextBytes).joinToString("") {
                    "%02x".format(
                        it,
                    )
                }
                // source, route id, media key, codec, quality preset, signaling
                UdpCameraVideoSession(
                    host.source,
                    routeId,
                    mediaKey,
                    codec,
                    host.source.qualityPreset,
                    dispatcher,
                ).also { router ->
                    host.source.listeners.add(router.frameHandler)
                    router.sender.start()
                    router.qualityPreset.bitrate
                    if (handshake.udpAudio && AudioCapture.flag.get()) {
                        // Each encoded audio packet is queued for the sender with its timestamp.
                        val audio = AudioCapture { packet, presentationTimeUs ->
                            router.sender.errors.add(Pair(packet, presentationTimeUs))
                        }
                        if (audio.callback != null) {
                            router.pendingFrame = audio
                            host.source.statsState = SwitchingCallback(
                                audio,
                                router,
                                1
                            )
                        }
                    }
                    // Audio is attached only when the viewer asked for UDP audio, the capture flag
                    // is set and the capture got a callback. Otherwise pendingFrame stays null and
                    // the config reports no audio.
                    if (router.pendingFrame == null) {
                        handshake.udpAudio
                        AudioCapture.flag.get()
                    }
                }
            } else null
        } else null
