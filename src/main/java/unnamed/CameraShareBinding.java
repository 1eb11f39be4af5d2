/*
 * Holds the views of the camera-share screen in final fields, so each is looked up once and then
 * reached by field instead of by id. The constructor only stores each argument in the field of the
 * same name, with no checks, so a null passed in stays null and fails only where that field is
 * later used. Nothing here changes a view; all behaviour lives in the code that reads these
 * fields.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.webrtc.SurfaceViewRenderer;

/**
 * The views of the camera-share screen (layout activity_camera_share). CameraShareActivity.onCreate
 * looks each one up by its id and hands them over in the order of the constructor; each field has
 * the name of its view's id.
 */
public final class CameraShareBinding {
    public final FrameLayout root;
    public final LinearLayout bottomBar;
    public final TextView buttonMicSettings;
    public final ImageButton buttonPreviewImage;
    public final TextView buttonStopShare;
    public final ImageButton buttonSwitchCamera;
    public final ImageButton buttonTogglePreview;
    public final TextView gateButton;
    public final LinearLayout gateCard;
    public final ImageView gateIcon;
    public final TextView gateMessage;
    public final ProgressBar gateProgress;
    public final TextView gateTitle;
    public final LinearLayout micDeniedBanner;
    public final ImageView previewOffImage;
    /**
     * A WebRTC SurfaceViewRenderer, so it is a view that WebRTC video frames can be drawn into,
     * unlike the plain image views here.
     */
    public final SurfaceViewRenderer previewRenderer;
    public final LinearLayout statusChip;
    /**
     * Typed as a plain View, so only View methods are reachable through this field without a cast.
     */
    public final View statusDot;
    public final TextView textShareHint;
    public final TextView textShareStatus;
    public final TextView textShareTitle;
    public final LinearLayout topBar;

    /**
     * Takes 22 views in field order, several sharing a type (eight TextViews, five LinearLayouts,
     * three ImageButtons), so two same-typed views passed in swapped places compile and are only
     * caught at run time.
     */
    public CameraShareBinding(FrameLayout root, LinearLayout bottomBar, TextView buttonMicSettings,
            ImageButton buttonPreviewImage, TextView buttonStopShare, ImageButton buttonSwitchCamera,
            ImageButton buttonTogglePreview, TextView gateButton, LinearLayout gateCard, ImageView gateIcon,
            TextView gateMessage, ProgressBar gateProgress, TextView gateTitle, LinearLayout micDeniedBanner,
            ImageView previewOffImage, SurfaceViewRenderer previewRenderer, LinearLayout statusChip,
            View statusDot, TextView textShareHint, TextView textShareStatus, TextView textShareTitle,
            LinearLayout topBar) {
        this.root = root;
        this.bottomBar = bottomBar;
        this.buttonMicSettings = buttonMicSettings;
        this.buttonPreviewImage = buttonPreviewImage;
        this.buttonStopShare = buttonStopShare;
        this.buttonSwitchCamera = buttonSwitchCamera;
        this.buttonTogglePreview = buttonTogglePreview;
        this.gateButton = gateButton;
        this.gateCard = gateCard;
        this.gateIcon = gateIcon;
        this.gateMessage = gateMessage;
        this.gateProgress = gateProgress;
        this.gateTitle = gateTitle;
        this.micDeniedBanner = micDeniedBanner;
        this.previewOffImage = previewOffImage;
        this.previewRenderer = previewRenderer;
        this.statusChip = statusChip;
        this.statusDot = statusDot;
        this.textShareHint = textShareHint;
        this.textShareStatus = textShareStatus;
        this.textShareTitle = textShareTitle;
        this.topBar = topBar;
    }
}
