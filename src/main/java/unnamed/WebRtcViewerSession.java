/*
 * Runs one viewer connection: onRemoteCandidates stores the viewer's candidates and starts
 * probing, updatePath adopts or replaces the path a packet came in on, and tick, called
 * repeatedly, drives all timed work. That work covers probes, pings, ACKs, resync requests, chunk
 * expiry and stats. Every outgoing packet passes through sendTo, which encrypts it and drops it
 * once the session is closed or has no path. Received chunks wait in pendingChunks until
 * flushChunks joins complete ones in sequence order for messageSink. All times come from clock, so
 * tick does nothing useful until clock advances, and close stops every later send.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * viewer 1개 분량의 세션. viewer가 알려준 후보들에 프로브(1)를 직접 보내 경로를
 * 찾고, 경로가 잡히면 그 경로로 핑(8)·ACK(5)·재동기화 요청(7)·통계(6)를 보낸다.
 * 받은 chunk는 시퀀스 순서대로 조립해 [messageSink]로 올린다. 손실은 만료된
 * ACK 대기 항목 수로 센다.
 */
public final class WebRtcViewerSession {
    // Sends an encrypted packet to a path.
    public final Function2<? super byte[], ? super CandidatePair, ?> transport;
    // Gets each reassembled frame and whether it is a key frame.
    public final Function2<byte[], Boolean, Unit> messageSink;
    public final Function1<? super String, ?> log;
    // Milliseconds, on a monotonic clock.
    public final Function0<Long> clock;
    // Gets the host's other messages on the path.
    public final Function1<? super byte[], ?> frameCodec;
    // Whether a TURN allocation exists, so relayed paths can be probed too.
    public final Function0<Boolean> candidateProvider;
    /**
     * Encrypts every packet sendTo emits; built from the same psk as fragmenter.
     */
    public final AesGcmCipher compressor;
    public final PacketDecryptor fragmenter;

    /**
     * Empty until onRemoteCandidates runs, which keeps probing from starting and skips silent-path
     * re-probing.
     */
    public List<IceCandidate2> candidates = CollectionsKt.emptyList();
    public long probeAt = -1L;

    // chunk 재조립 — 시퀀스별로 받은 chunk를 모아 둔다
    public final LinkedHashMap<Long, PendingChunk> pendingChunks = new LinkedHashMap<>();
    /**
     * Sequence flushChunks delivers next; it wraps within 32 bits.
     */
    public long nextSequence = 0;

    // 재동기화·지연·손실 통계 상태
    public boolean needsPick = true;
    /**
     * baseTime marks when probing started; probe timestamps and the 20000ms hole-punch limit are
     * measured from it.
     */
    public long baseTime, pathStartTime, lastProbeTime = 0;
    public long lastPingTime, lastPathActivity, lastStatsTime, statsWindowStart;
    public long lastKeepaliveTime;
    /**
     * estimateDelayMs uses only the smallest delayMs held here.
     */
    public final ArrayDeque<SampleRecord> rttSamples = new ArrayDeque<>();
    public Double clockOffset = null;
    /**
     * Keyed by nonce; tick acknowledges each entry up to three times and removes it as lost once
     * it is too old.
     */
    public final LinkedHashMap<Long, TimingState> peerStates = new LinkedHashMap<>();
    /**
     * Window counters: loss ratio is hitCount / (sampleCount + hitCount), and all three reset when
     * a stats window of at least 500ms ends.
     */
    public int sampleCount;
    public int hitCount;
    public long byteCount;
    /**
     * Never reset; only its low 32 bits are sent.
     */
    public long sentBytes;
    public double hitRatePercent;

    /**
     * Null until the first updatePath; while null, tick does no ping, ACK, resync or stats work.
     */
    public CandidatePair viewerPath;
    /**
     * Lower is better: a pair with a smaller rank replaces the current path.
     */
    public int pathRank;
    public boolean probing = false;
    public boolean pathSilent = false;
    public boolean closed = false;
    public boolean holePunchFailed = false;

    /**
     * Zero means no estimate yet; tick then assumes 30ms.
     */
    public double rttEstimate = 0;

    public String pathDescription = null;

