/*
 * Subclass of ConnectedHandler that adds only constructors, one of which passes the listener to
 * super.
 */
package unnamed;

public final class VectorPathWrapper extends ConnectedHandler {
    public VectorPathWrapper(WindowInsetsCompat2 mainListener) {
        super(mainListener);
    }

    public VectorPathWrapper()
    {

    }
}
