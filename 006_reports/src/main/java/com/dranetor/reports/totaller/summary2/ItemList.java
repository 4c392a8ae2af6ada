/*
 * Keeps a tree node's child summaries in a sparse list where each entry starts in the slot
 * matching its key and empty slots are nulls. The list is allocated lazily, sized either by an
 * explicit capacity or by the grid model's dimension size. A write past the end packs entries
 * forward and grows the list, so lookup and removal by key scan backwards from the key's slot.
 * removeNulls packs the gaps away entirely.
 */
package com.dranetor.reports.totaller.summary2;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.GridGroup;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.totaller.CellValue;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.TotallerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemList extends TreeNode
{
	private static final int COMPACT_THRESHOLD = 30000;
	/**
	 * Supplies the dimension size used to allocate the list on the first setItem, and is also what
	 * getSizeSource returns.
	 */
	protected GridModel sizeSource = null;
	protected List items = null;
	protected ItemList(int level, int span, Value startValue,
			Value endValue, Value value, GridModel model)
	{
		super(level, span, startValue, endValue, value);
		this.sizeSource = model;
	}
	/**
	 * Preallocates max null slots; a max of 0 leaves the list unallocated, so setItem will later
	 * size it from the model instead.
	 */
	void ensureCapacity(int max)
	{
		CrystalAssert.check(this.items == null);
		if (items != null)
		{
			return;
		}
		if (max == 0)
		{
			return;
		}
		this.items = new ArrayList(max);
		for (int i = 0; i < max; ++i)
		{
			this.items.add(null);
		}
	}
	/**
	 * A null value is ignored, so clearing a slot goes through removeAt or removeByKey. An
	 * unallocated list is first filled with one null slot per dimension entry.
	 */
	void setItem(int index, CellValue newValue)
	{
		if (newValue == null)
		{
			return;
		}
		if (this.items == null)
		{
			int dSize = this.sizeSource.getDimensionSize();
			this.items = new ArrayList(dSize);
			for (int i = 0; i < dSize; ++i)
			{
				this.items.add(null);
			}
		}
		// Out of room: pack the existing entries into a larger list
		if (index >= this.items.size())
		{
			// Moves every entry toward the front and pads to 30000 slots, or to index + 1 slots
			// when the index is beyond that.
			compact(Math.max(30000, index + 1));
		}
		this.items.set(index, newValue);
	}
	/**
	 * Builds a list of the non-null entries in their old order, padded with nulls up to size; if
	 * there are more entries than size, none are dropped and no padding is added.
	 */
	private void compact(int size)
	{
		ArrayList newArray = new ArrayList(size);
		Iterator itr = this.items.iterator();
		while (itr.hasNext())
		{
			Object item = itr.next();
			if (item == null)
			{
				continue;
			}
			newArray.add(item);
		}
		for (int i = newArray.size(); i < size; ++i)
		{
			newArray.add(null);
		}
		this.items = newArray;
	}
	/**
	 * Compaction only moves entries toward the front, so the entry with key index sits at or
	 * before slot index. Example: key 5 in a list of size 3 checks slot 2, then slots 1 and 0,
	 * skipping nulls, and returns null if none matches.
	 */
	FieldSummary findByKey(int index)
	{
		if (items == null)
		{
			return null;
		}
		final int size = items.size();
		if (size == 0)
		{
			return null;
		}
		int newIndex = index;
		if (index >= size)
		{
			newIndex = size - 1;
		}
		FieldSummary fieldSummary = (FieldSummary)items.get(newIndex);
		if (fieldSummary != null && fieldSummary.getIndex() == index)
		{
			return fieldSummary;
		}
		// Search backwards from the key's position, skipping gaps
		for (int i = newIndex; i > 0; i--)
		{
			if (items.get(i - 1) == null)
			{
				continue;
			}
			if (((FieldSummary)items.get(i - 1)).getIndex() == index)
			{
				return (FieldSummary)items.get(i - 1);
			}
		}
		return null;
	}
	void setItems(List items)
	{
		this.items = items;
	}
	/**
	 * Leaves a null gap rather than shrinking the list, so later slots keep their positions and
	 * keys.
	 */
	void removeAt(int index)
	{
		if (index >= this.items.size() || index < 0)
		{
			throw new IndexOutOfBoundsException();
		}
		this.items.set(index, null);
	}
	/**
	 * Searches backwards from the key's position, stopping at the first gap, and clears the slot
	 * it finds.
	 */
	private void removeByKey(int index)
	{
		if (items == null)
		{
			return;
		}
		final int size = items.size();
		if (size == 0)
		{
			return;
		}
		int newIndex = index;
		if (index >= size)
		{
			newIndex = size - 1;
		}
		FieldSummary fieldSummary = (FieldSummary)items.get(newIndex);
		if (fieldSummary == null)
		{
			return;
		}
		if (fieldSummary.getIndex() == index)
		{
			items.set(newIndex, null);
			return;
		}
		for (int i = newIndex; i > 0; i--)
		{
			if (items.get(i - 1) == null)
			{
				return;
			}
			if (((FieldSummary)items.get(i - 1)).getIndex() == index)
			{
				items.set(i - 1, null);
				return;
			}
		}
	}
	/**
	 * Example: [a, null, b] holds 2 entries, so compact(2) yields [a, b] with no trailing padding;
	 * a list without gaps is left untouched.
	 */
	void removeNulls()
	{
		int size = this.items.size();
		int sum = 0;
		for (int i = 0; i < size; ++i)
		{
			if (this.items.get(i) != null)
			{
				sum++;
			}
		}
		if (sum == size)
		{
			return;
		}
		compact(sum);
	}
	int size()
	{
		return this.items.size();
	}
	/**
	 * Returns null for a slot left empty by removal.
	 */
	FieldSummary get(int index)
	{
		if (index >= this.items.size() || index < 0)
		{
			throw new IndexOutOfBoundsException();
		}
		return (FieldSummary)(this.items.get(index));
	}
	Grid getSizeSource()
	{
		return sizeSource;
	}
	/**
	 * Takes its layout from the grid row at this node's span index.
	 */
	public GridGroup getColumnInfo(GridObject grid)
	{
		return grid.getRow(getSpan());
	}
	public boolean isFirst()
	{
		return true;
	}
	/**
	 * Evaluates the field on the entry in the final slot, so the list must be allocated and
	 * non-empty.
	 */
	Value lastValue(SummaryFieldDefinition field) throws TotallerException
	{
		int p = this.items.size();
		CrystalAssert.check(p - 1 >= 0);
		return ((FieldSummary)this.items.get(p - 1)).evaluateField(field);
	}
	/**
	 * Resets each entry in slot order; an unallocated list makes this a no-op.
	 */
	void flushAll() throws TotallerException
	{
		if (this.items == null)
		{
			return;
		}
		for (int i = 0; i < this.items.size(); ++i)
		{
			((FieldSummary)this.items.get(i)).resetState();
		}
	}
}
