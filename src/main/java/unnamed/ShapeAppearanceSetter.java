package unnamed;

import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Implemented by elements whose shape appearance can be assigned from outside.
 */
public interface ShapeAppearanceSetter {
    /**
     * Set up the shape appearance of this element if applicable
     */
    void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel);
}
