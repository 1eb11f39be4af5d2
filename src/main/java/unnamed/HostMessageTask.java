/*
 * Applies one message from the host to the display activity, and the constructor's mode picks how
 * the payload string is read. The cursor branch parses JSON and scales, positions and may re-image
 * the cursor overlay over the video surface. The other branches close the session and show an
 * error, show a camera-unavailable alert, or update the stats line, the quality bars and the
 * summary. Cursor size and hotspot, and the previous stats sample time and byte count, live on the
 * activity, so each message builds on the ones before it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Locale;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.ConfigMessage;

import org.json.JSONObject;

/**
 * Runs one host message on the activity, choosing the branch by mode. Every branch that finishes
 * returns Unit. A missing binding throws instead of returning.
 */
public final class HostMessageTask implements Function0<Object> {
    /**
     * Read as JSON for the cursor and stats branches, as dialog text for the error branch, and as
     * a reason code for the camera branch.
     */
    public final String payload;
    public final DisplayActivity activity;

    // 0: cursor update, 1: fatal error, 2: camera view unavailable, other: stream stats
    public final byte mode;

    /**
     * Always uses mode 2, so the payload is taken as a camera-unavailable reason code.
     */
    public HostMessageTask(String payload, DisplayActivity activity) {
        this.mode = 2;
        this.payload = payload;
        this.activity = activity;
    }

    /**
     * Any mode other than 0, 1 or 2 falls through to the stats branch.
     */
    public HostMessageTask(DisplayActivity activity, String raw, byte mode) {
        this.payload = raw;
        this.activity = activity;

        this.mode = mode;
    }

