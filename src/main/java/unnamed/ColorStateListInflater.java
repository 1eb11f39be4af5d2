/*
 * Builds a ColorStateList from selector XML. createFromXml finds the root tag, and inflateSelector
 * reads each item's color, alpha multiplier, optional L* target and state attributes. Color
 * references that are not plain colors are parsed recursively as nested selectors, and their
 * default color is used. An L* target replaces the color with one found by nested binary searches
 * over chroma and lightness at the same hue. Colors and state specs fill parallel growable arrays,
 * which are trimmed into the result.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;
import java.lang.reflect.Array;

import net.obvolia.anydisplay.nogms.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ColorStateListInflater {
    /**
     * One TypedValue per thread, reused by every lookup, including nested selector parses on the
     * same thread.
     */
    public static final ThreadLocal typedValueCache = new ThreadLocal();
    /**
     * Skips everything before the first START_TAG (2). Reaching END_DOCUMENT (1) first means there
     * is no root element, so it throws.
     */
    public static ColorStateList createFromXml(Resources resources, XmlResourceParser xmlResourceParser, Resources.Theme theme) throws IOException, XmlPullParserException {
        int next;
        AttributeSet attributeSetAsAttributeSet = Xml.asAttributeSet(xmlResourceParser);
        do {
            next = xmlResourceParser.next();
            if (next == 2) {
                break;
            }
        } while (next != 1);
        if (next == 2) {
            return inflateSelector(resources, xmlResourceParser, attributeSetAsAttributeSet, theme);
        }
        throw new XmlPullParserException("No start tag found");
    }
    public static ColorStateList inflateSelector(Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet, Resources.Theme theme) throws IOException, XmlPullParserException {
        String name = xmlPullParser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(xmlPullParser.getPositionDescription() + ": invalid color state list tag " + name);
        }
        int innerDepth = xmlPullParser.getDepth() + 1;
        // Parallel arrays with room for 20 items. count is the number filled, and both arrays grow
        // when an item would overflow them.
        Object[] stateSpecs = new int[20][];
        int[] colors = new int[20];
        int count = 0;
        while (true) {
            int next = xmlPullParser.next();
            if (next == 1) {
                break;
            }
            int depth = xmlPullParser.getDepth();
            // An END_TAG (3) shallower than the items is the selector's closing tag, so parsing
            // stops there even if more of the document follows.
            if (depth < innerDepth && next == 3) {
                break;
            }
            // Only item tags at item depth are read; other tags and anything nested deeper are
            // skipped.
            if (next == 2 && depth <= innerDepth && xmlPullParser.getName().equals("item")) {
                int[] attrs = ColorStateListAttrs.ATTRS;
                // With a theme, theme attributes in the item are resolved; without one, the raw
                // resource attributes are read.
                TypedArray typedArray = theme == null ? resources.obtainAttributes(attributeSet, attrs) : theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
                // Index 0 is the color. -1 means it is not a resource reference, so the inline
                // value is read directly.
                int colorResId = typedArray.getResourceId(0, -1);
                int color;
                if (colorResId != -1) {
                    ThreadLocal threadLocal = typedValueCache;
                    TypedValue typedValue = (TypedValue) threadLocal.get();
                    if (typedValue == null) {
                        typedValue = new TypedValue();
                        threadLocal.set(typedValue);
                    }
                    resources.getValue(colorResId, typedValue, true);
                    int type = typedValue.type;
                    // Types 28..31 are plain color values; anything else may be a nested color state list
                    if (type < 28 || type > 31) {
                        XmlResourceParser nestedParser = null;
                        try {
                            // A non-color resource is parsed as selector XML and its default color
                            // is used. Any failure falls back to reading the attribute as a color.
                            nestedParser = resources.getXml(colorResId);
                            color = createFromXml(resources, nestedParser, theme).getDefaultColor();
                        } catch (Exception e) {
                            // getColor returns -65281 only when the attribute holds no value, here
                            // and in both branches below.
                            color = typedArray.getColor(0, -65281);
                        } finally {
                            if (nestedParser != null) {
                                nestedParser.close();
                            }
                        }
                    } else {
                        color = typedArray.getColor(0, -65281);
                    }
                } else {
                    color = typedArray.getColor(0, -65281);
                }
                float alphaMod;
                // Index 1 takes precedence over index 3. With neither, the multiplier is 1.0 and
                // alpha is left as is.
                if (typedArray.hasValue(1)) {
                    alphaMod = typedArray.getFloat(1, 1.0f);
                } else if (typedArray.hasValue(3)) {
                    alphaMod = typedArray.getFloat(3, 1.0f);
                } else {
                    alphaMod = 1.0f;
                }
                float lStar;
                // Index 2 is read only on API 31 and later, otherwise index 4; -1 marks an unset
                // L* target.
                if (Build.VERSION.SDK_INT >= 31 && typedArray.hasValue(2)) {
                    lStar = typedArray.getFloat(2, -1.0f);
                } else {
                    lStar = typedArray.getFloat(4, -1.0f);
                }
                typedArray.recycle();
                int attributeCount = attributeSet.getAttributeCount();
                int[] stateList = new int[attributeCount];
                int stateCount = 0;
                // Every attribute except the framework color and alpha and the app alpha and lStar
                // is treated as a state.
                for (int index = 0; index < attributeCount; index++) {
                    int attributeNameResource = attributeSet.getAttributeNameResource(index);
                    if (attributeNameResource != android.R.attr.color && attributeNameResource != android.R.attr.alpha && attributeNameResource != R.attr.alpha && attributeNameResource != R.attr.lStar) {
                        int nextStateCount = stateCount + 1;
                        if (!attributeSet.getAttributeBooleanValue(index, false)) {
                            // A state set to false is stored negated, meaning the item needs that
                            // state to be absent; e.g. state_pressed=false stores the negative of
                            // its id.
                            attributeNameResource = -attributeNameResource;
                        }
                        stateList[stateCount] = attributeNameResource;
                        stateCount = nextStateCount;
                    }
                }
                // Cuts the array to the states actually found. An item with no state attributes
                // gets an empty spec, which matches every state.
                int[] stateSpec = StateSet.trimStateSet(stateList, stateCount);
                // L* targets outside 0 to 100, including the -1 default, are ignored.
                boolean hasLStar = lStar >= 0.0f && lStar <= 100.0f;
                if (alphaMod != 1.0f || hasLStar) {
                    // Scales the existing alpha with rounding and clamps it to 0..255; e.g. alpha
                    // 255 with multiplier 0.5 gives (int)(127.5 + 0.5) = 128.
                    int alpha = Intrinsics.clamp((int) (Color.alpha(color) * alphaMod + 0.5f), 0, 255);
                    lStarBlock: {
                        if (hasLStar) {
                            // Find a color with the requested L* that keeps the hue and as much chroma as possible
                            LabColor source = LabColor.fromColor(color);
                            float hue = source.hue;
                            float highChroma = source.chroma;
                            Illuminant illuminant = Illuminant.WHITE_POINT;
                            // Colors with chroma below 1, or targets that round to 0 or 100,
                            // become the gray of that L* instead of being searched.
                            if (!(highChroma < 1.0) && !(Math.round(lStar) <= 0.0) && !(Math.round(lStar) >= 100.0)) {
                                float clampedHue;
                                if (hue < 0.0f) {
                                    clampedHue = 0.0f;
                                } else {
                                    clampedHue = Math.min(360.0f, hue);
                                }
                                float lowChroma = 0.0f;
                                float midChroma = highChroma;
                                boolean firstPass = true;
                                LabColor best = null;
                                // Binary search on chroma until its bounds are under 0.4 apart;
                                // e.g. a source chroma of 40 that fails at full strength tries 20,
                                // then 30 on a hit or 10 on a miss.
                                while (Math.abs(lowChroma - highChroma) >= 0.4f) {
                                    float bestDeltaL = 1000.0f;
                                    float high = 100.0f;
                                    float low = 0.0f;
                                    float bestDeltaE = 1000.0f;
                                    LabColor candidate = null;
                                    // Inner binary search on the LCh lightness input over 0..100,
                                    // stopping when the bounds are within 0.01.
                                    while (Math.abs(low - high) > 0.01f) {
                                        float mid = (high - low) / 2.0f + low;
                                        int candidateColor = LabColor.fromLch(mid, midChroma, clampedHue).toColor(Illuminant.WHITE_POINT);
                                        float red = Intrinsics.linearize(Color.red(candidateColor));
                                        float green = Intrinsics.linearize(Color.green(candidateColor));
                                        float blue = Intrinsics.linearize(Color.blue(candidateColor));
                                        float[] yRow = Intrinsics.RGB_TO_XYZ[1];
                                        float redPart = red * yRow[0];
                                        float redGreenPart = green * yRow[1] + redPart;
                                        // Relative luminance in 0..1 from the linearized channels
                                        // and the second RGB_TO_XYZ row, then converted to CIE L*
                                        // piecewise below.
                                        float luminance = (blue * yRow[2] + redGreenPart) / 100.0f;
                                        float candidateLStar;
                                        if (luminance <= 0.008856452f) {
                                            candidateLStar = luminance * 903.2963f;
                                        } else {
                                            candidateLStar = (float) Math.cbrt(luminance) * 116.0f - 16.0f;
                                        }
                                        float deltaL = Math.abs(lStar - candidateLStar);
                                        // A candidate is accepted only if its L* is within 0.2 of
                                        // the target and its drift from the same lightness and
                                        // chroma at the requested hue is at most 1. A later
                                        // accepted candidate replaces an earlier one.
                                        if (deltaL < 0.2f) {
                                            LabColor found = LabColor.fromColor(candidateColor);
                                            LabColor target = LabColor.fromLch(found.lightness, found.chroma, clampedHue);
                                            float deltaJ = found.jStar - target.jStar;
                                            float deltaA = found.aStar - target.aStar;
                                            float deltaB = found.bStar - target.bStar;
                                            float deltaE = (float) (Math.pow(Math.sqrt(deltaB * deltaB + (deltaA * deltaA + deltaJ * deltaJ)), 0.63) * 1.41);
                                            if (deltaE <= 1.0f) {
                                                bestDeltaE = deltaE;
                                                bestDeltaL = deltaL;
                                                candidate = found;
                                            }
                                        }
                                        if (bestDeltaL == 0.0f && bestDeltaE == 0.0f) {
                                            break;
                                        }
                                        // Raises the lower bound when the candidate is too dark;
                                        // otherwise lowers the upper bound.
                                        if (candidateLStar < lStar) {
                                            low = mid;
                                        } else {
                                            high = mid;
                                        }
                                    }
                                    // The first pass tries the source's full chroma, and a hit
                                    // there is used directly, skipping the chroma search.
                                    if (firstPass) {
                                        if (candidate != null) {
                                            color = candidate.toColor(illuminant);
                                            break lStarBlock;
                                        }
                                        midChroma = (highChroma - lowChroma) / 2.0f + lowChroma;
                                        firstPass = false;
                                    } else {
                                        // Later passes narrow the chroma range: a miss lowers the
                                        // ceiling, and a hit keeps the candidate and raises the
                                        // floor.
                                        if (candidate == null) {
                                            highChroma = midChroma;
                                        } else {
                                            best = candidate;
                                            lowChroma = midChroma;
                                        }
                                        midChroma = (highChroma - lowChroma) / 2.0f + lowChroma;
                                    }
                                }
                                // No chroma reached the target, so the gray of that L* is used.
                                if (best == null) {
                                    color = Intrinsics.grayFromLStar(lStar);
                                } else {
                                    color = best.toColor(illuminant);
                                }
                            } else {
                                color = Intrinsics.grayFromLStar(lStar);
                            }
                        }
                    }
                    // Keeps the RGB bits and puts the computed alpha in the top byte.
                    color = 0xffffff & color | alpha << 24;
                }
                int newCount = count + 1;
                int length = colors.length;
                int newSize = 8;
                // Grows to 8 when count is at most 4, else to twice count; e.g. a 21st item with
                // count 20 grows the array to 40.
                if (newCount > length) {
                    int[] grownColors = new int[count <= 4 ? 8 : count * 2];
                    System.arraycopy(colors, 0, grownColors, 0, count);
                    colors = grownColors;
                }
                colors[count] = color;
                if (newCount > stateSpecs.length) {
                    // Grown through reflection so the new array keeps the int[] component type of
                    // the original.
                    Class componentType = stateSpecs.getClass().getComponentType();
                    if (count > 4) {
                        newSize = count * 2;
                    }
                    Object[] grownStateSpecs = (Object[]) Array.newInstance(componentType, newSize);
                    System.arraycopy(stateSpecs, 0, grownStateSpecs, 0, count);
                    stateSpecs = grownStateSpecs;
                }
                stateSpecs[count] = stateSpec;
                count = newCount;
            }
        }
        // Copies out exactly count entries; a selector with no items yields an empty list.
        int[] finalColors = new int[count];
        int[][] finalStateSpecs = new int[count][];
        System.arraycopy(colors, 0, finalColors, 0, count);
        System.arraycopy(stateSpecs, 0, finalStateSpecs, 0, count);
        return new ColorStateList(finalStateSpecs, finalColors);
    }
}
