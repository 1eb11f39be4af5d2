/*
 * Mutable one-slot holder that callbacks share to read and replace a value.
 */
package unnamed;

import java.io.Serializable;

public final class ValueBox implements Serializable {
    public Object value;

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }

}
