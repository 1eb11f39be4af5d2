/*
 * Grab bag of static utilities plus small interface implementations selected by a kind byte; the
 * KIND_ constants are shared instances. The static side does several jobs: it percent-encodes and
 * decodes URL parts through Buffer2 under bit-mask options, and splits query strings. It builds
 * ByteStrings from hex, UTF-8 or arrays, interns CipherSuite objects in CipherSuite.INSTANCES, and
 * opens HTTPS connections. It also creates rounded, ripple and text views. The instance side
 * inspects SSLSocket classes, pads a view by the system window insets, and builds the stock pad
 * profile from one stick and two mouse controls.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.net.ssl.SSLSocket;

/**
 * Merged helper whose instances differ by a kind tag. The static members cover URL
 * percent coding, byte strings, cipher suite lookup, default pad profiles and view factories.
 */
public class PadHelper implements pm, u60, ep, WindowInsetsListener {
    public static final PadHelper KIND_2 = new PadHelper((byte) 2);
    public static final PadHelper KIND_3 = new PadHelper((byte) 3);
    public static final PadHelper KIND_4 = new PadHelper((byte) 4);
    public static final PadHelper KIND_5 = new PadHelper((byte) 5);
    public static final PadHelper KIND_7 = new PadHelper((byte) 7);
    public static final PadHelper KIND_8 = new PadHelper((byte) 8);
    public static final PadHelper KIND_9 = new PadHelper((byte) 9);
    public static final PadHelper KIND_10 = new PadHelper((byte) 10);
    public static final PadHelper KIND_11 = new PadHelper((byte) 11);
    public static final PadHelper KIND_12 = new PadHelper((byte) 12);
    public static final PadHelper KIND_13 = new PadHelper((byte) 13);
    public static final PadHelper KIND_14 = new PadHelper((byte) 14);

    /** Identity tag distinguishing the merged kinds. */
    public final byte kind;

    public PadHelper(byte kind) {
        this.kind = kind;
    }

    /**
     * Escapes the part of str from i to i2 and returns it. Bits of i3 choose options. Bit 1 starts
     * at 0 and bit 2 ends at str.length(), ignoring i or i2. Bit 8 set escapes every '%' and keeps
     * tab, LF, FF and CR. Bit 16 set, with 8 clear, keeps every '%' unchanged instead of escaping
     * one not followed by two hex digits. Bit 32 set leaves '+' alone. Bit 64 set escapes code
     * points from 128 up. Controls below 32, 127 and characters in possiblyEncodedChars are always
     * escaped.
     */
    public static String percentEncode(String str, String possiblyEncodedChars, int i, int i2, int i3) {
        int i4;
        int i5;
        int i6;
        int i7 = (i3 & 1) != 0 ? 0 : i;
        int length = (i3 & 2) != 0 ? str.length() : i2;
        int i8 = 0;
        if ((i3 & 8) != 0) {
            i4 = 0;
        } else {
            i4 = 1;
        }
        if ((i3 & 16) != 0) {
            i5 = 0;
        } else {
            i5 = 1;
        }
        if ((i3 & 32) != 0) {
            i6 = 0;
        } else {
            i6 = 1;
        }
        if ((i3 & 64) == 0) {
            i8 = 1;
        }
        str.getClass();
        int i10 = i7;
        // First pass only scans. If no code point needs work, the range comes back as a substring
        // with no buffer allocated. The first one that does switches to the second loop, which
        // copies the scanned prefix and rebuilds the rest.
        while (i10 < length) {
            int codePointAt = str.codePointAt(i10);
            if (codePointAt < 32 || codePointAt == 127 || ((codePointAt >= 128 && i8 == 0) || StringUtils.contains(possiblyEncodedChars, (char) codePointAt) || ((codePointAt == 37 && (i4 == 0 || (i5 != 0 && !isPercentEncodedAt(str, i10, length)))) || (codePointAt == 43 && i6 != 0)))) {
                Buffer2 buffer2 = new Buffer2();
                buffer2.writeUtf8(str, i7, i10);
                Buffer2 utf8Buffer = null;
                while (i10 < length) {
                    int codePointAt2 = str.codePointAt(i10);
                    // With bit 8 clear, tab, LF, FF and CR are dropped from the output entirely
                    // while the index still advances past them. With it set they fall through and
                    // are escaped as controls.
                    if (i4 == 0 || !(codePointAt2 == 9 || codePointAt2 == 10 || codePointAt2 == 12 || codePointAt2 == 13)) {
                        if (codePointAt2 != 43 || i6 == 0) {
                            if (codePointAt2 < 32 || codePointAt2 == 127 || ((codePointAt2 >= 128 && i8 == 0) || StringUtils.contains(possiblyEncodedChars, (char) codePointAt2) || (codePointAt2 == 37 && (i4 == 0 || (i5 != 0 && !isPercentEncodedAt(str, i10, length)))))) {
                                if (utf8Buffer == null) {
                                    utf8Buffer = new Buffer2();
                                }
                                utf8Buffer.writeUtf8CodePoint(codePointAt2);
                                while (!utf8Buffer.exhausted()) {
                                    byte readByte = utf8Buffer.readByte();
                                    buffer2.writeByte(37);
                                    char[] cArr = sz.j;
                                    // Each UTF-8 byte of the code point becomes '%' plus two
                                    // characters from sz.j, indexed by its high and low four bits;
                                    // a byte 0xC3 picks entries 12 and 3.
                                    buffer2.writeByte(cArr[((readByte & 255) >> 4) & 15]);
                                    buffer2.writeByte(cArr[readByte & 15]);
                                }
                            } else {
                                buffer2.writeUtf8CodePoint(codePointAt2);
                            }
                        } else {
                            // '+' reaches here only when bit 32 is clear. It stays '+' while bit 8
                            // is clear and is written as %2B when bit 8 is set.
                            buffer2.writeUtf8(i4 != 0 ? "+" : "%2B");
                        }
                    }
                    i10 += Character.charCount(codePointAt2);
                }
                return buffer2.readUtf8();
            }
            i10 += Character.charCount(codePointAt);
        }
        return str.substring(i7, length);
    }

