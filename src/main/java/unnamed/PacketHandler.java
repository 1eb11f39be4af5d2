/*
 * Implements a three-argument function whose argument types and work are chosen by kind, with
 * target cast to a different type in each branch. In kind 4, a viewer datagram is first
 * unprotected by the session's fragmenter and then dispatched on its first byte. Those branches
 * read and update WebRtcViewerSession state: the current path and its rank, the RTT and delay
 * averages, loss tracking and the map of partly received frames. A frame is handed to flushChunks
 * only once all of its chunks are in.
 */
package unnamed;

import android.view.View;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;

import net.obvolia.anydisplay.ConnectActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

/**
 * One Function3 whose argument types and behaviour depend on kind: 1 login sheet,
 * 2 touch mapping, 3 host packet, 4 viewer packet, anything else a raw UDP send. Arguments of the
 * wrong type throw ClassCastException.
 * Kinds 0, 2 and 3 (another version's) are in PacketHandler.other.java, kept out of the build.
 */
public final class PacketHandler implements Function3 {
    /**
     * Fixed at construction and read on every invoke call to pick the branch.
     */
    public final byte kind;
    /**
     * Cast on each call: to ConnectActivity for kind 1, to WebRtcViewerSession for kind 4, and to
     * DatagramSocket for every other kind.
     */
    public final Object target;

