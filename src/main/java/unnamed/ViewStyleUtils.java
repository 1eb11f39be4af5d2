package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.RoundedCorner;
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
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import net.obvolia.anydisplay.DisplayActivity;
import net.obvolia.anydisplay.nogms.R;

import org.xmlpull.v1.XmlPullParser;

public abstract class ViewStyleUtils {
    public static void cancelJob(ParentJob parentJob) {
        parentJob.cancel(new JobCancellationError(parentJob.cancellationMessage(), null, parentJob));
    }

    public static final Object unwrapValue(Object value) {
        StateBox box;
        if (value instanceof StateBox) {
            box = (StateBox) value;
        } else {
            box = null;
        }
        // A StateBox is replaced by its state. Any other value, null included, is returned
        // unchanged.
        return box != null ? box.state : value;
    }

    public void onIndexChanged(int index) {
    }

    public void notifyOnMainThread(int index) {
        // The post works from any thread. The notifier runs later on the main thread, after the
        // work already queued there.
        new Handler(Looper.getMainLooper()).post(new IndexNotifier(this, index, (byte) 0));
    }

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

    public static void checkNotNullOrEmpty(String value, String message) {
        checkNotNull(value, message);
        checkRequirement(message, !TextUtils.isEmpty(value));
    }

    /**
     * null passes, but an empty string fails.
     */
    public static void checkNotNullIfPresent(String value, String message) {
        if (value != null) {
            checkNotNullOrEmpty(value, message);
        }
    }

