/*
 * Deferred task bound to a CanvasController, whose result depends on kind. Kind 0 assembles a
 * RemoteConnectionInfo stats snapshot from the display activity. Kind 1 dismisses the overlay, and
 * kind 2 clears the guide layout and disposes of the menu holder. Any other kind returns the
 * "anydisplay.remote" private SharedPreferences. The snapshot takes one of three sources: a live
 * native video session, the WebRTC info stored on the activity, or the native transport's direct
 * decoder and counters.
 */
package unnamed;

import android.content.Context;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.protocol.ConfigMessage;

public final class DisplayTaskProvider implements Function0<Object> {
    /**
     * Picks the branch of invoke; values other than 0, 1 and 2 all fall to the preferences branch.
     */
    public final byte kind;
    public final CanvasController controller;

    public DisplayTaskProvider(CanvasController controller, byte kind) {
        this.kind = kind;
        this.controller = controller;
    }

    /**
     * Kind 0 returns null when the activity has no config message yet. Kinds 1 and 2 return Unit.
     */
    @Override
    public final Object invoke() {
        byte kind = this.kind;
        // Starts true and is cleared only when the reported path is one of the three UDP labels.
        boolean useRemoteRtt = true;
        String nativeDecoderName = null;
        Integer storedFps = null;
        Object result = null;
        CanvasController controller = this.controller;
        switch (kind) {
            case 0:
                {
                    DisplayActivity activity = controller.activity;
                    ConfigMessage message = activity.configMessage;
                    // Without a config message no branch runs, and result stays null.
                    if (message != null) {
                        RemoteConnectionInfo remoteInfo = activity.remoteInfo;
                        AudioInfo audio;
                        // Audio details are reported only while audio is active and remote info
                        // exists; otherwise the snapshot carries none.
                        if (activity.audioActive && remoteInfo != null) {
                            audio = remoteInfo.audio;
                        } else {
                            audio = null;
                        }
                        NativeVideoSession session = activity.videoSession;
                        if (session != null) {
                            PacketType packetMode;
                            // The packet mode is read under the state's lock, so this read is
                            // ordered with other code that locks the same object.
                            synchronized (session.packetModeState) {
                                packetMode = (PacketType) session.packetModeState.value;
                            }
                            IceState udpState = session.udpSession;
                            Pair frameSize = session.serverFrameSize;
                            boolean udpActive;
                            // UDP figures are trusted only when the session is in UDP mode and a
                            // UDP session object exists.
                            if (packetMode == PacketType.UDP && udpState != null) {
                                udpActive = true;
                            } else {
                                udpActive = false;
                            }
                            HardwareDecoder decoder = session.decoder;
                            Double rttMs;
                            if (udpActive && udpState != null) {
                                double udpRtt = udpState.rttMs;
                                rttMs = udpRtt;
                                // A non-positive RTT counts as unknown (null), which lets the
                                // fallbacks further down take over.
                                if (!(udpRtt > 0.0)) {
                                    rttMs = null;
                                }
                            } else {
                                rttMs = null;
                            }
                            Integer frameDelayMs;
                            // In UDP mode the frame delay comes from the UDP session. Otherwise it
                            // comes from the hardware decoder, but only when that delay is
                            // positive.
                            if (udpActive) {
                                if (udpState != null) {
                                    frameDelayMs = udpState.frameDelayMs;
                                } else {
                                    frameDelayMs = null;
                                }
                            } else if (decoder != null) {
                                double decoderDelay = decoder.frameDelayMs;
                                Number positiveDelay = decoderDelay;
                                if (!(decoderDelay > 0.0)) {
                                    positiveDelay = null;
                                }
                                if (positiveDelay != null) {
                                    // The decoder delay is rounded to whole milliseconds, e.g.
                                    // 16.6 becomes 17 and 16.4 becomes 16.
                                    frameDelayMs = (int) Math.round(positiveDelay.doubleValue());
                                } else {
                                    frameDelayMs = null;
                                }
                            } else {
                                frameDelayMs = null;
                            }
                            // The counter's second value is multiplied by 8 and divided by 10^6.
                            // For example, 2,500,000 gives 20.0.
                            Double mbps = ((Number) session.bitrateCounter.snapshot().getSecond()).longValue() * 8L / 1E06;
                            Double lossPercent = udpActive && udpState != null ? Double.valueOf(udpState.lossPercent) : null;
                            String candidateType;
                            // The candidate type is read even outside UDP mode, but only the UDP
                            // label uses it.
                            if (udpState != null) {
                                candidateType = udpState.candidateType;
                            } else {
                                candidateType = null;
                            }
                            String path;
                            if (packetMode == null) {
                                path = null;
                            } else {
                                switch (packetMode) {
                                    case UDP:
                                        // Candidate "host" gives the LAN label and "relay" the
                                        // TURN label; any other value, null included, gives the
                                        // P2P label.
                                        if (Intrinsics.areEqual(candidateType, "host")) {
                                            path = "UDP \u00b7 LAN";
                                        } else if (Intrinsics.areEqual(candidateType, "relay")) {
                                            path = "UDP \u00b7 TURN";
                                        } else {
                                            path = "UDP \u00b7 P2P";
                                        }
                                        break;
                                    case DATA_CHANNEL:
                                        path = "WebRTC \u00b7 DataChannel";
                                        break;
                                    default:
                                        // Video arrives only over UDP or a data channel; any
                                        // other mode is not expected here.
                                        throw new NoWhenBranchMatchedException();
                                }
                            }
                            String codec = CodecLabels.label(session.activeCodec);
                            Integer width;
                            // Width and height prefer the server's frame size. Without it, the
                            // surface size is used if positive, else null; a surface width of 0
                            // gives null.
                            if (frameSize != null) {
                                width = ((Number) frameSize.getFirst()).intValue();
                            } else {
                                int sessionWidth = session.surfaceWidth;
                                Integer boxedWidth = sessionWidth;
                                width = sessionWidth > 0 ? boxedWidth : null;
                            }
                            Integer height;
                            if (frameSize != null) {
                                height = ((Number) frameSize.getSecond()).intValue();
                            } else {
                                int sessionHeight = session.surfaceHeight;
                                Integer boxedHeight = sessionHeight;
                                height = sessionHeight > 0 ? boxedHeight : null;
                            }
                            String decoderName = decoder != null ? decoder.codecName : null;
                            // Default-argument masks: a set bit resets that field.
                            if ((0x404 & 1) != 0) {
                                rttMs = null;
                            }
                            if ((2 & 0x404) != 0) {
                                frameDelayMs = null;
                            }
                            if ((0x404 & 8) != 0) {
                                mbps = null;
                            }
                            // 0x404 has only bits 0x4 and 0x400 set, so none of these reset tests
                            // (1, 2, 8, 0x10 to 0x200) fires. Every value computed above survives
                            // unchanged.
                            Double loss = (0x404 & 0x10) != 0 ? null : lossPercent;
                            if ((0x404 & 0x20) != 0) {
                                path = null;
                            }
                            if ((0x404 & 0x40) != 0) {
                                codec = null;
                            }
                            if ((0x404 & 0x80) != 0) {
                                width = null;
                            }
                            if ((0x404 & 0x100) != 0) {
                                height = null;
                            }
                            if ((0x404 & 0x200) != 0) {
                                decoderName = null;
                            }
                            // A UDP path already had its own RTT chance, so the stored remote RTT
                            // is skipped for it and the average is used instead.
                            if (Intrinsics.areEqual(path, "UDP \u00b7 LAN") || Intrinsics.areEqual(path, "UDP \u00b7 P2P") || Intrinsics.areEqual(path, "UDP \u00b7 TURN")) {
                                useRemoteRtt = false;
                            }
                            // RTT fallback order: UDP RTT first, then the stored remote RTT unless
                            // the path is UDP, then the latency tracker's average.
                            if (rttMs == null) {
                                if (useRemoteRtt && remoteInfo != null) {
                                    rttMs = remoteInfo.rttMs;
                                } else {
                                    rttMs = null;
                                }
                                if (rttMs == null) {
                                    // Last resort for RTT; whatever averageMs returns is reported,
                                    // possibly null.
                                    rttMs = activity.latencyTracker.averageMs();
                                }
                            }
                            Integer renderFps = ((Number) activity.frameCounter.snapshot().getFirst()).intValue();
                            // 0x3fa lacks bit 4 but has bits 0x40, 0x80 and 0x100. So fps, codec,
                            // width and height all pass through as computed.
                            Integer fps = (0x3fa & 4) != 0 ? null : renderFps;
                            String codecValue = (0x3fa & 0x40) != 0 ? codec : null;
                            Integer widthValue = (0x3fa & 0x80) != 0 ? width : null;
                            Integer heightValue = (0x3fa & 0x100) != 0 ? height : null;
                            // Eleven fields in order: RTT, frame delay, fps, Mbps, loss, path,
                            // codec, width, height, decoder name and audio.
                            result = new RemoteConnectionInfo(rttMs, frameDelayMs, fps, mbps, loss, path, codecValue, widthValue, heightValue, decoderName, audio);
                        } else if (!DisplayActivity.isNativeTransport(message.getStreamMode())
                                && !Intrinsics.areEqual(message.getStreamMode(), "native")
                                && !Intrinsics.areEqual(message.getStreamMode(), "native-direct")) {
                            // Reached when there is no video session and the stream mode is
                            // neither a native transport, "native" nor "native-direct". Missing
                            // remote info is replaced by one built with only the "WebRTC" label.
                            if (remoteInfo == null) {
                                remoteInfo = new RemoteConnectionInfo(null, null, null, null, null, "WebRTC", null, null, null, null, 2015);
                            }
                            Pair sizeOverride = activity.sizeOverride;
                            Double storedRtt = remoteInfo.rttMs;
                            // A stored RTT wins; without one, the latency tracker's average is
                            // used.
                            Double rtt = storedRtt == null ? activity.latencyTracker.averageMs() : storedRtt;
                            String codec = remoteInfo.codec;
                            // Stored codec, width and height win. The codec falls back to the
                            // config message's video codec label, and the size falls back to the
                            // activity's size override.
                            if (codec == null) {
                                codec = CodecLabels.label(message.getVideoCodec());
                            }
                            Integer width = remoteInfo.width;
                            if (width == null) {
                                if (sizeOverride != null) {
                                    width = (Integer) sizeOverride.getFirst();
                                } else {
                                    width = null;
                                }
                            }
                            Integer height = remoteInfo.height;
                            if (height == null) {
                                if (sizeOverride != null) {
                                    height = (Integer) sizeOverride.getSecond();
                                } else {
                                    height = null;
                                }
                            }
                            Integer frameDelayMs = remoteInfo.frameDelayMs;
                            // 0x23e has bit 4 set, so the stored fps is used; it lacks 0x40, 0x80
                            // and 0x100, so the codec, width and height fallbacks computed above
                            // are kept.
                            if ((0x23e & 4) != 0) {
                                storedFps = remoteInfo.fps;
                                result = storedFps;
                            }
                            Double mbps = remoteInfo.mbps;
                            Double lossPercent = remoteInfo.lossPercent;
                            String path = remoteInfo.path;
                            String codecValue = (0x23e & 0x40) != 0 ? remoteInfo.codec : codec;
                            Integer widthValue = (0x23e & 0x80) != 0 ? remoteInfo.width : width;
                            Integer heightValue = (0x23e & 0x100) != 0 ? remoteInfo.height : height;
                            String decoderName = remoteInfo.decoder;
                            // Frame delay, Mbps, loss, path and decoder name are taken as stored,
                            // with no fallback.
                            result = new RemoteConnectionInfo(rtt, frameDelayMs, storedFps, mbps, lossPercent, path, codecValue, widthValue, heightValue, decoderName, audio);
                        } else {
                            // Native transport without a video session: figures come from the
                            // direct decoder, the frame counter and the traffic meter. RTT always
                            // comes from the latency tracker's average.
                            HardwareDecoder nativeDecoder = activity.directDecoder;
                            Pair resolution = activity.nativeVideoSize;
                            Double rtt = activity.latencyTracker.averageMs();
                            Integer frameDelayMs;
                            if (nativeDecoder != null) {
                                double decoderDelay = nativeDecoder.frameDelayMs;
                                Number positiveDelay = decoderDelay;
                                if (!(decoderDelay > 0.0)) {
                                    positiveDelay = null;
                                }
                                if (positiveDelay != null) {
                                    frameDelayMs = (int) Math.round(positiveDelay.doubleValue());
                                } else {
                                    frameDelayMs = null;
                                }
                            } else {
                                frameDelayMs = null;
                            }
                            Integer fps = ((Number) activity.frameCounter.snapshot().getFirst()).intValue();
                            Double mbps = ((Number) activity.trafficMeter.snapshot().getSecond()).longValue() * 8L / 1E06;
                            // Loss is reported as 0.0 only when the stream mode is a native
                            // transport; "native" or "native-direct" alone leave it null.
                            Double lossPercent = DisplayActivity.isNativeTransport(message.getStreamMode()) ? Double.valueOf(0.0) : null;
                            String streamMode = message.getStreamMode();
                            String path;
                            // Empty and "webrtc" map to WebRTC, "native-usb" to USB and
                            // "native-direct-tcp" to TCP over LAN. Any other mode, e.g. "native",
                            // gives no path, and a null mode counts as WebRTC.
                            if (streamMode != null) {
                                switch (streamMode) {
                                    case "":
                                    case "webrtc":
                                        path = "WebRTC";
                                        break;
                                    case "native-usb":
                                        path = "USB";
                                        break;
                                    case "native-direct-tcp":
                                        path = "TCP \u00b7 LAN";
                                        break;
                                    default:
                                        path = null;
                                        break;
                                }
                            } else {
                                path = "WebRTC";
                            }
                            String codec = CodecLabels.label(message.getVideoCodec());
                            // The decoder-reported size wins over the config message's width and
                            // height.
                            Integer width = resolution != null ? ((Number) resolution.getFirst()).intValue() : message.getWidth();
                            Integer height = resolution != null ? ((Number) resolution.getSecond()).intValue() : message.getHeight();
                            if (nativeDecoder != null) {
                                nativeDecoderName = nativeDecoder.codecName;
                                result = nativeDecoderName;
                            }
                            // The decoder name stays null when there is no direct decoder.
                            result = new RemoteConnectionInfo(rtt, frameDelayMs, fps, mbps, lossPercent, path, codec, width, height, nativeDecoderName, 1024);
                        }
                    }
                    return result;
                }
            case 1:
                {
                    // Kind 1 dismisses the overlay, passing true, and returns Unit.
                    controller.dismissOverlay(true);
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    // Kind 2 drops the guide layout, disposes of any menu holder and then clears
                    // the field, so a later run finds nothing left to dispose.
                    controller.guideLayout = null;
                    DisplayActionTask2 menuHolder = controller.menuHolder;
                    if (menuHolder != null) {
                        menuHolder.dispose();
                    }
                    controller.menuHolder = null;
                    return Unit.INSTANCE;
                }
            default:
                // Every kind other than 0, 1 and 2 returns this preferences file, opened privately
                // to the app.
                return controller.context.getSharedPreferences("anydisplay.remote", Context.MODE_PRIVATE);
        }
    }
}
