/*
 * Tests whether a text fits an input mask made of placeholder characters. A mask that is empty,
 * "*", or "Password" in any case accepts any text. The mask is walked one placeholder per text
 * character. '>' and '<' set a letter case, '\\' makes the next mask character a literal, and any
 * other character must match itself exactly. Once the text is used up, required placeholders left
 * over in the mask make it fail.
 */
package com.jalrolor.reports.reportdefinition;

public class PatternMask
{
    /**
     * matchesMask tests these characters as literals, so changing a constant here does not change
     * how it matches.
     */
    static final String PASSWORD_KEYWORD = "Password";
    static final String WILDCARD = "*";
    static final char DIGIT_REQUIRED = '0';
    static final char DIGIT_OPTIONAL = '9';
    static final char DIGIT_OR_SPACE = '#';
    static final char LETTER_REQUIRED = 'L';
    static final char LETTER_OPTIONAL = '?';
    static final char LETTER_OR_DIGIT = 'A';
    static final char LETTER_OR_DIGIT_OPTIONAL = 'a';
    static final char ANY_CHARACTER = '&';
    static final char ANY_CHAR_OPTIONAL = 'C';
    static final char UPPERCASE_MODE = '>';
    static final char LOWERCASE_MODE = '<';
    static final char ESCAPE_CHAR = '\\';
    static final char PLUS_SIGN = '+';
    static final char MINUS_SIGN = '-';
    static final char UNDERSCORE_SIGN = '_';
    
    public static boolean isPasswordMask(final String s) {
        return s.compareToIgnoreCase("Password") == 0 || s.compareTo("*") == 0;
    }
    
    public static boolean matchesMask(final String mask, final String text) {
        if (isPasswordMask(mask) || mask.length() == 0) {
            return true;
        }
        final int maskLength = mask.length();
        final int textLength = text.length();
        // Each text character uses up at least one mask character, so a shorter mask cannot match;
        // mask "00" rejects text "123".
        if (maskLength < textLength) {
            return false;
        }
        int textIndex = 0;
        int upperCount = 0;
        int lowerCount = 0;
        int maskIndex = 0;
        while (textIndex < textLength) {
            final char textChar = text.charAt(textIndex);
            if (maskIndex >= maskLength) {
                return false;
            }
            char maskChar = mask.charAt(maskIndex++);
            // Each '>' counts up the number of letters that must be uppercase and clears the
            // lowercase count; '<' does the reverse. Only a letter matched by 'L', '?', 'A' or 'a'
            // uses up one count. For mask ">L?" with text "Ab", 'A' must be uppercase and 'b' may
            // be any letter.
            while (maskChar == '>' || maskChar == '<') {
                if (maskChar == '>') {
                    ++upperCount;
                    lowerCount = 0;
                }
                if (maskChar == '<') {
                    ++lowerCount;
                    upperCount = 0;
                }
                if (maskIndex >= maskLength) {
                    return false;
                }
                maskChar = mask.charAt(maskIndex++);
            }
            if (maskChar == '\\') {
                // An escape at the very end of the mask, or a literal that differs from the text
                // character, rejects the text.
                if (maskIndex >= maskLength || mask.charAt(maskIndex++) != textChar) {
                    return false;
                }
            }
            else {
                boolean matches = false;
                // '_' is accepted by some placeholders except at the first position
                final boolean firstChar = textIndex == 0;
                switch (maskChar) {
                    case '#': {
                        matches = Character.isDigit(textChar) || Character.isSpaceChar(textChar) || textChar == '+' || textChar == '-' || !firstChar && textChar == '_';
                        break;
                    }
                    case '&': {
                        matches = Character.isDefined(textChar) || Character.isSpaceChar(textChar);
                        break;
                    }
                    case '0': {
                        matches = Character.isDigit(textChar);
                        break;
                    }
                    case '9': {
                        matches = Character.isDigit(textChar) || Character.isSpaceChar(textChar) || !firstChar && textChar == '_';
                        break;
                    }
                    case '?': {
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
                        matches = matches || !firstChar && textChar == '_';
                        break;
                    }
                    case 'A': {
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
                        matches = matches || Character.isDigit(textChar);
                        break;
                    }
                    case 'C': {
                        // '_' is a defined character, so this test matches the same characters as
                        // '&'. The two differ only in the check on the rest of the mask, where '&'
                        // counts as required.
                        matches = Character.isDefined(textChar) || Character.isSpaceChar(textChar) || !firstChar && textChar == '_';
                        break;
                    }
                    case 'L': {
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
                        break;
                    }
                    case 'a': {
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
                        matches = matches || Character.isDigit(textChar) || !firstChar && textChar == '_';
                        break;
                    }
                    default: {
                        matches = textChar == maskChar;
                        break;
                    }
                }
                if (!matches) {
                    return false;
                }
            }
            ++textIndex;
        }
        // Only '0', 'L', 'A', '&' and an escape with a character after it count as required here.
        // So mask "00-9" accepts "12", but mask "000" rejects "12".
        for (int k = maskIndex; k < maskLength; ++k) {
            final char remaining = mask.charAt(k);
            if (remaining == '0' || remaining == 'L' || remaining == 'A' || remaining == '&' || (remaining == '\\' && k + 1 < maskLength)) {
                return false;
            }
        }
        return true;
    }
}
