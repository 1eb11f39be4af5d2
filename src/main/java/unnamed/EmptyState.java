/*
 * Holds one flag that a() reports; c() always returns null, and toString gives Empty{Active} or
 * Empty{New}.
 */
package unnamed;

public final class EmptyState implements d00 {
    public final boolean active;

    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public boolean a() {
        return this.active;
    }

    @Override
    public g80 c() {
        return null;
    }

    public String toString() {
        return "Empty{" + (this.active ? "Active" : "New") + '}';
    }
}
