package com.dranetor.reports.common;

import com.jalrolor.reports.reportdefinition.PatternMask;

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
 * or "*" hides the text and accepts anything, as does an empty mask. The rules are those of the
 * com.jalrolor PatternMask, which does the work.
 */
public final class MaskBase
{
    private MaskBase()
    {
    }

    public static boolean isPasswordMask(String mask)
    {
        return PatternMask.isPasswordMask(mask);
    }

    /**
     * Whether text fits mask: each character of text matches its placeholder, and no required placeholder
     * ({@code 0 L A &} or an escaped literal) is left over after the text.
     */
    public static boolean isValidString(String mask, String text)
    {
        return PatternMask.matchesMask(mask, text);
    }
}
