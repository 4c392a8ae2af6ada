/*
 * Deduplicating table that gives each distinct string a number from 0 upward in order of first
 * addition and hands writing to FontGlyphMap.
 */
package com.dranetor.reports.exporters.excel.libs.biff.sst;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class BIFFStringTable
{

    private final Map<IBIFFString, Integer> indexes = new HashMap();
    private final SortedMap<Integer, IBIFFString> strings = new TreeMap();
    private int nextIndex = 0;

    public BIFFStringTable()
    {
    }

    public int addString(IBIFFString string)
    {
        // Lookup uses the strings' equals and hashCode, so adding an equal string returns the
        // first one's index.
        Integer index = indexes.get(string);
        if(null == index)
        {
            // Indexes stay dense, which lets the writer fetch 0 to getCount()-1 without gaps.
            index = nextIndex++;
            indexes.put(string, index);
            strings.put(index, string);
        }
        return index;
    }

    public IBIFFString getStringAt(int index)
    {
        return strings.get(index);
    }

    public int getCount()
    {
        return strings.size();
    }

    public boolean write(IEndianWriter writer) throws IOException
    {
        return (new FontGlyphMap(this, writer)).write();
    }
}
