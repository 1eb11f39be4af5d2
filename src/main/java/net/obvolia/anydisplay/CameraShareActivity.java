/*
 * Runs the screen that shares this device's camera. onCreate binds the layout and restores the
 * saved display settings, then either shows a sign-in gate or launches resolveCameraPermissions in
 * the lifecycle scope. startCamera builds the CameraShareMedia capture source and the
 * CameraShareHost session. After that, updatePreviewVisibility, onStart, onStop and onDestroy post
 * jobs onto the host's workScope, handing it the preview renderer or null. The preview choice
 * (wallpaper, black or photo) and the status setting live in the camera_share_settings
 * preferences, and the choice fills previewOffImage while the live preview is off.
 * setControlsVisible, a delayed hide task on the main handler and updateScreenBrightness share
 * controlsVisible, previewEnabled and previewImage to auto-hide the controls and dim the screen.
 */
package net.obvolia.anydisplay;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.text.LineBreakConfig;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import net.obvolia.anydisplay.nogms.R;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

import unnamed.ActionJob;
import unnamed.ActivityHolder2;
import unnamed.AudioRouter;
import unnamed.AuthManager;
import unnamed.BackgroundJob;
import unnamed.BaseActivity;
import unnamed.CameraShareBinding;
import unnamed.CameraShareClickListener;
import unnamed.CameraShareCoroutineKt;
import unnamed.CameraShareHost;
import unnamed.CameraShareMedia;
import unnamed.ColorUtils;
import unnamed.ConnectionTask;
import unnamed.DispatchRunnable;
import unnamed.HostControlLambda;
import unnamed.PermissionCallback;
import unnamed.RelayApiClient;
import unnamed.RenderCardsAction;

public final class CameraShareActivity extends BaseActivity {
    /**
     * Set once in onCreate, after every required view has been found. Each method that touches a
     * view checks it and throws UninitializedPropertyAccessException if it is still null.
     */
    public CameraShareBinding binding;
    /**
     * Non-null from the end of a successful startCamera until onDestroy clears it. Its presence
     * gates the renderer jobs in updatePreviewVisibility, the mic banner, the lifecycle jobs, and
     * a second startCamera call.
     */
    public CameraShareHost shareSession;
    /**
     * Kept only when the capture source reported at least one device. onDestroy releases it
     * directly when no host exists, otherwise through host.source, and nulls it on both paths.
     */
    public CameraShareMedia cameraCapturer;
    /**
     * Created in onCreate before the sign-in check, so onDestroy can shut it down whichever branch
     * onCreate took.
     */
    public AuthManager auth;
    /**
     * True once previewRenderer.init has run. It guards clearImage and release, so the renderer is
     * only touched after initialisation and released at most once.
     */
    public boolean cameraStarted;
    /**
     * When this is set and the camera permission is held at the next onStart, onStart clears it,
     * samples the microphone permission and calls startCamera.
     */
    public boolean pendingCameraPermission;
    /**
     * Whether RECORD_AUDIO is held. onStart only ever raises it to true, and only while a session
     * exists; it drives the mic-denied banner and is passed to the host's ActionJob.
     */
    public boolean micGranted;
    /**
     * True between onStart and onStop. startCamera posts the host's ActionJob only while this is
     * true; otherwise the next onStart posts it.
     */
    public boolean activityVisible;
    public String peerId;
    /**
     * Passed to updateStatus by updatePreviewVisibility. Null gives the idle status; a blank name
     * gives the unnamed variants of the status text.
     */
    public String peerName;
    /**
     * Chooses the talking rather than the watching status text whenever updateStatus gets a
     * non-null name.
     */
    public boolean isTalking;
    // Rebuilds the preview-image choices of the open display-settings dialog; null while it is closed.
    public RenderCardsAction previewListener;

    /**
     * Opened on the first getPrefs call rather than at construction, when the activity's context
     * is not yet attached. Later calls reuse the same SharedPreferences instance.
     */
    public final Lazy prefsHolder = LazyKt.lazy(() -> getSharedPreferences("camera_share_settings", MODE_PRIVATE));
    public final SharedPreferences getPrefs() {
        return (SharedPreferences) prefsHolder.getValue();
    }

    /**
     * Whether the live camera preview is drawn. When false, previewOffImage shows the chosen
     * placeholder, the controls auto-hide and the screen may dim. onCreate loads it from
     * preview_enabled.
     */
    public boolean previewEnabled = true;
    /**
     * Expected to be wallpaper, black or photo. refreshPreviewImage treats any other value as
     * wallpaper, and onCreate falls back to wallpaper when the photo file is gone.
     */
    public String previewImage = "wallpaper";
    /**
     * Cache of the downsampled wallpaper thumbnail, filled by the first populatePreviewChoices
     * call. If decoding fails it stays null, so the next call tries again.
     */
    public Bitmap wallpaperBitmap;
    /**
     * When false, the status chip disappears together with the other controls. When true, it stays
     * on screen even while the controls are hidden.
     */
    public boolean showStatus = true;
    /**
     * Last visibility applied by setControlsVisible. It is compared so the fade only runs on a
     * real change, and updateScreenBrightness reads it to decide on dimming.
     */
    public boolean controlsVisible = true;
    /**
     * While true, setControlsVisible never schedules the four-second auto-hide.
     */
    public boolean controlsPinned;
    /**
     * Main-looper handler that runs hideControlsTask. removeCallbacks on it cancels a pending
     * hide.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final DispatchRunnable hideControlsTask = new DispatchRunnable(this, (byte) 0);

    // Picks the photo shown while the preview is off (its result goes to PermissionCallback kind 0).
    public final ActivityResultLauncher<String> cameraPermissionLauncher;
    // Asks for the camera and microphone together (PermissionCallback kind 1).
    public final ActivityResultLauncher<String[]> audioPermissionLauncher;

    /**
     * Registers both launchers during construction, so they exist before any click or the
     * permission coroutine can launch them. Each callback is told apart by its kind byte.
     */
    public CameraShareActivity() {
        ActivityResultContracts.GetContent cameraContract = new ActivityResultContracts.GetContent();
        cameraPermissionLauncher = registerForResult(new PermissionCallback(this, (byte) 0), cameraContract);
        ActivityResultContracts.RequestMultiplePermissions audioContract = new ActivityResultContracts.RequestMultiplePermissions();
        audioPermissionLauncher = registerForResult(new PermissionCallback(this, (byte) 1), audioContract);
    }

