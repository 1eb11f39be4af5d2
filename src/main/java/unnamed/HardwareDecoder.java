/*
 * queueAccessUnit is the entry point: it scans an Annex B buffer for start codes, records
 * VPS/SPS/PPS as they arrive, and feeds the decoder only access units that contain a slice.
 * startDecoder builds the codec lazily, once the needed parameter sets and a valid surface exist,
 * and the codec is rebuilt when an IDR brings a different SPS. codecLock guards every swap of the
 * codec reference, which the input path, discardDecoder and release all replace; after a codec
 * error, awaitingKeyframe holds input back until the next IDR. Timestamps are synthetic, stepping
 * by a fixed interval taken from the target frame rate, and each queue time is recorded per PTS.
 * release stops input, joins the output thread and frees the codec.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

/**
 * Hardware video decoder wrapping Android MediaCodec (AVC and HEVC).
 *
 * Decoded frames are rendered to the given Surface. The byte consumer calls
 * [queueAccessUnit] to submit frames; a dedicated output thread is started for
 * each decoder.
 */
public final class HardwareDecoder {

    public final int width;
    public final int height;
    public final Surface outputSurface;
    public final String mimeType;
    public final boolean isH265;

    /**
     * Null before the first start, after discardDecoder, during an SPS restart and after release;
     * every replacement happens under codecLock.
     */
    public MediaCodec codec;
    /**
     * Gate for startDecoder and the input-buffer wait loop; release clears it first so both stop.
     */
    public volatile boolean running;

    public final Object codecLock = new Object();

    /** Output thread started for the current decoder. */
    public Thread outputThread;

    /** Parameter sets. AVC never uses vpsBytes. */
    public byte[] vpsBytes;
    public byte[] spsBytes;
    public byte[] ppsBytes;

    /** Snapshot of the [spsBytes] the configured decoder was started with, to detect SPS changes. */
    public byte[] configuredSps;

    /** After a decode error, wait for an IDR before feeding the next decoder. */
    public volatile boolean awaitingKeyframe;
    public boolean surfaceInvalidLogged;
    public boolean loggedWaitingForParams;
    /**
     * Counts access units dropped for exceeding the input buffer capacity; it only appears in the
     * log message.
     */
    public long oversizeCount = 0;

    /** Presentation timestamp to the System.nanoTime() at which the buffer was queued. */
    public final HashMap<Long, Long> inputTimestamps = new HashMap<>();
    public final Object outputLock = new Object();

    /** Notified with a human-readable reason when a decoder fails to start or is discarded. */
    public volatile DecoderErrorListener errorListener;

    public volatile OutputSink outputSink;

    /** Codec name of the decoder actually created. */
    public volatile String codecName;

    /**
     * Synthetic presentation time for the next queued buffer, advanced by frameIntervalUs after
     * each successful queue and reset to 0 by release.
     */
    public long nextPtsUs;
    public long inputCount;

    public final long frameIntervalUs;
    public final int operatingRate;

    public long outputFrameCount;

    public long lastFrameTime;

    // Moving average of the decode latency in milliseconds, kept by the output thread.
    public volatile double frameDelayMs;

    /** Periodic pipeline stats accumulators. */
    public long windowBytes;
    public long windowFrames;
    public long sampleTimeSum;

    public long inputStallCount;

    public long lostFrameCount;

    public HardwareDecoder(int width, int height, int targetFps, Surface outputSurface, String codecWire) {
        this.width = width;
        this.height = height;
        this.outputSurface = outputSurface;
        // Only the exact string "h265", in any letter case, selects HEVC; every other value,
        // including "hevc", falls back to AVC.
        String normalized = codecWire.toLowerCase(Locale.ROOT);
        boolean h265 = normalized.equals("h265");
        this.isH265 = h265;
        this.mimeType = h265 ? "video/hevc" : "video/avc";

        // Clamped to 1..120 so the division below never divides by zero: 60 gives 16666 µs, 0 or a
        // negative value becomes 1 fps with 1,000,000 µs, and 240 becomes 120 with 8333 µs.
        this.operatingRate = RangesKt.coerceIn(targetFps, 1, 120);
        this.frameIntervalUs = 1_000_000L / this.operatingRate;
    }

