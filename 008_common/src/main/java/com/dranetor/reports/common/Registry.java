/*
 * Caches LogicalFont instances for one font family name together with its family and pitch. find
 * first scans the stored fonts for one whose matches accepts the requested weight, italic,
 * strike-through, underline and font id. Only when none does it build a new LogicalFont tied to
 * this registry and keep it, so that later identical requests can reuse it.
 */
package com.dranetor.reports.common;

import java.util.ArrayList;

final class Registry
{
    private String name;

    private LogicalFont.Family first;
    private LogicalFont.Pitch second;

    private ArrayList items;

    Registry(String family_name, LogicalFont.Family type, LogicalFont.Pitch pitch)
    {
        items = new ArrayList();
        name = family_name;
        first = type;
        second = pitch;
    }

    String getName()
    {
        return name;
    }

    LogicalFont.Family getFirst()
    {
        return first;
    }

    LogicalFont.Pitch getSecond()
    {
        return second;
    }

    /**
     * The comparison ignores case, so "Serif" and "SERIF" match.
     */
    boolean nameMatches(String testName)
    {
        return (name.equalsIgnoreCase(testName));
    }

    LogicalFont find(int weight, boolean italic, boolean strikeThroughStyle,
                     boolean underline, int fontId)
    {
        LogicalFont entry = findExisting(weight, italic,
                                         strikeThroughStyle, underline,fontId);
        if (null == entry)
        {
            entry = addNew(weight, italic, strikeThroughStyle, underline,fontId);
        }
        return entry;
    }

    private LogicalFont findExisting(int weight, boolean italic, boolean strikeThroughStyle,
                                     boolean underline, int fontId)
    {
        // Linear scan in insertion order; the first font that accepts the arguments is returned.
        for (int i=0; i < items.size(); i++)
        {
            LogicalFont test = (LogicalFont) items.get(i);

            if (test.matches(weight, italic, strikeThroughStyle, underline, fontId))
            {
                return test;
            }
        }
        return null;
    }

    private LogicalFont addNew(int weight, boolean italic, boolean strikeThroughStyle,
                               boolean underline, int fontId)
    {
        boolean underlineStyle = underline;
        // The new font receives this registry, so each font can reach the family name, family and
        // pitch it was made for.
        LogicalFont newItem = new LogicalFont(this, weight, italic, strikeThroughStyle,
                                              underlineStyle, fontId);
        if (null != newItem)
        {
            items.add(newItem);
        }
        return newItem;
    }
}
