/*
 * Collects window insets by type and hands them to subclass hooks. The constructor caches each
 * type's bounding and alternate rectangles from a WindowInsetsSource. setInsets fills slots of a
 * ten-entry array for every bit set in a type mask. applyInsets reads those slots back, falling
 * back to the source for the first two, and calls the apply methods.
 */
package unnamed;

import android.graphics.Rect;

import java.util.List;

public abstract class InsetsProcessor {
    public Insets2[] insets;
    public final WindowInsetsSource source;
    public final Rect[][] boundingRects = new Rect[10][];
    public final Rect[][] alternateRects = new Rect[10][];

    public InsetsProcessor() {
        this(new WindowInsetsSource());
    }

    public abstract WindowInsetsSource createInsets();

    public InsetsProcessor(WindowInsetsSource source) {
        this.source = source;
        cacheRects(source);
    }

    /**
     * Does nothing until setInsets has run once, since the array is created there. Slots 0 and 1
     * are joined with Insets2.combine, using the source's types 1 and 2 when empty. Slots for
     * types 16, 32 and 64 reach their hooks only when set.
     */
    public final void applyInsets() {
        Insets2[] insetsArray = this.insets;
        if (insetsArray != null) {
            Insets2 first = insetsArray[0];
            Insets2 second = insetsArray[1];
            WindowInsetsSource windowInsets = this.source;
            Insets2 secondOrDefault = second == null ? windowInsets.impl.getInsets(2) : second;
            applyStableInsets(Insets2.combine(first == null ? windowInsets.impl.getInsets(1) : first, secondOrDefault));
            Insets2 startInsets = this.insets[Coroutines.typeIndex(16)];
            if (startInsets != null) {
                applyStartInsets(startInsets);
            }
            Insets2 topInsets = this.insets[Coroutines.typeIndex(32)];
            if (topInsets != null) {
                applyTopInsets(topInsets);
            }
            Insets2 endInsets = this.insets[Coroutines.typeIndex(64)];
            if (endInsets != null) {
                applyEndInsets(endInsets);
            }
        }
    }

    // type flags are single bits from 1 to 512
    public void cacheRects(WindowInsetsSource source) {
        // Visits ten bit values, matching the ten entries of each array. Type 8 gets no alternate
        // rectangles, so its entry stays null.
        for (int i = 1; i <= 512; i <<= 1) {
            List rectList = source.impl.getBoundingRects(i);
            int index = Coroutines.typeIndex(i);
            this.boundingRects[index] = (Rect[]) rectList.toArray(new Rect[rectList.size()]);
            if (i != 8) {
                List alternateList = source.impl.getAlternateRects(i);
                this.alternateRects[index] = (Rect[]) alternateList.toArray(new Rect[alternateList.size()]);
            }
        }
    }

    public void setInsets(int typeMask, Insets2 insets) {
        if (this.insets == null) {
            this.insets = new Insets2[10];
        }
        // Every set bit receives the same Insets2, so mask 6 stores it for types 2 and 4 and
        // leaves the other slots unchanged.
        for (int i = 1; i <= 512; i <<= 1) {
            if ((typeMask & i) != 0) {
                this.insets[Coroutines.typeIndex(i)] = insets;
            }
        }
    }

    public abstract void applyFixedInsets(Insets2 insets);

    public abstract void applyStableInsets(Insets2 insets);

    public void applyStartInsets(Insets2 insets) {
    }

    public void applyTopInsets(Insets2 insets) {
    }

    public void applyEndInsets(Insets2 insets) {
    }
}
