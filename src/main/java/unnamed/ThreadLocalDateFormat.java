/*
 * Each thread lazily gets its own object from initialValue, which matters because SimpleDateFormat
 * is not thread-safe. The kind byte is read at that first access.
 */
package unnamed;

import okhttp3.internal.Util;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

/**
 * Per-thread value: kind 0 gives a strict GMT HTTP date format, any other kind a Random.
 */
public final class ThreadLocalDateFormat extends ThreadLocal {

    public final byte kind;

    @Override
    public final Object initialValue() {

        switch (this.kind) {
            default:

                return new Random();
            case 0:
                DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                // Non-lenient parsing rejects out-of-range fields, such as day 32, instead of
                // rolling them into the next month.
                format.setLenient(false);
                format.setTimeZone(Util.UTC);
                return format;
        }

    }

    public ThreadLocalDateFormat(byte kind) {
        super();
        this.kind = kind;
    }
}
