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

import net.obvolia.anydisplay.nogms.R;

/**
 * With viewType 0, every item is a device row. With viewType 1, only items the filter accepts are
 * shown, as external entries.
 */
public final class RemoteConnectionsAdapter extends DeviceListAdapter {
    public final List items;
    public final StatsBase filter;
    public final EventSink predicate;
    public final byte viewType;

    public RemoteConnectionsAdapter(ArrayList items, HitTester filter, ItemPredicate predicate) {
        super();
        this.viewType = 0;
        this.items = items;
        this.filter = filter;
        this.predicate = predicate;
    }

    /**
     * Here the filter acts as a predicate whose Boolean result decides which items are counted and
     * bound.
     */
    public RemoteConnectionsAdapter(ArrayList items, EventSink predicate) {
        this.viewType = 1;
        this.items = items;
        this.filter = (StatsBase)(new FunctionDispatcher((byte)9));
        this.predicate = predicate;
    }

    @Override
    public final int getItemCount() {
        switch(viewType) {
            case 0: return this.items.size();
            default: {
                EventSink p = (EventSink)this.filter;
                int count = 0;
                if (!this.items.isEmpty()) {
                    Iterator iterator = this.items.iterator();
                    while(iterator.hasNext()) {
                        Object item = iterator.next();
                        // count is incremented only for accepted items. Going past
                        // Integer.MAX_VALUE wraps negative and throws instead of returning a bad
                        // count.
                        if ((Boolean)p.accept(item) && ++count < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                }
                return count;
            }
        }
    }

    @Override
    public final void onBindViewHolder(ViewSnapshot holder, int position) {
        switch(viewType) {
            case 0: {
                DeviceViewHolder vh = (DeviceViewHolder)holder;
                DeviceInfo device = (DeviceInfo)this.items.get(position);
                View view = vh.itemView;
                Context ctx = view.getContext();
                RowBinding binding = vh.binding;
                // Locale.ROOT keeps the icon and tint lookup independent of the device language.
                String type = device.type.toLowerCase(Locale.ROOT);
                String name = device.name;
                boolean online = device.online;
                String statusText = ctx.getString(online ? R.string.rc_online : R.string.rc_offline);
                binding.statusText.setVisibility(View.GONE);
                binding.iconView.setImageResource(ColorResources.iconRes(type));
                binding.iconView.setImageTintList(ColorStateList.valueOf(ColorResources.tintColor(type)));
                binding.nameText.setText(name);
                // Offline devices are dimmed to 55% opacity.
                view.setAlpha(online ? 1.0F : 0.55F);
                binding.extraView.setVisibility(View.GONE);
                ((HitTester)this.filter).bind(binding, device);
                // statusText is hidden, so the online state reaches accessibility only through
                // this description.
                view.setContentDescription(name +", "+ statusText);
                view.setOnClickListener(new ClickDispatcher((Object)this, (Object)device, (byte)8));
                break;
            }
            default: {
                ExternalViewHolder vh = (ExternalViewHolder)holder;
                View view = vh.itemView;
                RowBinding binding = vh.binding;
                EventSink p = (EventSink)this.filter;
                List items = this.items;
                // The filtered list is rebuilt on every bind, and position indexes it. It must use
                // the same predicate as getItemCount.
                ArrayList filtered = new ArrayList();
                for (Object item : items) {
                    if ((Boolean)p.accept(item)) {
                        filtered.add(item);
                    }
                }
                ExternalEntry item  = (ExternalEntry)(filtered.get(position));
                binding.nameText.setText(item.title);
                String iconKey = item.iconKey;
                // A null iconKey looks up icon and tint with an empty name.
                String iconName = "";
                if (iconKey != null) {
                    iconName = iconKey.toLowerCase(Locale.ROOT);
                }
                // The subtitle wins if present. Otherwise, for example, name "tv" with count 3
                // shows "tv:3", and a zero or negative count shows the online string.
                binding.statusText.setText(item.subtitle != null
                    ? item.subtitle
                    : item.count > 0
                        ? (item.name +":"+ item.count)
                        : view.getContext().getString(R.string.rc_online_external));
                binding.iconView.setImageResource(ColorResources.iconRes(iconName));
                binding.iconView.setImageTintList(ColorStateList.valueOf(ColorResources.tintColor(iconName)));
                binding.badgeView.setVisibility(View.GONE);
                view.setOnClickListener(new ClickDispatcher((Object)this, (Object)item, (byte)9));
                break;
            }
        }
    }

    @Override
    public final ViewSnapshot onCreateViewHolder(ViewGroup parent) {
        switch(viewType) {
            case 0: {
                // Both view types inflate the same row layout and differ only in holder class.
                RowBinding binding = RowBinding.inflate(LayoutInflater.from(parent.getContext()), parent);
                return new DeviceViewHolder(binding);
            }
            default: {
                RowBinding binding = RowBinding.inflate(LayoutInflater.from(parent.getContext()), parent);
                return (ViewSnapshot)(new ExternalViewHolder(binding));
            }
        }
    }
}
