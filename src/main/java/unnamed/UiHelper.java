package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.WeakHashMap;

import net.obvolia.anydisplay.nogms.R;

import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * One class serving several unrelated roles, picked by the constructor used. Each method casts the
 * object fields to the types its role stores, so calling it on an instance built for another role
 * throws ClassCastException.
 */
public final class UiHelper implements SdpObserver {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    public static volatile UiHelper instance;
    public static UiHelper defaultInstance;
    public static final Object lock;

    static {
        instance = null;
        lock = new Object();
    }

    // Selects the role of this instance; the three object fields hold different things per role.
    public byte kind;
    public Object context;
    public Object delegate;
    public Object container;

    /**
     * Kind 1 builds a bottom-sheet dialog with container as the row layout. Any other kind,
     * including 0 from getInstance, builds startup state: a set of discovered classes in container
     * and a class-to-result map in delegate.
     */
    public UiHelper(Context context, byte kind) {
        this.kind = kind;
        switch (kind) {
            case 1: {
                // Bottom sheet dialog whose rows are added to the scrolling content layout.
                this.context = context;
                Dialog dialog = new Dialog(context);
                this.delegate = dialog;
                float density = context.getResources().getDisplayMetrics().density;
                LinearLayout content = new LinearLayout(context);
                content.setOrientation(1);
                Integer sidePadding = 20;
                int startPadding = this.dp(sidePadding);
                Integer smallPadding = 10;
                // Padding is 20 dp at the start, end and bottom and 10 dp on top.
                content.setPadding(startPadding, this.dp(smallPadding), this.dp(sidePadding), this.dp(sidePadding));
                this.container = content;
                // The height argument is 560 dp in pixels, for example 1120 at density 2.0.
                MaxHeightLayout sheet = new MaxHeightLayout(context, (int) (560.0F * density));
                sheet.setBackground(ColorUtils.strokedBackground(sheet.getContext(), -233564646, 16, 654311423, 1));
                // Children are clipped to the background's outline so scrolled rows stay inside
                // its shape.
                sheet.setClipToOutline(true);
                View handle = new View(sheet.getContext());
                handle.setBackground(ColorUtils.strokedBackground(handle.getContext(), 1090519039, 2, 0, 0));
                LinearLayout column = new LinearLayout(sheet.getContext());
                column.setOrientation(1);
                // The drag handle is 36 by 4 dp, centred horizontally (gravity 1) and 10 dp below
                // the top.
                LinearLayout.LayoutParams handleParams = new LinearLayout.LayoutParams(this.dp(Integer.valueOf(36)),
                        this.dp(Integer.valueOf(4)));
                handleParams.gravity = 1;
                handleParams.topMargin = this.dp(smallPadding);
                column.addView(handle, handleParams);
                ScrollView scrollView = new ScrollView(column.getContext());
                scrollView.setVerticalScrollBarEnabled(false);
                scrollView.addView(content);
                column.addView(scrollView);
                sheet.addView(column);
                // Feature 1 is FEATURE_NO_TITLE. Android rejects window features requested after
                // content is set, so this must come before setContentView.
                dialog.requestWindowFeature(1);
                FrameLayout root = new FrameLayout(context);
                Integer edgePadding = 8;
                root.setPadding(this.dp(edgePadding), 0, this.dp(edgePadding), this.dp(edgePadding));
                // MATCH_PARENT width, WRAP_CONTENT height and gravity 81, which is
                // BOTTOM|CENTER_HORIZONTAL.
                root.addView(sheet, new FrameLayout.LayoutParams(-1, -2, 81));
                dialog.setContentView(root);
                Window window = dialog.getWindow();
                if (window != null) {
                    // A transparent window background leaves only the sheet's own background and
                    // the 8 dp root padding as a visible gap.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setLayout(-1, -2);
                    window.setGravity(80);
                    // Flag 2 is FLAG_DIM_BEHIND. Without it, the 0.45 dim amount has no effect.
                    window.addFlags(2);
                    window.setDimAmount(0.45F);
                    window.setWindowAnimations(android.R.style.Animation_InputMethod);
                }
                return;
            }
            default:
                // The application context is kept so the process-wide instance doesn't hold on to
                // an activity.
                this.context = context.getApplicationContext();
                this.container = new HashSet<>();
                this.delegate = new HashMap<>();
                return;
        }
    }

