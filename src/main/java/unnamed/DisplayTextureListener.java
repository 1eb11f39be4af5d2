/*
 * Listens on a TextureView for one of two session kinds chosen by the kind byte: kind 0 is the
 * video session and any other kind is the camera session. When the texture becomes available it is
 * wrapped in a Surface and handed, with the config and label, to the matching start method on the
 * activity. Each drawn frame bumps the activity's frame counter and asks the remote overlay to
 * redraw. Once the session has started, each frame also posts a ConfigUpdateTask to the root view,
 * kind 2 for video and kind 3 for camera.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.protocol.ConfigMessage;

public final class DisplayTextureListener implements TextureView.SurfaceTextureListener {
    public final byte kind;
    public final DisplayActivity activity;
    public final ConfigMessage config;
    public final String label;

    public DisplayTextureListener(DisplayActivity activity, ConfigMessage configMessage, String str, byte b) {
        this.kind = b;
        this.activity = activity;
        this.config = configMessage;
        this.label = str;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        switch (this.kind) {
            case 0:
                // A fresh Surface is made on every availability callback, so a recreated texture
                // yields a new surface for the new session.
                Surface surface = new Surface(surfaceTexture);
                this.activity.startVideoSession(this.config, this.label, surface);
                break;
            default:
                Surface surface2 = new Surface(surfaceTexture);
                this.activity.startCameraSession(this.config, this.label, surface2);
                break;
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself; nothing may
        // render into it afterwards.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        switch (this.kind) {
            case 0:
                this.activity.frameCounter.add(1L);
                CanvasController canvasController = this.activity.remoteOverlay;
                if (canvasController != null) {
                    canvasController.scheduleUpdate();
                }
                if (this.activity.sessionStarted) {
                    final DisplayActivity displayActivity = this.activity;
                    // post queues the config update on the view's UI thread instead of running it
                    // inside the frame callback.
                    displayActivity.binding.root.post(
                            new ConfigUpdateTask(displayActivity, this.config, (byte) 2));
                }
                break;
            default:
                this.activity.frameCounter.add(1L);
                CanvasController canvasController2 = this.activity.remoteOverlay;
                if (canvasController2 != null) {
                    canvasController2.scheduleUpdate();
                }
                if (this.activity.sessionStarted) {
                    final DisplayActivity displayActivity2 = this.activity;
                    displayActivity2.binding.root.post(
                            new ConfigUpdateTask(displayActivity2, this.config, (byte) 3));
                    break;
                }
                break;
        }
    }
}
