/*
 * Decides, without computing a value, whether a string forms a floating-point literal by walking
 * it with one index. It trims whitespace by moving index and last inward and accepts an optional
 * sign. It then reads either a hexadecimal mantissa after a 0x prefix or a decimal mantissa, with
 * a NaN/Infinity fallback when no digits are found. A final check covers the exponent and suffix.
 * Each stage either returns early or leaves index at the first character it did not consume.
 */
package unnamed;

public abstract class FloatLiteralChecker extends StringConversions {
    /**
     * Checks whether the string, ignoring surrounding whitespace, is a decimal or hexadecimal
     * floating-point literal (optionally signed, with exponent and f/d suffix, or NaN/Infinity).
     */
    public static final boolean isFloatLiteral(String str) {
        int last = str.length() - 1;
        int index;
        // Any character at or below a space counts as whitespace. An all-whitespace or empty
        // string leaves index past last and falls through to false.
        for (index = 0; index <= last && str.charAt(index) <= ' '; index++) {}
        if (index <= last) {
            // The condition last > index stops the right-hand trim before it crosses the left
            // cursor, so at least one character remains.
            for (; last > index && str.charAt(last) <= ' '; last--) {}
            if (str.charAt(index) == '+' || str.charAt(index) == '-') {
                index++;
            }
            if (index <= last) {
                boolean hex;
                if (str.charAt(index) == '0') {
                    int step = index + 1;
                    // A lone zero is accepted at once, e.g. "-0": the sign moves index to 1, step
                    // 2 is past last 1, so the result is true.
                    if (step > last) {
                        return true;
                    }
                    // OR-ing with 0x20 lowercases an ASCII letter, so after a leading zero the
                    // prefix matches in either case and the hex path begins.
                    if ((str.charAt(step) | 0x20) == 120) {
                        index += 2;
                        int end;
                        for (end = index; end <= last; end++) {
                            char c = str.charAt(end);
                            // Subtracting and masking with 0xffff makes any character below the
                            // range wrap to a large value. One unsigned comparison therefore
                            // rejects everything outside '0'..'9', and likewise outside a..f after
                            // lowercasing. The loop stops at the first non-hex character.
                            if ((c - 48 & 0xffff) >= 10 && ((c | 0x20) - 97 & 0xffff) >= 6) {
                                break;
                            }
                        }
                        boolean hasIntegerDigits = index != end;
                        if (end <= last) {
                            boolean hasFractionDigits;
                            if (str.charAt(end) == '.') {
                                end++;
                                int fractionEnd;
                                for (fractionEnd = end; fractionEnd <= last; fractionEnd++) {
                                    char c = str.charAt(fractionEnd);
                                    if ((c - 48 & 0xffff) >= 10 && ((c | 0x20) - 97 & 0xffff) >= 6) {
                                        break;
                                    }
                                }
                                hasFractionDigits = end != fractionEnd;
                                end = fractionEnd;
                            } else {
                                hasFractionDigits = false;
                            }
                            // A hex mantissa needs digits on at least one side of the point.
                            // "0x.p1" has none and gets index -1, while "0x1.p1" and "0x.8p1"
                            // continue.
                            if (hasIntegerDigits || hasFractionDigits) {
                                index = end;
                            } else {
                                index = -1;
                            }
                        } else {
                            index = -1;
                        }
                        // The hex form must continue past its mantissa because it needs an
                        // exponent. "0x1A" runs out of characters inside the digit loop, gets
                        // index -1 and returns false.
                        if (index == -1 || index > last) {
                            return false;
                        }
                        hex = true;
                    } else {
                        hex = false;
                    }
                } else {
                    hex = false;
                }
                if (!hex) {
                    int end;
                    for (end = index; end <= last && (str.charAt(end) - 48 & 0xffff) < 10; end++) {}
                    boolean hasIntegerDigits = index != end;
                    // The remainder was all digits, e.g. "123": index moves past last and the
                    // check below returns true.
                    if (end > last) {
                        index = end;
                    } else {
                        boolean hasFractionDigits;
                        if (str.charAt(end) == '.') {
                            end++;
                            for (index = end; index <= last && (str.charAt(index) - 48 & 0xffff) < 10; index++) {}
                            if (end != index) {
                                hasFractionDigits = true;
                            } else {
                                hasFractionDigits = false;
                            }
                        } else {
                            index = end;
                            hasFractionDigits = false;
                        }
                        // With no digits on either side, only NaN or Infinity can still match. The
                        // number of characters left (3 or 8) selects which word is compared. E.g.
                        // "-Infinity" has index 1 and last 8, so "Infinity" is tried. A bare "."
                        // matches neither length and is rejected.
                        if (!hasIntegerDigits && !hasFractionDigits) {
                            String special;
                            if (last == index + 2) {
                                special = "NaN";
                            } else if (last == index + 7) {
                                special = "Infinity";
                            } else {
                                special = null;
                            }
                            if (special == null || StringUtils.regionMatches(str, special, index, false) != index) {
                                index = -1;
                            } else {
                                index = last + 1;
                            }
                        }
                    }
                    if (index == -1) {
                        return false;
                    }
                    if (index > last) {
                        return true;
                    }
                }
                // Index now sits on the first character after the mantissa. That character must
                // start an exponent, or, for decimals only, be a single trailing type suffix.
                int step = index + 1;
                int marker = str.charAt(index) | 0x20;
                // Exponent marker: 'p' for hexadecimal, 'e' for decimal.
                if (marker != (hex ? 112 : 101)) {
                    // Without an exponent, a decimal may end with exactly one f or d, as in
                    // "1.5f". A hex mantissa is rejected here because its exponent is required.
                    if (hex || marker != 102 && marker != 100 || step <= last) {
                        return false;
                    }
                } else {
                    // An exponent marker, or a marker plus sign, at the very end is rejected, e.g.
                    // "1e" and "1e+".
                    if (step > last) {
                        return false;
                    }
                    if (str.charAt(step) == '+' || str.charAt(step) == '-') {
                        step = index + 2;
                        if (step > last) {
                            return false;
                        }
                    }
                    for (; step <= last && (str.charAt(step) - 48 & 0xffff) < 10; step++) {}
                    // After the exponent digits, at most one character may remain, and it must be
                    // an f or d suffix, as in "2e10d".
                    if (step <= last) {
                        if (step != last) {
                            return false;
                        }
                        int suffix = str.charAt(step) | 0x20;
                        if (suffix != 102 && suffix != 100) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }
}
