package unnamed;

import java.util.Locale;

/** Number formatting of the connection details (RemoteConnectionInfo's rows). */
public final class CodecNames {
    private CodecNames() {
    }

    /** One decimal, dropped when it is zero: 23.0 gives "23", 44.1 gives "44.1". */
    public static String formatValue(double value) {
        double rounded = Math.round(value * 10.0) / 10.0;
        if (rounded == Math.rint(rounded)) {
            return String.valueOf((long) rounded);
        }
        return String.format(Locale.US, "%.1f", rounded);
    }

    /** Always one decimal: 2 gives "2.0". */
    public static String formatFixed(double value) {
        return String.format(Locale.US, "%.1f", value);
    }
}
