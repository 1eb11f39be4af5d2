package unnamed;

/**
 * The update policy's updateType: "optional" offers the release, "force" blocks connecting until
 * the app is updated.
 */
public enum UpdateType {
    OPTIONAL,
    FORCE
}
