/*
 * nu0 subtype holding an insertion-ordered LinkedHashMap for its entries.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class ResultCache extends nu0 {
    public final LinkedHashMap map = new LinkedHashMap<>();
}
