package unnamed;

/**
 * Outcome of the update check that ConnectActivity shows as a dialog; BlockedInstall is the one
 * that blocks connecting.
 */
public interface ActionResult {
}
