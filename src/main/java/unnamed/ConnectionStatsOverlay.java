/*
 * Builds a tappable health chip and a details panel for remote-video stats inside the given
 * FrameLayout, and keeps both in step with the stats source. updateStats pulls a
 * RemoteConnectionInfo, or one built from nulls when the source returns null. It rates the
 * connection from round-trip time and loss, then repaints the indicator, the latency label and the
 * chip's accessibility text only where values changed. While the panel is open, updateDetails
 * rebuilds the table only when the list or order of stat keys changes, and otherwise rewrites
 * changed values in place. setExpanded places the panel beside the chip, inside the container less
 * its insets, and shows it together with the scrim beneath it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

import net.obvolia.anydisplay.nogms.R;

/**
 * Connection-health indicator chip and a details panel listing remote-video stats. The scrim and
 * the details panel are added to the given [FrameLayout]; the panel is positioned next to the chip.
 */
public final class ConnectionStatsOverlay {
    /**
     * Indicator colors, one per health level; colorUnknown is used whenever there is no usable
     * round-trip time.
     */
    public static final int colorGood = Color.parseColor("#34C759");
    public static final int colorWarning = Color.parseColor("#FF9500");
    public static final int colorBad = Color.parseColor("#FF3B30");
    public static final int colorUnknown = Color.rgb(142, 142, 147);
    /**
     * Set only by setExpanded once the panel has actually opened; updateStats refreshes the table
     * only while this is true.
     */
    public boolean detailsVisible;
    public boolean attached;
    // While set, setExpanded does nothing.
    public boolean released;
    public final FrameLayout container;

    public final DisplayTaskProvider statsSource;
    public final Context context;

    public final Handler handler;
    // Tappable chip showing the health indicator and latency.
    public final LinearLayout summaryRow;

    public final HealthIndicatorView indicator;

    public final TextView latencyText;
    // Details panel with the view behind it that catches outside touches, shown on demand.
    public final View scrim;
    public final LinearLayout detailsPanel;
    public final TableLayout detailsTable;
    public final MaxHeightScrollView detailsScroll;
    public final OverlayLayoutListener layoutListener;
    // Keys of the last applied stats, so rows are rebuilt only when they change
    // (same keys in the same order ⇒ values are rebound in place).
    public List lastItems;
    public final HashMap valueViews;
    /**
     * Read as inset amounts for each side, not as a rectangle's coordinates: setExpanded subtracts
     * left, top, right and bottom from the container's edges, and all are zero until something
     * writes them.
     */
    public final Rect containerBounds;
    /** The same rect under the name the window-insets listener (DualInsetsListener) fills. */
    public final Rect safeInsets;
    public final TaskRunnable2 dismissRunnable;

