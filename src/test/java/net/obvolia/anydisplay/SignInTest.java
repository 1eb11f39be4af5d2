package net.obvolia.anydisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import auth.AuthStub;
import licence.LicenceStub;
import net.obvolia.anydisplay.protocol.LicenseModules;
import net.obvolia.anydisplay.protocol.SameAccountWifiFilter;
import net.openid.appauth.AuthorizationManagementActivity;

/**
 * Sign in by email (and register) and through the provider flow against the sign-in
 * stand-in, sign out (the account's desktops forgotten) and delete the account; the licence
 * stand-in refuses, so the account keeps no plan and every module stays locked.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    public static AuthStub auth;
    public static LicenceStub licence;

    @BeforeClass
    public static void startStandIns() throws Exception {
        TestKeyStore.install();
        auth = new AuthStub(port("anydisplay.auth.base"));
        licence = new LicenceStub(port("anydisplay.license.base"));
        for (String property : new String[] {"anydisplay.auth.base", "anydisplay.emailauth.base", "anydisplay.account.base"}) {
            if (System.getProperty(property) == null) System.setProperty(property, auth.baseUrl());
        }
        if (System.getProperty("anydisplay.license.base") == null) System.setProperty("anydisplay.license.base", licence.baseUrl());
    }

    @AfterClass
    public static void stopStandIns() {
        auth.stop();
        licence.stop();
    }

    // The build points the app's settings at free local ports; without them the stand-ins take
    // any port and the settings are set here.
    public static int port(String property) {
        String base = System.getProperty(property);
        if (base != null && base.startsWith("http://127.0.0.1:")) return URI.create(base).getPort();
        return 0;
    }

    @Test
    public void signsInByEmail() {
        auth.addUser("ada@example.com", "correct horse");
        ConnectActivity activity = start();
        signInByEmail(activity, "ada@example.com", "correct horse");
        assertEquals("ada@example.com", activity.binding.summaryTwo.getText().toString());
        assertEquals("ada", activity.binding.summaryThree.getText().toString());
        assertEquals("email", activity.authManager.getProvider());
    }

    @Test
    public void registersByEmailWithTheMailedCode() {
        ConnectActivity activity = start();
        List<EditText> fields = new ArrayList<>();
        View button = openEmailDialog(activity, "register", "dan@example.com",
                net.obvolia.anydisplay.nogms.R.string.auth_send_code, fields);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fields: email, code, password, confirm. An empty code asks the stand-in to mail one.
        fields.get(2).setText("pw-dan");
        fields.get(3).setText("pw-dna");
        button.performClick();
        // A confirmation that differs from the password is refused before a code is asked for.
        waitFor(button::isEnabled);
        assertFalse(auth.mailedCodes.containsKey("dan@example.com"));
        fields.get(3).setText("pw-dan");
        button.performClick();
        waitFor(() -> auth.mailedCodes.containsKey("dan@example.com") && button.isEnabled());
        fields.get(1).setText(auth.mailedCodes.get("dan@example.com"));
        button.performClick();
        waitFor(() -> activity.authManager.isSignedIn() && !dialog.isShowing());
        assertEquals("dan@example.com", activity.binding.summaryTwo.getText().toString());
    }

    @Test
    public void refusedLicenceLeavesEveryModuleLocked() {
        auth.addUser("bob@example.com", "pw-bob");
        ConnectActivity activity = start();
        int refusedBefore = licence.refused.get();
        signInByEmail(activity, "bob@example.com", "pw-bob");
        // The sign-in loads the account (ConnectionTask kind 6 -> fetchAccount).
        waitFor(() -> licence.refused.get() > refusedBefore && !activity.accountLoading);
        assertNull(activity.account);
        assertEquals(View.GONE, activity.binding.summaryFour.getVisibility());
        for (String module : LicenseModules.getALL()) {
            assertFalse(module, LicenseModules.resolveAccount(null, null, false, false).contains(module));
        }
    }

    @Test
    public void signsOutAndDeletesTheAccount() {
        auth.addUser("carol@example.com", "pw-carol");
        ConnectActivity activity = start();
        signInByEmail(activity, "carol@example.com", "pw-carol");
        String refreshToken = activity.authManager.authState.getRefreshToken();
        assertTrue(auth.isRefreshTokenActive(refreshToken));

        // Account dialog -> sign out -> confirm: the refresh token is revoked at the stand-in.
        activity.showAccountDialog();
        ShadowDialog.getLatestDialog().findViewById(net.obvolia.anydisplay.nogms.R.id.accountDialogSignOut).performClick();
        confirm(activity, net.obvolia.anydisplay.nogms.R.string.auth_sign_out);
        waitFor(() -> !activity.authManager.isSignedIn() && !auth.isRefreshTokenActive(refreshToken));

        // Signed in again: account dialog -> delete -> confirm removes the user at the stand-in.
        signInByEmail(activity, "carol@example.com", "pw-carol");
        activity.showAccountDialog();
        ShadowDialog.getLatestDialog().findViewById(net.obvolia.anydisplay.nogms.R.id.accountDialogDelete).performClick();
        confirm(activity, net.obvolia.anydisplay.nogms.R.string.settings_delete_account);
        waitFor(() -> !activity.authManager.isSignedIn() && !auth.users.containsKey("carol@example.com"));
    }

    @Test
    public void signOutForgetsTheAccountsDesktops() {
        auth.addUser("dora@example.com", "pw-dora");
        ConnectActivity activity = start();
        signInByEmail(activity, "dora@example.com", "pw-dora");
        waitFor(() -> !activity.accountLoading);
        // The account's desktops, as loadAccount keeps them for a licensed account.
        activity.accountMachineIds = java.util.Collections.singleton("machine-1");
        activity.showAccountDialog();
        ShadowDialog.getLatestDialog().findViewById(net.obvolia.anydisplay.nogms.R.id.accountDialogSignOut).performClick();
        confirm(activity, net.obvolia.anydisplay.nogms.R.string.auth_sign_out);
        waitFor(() -> !activity.authManager.isSignedIn());
        // The same-account filter (Wi-Fi, Wi-Fi Direct) no longer lets that desktop through.
        assertFalse(SameAccountWifiFilter.INSTANCE.allows("machine-1", "1", activity.accountMachineIds, null, null, null, null));
    }

    /** Clicks the confirm button (by its text) of the latest dialog. */
    private static void confirm(ConnectActivity activity, int textRes) {
        List<View> views = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        for (View view : views) {
            if (view instanceof TextView && activity.getString(textRes).contentEquals(((TextView) view).getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no confirm button");
    }

    @Test
    public void signsInThroughTheProvider() throws Exception {
        installBrowser();
        ConnectActivity activity = start();
        activity.signIn("google");
        ShadowActivity.IntentForResult launched = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(launched);

        // AppAuth's own activity opens the browser on the request the app built.
        ActivityController<AuthorizationManagementActivity> management =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, launched.intent).setup();
        Intent browser = shadowOf(management.get()).getNextStartedActivity();
        Uri request = browser.getData();
        assertEquals("anydisplay-android", request.getQueryParameter("client_id"));
        assertEquals("google", request.getQueryParameter("kc_idp_hint"));
        assertEquals("S256", request.getQueryParameter("code_challenge_method"));
        assertNotNull(request.getQueryParameter("code_challenge"));
        assertEquals("net.obvolia.anydisplay.nogms:/oauth2redirect", request.getQueryParameter("redirect_uri"));

        // The "browser": the stand-in answers with the redirect that carries the code.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        Uri redirect = Uri.parse(connection.getHeaderField("Location"));
        connection.disconnect();
        assertEquals(request.getQueryParameter("state"), redirect.getQueryParameter("state"));

        // The redirect comes back to AppAuth's activity, which checks it and gives the result.
        Context context = RuntimeEnvironment.getApplication();
        management.pause().stop()
                .newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(context, redirect))
                .restart().start().resume();
        ShadowActivity managementShadow = shadowOf(management.get());
        assertEquals(Activity.RESULT_OK, managementShadow.getResultCode());

        // The app's result handler exchanges the code (with the PKCE verifier) at the stand-in.
        shadowOf(activity).receiveResult(launched.intent, managementShadow.getResultCode(), managementShadow.getResultIntent());
        waitFor(() -> "google.user@example.com".equals(activity.binding.summaryTwo.getText().toString()));
        assertTrue(activity.authManager.isSignedIn());
        assertEquals("google", activity.authManager.getProvider());
    }

    public static ConnectActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("net.obvolia.anydisplay.nogms", ConnectActivity.class.getName());
        return Robolectric.buildActivity(ConnectActivity.class, launcher).setup().get();
    }

    /** The email dialog as the user fills it in: the app's own showAuthDialog and submit button. */
    public static void signInByEmail(ConnectActivity activity, String email, String password) {
        List<EditText> fields = new ArrayList<>();
        View submit = openEmailDialog(activity, "login", email, net.obvolia.anydisplay.nogms.R.string.auth_sign_in, fields);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(email, fields.get(0).getText().toString());
        fields.get(1).setText(password);
        submit.performClick();
        waitFor(() -> activity.authManager.isSignedIn() && !dialog.isShowing());
    }

    /** Opens the email dialog in [mode]; adds its text fields to [fields], returns the button titled [submitText]. */
    private static View openEmailDialog(ConnectActivity activity, String mode, String email, int submitText,
            List<EditText> fields) {
        activity.showAuthDialog(mode, email);
        List<View> views = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        View submit = null;
        for (View view : views) {
            if (view instanceof EditText) fields.add((EditText) view);
            else if (view instanceof TextView && activity.getString(submitText).contentEquals(((TextView) view).getText())) submit = view;
        }
        return submit;
    }

    public static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Runs the main looper until the condition holds (the IO work runs on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A browser for AppAuth's BrowserSelector: an installed package that views http and https. */
    private static void installBrowser() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.browser";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.signatures = new Signature[] {new Signature("0102")};
        pm.installPackage(info);
        ComponentName component = new ComponentName(info.packageName, info.packageName + ".Browser");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(component, filter);
    }
}
