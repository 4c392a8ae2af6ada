/*
 * Holds the fonts that share one name, family and pitch, and hands out one LogicalFont per
 * distinct set of attributes. getOrCreateFont searches the list with LogicalFont.matches. Only
 * when nothing matches does it create a font that points back to this group and append it, so
 * later requests with the same attributes get the cached instance.
 */
package com.dranetor.reports.common;

import java.util.ArrayList;

public final class LogicalFontGroup
{
    private String name;

    private LogicalFont.Family family;

    private LogicalFont.Pitch pitch;

    private final java.util.ArrayList<LogicalFont> fonts = new ArrayList<LogicalFont>();

    LogicalFontGroup(String name, LogicalFont.Family family, LogicalFont.Pitch pitch)
    {
        this.name = name;
        this.family = family;
        this.pitch = pitch;
    }

    
    String getName()
    {
        return name;
    }

    LogicalFont.Family getFamily()
    {
        return family;
    }

    LogicalFont.Pitch getPitch()
    {
        return pitch;
    }

    /**
     * Compares names ignoring case, so "Serif" matches "SERIF".
     */
    boolean matchesName(String _name)
    {
        return name.equalsIgnoreCase(_name);
    }

    LogicalFont getOrCreateFont(int lfWeight, boolean lfItalic, boolean lfUnderline,
            boolean lfStrikeOut, int lfHeight)
    {
        LogicalFont logicalFont = findFont(lfWeight, lfItalic, lfUnderline, lfStrikeOut,
                lfHeight);
        if (logicalFont == null)
        {
            logicalFont = createFont(lfWeight, lfItalic, lfUnderline, lfStrikeOut, lfHeight);
        }

        return logicalFont;
    }

    /**
     * Searches linearly in creation order and returns the first font whose matches is true. A null
     * result tells getOrCreateFont to create a new font.
     */
    private LogicalFont findFont(int lfWeight, boolean lfItalic, boolean lfUnderline,
            boolean lfStrikeOut, int lfHeight)
    {
        for (LogicalFont obj : this.fonts)
        {
            if (obj.matches(lfWeight, lfItalic, lfUnderline, lfStrikeOut, lfHeight))
            {
                return obj;
            }
        }
        return null;
    }

    private LogicalFont createFont(int lfWeight, boolean lfItalic, boolean lfUnderline,
            boolean lfStrikeOut, int lfHeight)
    {
        LogicalFont font = new LogicalFont(this, lfWeight, lfItalic, lfUnderline, lfStrikeOut,
                lfHeight);
        this.fonts.add(font);
        return font;
    }

}
