package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import net.obvolia.anydisplay.ConnectFeatureHeroView;

/**
 * Holds one final reference per view of a screen, plus nested RowBinding objects for six rows.
 * Each field is set exactly once, in the constructor. Fields are named by view type and number,
 * not by role, so a field's place on screen cannot be read from its name.
 */
public final class ScreenBinding {
    public final FrameLayout frameLayout;

    public final LinearLayout linearLayout;

    public final LinearLayout linearLayout2;

    public final ProgressBar progressBar;

    public final BottomNavigationView navigationView;

    public final View view;

    public final TextView textView;

    public final MaterialButton materialButton;

    public final TextView textView2;

    public final MaterialButton materialButton2;

    public final MaterialButton materialButton3;

    public final ImageView imageView;

    public final MaterialButton materialButton4;

    public final ImageView imageView2;

    public final ImageView imageView3;

    public final LinearLayout linearLayout3;

    public final FrameLayout frameLayout2;

    public final LinearLayout linearLayout4;

    public final LinearLayout linearLayout5;

    public final NestedScrollView nestedScrollView;

    public final ConnectFeatureHeroView connectFeatureHeroView;

    public final LinearLayout linearLayout6;

    public final LinearLayout linearLayout7;

    public final LinearLayout linearLayout8;

    public final TextView textView3;

    public final ImageView imageView4;

    public final ImageView imageView5;

    public final ImageView imageView6;

    public final ScrollView scrollView;

    public final LinearLayout linearLayout9;

    public final MaterialButton materialButton5;

    public final MaterialButton materialButton6;

    public final MaterialButton materialButton7;

    public final MaterialButton materialButton8;

    public final GestureTracker gestureTracker;

    public final LinearLayout linearLayout10;

    public final RowBinding rowBinding;

    public final RowBinding rowBinding2;

    public final RowBinding rowBinding3;

    public final RowBinding rowBinding4;

    public final RowBinding rowBinding5;

    public final RowBinding rowBinding6;

    public final LinearLayout linearLayout11;

    public final LinearLayout linearLayout12;

    public final LinearLayout linearLayout13;

    public final LinearLayout linearLayout14;

    public final LinearLayout linearLayout15;

    public final RecyclerView recyclerView;

    public final RecyclerView recyclerView2;

    public final TextView textView4;

    public final LinearLayout linearLayout16;

    public final ImageView imageView7;

    public final TextView textView5;

    public final TextView textView6;

    public final ProgressBar progressBar2;

    public final GestureTracker gestureTracker2;

    public final GestureTracker gestureTracker3;

    public final GestureTracker gestureTracker4;

    public final GestureTracker gestureTracker5;

    public final GestureTracker gestureTracker6;

    public final GestureTracker gestureTracker7;

    public final GestureTracker gestureTracker8;

    public final GestureTracker gestureTracker9;

    public final ProgressBar progressBar3;

    public final MaterialButtonToggleGroup materialButtonToggleGroup;

    public final MaterialButtonToggleGroup materialButtonToggleGroup2;

    public final MaterialButtonToggleGroup materialButtonToggleGroup3;

    public final LinearLayout linearLayout17;

    public final ImageView imageView8;

    public final TextView textView7;

    public final TextView textView8;

    public final TextView textView9;

    public final TextView textView10;

    public final LinearLayout linearLayout18;

    public final View view2;

    public final SwipeRefreshLayout swipeRefreshLayout;

    public final TextView textView11;

    public final TextView textView12;

    public final TextView textView13;

    public final TextView textView14;

    public final TextView textView15;

    public final TextView textView16;

    public final TextView textView17;

    public final TextView textView18;

    public final TextView textView19;

    public final TextView textView20;

    public final TextView textView21;

    public final TextView textView22;

    public final TextView textView23;