    /**
     * Kind 9 keeps the credential in context, and toString leaves it out.
     */
    public UiHelper(String url, String username, String credential) {
        this.kind = 9;
        this.delegate = url;
        this.container = username;
        this.context = credential;
    }

    /**
     * Kind 4 tracks hidden children. Container holds one bit per child offset (set means hidden),
     * and context lists the hidden views.
     */
    public UiHelper(RecyclerOwner owner) {
        this.kind = 4;
        this.delegate = owner;
        this.container = new GrowableBitSet();
        this.context = new ArrayList<>();
    }

    /**
     * Kind 7 observes SDP calls. Container and context are handed to TurnConfig.completeOnce when
     * any step fails.
     */
    public UiHelper(PeerConnection peerConnection, Object result, ValueBox box) {
        this.kind = 7;
        this.delegate = peerConnection;
        this.container = result;
        this.context = box;
    }

    public UiHelper(InsetsController controller, View view) {
        this.kind = 5;
        int sdkInt = Build.VERSION.SDK_INT;
        // Delegate stays null below API 33.
        this.delegate = sdkInt >= 34 ? new InsetsApi34() : sdkInt >= 33 ? new InsetsApi33() : null;
        this.container = controller;
        this.context = view;
    }

    public UiHelper(EventQueue store, ColorUtils factory) {
        this.kind = 10;
        DefaultHolder defaultExtras = DefaultHolder.INSTANCE;
        this.kind = 10;
        this.delegate = store;
        this.container = factory;
        this.context = defaultExtras;
    }

    /**
     * Kind 6 wraps styled attributes. Container starts null and is filled lazily by getFont.
     */
    public UiHelper(Context context, TypedArray attributes) {
        this.kind = 6;
        this.context = context;
        this.delegate = attributes;
    }

    public UiHelper(Context context, LocationManager locationManager) {
        this.kind = 8;
        this.container = new LocationState();
        this.context = context;
        this.delegate = locationManager;
    }

    public UiHelper(ConstraintContainer root) {
        this.kind = 2;
        this.delegate = new ArrayList<>();
        this.container = new MeasureResult();
        this.context = root;
    }

    /**
     * The first caller's context decides the instance. Contexts passed later are ignored.
     */
    public static UiHelper getInstance(Context context) {
        if (UiHelper.instance == null) {
            synchronized (UiHelper.lock) {
                if (UiHelper.instance == null) {
                    UiHelper.instance = new UiHelper(context, (byte) 0);
                }
            }
        }
        return UiHelper.instance;
    }

