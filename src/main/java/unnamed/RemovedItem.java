package unnamed;

/**
 * Wraps a removed node. toString prints it as Removed[item].
 */
public final class RemovedItem {
    public final NodeBase item;

    public RemovedItem(NodeBase item) {
        super();
        this.item = item;
    }

    @Override
    public final String toString() {
        return "Removed[" + item + ']';
    }
}
