/*
 * Stateless helpers that map a file name to a MIME type, scale pointer deltas by view size, pick
 * the top refresh rate among display modes, list the webcam sizes and frame rates that both the
 * camera and an AVC encoder can serve, build button event sequences between pad levels, and clamp
 * anchor positions. findBestModeId reads the display's modes and passes them to findClosestMode;
 * the other functions stand alone.
 */
package unnamed

import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.util.Log
import android.util.Size
import android.view.Display
import net.obvolia.anydisplay.protocol.AnyDisplayConstants
import java.io.File
import java.util.ArrayList
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The app's helpers of DisplayUtils: recording MIME types, pointer deltas, the display's refresh
 * rate, webcam formats, pad steps and anchors. The library code R8 had merged in is in
 * DisplayUtils.lib.kt, kept out of the build.
 */
abstract class DisplayUtils {
    companion object {
        @JvmStatic
        fun getMimeType(file: File): String {
            // The extension is the text after the last dot, lowercased, so "clip.MP4" gives
            // video/mp4; a name with no dot or an unknown extension falls to image/png.
            val ext = file.name.substringAfterLast('.', "").lowercase(Locale.ROOT)
            return when (ext) {
                "jpg", "jpeg" -> "image/jpeg"
                "webm" -> "video/webm"
                "mp4" -> "video/mp4"
                else -> "image/png"
            }
        }
        @JvmStatic
        fun normalizedPoint(dx: Float, dy: Float, bounds: ViewRect): Pair<Float, Float>? {
            if (bounds.isEmpty()) return null
            // Each delta is divided by the matching bound, so dx 300 over width 100 gives 3, while
            // dx 600 gives 6 and is clamped to 4.
            var x = dx / bounds.width * 1f
            // Non-finite values fall back to zero.
            var utcOffset = if (abs(x) <= Float.MAX_VALUE) x.coerceIn(-4f, 4f) else 0f
            var y = dy / bounds.height * 1f
            var newTimeZone = if (abs(y) <= Float.MAX_VALUE) y.coerceIn(-4f, 4f) else 0f
            return Pair(utcOffset, newTimeZone)
        }
        @JvmStatic
        fun findBestModeId(display: Display?): Int? {
            if (display == null) return null
            // Any failure while reading the modes yields null. The value returned is a rounded
            // refresh rate from findClosestMode, not a modeId.
            var result = runCatching {
                val modes = display.supportedModes.map { DisplayModeInfo(it.modeId, it.physicalWidth, it.physicalHeight, it.refreshRate) }
                val current = display.mode
                findClosestMode(ArrayList(modes), DisplayModeInfo(current.modeId, current.physicalWidth, current.physicalHeight, current.refreshRate))
            }
            return result.getOrNull()
        }
        @JvmStatic
        fun queryWebcamCapabilities(characteristics: CameraCharacteristics): List<*> {
            // A missing stream map, output size list or fps range list yields an empty result.
            val streamMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: return emptyList<Any>()
            val sizes = streamMap.getOutputSizes(SurfaceTexture::class.java)
            if (sizes == null) return emptyList<Any>()
            var fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES) ?: return emptyList<Any>()
            var uppers = fpsRanges.map { it.upper }
            if (uppers.isEmpty()) return emptyList<Any>()
            // A failed codec listing is logged and leaves this list empty, so only rates up to 30
            // can pass. A codec whose capabilities fail to load is skipped.
            var avcEncoders: List<MediaCodecInfo.VideoCapabilities> = runCatching {
                MediaCodecList(0).codecInfos.filter { it.isEncoder && it.supportedTypes.any { x -> x.equals("video/avc", ignoreCase = true) } }.mapNotNull { runCatching { it.getCapabilitiesForType("video/avc").videoCapabilities }.getOrNull() }
            }.onFailure { Log.w("WebcamCapabilities", "AVC encoder capability query failed", it) }.getOrDefault(emptyList())
            // Each allowed format is kept only if the camera outputs that exact size to a
            // SurfaceTexture. Candidate rates are the upper bounds of the AE target fps ranges,
            // from 1 to 1000.
            return (AnyDisplayConstants.getWEBCAM_ALLOWED_FORMATS() as Iterable<Pair<*, *>>).mapNotNull {
                var w = (it.first as Number).toInt()
                var h = (it.second as Number).toInt()
                if (!sizes.any { x -> x.width == w && x.height == h }) return@mapNotNull null
                // A failed lookup gives 0, which blocks every rate above 30. With a duration of
                // 16,666,667 ns, 60 fps gives 1,000,000,020, which is within 1,010,000,000; 120
                // fps gives about 2e9 and is dropped.
                var minFrameDurationNs = runCatching { streamMap.getOutputMinFrameDuration(SurfaceTexture::class.java, Size(w, h)) }.getOrDefault(0L)
                // An AVC encoder must take this size at the rate.
                var encoderCheck = { f: Int -> avcEncoders.any { runCatching { it.areSizeAndRateSupported(w, h, f.toDouble()) }.getOrDefault(false) } }
                // Rates above 30 fps need a known frame duration and encoder support.
                var fpsOptions = uppers.filter { u -> 1 <= u && u < 1001 }.filter { f -> f <= 30 || (minFrameDurationNs > 0L && f.toLong() * minFrameDurationNs <= 1010_000_000L && encoderCheck(f)) }.sorted().distinct()
                // Sizes left with no usable rate are omitted. Each remaining entry maps width,
                // height and the sorted, distinct fps list.
                if (fpsOptions.isEmpty()) return@mapNotNull null
                mapOf("width" to w, "height" to h, "fps" to fpsOptions)
            }
        }
        @JvmStatic
        fun stepsBetween(fromLevel: Int, toLevel: Int): List<Any> {
            // Levels outside 0..2 are clamped first, so 5 acts as 2.
            var from = fromLevel.coerceIn(0, 2)
            var to = toLevel.coerceIn(0, 2)
            var action = ArrayList<Any>()
            // Going 0→2 emits ButtonDownEvent(0) then ButtonDownEvent(1); going 2→0 emits
            // ButtonUpEvent(1) then ButtonUpEvent(0); equal levels emit nothing.
            if (to > from) {
                if (from < 1) action.add(ButtonDownEvent(0))
                if (from < 2 && to >= 2) action.add(ButtonDownEvent(1))
            } else if (to < from) {
                if (from >= 2 && to < 2) action.add(ButtonUpEvent(1))
                if (to < 1) action.add(ButtonUpEvent(0))
            }
            return action
        }
        // Places a point of the given size inside the area, keeping the margins; falls back to the centre.
        @JvmStatic
        fun clampedAnchor(xFraction: Float, yFraction: Float, width: Float, height: Float, size: Float, margin: Float, topInset: Float): Pair<Float, Float> {
            val center = 0.5f
            if (width <= 0f || height <= 0f) return Pair(center, center)
            val half = size / 2f
            val minX = margin + half
            val maxX = width - margin - half
            val minY = topInset + margin + half
            val maxY = height - margin - half
            // A NaN or infinite fraction defaults to 1 for x and 0.18 for y. Example: width 1000,
            // size 100, margin 20 gives a range of 70 to 930, so xFraction 0.02 maps to 20, is
            // clamped to 70, and returns 0.07.
            val x = if (minX > maxX) width / 2f else ((if (abs(xFraction) <= Float.MAX_VALUE) xFraction else 1f) * width).coerceIn(minX, maxX)
            val y = if (minY > maxY) height / 2f else ((if (abs(yFraction) <= Float.MAX_VALUE) yFraction else 0.18f) * height).coerceIn(minY, maxY)
            return Pair(x / width, y / height)
        }
        @JvmStatic
        fun findClosestMode(modes: ArrayList<DisplayModeInfo>, current: DisplayModeInfo): Int? {
            var result: List<DisplayModeInfo>
            var filtered = ArrayList<DisplayModeInfo>()
            for (k in modes.indices) {
                var m = modes[k]
                if (m.width == current.width && m.height == current.height) {
                    filtered.add(m)
                }
            }
            // Modes with the current resolution are preferred; if none match, all modes are used.
            // Given 60, 90 and 120 Hz at the current size, the result is 120. An empty list falls
            // back to the current rate.
            result = if (filtered.isNotEmpty()) filtered else modes
            var maxRefresh = result.maxOfOrNull { it.refreshRate } ?: current.refreshRate
            // A rate that rounds to 0 or below yields null.
            var utcOffset = maxRefresh.roundToInt()
            return if (utcOffset > 0) utcOffset else null
        }
    }
}