    /**
     * The caller must call recycle() when done, because the wrapped TypedArray is obtained here.
     */
    public static UiHelper obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        return new UiHelper(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    /**
     * The minimums are zeroed while the new size is set and then restored. Negative minimums come
     * back as 0. Then the kind-2 root is laid out with the given mode.
     */
    public void applyChildSize(ConstraintContainer widget, int layoutMode, int width, int height) {
        int minWidth = widget.minWidth;
        int minHeight = widget.minHeight;
        widget.minWidth = 0;
        widget.minHeight = 0;
        widget.setWidth(width);
        widget.setHeight(height);
        if (minWidth < 0) {
            widget.minWidth = 0;
        } else {
            widget.minWidth = minWidth;
        }

        if (minHeight < 0) {
            widget.minHeight = 0;
        } else {
            widget.minHeight = minHeight;
        }

        ConstraintContainer root = (ConstraintContainer) this.context;
        root.layoutMode = layoutMode;
        root.layout();
    }

    /**
     * This and the other add methods need a kind-1 instance, since they add to its content layout.
     */
    public void addTitle(CharSequence text) {
        LinearLayout content = (LinearLayout) this.container;
        Context context = (Context) this.context;
        TextView title = new TextView(context);
        title.setTextSize(18f);
        title.setTextColor(-1);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        if (Build.VERSION.SDK_INT >= 33) {
            ViewHelper.configureTextView(title);
        }

        title.setText(text);
        title.setPadding(0, this.dp(6), 0, this.dp(4));
        content.addView(title);
    }

    /**
     * Builds a row at least 48 dp tall. Tapping anywhere on the row toggles the switch.
     */
    public void addSwitchRow(String label, boolean checked, BackAction listener) {
        Context context = (Context) this.context;
        SwitchView toggle = new SwitchView(context);
        toggle.setChecked(checked);
        toggle.setOnCheckedChange(listener);
        toggle.setContentDescription(label);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(0);
        row.setGravity(16);
        row.setMinimumHeight(ColorUtils.dpToPx(context, 48));
        TextView labelView = ColorUtils.createTextView(context, 15f, 0, 12);
        labelView.setText(label);
        // Mode 2 is IMPORTANT_FOR_ACCESSIBILITY_NO. The switch already carries the label as its
        // content description, so the text isn't announced twice.
        labelView.setImportantForAccessibility(2);
        // Zero width with weight 1 gives the label all space the switch doesn't use.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, -2, 1f);
        labelParams.setMarginEnd(ColorUtils.dpToPx(context, 12));
        row.addView(labelView, labelParams);
        row.addView(toggle);
        row.setOnClickListener(new CheckToggleListener(toggle, (byte) 0));
        ((LinearLayout) this.container).addView(row);
        toggle = (SwitchView) row.getChildAt(1);
    }

    /**
     * Does nothing unless the view was in the hidden list. Otherwise it restores the accessibility
     * importance that hideView saved.
     */
    public void removeHiddenView(View view) {
        if (!((ArrayList) this.context).remove(view)) {
            return;
        }

        RecyclerOwner owner = (RecyclerOwner) this.delegate;
        ConfigBase holder = RecyclerView.J(view);
        if (holder != null) {
            RecyclerView recyclerView = owner.recyclerView;
            int importance = holder.wasImportantForAccessibility;
            // When recyclerView.M() is true, the value is queued on the holder as pending instead
            // of being applied to the view now.
            if (recyclerView.M()) {
                holder.pendingImportantForAccessibility = importance;
                recyclerView.u0.add(holder);
            } else {
                View itemView = holder.itemView;
                WeakHashMap viewTags = ViewCompat2.viewTags;
                itemView.setImportantForAccessibility(importance);
            }

            // Zero is IMPORTANT_FOR_ACCESSIBILITY_AUTO, the reset value for the saved importance.
            holder.wasImportantForAccessibility = 0;
        }
    }

    /**
     * Refills the reused list with children whose horizontal or vertical behavior is 3, then marks
     * the measurer as needing layout.
     */
    public void collectMatchParentChildren(ConstraintContainer root) {
        ArrayList matched = (ArrayList) this.delegate;
        matched.clear();
        int count = root.children.size();
        for (int i = 0; i < count; ++i) {
            ConstraintWidget child = (ConstraintWidget) root.children.get(i);
            int[] behaviors = child.dimensionBehaviors;
            if (behaviors[0] == 3 || behaviors[1] == 3) {
                matched.add(child);
            }
        }

        root.measurer.needsLayout = true;
    }

    public void addView(View view, int index, boolean hidden) {
        RecyclerView recyclerView = ((RecyclerOwner) this.delegate).recyclerView;
        int offset;
        // A negative index appends after every child. Otherwise the index counts visible children
        // only and is mapped to a raw offset.
        if (index < 0) {
            offset = recyclerView.getChildCount();
        } else {
            offset = this.getOffsetForPosition(index);
        }

        ((GrowableBitSet) this.container).insertBit(offset, hidden);
        // The bit was inserted at the offset before the view is added, so bit positions keep
        // matching child offsets.
        if (hidden) {
            this.hideView(view);
        }
        recyclerView.addView(view, offset);
        RecyclerView.J(view);
        ArrayList listeners = recyclerView.C;
        if (listeners != null) {
            // Logs and stops at the first check that finds the page not MATCH_PARENT in both
            // directions. The view is still added.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ((PageChangeCallback) recyclerView.C.get(i)).getClass();
                ViewGroup.MarginLayoutParams params = (BehaviorLayoutParams) view.getLayoutParams();
                if (params.width != -1 || params.height != -1) {
                    Logger.warn("Pages must fill the whole ViewPager2 (use match_parent)");
                    return;
                }
            }
        }
    }

