/*
 * Group node of a vector drawing tree that holds a transform (pivot, scale, rotation, translation)
 * and an ordered list of children, which the copy constructor fills with groups, full paths and
 * clip paths. Each setter that changes a transform value rebuilds localMatrix at once, so after
 * any setter the matrix reflects the current fields. State queries and state changes pass down to
 * the children. The copy constructor duplicates a whole subtree and records each named node in a
 * TargetMap.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;

public final class VectorGroup extends VectorNode {
    /**
     * Raw list; isStateful and setState cast every entry to VectorNode, so any other object added
     * here fails there with ClassCastException.
     */
    public final ArrayList children;
    /**
     * Transform of this group alone, built by updateLocalMatrix; the copy constructor copies it
     * from the source instead of rebuilding it.
     */
    public final Matrix localMatrix;
    public final Matrix matrix;
    public String groupName;
    public float pivotX;
    public float pivotY;
    public float rotation;
    public float scaleX;
    public float scaleY;
    public float translateX;
    public float translateY;

    public VectorGroup() {
        this.matrix = new Matrix();
        this.children = new ArrayList();
        this.rotation = 0.0f;
        this.pivotX = 0.0f;
        this.pivotY = 0.0f;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.localMatrix = new Matrix();
        this.groupName = null;
    }

    /**
     * Deep-copies vectorGroup's subtree. Each copied node with a non-null name is put into
     * targetsMap as the new copy, this group before its children and the children in list order.
     */
    public VectorGroup(VectorGroup vectorGroup, TargetMap targetsMap) {
        this.matrix = new Matrix();
        this.children = new ArrayList();
        this.rotation = 0.0f;
        this.pivotX = 0.0f;
        this.pivotY = 0.0f;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.localMatrix = new Matrix();
        this.groupName = null;
        this.rotation = vectorGroup.rotation;
        this.pivotX = vectorGroup.pivotX;
        this.pivotY = vectorGroup.pivotY;
        this.scaleX = vectorGroup.scaleX;
        this.scaleY = vectorGroup.scaleY;
        this.translateX = vectorGroup.translateX;
        this.translateY = vectorGroup.translateY;
        String str = vectorGroup.groupName;
        this.groupName = str;
        if (str != null) {
            targetsMap.put(str, this);
        }
        // Copied rather than recomputed, so the copy keeps the source's matrix even if the
        // source's fields were assigned without a setter.
        this.localMatrix.set(vectorGroup.localMatrix);
        ArrayList arrayList = vectorGroup.children;
        for (int i = 0; i < arrayList.size(); i++) {
            Object obj = arrayList.get(i);
            if (obj instanceof VectorGroup) {
                // Nested groups recurse through this constructor with the same targetsMap, so the
                // whole subtree is copied.
                this.children.add(new VectorGroup((VectorGroup) obj, targetsMap));
            } else {
                VectorPath path;
                if (obj instanceof VectorFullPath) {
                    VectorFullPath source = (VectorFullPath) obj;
                    VectorFullPath fullPath = new VectorFullPath(source);
                    path = fullPath;
                    // Path defaults first, then the source's values
                    fullPath.strokeWidth = 0.0f;
                    fullPath.strokeAlpha = 1.0f;
                    fullPath.fillAlpha = 1.0f;
                    fullPath.trimPathStart = 0.0f;
                    fullPath.trimPathEnd = 1.0f;
                    fullPath.trimPathOffset = 0.0f;
                    fullPath.strokeLineCap = Paint.Cap.BUTT;
                    fullPath.strokeLineJoin = Paint.Join.MITER;
                    fullPath.strokeMiterlimit = 4.0f;
                    fullPath.strokeColor = source.strokeColor;
                    fullPath.strokeWidth = source.strokeWidth;
                    fullPath.strokeAlpha = source.strokeAlpha;
                    fullPath.fillColor = source.fillColor;
                    // fillRule is assigned through the VectorPath reference; path and fullPath are
                    // the same object.
                    path.fillRule = source.fillRule;
                    fullPath.fillAlpha = source.fillAlpha;
                    fullPath.trimPathStart = source.trimPathStart;
                    fullPath.trimPathEnd = source.trimPathEnd;
                    fullPath.trimPathOffset = source.trimPathOffset;
                    fullPath.strokeLineCap = source.strokeLineCap;
                    fullPath.strokeLineJoin = source.strokeLineJoin;
                    fullPath.strokeMiterlimit = source.strokeMiterlimit;
                } else {
                    // A child that is neither a group, a full path nor a clip path stops the copy:
                    // Errors.fail is called, and the throw after it keeps construction from
                    // finishing normally.
                    if (!(obj instanceof ClipPath)) {
                        Errors.fail("Unknown object in the tree!");
                        throw null;
                    }
                    path = new ClipPath((ClipPath) obj);
                }
                this.children.add(path);
                String s = path.pathName;
                if (s != null) {
                    targetsMap.put(s, path);
                }
            }
        }
    }

    public String getGroupName() {
        return this.groupName;
    }

    /**
     * Returns the live matrix, so changes the caller makes alter this group's transform until the
     * next updateLocalMatrix.
     */
    public Matrix getLocalMatrix() {
        return this.localMatrix;
    }

    public float getPivotX() {
        return this.pivotX;
    }

    public float getPivotY() {
        return this.pivotY;
    }

    public float getRotation() {
        return this.rotation;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public float getTranslateX() {
        return this.translateX;
    }

    public float getTranslateY() {
        return this.translateY;
    }

    @Override  // unnamed.VectorNode
    public final boolean isStateful() {
        for(int i = 0; i < this.children.size(); ++i) {
            if((((VectorNode)this.children.get(i)).isStateful())) {
                return true;
            }
        }

        return false;
    }

    @Override  // unnamed.VectorNode
    public final boolean setState(int[] iArr) {
        boolean flag = false;
        for(int i = 0; i < this.children.size(); ++i) {
            flag |= ((VectorNode)this.children.get(i)).setState(iArr);
        }

        return flag;
    }

    /**
     * Maps child coordinates into this group's space: move the pivot to the origin, scale, rotate
     * about the origin, then move back and add the translation. Example with pivot (10,10), scale
     * 2, rotation 0 and translate 0: point (20,10) becomes (10,0), then (20,0), then (30,10),
     * while the pivot (10,10) stays put.
     */
    public final void updateLocalMatrix() {
        this.localMatrix.reset();
        this.localMatrix.postTranslate(-this.pivotX, -this.pivotY);
        this.localMatrix.postScale(this.scaleX, this.scaleY);
        this.localMatrix.postRotate(this.rotation, 0.0f, 0.0f);
        this.localMatrix.postTranslate(this.translateX + this.pivotX, this.translateY + this.pivotY);
    }

    /**
     * Rebuilds the matrix only when the value differs; NaN never compares equal, so setting NaN
     * always rebuilds. The other setters follow the same rule.
     */
    public void setPivotX(float f) {
        if(f != this.pivotX) {
            this.pivotX = f;
            this.updateLocalMatrix();
        }
    }

    public void setPivotY(float f) {
        if(f != this.pivotY) {
            this.pivotY = f;
            this.updateLocalMatrix();
        }
    }

    public void setRotation(float f) {
        if(f != this.rotation) {
            this.rotation = f;
            this.updateLocalMatrix();
        }
    }

    public void setScaleX(float f) {
        if(f != this.scaleX) {
            this.scaleX = f;
            this.updateLocalMatrix();
        }
    }

    public void setScaleY(float f) {
        if(f != this.scaleY) {
            this.scaleY = f;
            this.updateLocalMatrix();
        }
    }

    public void setTranslateX(float f) {
        if(f != this.translateX) {
            this.translateX = f;
            this.updateLocalMatrix();
        }
    }

    public void setTranslateY(float f) {
        if(f != this.translateY) {
            this.translateY = f;
            this.updateLocalMatrix();
        }
    }
}
