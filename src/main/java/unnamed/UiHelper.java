/*
 * Bundles several unrelated roles in one class, chosen by kind. Each method casts the shared
 * context, delegate and container fields to whatever its role stored there, so a method works only
 * on an instance of the matching kind. Kind 1 builds a bottom-sheet Dialog, and the add methods
 * append rows to its content column. The byte constructor's other kinds, including the getInstance
 * singleton, keep the application context, a set of discovered startup components and a map of
 * created ones. Kind 6 wraps a TypedArray for resource lookups, kind 7 is the SdpObserver for one
 * PeerConnection, and kind 9 holds TURN server credentials.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.text.LineBreakConfig;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import net.obvolia.anydisplay.nogms.R;

import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public final class UiHelper implements SdpObserver {

    /**
     * getInstance reads this without the lock and writes it under the lock; volatile makes a fully
     * built instance visible to threads that skip the lock.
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
    /**
     * Holds the Context for the byte constructor and for kind 6, the result box for kind 7, and
     * the credential for kind 9.
     */
    public Object context;
    /**
     * Holds the Dialog for kind 1, the created-component map for the other byte-constructor kinds,
     * the TypedArray for kind 6, the PeerConnection for kind 7, and the URL for kind 9.
     */
    public Object delegate;
    /**
     * Holds the content LinearLayout for kind 1, the discovered-class set for the other
     * byte-constructor kinds, getFont's lazily created TypedValue for kind 6, the result object
     * for kind 7, and the username for kind 9.
     */
    public Object container;

    public UiHelper(Context context, byte kind) {
        this.kind = kind;
        // Only kind 1 builds the sheet; any other byte value takes the default branch and prepares
        // the startup-initializer state.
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
                // Padding is 20 dp at start, end and bottom and 10 dp at top; at density 2.625,
                // dp() gives 53, 26, 53 and 53 px.
                content.setPadding(startPadding, this.dp(smallPadding), this.dp(sidePadding), this.dp(sidePadding));
                this.container = content;
                // Receives 560 dp converted with the raw density and truncated rather than rounded
                // through dp(), e.g. 1470 px at density 2.625.
                MaxHeightLayout sheet = new MaxHeightLayout(context, (int) (560.0F * density));
                sheet.setBackground(ColorUtils.createBackground(sheet.getContext(), -233564646, 16, 654311423, 1));
                // Clips the children to the background's outline, so the scrolling content stays
                // inside the sheet's shape.
                sheet.setClipToOutline(true);
                View handle = new View(sheet.getContext());
                handle.setBackground(ColorUtils.createBackground(handle.getContext(), 1090519039, 2, 0, 0));
                LinearLayout column = new LinearLayout(sheet.getContext());
                column.setOrientation(1);
                // The drag handle is a 36 by 4 dp bar, centered horizontally by gravity 1, sitting
                // 10 dp below the top of the sheet.
                LinearLayout.LayoutParams handleParams = new LinearLayout.LayoutParams(this.dp(Integer.valueOf(36)),
                        this.dp(Integer.valueOf(4)));
                handleParams.gravity = 1;
                handleParams.topMargin = this.dp(smallPadding);
                column.addView(handle, handleParams);
                // Only the content layout scrolls; the handle stays fixed above it.
                ScrollView scrollView = new ScrollView(column.getContext());
                scrollView.setVerticalScrollBarEnabled(false);
                scrollView.addView(content);
                column.addView(scrollView);
                sheet.addView(column);
                // Feature 1 is FEATURE_NO_TITLE, and it has to be requested before setContentView,
                // which follows below.
                dialog.requestWindowFeature(1);
                FrameLayout root = new FrameLayout(context);
                Integer edgePadding = 8;
                root.setPadding(this.dp(edgePadding), 0, this.dp(edgePadding), this.dp(edgePadding));
                // MATCH_PARENT width and WRAP_CONTENT height; gravity 81 is bottom combined with
                // center horizontal.
                root.addView(sheet, new FrameLayout.LayoutParams(-1, -2, 81));
                dialog.setContentView(root);
                Window window = dialog.getWindow();
                if (window != null) {
                    // A transparent window background means only the sheet's own background shows,
                    // with 8 dp gaps from the root padding at the sides and bottom.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setLayout(-1, -2);
                    window.setGravity(80);
                    // Flag 2 is FLAG_DIM_BEHIND, which is what makes the 0.45 dim amount take
                    // effect.
                    window.addFlags(2);
                    window.setDimAmount(0.45F);
                    window.setWindowAnimations(android.R.style.Animation_InputMethod);
                }
                return;
            }
            default:
                // The application context outlives any Activity that was passed in, so the cached
                // singleton keeps no Activity alive.
                this.context = context.getApplicationContext();
                this.container = new HashSet<>();
                this.delegate = new HashMap<>();
                return;
        }
    }

    public UiHelper(String url, String username, String credential) {
        this.kind = 9;
        this.delegate = url;
        this.container = username;
        this.context = credential;
    }

    public UiHelper(PeerConnection peerConnection, Object result, Ref.ObjectRef box) {
        this.kind = 7;
        this.delegate = peerConnection;
        this.container = result;
        this.context = box;
    }

    public UiHelper(Context context, TypedArray attributes) {
        this.kind = 6;
        this.context = context;
        this.delegate = attributes;
    }

    /**
     * Double-checked locking: only the first call constructs the kind 0 instance, and the Context
     * passed on any later call is ignored.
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

    public static UiHelper obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        // Returns a kind 6 instance, with defStyleRes passed as 0; the caller must call recycle
        // once reading is done.
        return new UiHelper(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    public void addTitle(CharSequence text) {
        LinearLayout content = (LinearLayout) this.container;
        Context context = (Context) this.context;
        TextView title = new TextView(context);
        title.setTextSize(18f);
        title.setTextColor(-1);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // Phrase-based line breaking exists only from API 33; older versions keep the default line
        // breaking.
        if (Build.VERSION.SDK_INT >= 33) {
            title.setLineBreakWordStyle(LineBreakConfig.LINE_BREAK_WORD_STYLE_PHRASE);
        }

        title.setText(text);
        title.setPadding(0, this.dp(6), 0, this.dp(4));
        content.addView(title);
    }

    public void addSwitchRow(String label, boolean checked, Function1 listener) {
        Context context = (Context) this.context;
        SwitchCompat toggle = new SwitchCompat(context);
        toggle.setChecked(checked);
        // Reports every change of the switch, including changes caused by tapping the row.
        toggle.setOnCheckedChangeListener((button, isChecked) -> listener.invoke(isChecked));
        // The switch carries the label for accessibility while the visible label is hidden from it
        // (mode 2), so the row is announced as a single control.
        toggle.setContentDescription(label);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(0);
        row.setGravity(16);
        // The 48 dp minimum height makes the whole row a full-size touch target.
        row.setMinimumHeight(ColorUtils.dpToPixels(context, 48));
        TextView labelView = ColorUtils.createTextViewWithDefaults(context, 15f, 0, 12);
        labelView.setText(label);
        labelView.setImportantForAccessibility(2);
        // Width 0 with weight 1 lets the label take whatever space is left after the switch.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, -2, 1f);
        labelParams.setMarginEnd(ColorUtils.dpToPixels(context, 12));
        row.addView(labelView, labelParams);
        row.addView(toggle);
        SwitchCompat rowToggle = toggle;
        // Tapping anywhere on the row flips the switch, which in turn fires the listener above.
        row.setOnClickListener(view -> rowToggle.toggle());
        ((LinearLayout) this.container).addView(row);
        toggle = (SwitchCompat) row.getChildAt(1);
    }

    public TextView createButton(CharSequence text, int color, Function0 action) {
        TextView button = ColorUtils.createTextViewWithDefaults((Context) this.context, 15f, 0, 4);
        button.setText(text);
        // Gravity 17 centers the text both horizontally and vertically.
        button.setGravity(17);
        button.setBackground(ColorUtils.createBackground(button.getContext(), color, 12, 0, 0));
        button.setClickable(true);
        button.setFocusable(true);
        button.setOnClickListener(view -> action.invoke());
        return button;
    }

    public void addButtonRow(String cancelText, String confirmText, boolean destructive, Function0 action) {
        Integer buttonHeight = 48;
        LinearLayout row = new LinearLayout((Context) this.context);
        row.setOrientation(0);
        row.setPadding(0, this.dp(18), 0, 0);
        // With a null cancelText only the confirm button is added, and it fills the whole row.
        if (cancelText != null) {
            // Cancel only closes the sheet.
            TextView cancelButton = this.createButton(cancelText, 452984831, () -> {
                ((Dialog) this.delegate).dismiss();
                return Unit.INSTANCE;
            });
            // Both buttons use width 0 and weight 1, so they split the row equally; each is 48 dp
            // tall, with a 10 dp gap between them.
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, this.dp(buttonHeight), 1f);
            cancelParams.setMarginEnd(this.dp(10));
            row.addView(cancelButton, cancelParams);
        }

        // The confirm color depends on the destructive flag, and the action runs through a
        // SessionActionTask built with this helper.
        int confirmColor = destructive ? -42414 : -15298589;
        TextView confirmButton = this.createButton(confirmText, confirmColor, new SessionActionTask(this, action, (byte) 0));
        row.addView(confirmButton, new LinearLayout.LayoutParams(0, this.dp(buttonHeight), 1f));
        ((LinearLayout) this.container).addView(row);
    }

    /**
     * Only metadata keys whose value equals the androidx_startup string and that name a
     * Initializer class are collected. A null bundle does nothing. An unknown class name becomes
     * a StartupException.
     */
    public void discoverInitializers(Bundle metadata) {
        HashSet discovered = (HashSet) this.container;
        String startupValue = ((Context) this.context).getString(R.string.androidx_startup);
        if (metadata == null) {
            return;
        }

        try {
            // Created fresh on each call; it tracks the current dependency chain so cycles can be
            // detected.
            HashSet initializing = new HashSet<>();
            for (String key : metadata.keySet()) {
                // getString with a null default makes absent or non-string values fail the equals
                // test, so they are never matched.
                if (!startupValue.equals(metadata.getString(key, null))) {
                    continue;
                }

                Class<Initializer> initializerType = Initializer.class;
                // The class is loaded before its type is checked, so any matching key that names
                // no class ends the whole scan with a StartupException.
                Class component = Class.forName(key);
                if (!initializerType.isAssignableFrom(component)) {
                    continue;
                }

                // The set lives in container, so classes found by earlier calls are initialized
                // again here; those already created just return their cached result.
                discovered.add(component);
            }

            for (Class component : (HashSet<Class>) discovered) {
                this.initializeComponent(component, initializing);
            }
        } catch (ClassNotFoundException e) {
            throw new StartupException(e);
        }
    }

    /**
     * Creates a component after its dependencies, depth first, and caches each result by class. A
     * component already in initializing means a cycle. A cycle found in a nested call reaches the
     * caller wrapped in StartupException by the catch below.
     */
    public Object initializeComponent(Class component, HashSet initializing) {
        HashMap initialized = (HashMap) this.delegate;
        // Tracing is checked once, and a section is opened only when it is enabled.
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
                    // Needs an accessible no-argument constructor; any failure in construction,
                    // dependencies or create is wrapped in StartupException.
                    Initializer initializer = (Initializer) component.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class dependency : (List<Class>) dependencies) {
                            // Dependencies that are already created are skipped, and the rest
                            // recurse with the same initializing set; for example, if A depends on
                            // B, A is marked, B is created and cached, and then A is created.
                            if (initialized.containsKey(dependency)) {
                                continue;
                            }

                            this.initializeComponent(dependency, initializing);
                        }
                    }

                    Object result = initializer.create((Context) this.context);
                    // The component leaves initializing only after create succeeds, and caching
                    // the result lets later lookups and dependents reuse that one result.
                    initializing.remove(component);
                    initialized.put(component, result);
                    return result;
                } catch (Throwable e) {
                    throw new StartupException(e);
                }
            }

            // For a component that was already created, the cached result is returned without
            // constructing a new Initializer.
            return initialized.get(component);
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Rounds half up by adding 0.5 before truncating; for example, 4 dp at density 2.625 is 10.5,
     * which becomes 11 px.
     */
    public int dp(Integer value) {
        Context context = (Context) this.context;
        float pixels = context.getResources().getDisplayMetrics().density * value.floatValue();
        return (int) (pixels + 0.5f);
    }

    /**
     * A resource reference is loaded through AppCompatResources. Inline values, or a null load result,
     * fall back to the TypedArray's own list.
     */
    public ColorStateList getColorStateList(int index) {
        TypedArray attributes = (TypedArray) this.delegate;
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colors = AppCompatResources.getColorStateList((Context) this.context, resourceId);
                if (colors != null) {
                    return colors;
                }
            }
        }

        return attributes.getColorStateList(index);
    }

    /**
     * Unlike getColorStateList, a resource reference returns the AppCompatResources result
     * directly, with no fallback if that result is null.
     */
    public Drawable getDrawable(int index) {
        TypedArray attributes = (TypedArray) this.delegate;
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                return AppCompatResources.getDrawable((Context) this.context, resourceId);
            }
        }

        return attributes.getDrawable(index);
    }

    public Typeface getFont(int index, int style, ResourcesCompat.FontCallback callback) {
        // Only resource references are loaded; an inline or missing value returns null.
        int resourceId = ((TypedArray) this.delegate).getResourceId(index, 0);
        if (resourceId != 0) {
            TypedValue typedValue = (TypedValue) this.container;
            // One TypedValue is created on first use and kept in container for later font lookups.
            if (typedValue == null) {
                typedValue = new TypedValue();
                this.container = typedValue;
            }

            Context context = (Context) this.context;
            // A restricted context also returns null.
            if (!context.isRestricted()) {
                return ResourcesCompat.getFont(context, resourceId, typedValue, style, callback);
            }
        }

        return null;
    }

    @Override
    public void onCreateFailure(String error) {
        // Offer creation failed, so the stored result is completed with NO_RESPONSE through
        // TurnConfig.
        TurnConfig.completeOnce(this.container, (Ref.ObjectRef) this.context, IceResult.NO_RESPONSE);
    }

    /**
     * Passes this same observer to setLocalDescription, so the outcome of that call arrives at
     * onSetSuccess or onSetFailure below.
     */
    @Override
    public void onCreateSuccess(SessionDescription description) {
        ((PeerConnection) this.delegate).setLocalDescription((SdpObserver) this, description);
    }

    @Override
    public void onSetFailure(String error) {
        // Setting the local description failed, and this is reported the same way as a creation
        // failure.
        TurnConfig.completeOnce(this.container, (Ref.ObjectRef) this.context, IceResult.NO_RESPONSE);
    }

    /**
     * A successful set needs no action here.
     */
    @Override
    public void onSetSuccess() {
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 9: {
                // Shows the url and username, but leaves out the credential held in context.
                return "UdpTurnServer(url=" + ((String) this.delegate) + ", username=" + ((String) this.container) + ")";
            }
        }

        // Every other kind uses Object's default form.
        return super.toString();
    }

    public TextView addSubheader(String text) {
        Context context = (Context) this.context;
        Integer verticalPadding = 4;
        TextView subheader = new TextView(context);
        subheader.setTextSize(13f);
        subheader.setTextColor(-2130706433);
        if (Build.VERSION.SDK_INT >= 33) {
            subheader.setLineBreakWordStyle(LineBreakConfig.LINE_BREAK_WORD_STYLE_PHRASE);
        }

        subheader.setText(text);
        subheader.setPadding(0, this.dp(verticalPadding), 0, this.dp(verticalPadding));
        ((LinearLayout) this.container).addView(subheader);
        // Unlike the title and header methods, this returns the added view, so the caller keeps a
        // reference to it.
        return subheader;
    }

    /**
     * Kind 6 only; the TypedArray must not be read after this call.
     */
    public void recycle() {
        ((TypedArray) this.delegate).recycle();
    }

    public void addHeader(int textRes) {
        Context context = (Context) this.context;
        // Takes a string resource id, whereas addTitle takes the text itself.
        String text = context.getString(textRes);
        LinearLayout content = (LinearLayout) this.container;
        TextView header = new TextView(context);
        header.setTextSize(13f);
        header.setTextColor(-1275068417);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        if (Build.VERSION.SDK_INT >= 33) {
            header.setLineBreakWordStyle(LineBreakConfig.LINE_BREAK_WORD_STYLE_PHRASE);
        }

        header.setText(text);
        header.setPadding(0, this.dp(16), 0, this.dp(8));
        content.addView(header);
    }

    public void addOptionList(ArrayList options, int selected, Function1 listener) {
        // One radio button per option; a new choice reports its index to the listener.
        RadioGroup optionList = new RadioGroup((Context) this.context);
        for (int index = 0; index < options.size(); index++) {
            RadioButton option = new RadioButton((Context) this.context);
            // IDs start at 1, so the listener subtracts 1 to get back the option index;
            // String.valueOf shows a null option as "null".
            option.setId(index + 1);
            option.setText(String.valueOf(options.get(index)));
            option.setTextColor(-1);
            optionList.addView(option);
        }
        // The selection is checked before the listener is attached, so the initial choice is not
        // reported; a selected value of -1 becomes id 0, which matches no button.
        optionList.check(selected + 1);
        optionList.setOnCheckedChangeListener((group, checkedId) -> listener.invoke(checkedId - 1));
        ((LinearLayout) this.container).addView(optionList, new LinearLayout.LayoutParams(-1, -2));
    }

    /**
     * Kind 3 leaves all three object fields null.
     */
    public UiHelper() {
        this.kind = 3;
    }
}
