/*
 * Transition callbacks that share one class: each kind does its work in d and then passes itself
 * to the finished transition's u. Kind 2 also acts in a. For kind 2, the a9 target's y counts
 * transitions still running and z records that D has already been called, so a and d together
 * bracket one run of the group.
 */
package unnamed;

import android.view.View;

/**
 * Transition listener whose behaviour depends on its kind: restores a view's alpha (0),
 * runs the next transition (1) or tracks a group of running transitions (2).
 */
public final class AnimationStepTask extends mq0 {
    public final byte kind;
    public Object target;

    public AnimationStepTask(Object obj, byte kind) {
        super();
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public void a() {
        switch (this.kind) {
            case 2: {
                a9 group = (a9) this.target;
                // z stops a second a from calling D again; it stays set until d brings y down to
                // zero.
                if (!group.z) {
                    group.D();
                    group.z = true;
                    return;
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void d(lq0 transition) {
        switch (this.kind) {
            case 0: {
                View view = (View) this.target;
                p90 viewUtils = jv0.a;
                viewUtils.L(view, 1.0f);
                viewUtils.getClass();
                transition.u(this);
                return;
            }
            case 1:
                ((lq0) this.target).w();
                transition.u(this);
                return;
            default: {
                a9 group = (a9) this.target;
                // Each finished transition lowers y by one. At zero, z is cleared so the next a
                // calls D again, and l runs. Example: with y at 2, two d calls are needed before l
                // runs.
                group.y--;
                if (group.y == 0) {
                    group.z = false;
                    group.l();
                }
                transition.u(this);
                return;
            }
        }
    }

    /**
     * Leaves target null, so it must be assigned before a or d runs, because both cast it to a9
     * and read its fields.
     */
    public AnimationStepTask() {
        super();
        this.kind = 2;
    }
}
