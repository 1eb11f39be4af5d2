/*
 * Binds two kinds of connection rows into the same RowViews layout, and the constructor used fixes
 * the kind. Kind 0 binds RemoteDevice entries one to one by position. Kind 1 shows a filtered
 * subset of DiscoveredHost entries, so getItemCount and onBindViewHolder each run the same test
 * over the whole list and must agree on its order. Each bound row gets an icon and tint from
 * PlatformStyle and a KeyClickListener that carries the adapter and the row's item.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.obvolia.anydisplay.ConnectActivity;
import net.obvolia.anydisplay.nogms.R;

/**
 * Adapter for two device lists: kind 0 shows every RemoteDevice in [items]; kind 1 shows only the
 * DiscoveredHost entries that [renderer] accepts.
 */
public final class ConnectionListAdapter extends ServerAdapter {

    /**
     * 0 selects the RemoteDevice list and 1 the filtered host list; each switch below treats any
     * value other than 0 as kind 1.
     */
    public final byte kind;
    /**
     * Raw, unfiltered list: in kind 1 a position indexes the accepted subset, not this list.
     */
    public final List items;
    /**
     * In kind 1 this holds the ActionHandler built by the constructor and is cast to BackAction as
     * the row predicate; in kind 0 it is the ItemRenderer whose extra hook decorates each row.
     */
    public final AdapterCallback renderer;
    public final BackAction filter;

    public ConnectionListAdapter(ArrayList items, BackAction keep) {
        this.kind = 1;
        this.items = items;
        this.renderer = new ActionHandler((byte) 9);
        this.filter = keep;
    }

    public ConnectionListAdapter(ArrayList items, ItemRenderer renderer, DeviceAction action) {
        this.kind = 0;
        this.items = items;
        this.renderer = renderer;
        this.filter = action;
    }

    @Override
    public final int getItemCount() {
        List items = this.items;
        switch (kind) {
            case 0:
                return items.size();
            default: {
                // only the entries accepted by the renderer are shown
                BackAction keep = (BackAction) renderer;
                int n = 0;
                if (!items.isEmpty()) {
                    Iterator it = items.iterator();
                    while (it.hasNext()) {
                        // The pre-increment makes n negative only after Integer.MAX_VALUE matches,
                        // and that wrap is thrown instead of returned as a wrong count.
                        if ((Boolean) keep.test(it.next()) && ++n < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                }
                return n;
            }
        }
    }

    @Override
    public final ConfigBase onCreateViewHolder(ViewGroup parent) {
        switch (kind) {
            case 0:
                // Both kinds inflate the same row views and differ only in holder type, which
                // onBindViewHolder casts back to.
                return new DeviceViewHolder(RowViews.inflate(LayoutInflater.from(parent.getContext()), parent));
            default: {
                RowViews views = RowViews.inflate(LayoutInflater.from(parent.getContext()), parent);
                return new HostViewHolder(views);
            }
        }
    }

    @Override
    public final void onBindViewHolder(ConfigBase holder, int position) {
        AdapterCallback renderer = this.renderer;
        List items = this.items;
        switch (kind) {
            case 0: {
                DeviceViewHolder h = (DeviceViewHolder) holder;
                RemoteDevice item = (RemoteDevice) items.get(position);
                View row = h.itemView;
                Context ctx = row.getContext();
                // Locale.ROOT keeps the PlatformStyle lookup key the same on every device locale.
                String platform = item.platform.toLowerCase(Locale.ROOT);
                RowViews c = h.source;
                TextView title = c.label;
                ImageView meta = c.icon;
                String name = item.name;
                title.setText(name);
                boolean online = item.online;
                String statusText = ctx.getString(online ? R.string.rc_online : R.string.rc_offline);
                c.detail.setVisibility(View.GONE);
                boolean flag = ConnectActivity.permissionRequested;
                meta.setImageResource(PlatformStyle.iconFor(platform));
                meta.setImageTintList(ColorStateList.valueOf(PlatformStyle.colorFor(platform)));
                // Offline devices stay listed but are drawn at 55% opacity.
                row.setAlpha(online ? 1.f : 0.55f);
                // Detail and badge are hidden before the renderer's extra hook runs, so whatever
                // that hook sets on the row is what stays.
                c.badge.setVisibility(View.GONE);
                ((ItemRenderer) renderer).extra(c, item);
                // The online/offline string is used only here, in the accessibility text.
                row.setContentDescription(name + ", " + statusText);
                row.setOnClickListener(new KeyClickListener(this, item, (byte) 7));
                return;
            }
            default: {
                HostViewHolder h = (HostViewHolder) holder;
                View row = h.itemView;
                RowViews c = h.source;
                BackAction keep = (BackAction) renderer;
                // Rebuilt on each bind with the same test and order as getItemCount, so position 3
                // means the fourth accepted entry.
                ArrayList visible = new ArrayList();
                for (Object o : items) {
                    if ((Boolean) keep.test(o)) {
                        visible.add(o);
                    }
                }
                DiscoveredHost item = (DiscoveredHost) visible.get(position);
                TextView title = c.label;
                ImageView meta = c.icon;
                title.setText(item.name);
                String platformName = item.platform;
                // A null platform becomes the empty key, so PlatformStyle is never passed null.
                String platform = platformName != null ? platformName.toLowerCase(Locale.ROOT) : null;
                if (platform == null) {
                    platform = "";
                }
                TextView detail = c.detail;
                String address = item.address;
                if (address == null) {
                    int port = item.port;
                    if (port > 0) {
                        address = item.host + ":" + port;
                    } else {
                        address = row.getContext().getString(R.string.rc_online_external);
                    }
                }
                detail.setText(address);
                boolean flag = ConnectActivity.permissionRequested;
                meta.setImageResource(PlatformStyle.iconFor(platform));
                meta.setImageTintList(ColorStateList.valueOf(PlatformStyle.colorFor(platform)));
                // Host rows hide the indicator, while device rows hide detail and badge.
                c.indicator.setVisibility(View.GONE);
                row.setOnClickListener(new KeyClickListener(this, item, (byte) 8));
                return;
            }
        }
    }
}
