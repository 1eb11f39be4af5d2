/*
 * Abstract subclass of CameraType that declares no members of its own.
 */
package unnamed;

public abstract class AbstractCodecBase extends CameraType {
}
