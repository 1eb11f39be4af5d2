/*
 * Binds the views of the connect screen layout to typed fields in one pass. inflate() inflates
 * activity_connect without a parent and hands its root to bind(). bind() looks up every id under
 * that root and casts each view to its field's type. It wraps the tab and row views in TabBinding
 * and MenuRowBinding objects and passes everything to the constructor. Any view found through
 * find() is non-null in the result, because a failed lookup or cast ends the call with an
 * exception instead of returning a binding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import net.obvolia.anydisplay.ConnectFeatureHeroView;
import net.obvolia.anydisplay.nogms.R;

/**
 * Holds one final reference per view of the connect screen (layout activity_connect), plus the
 * bindings of its tabs and settings rows. Each field is set exactly once, in the constructor, and
 * each field has the name of its view's id.
 */
public final class ScreenBinding {
    /** Root of the screen; snackbars attach here. */
    public final FrameLayout rootFrame;

    /** Side rail with the tabs, shown instead of the bottom navigation on wide screens. */
    public final LinearLayout sidebar;

    /**
     * displayTab, remoteTab, cameraTab, itemTwo, deckTab and settingsTab each hold a TabBinding
     * built by TabBinding.bind from the view found under the id of the same name, so a tab's inner
     * views are reached through that object.
     */
    public final TabBinding displayTab;

    public final TabBinding remoteTab;

    public final TabBinding cameraTab;

    /** Camera view tab of the side rail; the camera tab then stands for sharing. */
    public final TabBinding itemTwo;

    public final TabBinding deckTab;

    public final TabBinding settingsTab;

    /** Content column beside the side rail. */
    public final LinearLayout sectionOneLayout;

    /** Title bar of the content column: the tab's title and description. */
    public final LinearLayout topBar;

    /**
     * summaryTen and summaryNine are TextViews found by id. Like every cast in bind(), the cast
     * also accepts any subclass, so the layout may declare a more specific class.
     */
    public final TextView summaryTen;

    public final TextView summaryNine;

    /**
     * swipeRefresh and scrollContainer come from androidx libraries. The layout must use those
     * classes or subclasses of them, or the casts in bind() throw ClassCastException.
     */
    public final SwipeRefreshLayout swipeRefresh;

    public final NestedScrollView scrollContainer;

    /** Centres detailLayout, whose width is capped. */
    public final ConstraintLayout sectionTwoLayout;

    public final LinearLayout detailLayout;

    /**
     * bind() looks up this view and the side rail alike. So every variant of activity_connect,
     * wide or narrow, must declare both ids and every other bound id, even for views that variant
     * never shows, or bind() throws.
     */
    public final BottomNavigationView bottomNavigation;

    /** Display tab: extend or mirror. */
    public final MaterialButtonToggleGroup filterToggle;

    /** Camera tab: view or share. */
    public final MaterialButtonToggleGroup modeToggle;

    /** Remote tab on narrow screens: nearby or anywhere. */
    public final MaterialButtonToggleGroup sortToggle;

    /** Remote tab only: display mode line with its help button. */
    public final LinearLayout headerLayout;

    public final ImageView heroImage;

    /** Hero card: glyph, title and checklist of the selected mode. */
    public final LinearLayout cardLayout;

    /**
     * The one field whose view class comes from the app itself rather than the platform or a
     * library, so the layout must declare that class or a subclass under this id.
     */
    public final ConnectFeatureHeroView connectHero;

    public final LinearLayout footerLayout;

    public final TextView captionText;

    public final LinearLayout listLayout;

    /** Showcase of a module that no listed computer has. */
    public final LinearLayout toolbarLayout;

    public final ImageView toolbarIcon;

    public final TextView captionTwo;

    public final TextView toolbarTitle;

    public final TextView toolbarSubtitle;

    public final TextView captionOne;

    /** Holds the nearby card and the anywhere card, stacked or side by side. */
    public final LinearLayout cardContainer;

