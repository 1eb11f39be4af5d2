package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Takes a talkback toggle's outcome back to the main thread as a TalkbackToggleTask. */
public final class PostingCallback implements Function1<Object, Object> {
  public final boolean enabled;
  public final CameraViewRecorder host;

  public PostingCallback(CameraViewRecorder cameraViewRecorder, boolean enabled) {
    this.host = cameraViewRecorder;
    this.enabled = enabled;
  }

  @Override
  public final Object invoke(Object obj) {
    boolean channelSupported = ((Boolean) obj).booleanValue();
    // The task is posted to the main handler instead of run here, so it runs on that handler's
    // thread with the captured enabled flag.
    this.host.mainHandler.post(new TalkbackToggleTask(this.host, this.enabled, channelSupported));

    return Unit.INSTANCE;
  }
}