    public ConnectionStatsOverlay(FrameLayout container, DisplayTaskProvider statsSource) {
        this.container = container;
        this.statsSource = statsSource;
        context = container.getContext();
        handler = new Handler(Looper.getMainLooper());
        summaryRow = new LinearLayout(context);
        indicator = new HealthIndicatorView(context);
        latencyText = ThemeUi.createTextViewWithFlags(context, "", 12.0f, 0, 8);
        scrim = new View(context);
        detailsPanel = new LinearLayout(context);
        detailsTable = new TableLayout(context);
        MaxHeightScrollView scroll = new MaxHeightScrollView(context);
        // No height cap until setExpanded derives one from the room next to the chip.
        scroll.maxHeight = Integer.MAX_VALUE;
        detailsScroll = scroll;
        layoutListener = new OverlayLayoutListener(this, (byte) 1);
        // Starts empty, so the first non-empty updateDetails call builds the rows.
        lastItems = CollectionsKt.emptyList();
        valueViews = new HashMap<>();
        containerBounds = new Rect();
        safeInsets = containerBounds;
        dismissRunnable = new TaskRunnable2(this, (byte) 7);
        summaryRow.setOrientation(0);
        summaryRow.setGravity(16);
        summaryRow.setPadding(dpToPx(13.0f), 0, dpToPx(13.0f), 0);
        float radius = dpToPx(14.0f);
        summaryRow.setBackground(ThemeUi.createRippleDrawable(
                ThemeUi.createRoundRectDrawable(0, radius, null, 0),
                ThemeUi.createRoundRectDrawable(-1, radius, null, 0)));
        summaryRow.setClickable(true);
        summaryRow.setFocusable(true);
        summaryRow.setMinimumHeight(dpToPx(44.0f));
        summaryRow.setOnClickListener(new OverlayClickListener(this, (byte) 1));
        indicator.setImportantForAccessibility(2);
        summaryRow.addView(indicator, new LinearLayout.LayoutParams(dpToPx(18.0f), dpToPx(18.0f)));
        latencyText.setFontFeatureSettings("tnum");
        latencyText.setMaxLines(1);
        latencyText.setImportantForAccessibility(2);
        ViewGroup.MarginLayoutParams latencyParams = new LinearLayout.LayoutParams(-2, -2);
        latencyParams.setMarginStart(dpToPx(6.0f));
        summaryRow.addView(latencyText, latencyParams);
        latencyText.setVisibility(8);
        summaryRow.setMinimumWidth(dpToPx(44.0f));
        // Scrim and panel share this elevation; the scrim is added to the container first, so the
        // panel draws over it and the full-size scrim covers everything else.
        scrim.setElevation(dpToPx(17.0f));
        scrim.setVisibility(8);
        scrim.setImportantForAccessibility(2);
        scrim.setOnTouchListener(new ScrimTouchListener(this, (byte) 1));
        container.addView(scrim, new FrameLayout.LayoutParams(-1, -1));
        detailsPanel.setOrientation(1);
        int color = Color.argb(240, 22, 22, 26);
        detailsPanel.setBackground(ThemeUi.createRoundRectDrawable(color, dpToPx(16.0f), ThemeUi.OUTLINE_COLOR, dpToPx(1.0f)));
        detailsPanel.setPadding(dpToPx(16.0f), dpToPx(14.0f), dpToPx(16.0f), dpToPx(14.0f));
        detailsPanel.setElevation(dpToPx(17.0f));
        // Clickable so that taps inside the panel are consumed by it and do not reach the scrim
        // underneath.
        detailsPanel.setClickable(true);
        detailsPanel.setOnClickListener(new OverlayClickListener(this, (byte) 0));
        detailsPanel.setVisibility(8);
        String title = context.getString(R.string.rc_conn_details);
        detailsPanel.addView(ThemeUi.createTextViewWithFlags(context, title, 13.0f, 0, 8));
        // Lets the label column shrink, so long labels give way to the values within the panel's
        // width.
        detailsTable.setColumnShrinkable(0, true);
        detailsScroll.setVerticalScrollBarEnabled(true);
        detailsScroll.setOverScrollMode(2);
        detailsScroll.addView(detailsTable, new FrameLayout.LayoutParams(-2, -2));
        LinearLayout.LayoutParams details = new LinearLayout.LayoutParams(-2, -2);
        details.topMargin = dpToPx(8.0f);
        detailsPanel.addView(detailsScroll, details);
        // Gravity 51 is TOP|LEFT, so the margins set in setExpanded act as the panel's offset from
        // the container's top-left corner.
        container.addView(detailsPanel, new FrameLayout.LayoutParams(-2, -2, 51));
        container.addOnLayoutChangeListener(layoutListener);
        // Paints the chip once, so it shows a state before the first outside refresh.
        updateStats();
    }

    public final int dpToPx(float dp2) {
        Context context = this.context;
        return ThemeUi.dpToPx(context, dp2);
    }