    /**
     * Reads the output size from an [android.media.MediaFormat], honoring
     * crop margins. Returns `null` if the width or height is not positive.
     */
    public static Pair<Integer, Integer> sizeFromFormat(MediaFormat format) {
        // Crop is used only when all four keys exist; crop bounds are inclusive, so crop-left 0
        // and crop-right 1919 give a width of 1920.
        boolean hasCrop = format.containsKey("crop-left") && format.containsKey("crop-right")
                && format.containsKey("crop-top") && format.containsKey("crop-bottom");
        int w = hasCrop
                ? (format.getInteger("crop-right") - format.getInteger("crop-left") + 1)
                : format.getInteger("width");
        int h = hasCrop
                ? (format.getInteger("crop-bottom") - format.getInteger("crop-top") + 1)
                : format.getInteger("height");
        if (w <= 0 || h <= 0) return null;
        return new Pair<>(w, h);
    }

    /**
     * Tears down [failed] after an error so it's never used or stopped again.
     * Identity-guarded: only the decoder still attached to [codec] is discarded; a stale
     * reference is ignored. The next keyframe rebuilds a fresh decoder. Notifies [errorListener]
     * unless we're shutting down.
     */
    public void discardDecoder(MediaCodec failed, String reason) {
        synchronized (codecLock) {
            // A stale reference returns here without logging or notifying, so repeated reports for
            // the same codec act only once.
            if (codec != failed) return;
            codec = null;
            configuredSps = null;
            // Forces the input path to skip access units until one containing an IDR restarts the
            // decoder.
            awaitingKeyframe = true;
            // Stop and release failures are swallowed, so teardown always completes and codec
            // stays null.
            try { failed.stop(); } catch (Exception ignored) {}
            try { failed.release(); } catch (Exception ignored) {}
        }
        Log.w("HardwareDecoder", "Decoder discarded after an error (" + reason + ") \u2014 waiting for the next keyframe");
        // The listener is skipped once running is false, so errors raised during shutdown are not
        // reported.
        if (running) {
            DecoderErrorListener k = errorListener;
            if (k != null) k.onDecoderError(reason);
        }
    }

    /**
     * queueAccessUnit calls this under codecLock, and the method itself reads and assigns codec
     * without locking. It returns the existing codec unchanged, or null whenever it cannot build
     * one yet, and the caller then drops the access unit.
     */
    public MediaCodec startDecoder() {
        if (codec != null) return codec;
        if (!running) return null;

        byte[] sps = spsBytes;
        byte[] pps = ppsBytes;

        // HEVC needs VPS, SPS and PPS; AVC needs only SPS and PPS.
        boolean ready = sps != null && pps != null && (!isH265 || vpsBytes != null);
        if (!ready) {
            // The flag limits this warning to a single log line while the sets are missing.
            if (!loggedWaitingForParams) {
                loggedWaitingForParams = true;
                Log.w("HardwareDecoder", "Decoder waiting for parameter sets vps=" + (vpsBytes != null)
                        + " sps=" + (sps != null) + " pps=" + (pps != null));
            }
            return null;
        }

        if (!outputSurface.isValid()) {
            if (!surfaceInvalidLogged) {
                surfaceInvalidLogged = true;
                Log.w("HardwareDecoder", "Decoder surface is no longer valid; waiting for a new surface");
            }
            return null;
        }

        MediaFormat format = MediaFormat.createVideoFormat(mimeType, this.width, this.height);

        // Low latency, realtime priority (0) and the clamped frame rate are passed as format
        // hints.
        format.setInteger(MediaFormat.KEY_LOW_LATENCY, 1);

        format.setInteger(MediaFormat.KEY_PRIORITY, 0);

        format.setInteger(MediaFormat.KEY_OPERATING_RATE, operatingRate);

        if (isH265) {
            byte[] vps = vpsBytes;
            if (vps == null) return null;
            byte[][] nals = {vps, sps, pps};
            int totalSize = 0;
            // Each NAL gets a 4-byte 00 00 00 01 start code; new arrays are zero-filled, so only
            // byte offset+3 is written. E.g. VPS 20, SPS 30 and PPS 8 bytes give 24+34+12 = 70
            // bytes.
            for (byte[] n : nals) totalSize += n.length + 4;
            byte[] csd0 = new byte[totalSize];
            int offset = 0;
            for (byte[] n : nals) {
                csd0[offset + 3] = 0x01;
                System.arraycopy(n, 0, csd0, offset + 4, n.length);
                offset += n.length + 4;
            }
            format.setByteBuffer("csd-0", ByteBuffer.wrap(csd0));
        } else {
            // AVC splits the parameter sets: SPS with its start code goes into csd-0, PPS into
            // csd-1.
            byte[] csd0 = new byte[4 + sps.length];
            csd0[3] = 0x01;
            System.arraycopy(sps, 0, csd0, 4, sps.length);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(csd0));

            byte[] csd1 = new byte[4 + pps.length];
            csd1[3] = 0x01;
            System.arraycopy(pps, 0, csd1, 4, pps.length);
            format.setByteBuffer("csd-1", ByteBuffer.wrap(csd1));
        }

