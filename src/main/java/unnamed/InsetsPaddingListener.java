/*
 * Window-insets listener for the connect screen that turns the system-bar and cutout insets into
 * padding on four views. The side rail takes the start, top and bottom insets. The content area
 * takes the end inset, and the start inset only while the rail is hidden. The top bar adds the top
 * inset, and the bottom navigation takes the bottom inset only while the rail is hidden. The four
 * constructor values are fixed extra padding added on each call.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import net.obvolia.anydisplay.ConnectActivity;

public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    public final ConnectActivity activity;
    public final int topBase;
    public final int bottomBase;
    public final int leftPadding;
    public final int rightPadding;

    public InsetsPaddingListener(ConnectActivity activity, int topBase, int bottomBase, int leftPadding, int rightPadding) {
        this.activity = activity;
        this.topBase = topBase;
        this.bottomBase = bottomBase;
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // System bars and the display cutout.
        Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        int right = insets.right;
        int bottom = insets.bottom;
        int top = insets.top;
        int left = insets.left;
        ConnectActivity activity = this.activity;
        View headerLayout = activity.binding.sidebar;
        // The rail's start padding is topBase plus the left inset; its right padding is kept as it
        // was.
        headerLayout.setPadding(this.topBase + left, top, headerLayout.getPaddingRight(), bottom);
        // the content only takes the left inset while the side rail is hidden
        int contentLeft = activity.binding.sidebar.getVisibility() == 0 ? 0 : left;
        View contentView = activity.binding.sectionOneLayout;
        // The right inset always goes to the content, whatever the rail's visibility.
        contentView.setPadding(contentLeft, contentView.getPaddingTop(), right, contentView.getPaddingBottom());
        View bottomBar = activity.binding.topBar;
        // The top bar keeps fixed side padding and a top padding of bottomBase plus the top inset.
        bottomBar.setPadding(this.leftPadding, this.bottomBase + top, this.rightPadding, bottomBar.getPaddingBottom());
        ScreenBinding binding = activity.binding;
        View restartButton = binding.bottomNavigation;
        // The bottom inset applies only while the side rail is not visible.
        restartButton.setPadding(restartButton.getPaddingLeft(), restartButton.getPaddingTop(), restartButton.getPaddingRight(), binding.sidebar.getVisibility() == View.VISIBLE ? 0 : bottom);
        // The insets are returned unchanged, so they are not consumed and still reach the views
        // that follow.
        return windowInsetsCompat;
    }
}
