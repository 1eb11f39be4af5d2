/*
 * Builds and recognises time-stamped recording and snapshot file names, and parses recording
 * settings. buildFileName and pad2 format a timestamp into the shape the two file-name patterns
 * match, parseTimeOfDay turns "H:MM" text into minutes of the day, qualityPreset maps a quality
 * name to a QualityPreset, and isScheduledDay tests a day number against a Schedule. The methods
 * keep no state; the lists, patterns and map are built once in the static initializer.
 */
package unnamed;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Names, options and limits of the camera-view recordings and snapshots: storage caps in GB,
 * recording qualities, motion thresholds per sensitivity and the time-stamped file names.
 */
public final class MediaFiles {
    public static final List capOptions;
    public static final Regex videoFileNamePattern;
    public static final Regex imageFileNamePattern;
    public static final List qualities;
    public static final Map motionThresholds;

    static {
        capOptions = CollectionsKt.listOf(new Integer[]{1, 5, 10, 20, 50, 100});
        // Allows an optional _motion tag and an optional -N suffix of one to three digits before
        // the extension; matching is case-sensitive, so a ".MP4" name is rejected.
        videoFileNamePattern = new Regex("^\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}(?:_motion)?(?:-\\d{1,3})?\\.(mp4|webm)$");
        // Image names take no _motion tag.
        imageFileNamePattern = new Regex("^\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}(?:-\\d{1,3})?\\.(png|jpg)$");
        qualities = CollectionsKt.listOf(new String[]{"high", "normal", "low", "lowest"});
        // Share of changed pixels above which a frame counts as motion, per sensitivity.
        motionThresholds = MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("low", Double.valueOf(0.03)), new kotlin.Pair("normal", Double.valueOf(0.015)), new kotlin.Pair("high", Double.valueOf(0.006))});
    }

    /**
     * Uses the default-zone Calendar; the year is written unpadded and every other field is padded
     * to two digits, so extension "MP4" with motion gives a name ending "_motion.mp4" that
     * videoFileNamePattern accepts.
     */
    public static String buildFileName(final long timeMillis, String extension, boolean motion, int defaults) {
        // bit 4 set in defaults: motion falls back to false
        motion = (defaults & 4) != 0 ? false : motion;
        final Calendar instance = Calendar.getInstance();
        instance.getClass();
        instance.setTimeInMillis(timeMillis);
        final int value = instance.get(Calendar.YEAR);
        // Calendar months are zero-based, so January's 0 becomes "01".
        final String n21 = pad2(instance.get(Calendar.MONTH) + 1);
        final String n22 = pad2(instance.get(Calendar.DAY_OF_MONTH));
        final String n23 = pad2(instance.get(Calendar.HOUR_OF_DAY));
        final String n24 = pad2(instance.get(Calendar.MINUTE));
        final String n25 = pad2(instance.get(Calendar.SECOND));
        final StringBuilder sb = new StringBuilder();
        sb.append(value);
        sb.append('-');
        sb.append(n21);
        sb.append('-');
        sb.append(n22);
        sb.append('_');
        sb.append(n23);
        sb.append('-');
        sb.append(n24);
        sb.append('-');
        sb.append(n25);
        final String k = sb.toString();

        final String string = (motion ? "_motion" : "");
        final Locale root = Locale.ROOT;
        root.getClass();
        final String lowerCase = extension.toLowerCase(root);
        lowerCase.getClass();
        return new StringBuilder(k).append(string).append(".").append(lowerCase).toString();
    }

    public static final boolean isScheduledDay(final Schedule set, final int n) {
        // floorMod keeps negative day numbers in 0..6: n = -1 checks 6 and n = 9 checks 2.
        return set.days.contains(Math.floorMod(n, 7));
    }

    public static boolean isVideoFileName(final String s) {
        return s != null && videoFileNamePattern.matches(s);
    }

    public static String pad2(final int n) {
        final String value = String.valueOf(n);
        value.getClass();
        // padStart only adds zeros: 7 gives "07", while 123 stays "123".
        return StringsKt.padStart(value, 2, '0');
    }

    public static Integer parseTimeOfDay(final String input) {
        // Hours take one or two digits and minutes exactly two, so "9:05" matches but "9:5" does
        // not.
        final Pattern compile = Pattern.compile("^(\\d{1,2}):(\\d{2})$");
        compile.getClass();
        if (input == null) {
            return null;
        }
        final Matcher matcher = compile.matcher(input);
        matcher.getClass();
        if (!matcher.matches()) {
            return null;
        }
        final int hours = Integer.parseInt(matcher.group(1));
        final int minutes = Integer.parseInt(matcher.group(2));
        // The range check follows the match: "7:30" gives 450, while "24:00" or "12:60" give null.
        return (hours > 23 || minutes > 59) ? null : (hours * 60 + minutes);
    }

    /**
     * Null and any unrecognised name fall back to the "normal" preset; the switch is
     * case-sensitive, so "High" also gets "normal".
     */
    public static QualityPreset qualityPreset(final String str) {
        if (str == null) {
            return new QualityPreset("normal", 720, 30, 2_000_000);
        }
        switch (str) {
            case "lowest": {
                return new QualityPreset("lowest", 360, 15, 400_000);
            }
            case "high": {
                return new QualityPreset("high", 0, 30, 4_000_000);
            }
            case "low": {
                return new QualityPreset("low", 480, 30, 800_000);
            }
            default: {
                return new QualityPreset("normal", 720, 30, 2_000_000);
            }
        }
    }
}