    public final LinearLayout leadingCard;

    /** Nearby card: computers on the same network, USB and Wi-Fi Direct. */
    public final LinearLayout pageFourLayout;

    public final TextView summaryEight;

    public final TextView summarySeven;

    /**
     * syncProgress, uploadProgress and loadingProgress share the ProgressBar type, so only their
     * ids and constructor positions keep them apart.
     */
    public final ProgressBar syncProgress;

    /**
     * primaryList and secondaryList are stored exactly as found. Nothing in this class sets an
     * adapter or layout manager on them.
     */
    public final RecyclerView primaryList;

    /** Shown while the nearby list is empty. */
    public final LinearLayout bottomBarLayout;

    public final MaterialButton scanButton;

    public final MaterialButton wifiDirectButton;

    /** Anywhere card: own devices on the relay. */
    public final LinearLayout trailingCard;

    public final TextView summaryThirteen;

    public final TextView summaryEleven;

    public final ImageView iconImage;

    public final LinearLayout statusLayout;

    public final ImageView statusIcon;

    public final TextView statusMessage;

    public final TextView statusTitle;

    public final MaterialButton emptyText;

    public final ProgressBar uploadProgress;

    public final TextView summaryTwelve;

    public final RecyclerView secondaryList;

    public final TextView anywhereStatus;

    /** Camera view only: sharing this phone's camera. */
    public final LinearLayout pageOneLayout;

    public final ImageView badgeImage;

    public final TextView subtitleText;

    /** Settings tab. */
    public final LinearLayout pageThreeLayout;

    public final LinearLayout accountCard;

    public final TextView summaryOne;

    public final ImageView captionIcon;

    public final ImageView iconCenter;

    public final TextView summaryThree;

    public final TextView summaryTwo;

    public final TextView summaryFour;

    public final ImageView iconLeft;

    public final TextView titleText;

    /** Sign-in section, shown while signed out. */
    public final LinearLayout scrollBody;

    public final LinearLayout signInOptions;

    public final MaterialButton primaryButton;

    public final MaterialButton secondaryButton;

    public final MaterialButton tertiaryButton;

    public final MaterialButton emailButton;

    public final ProgressBar loadingProgress;

    /** Sign-in failure, under the sign-in buttons. */
    public final TextView authErrorText;

    /**
     * rowOne through rowNine each wrap one view in a MenuRowBinding. They are the last nine
     * constructor arguments, bound in order from rowOne to rowNine.
     */
    public final MenuRowBinding rowOne;

    public final MenuRowBinding rowTwo;

    public final MenuRowBinding rowThree;

    public final MenuRowBinding rowFour;

    public final MenuRowBinding rowFive;

    public final MenuRowBinding rowSix;

    public final MenuRowBinding rowSeven;

    public final MenuRowBinding rowEight;

    public final MenuRowBinding rowNine;

