/*
 * Holds an ordered list of (offset, length) integer pairs indexed by section, plus counters for
 * start, end, column count, last index, row offset, marker and section count that callers set and
 * read directly. reset, which the constructor also runs, replaces the list with an empty one and
 * sets every counter to zero.
 */
package com.dranetor.reports.saveddata.gridlayout;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.util.IntPairList;
import com.dranetor.reports.reportdefinition.FieldCollection;

/**
 * Table of (offset, length) entries, plus some layout state.
 */
class SectionIndex
{
	private IntPairList entries;

	private int startIndex;

	private int endIndex;

	private int columnCount;

	private int lastIndex;

	private int rowOffset;

	private int marker;

	private int sectionCount;

	SectionIndex(FieldCollection definition)
	{
		reset(definition);
	}

	/**
	 * The definition is only checked for null; nothing from it is kept.
	 */
	void reset(FieldCollection definition)
	{
		CrystalAssert.check(definition != null, "Report definition interface argument is null.");
		entries = new IntPairList();
		lastIndex = 0;
		columnCount = 0;
		startIndex = 0;
		endIndex = 0;
		rowOffset = 0;
		marker = 0;
		sectionCount = 0;
	}

	int getOffset(int sectionIndex)
	{
		return entries.getFirst(sectionIndex);
	}

	int getLength(int sectionIndex)
	{
		return entries.getSecond(sectionIndex);
	}

	// Replaces an existing entry or appends one directly after the last.
	void setEntry(int index, int offset, int size)
	{
		// Entries stay dense. With 3 entries, index 2 replaces, index 3 appends and index 4
		// throws.
		if (index < entries.size())
			entries.set(index, offset, size);
		else
		{
			if (index != entries.size())
				throw new IndexOutOfBoundsException();
			entries.add(offset, size);
		}
	}

	int size()
	{
		return entries.size();
	}

	int getColumnCount()
	{
		return columnCount;
	}

	int getStartIndex()
	{
		return startIndex;
	}

	int getEndIndex()
	{
		return endIndex;
	}

	void setColumnCount(int newValue)
	{
		columnCount = newValue;
	}

	void setStartIndex(int newValue)
	{
		startIndex = newValue;
	}

	void setEndIndex(int newValue)
	{
		endIndex = newValue;
	}

	int getLastIndex()
	{
		return lastIndex;
	}

	void setLastIndex(int newValue)
	{
		lastIndex = newValue;
	}

	int getRowOffset()
	{
		return rowOffset;
	}

	void setRowOffset(int newValue)
	{
		rowOffset = newValue;
	}

	int getSectionCount()
	{
		return sectionCount;
	}

	void setSectionCount(int newValue)
	{
		sectionCount = newValue;
	}

	int getMarker()
	{
		return marker;
	}

	/**
	 * Returns whether the new marker is positive, so zero or a negative value gives false.
	 */
	boolean setMarker(int newValue)
	{
		marker = newValue;
		return marker > 0;
	}
}
