/*
 * Handles clicks on the camera share screen with one listener class: the kind byte given at
 * construction picks the action, and the activity passed in holds all the state it reads and
 * writes. Kinds 0 and 4 open the system app details settings for this package, 1 asks the share
 * session to act and then closes, 2 closes, 3 hands the id of a different camera device to the
 * session, 5 flips the preview, 6 opens the display settings dialog, and any other value toggles
 * the on-screen controls. Session work is launched as coroutines on the session's workScope rather
 * than run inside the click.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import net.obvolia.anydisplay.CameraShareActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.CameraViewDevice;

public final class CameraShareClickListener implements View.OnClickListener {
    public final byte kind;
    public final CameraShareActivity activity;

    public CameraShareClickListener(CameraShareActivity cameraShareActivity, byte b) {
        this.kind = b;
        this.activity = cameraShareActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        List list;
        Object viewRate;
        byte b = this.kind;
        CameraShareActivity cameraShareActivity = this.activity;
        switch (b) {
            case 0:
                // The package URI built from getPackageName() opens the application details screen
                // for this app rather than a generic settings page.
                cameraShareActivity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", cameraShareActivity.getPackageName(), null)));
                return;
            case 1:
                CameraShareHost cameraShareHost = cameraShareActivity.shareSession;
                if (cameraShareHost != null) {
                    // The job is launched in the host's workScope with default start, and finish()
                    // below runs without waiting for it.
                    BuildersKt.launch(cameraShareHost.workScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new HostControlLambda(cameraShareHost, null, (byte) 2));
                }
                cameraShareActivity.finish();
                return;
            case 2:
                cameraShareActivity.finish();
                return;
            case 3:
                CameraShareMedia cameraShareMedia = cameraShareActivity.cameraCapturer;
                if (cameraShareMedia != null) {
                    list = cameraShareMedia.devices;
                } else {
                    list = null;
                }
                // A missing capturer or device list is treated as empty, so the size check below
                // skips the switch.
                if (list == null) {
                    list = CollectionsKt.emptyList();
                }
                // Example: devices with ids "0" and "1" and cameraId "0" give "1". With one device
                // nothing happens, and the click is also ignored if every device has the current
                // id or the chosen id is null.
                if (list.size() >= 2) {
                    Iterator it = list.iterator();
                    // pick the first device other than the one currently talked to
                    while (true) {
                        if (!it.hasNext()) {
                            viewRate = null;
                            break;
                        } else {
                            viewRate = it.next();
                            // The list can hold two or more devices only if cameraCapturer was
                            // non-null at the check above.
                            if (!Intrinsics.areEqual(((CameraViewDevice) viewRate).getId(), cameraShareActivity.cameraCapturer.cameraId)) {
                                break;
                            }
                        }
                    }
                    CameraViewDevice cameraViewDevice = (CameraViewDevice) viewRate;
                    if (cameraViewDevice == null) {
                        return;
                    }
                    String id = cameraViewDevice.getId();
                    if (id == null) {
                        return;
                    }
                    CameraShareHost cameraShareHost2 = cameraShareActivity.shareSession;
                    if (cameraShareHost2 != null) {
                        // Without a session the chosen id is dropped and nothing else happens.
                        BuildersKt.launch(cameraShareHost2.workScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new BackgroundJob(cameraShareHost2, id, null, (byte) 2));
                        return;
                    }
                    return;
                }
                return;
            case 4:
                // Same action as kind 0.
                cameraShareActivity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", cameraShareActivity.getPackageName(), null)));
                return;
            case 5:
                // The flag is flipped in memory first, then saved under "preview_enabled" with
                // apply(), which writes to disk in the background. The view is then updated from
                // the new value.
                cameraShareActivity.previewEnabled = !cameraShareActivity.previewEnabled;
                SharedPreferences.Editor edit = cameraShareActivity.getPrefs().edit();
                edit.putBoolean("preview_enabled", cameraShareActivity.previewEnabled);
                edit.apply();
                cameraShareActivity.updatePreviewVisibility();
                return;
            case 6:
                // Builds the dialog through UiHelper, adding rows in display order: title, preview
                // switch, preview image header and choices, status switch, and a note.
                UiHelper uiHelper = new UiHelper(cameraShareActivity, (byte) 1);
                String string = cameraShareActivity.getString(R.string.cs_display_settings);
                uiHelper.addTitle(string);
                String string2 = cameraShareActivity.getString(R.string.cs_preview_toggle);
                // The switch does what the preview button does (case 5).
                uiHelper.addSwitchRow(string2, cameraShareActivity.previewEnabled, checked -> {
                    cameraShareActivity.previewEnabled = (Boolean) checked;
                    cameraShareActivity.getPrefs().edit().putBoolean("preview_enabled", cameraShareActivity.previewEnabled).apply();
                    cameraShareActivity.updatePreviewVisibility();
                    return Unit.INSTANCE;
                });
                uiHelper.addHeader(R.string.cs_preview_image);
                LinearLayout linearLayout = new LinearLayout(cameraShareActivity);
                // Orientation 0 is horizontal, and the parameters -1 and -2 are MATCH_PARENT width
                // and WRAP_CONTENT height.
                linearLayout.setOrientation(0);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                ((LinearLayout) uiHelper.container).addView(linearLayout, layoutParams);
                CameraShareActivity.populatePreviewChoices(linearLayout, cameraShareActivity);
                cameraShareActivity.previewListener = new RenderCardsAction(linearLayout, cameraShareActivity);
                String string3 = cameraShareActivity.getString(R.string.cs_preview_show_status);
                // The status chip follows the switch at once when the controls are hidden.
                uiHelper.addSwitchRow(string3, cameraShareActivity.showStatus, checked -> {
                    cameraShareActivity.showStatus = (Boolean) checked;
                    cameraShareActivity.getPrefs().edit().putBoolean("show_status", cameraShareActivity.showStatus).apply();
                    // Passing the current controlsVisible keeps visibility as it is while
                    // setControlsVisible applies the new flag.
                    cameraShareActivity.setControlsVisible(cameraShareActivity.controlsVisible);
                    return Unit.INSTANCE;
                });
                String string4 = cameraShareActivity.getString(R.string.cs_preview_show_status_note);
                uiHelper.addSubheader(string4);
                Dialog build = (Dialog) uiHelper.delegate;
                // Closing the dialog unpins the controls, so the auto-hide runs again, and drops
                // the choices' rebuild callback.
                build.setOnDismissListener(dialog -> {
                    cameraShareActivity.controlsPinned = false;
                    cameraShareActivity.previewListener = null;
                    cameraShareActivity.setControlsVisible(true);
                });
                // Pinning the controls and removing any queued hideControlsTask keeps them from
                // hiding while the dialog is open.
                cameraShareActivity.controlsPinned = true;
                cameraShareActivity.mainHandler.removeCallbacks(cameraShareActivity.hideControlsTask);
                // getWindow() can return null, and then the dialog is shown without changing the
                // system bars.
                Window window = build.getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    // The compat controller picks the implementation for the API level.
                    WindowInsetsControllerCompat immersiveController = new WindowInsetsControllerCompat(window, decorView);
                    immersiveController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    immersiveController.hide(WindowInsetsCompat.Type.systemBars());
                }
                // show() comes last so the dismiss listener and window settings are in place
                // before the dialog appears.
                build.show();
                return;
            // A tap toggles the controls only when preview is off and the gate card is not
            // VISIBLE (0 is View.VISIBLE). A null binding throws.
            default:
                CameraShareActivity cameraShareActivity2 = cameraShareActivity;
                if (cameraShareActivity2.previewEnabled) {
                    return;
                }
                CameraShareBinding cameraShareBinding = cameraShareActivity2.binding;
                if (cameraShareBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                if (cameraShareBinding.gateCard.getVisibility() != 0) {
                    cameraShareActivity2.setControlsVisible(!cameraShareActivity2.controlsVisible);
                    return;
                }
                return;
        }
    }
}