    public final void updateStats() {
        HealthStatus health;
        boolean unknown;
        // A null result is replaced by an instance built from nulls, so the code below never has
        // to handle a missing stats object.
        RemoteConnectionInfo stats = (RemoteConnectionInfo) statsSource.invoke();
        if (stats == null) {
            stats = new RemoteConnectionInfo(null, null, null, null, null, null, null, null, null, null, 2047);
        }
        Double rtt = stats.rttMs;
        Double loss = stats.lossPercent;
        HealthStatus unknownHealth = HealthStatus.UNKNOWN;
        if (rtt != null) {
            // The abs-versus-MAX_VALUE test is false for NaN and for both infinities, so such
            // values count as missing.
            if (!(Math.abs(rtt.doubleValue()) <= Double.MAX_VALUE)) {
                rtt = null;
            }
            if (rtt != null) {
                Double lossValue = loss;
                double lossPct = 0.0d;
                if (lossValue != null) {
                    if (!(Math.abs(lossValue.doubleValue()) <= Double.MAX_VALUE)) {
                        lossValue = null;
                    }
                    if (lossValue != null) {
                        lossPct = lossValue.doubleValue();
                    }
                }
                // The worse reading wins. With rtt 95 ms and 0.5% loss the result is WARNING (rtt
                // ≥ 80). With rtt 40 ms and 6% loss it is BAD. With rtt 40 ms and no loss value it
                // is GOOD, because missing loss counts as 0.
                if (lossPct >= 5.0d || rtt.doubleValue() >= 180.0d) {
                    health = HealthStatus.BAD;
                } else if (lossPct >= 1.0d || rtt.doubleValue() >= 80.0d) {
                    health = HealthStatus.WARNING;
                } else {
                    health = HealthStatus.GOOD;
                }
            } else {
                health = unknownHealth;
            }
        } else {
            health = unknownHealth;
        }
        int color;
        // Color, bar count and label are all picked by ordinal, so the order of the HealthStatus
        // constants must match these cases.
        switch (health.ordinal()) {
            case 0: color = colorGood; break;
            case 1: color = colorWarning; break;
            case 2: color = colorBad; break;
            case 3: color = colorUnknown; break;
            default: throw new NoWhenBranchMatchedException();
        }
        int bars;
        switch (health.ordinal()) {
            case 0: bars = 3; break;
            case 1: bars = 2; break;
            case 2: bars = 1; break;
            // Unknown draws full bars; the grey color and the statusUnknown flag set below are
            // what set it apart.
            case 3: bars = 3; break;
            default: throw new NoWhenBranchMatchedException();
        }
        if (health == unknownHealth) {
            unknown = true;
        } else {
            unknown = false;
        }
        HealthIndicatorView indicator = this.indicator;
        // Invalidates only on a change, so repeated polls with the same rating do not redraw.
        if (indicator.color != color || indicator.bars != bars || indicator.statusUnknown != unknown) {
            indicator.color = color;
            indicator.bars = bars;
            indicator.statusUnknown = unknown;
            indicator.invalidate();
        }
        String latencyNumber = "\u2014";
        if (rtt != null) {
            if (!(Math.abs(rtt.doubleValue()) <= Double.MAX_VALUE)) {
                rtt = null;
            }
            if (rtt != null) {
                // For example, 95.6 gives "96 ms"; with no usable rtt the label is an em dash
                // followed by " ms".
                latencyNumber = Integer.valueOf(MathKt.roundToInt(rtt.doubleValue())).toString();
                if (latencyNumber == null) {
                    latencyNumber = "\u2014";
                }
            }
        }
        String latencyLabel = latencyNumber.concat(" ms");
        TextView latencyText = this.latencyText;
        // Compared as text, so an unchanged label does not call setText.
        if (!Intrinsics.areEqual(latencyText.getText().toString(), latencyLabel)) {
            latencyText.setText(latencyLabel);
        }
        int status;
        switch (health.ordinal()) {
            case 0: status = R.string.rc_conn_status_good; break;
            case 1: status = R.string.rc_conn_status_warning; break;
            case 2: status = R.string.rc_conn_status_bad; break;
            case 3: status = R.string.rc_conn_status_unknown; break;
            default: throw new NoWhenBranchMatchedException();
        }
        // The spoken description joins the status label and the latency, for example the warning
        // label followed by ", 96 ms".
        CharSequence description = context.getString(status) + ", " + latencyLabel;
        LinearLayout chip = this.summaryRow;
        chip.setContentDescription(description);
        // Gives the chip's click action the details title as its label, so accessibility services
        // announce that string as what a click does.
        ViewCompat.replaceAccessibilityAction(chip, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, context.getString(R.string.rc_conn_details), null);
        // Details are refreshed here only while open; setExpanded fills them itself when opening.
        if (detailsVisible) {
            updateDetails(stats.toDisplayRows());
        }
    }

