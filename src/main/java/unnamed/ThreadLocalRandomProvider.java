/*
 * a() returns the Random obtained from get() on a ThreadLocalDateFormat created with kind 1.
 */
package unnamed;

import java.util.Random;

public final class ThreadLocalRandomProvider extends s {
    public final ThreadLocalDateFormat implicitRandom = new ThreadLocalDateFormat((byte) 1);

    @Override
    public final Random a() {
        return (Random) this.implicitRandom.get();
    }
}
