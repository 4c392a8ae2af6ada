package com.dranetor.reports.common;

/**
 * Edit masks of string parameters. A mask is made of placeholders, one per character of the text:
 * <ul>
 * <li>{@code 0} a digit; {@code 9} a digit or space, optional; {@code #} a digit, space, plus or minus, optional;</li>
 * <li>{@code L} a letter; {@code ?} a letter, optional; {@code A} a letter or digit; {@code a} a letter or digit,
 * optional;</li>
 * <li>{@code &} any character; {@code C} any character, optional;</li>
 * <li>{@code >} / {@code <} the next letter must be upper / lower case; {@code \} the next mask character is
 * literal; any other mask character stands for itself.</li>
 * </ul>
 * An optional placeholder also takes an underscore, except for the first character. The mask "Password" (any case)
 * or "*" hides the text and accepts anything, as does an empty mask.
 */
public final class MaskBase
{
    private MaskBase()
    {
    }

    public static boolean isPasswordMask(String mask)
    {
        return mask.compareToIgnoreCase("Password") == 0 || mask.equals("*");
    }

    /**
     * Whether text fits mask: each character of text matches its placeholder, and no required placeholder
     * ({@code 0 L A &} or an escaped literal) is left over after the text.
     */
    public static boolean isValidString(String mask, String text)
    {
        if (isPasswordMask(mask) || mask.length() == 0) {
            return true;
        }
        final int maskLength = mask.length();
        final int textLength = text.length();
        if (maskLength < textLength) {
            return false;
        }
        int upperCount = 0;
        int lowerCount = 0;
        int maskIndex = 0;
        for (int textIndex = 0; textIndex < textLength; ++textIndex) {
            final char textChar = text.charAt(textIndex);
            if (maskIndex >= maskLength) {
                return false;
            }
            char maskChar = mask.charAt(maskIndex++);
            while (maskChar == '>' || maskChar == '<') {
                if (maskChar == '>') {
                    ++upperCount;
                    lowerCount = 0;
                } else {
                    ++lowerCount;
                    upperCount = 0;
                }
                if (maskIndex >= maskLength) {
                    return false;
                }
                maskChar = mask.charAt(maskIndex++);
            }
            if (maskChar == '\\') {
                if (maskIndex >= maskLength || mask.charAt(maskIndex++) != textChar) {
                    return false;
                }
                continue;
            }
            final boolean underscoreTaken = textIndex > 0 && textChar == '_';
            boolean matches;
            switch (maskChar) {
            case '#':
                matches = Character.isDigit(textChar) || Character.isSpaceChar(textChar) || textChar == '+' || textChar == '-' || underscoreTaken;
                break;
            case '&':
                matches = Character.isDefined(textChar) || Character.isSpaceChar(textChar);
                break;
            case 'C':
                matches = Character.isDefined(textChar) || Character.isSpaceChar(textChar) || underscoreTaken;
                break;
            case '0':
                matches = Character.isDigit(textChar);
                break;
            case '9':
                matches = Character.isDigit(textChar) || Character.isSpaceChar(textChar) || underscoreTaken;
                break;
            case 'L':
            case '?':
            case 'A':
            case 'a':
                matches = false;
                if (Character.isLetter(textChar)) {
                    matches = true;
                    if (upperCount > 0) {
                        matches = Character.isUpperCase(textChar);
                        --upperCount;
                    }
                    if (lowerCount > 0) {
                        matches = Character.isLowerCase(textChar);
                        --lowerCount;
                    }
                }
                if (maskChar == 'A' || maskChar == 'a') {
                    matches = matches || Character.isDigit(textChar);
                }
                if (maskChar == '?' || maskChar == 'a') {
                    matches = matches || underscoreTaken;
                }
                break;
            default:
                matches = textChar == maskChar;
                break;
            }
            if (!matches) {
                return false;
            }
        }
        for (int k = maskIndex; k < maskLength; ++k) {
            final char remaining = mask.charAt(k);
            if (remaining == '0' || remaining == 'L' || remaining == 'A' || remaining == '&' || (remaining == '\\' && k + 1 < maskLength)) {
                return false;
            }
        }
        return true;
    }
}
