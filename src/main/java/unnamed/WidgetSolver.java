/*
 * Builds the dependency graph for one widget along one axis of a constraint layout. Each run owns
 * a size node (resolution) and start and end position nodes. connect() makes a node follow another
 * node at a margin and records the reverse edge in the target's dependents. resolveDirect(), as
 * written here, reads the horizontal behaviour, margins and parent run to decide which nodes get
 * fixed values and which edges are added. resolveMatchConstraint() later computes the size and
 * position once both target anchors have values.
 */
package unnamed;

import java.util.ArrayList;

public abstract class WidgetSolver implements Solvable {
    public Widget widget;
    public CriticalPathCalculator variable;
    /**
     * Copied from dimensionBehaviors[0] only when the size is still unresolved. In resolveDirect,
     * 1 takes the widget's width, 3 leaves the size to match-constraint edges, and 4 attaches both
     * ends to the parent with margins.
     */
    public int dimensionBehavior;
    /**
     * Selects the sizing rule in resolveMatchConstraint: 0 fills the available space, 1 uses the
     * wrap size capped by that space, 2 takes a percentage of the parent, and 3 a ratio of the
     * other axis.
     */
    public int matchConstraintMode;

    public int offset = 0;

    /**
     * Size node of this run. Once resolved, its value is the widget's size on this run's axis.
     */
    public final ResolutionDimension resolution = new ResolutionDimension(this);
    public boolean resolved = false;
    public final ResolutionAnchor startAnchor = new ResolutionAnchor(this);
    public final ResolutionAnchor endAnchor = new ResolutionAnchor(this);
    /**
     * Set to 4 when both sides are constrained and the size is not fixed, so the position depends
     * on both targets.
     */
    public int stage = 1;

    public WidgetSolver(Widget widget) {
        this.widget = widget;
    }

    /**
     * Makes sourceAnchor follow targetAnchor at margin. margin is a single field, so a second
     * connect() on the same source adds another target but replaces the earlier margin.
     */
    public static void connect(ResolutionAnchor sourceAnchor, ResolutionAnchor targetAnchor, int margin) {
        sourceAnchor.targets.add(targetAnchor);
        sourceAnchor.margin = margin;
        targetAnchor.dependents.add(sourceAnchor);
    }

    /**
     * Maps the anchor's target to a node of the target widget's runs by the ordinal of its type: 1
     * and 3 give the horizontal start and end, 2 and 4 the vertical start and end, and 5 the
     * vertical baseline. No target, or any other ordinal, gives null.
     */
    public static ResolutionAnchor resolveAnchor(ConstraintAnchor constraintAnchor) {
        ConstraintAnchor target = constraintAnchor.target;
        if (target == null) {
            return null;
        }
        Widget owner = target.owner;
        int kind = ConstraintTypes.ordinal(target.type);
        if (kind == 1) {
            return owner.horizontalRun.startAnchor;
        }
        if (kind == 2) {
            return owner.verticalRun.startAnchor;
        }
        if (kind == 3) {
            return owner.horizontalRun.endAnchor;
        }
        if (kind == 4) {
            return owner.verticalRun.endAnchor;
        }
        if (kind != 5) {
            return null;
        }
        return owner.verticalRun.baseline;
    }

    /**
     * Like resolveAnchor, but direction picks the run: 0 is horizontal and any other value
     * vertical. Ordinals 1 and 2 both give that run's start and 3 and 4 its end. The baseline and
     * any other ordinal give null.
     */
    public static ResolutionAnchor resolveAnchorAt(ConstraintAnchor constraintAnchor, int direction) {
        ConstraintAnchor target = constraintAnchor.target;
        if (target == null) {
            return null;
        }
        Widget owner = target.owner;
        WidgetSolver widgetSolver = direction == 0 ? owner.horizontalRun : owner.verticalRun;
        int kind = ConstraintTypes.ordinal(target.type);
        if (kind == 1 || kind == 2) {
            return widgetSolver.startAnchor;
        }
        if (kind != 3 && kind != 4) {
            return null;
        }
        return widgetSolver.endAnchor;
    }

