/*
 * Click handler that fills a server form from a saved entry. It writes the username, URL and name
 * into text fields. It reads the entry's encrypted password and IV from the turn_settings
 * preferences, decrypts the password, shows it masked with the visibility icon reset, and ticks
 * the checkbox. It then calls showFieldError with no message for two fields and hides the status
 * and progress views. Finally it passes the loaded message and true to the callback in
 * listenerHolder, if one is set.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;

import kotlin.jvm.functions.Function2;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.nogms.R;

public final class TurnLoadClickListener implements View.OnClickListener {
   public final EditText ivField;
   public final SavedServer settings;
   public final ConnectActivity activity;
   public final EditText passwordField;
   public final EditText usernameField;
   public final TextView statusView;
   public final float textSize;
   public final TextView usernameHint;
   public final TextView passwordHint;
   public final MaterialCheckBox checkBox;
   public final EmailPasswordField passwordLayout;
   public final TextView progressView;
   /**
    * Read on each click, so a callback stored after construction is still used.
    */
   public final ValueBox listenerHolder;

   public TurnLoadClickListener(SavedServer settings, EditText usernameField, ConnectActivity activity, EditText passwordField, EditText ivField, EmailPasswordField passwordLayout, MaterialCheckBox checkBox, TextView usernameHint, TextView passwordHint, float textSize, TextView statusView, TextView progressView, ValueBox listenerHolder) {
      this.settings = settings;
      this.usernameField = usernameField;
      this.activity = activity;
      this.passwordField = passwordField;
      this.ivField = ivField;
      this.passwordLayout = passwordLayout;
      this.checkBox = checkBox;
      this.usernameHint = usernameHint;
      this.passwordHint = passwordHint;
      this.textSize = textSize;
      this.statusView = statusView;
      this.progressView = progressView;
      this.listenerHolder = listenerHolder;
   }

   @Override
   public final void onClick(View v) {
      boolean seen = ConnectActivity.permissionRequested;

      SavedServer server = this.settings;
      String usernameValue = server.username;
      this.usernameField.setText(usernameValue);

      String serverKey = server.id;
      Context context = this.activity;

      // The saved password is stored encrypted together with its IV.
      SharedPreferences prefs = context.getSharedPreferences("turn_settings", 0);
      // The keys are per server: each prefix is followed by the server id.
      String encrypted = prefs.getString("saved_pass_".concat(serverKey), null);
      String password;
      String ivString;
      // The IV is looked up only when a password exists; missing data or a null decrypt result
      // ends as an empty password.
      if (encrypted != null && (ivString = prefs.getString("saved_iv_".concat(serverKey), null)) != null) {
         password = TurnConfig.decryptPassword(encrypted, ivString);
      } else {
         password = null;
      }

      if (password == null) {
         password = "";
      }

      String urlValue = server.url;
      EditText passwordField = this.passwordField;
      // The field held as passwordField gets the URL, and ivField gets the name.
      passwordField.setText(urlValue);

      String labelValue = server.name;
      this.ivField.setText(labelValue);

      EmailPasswordField toggle = this.passwordLayout;
      EditText input = toggle.input;
      // Masking is reapplied on each load, so a password left revealed is hidden again.
      input.setTransformationMethod(PasswordTransformationMethod.getInstance());
      View child = toggle.container.getChildAt(1);
      ImageView imageButton;
      // The toggle is found by position. If child 1 is not an ImageView, the icon is left alone.
      if (child instanceof ImageView) {
         imageButton = (ImageView) child;
      } else {
         imageButton = null;
      }

      if (imageButton != null) {
         imageButton.setImageResource(R.drawable.ic_visibility);
         imageButton.setContentDescription("비밀번호 보기");
      }

      input.setText(password);
      // Places the cursor after the last character.
      input.setSelection(password.length());
      this.checkBox.setChecked(true);

      float textSize = this.textSize;

      ConnectActivity.showFieldError(textSize, this.usernameHint, passwordField, null);
      // The password input, not passwordField, is paired with passwordHint.
      ConnectActivity.showFieldError(textSize, this.passwordHint, input, null);

      TextView statusView = this.statusView;
      statusView.setVisibility(View.GONE);

      String text = context.getString(R.string.turn_loaded);

      TextView progressView = this.progressView;
      // 8 is View.GONE, as for the status view.
      progressView.setVisibility(8);
      Function2 listener = (Function2) this.listenerHolder.value;
      if (listener != null) {
         listener.invoke(text, Boolean.TRUE);
      }
   }
}
