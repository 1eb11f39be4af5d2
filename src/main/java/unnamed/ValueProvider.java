/*
 * One-method interface that supplies a Value whenever get() is called.
 */
package unnamed;

public interface ValueProvider {
    Value get();
}
