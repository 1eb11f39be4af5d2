/*
 * Models a zero-thickness line inside a parent layout, placed by the constraint solver from one of
 * three settings. These are a fixed offset from the parent's start (marginStart), an offset back
 * from the parent's end (marginEnd) or a bias weighted against the parent's end. They are tried in
 * that order, and -1 marks each one as unset. One anchor stands in for every anchor slot, and
 * orientation picks whether it is the left or the top anchor. addToSolver builds the constraints,
 * resolve copies the solved value into X or Y, and setAnchorPosition forces a one-time fixed
 * value.
 */
package unnamed;

public final class AnchorWidget extends ConstraintWidget {

    /**
     * -1 means no bias. The bias is only used when both margins are -1.
     */
    public float bias = -1F;
    /**
     * Starts as the top anchor to match the default orientation 0; setOrientation swaps it.
     */
    public ConstraintAnchor anchor = topAnchor;
    public int marginStart = -1;
    public int marginEnd = -1;
    public int orientation = 0;
    /**
     * Set by setAnchorPosition and cleared by the next addToSolver that finds a margin on the
     * anchor; isLayoutPending and needsUpdate both report it.
     */
    public boolean needsLayout;

    public AnchorWidget() {
        // Every entry of anchors and anchorArray is the same anchor, so whichever slot the layout
        // code asks about resolves to this one line.
        anchors.clear();
        anchors.add(anchor);
        for (int i = 0; i < anchorArray.length; i++) {
            anchorArray[i] = anchor;
        }
    }

    @Override
    public final void resolve(SolverSystem system, boolean optimize) {
        // Without a parent there is no size to span, so nothing is resolved.
        if (parent == null) {
            return;
        }
        int cached = SolverSystem.getAnchorValue(anchor);
        // HORIZONTAL or VERTICAL
        if (orientation == 1) {
            // Orientation 1 places the line at X and stretches it over the parent's full height
            // with zero width. Any other orientation puts it at Y across the parent's full width
            // with zero height. Example: a solved value of 120 in orientation 1 gives X 120, Y 0
            // and width 0.
            X = cached;
            Y = 0;
            setHeight(parent.getHeight());
            setWidth(0);
        } else {
            X = 0;
            Y = cached;
            setWidth(parent.getWidth());
            setHeight(0);
        }
    }

    public final void setAnchorPosition(int position) {
        // Stores the position as the anchor's margin and flags needsLayout, so the next
        // addToSolver pins the anchor to that value instead of applying margins or bias.
        anchor.setMargin(position);
        needsLayout = true;
    }

    @Override
    public final boolean isSolverReady() {
        return true;
    }

    public final void setOrientation(int orientation) {
        // Setting the same orientation again leaves the anchor and slots untouched.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            anchors.clear();
            // Orientation 1 uses the left anchor and any other value the top anchor, matching
            // resolve writing X or Y.
            anchor = this.orientation == 1 ? leftAnchor : topAnchor;
            anchors.add(anchor);
            ConstraintAnchor temp[] = anchorArray;
            for (int i = 0; i < temp.length; i++) {
                temp[i] = anchor;
            }
        }
    }

    @Override
    public final void addToSolver(SolverSystem system, boolean optimize) {
        if (parent == null) {
            return;
        }
        // Orientation 1 reads the parent's anchors 2 and 4 and dimension behaviour slot 0.
        // Orientation 0 switches to anchors 3 and 5 and slot 1. Any other orientation value keeps
        // the first set.
        ConstraintAnchor startAnchor = parent.getAnchor(2);
        ConstraintAnchor endAnchor = parent.getAnchor(4);
        // a dimension behaviour of 2 means the parent wraps its content
        boolean behaviourWrapContent = parent.dimensionBehaviour[0] == 2;
        if (orientation == 0) {
            startAnchor = parent.getAnchor(3);
            endAnchor = parent.getAnchor(5);
            behaviourWrapContent = parent.dimensionBehaviour[1] == 2;
        }
        // A pending fixed position wins over everything else: the anchor variable is fixed to its
        // margin, and a wrap-content parent also gets greater-than rows linking its end (and its
        // start, when only marginEnd is set) to the anchor. The flag is then cleared and the
        // normal path is skipped for this pass. If the anchor has no margin, the flag stays set
        // and the normal path runs.
        if (needsLayout && anchor.hasMargin) {
            SolverVariable cached = system.variableFor(anchor);
            system.fixValue(cached, anchor.getMargin());
            if (marginStart != -1) {
                if (behaviourWrapContent) {
                    system.addGreaterThan(system.variableFor(endAnchor), cached, 0, 5);
                }
            } else if (marginEnd != -1) {
                if (behaviourWrapContent) {
                    SolverVariable fixedEnd = system.variableFor(endAnchor);
                    system.addGreaterThan(cached, system.variableFor(startAnchor), 0, 5);
                    system.addGreaterThan(fixedEnd, cached, 0, 5);
                }
            }
            needsLayout = false;
            return;
        }

        // Normal path: marginStart takes precedence, and the anchor is tied by an equality to the
        // parent's start with that offset. A wrap-content parent also gets a greater-than row
        // against its end.
        if (marginStart != -1) {
            SolverVariable cached = system.variableFor(anchor);
            system.addEquality(cached, system.variableFor(startAnchor), marginStart, 8);
            if (behaviourWrapContent) {
                system.addGreaterThan(system.variableFor(endAnchor), cached, 0, 5);
            }
        } else if (marginEnd != -1) {
            SolverVariable cached = system.variableFor(anchor);
            SolverVariable endVar = system.variableFor(endAnchor);
            // The margin is negated so that the offset counts back from the parent's end.
            system.addEquality(cached, endVar, -marginEnd, 8);
            if (behaviourWrapContent) {
                system.addGreaterThan(cached, system.variableFor(startAnchor), 0, 5);
                system.addGreaterThan(endVar, cached, 0, 5);
            }
        } else if (bias != -1.0f) {
            // The bias goes through a hand-built row that weights the anchor by -1 and the
            // parent's end by the bias; for example, bias 0.25 puts {anchor: -1, end: 0.25} in the
            // row. The parent's start plays no part here.
            SolverVariable cached = system.variableFor(anchor);
            SolverVariable endVar = system.variableFor(endAnchor);
            float f = bias;
            SolverRow create = system.createRow();
            create.variables.put(cached, -1.0F);
            create.variables.put(endVar, f);
            system.addRow(create);
        }
    }

    @Override
    public final ConstraintAnchor getAnchor(int i) {
        // Returns the single anchor only for the slot kinds that match the orientation: ordinal
        // cases 1 and 3 for orientation 1, and cases 2 and 4 for orientation 0. Every other
        // request gets null.
        switch (HashUtils.ordinal(i)) {
            case 1:
                if (orientation == 1) {
                    return anchor;
                }
                return null;
            case 2:
            case 4:
                if (orientation == 0) {
                    return anchor;
                }
                return null;
            case 3:
                if (orientation == 1) {
                    return anchor;
                }
                return null;
            default:
                return null;
        }
    }

    @Override
    public final boolean isLayoutPending() {
        return needsLayout;
    }

    @Override
    public final boolean needsUpdate() {
        return needsLayout;
    }
}
