/*
 * Lists four sync actions: write, shed, recreate compatible and resync.
 */
package unnamed;

public enum SyncAction {
    WRITE,
    SHED,
    RECREATE_COMPATIBLE,
    RESYNC
}