    /**
     * Reattaches a child that detachView detached. The offset is worked out the same way as in
     * addView.
     */
    public void attachView(View view, int index, ViewGroup.LayoutParams params, boolean hidden) {
        RecyclerView recyclerView = ((RecyclerOwner) this.delegate).recyclerView;
        int offset;
        if (index < 0) {
            offset = recyclerView.getChildCount();
        } else {
            offset = this.getOffsetForPosition(index);
        }

        ((GrowableBitSet) this.container).insertBit(offset, hidden);
        if (hidden) {
            this.hideView(view);
        }

        ConfigBase holder = RecyclerView.J(view);
        if (holder != null) {
            // A holder that is neither detached nor ignored is only logged, and the view isn't
            // attached.
            if (!holder.isDetached() && !holder.isIgnored()) {
                Logger.error(new StringBuilder("Called attach on a child which is not detached: ").append(holder),
                        recyclerView.z());
                return;
            }

            if (RecyclerView.B0) {
                holder.toString();
            }

            // This clears flag 0x100, the same bit detachView sets with addFlags(256).
            holder.flags &= ~0x100;
        } else if (RecyclerView.A0) {
            throw new IllegalArgumentException("No ViewHolder found for child: " + view + ", index: " + offset
                    + recyclerView.z());
        }

        RecyclerView.a(recyclerView, view, offset, params);
    }

    public TextView createButton(CharSequence text, int color, ActionTask action) {
        TextView button = ColorUtils.createTextView((Context) this.context, 15f, 0, 4);
        button.setText(text);
        button.setGravity(17);
        button.setBackground(ColorUtils.roundedBackground(button.getContext(), color, 12));
        button.setClickable(true);
        button.setFocusable(true);
        button.setOnClickListener(new ClickCallback(action, (byte) 0));
        return button;
    }

    /**
     * A null cancelText leaves only the confirm button, which then takes the full row width. Both
     * buttons are 48 dp tall and share the width equally.
     */
    public void addButtonRow(String cancelText, String confirmText, boolean destructive, ActionTask action) {
        Integer buttonHeight = 48;
        LinearLayout row = new LinearLayout((Context) this.context);
        row.setOrientation(0);
        row.setPadding(0, this.dp(18), 0, 0);
        if (cancelText != null) {
            TextView cancelButton = this.createButton(cancelText, 452984831, new FlushTask(this, (byte) 0));
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, this.dp(buttonHeight), 1f);
            cancelParams.setMarginEnd(this.dp(10));
            row.addView(cancelButton, cancelParams);
        }

