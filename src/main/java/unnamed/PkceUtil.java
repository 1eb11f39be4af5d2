package unnamed;

import java.util.regex.Pattern;

public abstract class PkceUtil {
    /**
     * Allows only letters, digits and "-._~", with a length of 43 to 128 characters.
     */
    public static final Pattern VERIFIER_PATTERN = Pattern.compile("^[0-9a-zA-Z\\-\\.\\_\\~]{43,128}$");

    /**
     * The length checks run before the pattern so each failure gets its own message. A null
     * verifier throws.
     */
    public static void validateCodeVerifier(String codeVerifier) {
        ResultUtils.require("codeVerifier length is shorter than allowed by the PKCE specification", 43 <= codeVerifier.length());
        ResultUtils.require("codeVerifier length is longer than allowed by the PKCE specification", codeVerifier.length() <= 128);
        ResultUtils.require("codeVerifier string contains illegal characters", VERIFIER_PATTERN.matcher(codeVerifier).matches());
    }
}
