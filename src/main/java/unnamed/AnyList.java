/*
 * Marker interface over the raw List type that adds no members.
 */
package unnamed;

import java.util.List;

public interface AnyList extends List {
}
