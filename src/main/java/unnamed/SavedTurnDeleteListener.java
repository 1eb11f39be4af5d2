/*
 * On a click, rebuilds the saved TURN server list without this row's entry. It writes the list
 * back and removes the entry's password and IV keys in the same edit. The form views and callbacks
 * it holds are not used here. They are passed on to ConnectActivity.renderSavedTurnServers, which
 * redraws the container, so the remaining rows get their own listeners. Entries are dropped by
 * matching id, so every stored server with that id is removed.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.List;

import kotlin.jvm.functions.Function1;

import net.obvolia.anydisplay.ConnectActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delete button of one saved TURN server row: removes the entry and its stored password from the
 * "turn_settings" preferences, then redraws the saved list with the same form views.
 */
public final class SavedTurnDeleteListener implements View.OnClickListener {
    public final ConnectActivity activity;
    public final SavedServer entry;
    public final TextView statusView;
    /**
     * Passed to the renderer as its last argument.
     */
    public final ValueBox statusCallback;
    public final LinearLayout container;
    public final Function1 styler;
    public final TurnSettings activeConfig;
    public final float density;
    public final EditText urlInput;
    public final EditText usernameInput;
    public final EditText nameInput;
    public final EmailPasswordField passwordField;
    public final MaterialCheckBox enabledCheck;
    public final TextView urlErrorView;
    public final TextView passwordErrorView;
    public final TextView saveStatusView;

    public SavedTurnDeleteListener(ConnectActivity activity, SavedServer entry, TextView statusView, ValueBox statusCallback, LinearLayout container, Function1 styler, TurnSettings activeConfig, float density, EditText urlInput, EditText usernameInput, EditText nameInput, EmailPasswordField passwordField, MaterialCheckBox enabledCheck, TextView urlErrorView, TextView passwordErrorView, TextView saveStatusView) {
        this.activity = activity;
        this.entry = entry;
        this.statusView = statusView;
        this.statusCallback = statusCallback;
        this.container = container;
        this.styler = styler;
        this.activeConfig = activeConfig;
        this.density = density;
        this.urlInput = urlInput;
        this.usernameInput = usernameInput;
        this.nameInput = nameInput;
        this.passwordField = passwordField;
        this.enabledCheck = enabledCheck;
        this.urlErrorView = urlErrorView;
        this.passwordErrorView = passwordErrorView;
        this.saveStatusView = saveStatusView;
    }

    @Override
    public final void onClick(View view) {
        // Only the id decides what is dropped, so the other fields of this entry need not match
        // the stored ones.
        String id = entry.id;
        // The list is read again when the button is clicked, so servers saved after this row was
        // drawn are kept.
        List<SavedServer> servers = TurnConfig.loadSavedServers(activity);
        // The list is written back in the form TurnConfig.saveServer stores it, without this entry.
        JSONArray arr = new JSONArray();
        try {
            for (SavedServer server : servers) {
                if (server.id.equals(id)) {
                    continue;
                }
                arr.put(new JSONObject()
                        .put("id", server.id)
                        .put("url", server.url)
                        .put("username", server.username)
                        .put("name", server.name));
            }
        } catch (JSONException e) {
            // JSONObject.put throws only for a null key or a number that isn't finite, and these
            // string keys can cause neither. The checked exception is wrapped as unchecked.
            throw new IllegalStateException(e);
        }
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = activity.getSharedPreferences("turn_settings", 0);
        // The list and the entry's password and IV go through one editor, so they change together.
        prefs.edit()
                .putString("saved", arr.toString())
                .remove("saved_pass_" + id)
                .remove("saved_iv_" + id)
                .apply();
        // The redraw runs right after apply. apply updates the in-memory preferences at once and
        // writes to disk later, so reads in this process already see the shorter list.
        ConnectActivity.renderSavedTurnServers(container, activity, styler, activeConfig, density, nameInput, urlInput, usernameInput, passwordField, enabledCheck, urlErrorView, passwordErrorView, statusView, saveStatusView, statusCallback);
    }
}
