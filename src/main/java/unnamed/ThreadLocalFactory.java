/*
 * ThreadLocal whose per-thread initial value depends on kind: kind 0 gives each thread its own
 * HTTP date format in US English pinned to UTC, and any other kind gives a new Random.
 */
package unnamed;

import okhttp3.internal.Util;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

public final class ThreadLocalFactory extends ThreadLocal {
    public final byte kind;

    public ThreadLocalFactory(byte kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final Object initialValue() {
        switch (this.kind) {
            case 0:
                {
                    // RFC 1123 style date, parsed strictly.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                    // Non-lenient, so out-of-range fields such as day 32 make parsing fail instead
                    // of rolling over.
                    simpleDateFormat.setLenient(false);
                    simpleDateFormat.setTimeZone(Util.UTC);
                    return simpleDateFormat;
                }
            default:
                return new Random();
        }
    }
}
