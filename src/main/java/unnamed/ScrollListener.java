/*
 * Callbacks for ongoing scroll progress and for reaching a scroll limit.
 */
package unnamed;

public interface ScrollListener {
    void onScrollLimit(int dy, int position, int offset, boolean edge);

    void onScrollProgress(int dx, int dy, int position, int offset);
}
