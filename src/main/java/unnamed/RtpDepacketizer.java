/*
 * Rebuilds frames from fragmented packets. Each packet carries a 9-byte header: a 4-byte frame id,
 * a 2-byte fragment index, a 2-byte fragment total and a flags byte. onPacket parses the header,
 * files the fragment or parity block under a PendingFrame, tries an XOR repair with
 * recoverMissing, and hands complete frames to assemble. When nothing completes, it drops stale or
 * excess pending frames and reports the loss. Finished and dropped ids go into a bounded set so
 * that late fragments are ignored.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class RtpDepacketizer {

    /**
     * Set whenever a frame is dropped and cleared only when a keyframe is assembled. While it is
     * set, assembled non-keyframes are discarded.
     */
    public volatile boolean waitingForKeyframe;
    // Told the earliest frame id dropped by a sweep (a loss).
    public Function1<? super Long, ?> listener;
    /**
     * Called with the frame id and fragment index each time recoverMissing rebuilds a fragment
     * from parity.
     */
    public Function2<? super Long, ? super Integer, ?> retransmitSink;  // FEC 복구 성공 알림용

    /**
     * Pending frames keyed by frame id, kept in insertion order; the cap sweep relies on that
     * order to find the oldest entry.
     */
    public final LinkedHashMap frames = new LinkedHashMap();

    // 완성·드랍으로 확정된 프레임 ID. 뒤늦게 도착한 조각이 이미 끝난 프레임을 다시 만들지 않게 한다.
    public final LinkedHashSet completedFrames = new LinkedHashSet();

    // 헤더: frameId(4) + fragIdx(2) + fragTotal(2) + flags(1), 그 뒤가 페이로드.
    public final NalUnit onPacket(byte[] packet) {
        // At least one payload byte must follow the 9-byte header.
        if (packet.length <= 9) return null;

        // Big-endian and unsigned: bytes 00 00 01 02 give frame id 258. Masking with 0xFF stops
        // sign extension.
        long frameId    = ((long)(packet[0] & 0xFF) << 24) | ((long)(packet[1] & 0xFF) << 16)
                        | ((long)(packet[2] & 0xFF) << 8)  | (packet[3] & 0xFF);
        int  fragIdx    = ((packet[4] & 0xFF) << 8) | (packet[5] & 0xFF);
        int  fragTotal  = ((packet[6] & 0xFF) << 8) | (packet[7] & 0xFF);
        byte flags      = packet[8];
        boolean keyframe = (flags & 1) != 0;  // bit0: 키프레임
        boolean parity   = (flags & 2) != 0;  // bit1: 패리티
        byte[] data      = Arrays.copyOfRange(packet, 9, packet.length);  // 복사본

        // A total of zero would make an empty fragment array that can never be completed.
        if (fragTotal <= 0) return null;

        // 이미 확정된 프레임의 조각은 무시한다.
        if (completedFrames.contains(Long.valueOf(frameId))) return null;

        if (parity) {
            // payload: fecStart(2) + K(1) + size(2) + data
            PendingFrame frame = (PendingFrame) frames.get(Long.valueOf(frameId));
            if (frame == null) {
                frame = new PendingFrame(frameId, fragTotal, keyframe, new byte[fragTotal][]);
                frames.put(Long.valueOf(frameId), frame);
            }
            int fragmentCount = frame.fragmentCount;
            // The parity payload needs its 5-byte header plus at least one data byte, and the
            // total it declares must match the one the frame was created with.
            if (fragmentCount != fragTotal || data.length <= 5) return null;
            int fecStart    = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
            int fecCount    = data[2] & 0xFF;
            int fecSliceSize = ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
            // Rejects blocks that reach past the last fragment, for example start 8 with count 4
            // when only 10 fragments exist.
            if (fecCount <= 0 || fecStart < 0 || fecStart + fecCount > fragmentCount) return null;
            // Keyed by start index, so a repeated block for the same range replaces the earlier
            // one.
            frame.parity.put(Integer.valueOf(fecStart),
                    new ParityPacket(fecStart, fecCount, fecSliceSize, Arrays.copyOfRange(data, 5, data.length)));
            recoverMissing(frame);
            // Parity packets return here, so the timeout and cap sweeps run only on data packets.
            return assemble(frame);
        }

        // Out-of-range indices are rejected before they can index the fragment array.
        if (fragIdx >= fragTotal) return null;

        PendingFrame frame = (PendingFrame) frames.get(Long.valueOf(frameId));
        if (frame == null) {
            frame = new PendingFrame(frameId, fragTotal, keyframe, new byte[fragTotal][]);
            frames.put(Long.valueOf(frameId), frame);
        }
        if (frame.fragmentCount != fragTotal) return null;

        // Duplicates are ignored, so receivedCount counts distinct fragments only.
        if (frame.fragments[fragIdx] == null) {
            frame.fragments[fragIdx] = data;
            frame.receivedCount++;
        }

        // 패리티 누적 후 결손 1개 조각 XOR 복구를 시도한다
        recoverMissing(frame);

        NalUnit result = assemble(frame);
        if (result != null) return result;

        // 타임아웃 드랍 — 키프레임 500ms, 그 외 120ms를 넘긴 보류 프레임을 모두 드랍하고 IDR을 기다린다.
        long now = System.currentTimeMillis();
        Long oldestPending = null;
        Iterator<Map.Entry<Long, PendingFrame>> itE = frames.entrySet().iterator();
        while (itE.hasNext()) {
            Map.Entry<Long, PendingFrame> e = itE.next();
            long age = now - e.getValue().lastUpdateMs;
            // Age is measured from the frame's lastUpdateMs field.
            long ageLimit = e.getValue().keyframe ? 500L : 120L;
            if (age > ageLimit) {
                try {
                    Log.w("RtpDepacketizer", "프레임(" + e.getKey() + ") 타임아웃 "
                            + age + "ms — " + e.getValue().receivedCount + "/"
                            + e.getValue().fragmentCount + " 수신. 드랍. IDR 대기 시작.");
                } catch (Throwable ignored) {
                }
                waitingForKeyframe = true;
                // Entries are visited in insertion order, so the first frame dropped here is the
                // oldest one, and that is the id reported.
                if (oldestPending == null) oldestPending = e.getKey();
                markCompleted(e.getKey());
                itE.remove();
            }
        }
        // 보류 프레임 수 상한 — 10개를 넘으면 오래된 것부터 드랍
        while (frames.size() > 10) {
            Set<Map.Entry<Long, PendingFrame>> itEntry = frames.entrySet();
            // The first entry in insertion order is the oldest pending frame; removals continue
            // until at most 10 remain.
            Map.Entry<Long, PendingFrame> first = (Map.Entry<Long, PendingFrame>) CollectionsKt.first(itEntry);
            if (oldestPending == null) oldestPending = first.getKey();
            waitingForKeyframe = true;
            markCompleted(first.getKey());
            frames.remove(first.getKey());
        }
        // The listener runs at most once per packet, however many frames were dropped.
        if (oldestPending != null) {
            long lostId = oldestPending.longValue();
            Function1<? super Long, ?> cb = listener;
            if (cb != null) cb.invoke(lostId);
        }
        return null;
    }

    /**
     * 완성·드랍으로 확정된 프레임 ID를 등록한다. 메모리 보호를 위해 최근 64개만 유지한다.
     */
    public final void markCompleted(long frameId) {
        Long key = Long.valueOf(frameId);
        completedFrames.add(key);
        // Re-adding an id already in a LinkedHashSet keeps its old position, so trimming always
        // removes the earliest-inserted ids first.
        while (completedFrames.size() > 64) {
            completedFrames.remove(CollectionsKt.first(completedFrames));
        }
    }

    // 각 패리티 블록은 구간 [fecStart, fecStart+K)의 XOR이다.
    // 한 블록에서 결손이 하나뿐이면 나머지 조각을 패리티에 XOR해서 그 조각을 복구한다.
    public final void recoverMissing(PendingFrame frame) {
        byte[][] fragments = frame.fragments;
        outer:
        for (ParityPacket pp : (Collection<ParityPacket>) frame.parity.values()) {
            final int start = pp.start;
            final int blockEnd = pp.count + start;
            ArrayList missing = new ArrayList();
            for (int idx = start; idx < blockEnd; idx++) {
                if (fragments[idx] == null) {
                    missing.add(idx);
                }
            }
            // XOR can restore only one unknown, so blocks with zero or several gaps are skipped.
            if (missing.size() != 1) continue;
            int missingIdx = ((Number) CollectionsKt.single(missing)).intValue();
            byte[] xor = Arrays.copyOf(pp.data, pp.data.length);
            for (int idx = pp.start; idx < blockEnd; idx++) {
                if (idx == missingIdx) continue;
                byte[] part = fragments[idx];
                // A fragment longer than the parity data cannot be folded into it, so this block
                // is abandoned.
                if (part == null || part.length > xor.length) {
                    continue outer;
                }
                for (int i = 0; i < part.length; i++) {
                    xor[i] ^= part[i];
                }
            }
            // 복구된 조각 길이: 프레임의 마지막 조각이면 패리티에 실린 size, 그 외에는 xor 길이.
            final boolean missingIsLastOfFrame = (missingIdx == frame.fragmentCount - 1);
            // Only the frame's last fragment may be shorter than the parity data. With 1000-byte
            // parity and a 300-byte last fragment, only the first 300 XOR bytes are kept.
            final int size = missingIsLastOfFrame ? pp.size : xor.length;
            // An out-of-range size from the parity header leaves the fragment missing.
            if (size < 1 || size > xor.length) continue;
            byte[] recovered = Arrays.copyOf(xor, size);
            fragments[missingIdx] = recovered;
            frame.receivedCount++;
            Function2<? super Long, ? super Integer, ?> rs = retransmitSink;
            if (rs != null) rs.invoke(frame.frameId, missingIdx);
        }
    }

    public final NalUnit assemble(PendingFrame frame) {
        // A frame is assembled only once every fragment, received or recovered, is present.
        if (frame.receivedCount != frame.fragmentCount) return null;
        // The frame is removed and marked done before the keyframe gate below, so a suppressed
        // frame is still consumed and its late fragments are ignored.
        frames.remove(Long.valueOf(frame.frameId));
        markCompleted(frame.frameId);
        int total = 0;
        // Fragments are concatenated in index order: fragments of 1000, 1000 and 300 bytes make a
        // 2300-byte unit.
        for (byte[] f : frame.fragments) total += (f != null ? f.length : 0);
        byte[] data = new byte[total];
        int offset = 0;
        for (byte[] f : frame.fragments) {
            if (f != null) {
                System.arraycopy(f, 0, data, offset, f.length);
                offset += f.length;
            }
        }
        boolean keyframe = frame.keyframe;
        NalUnit nal = new NalUnit(data, keyframe);
        // A keyframe clears the wait before the check below, so the keyframe itself is always
        // returned.
        if (keyframe) waitingForKeyframe = false;
        return (waitingForKeyframe && !keyframe) ? null : nal;
    }
}
