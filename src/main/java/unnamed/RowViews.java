/*
 * Keeps direct references to the twelve child views of one inflated device row, so callers look
 * each one up only once. The static inflate builds the row from the layout and finds each child by
 * id. It passes them to the constructor in field order, and the root view itself is cast to
 * LinearLayout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.obvolia.anydisplay.nogms.R;

/**
 * Views of one device row of the connect screen's lists (layout item_connect_device). The row's
 * controls (connection type, display mode, Connect) sit either in the header line beside the name
 * or stacked under it; ConnectActivity.layoutRowControls moves them.
 */
public final class RowViews {
    /**
     * The row's top view, which the caller adds to its list.
     */
    public final LinearLayout root;
    /**
     * Bound to the rowHeader id.
     */
    public final LinearLayout inlineContainer;
    public final ImageView iconView;
    public final TextView nameText;
    public final TextView licenseBadge;
    public final TextView statusText;
    public final LinearLayout requirementRow;
    /**
     * Bound to the rowControls id.
     */
    public final LinearLayout controls;
    public final TextView typeSelector;
    public final TextView actionButton;
    public final View spacer;
    public final TextView connectButton;

    public RowViews(LinearLayout root, LinearLayout inlineContainer, ImageView iconView, TextView nameText, TextView licenseBadge,
            TextView statusText, LinearLayout requirementRow, LinearLayout controls, TextView typeSelector, TextView actionButton,
            View spacer, TextView connectButton) {
        this.root = root;
        this.inlineContainer = inlineContainer;
        this.iconView = iconView;
        this.nameText = nameText;
        this.licenseBadge = licenseBadge;
        this.statusText = statusText;
        this.requirementRow = requirementRow;
        this.controls = controls;
        this.typeSelector = typeSelector;
        this.actionButton = actionButton;
        this.spacer = spacer;
        this.connectButton = connectButton;
    }

    /** Inflates a row for the given list without attaching it. */
    public static RowViews inflate(LayoutInflater inflater, ViewGroup parent) {
        // The parent is used only for the root's layout params, so they match the kind of list the
        // row goes into.
        View view = inflater.inflate(R.layout.item_connect_device, parent, false);
        // Each findViewById result is cast to its parameter's type. A view of another type throws
        // ClassCastException, and an id missing from the layout leaves that field null.
        return new RowViews((LinearLayout) view,
                view.findViewById(R.id.rowHeader),
                view.findViewById(R.id.rowIcon),
                view.findViewById(R.id.rowName),
                view.findViewById(R.id.rowLicenseBadge),
                view.findViewById(R.id.rowStatus),
                view.findViewById(R.id.rowRequirement),
                view.findViewById(R.id.rowControls),
                view.findViewById(R.id.rowTypeSelector),
                view.findViewById(R.id.rowActionButton),
                view.findViewById(R.id.rowSpacer),
                view.findViewById(R.id.rowConnect));
    }
}
