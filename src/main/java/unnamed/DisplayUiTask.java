package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.obvolia.anydisplay.DisplayActivity;

/**
 * A main-thread task of DisplayActivity, picked by kind. Kind 1: the video view drew its first
 * frame (WebcamResultListener is the view's one-shot frame listener while the status overlay
 * waits for the video), so the overlay goes. Kind 0 is posted by DisplayEventHandler case 13,
 * which nothing builds.
 */
public final class DisplayUiTask implements Runnable, Function0<Unit> {
    public final DisplayActivity activity;
    public final byte kind;

    public DisplayUiTask(DisplayActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        DisplayActivity activity = this.activity;
        switch (this.kind) {
            case 1:
                if (activity.destroyed || activity.isFinishing()) {
                    return;
                }
                activity.firstFrameRendered = true;
                activity.pendingFirstFrame = null;
                // The first WebRTC frame wakes the remote layer, as the TextureView's frames do.
                if (activity.remoteOverlay != null) activity.remoteOverlay.scheduleUpdate();
                // The overlay stays when the session ended or the status is pinned.
                activity.hideSwitchingOverlay();
                return;
        }
    }

    @Override
    public final Unit invoke() {
        run();
        return Unit.INSTANCE;
    }
}
