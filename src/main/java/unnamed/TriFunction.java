/*
 * Contract for a function of three untyped arguments, extending StatsBase.
 */
package unnamed;

public interface TriFunction extends StatsBase {
    Object apply(Object input0, Object input1, Object input2);
}