    // Received-side state of PacketHandler kind 4 (the packets this session receives): the last
    // type-10 message sequence passed on (negative: none yet) and the newest chunk sequence seen
    // (0: none yet), from which missing sequences go to peerStates.
    public long lastMessageSeq = -1L;
    public long lastPacketSeq;

    /**
     * Three outcomes: the first pair is taken as is; a different pair with a smaller rank upgrades
     * the path at once; any other different pair replaces it only after more than 1000ms without
     * path activity. For example, with an active rank-2 path, a rank-1 pair switches immediately,
     * but a rank-3 pair is ignored until the silence passes 1000ms. The same pair changes nothing
     * here, not even lastPathActivity.
     */
    public final void updatePath(CandidatePair pair) {
        int newRank = IceUtils.pairCandidateType(pair, candidates);
        CandidatePair oldPath = viewerPath;
        if (oldPath == null) {
            viewerPath = pair;
            pathRank = newRank;
            long now = clock.invoke();
            pathStartTime = now;
            lastPathActivity = now;
            // Probing continues only while a better-ranked candidate exists; sendProbes then keeps
            // trying to upgrade for up to 3000ms after pathStartTime.
            probing = !candidates.isEmpty()
                    && candidates.stream().anyMatch(cand ->
                    IceUtils.candidateType(cand) < newRank);
            pathDescription = IceUtils.resolveCandidateType(pair, newRank, candidates);
            long connectMs = clock.invoke() - baseTime;
            log.invoke("viewer connected " + pair.address + ":"
                    + pair.port + " (" + pathDescription + ") after " + connectMs + "ms");
            // Delays the first ping by 500ms from connection.
            lastPingTime = clock.invoke();
            return;
        }
        if (newRank < pathRank && !oldPath.equals(pair)) {
            long migrateMs = clock.invoke() - baseTime;
            log.invoke("viewer path upgraded " + oldPath.address + ":"
                    + oldPath.port + " -> "
                    + pair.address + ":" + pair.port + " after " + migrateMs + "ms");
            viewerPath = pair;
            pathRank = newRank;
            lastPathActivity = clock.invoke();
            pathDescription = IceUtils.resolveCandidateType(pair, newRank, candidates);
            // 지금 경로보다 나은 후보가 남아 있지 않으면 프로빙을 멈춘다
            if (candidates.isEmpty() || candidates.stream().noneMatch(cand ->
                    IceUtils.candidateType(cand) < newRank)) {
                probing = false;
            }
        } else if (!oldPath.equals(pair)
                && clock.invoke() - lastPathActivity > 1000L) {
            long recoverMs = clock.invoke() - lastPathActivity;
            log.invoke("viewer path recovered " + oldPath.address + ":"
                    + oldPath.port + " -> "
                    + pair.address + ":" + pair.port + " after " + recoverMs + "ms silence");
            viewerPath = pair;
            pathRank = newRank;
            lastPathActivity = clock.invoke();
            pathDescription = IceUtils.resolveCandidateType(pair, newRank, candidates);
            // The switch ends any silence already logged by tick.
            pathSilent = false;
        }
    }

    /** {@code psk}로 송신 패킷 암호화기를 만든다. */
    public WebRtcViewerSession(byte[] psk,
                        Function2<? super byte[], ? super CandidatePair, ?> send,
                        Function2<byte[], Boolean, Unit> sink,
                        Function1<? super String, ?> log,
                        Function0<Long> clock,
                        Function1<? super byte[], ?> frameCodec,
                        Function0<Boolean> candidateProvider) {
        this.transport = send;
        this.messageSink = sink;
        this.log = log;
        this.clock = clock;
        this.frameCodec = frameCodec;
        this.candidateProvider = candidateProvider;
        this.compressor = new AesGcmCipher(1, psk);
        this.fragmenter = new PacketDecryptor(psk);
        // The first bitrate window runs from construction.
        this.statsWindowStart = clock.invoke();
    }