    /**
     * Makes start follow target at factor times the value of dimension, so it depends on both the
     * target and the size. start also lists this run's own resolution as a target, whatever
     * dimension is passed. Callers here pass this.resolution with factor 1 when the end follows
     * the start, and -1 when the start precedes the end.
     */
    public final void connectFlipped(ResolutionAnchor start, ResolutionAnchor target, int factor, ResolutionDimension dimension) {
        start.targets.add(target);
        start.targets.add(this.resolution);
        start.marginFactor = factor;
        start.marginDependency = dimension;
        target.dependents.add(start);
        dimension.dependents.add(start);
    }

    /**
     * Wires this run's nodes for the horizontal axis. If the size can be fixed (measured,
     * behaviour 1, or behaviour 4 inside a parent of behaviour 1 or 4), positions are linked with
     * plain margins. Otherwise positions are linked through connectFlipped, so they wait for the
     * size.
     */
    public void resolveDirect() {
        Widget current = this.widget;
        if (current.measured) {
            this.resolution.resolve(current.getWidth());
        }
        ArrayList dependents = this.resolution.dependents;
        ArrayList targets = this.resolution.targets;
        ResolutionAnchor start = this.startAnchor;
        ResolutionAnchor end = this.endAnchor;
        if (!this.resolution.resolved) {
            this.dimensionBehavior = this.widget.dimensionBehaviors[0];
            if (this.dimensionBehavior != 3) {
                if (this.dimensionBehavior == 4) {
                    Widget parent = this.widget.parent;
                    if (parent != null && (parent.dimensionBehaviors[0] == 1 || parent.dimensionBehaviors[0] == 4)) {
                        // Example: a parent width of 500 with a left margin of 16 and a right
                        // margin of 24 gives a size of 460. The right margin is negated because
                        // the end is measured back from the parent's end.
                        int size = parent.getWidth() - this.widget.leftAnchor.getMargin() - this.widget.rightAnchor.getMargin();
                        connect(start, parent.horizontalRun.startAnchor, this.widget.leftAnchor.getMargin());
                        connect(end, parent.horizontalRun.endAnchor, -this.widget.rightAnchor.getMargin());
                        this.resolution.resolve(size);
                        return;
                    }
                }
                if (this.dimensionBehavior == 1) {
                    this.resolution.resolve(this.widget.getWidth());
                }
            }
        } else if (this.dimensionBehavior == 4) {
            // The size is already known, but dimensionBehavior still holds its value from an
            // earlier call, because it is only refreshed in the branch above. Here only the parent
            // links are added.
            Widget parent = this.widget.parent;
            if (parent != null && (parent.dimensionBehaviors[0] == 1 || parent.dimensionBehaviors[0] == 4)) {
                connect(start, parent.horizontalRun.startAnchor, this.widget.leftAnchor.getMargin());
                connect(end, parent.horizontalRun.endAnchor, -this.widget.rightAnchor.getMargin());
                return;
            }
        }
        if (this.resolution.resolved && this.widget.measured) {
            ConstraintAnchor[] anchors = this.widget.anchors;
            if (anchors[0].target != null && anchors[1].target != null) {
                // A chain member only has its margins stored. No targets are linked for it here.
                if (this.widget.isInHorizontalChain()) {
                    start.margin = this.widget.anchors[0].getMargin();
                    end.margin = -this.widget.anchors[1].getMargin();
                    return;
                }
                ResolutionAnchor startTarget = resolveAnchor(this.widget.anchors[0]);
                if (startTarget != null) {
                    connect(start, startTarget, this.widget.anchors[0].getMargin());
                }
                ResolutionAnchor endTarget = resolveAnchor(this.widget.anchors[1]);
                if (endTarget != null) {
                    connect(end, endTarget, -this.widget.anchors[1].getMargin());
                }
                // Both ends are constrained, so both are marked delegated instead of each being
                // fixed from a single target.
                start.delegated = true;
                end.delegated = true;
                return;
            }
            if (anchors[0].target != null) {
                ResolutionAnchor startTarget = resolveAnchor(anchors[0]);
                if (startTarget != null) {
                    connect(start, startTarget, this.widget.anchors[0].getMargin());
                    // Example: a target at 100 with margin 8 puts the start at 108, and a size of
                    // 50 then puts the end at 158.
                    connect(end, start, this.resolution.value);
                }
                return;
            }
            if (anchors[1].target != null) {
                ResolutionAnchor endTarget = resolveAnchor(anchors[1]);
                if (endTarget != null) {
                    connect(end, endTarget, -this.widget.anchors[1].getMargin());
                    // Example: the end at 300 and a size of 50 put the start at 250.
                    connect(start, end, -this.resolution.value);
                }
                return;
            }
            // A widget with no horizontal constraint, that is not a HelperWidget and whose anchor
            // 7 has no target, is placed at its x from the parent's start.
            if (!(this.widget instanceof HelperWidget) && this.widget.parent != null && this.widget.getAnchor(7).target == null) {
                connect(start, this.widget.parent.horizontalRun.startAnchor, this.widget.getX());
                connect(end, start, this.resolution.value);
            }
            return;
        }
        // Reached whenever the size is not both resolved and measured. With behaviour 3, the size
        // edges depend on the match-constraint defaults.
        if (this.dimensionBehavior == 3) {
            int defaultWidth = this.widget.matchConstraintDefaultWidth;
            // matchConstraintDefaultWidth 2 makes the size depend on
            // parent.verticalRun.resolution, and lists both ends as dependents of the size.
            if (defaultWidth == 2) {
                Widget parent = this.widget.parent;
                if (parent != null) {
                    ResolutionDimension parentResolution = parent.verticalRun.resolution;
                    targets.add(parentResolution);
                    parentResolution.dependents.add(this.resolution);
                    this.resolution.delegated = true;
                    dependents.add(start);
                    dependents.add(end);
                }
            } else if (defaultWidth == 3) {
                // Both defaults are 3. Every node of both runs points its run at this one, and the
                // links between the two sizes depend on which chain, if any, the widget is in.
                if (this.widget.matchConstraintDefaultHeight == 3) {
                    start.run = this;
                    end.run = this;
                    this.widget.verticalRun.startAnchor.run = this;
                    this.widget.verticalRun.endAnchor.run = this;
                    this.resolution.run = this;
                    if (this.widget.isInVerticalChain()) {
                        targets.add(this.widget.verticalRun.resolution);
                        this.widget.verticalRun.resolution.dependents.add(this.resolution);
                        this.widget.verticalRun.resolution.run = this;
                        targets.add(this.widget.verticalRun.startAnchor);
                        targets.add(this.widget.verticalRun.endAnchor);
                        this.widget.verticalRun.startAnchor.dependents.add(this.resolution);
                        this.widget.verticalRun.endAnchor.dependents.add(this.resolution);
                    } else if (this.widget.isInHorizontalChain()) {
                        this.widget.verticalRun.resolution.targets.add(this.resolution);
                        dependents.add(this.widget.verticalRun.resolution);
                    } else {
                        this.widget.verticalRun.resolution.targets.add(this.resolution);
                    }
                } else {
                    // Only the width default is 3. The width depends on the vertical size and both
                    // vertical ends, and both horizontal ends list the width as a target.
                    ResolutionDimension verticalResolution = this.widget.verticalRun.resolution;
                    targets.add(verticalResolution);
                    verticalResolution.dependents.add(this.resolution);
                    this.widget.verticalRun.startAnchor.dependents.add(this.resolution);
                    this.widget.verticalRun.endAnchor.dependents.add(this.resolution);
                    this.resolution.delegated = true;
                    dependents.add(start);
                    dependents.add(end);
                    start.targets.add(this.resolution);
                    end.targets.add(this.resolution);
                }
            }
        }
        ConstraintAnchor[] anchors = this.widget.anchors;
        if (anchors[0].target != null && anchors[1].target != null) {
            if (this.widget.isInHorizontalChain()) {
                start.margin = this.widget.anchors[0].getMargin();
                end.margin = -this.widget.anchors[1].getMargin();
                return;
            }
            ResolutionAnchor startTarget = resolveAnchor(this.widget.anchors[0]);
            ResolutionAnchor endTarget = resolveAnchor(this.widget.anchors[1]);
            if (startTarget != null) {
                // Both sides constrained with an unknown size: this run registers itself on both
                // target nodes instead of linking its ends directly.
                startTarget.addDependency(this);
            }
            if (endTarget != null) {
                endTarget.addDependency(this);
            }
            this.stage = 4;
            return;
        }
        if (anchors[0].target != null) {
            ResolutionAnchor startTarget = resolveAnchor(anchors[0]);
            if (startTarget != null) {
                connect(start, startTarget, this.widget.anchors[0].getMargin());
                // The end follows the start at the size once resolution has a value.
                connectFlipped(end, start, 1, this.resolution);
            }
        } else if (anchors[1].target != null) {
            ResolutionAnchor endTarget = resolveAnchor(anchors[1]);
            if (endTarget != null) {
                connect(end, endTarget, -this.widget.anchors[1].getMargin());
                connectFlipped(start, end, -1, this.resolution);
            }
        } else if (!(this.widget instanceof HelperWidget) && this.widget.parent != null) {
            connect(start, this.widget.parent.horizontalRun.startAnchor, this.widget.getX());
            connectFlipped(end, start, 1, this.resolution);
        }
    }

