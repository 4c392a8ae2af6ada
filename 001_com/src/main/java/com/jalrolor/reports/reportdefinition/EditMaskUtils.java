package com.jalrolor.reports.reportdefinition;

/**
 * Edit mask helpers for parameter fields. The mask characters are those the viewer reads when it
 * builds an example entry: '0', '9', '#', 'L', '?', 'A', '&', 'a' and 'C' stand for one entered
 * character, '>' and '<' switch letter case, a backslash makes the next character literal, and any
 * other character is copied as it is.
 */
final class EditMaskUtils
{
    private static final String PLACEHOLDERS = "09#L?A&aC";

    private EditMaskUtils()
    {
    }

    /**
     * True for a non-empty mask with no placeholder: it admits exactly one value, its literal text.
     */
    static boolean isSingleValueMask(String mask)
    {
        if (mask == null || mask.length() == 0) {
            return false;
        }
        boolean escaped = false;
        for (int i = 0, n = mask.length(); i < n; ++i) {
            char c = mask.charAt(i);
            if (escaped) {
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (PLACEHOLDERS.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }
}