    /**
     * Each list entry is a Pair of a StatKey and its display string, and the list order sets the
     * row order.
     */
    public final void updateDetails(ArrayList list) {
        ArrayList keys = new ArrayList<>(list.size());
        int size = list.size();
        for (int index = 0; index < size; index++) {
            keys.add((StatKey) ((Pair) list.get(index)).getFirst());
        }
        HashMap valueViews = this.valueViews;
        // List equality compares both the keys and their order, so the same keys in a new order
        // also force a rebuild.
        if (!keys.equals(lastItems)) {
            TableLayout table = this.detailsTable;
            table.removeAllViews();
            valueViews.clear();
            int keyCount = keys.size();
            for (int index = 0; index < keyCount; index++) {
                StatKey key = (StatKey) keys.get(index);
                Context context = this.context;
                int labelRes;
                switch (key.ordinal()) {
                    case 0: labelRes = R.string.rc_conn_network_latency; break;
                    case 1: labelRes = R.string.rc_conn_frame_delay; break;
                    case 2: labelRes = R.string.rc_conn_frame_rate; break;
                    case 3: labelRes = R.string.rc_conn_bandwidth; break;
                    case 4: labelRes = R.string.rc_conn_packet_loss; break;
                    case 5: labelRes = R.string.rc_conn_connection; break;
                    case 6: labelRes = R.string.rc_conn_codec; break;
                    case 7: labelRes = R.string.rc_conn_resolution; break;
                    case 8: labelRes = R.string.rc_conn_decoder; break;
                    case 9: labelRes = R.string.rc_conn_audio_codec; break;
                    case 10: labelRes = R.string.rc_conn_audio_channels; break;
                    case 11: labelRes = R.string.rc_conn_audio_sample_rate; break;
                    case 12: labelRes = R.string.rc_conn_audio_bitrate; break;
                    case 13: labelRes = R.string.rc_conn_audio_jitter; break;
                    case 14: labelRes = R.string.rc_conn_audio_loss; break;
                    case 15: labelRes = R.string.rc_conn_audio_concealed; break;
                    default: throw new NoWhenBranchMatchedException();
                }
                String label = context.getString(labelRes);
                TextView labelView = ThemeUi.createTextViewWithFlags(context, label, 12.0f, ThemeUi.MUTED_TEXT_COLOR, 16);
                TextView valueView = ThemeUi.createTextViewWithFlags(context, "", 12.0f, 0, 8);
                valueView.setFontFeatureSettings("tnum");
                // END aligns values to the trailing edge.
                valueView.setGravity(Gravity.END);
                valueView.setMaxLines(1);
                // A key listed twice gets two rows, but the map keeps only the later value view,
                // and only that one is updated.
                valueViews.put(key, valueView);
                TableRow row = new TableRow(context);
                row.addView(labelView, new TableRow.LayoutParams(-2, -2));
                ViewGroup.MarginLayoutParams valueParams = new TableRow.LayoutParams(-2, -2);
                valueParams.setMarginStart(dpToPx(18.0f));
                row.addView(valueView, valueParams);
                row.setPadding(0, dpToPx(2.0f), 0, dpToPx(2.0f));
                table.addView(row);
            }
            // Recorded after the rows exist, so the next call with the same keys goes straight to
            // rebinding values.
            lastItems = keys;
        }
        int count = list.size();
        for (int index = 0; index < count; index++) {
            Pair pair = (Pair) list.get(index);
            StatKey key = (StatKey) pair.getFirst();
            String value = (String) pair.getSecond();
            TextView view = (TextView) valueViews.get(key);
            // Skips values whose text is already shown, so unchanged stats cause no setText.
            if (view == null || Intrinsics.areEqual(view.getText().toString(), value)) {
                continue;
            }
            view.setText(value);
        }
    }

