/*
 * Applies a new video setup to a NativeVideoSession when invoked. It stores the surface size and
 * frame rate, picks the codec, resets the frame gate, and finally asks the session to reconfigure
 * its decoder.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import net.obvolia.anydisplay.protocol.NativeVideoConfig;

public final class ConfigApplier implements Function0<Object> {
  public final int frameRate;
  
  public final int height;
  
  public final NativeVideoSession recorder;
  
  public final NativeVideoConfig videoConfig;
  
  public final int width;
  
  public ConfigApplier(NativeVideoSession recorder, int width, int height, int frameRate, NativeVideoConfig videoConfig) {
    this.recorder = recorder;
    this.width = width;
    this.height = height;
    this.frameRate = frameRate;
    this.videoConfig = videoConfig;
  }
  
  @Override
  public final Object invoke() {
    NativeVideoSession recorder = this.recorder;
    int width = this.width;
    int height = this.height;
    int frameRate = this.frameRate;
    NativeVideoConfig videoConfig = this.videoConfig;
    recorder.surfaceWidth = width;
    recorder.surfaceHeight = height;
    recorder.frameRate = frameRate;
    // HEVC is chosen only if the config asks for "hevc" and the session is not yet initialized;
    // for example, "hevc" on an initialized session yields "h264".
    String requested = Intrinsics.areEqual(videoConfig.getCodec(), "hevc") && !recorder.initialized ? "hevc" : "h264";
    // The drop counter restarts only when the codec name changes.
    if (!requested.equals(recorder.codecName)) {
      recorder.frameDropCount = 0;
    }
    recorder.codecName = requested;
    // Under the gate lock, the gate opens and any held frame is discarded.
    synchronized (recorder.frameGate) {
      recorder.frameGate.open = true;
      recorder.frameGate.pendingFrame = null;
    }
    videoConfig.getTransport();
    videoConfig.getUdp();
    recorder.reconfigureDecoder();
    return Unit.INSTANCE;
  }
}
