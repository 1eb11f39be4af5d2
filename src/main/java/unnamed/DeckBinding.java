/*
 * Holds the deck screen's views in one object, so the screen reads them as fields instead of
 * looking each one up. inflate builds the layout once and fills every field from the root by id.
 * The constructor only stores what it is given, in the order inflate passes it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.obvolia.anydisplay.nogms.R;

/**
 * Views of the deck screen (layout activity_deck). contentView is the root. topAnchor is the frame
 * holding the key grid (bottomAnchor); movableView, the page and feedback panel, sits under the
 * grid in portrait and at the bottom of the container in landscape.
 */
public final class DeckBinding {
    /**
     * Root of the inflated layout, and the only view not found by id.
     */
    public final LinearLayout contentView;
    public final LinearLayout topBar;
    public final ImageButton closeButton;
    public final TextView titleText;
    public final ImageView profileAnchor;
    public final FrameLayout container;
    public final FrameLayout topAnchor;
    public final RecyclerView bottomAnchor;
    public final LinearLayout movableView;
    public final ImageButton previousButton;
    public final TextView pageText;
    public final ImageButton nextButton;
    public final TextView statusText;
    public final TextView messageText;
    public final ProgressBar progress;

    /**
     * Arguments match by position. inflate passes its lookups in exactly this order, so reordering
     * either side silently swaps views of the same type, such as the ImageButtons or the
     * TextViews.
     */
    public DeckBinding(LinearLayout contentView, LinearLayout topBar, ImageButton closeButton, TextView titleText,
            ImageView profileAnchor, FrameLayout container, FrameLayout topAnchor, RecyclerView bottomAnchor,
            LinearLayout movableView, ImageButton previousButton, TextView pageText, ImageButton nextButton,
            TextView statusText, TextView messageText, ProgressBar progress) {
        this.contentView = contentView;
        this.topBar = topBar;
        this.closeButton = closeButton;
        this.titleText = titleText;
        this.profileAnchor = profileAnchor;
        this.container = container;
        this.topAnchor = topAnchor;
        this.bottomAnchor = bottomAnchor;
        this.movableView = movableView;
        this.previousButton = previousButton;
        this.pageText = pageText;
        this.nextButton = nextButton;
        this.statusText = statusText;
        this.messageText = messageText;
        this.progress = progress;
    }

    public static DeckBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the root is placed nowhere here; the caller
        // has to put contentView into a window or parent itself.
        View view = inflater.inflate(R.layout.activity_deck, null, false);
        // Each findViewById result is cast to its parameter's type through generic inference, so a
        // view of another type under an id throws ClassCastException here, and an id missing from
        // the layout leaves that field null.
        return new DeckBinding((LinearLayout) view,
                view.findViewById(R.id.deckTopBar),
                view.findViewById(R.id.deckCloseButton),
                view.findViewById(R.id.deckTitle),
                view.findViewById(R.id.deckProfileButton),
                view.findViewById(R.id.deckContainer),
                view.findViewById(R.id.deckGridFrame),
                view.findViewById(R.id.deckGrid),
                view.findViewById(R.id.deckPanel),
                view.findViewById(R.id.deckPreviousButton),
                view.findViewById(R.id.deckPageText),
                view.findViewById(R.id.deckNextButton),
                view.findViewById(R.id.deckStatusText),
                view.findViewById(R.id.deckMessageText),
                view.findViewById(R.id.deckProgress));
    }
}
