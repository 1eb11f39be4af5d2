/*
 * Fills each row of the nearby list from a DeviceGroup. It first removes duplicate routes, keeping
 * one per transport. It then settles which transport the row shows and stores it in selectedByKey,
 * where later clicks look it up. A compatibility check on the first usable route decides the
 * status text and whether the row is dimmed. In REMOTE mode the row opens the first available
 * route in the order Wi-Fi, USB, Wi-Fi Direct. In other modes it shows a transport selector and
 * opens the route of the stored transport.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.nogms.R;
import net.obvolia.anydisplay.protocol.AnyDisplayConstants;

/**
 * Adapter of the nearby list: one row per Scope, a computer reached over one or more routes. selectedByKey holds the transport used for each scope name. userSelectedKeys
 * marks the names whose choice came from the user.
 */
public final class LocalDeviceAdapter extends RecyclerView.Adapter<ConfigHolder> {
    public final ConnectActivity activity;
    /**
     * The rows, one DeviceGroup per position. getItemCount returns its size.
     */
    public final List items;
    /** Label of a route's transport. */
    public final Function1 transportLabel;
    /**
     * Receives the LocalRoute that a row's connect action or click picks.
     */
    public final ConnectEventHandler selector;
    /**
     * This map is keyed by scope name, not by scope object. Two scopes with the same name
     * therefore share one stored transport.
     */
    public final LinkedHashMap selectedByKey;
    /**
     * A name absent from this set makes onBindViewHolder discard its stored transport and choose
     * again.
     */
    public final LinkedHashSet userSelectedKeys;

    public LocalDeviceAdapter(ConnectActivity connectActivity, ArrayList arrayList, Function1 connectionOptionAction, ConnectEventHandler connectEventHandler) {
        arrayList.getClass();
        this.activity = connectActivity;
        this.items = arrayList;
        this.transportLabel = connectionOptionAction;
        this.selector = connectEventHandler;
        this.selectedByKey = new LinkedHashMap();
        this.userSelectedKeys = new LinkedHashSet();
    }

