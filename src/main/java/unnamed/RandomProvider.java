/*
 * Supplies the Random for RandomBase by casting whatever the threadRandom factory's get() returns.
 */
package unnamed;

import java.util.Random;

public final class RandomProvider extends RandomBase {
    public final ThreadLocalFactory threadRandom = new ThreadLocalFactory((byte) 1);

    @Override // unnamed.RandomBase
    public final Random random() {
        return (Random) this.threadRandom.get();
    }
}