    /**
     * Each parameter goes to the field of the same name, in declaration order. Callers must pass
     * the views in exactly this order. Many neighbouring parameters share a type, so a swapped
     * pair still compiles but binds the wrong view. No argument is checked for null.
     */
    public ScreenBinding(FrameLayout frameLayout, LinearLayout linearLayout, LinearLayout linearLayout2, ProgressBar progressBar, BottomNavigationView navigationView, View view, TextView textView, MaterialButton materialButton, TextView textView2, MaterialButton materialButton2, MaterialButton materialButton3, ImageView imageView, MaterialButton materialButton4, ImageView imageView2, ImageView imageView3, LinearLayout linearLayout3, FrameLayout frameLayout2, LinearLayout linearLayout4, LinearLayout linearLayout5, NestedScrollView nestedScrollView, ConnectFeatureHeroView connectFeatureHeroView, LinearLayout linearLayout6, LinearLayout linearLayout7, LinearLayout linearLayout8, TextView textView3, ImageView imageView4, ImageView imageView5, ImageView imageView6, ScrollView scrollView, LinearLayout linearLayout9, MaterialButton materialButton5, MaterialButton materialButton6, MaterialButton materialButton7, MaterialButton materialButton8, GestureTracker gestureTracker, LinearLayout linearLayout10, RowBinding rowBinding, RowBinding rowBinding2, RowBinding rowBinding3, RowBinding rowBinding4, RowBinding rowBinding5,
            RowBinding rowBinding6, LinearLayout linearLayout11, LinearLayout linearLayout12, LinearLayout linearLayout13, LinearLayout linearLayout14, LinearLayout linearLayout15, RecyclerView recyclerView, RecyclerView recyclerView2, TextView textView4, LinearLayout linearLayout16, ImageView imageView7, TextView textView5, TextView textView6, ProgressBar progressBar2, GestureTracker gestureTracker2, GestureTracker gestureTracker3, GestureTracker gestureTracker4, GestureTracker gestureTracker5, GestureTracker gestureTracker6, GestureTracker gestureTracker7, GestureTracker gestureTracker8, GestureTracker gestureTracker9, ProgressBar progressBar3, MaterialButtonToggleGroup materialButtonToggleGroup, MaterialButtonToggleGroup materialButtonToggleGroup2, MaterialButtonToggleGroup materialButtonToggleGroup3, LinearLayout linearLayout17, ImageView imageView8, TextView textView7, TextView textView8, TextView textView9, TextView textView10, LinearLayout linearLayout18, View view2, SwipeRefreshLayout swipeRefreshLayout, TextView textView11, TextView textView12, TextView textView13, TextView textView14, TextView textView15, TextView textView16, TextView textView17, TextView textView18, TextView textView19, TextView textView20, TextView textView21, TextView textView22, TextView textView23) {
        this.frameLayout = frameLayout;
        this.linearLayout = linearLayout;
        this.linearLayout2 = linearLayout2;
        this.progressBar = progressBar;
        this.navigationView = navigationView;
        this.view = view;
        this.textView = textView;
        this.materialButton = materialButton;
        this.textView2 = textView2;
        this.materialButton2 = materialButton2;
        this.materialButton3 = materialButton3;
        this.imageView = imageView;
        this.materialButton4 = materialButton4;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.linearLayout3 = linearLayout3;
        this.frameLayout2 = frameLayout2;
        this.linearLayout4 = linearLayout4;
        this.linearLayout5 = linearLayout5;
        this.nestedScrollView = nestedScrollView;
        this.connectFeatureHeroView = connectFeatureHeroView;
        this.linearLayout6 = linearLayout6;
        this.linearLayout7 = linearLayout7;
        this.linearLayout8 = linearLayout8;
        this.textView3 = textView3;
        this.imageView4 = imageView4;
        this.imageView5 = imageView5;
        this.imageView6 = imageView6;
        this.scrollView = scrollView;
        this.linearLayout9 = linearLayout9;
        this.materialButton5 = materialButton5;
        this.materialButton6 = materialButton6;
        this.materialButton7 = materialButton7;
        this.materialButton8 = materialButton8;
        this.gestureTracker = gestureTracker;
        this.linearLayout10 = linearLayout10;
        this.rowBinding = rowBinding;
        this.rowBinding2 = rowBinding2;
        this.rowBinding3 = rowBinding3;
        this.rowBinding4 = rowBinding4;
        this.rowBinding5 = rowBinding5;
        this.rowBinding6 = rowBinding6;
        this.linearLayout11 = linearLayout11;
        this.linearLayout12 = linearLayout12;
        this.linearLayout13 = linearLayout13;
        this.linearLayout14 = linearLayout14;
        this.linearLayout15 = linearLayout15;
        this.recyclerView = recyclerView;
        this.recyclerView2 = recyclerView2;
        this.textView4 = textView4;
        this.linearLayout16 = linearLayout16;
        this.imageView7 = imageView7;
        this.textView5 = textView5;
        this.textView6 = textView6;
        this.progressBar2 = progressBar2;
        this.gestureTracker2 = gestureTracker2;
        this.gestureTracker3 = gestureTracker3;
        this.gestureTracker4 = gestureTracker4;
        this.gestureTracker5 = gestureTracker5;
        this.gestureTracker6 = gestureTracker6;
        this.gestureTracker7 = gestureTracker7;
        this.gestureTracker8 = gestureTracker8;
        this.gestureTracker9 = gestureTracker9;
        this.progressBar3 = progressBar3;
        this.materialButtonToggleGroup = materialButtonToggleGroup;
        this.materialButtonToggleGroup2 = materialButtonToggleGroup2;
        this.materialButtonToggleGroup3 = materialButtonToggleGroup3;
        this.linearLayout17 = linearLayout17;
        this.imageView8 = imageView8;
        this.textView7 = textView7;
        this.textView8 = textView8;
        this.textView9 = textView9;
        this.textView10 = textView10;
        this.linearLayout18 = linearLayout18;
        this.view2 = view2;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.textView11 = textView11;
        this.textView12 = textView12;
        this.textView13 = textView13;
        this.textView14 = textView14;
        this.textView15 = textView15;
        this.textView16 = textView16;
        this.textView17 = textView17;
        this.textView18 = textView18;
        this.textView19 = textView19;
        this.textView20 = textView20;
        this.textView21 = textView21;
        this.textView22 = textView22;
        this.textView23 = textView23;
    }

}
