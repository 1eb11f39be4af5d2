/*
 * Supplies values for a RemoteControlOverlay on demand; the kind byte chooses what provide()
 * returns. It returns the remote-settings SharedPreferences, a freshly assembled
 * RemoteConnectionInfo snapshot, or Unit after removing the cursor fade or clearing the keyboard
 * handler. The snapshot reads the DisplayActivity behind the overlay's session and uses one of
 * three sources: a live StreamSession, the activity's stored connection info for modes that are
 * neither reliable nor native, or the activity's own meters for the remaining modes. The snapshot
 * is null while the activity has no config.
 */
package unnamed;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.protocol.ConfigMessage;

public final class RemoteStateTask implements Task2 {

    public final byte kind;
    public final RemoteControlOverlay session;

    public RemoteStateTask(RemoteControlOverlay remoteControlOverlay, byte b) {
        this.kind = b;
        this.session = remoteControlOverlay;
    }

    @Override
    public final Object provide() {
        switch (this.kind) {
            case 0:
                // Mode 0 is Context.MODE_PRIVATE, so the "anydisplay.remote" preferences file is
                // private to the app.
                return this.session.activityContext.getSharedPreferences("anydisplay.remote", 0);
            case 1: {
                DisplayActivity activity = this.session.session.activity;
                ConfigMessage config = activity.config;
                RemoteConnectionInfo result = null;
                if (config != null) {
                    RemoteConnectionInfo remoteConnectionInfo = activity.connectionInfo;
                    AudioStats2 audioStats;
                    // Audio stats are taken only when audio is enabled and stored connection info
                    // exists. The stream-session and stored-info paths pass this value on.
                    if (activity.audioEnabled && remoteConnectionInfo != null) {
                        audioStats = remoteConnectionInfo.audioStats;
                    } else {
                        audioStats = null;
                    }
                    StreamSession streamSession = activity.streamSession;
                    if (streamSession != null) {
                        TransportType transportType;
                        // Read while holding transportState's monitor, so it pairs with any writer
                        // that synchronizes on the same object.
                        synchronized (streamSession.transportState) {
                            transportType = (TransportType) streamSession.transportState.value;
                        }
                        CandidateStats candidateStats = streamSession.candidateStats;
                        FloatPair videoSize = streamSession.videoSize;
                        boolean usesUdp;
                        // UDP counts only when candidate stats exist. A UDP transport without them
                        // uses the non-UDP fallbacks for fps and latency.
                        if (transportType == TransportType.UDP && candidateStats != null) {
                            usesUdp = true;
                        } else {
                            usesUdp = false;
                        }
                        SourceInfo sourceInfo = streamSession.sourceInfo;
                        Double latency;
                        if (!usesUdp || candidateStats == null) {
                            latency = null;
                        } else if (candidateStats.roundTripMs > 0.0d) {
                            latency = Double.valueOf(candidateStats.roundTripMs);
                        } else {
                            latency = null;
                        }
                        Integer fps;
                        if (usesUdp) {
                            // On UDP the candidate's fps is used. Otherwise the source fps is
                            // rounded, so 59.94 becomes 60, and a source fps of 0 or less means
                            // unknown.
                            fps = candidateStats != null ? Integer.valueOf(candidateStats.fps) : null;
                        } else if (sourceInfo != null && sourceInfo.fps > 0.0d) {
                            fps = (int) Math.round(sourceInfo.fps);
                        } else {
                            fps = null;
                        }
                        // Megabits from the byte count in the meter snapshot's second element,
                        // times 8 and divided by a million: 2,500,000 bytes gives 20.0.
                        Double bitrate = Double.valueOf(((Number) streamSession.byteMeter.snapshot().second).longValue() * 8L / 1000000.0d);
                        Double lossPercent;
                        if (!usesUdp || candidateStats == null) {
                            lossPercent = null;
                        } else {
                            lossPercent = Double.valueOf(candidateStats.lossPercent);
                        }
                        String candidateType;
                        if (candidateStats != null) {
                            candidateType = candidateStats.candidateType;
                        } else {
                            candidateType = null;
                        }
                        // A null transport gives -1 and leaves path null. Case 1 builds a UDP
                        // label from the candidate type, and case 2 is the data-channel label.
                        int index = transportType == null ? -1 : TransportSwitchMaps.transportTypeMap[transportType.ordinal()];
                        String path = null;
                        switch (index) {
                            case -1:
                                break;
                            case 1:
                                // "host" gives LAN and "relay" gives TURN; any other candidate
                                // type, including null, gives P2P.
                                if (Intrinsics.areEqual(candidateType, "host")) {
                                    path = "UDP · LAN";
                                    break;
                                } else if (Intrinsics.areEqual(candidateType, "relay")) {
                                    path = "UDP · TURN";
                                    break;
                                } else {
                                    path = "UDP · P2P";
                                    break;
                                }
                            case 2:
                                path = "WebRTC · DataChannel";
                                break;
                            default:
                                // Any case number other than -1, 1 or 2 goes to
                                // Preconditions.throwUnsupported.
                                Preconditions.throwUnsupported();
                                return null;
                        }
                        String codec = CodecNames.displayName(streamSession.codec);
                        Integer width;
                        // videoSize takes priority over the session's width and height fields, and
                        // a field of 0 or less counts as unknown.
                        if (videoSize != null) {
                            width = ((Number) videoSize.first).intValue();
                        } else if (streamSession.width <= 0) {
                            width = null;
                        } else {
                            width = Integer.valueOf(streamSession.width);
                        }
                        Integer height;
                        if (videoSize != null) {
                            height = ((Number) videoSize.second).intValue();
                        } else if (streamSession.height <= 0) {
                            height = null;
                        } else {
                            height = Integer.valueOf(streamSession.height);
                        }
                        String decoderName;
                        if (sourceInfo != null) {
                            decoderName = sourceInfo.decoderName;
                        } else {
                            decoderName = null;
                        }
                        // Paths other than direct UDP reuse the last known latency.
                        boolean otherPath = !Intrinsics.areEqual(path, "UDP · LAN")
                                && !Intrinsics.areEqual(path, "UDP · P2P")
                                && !Intrinsics.areEqual(path, "UDP · TURN");
                        // Fallback order is the stored info's latency, used for non-UDP paths only
                        // (a null path counts as non-UDP), then the tracker's average. A
                        // data-channel path with a stored 42.0 reports 42.0.
                        if (latency == null) {
                            if (otherPath && remoteConnectionInfo != null) {
                                latency = remoteConnectionInfo.latencyMs;
                            } else {
                                latency = null;
                            }
                            if (latency == null) {
                                latency = activity.latencyTracker.averageMs();
                            }
                        }
                        // Sampled, but the frame delay is not reported on this path.
                        ((Number) activity.frameMeter.snapshot().first).intValue();
                        // Frame delay is passed as null on this path.
                        result = new RemoteConnectionInfo(latency, fps, null, bitrate, lossPercent, path, codec, width, height, decoderName, audioStats);
                    } else if (!DisplayActivity.isReliableStreamMode(config.getStreamMode())
                            && !Intrinsics.areEqual(config.getStreamMode(), "native")
                            && !Intrinsics.areEqual(config.getStreamMode(), "native-direct")) {
                        if (remoteConnectionInfo == null) {
                            // With no stored info, a blank record labelled "WebRTC" is used, so
                            // every gap below is filled from the activity and config.
                            remoteConnectionInfo = new RemoteConnectionInfo(null, null, null, null, null, "WebRTC", null, null, null, null, 2015);
                        }
                        // Stored fields are used when present. Null latency, codec, width and
                        // height are filled from the tracker average, the config's codec and
                        // remoteVideoSize. Fps, frame delay, bitrate, loss, transport and decoder
                        // name are copied as stored.
                        FloatPair remoteSize = activity.remoteVideoSize;
                        Double latency = remoteConnectionInfo.latencyMs;
                        if (latency == null) {
                            latency = activity.latencyTracker.averageMs();
                        }
                        String codec = remoteConnectionInfo.codec;
                        if (codec == null) {
                            codec = CodecNames.displayName(config.getVideoCodec());
                        }
                        Integer width = remoteConnectionInfo.width;
                        if (width == null) {
                            if (remoteSize != null) {
                                width = (Integer) remoteSize.first;
                            } else {
                                width = null;
                            }
                        }
                        Integer height = remoteConnectionInfo.height;
                        if (height == null) {
                            if (remoteSize != null) {
                                height = (Integer) remoteSize.second;
                            } else {
                                height = null;
                            }
                        }
                        Integer fps = remoteConnectionInfo.fps;
                        Integer frameDelayMs = remoteConnectionInfo.frameDelayMs;
                        Double bitrateMbps = remoteConnectionInfo.bitrateMbps;
                        Double lossPercent = remoteConnectionInfo.lossPercent;
                        String transport = remoteConnectionInfo.transport;
                        result = new RemoteConnectionInfo(latency, fps, frameDelayMs, bitrateMbps, lossPercent, transport, codec, width, height, remoteConnectionInfo.decoderName, audioStats);
                    } else {
                        // Reliable, "native" and "native-direct" modes without a session read the
                        // activity's own meters and config.
                        SourceInfo sourceInfo = activity.sourceInfo;
                        FloatPair nativeSize = activity.nativeVideoSize;
                        Double latency = activity.latencyTracker.averageMs();
                        Integer fps;
                        if (sourceInfo != null && sourceInfo.fps > 0.0d) {
                            fps = (int) Math.round(sourceInfo.fps);
                        } else {
                            fps = null;
                        }
                        // Unlike the session path, frame delay is filled here from the first
                        // element of the frame meter's snapshot.
                        Integer frameDelay = ((Number) activity.frameMeter.snapshot().first).intValue();
                        Double bitrate = Double.valueOf(((Number) activity.byteMeter.snapshot().second).longValue() * 8L / 1000000.0d);
                        Double lossPercent;
                        // Reliable modes report 0 loss; any other mode reaching this branch
                        // reports loss as unknown.
                        if (DisplayActivity.isReliableStreamMode(config.getStreamMode())) {
                            lossPercent = Double.valueOf(0.0);
                        } else {
                            lossPercent = null;
                        }
                        String transport;
                        // A null mode gives "WebRTC", "webrtc" gives "WebRTC", "native-direct-tcp"
                        // gives "TCP · LAN" and "native-usb" gives "USB". Any other mode,
                        // including "native" and "native-direct", leaves transport null. The
                        // switch checks hashCode first and then equals, because different strings
                        // can share a hash.
                        String streamMode = config.getStreamMode();
                        if (streamMode == null) {
                            transport = "WebRTC";
                        } else {
                            switch (streamMode.hashCode()) {
                                case -1348818061:
                                    if (streamMode.equals("native-direct-tcp")) {
                                        transport = "TCP · LAN";
                                        break;
                                    } else {
                                        transport = null;
                                        break;
                                    }
                                case -1191926066:
                                    if (streamMode.equals("native-usb")) {
                                        transport = "USB";
                                        break;
                                    } else {
                                        transport = null;
                                        break;
                                    }
                                case -791789939:
                                    if (streamMode.equals("webrtc")) {
                                        transport = "WebRTC";
                                        break;
                                    } else {
                                        transport = null;
                                        break;
                                    }
                                case 0:
                                    if (streamMode.equals("")) {
                                        transport = "WebRTC";
                                        break;
                                    } else {
                                        transport = null;
                                        break;
                                    }
                                default:
                                    transport = null;
                                    break;
                            }
                        }
                        String codec = CodecNames.displayName(config.getVideoCodec());
                        Integer width;
                        // nativeSize takes priority over the width and height in the config.
                        if (nativeSize != null) {
                            width = ((Number) nativeSize.first).intValue();
                        } else {
                            width = config.getWidth();
                        }
                        Integer height;
                        if (nativeSize != null) {
                            height = ((Number) nativeSize.second).intValue();
                        } else {
                            height = config.getHeight();
                        }
                        String decoderName = sourceInfo != null ? sourceInfo.decoderName : null;
                        result = new RemoteConnectionInfo(latency, fps, frameDelay, bitrate, lossPercent, transport, codec, width, height, decoderName, 1024);
                    }
                }
                return result;
            }
            case 2:
                this.session.removeCursorFade(true);
                return Unit.INSTANCE;
            default:
                // Clears guideOverlay, runs any pending keyboardHandler once, then drops it so a
                // later call cannot run it again.
                this.session.guideOverlay = null;
                DisplayAction displayAction = this.session.keyboardHandler;
                if (displayAction != null) {
                    displayAction.run();
                }
                this.session.keyboardHandler = null;
                return Unit.INSTANCE;
        }
    }
}
