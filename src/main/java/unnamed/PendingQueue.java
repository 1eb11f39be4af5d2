/*
 * Holds a list of items and two long size counters, both starting at zero.
 */
package unnamed;

import java.util.ArrayList;

public final class PendingQueue {
    public final ArrayList items = new ArrayList<>();
    public long totalSize = 0;
    public long lastSize = 0;
}
