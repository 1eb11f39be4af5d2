/*
 * Turns one kind byte into one of the activity's menu actions. These actions are settings dialogs
 * for language, TURN servers and key mapping, opening web pages, starting sign-out, a blocking
 * progress dialog in front of a background task, and building shared objects. invoke reads the
 * kind once and runs that single branch, keeping no state between calls beyond the two final
 * fields. Dialog branches first build their whole view tree, then wire listeners that share views
 * and small holders such as ValueBox and Ref.BooleanRef, and only then show the dialog. Coroutine
 * branches launch in the activity's lifecycle scope and return at once.
 */
package unnamed;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.TextViewKt;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Regex;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.nogms.R;

/**
 * Runs one of several actions on the activity, chosen by kind when the task is built. Kinds 8, 9
 * and 11 return a new object, and every other kind returns Unit.INSTANCE. Any kind outside
 * 0..13 posts a ConnectActivityTask to the UI thread. Kind 7, which nothing in this tree
 * constructs, is kept out in CameraViewCallback.other.java.
 */
public final class CameraViewCallback implements Function0<Object> {

    /**
     * Selects the branch invoke runs; it is fixed at construction, so one instance always performs
     * the same action.
     */
    public final byte kind;
    /**
     * Activity that every branch acts on or reads from.
     */
    public final ConnectActivity activity;

    public CameraViewCallback(ConnectActivity connectActivity, byte b) {
        this.kind = b;
        this.activity = connectActivity;
    }

