/*
 * Static helpers cover argument checks, character comparison, XML and styled-attribute access,
 * little-endian byte I/O, zlib compression, text reading, building a clickable settings row, hex
 * colour parsing, token scanning, identity keys, collection-to-array conversion and child view
 * lookup. Subclasses supply the abstract layout, inset, drag and label queries; none of the static
 * members can call them, so the helpers need no instance. The helpers share no mutable state. Some
 * build on others: readLittleEndianLong reads through readBytes, writeShortLittleEndian goes
 * through writeLittleEndian, and addSettingsRow builds its row with createClickableRow.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;

import org.xmlpull.v1.XmlPullParser;

public abstract class ViewStyleUtils {

    public abstract boolean canStartDrag(float x);
    public abstract boolean isDraggableView(View view);
    public abstract boolean isHit(float thumbCenterX, float thumbCenterY);
    public abstract void applyTypeface(Typeface typeface);
    public abstract boolean isViewScrollable(View view, float x);
    public abstract int measureMargin(ViewGroup.MarginLayoutParams marginLayoutParams);
    public abstract float getScaleFor(int index);
    public abstract Intent buildLaunchIntent();
    public abstract void setMarginEdge(ViewGroup.MarginLayoutParams lp, int marginOffset);
    public abstract void setMarginRange(ViewGroup.MarginLayoutParams lp, int start, int end);
    public abstract int getLeadingMargin(ViewGroup.MarginLayoutParams marginLayoutParams);
    public abstract int getStartInset();
    public abstract int getEndInset();
    public abstract int getTopInset();
    public abstract int getBottomInset();
    public abstract int getChildOffset(View view);
    public abstract int getAnchorOffset(CoordinatorLayout coordinatorLayout);
    public abstract int getSpacing();
    public abstract String getLabel();

    /**
     * Hands the failure to Preconditions.throwIllegalArgumentMessage only when value is false; a
     * true value returns with no side effect.
     */
    public static void checkRequirement(String message, boolean value) {
        if (!value) {
            Preconditions.throwIllegalArgumentMessage(message);
        }
    }

    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * A null value fails in checkNotNull with a NullPointerException before the emptiness test. An
     * empty string passes that check and then reaches checkRequirement with false.
     */
    public static void checkNotNullOrEmpty(String value, String message) {
        checkNotNull(value, message);
        checkRequirement(message, !TextUtils.isEmpty(value));
    }

    /**
     * Null is accepted silently; only a value that is present must also be non-empty.
     */
    public static void checkNotNullIfPresent(String value, String message) {
        if (value != null) {
            checkNotNullOrEmpty(value, message);
        }
    }

    /**
     * Accepts 2 through 36 inclusive, the radixes Character.digit and Integer.parseInt support.
     * For example, 36 passes, while 1 or 37 throws with a message that prints the range as 2..36.
     */
    public static void checkRadix(int radix) {
        if (2 > radix || radix >= 37) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new IntRange(2, 36));
        }
    }

    /**
     * Equal characters return at once. With ignoreCase, both are uppercased and then the uppercase
     * forms are lowercased again, which also matches letters whose uppercase forms differ but
     * whose lowercase forms agree. For example, 'a' and 'A' match only when ignoreCase is true.
     */
    public static final boolean charsMatch(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperCase = Character.toUpperCase(first);
        char upperCase2 = Character.toUpperCase(second);
        if (upperCase == upperCase2 || Character.toLowerCase(upperCase) == Character.toLowerCase(upperCase2)) {
            return true;
        }
        return false;
    }

    /**
     * Tests only for presence in the android namespace, so an attribute with an empty value still
     * counts. An attribute of the same name in another namespace does not.
     */
    public static boolean hasAndroidAttribute(XmlPullParser xmlPullParser, String name) {
        return xmlPullParser.getAttributeValue("http://schemas.android.com/apk/res/android", name) != null;
    }

    /**
     * Without a theme, only values written in the AttributeSet are resolved, not theme references.
     * With a theme, defStyleAttr and defStyleRes are 0, so no default style applies. The caller
     * must recycle the returned TypedArray.
     */
    public static TypedArray obtainStyledAttributesCompat(Resources resources, Resources.Theme theme, AttributeSet attributeSet, int[] attrs) {
        TypedArray obtainStyledAttributes;
        if (theme == null) {
            obtainStyledAttributes = resources.obtainAttributes(attributeSet, attrs);
        } else {
            obtainStyledAttributes = theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
        }
        return obtainStyledAttributes;
    }

    /**
     * InputStream.read may return fewer bytes than asked for, so the loop keeps filling the
     * remaining slice until count bytes have arrived. A negative read means the stream ended
     * early. A count of 0 returns an empty array without reading.
     */
    public static byte[] readBytes(InputStream inputStream, int count) throws IOException {
        byte[] bytes = new byte[count];
        int offset = 0;
        while (offset < count) {
            int read = inputStream.read(bytes, offset, count - offset);
            if (read < 0) {
                Preconditions.throwIllegalStateMessage("Not enough bytes to read: " + count);
                return null;
            }
            offset += read;
        }
        return bytes;
    }

    /**
     * Byte i supplies bits 8i through 8i+7, masked with 255 so that sign extension of negative
     * bytes does not leak into higher bits. For example, bytes {0x34, 0x12} with count 2 give
     * 0x1234 = 4660.
     */
    public static long readLittleEndianLong(InputStream inputStream, int count) throws IOException {
        byte[] bytes = readBytes(inputStream, count);
        long value = 0;
        for (int i = 0; i < count; i++) {
            value += (long) (bytes[i] & 255) << (i * 8);
        }
        return value;
    }

    /**
     * Mirrors readLittleEndianLong by writing the lowest byte first; bits above count bytes are
     * dropped. For example, 0x1234 with count 2 writes 0x34, 0x12, and 0x10000 with count 2 writes
     * two zeros.
     */
    public static void writeLittleEndian(OutputStream outputStream, long value, int count) throws IOException {
        byte[] bytes = new byte[count];
        int i = 0;
        while (i < count) {
            bytes[i] = (byte) ((value >> (i * 8)) & 255);
            i++;
        }
        outputStream.write(bytes);
    }

    /**
     * Only the low 16 bits of value reach the stream.
     */
    public static void writeShortLittleEndian(ByteArrayOutputStream byteArrayOutputStream, int value) throws IOException {
        writeLittleEndian(byteArrayOutputStream, value, 2);
    }

    /**
     * The Deflater defaults to zlib-wrapped output, and BEST_SPEED favours speed over compression
     * ratio. Closing the stream finishes the compressed data before toByteArray runs. A Deflater
     * passed in is not ended by the stream's close, so the finally block frees its native memory.
     */
    public static byte[] deflate(byte[] data) throws IOException {
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try (DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(byteArrayOutputStream, deflater)) {
            deflaterOutputStream.write(data);
        } finally {
            deflater.end();
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Reads compressed input in 2048-byte chunks and inflates it into one buffer of capacity
     * bytes; bytesExpected counts compressed bytes to consume, not output bytes. The returned
     * array is always capacity long, and slots past the inflated data stay zero.
     */
    public static byte[] inflateToBytes(final FileInputStream inputStream, final int bytesExpected, int capacity) throws IOException {
        Inflater inflater;

        byte[] output;
        int totalBytesRead = 0;
        int totalBytesWritten = 0;
        int bytesRead;

        inflater = new Inflater();
        try {
            output = new byte[capacity];
            byte[] buffer = new byte[2048];
            // Stops once zlib reports end of stream, once a preset dictionary would be needed, or
            // once bytesExpected compressed bytes have been fed.
            while (!inflater.finished() && !inflater.needsDictionary() && totalBytesRead < bytesExpected) {
                bytesRead = inputStream.read(buffer);
                // A negative read means the file ended before bytesExpected compressed bytes
                // arrived.
                if (bytesRead < 0) {
                    throw new IllegalStateException("Invalid zip data. Stream ended after $totalBytesRead bytes. Expected " + bytesExpected + " bytes");
                }
                inflater.setInput(buffer, 0, bytesRead);
                try {
                    // Writing at totalBytesWritten appends each chunk's output after the previous
                    // one, and the length argument limits it to the room left in output.
                    int inflated = inflater.inflate(output, totalBytesWritten, capacity - totalBytesWritten);
                    totalBytesWritten += inflated;
                    totalBytesRead += bytesRead;
                } catch (DataFormatException e) {
                    // Corrupt zlib data surfaces as an unchecked exception that carries only the
                    // original message.
                    throw new IllegalStateException(e.getMessage());
                }
            }
            // Any total other than bytesExpected, fewer or more, throws. For example,
            // bytesExpected 3000 passes after reads of 2048 and 952, but fails after two full
            // 2048-byte reads.
            if (totalBytesRead != bytesExpected) {
                throw new IllegalStateException("Didn't read enough bytes during decompression. expected=" + bytesExpected + " actual=" + totalBytesRead);
            }
            // Unfinished means the compressed stream did not reach its end marker within the bytes
            // consumed, or it needs a dictionary.
            if (inflater.finished()) {
                return output;
            } else {
                throw new IllegalStateException("Inflater did not finish");
            }
        } finally {
            // Runs on every path, including the exceptions above, so native zlib memory is
            // released.
            inflater.end();
        }
    }

    /**
     * Copies in 8192-char blocks until read returns -1. An empty reader yields "", and the reader
     * is left open for the caller to close.
     */
    public static final String readAllText(BufferedReader bufferedReader) throws IOException {
        StringWriter stringWriter = new StringWriter();
        char[] buffer = new char[8192];
        for (int read = bufferedReader.read(buffer); read >= 0; read = bufferedReader.read(buffer)) {
            stringWriter.write(buffer, 0, read);
        }
        String text = stringWriter.toString();
        text.getClass();
        return text;
    }

    /**
     * Builds a horizontal, vertically centred row holding the label, the value text and a trailing
     * " ›". It returns both the row and the value TextView, so the caller can attach the row and
     * later change the shown value.
     */
    public static Pair createClickableRow(Context context, String label, String value, Function1 eventSink) {
        TextView createValueText = ColorUtils.createTextView(context, 15.0f, -15298589, true);
        createValueText.setText(value);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        // Minimum height of 48dp and horizontal padding of 14dp, both converted to pixels by
        // ColorUtils.dpToPixels.
        linearLayout.setMinimumHeight(ColorUtils.dpToPixels(context, 48));
        Integer horizontalPadding = 14;
        linearLayout.setPadding(ColorUtils.dpToPixels(context, horizontalPadding), 0, ColorUtils.dpToPixels(context, horizontalPadding), 0);
        linearLayout.setBackground(ColorUtils.createRipple(context, 452984831, 12));
        linearLayout.setClickable(true);
        linearLayout.setFocusable(true);
        TextView createDefaultTextView = ColorUtils.createTextViewWithDefaults(context, 15.0f, 0, 12);
        createDefaultTextView.setText(label);
        // Zero width with weight 1.0 gives the label all the space the value and chevron leave
        // over, which pushes those two to the end edge.
        linearLayout.addView(createDefaultTextView, new LinearLayout.LayoutParams(0, -2, 1.0f));

        linearLayout.addView(createValueText);
        TextView createDefaultTextView2 = ColorUtils.createTextViewWithDefaults(context, 18.0f, -2130706433, 8);
        createDefaultTextView2.setText(" ›");
        linearLayout.addView(createDefaultTextView2);

        // The listener receives both the event sink and the value view it may update.
        linearLayout.setOnClickListener(new ClickDispatcher(eventSink, createValueText, (byte) 1));

        return new Pair(linearLayout, createValueText);
    }

    /**
     * Trims the input, strips one leading '#', and accepts exactly six hex digits; anything else
     * falls back to #282828. For example, " #1A2b3C " becomes opaque 0xFF1A2B3C, while an
     * eight-digit "#801A2B3C" falls back.
     */
    public static int parseHexColor(String colorHex) {
        int parseColor;
        colorHex.getClass();
        String string = StringsKt.removePrefix(StringsKt.trim((CharSequence) colorHex).toString(), (CharSequence) "#");
        if (string.length() == 6) {
            boolean anyNotMatch = false;
            for (int i = 0; i < string.length(); i++) {
                char charAt = string.charAt(i);
                if (!Character.isDigit(charAt)) {
                    char lowerCase = Character.toLowerCase(charAt);
                    // Accepts letters a through f after lowercasing. Character.isDigit also passes
                    // non-ASCII digits, which Color.parseColor may reject; the catch below handles
                    // that.
                    if (!('a' <= lowerCase && lowerCase < 'g')) {
                        anyNotMatch = true;
                        break;
                    }
                }
            }
            if (!anyNotMatch) {
                Object result;
                try {
                    result = Integer.valueOf(Color.parseColor("#" + string));
                } catch (Throwable th) {
                    result = ResultKt.createFailure(th);
                }
                if (result instanceof Result.Failure) {
                    result = Integer.valueOf(Color.parseColor("#282828")); // giving a default
                }
                return ((Number) result).intValue();
            }
        }
        parseColor = Color.parseColor("#282828");
        return parseColor;
    }

    /**
     * Chooses the start or end label and the matching schedule time, then builds a row whose click
     * is handled by a TimePickerAction. Only the row view from the returned pair is kept.
     */
    public static final void addSettingsRow(DisplayActivity displayActivity, LinearLayout parent, ValueBox customViewComponents, CameraViewEventHandler settingsListener, boolean isStart) {
        String label = displayActivity.getString(isStart ? R.string.cv_settings_start_label : R.string.cv_settings_end_label);
        label.getClass();

        String value;
        // The boxed value must be a RecordingSettings, or the cast throws ClassCastException.
        RecordingSettings viewComponentSettings = (RecordingSettings) customViewComponents.value;
        if (isStart) {
            value = viewComponentSettings.schedule.start;
        } else {
            value = viewComponentSettings.schedule.end;
        }

        LinearLayout layout = (LinearLayout) createClickableRow(displayActivity, label, value, new TimePickerAction(displayActivity, label, isStart, customViewComponents, settingsListener)).getFirst();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        Resources resources = displayActivity.getResources();
        // Converts 8dp to pixels and truncates; for example, density 2.625 gives 21px.
        int topMargin = (int) (8.0f * resources.getDisplayMetrics().density);
        layoutParams.topMargin = topMargin;
        parent.addView(layout, layoutParams);
    }

    /**
     * For example, clamp(15, 0, 10) is 10 and clamp(-3, 0, 10) is 0.
     */
    public static int clamp(int value, int min, int max) {
        if (value < min) {
            value = min;
        }
        else if (value > max) {
            value = max;
        }
        return value;
    }

    // Returns the index of the first character that is (or, when invert is set, is not) a date character.
    public static int scanToken(String str, int start, int end, boolean invert) {
        // Returns end when no character in [start, end) meets the condition.
        while (start < end) {
            char charAt = str.charAt(start);
            // Counted as token characters are control characters other than tab, DEL and
            // non-ASCII, digits, ASCII letters and ':'. Space, tab and other punctuation delimit
            // tokens.
            boolean dateCharacter = (charAt < ' ' && charAt != '\t') || charAt >= 127
                    || ('0' <= charAt && charAt < ':') || ('a' <= charAt && charAt < '{')
                    || ('A' <= charAt && charAt < '[') || charAt == ':';
            // For example, in "12 Jan" starting at 0, invert false returns 0, while invert true
            // returns 2, the space.
            if (dateCharacter == !invert) {
                return start;
            }
            start++;
        }
        return end;
    }

    /**
     * Returned for every empty collection by collectionToArray; its zero length means sharing it
     * can expose no element.
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];

    public static final byte[] MARKER_BYTES_1 = {48, 49, 53, 0};

    public static final byte[] MARKER_BYTES_2 = {48, 49, 48, 0};

    public static final byte[] MARKER_BYTES_3 = {48, 48, 57, 0};

    public static final byte[] MARKER_BYTES_4 = {48, 48, 53, 0};

    public static final byte[] MARKER_BYTES_5 = {48, 48, 49, 0};

    public static final byte[] MARKER_BYTES_6 = {48, 48, 49, 0};

    public static final byte[] MARKER_BYTES_7 = {48, 48, 50, 0};

    /**
     * Clears the half-open range [fromIndex, toIndex) so the array drops those references. When
     * fromIndex is not less than toIndex, nothing changes.
     */
    public static final void fillNulls(Object[] array, int fromIndex, int toIndex) {
        array.getClass();
        for (; fromIndex < toIndex; fromIndex++) {
            array[fromIndex] = null;
        }
    }

    // Builds a lookup key from the id if present, otherwise from the normalized name.
    public static String identityKey(String id, String name) {
        // An id with any non-whitespace wins: "  abc " gives "mid:abc". A blank id falls through
        // to the name.
        if (id != null) {
            String trimmedId = StringsKt.trim((CharSequence) id).toString();
            if (trimmedId != null) {
                if (trimmedId.length() <= 0) {
                    trimmedId = null;
                }
                if (trimmedId != null) {
                    return "mid:".concat(trimmedId);
                }
            }
        }
        if (name != null) {
            String replaced = name.replace('\u00a0', ' ');
            String trimmedName = StringsKt.trim((CharSequence) replaced).toString();
            if (trimmedName != null) {
                // Locale.ROOT keeps lowercasing independent of the device language, such as
                // Turkish dotted and dotless i.
                String lowerCase = trimmedName.toLowerCase(Locale.ROOT);
                Pattern pattern = Pattern.compile("\\s+");
                String normalized = pattern.matcher(lowerCase).replaceAll(" ");
                if (normalized.length() <= 0) {
                    normalized = null;
                }
                if (normalized != null) {
                    return "name:".concat(normalized);
                }
            }
        }
        // Reached when both id and name are null or blank.
        return null;
    }

    /**
     * Resolves each resource id in the given order, keeping duplicates; no ids gives an empty
     * list.
     */
    public static final ArrayList getStringList(BaseActivity activity, int... ids) {
        ArrayList list = new ArrayList<>(ids.length);
        for (int id : ids) {
            list.add(activity.getString(id));
        }
        return list;
    }

    /**
     * Formats length elements from offset as "[a, b]". An element identical to self prints as
     * "(this Collection)", which avoids endless recursion when a collection contains itself. For
     * example, {1, 2} with offset 0 and length 2 gives "[1, 2]", and length 0 gives "[]".
     */
    public static final String joinToString(Object[] array, int offset, int length, Collection self) {
        StringBuilder builder = new StringBuilder(length * 3 + 2);
        builder.append("[");
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            Object element = array[offset + i];
            if (element == self) {
                builder.append("(this Collection)");
            } else {
                builder.append(element);
            }
        }
        return builder.append("]").toString();
    }

    /**
     * Sizes the array from size() but trusts the iterator, so a collection that yields more or
     * fewer elements still converts correctly.
     */
    public static final Object[] collectionToArray(Collection collection) {
        int size = collection.size();
        if (size != 0) {
            Iterator iterator = collection.iterator();
            if (iterator.hasNext()) {
                Object[] result = new Object[size];
                int index = 0;
                while (true) {
                    int next = index + 1;
                    result[index] = iterator.next();
                    if (next >= result.length) {
                        if (!iterator.hasNext()) {
                            return result;
                        }
                        // Grows by about 1.5 times, so next 4 gives (13 >>> 1) = 6. If int
                        // overflow makes newSize no larger than next, the size is capped near
                        // Integer.MAX_VALUE, and OutOfMemoryError is thrown once that cap is
                        // reached.
                        int newSize = next * 3 + 1 >>> 1;
                        if (newSize <= next) {
                            newSize = 2147483645;
                            if (next >= 2147483645) {
                                throw new OutOfMemoryError();
                            }
                        }
                        result = Arrays.copyOf(result, newSize);
                    } else if (!iterator.hasNext()) {
                        // Fewer elements than size() trims the array to exactly next slots.
                        return Arrays.copyOf(result, next);
                    }
                    index = next;
                }
            }
        }
        return EMPTY_ARRAY;
    }

    /**
     * Reuses array when it is large enough; otherwise it creates a new array of the same component
     * type by reflection, so the result keeps the caller's element type. The growth and trimming
     * rules match collectionToArray.
     */
    public static final Object[] collectionToTypedArray(Collection collection, Object[] array) {
        int size = collection.size();
        int index = 0;
        if (size == 0) {
            // An empty collection nulls slot 0 of a non-empty array, marking where the contents
            // end.
            if (array.length > 0) {
                array[0] = null;
                return array;
            }
        } else {
            Iterator iterator = collection.iterator();
            if (iterator.hasNext()) {
                Object[] result;
                if (size <= array.length) {
                    result = array;
                } else {
                    Object created = Array.newInstance(array.getClass().getComponentType(), size);
                    result = (Object[]) created;
                }
                while (true) {
                    int next = index + 1;
                    result[index] = iterator.next();
                    if (next >= result.length) {
                        if (!iterator.hasNext()) {
                            return result;
                        }
                        int newSize = next * 3 + 1 >>> 1;
                        if (newSize <= next) {
                            newSize = 2147483645;
                            if (next >= 2147483645) {
                                throw new OutOfMemoryError();
                            }
                        }
                        result = Arrays.copyOf(result, newSize);
                    } else if (!iterator.hasNext()) {
                        // A reused array that has spare room gets null right after the last
                        // element, marking the end of the contents; a grown array is trimmed
                        // instead.
                        if (result == array) {
                            array[next] = null;
                            return array;
                        }
                        return Arrays.copyOf(result, next);
                    }
                    index = next;
                }
            }
            if (array.length > 0) {
                array[0] = null;
            }
        }
        return array;
    }

    /**
     * Searches each child's subtree in index order and returns the first match. The view's own id
     * is never matched, and a view that is not a ViewGroup gives null.
     */
    public static View findViewInChildren(View view, int id) {
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