    public final void setExpanded(boolean expanded) {
        if (released) {
            return;
        }
        // Opening an already open panel returns here, so it is neither repositioned nor animated
        // again.
        if (detailsVisible == expanded) {
            return;
        }
        LinearLayout chip = this.summaryRow;
        LinearLayout card = detailsPanel;
        if (expanded) {
            RemoteConnectionInfo stats = (RemoteConnectionInfo) statsSource.invoke();
            if (stats == null) {
                stats = new RemoteConnectionInfo(null, null, null, null, null, null, null, null, null, null, 2047);
            }
            // The table is filled before measuring, so the measured height below reflects the
            // current rows.
            updateDetails(stats.toDisplayRows());
            FrameLayout host = this.container; int containerWidth = host.getWidth();
            int containerHeight = host.getHeight();
            // Before the container and chip are laid out there is nothing to anchor to. The call
            // then returns with detailsVisible still false, so a later call can try again.
            if (containerWidth <= 0 || containerHeight <= 0 || !chip.isAttachedToWindow() || chip.getWidth() == 0) return;

            int[] chipLoc = new int[2];
            int[] containerLoc = new int[2];
            // Both positions are in window coordinates; their difference is the chip's offset
            // inside the container.
            chip.getLocationInWindow(chipLoc);
            host.getLocationInWindow(containerLoc);
            Rect anchorBounds = new Rect(chipLoc[0]-containerLoc[0], chipLoc[1]-containerLoc[1], 0, 0);
            anchorBounds.right = anchorBounds.left + chip.getWidth();
            anchorBounds.bottom = anchorBounds.top + chip.getHeight();
            int margin = dpToPx(12.0f);
            int gap = dpToPx(10.0f);
            // Open above the chip when it sits in the lower half of the container.
            boolean above = anchorBounds.centerY() > containerHeight / 2;
            // For example, with a container 2000 px high and the chip's centre at 1850 px, above
            // is true, and the room is the chip's top minus the gap, the top inset and the margin.
            int availableHeight =(above ? anchorBounds.top - gap - containerBounds.top : containerHeight -anchorBounds.bottom - gap - containerBounds.bottom) - margin;

            // The overhead is the panel's vertical padding, the 8 dp gap above the scroll view and
            // a further 20 dp; what remains caps the scroll view's height, never below 60 dp.
            int panelOverhead = card.getPaddingTop() + card.getPaddingBottom() + dpToPx(8.0f) + dpToPx(20.0f);
            int newMaxHeight = availableHeight - panelOverhead;
            int floorHeight = dpToPx(60.0f);
            detailsScroll.maxHeight = newMaxHeight < floorHeight ? floorHeight : newMaxHeight;

            // Integer.MIN_VALUE is MeasureSpec.AT_MOST, so the panel may come out narrower than
            // the room between the insets, less a margin on each side.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(containerWidth - containerBounds.left - containerBounds.right - margin * 2, Integer.MIN_VALUE);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(containerHeight, Integer.MIN_VALUE);
            card.measure(widthSpec, heightSpec);
            int cardWidth = card.getMeasuredWidth();
            int cardHeight = card.getMeasuredHeight();

            int minX = containerBounds.left + margin;
            int maxX = containerWidth - containerBounds.right - margin - cardWidth;
            // When the panel is wider than the room, max drops below min, and the panel is pinned
            // at the left margin.
            if(maxX < minX) maxX = minX;
            // At 3× density (margin 36 px), with a 1080 px container, no insets and a 600 px
            // panel, left may run from 36 to 444; a chip centred at 900 gives 600, which is
            // clamped to 444.
            int left = RangesKt.coerceIn(anchorBounds.centerX() - cardWidth / 2, minX, maxX);
            int minY = containerBounds.top + margin;
            int maxY = containerHeight - containerBounds.bottom - margin - cardHeight;
            if(maxY < minY) maxY = minY;
            int top = above ? anchorBounds.top - gap - cardHeight : anchorBounds.bottom + gap;
            // The clamp keeps the panel inside the insets even when the chip's side lacks room, so
            // the panel may then overlap the chip.
            int finalTop = RangesKt.coerceIn(top, minY, maxY);

            ViewGroup.LayoutParams p =card.getLayoutParams();
            FrameLayout.LayoutParams cardLp = (FrameLayout.LayoutParams) p;
            cardLp.leftMargin = left; cardLp.topMargin = finalTop; card.setLayoutParams(cardLp);
            // The pivot sits at the chip's horizontal centre within the panel and on the edge
            // facing the chip, so the scale-in grows out of the chip.
            card.setPivotX(RangesKt.coerceIn((float) (anchorBounds.centerX()-left), 0f, (float) cardWidth));
            card.setPivotY(above ? ((float) cardHeight) : 0f);
        }
        detailsVisible = expanded;
        chip.setSelected(expanded);
        // 0 and 8 are View.VISIBLE and View.GONE; the panel and the scrim are shown and hidden
        // together.
        card.setVisibility(expanded ? 0 : 8);
        int scrimVisibility = expanded ? 0 : 8; scrim.setVisibility(scrimVisibility);
        if(expanded) {
            // The panel starts transparent at 94% scale and eases to full size over 160 ms.
            card.setAlpha(0f);
            card.setScaleX(0.94f);
            card.setScaleY(0.94f);
            card.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(160L)
                    .setInterpolator(new DecelerateInterpolator()).start();
            // Runs with detailsVisible already true, so both the chip and the table are refreshed
            // again.
            updateStats();
        } else card.animate().cancel();
    }
}
