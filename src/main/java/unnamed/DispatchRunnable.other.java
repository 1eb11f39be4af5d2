// Kinds of another version of the app that R8 had merged into DispatchRunnable (a UDP Opus audio
// player's decode loop; a camera-share host's UDP loop on a PeerSession): nothing in this tree
// constructs them and their types (UdpAudioPlayer, PeerSession, UdpChannel's transport and
// session/media/stream/peer configs) exist nowhere. Moved here unchanged from DispatchRunnable.java;
// kept out of the build (not-built.txt).
package unnamed;

            case 26:
                /**
                 * The decode loop runs only when the player is ready, and the finally block
                 * releases the codec and audio sink however the loop ends: normal stop, interrupt
                 * or any other error.
                 */
                UdpAudioPlayer udpAudioPlayer = (UdpAudioPlayer) this.target;
                try {
                    if (udpAudioPlayer.isReady()) {
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        // j is the presentation time handed to MediaCodec, which counts in
                        // microseconds; it grows by 20000 (20 ms) for each packet actually queued,
                        // so the third queued packet is stamped 40000 and the next one 60000.
                        long j = 0;
                        while (!udpAudioPlayer.stopped) {
                            // The 200 ms poll timeout makes the loop recheck stopped at least
                            // every 200 ms even when no packets arrive; a timed-out poll returns
                            // null and just loops again.
                            byte[] bArrTake = (byte[]) udpAudioPlayer.packetQueue.poll(200L, TimeUnit.MILLISECONDS);
                            if (bArrTake == null) {
                                continue;
                            }
                            MediaCodec mediaCodec = udpAudioPlayer.codec;
                            // A null codec ends the loop, and the packet already taken from the
                            // queue is dropped.
                            if (mediaCodec == null) {
                                break;
                            }
                            // dequeueInputBuffer waits up to 10000 microseconds; a negative index
                            // drops this packet without advancing j, but output is still drained
                            // below.
                            int iDequeueInputBuffer = mediaCodec.dequeueInputBuffer(10000L);
                            if (iDequeueInputBuffer >= 0) {
                                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(iDequeueInputBuffer);
                                if (inputBuffer != null) {
                                    inputBuffer.clear();
                                    inputBuffer.put(bArrTake);
                                }
                                mediaCodec.queueInputBuffer(iDequeueInputBuffer, 0, bArrTake.length, j, 0);
                                j += 20000;
                            }
                            // Output is drained once after every packet taken from the queue,
                            // whether or not that packet could be queued.
                            udpAudioPlayer.drainOutput(mediaCodec, bufferInfo);
                        }
                    }
                } catch (InterruptedException unused3) {
                    // interrupted while waiting for packets: stop playback
                } catch (Throwable th18) {
                    Log.w("UdpOpusPlayer", "UDP audio player stopped", th18);
                } finally {
                    try {
                        // stop and release are guarded separately so a failing stop still lets
                        // release run; the codec field is cleared after both.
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
            case 24:
                UdpChannel udpChannel = (UdpChannel) this.target;
                DatagramSocket datagramSocket;
                try {
                    // The socket is created unbound and then bound to the wildcard address on port
                    // 0, so the system picks a free local port; a failure to create or bind only
                    // logs and returns without touching the channel.
                    datagramSocket = new DatagramSocket(null);
                    datagramSocket.setReuseAddress(false);
                    datagramSocket.bind(new InetSocketAddress(InetAddress.getByName("0.0.0.0"), 0));
                    try {
                        // Buffer-size calls are each guarded on their own, so a platform that
                        // refuses either size still gets a working socket.
                        datagramSocket.setReceiveBufferSize(4194304);
                    } catch (Throwable th6) {
                    }
                    try {
                        datagramSocket.setSendBufferSize(8388608);
                    } catch (Throwable th7) {
                    }
                    // A 2 ms receive timeout keeps receive() from blocking, so each pass of the
                    // loop also drains the queues, runs the timers and ticks the session.
                    datagramSocket.setSoTimeout(2);
                } catch (Exception e3) {
                    Log.w("UdpMedia", "host open failed: " + e3.getMessage());
                    return;
                }
                /**
                 * The loop below runs only while running is false, so running being true acts as a
                 * stop request: here the fresh socket is closed and nothing else starts.
                 */
                if (udpChannel.running) {
                    try {
                        datagramSocket.close();
                    } catch (Throwable th) {
                    }
                } else {
                    udpChannel.socket = datagramSocket;
                    PeerSession peerSession = new PeerSession(udpChannel.transport, new ActionDispatcher(udpChannel, datagramSocket, (byte) 4), new ValueSupplier((byte) 11), new ActionHandler((byte) 17), udpChannel.sessionConfig, udpChannel.mediaConfig, udpChannel.streamConfig, udpChannel.peerConfig, new ActionRouter(udpChannel, (byte) 6), new ActionHandler((byte) 18), new ValueSupplier2(udpChannel, (byte) 0));
                    // One 64 KiB buffer and packet are shared by candidate gathering and every
                    // receive.
                    byte[] bArr2 = new byte[65536];
                    DatagramPacket datagramPacket2 = new DatagramPacket(bArr2, 65536);
                    try {
                        try {
                            // gatherCandidates returns the local candidates first and a TurnClient
                            // second; the client becomes the channel's listener, which later
                            // packet handling and timer checks use.
                            Pair codecFilterFactory2 = CompatUtils.gatherCandidates(datagramSocket, bArr2, datagramPacket2, udpChannel.helper, new ValueSupplier2(udpChannel, (byte) 1));
                            udpChannel.listener = (TurnClient) codecFilterFactory2.getSecond();
                            List<IceCandidate2> arrayList2 = (List<IceCandidate2>) codecFilterFactory2.getFirst();
                            if (!udpChannel.running) {
                                CollectionsKt.joinToString(arrayList2, ",", "", "", -1, "...", null);
                                Object resultValue2;
                                // Candidate sending is wrapped in a result so a signaling failure
                                // is only logged and the loop still starts.
                                try {
                                    udpChannel.encoder.sendCandidates(arrayList2);
                                    resultValue2 = Unit.INSTANCE;
                                } catch (Throwable th8) {
                                    resultValue2 = ResultKt.createFailure(th8);
                                }
                                Throwable th9 = resultValue2 instanceof Result.Failure ? ((Result.Failure) resultValue2).exception : null;
                                if (th9 != null) {
                                    Log.w("UdpMedia", "candidate signaling failed", th9);
                                }
                                long j2 = SystemClock.elapsedRealtime();
                                while (!udpChannel.running) {
                                    while (true) {
                                        // All queued remote-candidate lists are applied first,
                                        // each followed by passing the session's candidate
                                        // addresses to the TurnClient; only when the queue is
                                        // empty does one round of the work below run, after which
                                        // the break returns to the outer check of running.
                                        List list2 = (List) udpChannel.pendingIn.poll();
                                        if (list2 == null) {
                                            // lastId is read and cleared so each value reaches the
                                            // rate controller once; if it was set several times
                                            // between passes, only the last value is used.
                                            Number number = udpChannel.lastId;
                                            if (number != null) {
                                                int iIntValue = number.intValue();
                                                udpChannel.lastId = null;
                                                peerSession.rateController.update(iIntValue);
                                            }
                                            while (true) {
                                                // The three queues are drained in full each pass:
                                                // log strings go to notifyEvent, error pairs to
                                                // sendRaw with their long as first argument, and
                                                // outgoing pairs to sendFrame as bytes and flag.
                                                String str = (String) udpChannel.logs.poll();
                                                if (str == null) {
                                                    break;
                                                } else {
                                                    peerSession.notifyEvent(str, false);
                                                }
                                            }
                                            while (true) {
                                                Pair pair = (Pair) udpChannel.errors.poll();
                                                if (pair == null) {
                                                    break;
                                                } else {
                                                    byte[] payload = (byte[]) pair.getFirst();
                                                    peerSession.sendRaw(((Number) pair.getSecond()).longValue(), payload);
                                                }
                                            }
                                            while (true) {
                                                Pair pair2 = (Pair) udpChannel.pendingOut.poll();
                                                if (pair2 == null) {
                                                    break;
                                                }
                                                peerSession.sendFrame((byte[]) pair2.getFirst(), (Boolean) pair2.getSecond());
                                            }
                                            try {
                                                // setData restores the full 65536 length before each
                                                // receive, since DatagramPacket.receive shrinks the
                                                // packet's length to the last datagram's size.
                                                datagramPacket2.setData(bArr2, 0, 65536);
                                                datagramSocket.receive(datagramPacket2);
                                                CompatUtils.processIncomingPacket(bArr2, datagramPacket2, udpChannel.listener, new PacketHandler(peerSession, (byte) 3));
                                            } catch (SocketTimeoutException unused2) {
                                            }
                                            TurnClient turnClient6 = udpChannel.listener;
                                            if (turnClient6 != null) {
                                                turnClient6.checkTimers();
                                            }
                                            peerSession.tick();
                                            // z is true when a host is set and idleMillis is at
                                            // most 1500; the listener hears only changes, so idle
                                            // times of 1200 then 1600 give one true and then one
                                            // false, and exceptions from the listener are ignored.
                                            boolean z = peerSession.host != null && peerSession.idleMillis() <= 1500;
                                            if (z != udpChannel.stopped) {
                                                udpChannel.stopped = z;
                                                peerSession.idleMillis();
                                                if (z) {
                                                    peerSession.notifyEvent("feedback-resumed", true);
                                                }
                                                try {
                                                    udpChannel.feedbackListener.onFeedbackChanged(z);
                                                } catch (Throwable th10) {
                                                }
                                            }
                                            long jElapsedRealtime = SystemClock.elapsedRealtime();
                                            // j2 is reset once at least 2000 ms have passed since
                                            // the last reset; the formatted loss estimate and
                                            // idleMillis results here are discarded.
                                            if (jElapsedRealtime - j2 >= 2000) {
                                                if (peerSession.host != null) {
                                                    String.format("%.3f", Arrays.copyOf(new Object[]{Double.valueOf(peerSession.lossEstimate)}, 1));
                                                    peerSession.idleMillis();
                                                }
                                                j2 = jElapsedRealtime;
                                            }
                                            break;
                                        }
                                        peerSession.onRemoteCandidates(list2);
                                        TurnClient turnClient7 = udpChannel.listener;
                                        if (turnClient7 != null) {
                                            Iterable iterable3 = peerSession.candidates;
                                            ArrayList addresses = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable3, 10));
                                            Iterator it2 = iterable3.iterator();
                                            while (it2.hasNext()) {
                                                addresses.add(((IceCandidate2) it2.next()).address);
                                            }
                                            turnClient7.addAddresses(addresses);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e2) {
                            // Exceptions are logged only when no stop was requested, so errors
                            // raised while shutting down stay quiet.
                            if (!udpChannel.running) {
                                Log.w("UdpMedia", "host loop ended: " + e2.getMessage());
                            }
                        }
                    } catch (Throwable th14) {
                        // The same teardown runs here before rethrowing and again after a normal
                        // exit: clear stopped, reset the session, stop and drop the TurnClient,
                        // close the socket and clear the channel's socket field.
                        udpChannel.stopped = false;
                        peerSession.reset();
                        TurnClient turnClient11 = udpChannel.listener;
                        if (turnClient11 != null) {
                            turnClient11.stop();
                        }
                        udpChannel.listener = null;
                        try {
                            datagramSocket.close();
                        } catch (Throwable th15) {
                        }
                        udpChannel.socket = null;
                        throw th14;
                    }
                    udpChannel.stopped = false;
                    peerSession.reset();
                    TurnClient turnClient9 = udpChannel.listener;
                    if (turnClient9 != null) {
                        turnClient9.stop();
                    }
                    udpChannel.listener = null;
                    try {
                        datagramSocket.close();
                    } catch (Throwable th12) {
                    }
                    udpChannel.socket = null;
                }
                return;