    /**
     * Copies the start node's value into the widget viewed as LayoutParams: into x when its
     * orientation is 1, into y otherwise. The cast throws if the widget is not a LayoutParams.
     */
    public void applyResolvedPosition() {
        LayoutParams lp = (LayoutParams) this.widget;
        if (((LayoutParams) this.widget).orientation == 1) {
            lp.x = this.startAnchor.value;
        } else {
            lp.y = this.startAnchor.value;
        }
    }

    /**
     * Clears only the start node. The end and size nodes keep their state.
     */
    public void resetAnchor() {
        this.startAnchor.clear();
    }

    /**
     * Raises size to the minimum, then lowers it to the maximum only when that is positive, so a
     * maximum of 0 or less means no cap. Orientation 0 uses the width limits and any other value
     * the height limits. Example: with min 20 and max 100, 10 gives 20, 150 gives 100 and 60 stays
     * 60. If the minimum exceeds a positive maximum, the maximum wins.
     */
    public final int clampToLimits(int size, int orientation) {
        int start;
        if (orientation == 0) {
            start = this.widget.maxWidth;
            int i = Math.max(this.widget.minWidth, size);
            if (start > 0) {
                i = Math.min(start, i);
            }
            if (i != size) {
                return i;
            }
        } else {
            start = this.widget.maxHeight;
            int i2 = Math.max(this.widget.minHeight, size);
            if (start > 0) {
                i2 = Math.min(start, i2);
            }
            if (i2 != size) {
                return i2;
            }
        }
        return size;
    }

