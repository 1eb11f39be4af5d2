package unnamed;

import java.io.Closeable;

public abstract class ClosableResource extends AbstractElementContext implements Closeable, AutoCloseable {

    static {
        // Reads AbstractElementContext.KEY during class initialization; getClass() throws
        // NullPointerException if it is null.
        AbstractElementContext.KEY.getClass();
    }


}
