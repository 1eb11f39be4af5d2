/*
 * Serves CameraShareActivity both as an activity-result callback and as a window-insets listener.
 * A permission result either starts the camera or marks the permission pending, shows the gate and
 * turns the gate button into an open-settings action. A returned Uri starts a coroutine that saves
 * the photo. The insets path recomputes bar padding from the current insets each time it is
 * called.
 */
package unnamed;

import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import net.obvolia.anydisplay.CameraShareActivity;
import net.obvolia.anydisplay.nogms.R;

/**
 * Kind 0 handles a returned Uri; every other kind handles a permission result map. As the root's
 * insets listener (kind 2) it pads the top and bottom bars clear of the system bars.
 */
public final class PermissionCallback implements ActivityResultCallback, OnApplyWindowInsetsListener {
    public final byte kind;
    public final CameraShareActivity activity;

    public PermissionCallback(CameraShareActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }


    @Override
    public final void onActivityResult(Object result) {
        CameraShareActivity activity = this.activity;
        switch (this.kind) {
            default:
                Map rs = (Map) result;
                // A permission counts as granted if the result map says so or if a fresh
                // self-check says so, so a grant that is missing from the map still passes.
                boolean cameraGranted = Intrinsics.areEqual(rs.get("android.permission.CAMERA"), Boolean.TRUE)
                        || (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == 0);
                // The microphone result is only stored on the activity; it does not decide whether
                // the camera starts.
                activity.micGranted = Intrinsics.areEqual(rs.get("android.permission.RECORD_AUDIO"), Boolean.TRUE)
                        || (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == 0);
                if (cameraGranted) {
                    activity.startCamera();
                } else {
                    // onStart starts the camera once the permission is granted in the settings.
                    activity.pendingCameraPermission = true;
                    activity.showGate(R.string.cs_permission_title, R.string.cs_permission_message, true);
                    // Reading binding before it is set throws instead of returning null.
                    CameraShareBinding localBinding = activity.binding;
                    if (localBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    localBinding.gateButton.setText(R.string.cs_open_settings);
                    CameraShareBinding localBinding2 = activity.binding;
                    if (localBinding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }

                    // This replaces any earlier click listener on the gate button, so the button
                    // now leads to the open-settings action of CameraShareClickListener kind 4.
                    localBinding2.gateButton.setOnClickListener(new CameraShareClickListener(activity, (byte) 4));
                }
                break;
            case 0:
                Uri uri = (Uri) result;
                // A null Uri skips saving.
                if (uri != null) {
                    // The save runs in the activity's lifecycle scope, so it is cancelled when
                    // that scope ends.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> CameraShareCoroutineKt.savePhoto(activity, uri, continuation));
                }
                break;
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        view.getClass();
        // Display cutout insets are merged with the system bars, so the bars also clear the
        // cutout.
        Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        systemBars.getClass();
        int right = systemBars.right;
        // 16 dp is converted to pixels through density and truncated by the int cast; at density
        // 1.5 this gives 24 px, which is added to the left inset.
        int paddingLeft = systemBars.left + ((int) (16.0f * this.activity.getResources().getDisplayMetrics().density));
        CameraShareBinding binding1 = this.activity.binding;
        if (binding1 != null) {
            View content = binding1.topBar;
            // The top bar gets 16 dp beyond each of the left, top and right insets and keeps its
            // own bottom padding.
            content.setPadding(paddingLeft, systemBars.top + ((int) (16.0f * this.activity.getResources().getDisplayMetrics().density)), right + ((int) (16.0f * this.activity.getResources().getDisplayMetrics().density)), content.getPaddingBottom());
            CameraShareBinding binding2 = this.activity.binding;
            if (binding2 != null) {
                View bottom = binding2.bottomBar;
                int paddingTop = bottom.getPaddingTop();
                // The bottom bar gets 24 dp above the bottom inset and keeps its own top padding;
                // its left and right padding match the top bar.
                int paddingBottom = (int) (24.0f * this.activity.getResources().getDisplayMetrics().density) + systemBars.bottom;
                bottom.setPadding(paddingLeft, paddingTop, right + ((int) (16.0f * this.activity.getResources().getDisplayMetrics().density)), paddingBottom);
                // The insets are returned unconsumed, so child views still receive them.
                return windowInsets;

            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
}
