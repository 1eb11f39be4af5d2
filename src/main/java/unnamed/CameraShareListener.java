package unnamed;

import android.net.Uri;
import android.view.View;

import java.util.Map;

import net.obvolia.anydisplay.CameraShareActivity;
import net.obvolia.anydisplay.nogms.R;

/**
 * Kind 0 handles a returned Uri; every other kind handles a permission result map.
 */
public final class CameraShareListener implements ResultCallback, InsetsListener {
    public final byte kind;
    public final CameraShareActivity activity;

    public CameraShareListener(CameraShareActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }


    @Override
    public final void onResult(Object result) {
        CameraShareActivity activity = this.activity;
        switch (this.kind) {
            default:
                Map rs = (Map) result;
                // Counts as granted when the result says so or the permission is already held,
                // which covers a map without that entry.
                boolean cameraGranted = CommonUtils.areEqual(rs.get("android.permission.CAMERA"), Boolean.TRUE)
                        || (ActivityUtils.checkSelfPermission(activity, "android.permission.CAMERA") == 0);
                // Audio permission is only recorded; camera start depends on the camera permission
                // alone.
                activity.recordAudioGranted = CommonUtils.areEqual(rs.get("android.permission.RECORD_AUDIO"), Boolean.TRUE)
                        || (ActivityUtils.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == 0);
                if (cameraGranted) {
                    activity.startCamera();
                } else {
                    activity.permissionDenied = true;
                    activity.showMessage(R.string.cs_permission_title, R.string.cs_permission_message, true);
                    CameraShareBinding localBinding = activity.binding;
                    if (localBinding == null) {
                        // The binding must be set before a denial is handled; otherwise this
                        // throws.
                        CommonUtils.throwUninitialized("binding");
                        throw null;
                    }

                    localBinding.actionButton.setText(R.string.cs_open_settings);
                    CameraShareBinding localBinding2 = activity.binding;
                    if (localBinding2 == null) {
                        CommonUtils.throwUninitialized("binding");
                        throw null;
                    }

                    localBinding2.actionButton.setOnClickListener(new CameraShareClickListener(activity, (byte) 4));
                }
                break;
            case 0:
                Uri uri = (Uri) result;
                // A null Uri is ignored.
                if (uri != null) {
                    Coroutines.launch(ActivityUtils.lifecycleScope(activity), null, new PollingTask(activity, uri, null, (byte) 3), 3);
                }
                break;
        }
    }

    @Override
    public WindowInsetsSource onApplyInsets(View view, WindowInsetsSource windowInsets) {
        view.getClass();
        Insets systemBars = windowInsets.impl.getInsets(647);
        systemBars.getClass();
        int right = systemBars.right;
        // Adds 16 dp to the system bar inset. At density 2.0 with a left inset of 0, this gives 32
        // px.
        int paddingLeft = systemBars.left + ((int) (16.0f * this.activity.getResources().getDisplayMetrics().density));
        CameraShareBinding binding1 = this.activity.binding;
        if (binding1 != null) {
            View content = binding1.content;
            content.setPadding(paddingLeft, systemBars.top + ((int) (16.0f * this.activity.getResources().getDisplayMetrics().density)), right + ((int) (16.0f * this.activity.getResources().getDisplayMetrics().density)), content.getPaddingBottom());
            CameraShareBinding binding2 = this.activity.binding;
            if (binding2 != null) {
                View bottom = binding2.bottomBar;
                int paddingTop = bottom.getPaddingTop();
                // The bottom bar gets 24 dp plus the bottom inset and keeps its top padding. The
                // content keeps its bottom padding.
                int paddingBottom = (int) (24.0f * this.activity.getResources().getDisplayMetrics().density) + systemBars.bottom;
                bottom.setPadding(paddingLeft, paddingTop, right + ((int) (16.0f * this.activity.getResources().getDisplayMetrics().density)), paddingBottom);
                // The insets are passed on unchanged.
                return windowInsets;

            } else {
                CommonUtils.throwUninitialized("binding");
                throw null;
            }
        } else {
            CommonUtils.throwUninitialized("binding");
            throw null;
        }
    }
}
