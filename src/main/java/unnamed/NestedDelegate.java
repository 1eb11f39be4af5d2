package unnamed;

public final class NestedDelegate implements Wrapper {
    public final Wrapper delegate;
    public final BackAction listener;

    public NestedDelegate(Wrapper wrapped, BackAction function1) {
        // wrapped must not be null; getClass throws before anything is stored.
        wrapped.getClass();
        this.listener = function1;
        // Unwrap nested delegates so the innermost one is stored.
        this.delegate = wrapped instanceof NestedDelegate ? ((NestedDelegate) wrapped).delegate : wrapped;
    }
}
