/*
 * Resumes the stored continuation when m runs: with a wrapped exception when the object read from
 * k().v() is an AbstractJob, using its cause, otherwise with the unwrapped value.
 */
package unnamed;

public final class JobResultResumer extends h10 {
    public final i10 continuation;

    public JobResultResumer(i10 continuation) {
        this.continuation = continuation;
    }


    @Override
    public final boolean l() {
        return false;
    }

    @Override
    public final void m(Throwable cause) {
        Object state = k().v();
        bf target = this.continuation;

        if (state instanceof AbstractJob) {
            target.d(DisplayUtils.wrapException(((AbstractJob) state).cause));
        } else {
            target.d(ViewStyleUtils.unwrapValue(state));
        }
    }
}
