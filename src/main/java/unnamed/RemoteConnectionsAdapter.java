/*
 * Feeds a RecyclerView from one shared item list in one of two modes fixed by the constructor. The
 * filter field holds a Function2 row binder in mode 0 and a FunctionDispatcher used as a Function1
 * test in mode 1. In mode 1 both getItemCount and onBindViewHolder filter the full list again on
 * every call, so an adapter position indexes the filtered list and the test must answer the same
 * way in both. Each bound row gets a ClickDispatcher holding this adapter, the item and code 8 or
 * 9.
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

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import net.obvolia.anydisplay.nogms.R;

/**
 * With viewType 0, every item is a RemoteDevice row, finished by the filter (a row binder). With
 * viewType 1, only items the filter accepts are shown, as DiscoveredHost entries. A click hands
 * the item to predicate.
 */
public final class RemoteConnectionsAdapter extends RecyclerView.Adapter<ConfigHolder> {
    /**
     * Kept as passed, not copied, so changes made to the list elsewhere show up on the next count
     * or bind.
     */
    public final List items;
    public final Object filter;
    public final Function1 predicate;
    public final byte viewType;

    public RemoteConnectionsAdapter(ArrayList items, Function2 filter, Function1 predicate) {
        super();
        this.viewType = 0;
        this.items = items;
        this.filter = filter;
        this.predicate = predicate;
    }

    public RemoteConnectionsAdapter(ArrayList items, Function1 predicate) {
        this.viewType = 1;
        this.items = items;
        // Mode 1 builds its own filter from dispatcher code 9 instead of taking one from the
        // caller.
        this.filter = new FunctionDispatcher((byte)9);
        this.predicate = predicate;
    }

    @Override
    public final int getItemCount() {
        switch(viewType) {
            case 0: return this.items.size();
            default: {
                Function1 p = (Function1)this.filter;
                int count = 0;
                if (!this.items.isEmpty()) {
                    Iterator iterator = this.items.iterator();
                    while(iterator.hasNext()) {
                        Object item = iterator.next();
                        // The count goes negative only after passing Integer.MAX_VALUE, which is
                        // reported as an overflow instead of returning a wrong size.
                        if ((Boolean)p.invoke(item) && ++count < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                }
                return count;
            }
        }
    }

    @Override
    public final void onBindViewHolder(ConfigHolder holder, int position) {
        switch(viewType) {
            case 0: {
                RemoteDevice device = (RemoteDevice)this.items.get(position);
                View view = holder.itemView;
                Context ctx = view.getContext();
                RowViews binding = holder.config;
                // Lower-casing with Locale.ROOT keeps the icon and colour keys the same under any
                // device locale.
                String type = device.platform.toLowerCase(Locale.ROOT);
                String name = device.deviceName;
                boolean online = device.online;
                String statusText = ctx.getString(online ? R.string.rc_online : R.string.rc_offline);
                // Status text and requirement row start hidden; the binder is invoked after them,
                // so it can show or change either for a given device.
                binding.statusText.setVisibility(View.GONE);
                binding.iconView.setImageResource(PlatformStyle.iconFor(type));
                binding.iconView.setImageTintList(ColorStateList.valueOf(PlatformStyle.colorFor(type)));
                binding.nameText.setText(name);
                // Offline devices are drawn at 55% opacity; the explicit 1.0 for online ones
                // matters because recycled views keep their old alpha.
                view.setAlpha(online ? 1.0F : 0.55F);
                binding.requirementRow.setVisibility(View.GONE);
                ((Function2)this.filter).invoke(binding, device);
                view.setContentDescription(name +", "+ statusText);
                view.setOnClickListener(new ClickDispatcher((Object)this, (Object)device, (byte)8));
                break;
            }
            default: {
                View view = holder.itemView;
                RowViews binding = holder.config;
                Function1 p = (Function1)this.filter;
                List items = this.items;
                // Refiltering costs a pass over all items per bind; position must lie below the
                // filtered count, or get throws.
                ArrayList filtered = new ArrayList();
                for (Object item : items) {
                    if ((Boolean)p.invoke(item)) {
                        filtered.add(item);
                    }
                }
                DiscoveredHost item  = (DiscoveredHost)(filtered.get(position));
                binding.nameText.setText(item.name);
                String iconKey = item.platform;
                // A missing platform falls back to an empty key for the icon and colour lookups.
                String iconName = "";
                if (iconKey != null) {
                    iconName = iconKey.toLowerCase(Locale.ROOT);
                }
                // The address wins if present. Otherwise, for example, host "tv" with port 3
                // shows "tv:3", and a zero or negative port shows the online string.
                binding.statusText.setText(item.address != null
                    ? item.address
                    : item.port > 0
                        ? (item.host +":"+ item.port)
                        : view.getContext().getString(R.string.rc_online_external));
                binding.iconView.setImageResource(PlatformStyle.iconFor(iconName));
                binding.iconView.setImageTintList(ColorStateList.valueOf(PlatformStyle.colorFor(iconName)));
                // The licence badge is always hidden in this mode.
                binding.licenseBadge.setVisibility(View.GONE);
                view.setOnClickListener(new ClickDispatcher((Object)this, (Object)item, (byte)9));
                break;
            }
        }
    }

    @Override
    public final ConfigHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Both view types inflate the same row layout.
        RowViews binding = RowViews.inflate(LayoutInflater.from(parent.getContext()), parent);
        return new ConfigHolder(binding);
    }
}
