/*
 * Handles five kinds of click, chosen by kind, and reads four untyped slots whose meaning depends
 * on that kind. Kind 0 opens a popup listing connection routes and gives each row a kind 1
 * listener. Kind 1 applies the chosen route or reports it unavailable. Kind 2 asks before deleting
 * a key profile, kind 3 waits for a key press to map, and any other kind opens a menu for choosing
 * a key profile.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.nogms.R;

public final class MultiActionClickListener implements View.OnClickListener {
    public final byte kind;
    /**
     * The slots are cast in onClick per kind; a wrong type throws ClassCastException on the click,
     * not at construction.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public MultiActionClickListener(final Object first, final Object second, final Object third, final Object fourth, final byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            case 0: {
                // Kind 0 slots: the adapter, the routes to list, the computer group whose row was
                // tapped, and that row's views.
                final LocalDeviceAdapter localDeviceAdapter = (LocalDeviceAdapter)this.first;
                final ArrayList<LocalRoute> list = (ArrayList<LocalRoute>)this.second;
                final DeviceGroup scope = (DeviceGroup)this.third;
                final RowViews rowViews = (RowViews)this.fourth;
                view.getClass();
                // A picked route becomes the user's transport for this computer, and its row is
                // bound again.
                final Function1 callback = picked -> {
                    localDeviceAdapter.selectedByKey.put(scope.name, ((LocalRoute) picked).transport);
                    localDeviceAdapter.userSelectedKeys.add(scope.name);
                    final int position = localDeviceAdapter.items.indexOf(scope);
                    if (position >= 0) {
                        localDeviceAdapter.notifyItemChanged(position);
                    }
                    return Unit.INSTANCE;
                };
                final LinearLayout linearLayout = new LinearLayout(view.getContext());
                // Orientation 1 is LinearLayout.VERTICAL, so options stack top to bottom.
                linearLayout.setOrientation(1);
                linearLayout.setBackground(view.getContext().getDrawable(R.drawable.bg_connection_dropdown_popup));
                // 12 dp converted to pixels with the display density.
                linearLayout.setElevation(12.0f * linearLayout.getResources().getDisplayMetrics().density);
                // The popup is at least 220 dp wide. At density 2, a 500 px anchor keeps 500, but
                // a 300 px anchor is widened to 440.
                final int max = Math.max(view.getWidth(), (int)(view.getResources().getDisplayMetrics().density * 220.0f));
                final ConnectActivity activity = localDeviceAdapter.activity;
                // The activity keeps one popup at a time, so any popup still open is dismissed
                // before the new one is made.
                final PopupWindow connectionMethodPopup = activity.popupWindow;
                if (connectionMethodPopup != null) {
                    connectionMethodPopup.dismiss();
                }
                // -2 is WRAP_CONTENT for the height; true makes the popup focusable.
                final PopupWindow menuPopup = new PopupWindow(linearLayout, max, -2, true);
                menuPopup.setOutsideTouchable(true);
                menuPopup.setElevation(12.0f * view.getResources().getDisplayMetrics().density);
                // A transparent background drawable lets the layout's own rounded background show
                // while the popup still has a background set.
                menuPopup.setBackgroundDrawable(new ColorDrawable(0));
                menuPopup.setOnDismissListener((PopupWindow.OnDismissListener)new PopupDismissListener2(activity, menuPopup, (byte)1));
                // Stored so the next click, and the dismiss listener set above, can find this
                // popup.
                activity.popupWindow = menuPopup;
                for (final LocalRoute route : list) {
                    final View inflate = LayoutInflater.from(view.getContext()).inflate(R.layout.item_connection_method_option, linearLayout, false);
                    final TextView textView = (TextView)inflate.findViewById(R.id.textConnectionMethod);
                    final Function1 transportLabel = localDeviceAdapter.transportLabel;
                    final Transport transport = route.transport;
                    final boolean available = route.available;
                    textView.setText((CharSequence)transportLabel.invoke(transport));
                    // Unavailable routes are dimmed to 55% opacity and show their unavailable
                    // label (8 is GONE, 0 is VISIBLE). They are still clickable, so kind 1 can
                    // explain why they can't be picked.
                    textView.setAlpha(available ? 1.0f : 0.55f);
                    ((TextView)inflate.findViewById(R.id.textConnectionUnavailable)).setVisibility(available ? 8 : 0);
                    // Each row gets its own kind 1 listener holding the route, the shared
                    // callback, this popup and the anchor view.
                    inflate.setOnClickListener((View.OnClickListener)new MultiActionClickListener(route, callback, menuPopup, view, (byte)1));
                    linearLayout.addView(inflate);
                }
                // Positioning is posted to the view's message queue instead of done inline.
                view.post((Runnable)new PopupPositionTask(activity, menuPopup, view, (byte)1));
                break;
            }
            case 1: {
                final LocalRoute localRoute = (LocalRoute)this.first;
                final Function1 callback = (Function1)this.second;
                final PopupWindow popupWindow = (PopupWindow)this.third;
                final View view2 = (View)this.fourth;
                // An available route is handed to the callback and then the popup closes. An
                // unavailable one only shows a short snackbar (-1 is LENGTH_SHORT) and leaves the
                // popup open.
                if (localRoute.available) {
                    callback.invoke(localRoute);
                    popupWindow.dismiss();
                    break;
                }
                Snackbar.make(view2, R.string.connection_method_unavailable, -1).show();
                break;
            }
            case 2: {
                final KeyProfileUi keyProfileUi = (KeyProfileUi)this.first;
                final Ref.BooleanRef connectionState = (Ref.BooleanRef)this.second;
                final String s = (String)this.third;
                final Dialog dialog = (Dialog)this.fourth;
                // Kind 2 slots: the profile UI, a shared boolean ref, a profile string and the
                // dialog it came from. Cancel does nothing; the delete button hands all four to
                // ProfileDeleteListener.
                final AlertDialog.Builder builder = new AlertDialog.Builder(keyProfileUi.activity);
                builder.setTitle(R.string.key_profile_delete_title);
                builder.setMessage(R.string.key_profile_delete_message);
                builder.setNegativeButton(R.string.key_profile_cancel, null);
                final ProfileDeleteListener deleteListener = new ProfileDeleteListener(connectionState, keyProfileUi, s, dialog);
                builder.setPositiveButton(R.string.key_profile_delete, deleteListener);
                builder.create().show();
                break;
            }
            case 3: {
                final KeyProfileUi keyProfileUi2 = (KeyProfileUi)this.first;
                final ValueBox valueBox = (ValueBox)this.second;
                final String s2 = (String)this.third;
                final ValueBox valueBox2 = (ValueBox)this.fourth;
                view.getClass();
                // Kind 3 shows a prompt whose key listener captures the next key press. The
                // neutral button lets the user pick a key from a list instead.
                final AlertDialog.Builder builder2 = new AlertDialog.Builder(keyProfileUi2.activity);
                builder2.setTitle(R.string.key_mapping_press_title);
                builder2.setMessage(R.string.key_mapping_press_hint);
                builder2.setNegativeButton(R.string.key_profile_cancel, null);
                final DialogClickListener pickFromList = new DialogClickListener(valueBox, view, (byte)2);
                builder2.setNeutralButton(R.string.key_mapping_pick_from_list, pickFromList);
                final Dialog showWhenUnlocked = builder2.create();
                showWhenUnlocked.setOnKeyListener(new KeyCaptureListener(keyProfileUi2, s2, valueBox2));
                showWhenUnlocked.show();
                break;
            }
            default: {
                final KeyProfileUi keyProfileUi3 = (KeyProfileUi)this.first;
                final String s3 = (String)this.second;
                final KeyProfile keyProfile = (KeyProfile)this.third;
                final ValueBox valueBox3 = (ValueBox)this.fourth;
                // Default kind: the first option clears the profile and is checked when none is
                // set. Each loaded profile follows and is checked when its id equals the current
                // one's; with no current profile that comparison is against null.
                final OptionMenu menu = new OptionMenu(keyProfileUi3.activity);
                menu.setHeader(keyProfileUi3.osLabel(s3));
                final String string = keyProfileUi3.activity.getString(R.string.key_profile_use_none);
                string.getClass();
                menu.addOption(string, keyProfile == null, new ProfileChoiceListener(keyProfileUi3, s3, null, valueBox3));
                for (final KeyProfile keyProfile2 : (List<KeyProfile>)keyProfileUi3.loadProfiles().profiles) {
                    menu.addOption(keyProfile2.name, Intrinsics.areEqual((keyProfile != null) ? keyProfile.id : null, keyProfile2.id), new ProfileChoiceListener(keyProfileUi3, s3, keyProfile2, valueBox3));
                }
                view.getClass();
                menu.show(view);
                break;
            }
        }
    }
}