    /** Fills the container with the selectable preview images (wallpaper, black, photo). */
    public static final void populatePreviewChoices(LinearLayout container, CameraShareActivity activity) {
        Integer tenDp = 10;
        Integer noStroke = 0;
        container.removeAllViews();
        // The stored photo is decoded once per call with inSampleSize 8, keeping one pixel in
        // eight along each side; a 4000x3000 photo becomes a 500x375 thumbnail. A missing file, an
        // exception or a null decode all leave photo null.
        File photoFile = new File(activity.getFilesDir(), "camera_share_preview_photo.jpg");
        Bitmap photo;
        if (!photoFile.exists()) {
            photo = null;
        } else {
            Object decoded;
            try {
                String path = photoFile.getPath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                decoded = BitmapFactory.decodeFile(path, options);
            } catch (Throwable th) {
                decoded = ResultKt.createFailure(th);
            }
            photo = (Bitmap) (decoded instanceof Result.Failure ? null : decoded);
        }
        // Three cards in fixed order. index is used only for spacing: the first card gets no start
        // margin and the second and third get 10dp each.
        Iterator iterator = CollectionsKt.listOf(new String[]{"wallpaper", "black", "photo"}).iterator();
        int index = 0;
        while (iterator.hasNext()) {
            Object next = iterator.next();
            int nextIndex = index + 1;
            // With three items index never goes negative, so this branch is not reached.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            String choice = (String) next;
            // A card is selected when its key equals the current previewImage. Only one card is
            // selected when previewImage holds one of the three keys, and none otherwise.
            boolean selected = Intrinsics.areEqual(choice, activity.previewImage);
            Integer checkSize = 20;
            Integer thumbHeight = 72;
            Integer cornerRadius = 12;
            Integer smallGap = 6;
            Integer framePadding = 2;
            FrameLayout frame = new FrameLayout(activity);
            // The frame's 2dp padding lets this rounded background show around the thumbnail as a
            // border. The selected card gets a different colour from the others.
            frame.setBackground(ColorUtils.createBackground(activity, selected ? -15298589 : 654311423, cornerRadius, 0, noStroke));
            frame.setPadding(ColorUtils.dpToPixels(activity, framePadding), ColorUtils.dpToPixels(activity, framePadding),
                    ColorUtils.dpToPixels(activity, framePadding), ColorUtils.dpToPixels(activity, framePadding));
            ImageView thumb = new ImageView(activity);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The black rounded background also fills the thumbnail when there is no image, as
            // with the black card or a photo card without a photo. setClipToOutline clips the
            // image to those rounded corners.
            thumb.setBackground(ColorUtils.createBackground(activity, -16777216, tenDp, 0, noStroke));
            thumb.setClipToOutline(true);
            // Every child of the card is hidden from accessibility, so the card is announced once,
            // through the content description set on item.
            thumb.setImportantForAccessibility(2);
            // The wallpaper thumbnail is decoded from the drawable resource at one-eighth size
            // only when the cache is empty, then stored on the activity for later rebuilds.
            if (Intrinsics.areEqual(choice, "wallpaper")) {
                Bitmap wallpaper = activity.wallpaperBitmap;
                if (wallpaper == null) {
                    Object decodedWallpaper;
                    try {
                        Resources resources = activity.getResources();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 8;
                        decodedWallpaper = BitmapFactory.decodeResource(resources, R.drawable.cs_wallpaper_anydisplay, options);
                    } catch (Throwable th) {
                        decodedWallpaper = ResultKt.createFailure(th);
                    }
                    if (decodedWallpaper instanceof Result.Failure) {
                        decodedWallpaper = null;
                    }
                    wallpaper = (Bitmap) decodedWallpaper;
                    activity.wallpaperBitmap = wallpaper;
                }
                thumb.setImageBitmap(wallpaper);
            } else if (Intrinsics.areEqual(choice, "photo") && photo != null) {
                thumb.setImageBitmap(photo);
            }
            frame.addView(thumb, new FrameLayout.LayoutParams(-1, ColorUtils.dpToPixels(activity, thumbHeight)));
            // Without a stored photo, the photo card shows a large centred plus at the same height
            // as the thumbnail, drawn over the empty black background.
            if (Intrinsics.areEqual(choice, "photo") && photo == null) {
                TextView plus = new TextView(activity);
                plus.setTextSize(28.0F);
                plus.setTextColor(-1275068417);
                // setLineBreakWordStyle exists only from API 33, so older devices skip it.
                if (Build.VERSION.SDK_INT >= 33) {
                    plus.setLineBreakWordStyle(LineBreakConfig.LINE_BREAK_WORD_STYLE_PHRASE);
                }
                plus.setText("+");
                plus.setGravity(17);
                plus.setImportantForAccessibility(2);
                frame.addView(plus, new FrameLayout.LayoutParams(-1, ColorUtils.dpToPixels(activity, thumbHeight)));
            }
            // The selected card gets a round check badge sized 20dp, inset 6dp from the top and
            // end edges of the frame.
            if (selected) {
                TextView check = ColorUtils.createTextViewWithDefaults(activity, 12.0F, 0, 4);
                check.setText("\u2713");
                check.setGravity(17);
                check.setBackground(ColorUtils.createBackground(activity, -15298589, tenDp, 0, noStroke));
                check.setImportantForAccessibility(2);
                ViewGroup.MarginLayoutParams checkParams = new FrameLayout.LayoutParams(ColorUtils.dpToPixels(activity, checkSize),
                        ColorUtils.dpToPixels(activity, checkSize), 8388661);
                checkParams.setMargins(0, ColorUtils.dpToPixels(activity, smallGap), ColorUtils.dpToPixels(activity, smallGap), 0);
                frame.addView(check, checkParams);
            }
            // The photo label reads as "change" only when a photo exists and that card is already
            // selected. This matches the click rule below, where that same case reopens the
            // picker.
            int labelRes;
            if (Intrinsics.areEqual(choice, "black")) {
                labelRes = R.string.cs_preview_image_black;
            } else if (Intrinsics.areEqual(choice, "photo")) {
                if (photo != null && selected) {
                    labelRes = R.string.cs_preview_photo_change;
                } else {
                    labelRes = R.string.cs_preview_image_photo;
                }
            } else {
                labelRes = R.string.cs_preview_image_wallpaper;
            }
            LinearLayout item = new LinearLayout(activity);
            item.setOrientation(1);
            item.setClickable(true);
            item.setFocusable(true);
            item.setSelected(selected);
            item.setContentDescription(activity.getString(labelRes));
            item.setBackground(ColorUtils.createRipple(activity, 0, cornerRadius));
            item.addView(frame, new LinearLayout.LayoutParams(-1, -2));
            // The selected card's label uses a different colour and the selected flag, so the
            // chosen card stands out in text as well as in its border.
            TextView label = ColorUtils.createTextView(activity, 13.0F, selected ? -1 : -1275068417, selected);
            label.setText(labelRes);
            label.setGravity(17);
            label.setImportantForAccessibility(2);
            label.setPadding(0, ColorUtils.dpToPixels(activity, smallGap), 0, ColorUtils.dpToPixels(activity, framePadding));
            item.addView(label, new LinearLayout.LayoutParams(-1, -2));
            // The photo choice opens the picker when there is no photo yet or it is already the
            // current choice (the "change" label); every other tap selects the choice.
            item.setOnClickListener(v -> {
                if (choice.equals("photo") && (photo == null || selected)) {
                    activity.cameraPermissionLauncher.launch("image/*");
                } else {
                    activity.setPreviewImage(choice);
                }
            });
            // Width 0 with weight 1 makes the three cards split the row's width equally, after the
            // start margins are taken out.
            ViewGroup.MarginLayoutParams itemParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
            if (index > 0) {
                // 10dp is turned into pixels by hand, rounding to nearest. At density 2.75, 10 *
                // 2.75 + 0.5 = 28.0, so the margin is 28 px.
                itemParams.setMarginStart((int) (tenDp.floatValue() * activity.getResources().getDisplayMetrics().density
                        + 0.5F));
            }
            container.addView(item, itemParams);
            index = nextIndex;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Each required view is looked up in turn. i records the id being checked, so the
        // exception at the end names the first one that is missing.
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the root FrameLayout becomes the content view itself.
        View inflated = getLayoutInflater().inflate(R.layout.activity_camera_share, null, false);
        int i = R.id.bottomBar;
        LinearLayout bottomBar = (LinearLayout) inflated.findViewById(R.id.bottomBar);
        if (bottomBar != null) {
            i = R.id.buttonMicSettings;
            TextView buttonMicSettings = (TextView) inflated.findViewById(R.id.buttonMicSettings);
            if (buttonMicSettings != null) {
                i = R.id.buttonPreviewImage;
                ImageButton buttonPreviewImage = (ImageButton) inflated.findViewById(R.id.buttonPreviewImage);
                if (buttonPreviewImage != null) {
                    i = R.id.buttonStopShare;
                    TextView buttonStopShare = (TextView) inflated.findViewById(R.id.buttonStopShare);
                    if (buttonStopShare != null) {
                        i = R.id.buttonSwitchCamera;
                        ImageButton buttonSwitchCamera = (ImageButton) inflated.findViewById(R.id.buttonSwitchCamera);
                        if (buttonSwitchCamera != null) {
                            i = R.id.buttonTogglePreview;
                            ImageButton buttonTogglePreview = (ImageButton) inflated.findViewById(R.id.buttonTogglePreview);
                            if (buttonTogglePreview != null) {
                                // The inflated root is the FrameLayout that becomes the content
                                // view and binding.root.
                                FrameLayout frameLayout = (FrameLayout) inflated;
                                i = R.id.gateButton;
                                TextView gateButton = (TextView) inflated.findViewById(R.id.gateButton);
                                if (gateButton != null) {
                                    i = R.id.gateCard;
                                    LinearLayout gateCard = (LinearLayout) inflated.findViewById(R.id.gateCard);
                                    if (gateCard != null) {
                                        i = R.id.gateIcon;
                                        ImageView gateIcon = (ImageView) inflated.findViewById(R.id.gateIcon);
                                        if (gateIcon != null) {
                                            i = R.id.gateMessage;
                                            TextView gateMessage = (TextView) inflated.findViewById(R.id.gateMessage);
                                            if (gateMessage != null) {
                                                i = R.id.gateProgress;
                                                ProgressBar gateProgress = (ProgressBar) inflated.findViewById(R.id.gateProgress);
                                                if (gateProgress != null) {
                                                    i = R.id.gateTitle;
                                                    TextView gateTitle = (TextView) inflated.findViewById(R.id.gateTitle);
                                                    if (gateTitle != null) {
                                                        i = R.id.micDeniedBanner;
                                                        LinearLayout micDeniedBanner = (LinearLayout) inflated.findViewById(R.id.micDeniedBanner);
                                                        if (micDeniedBanner != null) {
                                                            i = R.id.previewOffImage;
                                                            ImageView previewOffImage = (ImageView) inflated.findViewById(R.id.previewOffImage);
                                                            if (previewOffImage != null) {
                                                                i = R.id.previewRenderer;
                                                                SurfaceViewRenderer previewRenderer = (SurfaceViewRenderer) inflated.findViewById(R.id.previewRenderer);
                                                                if (previewRenderer != null) {
                                                                    i = R.id.statusChip;
                                                                    LinearLayout statusChip = (LinearLayout) inflated.findViewById(R.id.statusChip);
                                                                    if (statusChip != null) {
                                                                        i = R.id.statusDot;
                                                                        View statusDot = inflated.findViewById(R.id.statusDot);
                                                                        if (statusDot != null) {
                                                                            i = R.id.textShareHint;
                                                                            TextView textShareHint = (TextView) inflated.findViewById(R.id.textShareHint);
                                                                            if (textShareHint != null) {
                                                                                i = R.id.textShareStatus;
                                                                                TextView textShareStatus = (TextView) inflated.findViewById(R.id.textShareStatus);
                                                                                if (textShareStatus != null) {
                                                                                    i = R.id.textShareTitle;
                                                                                    TextView textShareTitle = (TextView) inflated.findViewById(R.id.textShareTitle);
                                                                                    if (textShareTitle != null) {
                                                                                        i = R.id.topBar;
                                                                                        LinearLayout topBar = (LinearLayout) inflated.findViewById(R.id.topBar);
                                                                                        if (topBar != null) {
                                                                                            // binding is assigned only after every lookup
                                                                                            // succeeded. On any failure onCreate throws before
                                                                                            // this point and the field stays unset.
                                                                                            binding = new CameraShareBinding(frameLayout, bottomBar, buttonMicSettings, buttonPreviewImage, buttonStopShare, buttonSwitchCamera, buttonTogglePreview, gateButton, gateCard, gateIcon, gateMessage, gateProgress, gateTitle, micDeniedBanner, previewOffImage, previewRenderer, statusChip, statusDot, textShareHint, textShareStatus, textShareTitle, topBar);
                                                                                            setContentView(frameLayout);
                                                                                            getWindow().addFlags(128);
                                                                                            // Content is laid out edge to edge, and the insets
                                                                                            // listener set below handles the system bars. The
                                                                                            // cutout mode only takes effect once the changed
                                                                                            // attributes are set back on the window.
                                                                                            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
                                                                                            Window window = getWindow();
                                                                                            WindowManager.LayoutParams attrs = getWindow().getAttributes();
                                                                                            attrs.layoutInDisplayCutoutMode = 1;
                                                                                            window.setAttributes(attrs);
                                                                                            applyWindowStyle();
                                                                                            CameraShareBinding cameraShareBinding = binding;
                                                                                            if (cameraShareBinding == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                cameraShareBinding = null;
                                                                                            }
                                                                                            FrameLayout root = cameraShareBinding.root;
                                                                                            // Insets go to PermissionCallback kind 2, attached
                                                                                            // to the root.
                                                                                            PermissionCallback insetsListener = new PermissionCallback(this, (byte) 2);
                                                                                            ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);
                                                                                            // Settings are loaded before
                                                                                            // updatePreviewVisibility, so the first drawn state
                                                                                            // matches what was saved.
                                                                                            previewEnabled = getPrefs().getBoolean("preview_enabled", true);
                                                                                            String type = getPrefs().getString("preview_image", "wallpaper");
                                                                                            previewImage = type != null ? type : "wallpaper";
                                                                                            // A saved photo choice whose file no longer exists
                                                                                            // falls back to wallpaper in memory only. The
                                                                                            // preference keeps photo until another choice is
                                                                                            // saved.
                                                                                            if (Intrinsics.areEqual(previewImage, "photo")) {
                                                                                                if (!new File(getFilesDir(), "camera_share_preview_photo.jpg").exists()) {
                                                                                                    previewImage = "wallpaper";
                                                                                                }
                                                                                            }
                                                                                            showStatus = getPrefs().getBoolean("show_status", true);
                                                                                            // No session exists yet, so updatePreviewVisibility
                                                                                            // only updates the toggle, placeholder, status and
                                                                                            // controls, and returns before the renderer part.
                                                                                            updatePreviewVisibility();
                                                                                            CameraShareBinding cameraShareBinding2 = binding;
                                                                                            if (cameraShareBinding2 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                cameraShareBinding2 = null;
                                                                                            }
                                                                                            // Each CameraShareClickListener kind byte selects
                                                                                            // the action for its view. The mic settings button
                                                                                            // is wired later, in startCamera.
                                                                                            cameraShareBinding2.buttonTogglePreview.setOnClickListener(new CameraShareClickListener(this, (byte) 5));
                                                                                            CameraShareBinding cameraShareBinding3 = binding;
                                                                                            if (cameraShareBinding3 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                cameraShareBinding3 = null;
                                                                                            }
                                                                                            cameraShareBinding3.buttonPreviewImage.setOnClickListener(new CameraShareClickListener(this, (byte) 6));
                                                                                            CameraShareBinding cameraShareBinding4 = binding;
                                                                                            if (cameraShareBinding4 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                cameraShareBinding4 = null;
                                                                                            }
                                                                                            cameraShareBinding4.root.setOnClickListener(new CameraShareClickListener(this, (byte) 7));
                                                                                            CameraShareBinding cameraShareBinding5 = binding;
                                                                                            if (cameraShareBinding5 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                cameraShareBinding5 = null;
                                                                                            }
                                                                                            cameraShareBinding5.buttonStopShare.setOnClickListener(new CameraShareClickListener(this, (byte) 1));
                                                                                            CameraShareBinding cameraShareBinding6 = binding;
                                                                                            if (cameraShareBinding6 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                cameraShareBinding6 = null;
                                                                                            }
                                                                                            cameraShareBinding6.gateButton.setOnClickListener(new CameraShareClickListener(this, (byte) 2));
                                                                                            CameraShareBinding cameraShareBinding7 = binding;
                                                                                            if (cameraShareBinding7 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                cameraShareBinding7 = null;
                                                                                            }
                                                                                            cameraShareBinding7.buttonSwitchCamera.setOnClickListener(new CameraShareClickListener(this, (byte) 3));
                                                                                            this.auth = new AuthManager(this);
                                                                                            // Signed out: the gate asks the user to sign in with
                                                                                            // the person icon (locked is false), and no
                                                                                            // permission check or camera start is launched.
                                                                                            if (!this.auth.isSignedIn()) {
                                                                                                showGate(R.string.cs_sign_in_title, R.string.cs_sign_in_message, false);
                                                                                                return;
                                                                                            }
                                                                                            CameraShareBinding cameraShareBinding8 = binding;
                                                                                            if (cameraShareBinding8 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                cameraShareBinding8 = null;
                                                                                            }
                                                                                            // Signed in: the gate becomes a progress card
                                                                                            // showing only the checking title, with icon,
                                                                                            // message and button gone. startCamera hides the
                                                                                            // card again or showGate replaces its content.
                                                                                            cameraShareBinding8.gateCard.setVisibility(0);
                                                                                            CameraShareBinding cameraShareBinding9 = binding;
                                                                                            if (cameraShareBinding9 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                cameraShareBinding9 = null;
                                                                                            }
                                                                                            cameraShareBinding9.gateProgress.setVisibility(0);
                                                                                            CameraShareBinding cameraShareBinding10 = binding;
                                                                                            if (cameraShareBinding10 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                cameraShareBinding10 = null;
                                                                                            }
                                                                                            cameraShareBinding10.gateIcon.setVisibility(8);
                                                                                            CameraShareBinding cameraShareBinding11 = binding;
                                                                                            if (cameraShareBinding11 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                cameraShareBinding11 = null;
                                                                                            }
                                                                                            cameraShareBinding11.gateTitle.setText(R.string.cs_checking);
                                                                                            CameraShareBinding cameraShareBinding12 = binding;
                                                                                            if (cameraShareBinding12 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                cameraShareBinding12 = null;
                                                                                            }
                                                                                            cameraShareBinding12.gateMessage.setVisibility(8);
                                                                                            CameraShareBinding cameraShareBinding13 = binding;
                                                                                            if (cameraShareBinding13 == null) {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                                cameraShareBinding13 = null;
                                                                                            }
                                                                                            cameraShareBinding13.gateButton.setVisibility(8);
                                                                                            // Launched in the lifecycle scope, so it is
                                                                                            // cancelled when the activity is destroyed.
                                                                                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                                                                                    (scope, continuation) -> CameraShareCoroutineKt.resolveCameraPermissions(this, continuation));
                                                                                            return;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName gives the readable id of the
        // view recorded in i.
        throw new NullPointerException("Missing required view with ID: ".concat(inflated.getResources().getResourceName(i)));
    }

    /**
     * Hides the status and navigation bars. It is called from onCreate, onResume and on regaining
     * window focus, so the bars are hidden again after anything that brought them back.
     */
    public final void applyWindowStyle() {
        Window w = this.getWindow();
        View decorView = this.getWindow().getDecorView();
        // The compat controller picks the implementation for the API level. The bars come back
        // for a moment on a swipe and are hidden again.
        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(w, decorView);
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
    }

    /**
     * With null, the dot goes idle and the text says ready when the preview is on, or sharing when
     * it is off. With a name, the dot turns red and one of four strings is picked. Example:
     * isTalking false and peerName " " is blank, so the unnamed watching text is shown.
     */
    public final void updateStatus(String peerName) {
        if (peerName == null) {
            CameraShareBinding b = binding;
            if (b == null) { Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null; }
            b.statusDot.setBackgroundResource(R.drawable.bg_cs_idle_dot);
            CameraShareBinding b2 = binding;
            if (b2 == null) { Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null; }
            b2.textShareStatus.setText(previewEnabled ? R.string.cs_status_ready : R.string.cs_status_sharing);
            return;
        }
        CameraShareBinding b2 = binding;
        if (b2 == null) { Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null; }
        b2.statusDot.setBackgroundResource(R.drawable.bg_cs_red_dot);
        String resolved = isTalking && !StringsKt.isBlank(peerName) ? getString(R.string.cs_status_talking, peerName) : (isTalking ? getString(R.string.cs_status_talking_unknown) : (StringsKt.isBlank(peerName) ? getString(R.string.cs_status_watching_unknown) : getString(R.string.cs_status_watching, peerName)));
        CameraShareBinding b3 = binding;
        if (b3 == null) { Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null; }
        b3.textShareStatus.setText(resolved);
    }

    /**
     * Saves with apply, which writes to disk in the background. The placeholder is refreshed only
     * while it is visible, and the open dialog's cards are rebuilt so the check mark moves.
     */
    public final void setPreviewImage(String image) {
        previewImage = image;
        getPrefs().edit().putString("preview_image", image).apply();
        if (!previewEnabled) refreshPreviewImage();
        RenderCardsAction t = previewListener;
        if (t != null) t.invoke();
    }

    /**
     * For black, the image is cleared so only the view's background shows. For photo, the file is
     * decoded at full size and the wallpaper resource is used if it is missing or unreadable; any
     * other value shows the wallpaper. Brightness is recomputed last because a change to or from
     * black changes dimming.
     */
    public final void refreshPreviewImage() {
        if (Intrinsics.areEqual(previewImage, "black")) {
            CameraShareBinding b = binding;
            if (b == null) { Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null; }
            b.previewOffImage.setImageDrawable(null);
        } else if (Intrinsics.areEqual(previewImage, "photo")) {
            Object r;
            try { File f = new File(getFilesDir(), "camera_share_preview_photo.jpg"); r = BitmapFactory.decodeFile(f.getPath()); }
            catch (Throwable th) { r = ResultKt.createFailure(th); }
            Bitmap photo = (Bitmap) ((r instanceof Result.Failure) ? null : r);
            CameraShareBinding b2 = binding;
            if (photo != null) {
                if (b2 == null) { Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null; }
                b2.previewOffImage.setImageBitmap(photo);
            } else {
                if (b2 == null) { Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null; }
                b2.previewOffImage.setImageResource(R.drawable.cs_wallpaper_anydisplay);
            }
        } else {
            CameraShareBinding b = binding;
            if (b == null) { Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null; }
            b.previewOffImage.setImageResource(R.drawable.cs_wallpaper_anydisplay);
        }
        updateScreenBrightness();
    }

    /**
     * Applies previewEnabled in order: toggle icon and description, placeholder, status text,
     * controls, then the renderer. The renderer part runs only when a session exists.
     */
    public final void updatePreviewVisibility() {
        CameraShareBinding cameraShareBinding = binding;
        CameraShareBinding it = null;
        if (cameraShareBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cameraShareBinding = null;
        }
        cameraShareBinding.buttonTogglePreview.setImageResource(previewEnabled ? R.drawable.ic_visibility : R.drawable.ic_visibility_off);
        CameraShareBinding cameraShareBinding2 = binding;
        if (cameraShareBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cameraShareBinding2 = null;
        }
        cameraShareBinding2.buttonTogglePreview.setContentDescription(getString(previewEnabled ? R.string.cs_preview_hide : R.string.cs_preview_show));
        CameraShareBinding cameraShareBinding3 = binding;
        if (cameraShareBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cameraShareBinding3 = null;
        }
        // With the preview on, the placeholder is gone and its drawable is cleared to drop the
        // bitmap. With it off, refreshPreviewImage loads the current choice.
        cameraShareBinding3.previewOffImage.setVisibility(previewEnabled ? 8 : 0);
        if (previewEnabled) {
            CameraShareBinding cameraShareBinding4 = binding;
            if (cameraShareBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                cameraShareBinding4 = null;
            }
            cameraShareBinding4.previewOffImage.setImageDrawable(null);
        } else {
            refreshPreviewImage();
        }
        updateStatus(peerName);
        // Turning the preview on cancels any pending hide before showing the controls. Turning it
        // off shows them too, and setControlsVisible then schedules the four-second hide, since
        // previewEnabled is now false.
        if (previewEnabled) {
            mainHandler.removeCallbacks(hideControlsTask);
            setControlsVisible(true);
        } else {
            setControlsVisible(true);
        }
        // Without a session there is no host to pass the renderer to, so the method stops here.
        // This is the path taken from onCreate.
        CameraShareHost cameraShareHost = shareSession;
        if (cameraShareHost == null) {
            return;
        }
        CoroutineScope workScope = cameraShareHost.workScope;
        // Preview on: the renderer is made visible first and then passed to the host's
        // BackgroundJob kind 3.
        if (previewEnabled) {
            CameraShareBinding cameraShareBinding5 = binding;
            if (cameraShareBinding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                cameraShareBinding5 = null;
            }
            cameraShareBinding5.previewRenderer.setVisibility(0);
            CameraShareBinding cameraShareBinding6 = binding;
            if (cameraShareBinding6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            } else {
                it = cameraShareBinding6;
            }
            SurfaceViewRenderer surfaceViewRenderer = it.previewRenderer;
            BuildersKt.launch(workScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new BackgroundJob(cameraShareHost, surfaceViewRenderer, null, (byte) 3));
            return;
        }
        // Preview off: the same job kind is posted with null in place of the renderer. The last
        // frame is cleared only if init has run, and the renderer is then hidden.
        BuildersKt.launch(workScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new BackgroundJob(cameraShareHost, null, null, (byte) 3));
        if (cameraStarted) {
            CameraShareBinding cameraShareBinding7 = binding;
            if (cameraShareBinding7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                cameraShareBinding7 = null;
            }
            cameraShareBinding7.previewRenderer.clearImage();
        }
        CameraShareBinding cameraShareBinding8 = binding;
        if (cameraShareBinding8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            it = cameraShareBinding8;
        }
        it.previewRenderer.setVisibility(8);
    }

    /**
     * Returns without effect when a session already exists, or the activity is finishing or
     * destroyed, so repeated calls from onStart or the permission flow start sharing at most once.
     */
    public final void startCamera() {
        CameraShareHost cameraShareHost = shareSession;
        if (cameraShareHost != null || isFinishing() || isDestroyed()) return;
        CameraShareBinding cameraShareBinding = binding;
        if (cameraShareBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cameraShareBinding = null;
        }
        // The gate is hidden before probing the camera. If no device is found, showGate brings it
        // back with the unavailable message.
        cameraShareBinding.gateCard.setVisibility(8);
        CameraShareMedia cameraShareMedia2 = new CameraShareMedia(this);
        ArrayList deviceList = cameraShareMedia2.devices;
        // A capture source with no devices is released at once and never stored. The gate then
        // shows the lock icon because locked is true.
        if (deviceList.isEmpty()) {
            cameraShareMedia2.release();
            showGate(R.string.cv_unavailable_title, R.string.cs_no_camera, true);
            return;
        }
        this.cameraCapturer = cameraShareMedia2;
        CameraShareBinding cameraShareBinding2 = binding;
        if (cameraShareBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cameraShareBinding2 = null;
        }
        // The renderer shares the capture source's EGL context and must be initialised before any
        // frame reaches it. cameraStarted then marks that release is needed.
        cameraShareBinding2.previewRenderer.init(cameraShareMedia2.eglBase.getEglBaseContext(), null);
        CameraShareBinding cameraShareBinding3 = binding;
        if (cameraShareBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cameraShareBinding3 = null;
        }
        cameraShareBinding3.previewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        CameraShareBinding cameraShareBinding4 = binding;
        if (cameraShareBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cameraShareBinding4 = null;
        }
        cameraShareBinding4.previewRenderer.setEnableHardwareScaler(true);
        cameraStarted = true;
        CameraShareBinding cameraShareBinding5 = binding;
        if (cameraShareBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cameraShareBinding5 = null;
        }
        // The switch-camera button appears only when at least two devices were found; with one
        // camera it is gone.
        cameraShareBinding5.buttonSwitchCamera.setVisibility(deviceList.size() >= 2 ? 0 : 8);
        RelayApiClient relay = new RelayApiClient(Objects.requireNonNull(getApplicationContext()), (Function2) new ActionJob(this, (byte) 0));
        // Reported device name: the manufacturer and model joined by one space.
        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        AudioRouter audio = new AudioRouter(this);
        ActivityHolder2 releaseLock = new ActivityHolder2(this);
        // The session owns the relay client, the capture source, the device name, the audio router
        // and the ActivityHolder2 built here.
        this.shareSession = new CameraShareHost(relay, cameraShareMedia2, deviceName, releaseLock, audio);
        // Called after shareSession is set, so updatePreviewVisibility reaches the renderer part
        // and posts the job for the current preview setting.
        updatePreviewVisibility();
        updateStatus(null);
        updateSwitchCameraButton();
        CameraShareBinding cameraShareBinding6 = binding;
        if (cameraShareBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cameraShareBinding6 = null;
        }
        // The mic settings button is wired only once a session exists.
        cameraShareBinding6.buttonMicSettings.setOnClickListener(new CameraShareClickListener(this, (byte) 0));
        // When the activity is not visible, the ActionJob is left to the next onStart, which posts
        // it with the then-current mic flag.
        if (!activityVisible) return;
        CameraShareHost cameraShareHost2 = shareSession;
        if (cameraShareHost2 != null) {
            boolean z = micGranted;
            BuildersKt.launch(cameraShareHost2.workScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new ActionJob(cameraShareHost2, z));
        }
    }

    /**
     * Shows the microphone-denied banner only while a session exists without the mic permission.
     * Before sharing starts the banner is always gone.
     */
    public final void updateSwitchCameraButton() {
        CameraShareBinding b = binding;
        if (b == null) { Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null; }
        b.micDeniedBanner.setVisibility(shareSession != null && !micGranted ? 0 : 8);
    }

    public final void setControlsVisible(boolean show) {
        Handler handler = mainHandler;
        DispatchRunnable hideTask = hideControlsTask;
        // Any pending hide is cancelled first, so each call restarts the four-second timer instead
        // of stacking hides.
        handler.removeCallbacks(hideTask);
        // With the camera preview on, the controls always stay visible.
        boolean visible = show || previewEnabled;
        // The 180 ms fade is started only when visibility really changes. Repeated calls with the
        // same result switch views without animating.
        if (visible != controlsVisible) {
            CameraShareBinding b = binding;
            if (b == null) { Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null; }
            TransitionManager.beginDelayedTransition(b.root, new Fade().setDuration(180L));
        }
        controlsVisible = visible;
        CameraShareBinding b1 = binding;
        if (b1 == null) { Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null; }
        b1.textShareTitle.setVisibility(visible ? 0 : 8);
        CameraShareBinding b2 = binding;
        if (b2 == null) { Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null; }
        b2.textShareHint.setVisibility(visible ? 0 : 8);
        CameraShareBinding b3 = binding;
        if (b3 == null) { Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null; }
        b3.bottomBar.setVisibility(visible ? 0 : 8);
        CameraShareBinding b4 = binding;
        if (b4 == null) { Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null; }
        // The status chip is gone only when the controls are hidden and showStatus is false. In
        // every other case it stays visible.
        b4.statusChip.setVisibility(!visible && !showStatus ? 8 : 0);
        // The hide is scheduled only when the controls end up shown with the preview off and not
        // pinned. Example: preview off and unpinned, a tap shows the controls, and 4000 ms later
        // hideControlsTask runs unless another call cancels it.
        if (visible && !previewEnabled && !controlsPinned) {
            handler.postDelayed(hideTask, 4000L);
        }
        // Brightness depends on controlsVisible, so it is recomputed after every visibility
        // change.
        updateScreenBrightness();
    }

    /**
     * Switches the gate from its progress state to icon, title, message and button. locked picks
     * the lock icon; otherwise the person icon is used.
     */
    public final void showGate(int title, int message, boolean locked) {
        CameraShareBinding cameraShareBinding = binding;
        if (cameraShareBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cameraShareBinding = null;
        }
        cameraShareBinding.gateCard.setVisibility(0);
        CameraShareBinding cameraShareBinding2 = binding;
        if (cameraShareBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cameraShareBinding2 = null;
        }
        cameraShareBinding2.gateProgress.setVisibility(8);
        CameraShareBinding cameraShareBinding3 = binding;
        if (cameraShareBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cameraShareBinding3 = null;
        }
        cameraShareBinding3.gateIcon.setVisibility(0);
        CameraShareBinding cameraShareBinding4 = binding;
        if (cameraShareBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cameraShareBinding4 = null;
        }
        cameraShareBinding4.gateIcon.setImageResource(locked ? R.drawable.ic_rc_lock : R.drawable.ic_person_account);
        CameraShareBinding cameraShareBinding5 = binding;
        if (cameraShareBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cameraShareBinding5 = null;
        }
        cameraShareBinding5.gateTitle.setText(title);
        CameraShareBinding cameraShareBinding6 = binding;
        if (cameraShareBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cameraShareBinding6 = null;
        }
        cameraShareBinding6.gateMessage.setVisibility(0);
        CameraShareBinding cameraShareBinding7 = binding;
        if (cameraShareBinding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cameraShareBinding7 = null;
        }
        cameraShareBinding7.gateMessage.setText(message);
        CameraShareBinding cameraShareBinding8 = binding;
        if (cameraShareBinding8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            cameraShareBinding8 = null;
        }
        cameraShareBinding8.gateButton.setVisibility(0);
    }

    @Override
    public final void onDestroy() {
        // Cancels a pending auto-hide so it cannot run against views being torn down.
        mainHandler.removeCallbacks(hideControlsTask);
        CameraShareHost host = this.shareSession;
        // shareSession is cleared before anything else, so later calls during teardown see no
        // session and skip their host work.
        this.shareSession = null;
        if (host != null) {
            // Posts the job kind that updatePreviewVisibility uses, with null for the renderer,
            // before the renderer is released below.
            BuildersKt.launch(host.workScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new BackgroundJob(host, null, null, (byte) 3));
        }
        // Released only if init ran, and cameraStarted is cleared so a second release cannot
        // happen.
        if (cameraStarted) {
            cameraStarted = false;
            CameraShareBinding b = binding;
            if (b == null) { Intrinsics.throwUninitializedPropertyAccessException("binding"); throw null; }
            b.previewRenderer.release();
        }
        if (host != null) {
            // Runs once the host has let go of its sessions: the capturer it held and the sign-in
            // client are released.
            CameraShareMedia media = host.source;
            AuthManager authManager = this.auth;
            Function0<Unit> onClosed = () -> {
                media.release();
                authManager.shutdown();
                return Unit.INSTANCE;
            };
            BuildersKt.launch(host.workScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new ConnectionTask(host, onClosed, (byte) 2));
        } else {
            // No session: only the capturer, if one was kept, and the sign-in client need
            // releasing, and both are released here rather than in a posted job.
            CameraShareMedia media = this.cameraCapturer;
            if (media != null) {
                media.release();
            }
            try {
                AuthManager authManager = this.auth;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("auth"); throw null; }
                authManager.shutdown();
            } catch (Throwable ignored) {
                // Teardown failures are ignored.
            }
        }
        // Cleared on both paths; on the session path the capturer is released through host.source
        // when ConnectionTask calls onClosed.
        this.cameraCapturer = null;
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        // Bars are hidden again on each resume, since returning from another screen can bring them
        // back.
        super.onResume();
        applyWindowStyle();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Set before the permission re-check, so a startCamera call from here sees the activity as
        // visible and posts its ActionJob.
        activityVisible = true;
        // Picks up a camera permission granted while the activity was away, for example in system
        // settings, and starts sharing with the microphone state read at that moment.
        if (pendingCameraPermission && ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0) {
            pendingCameraPermission = false;
            micGranted = ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == 0;
            startCamera();
        }
        // A microphone permission granted later only raises micGranted while a session exists; it
        // is never lowered here.
        if (!micGranted && this.shareSession != null
                && ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == 0) {
            micGranted = true;
        }
        updateSwitchCameraButton();
        // Every return to the foreground posts the host's ActionJob with the current mic flag.
        CameraShareHost host = this.shareSession;
        if (host != null) {
            boolean mic = micGranted;
            BuildersKt.launch(host.workScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new ActionJob(host, mic));
        }
    }

    @Override
    public final void onStop() {
        // activityVisible is cleared first, so a startCamera finishing while stopped leaves the
        // ActionJob to the next onStart.
        activityVisible = false;
        CameraShareHost host = this.shareSession;
        if (host != null) {
            BuildersKt.launch(host.workScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new HostControlLambda(host, null, (byte) 2));
        }
        // The status returns to the idle dot and the ready or sharing text while the screen is not
        // shown.
        updateStatus(null);
        super.onStop();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only on gaining focus are the bars hidden again; losing focus leaves them as they are.
        if (hasFocus) {
            applyWindowStyle();
        }
    }

    public final void updateScreenBrightness() {
        // Dim the screen while only the black placeholder is shown and the controls are hidden.
        boolean dim = !previewEnabled && Intrinsics.areEqual(previewImage, "black") && !controlsVisible;
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // 0.01 is a near-minimum override. -1 is a negative value, which returns control to the
        // system brightness setting.
        float brightness = dim ? 0.01F : -1.0F;
        // Skips setAttributes when nothing changed. setControlsVisible and refreshPreviewImage
        // call this often, and each setAttributes pushes a window update.
        if (attrs.screenBrightness == brightness) {
            return;
        }
        attrs.screenBrightness = brightness;
        getWindow().setAttributes(attrs);
    }
}
