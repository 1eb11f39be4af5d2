/*
 * Declares a method that takes two Object arguments and returns an Object.
 */
package unnamed;

public interface gx extends StatsBase {
    Object apply2(Object first, Object second);
}
