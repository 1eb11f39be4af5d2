/*
 * No-op base for page change callbacks, so subclasses override only the events they need.
 */
package unnamed;

public abstract class SimpleListener {
    public void onStateChanged(int newState) {}

    public void onScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    public void onPageSelected(int position) {}
}