    public final void onRemoteCandidates(List<IceCandidate2> received) {
        // Replaces the previous list instead of merging into it.
        candidates = IceUtils.dedupeCandidates(received);
        log.invoke("viewer remote candidates " + CollectionsKt.joinToString(candidates, ",", "", "", -1, "...", c -> c.address + ":" + c.port + "/" + c.type));
        // Probing starts only for a session with no path yet, so later candidate updates after
        // connection do not restart it.
        if (!probing && !closed && !candidates.isEmpty() && viewerPath == null) {
            probing = true;
            baseTime = clock.invoke();
            // Zero lets the first sendProbes call pass the 60ms rate limit at once.
            lastProbeTime = 0;
            sendProbes(baseTime);
        }
    }

    /**
     * With a path, probes only go to candidates ranked better than it and stop after 3000ms on
     * that path. Without a path, they go to every candidate until 20000ms after baseTime, then
     * hole punching is marked failed.
     */
    public final void sendProbes(long now) {
        if (!probing || closed) return;
        CandidatePair vp = viewerPath;
        List<IceCandidate2> toSend;
        if (vp != null) {
            List<IceCandidate2> filtered = new ArrayList<>();
            for (IceCandidate2 c : candidates) {
                if (IceUtils.candidateType(c) < pathRank) {
                    filtered.add(c);
                }
            }
            toSend = filtered;
            if (toSend.isEmpty() || now - pathStartTime > 3000L) {
                probing = false;
                return;
            }
        } else {
            if (now - baseTime > 20000L) {
                probing = false;
                holePunchFailed = true;
                log.invoke("viewer hole punching failed (probe-timeout); DataChannel stays");
                return;
            }
            toSend = candidates;
        }

        // Rate limit: if the last probe went 45ms ago, this call returns without sending.
        if (lastProbeTime != 0 && now - lastProbeTime < 60) return;
        lastProbeTime = now;

        byte[] probe = new byte[5];
        probe[0] = 1;
        // The probe carries the milliseconds since baseTime, truncated to 32 bits, at offset 1
        // after type byte 1.
        IceUtils.writeUint32(now - baseTime & 0xFFFFFFFFL, 1, probe);
        for (Object pair : IceUtils.buildRemoteCandidates(toSend, now - baseTime, candidateProvider.invoke())) {
            sendTo(probe, (CandidatePair) pair);
        }
    }

