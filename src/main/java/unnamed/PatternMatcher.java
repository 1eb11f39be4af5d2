/*
 * Wraps a compiled java.util.regex.Pattern for whole-input matching. matches gives a boolean, and
 * matchEntire gives a MatchResult or null when the pattern doesn't cover the entire input; e.g.
 * "a+" accepts "aaa" but not "aab". Each call builds its own Matcher, so calls share no match
 * state. An invalid pattern makes the constructor throw PatternSyntaxException.
 */
package unnamed;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PatternMatcher implements Serializable {

    public final Pattern pattern;

    public PatternMatcher(String pattern) {
        Pattern nativePattern = Pattern.compile(pattern);
        this.pattern = nativePattern;
    }

    public PatternMatcher(String pattern, int flags) {
        Pattern nativePattern = Pattern.compile(pattern, 66);
        this.pattern = nativePattern;
    }

    public final MatchResult matchEntire(CharSequence charSequence) {
        Matcher matcher = this.pattern.matcher(charSequence);
        return !matcher.matches() ? null : new MatchResult(matcher, charSequence);
    }

    public final boolean matches(CharSequence charSequence) {
        return this.pattern.matcher(charSequence).matches();
    }

    @Override
    public final String toString() {
        String nativePattern = this.pattern.toString();
        return nativePattern;
    }
}
