/*
 * Holds the details of one server: name, host, port, platform, connection label, licence tier and
 * modules, deck support, and machine id. equals, hashCode and toString all cover the same nine
 * fields in the same order, so two instances are equal only when every field matches. isLicensed
 * passes the tier and the module set to LicenseModules and reports whether a result came back.
 */
package unnamed;

import java.util.Objects;
import java.util.Set;

import net.obvolia.anydisplay.protocol.AnyDisplayConstants;
import net.obvolia.anydisplay.protocol.LicenseModules;

public final class ServerInfo {
    public final String name;
    public final String host;
    public final int port;
    public final String platform;
    public final String connectionLabel;
    public final String tier;

    /**
     * May be null. equals and hashCode handle a null set, and a null set differs from an empty
     * one.
     */
    public final Set<String> modules;
    public final boolean supportsDeck;
    public final String machineId;

    public ServerInfo(String str, String str2, int i, String str3, String str4, String str5, Set<String> set, boolean z, String str6) {
        // Only host is null-checked here. hashCode still calls name.hashCode() directly, so it
        // needs a non-null name.
        str2.getClass();
        this.name = str;
        this.host = str2;
        this.port = i;
        this.platform = str3;
        this.connectionLabel = str4;
        this.tier = str5;
        this.modules = set;
        this.supportsDeck = z;
        this.machineId = str6;
    }

    // Bits of the mask select default values for the optional arguments; the port is always the default one.
    public ServerInfo(String str, String str2, String str3, String str4, String str5, Set<String> set, boolean z, String str6, int i2) {
        // For example, mask 8|64 = 72 nulls the platform and modules but keeps the given label,
        // tier, deck flag and machine id.
        this(str, str2, AnyDisplayConstants.CONTROL_PORT, (i2 & 8) != 0 ? null : str3, (i2 & 16) != 0 ? null : str4, str5, (i2 & 64) != 0 ? null : set, (i2 & 128) != 0 ? false : z, str6);
    }

    public final boolean isLicensed() {
        // A null tier or module set is passed through unchanged, and the server counts as licensed
        // only when resolve returns non-null.
        return LicenseModules.INSTANCE.resolve(tier, modules) != null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServerInfo)) {
            return false;
        }
        ServerInfo serverInfo = (ServerInfo) obj;
        if (!Objects.equals(this.name, serverInfo.name)) {
            return false;
        }
        if (!Objects.equals(this.host, serverInfo.host)) {
            return false;
        }
        // The port is an int, so it is compared directly rather than through Objects.equals.
        if (this.port != serverInfo.port) {
            return false;
        }
        if (!Objects.equals(this.platform, serverInfo.platform)) {
            return false;
        }
        if (!Objects.equals(this.connectionLabel, serverInfo.connectionLabel)) {
            return false;
        }
        if (!Objects.equals(this.tier, serverInfo.tier)) {
            return false;
        }
        // Set.equals compares contents, so two module sets built in different orders still match.
        if (!Objects.equals(this.modules, serverInfo.modules)) {
            return false;
        }
        if (this.supportsDeck != serverInfo.supportsDeck) {
            return false;
        }
        return Objects.equals(this.machineId, serverInfo.machineId);
    }

    @Override
    public int hashCode() {
        String str = this.platform;
        // Each field is folded in with the usual multiply-by-31 step, in the same order equals
        // checks them. A null optional field adds 0, so equal objects get equal hashes.
        int hashCode = ((((this.name.hashCode() * 31 + this.host.hashCode()) * 31 + Integer.hashCode(this.port)) * 31) + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.connectionLabel;
        int hashCode2 = (hashCode + (str2 == null ? 0 : str2.hashCode())) * 31;
        String str3 = this.tier;
        int hashCode3 = (hashCode2 + (str3 == null ? 0 : str3.hashCode())) * 31;
        Set<String> set = this.modules;
        // Boolean.hashCode contributes 1231 for true and 1237 for false.
        int c = ((hashCode3 + (set == null ? 0 : set.hashCode())) * 31 + Boolean.hashCode(this.supportsDeck)) * 31;
        String str4 = this.machineId;
        return c + (str4 != null ? str4.hashCode() : 0);
    }

    /**
     * Prints every field in the form "ServerInfo(name=…, host=…, …)"; a null field appears as
     * "null".
     */
    public String toString() {
        StringBuilder m = new StringBuilder("ServerInfo(name=").append(this.name).append(", host=").append(this.host).append(", port=");
        m.append(this.port);
        m.append(", platform=");
        m.append(this.platform);
        m.append(", connectionLabel=");
        m.append(this.connectionLabel);
        m.append(", tier=");
        m.append(this.tier);
        m.append(", modules=");
        m.append(this.modules);
        m.append(", supportsDeck=");
        m.append(this.supportsDeck);
        m.append(", machineId=");
        m.append(this.machineId);
        return m.append(")").toString();
    }
}