    /**
     * Must be called periodically; every interval below depends on how often it runs.
     */
    public final void tick() {
        if (closed) return;
        long now = clock.invoke();

        if (probing) sendProbes(now);

        if (viewerPath != null) {
            if (now - lastPingTime >= 500L) {
                lastPingTime = now;
                byte[] ping = new byte[5];
                ping[0] = 8;
                // Pings carry the low 32 bits of the raw clock, not the time since baseTime.
                IceUtils.writeUint32(now & 0xFFFFFFFFL, 1, ping);
                sendTo(ping, viewerPath);

                CandidatePair vp = viewerPath;
                if (vp != null && !closed && !candidates.isEmpty()) {
                    long silenceMs = now - lastPathActivity;
                    // More than 1500ms without path activity triggers a re-probe of all candidates
                    // on each ping (every 500ms). The silence is logged once per silent spell.
                    if (silenceMs <= 1500L) {
                        if (pathSilent) {
                            pathSilent = false;
                            log.invoke("viewer path alive again " + vp.address + ":" + vp.port);
                        }
                    } else {
                        if (!pathSilent) {
                            pathSilent = true;
                            log.invoke("viewer peer silent " + silenceMs + "ms — re-probing " + candidates.size() + " candidates");
                        }
                        byte[] probeEnd = new byte[5];
                        probeEnd[0] = 1;
                        IceUtils.writeUint32(now - baseTime & 0xFFFFFFFFL, 1, probeEnd);
                        // Unlike sendProbes, this targets every candidate, not only better-ranked
                        // ones.
                        for (Object pair : IceUtils.buildRemoteCandidates(candidates, Long.MAX_VALUE, candidateProvider.invoke())) {
                            sendTo(probeEnd, (CandidatePair) pair);
                        }
                    }
                }
            }

            // ── ACK out ──
            // 대기 중인 nonce마다 최대 3번, srtt+10ms 간격을 두고 확인을 보낸다.
            // 너무 오래된 항목은 버리고 손실로 센다.
            double srtt = rttEstimate > 0 ? rttEstimate : 30;
            List<Long> ackList = new ArrayList<>();
            java.util.Iterator<Map.Entry<Long, TimingState>> iterator =
                    peerStates.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, TimingState> entry = iterator.next();
                long nonce = entry.getKey();
                TimingState ts = entry.getValue();
                long age = now - ts.baseTime;

                // Expiry threshold is max(300, 4·srtt): 300ms at srtt 30, 400ms at srtt 100.
                if (age > Math.max(300.0, srtt * 4)) {
                    iterator.remove();
                    hitCount++;
                    continue;
                }

                // Entries younger than 4ms wait for a later tick before their first ACK.
                if (age >= 4) {
                    // At srtt 30, an ACK is repeated no sooner than 40ms after the previous one.
                    if (ts.count < 3 && (ts.lastTime == 0 || now - ts.lastTime >= srtt + 10)) {
                        ts.count++;
                        ts.lastTime = now;
                        ackList.add(nonce);
                        // 한 패킷에 최대 200개
                        if (ackList.size() >= 200) break;
                    }
                }
            }
            if (!ackList.isEmpty()) {
                // Layout: type 5, a 16-bit count at offset 1, then 4 bytes per nonce; 200 nonces
                // give 803 bytes.
                byte[] ackPkt = new byte[3 + ackList.size() * 4];
                ackPkt[0] = 5;
                IceUtils.writeUint16(1, ackList.size(), ackPkt);
                int offset = 3;
                for (long nonce : ackList) {
                    IceUtils.writeUint32(nonce, offset, ackPkt);
                    offset += 4;
                }
                sendTo(ackPkt, viewerPath);
            }

            // ── chunk gap nudge ──
            // 다음 기대 chunk가 gapNudgeMs 넘게 갱신되지 않았거나, 기대분이 비어
            // 있는데 그 뒤 시퀀스들이 gapNudgeMs 넘게 남아 있으면 재동기화 요청(7)을
            // 보내고 완성된 chunk 중에서 다시 고른다. 고르는 중에는 300ms마다
            // 요청을 되풀이한다.
            var gapNudgeMs = Math.max(120.0, srtt * 3 + 60);
            if (!needsPick) {
                PendingChunk nextChunk = pendingChunks.get(nextSequence);
                boolean aheadExists = false;
                for (PendingChunk other : pendingChunks.values()) {
                    // Any pending chunk for which isSequenceAfter holds against nextSequence
                    // counts as ahead.
                    if (IceUtils.isSequenceAfter(nextSequence, other.sequence)) {
                        aheadExists = true;
                        break;
                    }
                }
                boolean stalled = nextChunk != null && now - nextChunk.lastSeen > gapNudgeMs;
                // With the expected chunk absent, the stall is measured by the oldest pending
                // chunk's lastSeen.
                if (nextChunk == null && aheadExists) {
                    long oldestMs = 0;
                    for (PendingChunk other : pendingChunks.values()) {
                        oldestMs = Math.max(oldestMs, now - other.lastSeen);
                    }
                    stalled = oldestMs > gapNudgeMs;
                }
                if (stalled) {
                    needsPick = true;
                    lastKeepaliveTime = now;
                    sendTo(new byte[]{7}, viewerPath);
                    // Entering pick mode first lets flushChunks resume from a completed last
                    // chunk, skipping the gap.
                    flushChunks();
                }
            } else if (now - lastKeepaliveTime > 300) {
                lastKeepaliveTime = now;
                sendTo(new byte[]{7}, viewerPath);
            }
            // 1.5초 넘게 갱신되지 않은 chunk는 버린다
            Iterator<PendingChunk> durIter = pendingChunks.values().iterator();
            while (durIter.hasNext()) {
                PendingChunk q = durIter.next();
                if (now - q.lastSeen > 1500L) {
                    durIter.remove();
                }
            }
            // 통계: 지연, 손실률(만분율), 수신 비트레이트, 보낸 바이트 수
            if (now - lastStatsTime >= 50L) {
                long elapsed = Math.max(1, now - statsWindowStart);
                int total = sampleCount + hitCount;

                byte[] stat = new byte[13];
                stat[0] = 6;

                IceUtils.writeUint16(1, Math.min(65535, estimateDelayMs()), stat);
                IceUtils.writeUint16(3, total > 0 ? (int)Math.round((double)hitCount / total * 10000.0) : 0, stat);
                IceUtils.writeUint32(Math.round(byteCount * 8.0 / elapsed) & 0xFFFFFFFFL, 5, stat);
                IceUtils.writeUint32(sentBytes & 0xFFFFFFFFL, 9, stat);

                sendTo(stat, viewerPath);
                lastStatsTime = now;

                // Shorter windows are reported but keep accumulating; only a window of 500ms or
                // more resets the counters.
                if (elapsed >= 500L) {
                    hitRatePercent = total > 0 ? hitCount * 100.0 / total : 0;
                    statsWindowStart = now;
                    sampleCount = 0;
                    hitCount = 0;
                    byteCount = 0;
                }
            }
        }
    }

    /**
     * Loops until nothing more can be delivered. In pick mode, only chunks flagged last with every
     * part received qualify, and isSequenceAfter chooses among them. If none qualify, needsPick
     * stays set.
     */
    public final void flushChunks() {
        // 완성된 chunk를 시퀀스 순서대로 조립해 올린다. needsPick이면 완성된
        // 마지막 chunk들 중 하나를 골라 그 시퀀스부터 다시 이어 간다.
        while (true) {
            PendingChunk head;
            if (needsPick) {
                head = null;
                for (PendingChunk other : pendingChunks.values()) {
                    // Among qualifying chunks, isSequenceAfter picks which one wins.
                    if (other.last && other.received == other.expected
                        && (head == null || IceUtils.isSequenceAfter(other.sequence, head.sequence))) {
                        head = other;
                    }
                }
                if (head == null) break;
                needsPick = false;
            } else {
                head = pendingChunks.get(nextSequence);
                // An incomplete next chunk blocks delivery of everything after it.
                if (head == null || head.received != head.expected) break;
            }

            boolean last = head.last;
            long sequence = head.sequence;
            pendingChunks.remove(sequence);
            // 넘겨진 시퀀스의 미완성 잔재도 함께 들어낸다
            java.util.Iterator<Long> gap = pendingChunks.keySet().iterator();
            while (gap.hasNext()) {
                // Removes every key for which isSequenceAfter holds against the delivered
                // sequence.
                if (IceUtils.isSequenceAfter(gap.next(), sequence)) gap.remove();
            }
            // Wraps after 0xFFFFFFFF back to 0.
            nextSequence = sequence + 1 & 0xFFFFFFFFL;
            byte[] packet = new byte[head.totalLength];
            int offset = 0;
            for (byte[] chunkData : head.chunks) {
                // Null parts are skipped, so totalLength is trusted to match the parts that are
                // present.
                if (chunkData == null) continue;
                System.arraycopy(chunkData, 0, packet, offset, chunkData.length);
                offset += chunkData.length;
            }
            // Passes the chunk's last flag as the boolean.
            messageSink.invoke(packet, last);
        }
    }

    /**
     * Returns 0 until clockOffset and samples exist. Otherwise it returns clockOffset minus the
     * smallest sample delay, rounded and floored at 0, e.g. 1050.4 − 1000 = 50.
     */
    public final int estimateDelayMs() {
        if (clockOffset == null || rttSamples.isEmpty()) return 0;

        long minSampleTime = Long.MAX_VALUE;
        for (SampleRecord s : rttSamples) {
            if (s.delayMs < minSampleTime) minSampleTime = s.delayMs;
        }

        int delayMs = (int) Math.round(clockOffset - minSampleTime);
        return delayMs >= 0 ? delayMs : 0;
    }

    /**
     * Drops the packet with no error when there is no path, the session is closed, or encryption
     * throws.
     */
    public final void sendTo(byte[] plaintext, CandidatePair pair) {
        if (pair == null || closed) return;
        byte[] encrypted;
        try {
            encrypted = AesGcmCipher.encrypt(compressor, plaintext);
        } catch (Exception ignored) {
            return;
        }
        transport.invoke(encrypted, pair);
    }

    /**
     * Idempotent; once closed, tick, sendProbes and sendTo all return at once.
     */
    public final void close() {
        if (closed) return;
        closed = true;
        probing = false;
        pendingChunks.clear();
        peerStates.clear();
    }
}
