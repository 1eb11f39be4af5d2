/*
 * Abstract subtype of Intrinsics that declares no members of its own.
 */
package unnamed;

public abstract class BaseScreen extends Intrinsics {
}
