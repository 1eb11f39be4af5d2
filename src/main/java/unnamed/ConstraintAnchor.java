/*
 * Models one anchor of a widget that can be tied to an anchor on another widget. connect stores
 * the target and adds this anchor to the target's dependents set, and reset takes it out again.
 * addToSolver and hasConnectedDependency walk that set. getSpacing picks the normal or the gone
 * offset from the visibility of the two owners.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

public final class ConstraintAnchor {
   public HashSet dependents;
   public final ConstraintWidget owner;
   public final int type;
   public ConstraintAnchor target;
   public int offset;
   public int goneOffset;
   public int margin;
   public boolean hasMargin;
   public SolverVariable solverVariable;

   public ConstraintAnchor(ConstraintWidget owner, int type) {
      super();
      this.dependents = null;
      this.offset = 0;
      // Integer.MIN_VALUE means no gone offset was given, and getSpacing then always falls back to
      // offset.
      this.goneOffset = Integer.MIN_VALUE;
      this.owner = owner;
      this.type = type;
   }

   public final void connect(ConstraintAnchor target, int offset, int goneOffset) {
      if (target == null) {
         this.reset();
      } else {
         this.target = target;
         // The target's set is created lazily, so the first anchor that connects to a target
         // allocates it.
         if (this.target.dependents == null) {
            this.target.dependents = new HashSet();
         }

         HashSet targetDependents;
         if ((targetDependents = this.target.dependents) != null) {
            targetDependents.add(this);
         }

         this.offset = offset;
         this.goneOffset = goneOffset;
      }
   }

   /**
    * This anchor is not added itself; each dependent's owner widget goes to DelayKt.propagate with
    * the same group, list and system, in HashSet iteration order.
    */
   public final void addToSolver(int group, LinearSystem system, ArrayList list) {
      HashSet dependents;
      if ((dependents = this.dependents) != null) {
         for (ConstraintAnchor dependent : (HashSet<ConstraintAnchor>) dependents) {
            DelayKt.propagate(dependent.owner, group, list, system);
         }
      }
   }

   public final int getMargin() {
      return !this.hasMargin ? 0 : this.margin;
   }

   /**
    * Example with offset 8 and goneOffset 4: an owner with visibility 8 gives 0, a target whose
    * owner has visibility 8 gives 4, and otherwise the result is 8. With goneOffset left at
    * Integer.MIN_VALUE the target is not checked.
    */
   public final int getSpacing() {
      if (this.owner.visibility == 8) {
         return 0;
      } else if (this.goneOffset != Integer.MIN_VALUE) {
         ConstraintAnchor target;
         if ((target = this.target) != null && target.owner.visibility == 8) {
            return this.goneOffset;
         }

         return this.offset;
      } else {
         return this.offset;
      }
   }

   /**
    * Returns true at the first dependent whose owner has a connected anchor on the side chosen by
    * that dependent's type index, and false when the set is null or no such anchor is found.
    */
   public final boolean hasConnectedDependency() {
      HashSet dependents;
      if ((dependents = this.dependents) != null) {
         for (ConstraintAnchor dependent : (HashSet<ConstraintAnchor>) dependents) {
            ConstraintAnchor opposite;
            switch(HashUtils.typeIndex(dependent.type)) {
            case 1:
               opposite = dependent.owner.left;
               break;
            case 2:
               opposite = dependent.owner.top;
               break;
            case 3:
               opposite = dependent.owner.right;
               break;
            case 4:
               opposite = dependent.owner.bottom;
               break;
            case 0:
            case 5:
            case 6:
            case 7:
            case 8:
               opposite = null;
               break;
            default:
               throw new AssertionError(HashUtils.typeName(dependent.type));
            }

            if (opposite.isConnected()) {
               return true;
            }
         }
      }

      return false;
   }

   public final boolean isConnected() {
      return this.target != null;
   }

   public final void reset() {
      ConstraintAnchor target;
      HashSet targetDependents;
      // Unregisters from the old target first and drops that target's set once it is empty, so
      // null stays the only empty state.
      if ((target = this.target) != null && (targetDependents = target.dependents) != null) {
         targetDependents.remove(this);
         if (this.target.dependents.size() == 0) {
            this.target.dependents = null;
         }
      }

      // Clears only this anchor's own set; anchors that target this one keep their target field.
      this.dependents = null;
      this.target = null;
      this.offset = 0;
      this.goneOffset = Integer.MIN_VALUE;
      this.hasMargin = false;
      this.margin = 0;
   }

   public final void ensureSolverVariable() {
      // The variable is created once and then reset in place, so every later call reuses the same
      // SolverVariable object.
      if (this.solverVariable == null) {
         this.solverVariable = new SolverVariable(1);
      } else {
         this.solverVariable.reset();
      }

   }

   public final void setMargin(int margin) {
      this.margin = margin;
      this.hasMargin = true;
   }

   @Override
   public final String toString() {
      return this.owner.debugName + ':' + HashUtils.typeName(this.type);
   }
}
