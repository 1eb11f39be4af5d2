/*
 * Click handler whose action byte picks one of four jobs. Its three Object fields are cast to
 * whatever that job needs. The jobs are: close a dialog and open the "reset" auth dialog; show the
 * display mode popup for a connection; switch the deck profile; or open the edit dialog for a key
 * profile. The typed constructor always builds the display mode popup (action 1). The general
 * constructor takes the action and fields as given, so the field types must match the action for
 * the casts in onClick to succeed. Preferences named "remote_display_mode" map a connection key to
 * true for a virtual display and false for a physical one.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.text.LineBreakConfig;
import android.text.TextUtils;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.DeckActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.DeckLayoutMessage;
import net.obvolia.anydisplay.protocol.DeckProfileSummary;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectMenuClickListener implements View.OnClickListener {
    public final byte action;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The argument order differs from the fields: the TextView anchor goes into first and the
     * activity into second, which matches the casts in case 1.
     */
    public ConnectMenuClickListener(ConnectActivity second, String third, TextView first) {
        this.action = 1;
        this.second = second;
        this.third = third;
        this.first = first;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                ((Dialog) first).dismiss();
				((ConnectActivity) second).showAuthDialog("reset", (String) third);
                break;
            case 1:
                ConnectActivity act = (ConnectActivity) second;
                String liveKey = (String) third;
                TextView anchor = (TextView) first;
                float density = act.getResources().getDisplayMetrics().density;
                LinearLayout root = new LinearLayout(act);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setBackground(act.getDrawable(R.drawable.bg_connection_dropdown_popup));
                root.setPadding(0, act.dpToPx(6), 0, act.dpToPx(6));
                TextView modeTitle = new TextView(act);
                modeTitle.setText(R.string.rc_display_mode_title);
                modeTitle.setTextSize(12.0F);
                modeTitle.setTextColor(act.getColor(R.color.connect_text_secondary));
                modeTitle.setPadding(act.dpToPx(16), act.dpToPx(8), act.dpToPx(16), act.dpToPx(4));
                root.addView(modeTitle);
                // The width is at least the tapped view's width, and otherwise 320dp capped at the
                // screen width minus 32dp. At density 2 on a 720px screen with a 500px view, this
                // gives max(500, min(640, 656)) = 640px.
                int minW = Math.max(view.getWidth(), Math.min(act.dpToPx(320),
						act.getResources().getDisplayMetrics().widthPixels - act.dpToPx(32)));
                // Any earlier popup is dismissed first, and the new one replaces it in
                // act.popupWindow, so the activity tracks a single popup.
                if (act.popupWindow != null) act.popupWindow.dismiss();
                // Focusable, with outside touches allowed and a transparent window background, so
                // a tap outside closes the popup. The root's drawable supplies the visible
                // background.
                PopupWindow popup = new PopupWindow(root, minW, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popup.setOutsideTouchable(true);
                popup.setElevation(12F * density);
                popup.setBackgroundDrawable(new ColorDrawable(0));
                popup.setOnDismissListener(new PopupDismissListener2(act, popup, (byte) 0));
                act.popupWindow = popup;
                // Virtual display is the default when nothing is stored for this key
                boolean virt = TextUtils.isEmpty(liveKey) ? true
						: act.getSharedPreferences("remote_display_mode", 0).getBoolean(liveKey, true);
                // Two rows are built, virtual (true) first and then physical (false). Each triple
                // holds the mode value, the title text and the help text.
                for (Triple spec : (List<Triple>) Arrays.asList(new Triple[]{
                        new Triple(Boolean.TRUE, R.string.rc_display_mode_virtual, R.string.rc_display_mode_virtual_help),
                        new Triple(Boolean.FALSE, R.string.rc_display_mode_physical, R.string.rc_display_mode_physical_help)})) {
                    boolean m = ((Boolean) spec.getFirst()).booleanValue();
                    int titleRes = ((Number) spec.getSecond()).intValue();
                    int helpRes = ((Number) spec.getThird()).intValue();
                    LinearLayout row = new LinearLayout(act);
                    row.setOrientation(LinearLayout.VERTICAL);
                    row.setClickable(true);
                    row.setFocusable(true);
                    TypedValue outValue = new TypedValue();
                    act.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    row.setBackgroundResource(outValue.resourceId);
                    row.setPadding(act.dpToPx(16), act.dpToPx(10), act.dpToPx(16), act.dpToPx(10));
                    TextView titleTV = new TextView(act);
                    // The row whose mode equals the current one gets a check mark and the accent
                    // colour.
                    titleTV.setText((m == virt ? "\u2713 " : "") + act.getString(titleRes));
                    titleTV.setTextSize(15.0F);
                    titleTV.setTextColor(Color.parseColor(m == virt ? "#168FE3" : "#111114"));
                    titleTV.setTypeface(Typeface.DEFAULT_BOLD);
                    row.addView(titleTV);
                    TextView helpTV = new TextView(act);
                    helpTV.setText(helpRes);
                    helpTV.setTextSize(12.5F);
                    helpTV.setTextColor(Color.parseColor("#6B6B75"));
                    helpTV.setPadding(0, act.dpToPx(3), 0, 0);
                    // Phrase-based line breaking exists only from API 33, so older versions keep
                    // the default breaking.
                    if (Build.VERSION.SDK_INT >= 33) {
                        helpTV.setLineBreakWordStyle(LineBreakConfig.LINE_BREAK_WORD_STYLE_PHRASE);
                    }
                    row.addView(helpTV);
                    // Picking a mode stores it for this host, closes the popup and relabels the
                    // anchor.
                    row.setOnClickListener(v -> {
                        act.getSharedPreferences("remote_display_mode", 0).edit().putBoolean(liveKey, m).apply();
                        popup.dismiss();
                        ConnectActivity.updateDisplayModeLabel(act, liveKey, anchor);
                    });
                    root.addView(row);
                }
                // Positioning is posted to the view's message queue, so it runs on the UI thread
                // after this click returns.
                view.post(new PopupPositionTask(act, popup, view, (byte) 0));
                break;
            case 2:
                DeckProfileSummary profileSummary = (DeckProfileSummary) first;
                DeckLayoutMessage layoutMessage = (DeckLayoutMessage) second;
                DeckActivity activity = (DeckActivity) third;
                // Intrinsics.areEqual also handles null ids.
                boolean equal = Intrinsics.areEqual(profileSummary.getId(), layoutMessage.getProfileId());
                // Only send a profile switch when a different profile was picked
                if (!equal) {
                    // Nothing is sent unless the signaling client exists and is connected, but the
                    // popup below is dismissed in every case.
                    SignalingClient client = activity.connection;
                    if (client != null) {
                        String profileId = profileSummary.getId();
                        if (client.connected) {
                            String message;
                            try {
                                // Builds {"profileId": id}. A JSONException is rethrown unchecked
                                // through sneakyThrow.
                                message = new JSONObject().put("profileId", profileId).toString();
                            } catch (JSONException e) {
                                throw sneakyThrow(e);
                            }
                            try {
                                // Send task kind 6 runs on the client's executor. Anything thrown
                                // by the submit is swallowed, so the menu still closes.
                                SendMessageTask sendTask = new SendMessageTask(client, message, (byte) 6);
                                client.executor.execute(sendTask);
                            } catch (Throwable e) { // ignore
                            }
                        }
                    }
                }
                PopupWindow menu = activity.popup;
                if (menu != null) menu.dismiss();
                break;

            default:
                KeyProfileUi ui = (KeyProfileUi) first;
                KeyProfile profile = (KeyProfile) second;
                ValueBox box = (ValueBox) third;

                // The dialog opens with the profile's current name, and the listener shares the
                // same box.
                ui.showEditDialog(profile.name, new ProfileStoreListener(box, (byte) 0));
        }
    }

    /**
     * Every action other than 1 can only be built here. The arguments follow the field order, with
     * the action last.
     */
    public ConnectMenuClickListener(Object first, Object second, Object third, byte action) {
        super();
        this.action = action;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
