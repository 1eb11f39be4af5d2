/*
 * Builds the views of a key-profile editor dialog and keeps its edits persisted. Each edit reads
 * the full profile set through KeyProfileStore and rebuilds the list with only the matching
 * profile replaced by a new KeyProfile. saveProfiles then writes the whole set as one JSON string
 * into the "remote_key_profiles" preferences and calls storeCallback. showEditDialog gets a dialog
 * shell from dialogHost and fills it with a name field, mapping rows and a delete button; after a
 * mapping change, the rows are redrawn through a renderer held in a ValueBox. The other methods
 * are small view factories and label lookups sized with density.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.text.LineBreakConfig;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.nogms.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KeyProfileUi {

    public final ConnectActivity activity;
    /**
     * Called with a title, a button label and a third string. It must return a Triple of the
     * Dialog, its content LinearLayout and a TextView.
     */
    public final Function3 dialogHost;
    /**
     * Invoked after each save that completes without an exception.
     */
    public final Function0 storeCallback;
    /**
     * Screen density read once at construction; dp uses it to turn dp values into pixels.
     */
    public final float density;

    public KeyProfileUi(ConnectActivity connectActivity, Function3 dialogHost, Function0 storeCallback) {
        activity = connectActivity;
        this.dialogHost = dialogHost;
        this.storeCallback = storeCallback;
        density = activity.getResources().getDisplayMetrics().density;
    }

    public static TextView createLabel(KeyProfileUi keyProfileUi, String str) {
        TextView textView = new TextView(keyProfileUi.activity);
        textView.setText(str);
        textView.setTextSize(15.0f);
        textView.setTextColor(Color.parseColor("#17212B"));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // Width 0 with weight 1 lets the label take whatever row width its siblings leave.
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        return textView;
    }

    public static final void updateMapping(KeyProfileUi keyProfileUi, String str, ValueBox valueBox, int i, KeyMapping keyMapping) {
        // Profiles are reloaded on every call, so each edit starts from what the store returns
        // rather than from a cached copy.
        KeyProfiles profiles = keyProfileUi.loadProfiles();
        Iterable oldList = profiles.profiles;
        ArrayList<KeyProfile> mutableList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(oldList, 10));
        for (KeyProfile keyProfile : (Iterable<KeyProfile>) oldList) {
            // Only the profile with this id is replaced; if none matches, the unchanged list is
            // saved again.
            if (keyProfile.id.equals(str)) {
                Map currentMap = keyProfile.mappings;
                currentMap.getClass();
                // The map is copied before editing so the loaded profile's map is not modified in
                // place.
                LinkedHashMap mutableMap = new LinkedHashMap(currentMap);
                // A null mapping removes key i; otherwise key i gets the given mapping, replacing
                // any earlier one.
                if (keyMapping == null) {
                    mutableMap.remove(Integer.valueOf(i));
                } else {
                    mutableMap.put(Integer.valueOf(i), keyMapping);
                }
                keyProfile = new KeyProfile(keyProfile.id, keyProfile.name, mutableMap);
            }
            mutableList.add(keyProfile);
        }
        // Saving comes before the redraw, so the rows read the updated mappings.
        keyProfileUi.saveProfiles(new KeyProfiles(mutableList, profiles.osMap));
        // The box must already hold a Function0 at this point. If it is still empty, an
        // UninitializedPropertyAccessException is thrown after the save has already completed.
        Object actionTask = valueBox.value;
        if (actionTask != null) {
            ((Function0) actionTask).invoke();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("renderRows");
            throw null;
        }
    }

    /**
     * Adds key i to the profile. A key that is mapped already keeps its modifier; a new one starts
     * with the first modifier, META, which its row then lets the user change.
     */
    public static final void addKey(KeyProfileUi keyProfileUi, String str, ValueBox valueBox, int i) {
        // If no profile has this id, current is null and META is passed on, but updateMapping then
        // finds nothing to change and simply re-saves.
        KeyProfile profile = keyProfileUi.loadProfiles().findProfile(str);
        KeyMapping current = profile != null ? profile.mappings.get(i) : null;
        updateMapping(keyProfileUi, str, valueBox, i, current != null ? current : KeyMapping.META);
    }

    public static final void commitName(Ref.BooleanRef connectionState, EditText editText, KeyProfileUi keyProfileUi, String str) {
        // While the flag is true, the name is not committed.
        if (connectionState.element) {
            return;
        }
        // Surrounding whitespace is dropped. A blank result keeps the old name, and an unchanged
        // name skips the save; for example, "  Work " is stored as "Work".
        String trim = StringsKt.trim((CharSequence) editText.getText().toString()).toString();
        if (trim.length() > 0) {
            KeyProfile profile = keyProfileUi.loadProfiles().findProfile(str);
            if (!Intrinsics.areEqual(profile != null ? profile.name : null, trim)) {
                // Profiles are loaded a second time for the rewrite. Only the matching id gets the
                // new name, and its mappings are kept.
                KeyProfiles oldProfiles = keyProfileUi.loadProfiles();
                Iterable oldList = oldProfiles.profiles;
                ArrayList<KeyProfile> mutableList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(oldList, 10));
                for (KeyProfile keyProfile : (Iterable<KeyProfile>) oldList) {
                    if (keyProfile.id.equals(str)) {
                        keyProfile = new KeyProfile(keyProfile.id, trim, keyProfile.mappings);
                    }
                    mutableList.add(keyProfile);
                }
                keyProfileUi.saveProfiles(new KeyProfiles(mutableList, oldProfiles.osMap));
            }
        }
    }

    public final TextView createHint(String str) {
        TextView textView = new TextView(activity);
        textView.setText(str);
        textView.setTextSize(14.0f);
        textView.setTextColor(Color.parseColor("#687887"));
        textView.setLineSpacing(0.0f, 1.2f);
        // Phrase-based line breaking exists only from API 33, so older devices keep the default
        // word breaking.
        if (Build.VERSION.SDK_INT >= 33) {
            textView.setLineBreakWordStyle(LineBreakConfig.LINE_BREAK_WORD_STYLE_PHRASE);
        }
        return textView;
    }

    public final LinearLayout createCard(View... viewArr) {
        LinearLayout linearLayout = new LinearLayout(activity);
        // A horizontal row (orientation 0) with its children centred vertically (gravity 16).
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        linearLayout.setPadding(dp(14), dp(8), dp(10), dp(8));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(12.0f * density);
        // -1 is opaque white as an ARGB int.
        gradientDrawable.setColor(-1);
        gradientDrawable.setStroke(dp(1), Color.parseColor("#D8E0E8"));
        linearLayout.setBackground(gradientDrawable);
        for (View view : viewArr) {
            linearLayout.addView(view);
        }
        // Full width (-1) and wrap-content height (-2), with 8 dp of space before the next card.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.bottomMargin = dp(8);
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    public final int dp(int i) {
        // Truncates toward zero: at density 2.75, dp(14) is 38.5 and becomes 38.
        return (int) (((float) i) * this.density);
    }

    /**
     * str is the visible text, str2 is the spoken description of the whole row, and z greys the
     * text.
     */
    public final LinearLayout createProfileRow(String str, String str2, boolean z) {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        linearLayout.setPadding(dp(14), 0, dp(10), 0);
        linearLayout.setMinimumHeight(dp(44));
        linearLayout.setClickable(true);
        linearLayout.setFocusable(true);
        // The row acts as one accessible element: its text and arrow icon are hidden from
        // accessibility (2), so screen readers announce only this description.
        linearLayout.setContentDescription(str2);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10.0f * density);
        gradientDrawable.setColor(Color.parseColor("#E8EEF3"));
        linearLayout.setBackground(gradientDrawable);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(dp(210), -2));
        TextView textView = new TextView(activity);
        textView.setText(str);
        textView.setTextSize(15.0f);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Color.parseColor(z ? "#687887" : "#17212B"));
        textView.setImportantForAccessibility(2);
        linearLayout.addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.ic_connection_dropdown);
        imageView.setImportantForAccessibility(2);
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(dp(20), dp(20)));
        return linearLayout;
    }

    public final KeyProfiles loadProfiles() {
        return KeyProfileStore.load(activity);
    }

    public final String osLabel(String str) {
        int i;
        // Only "macos" and "windows" are matched; any other value, including null, gets the Linux
        // label.
        if (Intrinsics.areEqual(str, "macos")) {
            i = R.string.key_profile_os_macos;
        } else if (Intrinsics.areEqual(str, "windows")) {
            i = R.string.key_profile_os_windows;
        } else {
            i = R.string.key_profile_os_linux;
        }

        String string = activity.getString(i);
        string.getClass();
        return string;
    }

    public final void saveProfiles(KeyProfiles keyProfiles) {
        try {
            // All profiles are written as one JSON string under the key "store". apply() updates
            // memory at once but writes to disk asynchronously, so storeCallback can run before
            // the data reaches disk.
            SharedPreferences.Editor edit = activity.getSharedPreferences("remote_key_profiles", 0).edit();
            JSONArray profileArray = new JSONArray();
            for (KeyProfile profile : keyProfiles.profiles) {
                JSONObject mappingObject = new JSONObject();
                for (Map.Entry<Integer, KeyMapping> entry : profile.mappings.entrySet()) {
                    int keyCode = ((Number) entry.getKey()).intValue();
                    KeyMapping mapping = (KeyMapping) entry.getValue();
                    // Key codes become JSON object keys as decimal strings, each mapped to the
                    // mapping's id; for example, key code 58 gives an entry "58" holding that id.
                    mappingObject.put(String.valueOf(keyCode), mapping.id);
                }
                profileArray.put(new JSONObject().put("id", profile.id).put("name", profile.name).put("mappings", mappingObject));
            }
            JSONObject osObject = new JSONObject();
            for (Map.Entry<String, String> entry2 : keyProfiles.osMap.entrySet()) {
                osObject.put((String) entry2.getKey(), (String) entry2.getValue());
            }
            // The result has the form {"profiles":[{"id","name","mappings":{...}}],"os":{...}},
            // with osMap copied as string pairs.
            String saveObject = new JSONObject().put("profiles", profileArray).put("os", osObject).toString();
            saveObject.getClass();
            edit.putString("store", saveObject).apply();
            storeCallback.invoke();
        } catch (Throwable th) {
            // Any failure, including the checked JSONException the builders can throw, is rethrown
            // unchanged and unwrapped. A failure before the save skips storeCallback.
            throw sneakyThrow(th);
        }
    }

    /**
     * Puts a padded vertical column inside a ScrollView with no visible scroll bar that fills
     * linearLayout. The column is returned so callers add content to it rather than to
     * linearLayout.
     */
    public final LinearLayout addScrollContainer(LinearLayout linearLayout) {
        LinearLayout linearLayout2 = new LinearLayout(activity);
        linearLayout2.setOrientation(1);
        linearLayout2.setPadding(dp(16), dp(14), dp(16), dp(24));
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(linearLayout2);
        linearLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, -1));
        return linearLayout2;
    }

    public final TextView createSectionTitle(String str) {
        TextView textView = new TextView(activity);
        textView.setText(str);
        textView.setTextSize(13.0f);
        textView.setTextColor(Color.parseColor("#687887"));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        // The 18 dp top margin separates sections; showEditDialog sets it to zero for the first
        // title.
        layoutParams.topMargin = dp(18);
        layoutParams.bottomMargin = dp(8);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    public final void showEditDialog(String str, Function0 onEditFinished) {
        // An unknown id shows nothing and never calls onEditFinished.
        KeyProfile selectedProfile = loadProfiles().findProfile(str);
        if (selectedProfile == null) {
            return;
        }
        String profileName = selectedProfile.name;
        Context context = activity;
        String string2 = context.getString(R.string.key_mapping_done);
        string2.getClass();
        Function3 transport2 = dialogHost;
        // The third string is empty, and the TextView returned with it is hidden (8 is GONE).
        Triple displayParams = (Triple) transport2.invoke(profileName, string2, "");
        Dialog dialog = (Dialog) displayParams.getFirst();
        LinearLayout linearLayout = (LinearLayout) displayParams.getSecond();
        ((TextView) displayParams.getThird()).setVisibility(8);
        LinearLayout container = addScrollContainer(linearLayout);
        String string3 = context.getString(R.string.key_profile_name_label);
        string3.getClass();
        TextView nameLabel = createSectionTitle(string3);
        ViewGroup.LayoutParams layoutParams = nameLabel.getLayoutParams();
        layoutParams.getClass();
        ((LinearLayout.LayoutParams) layoutParams).topMargin = 0;
        container.addView(nameLabel);
        EditText nameField = new EditText(context);
        nameField.setText(profileName);
        nameField.setTextSize(16.0f);
        nameField.setTextColor(Color.parseColor("#17212B"));
        nameField.setSingleLine(true);
        // 16385 is text input with sentence capitalisation (TYPE_CLASS_TEXT |
        // TYPE_TEXT_FLAG_CAP_SENTENCES), and names are capped at 32 characters.
        nameField.setInputType(16385);
        nameField.setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(32)});
        nameField.setPadding(dp(14), dp(10), dp(14), dp(10));
        nameField.setContentDescription(context.getString(R.string.key_profile_name_label));
        GradientDrawable nameBackground = new GradientDrawable();
        nameBackground.setCornerRadius(10.0f * density);
        nameBackground.setColor(-1);
        nameBackground.setStroke(dp(1), Color.parseColor("#D8E0E8"));
        nameField.setBackground(nameBackground);
        container.addView(nameField, new LinearLayout.LayoutParams(-1, -2));
        // A single flag object is shared by the focus listener and the dismiss listener, so both
        // see the same value.
        Ref.BooleanRef nameHasFocus = new Ref.BooleanRef();
        nameField.setOnFocusChangeListener(new NameFocusListener(nameHasFocus, nameField, this, str));
        nameField.setOnEditorActionListener(new NameEditorActionListener());
        dialog.setOnDismissListener(new EditDialogDismissListener(onEditFinished, nameHasFocus, nameField, this, str));
        LinearLayout rowHost = new LinearLayout(context);
        rowHost.setOrientation(1);
        container.addView(rowHost);
        // The renderer and the rebuild task reach each other through these two boxes. The rebuild
        // task gets renderRowsRef while it is still empty, and the renderer is stored into it
        // before its first run, so the box is filled before any rendered row exists.
        ValueBox renderRowsRef = new ValueBox();
        ValueBox rebuildTask = new ValueBox();
        rebuildTask.value = new RowsRebuildTask(this, str, renderRowsRef);
        Function0 renderTask = new MappingRowsRenderer(rowHost, this, str, renderRowsRef, rebuildTask);
        renderRowsRef.value = renderTask;
        // Draws the initial mapping rows into rowHost.
        renderTask.invoke();
        TextView deleteButton = new TextView(context);
        deleteButton.setText(context.getString(R.string.key_profile_delete));
        deleteButton.setTextSize(15.0f);
        deleteButton.setTextColor(Color.parseColor("#D93636"));
        deleteButton.setTypeface(Typeface.DEFAULT_BOLD);
        deleteButton.setGravity(17);
        deleteButton.setMinHeight(dp(48));
        deleteButton.setClickable(true);
        deleteButton.setFocusable(true);
        GradientDrawable deleteBackground = new GradientDrawable();
        deleteBackground.setCornerRadius(12.0f * density);
        deleteBackground.setColor(Color.parseColor("#FCE9EA"));
        deleteButton.setBackground(deleteBackground);
        deleteButton.setOnClickListener(new MultiActionClickListener(this, nameHasFocus, str, dialog, (byte) 2));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(18);
        deleteButton.setLayoutParams(params);
        container.addView(deleteButton);
        // The dialog is shown only after every child view is in place.
        dialog.show();
    }

    public final String keyLabel(int i) {
        PresetKey preset = null;
        // The first preset whose key code equals i wins; with no match, preset stays null.
        for (Object item : SpecialKeys.specialKeys) {
            if (((PresetKey) item).keyCode == i) {
                preset = (PresetKey) item;
                break;
            }
        }
        String key = preset != null ? preset.id : null;
        Context context = activity;
        if (key != null) {
            int labelRes = -1;
            switch (key) {
                case "ctrl_right":
                    labelRes = R.string.key_mapping_src_ctrl_right;
                    break;
                case "alt_left":
                    labelRes = R.string.key_mapping_src_alt_left;
                    break;
                case "alt_right":
                    labelRes = R.string.key_mapping_src_alt_right;
                    break;
                case "caps_lock":
                    labelRes = R.string.key_mapping_src_caps_lock;
                    break;
                case "ctrl_left":
                    labelRes = R.string.key_mapping_src_ctrl_left;
                    break;
                case "language_switch":
                    labelRes = R.string.key_mapping_src_language_switch;
                    break;
                case "menu":
                    labelRes = R.string.key_mapping_src_menu;
                    break;
                case "num_lock":
                    labelRes = R.string.key_mapping_src_num_lock;
                    break;
                case "scroll_lock":
                    labelRes = R.string.key_mapping_src_scroll_lock;
                    break;
                case "fn":
                    labelRes = R.string.key_mapping_src_fn;
                    break;
                case "meta_left":
                    labelRes = R.string.key_mapping_src_meta_left;
                    break;
                case "pause":
                    labelRes = R.string.key_mapping_src_pause;
                    break;
                case "shift_left":
                    labelRes = R.string.key_mapping_src_shift_left;
                    break;
                case "print_screen":
                    labelRes = R.string.key_mapping_src_print_screen;
                    break;
                case "shift_right":
                    labelRes = R.string.key_mapping_src_shift_right;
                    break;
                case "meta_right":
                    labelRes = R.string.key_mapping_src_meta_right;
                    break;
                default:
                    break;
            }

            // A preset whose id is not listed above falls through to the generic label, as does a
            // key with no preset.
            if (labelRes != -1) {
                String string = context.getString(labelRes);
                string.getClass();
                return string;
            }
        }
        // unknown keys fall back to the key code name without its prefix
        Object[] formatArgs = new Object[1];
        String code = KeyEvent.keyCodeToString(i);
        code.getClass();
        // For example, KeyEvent.KEYCODE_A (29) gives "KEYCODE_A", which becomes "A" for the format
        // argument.
        formatArgs[0] = StringsKt.removePrefix(code, (CharSequence) "KEYCODE_");
        String string = context.getString(R.string.key_mapping_src_other, formatArgs);
        string.getClass();
        return string;
    }

    public final String targetLabel(KeyMapping keyMapping) {
        int i2;
        // No mapping gets the "none" label; each of the four modifiers has its own string.
        if (keyMapping == null) {
            i2 = R.string.key_mapping_none;
        } else {
            switch (keyMapping) {
                case META:
                    i2 = R.string.key_mapping_target_meta;
                    break;
                case CTRL:
                    i2 = R.string.key_mapping_target_ctrl;
                    break;
                case ALT:
                    i2 = R.string.key_mapping_target_alt;
                    break;
                case SHIFT:
                    i2 = R.string.key_mapping_target_shift;
                    break;
                // Any other KeyMapping constant fails with NoWhenBranchMatchedException instead of
                // producing a label.
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }

        String string = activity.getString(i2);
        string.getClass();
        return string;
    }

    /**
     * Rethrows thrown unchanged. The cast to the type parameter is erased at runtime, so checked
     * exceptions pass without a throws clause, and the RuntimeException return type lets callers
     * write throw sneakyThrow(...) to end the method.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
