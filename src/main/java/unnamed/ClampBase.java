/*
 * Abstract ColorResources subtype that declares no members of its own.
 */
package unnamed;

public abstract class ClampBase extends ColorResources {
}
