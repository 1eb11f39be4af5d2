/*
 * Reports a scroll offset from a CarouselLayoutManager according to kind.
 */
package unnamed;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselOffset {
    public final boolean enabled;
    public byte kind;
    public CarouselLayoutManager layoutManager;

    public CarouselOffset(CarouselLayoutManager carouselLayoutManager, byte b) {
        // enabled is derived from the kind: kind 1 gives false and any other kind gives true.
        this(b == 1 ? 0 : 1);
        this.kind = b;
        this.layoutManager = carouselLayoutManager;
    }

    public final int getScrollOffset() {
        byte b = this.kind;
        int i = 0;
        // Kind 0 always yields 0. Other kinds return the manager's field n only when C0() is true,
        // and otherwise return 0.
        if (b != 0) {
            CarouselLayoutManager carouselLayoutManager = this.layoutManager;
            if (carouselLayoutManager.C0()) {
                i = carouselLayoutManager.n;
            }
        }
        return i;
    }

    public CarouselOffset(int enabled) {
        this.enabled = enabled != 0;
    }
}
