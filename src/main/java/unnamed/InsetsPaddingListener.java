package unnamed;

import android.view.View;

import net.obvolia.anydisplay.ConnectActivity;

public final class InsetsPaddingListener implements MenuCallback {
    public final ConnectActivity activity;
    public final int topBase;
    public final int bottomBase;
    public final int leftPadding;
    public final int rightPadding;
    public final int bottomExtra;

    public InsetsPaddingListener(ConnectActivity activity, int topBase, int bottomBase, int leftPadding, int rightPadding, int bottomExtra) {
        this.activity = activity;
        this.topBase = topBase;
        this.bottomBase = bottomBase;
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        this.bottomExtra = bottomExtra;
    }

    @Override
    public final WindowInsetsCompat2 onApplyWindowInsets(View view, WindowInsetsCompat2 windowInsetsCompat) {
        EdgeInsets insets = windowInsetsCompat.impl.getInsets(647);
        int right = insets.right;
        int bottom = insets.bottom;
        int top = insets.top;
        int left = insets.left;
        ConnectActivity activity = this.activity;
        View headerLayout = activity.binding.header;
        // Left padding is topBase plus the left inset. Top and bottom take the insets directly.
        headerLayout.setPadding(this.topBase + left, top, headerLayout.getPaddingRight(), bottom);
        // the content only takes the left inset while the header is hidden
        int contentLeft = activity.binding.header.getVisibility() == 0 ? 0 : left;
        View contentView = activity.binding.contentView;
        contentView.setPadding(contentLeft, contentView.getPaddingTop(), right, contentView.getPaddingBottom());
        View bottomBar = activity.binding.bottomBar;
        bottomBar.setPadding(this.leftPadding, this.bottomBase + top, this.rightPadding, bottomBar.getPaddingBottom());
        ConnectBinding binding = activity.binding;
        View restartButton = binding.restartButton;
        // The bottom inset applies only while the status view is not visible (0 is View.VISIBLE).
        restartButton.setPadding(restartButton.getPaddingLeft(), restartButton.getPaddingTop(), restartButton.getPaddingRight(), binding.statusView.getVisibility() == 0 ? 0 : bottom);
        View scrollView = activity.binding.scrollView;
        scrollView.setPadding(left, this.bottomExtra + top, right, bottom);
        // Returned unchanged, so no insets are consumed here.
        return windowInsetsCompat;
    }
}
