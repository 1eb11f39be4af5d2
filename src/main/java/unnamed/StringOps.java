/*
 * String helpers. The prefix and suffix tests force a NullPointerException on a null receiver
 * through getClass(), and their ignore-case paths share regionMatchesAt. replaceAll and toWssUrl
 * rebuild strings with TextSearch lookups.
 */
package unnamed;

public abstract class StringOps extends StringOpsBase {

    public static boolean hasSuffix(String string, String string2) {
        string.getClass();
        return string.endsWith(string2);
    }

    /**
     * Two nulls count as equal, and a null on only one side never matches.
     */
    public static boolean equalsIgnoreCaseNullSafe(String string, String string2) {
        if (string == null) {
            return string2 == null;
        }
        return string.equalsIgnoreCase(string2);
    }

    /**
     * Note the argument order: the offsets and length come before the two strings.
     */
    public static final boolean regionMatchesAt(int thisOffset, int otherOffset, int length, String string, String string2, boolean z) {
        string.getClass();
        if (!z) {
            return string.regionMatches(thisOffset, string2, otherOffset, length);
        }
        return string.regionMatches(z, thisOffset, string2, otherOffset, length);
    }

    public static String replaceAll(String string, String string2, String string3) {
        string.getClass();
        int last = TextSearch.indexOf(string, string2, 0, false);
        if (last < 0) {
            return string;
        }
        // The next search starts at least one character past the match, so an empty pattern still
        // moves forward.
        int n = string2.length();
        int ll = n >= 1 ? n : 1;
        int l = string.length() - n;
        // The capacity is only a starting size for the builder; a negative sum is reported as
        // OutOfMemoryError. Trace for "a-b-c", "-", "+": matches at 1 and 3 produce "a+", then
        // "b+", then the tail "c", giving "a+b+c".
        int capacity = l + string3.length();
        if (capacity < 0) {
            throw new OutOfMemoryError();
        }
        StringBuilder sb = new StringBuilder(capacity);
        int i = 0;
        do {
            sb.append(string, i, last).append(string3);
            i = last + n;
            if (last < string.length()) {
                last = TextSearch.indexOf(string, string2, last + ll, false);
                // A later match can never start at 0, so this test stops the loop only when the
                // search finds nothing more.
                if (last > 0) {
                    continue;
                }
            }
            break;
        } while (true);
        sb.append(string, i, string.length());
        return sb.toString();
    }

    public static String toWssUrl(String s) {
        int c = TextSearch.indexOfDefault(s, "https://", 0, 2);
        if (c < 0) {
            return s;
        }
        int i = c + 8;
        if (i < c) {
            ErrorHelper.failRange("End index (", i, ") is less than start index (", c);
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(s, 0, c);
        sb.append((CharSequence) "wss://");
        sb.append(s, i, s.length());
        return sb.toString();
    }

    public static boolean startsWithAt(int startIndex, String string, String prefix, boolean ignoreCase) {
        string.getClass();
        if (!ignoreCase) {
            return string.startsWith(prefix, startIndex);
        }
        // The ignore-case path compares the whole prefix against the string starting at
        // startIndex.
        return StringOps.regionMatchesAt(startIndex, 0, prefix.length(), string, prefix, ignoreCase);
    }

    public static boolean hasPrefix(String string, String prefix, boolean ignoreCase) {
        string.getClass();
        if (!ignoreCase) {
            return string.startsWith(prefix);
        }
        return StringOps.regionMatchesAt(0, 0, prefix.length(), string, prefix, ignoreCase);
    }
}