    /**
     * Returns the first route whose transport matches the one stored for the scope's name. It
     * throws NoSuchElementException if no route in the list has that transport.
     */
    public static final LocalRoute findSelectedRoute(ArrayList arrayList, LocalDeviceAdapter adapter, DeviceGroup scope) {
        for (Object obj : arrayList) {
            LocalRoute localRoute = (LocalRoute) obj;
            if (localRoute.transport == adapter.selectedByKey.get(scope.name)) {
                return localRoute;
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final ConfigHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConfigHolder(RowViews.inflate(LayoutInflater.from(parent.getContext()), parent));
    }

    @Override
    public final void onBindViewHolder(ConfigHolder configHolder, int i) {
        View view = configHolder.itemView;
        DeviceGroup scope = (DeviceGroup) this.items.get(i);
        ArrayList arrayList = scope.items;
        String str = scope.name;
        // Only the first route per transport is kept. Routes [WIFI a, USB b, WIFI c] become [WIFI
        // a, USB b], so c is never chosen, even if a is unavailable.
        HashSet hashSet = new HashSet();
        ArrayList arrayList2 = new ArrayList();
        for (Object obj : arrayList) {
            if (hashSet.add(((LocalRoute) obj).transport)) {
                arrayList2.add(obj);
            }
        }
        LinkedHashMap linkedHashMap = this.selectedByKey;
        Transport transport = (Transport) linkedHashMap.get(str);
        // A stored transport is only kept if the user picked it and it is still available.
        if (transport != null && !this.userSelectedKeys.contains(str)) {
            transport = null;
        }
        if (transport != null) {
            boolean stillAvailable = false;
            for (Object obj : arrayList2) {
                LocalRoute localRoute = (LocalRoute) obj;
                if (localRoute.transport == transport && localRoute.available) {
                    stillAvailable = true;
                    break;
                }
            }
            if (!stillAvailable) {
                transport = null;
            }
        }
        // The fallback is the first available route's transport, and failing that the first
        // route's. Routes [WIFI unavailable, USB available] give USB. CollectionsKt.first throws
        // on an empty list, so a scope with no routes cannot be bound.
        if (transport == null) {
            LocalRoute firstAvailable = null;
            for (Object obj : arrayList2) {
                LocalRoute localRoute = (LocalRoute) obj;
                if (localRoute.available) {
                    firstAvailable = localRoute;
                    break;
                }
            }
            if (firstAvailable != null) {
                transport = firstAvailable.transport;
            } else {
                transport = ((LocalRoute) CollectionsKt.first(arrayList2)).transport;
            }
        }
        // The resolved transport is written back on every bind, so findSelectedRoute and the click
        // listeners read the same value the row displays.
        linkedHashMap.put(str, transport);
        RowViews rowViews = configHolder.config;
        TextView textView = rowViews.actionButton;
        TextView textView2 = rowViews.nameText;
        TextView textView3 = rowViews.statusText;
        ImageView imageView = rowViews.iconView;
        TextView textView4 = rowViews.typeSelector;
        textView2.setText(str);
        String str2 = scope.key;
        // The key is lowercased with Locale.ROOT, so a mixed-case key picks the same icon and tint
        // on any device locale. A null key becomes an empty string.
        if (str2 != null) {
            str2 = str2.toLowerCase(Locale.ROOT);
            str2.getClass();
        }
        String str3 = "";
        if (str2 == null) {
            str2 = "";
        }
        imageView.setImageResource(PlatformStyle.iconFor(str2));
        imageView.setImageTintList(ColorStateList.valueOf(PlatformStyle.colorFor(str2)));
        LocalRoute localRoute3 = null;
        for (Object obj : arrayList2) {
            LocalRoute localRoute2 = (LocalRoute) obj;
            // The probe route is the first available route that has host info and no direct
            // device. Its HostInfo feeds the compatibility check. Without one, statusFor stays
            // null and no status text is shown.
            if (localRoute2.available && localRoute2.selection != null && localRoute2.directDevice == null) {
                localRoute3 = localRoute2;
                break;
            }
        }
        HostInfo probeRequest = localRoute3 != null ? localRoute3.selection : null;
        ConnectActivity connectActivity = this.activity;
        ConnectStatus statusFor = probeRequest != null ? Compatibility.check(connectActivity.mode, probeRequest.modules, probeRequest.isPro, probeRequest.supportsDeck) : null;
        // Only DECK_UNSUPPORTED shows a status line and dims the row to 0.55 alpha. Every other
        // status leaves the row at full opacity and is handed on to bindRowState.
        boolean z4 = statusFor == ConnectStatus.DECK_UNSUPPORTED;
        if (z4) {
            str3 = connectActivity.getString(R.string.deck_host_update_required);
        }
        str3.getClass();
        textView3.setText(str3);
        // Visibility 0 is VISIBLE and 8 is GONE, so an empty status takes no space.
        textView3.setVisibility(str3.length() > 0 ? 0 : 8);
        rowViews.root.setAlpha(z4 ? 0.55f : 1.0f);
        rowViews.controls.setVisibility(0);
        if (connectActivity.mode == ConnectMode.REMOTE) {
            // The route is chosen by transport priority. If only USB and Wi-Fi Direct are
            // available, USB wins. If nothing is available, the first deduplicated route is used.
            Iterator it4 = Arrays.asList(new Transport[]{Transport.WIFI, Transport.USB, Transport.WIFI_DIRECT}).iterator();
            LocalRoute preferredRoute = null;
            while (it4.hasNext()) {
                Transport transport2 = (Transport) it4.next();
                for (Object obj : arrayList2) {
                    LocalRoute localRoute4 = (LocalRoute) obj;
                    if (localRoute4.transport == transport2 && localRoute4.available) {
                        preferredRoute = localRoute4;
                        break;
                    }
                }
                if (preferredRoute != null) {
                    break;
                }
            }
            if (preferredRoute == null) {
                preferredRoute = (LocalRoute) CollectionsKt.first(arrayList2);
            }
            // The address is joined with the port from the anydisplay.host.port system property
            // when that holds an integer, and with CONTROL_PORT otherwise. With no probe route
            // there is no address.
            String describe = probeRequest != null ? AddressFormat.join(probeRequest.address, Integer.getInteger("anydisplay.host.port", AnyDisplayConstants.CONTROL_PORT)) : null;
            LocalRoute route = preferredRoute;
            // The action button is passed to bindRowState only when an address exists. Otherwise
            // bindRowState receives null for it.
            connectActivity.bindRowState(rowViews, statusFor, describe != null ? textView : null, () -> {
                this.selector.handle(route);
                return Unit.INSTANCE;
            });
            if (describe != null) {
                ConnectActivity.updateDisplayModeLabel(connectActivity, describe, textView);
                textView.setOnClickListener(new ConnectMenuClickListener(connectActivity, describe, textView));
            }
            connectActivity.layoutRowControls(rowViews, false);
            // The whole row opens the same priority route as the connect action. route is a final
            // copy so the lambdas can capture it.
            view.setOnClickListener(v -> this.selector.handle(route));
            return;
        }
        // Connect opens the route of the transport chosen for this computer.
        connectActivity.bindRowState(rowViews, statusFor, textView4, () -> {
            this.selector.handle(findSelectedRoute(arrayList2, this, scope));
            return Unit.INSTANCE;
        });
        // Outside REMOTE mode, the controls follow the activity's wideLayout flag instead of
        // always using the narrow arrangement.
        connectActivity.layoutRowControls(rowViews, connectActivity.wideLayout);
        if (statusFor == ConnectStatus.MODULE_REQUIRED) {
            view.setOnClickListener(new ActionClickListener(this, arrayList2, scope, (byte) 0));
        } else {
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        // The selector shows the label of the transport resolved above, produced by the
        // transportLabel function.
        textView4.setText((CharSequence) this.transportLabel.invoke(transport));
        // A tap on the selector goes to MultiActionClickListener, along with the deduplicated
        // routes, the scope and the row views.
        textView4.setOnClickListener(new MultiActionClickListener(this, arrayList2, scope, rowViews, (byte) 0));
        view.setOnClickListener(new ActionClickListener(this, arrayList2, scope, (byte) 1));
    }
}
