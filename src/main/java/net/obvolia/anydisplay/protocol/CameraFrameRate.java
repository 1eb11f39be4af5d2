/*
 * Normalises frame-rate inputs and derives capture rates and bitrates for the camera stream. Each
 * public method accepts loose values, either numbers or numeric strings, and passes them through
 * numberFrom and round into normalizeCameraFps or normalizeRefreshRate. Those return null for
 * out-of-range values and round rates ending in 9 up, so 59 becomes 60. preferredFps and choices
 * cap the camera rate by the display refresh rate, falling back to 60 when the refresh rate is
 * unusable. effectiveFps and bitrateForFps fall back to a 30 fps preset.
 */
package net.obvolia.anydisplay.protocol;

import java.util.List;
import java.util.TreeSet;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;

public final class CameraFrameRate {
    private static final int DEFAULT_PRESET_FPS = 30;
    public static final int DEFAULT_REFRESH_RATE = 60;

    public static final CameraFrameRate INSTANCE = new CameraFrameRate();
    private static final int MAX_FRAME_RATE_SANITY = 1000;
    private static final int MIN_FRAME_RATE = 1;
    private static final int MIN_REFRESH_RATE = 24;

    private CameraFrameRate() {
    }

    public static final Integer normalizeCameraFps(Object value) {
        Double dNumberFrom = numberFrom(value);
        if (dNumberFrom == null) {
            return null;
        }
        double dDoubleValue = dNumberFrom.doubleValue();
        // The window 0.5..1000.5 is what rounds to 1..1000. The integer check below still catches
        // the edge, since 1000.5 rounds to 1001 and is rejected, while 0.5 rounds to 1.
        if (dDoubleValue < 0.5d || dDoubleValue > 1000.5d) {
            return null;
        }
        int iRound = round(dDoubleValue);
        if (iRound < 1 || iRound > 1000) {
            return null;
        }
        // Rates like 29, 59 or 119 are rounded up to the next multiple of ten.
        return Integer.valueOf((iRound < MIN_REFRESH_RATE || iRound % 10 != 9) ? iRound : Math.min(1000, iRound + 1));
    }

    public static final Integer normalizeRefreshRate(Object value) {
        Double dNumberFrom = numberFrom(value);
        if (dNumberFrom == null) {
            return null;
        }
        double dDoubleValue = dNumberFrom.doubleValue();
        // Refresh rates must round to at least 24: 23.4 gives null and 23.6 gives 24. Further on,
        // 119 becomes 120 and 999 is capped at 1000.
        if (dDoubleValue < 23.5d || dDoubleValue > 1000.5d) {
            return null;
        }
        int iRound = round(dDoubleValue);
        if (iRound < MIN_REFRESH_RATE || iRound > 1000) {
            return null;
        }
        if (iRound % 10 != 9) {
            return Integer.valueOf(iRound);
        }
        return Integer.valueOf(Math.min(1000, iRound + 1));
    }

    public static final Integer preferredFps(Object cameraFps, Object refreshRate) {
        Integer numNormalizeCameraFps = normalizeCameraFps(cameraFps);
        if (numNormalizeCameraFps == null) {
            return null;
        }
        int iIntValue = numNormalizeCameraFps.intValue();
        Integer numNormalizeRefreshRate = normalizeRefreshRate(refreshRate);
        // Example: camera 120 with refresh 90 gives 90. Camera 120 with an unusable refresh rate
        // gives min(120, 60) = 60. An unusable camera value returns null whatever the refresh
        // rate.
        return Integer.valueOf(Math.min(iIntValue, numNormalizeRefreshRate != null ? numNormalizeRefreshRate.intValue() : DEFAULT_REFRESH_RATE));
    }

    /**
     * Builds the picker list from three sources: the cap min(camera, refresh), each preset of 30,
     * 60 and 120 below that cap, and the normalised requested rate, which is added without
     * comparing it to the cap. Camera 120, refresh 144 and request 45 give [30, 45, 60, 120]. The
     * TreeSet drops duplicates, so a request of 60 adds nothing.
     */
    public static final List<Integer> choices(Object cameraFps, Object refreshRate, Object requestedFps) {
        Integer numNormalizeCameraFps = normalizeCameraFps(cameraFps);
        if (numNormalizeCameraFps == null) {
            return CollectionsKt.emptyList();
        }
        int iIntValue = numNormalizeCameraFps.intValue();
        Integer numNormalizeRefreshRate = normalizeRefreshRate(refreshRate);
        int iMin = Math.min(iIntValue, numNormalizeRefreshRate != null ? numNormalizeRefreshRate.intValue() : DEFAULT_REFRESH_RATE);
        TreeSet treeSet = new TreeSet();
        treeSet.add(Integer.valueOf(iMin));
        for (int i : new int[]{DEFAULT_PRESET_FPS, DEFAULT_REFRESH_RATE, 120}) {
            if (i < iMin) {
                treeSet.add(Integer.valueOf(i));
            }
        }
        Integer numNormalizeCameraFps2 = normalizeCameraFps(requestedFps);
        if (numNormalizeCameraFps2 != null) {
            treeSet.add(Integer.valueOf(numNormalizeCameraFps2.intValue()));
        }
        return CollectionsKt.sortedWith(treeSet, ComparisonsKt.naturalOrder());
    }

