/*
 * Single-method callback that receives a ColorResources object.
 */
package unnamed;

public interface PathCallback {
    void handle(ColorResources colorResources);
}
