/*
 * Runs a task at the next draw of the activity's decor view. It stays registered as a draw
 * listener until the activity's fully-drawn reporter says it has reported, or until 10 seconds
 * pass with nothing pending. Removal is always posted and then done in run.
 */
package unnamed;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.Executor;

public final class DrawSyncExecutor implements ViewTreeObserver.OnDrawListener, Runnable, Executor {
    public final BaseActivity activity;
    /**
     * Ten seconds after construction on the uptime clock. Past this point, a draw with no pending
     * task detaches the listener.
     */
    public final long deadline;
    /**
     * While this is false, execute waits for the next animation frame through DispatchRunnable.
     * While it is true, execute forces a redraw.
     */
    public boolean drawScheduled;
    public Runnable pending;

    public DrawSyncExecutor(BaseActivity baseActivity) {
        this.activity = baseActivity;
        this.deadline = SystemClock.uptimeMillis() + 10000;
        this.drawScheduled = false;
    }

    @Override
    public final void execute(Runnable r) {
        // Only the latest task is kept. A task that has not run yet is replaced.
        this.pending = r;
        View decorView = this.activity.getWindow().getDecorView();
        if (!this.drawScheduled) {
            decorView.postOnAnimation(new DispatchRunnable(this, (byte) 3));
            return;
        }
        // invalidate may only be called on the main thread, so other threads use postInvalidate.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            decorView.invalidate();
        } else {
            decorView.postInvalidate();
        }
    }

    @Override
    public final void onDraw() {
        Runnable runnable = this.pending;
        if (runnable != null) {
            runnable.run();
            // Cleared after running, so each task runs on only one draw.
            this.pending = null;
            BaseActivity baseActivity = this.activity;
            DrawReporter reporter = baseActivity.fullyDrawnReporter;
            boolean reported = false;
            // The reporter's flag is read under its own lock.
            synchronized (reporter.lock) {
                if (reporter.reported) {
                    reported = true;
                }
            }
            if (reported) {
                this.drawScheduled = false;
                // ViewTreeObserver does not allow removing a draw listener from inside onDraw, so
                // the removal is posted to run later.
                baseActivity.getWindow().getDecorView().post(this);
                return;
            }
            return;
        }
        if (SystemClock.uptimeMillis() > this.deadline) {
            this.drawScheduled = false;
            this.activity.getWindow().getDecorView().post(this);
        }
    }

    @Override
    public final void run() {
        this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