    public static void checkRadix(int radix) {
        // Accepts radix 2 to 36 inclusive.
        if (2 > radix || radix >= 37) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new NumberRange(2, 36, 1));
        }
    }

    public static final boolean charsMatch(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperCase = Character.toUpperCase(first);
        char upperCase2 = Character.toUpperCase(second);
        // Comparing only uppercase can miss pairs, because case mappings are not symmetric for
        // every character. Lowercasing the uppercased forms catches those.
        if (upperCase == upperCase2 || Character.toLowerCase(upperCase) == Character.toLowerCase(upperCase2)) {
            return true;
        }
        return false;
    }

    public static final Object resolveIndex(EffectArgs effectArgs, Object state) {
        Integer zero = 0;
        if (state == null) {
            state = effectArgs.fold(zero, FIRST_KEY);
            state.getClass();
        }
        // The identity comparison works because any autoboxed 0 is the cached Integer instance
        // that the language guarantees for small values.
        if (state == zero) {
            return NO_THREAD_ELEMENTS_STATE;
        }
        if (state instanceof Integer) {
            return effectArgs.fold(new ThreadStateHolder(((Number) state).intValue(), effectArgs), THIRD_KEY);
        }
        Preconditions.throwClassCast();
        return null;
    }

    public static boolean hasAndroidAttribute(XmlPullParser xmlPullParser, String name) {
        return xmlPullParser.getAttributeValue("http://schemas.android.com/apk/res/android", name) != null;
    }

    public static TypedArray obtainStyledAttributesCompat(Resources resources, Resources.Theme theme, AttributeSet attributeSet, int[] attrs) {
        TypedArray obtainStyledAttributes;
        // Without a theme only the resources are used, so attributes that point at theme values
        // stay unresolved.
        if (theme == null) {
            obtainStyledAttributes = resources.obtainAttributes(attributeSet, attrs);
        } else {
            obtainStyledAttributes = theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
        }
        return obtainStyledAttributes;
    }

    public static ComplexColor loadComplexColor(TypedArray typedArray, XmlPullParser xmlPullParser, Resources.Theme theme, String name, int index) {
        if (hasAndroidAttribute(xmlPullParser, name)) {
            TypedValue typedValue = new TypedValue();
            typedArray.getValue(index, typedValue);
            int type = typedValue.type;
            // Types 28 to 31 are TypedValue's color-integer range (TYPE_FIRST_COLOR_INT to
            // TYPE_LAST_COLOR_INT). Those give a plain color, while any other type is treated as a
            // resource to inflate.
            if (type >= 28 && type <= 31) {
                return new ComplexColor(null, null, typedValue.data);
            } else {
                Resources resources = typedArray.getResources();
                int resourceId = typedArray.getResourceId(index, 0);
                ComplexColor complexColor;
                try {
                    complexColor = ComplexColor.inflate(resources, resourceId, theme);
                } catch (Exception e) {
                    Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", e);
                    complexColor = null;
                }
                if (complexColor != null) {
                    return complexColor;
                }
            }
        }
        // A missing attribute or a failed inflation yields color 0 rather than null.
        return new ComplexColor(null, null, 0);
    }

    public static RoundedCornerInfo getRoundedCornerInfo(Display display, int cornerPosition) {
        // Display.getRoundedCorner exists only from API 31. Older devices and displays without
        // that corner get null.
        if (Build.VERSION.SDK_INT >= 31) {
            RoundedCorner roundedCorner = display.getRoundedCorner(cornerPosition);
            if (roundedCorner != null) {
                int position = roundedCorner.getPosition();
                int corner;
                // Positions 0 to 3 are RoundedCorner's top-left, top-right, bottom-right and
                // bottom-left, and they are kept as the same numbers.
                if (position != 0) {
                    corner = 1;
                    if (position != 1) {
                        corner = 2;
                        if (position != 2) {
                            corner = 3;
                            if (position != 3) {
                                Preconditions.throwIllegalArgumentMessage(ConstraintTypes.appendNumber(position, "Invalid position: "));
                                return null;
                            }
                        }
                    }
                } else {
                    corner = 0;
                }
                int radius = roundedCorner.getRadius();
                return new RoundedCornerInfo(corner, radius, roundedCorner.getCenter());
            }
        }
        return null;
    }

    public static String mimeTypeOf(MediaFilter mediaFilter) {
        if (mediaFilter instanceof ImageMediaFilter) {
            return "image/*";
        }
        if (mediaFilter instanceof AnyMediaFilter) {
            return null;
        }
        Preconditions.throwUnsupported();
        return null;
    }

    public static byte[] readBytes(InputStream inputStream, int count) throws IOException {
        byte[] bytes = new byte[count];
        int offset = 0;
        // read may return fewer bytes than asked for, so it loops until count bytes are filled. A
        // count of 0 gives an empty array.
        while (offset < count) {
            int read = inputStream.read(bytes, offset, count - offset);
            if (read < 0) {
                Preconditions.throwIllegalStateMessage(ConstraintTypes.appendNumber(count, "Not enough bytes to read: "));
                return null;
            }
            offset += read;
        }
        return bytes;
    }

    public static long readLittleEndianLong(InputStream inputStream, int count) throws IOException {
        byte[] bytes = readBytes(inputStream, count);
        long value = 0;
        for (int i = 0; i < count; i++) {
            // Masking with 255 stops sign extension of negative bytes. {0x34, 0x12} gives 0x1234.
            // count must be at most 8, because a long shift of 64 or more wraps around.
            value += (long) (bytes[i] & 255) << (i * 8);
        }
        return value;
    }

    public static void writeLittleEndian(OutputStream outputStream, long value, int count) throws IOException {
        byte[] bytes = new byte[count];
        int i = 0;
        while (i < count) {
            // Only the low count bytes are kept: 0x1234 with count 2 is written as {0x34, 0x12}.
            bytes[i] = (byte) ((value >> (i * 8)) & 255);
            i++;
        }
        outputStream.write(bytes);
    }

    public static void writeShortLittleEndian(ByteArrayOutputStream byteArrayOutputStream, int value) throws IOException {
        writeLittleEndian(byteArrayOutputStream, value, 2);
    }

    public static byte[] deflate(byte[] data) throws IOException {
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // The deflater is passed in, so closing the stream finishes the compressed data without
        // ending the deflater. The finally block ends it to free native memory, and toByteArray
        // runs only after close, so the output is complete.
        try (DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(byteArrayOutputStream, deflater)) {
            deflaterOutputStream.write(data);
        } finally {
            deflater.end();
        }
        return byteArrayOutputStream.toByteArray();
    }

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
            // bytesExpected counts compressed input bytes and capacity is the output size. Reading
            // stops once the inflater finishes, needs a dictionary, or that much input has been
            // consumed.
            while (!inflater.finished() && !inflater.needsDictionary() && totalBytesRead < bytesExpected) {
                bytesRead = inputStream.read(buffer);
                if (bytesRead < 0) {
                    throw new IllegalStateException("Invalid zip data. Stream ended after $totalBytesRead bytes. Expected " + bytesExpected + " bytes");
                }
                inflater.setInput(buffer, 0, bytesRead);
                try {
                    int inflated = inflater.inflate(output, totalBytesWritten, capacity - totalBytesWritten);
                    totalBytesWritten += inflated;
                    // Everything returned by read is counted. A last read that goes past
                    // bytesExpected fails the equality check below just like a short stream does.
                    totalBytesRead += bytesRead;
                } catch (DataFormatException e) {
                    throw new IllegalStateException(e.getMessage());
                }
            }
            if (totalBytesRead != bytesExpected) {
                throw new IllegalStateException("Didn't read enough bytes during decompression. expected=" + bytesExpected + " actual=" + totalBytesRead);
            }
            if (inflater.finished()) {
                // The whole capacity-sized array is returned whatever totalBytesWritten reached,
                // so capacity must equal the inflated size.
                return output;
            } else {
                throw new IllegalStateException("Inflater did not finish");
            }
        } finally {
            inflater.end();
        }
    }

    /**
     * Reads until end of stream. The reader is left open.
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

    public static FloatPair createClickableRow(Context context, String label, String value, EventSink eventSink) {
        TextView createValueText = PadHelper.createTextView(context, 15.0f, -15298589, true);
        createValueText.setText(value);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        linearLayout.setMinimumHeight(PadHelper.dp(context, 48));
        Integer horizontalPadding = 14;
        linearLayout.setPadding(PadHelper.dp(context, horizontalPadding), 0, PadHelper.dp(context, horizontalPadding), 0);
        linearLayout.setBackground(PadHelper.createRippleBackground(context, 452984831, 12));
        linearLayout.setClickable(true);
        linearLayout.setFocusable(true);
        TextView createDefaultTextView = PadHelper.createDefaultTextView(context, 15.0f, 0, 12);
        createDefaultTextView.setText(label);
        // A width of 0 with weight 1 gives the label all the leftover width, which pushes the
        // value and the chevron to the end of the row.
        linearLayout.addView(createDefaultTextView, new LinearLayout.LayoutParams(0, -2, 1.0f));

        linearLayout.addView(createValueText);
        TextView createDefaultTextView2 = PadHelper.createDefaultTextView(context, 18.0f, -2130706433, 8);
        createDefaultTextView2.setText(" ›");
        linearLayout.addView(createDefaultTextView2);

        // The value view is handed to the click dispatcher as well as returned to the caller.
        linearLayout.setOnClickListener(new ClickDispatcher(eventSink, createValueText, (byte) 1));

        return new FloatPair(linearLayout, createValueText);
    }

    public static int parseHexColor(String colorHex) {
        int parseColor;
        colorHex.getClass();
        // Only exactly six hex digits, after trimming and one optional '#', are accepted, so "
        // #1A2b3C " parses while 3- or 8-digit forms fall back to #282828.
        String string = StringsHelper.removePrefix(StringsHelper.trim(colorHex).toString(), "#");
        if (string.length() == 6) {
            boolean anyNotMatch = false;
            for (int i = 0; i < string.length(); i++) {
                char charAt = string.charAt(i);
                // Character.isDigit also accepts non-ASCII digits, which Color.parseColor rejects.
                // The catch below maps that case to the same default.
                if (!Character.isDigit(charAt)) {
                    char lowerCase = Character.toLowerCase(charAt);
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
                    result = new Failure(th);
                }
                if (result instanceof Failure) {
                    result = Integer.valueOf(Color.parseColor("#282828")); // giving a default
                }
                return ((Number) result).intValue();
            }
        }
        parseColor = Color.parseColor("#282828");
        return parseColor;
    }

    public static final void addSettingsRow(DisplayActivity displayActivity, LinearLayout parent, PendingSubmit customViewComponents, SettingsListener settingsListener, boolean isStart) {
        String label = displayActivity.getString(isStart ? R.string.cv_settings_start_label : R.string.cv_settings_end_label);
        label.getClass();

        String value;
        RecordingSettings viewComponentSettings = (RecordingSettings) customViewComponents.value;
        if (isStart) {
            value = viewComponentSettings.schedule.start;
        } else {
            value = viewComponentSettings.schedule.end;
        }

        LinearLayout layout = (LinearLayout) createClickableRow(displayActivity, label, value, new SettingsRowAction(displayActivity, label, isStart, customViewComponents, settingsListener)).first;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        Resources resources = displayActivity.getResources();
        // 8 dp in pixels, truncated: density 2.75 gives 22.
        int topMargin = (int) (8.0f * resources.getDisplayMetrics().density);
        layoutParams.topMargin = topMargin;
        parent.addView(layout, layoutParams);
    }

    public static long parseHttpDate(int end, String str) {
        int year = -1;
        int hour = -1;
        int dayOfMonth = -1;
        int month = -1;
        int minute = -1;
        int second = -1;

        int position = scanToken(str, 0, end, false);
        Matcher matcher = BitMasks.TIME_PATTERN.matcher(str);

        int tokenEnd;
        for (; position < end; position = scanToken(str, tokenEnd, end, false)) {
            tokenEnd = scanToken(str, position + 1, end, true);
            matcher.region(position, tokenEnd);
            // Each field keeps only its first match. Time is tried before day, month and year, so
            // that order decides which field an ambiguous token fills.
            if (hour == -1 && matcher.usePattern(BitMasks.TIME_PATTERN).matches()) {
                String group = matcher.group(1);
                group.getClass();
                hour = Integer.parseInt(group);
                String group2 = matcher.group(2);
                group2.getClass();
                minute = Integer.parseInt(group2);
                String group3 = matcher.group(3);
                group3.getClass();
                second = Integer.parseInt(group3);
            } else if (dayOfMonth == -1 && matcher.usePattern(BitMasks.DAY_OF_MONTH_PATTERN).matches()) {
                String group4 = matcher.group(1);
                group4.getClass();
                dayOfMonth = Integer.parseInt(group4);
            } else if (month == -1 && matcher.usePattern(BitMasks.MONTH_PATTERN).matches()) {
                String group5 = matcher.group(1);
                group5.getClass();
                String lowerCase = group5.toLowerCase(Locale.US);
                lowerCase.getClass();
                String pattern = BitMasks.MONTH_PATTERN.pattern();
                pattern.getClass();
                // The month comes from where the matched name sits in the pattern's own source
                // text, divided by 4. The names must therefore stay four characters apart there.
                month = StringsHelper.indexOf(pattern, lowerCase, 0, 6) / 4;
            } else if (year == -1 && matcher.usePattern(BitMasks.YEAR_PATTERN).matches()) {
                String group6 = matcher.group(1);
                group6.getClass();
                year = Integer.parseInt(group6);
            }
            // The character at tokenEnd is a separator, so scanning resumes just past it.
            tokenEnd = tokenEnd + 1;
        }

        // Two-digit years are mapped: 70 to 99 become 1970 to 1999, 0 to 69 become 2000 to 2069.
        // "94" gives 1994 and "05" gives 2005.
        if (70 <= year && year < 100) {
            year += 1900;
        }
        if (year >= 0 && year < 70) {
            year += 2000;
        }
        if (year < 1601) {
            Preconditions.throwIllegalArgumentMessage("Failed requirement.");
            return 0L;
        }
        if (month == -1) {
            Preconditions.throwIllegalArgumentMessage("Failed requirement.");
            return 0L;
        }
        if (1 > dayOfMonth || dayOfMonth >= 32) {
            Preconditions.throwIllegalArgumentMessage("Failed requirement.");
            return 0L;
        }
        if (hour < 0 || hour >= 24) {
            Preconditions.throwIllegalArgumentMessage("Failed requirement.");
            return 0L;
        }
        if (minute < 0 || minute >= 60) {
            Preconditions.throwIllegalArgumentMessage("Failed requirement.");
            return 0L;
        }
        if (second < 0 || second >= 60) {
            Preconditions.throwIllegalArgumentMessage("Failed requirement.");
            return 0L;
        }
        GregorianCalendar gregorianCalendar = new GregorianCalendar(CommonUtils.UTC_TIME_ZONE);
        // Non-lenient mode makes getTimeInMillis throw for impossible dates such as day 31 in a
        // 30-day month. The range checks above do not catch those.
        gregorianCalendar.setLenient(false);
        // The field numbers are the Calendar constants YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
        // MINUTE, SECOND and MILLISECOND. MONTH is zero-based, hence month - 1.
        gregorianCalendar.set(1, year);
        gregorianCalendar.set(2, month - 1);
        gregorianCalendar.set(5, dayOfMonth);
        gregorianCalendar.set(11, hour);
        gregorianCalendar.set(12, minute);
        gregorianCalendar.set(13, second);
        gregorianCalendar.set(14, 0);
        return gregorianCalendar.getTimeInMillis();
    }

    /**
     * Assumes min <= max. Otherwise a value below min gets min even though min exceeds max.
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
        while (start < end) {
            char charAt = str.charAt(start);
            // Digits, letters, ':' and control characters other than tab, plus anything at 127 or
            // above, count as date characters. Space, tab and the rest of ASCII punctuation
            // separate tokens.
            boolean dateCharacter = (charAt < ' ' && charAt != '\t') || charAt >= 127
                    || ('0' <= charAt && charAt < ':') || ('a' <= charAt && charAt < '{')
                    || ('A' <= charAt && charAt < '[') || charAt == ':';
            if (dateCharacter == !invert) {
                return start;
            }
            start++;
        }
        return end;
    }

    public static final Object[] EMPTY_ARRAY = new Object[0];

    public static void xorWithKey(ByteSink byteSink, byte[] key) {
        long offset;
        int keyIndex = 0;
        key.getClass();
        int length = key.length;
        do {
            byte[] data = byteSink.data;
            int position = byteSink.start;
            int limit = byteSink.end;
            if (data != null) {
                while (position < limit) {
                    // keyIndex carries over between segments, so the key continues where the
                    // previous segment stopped. An empty key makes the modulo throw as soon as any
                    // byte is processed.
                    int wrapped = keyIndex % length;
                    data[position] = (byte) (data[position] ^ key[wrapped]);
                    position++;
                    keyIndex = wrapped + 1;
                }
            }
            long currentOffset = byteSink.offset;
            SegmentBuffer buffer = byteSink.buffer;
            buffer.getClass();
            if (currentOffset == buffer.size) {
                Preconditions.throwIllegalStateMessage("no more bytes");
                return;
            }
            offset = byteSink.offset;
        } while (byteSink.seek(offset == -1L ? 0L : offset + (byteSink.end - byteSink.start)) != -1);
    }

    public static final SystemBarsCallback COMPLETING_ALREADY_STATE = new SystemBarsCallback("COMPLETING_ALREADY", (byte) 8);

    public static final SystemBarsCallback COMPLETING_WAITING_CHILDREN_STATE = new SystemBarsCallback("COMPLETING_WAITING_CHILDREN", (byte) 8);

    public static final SystemBarsCallback COMPLETING_RETRY_STATE = new SystemBarsCallback("COMPLETING_RETRY", (byte) 8);

    public static final SystemBarsCallback TOO_LATE_TO_CANCEL_STATE = new SystemBarsCallback("TOO_LATE_TO_CANCEL", (byte) 8);

    public static final SystemBarsCallback SEALED_STATE = new SystemBarsCallback("SEALED", (byte) 8);

    public static final EmptyState FALSE_FLAG = new EmptyState(false);

    public static final EmptyState TRUE_FLAG = new EmptyState(true);

    public static final byte[] MARKER_BYTES_1 = {48, 49, 53, 0};

    public static final byte[] MARKER_BYTES_2 = {48, 49, 48, 0};

    public static final byte[] MARKER_BYTES_3 = {48, 48, 57, 0};

    public static final byte[] MARKER_BYTES_4 = {48, 48, 53, 0};

    public static final byte[] MARKER_BYTES_5 = {48, 48, 49, 0};

    public static final byte[] MARKER_BYTES_6 = {48, 48, 49, 0};

    public static final byte[] MARKER_BYTES_7 = {48, 48, 50, 0};

    /**
     * toIndex is exclusive. If fromIndex >= toIndex, nothing changes.
     */
    public static final void fillNulls(Object[] array, int fromIndex, int toIndex) {
        array.getClass();
        for (; fromIndex < toIndex; fromIndex++) {
            array[fromIndex] = null;
        }
    }

    public static final SystemBarsCallback NO_THREAD_ELEMENTS_STATE = new SystemBarsCallback("NO_THREAD_ELEMENTS", (byte) 8);

    public static final void consumeResult(EffectArgs effectArgs, Object state) {
        // The marker returned by resolveIndex for zero elements means there is nothing to restore.
        if (state != NO_THREAD_ELEMENTS_STATE) {
            if (!(state instanceof ThreadStateHolder)) {
                effectArgs.fold(null, SECOND_KEY).getClass();
                Preconditions.throwClassCast();
                return;
            }
            ThreadElement[] elements = ((ThreadStateHolder) state).elements;
            int last = elements.length - 1;
            if (last >= 0) {
                ThreadElement element = elements[last];
                throw null;
            }
        }
    }

    public static final ContextFoldOperation FIRST_KEY = new ContextFoldOperation((byte) 6);

    public static final ContextFoldOperation SECOND_KEY = new ContextFoldOperation((byte) 7);

    public static final ContextFoldOperation THIRD_KEY = new ContextFoldOperation((byte) 8);

    // Horizontal position of the point on the shape's outline at the given angle.
    public static float edgePointX(ShapeSpec shape, ViewBounds bounds, float angle, float minDistance) {
        float height = bounds.height;
        float left = bounds.left;
        float centerXFraction = shape.centerXFraction;
        float width = bounds.width;
        float centerX = centerXFraction * width + left;
        float distance;
        float direction;
        if (!shape.isSquare()) {
            float sizeFraction = shape.sizeFraction;
            // Non-square shapes are circles of radius min(width, height) * sizeFraction / 2, never
            // less than minDistance. Bounds 400x300 with sizeFraction 0.5 give radius 75.
            distance = Math.max(Math.min(width, height) * sizeFraction / 2.0F, minDistance);
            direction = (float) Math.cos(angle);
        } else {
            distance = Math.max(shape.halfSize(Math.min(width, height)), minDistance * 0.70710677F);
            direction = (float) Math.cos(angle) >= 0.0F ? 1.0F : -1.0F;
        }
        return distance * direction + centerX;
    }

    // Vertical position of the point on the shape's outline at the given angle.
    public static float edgePointY(ShapeSpec shape, ViewBounds bounds, float angle, float minDistance) {
        float sizeFraction = shape.sizeFraction;
        float width = bounds.width;
        float top = bounds.top;
        float centerYFraction = shape.centerYFraction;
        float height = bounds.height;
        float centerY = centerYFraction * height + top;
        float distance;
        float direction;
        if (!shape.isSquare()) {
            distance = Math.max(Math.min(width, height) * sizeFraction / 2.0F, minDistance);
            direction = (float) Math.sin(angle);
        } else {
            distance = Math.max(sizeFraction * Math.min(width, height) / 2.0F, minDistance * 0.70710677F);
            direction = (float) Math.sin(angle) >= 0.0F ? 1.0F : -1.0F;
        }
        return distance * direction + centerY;
    }

    // True when the point is close to the handle and not closer to the shape's center while inside it.
    public static final boolean isOnHandle(float x, ViewBounds bounds, float minDistance, float y, float touchRadius, float insideSlop, ShapeSpec shape, float angle) {
        float handleDistance = (float) Math.hypot(x - edgePointX(shape, bounds, angle, minDistance), y - edgePointY(shape, bounds, angle, minDistance));
        if (!(handleDistance > touchRadius)) {
            float left = bounds.left;
            double dx = x - (shape.centerXFraction * bounds.width + left);
            float top = bounds.top;
            float centerDistance = (float) Math.hypot(dx, y - (shape.centerYFraction * bounds.height + top));
            if (!isInsideShape(bounds, x, y, insideSlop, shape) || !(centerDistance < handleDistance)) {
                return true;
            }
        }
        return false;
    }

    public static final boolean isInsideShape(ViewBounds bounds, float x, float y, float slop, ShapeSpec shape) {
        float width = bounds.width;
        float height = bounds.height;
        float min = Math.min(width, height);
        float left = bounds.left;
        float centerXFraction = shape.centerXFraction;
        float sizeFraction = shape.sizeFraction;
        float dx = x - (centerXFraction * bounds.width + left);
        float top = bounds.top;
        float dy = y - (shape.centerYFraction * height + top);
        // slop acts as the smallest half-size or radius, so a very small shape can still be hit.
        if (shape.isSquare() ? Math.abs(dx) <= Math.max(shape.halfSize(min), slop) && Math.abs(dy) <= Math.max(sizeFraction * min / 2.0F, slop)
                : (float) Math.hypot(dx, dy) <= Math.max(sizeFraction * min / 2.0F, slop)) {
            return true;
        }
        return false;
    }

    // Builds a lookup key from the id if present, otherwise from the normalized name.
    public static String identityKey(String id, String name) {
        if (id != null) {
            String trimmedId = StringsHelper.trim(id).toString();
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
            String trimmedName = StringsHelper.trim(replaced).toString();
            if (trimmedName != null) {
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
        // Null when both inputs are null or blank.
        return null;
    }

    public static final ArrayList getStringList(BaseActivity activity, int... ids) {
        ArrayList list = new ArrayList<>(ids.length);
        for (int id : ids) {
            list.add(activity.getString(id));
        }
        return list;
    }

    public static final String joinToString(Object[] array, int offset, int length, CustomCollection self) {
        StringBuilder builder = new StringBuilder(length * 3 + 2);
        builder.append("[");
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            Object element = array[offset + i];
            // Printing the collection itself would recurse endlessly, so that element is written
            // as a placeholder.
            if (element == self) {
                builder.append("(this Collection)");
            } else {
                builder.append(element);
            }
        }
        return builder.append("]").toString();
    }

    public static final Object[] collectionToArray(Collection collection) {
        int size = collection.size();
        if (size != 0) {
            Iterator iterator = collection.iterator();
            // The array starts at the reported size, grows if the iterator yields more elements
            // and is trimmed if it yields fewer, so a collection that changes size during
            // iteration still converts.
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
                        // Grows by about 1.5x, rounded up: next 4 gives (13 >>> 1) = 6. If the int
                        // product wraps, newSize is no longer above next, and the size is capped
                        // just below Integer.MAX_VALUE.
                        int newSize = next * 3 + 1 >>> 1;
                        if (newSize <= next) {
                            newSize = 2147483645;
                            if (next >= 2147483645) {
                                throw new OutOfMemoryError();
                            }
                        }
                        result = Arrays.copyOf(result, newSize);
                    } else if (!iterator.hasNext()) {
                        return Arrays.copyOf(result, next);
                    }
                    index = next;
                }
            }
        }
        return EMPTY_ARRAY;
    }

    public static final Object[] collectionToTypedArray(Collection collection, Object[] array) {
        int size = collection.size();
        int index = 0;
        if (size == 0) {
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
                    // A larger array keeps the component type of the one passed in, so the cast to
                    // the caller's element type stays valid.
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
                        // This follows the Collection.toArray(T[]) rule: when the caller's array
                        // had room, the slot after the last element is set to null.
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
     * Only descendants are searched, never the view itself. The first child in layout order that
     * contains a match wins.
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

    public static TlsHandshake handshakeOf(SSLSession session) {
        List emptyList = EmptyCollections.EMPTY_LIST;
        String cipherSuite = session.getCipherSuite();
        if (cipherSuite != null) {
            // JSSE reports the NULL_WITH_NULL_NULL suites and protocol "NONE" for a session that
            // never completed a handshake, so these are rejected.
            if (cipherSuite.equals("TLS_NULL_WITH_NULL_NULL") ? false : !cipherSuite.equals("SSL_NULL_WITH_NULL_NULL")) {
                CipherSuiteInfo suite = CipherSuiteInfo.LOOKUP.forJavaName(cipherSuite);
                String protocol = session.getProtocol();
                if (protocol != null) {
                    if (!"NONE".equals(protocol)) {
                        TlsProtocolVersion tlsVersion = TlsVersionParser.parse(protocol);
                        List peerCertificateList;
                        try {
                            Certificate[] peerCertificates = session.getPeerCertificates();
                            if (peerCertificates != null) {
                                // The certificate arrays are copied before being wrapped, so later
                                // changes to the session's arrays do not show through.
                                peerCertificateList = CommonUtils.immutableListOf(Arrays.copyOf(peerCertificates, peerCertificates.length));
                            } else {
                                peerCertificateList = emptyList;
                            }
                        } catch (SSLPeerUnverifiedException e) {
                            peerCertificateList = emptyList;
                        }
                        Certificate[] localCertificates;
                        return new TlsHandshake(tlsVersion, suite,
                                (localCertificates = session.getLocalCertificates()) != null
                                ? CommonUtils.immutableListOf(Arrays.copyOf(localCertificates, localCertificates.length)) : emptyList,
                                new CertificateListSupplier(peerCertificateList, (byte) 0));
                    }
                    Preconditions.throwIoException("tlsVersion == NONE");
                    return null;
                }
                Preconditions.throwIllegalStateMessage("tlsVersion == null");
                return null;
            }
            Preconditions.throwIoException("cipherSuite == ".concat(cipherSuite));
            return null;
        }
        Preconditions.throwIllegalStateMessage("cipherSuite == null");
        return null;
    }

}