    /**
     * Each parameter goes to the field of the same name, in declaration order. Many neighbouring
     * parameters share a type, so a swapped pair still compiles but binds the wrong view; bind()
     * is the one caller.
     */
    public ScreenBinding(FrameLayout rootFrame, LinearLayout sidebar, TabBinding displayTab, TabBinding
                remoteTab, TabBinding cameraTab, TabBinding itemTwo, TabBinding deckTab, TabBinding
                settingsTab, LinearLayout sectionOneLayout, LinearLayout topBar, TextView summaryTen,
                TextView summaryNine, SwipeRefreshLayout swipeRefresh, NestedScrollView scrollContainer,
                ConstraintLayout sectionTwoLayout, LinearLayout detailLayout, BottomNavigationView
                bottomNavigation, MaterialButtonToggleGroup filterToggle, MaterialButtonToggleGroup
                modeToggle, MaterialButtonToggleGroup sortToggle, LinearLayout headerLayout, ImageView
                heroImage, LinearLayout cardLayout, ConnectFeatureHeroView connectHero, LinearLayout
                footerLayout, TextView captionText, LinearLayout listLayout, LinearLayout toolbarLayout,
                ImageView toolbarIcon, TextView captionTwo, TextView toolbarTitle, TextView
                toolbarSubtitle, TextView captionOne, LinearLayout cardContainer, LinearLayout
                leadingCard, LinearLayout pageFourLayout, TextView summaryEight, TextView summarySeven,
                ProgressBar syncProgress, RecyclerView primaryList, LinearLayout bottomBarLayout,
                MaterialButton scanButton, MaterialButton wifiDirectButton, LinearLayout trailingCard,
                TextView summaryThirteen, TextView summaryEleven, ImageView iconImage, LinearLayout
                statusLayout, ImageView statusIcon, TextView statusMessage, TextView statusTitle,
                MaterialButton emptyText, ProgressBar uploadProgress, TextView summaryTwelve,
                RecyclerView secondaryList, TextView anywhereStatus, LinearLayout pageOneLayout,
                ImageView badgeImage, TextView subtitleText, LinearLayout pageThreeLayout, LinearLayout
                accountCard, TextView summaryOne, ImageView captionIcon, ImageView iconCenter, TextView
                summaryThree, TextView summaryTwo, TextView summaryFour, ImageView iconLeft, TextView
                titleText, LinearLayout scrollBody, LinearLayout signInOptions, MaterialButton
                primaryButton, MaterialButton secondaryButton, MaterialButton tertiaryButton,
                MaterialButton emailButton, ProgressBar loadingProgress, TextView authErrorText, MenuRowBinding rowOne,
                MenuRowBinding rowTwo, MenuRowBinding rowThree, MenuRowBinding rowFour, MenuRowBinding
                rowFive, MenuRowBinding rowSix, MenuRowBinding rowSeven, MenuRowBinding rowEight,
                MenuRowBinding rowNine) {
        // The constructor checks nothing, so null arguments are stored as given.
        this.rootFrame = rootFrame;
        this.sidebar = sidebar;
        this.displayTab = displayTab;
        this.remoteTab = remoteTab;
        this.cameraTab = cameraTab;
        this.itemTwo = itemTwo;
        this.deckTab = deckTab;
        this.settingsTab = settingsTab;
        this.sectionOneLayout = sectionOneLayout;
        this.topBar = topBar;
        this.summaryTen = summaryTen;
        this.summaryNine = summaryNine;
        this.swipeRefresh = swipeRefresh;
        this.scrollContainer = scrollContainer;
        this.sectionTwoLayout = sectionTwoLayout;
        this.detailLayout = detailLayout;
        this.bottomNavigation = bottomNavigation;
        this.filterToggle = filterToggle;
        this.modeToggle = modeToggle;
        this.sortToggle = sortToggle;
        this.headerLayout = headerLayout;
        this.heroImage = heroImage;
        this.cardLayout = cardLayout;
        this.connectHero = connectHero;
        this.footerLayout = footerLayout;
        this.captionText = captionText;
        this.listLayout = listLayout;
        this.toolbarLayout = toolbarLayout;
        this.toolbarIcon = toolbarIcon;
        this.captionTwo = captionTwo;
        this.toolbarTitle = toolbarTitle;
        this.toolbarSubtitle = toolbarSubtitle;
        this.captionOne = captionOne;
        this.cardContainer = cardContainer;
        this.leadingCard = leadingCard;
        this.pageFourLayout = pageFourLayout;
        this.summaryEight = summaryEight;
        this.summarySeven = summarySeven;
        this.syncProgress = syncProgress;
        this.primaryList = primaryList;
        this.bottomBarLayout = bottomBarLayout;
        this.scanButton = scanButton;
        this.wifiDirectButton = wifiDirectButton;
        this.trailingCard = trailingCard;
        this.summaryThirteen = summaryThirteen;
        this.summaryEleven = summaryEleven;
        this.iconImage = iconImage;
        this.statusLayout = statusLayout;
        this.statusIcon = statusIcon;
        this.statusMessage = statusMessage;
        this.statusTitle = statusTitle;
        this.emptyText = emptyText;
        this.uploadProgress = uploadProgress;
        this.summaryTwelve = summaryTwelve;
        this.secondaryList = secondaryList;
        this.anywhereStatus = anywhereStatus;
        this.pageOneLayout = pageOneLayout;
        this.badgeImage = badgeImage;
        this.subtitleText = subtitleText;
        this.pageThreeLayout = pageThreeLayout;
        this.accountCard = accountCard;
        this.summaryOne = summaryOne;
        this.captionIcon = captionIcon;
        this.iconCenter = iconCenter;
        this.summaryThree = summaryThree;
        this.summaryTwo = summaryTwo;
        this.summaryFour = summaryFour;
        this.iconLeft = iconLeft;
        this.titleText = titleText;
        this.scrollBody = scrollBody;
        this.signInOptions = signInOptions;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.tertiaryButton = tertiaryButton;
        this.emailButton = emailButton;
        this.loadingProgress = loadingProgress;
        this.authErrorText = authErrorText;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.rowFour = rowFour;
        this.rowFive = rowFive;
        this.rowSix = rowSix;
        this.rowSeven = rowSeven;
        this.rowEight = rowEight;
        this.rowNine = rowNine;
    }

