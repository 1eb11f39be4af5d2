/*
 * Looks up several standard charsets once, at class initialization, and exposes UTF-8 and US-ASCII
 * as constants.
 */
package unnamed;

import java.nio.charset.Charset;

public abstract class Charsets {
    public static final Charset UTF_8;
    public static volatile Charset defaultCharset;
    public static volatile Charset fallbackCharset;
    public static final Charset US_ASCII;

    static {
        // Charset.forName throws for an unsupported name, but every Java platform must provide
        // each charset named here, so class initialization does not fail on these lookups.
        Charset forName = Charset.forName("UTF-8");
        forName.getClass();
        UTF_8 = forName;
        Charset forName2 = Charset.forName("UTF-16");
        forName2.getClass();
        Charset forName3 = Charset.forName("UTF-16BE");
        forName3.getClass();
        Charset forName4 = Charset.forName("UTF-16LE");
        forName4.getClass();
        Charset forName5 = Charset.forName("US-ASCII");
        forName5.getClass();
        US_ASCII = forName5;
        Charset forName6 = Charset.forName("ISO-8859-1");
        forName6.getClass();
    }
}
