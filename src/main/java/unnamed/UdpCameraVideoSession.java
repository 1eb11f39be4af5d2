/*
 * Camera frames enter through frameHandler, go to FrameEncoder, and return through the
 * EncoderListener callbacks. onEncodedFrame makes sure key frames carry codec parameter sets and
 * queues them on the UdpChannel, while onEncoderError downgrades a failing H.265 encoder to H.264
 * and tells the viewer over signaling. The volatile released flag is checked in the frame sink and
 * in both frame and error callbacks, so released sessions stop encoding and queueing.
 */
package unnamed;

import android.media.MediaFormat;
import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import net.obvolia.anydisplay.protocol.CameraShareProtocol;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.VideoSink;

/**
 * A viewer's native UDP camera video: the camera frames go through an H.265 or H.264 encoder and
 * the encoded frames through a UDP sender (UdpChannel) to the viewer.
 */
public final class UdpCameraVideoSession implements EncoderListener {
    public volatile boolean released;
    public final ActionDispatcher signaling;
    // Told whether the viewer's UDP feedback is flowing (SwitchingCallback kind 0).
    public volatile SwitchingCallback statsCollector;
    public final CameraShareMedia host;
    public final String sessionId;
    public final byte[] initialData;
    public final FrameEncoder encoder;
    public final UdpChannel sender;
    // Added to the camera's frame sinks; hands the frames to the encoder until the session is released.
    public final VideoSink frameHandler;
    public long frameCount;
    public volatile String codec;
    public volatile CameraShareProtocol.QualityPreset qualityPreset;
    public AudioCapture pendingFrame;
    public boolean waitingForKeyFrame;
    // Set once a microphone format the UDP audio cannot take has been logged.
    public boolean micWarningLogged;

    public UdpCameraVideoSession(CameraShareMedia host, String sessionId, byte[] initialData, String codec, CameraShareProtocol.QualityPreset qualityPreset, ActionDispatcher signaling) {
        EglBase eglBase = host.eglBase;
        this.host = host;
        this.sessionId = sessionId;
        this.initialData = initialData;
        this.signaling = signaling;
        this.codec = codec;
        this.qualityPreset = qualityPreset;
        EglBase.Context eglBaseContext = eglBase.getEglBaseContext();
        eglBaseContext.getClass();
        // The encoder's first config is built from the starting codec and preset; switchToH264
        // replaces it later.
        EncoderConfig build = VideoConfigFactory.buildConfig(codec, qualityPreset);
        FrameEncoder frameEncoder = new FrameEncoder(eglBaseContext, "udp", build, this);
        this.encoder = frameEncoder;
        // Both bitrate arguments of UdpChannel get the same preset value.
        int bitrate = qualityPreset.getBitrate();
        int bitrate2 = qualityPreset.getBitrate();
        // SessionEventHandler kinds 0 to 3 become the channel's four callbacks, in the positions
        // named signalOut, signalBack, log and the final one. The TURN credentials are built from
        // the host's activity.
        SessionEventHandler signalOut = new SessionEventHandler(this, (byte) 0);
        SessionEventHandler signalBack = new SessionEventHandler(this, (byte) 1);
        SessionEventHandler log = new SessionEventHandler(this, (byte) 2);
        TurnCreds turnCreds = TurnConfig.buildTurnCredentials(host.activity);
        SessionEventHandler sessionEventHandler = new SessionEventHandler(this, (byte) 3);
        this.sender = new UdpChannel(initialData, sessionId, bitrate, bitrate2, signalOut, signalBack, log, turnCreds, sessionEventHandler);
        this.frameHandler = frame -> {
            if (!this.released) {
                this.encoder.onFrame(frame);
            }
        };
    }

