/*
 * Accessibility delegate for a RecyclerView: after the base handling, it forwards event setup,
 * node info and actions to the view's layout manager. Each forwarding step is skipped when L()
 * returns true or no layout manager is attached. The constructor also creates an
 * ItemAccessibilityDelegate that holds a reference to this delegate.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewAccessibilityDelegate extends AccessibilityDelegateWrapper {
    public final RecyclerView recyclerView;
    public final ItemAccessibilityDelegate itemDelegate;

    public RecyclerViewAccessibilityDelegate(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.itemDelegate = new ItemAccessibilityDelegate(this);
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        // Event setup is forwarded only when the host is itself a RecyclerView; the layout manager
        // is taken from host, while L() is checked on the stored view.
        if ((host instanceof RecyclerView) && !this.recyclerView.L()) {
            RecyclerView recyclerView = (RecyclerView) host;
            if (recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().onInitializeAccessibilityEvent(event);
            }
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, NodeInfoWrapper info) {
        // Base node info is filled in first on the unwrapped info; the layout manager then adds to
        // the wrapper, passing the c and h0 fields of its own recycler view.
        originalDelegate.onInitializeAccessibilityNodeInfo(host, info.unwrapped);
        RecyclerView recyclerView = this.recyclerView;
        if (!recyclerView.L() && recyclerView.getLayoutManager() != null) {
            LayoutManager layoutManager = recyclerView.getLayoutManager();
            RecyclerView recyclerView2 = layoutManager.recyclerView;
            layoutManager.onInitializeAccessibilityNodeInfo(recyclerView2.c, recyclerView2.h0, info);
        }
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        // The base delegate gets the first chance; the layout manager is asked only if the base
        // returns false, and the method returns false when forwarding is skipped.
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView.L() || recyclerView.getLayoutManager() == null) {
            return false;
        }
        LayoutManager layoutManager = recyclerView.getLayoutManager();
        RecyclerView recyclerView2 = layoutManager.recyclerView;
        return layoutManager.performAccessibilityAction(recyclerView2.c, recyclerView2.h0, action, args);
    }
}
