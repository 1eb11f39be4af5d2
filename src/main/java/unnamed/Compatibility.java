package unnamed;

import java.util.Set;

import net.obvolia.anydisplay.protocol.LicenseModules;

/** Whether a host's licence lets this app open a session in a mode. */
public final class Compatibility {
    private Compatibility() {
    }

    /**
     * modules is the host's resolved module set (LicenseModules.resolve), null when the host has
     * no licence. Display and settings need only the licence; remote, camera (webcam) and deck
     * each need their module, and deck also needs a host that supports it.
     */
    public static ConnectStatus check(ConnectMode mode, Set<String> modules, boolean licensed, boolean deckSupported) {
        if (!licensed || modules == null) {
            return ConnectStatus.LICENSE_REQUIRED;
        }
        String module;
        switch (mode) {
            case REMOTE:
                module = LicenseModules.REMOTE;
                break;
            case CAMERA:
                module = LicenseModules.WEBCAM;
                break;
            case DECK:
                if (!deckSupported) {
                    return ConnectStatus.DECK_UNSUPPORTED;
                }
                module = LicenseModules.PAD;
                break;
            default:
                return ConnectStatus.CONNECT;
        }
        return modules.contains(module) ? ConnectStatus.CONNECT : ConnectStatus.MODULE_REQUIRED;
    }
}
