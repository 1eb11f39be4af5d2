/*
 * Final subclass of h40 that adds no fields or methods of its own.
 */
package unnamed;

public final class EmptyCallbackHost extends h40 {
}