    /** Inflates the connect screen. */
    public static ScreenBinding inflate(LayoutInflater inflater) {
        // With no parent and attachToRoot false, the root comes back detached and gets no layout
        // params from a parent. The caller must add rootFrame to a window or container itself.
        // Inflation errors surface here, before any view is bound.
        return bind(inflater.inflate(R.layout.activity_connect, null, false));
    }

    /** Binds the views of an inflated activity_connect layout. */
    public static ScreenBinding bind(View root) {
        // Every lookup and cast is an argument expression, evaluated left to right before the
        // constructor runs. The first missing or mistyped view therefore aborts the call, and no
        // partly built binding escapes. root is cast directly, so it must be the layout's
        // FrameLayout itself. findViewById searches root's whole subtree, so an id repeated in the
        // layout binds whichever match it finds first.
        return new ScreenBinding(
                (FrameLayout) root,
                (LinearLayout) find(root, R.id.sidebar),
                TabBinding.bind(find(root, R.id.displayTab)),
                TabBinding.bind(find(root, R.id.remoteTab)),
                TabBinding.bind(find(root, R.id.cameraTab)),
                TabBinding.bind(find(root, R.id.itemTwo)),
                TabBinding.bind(find(root, R.id.deckTab)),
                TabBinding.bind(find(root, R.id.settingsTab)),
                (LinearLayout) find(root, R.id.sectionOneLayout),
                (LinearLayout) find(root, R.id.topBar),
                (TextView) find(root, R.id.summaryTen),
                (TextView) find(root, R.id.summaryNine),
                (SwipeRefreshLayout) find(root, R.id.swipeRefresh),
                (NestedScrollView) find(root, R.id.scrollContainer),
                (ConstraintLayout) find(root, R.id.sectionTwoLayout),
                (LinearLayout) find(root, R.id.detailLayout),
                (BottomNavigationView) find(root, R.id.bottomNavigation),
                (MaterialButtonToggleGroup) find(root, R.id.filterToggle),
                (MaterialButtonToggleGroup) find(root, R.id.modeToggle),
                (MaterialButtonToggleGroup) find(root, R.id.sortToggle),
                (LinearLayout) find(root, R.id.headerLayout),
                (ImageView) find(root, R.id.heroImage),
                (LinearLayout) find(root, R.id.cardLayout),
                (ConnectFeatureHeroView) find(root, R.id.connectHero),
                (LinearLayout) find(root, R.id.footerLayout),
                (TextView) find(root, R.id.captionText),
                (LinearLayout) find(root, R.id.listLayout),
                (LinearLayout) find(root, R.id.toolbarLayout),
                (ImageView) find(root, R.id.toolbarIcon),
                (TextView) find(root, R.id.captionTwo),
                (TextView) find(root, R.id.toolbarTitle),
                (TextView) find(root, R.id.toolbarSubtitle),
                (TextView) find(root, R.id.captionOne),
                (LinearLayout) find(root, R.id.cardContainer),
                (LinearLayout) find(root, R.id.leadingCard),
                (LinearLayout) find(root, R.id.pageFourLayout),
                (TextView) find(root, R.id.summaryEight),
                (TextView) find(root, R.id.summarySeven),
                (ProgressBar) find(root, R.id.syncProgress),
                (RecyclerView) find(root, R.id.primaryList),
                (LinearLayout) find(root, R.id.bottomBarLayout),
                (MaterialButton) find(root, R.id.scanButton),
                (MaterialButton) find(root, R.id.wifiDirectButton),
                (LinearLayout) find(root, R.id.trailingCard),
                (TextView) find(root, R.id.summaryThirteen),
                (TextView) find(root, R.id.summaryEleven),
                (ImageView) find(root, R.id.iconImage),
                (LinearLayout) find(root, R.id.statusLayout),
                (ImageView) find(root, R.id.statusIcon),
                (TextView) find(root, R.id.statusMessage),
                (TextView) find(root, R.id.statusTitle),
                (MaterialButton) find(root, R.id.emptyText),
                (ProgressBar) find(root, R.id.uploadProgress),
                (TextView) find(root, R.id.summaryTwelve),
                (RecyclerView) find(root, R.id.secondaryList),
                (TextView) find(root, R.id.anywhereStatus),
                (LinearLayout) find(root, R.id.pageOneLayout),
                (ImageView) find(root, R.id.badgeImage),
                (TextView) find(root, R.id.subtitleText),
                (LinearLayout) find(root, R.id.pageThreeLayout),
                (LinearLayout) find(root, R.id.accountCard),
                (TextView) find(root, R.id.summaryOne),
                (ImageView) find(root, R.id.captionIcon),
                (ImageView) find(root, R.id.iconCenter),
                (TextView) find(root, R.id.summaryThree),
                (TextView) find(root, R.id.summaryTwo),
                (TextView) find(root, R.id.summaryFour),
                (ImageView) find(root, R.id.iconLeft),
                (TextView) find(root, R.id.titleText),
                (LinearLayout) find(root, R.id.scrollBody),
                (LinearLayout) find(root, R.id.signInOptions),
                (MaterialButton) find(root, R.id.primaryButton),
                (MaterialButton) find(root, R.id.secondaryButton),
                (MaterialButton) find(root, R.id.tertiaryButton),
                (MaterialButton) find(root, R.id.emailButton),
                (ProgressBar) find(root, R.id.loadingProgress),
                (TextView) find(root, R.id.authErrorText),
                MenuRowBinding.bind(find(root, R.id.rowOne)),
                MenuRowBinding.bind(find(root, R.id.rowTwo)),
                MenuRowBinding.bind(find(root, R.id.rowThree)),
                MenuRowBinding.bind(find(root, R.id.rowFour)),
                MenuRowBinding.bind(find(root, R.id.rowFive)),
                MenuRowBinding.bind(find(root, R.id.rowSix)),
                MenuRowBinding.bind(find(root, R.id.rowSeven)),
                MenuRowBinding.bind(find(root, R.id.rowEight)),
                MenuRowBinding.bind(find(root, R.id.rowNine)));
    }

    // A view of the layout that is missing throws, naming its id.
    private static View find(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            // getResourceName turns the id into its package:type/name form for the message. It is
            // called only on failure, so a successful lookup does no resource-name work.
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
