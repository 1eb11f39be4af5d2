/*
 * Sets up WebRTC for camera sharing and runs the camera that feeds it. The constructor initializes
 * WebRTC and builds the factory on an EGL context, with an audio module whose samples go to
 * statsState. It also records the first back camera and the first front camera. startCamera
 * creates the video source and track, starts capture at the preset's size and frame rate and
 * optionally adds a microphone track; createPeer returns null until that track exists. applyPreset
 * and setEnabled push fps, bitrate, active flag and degradation preference to the latest peer's
 * sender. stopCapture undoes startCamera, and release also frees the factory, audio module and EGL
 * context.
 */
package unnamed;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Range;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import net.obvolia.anydisplay.CameraShareActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.CameraFrameRate;
import net.obvolia.anydisplay.protocol.CameraShareProtocol;
import net.obvolia.anydisplay.protocol.CameraViewDevice;

import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpCapabilities;
import org.webrtc.RtpParameters;
import org.webrtc.RtpTransceiver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.audio.JavaAudioDeviceModule;

/** Owns the WebRTC factory, camera capturer and local tracks used for camera sharing. */
public final class CameraShareMedia {
  public final CameraShareActivity activity;
  /**
   * EGL context shared by the encoder and decoder factories and by each capture surface helper;
   * released last, after the factory.
   */
  public final org.webrtc.EglBase eglBase;
  // The UDP sessions' frame sinks; every captured frame is handed to each of them.
  public final java.util.concurrent.CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
  /**
   * Built once in the constructor after PeerConnectionFactory.initialize; disposed only by
   * release.
   */
  public final org.webrtc.PeerConnectionFactory peerConnectionFactory;
  public final org.webrtc.audio.JavaAudioDeviceModule audioDeviceModule;

  /**
   * One entry per key of cameraIds, in the same order. The key "front" gets the front label and
   * any other key the back label. Its first entry is the default camera for startCamera.
   */
  public final ArrayList<CameraViewDevice> devices;

  /**
   * Maps the keys "back" and "front" to Camera2 device names. It holds only these keys, each only
   * when such a camera was found, with "back" first.
   */
  public final LinkedHashMap cameraIds;

  /**
   * The video source, video track and their audio counterparts are created by startCamera, then
   * disposed and nulled by stopCapture. A video pair created by a failed start is kept and reused
   * by the next one.
   */
  public org.webrtc.VideoSource videoSource;

  public org.webrtc.AudioSource audioSource;

  public org.webrtc.VideoTrack videoTrack;

  public org.webrtc.AudioTrack audioTrack;

  /**
   * Video sender on the peer most recently built by createPeer; each call replaces it, so
   * applySenderParameters only reaches the latest peer.
   */
  public org.webrtc.RtpSender sender;

  /**
   * Set only once capture has started; startCamera returns at once while it is non-null.
   */
  public org.webrtc.CameraVideoCapturer capturer;

  public org.webrtc.SurfaceTextureHelper surfaceTextureHelper;

  /**
   * Key of the running camera, such as "back", not its Camera2 name. It is set only after capture
   * starts and is left unchanged by stopCapture.
   */
  public volatile String cameraId;

  public CameraShareProtocol.QualityPreset qualityPreset = CameraShareProtocol.INSTANCE.qualityPreset(null);

  public boolean enabled = true;

  /**
   * Effective frame rate and bitrate, rewritten by updateFrameRate; they start as the default
   * preset's values.
   */
  public volatile int fps;

  public volatile int bitrate;

  /**
   * Maps "deviceName/WIDTHxHEIGHT" to that format's frame rate limit. Null results are stored too,
   * so a failed lookup is not repeated for the same camera and size.
   */
  public final HashMap formatFpsCache = new HashMap();
  /**
   * When false, fpsCap is dropped and fps and bitrate follow the preset directly. formatFps is the
   * closest capture format's limit, or null when unknown or not limited.
   */
  public volatile boolean fpsLimited;
  public volatile Integer fpsCap;
  public volatile Integer formatFps;

  /**
   * Counts captured frames since the last start; stopCapture resets it and frameDropCount to zero.
   */
  public volatile int frameCount;

  public volatile int frameDropCount;

  public long startTimeMillis;

  // Size of the last captured frame, after rotation; 0 until a frame arrives.
  public volatile int captureWidth;

