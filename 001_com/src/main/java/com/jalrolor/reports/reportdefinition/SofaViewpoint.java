/*
 * Keeps the viewpoint strings of a SOFA state in an ordered list and moves them to and from a
 * record archive. load reads the record size and, if it is positive, a count followed by that many
 * strings. save writes the count and then each string in list order.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the viewpoint part of the SOFA state as a list of strings.
 */
public class SofaViewpoint
{
	private final List<String> items;

	static SofaViewpoint create()
	{
		List<String> l = new ArrayList<String>();
		
		return new SofaViewpoint(l);
	}
	
    private SofaViewpoint(List<String> items)
    {
		this.items = items;
    }
	
	boolean load(ITslvInputRecordArchive archive) throws ArchiveException
	{
		boolean hasItems = false;
		// A size of zero or less means no items follow; load then reads nothing more and returns
		// false.
		int l = archive.readRecordSize();
		if (l > 0)
        {
			readItems(archive);
			hasItems = true;
        }
		return hasItems;
	}
	
	private void readItems(ITslvInputRecordArchive archive) throws ArchiveException
	{
		int count = archive.readByte();
		for (int i = 0; i < count; ++i)
        {
			String value = archive.readString();
			// Items are appended, so loading into a viewpoint that already holds items keeps the
			// old ones ahead of the new ones.
			items.add(value);
        }
	}

	void save(ITslvOutputRecordArchive archive) throws ArchiveException
	{
		writeItems(archive);
	}

	private void writeItems(ITslvOutputRecordArchive archive) throws ArchiveException
	{
		archive.writeInt(items.size());
		Iterator<String> ii = items.iterator();
		while (ii.hasNext())
        {
			String item = ii.next();
			archive.writeString(item);
        }
	}
}