    /**
     * Each character pair becomes one byte: (value of the first << 4) + value of the second, so
     * digit values 1 and 15 give 31. An odd length goes to Preconditions.throwIllegalArgument
     * instead.
     */
    public static ByteString decodeHex(String str) {
        if (str.length() % 2 == 0) {
            int length = str.length() / 2;
            byte[] bArr = new byte[length];
            for (int i = 0; i < length; i++) {
                int i2 = i * 2;
                int hexDigitValue = DisplayUtils.hexDigitValue(str.charAt(i2)) << 4;
                bArr[i] = (byte) (hexDigitValue + DisplayUtils.hexDigitValue(str.charAt(i2 + 1)));
            }
            return new ByteString(bArr);
        }
        Preconditions.throwIllegalArgument("Unexpected hex string: ".concat(str));
        return null;
    }

    /**
     * Copies each control with a fixed string chosen by shape and direction. STICK gives
     * stick-wasd; any other shape with Direction.RIGHT gives btn-mouse-right; everything else
     * gives btn-mouse-left. The list is presized from the input's count.
     */
    public static final ArrayList toNamedControls(List list) {
        ArrayList arrayList = new ArrayList(CollectionUtils3.collectionSizeOrDefault(list));
        for (KeyTarget keyTarget : (List<KeyTarget>) list) {
            arrayList.add(KeyTarget.copy(keyTarget, keyTarget.shape == TargetShape.STICK ? "stick-wasd" : keyTarget.direction == Direction.RIGHT ? "btn-mouse-right" : "btn-mouse-left", null, 0.0f, 0.0f, 0.0f, 0.0f, null, null, null, null, 0.0f, 4094));
        }
        return arrayList;
    }

