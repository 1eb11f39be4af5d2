/*
 * Walks DependencyNode targets from a node and returns the smallest or largest reachable offset,
 * stopping at the root run. Each hop into another run adds the target's margin, and reaching a
 * run's end (for min) or start (for max) also crosses the run by its length.
 */
package unnamed;

import java.util.ArrayList;

public final class LayoutPathSolver {
    public WidgetRun root;
    public ArrayList children;

    public static long computeMinOffset(DependencyNode node, long offset) {
        WidgetRun run = node.run;
        ArrayList targets = node.targets;
        if (run instanceof RootRun) return offset;
        int count = targets.size();
        long result = offset;
        for (int i = 0; i < count; i++) {
            Dependency dependency = (Dependency) targets.get(i);
            if (dependency instanceof DependencyNode) {
                DependencyNode target = (DependencyNode) dependency;
                if (target.run != run) {
                    // Targets in the same run are skipped; the run's own start and end are reached
                    // only through the length step below.
                    result = Math.min(result, computeMinOffset(target, target.margin + offset));
                }
            }
        }
        DependencyNode end = run.end;
        DependencyNode start = run.start;
        if (node == end) {
            long startOffset = offset - run.length();
            // End node at offset 0, run length 100, start margin 8: the start is searched from
            // -100 and -108 also bounds the result.
            return Math.min(Math.min(result, computeMinOffset(start, startOffset)), startOffset - start.margin);
        }
        return result;
    }

    public static long computeMaxOffset(DependencyNode node, long offset) {
        WidgetRun run = node.run;
        ArrayList targets = node.targets;
        if (run instanceof RootRun) return offset;
        int count = targets.size();
        long result = offset;
        for (int i = 0; i < count; i++) {
            Dependency dependency = (Dependency) targets.get(i);
            if (dependency instanceof DependencyNode) {
                DependencyNode target = (DependencyNode) dependency;
                if (target.run != run) {
                    result = Math.max(result, computeMaxOffset(target, target.margin + offset));
                }
            }
        }
        DependencyNode start = run.start;
        DependencyNode end = run.end;
        if (node == start) {
            long endOffset = run.length() + offset;
            // Mirror case: from the start at 0 with length 100 and end margin 8, the end is
            // searched from 100 and 92 also counts.
            return Math.max(Math.max(result, computeMaxOffset(end, endOffset)), endOffset - end.margin);
        }
        return result;
    }
}