    /**
     * The preset defaults to 30 when unusable. Without a usable limit the preset is returned and
     * the request is ignored. Otherwise the request, or the preset if the request is unusable, is
     * capped by the limit: request 60 with limit 24 gives 24.
     */
    public static final int effectiveFps(Object requestedFps, Object presetFps, Object limitFps) {
        int i;
        Integer numNormalizeCameraFps = normalizeCameraFps(presetFps);
        if (numNormalizeCameraFps != null) {
            i = numNormalizeCameraFps.intValue();
        } else {
            i = DEFAULT_PRESET_FPS;
        }
        Integer numNormalizeCameraFps2 = normalizeCameraFps(limitFps);
        if (numNormalizeCameraFps2 == null) {
            return i;
        }
        int iIntValue = numNormalizeCameraFps2.intValue();
        Integer numNormalizeCameraFps3 = normalizeCameraFps(requestedFps);
        return Math.min(numNormalizeCameraFps3 != null ? numNormalizeCameraFps3.intValue() : i, iIntValue);
    }

    public static final int bitrateForFps(Number baseBps, Object presetFps, Object fps) {
        int i;
        Double dValueOf = baseBps != null ? Double.valueOf(baseBps.doubleValue()) : null;
        // A missing, zero or negative base rate becomes 0, so the result is 0 whatever the fps
        // values.
        if (dValueOf != null && !(dValueOf.doubleValue() > 0.0d)) {
            dValueOf = null;
        }
        double dDoubleValue = dValueOf != null ? dValueOf.doubleValue() : 0.0d;
        Integer numNormalizeCameraFps = normalizeCameraFps(presetFps);
        int iIntValue = numNormalizeCameraFps != null ? numNormalizeCameraFps.intValue() : DEFAULT_PRESET_FPS;
        Integer numNormalizeCameraFps2 = normalizeCameraFps(fps);
        if (numNormalizeCameraFps2 != null) {
            i = numNormalizeCameraFps2.intValue();
        } else {
            i = iIntValue;
        }
        // Bitrate scales with the fps ratio, clamped to 1x..2x.
        double dMax = Math.max(1.0d, (double) i / iIntValue);
        if (dMax > 2.0d) {
            dMax = 2.0d;
        }
        // Example: base 2,000,000 with preset 30. Fps 60 gives 4,000,000, fps 15 keeps 2,000,000,
        // and fps 120 is clamped to 4,000,000.
        return round(dDoubleValue * dMax);
    }

    private static final int round(double value) {
        // Rounds half up: 29.5 gives 30 and -0.5 gives 0. The int cast saturates, so doubles
        // beyond the int range give Integer.MAX_VALUE or MIN_VALUE.
        return (int) Math.floor(value + 0.5d);
    }

    /**
     * Strings are trimmed and must parse as a float literal. Other types give null.
     */
    private static final Double numberFrom(Object obj) {
        Double d;
        if (obj instanceof Number) {
            // Any Number subtype is read through doubleValue, so Integer, Long and Float inputs
            // are all accepted.
            d = Double.valueOf(((Number) obj).doubleValue());
        } else if (obj instanceof String) {
            String string = StringsKt.trim((CharSequence) obj).toString();
            if (!(string.length() > 0)) {
                string = null;
            }
            // A blank string, or one that does not parse as a double, gives null.
            d = string != null ? StringsKt.toDoubleOrNull(string) : null;
        } else {
            d = null;
        }
        if (d != null) {
            // Rejects NaN and infinities.
            if (!(Math.abs(d.doubleValue()) <= Double.MAX_VALUE)) {
                d = null;
            }
            if (d != null) {
                return Double.valueOf(d.doubleValue());
            }
        }
        return null;
    }
}
