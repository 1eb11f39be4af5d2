/*
 * Handles the two buttons of the TURN settings dialog, chosen by kind. The test path checks the
 * URL and password and sets a shared Ref.BooleanRef so that repeated clicks return early. It then
 * builds a WebRTC PeerConnectionFactory and starts TurnServerTester on a new thread, giving it a
 * main-looper Handler and a TurnTestResultHandler. The save path checks the same fields under
 * rules that depend on the enable box. It then writes them to the turn_settings preferences, with
 * the password encrypted by TurnConfig. When TURN is enabled it also registers the server, and it
 * ends by refreshing the activity's status and dismissing the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

import kotlin.Pair;
import kotlin.jvm.internal.Ref;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.nogms.R;

import org.webrtc.PeerConnectionFactory;

// Click listener for the TURN settings dialog: one kind tests the server, the other saves the settings.
public final class TurnSettingsClickListener implements View.OnClickListener {

    // kind=0 -> test button, kind=1 -> save button
    public final byte kind;
    public final Object payload; // test: Ref.BooleanRef | save: MaterialCheckBox
    public final EditText urlInput, usernameInput;
    public final TextView urlErrorView, passwordErrorView, progressView; // progressView: test shows progress in it | save reads it as an EditText
    public final EmailPasswordField passwordGroup;
    public final ConnectActivity activity;
    public final float textSize;
    public final boolean useStoredPassword;
    public final KeyEvent.Callback target; // test: MaterialButton | save: Dialog

    /**
     * The BooleanRef passed here is also handed to the TurnTestResultHandler created on click, so
     * both share one in-progress flag.
     */
    public TurnSettingsClickListener(Ref.BooleanRef testing, EditText urlInput, TextView urlErrorView, EmailPasswordField passwordGroup, TextView passwordErrorView, ConnectActivity activity, MaterialButton testButton, EditText usernameInput, float textSize, boolean useStoredPassword, TextView testProgressView) {
        this.kind = 0;
        Regex pattern = TurnConfig.TURN_URI_PATTERN;
        this.payload = testing;
        this.urlInput = urlInput;
        this.urlErrorView = urlErrorView;
        this.passwordGroup = passwordGroup;
        this.passwordErrorView = passwordErrorView;
        this.activity = activity;
        this.target = testButton;
        this.usernameInput = usernameInput;
        this.textSize = textSize;
        this.useStoredPassword = useStoredPassword;
        this.progressView = testProgressView;
    }

    /**
     * progressView must be an EditText, because onClick casts it and passes its text to
     * saveServer.
     */
    public TurnSettingsClickListener(MaterialCheckBox enableCheck, EditText urlInput, TextView urlErrorView, EmailPasswordField passwordGroup, boolean useStoredPassword, TextView passwordErrorView, ConnectActivity activity, EditText usernameInput, EditText progressView, Dialog dialog, float textSize) {
        this.kind = 1;
        Regex pattern = TurnConfig.TURN_URI_PATTERN;
        this.payload = enableCheck;
        this.urlInput = urlInput;
        this.urlErrorView = urlErrorView;
        this.passwordGroup = passwordGroup;
        this.useStoredPassword = useStoredPassword;
        this.passwordErrorView = passwordErrorView;
        this.activity = activity;
        this.usernameInput = usernameInput;
        this.progressView = progressView;
        this.target = dialog;
        this.textSize = textSize;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                Ref.BooleanRef testing = (Ref.BooleanRef) payload;
                Regex pattern = TurnConfig.TURN_URI_PATTERN;
                EditText passwordInput = passwordGroup.input;
                boolean flag = ConnectActivity.permissionRequested;
                MaterialButton testButton = (MaterialButton) target;
                // While a test is in progress, further clicks do nothing.
                if (testing.element) {
                    return;
                }
                String url = StringsKt.trim((CharSequence) urlInput.getText().toString()).toString();
                TurnUrlError urlKind = TurnConfig.classifyUrl(url);
                String error = ConnectActivity.turnErrorMessage(activity, urlKind);
                // The message for the classification, or null when the URL is valid, is shown
                // before the early return.
                ConnectActivity.showFieldError(textSize, urlErrorView, urlInput, error);
                if (urlKind != null) {
                    return;
                }
                String password = passwordInput.getText().toString();
                // An empty field falls back to the stored password only when useStoredPassword is
                // set; a missing stored one becomes empty and fails the check below.
                if (password.length() == 0 && useStoredPassword) {
                    String loaded = TurnConfig.loadPassword(activity);
                    password = loaded != null ? loaded : "";
                }
                if (password.length() == 0) {
                    ConnectActivity.showFieldError(textSize, passwordErrorView, passwordInput, activity.getString(R.string.turn_err_password));
                    return;
                }
                ConnectActivity.showFieldError(textSize, passwordErrorView, passwordInput, null);
                // The flag is set and the button disabled before the thread starts, so a second
                // click cannot start a parallel test.
                testing.element = true;
                testButton.setEnabled(false);
                testButton.setText(activity.getString(R.string.turn_testing));
                EditText usernameInputTest = usernameInput;
                TextView progressView = this.progressView;
                progressView.setVisibility(View.GONE);
                // The tester gets the normalized URL and the trimmed username, but the password
                // untrimmed.
                String normalized = TurnConfig.normalizeUrl(url);
                String username = StringsKt.trim((CharSequence) usernameInputTest.getText().toString()).toString();
                TurnTestResultHandler probeCallback = new TurnTestResultHandler(testing, testButton, activity, progressView, textSize);
                Handler handler = new Handler(Looper.getMainLooper());
                // Initialization and factory creation run on the UI thread at every test click,
                // before the tester thread exists.
                PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(activity.getApplicationContext()).createInitializationOptions());
                PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
                new Thread(new TurnServerTester(normalized, username, password, factory, handler, probeCallback)).start();
                return;
            }
            default: {
                CompoundButton enableCheck = (MaterialCheckBox) payload;
                Regex turnUriPat = TurnConfig.TURN_URI_PATTERN;
                EditText passwordInputSave = passwordGroup.input;
                EditText progressViewSave = (EditText) progressView;
                Dialog dialog = (Dialog) target;
                boolean flag = ConnectActivity.permissionRequested;
                boolean enabled = enableCheck.isChecked();
                String urlValue = StringsKt.trim((CharSequence) urlInput.getText().toString()).toString();
                // with TURN disabled an empty URL is not checked
                TurnUrlError saved = !enabled && urlValue.length() <= 0 ? null : TurnConfig.classifyUrl(urlValue);
                // Both field errors are shown before any return, so the user sees every problem at
                // once.
                String urlErrFinal = ConnectActivity.turnErrorMessage(activity, saved);
                ConnectActivity.showFieldError(textSize, urlErrorView, urlInput, urlErrFinal);
                String passwordSave = passwordInputSave.getText().toString();
                boolean passwordMissing = false;
                // A blank password is an error only when TURN is enabled and there is no stored
                // password to fall back on, e.g. enabled, blank field and useStoredPassword false
                // give turn_err_password.
                if (enabled && passwordSave.length() == 0 && !useStoredPassword) {
                    passwordMissing = true;
                }
                String passErr = passwordMissing ? activity.getString(R.string.turn_err_password) : null;
                ConnectActivity.showFieldError(textSize, passwordErrorView, passwordInputSave, passErr);

                if (saved != null || passwordMissing) {
                    return;
                }
                String username = usernameInput.getText().toString();
                // An empty field becomes null, which leaves the stored password_enc and
                // password_iv entries untouched.
                String password = passwordSave.isEmpty() ? null : passwordSave;
                SharedPreferences prefs = activity.getSharedPreferences("turn_settings", 0);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("enabled", enabled);
                // Stored normalized only if the URL classifies as valid; otherwise an empty string
                // is stored, which covers saving with TURN disabled and no URL.
                edit.putString("url", TurnConfig.classifyUrl(urlValue) == null ? TurnConfig.normalizeUrl(urlValue) : "");
                // Username and password are each capped at 256 characters, e.g. a 300-character
                // name keeps its first 256.
                edit.putString("username", StringsKt.take(StringsKt.trim((CharSequence) username).toString(), 256));
                if (password != null) {
                    if (password.length() == 0) {
                        edit.remove("password_enc");
                        edit.remove("password_iv");
                    } else {
                        String truncated = StringsKt.take(password, 256);
                        Pair<String, String> encrypted = TurnConfig.encryptPassword(truncated);
                        // A null result writes nothing, so the previously stored encrypted
                        // password stays.
                        if (encrypted != null) {
                            String enc = encrypted.getFirst();
                            String iv = encrypted.getSecond();
                            edit.putString("password_enc", enc);
                            edit.putString("password_iv", iv);
                        }
                    }
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                edit.apply();
                // Registration needs TURN enabled, a valid URL and a password from the field or
                // the store; saveServer gets the raw trimmed URL, not the normalized one.
                if (enabled && TurnConfig.classifyUrl(urlValue) == null) {
                    String passToSave = passwordSave;
                    if (passToSave.length() == 0) {
                        String loaded = TurnConfig.loadPassword(activity);
                        passToSave = loaded != null ? loaded : "";
                    }
                    if (passToSave.length() > 0) {
                        TurnConfig.saveServer(activity, urlValue, usernameInput.getText().toString(), passToSave, progressViewSave.getText().toString());
                    }
                }
                // Reached only after validation passes; any failure above returned earlier and
                // left the dialog open.
                activity.updateTurnStatus();
                dialog.dismiss();
                return;
            }
        }
    }
}