    // Parses the payload, yielding null when it is not valid JSON.
    private static JSONObject jsonOrNull(String text) {
        // Catching Throwable turns any parse failure into null, so callers only need a null check.
        try {
            return new JSONObject(text);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public Object invoke() {
        switch (mode) {
            case 0: {
                // A payload that is not valid JSON is ignored, and the cursor is left as it was.
                JSONObject json = jsonOrNull(payload);
                if (json != null) {
                    DisplayActivityBinding binding = activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    android.widget.ImageView cursor = binding.cursorView;
                    if (!activity.cursorReady) {
                        activity.cursorReady = true;
                    }
                    // A missing "visible" key counts as false and hides the cursor.
                    if (!json.optBoolean("visible", false)) {
                        cursor.setVisibility(android.view.View.GONE);
                    } else {
                        double nx = json.optDouble("x", Double.NaN);
                        double ny = json.optDouble("y", Double.NaN);
                        // NaN defaults mean missing or non-numeric coordinates end here, keeping
                        // the cursor's current visibility and position.
                        if (!Double.isFinite(nx) || !Double.isFinite(ny)) return Unit.INSTANCE;
                        DisplayActivityBinding binding2 = activity.binding;
                        if (binding2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        android.view.View surface = binding2.videoSurface;
                        double sourceWidth = json.optDouble("sourceWidth", Double.NaN);
                        double scale;
                        // The scale maps host pixels to view pixels. For example, a 1080-wide
                        // surface with sourceWidth 1920 gives 0.5625. Screen density is used
                        // instead when sourceWidth is absent or non-positive, or the surface has
                        // no width yet.
                        if (Double.isFinite(sourceWidth) && sourceWidth > 0.0 && surface.getWidth() > 0) {
                            scale = surface.getWidth() / sourceWidth;
                        } else {
                            scale = activity.getResources().getDisplayMetrics().density;
                        }
                        double cursorSize = json.optDouble("cursorSize", 28.0);
                        org.json.JSONObject img = json.optJSONObject("cursorImage");
                        // Size and hotspot from an image are kept on the activity, so later
                        // messages without an image reuse them. The else branch fills in
                        // cursorSize only when no positive size is stored yet.
                        if (img != null) {
                            activity.cursorWidth = img.optDouble("width", cursorSize);
                            activity.cursorHeight = img.optDouble("height", cursorSize);
                            activity.hotspotX = img.optDouble("hotspotX", 0.0);
                            activity.hotspotY = img.optDouble("hotspotY", 0.0);
                        } else if (activity.cursorWidth <= 0.0 || activity.cursorHeight <= 0.0) {
                            activity.cursorWidth = cursorSize;
                            activity.cursorHeight = cursorSize;
                        }
                        // The cast truncates: 28 × 0.5625 = 15.75 becomes 15. The clamp keeps both
                        // sides at least 1 pixel.
                        int targetW = (int)(activity.cursorWidth * scale);
                        if (targetW < 1) targetW = 1;
                        int targetH = (int)(activity.cursorHeight * scale);
                        if (targetH < 1) targetH = 1;
                        // Layout params are replaced only when the size changes, so plain cursor
                        // moves do not request a new layout.
                        if (cursor.getLayoutParams().width != targetW || cursor.getLayoutParams().height != targetH) {
                            ViewGroup.LayoutParams params = cursor.getLayoutParams();
                            params.width = targetW;
                            params.height = targetH;
                            cursor.setLayoutParams(params);
                        }
                        if (img != null) {
                            Object outcome;
                            try {
                                // Flag 0 is Base64 DEFAULT. A missing "png" key or bad Base64
                                // throws here and is logged below. A null bitmap keeps the
                                // previous image.
                                byte[] bytes = android.util.Base64.decode(img.getString("png"), 0);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                if (bitmap != null) {
                                    cursor.setImageBitmap(bitmap);
                                }
                                outcome = Unit.INSTANCE;
                            } catch (Throwable error) {
                                outcome = ResultKt.createFailure(error);
                            }
                            Object result = outcome;
                            // Any failure is only logged, and positioning still runs with the size
                            // already applied.
                            Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
                            if (exception != null) {
                                Log.w("AnyDisplayCursor", "host cursor image decode failed", exception);
                            }
                        }
                        float viewW = (float)surface.getWidth();
                        float viewH = (float)surface.getHeight();
                        // Clamped x times view width, plus the surface offset, minus the scaled
                        // hotspot. With surface x 0, width 1080, nx 0.5, hotspotX 4 and scale
                        // 0.5625, the result is 540 − 2.25 = 537.75.
                        cursor.setTranslationX(surface.getX() + (float)(RangesKt.coerceIn(nx, 0.0, 1.0) * viewW) - (float)(activity.hotspotX * scale));
                        cursor.setTranslationY(surface.getY() + (float)(RangesKt.coerceIn(ny, 0.0, 1.0) * viewH) - (float)(activity.hotspotY * scale));
                        cursor.setVisibility(android.view.View.VISIBLE);
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                // The session is closed before the dialog appears, and errorShown is set before
                // showErrorDialog runs.
                DisplaySession session = activity.remoteSession;
                if (session != null) {
                    session.close();
                }
                activity.errorShown = true;
                activity.showErrorDialog(payload, null);
                // Only a remote session is reset afterwards.
                if (activity.isRemoteSession()) {
                    activity.resetSession();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                android.util.Log.w("DisplayActivity", "Camera view unavailable: ".concat(payload));
                int titleId;
                int bodyId;
                // Four known reason codes pick their own body text. Any other value gets the
                // no-camera text. The title is the same in every case.
                switch (payload) {
                    case "permission-denied":
                        titleId = R.string.cv_unavailable_title;
                        bodyId = R.string.cv_unavailable_permission_denied;
                        break;
                    case "in-use":
                        titleId = R.string.cv_unavailable_title;
                        bodyId = R.string.cv_unavailable_in_use;
                        break;
                    case "disabled":
                        titleId = R.string.cv_unavailable_title;
                        bodyId = R.string.cv_unavailable_disabled;
                        break;
                    case "room-required":
                        titleId = R.string.cv_unavailable_title;
                        bodyId = R.string.cv_unavailable_room_required;
                        break;
                    default:
                        titleId = R.string.cv_unavailable_title;
                        bodyId = R.string.cv_unavailable_no_camera;
                }
                String message = activity.getString(bodyId);
                String title = activity.getString(titleId);
                // showAlert takes the message first and the title second.
                activity.showAlert(message, title);
                return Unit.INSTANCE;
            }
            default: {
                // Outside the fullscreen layout nothing is updated, including the previous stats
                // sample.
                if (!activity.isFullscreenLayout()) return Unit.INSTANCE;
                JSONObject json = jsonOrNull(payload);
                if (json == null) return Unit.INSTANCE;
                double widthValue = json.optDouble("width", 0.0);
                Integer width = null;
                // The JSON width is cast to int, so values such as 0.5 or negatives fall back to
                // the config width. Without a config the width is 0 and the summary shows a dash.
                if ((int)widthValue > 0) {
                    width = (int)widthValue;
                }
                int videoWidth;
                if (width != null) {
                    videoWidth = width;
                } else {
                    ConfigMessage config = activity.configMessage;
                    videoWidth = config != null ? config.getWidth() : 0;
                }
                double heightValue = json.optDouble("height", 0.0);
                Integer height = null;
                if ((int)heightValue > 0) {
                    height = (int)heightValue;
                }
                int videoHeight;
                if (height != null) {
                    videoHeight = height;
                } else {
                    ConfigMessage config = activity.configMessage;
                    videoHeight = config != null ? config.getHeight() : 0;
                }
                double fps = json.optDouble("fps", 0.0);
                double roundTripTime = json.optDouble("rttMs", 0.0);
                double availableIncomingBitrate = json.optDouble("availableIncomingBitrate", 0.0);
                // Real bitrate from byte-count deltas between stats samples.
                long now = android.os.SystemClock.elapsedRealtime();
                double totalBytes = json.optDouble("bytesReceived", 0.0);
                double bitrateBps = 0.0;
                // A rate is computed only when an earlier sample exists and time has moved
                // forward. For example, 250000 new bytes over 1000 ms gives 2,000,000 bps. A
                // falling byte count, such as after a counter reset, leaves the rate at 0 for this
                // sample.
                if (activity.lastStatsTimeMs > 0 && now > activity.lastStatsTimeMs) {
                    if (totalBytes >= activity.lastBytesReceived) {
                        bitrateBps = (totalBytes - activity.lastBytesReceived) * 8.0
                                / ((now - activity.lastStatsTimeMs) / 1000.0);
                    }
                }
                // Stored on every sample, so the next delta is taken against this one.
                activity.lastStatsTimeMs = now;
                activity.lastBytesReceived = totalBytes;
                Double measuredMbps = bitrateBps > 0.0 ? Double.valueOf(bitrateBps / 1_000_000.0) : null;
                // When no measured rate is available, the estimate in availableIncomingBitrate is
                // shown instead.
                double mbps = measuredMbps != null ? measuredMbps : availableIncomingBitrate / 1_000_000.0;
                DisplayActivityBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                android.widget.TextView statsText = binding.statsText;
                Locale locale = Locale.US;
                // RTT and fps are truncated by int casts. RTT 42.7, fps 59.9 and 2.04 Mbps display
                // as "42 ms · 59 fps · 2.0 Mbps". Zero or missing values show dashes.
                statsText.setText(String.format(locale, "%s · %s fps · %s Mbps", roundTripTime > 0.0 ? ((int)roundTripTime + " ms") : "— ms", fps > 0.0 ? String.valueOf((int)fps) : "—", mbps > 0.0 ? String.format(locale, "%.1f", mbps) : "—"));
                int bars = 4;
                // 0 bars when RTT or fps is missing. 1 bar when RTT ≥ 180 or fps < 27. 3 bars when
                // RTT ≥ 80 or fps < 45. Otherwise 4. For example, RTT 100 at 60 fps gives 3.
                if (roundTripTime <= 0.0 || fps <= 0.0) {
                    bars = 0;
                } else if (roundTripTime >= 180.0 || fps < 27.0) {
                    bars = 1;
                } else if (roundTripTime >= 80.0 || fps < 45.0) {
                    bars = 3;
                }
                int activeColor = Color.rgb(110, 110, 115);
                // The color follows the same thresholds as the bar count: grey for no data, then
                // red, yellow and green.
                if (roundTripTime <= 0.0 || fps <= 0.0) {
                    activeColor = Color.rgb(110, 110, 115);
                } else if (roundTripTime >= 180.0 || fps < 27.0) {
                    activeColor = Color.rgb(255, 69, 58);
                } else if (roundTripTime >= 80.0 || fps < 45.0) {
                    activeColor = Color.rgb(255, 214, 10);
                } else {
                    activeColor = Color.rgb(48, 209, 88);
                }
                int size = binding.qualityBars.getChildCount();
                // The first `bars` children take the active color and the rest dark grey. The
                // number of children comes from the layout.
                for (int i = 0; i < size; i++) {
                    android.view.View bar = binding.qualityBars.getChildAt(i);
                    bar.setBackgroundColor(i < bars ? activeColor : Color.rgb(72, 72, 74));
                }
                DisplayActivityBinding binding2 = activity.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ConfigMessage configMessage = activity.configMessage;
                // A "codec" value in the JSON takes priority over the upper-cased config codec.
                // Jitter is multiplied by 1000 and shown in ms, so 0.0042 becomes 4.2 ms. Frame
                // and packet counts default to 0.
                binding2.summary.setText(activity.getString(R.string.remote_info_format,
                        videoWidth > 0 && videoHeight > 0 ? videoWidth + " × " + videoHeight : "—",
                        json.optString("codec", configMessage != null ? (configMessage.getVideoCodec() != null ? configMessage.getVideoCodec().toUpperCase(Locale.ROOT) : "—") : "—"),
                        fps > 0.0 ? String.format(Locale.US, "%.0f", fps) : "—",
                        roundTripTime > 0.0 ? String.format(Locale.US, "%.0f ms", roundTripTime) : "—",
                        mbps > 0.0 ? String.format(Locale.US, "%.1f Mbps", mbps) : "—",
                        json.optString("transport", "WebRTC").toUpperCase(Locale.ROOT), ((long)json.optLong("framesDecoded", 0L))+"", ((long)json.optLong("framesDropped", 0L))+"", ((long)json.optLong("packetsReceived", 0L))+"", ((long)json.optLong("packetsLost", 0L))+"", String.format(Locale.US, "%.1f ms", json.optDouble("jitter", 0.0) * 1000.0), "Android MediaCodec"
                ));
                return Unit.INSTANCE;
            }
        }
    }
}