        MediaCodec newCodec = null;
        try {
            newCodec = MediaCodec.createDecoderByType(mimeType);
            newCodec.configure(format, outputSurface, null, 0);
            newCodec.start();
        } catch (Exception e) {
            Log.e("HardwareDecoder", "Decoder start failed", e);
            if (newCodec != null) {
                try { newCodec.release(); } catch (Exception ignored) {}
            }
            DecoderErrorListener k = errorListener;
            if (k != null) k.onDecoderError("start-failed: " + e.getMessage());
            return null;
        }
        // release may have run while the codec was being created; if so, the new codec is torn
        // down instead of being published.
        if (!running) {
            try { newCodec.stop(); } catch (Exception ignored) {}
            try { newCodec.release(); } catch (Exception ignored) {}
            return null;
        }

        codec = newCodec;
        // Remembered so that a later IDR carrying a different SPS triggers a restart.
        configuredSps = sps;
        Object result;
        // A getName failure is captured as a Kotlin Result failure and becomes a null codecName
        // instead of aborting startup.
        try {
            result = newCodec.getName();
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        codecName = result instanceof Result.Failure ? null : (String) result;

        // Start the output thread for this decoder
        Thread t = new Thread(new TaskRunnable(this, newCodec, (byte) 21), "Decoder-Output");
        t.start();
        outputThread = t;
        return newCodec;
    }