    @Override
    public final void onEncodedFrame(long presentationTime, boolean keyFrame, byte[] data) {
        if (this.released) {
            return;
        }
        // Key frames that do not already begin with parameter sets get the encoder's stored config
        // data in front, so each queued key frame carries them.
        prependConfig: {
            if (keyFrame) {
                String codec = this.codec;
                // Detects an Annex B start code: 00 00 00 01 gives a 4-byte header and 00 00 01 a
                // 3-byte one. Any other start skips the NAL check and goes straight to prepending
                // config data.
                int headerLength = 3;
                startCode: {
                    if (data.length > 4 && data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 1) {
                        headerLength = 4;
                    } else if (data.length <= 3 || data[0] != 0 || data[1] != 0 || data[2] != 1) {
                        break startCode;
                    }
                    byte nalHeader = data[headerLength];
                    // the frame already starts with parameter sets (VPS/SPS/PPS for H.265, SPS/PPS for H.264)
                    if (codec.equals("h265")) {
                        // The H.265 NAL type is bits 1 to 6 of the first header byte. For example,
                        // byte 0x40 gives (64 >> 1) & 0x3f = 32, so nothing is prepended.
                        int nalType = (nalHeader & 0xff) >> 1 & 0x3f;
                        if (32 <= nalType && nalType < 35) {
                            break prependConfig;
                        }
                    } else {
                        // The H.264 NAL type is the low five bits: 0x67 gives 7 and 0x68 gives 8,
                        // which skip prepending, while 0x65 gives 5 and gets config data.
                        int nalType = nalHeader & 0x1f;
                        if (7 <= nalType && nalType < 9) {
                            break prependConfig;
                        }
                    }
                }
                byte[] configData = this.encoder.configData;
                // Until the encoder has config data, key frames go out unchanged.
                if (configData != null) {
                    data = ArraysKt.plus(configData, data);
                }
            }
        }
        UdpChannel sender = this.sender;
        // When the channel is closed (running set) the frame is dropped, but frameCount still
        // counts it.
        if (!sender.running) {
            // Frames are queued as (data, keyFrame) pairs for the channel to pick up.
            ConcurrentLinkedQueue queue = sender.pendingOut;
            // keep at most 30 pending frames, dropping the oldest
            while (queue.size() >= 30) {
                queue.poll();
            }
            queue.add(new Pair(data, keyFrame));
        }
        long count = this.frameCount + 1;
        this.frameCount = count;
        if (count == 1) {
            int width = this.encoder.configWidth;
            int height = this.encoder.configHeight;
        }
    }

    @Override
    public final void onEncoderError(String error) {
        if (this.released) {
            return;
        }
        // Only an H.265 failure has a fallback; an error with any other codec is just logged, and
        // the codec stays as it is.
        if (!Intrinsics.areEqual(this.codec, "h265")) {
            Log.e("CameraUdpVideo", "[CameraView] UDP encoder failed: ".concat(error));
            return;
        }
        Log.w("CameraUdpVideo", "[CameraView] " + error + " — falling back to H.264");
        // updateConfig is called before the message is built, so the viewer is told h264 only
        // after the encoder has the H.264 config.
        switchToH264();
        ActionDispatcher actionDispatcher = this.signaling;
        String message;
        try {
            message = new JSONObject().put("type", "native-video-codec").put("codec", "h264").toString();
        } catch (JSONException e) {
            // The JSONException from put is rethrown unchecked rather than declared.
            throw sneakyThrow(e);
        }
        message.getClass();
        // The viewer receives {"type":"native-video-codec","codec":"h264"} on the signaling
        // channel.
        actionDispatcher.invoke("signaling", message);
    }

    @Override
    public final void onOutputFormatChanged(MediaFormat mediaFormat) {
    }

    public final void switchToH264() {
        // Once the codec is h264, later calls return early, so the config update and the
        // codec-switch log entry happen only on the first switch.
        if ("h264".equals(this.codec)) {
            return;
        }
        this.codec = "h264";
        this.encoder.updateConfig(VideoConfigFactory.buildConfig("h264", this.qualityPreset));
        this.sender.enqueueLog("codec-switch");
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
