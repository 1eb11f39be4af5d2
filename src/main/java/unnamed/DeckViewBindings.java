/*
 * Groups the views of one deck key so they can be kept and passed together; the constructor only
 * stores them, and whoever creates it finds them in the layout.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of one deck key (layout item_deck_button). */
public final class DeckViewBindings {
    public final FrameLayout root;
    public final FrameLayout content;
    public final ImageView icon;
    public final ImageView lock;
    public final TextView label;
    public final View anchor;
    public final View gloss;
    public final TextView running;

    /**
     * icon and lock, and anchor and gloss, share types, so swapping either pair still compiles but
     * mislabels the views.
     */
    public DeckViewBindings(FrameLayout root, FrameLayout content, ImageView icon, ImageView lock, TextView label,
            View anchor, View gloss, TextView running) {
        this.root = root;
        this.content = content;
        this.icon = icon;
        this.lock = lock;
        this.label = label;
        this.anchor = anchor;
        this.gloss = gloss;
        this.running = running;
    }
}
