/*
 * Exposes System.nanoTime as a zero-argument function object: a() boxes the current reading, and
 * NANO_TIME is the shared instance.
 */
package unnamed;

// Function reference to System.nanoTime().
public final class NanoClock extends yw implements aw {
    public static final NanoClock NANO_TIME = new NanoClock(0, System.class, "nanoTime", "nanoTime()J", 0);

    @Override
    public final Object a() {
        return Long.valueOf(System.nanoTime());
    }

    public NanoClock(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
