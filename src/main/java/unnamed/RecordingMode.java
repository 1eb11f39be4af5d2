/*
 * The modes a camera recording setting can take.
 */
package unnamed;

public enum RecordingMode {
    OFF,
    CONTINUOUS,
    MOTION,
}
