/*
 * Checks the TURN form when save is clicked and stores the server through TurnConfig.saveServer.
 * The URL is classified first, and the click stops there if it has an error. The password comes
 * from its field, or from TurnConfig.loadPassword when the field is empty and useStoredPassword is
 * set. Only a SAVED result redraws the saved list through ConnectActivity.renderSavedTurnServers.
 * The renderer gets the same form views, so the new rows act on this form. Every click that
 * reaches the save call ends by showing a status message.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.nogms.R;

/**
 * "Save to list" button of the TURN dialog: checks the URL and the password like the test button,
 * adds the server to the saved list (at most 10, TurnConfig.saveServer), redraws the list and
 * shows the outcome in the save-status line.
 */
public final class SaveServerClickListener implements View.OnClickListener {
    public final EditText urlInput;
    public final TextView urlErrorView;
    public final EditText usernameInput;
    /**
     * Not read here; it is only passed on to the list renderer.
     */
    public final TurnSettings activeConfig;
    public final EmailPasswordField passwordField;
    public final TextView passwordErrorView;
    public final ConnectActivity activity;
    public final EditText nameInput;
    public final float density;
    /**
     * When true, an empty password field falls back to the password from TurnConfig.loadPassword.
     */
    public final boolean useStoredPassword;
    public final LinearLayout savedList;
    public final Function1 styler;
    public final MaterialCheckBox enabledCheck;
    public final TextView statusView;
    public final TextView saveStatusView;
    /**
     * Handed to the renderer unchanged.
     */
    public final ValueBox resultHolder;

    public SaveServerClickListener(EditText urlInput, TextView urlErrorView, EditText usernameInput, TurnSettings activeConfig, EmailPasswordField passwordField, TextView passwordErrorView, ConnectActivity activity, EditText nameInput, float density, boolean useStoredPassword, LinearLayout savedList, Function1 styler, MaterialCheckBox enabledCheck, TextView statusView, TextView saveStatusView, ValueBox resultHolder) {
        this.urlInput = urlInput;
        this.urlErrorView = urlErrorView;
        this.usernameInput = usernameInput;
        this.activeConfig = activeConfig;
        this.passwordField = passwordField;
        this.passwordErrorView = passwordErrorView;
        this.activity = activity;
        this.nameInput = nameInput;
        this.density = density;
        this.useStoredPassword = useStoredPassword;
        this.savedList = savedList;
        this.styler = styler;
        this.enabledCheck = enabledCheck;
        this.statusView = statusView;
        this.saveStatusView = saveStatusView;
        this.resultHolder = resultHolder;
    }

    @Override
    public final void onClick(View view) {
        EditText passwordInput = passwordField.input;
        // The URL is trimmed, so spaces around it neither fail the check nor get stored.
        String url = StringsKt.trim((CharSequence) urlInput.getText().toString()).toString();
        TurnUrlError urlError = TurnConfig.classifyUrl(url);
        // Runs on every click before the early return, so the error shown always matches the
        // current URL.
        ConnectActivity.showFieldError(density, urlErrorView, urlInput, ConnectActivity.turnErrorMessage(activity, urlError));
        if (urlError != null) {
            return;
        }
        // Unlike the URL, the password is not trimmed, so spaces count as characters.
        String password = passwordInput.getText().toString();
        // As for the test, an empty field stands for the stored password when there is one.
        if (password.length() == 0 && useStoredPassword) {
            String loaded = TurnConfig.loadPassword(activity);
            // A null load becomes "", which fails the check below and shows the password error.
            password = loaded != null ? loaded : "";
        }
        // For example, an empty field with no stored password, or with useStoredPassword false,
        // shows the error and saves nothing.
        if (password.length() == 0) {
            ConnectActivity.showFieldError(density, passwordErrorView, passwordInput, activity.getString(R.string.turn_err_password));
            return;
        }
        // The password error is cleared only once a non-empty password is in hand.
        ConnectActivity.showFieldError(density, passwordErrorView, passwordInput, null);
        // The username and name are passed just as they were typed, untrimmed.
        SaveStatus status = TurnConfig.saveServer(activity, url, usernameInput.getText().toString(), password, nameInput.getText().toString());
        // FULL and INVALID leave the list as it is; only a successful save redraws it.
        if (status == SaveStatus.SAVED) {
            ConnectActivity.renderSavedTurnServers(savedList, activity, styler, activeConfig, density, nameInput, urlInput, usernameInput, passwordField, enabledCheck, urlErrorView, passwordErrorView, statusView, saveStatusView, resultHolder);
        }
        // INVALID, and any other value that is not SAVED or FULL, shows turn_save_failed.
        int message;
        if (status == SaveStatus.SAVED) {
            message = R.string.turn_saved_to_list;
        } else if (status == SaveStatus.FULL) {
            message = R.string.turn_saved_full;
        } else {
            message = R.string.turn_save_failed;
        }
        // The outcome stays in the status line under the form until the next load or save.
        saveStatusView.setText(activity.getString(message));
        saveStatusView.setVisibility(View.VISIBLE);
    }
}
