/*
 * Closed set of text element kinds, namely tab, text, line end and unknown, held as singletons
 * over int codes 0 to 3. fromInt maps a code to its instance, and value() maps it back.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class TextElementType
{
    /**
     * Unlike FormattedObjectType, here unknown is code 3, not 0.
     */
    public static final int _tab = 0;
    public static final int _text = 1;
    public static final int _lineEnd = 2;
    public static final int _unknown = 3;
    public static final TextElementType tab = new TextElementType(_tab);
    public static final TextElementType text = new TextElementType(_text);
    public static final TextElementType lineEnd = new TextElementType(_lineEnd);
    public static final TextElementType unknown = new TextElementType(_unknown);
    private final int value;

    private TextElementType(int i) {
        value = i;
    }

    public int value() {
        return value;
    }

    public static final TextElementType fromInt(int i)
    {
        switch (i)
        {
            case _tab:
                return tab;
            case _text:
                return text;
            case _lineEnd:
                return lineEnd;
            case _unknown:
                return unknown;
        }
        // Reached only when no case matched, since every case returns. For example, fromInt(7)
        // asserts, then returns a new instance that is not identical to any constant and prints as
        // unknown.
        CrystalAssert.ASSERT(false);
        return new TextElementType(i);
    }


    public final String toString()
    {
        switch (value)
        {
            case _tab:
                return "tab";
            case _text:
                return "text";
            case _lineEnd:
                return "lineEnd";
            case _unknown:
                return "unknown";
        }
        return "unknown";
    }



}
