/*
 * Mutable holder of four int fields and one RecyclerView view holder, with no behaviour.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class SlotState {
    public int index;
    public int start;
    public int end;
    public int count;
    public RecyclerView.ViewHolder config;
}
