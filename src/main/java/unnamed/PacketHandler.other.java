// Kinds of another version of the app that R8 had merged into PacketHandler (per-transport peer
// stats, a touch mapping, a camera-share host's UDP packets): nothing in this tree constructs them
// and their types (PeerStats, TouchGestureState, HostStream) exist nowhere. Moved here
// unchanged from PacketHandler.java; kept out of the build (not-built.txt).
package unnamed;

            /**
             * Kind 0 takes a transport type and two integers. The getClass calls throw on a null
             * argument before any stats field changes; a UDP sample always bumps udpCount,
             * whatever type is tracked.
             */
            case 0:
                PeerStats stats = (PeerStats) this.target;
                PacketType transportType = (PacketType) obj;
                Integer w = (Integer) obj2;
                w.getClass();
                Integer h = (Integer) obj3;
                h.getClass();
                transportType.getClass();
                PacketType transportType2 = PacketType.UDP;
                if (transportType == transportType2) {
                    stats.udpCount++;
                }
                /**
                 * The pair is replaced only for the tracked transport type, so samples of other
                 * types leave lastPair as it was.
                 */
                if (transportType == stats.trackedType) {
                    stats.lastPair = new Pair(w, h);
                }
                return Unit.INSTANCE;
            /**
             * Kind 2 passes the two floats to mapPoint and returns its result; the view is only
             * null-checked.
             */
            case 2:
                TouchGestureState touchGestureState = (TouchGestureState) this.target;
                float floatValue = ((Float) obj).floatValue();
                float floatValue2 = ((Float) obj2).floatValue();
                View view = (View) obj3;
                view.getClass();
                return touchGestureState.mapPoint(floatValue, floatValue2);
            /**
             * Kind 3 handles one received datagram. It is dropped when the stream is stopped or
             * unprotect returns null; otherwise data now holds the plaintext, not the received
             * bytes.
             */
            case 3: {
                HostStream hostStream = (HostStream) this.target;
                BitrateEstimator estimator = hostStream.estimator;
                data = (byte[]) obj;
                int keyId = ((Integer) obj2).intValue();
                PeerAddress from = (PeerAddress) obj3;
                data.getClass();
                from.getClass();
                ElapsedClock clock = hostStream.clock;
                if (!hostStream.stopped && (data = hostStream.srtp.unprotect(keyId, 1, data)) != null) {
                    // Only packets from the current remote candidate refresh lastActivityMs, which
                    // the quiet test in the default branch reads.
                    if (from.equals(hostStream.remoteCandidate)) {
                        hostStream.lastActivityMs = ((Number) clock.now()).longValue();
                    }
                    // The first plaintext byte picks the message type; an empty plaintext is
                    // ignored after the activity update.
                    if (data.length != 0) {
                        int type = data[0] & 255;
                        switch (type) {
                            // Type 1 is echoed as a copy with its first byte set to 2. While no
                            // remote candidate is set, the sender also gets a sendPong.
                            case 1:
                                byte[] pong = Arrays.copyOf(data, data.length);
                                pong[0] = 2;
                                hostStream.send(pong, from);
                                if (hostStream.remoteCandidate == null) {
                                    hostStream.sendPong(from);
                                }
                                break;
                            case 2:
                                hostStream.sendPong(from);
                                break;
                            // Type 8 is echoed back as type 9, with every other byte unchanged.
                            case 8:
                                byte[] ping = Arrays.copyOf(data, data.length);
                                ping[0] = 9;
                                hostStream.send(ping, from);
                                break;
                            // Bytes 1 to 4 hold the echoed send time, and the difference is masked
                            // to 32 bits, so it survives wraparound: sent 0xFFFFFF00 and now
                            // 0x00000010 give 0x110, or 272. Differences of 5000 or more are
                            // dropped.
                            case 9:
                                if (data.length >= 5) {
                                    long senderNtpTimeMs = IceUtils.readUint32(1, data);
                                    long nowMs = ((((Number) clock.now()).longValue() & 0xFFFFFFFFL) - senderNtpTimeMs) & 0xFFFFFFFFL;
                                    if (nowMs < 5000) {
                                        double current = hostStream.jitterEstimate;
                                        // This smooths at weight 0.2: an estimate of 100 and a
                                        // sample of 50 give 90. While the estimate is 0 or less,
                                        // the sample is taken as is.
                                        hostStream.jitterEstimate = current > 0.0 ? (((double) nowMs) * 0.2d) + (0.8d * current) : (double) nowMs;
                                    }
                                }
                                break;
                            // This covers every type except 1, 2, 8 and 9. The peer-switch step
                            // runs first for all of them, then only types 5, 6 and 7 do more.
                            default:
                                // Switch to a new peer address when it ranks at least as well or the current one went quiet
                                PeerAddress remoteCandidate = hostStream.remoteCandidate;
                                if (remoteCandidate != null && !remoteCandidate.equals(from)) {
                                    int score = IceUtils.candidatePriority(from, hostStream.candidateList);
                                    // A sender whose score is at most pairScore replaces the
                                    // remote candidate. So does any sender once the current one
                                    // has been quiet for more than 1000 clock units. With no
                                    // remote candidate set, nothing switches here.
                                    if (score <= hostStream.pairScore || ((Number) clock.now()).longValue() - hostStream.lastActivityMs > 1000) {
                                        hostStream.logger.apply("host peer moved " + remoteCandidate.host + ":" + remoteCandidate.port + " -> " + from.host + ":" + from.port);
                                        hostStream.remoteCandidate = from;
                                        hostStream.pairScore = score;
                                        hostStream.lastActivityMs = ((Number) clock.now()).longValue();
                                    }
                                }
                                HashSet receivedSeqs = hostStream.receivedSeqs;
                                if (type == 5) {
                                    if (data.length >= 3) {
                                        // In type 5, bytes 1 and 2 give a count of 4-byte sequence
                                        // numbers starting at byte 3. The count is capped by what
                                        // the packet holds: a count of 10 in an 11-byte packet
                                        // gives min(10, 2) = 2.
                                        int count = Math.min(IceUtils.readUint16(1, data), (data.length - 3) / 4);
                                        for (int idx = 0; idx < count; idx++) {
                                            long seq = IceUtils.readUint32((idx * 4) + 3, data);
                                            Boxed packet = (Boxed) hostStream.pendingRtx.get(seq);
                                            if (packet != null) {
                                                byte[] payload = packet.data;
                                                // receivedSeqs makes each sequence queue at most
                                                // once. Sequences missing from pendingRtx are
                                                // skipped.
                                                if (!receivedSeqs.contains(seq)) {
                                                    // The budget is bitrate × 2.5 / 8 × 0.1, with a
                                                    // floor of 18880; a bitrate of 1,000,000 gives
                                                    // 31250. Going over requests a keyframe, and the
                                                    // break leaves only the loop, so drainQueue still
                                                    // sends what was queued.
                                                    double budget = estimator.bitrate * 2.5 / 8.0 * 0.1;
                                                    if (hostStream.pendingBytes + payload.length > Math.max(budget, 18880.0)) {
                                                        hostStream.requestKeyframe("rtx-overflow", false);
                                                        break;
                                                    }
                                                    hostStream.queue.addLast(payload);
                                                    receivedSeqs.add(seq);
                                                    hostStream.pendingBytes += (long) payload.length;
                                                }
                                            }
                                        }
                                        hostStream.drainQueue();
                                    }
                                } else if (type == 6) {
                                    // A type 6 report needs 13 bytes. It carries rttMs in bytes 1
                                    // and 2, jitter in bytes 3 and 4 divided by 10000, and bytes 5
                                    // to 8 times 1000 as lossMs.
                                    if (data.length >= 13) {
                                        hostStream.lastRttSample = ((Number) clock.now()).longValue();
                                        hostStream.rttMs = IceUtils.readUint16(1, data);
                                        hostStream.jitterMs = ((double) IceUtils.readUint16(3, data)) / 10000.0;
                                        long lossMs = hostStream.lossMs = IceUtils.readUint32(5, data) * 1000L;
                                        // The last argument is bytesReceived × 8 divided by max(1,
                                        // bitrate × 2.5), times 1000. For example, 50,000 bytes at
                                        // a bitrate of 100,000 give 400000 / 250000 × 1000 = 1600.
                                        estimator.update(hostStream.rttMs, hostStream.jitterMs, lossMs, hostStream.bytesReceived * 8L / Math.max(1.0, estimator.bitrate * 2.5) * 1000.0);
                                        hostStream.onStatsUpdated();
                                    }
                                } else if (type == 7) {
                                    // Type 7 asks for a keyframe, with "udp-pli" as the reason.
                                    hostStream.requestKeyframe("udp-pli", false);
                                }
                                break;
                        }
                    }
                }
                return Unit.INSTANCE;
            }
