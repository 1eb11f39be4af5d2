/*
 * Checks a PKCE code verifier: 43 to 128 characters drawn from letters, digits, '-', '.', '_' and
 * '~'. Length is checked first so a too-short or too-long input gets its own message.
 */
package unnamed;

import net.openid.appauth.Preconditions;
import java.util.regex.Pattern;

public abstract class PkceUtil {
    public static final Pattern VERIFIER_PATTERN = Pattern.compile("^[0-9a-zA-Z\\-\\.\\_\\~]{43,128}$");

    public static void validateCodeVerifier(String codeVerifier) {
        Preconditions.checkArgument(43 <= codeVerifier.length(), "codeVerifier length is shorter than allowed by the PKCE specification");
        Preconditions.checkArgument(codeVerifier.length() <= 128, "codeVerifier length is longer than allowed by the PKCE specification");
        Preconditions.checkArgument(VERIFIER_PATTERN.matcher(codeVerifier).matches(), "codeVerifier string contains illegal characters");
    }
}