        int confirmColor = destructive ? -42414 : -15298589;
        TextView confirmButton = this.createButton(confirmText, confirmColor, new SessionActionTask(this, action, (byte) 0));
        row.addView(confirmButton, new LinearLayout.LayoutParams(0, this.dp(buttonHeight), 1f));
        ((LinearLayout) this.container).addView(row);
    }

    /**
     * Removes the offset's hidden bit before detaching, so later offsets shift down by one like
     * the children do.
     */
    public void detachView(int index) {
        int offset = this.getOffsetForPosition(index);
        ((GrowableBitSet) this.container).removeBit(offset);
        RecyclerView recyclerView = ((RecyclerOwner) this.delegate).recyclerView;
        View child = recyclerView.getChildAt(offset);
        if (child != null) {
            ConfigBase holder = RecyclerView.J(child);
            if (holder != null) {
                // Detaching twice is logged and skipped, but the hidden bit has already been
                // removed.
                if (holder.isDetached() && !holder.isIgnored()) {
                    Logger.error(new StringBuilder("called detach on an already detached child ").append(holder),
                            recyclerView.z());
                    return;
                }

                if (RecyclerView.B0) {
                    holder.toString();
                }

                holder.addFlags(256);
            }
        } else if (RecyclerView.A0) {
            throw new IllegalArgumentException("No view at offset " + offset + recyclerView.z());
        }

        // With no child at the offset and A0 unset, the detach still goes ahead.
        RecyclerView.b(recyclerView, offset);
    }

    /**
     * Only metadata keys whose value equals the androidx_startup string and that name a
     * ComponentInitializer class are collected. A null bundle does nothing. An unknown class name
     * becomes InitializationException.
     */
    public void discoverInitializers(Bundle metadata) {
        HashSet discovered = (HashSet) this.container;
        String startupValue = ((Context) this.context).getString(R.string.androidx_startup);
        if (metadata == null) {
            return;
        }

        try {
            // One set shared by every top-level call, so a cycle is seen across the whole
            // dependency walk.
            HashSet initializing = new HashSet<>();
            for (String key : metadata.keySet()) {
                if (!startupValue.equals(metadata.getString(key, null))) {
                    continue;
                }

                Class<ComponentInitializer> initializerType = ComponentInitializer.class;
                Class component = Class.forName(key);
                if (!initializerType.isAssignableFrom(component)) {
                    continue;
                }

                discovered.add(component);
            }

            // The discovered set persists, so classes found by earlier calls are visited again.
            // Those already in the result map are returned from cache.
            for (Class component : (HashSet<Class>) discovered) {
                this.initializeComponent(component, initializing);
            }
        } catch (ClassNotFoundException e) {
            throw new InitializationException(e);
        }
    }

    /**
     * Creates a component after its dependencies, depth first, and caches each result by class. A
     * component already in initializing means a cycle. A cycle found in a nested call reaches the
     * caller wrapped in InitializationException by the catch below.
     */
    public Object initializeComponent(Class component, HashSet initializing) {
        HashMap initialized = (HashMap) this.delegate;
        boolean tracing = CompatUtils.isTraceEnabled();
        try {
            if (tracing) {
                CompatUtils.beginTraceSection(component.getSimpleName());
            }

            if (initializing.contains(component)) {
                throw new IllegalStateException("Cannot initialize " + component.getName() + ". Cycle detected.");
            }

            if (!initialized.containsKey(component)) {
                initializing.add(component);
                try {
                    // Needs a public no-argument constructor. Any failure here or in create is
                    // wrapped.
                    ComponentInitializer initializer = (ComponentInitializer) component.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class dependency : (List<Class>) dependencies) {
                            if (initialized.containsKey(dependency)) {
                                continue;
                            }

                            this.initializeComponent(dependency, initializing);
                        }
                    }

                    Object result = initializer.create((Context) this.context);
                    // Removed only on success, so a failing component stays marked as
                    // initializing.
                    initializing.remove(component);
                    initialized.put(component, result);
                    return result;
                } catch (Throwable e) {
                    throw new InitializationException(e);
                }
            }

            return initialized.get(component);
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Rounds to the nearest pixel, for example 20 at density 2.625 gives 52.5 + 0.5, which
     * truncates to 53. A null value throws on unboxing.
     */
    public int dp(Integer value) {
        Context context = (Context) this.context;
        float pixels = context.getResources().getDisplayMetrics().density * value.floatValue();
        return (int) (pixels + 0.5f);
    }

    /**
     * Models are stored under the key prefix plus the canonical name. A stored model of the wrong
     * type is replaced and the old one closed. Local and anonymous classes have no canonical name,
     * so they are reported and get null.
     */
    public MapBase getViewModel(Class modelClass) {
        String canonicalName = modelClass.getCanonicalName();
        if (canonicalName != null) {
            String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(canonicalName);
            ColorUtils factory = (ColorUtils) this.container;
            EventQueue store = (EventQueue) this.delegate;
            LinkedHashMap models = store.map;
            MapBase model = (MapBase) models.get(key);
            if (!modelClass.isInstance(model)) {
                ProviderOwner extras = new ProviderFactory((ProviderOwner) this.context);
                ColorUtils viewModelKey = ColorUtils.VIEW_MODEL_KEY;
                extras.options.put(viewModelKey, key);
                try {
                    model = factory.create(modelClass);
                } catch (AbstractMethodError e) {
                    model = factory.create(modelClass);
                }

                MapBase previous = (MapBase) models.put(key, model);
                if (previous != null) {
                    previous.close();
                }
            }

            return model;
        }

        Logger.reportInvalid("Local and anonymous classes can not be ViewModels");
        return null;
    }

    public View getChildAtOffset(int index) {
        int offset = this.getOffsetForPosition(index);
        return ((RecyclerOwner) this.delegate).recyclerView.getChildAt(offset);
    }

    /**
     * All children minus the hidden ones.
     */
    public int getVisibleCount() {
        return ((RecyclerOwner) this.delegate).recyclerView.getChildCount() - ((ArrayList) this.context).size();
    }

    /**
     * A resource reference is loaded through ActivityUtils. Inline values, or a null load result,
     * fall back to the TypedArray's own list.
     */
    public ColorStateList getColorStateList(int index) {
        TypedArray attributes = (TypedArray) this.delegate;
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colors = ActivityUtils.loadColorStateList((Context) this.context, resourceId);
                if (colors != null) {
                    return colors;
                }
            }
        }

        return attributes.getColorStateList(index);
    }

    /**
     * Unlike getColorStateList, a resource reference returns the loader's result even if it is
     * null.
     */
    public Drawable getDrawable(int index) {
        TypedArray attributes = (TypedArray) this.delegate;
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                return ActivityUtils.loadDrawable((Context) this.context, resourceId);
            }
        }

        return attributes.getDrawable(index);
    }

    /**
     * Returns null when the attribute has no resource reference. Loading happens under the shared
     * cache's lock.
     */
    public Drawable getThemedDrawable(int index) {
        if (((TypedArray) this.delegate).hasValue(index)) {
            int resourceId = ((TypedArray) this.delegate).getResourceId(index, 0);
            if (resourceId != 0) {
                DrawableCache cache = DrawableCache.get();
                Context context = (Context) this.context;
                synchronized (cache) {
                    return cache.drawables.loadDrawable(context, resourceId, true);
                }
            }
        }

        return null;
    }

    /**
     * One TypedValue is created on first use and reused. The result is null when there is no
     * resource id or the context is restricted.
     */
    public Typeface getFont(int index, int style, FontCallback callback) {
        int resourceId = ((TypedArray) this.delegate).getResourceId(index, 0);
        if (resourceId != 0) {
            TypedValue typedValue = (TypedValue) this.container;
            if (typedValue == null) {
                typedValue = new TypedValue();
                this.container = typedValue;
            }

            Context context = (Context) this.context;
            ThreadLocal typedValueCache = FontResources.TYPED_VALUE;
            if (!context.isRestricted()) {
                return FontResources.loadFont(context, resourceId, typedValue, style, callback, true, false);
            }
        }

        return null;
    }

    @Override
    public void onCreateFailure(String error) {
        // Both failure callbacks complete the result with NO_RESPONSE.
        TurnConfig.completeOnce(this.container, (ValueBox) this.context, IceResult.NO_RESPONSE);
    }

    @Override
    public void onCreateSuccess(SessionDescription description) {
        ((PeerConnection) this.delegate).setLocalDescription((SdpObserver) this, description);
    }

    @Override
    public void onSetFailure(String error) {
        TurnConfig.completeOnce(this.container, (ValueBox) this.context, IceResult.NO_RESPONSE);
    }

    @Override
    public void onSetSuccess() {
    }

    // Maps an adapter-visible index to a child offset, skipping hidden children.
    public int getOffsetForPosition(int position) {
        GrowableBitSet hiddenBits = (GrowableBitSet) this.container;
        if (position < 0) {
            return -1;
        }

        int childCount = ((RecyclerOwner) this.delegate).recyclerView.getChildCount();
        int diff;
        // Offset minus the hidden bits below it is the number of visible children before it. Each
        // step jumps by the shortfall. For example, with 5 children and bits set at 1 and 2,
        // position 1 lands at offset 1 with diff 0, then skips the hidden 1 and 2 and returns 3. A
        // position with no matching visible child gives -1.
        for (int offset = position; offset < childCount; offset += diff) {
            diff = position - (offset - hiddenBits.countBitsBelow(offset));
            if (diff == 0) {
                while (hiddenBits.getBit(offset)) {
                    ++offset;
                }

                return offset;
            }
        }

        return -1;
    }

    public View getChildAt(int offset) {
        return ((RecyclerOwner) this.delegate).recyclerView.getChildAt(offset);
    }

    public int getChildCount() {
        return ((RecyclerOwner) this.delegate).recyclerView.getChildCount();
    }

    /**
     * Saves the accessibility importance for removeHiddenView, preferring a pending value over the
     * view's current one. It then sets 4, IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS.
     */
    public void hideView(View view) {
        ((ArrayList) this.context).add(view);
        RecyclerOwner owner = (RecyclerOwner) this.delegate;
        ConfigBase holder = RecyclerView.J(view);
        if (holder != null) {
            View itemView = holder.itemView;
            RecyclerView recyclerView = owner.recyclerView;
            int pending = holder.pendingImportantForAccessibility;
            if (pending != -1) {
                holder.wasImportantForAccessibility = pending;
            } else {
                WeakHashMap viewTags = ViewCompat2.viewTags;
                holder.wasImportantForAccessibility = itemView.getImportantForAccessibility();
            }

            if (recyclerView.M()) {
                holder.pendingImportantForAccessibility = 4;
                recyclerView.u0.add(holder);
                return;
            }

            WeakHashMap viewTags = ViewCompat2.viewTags;
            itemView.setImportantForAccessibility(4);
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 4: {
                return ((GrowableBitSet) this.container).toString() + ", hidden list:" + ((ArrayList) this.context).size();
            }
            case 9: {
                return "UdpTurnServer(url=" + ((String) this.delegate) + ", username=" + ((String) this.container) + ")";
            }
        }

        return super.toString();
    }

    /**
     * Fills the reused result, measures, and copies the size and baseline back. It returns whether
     * the measurer marked the result measured.
     */
    public boolean measureChild(int depth, Measurer measurer, ConstraintWidget widget) {
        MeasureResult result = (MeasureResult) this.container;
        int[] behaviors = widget.dimensionBehaviors;
        int[] matchDefaults = widget.matchConstraintDefaults;
        result.horizontalBehavior = behaviors[0];
        boolean positive = true;
        result.verticalBehavior = behaviors[1];
        result.width = widget.getWidth();
        result.height = widget.getHeight();
        result.measured = false;
        result.depth = depth;
        boolean horizontalMatch = result.horizontalBehavior == 3;
        boolean verticalMatch = result.verticalBehavior == 3;
        boolean horizontalRatio = horizontalMatch && widget.dimensionRatio > 0f;
        boolean verticalRatio = verticalMatch && widget.dimensionRatio > 0f;
        // A match-constraint axis with a positive ratio and default 4 is passed to the measurer as
        // behavior 1.
        if (horizontalRatio && matchDefaults[0] == 4) {
            result.horizontalBehavior = 1;
        }

        if (verticalRatio && matchDefaults[1] == 4) {
            result.verticalBehavior = 1;
        }

        measurer.measure(widget, result);
        widget.setWidth(result.measuredWidth);
        widget.setHeight(result.measuredHeight);
        widget.hasBaseline = result.hasBaseline;
        // The baseline counts only when its distance is positive.
        widget.hasBaseline = (widget.baselineDistance = result.baselineDistance) <= 0 ? false : positive;
        result.depth = 0;
        return result.measured;
    }

    public TextView addSubheader(String text) {
        Context context = (Context) this.context;
        Integer verticalPadding = 4;
        TextView subheader = new TextView(context);
        subheader.setTextSize(13f);
        subheader.setTextColor(-2130706433);
        if (Build.VERSION.SDK_INT >= 33) {
            ViewHelper.configureTextView(subheader);
        }

        subheader.setText(text);
        subheader.setPadding(0, this.dp(verticalPadding), 0, this.dp(verticalPadding));
        ((LinearLayout) this.container).addView(subheader);
        return subheader;
    }

    /**
     * The TypedArray must not be read after this.
     */
    public void recycle() {
        ((TypedArray) this.delegate).recycle();
    }

    public void addHeader(int textRes) {
        Context context = (Context) this.context;
        String text = context.getString(textRes);
        LinearLayout content = (LinearLayout) this.container;
        TextView header = new TextView(context);
        header.setTextSize(13f);
        header.setTextColor(-1275068417);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        if (Build.VERSION.SDK_INT >= 33) {
            ViewHelper.configureTextView(header);
        }

        header.setText(text);
        header.setPadding(0, this.dp(16), 0, this.dp(8));
        content.addView(header);
    }

    public void addOptionList(ArrayList options, int selected, BackAction listener) {
        OptionListView optionList = new OptionListView((Context) this.context, options, selected, listener, false, EmptyCollections.EMPTY, null);
        ((LinearLayout) this.container).addView(optionList, new LinearLayout.LayoutParams(-1, -2));
    }

    /**
     * Kind 3 leaves all three object fields null.
     */
    public UiHelper() {
        this.kind = 3;
    }
}