  public volatile int captureHeight;

  // The preview renderer, or null while the preview is off.
  public volatile org.webrtc.VideoSink videoSink;

  // Receives the microphone samples for a viewer's UDP audio, or null when no viewer takes them.
  public volatile SwitchingCallback statsState;

  public CameraShareMedia(CameraShareActivity activity) {
    // Fallback for each capability and camera query below that throws.
    Object emptyList = CollectionsKt.emptyList();
    this.activity = activity;
    EglBase create = EglBase.create();
    create.getClass();
    this.eglBase = create;
    this.fps = this.qualityPreset.getFps();
    this.bitrate = this.qualityPreset.getBitrate();
    PeerConnectionFactory.InitializationOptions.Builder initializationOptions$Builder =
            PeerConnectionFactory.InitializationOptions.builder(activity.getApplicationContext());
    // Field trials take effect only through the initialization options, so they are set before
    // initialize and before any factory is built.
    initializationOptions$Builder.setFieldTrials("WebRTC-Video-Pacing/Enabled/");
    PeerConnectionFactory.InitializationOptions createInitializationOptions = initializationOptions$Builder.createInitializationOptions();
    PeerConnectionFactory.initialize(createInitializationOptions);
    JavaAudioDeviceModule.Builder javaAudioDeviceModuleBuilder = JavaAudioDeviceModule.builder(activity.getApplicationContext());
    javaAudioDeviceModuleBuilder.setUseHardwareAcousticEchoCanceler(false);
    javaAudioDeviceModuleBuilder.setUseHardwareNoiseSuppressor(false);
    // The microphone samples go to statsState (DualInsetsListener kind 0).
    javaAudioDeviceModuleBuilder.setSamplesReadyCallback(new DualInsetsListener(this, (byte) 0));
    JavaAudioDeviceModule audioDeviceModule = javaAudioDeviceModuleBuilder.createAudioDeviceModule();
    audioDeviceModule.getClass();
    this.audioDeviceModule = audioDeviceModule;
    PeerConnectionFactory.Builder peerConnectionFactoryFactoryBuilder = PeerConnectionFactory.builder();
    peerConnectionFactoryFactoryBuilder.setAudioDeviceModule(this.audioDeviceModule);
    // The second true flag enables the H264 High profile; both codec factories use the same EGL
    // context as the capture helper.
    peerConnectionFactoryFactoryBuilder.setVideoEncoderFactory(new DefaultVideoEncoderFactory(this.eglBase.getEglBaseContext(), true, true));
    peerConnectionFactoryFactoryBuilder.setVideoDecoderFactory(new DefaultVideoDecoderFactory(this.eglBase.getEglBaseContext()));
    PeerConnectionFactory peerConnectionFactory = peerConnectionFactoryFactoryBuilder.createPeerConnectionFactory();
    peerConnectionFactory.getClass();
    this.peerConnectionFactory = peerConnectionFactory;
    Object rawSend;
    try {
      // Codec names are deduplicated in first-seen order; if the query throws, the list is empty
      // and construction goes on.
      Iterable codecs = this.peerConnectionFactory.getRtpSenderCapabilities(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO).codecs;
      codecs.getClass();
      ArrayList sendNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(codecs, 10));
      for (RtpCapabilities.CodecCapability capability : (Iterable<RtpCapabilities.CodecCapability>) codecs) {
        sendNames.add(capability.name);
      }
      rawSend = CollectionsKt.toList(CollectionsKt.toSet(sendNames));
    } catch (Throwable rs) {
      rawSend = ResultKt.createFailure(rs);
    }
    if (rawSend instanceof Result.Failure) {
      rawSend = emptyList;
    }
    List sendCodecs = (List) rawSend;
    Object rawRecv;
    try {
      Iterable codecs = this.peerConnectionFactory.getRtpReceiverCapabilities(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO).codecs;
      codecs.getClass();
      ArrayList recvNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(codecs, 10));
      for (RtpCapabilities.CodecCapability capability : (Iterable<RtpCapabilities.CodecCapability>) codecs) {
        recvNames.add(capability.name);
      }
      rawRecv = CollectionsKt.toList(CollectionsKt.toSet(recvNames));
    } catch (Throwable rr) {
      rawRecv = ResultKt.createFailure(rr);
    }
    if (rawRecv instanceof Result.Failure) {
      rawRecv = emptyList;
    }
    List recvCodecs = (List) rawRecv;
    Object rawSoftware;
    try {
      // A separate encoder factory, built like the real one, used only to list encoder codec
      // names.
      DefaultVideoEncoderFactory defaultVideoEncoderFactory = new DefaultVideoEncoderFactory(this.eglBase.getEglBaseContext(), true, true);
      VideoCodecInfo[] supportedCodecs = defaultVideoEncoderFactory.getSupportedCodecs();
      supportedCodecs.getClass();
      ArrayList softwareNames = new ArrayList(supportedCodecs.length);
      for (int index = 0; index < supportedCodecs.length; index++) {
        softwareNames.add(supportedCodecs[index].name);
      }
      rawSoftware = CollectionsKt.toList(CollectionsKt.toSet(softwareNames));
    } catch (Throwable throwable) {
      rawSoftware = ResultKt.createFailure(throwable);
    }
    if (rawSoftware instanceof Result.Failure) {
      rawSoftware = emptyList;
    }
    List softwareEncoderCodecs = (List) rawSoftware;
    if (!sendCodecs.isEmpty()) {
      Iterator iterator = sendCodecs.iterator();
      while (true) {
        if (!iterator.hasNext()) {
          break;
        }
        if (StringsKt.contains((String) iterator.next(), "H265", false)) {
          break;
        }
      }
    }
    sendCodecs.toString();
    recvCodecs.toString();
    softwareEncoderCodecs.toString();
    Camera2Enumerator camera2Enumerator = new Camera2Enumerator(this.activity);
    Object rawNames;
    try {
      String[] deviceNames = camera2Enumerator.getDeviceNames();
      deviceNames.getClass();
      rawNames = ArraysKt.asList(deviceNames);
    } catch (Throwable rt) {
      rawNames = ResultKt.createFailure(rt);
    }
    // When enumeration throws, no camera is found, cameraIds stays empty and startCamera returns
    // "no-camera".
    if (rawNames instanceof Result.Failure) rawNames = emptyList;
    Iterable names = (List) rawNames;
    LinkedHashMap cameraIds = new LinkedHashMap();
    Iterator backNamesIt = names.iterator();
    String backId = null;
    // Takes the first back-facing device in enumeration order; later back cameras are ignored.
    while (backNamesIt.hasNext()) {
      String next = (String) backNamesIt.next();
      boolean backFacing;
      try {
        backFacing = camera2Enumerator.isBackFacing(next);
      } catch (Throwable ht) {
        backFacing = false;   // error -> false
      }
      if (backFacing) {
        backId = next;
        break;
      }
    }
    // Inserted before "front", so the LinkedHashMap, and thus devices, lists the back camera
    // first. With only a front camera, devices holds that single entry.
    if (backId != null) cameraIds.put("back", backId);
    Iterator frontNamesIt = names.iterator();
    String frontId = null;
    while (frontNamesIt.hasNext()) {
      String next = (String) frontNamesIt.next();
      boolean frontFacing;
      try {
        frontFacing = camera2Enumerator.isFrontFacing(next);
      } catch (Throwable ft) {
        frontFacing = false;   // error -> false
      }
      if (frontFacing) {
        frontId = next;
        break;
      }
    }
    if (frontId != null) cameraIds.put("front", frontId);
    this.cameraIds = cameraIds;
    Iterable keys = this.cameraIds.keySet();
    keys.getClass();
    ArrayList devices = new ArrayList(CollectionsKt.collectionSizeOrDefault(keys, 10));
    for (String key : (Iterable<String>) keys) {
      devices.add(new CameraViewDevice(key,
              this.activity.getString("front".equals(key) ? R.string.cs_camera_front : R.string.cs_camera_back)));
    }
    this.devices = devices;
  }

  /**
   * Does nothing when the flag is unchanged; otherwise the new flag becomes the active flag of
   * each encoding on the current sender.
   */
  public final void setEnabled(boolean b) {
    if (this.enabled == b) return;
    this.enabled = b;
    applySenderParameters();
  }

  /**
   * Builds a peer connection for one viewer with the camera track, and the microphone track when
   * there is one, under the stream id "anydisplay-camera". A viewer with talkback and no local
   * microphone track still gets a receiving audio slot for its voice. sendVideo becomes the
   * sender's active flag. Returns null when the camera is not running or the factory refuses.
   */
  public final PeerConnection createPeer(boolean talkback, boolean sendVideo, PeerConnection.Observer observer) {
    org.webrtc.VideoTrack videoTrack = this.videoTrack;
    if (videoTrack == null) return null;
    PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(TurnConfig.buildIceServers(this.activity));
    // Unified Plan is required for the addTransceiver call below.
    configuration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
    PeerConnection peerConnection = this.peerConnectionFactory.createPeerConnection(configuration, observer);
    if (peerConnection == null) return null;
    List<String> streamIds = Collections.singletonList(CameraShareProtocol.STREAM_ID);
    this.sender = peerConnection.addTrack(videoTrack, streamIds);
    org.webrtc.AudioTrack audioTrack = this.audioTrack;
    if (audioTrack != null) {
      peerConnection.addTrack(audioTrack, streamIds);
    } else if (talkback) {
      // Receive-only, so the viewer's talkback audio can arrive although nothing is sent on this
      // slot.
      peerConnection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO,
              new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY));
    }
    // Assigned directly, so the parameters reach this new sender even when the flag is unchanged.
    this.enabled = sendVideo;
    applySenderParameters();
    return peerConnection;
  }

  /**
   * Highest upper bound among the camera's auto-exposure target FPS ranges, normalized by
   * CameraFrameRate. It takes a Camera2 device name, not a "back"/"front" key. It returns null
   * when the ranges are missing or empty, or when anything throws.
   */
  public final Integer maxCameraFps(String cameraId) {
    Object result;
    try {
      Object systemService = this.activity.getSystemService("camera");
      systemService.getClass();
      CameraCharacteristics cameraCharacteristics = ((CameraManager) systemService).getCameraCharacteristics(cameraId);
      Range[] ranges = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
      if (ranges != null) {
        Integer iUpper;
        if (ranges.length == 0) {
          iUpper = null;
        } else {
          iUpper = (Integer) ranges[0].getUpper();
          for (int i = 1; i < ranges.length; i++) {
            Integer iUpper2 = (Integer) ranges[i].getUpper();
            if (iUpper.compareTo(iUpper2) < 0) {
              iUpper = iUpper2;
            }
          }
        }
        if (iUpper != null) {
          int iIntValue = iUpper;
          // Values of 1000 or more are read as thousandths of a frame, so 30000 becomes 30.0 while
          // 30 stays 30.0.
          result = CameraFrameRate.INSTANCE.normalizeCameraFps(iIntValue >= 1000 ? iIntValue / 1000.0 : (double) iIntValue);
        } else {
          result = null;
        }
      } else {
        result = null;
      }
    } catch (Throwable h) {
      result = ResultKt.createFailure(h);
    }
    return (Integer) (result instanceof Result.Failure ? null : result);
  }

  /**
   * Stores the preset and limit and recomputes fps and bitrate. It changes the running capture
   * format only when width, height or fps differ from before. Example: a preset with the same
   * 1280x720 size and fps but a new bitrate leaves capture alone and only updates the sender.
   */
  public final void applyPreset(CameraShareProtocol.QualityPreset qualityPreset, boolean fpsLimited, Integer fpsCap) {
    qualityPreset.getClass();
    CameraShareProtocol.QualityPreset old = this.qualityPreset;
    Triple previous = new Triple(old.getWidth(), old.getHeight(), this.fps);
    this.qualityPreset = qualityPreset;
    this.fpsLimited = fpsLimited;
    // A cap is kept only while fpsLimited is true.
    this.fpsCap = fpsLimited ? fpsCap : null;
    // Before startCamera succeeds, cameraId is null, so no format limit is found and formatFps
    // becomes null.
    updateFrameRate(this.cameraId);
    Triple current = new Triple(qualityPreset.getWidth(), qualityPreset.getHeight(), this.fps);
    if (!previous.equals(current)) {
      Object changeCaptureResult = null;
      try {
        VideoCapturer capturer = this.capturer;
        if (capturer != null) {
          capturer.changeCaptureFormat(qualityPreset.getWidth(), qualityPreset.getHeight(), this.fps);
          changeCaptureResult = Unit.INSTANCE;
        }
      } catch (Throwable throwable) {
        changeCaptureResult = ResultKt.createFailure(throwable);
      }
      // A failed format change is only logged; the new preset is still stored and sent to the
      // sender.
      Throwable e = changeCaptureResult instanceof Result.Failure ? ((Result.Failure) changeCaptureResult).exception : null;
      if (e != null) {
        android.util.Log.w("CameraShareMedia", "changeCaptureFormat failed", e);
      }
    }
    applySenderParameters();
    qualityPreset.getQuality();
    qualityPreset.getWidth();
    qualityPreset.getHeight();
  }

  /**
   * Takes a cameraIds key such as "front". If fpsLimited is true and the key maps to a device, it
   * looks up and caches the limit of the capture format closest to the preset size. Otherwise
   * formatFps becomes null. It then sets fps and bitrate from the preset, the cap and that limit.
   */
  public final void updateFrameRate(String cameraId) {
    Object resultValue = null;
    if (this.fpsLimited && cameraId != null) {
      CameraShareProtocol.QualityPreset preset = this.qualityPreset;
      int width = preset.getWidth();
      int height = preset.getHeight();
      HashMap formatMap = this.formatFpsCache;
      String nativeId = (String) this.cameraIds.get(cameraId);
      if (nativeId != null) {
        String formatKey = nativeId + '/' + width + 'x' + height;
        if (formatMap.containsKey(formatKey)) {
          resultValue = (Integer) formatMap.get(formatKey);
        } else {
          Object r;
          try {
            Camera2Enumerator camera2Enumerator = new Camera2Enumerator(this.activity);
            Iterable captureFormats = camera2Enumerator.getSupportedFormats(nativeId);
            Iterable list = captureFormats != null ? captureFormats : (Iterable) CollectionsKt.emptyList();
            // Pick the supported format closest to the requested size.
            Iterator iterator = list.iterator();
            CameraEnumerationAndroid.CaptureFormat captureFormatClosest = null;
            if (iterator.hasNext()) {
              captureFormatClosest = (CameraEnumerationAndroid.CaptureFormat) iterator.next();
              // Distance is the sum of the width and height differences, and ties keep the earlier
              // format. Example: for 1280x720, 1920x1080 scores 640+360=1000 and 640x480 scores
              // 640+240=880, so 640x480 wins.
              int bestDistance = Math.abs(captureFormatClosest.width - width) + Math.abs(captureFormatClosest.height - height);
              while (iterator.hasNext()) {
                CameraEnumerationAndroid.CaptureFormat candidate = (CameraEnumerationAndroid.CaptureFormat) iterator.next();
                int distance = Math.abs(candidate.width - width) + Math.abs(candidate.height - height);
                if (bestDistance > distance) {
                  captureFormatClosest = candidate;
                  bestDistance = distance;
                }
              }
            }
            if (captureFormatClosest == null) {
              r = null;
            } else {
              // Read with the same 1000 rule as maxCameraFps, then capped by the camera's overall
              // maximum when that is known.
              int max = captureFormatClosest.framerate.max;
              Integer normalizedFps = CameraFrameRate.INSTANCE.normalizeCameraFps(max >= 1000 ? max / 1000.0 : (double) max);
              if (normalizedFps == null) {
                r = null;
              } else {
                int fps = normalizedFps;
                Integer maxCamera = maxCameraFps(nativeId);
                r = maxCamera != null ? Math.min(fps, maxCamera.intValue()) : fps;
              }
            }
          } catch (Throwable throwable) {
            r = ResultKt.createFailure(throwable);
          }
          if (r instanceof Result.Failure) r = null;
          resultValue = (Integer) r;
          formatMap.put(formatKey, resultValue);
        }
      }
    }
    this.formatFps = (Integer) resultValue;
    // Without a limit, fps and bitrate are the preset's own. With one, CameraFrameRate derives
    // both from the cap, the preset values and formatFps.
    this.fps = this.fpsLimited ?
            CameraFrameRate.INSTANCE.effectiveFps(this.fpsCap, Integer.valueOf(this.qualityPreset.getFps()), this.formatFps) :
            this.qualityPreset.getFps();
    this.bitrate = this.fpsLimited ?
            CameraFrameRate.INSTANCE.bitrateForFps(Integer.valueOf(this.qualityPreset.getBitrate()),
                    Integer.valueOf(this.qualityPreset.getFps()), Integer.valueOf(this.fps)) :
            this.qualityPreset.getBitrate();
  }

  /**
   * Writes enabled, bitrate and fps to each encoding of the current sender and sets the
   * degradation preference from the preset. Without a sender it does nothing, and any error from
   * getting or setting the parameters is only logged.
   */
  public final void applySenderParameters() {
    org.webrtc.RtpSender sender = this.sender;
    if (sender == null) return;
    Object result;
    try {
      RtpParameters parameters = sender.getParameters();
      Iterable encodings = parameters.encodings;
      encodings.getClass();
      Iterator iterator = encodings.iterator();
      while (iterator.hasNext()) {
        RtpParameters.Encoding encoding = (RtpParameters.Encoding) iterator.next();
        encoding.active = this.enabled;
        encoding.maxBitrateBps = this.bitrate;
        encoding.maxFramerate = this.fps;
      }
      parameters.degradationPreference = this.qualityPreset.getMaintainResolution() ?
              RtpParameters.DegradationPreference.MAINTAIN_RESOLUTION :
              RtpParameters.DegradationPreference.BALANCED;
      sender.setParameters(parameters);
      result = Unit.INSTANCE;
    } catch (Throwable getParamsAndSetParams) {
      result = ResultKt.createFailure(getParamsAndSetParams);
    }
    Throwable e = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    if (e != null) {
      android.util.Log.w("CameraShareMedia", "sender parameters failed", e);
    }
  }

  /**
   * Resolves the key, falling back to the first device when it is null or unknown, and starts
   * capture. Returns null on success or when capture already runs. Otherwise it returns
   * "no-camera" when no camera was found, "permission-denied" on a SecurityException and "in-use"
   * on any other exception.
   */
  public final String startCamera(String cameraId, org.webrtc.CameraVideoCapturer.CameraEventsHandler cameraEventsHandler, boolean enableMicrophone) {
    if (this.capturer != null) return null;
    String resolvedCameraId = null;
    if (cameraId != null && this.cameraIds.containsKey(cameraId)) resolvedCameraId = cameraId;
    if (resolvedCameraId == null) {
      CameraViewDevice cameraViewDevice = (CameraViewDevice) CollectionsKt.firstOrNull(this.devices);
      if (cameraViewDevice != null) {
        resolvedCameraId = cameraViewDevice.getId();
      } else {
        return "no-camera";
      }
    }
    // Cannot miss: the key was either checked against cameraIds or taken from devices, which
    // mirrors its keys.
    String cameraDevice = (String) MapsKt.getValue(this.cameraIds, resolvedCameraId);
    org.webrtc.VideoSource videoSource = this.videoSource;
    if (videoSource == null) {
      // Reused across restarts; created here only when none exists yet.
      videoSource = this.peerConnectionFactory.createVideoSource(false);
      this.videoSource = videoSource;
    }
    org.webrtc.VideoTrack videoTrack = this.videoTrack;
    if (videoTrack == null) {
      videoTrack = this.peerConnectionFactory.createVideoTrack("anydisplay-camera-video", videoSource);
      this.videoTrack = videoTrack;
    }
    videoTrack.setEnabled(true);
    // Created for every attempt and disposed on failure, so only a successful start keeps it.
    SurfaceTextureHelper surfaceTextureHelper =
            SurfaceTextureHelper.create("AnyDisplay-CameraShare", this.eglBase.getEglBaseContext());
    Camera2Enumerator camera2Enumerator = new Camera2Enumerator(this.activity);
    // Outside the try block, so an exception here reaches the caller instead of becoming an error
    // code.
    CameraVideoCapturer cameraVideoCapturer = camera2Enumerator.createCapturer(cameraDevice, cameraEventsHandler);
    try {
      CapturerObserver capturerObserver = videoSource.getCapturerObserver();
      capturerObserver.getClass();
      cameraVideoCapturer.initialize(surfaceTextureHelper, this.activity.getApplicationContext(),
              new CapturerObserver() {
                @Override
                public void onCapturerStarted(boolean success) {
                  capturerObserver.onCapturerStarted(success);
                }

                @Override
                public void onCapturerStopped() {
                  capturerObserver.onCapturerStopped();
                }

                // Each frame goes to WebRTC, to the preview and to every UDP session's sink.
                @Override
                public void onFrameCaptured(VideoFrame frame) {
                  frameCount++;
                  captureWidth = frame.getRotatedWidth();
                  captureHeight = frame.getRotatedHeight();
                  capturerObserver.onFrameCaptured(frame);
                  VideoSink sink = videoSink;
                  if (sink != null) {
                    sink.onFrame(frame);
                  }
                  for (Object listener : listeners) {
                    ((VideoSink) listener).onFrame(frame);
                  }
                }
              });
      // Runs before startCapture so the requested fps already respects the camera's format limits.
      updateFrameRate(resolvedCameraId);
      cameraVideoCapturer.startCapture(this.qualityPreset.getWidth(), this.qualityPreset.getHeight(), this.fps);
    } catch (Exception t) {
      android.util.Log.e("CameraShareMedia", "startCapture failed", t);
      try {
        cameraVideoCapturer.dispose();
      } catch (Throwable ignored) {
      }
      try {
        surfaceTextureHelper.dispose();
      } catch (Throwable ignored) {
      }
      return (t instanceof SecurityException) ? "permission-denied" : "in-use";
    }
    // Stored only after capture started, so a non-null capturer means a running camera.
    this.surfaceTextureHelper = surfaceTextureHelper;
    this.capturer = cameraVideoCapturer;
    this.cameraId = resolvedCameraId;
    // An existing microphone track is kept. A failure is only logged, and the camera start still
    // counts as success.
    if (enableMicrophone && this.audioTrack == null) {
      Object r;
      try {
        MediaConstraints mediaConstraints = new MediaConstraints();
        org.webrtc.AudioSource audioSource = this.peerConnectionFactory.createAudioSource(mediaConstraints);
        this.audioSource = audioSource;
        this.audioTrack = this.peerConnectionFactory.createAudioTrack("anydisplay-camera-audio", audioSource);
        r = Unit.INSTANCE;
      } catch (Throwable throwable) {
        r = ResultKt.createFailure(throwable);
      }
      Throwable e = r instanceof Result.Failure ? ((Result.Failure) r).exception : null;
      if (e != null) {
        android.util.Log.w("CameraShareMedia", "microphone unavailable", e);
      }
    }
    return null;
  }

  /**
   * Stops and frees everything startCamera created, in the order capturer, surface helper, audio,
   * video. Each step swallows its errors so the later ones still run.
   */
  public final void stopCapture() {
    try {
      if (this.capturer != null) {
        this.capturer.stopCapture();
      }
    } catch (Throwable ignored) {
    }
    try {
      if (this.capturer != null) {
        this.capturer.dispose();
      }
    } catch (Throwable ignored) {
    }
    this.capturer = null;
    try {
      org.webrtc.SurfaceTextureHelper surfaceTextureHelper = this.surfaceTextureHelper;
      if (surfaceTextureHelper != null) {
        surfaceTextureHelper.dispose();
      }
    } catch (Throwable ignored) {
    }
    this.surfaceTextureHelper = null;
    if (this.audioTrack != null) {
      try {
        this.audioTrack.dispose();
      } catch (Throwable ignored) {
      }
    }
    this.audioTrack = null;
    if (this.audioSource != null) {
      try {
        this.audioSource.dispose();
      } catch (Throwable ignored) {
      }
    }
    this.audioSource = null;
    if (this.videoTrack != null) {
      try {
        this.videoTrack.dispose();
      } catch (Throwable ignored) {
      }
    }
    this.frameDropCount = 0;
    this.frameCount = 0;
    this.videoTrack = null;
    if (this.videoSource != null) {
      try {
        this.videoSource.dispose();
      } catch (Throwable ignored) {
      }
    }
    this.videoSource = null;
  }

  /**
   * stopCapture disposes tracks and sources first, then the factory, audio module and EGL context
   * follow in that order, each with errors ignored.
   */
  public final void release() {
    stopCapture();
    try {
      this.peerConnectionFactory.dispose();
    } catch (Throwable ignored) {
    }
    try {
      this.audioDeviceModule.release();
    } catch (Throwable ignored) {
    }
    try {
      this.eglBase.release();
    } catch (Throwable ignored) {
    }
  }
}
