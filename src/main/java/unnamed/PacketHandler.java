package unnamed;

import android.view.View;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;

import net.obvolia.anydisplay.ConnectActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * One Function3 whose argument types and behaviour depend on kind: 1 login sheet,
 * 2 touch mapping, 3 host packet, 4 viewer packet, anything else a raw UDP send. Arguments of the
 * wrong type throw ClassCastException.
 */
public final class PacketHandler implements Function3 {
    public final byte kind;
    public final Object target;

    public PacketHandler(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3) {
        byte[] data;
        switch (this.kind) {
            case 1:
                ConnectActivity activity = (ConnectActivity) this.target;
                String u = (String) obj;
                String p = (String) obj2;
                String s = (String) obj3;
                                u.getClass();
                p.getClass();
                s.getClass();
                return activity.createBottomSheet(u, p, s);
            case 2:
                TouchGestureState touchGestureState = (TouchGestureState) this.target;
                float floatValue = ((Float) obj).floatValue();
                float floatValue2 = ((Float) obj2).floatValue();
                View view = (View) obj3;
                view.getClass();
                return touchGestureState.mapPoint(floatValue, floatValue2);
            case 3: {
                HostStream hostStream = (HostStream) this.target;
                BitrateEstimator estimator = hostStream.estimator;
                data = (byte[]) obj;
                int keyId = ((Integer) obj2).intValue();
                PeerAddress from = (PeerAddress) obj3;
                data.getClass();
                from.getClass();
                ElapsedClock clock = hostStream.clock;
                // Nothing is handled after stop, or when unprotect returns null. lastActivityMs is
                // refreshed only for the current remote candidate, and only after unprotect
                // succeeds.
                if (!hostStream.stopped && (data = hostStream.srtp.unprotect(keyId, 1, data)) != null) {
                    if (from.equals(hostStream.remoteCandidate)) {
                        hostStream.lastActivityMs = ((Number) clock.now()).longValue();
                    }
                    // An empty payload is ignored. The first byte is the message type, read
                    // unsigned as 0 to 255.
                    if (data.length != 0) {
                        int type = data[0] & 255;
                        switch (type) {
                            // Type 1 is sent back as type 2 with the same body. An extra pong goes
                            // out only while no remote candidate has been chosen.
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
                            // Type 8 is returned as type 9 with the body unchanged.
                            case 8:
                                byte[] ping = Arrays.copyOf(data, data.length);
                                ping[0] = 9;
                                hostStream.send(ping, from);
                                break;
                            case 9:
                                // Type 9 needs a 32-bit timestamp at offset 1. The difference is
                                // taken modulo 2^32, so clock low bits 0x10 against a stamp of
                                // 0xFFFFFFF0 give 32. Results of 5000 or more are dropped. The
                                // estimate moves 20% toward each sample: 100 then sample 50 gives
                                // 90. While the estimate is 0, the sample is taken as is.
                                if (data.length >= 5) {
                                    long senderNtpTimeMs = IceUtils.readUint32(1, data);
                                    long nowMs = ((((Number) clock.now()).longValue() & 0xFFFFFFFFL) - senderNtpTimeMs) & 0xFFFFFFFFL;
                                    if (nowMs < 5000) {
                                        double current = hostStream.jitterEstimate;
                                        hostStream.jitterEstimate = current > 0.0 ? (((double) nowMs) * 0.2d) + (0.8d * current) : (double) nowMs;
                                    }
                                }
                                break;
                            default:
                                // Switch to a new peer address when it ranks at least as well or the current one went quiet
                                PeerAddress remoteCandidate = hostStream.remoteCandidate;
                                // A peer is never chosen here for the first time. A move needs an
                                // existing candidate plus either a score no higher than pairScore
                                // or more than 1000 ms of silence.
                                if (remoteCandidate != null && !remoteCandidate.equals(from)) {
                                    int score = IceUtils.candidatePriority(from, hostStream.candidateList);
                                    if (score <= hostStream.pairScore || ((Number) clock.now()).longValue() - hostStream.lastActivityMs > 1000) {
                                        hostStream.logger.apply("host peer moved " + remoteCandidate.host + ":" + remoteCandidate.port + " -> " + from.host + ":" + from.port);
                                        hostStream.remoteCandidate = from;
                                        hostStream.pairScore = score;
                                        hostStream.lastActivityMs = ((Number) clock.now()).longValue();
                                    }
                                }
                                HashSet receivedSeqs = hostStream.receivedSeqs;
                                // Type 5 holds a 16-bit count at offset 1, then 32-bit sequence
                                // numbers from offset 3. The count is clamped to what fits: a
                                // 15-byte packet yields at most 3 entries.
                                if (type == 5) {
                                    if (data.length >= 3) {
                                        int count = Math.min(IceUtils.readUint16(1, data), (data.length - 3) / 4);
                                        for (int idx = 0; idx < count; idx++) {
                                            long seq = IceUtils.readUint32((idx * 4) + 3, data);
                                            Boxed packet = (Boxed) hostStream.pendingRtx.get(seq);
                                            if (packet != null) {
                                                byte[] payload = packet.data;
                                                // A sequence already in receivedSeqs is not queued
                                                // again. The budget is bitrate * 2.5 / 8 * 0.1 bytes
                                                // with a floor of 18880; a bitrate of 1000000 gives
                                                // 31250. Exceeding it requests a keyframe and ends
                                                // the loop, but what was already queued is still
                                                // drained.
                                                if (!receivedSeqs.contains(seq)) {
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
                                    // Type 6 needs 13 bytes: rtt as uint16 at offset 1, jitter as
                                    // uint16 at offset 3 divided by 10000 (2500 becomes 0.25), and
                                    // uint32 at offset 5 times 1000. The max(1.0, ...) keeps the
                                    // last argument finite when bitrate is 0.
                                    if (data.length >= 13) {
                                        hostStream.lastRttSample = ((Number) clock.now()).longValue();
                                        hostStream.rttMs = IceUtils.readUint16(1, data);
                                        hostStream.jitterMs = ((double) IceUtils.readUint16(3, data)) / 10000.0;
                                        long lossMs = hostStream.lossMs = IceUtils.readUint32(5, data) * 1000L;
                                        estimator.update(hostStream.rttMs, hostStream.jitterMs, lossMs, hostStream.bytesReceived * 8L / Math.max(1.0, estimator.bitrate * 2.5) * 1000.0);
                                        hostStream.onStatsUpdated();
                                    }
                                } else if (type == 7) {
                                    // Type 7 only requests a keyframe.
                                    hostStream.requestKeyframe("udp-pli", false);
                                }
                                break;
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 4: {
                ViewerStream viewerStream = (ViewerStream) this.target;
                data = (byte[]) obj;
                int keyId = ((Integer) obj2).intValue();
                PeerAddress from = (PeerAddress) obj3;
                data.getClass();
                from.getClass();
                ElapsedClock clock = viewerStream.clock;
                // The viewer side mirrors the host handling of types 1, 2, 8, 9 and the peer move,
                // with 0 instead of 1 passed to unprotect.
                if (!viewerStream.stopped && (data = viewerStream.srtp.unprotect(keyId, 0, data)) != null) {
                    if (from.equals(viewerStream.remoteCandidate)) {
                        viewerStream.lastActivityMs = ((Number) clock.now()).longValue();
                    }
                    if (data.length != 0) {
                        int type = data[0] & 255;
                        switch (type) {
                            case 1:
                                byte[] pong = Arrays.copyOf(data, data.length);
                                pong[0] = 2;
                                viewerStream.send(pong, from);
                                if (viewerStream.remoteCandidate == null) {
                                    viewerStream.sendPong(from);
                                }
                                break;
                            case 2:
                                viewerStream.sendPong(from);
                                break;
                            case 8:
                                byte[] ping = Arrays.copyOf(data, data.length);
                                ping[0] = 9;
                                viewerStream.send(ping, from);
                                break;
                            case 9:
                                if (data.length >= 5) {
                                    long senderNtpTimeMs = IceUtils.readUint32(1, data);
                                    long nowMs = ((((Number) clock.now()).longValue() & 0xFFFFFFFFL) - senderNtpTimeMs) & 0xFFFFFFFFL;
                                    if (nowMs < 5000) {
                                        double currentJitter = viewerStream.jitterEstimate;
                                        viewerStream.jitterEstimate = currentJitter > 0.0 ? (((double) nowMs) * 0.2d) + (0.8d * currentJitter) : (double) nowMs;
                                    }
                                }
                                break;
                            default:
                                // Switch to a new peer address when it ranks at least as well or the current one went quiet
                                PeerAddress remoteCandidate = viewerStream.remoteCandidate;
                                if (remoteCandidate != null && !remoteCandidate.equals(from)) {
                                    int score = IceUtils.candidatePriority(from, viewerStream.candidateList);
                                    if (score <= viewerStream.pairScore || ((Number) clock.now()).longValue() - viewerStream.lastActivityMs > 1000) {
                                        viewerStream.logger.apply("viewer peer moved " + remoteCandidate.host + ":" + remoteCandidate.port + " -> " + from.host + ":" + from.port);
                                        viewerStream.remoteCandidate = from;
                                        viewerStream.pairScore = score;
                                        viewerStream.lastActivityMs = ((Number) clock.now()).longValue();
                                    }
                                }
                                // Type 10 needs more than 9 bytes. The sequence is at offset 1 and
                                // the sink gets bytes from offset 9. A negative lastSeq accepts
                                // the first packet unconditionally. After that a packet passes
                                // only if it is 1 to 2^31-1 ahead modulo 2^32, so repeats and
                                // older ones are dropped. lastSeq 0xFFFFFFFF followed by seq 0
                                // gives diff 1 and is accepted.
                                if (type == 10 && data.length > 9) {
                                    long seq2 = IceUtils.readUint32(1, data);
                                    long wmLong = viewerStream.lastSeq;
                                    if (wmLong >= 0) {
                                        long diff = (seq2 - wmLong) & 0xFFFFFFFFL;
                                        if (diff != 0 && diff <= Integer.MAX_VALUE) {
                                            viewerStream.lastSeq = seq2;
                                            viewerStream.sink.apply(ByteArrays.copyRange(9, data.length, data));
                                        }
                                    } else {
                                        viewerStream.lastSeq = seq2;
                                        viewerStream.sink.apply(ByteArrays.copyRange(9, data.length, data));
                                    }
                                }
                                if (type == 3) {
                                    LinkedHashMap frames = viewerStream.frames;
                                    // The type 3 header is 18 bytes: seq at 1, frame id at 5,
                                    // chunk index at 9, chunk total at 11, flags at 13 (bit 0 is
                                    // used), capture time at 14. A total of 0 or above 16384, or
                                    // an index out of range, drops the chunk before any counter
                                    // changes.
                                    if (data.length >= 18) {
                                        long nowMs2 = ((Number) clock.now()).longValue();
                                        long seqNum = IceUtils.readUint32(1, data);
                                        long frameId = IceUtils.readUint32(5, data);
                                        int chunkIndex = IceUtils.readUint16(9, data);
                                        int knownTotal = IceUtils.readUint16(11, data);
                                        byte flags = data[13];
                                        long captureNtpMs = IceUtils.readUint32(14, data);
                                        if (knownTotal > 0 && knownTotal <= 16384 && chunkIndex < knownTotal) {
                                            viewerStream.receivedBytes += (long) data.length;
                                            LinkedHashMap pendingSeqs = viewerStream.pendingSeqs;
                                            tracking:
                                            {
                                                // A seq earlier recorded as missing just counts as
                                                // received and skips gap and delay tracking. A
                                                // lastSeqNum of 0 means none seen yet. When
                                                // isSequenceAfter(seqNum, lastSeqNum) holds, or the
                                                // seq repeats, tracking stops without touching
                                                // delay.
                                                if (pendingSeqs.remove(Long.valueOf(seqNum)) != null) {
                                                    viewerStream.seqCount++;
                                                } else {
                                                    long same = viewerStream.lastSeqNum;
                                                    if (same == 0) {
                                                        viewerStream.lastSeqNum = seqNum;
                                                        viewerStream.seqCount++;
                                                    } else {
                                                        if (IceUtils.isSequenceAfter(seqNum, same)) {
                                                            break tracking;
                                                        }
                                                        long last = viewerStream.lastSeqNum;
                                                        if (seqNum == last) {
                                                            break tracking;
                                                        }
                                                        // Remember every skipped sequence number as missing
                                                        long gap = (seqNum - last - 1) & 0xFFFFFFFFL;
                                                        // The gap counts the numbers strictly between,
                                                        // modulo 2^32: last 10 and seq 14 record 11, 12 and
                                                        // 13 with the current time. A gap of 2000 or more
                                                        // records nothing, yet lastSeqNum still jumps.
                                                        if (1 <= gap && gap < 2000 && 1 <= gap) {
                                                            long j2 = 1;
                                                            while (true) {
                                                                pendingSeqs.put((viewerStream.lastSeqNum + j2) & 0xFFFFFFFFL, new TimestampCounter(nowMs2));
                                                                if (j2 == gap) {
                                                                    break;
                                                                }
                                                                j2++;
                                                            }
                                                        }
                                                        viewerStream.lastSeqNum = seqNum;
                                                        viewerStream.seqCount++;
                                                    }
                                                    // Delay is arrival minus capture time. Samples are
                                                    // trimmed to the last 10000 ms and at most 4000
                                                    // entries. avgDelay moves 10% toward each sample: 50
                                                    // then 60 gives 51. The first sample is taken
                                                    // directly.
                                                    long delayMs = nowMs2 - captureNtpMs;
                                                    SampleDeque samples = viewerStream.delaySamples;
                                                    samples.addLast(new SampleRecord(nowMs2, delayMs));
                                                    while (!samples.isEmpty() && nowMs2 - ((SampleRecord) samples.first()).timestampMs > 10000) {
                                                        samples.removeFirst();
                                                    }
                                                    while (samples.size > 4000) {
                                                        samples.removeFirst();
                                                    }
                                                    Number avg = viewerStream.avgDelay;
                                                    viewerStream.avgDelay = avg != null ? ((double) delayMs) * 0.1d + avg.doubleValue() * 0.9d : (double) delayMs;
                                                }
                                            }
                                            long lastFrame = viewerStream.lastFrameTs;
                                            // A chunk is used only while lastFrameTs is 0 or
                                            // isSequenceAfter(frameId, lastFrameTs) is false. A
                                            // frame keeps the chunk total of its first chunk;
                                            // chunks claiming another total, or repeating an
                                            // index, are ignored. payloadBytes excludes the
                                            // 18-byte header. The frame is flushed once every
                                            // chunk has arrived.
                                            if (lastFrame == 0 || !IceUtils.isSequenceAfter(frameId, lastFrame)) {
                                                FrameAssembly frame = (FrameAssembly) frames.get(frameId);
                                                if (frame == null) {
                                                    frame = new FrameAssembly(frameId, knownTotal, (flags & 1) != 0, nowMs2);
                                                    frames.put(frameId, frame);
                                                }
                                                if (frame.totalChunks == knownTotal) {
                                                    byte[][] chunks = frame.chunks;
                                                    if (chunks[chunkIndex] == null) {
                                                        chunks[chunkIndex] = ByteArrays.copyRange(18, data.length, data);
                                                        frame.receivedChunks++;
                                                        frame.payloadBytes += data.length - 18;
                                                        if (frame.receivedChunks == frame.totalChunks) {
                                                            viewerStream.flushFrame();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            // The host name is resolved on every call. Any failure, including resolution, gives
            // the same result as a successful send.
            default:
                DatagramSocket socket = (DatagramSocket) this.target;
                byte[] packetData = (byte[]) obj;
                String hostAddress = (String) obj2;
                int port = ((Integer) obj3).intValue();
                packetData.getClass();
                hostAddress.getClass();
                try {
                    socket.send(new DatagramPacket(packetData, packetData.length, InetAddress.getByName(hostAddress), port));
                    return Unit.INSTANCE;
                } catch (Throwable unused) {
                    return Unit.INSTANCE;
                }
        }
    }
}
