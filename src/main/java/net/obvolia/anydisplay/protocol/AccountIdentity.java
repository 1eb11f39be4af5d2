/*
 * Hashes account identifiers with SHA-256 so an email or a sign-in subject can be compared without
 * keeping the raw text. emailHash and subjectHash normalise their input, then sha256Hex encodes it
 * as UTF-8, digests it and spells each byte through hexByte, giving a 64-character lowercase hex
 * string. Null or blank input yields null.
 */
package net.obvolia.anydisplay.protocol;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import kotlin.text.StringsKt;

public final class AccountIdentity {

    public static final AccountIdentity INSTANCE = new AccountIdentity();

    private AccountIdentity() {
    }

    /**
     * Trims and lowercases with Locale.ROOT before hashing, so addresses that differ only in case
     * or surrounding whitespace give the same digest.
     */
    public static final String emailHash(String email) {
        String trimmed;
        String lowerCase;
        if (email != null && (trimmed = StringsKt.trim((CharSequence) email).toString()) != null && (lowerCase = trimmed.toLowerCase(Locale.ROOT)) != null) {
            String str = lowerCase.length() > 0 ? lowerCase : null;
            if (str != null) {
                return sha256Hex(str);
            }
        }
        return null;
    }

    /**
     * Only trims; case is kept, so subjects that differ only in case hash differently.
     */
    public static final String subjectHash(String subject) {
        String trimmed;
        if (subject == null || (trimmed = StringsKt.trim((CharSequence) subject).toString()) == null) {
            return null;
        }
        if (!(trimmed.length() > 0)) {
            trimmed = null;
        }
        if (trimmed != null) {
            return sha256Hex(trimmed);
        }
        return null;
    }

    private static final String sha256Hex(String value) {
        try {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(hexByte(b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw sneakyThrow(e);
        }
    }

    private static final CharSequence hexByte(byte b) {
        // %02x pads to two digits and prints a Byte as its unsigned value, so 10 becomes 0a and -1
        // becomes ff.
        return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
    }

    // Rethrows the checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