    /**
     * Switches on kind and returns either Unit.INSTANCE or the object a branch builds; any value
     * without its own case falls to default.
     */
    @Override
    public final Object invoke() {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        ConnectActivity connectActivity = this.activity;
        switch (kind) {
            // Shows a single-choice list of language labels with the current language pre-checked.
            // Example: options [(en, English), (de, Deutsch)] with current tag de give labels
            // [English, Deutsch] and index 1.
            case 0:
                boolean z = ConnectActivity.permissionRequested;
                String selected = connectActivity.currentLanguageTag();
                List<Pair<String, String>> languages = connectActivity.languageOptions;
                // Capacity is the option count, and the second element of each pair is the label
                // shown.
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(languages, 10));
                Iterator it = languages.iterator();
                while (it.hasNext()) {
                    arrayList.add((String) ((Pair) it.next()).getSecond());
                }
                String[] labels = (String[]) arrayList.toArray(new String[0]);
                Iterator it2 = languages.iterator();
                // Finds the first option whose first element equals the current tag; when nothing
                // matches, e.g. tag fr against the list above, the loop ends with -1.
                int index = 0;
                while (true) {
                    if (!it2.hasNext()) {
                        index = -1;
                        break;
                    }
                    if (Intrinsics.areEqual((String) ((Pair) it2.next()).getFirst(), selected)) {
                        break;
                    }
                    index++;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(connectActivity);
                builder.setTitle(R.string.settings_language);
                ConnectDialogClickListener itemClickListener = new ConnectDialogClickListener(connectActivity, selected);
                // An unmatched tag pre-checks the first option rather than none.
                int checkedItem = index >= 0 ? index : 0;
                builder.setSingleChoiceItems((CharSequence[]) labels, checkedItem, itemClickListener);
                // With a null listener the negative button only dismisses the dialog.
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
                return unit;
            case 1:
                boolean z2 = ConnectActivity.permissionRequested;
                connectActivity.openDownloadPage();
                return unit;
            case 2:
                boolean z3 = ConnectActivity.permissionRequested;
                connectActivity.openWifiHelpPage();
                return unit;
            // Builds the TURN server sheet: an enable row, the saved server list, an edit form,
            // and a fixed footer with the test result and buttons.
            case 3:
                boolean z4 = ConnectActivity.permissionRequested;
                Regex uriPattern = TurnConfig.TURN_URI_PATTERN;
                ConnectActivity ctx = this.activity;
                TurnSettings saved = TurnConfig.loadTurnSettings(ctx);
                // Only the presence of the password_enc key is checked, and its value is never
                // read here; the flag picks the password field's text and goes to the test,
                // save-to-list and sheet action listeners.
                boolean hasPassword = ctx.getSharedPreferences("turn_settings", 0).contains("password_enc");
                // Pixels per dp; every size below is dp times density cast to int, which
                // truncates, e.g. 14 dp at density 2.75 gives 38 px.
                float dp = ctx.getResources().getDisplayMetrics().density;
                // The triple holds the dialog, the content container and the sheet's action view,
                // which gets its click listener only after the page is built.
                Triple displayParams = ctx.createBottomSheet(ctx.getString(R.string.turn_title), ctx.getString(R.string.turn_cancel), ctx.getString(R.string.turn_save));
                Dialog dialog = (Dialog) displayParams.getFirst();
                LinearLayout container = (LinearLayout) displayParams.getSecond();
                TextView button = (TextView) displayParams.getThird();
                // Styles nothing: the labels below keep the look the helpers give them.
                Function1<TextView, Unit> noop = view -> Unit.INSTANCE;
                ConnectActivity activity = this.activity;
                LinearLayout page = new LinearLayout(ctx);
                page.setOrientation(1);
                View turnIntro = ConnectActivity.addHintText(ctx, noop, ctx.getString(R.string.turn_intro), 0.0f, 24);
                LinearLayout.LayoutParams turnIntroLp = new LinearLayout.LayoutParams(-1, -2);
                turnIntroLp.bottomMargin = (int) (14.0f * dp);
                turnIntro.setLayoutParams(turnIntroLp);
                page.addView(turnIntro);
                // Starts from the saved enabled flag; its state decides whether the form and
                // buttons are usable.
                MaterialCheckBox enabledCheckBox = new MaterialCheckBox(ctx);
                enabledCheckBox.setChecked(saved.enabled);
                LinearLayout enabledRow = new LinearLayout(ctx);
                enabledRow.setOrientation(0);
                enabledRow.setGravity(16);
                enabledRow.setPadding((int) (14.0f * dp), (int) (6.0f * dp), (int) (8.0f * dp), (int) (6.0f * dp));
                GradientDrawable enabledRowBg = new GradientDrawable();
                enabledRowBg.setCornerRadius(12.0f * dp);
                enabledRowBg.setColor(-1);
                enabledRowBg.setStroke((int) (1.0f * dp), Color.parseColor("#D8E0E8"));
                enabledRow.setBackground(enabledRowBg);
                TextView enabledLabel = new TextView(ctx);
                enabledLabel.setText(ctx.getString(R.string.turn_enable));
                enabledLabel.setTextSize(15.0f);
                enabledLabel.setTextColor(Color.parseColor("#17212B"));
                enabledLabel.setTypeface(Typeface.DEFAULT_BOLD);
                // Zero width with weight 1 gives the label the row's spare width, pushing the
                // checkbox to the end.
                enabledLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                enabledRow.addView(enabledLabel);
                enabledRow.addView(enabledCheckBox);
                // Tapping anywhere on the row toggles the box, which also fires the dimming
                // listener set further down.
                enabledRow.setOnClickListener(v -> enabledCheckBox.toggle());
                LinearLayout.LayoutParams enabledRowLp = new LinearLayout.LayoutParams(-1, -2);
                enabledRowLp.bottomMargin = (int) (14.0f * dp);
                enabledRow.setLayoutParams(enabledRowLp);
                page.addView(enabledRow);
                page.addView(ConnectActivity.createSectionTitle(ctx, dp, ctx.getString(R.string.turn_saved_title)));
                // Left empty here; renderSavedTurnServers fills it once the form fields it is
                // handed exist.
                LinearLayout savedWrap = new LinearLayout(ctx);
                savedWrap.setOrientation(1);
                savedWrap.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                page.addView(savedWrap);
                // Hidden text label handed to the saved list renderer and the save-to-list
                // listener; it ends up in the footer, where its layout params are replaced.
                TextView spacer = ConnectActivity.addHintText(ctx, noop, "", 13.0f, 16);
                spacer.setVisibility(8);
                LinearLayout.LayoutParams spacerLp = new LinearLayout.LayoutParams(-1, -2);
                spacerLp.topMargin = (int) (8.0f * dp);
                spacer.setLayoutParams(spacerLp);
                // Fixed 14 dp gap between the saved list and the form.
                View spacerView = new View(ctx);
                spacerView.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (14.0f * dp)));
                page.addView(spacerView);
                // Filled with the result renderer before renderSavedTurnServers and the save listener
                // receive the box, so they read a value that is already set.
                final ValueBox test = new ValueBox();
                LinearLayout form = new LinearLayout(ctx);
                form.setOrientation(1);
                form.addView(ConnectActivity.createSectionTitle(ctx, dp, ctx.getString(R.string.turn_server_name)));
                EditText serverNameInput = ctx.createInputField(16385, "");
                serverNameInput.setSingleLine(true);
                // Names stay on one line and are capped at 64 characters.
                serverNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
                serverNameInput.setContentDescription(ctx.getString(R.string.turn_server_name));
                List<SavedServer> savedServers = TurnConfig.loadSavedServers(ctx);
                String savedUrl = saved.url;
                String savedUser = saved.username;
                // Pre-fills the name only when findSavedServer returns an entry for the saved URL
                // and username; otherwise the field starts empty.
                SavedServer matched = TurnConfig.findSavedServer(savedServers, savedUrl, savedUser);
                String savedName = matched != null ? matched.name : null;
                serverNameInput.setText(savedName != null ? savedName : "");
                form.addView(serverNameInput);
                form.addView(ConnectActivity.createSectionTitle(ctx, dp, ctx.getString(R.string.turn_url)));
                EditText urlInput = ctx.createInputField(17, "turn:turn.example.com:3478");
                urlInput.setText(savedUrl);
                form.addView(urlInput);
                TextView urlError = ConnectActivity.createErrorLabel(ctx, noop, dp);
                form.addView(urlError);
                form.addView(ConnectActivity.createSectionTitle(ctx, dp, ctx.getString(R.string.turn_user)));
                EditText usernameInput = ctx.createInputField(524289, "");
                usernameInput.setText(savedUser);
                form.addView(usernameInput);
                form.addView(ConnectActivity.createSectionTitle(ctx, dp, ctx.getString(R.string.turn_pass)));
                boolean hasSavedPassword = hasPassword;
                // When a password is stored, the field gets the turn_pass_saved string, so no
                // stored secret is put into the view.
                EmailPasswordField passwordField = ctx.createPasswordField(hasPassword ? ctx.getString(R.string.turn_pass_saved) : "");
                form.addView(passwordField.container);
                TextView passwordError = ConnectActivity.createErrorLabel(ctx, noop, dp);
                form.addView(passwordError);
                // Starts hidden; ShowResultFunction wraps it, and the URL watcher below hides it
                // again.
                TextView testResult = ConnectActivity.addHintText(ctx, noop, "", 13.0f, 16);
                testResult.setVisibility(8);
                testResult.setPadding((int) (12.0f * dp), (int) (10.0f * dp), (int) (12.0f * dp), (int) (10.0f * dp));
                LinearLayout.LayoutParams resultLp = new LinearLayout.LayoutParams(-1, -2);
                resultLp.topMargin = (int) (8.0f * dp);
                testResult.setLayoutParams(resultLp);
                test.value = new ShowResultFunction(testResult, dp);
                // Shared flag, starting false, that only the test button's listener receives.
                Ref.BooleanRef isRunning = new Ref.BooleanRef();
                MaterialButton testButton = new MaterialButton(ctx);
                testButton.setText(ctx.getString(R.string.turn_test));
                testButton.setTextSize(14.0f);
                testButton.setAllCaps(false);
                testButton.setCornerRadius((int) (10.0f * dp));
                testButton.setStrokeWidth((int) (1.0f * dp));
                testButton.setStrokeColor(ColorStateList.valueOf(Color.parseColor("#168FE3")));
                testButton.setTextColor(Color.parseColor("#168FE3"));
                testButton.setBackgroundTintList(ColorStateList.valueOf(-1));
                testButton.setMinHeight((int) (44.0f * dp));
                testButton.setMaxLines(2);
                // Both buttons have zero width and weight 1, so they split the row equally, with
                // an 8 dp gap after the test button.
                ViewGroup.MarginLayoutParams testLp = new LinearLayout.LayoutParams(0, -2, 1.0f);
                testLp.setMarginEnd((int) (8.0f * dp));
                testButton.setLayoutParams(testLp);
                MaterialButton saveButton = new MaterialButton(ctx);
                saveButton.setText(ctx.getString(R.string.turn_save_to_list));
                saveButton.setTextSize(14.0f);
                saveButton.setAllCaps(false);
                saveButton.setCornerRadius((int) (10.0f * dp));
                saveButton.setStrokeWidth((int) (1.0f * dp));
                saveButton.setStrokeColor(ColorStateList.valueOf(Color.parseColor("#168FE3")));
                saveButton.setTextColor(Color.parseColor("#168FE3"));
                saveButton.setBackgroundTintList(ColorStateList.valueOf(-1));
                saveButton.setMinHeight((int) (44.0f * dp));
                saveButton.setMaxLines(2);
                saveButton.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                // The button row goes into the footer rather than the scrolling page, so the
                // buttons stay reachable however long the saved list grows.
                LinearLayout actionButtons = new LinearLayout(ctx);
                actionButtons.setOrientation(0);
                actionButtons.setGravity(16);
                actionButtons.addView(testButton);
                actionButtons.addView(saveButton);
                // The page now holds, in order, the intro, enable row, saved list title, saved
                // list, gap and form.
                page.addView(form);
                // Must run after the form is built, because it receives every form field, both
                // error labels, the result views and the box.
                ConnectActivity.renderSavedTurnServers(savedWrap, ctx, noop, saved, dp, serverNameInput, urlInput, usernameInput, passwordField, enabledCheckBox, urlError, passwordError, testResult, spacer, test);
                testButton.setOnClickListener(new TurnSettingsClickListener(isRunning, urlInput, urlError, passwordField, passwordError, ctx, testButton, usernameInput, dp, hasSavedPassword, testResult));
                saveButton.setOnClickListener(new SaveServerClickListener(urlInput, urlError, usernameInput, saved, passwordField, passwordError, ctx, serverNameInput, dp, hasSavedPassword, savedWrap, noop, enabledCheckBox, testResult, spacer, test));
                enabledCheckBox.setOnCheckedChangeListener(new ViewDimmingListener(enabledCheckBox, form, actionButtons, ctx));
                // The change listener does not fire for the state already set, so the start state
                // is applied here by hand. When unchecked, alpha is 0.45 and false is passed to
                // setEnabledRecursive for the form and the button row.
                boolean fieldsEnabled = enabledCheckBox.isChecked();
                float dimmedAlpha = fieldsEnabled ? 1.0f : 0.45f;
                form.setAlpha(dimmedAlpha);
                // The button row copies the form's alpha, so both dim together.
                actionButtons.setAlpha(form.getAlpha());
                ConnectActivity.setEnabledRecursive(form, fieldsEnabled);
                ConnectActivity.setEnabledRecursive(actionButtons, fieldsEnabled);
                // Attached after the URL was pre-filled, so restoring the saved URL does not fire
                // the watcher.
                // Editing the URL clears its error and the result of the last test.
                TextViewKt.doAfterTextChanged(urlInput, text -> {
                    ConnectActivity.showFieldError(dp, urlError, urlInput, null);
                    testResult.setVisibility(8);
                    return Unit.INSTANCE;
                });
                page.setPadding((int) (20.0f * dp), (int) (16.0f * dp), (int) (20.0f * dp), (int) (20.0f * dp));
                // Zero height with weight 1 gives the scroll view the leftover space, so the
                // divider and footer added after it stay in place while the page scrolls.
                ScrollView scrollView = new ScrollView(ctx);
                scrollView.addView(page);
                scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
                container.addView(scrollView);
                View divider = new View(ctx);
                divider.setBackgroundColor(Color.parseColor("#D8E0E8"));
                // Half a dp, at least one pixel: density 1.0 gives 1/2 = 0 and then 1 px, and
                // density 3.0 gives 3/2 = 1 px.
                divider.setLayoutParams(new LinearLayout.LayoutParams(-1, Math.max(1, (int) (1.0f * dp) / 2)));
                container.addView(divider);
                LinearLayout footer = new LinearLayout(ctx);
                footer.setOrientation(1);
                // The footer's bottom padding adds the navigation bar inset to 12 dp, e.g. inset
                // 48 px at density 2.0 gives 72 px. Without root insets, e.g. before the decor
                // view is attached, the inset stays 0.
                int navBarInset = 0;
                Window window = activity.getWindow();
                WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(window.getDecorView());
                // type 2 selects the navigation bar insets
                Insets insets = windowInsets != null ? windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()) : null;
                if (insets != null) { navBarInset = insets.bottom; }
                footer.setPadding((int) (20.0f * dp), (int) (4.0f * dp), (int) (20.0f * dp), navBarInset + ((int) (12.0f * dp)));
                LinearLayout.LayoutParams spacerLp2 = new LinearLayout.LayoutParams(-1, -2);
                spacerLp2.topMargin = (int) (8.0f * dp);
                // The hidden label is placed here, above the test result, with fresh params.
                spacer.setLayoutParams(spacerLp2);
                footer.addView(spacer);
                footer.addView(testResult);
                View turnNote = ConnectActivity.addHintText(ctx, noop, ctx.getString(R.string.turn_note), 12.0f, 16);
                LinearLayout.LayoutParams noteLp = new LinearLayout.LayoutParams(-1, -2);
                noteLp.topMargin = (int) (8.0f * dp);
                noteLp.bottomMargin = (int) (10.0f * dp);
                turnNote.setLayoutParams(noteLp);
                footer.addView(turnNote);
                footer.addView(actionButtons);
                container.addView(footer);
                // The action view is wired last, once every view it receives exists; it is also
                // handed the dialog itself.
                button.setOnClickListener(new TurnSettingsClickListener(enabledCheckBox, urlInput, urlError, passwordField, hasPassword, passwordError, ctx, usernameInput, serverNameInput, dialog, dp));
                // Shown only after the whole tree and every listener are in place.
                dialog.show();
                return unit;
            // Opens the key mapping sheet through the activity's KeyProfileUi and its dialog host.
            case 4:
                boolean z5 = ConnectActivity.permissionRequested;
                KeyProfileUi keyProfileUi = (KeyProfileUi) connectActivity.keyProfileUi.getValue();
                Triple displayParams2 = (Triple) keyProfileUi.dialogHost.invoke(keyProfileUi.activity.getString(R.string.key_mapping_title), keyProfileUi.activity.getString(R.string.key_mapping_done), "");
                Dialog dialog2 = (Dialog) displayParams2.getFirst();
                LinearLayout linearLayout = (LinearLayout) displayParams2.getSecond();
                ((TextView) displayParams2.getThird()).setVisibility(8);
                LinearLayout addScrollContainer = keyProfileUi.addScrollContainer(linearLayout);
                // The box is filled before the first render, so the renderer is given the very box
                // that holds it.
                ValueBox valueBox = new ValueBox();
                ProfileListRenderer dispatchTask = new ProfileListRenderer(addScrollContainer, keyProfileUi, valueBox);
                valueBox.value = dispatchTask;
                dispatchTask.invoke();
                dialog2.show();
                return unit;
            // Builds the terms URL from the site language, e.g. de gives the path /de/terms, and
            // opens it with a VIEW intent. If no app can handle it, a warning is logged and a
            // short toast is shown instead of crashing.
            case 5:
                boolean z6 = ConnectActivity.permissionRequested;
                String termsUrl = "https://product.example/" + connectActivity.siteLanguage() + "/terms";
                try {
                    connectActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(termsUrl)));
                } catch (ActivityNotFoundException e) {
                    Log.w("ExternalUrlLauncher", "No activity can open external URL", e);
                    Toast.makeText(connectActivity, R.string.no_app_for_link, 0).show();
                }
                return unit;
            // Same as the terms branch, for the privacy page.
            case 6:
                boolean z7 = ConnectActivity.permissionRequested;
                String privacyUrl = "https://product.example/" + connectActivity.siteLanguage() + "/privacy";
                try {
                    connectActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(privacyUrl)));
                } catch (ActivityNotFoundException e) {
                    Log.w("ExternalUrlLauncher", "No activity can open external URL", e);
                    Toast.makeText(connectActivity, R.string.no_app_for_link, 0).show();
                }
                return unit;
            case 8:
                boolean z9 = ConnectActivity.permissionRequested;
                // Mode 0 is private; each call returns the activity's connect_menu preferences.
                return connectActivity.getSharedPreferences("connect_menu", 0);
            case 9:
                boolean z10 = ConnectActivity.permissionRequested;
                // The relay client gets, as its callback, an ActionJob of kind 2 bound to the same
                // activity.
                return new RelayApiClient(connectActivity, (Function2) new ActionJob(connectActivity, (byte) 2));
            case 10:
                boolean z11 = ConnectActivity.permissionRequested;
                connectActivity.updateKeyProfileCount();
                return unit;
            case 11:
                boolean z12 = ConnectActivity.permissionRequested;
                // Kind 10 is wired in as the callback, so key mapping changes reach
                // updateKeyProfileCount. Dialogs are the activity's bottom sheets.
                Function3<String, String, String, Object> createSheet = (title, cancelText, actionText) -> connectActivity.createBottomSheet(title, cancelText, actionText);
                return new KeyProfileUi(connectActivity, createSheet, new CameraViewCallback(connectActivity, (byte) 10));
            case 12:
                boolean z13 = ConnectActivity.permissionRequested;
                // Launches sign-out in the activity's lifecycle scope, so it is cancelled if the
                // activity is destroyed; invoke returns before it finishes.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(connectActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> ActivityCoroutineKt.signOutActivity(connectActivity, continuation));
                return unit;
            case 13:
                boolean z14 = ConnectActivity.permissionRequested;
                // Builds a progress notice, a spinner and text on the bg_app_notice background,
                // shown before the background task starts.
                LinearLayout linearLayout2 = new LinearLayout(connectActivity);
                linearLayout2.setOrientation(0);
                linearLayout2.setGravity(16);
                linearLayout2.setBackgroundResource(R.drawable.bg_app_notice);
                linearLayout2.setPadding(connectActivity.dpToPx(22), connectActivity.dpToPx(20), connectActivity.dpToPx(22), connectActivity.dpToPx(20));
                ProgressBar progressBar = new ProgressBar(linearLayout2.getContext());
                progressBar.setIndeterminate(true);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(connectActivity.getColor(R.color.connect_red)));
                linearLayout2.addView(progressBar, new LinearLayout.LayoutParams(connectActivity.dpToPx(28), connectActivity.dpToPx(28)));
                TextView textView = new TextView(linearLayout2.getContext());
                textView.setText(R.string.settings_delete_account_progress);
                textView.setTextColor(connectActivity.getColor(R.color.connect_text_primary));
                textView.setTextSize(15.0f);
                textView.setPadding(connectActivity.dpToPx(14), 0, 0, 0);
                linearLayout2.addView(textView);
                Dialog dialog3 = new Dialog(connectActivity);
                // Feature 1 removes the title bar; Android accepts it only before setContentView,
                // so this order is required.
                dialog3.requestWindowFeature(1);
                dialog3.setContentView(linearLayout2);
                // Neither back nor a tap outside can close it; only code holding the dialog can.
                dialog3.setCancelable(false);
                dialog3.setCanceledOnTouchOutside(false);
                Window window2 = dialog3.getWindow();
                // A transparent window background lets only bg_app_notice show; getWindow may
                // return null, hence the check.
                if (window2 != null) { window2.setBackgroundDrawable(new ColorDrawable(0)); }
                dialog3.show();
                // Launched after show, so the dialog is already on screen; ConnectionTask kind 4
                // receives the dialog and the activity.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(connectActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new ConnectionTask(dialog3, connectActivity, null, (byte) 4));
                return unit;
            default:
                // Posts ConnectActivityTask kind 8 to the UI thread and returns without waiting
                // for it.
                connectActivity.runOnUiThread(new ConnectActivityTask(connectActivity, (byte) 8));
                return unit;
        }
    }
}