    /**
     * Splits an Annex B access unit into NAL units, stores parameter sets, and queues the
     * remaining NAL units to the decoder, blocking until an input buffer is available.
     */
    public void queueAccessUnit(final int length, final boolean isIdr, final byte[] canlagreboardqueueforinputbuffer) {
        // Only the first length bytes of the array are parsed; calls made while not running, with
        // length 0 or below, or with length beyond the array are dropped.
        if (!running || length <= 0 || length > canlagreboardqueueforinputbuffer.length) return;

        // Start code scan over index
        List<Pair<Integer, Integer>> arrayList = new ArrayList<>();
        // Each start code is recorded as (offset, size); e.g. 00 00 00 01 at 0 and 00 00 01 at 12
        // give (0,4) and (12,3). A matched code is skipped whole, so a 4-byte code is not also
        // counted as a 3-byte one.
        for (int i = 0; i < length - 3; ) {
            if (canlagreboardqueueforinputbuffer[i] == 0 && canlagreboardqueueforinputbuffer[i + 1] == 0) {
                if (canlagreboardqueueforinputbuffer[i + 2] == 1) {
                    arrayList.add(new Pair<>(i, 3));
                    i += 3;
                    continue;
                } else if (i < length - 3 && canlagreboardqueueforinputbuffer[i + 2] == 0 && canlagreboardqueueforinputbuffer[i + 3] == 1) {
                    arrayList.add(new Pair<>(i, 4));
                    i += 4;
                    continue;
                }
            }
            i++;
        }

        // Split into NAL unit bounds without copying payloads
        List<NalBounds> nalUnits;
        // With no start code, the whole buffer is treated as one NAL unit whose header is byte 0.
        if (arrayList.isEmpty()) {
            if (length <= 0) {
                nalUnits = CollectionsKt.emptyList();
            } else {
                byte header = canlagreboardqueueforinputbuffer[0];
                // The HEVC type is bits 1–6 of the header byte and the AVC type its low five bits;
                // e.g. HEVC 0x40 gives 32 (VPS) and AVC 0x65 gives 5 (IDR).
                int rawType = isH265 ? ((header >>> 1) & 0x3F) : (header & 0x1F);
                nalUnits = CollectionsKt.listOf(new NalBounds(0, 0, length, rawType));
            }
        } else {
            List<NalBounds> array = new ArrayList<>(arrayList.size());
            for (int i = 0; i < arrayList.size(); i++) {
                Pair<Integer, Integer> item = arrayList.get(i);
                int startAddr = item.getFirst();
                int pLen = item.getSecond();
                int payloadStart = startAddr + pLen;
                // Each NAL runs from its start code to the next start code or to length; start
                // includes the start code, while payloadStart skips it.
                int nextAddr = (i < arrayList.size() - 1) ? arrayList.get(i + 1).getFirst() : length;
                // A start code followed directly by another start code, or by the end, yields no
                // entry.
                if (payloadStart < nextAddr) {
                    byte header = canlagreboardqueueforinputbuffer[payloadStart];
                    int rawType = isH265 ? ((header >>> 1) & 0x3F) : (header & 0x1F);
                    array.add(new NalBounds(startAddr, payloadStart, nextAddr, rawType));
                }
            }
            nalUnits = array;
        }

        // Parse nal list, scrape parameters and calculate slice checks
        boolean hasSlice = false;
        boolean hasIdr = false;
        int finalRequiredCapacity = 0;
        List<NalBounds> accumulatorArray = new ArrayList<>(nalUnits.size());

        for (NalBounds nalUnit : nalUnits) {
            // Save parameter configurations to tracking variables if detected
            if (isH265 && nalUnit.type == 32) {
                vpsBytes = Arrays.copyOfRange(canlagreboardqueueforinputbuffer, nalUnit.payloadStart, nalUnit.end);
                continue;
            }
            if (isH265 && nalUnit.type == 33) {
                spsBytes = Arrays.copyOfRange(canlagreboardqueueforinputbuffer, nalUnit.payloadStart, nalUnit.end);
                continue;
            }
            if (isH265 && nalUnit.type == 34) {
                ppsBytes = Arrays.copyOfRange(canlagreboardqueueforinputbuffer, nalUnit.payloadStart, nalUnit.end);
                continue;
            }
            if (!isH265 && nalUnit.type == 7) {
                spsBytes = Arrays.copyOfRange(canlagreboardqueueforinputbuffer, nalUnit.payloadStart, nalUnit.end);
                continue;
            }
            if (!isH265 && nalUnit.type == 8) {
                ppsBytes = Arrays.copyOfRange(canlagreboardqueueforinputbuffer, nalUnit.payloadStart, nalUnit.end);
                continue;
            }

            accumulatorArray.add(nalUnit);
            // The capacity counts each kept NAL including its start code, matching the flatten
            // copy below.
            finalRequiredCapacity += (nalUnit.end - nalUnit.start);
            int type = nalUnit.type;
            // HEVC types 0–31 and AVC types 1 and 5 count as slices; HEVC 19–21 and AVC 5 mark the
            // unit as IDR.
            boolean isSlice = isH265 ? (type >= 0 && type < 32) : (type == 1 || type == 5);
            if (isSlice) {
                hasSlice = true;
                boolean idr = isH265 ? (type >= 19 && type < 22) : (type == 5);
                if (idr) {
                    hasIdr = true;
                }
            }
        }

        // Parameter-only units stop here after updating the stored sets; while awaitingKeyframe is
        // set, units without an IDR are dropped.
        if (!hasSlice) return;
        if (awaitingKeyframe && !hasIdr) return;

        byte[] currentSps = spsBytes;
        byte[] confSps = configuredSps;
        // Only an IDR can switch the SPS. The codec is detached under the lock, stopped outside
        // it, and the output thread is joined for up to 500 ms before the release, so the output
        // thread has time to finish with the codec first. startDecoder below then rebuilds with
        // the new SPS.
        if (hasIdr && currentSps != null && confSps != null && !Arrays.equals(currentSps, confSps)) {
            // SPS Changed during IDR; restart decoder
            MediaCodec stopCodec;
            synchronized (codecLock) {
                stopCodec = codec;
                codec = null;
                configuredSps = null;
            }
            if (stopCodec != null) {
                try { stopCodec.stop(); } catch (Exception ignored) {}
                Thread out = outputThread;
                if (out != null) {
                    try {
                        out.join(500);
                    } catch (InterruptedException e) {
                        // The interrupt is rethrown unchecked.
                        throw sneakyThrow(e);
                    }
                }
                outputThread = null;
                try { stopCodec.release(); } catch (Exception ignored) {}
            }
        }

        // Create the decoder if needed
        MediaCodec cdec;
        // Starting the codec and clearing awaitingKeyframe happen together under codecLock, so the
        // flag clears only when a decoder exists for this IDR.
        synchronized (codecLock) {
            cdec = startDecoder();
            if (cdec != null && hasIdr) awaitingKeyframe = false;
        }
        // With no codec (missing parameter sets, invalid surface, not running or failed start),
        // this access unit is dropped.
        if (cdec == null) return;

        // Strip parameter-set NAL units from the payload
        byte[] dataPayload;
        int dataLen;
        // Equal sizes mean nothing was filtered, so the caller's array is queued as is, without a
        // copy.
        if (accumulatorArray.size() == nalUnits.size()) {
            // No filtered parameters stripped, passing through cleanly
            dataPayload = canlagreboardqueueforinputbuffer;
            dataLen = length;
        } else {
            if (accumulatorArray.isEmpty()) {
                dataPayload = new byte[0];
                dataLen = 0;
            } else {
                // Kept NALs are copied back to back with their start codes; e.g. SPS, PPS and a
                // 900-byte IDR NAL with its start code yield a 900-byte payload.
                byte[] flattened = new byte[finalRequiredCapacity];
                int writePointer = 0;
                for (NalBounds u : accumulatorArray) {
                    System.arraycopy(canlagreboardqueueforinputbuffer, u.start, flattened, writePointer, u.end - u.start);
                    writePointer += (u.end - u.start);
                }
                dataPayload = flattened;
                dataLen = writePointer;
            }
        }

        // Reset the periodic stats window every 300 access units
        inputCount++;
        // Every 300th access unit that reaches this point zeroes the window accumulators.
        if (inputCount % 300 == 0) {
            long frames = windowFrames;
            if (frames > 0) {
                long srAvg = sampleTimeSum / frames;
            }
            sampleTimeSum = 0;
            windowBytes = 0;
            windowFrames = 0;
        }

        // Dequeue and copy pointer data into decoder buffer
        int inputIndex = -1;
        // Blocks the producer in 10 ms waits until a buffer frees up. The loop also ends when
        // running turns false, and the check below turns that into a drop.
        while (running && inputIndex < 0) {
            try {
                inputIndex = cdec.dequeueInputBuffer(10_000L);
            } catch (MediaCodec.CodecException e) {
                Log.e("HardwareDecoder", "dequeueInputBuffer codec error", e);
                discardDecoder(cdec, "codec-error: " + e.getDiagnosticInfo());
                return;
            } catch (IllegalStateException e) {
                return;
            }
        }
        if (inputIndex < 0) return;

        ByteBuffer inputBuf = null;
        try {
            inputBuf = cdec.getInputBuffer(inputIndex);
        } catch (Exception ignored) {}

        // A dequeued slot must be handed back, so a missing buffer is returned with zero bytes.
        if (inputBuf == null) {
            try {
                cdec.queueInputBuffer(inputIndex, 0, 0, 0L, 0);
            } catch (Exception ignored) {}
            return;
        }

        // An oversized unit is dropped and its slot returned empty.
        if (inputBuf.capacity() < dataLen) {
            oversizeCount++;
            Log.e("HardwareDecoder", "Input access unit too large: " + dataLen + " > " + inputBuf.capacity() + " (count=" + oversizeCount + ")");
            try {
                cdec.queueInputBuffer(inputIndex, 0, 0, 0L, 0);
            } catch (Exception ignored) {}
            return;
        }

        // clear resets the position, so the payload is written from offset 0.
        inputBuf.clear();
        inputBuf.put(dataPayload, 0, dataLen);

        // Timestamps ignore the source timing: at 60 fps, units get 0, 16666, 33332 µs and so on.
        final long pts = nextPtsUs;
        // The key-frame flag is set if either the caller or the NAL scan found an IDR.
        int flags = (isIdr || hasIdr) ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;

        try {
            // Record the queue time for this PTS
            synchronized (inputTimestamps) {
                // Keep the map bounded
                if (inputTimestamps.size() > 64) inputTimestamps.clear();
                inputTimestamps.put(pts, System.nanoTime());
            }
            cdec.queueInputBuffer(inputIndex, 0, dataLen, pts, flags);
            // The PTS advances only after a successful queue, so a failed queue reuses the same
            // timestamp next time.
            nextPtsUs += frameIntervalUs;
        } catch (MediaCodec.CodecException e) {
            Log.e("HardwareDecoder", "queueInputBuffer codec error", e);
            discardDecoder(cdec, "codec-error: " + e.getDiagnosticInfo());
        } catch (IllegalStateException ignored) {
        }
    }

    public void release() {
        // Cleared first, so the input wait loop and startDecoder stop before the codec is torn
        // down.
        running = false;
        Thread thr = outputThread;
        if (thr != null) {
            try {
                // Waits up to 500 ms for the output thread, then stops and releases the codec
                // under codecLock, so no concurrent startDecoder or SPS restart can swap it during
                // teardown.
                thr.join(500);
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
        }
        outputThread = null;
        synchronized (codecLock) {
            MediaCodec currentCodec = codec;
            if (currentCodec != null) {
                try { currentCodec.stop(); } catch (Exception ignored) {}
                try { currentCodec.release(); } catch (Exception ignored) {}
            }
            codec = null;
        }
        // Stored parameter sets and timing are reset, so a later start must see the parameter sets
        // again and timestamps begin at 0.
        vpsBytes = null;
        spsBytes = null;
        ppsBytes = null;
        configuredSps = null;
        awaitingKeyframe = false;
        nextPtsUs = 0;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast unchecked, so a checked exception escapes without a throws
        // clause; the RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