    /**
     * Multiplies by display density and adds 0.5 before truncating, which rounds positive results
     * to the nearest pixel: 3 dp at density 2.75 gives 8.25 + 0.5 = 8.75, so 8.
     */
    public static int dpToPx(Context context, Number number) {
        context.getClass();
        return (int) (number.floatValue() * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Keeps the source string in the utf8 field next to its UTF-8 bytes.
     */
    public static ByteString encodeUtf8(String str) {
        str.getClass();
        ByteString byteString = new ByteString(Objects.requireNonNull(str.getBytes(Charsets.UTF_8)));
        byteString.utf8 = str;
        return byteString;
    }

    /**
     * Registers a new suite under str, replacing whatever INSTANCES held for that name;
     * getCipherSuite reads the same map.
     */
    public static CipherSuite putCipherSuite(String str) {
        CipherSuite cipherSuite = new CipherSuite(str);
        CipherSuite.INSTANCES.put(str, cipherSuite);
        return cipherSuite;
    }

    /**
     * True only when a '%' at i has hex digits at i+1 and i+2 and i+2 is still below the end i2;
     * for "%2F" with end 3, 2 < 3 passes.
     */
    public static boolean isPercentEncodedAt(String str, int i, int i2) {
        int i3 = i + 2;
        return i3 < i2 && str.charAt(i) == '%' && BitMasks.parseHexDigit(str.charAt(i + 1)) != -1 && BitMasks.parseHexDigit(str.charAt(i3)) != -1;
    }

    /**
     * Builds a MOUSE control from a fresh random UUID string, the given label, direction and three
     * numbers, with 0.7f and 3712 passed unchanged; each call yields a different UUID.
     */
    public static KeyTarget createMouseControl(PadHelper padHelper, Direction direction, String str, float f, float f2, float f3) {
        String uuid = UUID.randomUUID().toString();
        uuid.getClass();
        return new KeyTarget(uuid, TargetShape.MOUSE, str, f, f2, f3, 0.7f, direction, null, null, 0.0f, 3712);
    }

    public static ByteString fromByteArray(byte[] bArr) {
        ByteString byteString = ByteString.EMPTY;
        int length = bArr.length;
        // Checks offset 0 and count length against the array's size before passing the whole range
        // to z7.X.
        Lists.checkOffsetAndCount(bArr.length, 0L, length);
        return new ByteString(z7.X(0, length, bArr));
    }

    /**
     * Rejects a null uri and any scheme other than https before opening. The connect timeout is 15
     * s and the read timeout 10 s. With instance redirects off, a 3xx response is returned to the
     * caller instead of being followed.
     */
    public static HttpURLConnection openHttpsConnection(Uri uri) throws IOException {
        ViewStyleUtils.checkNotNull(uri, "url must not be null");
        ViewStyleUtils.checkRequirement("only https connections are permitted", "https".equals(uri.getScheme()));
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        httpURLConnection.setConnectTimeout(15000);
        httpURLConnection.setReadTimeout(10000);
        httpURLConnection.setInstanceFollowRedirects(false);
        return httpURLConnection;
    }

    /**
     * Decodes the part of str from i to i2. Bits of i3 choose options: bit 1 starts at 0, bit 2
     * ends at the string length, and bit 4 set keeps '+' literal while clear turns it into a
     * space. The first pass returns a plain substring when no '%', nor a '+' to convert, occurs.
     */
    public static String percentDecode(String str, int i, int i2, int i3) {
        int i4;
        int i5;
        int i6 = (i3 & 1) != 0 ? 0 : i;
        int length = (i3 & 2) != 0 ? str.length() : i2;
        if ((i3 & 4) != 0) {
            i4 = 0;
        } else {
            i4 = 1;
        }
        str.getClass();
        int i8 = i6;
        while (i8 < length) {
            char charAt = str.charAt(i8);
            if (charAt == '%' || (charAt == '+' && i4 != 0)) {
                Buffer2 buffer2 = new Buffer2();
                buffer2.writeUtf8(str, i6, i8);
                while (i8 < length) {
                    int codePointAt = str.codePointAt(i8);
                    // A '%' is decoded only when both following characters lie before the end and
                    // parse as hex; otherwise it is copied as is. Example: "a+b%41" with '+'
                    // conversion gives "a b" followed by byte 65.
                    if (codePointAt != 37 || (i5 = i8 + 2) >= length) {
                        if (codePointAt != 43 || i4 == 0) {
                            buffer2.writeUtf8CodePoint(codePointAt);
                            i8 += Character.charCount(codePointAt);
                        } else {
                            buffer2.writeByte(32);
                            i8++;
                        }
                    } else {
                        int r = BitMasks.parseHexDigit(str.charAt(i8 + 1));
                        int r2 = BitMasks.parseHexDigit(str.charAt(i5));
                        if (r == -1 || r2 == -1) {
                            buffer2.writeUtf8CodePoint(codePointAt);
                            i8 += Character.charCount(codePointAt);
                        } else {
                            // Writes a raw byte, not a code point, so consecutive escapes holding
                            // the bytes of one UTF-8 character join up when readUtf8 decodes the
                            // buffer; the index then moves past all three characters of the
                            // escape.
                            buffer2.writeByte((r << 4) + r2);
                            i8 = i5 + Character.charCount(codePointAt);
                        }
                    }
                }
                return buffer2.readUtf8();
            }
            i8++;
        }
        return str.substring(i6, length);
    }

    /**
     * The content is a rounded shape in color i, and a second shape with the same corner radius
     * serves as the ripple's mask, keeping the ripple inside the rounded corners. Neither draws a
     * stroke, because both pass stroke color 0.
     */
    public static RippleDrawable createRippleBackground(Context context, int i, Integer num) {
        Integer num2 = 0;
        context.getClass();
        return new RippleDrawable(ColorStateList.valueOf(872415231), createRoundedBackground(context, i, num, 0, num2), createRoundedBackground(context, -1, num, 0, num2));
    }

    /**
     * Corner radius num and stroke width number are in dp, and a stroke color i2 of 0 means no
     * stroke. The stroke is at least 1 px, so 0.2 dp at density 2 (0.4 + 0.5 truncates to 0) still
     * draws 1 px.
     */
    public static GradientDrawable createRoundedBackground(Context context, int i, Integer num, int i2, Number number) {
        context.getClass();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(i);
        gradientDrawable.setCornerRadius(dpToPx(context, num));
        if (i2 != 0) {
            int dpToPx = dpToPx(context, number);
            if (dpToPx < 1) {
                dpToPx = 1;
            }
            gradientDrawable.setStroke(dpToPx, i2);
        }
        return gradientDrawable;
    }

    public static KeyTarget createWasdControl(PadHelper padHelper, float f, float f2, float f3) {
        String uuid = UUID.randomUUID().toString();
        uuid.getClass();
        return new KeyTarget(uuid, TargetShape.STICK, "WASD", f, f2, f3, 0.7f, null, new StickDirections(), null, 0.0f, 3456);
    }

    public static TextView createTextView(Context context, float f, int i, boolean z) {
        context.getClass();
        TextView textView = new TextView(context);
        textView.setTextSize(f);
        textView.setTextColor(i);
        if (z) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            g0.i(textView);
        }
        return textView;
    }

    /**
     * Bits of i2 pick defaults: bit 4 forces color -1 in place of i, and bold applies only while
     * bit 8 is clear. Mask 4 gives color -1 in bold; mask 12 gives color -1 without bold.
     */
    public static TextView createDefaultTextView(Context context, float f, int i, int i2) {
        return createTextView(context, f, (i2 & 4) != 0 ? -1 : i, (i2 & 8) == 0);
    }

    /**
     * Returns a flat list of alternating names and values, with null for a part that has no '='
     * before the next '&'; nothing is decoded. "a=1&b" gives [a, 1, b, null]. Because the loop
     * runs while i <= length, an empty string yields one pair ("", null) and a trailing '&' adds
     * one more.
     */
    public static ArrayList parseQuery(String str) {
        ArrayList arrayList = new ArrayList();
        int i = 0;
        while (i <= str.length()) {
            int ampersand = StringUtils.indexOf(str, '&', i, 4);
            if (ampersand == -1) {
                ampersand = str.length();
            }
            int equalsSign = StringUtils.indexOf(str, '=', i, 4);
            // An '=' after the current '&' belongs to a later pair, so it counts as absent for
            // this one.
            if (equalsSign == -1 || equalsSign > ampersand) {
                arrayList.add(str.substring(i, ampersand));
                arrayList.add(null);
            } else {
                arrayList.add(str.substring(i, equalsSign));
                arrayList.add(str.substring(equalsSign + 1, ampersand));
            }
            i = ampersand + 1;
        }
        return arrayList;
    }

    @Override
    public void a(d60 menu, boolean z) {
    }

    @Override
    public boolean b(SSLSocket sslSocket) {
        return StringsExt.startsWith(sslSocket.getClass().getName(), "com.google.android.gms.org.conscrypt.", false);
    }

    /**
     * Walks up from the socket's class to the first one whose simple name is OpenSSLSocketImpl and
     * wraps that class in e3; running past the top of the hierarchy throws AssertionError.
     */
    @Override
    public km0 c(SSLSocket sslSocket) throws NoSuchMethodException {
        Class<?> cls2 = sslSocket.getClass();
        while (!cls2.getSimpleName().equals("OpenSSLSocketImpl")) {
            Class<?> superclass = cls2.getSuperclass();
            if (superclass == null) {
                throw new AssertionError("No OpenSSLSocketImpl superclass of socket of type " + sslSocket.getClass());
            }
            cls2 = superclass;
        }
        return new e3(cls2);
    }

    /**
     * Adds the system window insets to the padding record in place: bottom to d, start to a and
     * end to c, with top b left as it is. In right-to-left layout (direction 1), start takes the
     * right inset and end the left. Example, LTR with left 10, right 20, bottom 30 and padding a
     * 5, c 5, d 0: start 15, end 25, bottom 30. The insets object is returned as received.
     */
    @Override
    public WindowInsetsSource onApplyWindowInsets(View view, WindowInsetsSource insets, iv0 padding) {
        padding.d += insets.getSystemWindowInsetBottom();
        WeakHashMap weakHashMap = ViewCompat.a;
        boolean z = view.getLayoutDirection() == 1;
        int b = insets.getSystemWindowInsetLeft();
        int c = insets.getSystemWindowInsetRight();
        int i = z ? c : b;
        int i2 = padding.a + i;
        padding.a = i2;
        if (!z) {
            b = c;
        }
        int i3 = padding.c + b;
        padding.c = i3;
        view.setPaddingRelative(i2, padding.b, i3, padding.d);
        return insets;
    }

    /**
     * The result depends only on kind, and each call creates a new object.
     */
    public nu0 f(Class cls) {
        switch (this.kind) {
            case 26:
                return new iw(true);
            default:
                return new c40();
        }
    }

    /**
     * Builds the stock profile with id default and name Default, then copies it with both layouts
     * replaced by their toNamedControls versions, so each control carries the fixed string for its
     * shape and direction; 0L and 3 go to copy unchanged.
     */
    public ProfileEntry defaultProfile() {
        ProfileEntry buildProfile = buildProfile("Default", "default");
        return ProfileEntry.copy(buildProfile, null, new PadLayouts(toNamedControls(buildProfile.layouts.primary), toNamedControls(buildProfile.layouts.secondary)), 0L, 3);
    }

    /**
     * Looks the name up in CipherSuite.INSTANCES. On a miss it retries with the TLS_ and SSL_
     * prefixes swapped, so TLS_X can resolve to an entry stored as SSL_X, and creates a new suite
     * only when that also fails. The result is stored under the requested name, so later calls hit
     * on the first lookup.
     */
    public synchronized CipherSuite getCipherSuite(String str) {
        str.getClass();
        LinkedHashMap linkedHashMap = CipherSuite.INSTANCES;
        CipherSuite cipherSuite = (CipherSuite) linkedHashMap.get(str);
        if (cipherSuite == null) {
            if (StringsExt.startsWith(str, "TLS_", false)) {
                cipherSuite = (CipherSuite) linkedHashMap.get("SSL_" + str.substring(4));
            } else if (StringsExt.startsWith(str, "SSL_", false)) {
                cipherSuite = (CipherSuite) linkedHashMap.get("TLS_" + str.substring(4));
            } else {
                cipherSuite = (CipherSuite) linkedHashMap.get(str);
            }
            if (cipherSuite == null) {
                cipherSuite = new CipherSuite(str);
            }
            linkedHashMap.put(str, cipherSuite);
        }
        return cipherSuite;
    }

    @Override
    public boolean n(d60 menu) {
        return false;
    }

    /**
     * Builds two lists of the same three controls (a WASD stick, a left and a right mouse control)
     * that differ only in their numbers. It wraps them as the two layouts of a profile with 0L.
     * Every call creates new UUIDs for all six controls.
     */
    public ProfileEntry buildProfile(String name, String id) {
        List<KeyTarget> controls = CollectionUtilsKt.listOf(new KeyTarget[]{
                createWasdControl(this, 0.16f, 0.7f, 0.34f),
                createMouseControl(this, Direction.LEFT, "L", 0.84f, 0.74f, 0.2f),
                createMouseControl(this, Direction.RIGHT, "R", 0.93f, 0.52f, 0.18f)});
        List<KeyTarget> layouts = CollectionUtilsKt.listOf(new KeyTarget[]{
                createWasdControl(this, 0.24f, 0.78f, 0.38f),
                createMouseControl(this, Direction.LEFT, "L", 0.74f, 0.84f, 0.24f),
                createMouseControl(this, Direction.RIGHT, "R", 0.88f, 0.64f, 0.2f)});
        return new ProfileEntry(id, name, new PadLayouts(controls, layouts), 0L);
    }
}
