/*
 * Resolution node whose type is 2 when built for a HorizontalRun and 3 otherwise. complete fixes
 * its value once and then asks each dependent to update.
 */
package unnamed;

import java.util.ArrayList;

public class ResolutionDimension extends ResolutionAnchor {
    public int remaining;

    public ResolutionDimension(WidgetSolver widget) {
        super(widget);
        if (widget instanceof HorizontalRun) {
            this.type = 2;
        } else {
            this.type = 3;
        }
    }

    @Override
    public final void complete(int value) {
        // Only the first call takes effect, so a later value is ignored once the node is resolved.
        if (!this.resolved) {
            this.resolved = true;
            this.value = value;
            ArrayList dependents = this.dependents;
            int size = dependents.size();
            for (int i = 0; i < size; i++) {
                Solvable dependent = (Solvable) dependents.get(i);
                // Each dependent is passed itself as the argument. The size is read once before
                // the loop.
                dependent.update(dependent);
            }
        }
    }
}
