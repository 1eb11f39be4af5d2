/*
 * One click listener type serves many buttons on the connect screen: the kind byte given at
 * construction picks which action onClick runs against the shared ConnectActivity. Most branches
 * forward straight to an activity method for connect, scan, sign-in, navigation, the panel or the
 * camera view. Other branches open external pages, build a formatted help notice, gate camera
 * sharing on sign-in and account modules, or ask for confirmation before sign-out and account
 * deletion. The listener keeps nothing between clicks; all state is read from and written to the
 * activity.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import net.obvolia.anydisplay.CameraShareActivity;
import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.LicenseModules;

/**
 * Each button gets its own instance; kinds 0 to 16 select a branch, and any other value falls
 * through to the default sign-in.
 */
public final class ConnectClickListener implements View.OnClickListener {
    public final byte kind;
    public final ConnectActivity activity;

    public ConnectClickListener(ConnectActivity connectActivity, byte kind) {
        this.kind = kind;
        this.activity = connectActivity;
    }

    @Override
    public final void onClick(View view) {
        byte kind = this.kind;
        ConnectMode camera = ConnectMode.CAMERA;
        int i = 0;
        ConnectActivity activity = this.activity;
        switch (kind) {
            case 0:
                {
                    boolean permissionRequested = ConnectActivity.permissionRequested;
                    // Kinds 0 and 1 only forward to the activity's connect and scan handlers.
                    activity.onConnectClicked();
                    return;
                }
            case 1:
                {
                    boolean permissionRequested = ConnectActivity.permissionRequested;
                    activity.onScanClicked();
                    return;
                }
            case 2:
                {
                    boolean permissionRequested = ConnectActivity.permissionRequested;
                    // Kinds 2 and 3 and the default branch all call signIn, each with a different
                    // provider string; kind 4 instead opens the auth dialog in login mode with an
                    // empty second argument.
                    activity.signIn("apple");
                    return;
                }
            case 3:
                {
                    boolean permissionRequested = ConnectActivity.permissionRequested;
                    activity.signIn("microsoft");
                    return;
                }
            case 4:
                {
                    boolean permissionRequested = ConnectActivity.permissionRequested;
                    activity.showAuthDialog("login", "");
                    return;
                }
            case 5:
                {
                    boolean permissionRequested = ConnectActivity.permissionRequested;
                    // The page path is the activity's site language followed by /terms, so the
                    // opened page follows whatever language the activity reports.
                    String url = "https://product.example/" + activity.siteLanguage() + "/terms";
                    try {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.w("ExternalUrlLauncher", "No activity can open external URL", e);
                        // If no installed app can handle the VIEW intent, the failure is logged
                        // and a short toast (duration 0 is LENGTH_SHORT) appears instead of the
                        // click crashing.
                        Toast.makeText(activity, R.string.no_app_for_link, 0).show();
                    }
                    return;
                }
            case 6:
                {
                    boolean permissionRequested = ConnectActivity.permissionRequested;
                    // Same launch path as kind 5, with /privacy in place of /terms.
                    String url = "https://product.example/" + activity.siteLanguage() + "/privacy";
                    try {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.w("ExternalUrlLauncher", "No activity can open external URL", e);
                        Toast.makeText(activity, R.string.no_app_for_link, 0).show();
                    }
                    return;
                }
            case 7:
                {
                    boolean permissionRequested = ConnectActivity.permissionRequested;
                    // Kinds 7 and 8 both navigate back.
                    activity.navigateBack();
                    return;
                }
            case 8:
                {
                    boolean permissionRequested = ConnectActivity.permissionRequested;
                    activity.navigateBack();
                    return;
                }
            case 9:
                {
                    AuthManager authManager = activity.authManager;
                    // authManager is a late-initialized property, so reading it before the
                    // activity sets it throws instead of yielding null.
                    if (authManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("authManager");
                        throw null;
                    }
                    // The session is cleared before updateAuthUi, so the refreshed UI reflects the
                    // signed-out state.
                    authManager.clearSession();
                    activity.updateAuthUi();
                    return;
                }
            case 10:
                {
                    boolean permissionRequested = ConnectActivity.permissionRequested;
                    activity.showPanel(true);
                    return;
                }
            case 11:
                {
                    boolean permissionRequested = ConnectActivity.permissionRequested;
                    AuthManager authManager = activity.authManager;
                    if (authManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("authManager");
                        throw null;
                    }
                    // Camera sharing is gated in three steps: when signed out, a sign-in snackbar
                    // appears; when signed in but no account is loaded, a load starts; and a
                    // loaded account must resolve to modules that include camera.
                    if (!authManager.isSignedIn()) {
                        ScreenBinding binding = activity.binding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        Snackbar.make(binding.rootFrame, R.string.cs_sign_in_message, 0).show();
                    } else {
                        AuthSettings account = activity.account;
                        if (account == null) {
                            // accountLoading keeps a repeated tap from starting a second load
                            // while one is running, but every tap still shows the checking
                            // snackbar.
                            if (!activity.accountLoading) {
                                activity.loadAccount();
                            }
                            ScreenBinding binding = activity.binding;
                            if (binding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            // Duration -1 is Snackbar.LENGTH_SHORT, while the sign-in message
                            // above uses 0, which is LENGTH_LONG.
                            Snackbar.make(binding.rootFrame, R.string.cs_checking, -1).show();
                        } else if (account != null
                                && LicenseModules.resolveAccount(account.getPlan(), account.getModules(), account.getActive(), account.getBound()).contains("camera")) {
                            // Reached only when LicenseModules.resolveAccount, given the account's
                            // plan, modules, active and bound values, yields a collection
                            // containing camera; any other loaded account gets the module-required
                            // dialog.
                            activity.startActivity(new Intent(activity, CameraShareActivity.class));
                        } else {
                            activity.showModuleRequiredDialog();
                        }
                    }
                    return;
                }
            case 12:
                {
                    boolean permissionRequested = ConnectActivity.permissionRequested;
                    ConnectActivity host = this.activity;
                    // Builds help text for the two display modes; each entry is its title, styled
                    // bold and in the primary text color, then a newline, then its help string.
                    int color = host.getColor(R.color.connect_text_primary);
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    Pair[] entries = new Pair[2];
                    Integer virtualTitle = R.string.rc_display_mode_virtual;
                    Integer virtualHelp = R.string.rc_display_mode_virtual_help;
                    entries[0] = new Pair(virtualTitle, virtualHelp);
                    Integer physicalTitle = R.string.rc_display_mode_physical;
                    Integer physicalHelp = R.string.rc_display_mode_physical_help;
                    entries[1] = new Pair(physicalTitle, physicalHelp);
                    for (Object o : Arrays.asList(entries)) {
                        int next = i + 1;
                        if (i < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        Pair entry = (Pair) o;
                        int titleRes = ((Number) entry.getFirst()).intValue();
                        int helpRes = ((Number) entry.getSecond()).intValue();
                        // Only entries after the first get a separator: for the first entry (i =
                        // 0) nothing is added, and for the second (i = 1) two newlines come before
                        // its title.
                        if (i > 0) {
                            builder.append("\n\n");
                        }
                        int length = builder.length();
                        builder.append(host.getString(titleRes));
                        // Both spans cover only the title just appended, from length to the new
                        // end. Style 1 is Typeface.BOLD and flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE,
                        // so text appended afterwards, such as the help line, does not take on the
                        // styling.
                        builder.setSpan(new StyleSpan(1), length, builder.length(), 33);
                        builder.setSpan(new ForegroundColorSpan(color), length, builder.length(), 33);
                        builder.append("\n").append(host.getString(helpRes));
                        i = next;
                    }
                    // showNotice receives 0 in the message-resource position, followed by the
                    // built text and a null callback.
                    ConnectActivity.showNotice(host, R.drawable.ic_nav_display, R.string.rc_display_mode_title, 0,
                            android.R.string.ok, builder, null, 80);
                    return;
                }
            case 13:
                {
                    boolean permissionRequested = ConnectActivity.permissionRequested;
                    // Kind 13 switches the camera view with false as its first argument and kind
                    // 14 with true; in both, the third argument is whether the activity is already
                    // in CAMERA mode.
                    activity.setCameraView(false, true, activity.mode == camera);
                    // Outside CAMERA mode the menu is also switched to CAMERA; when already in
                    // CAMERA mode, setMenu is not called.
                    if (activity.mode != camera) {
                        activity.setMenu(camera, true);
                    }
                    return;
                }
            case 14:
                {
                    boolean permissionRequested = ConnectActivity.permissionRequested;
                    // i is still 0 at this point, so the conditional reduces to mode == CAMERA,
                    // the same third argument that kind 13 passes.
                    activity.setCameraView(true, true, activity.mode == camera ? true : i != 0);
                    if (activity.mode != camera) {
                        activity.setMenu(camera, true);
                    }
                    return;
                }
            case 15:
                {
                    boolean permissionRequested = ConnectActivity.permissionRequested;
                    ConnectActivity host = this.activity;
                    host.getClass();
                    // Sign-out asks for confirmation first; the confirm button signs out.
                    ConnectActivity.showNotice(host, R.drawable.ic_person_account, R.string.settings_sign_out_confirm_title,
                            R.string.settings_sign_out_confirm_message, R.string.auth_sign_out, null,
                            () -> {
                                // The lambda returns Unit.INSTANCE to match the Kotlin function
                                // type that showNotice takes; the work itself is
                                // CameraViewCallback kind 12 on the same activity.
                                new CameraViewCallback(host, (byte) 12).invoke();
                                return Unit.INSTANCE;
                            }, 48);
                    return;
                }
            case 16:
                {
                    boolean permissionRequested = ConnectActivity.permissionRequested;
                    ConnectActivity host = this.activity;
                    host.getClass();
                    // Account deletion likewise goes through a confirmation dialog; the confirm
                    // button deletes the account (CameraViewCallback kind 13).
                    ConnectActivity.showNotice(host, R.drawable.ic_person_account, R.string.settings_delete_account_confirm_title,
                            R.string.settings_delete_account_confirm_message, R.string.settings_delete_account, null,
                            () -> {
                                new CameraViewCallback(host, (byte) 13).invoke();
                                return Unit.INSTANCE;
                            }, 32);
                    return;
                }
            default:
                {
                    boolean permissionRequested = ConnectActivity.permissionRequested;
                    // Fallback for any kind not matched above: signIn with the third provider
                    // string.
                    activity.signIn("google");
                    return;
                }
        }
    }
}
