/*
 * Holds a LinkedHashMap, so entries keep their insertion order, as a MapBase.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class OrderedMapHolder extends MapBase {
    public final LinkedHashMap entries = new LinkedHashMap<>();
}
