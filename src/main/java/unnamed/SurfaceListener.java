/*
 * Ties a TextureView's surface to the activity's video output. A new texture becomes the output
 * Surface and is handed to any video session. Destroying the texture releases the decoder and the
 * Surface. Each drawn frame advances the frame clock and drives the first-frame UI.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.protocol.ConfigMessage;

public final class SurfaceListener implements TextureView.SurfaceTextureListener {
    public final ConfigMessage config;
    public final DisplayActivity activity;
    
    public SurfaceListener(final DisplayActivity activity, final ConfigMessage config) {
        this.activity = activity;
        this.config = config;
    }
    
    @Override
    public final void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int n, int n2) {
        // Any previous Surface is released first, so only one stays alive.
        if (activity.outputSurface != null) {
            activity.outputSurface.release();
        }
        final Surface surface = new Surface(surfaceTexture);
        activity.outputSurface = surface;
        // Without a session, the Surface is only stored on the activity for later use.
        if (activity.videoSession != null) {
            activity.videoSession.setSurface(surface);
        }
    }
    
    @Override
    public final boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
        if (activity.videoSession != null) {
            final NativeVideoSession videoSession = activity.videoSession;
            if (videoSession.decoder != null) {
                videoSession.decoder.release();
            }
            videoSession.post(new FlushTask(videoSession, (byte)6));
        }
        if (activity.outputSurface != null) {
            activity.outputSurface.release();
        }
        activity.outputSurface = null;
        // Returning true lets TextureView release the SurfaceTexture itself; the Surface wrapper
        // is released above.
        return true;
    }
    
    @Override
    public final void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int n, final int n2) {
    }
    
    @Override
    public final void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture) {
        // Runs once per rendered frame and counts one tick.
        activity.frameClock.tick(1L);
        if (!activity.firstFrameShown) {
            activity.firstFrameShown = true;
            // On the first frame, the loading view is hidden (GONE) unless a finish is pending; a
            // missing binding throws as an uninitialized property.
            if (!activity.finishPending) {
                final ActivityBinding binding = activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding.loadingView.setVisibility(8);
            }
            if (activity.remoteOverlay != null) {
                activity.remoteOverlay.scheduleUpdate();
            }
        }
        // While finishPending holds, every frame posts another ConfigUpdateTask with the same
        // config onto the surface container.
        if (activity.finishPending) {
            final ActivityBinding binding2 = activity.binding;
            if (binding2 != null) {
                binding2.surfaceContainer.post(new ConfigUpdateTask(activity, config, (byte)4));
            }
            else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
    }
}
