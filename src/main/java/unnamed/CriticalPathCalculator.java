/*
 * Two static recursive walks over anchors and their dependency lists: each starts from an anchor
 * with a distance, follows every dependent anchor on another widget with the distance plus that
 * anchor's offset, and stops at a FixedWidget. The first keeps the smallest candidate and crosses
 * a widget from its end anchor back to its start by subtracting the widget's resolved length; the
 * second keeps the largest and crosses from start to end by adding it.
 */
package unnamed;

import java.util.ArrayList;

public final class CriticalPathCalculator {
   public ArrayList nodes;
   public WidgetSolver rootNode;

   public static long computeLatestStart(ResolutionAnchor from, long maxDistance) {
      WidgetSolver fromWidget = from.widget;
      ArrayList targets = from.dependencies;
      if (fromWidget instanceof FixedWidget) {
         return maxDistance;
      } else {
         int count = targets.size();
         long min = maxDistance;

         for (int i = 0; i < count; i++) {
            Solvable target = (Solvable)targets.get(i);
            if (target instanceof ResolutionAnchor) {
               ResolutionAnchor anchor = (ResolutionAnchor)target;
               if (anchor.widget != fromWidget) {
                  min = Math.min(min, computeLatestStart(anchor, anchor.offset + maxDistance));
               }
            }
         }

         ResolutionAnchor end = fromWidget.endAnchor;
         ResolutionAnchor start = fromWidget.startAnchor;
         if (from == end) {
            // Example: maxDistance 100 at the end anchor of a widget resolved to 30 gives distance
            // 70; with a start offset of 5 the direct candidate is 65.
            long distance = maxDistance - fromWidget.getResolvedLong();
            min = Math.min(min, computeLatestStart(start, distance));
            min = Math.min(min, distance - start.offset);
         }
         return min;
      }
   }

   public static long computeEarliestFinish(ResolutionAnchor from, long maxDistance) {
      WidgetSolver fromWidget = from.widget;
      ArrayList targets = from.dependencies;
      if (fromWidget instanceof FixedWidget) {
         return maxDistance;
      } else {
         int count = targets.size();
         long min = maxDistance;

         for (int i = 0; i < count; i++) {
            Solvable target = (Solvable)targets.get(i);
            if (target instanceof ResolutionAnchor) {
               ResolutionAnchor anchor = (ResolutionAnchor)target;
               if (anchor.widget != fromWidget) {
                  min = Math.max(min, computeEarliestFinish(anchor, anchor.offset + maxDistance));
               }
            }
         }

         // Here the names are swapped: end holds the start anchor, so this branch runs when the
         // walk arrives at a widget's start.
         ResolutionAnchor end = fromWidget.startAnchor;
         ResolutionAnchor start = fromWidget.endAnchor;
         if (from == end) {
            long distance = maxDistance + fromWidget.getResolvedLong();
            min = Math.max(min, computeEarliestFinish(start, distance));
            min = Math.max(min, distance - start.offset);
         }
         return min;
      }
   }
}
