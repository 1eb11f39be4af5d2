// A kind of another version of the app that R8 had merged into DispatchRunnable (a UDP Opus audio
// player's decode loop): nothing in this tree constructs it and its type (UdpAudioPlayer) exists
// nowhere. Moved here unchanged from DispatchRunnable.java; kept out of the build (not-built.txt).
package unnamed;

            case 26:
                UdpAudioPlayer udpAudioPlayer = (UdpAudioPlayer) this.target;
                try {
                    if (udpAudioPlayer.isReady()) {
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        long j = 0;
                        // Sends each queued packet to the decoder, with timestamps that advance by
                        // 20000 µs per packet, and drains decoder output after each one.
                        while (!udpAudioPlayer.stopped) {
                            // The 200 ms poll timeout means stopped is checked again at least
                            // every 200 ms while no packets arrive.
                            byte[] bArrTake = (byte[]) udpAudioPlayer.packetQueue.poll(200L, TimeUnit.MILLISECONDS);
                            if (bArrTake == null) {
                                continue;
                            }
                            MediaCodec mediaCodec = udpAudioPlayer.codec;
                            if (mediaCodec == null) {
                                break;
                            }
                            // Waits up to 10000 µs (10 ms) for an input buffer. If none frees up,
                            // the packet is dropped and its timestamp is not used.
                            int iDequeueInputBuffer = mediaCodec.dequeueInputBuffer(10000L);
                            if (iDequeueInputBuffer >= 0) {
                                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(iDequeueInputBuffer);
                                if (inputBuffer != null) {
                                    inputBuffer.clear();
                                    inputBuffer.put(bArrTake);
                                }
                                mediaCodec.queueInputBuffer(iDequeueInputBuffer, 0, bArrTake.length, j, 0);
                                // Timestamps advance only for queued packets: the first is at 0,
                                // the third at 40000 µs.
                                j += 20000;
                            }
                            udpAudioPlayer.drainOutput(mediaCodec, bufferInfo);
                        }
                    }
                } catch (InterruptedException unused3) {
                    // interrupted while waiting for packets: stop playback
                } catch (Throwable th18) {
                    Log.w("UdpOpusPlayer", "UDP audio player stopped", th18);
                } finally {
                    // Each teardown step catches its own error, so a failing stop still lets
                    // release, the null reset and the sink release run.
                    try {
                        MediaCodec mediaCodec8 = udpAudioPlayer.codec;
                        if (mediaCodec8 != null) {
                            mediaCodec8.stop();
                        }
                    } catch (Throwable th25) {
                    }
                    try {
                        MediaCodec mediaCodec9 = udpAudioPlayer.codec;
                        if (mediaCodec9 != null) {
                            mediaCodec9.release();
                        }
                    } catch (Throwable th26) {
                    }
                    udpAudioPlayer.codec = null;
                    try {
                        udpAudioPlayer.audioSink.release();
                    } catch (Throwable th27) {
                    }
                }
                return;