    public PacketHandler(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * A datagram of the UDP viewer's socket loop (CompatUtils.processIncomingPacket): the first
     * length bytes of data and the path they came on. Kind 4 takes it for the WebRtcViewerSession.
     */
    public final void handlePacket(byte[] data, int length, CandidatePair from) {
        // The int is boxed to Integer here, and this argument order only matches kind 4. Kind 1
        // and the default branch would throw ClassCastException on these types.
        invoke(data, length, from);
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3) {
        // Holds the raw datagram first, then is replaced by the unprotected payload, or by null,
        // at the fragmenter call.
        byte[] data;
        switch (this.kind) {
            case 1:
                ConnectActivity activity = (ConnectActivity) this.target;
                String u = (String) obj;
                String p = (String) obj2;
                String s = (String) obj3;
                                // Each getClass call throws NullPointerException on a null
                                // argument before the sheet is built.
                                u.getClass();
                p.getClass();
                s.getClass();
                return activity.createBottomSheet(u, p, s);
            case 4: {
                WebRtcViewerSession viewerStream = (WebRtcViewerSession) this.target;
                data = (byte[]) obj;
                int length = ((Integer) obj2).intValue();
                CandidatePair from = (CandidatePair) obj3;
                // Same null guard. A null length already failed at intValue above.
                data.getClass();
                from.getClass();
                Function0<Long> clock = viewerStream.clock;
                // A closed session, or a fragmenter that returns null, drops the datagram with no
                // reply and no state change.
                if (!viewerStream.closed && (data = viewerStream.fragmenter.unprotect(length, 0, data)) != null) {
                    // Only traffic on the current viewer path refreshes lastPathActivity, which
                    // the one-second idle test further down reads.
                    if (from.equals(viewerStream.viewerPath)) {
                        viewerStream.lastPathActivity = ((Number) clock.invoke()).longValue();
                    }
                    if (data.length != 0) {
                        // The type is the unsigned first byte, 0 to 255. The payload is copied
                        // before each reply so that the received buffer is left unchanged.
                        int type = data[0] & 255;
                        switch (type) {
                            case 1:
                                byte[] pong = Arrays.copyOf(data, data.length);
                                pong[0] = 2;
                                viewerStream.sendTo(pong, from);
                                // Type 1 is answered as type 2 on the path it came from. That path
                                // is adopted only if none is set yet.
                                if (viewerStream.viewerPath == null) {
                                    viewerStream.updatePath(from);
                                }
                                break;
                            case 2:
                                // A type 2 reply always makes its arrival path current.
                                viewerStream.updatePath(from);
                                break;
                            case 8:
                                byte[] ping = Arrays.copyOf(data, data.length);
                                ping[0] = 9;
                                viewerStream.sendTo(ping, from);
                                break;
                            case 9:
                                // Bytes 1 to 4 carry a 32-bit timestamp. The elapsed time is
                                // computed modulo 2^32: low clock bits 1000 and timestamp
                                // 4294967000 give 1296.
                                if (data.length >= 5) {
                                    long senderNtpTimeMs = IceUtils.readUint32(1, data);
                                    long nowMs = ((((Number) clock.invoke()).longValue() & 0xFFFFFFFFL) - senderNtpTimeMs) & 0xFFFFFFFFL;
                                    // Values of 5000 or more are discarded. The first accepted
                                    // value seeds rttEstimate, and later ones blend 20/80: old 100
                                    // and new 150 give 110.
                                    if (nowMs < 5000) {
                                        double currentJitter = viewerStream.rttEstimate;
                                        viewerStream.rttEstimate = currentJitter > 0.0 ? (((double) nowMs) * 0.2d) + (0.8d * currentJitter) : (double) nowMs;
                                    }
                                }
                                break;
                            default:
                                // Switch to a new peer address when it ranks at least as well or the current one went quiet
                                CandidatePair remoteCandidate = viewerStream.viewerPath;
                                // Every remaining type goes through this path check first. Nothing
                                // changes when no path is set or the datagram came on the current
                                // one.
                                if (remoteCandidate != null && !remoteCandidate.equals(from)) {
                                    int score = IceUtils.pairCandidateType(from, viewerStream.candidates);
                                    // Example: with pathRank 2, a sender scoring 3 is still taken
                                    // if the current path has been silent for more than 1000 ms.
                                    if (score <= viewerStream.pathRank || ((Number) clock.invoke()).longValue() - viewerStream.lastPathActivity > 1000) {
                                        viewerStream.log.invoke("viewer peer moved " + remoteCandidate.address + ":" + remoteCandidate.port + " -> " + from.address + ":" + from.port);
                                        viewerStream.viewerPath = from;
                                        viewerStream.pathRank = score;
                                        viewerStream.lastPathActivity = ((Number) clock.invoke()).longValue();
                                    }
                                }
                                // For type 10, bytes 1 to 4 are the sequence number and the
                                // message body starts at byte 9.
                                if (type == 10 && data.length > 9) {
                                    long seq2 = IceUtils.readUint32(1, data);
                                    long wmLong = viewerStream.lastMessageSeq;
                                    if (wmLong >= 0) {
                                        // The distance is taken modulo 2^32, so after 4294967295
                                        // the value 1 gives a distance of 2 and is accepted. A
                                        // distance of 0, or above Integer.MAX_VALUE, drops the
                                        // message.
                                        long diff = (seq2 - wmLong) & 0xFFFFFFFFL;
                                        if (diff != 0 && diff <= Integer.MAX_VALUE) {
                                            viewerStream.lastMessageSeq = seq2;
                                            viewerStream.frameCodec.invoke(Arrays.copyOfRange(data, 9, data.length));
                                        }
                                    } else {
                                        // While lastMessageSeq is negative, the first message is
                                        // delivered whatever its number.
                                        viewerStream.lastMessageSeq = seq2;
                                        viewerStream.frameCodec.invoke(Arrays.copyOfRange(data, 9, data.length));
                                    }
                                }
                                if (type == 3) {
                                    LinkedHashMap frames = viewerStream.pendingChunks;
                                    // The chunk header is 18 bytes: sequence number at 1, frame id
                                    // at 5, chunk index at 9, chunk total at 11, flags at 13 and
                                    // capture timestamp at 14.
                                    if (data.length >= 18) {
                                        long nowMs2 = ((Number) clock.invoke()).longValue();
                                        long seqNum = IceUtils.readUint32(1, data);
                                        long frameId = IceUtils.readUint32(5, data);
                                        int chunkIndex = IceUtils.readUint16(9, data);
                                        int knownTotal = IceUtils.readUint16(11, data);
                                        byte flags = data[13];
                                        long captureNtpMs = IceUtils.readUint32(14, data);
                                        // If the total or the index is out of range, the chunk is
                                        // ignored completely and not even counted in byteCount.
                                        if (knownTotal > 0 && knownTotal <= 16384 && chunkIndex < knownTotal) {
                                            viewerStream.byteCount += (long) data.length;
                                            LinkedHashMap pendingSeqs = viewerStream.peerStates;
                                            tracking:
                                            {
                                                // A sequence number that was recorded as missing
                                                // counts as received on arrival, but adds no delay
                                                // sample.
                                                if (pendingSeqs.remove(Long.valueOf(seqNum)) != null) {
                                                    viewerStream.sampleCount++;
                                                } else {
                                                    long same = viewerStream.lastPacketSeq;
                                                    // A lastPacketSeq of 0 is taken to mean that no
                                                    // sequence number has been seen yet.
                                                    if (same == 0) {
                                                        viewerStream.lastPacketSeq = seqNum;
                                                        viewerStream.sampleCount++;
                                                    } else {
                                                        // Leaving the block here skips both the gap
                                                        // recording and the delay sample, though the chunk
                                                        // itself is still processed below.
                                                        if (IceUtils.isSequenceAfter(seqNum, same)) {
                                                            break tracking;
                                                        }
                                                        long last = viewerStream.lastPacketSeq;
                                                        if (seqNum == last) {
                                                            break tracking;
                                                        }
                                                        // Remember every skipped sequence number as missing
                                                        long gap = (seqNum - last - 1) & 0xFFFFFFFFL;
                                                        // Example: with last 10 and seqNum 14, gap is 3, so
                                                        // 11, 12 and 13 are recorded. For a gap of 2000 or
                                                        // more nothing is recorded, but lastPacketSeq still
                                                        // jumps forward.
                                                        if (1 <= gap && gap < 2000 && 1 <= gap) {
                                                            long j2 = 1;
                                                            while (true) {
                                                                // Each missing number is stamped with this
                                                                // datagram's arrival time.
                                                                pendingSeqs.put((viewerStream.lastPacketSeq + j2) & 0xFFFFFFFFL, new TimingState(nowMs2));
                                                                if (j2 == gap) {
                                                                    break;
                                                                }
                                                                j2++;
                                                            }
                                                        }
                                                        viewerStream.lastPacketSeq = seqNum;
                                                        viewerStream.sampleCount++;
                                                    }
                                                    // The delay is arrival time minus the sender's
                                                    // capture timestamp, so it also includes any offset
                                                    // between the two clocks.
                                                    long delayMs = nowMs2 - captureNtpMs;
                                                    ArrayDeque<SampleRecord> samples = viewerStream.rttSamples;
                                                    samples.addLast(new SampleRecord(nowMs2, delayMs));
                                                    // The window keeps samples from the last 10000 ms
                                                    // and at most 4000 of them, dropping the oldest
                                                    // first.
                                                    while (!samples.isEmpty() && nowMs2 - samples.peekFirst().timestampMs > 10000) {
                                                        samples.removeFirst();
                                                    }
                                                    while (samples.size() > 4000) {
                                                        samples.removeFirst();
                                                    }
                                                    Number avg = viewerStream.clockOffset;
                                                    // A 10/90 moving average: with an average of 40 and
                                                    // a delay of 60, the new value is 42.
                                                    viewerStream.clockOffset = avg != null ? ((double) delayMs) * 0.1d + avg.doubleValue() * 0.9d : (double) delayMs;
                                                }
                                            }
                                            long lastFrame = viewerStream.nextSequence;
                                            // A chunk is used only while a frame is to be
                                            // picked or its frame is not before nextSequence. A
                                            // frame keeps the chunk total of its first chunk;
                                            // chunks claiming another total, or repeating an
                                            // index, are ignored. totalLength excludes the
                                            // 18-byte header. The frame is flushed once every
                                            // chunk has arrived.
                                            if (viewerStream.needsPick || !IceUtils.isSequenceAfter(frameId, lastFrame)) {
                                                // The first chunk seen for a frame id creates the
                                                // frame with its total and with bit 0 of the flags.
                                                PendingChunk frame = (PendingChunk) frames.get(frameId);
                                                if (frame == null) {
                                                    frame = new PendingChunk(frameId, knownTotal, (flags & 1) != 0, nowMs2);
                                                    frames.put(frameId, frame);
                                                }
                                                // The gap check of WebRtcViewerSession.tick reads
                                                // when the frame last got a chunk.
                                                frame.lastSeen = nowMs2;
                                                if (frame.expected == knownTotal) {
                                                    byte[][] chunks = frame.chunks;
                                                    if (chunks[chunkIndex] == null) {
                                                        // The payload is stored without its 18-byte header.
                                                        // A second copy of the same index leaves the frame
                                                        // unchanged.
                                                        chunks[chunkIndex] = Arrays.copyOfRange(data, 18, data.length);
                                                        frame.received++;
                                                        frame.totalLength += data.length - 18;
                                                        if (frame.received == frame.expected) {
                                                            // The frame is flushed on the chunk that makes
                                                            // received equal to expected, whatever order the
                                                            // chunks arrived in.
                                                            viewerStream.flushChunks();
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
            default:
                // The host name is resolved on each send. Any exception, including a failed
                // lookup, is swallowed, and Unit is returned either way.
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
