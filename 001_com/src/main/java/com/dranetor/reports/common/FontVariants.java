/*
 * Groups LogicalFont objects that share one face name, family and pitch, and hands out one font
 * per combination of height, bold, italic, underline and charset. getOrCreateFont scans the cached
 * list first and builds a new font only on a miss, so repeated requests with equal attributes
 * return the same instance.
 */
package com.dranetor.reports.common;

import java.util.ArrayList;
import java.util.Iterator;

final class FontVariants
{

    private String faceName;
    private LogicalFont.Family family;
    private LogicalFont.Pitch pitch;
    /**
     * Grows only; entries are never removed, so each attribute combination is stored at most once.
     */
    private final ArrayList<com.dranetor.reports.common.LogicalFont> fonts = new ArrayList<>();

    FontVariants(String s, LogicalFont.Family family1, LogicalFont.Pitch pitch1)
    {
        faceName = s;
        family = family1;
        pitch = pitch1;
    }

    String getFaceName()
    {
        return faceName;
    }

    LogicalFont.Family getFamily()
    {
        return family;
    }

    LogicalFont.Pitch getPitch()
    {
        return pitch;
    }

    boolean matchesName(String s)
    {
        // Case-insensitive, so "Arial" matches "ARIAL"; a null argument gives false.
        return faceName.equalsIgnoreCase(s);
    }

    LogicalFont getOrCreateFont(int height, boolean bold,
                                boolean italic, boolean underline,
                                int charset)
    {
        LogicalFont font = findFont(height, bold,italic, underline,charset);
        if(font == null)
        {
            font = createFont(height, bold, italic, underline, charset);
        }
        return font;
    }

    private LogicalFont findFont(int height, boolean bold,boolean italic, boolean underline, int charset)
    {
        com.dranetor.reports.common.LogicalFont logicalfont = null;

        // Linear scan in insertion order; the first font whose matches check succeeds is returned.
        for(Iterator<LogicalFont> iterator = fonts.iterator(); iterator.hasNext();)
        {
            logicalfont = (LogicalFont)iterator.next();
            if(logicalfont.matches(height, bold, italic, underline, charset))
            {
                return logicalfont;
            }
        }

        return null;
    }


    private LogicalFont createFont(int height, boolean bold, boolean italic, boolean underline, int charset)
    {
        LogicalFont font = new com.dranetor.reports.common.LogicalFont(this, height, bold, italic, underline, charset);
        // Adding to the list is what lets later lookups with the same attributes find this
        // instance.
        fonts.add(font);
        return font;
    }
}
