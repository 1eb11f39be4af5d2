/*
 * Collects insets into a platform WindowInsets.Builder. Each per-side override converts an Insets2
 * to platform insets and hands it, with the builder, to a kr0 helper. createInsets runs the
 * inherited applyInsets, builds, and wraps the platform object as a WindowInsetsSource. It then
 * copies the processor's own insets array and rectangle lists onto the result's impl.
 */
package unnamed;

import android.view.WindowInsets;

/**
 * Builds window insets with the platform WindowInsets.Builder.
 */
public class InsetsBuilderConsumer extends InsetsProcessor {
    public final WindowInsets.Builder builder;

    @Override
    public WindowInsetsSource createInsets() {
        // Must come before build, since the builder holds only what has been applied by the time
        // build runs.
        applyInsets();
        WindowInsetsSource result = WindowInsetsSource.toWindowInsetsCompat(builder.build(), null);
        Insets2[] insetsArr = this.insets;
        kz0 impl = result.impl;
        // Carries state the processor keeps outside the builder onto the result: the insets array
        // and the bounding and alternate rects, with null passed to t.
        impl.u(insetsArr);
        impl.t(null);
        impl.y(boundingRects);
        impl.z(alternateRects);
        return result;
    }

    @Override
    public void applyTopInsets(Insets2 insets) {
        kr0.v(this.builder, insets.toPlatformInsets());
    }

    @Override
    public void applyBottomInsets(Insets2 insets) {
        kr0.s(this.builder, insets.toPlatformInsets());
    }

    @Override
    public void applyStartInsets(Insets2 insets) {
        kr0.u(this.builder, insets.toPlatformInsets());
    }

    @Override
    public void applyStableInsets(Insets2 insets) {
        kr0.p(this.builder, insets.toPlatformInsets());
    }

    @Override
    public void applyEndInsets(Insets2 insets) {
        kr0.w(this.builder, insets.toPlatformInsets());
    }

    public InsetsBuilderConsumer() {
        this.builder = kr0.f();
    }

    public InsetsBuilderConsumer(WindowInsetsSource source) {
        super(source);
        WindowInsets platformInsets = source.toWindowInsets();
        // Starts from the source's platform insets when it has them, otherwise from an empty
        // builder as the no-argument constructor does.
        this.builder = platformInsets != null ? kr0.g(platformInsets) : kr0.f();
    }
}
