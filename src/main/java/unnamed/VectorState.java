/*
 * Holds everything needed to render a vector drawable tree: viewport and base sizes, root alpha,
 * the root group and a name-to-target map. drawGroup walks the groups recursively, composing each
 * group's local matrix onto its parent's, and scales every path from viewport units to the w×h
 * target. Clip paths then clip the canvas, and full paths are trimmed, filled and stroked. The
 * Path, Paint, PathMeasure and Matrix objects are scratch state shared by all paths, so one
 * instance must not draw on two threads at once.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.Shader;

import java.util.ArrayList;

public final class VectorState {
    /**
     * Rebuilt for each path as the group's stacked matrix followed by the viewport-to-pixel scale.
     */
    public final Matrix drawMatrix;
    /**
     * Created lazily the first time a trimmed path is drawn, then reused.
     */
    public PathMeasure pathMeasure;
    public final VectorGroup rootGroup;
    public final Path fillPath;
    public final Path renderPath;
    public float baseWidth;
    public float baseHeight;
    public float viewportWidth;
    public float viewportHeight;
    /**
     * Ranges from 0 to 255, where 255 is fully opaque.
     */
    public int rootAlpha;
    public String name;
    public Boolean autoMirrored;
    public final ArrayMapViews namedTargets;
    public Paint fillPaint;
    public Paint strokePaint;
    public static final Matrix IDENTITY_MATRIX = new Matrix();

    public VectorState() {
        this.namedTargets = new ArrayMapViews(0);
        this.rootGroup = new VectorGroup();
        this.fillPath = new Path();
        this.renderPath = new Path();
        this.drawMatrix = new Matrix();
        this.baseWidth = 0.0f;
        this.baseHeight = 0.0f;
        this.viewportWidth = 0.0f;
        this.viewportHeight = 0.0f;
        this.rootAlpha = 255;
        this.name = null;
        this.autoMirrored = null;
    }

    /**
     * Copies the group tree into this instance's own namedTargets map and copies both paths.
     * Paints, the PathMeasure and the draw matrix are not copied; the paints and measure are
     * created again on demand.
     */
    public VectorState(VectorState copy) {
        this.drawMatrix = new Matrix();
        this.rootAlpha = 255;
        this.namedTargets = new ArrayMapViews(0);
        this.rootGroup = new VectorGroup(copy.rootGroup, this.namedTargets);
        this.fillPath = new Path(copy.fillPath);
        this.renderPath = new Path(copy.renderPath);
        this.baseWidth = copy.baseWidth;
        this.baseHeight = copy.baseHeight;
        this.viewportWidth = copy.viewportWidth;
        this.viewportHeight = copy.viewportHeight;
        this.rootAlpha = copy.rootAlpha;
        this.name = copy.name;
        String str = copy.name;
        if (str != null) {
            // Registers this state under its own name, so a lookup by that name finds the root.
            this.namedTargets.put(str, this);
        }
        this.autoMirrored = copy.autoMirrored;
    }

    public final void drawGroup(VectorGroup groupObject, Matrix currentMatrix, Canvas canvas, int w, int h) {
        Matrix groupMatrix = groupObject.stackedMatrix;
        ArrayList children = groupObject.children;
        // preConcat applies the group's local transform first and then the parent's.
        groupMatrix.set(currentMatrix);
        groupMatrix.preConcat(groupObject.localMatrix);
        // The save/restore pair limits clipPath calls to the rest of this group and its subgroups,
        // so sibling groups are not clipped.
        canvas.save();
        for (int i = 0; i < children.size(); i++) {
            VectorObject child = (VectorObject) children.get(i);
            if (child instanceof VectorGroup) {
                drawGroup((VectorGroup) child, groupMatrix, canvas, w, h);
            } else if (child instanceof VectorPath) {
                VectorPath path = (VectorPath) child;
                // Viewport-to-pixel factors: a viewport of 24 drawn at 48 pixels gives a factor of
                // 2.
                float width = w / this.viewportWidth;
                float height = h / this.viewportHeight;
                float minScale = Math.min(width, height);
                Matrix matrix = this.drawMatrix;
                matrix.set(groupMatrix);
                matrix.postScale(width, height);
                // Maps the unit vectors (0,1) and (1,0) through the group matrix to measure how
                // the group stretches lengths.
                float[] points = {0.0f, 1.0f, 1.0f, 0.0f};
                groupMatrix.mapVectors(points);
                float hypot = (float) Math.hypot(points[0], points[1]);
                float hypot2 = (float) Math.hypot(points[2], points[3]);
                float x0 = points[0];
                float y0 = points[1];
                float x1 = points[2];
                float y1 = points[3];
                // The cross product is the determinant of the linear part, and dividing it by the
                // longer mapped vector gives the scale. For a uniform 2× scale the vectors are
                // (0,2) and (2,0), |−4|/2 = 2. A degenerate matrix gives 0, and the path is
                // skipped.
                float cross = (x0 * y1) - (y0 * x1);
                float maxScale = Math.max(hypot, hypot2);
                float matrixScale = maxScale > 0.0f ? Math.abs(cross) / maxScale : 0.0f;
                if (matrixScale != 0.0f) {
                    Path fillPath = this.fillPath;
                    fillPath.reset();
                    PathNode[] nodes = path.nodes;
                    if (nodes != null) {
                        CommonUtils.nodesToPath(nodes, fillPath);
                    }
                    Path renderPath = this.renderPath;
                    renderPath.reset();
                    if (path instanceof ClipVectorPath) {
                        // A fillRule of 0 uses winding, and any other value uses even-odd.
                        renderPath.setFillType(path.fillRule == 0 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD);
                        renderPath.addPath(fillPath, matrix);
                        canvas.clipPath(renderPath);
                    } else {
                        FullVectorPath fullPath = (FullVectorPath) path;
                        float start = fullPath.trimPathStart;
                        if (start != 0.0f || fullPath.trimPathEnd != 1.0f) {
                            float offset = fullPath.trimPathOffset;
                            // Trim bounds are shifted by the offset and wrapped into [0,1). With
                            // start 0.5, end 1.0 and offset 0.25, startFraction is 0.75 and
                            // endFraction is 0.25, so the wrapped branch below draws 0.75–1 and
                            // then 0–0.25 of the length.
                            float startFraction = (start + offset) % 1.0f;
                            float endFraction = (fullPath.trimPathEnd + offset) % 1.0f;
                            PathMeasure measure = this.pathMeasure;
                            if (measure == null) {
                                measure = new PathMeasure();
                                this.pathMeasure = measure;
                            }
                            measure.setPath(fillPath, false);
                            float length = measure.getLength();
                            float startLength = startFraction * length;
                            float endLength = endFraction * length;
                            fillPath.reset();
                            if (startLength > endLength) {
                                measure.getSegment(startLength, length, fillPath, true);
                                measure.getSegment(0.0f, endLength, fillPath, true);
                            } else {
                                measure.getSegment(startLength, endLength, fillPath, true);
                            }
                            fillPath.rLineTo(0.0f, 0.0f);
                        }
                        renderPath.addPath(fillPath, matrix);
                        ComplexColor fillColor = fullPath.fillColor;
                        // A fill is drawn only when there is a shader or the color int is
                        // non-zero; a fully zero color skips the fill.
                        if ((((Shader) fillColor.shader) != null) || fillColor.color != 0) {
                            if (this.fillPaint == null) {
                                // Flag 1 is Paint.ANTI_ALIAS_FLAG.
                                Paint paint = new Paint(1);
                                this.fillPaint = paint;
                                paint.setStyle(Paint.Style.FILL);
                            }
                            Paint fillPaint = this.fillPaint;
                            Shader shader = (Shader) fillColor.shader;
                            if (shader != null) {
                                // Giving the shader the path's matrix keeps a gradient aligned
                                // with the transformed path.
                                shader.setLocalMatrix(matrix);
                                fillPaint.setShader(shader);
                                fillPaint.setAlpha(Math.round(fullPath.fillAlpha * 255.0f));
                            } else {
                                fillPaint.setShader(null);
                                fillPaint.setAlpha(255);
                                int color = fillColor.color;
                                float alpha = fullPath.fillAlpha;
                                PorterDuff.Mode tintMode = CompatVectorDrawable.DEFAULT_TINT_MODE;
                                // Only the alpha channel is scaled: 0x80FF0000 with fillAlpha 0.5
                                // gives alpha 64, so the result is 0x40FF0000.
                                fillPaint.setColor(((int) (Color.alpha(color) * alpha) << 24) | (color & 16777215));
                            }
                            fillPaint.setColorFilter(null);
                            renderPath.setFillType(fullPath.fillRule == 0 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD);
                            canvas.drawPath(renderPath, fillPaint);
                        }
                        ComplexColor strokeColor = fullPath.strokeColor;
                        if ((((Shader) strokeColor.shader) != null) || strokeColor.color != 0) {
                            if (this.strokePaint == null) {
                                Paint paint2 = new Paint(1);
                                this.strokePaint = paint2;
                                paint2.setStyle(Paint.Style.STROKE);
                            }
                            Paint strokePaint = this.strokePaint;
                            Paint.Join join = fullPath.strokeLineJoin;
                            if (join != null) {
                                strokePaint.setStrokeJoin(join);
                            }
                            Paint.Cap cap = fullPath.strokeLineCap;
                            if (cap != null) {
                                strokePaint.setStrokeCap(cap);
                            }
                            strokePaint.setStrokeMiter(fullPath.strokeMiterLimit);
                            Shader shader2 = (Shader) strokeColor.shader;
                            if (shader2 != null) {
                                shader2.setLocalMatrix(matrix);
                                strokePaint.setShader(shader2);
                                strokePaint.setAlpha(Math.round(fullPath.strokeAlpha * 255.0f));
                            } else {
                                strokePaint.setShader(null);
                                strokePaint.setAlpha(255);
                                int color2 = strokeColor.color;
                                float alpha2 = fullPath.strokeAlpha;
                                PorterDuff.Mode tintMode2 = CompatVectorDrawable.DEFAULT_TINT_MODE;
                                strokePaint.setColor(((int) (Color.alpha(color2) * alpha2) << 24) | (color2 & 16777215));
                            }
                            strokePaint.setColorFilter(null);
                            // Stroke width follows both scales: width 2 with minScale 2 and
                            // matrixScale 1.5 gives 6 pixels.
                            strokePaint.setStrokeWidth(fullPath.strokeWidth * (minScale * matrixScale));
                            canvas.drawPath(renderPath, strokePaint);
                        }
                    }
                }
            }
        }
        canvas.restore();
    }

    public float getAlpha() {
        // Returns rootAlpha as a fraction, so 255 gives 1.0.
        return getRootAlpha() / 255.0f;
    }

    public int getRootAlpha() {
        return this.rootAlpha;
    }

    public void setAlpha(float alpha) {
        // The cast truncates, so 0.5 becomes 127 rather than 128.
        setRootAlpha((int) (alpha * 255.0f));
    }

    public void setRootAlpha(int alpha) {
        this.rootAlpha = alpha;
    }
}
