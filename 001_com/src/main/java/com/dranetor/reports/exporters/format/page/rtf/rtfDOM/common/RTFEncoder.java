package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common;

public final class RTFEncoder
{
    private static final String BACKSLASH_ESCAPE    = "\\'5C";
    private static final String OPEN_BRACE_ESCAPE   = "\\'7B";
    private static final String CLOSE_BRACE_ESCAPE  = "\\'7D";
    private static final String UNDERSCORE_ESCAPE   = "\\_";
    private static final String NBSP_ESCAPE         = "\\~";

    private static final String TAB_ESCAPE          = "\\tab ";
    private static final String LINE_ESCAPE         = "\\line ";

    /**
     * SPECIAL_CHARS and ESCAPES are parallel: the character at position i maps to ESCAPES[i], so
     * '-' maps to "\_" and '\n' to "\line ". Both must change together.
     */
    private static final String SPECIAL_CHARS       = "\\{}-\t\n";

    private static final String[] ESCAPES           = { BACKSLASH_ESCAPE,
                                                        OPEN_BRACE_ESCAPE,
                                                        CLOSE_BRACE_ESCAPE,
                                                        UNDERSCORE_ESCAPE,
                                                        TAB_ESCAPE,
                                                        LINE_ESCAPE };

    /**
     * returns true if c is a special character
     */
    public static boolean isSpecialChar(char c)
    {
        return (0 <= SPECIAL_CHARS.indexOf(c));
    }

    /**
     * Returns the escape sequence that should represent the special
     * character c; c must be a special character.
     */
    public static String getEscape(char c)
    {
        // For a character that is not special, indexOf returns -1 and the array access throws, so
        // callers check isSpecialChar first, as encode does.
        return ESCAPES[SPECIAL_CHARS.indexOf(c)];
    }

    private final StringBuilder buffer = new StringBuilder();

    public RTFEncoder()
    {
    }

    /**
     * Escapes src for RTF. Carriage returns are always dropped; removeNewLines
     *          also drops \n, escapeSpaces writes spaces as non-breaking spaces.
     * Characters from 128 on are written as \\u escapes.
     */
    public String encode(String src, boolean removeNewLines, boolean escapeSpaces)
    {
        if (buffer.length() > 0)
            buffer.delete(0, buffer.length());

        int src_sz = src.length();

        boolean ucHasBeenWritten = false;
        char c;

        String s;
        String startOfUnicodeChar = "\\'";
        for (int i = 0; i < src_sz; i++)
        {
            c = src.charAt(i);
            if (c < 128)
            {
                // \r is dropped even when removeNewLines is false, so "a\r\nb" encodes to "a\line
                // b".
                if (c == '\r' || (c == '\n' && removeNewLines))
                    continue;

                if (isSpecialChar(c))
                    buffer.append(getEscape(c));
                else if (c < 32)
                    buffer.append(startOfUnicodeChar).append(c < 16 ? "0" : "").append(Integer.toHexString(c & 0x1f));
                else if (' ' == c && escapeSpaces)
                    buffer.append(NBSP_ESCAPE);
                else
                    buffer.append(c);
            }
            else
            {
                if (!ucHasBeenWritten)
                {
                    buffer.append("\\uc1");
                    ucHasBeenWritten = true;
                }
                s = "\\u" + ((int)c);
                buffer.append(s);
                buffer.append("\\'3F");
            }
        }
        return buffer.toString();
    }
}
