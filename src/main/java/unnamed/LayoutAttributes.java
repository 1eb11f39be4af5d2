/*
 * Holds an id resource, a layout resource and a target object, which the four constructors fill in
 * different ways. The target can be a wrapped View, an empty ArrayList (XML form), a 256-slot
 * LayoutAttributes array or null.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.View;

import java.util.ArrayList;

public final class LayoutAttributes {
    public int idRes;
    public int layoutRes;
    public final Object target;
    public LayoutLoader layoutSet;

    public LayoutAttributes(View view) {
        this.target = view;
    }

    /**
     * Only indexes 0 and 1 of StyleableAttrs.ATTRS are read. Any other attribute index is ignored.
     */
    public LayoutAttributes(Context context, XmlResourceParser xmlResourceParser) {
        this.target = new ArrayList();
        // -1 serves as the fallback for getResourceId when index 1 does not resolve.
        this.layoutRes = -1;
        TypedArray styledAttributes = context.obtainStyledAttributes(
                Xml.asAttributeSet(xmlResourceParser),
                StyleableAttrs.ATTRS);
        int indexCount = styledAttributes.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = styledAttributes.getIndex(i);
            if (index == 0) {
                this.idRes = styledAttributes.getResourceId(index, this.idRes);
            } else if (index == 1) {
                this.layoutRes =
                        styledAttributes.getResourceId(index, this.layoutRes);
                int resId = this.layoutRes;
                String typeName = context.getResources().getResourceTypeName(resId);
                context.getResources().getResourceName(resId);
                // A nested LayoutLoader is created and loaded only when the referenced resource is
                // of type "layout". Otherwise layoutSet stays null.
                if ("layout".equals(typeName)) {
                    this.layoutSet = new LayoutLoader();
                    this.layoutSet.load(context, resId);
                }
            }
        }
        // TypedArray instances are pooled, so the array is recycled once every index has been
        // read.
        styledAttributes.recycle();
    }

    public LayoutAttributes() {
        this.target = new LayoutAttributes[256];
        this.idRes = 0;
        this.layoutRes = 0;
    }

    public LayoutAttributes(int id, int layout) {
        this.target = null;
        this.idRes = id;
        // Only the low three bits are kept, and 0 maps to 8, so layoutRes always falls in 1..8.
        // For example, 13 gives 5, while 8 and 0 both give 8.
        int masked = layout & 7;
        this.layoutRes = masked == 0 ? 8 : masked;
    }
}
