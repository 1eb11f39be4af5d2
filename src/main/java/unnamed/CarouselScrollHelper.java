/*
 * Stores a carousel layout manager and a mode byte, and reports an offset that depends on the
 * mode.
 */
package unnamed;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselScrollHelper {
    public final boolean flag;
    public byte mode;
    public CarouselLayoutManager layoutManager;

    public CarouselScrollHelper(CarouselLayoutManager carouselLayoutManager, byte b) {
        // Mode 1 passes 0 here, so flag becomes false; every other mode passes 1, so flag becomes
        // true.
        this(b == 1 ? 0 : 1);
        this.mode = b;
        this.layoutManager = carouselLayoutManager;
    }

    /**
     * Mode 0 always returns 0. Any other mode returns the manager's field n only when C0() is
     * true, and returns 0 when it is false.
     */
    public final int getCarouselOffset() {
        byte b = mode;
        int i = 0;
        switch (b) {
            case 0:
                break;
            default:
                CarouselLayoutManager carouselLayoutManager = layoutManager;
                if (carouselLayoutManager.C0()) {
                    i = carouselLayoutManager.n;
                    break;
                }
                break;
        }
        return i;
    }

    public CarouselScrollHelper(int i) {
        this.flag = i != 0;
    }
}
