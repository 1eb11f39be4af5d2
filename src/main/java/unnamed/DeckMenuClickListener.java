/*
 * One click handler shared by several deck controls, where the action byte picks the behaviour.
 * Action 0 sends "next" and any value from 3 up sends "previous" through the activity's
 * SignalingClient, action 2 closes the deck, and action 1 builds a profile menu in a PopupWindow.
 * The menu lists every profile in the current DeckLayoutMessage and marks the one whose id matches
 * the message's profileId. A click on a row goes to a ConnectMenuClickListener. The open popup is
 * kept in the activity's popup field, so opening a new menu dismisses the old one, and closing it
 * clears the field.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import net.obvolia.anydisplay.DeckActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.DeckLayoutMessage;
import net.obvolia.anydisplay.protocol.DeckProfileSummary;

public final class DeckMenuClickListener implements View.OnClickListener {
    /**
     * 0 is next, 1 is the profile menu, 2 is close, and any other value is previous.
     */
    public final byte action;
    public final DeckActivity activity;

    public DeckMenuClickListener(DeckActivity deckActivity, byte action) {
        this.action = action;
        this.activity = deckActivity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                // Commands are sent only while the activity's loading flag is set and a connection
                // exists; otherwise the click is ignored without any feedback.
                if (activity.loading) {
                    SignalingClient client = activity.connection;
                    if (client != null) {
                        client.sendTarget("next");
                    }
                }
                break;
            case 1:
                DeckActivity deckActivity = activity;
                DeckLayoutMessage deckLayoutMessage = deckActivity.layoutMessage;
                // The menu needs a layout message with at least one profile, and the loading flag
                // must be set. If not, the click does nothing.
                if (deckLayoutMessage != null && !deckLayoutMessage.getProfiles().isEmpty() && deckActivity.loading) {
                    PopupWindow popup = deckActivity.popup;
                    if (popup != null) {
                        popup.dismiss();
                    }
                    // The popup is 280dp wide but never wider than the screen minus 40dp. For
                    // example, at density 2 on a 500px-wide screen, the width is min(560, 420) =
                    // 420px.
                    int minimum = Math.min(deckActivity.dp(280), deckActivity.getResources().getDisplayMetrics().widthPixels - deckActivity.dp(40));
                    LinearLayout root = new LinearLayout(deckActivity);
                    root.setOrientation(LinearLayout.VERTICAL);
                    root.setPadding(deckActivity.dp(8), deckActivity.dp(10), deckActivity.dp(8), deckActivity.dp(8));
                    root.setBackground(deckActivity.getDrawable(R.drawable.bg_deck_profile_menu));
                    root.setElevation(deckActivity.dp(12));

                    TextView header = new TextView(deckActivity);
                    header.setText(deckActivity.getString(R.string.deck_profiles));
                    header.setTextColor(Color.parseColor("#777B86"));
                    header.setTextSize(12.0f);
                    header.setPadding(deckActivity.dp(12), deckActivity.dp(2), deckActivity.dp(12), deckActivity.dp(8));
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the menu's
                    // width and is as tall as its text.
                    root.addView(header, new LinearLayout.LayoutParams(-1, -2));

                    View divider = new View(deckActivity);
                    divider.setBackgroundColor(Color.parseColor("#ECEEF3"));
                    root.addView(divider, new LinearLayout.LayoutParams(-1, deckActivity.dp(1)));
                    DeckProfileSummary deckProfileSummary = (DeckProfileSummary) CollectionsKt.firstOrNull(deckLayoutMessage.getProfiles());
                    // The first profile's id is found once here; rows with this id skip the
                    // cached-icon lookup below.
                    String id = deckProfileSummary != null ? deckProfileSummary.getId() : null;
                    for (DeckProfileSummary deckProfileSummary2 : deckLayoutMessage.getProfiles()) {
                        // Objects.equals also treats two null ids as a match, so a profile without
                        // an id is marked selected when the layout's profileId is null.
                        boolean selected = Objects.equals(deckProfileSummary2.getId(), deckLayoutMessage.getProfileId());
                        LinearLayout row = new LinearLayout(deckActivity);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        // 16 is Gravity.CENTER_VERTICAL, which centres the icon, name and check
                        // label vertically in the 52dp row.
                        row.setGravity(16);
                        row.setMinimumHeight(deckActivity.dp(52));
                        row.setPadding(deckActivity.dp(10), 0, deckActivity.dp(10), 0);
                        // Rows that are not selected get a transparent ColorDrawable, so only the
                        // selected row shows a highlight.
                        row.setBackground(selected ? deckActivity.getDrawable(R.drawable.bg_deck_profile_selected) : new ColorDrawable(0));
                        row.setClickable(true);
                        row.setContentDescription(deckProfileSummary2.getName());
                        ImageView iconView = new ImageView(deckActivity);
                        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        GradientDrawable gradient = new GradientDrawable();
                        gradient.setShape(GradientDrawable.OVAL);
                        gradient.setColor(Color.parseColor("#E9E5FF"));
                        iconView.setBackground(gradient);
                        // The first profile always uses the default icon.
                        DeckProfileSummary nonFirstProfile = Objects.equals(deckProfileSummary2.getId(), id) ? null : deckProfileSummary2;
                        Bitmap icon = null;
                        // The icon bitmap is looked up in iconCache by the profile's icon hash. A
                        // first profile, a null hash or a cache miss all lead to the tinted
                        // default icon.
                        if (nonFirstProfile != null) {
                            String hash = nonFirstProfile.getIconHash();
                            if (hash != null) {
                                icon = deckActivity.iconCache.get(hash);
                            }
                        }
                        // A real bitmap gets 5dp padding inside the 32dp circle, and the default
                        // vector gets 8dp, so the bitmap is drawn larger.
                        if (icon != null) {
                            iconView.setImageBitmap(icon);
                            iconView.setPadding(deckActivity.dp(5), deckActivity.dp(5), deckActivity.dp(5), deckActivity.dp(5));
                        } else {
                            iconView.setImageResource(R.drawable.ic_deck_profile);
                            iconView.setColorFilter(Color.parseColor("#6C5CE7"));
                            iconView.setPadding(deckActivity.dp(8), deckActivity.dp(8), deckActivity.dp(8), deckActivity.dp(8));
                        }
                        row.addView(iconView, new LinearLayout.LayoutParams(deckActivity.dp(32), deckActivity.dp(32)));
                        TextView name = new TextView(deckActivity);
                        name.setText(deckProfileSummary2.getName());
                        name.setTextColor(Color.parseColor("#25262B"));
                        name.setTextSize(15.0f);
                        name.setMaxLines(1);
                        name.setEllipsize(TextUtils.TruncateAt.END);
                        name.setPadding(deckActivity.dp(12), 0, deckActivity.dp(8), 0);
                        // Width 0 with weight 1 gives the name all the space left after the icon
                        // and the optional check label; a long name is cut to one line with an
                        // ellipsis.
                        row.addView(name, new LinearLayout.LayoutParams(0, -2, 1.0f));
                        if (selected) {
                            TextView check = new TextView(deckActivity);
                            check.setText(deckActivity.getString(R.string.deck_profile_selected));
                            check.setTextColor(Color.parseColor("#6C5CE7"));
                            check.setTextSize(12.0f);
                            check.setTypeface(Typeface.DEFAULT_BOLD);
                            row.addView(check, new LinearLayout.LayoutParams(-2, -2));
                        }
                        // Code 2 makes the row listener act on this profile, with the layout
                        // message and activity passed along.
                        row.setOnClickListener(new ConnectMenuClickListener(deckProfileSummary2, deckLayoutMessage, deckActivity, (byte) 2));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, deckActivity.dp(52));
                        lp.topMargin = deckActivity.dp(4);
                        root.addView(row, lp);

                    }
                    // A focusable popup, together with outside touches enabled below, lets a tap
                    // outside the menu or the back key dismiss it.
                    PopupWindow popupWindow = new PopupWindow(root, minimum, -2, true);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setElevation(deckActivity.dp(12));
                    // A dismissed menu is forgotten, so the next open does not dismiss it again.
                    popupWindow.setOnDismissListener(() -> deckActivity.popup = null);
                    deckActivity.popup = popupWindow;
                    DeckBinding binding = deckActivity.binding;
                    if (binding != null) {
                        View anchor = binding.profileAnchor;
                        // The x offset of anchor width minus popup width lines up the popup's
                        // right edge with the anchor's right edge. For example, a 100px anchor and
                        // a 420px popup give -320px; the menu sits 8dp below the anchor.
                        popupWindow.showAsDropDown(anchor, anchor.getWidth() + -minimum, deckActivity.dp(8));
                    } else {
                        // This Kotlin intrinsic throws, so the following throw is never reached;
                        // the popup is not shown in that case.
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
                break;
            case 2:
                DeckActivity deckActivity2 = activity;
                deckActivity2.closeDeck();
                break;
            // The default covers action 3 and every other value not matched above.
            default:
                if (activity.loading) {
                    SignalingClient client2 = activity.connection;
                    if (client2 != null) {
                        client2.sendTarget("previous");
                    }
                }
                break;
        }
    }
}
