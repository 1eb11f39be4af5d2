package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import java.io.Closeable;

public abstract class ClosableResource extends CoroutineDispatcher implements Closeable, AutoCloseable {

    static {
        // Reads CoroutineDispatcher.Key during class initialization; getClass() throws
        // NullPointerException if it is null.
        CoroutineDispatcher.Key.getClass();
    }


}
