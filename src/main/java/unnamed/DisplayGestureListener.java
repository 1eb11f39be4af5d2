/*
 * Turns GestureDetector callbacks into changes of display state. Nothing is stored here: single
 * taps change the CameraViewLink's tapToggle. Double taps change the DisplayActivity's
 * fullFrameVideo, which the link reaches through its holder. Each change is followed by a refresh
 * of the affected objects.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import kotlin.jvm.internal.Intrinsics;

import net.obvolia.anydisplay.DisplayActivity;

import org.webrtc.RendererCommon;

/**
 * Gestures on the camera view's video: a single tap hides or shows the controls (tapToggle), a
 * double tap switches the video between aspect fill and aspect fit.
 */
public final class DisplayGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final CameraViewLink controller;

    public DisplayGestureListener(CameraViewLink cameraViewLink) {
        this.controller = cameraViewLink;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returning true from onDown makes GestureDetector keep tracking the gesture; without it,
        // the tap and double-tap callbacks would not fire.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        // onSingleTapConfirmed fires only once a second tap has been ruled out, so a double tap
        // does not also flip tapToggle.
        CameraViewLink cameraViewLink = controller;
        cameraViewLink.tapToggle ^= true;
        cameraViewLink.refresh();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        DisplayActivity displayActivityRequireDisplayActivity = controller.holder.activity;
        
        displayActivityRequireDisplayActivity.fullFrameVideo = !displayActivityRequireDisplayActivity.fullFrameVideo;
        DisplayActivityBinding activityBinding = displayActivityRequireDisplayActivity.binding;
        // A null binding means the lateinit "binding" was never set; this throws instead of
        // dereferencing null.
        if (activityBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityBinding.videoView.setScalingType(displayActivityRequireDisplayActivity.fullFrameVideo ? RendererCommon.ScalingType.SCALE_ASPECT_FILL : RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        
        CameraViewLink cameraViewLink = displayActivityRequireDisplayActivity.cameraLink;
        // With no cameraLink, only the renderer's scaling and the activity's aspect are updated.
        if (cameraViewLink != null) {
            cameraViewLink.fullFrame = displayActivityRequireDisplayActivity.fullFrameVideo;
            cameraViewLink.refresh();
        }
        // Runs after the flag and the scaling type are set, so it sees the new mode.
        displayActivityRequireDisplayActivity.applyVideoAspect();
        return true;
    }
}
