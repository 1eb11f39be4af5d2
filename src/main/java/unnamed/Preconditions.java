/*
 * Static helpers that build an exception message by string concatenation and throw it, so a caller
 * can fail with a single call; each helper throws on every path and never returns normally. The
 * class also serves as three single-method callbacks. These are an activity-result callback that
 * ignores its result, an insets listener that turns system insets into view padding, and a webrtc
 * EGL thread release monitor.
 */
package unnamed;

import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import java.io.FileNotFoundException;
import java.io.IOException;

import kotlin.NoWhenBranchMatchedException;

import org.webrtc.EglThread;

public final class Preconditions implements OnApplyWindowInsetsListener, ActivityResultCallback, EglThread.ReleaseMonitor {
    public static void throwUnsupported() {
        // Uses Kotlin's exception for an exhaustive when expression that matched no branch.
        throw new NoWhenBranchMatchedException();
    }

    public static void throwIllegalStateWithInt(int i, String str) {
        throw new IllegalStateException(str + i);
    }

    public static void throwIllegalArgumentWithLong(long j, String str) {
        throw new IllegalArgumentException(str + j);
    }

    public static void throwIllegalArgument(Object obj) {
        // Calls toString on obj, so a null obj throws NullPointerException instead.
        throw new IllegalArgumentException(obj.toString());
    }

    public static void throwIllegalStateWithCause(Object first, Object second, Object third, Throwable th) {
        // The leading empty string turns this into string concatenation, so a null part prints as
        // "null". For example, "step ", 3 and " failed" give "step 3 failed".
        String str = "" + first + second + third;
        throw new IllegalStateException(str, th);
    }

    public static void throwIllegalArgumentQuoted(Object obj, String str) {
        // A double quote is appended after obj. For example, str Bad name " with obj abc gives the
        // message Bad name "abc".
        throw new IllegalArgumentException(str + obj + '\"');
    }

    public static void throwIllegalArgumentMessage(String str) {
        throw new IllegalArgumentException(str);
    }

    public static void throwIllegalArgumentDetailed(String str, int index, Object obj, int size) {
        throw new IllegalArgumentException(str + index + obj + size);
    }

    public static void throwIllegalStateDetailed(String str, Object first, Object second) {
        throw new IllegalStateException(str + first + second);
    }

    public static void throwIllegalArgumentAppended(StringBuilder sb, Object obj) {
        // The caller's builder is changed in place before it becomes the message.
        sb.append(obj);
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    public static void throwIllegalStateWithValue(Object obj, String str) {
        throw new IllegalStateException(str + obj);
    }

    public static void throwIllegalStateMessage(String str) {
        throw new IllegalStateException(str);
    }

    public static void throwIndexOutOfBounds(String str, int index, Object obj, int size) {
        // For example, "Index ", 5, " out of bounds (size " and 3 give "Index 5 out of bounds
        // (size 3).".
        throw new IndexOutOfBoundsException(str + index + obj + size + ").");
    }

    public static void throwIllegalStateAppended(Object obj, String str) {
        throw new IllegalStateException((str + obj).toString());
    }

    public static void throwRuntime(String str) {
        throw new RuntimeException(str);
    }

    public static void throwIllegalStateWithMessage(Object obj, String str) {
        throw new IllegalStateException(str + obj);
    }

    public static void throwIO(String str) {
        // The checked exception is thrown without being declared.
        throw sneakyThrow(new IOException(str));
    }

    public static void throwIllegalArgumentWithValue(Object obj, String str) {
        throw new IllegalArgumentException(str + obj);
    }

    /**
     * Unlike throwIO, this method declares its checked exception, so callers must handle or
     * declare FileNotFoundException.
     */
    public static void throwFileNotFound(Object obj, String str) throws FileNotFoundException {
        throw new FileNotFoundException(str + obj);
    }

    public static void throwIllegalArgumentWithMessage(Object obj, String str) {
        throw new IllegalArgumentException(str + obj);
    }

    @Override
    public void onActivityResult(Object obj) {
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsState) {
        // Insets for the type mask 647 become the view's padding, and the insets are returned
        // unchanged rather than consumed.
        Insets insets = insetsState.getInsets(647);
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return insetsState;
    }

    @Override
    public boolean onRelease(EglThread eglThread) {
        // webrtc's own default monitor: the last reference releases the thread.
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
