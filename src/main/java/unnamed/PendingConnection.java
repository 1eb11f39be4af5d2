/*
 * Value object for a connection about to be made: the target host, two entitlement flags, a
 * transport and a mode, compared and hashed field by field.
 */
package unnamed;

import java.util.Objects;

public final class PendingConnection {
    public final String host;
    public final boolean isPro;
    public final boolean isAdFree;
    public final String transport;
    public final String mode;

    public PendingConnection(String host, boolean isPro, boolean isAdFree, String transport, String mode) {
        this.host = host;
        this.isPro = isPro;
        this.isAdFree = isAdFree;
        this.transport = transport;
        this.mode = mode;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PendingConnection)) return false;
        PendingConnection other = (PendingConnection) o;
        if (!Objects.equals(this.host, other.host)) return false;
        if (this.isPro != other.isPro) return false;
        if (this.isAdFree != other.isAdFree) return false;
        if (!Objects.equals(this.transport, other.transport)) return false;
        // Host and transport go through Objects.equals and may match as null, but mode is compared
        // by calling equals on this object's mode, so this side's mode must be non-null.
        if (!this.mode.equals(other.mode)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds host, isPro, isAdFree, transport and mode with the usual multiply-by-31 pattern,
        // in the order equals compares them. host and mode are hashed directly, so they are
        // expected to be non-null; a null transport contributes 0.
        int hash = ((host.hashCode() * 31 + Boolean.hashCode(isPro)) * 31 + Boolean.hashCode(isAdFree)) * 31;
        hash = (hash + (transport == null ? 0 : transport.hashCode())) * 31;
        return mode.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "PendingConnection(host=" + host
                + ", isPro=" + isPro
                + ", isAdFree=" + isAdFree
                + ", transport=" + transport
                + ", mode=" + mode + ")";
    }
}