    /**
     * Returns 0 both for an unresolved size and for a resolved size of 0.
     */
    public long getResolvedLong() {
        return this.resolution.resolved ? (long) this.resolution.value : 0;
    }

    /**
     * Both anchors must have targets that resolveAnchor maps to nodes, because their resolved
     * flags are read directly. Nothing happens until both targets are resolved.
     */
    public final void resolveMatchConstraint(ConstraintAnchor start, ConstraintAnchor end, int orientation) {
        ResolutionAnchor startTarget = resolveAnchor(start);
        ResolutionAnchor endTarget = resolveAnchor(end);
        if (startTarget.resolved && endTarget.resolved) {
            int startPos = startTarget.value + start.getMargin();
            int endPos = endTarget.value - end.getMargin();
            // Example: a start target at 0 with margin 10 and an end target at 400 with margin 10
            // give startPos 10, endPos 390 and available 380.
            int available = endPos - startPos;
            // Only an unresolved size with behaviour 3 is computed here. A size that is already
            // known is kept.
            if (!this.resolution.resolved && this.dimensionBehavior == 3) {
                switch (this.matchConstraintMode) {
                    case 1:
                        // The wrap size is clamped to the limits and then capped at the available
                        // space.
                        this.resolution.resolve(Math.min(clampToLimits(this.resolution.wrapValue, orientation), available));
                        break;
                    case 2:
                        Widget parent = this.widget.parent;
                        if (parent != null) {
                            ResolutionDimension resolution2 = (orientation == 0 ? parent.horizontalRun : parent.verticalRun).resolution;
                            if (resolution2.resolved) {
                                // Example: a parent size of 400 and a percent of 0.25 give 100.5,
                                // which truncates to 100 before clamping.
                                this.resolution.resolve(clampToLimits((int) (((float) resolution2.value) * (orientation == 0 ? this.widget.percentWidth : this.widget.percentHeight) + 0.5f), orientation));
                                break;
                            }
                        }
                        break;
                    case 3:
                        // Skipped when both runs use behaviour 3 with mode 3, since then neither
                        // size could come from the other.
                        if (this.widget.horizontalRun.dimensionBehavior != 3 || this.widget.horizontalRun.matchConstraintMode != 3 || this.widget.verticalRun.dimensionBehavior != 3 || this.widget.verticalRun.matchConstraintMode != 3) {
                            WidgetSolver resolver = orientation == 0 ? this.widget.verticalRun : this.widget.horizontalRun;
                            ResolutionDimension resolution3 = resolver.resolution;
                            if (resolution3.resolved) {
                                // Vertically the other axis is divided by dimensionRatio,
                                // horizontally it is multiplied. Example: ratio 2 and another size
                                // of 150 give 75 vertically or 300 horizontally.
                                this.resolution.resolve(orientation == 1 ? (int) (((float) resolution3.value) / this.widget.dimensionRatio + 0.5f) : (int) (this.widget.dimensionRatio * ((float) resolution3.value) + 0.5f));
                                break;
                            }
                        }
                        break;
                    case 0:
                        this.resolution.resolve(clampToLimits(available, orientation));
                        break;
                }
            }
            if (this.resolution.resolved) {
                // The size fills the space exactly, so the ends sit on the margins and bias has no
                // effect.
                if (this.resolution.value == available) {
                    this.startAnchor.resolve(startPos);
                    this.endAnchor.resolve(endPos);
                    return;
                }
                float bias = orientation == 0 ? this.widget.horizontalBias : this.widget.verticalBias;
                // Both anchors use the same node, so the margins are dropped and the widget is
                // centred on that point.
                if (startTarget == endTarget) {
                    startPos = startTarget.value;
                    endPos = endTarget.value;
                    bias = 0.5f;
                }
                // Bias spreads the leftover space. Example: available 380, size 180, bias 0.3 and
                // startPos 10 give 200 × 0.3 + 10.5 = 70.5, which truncates to 70, so the end is
                // at 250.
                this.startAnchor.resolve((int) (((float) ((endPos - startPos) - this.resolution.value)) * bias + (((float) startPos) + 0.5f)));
                this.endAnchor.resolve(this.startAnchor.value + this.resolution.value);
            }
        }
    }

    /**
     * The base run reports not solvable. Subclasses may override this.
     */
    public boolean isSolvable() {
        return false;
    }
}
