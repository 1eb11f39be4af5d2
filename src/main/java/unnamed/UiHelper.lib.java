// Library code that R8 had merged into UiHelper (androidx recyclerview ChildHelper, constraintlayout
// BasicMeasure, lifecycle ViewModelProvider, appcompat TwilightManager/TintTypedArray drawable
// cache, core WindowInsetsControllerCompat), moved here unchanged from UiHelper.java. Kept out of
// the build (not-built.txt): the app uses the real libraries.
package unnamed;

    /**
     * The kind-4 form tracks RecyclerView children: the bit set marks which child offsets are
     * hidden, and context holds the hidden views themselves. addView, attachView, detachView,
     * hideView and removeHiddenView keep the two in step.
     */
    public UiHelper(RecyclerOwner owner) {
        this.kind = 4;
        this.delegate = owner;
        this.container = new GrowableBitSet();
        this.context = new ArrayList<>();
    }

    /**
     * Kind 5 picks an insets delegate by API level: one for API 34 and up, another for 33, and
     * none below 33, so code using this kind must allow a null delegate.
     */
    public UiHelper(InsetsController controller, View view) {
        this.kind = 5;
        int sdkInt = Build.VERSION.SDK_INT;
        this.delegate = sdkInt >= 34 ? new InsetsApi34() : sdkInt >= 33 ? new InsetsApi33() : null;
        this.container = controller;
        this.context = view;
    }

    /**
     * Kind 10 pairs a model store (delegate) with a factory (container). Context holds the default
     * extras that getViewModel wraps for each new model.
     */
    public UiHelper(EventQueue store, ColorUtils factory) {
        this.kind = 10;
        DefaultHolder defaultExtras = DefaultHolder.INSTANCE;
        this.kind = 10;
        this.delegate = store;
        this.container = factory;
        this.context = defaultExtras;
    }

    /**
     * Kind 8 keeps a LocationState in container for the LocationManager held in delegate.
     */
    public UiHelper(Context context, LocationManager locationManager) {
        this.kind = 8;
        this.container = new LocationState();
        this.context = context;
        this.delegate = locationManager;
    }

    /**
     * Kind 2 reuses the one MeasureResult in container for every measureChild call. Delegate is
     * the list that collectMatchParentChildren refills.
     */
    public UiHelper(ConstraintContainer root) {
        this.kind = 2;
        this.delegate = new ArrayList<>();
        this.container = new MeasureResult();
        this.context = root;
    }

    /**
     * The minimum sizes are cleared before setWidth and setHeight and restored afterwards, so the
     * new size is set without being clamped to the old minimum. A negative saved minimum comes
     * back as 0. The root then lays out again in the given layoutMode.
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
     * Only a view found in the hidden list is restored; otherwise nothing happens. The importance
     * saved by hideView is put back, deferred through u0 while M() is true or applied at once, and
     * the saved value is then reset to 0.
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
            if (recyclerView.M()) {
                holder.pendingImportantForAccessibility = importance;
                recyclerView.u0.add(holder);
            } else {
                View itemView = holder.itemView;
                WeakHashMap viewTags = ViewCompat2.viewTags;
                itemView.setImportantForAccessibility(importance);
            }

            holder.wasImportantForAccessibility = 0;
        }
    }

    /**
     * Refills the list with the children whose horizontal or vertical behavior is 3, the
     * match-constraint value that measureChild also tests. A child matching on both axes is added
     * once. The root's measurer is then flagged as needing layout.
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
        // A negative index appends after the last child. Any other index is a visible position,
        // turned into a child offset that skips hidden children.
        if (index < 0) {
            offset = recyclerView.getChildCount();
        } else {
            offset = this.getOffsetForPosition(index);
        }

        ((GrowableBitSet) this.container).insertBit(offset, hidden);
        // The hidden bit goes in at the offset before the view is added, so the bits of later
        // children shift along with the children.
        if (hidden) {
            this.hideView(view);
        }
        recyclerView.addView(view, offset);
        RecyclerView.J(view);
        // Each listener requires a page to be match_parent in both dimensions. The first page that
        // is not logs a warning and ends the method.
        ArrayList listeners = recyclerView.C;
        if (listeners != null) {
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
     * Offsets work as in addView, but this re-attaches a child that detachView detached. A holder
     * that is neither detached nor ignored logs an error and returns early, after the bit and the
     * hidden list have already been updated.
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
            if (!holder.isDetached() && !holder.isIgnored()) {
                Logger.error(new StringBuilder("Called attach on a child which is not detached: ").append(holder),
                        recyclerView.z());
                return;
            }

            if (RecyclerView.B0) {
                holder.toString();
            }

            // Clears flag 0x100, the same bit that detachView sets with addFlags(256), so the
            // holder counts as attached again.
            holder.flags &= ~0x100;
        } else if (RecyclerView.A0) {
            throw new IllegalArgumentException("No ViewHolder found for child: " + view + ", index: " + offset
                    + recyclerView.z());
        }

        RecyclerView.a(recyclerView, view, offset, params);
    }

    /**
     * Turns the visible index into an offset and drops that offset's hidden bit. It then marks the
     * child's holder with flag 256 before RecyclerView.b detaches it. A holder that is already
     * detached and not ignored logs an error and stops before the detach.
     */
    public void detachView(int index) {
        int offset = this.getOffsetForPosition(index);
        ((GrowableBitSet) this.container).removeBit(offset);
        RecyclerView recyclerView = ((RecyclerOwner) this.delegate).recyclerView;
        View child = recyclerView.getChildAt(offset);
        if (child != null) {
            ConfigBase holder = RecyclerView.J(child);
            if (holder != null) {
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

        RecyclerView.b(recyclerView, offset);
    }

    /**
     * Models are cached in the store's map under the DefaultKey prefix plus the class's canonical
     * name. A cached entry is reused only if it is an instance of the class. Otherwise a new model
     * is made with extras carrying the key, and any model it replaces is closed. Local and
     * anonymous classes have no canonical name, so they are reported as invalid and get null.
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
                // The create that takes extras is tried first. An AbstractMethodError means the
                // factory does not implement it, so the one-argument create is used instead.
                try {
                    model = factory.create(modelClass, extras);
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
     * Children minus the hidden list gives the count callers see; for example, 5 children with 2
     * hidden give 3.
     */
    public int getVisibleCount() {
        return ((RecyclerOwner) this.delegate).recyclerView.getChildCount() - ((ArrayList) this.context).size();
    }

    /**
     * Returns null when the attribute is absent or its resource id is 0. Otherwise the drawable
     * loads through the shared cache while its lock is held, so concurrent callers load one at a
     * time.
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

    // Maps an adapter-visible index to a child offset, skipping hidden children.
    public int getOffsetForPosition(int position) {
        // The search starts at offset = position, since a child's offset is never below its
        // visible position. Each step takes diff = position minus the visible children before
        // offset (offset minus the hidden ones below it) and jumps ahead by exactly that
        // shortfall. At diff 0, any hidden children at that offset are stepped over. Example: four
        // children with only offset 1 hidden, position 2. Offset 2 has one hidden below it, so
        // diff is 1. Offset 3 gives diff 0, and bit 3 is clear, so the result is 3. A negative
        // position, or running past childCount, gives -1.
        GrowableBitSet hiddenBits = (GrowableBitSet) this.container;
        if (position < 0) {
            return -1;
        }

        int childCount = ((RecyclerOwner) this.delegate).recyclerView.getChildCount();
        int diff;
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
     * The view joins the hidden list and its importance is saved: the pending value if one is set
     * (not -1), else the view's current one. Importance then becomes 4, no-hide-descendants,
     * deferred through u0 while M() is true.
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

    /**
     * The shared result is filled from the widget's behaviors and current size. An axis with
     * behavior 3, a positive dimension ratio and match default 4 is passed to the measurer as
     * behavior 1 instead. Afterwards the widget takes the measured size and baseline distance, and
     * hasBaseline ends true only when that distance is above 0. Returns whether the measurer set
     * measured.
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
        widget.hasBaseline = (widget.baselineDistance = result.baselineDistance) <= 0 ? false : positive;
        // Depth is reset to 0 so the reused result does not carry this call's depth into the next
        // one.
        result.depth = 0;
        return result.measured;
    }

    // From UiHelper.toString():
    public String toString() {
        // For kind 4 the text is the hidden-bit set followed by the size of the hidden-view list.
        switch (this.kind) {
            case 4: {
                return ((GrowableBitSet) this.container).toString() + ", hidden list:" + ((ArrayList) this.context).size();
            }
        }
    }
