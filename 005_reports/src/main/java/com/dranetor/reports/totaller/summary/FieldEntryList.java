/*
 * Stores the field entries of a column-group node in a slot list and finds them by field index.
 * Slots start as nulls, sized either by reserveFields or lazily in setField from the report's
 * detail count. clearField and removeField empty slots, and compact shifts the surviving entries
 * toward the front, keeping their order. findField and clearField rely on entries only ever moving
 * to lower slots, so they search downward from the slot matching the field index.
 */
package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.GridHeader;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.SpanInfo;
import com.dranetor.reports.totaller.TotallerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The FieldEntryList holds the TotalField entries of one column group,
 * looked up by their field index.
 */
class FieldEntryList extends GroupNodeBase
{
    /**
     * Slot count used when setField gets an index past the end of the list.
     */
    private static final int MAX_FIELDS = 30000;

    // table of fields in this group
    protected TotallerBase report;
    protected List fields;

    FieldEntryList(int column, int row, Value v1, Value v2, Value v3, TotallerBase tbase)
    	{
    	super(column,row,v1,v2,v3);
    	fields = null;
    	report = null;
        report = tbase;
    	}

    void reserveFields(int size)
    	{
        // Only a list that is still null is filled. A size of 0 leaves it null, so setField can
        // allocate it later.
        CrystalAssert.check(fields == null);
        if(fields != null || size == 0)
        {
            return;
        }
        fields = new ArrayList(size);
        // Pads the list with nulls so that setting by slot position works without growing the
        // list.
        for(int i = 0; i < size; i++)
        {
            fields.add(null);
        }

    	}

    void setField(int index, SpanInfo info)
    	{
        if(info == null)
        {
            return;
        }
        if(fields == null)
        {
            int size = report.getDetailCount();
            fields = new ArrayList(size);
            for(int index2 = 0; index2 < size; index2++)
            {
               fields.add(null);
            }

        }
        // An index past the end triggers compaction padded to MAX_FIELDS slots. For example, 10
        // slots with entries at 2 and 5 become entries at 0 and 1 followed by nulls up to slot
        // 29999, and then slot 12 is set.
        if(index >= fields.size())
        {
            compact(MAX_FIELDS);
        }
        fields.set(index, info);
    	}

    /**
     * Keeps the non-null entries in order at the front and pads with nulls up to size. If more
     * entries than size survive, the list simply ends after the last entry.
     */
    private void compact(int size)
    {
        ArrayList infoList = new ArrayList(size);
        Iterator iter = fields.iterator();
        while(iter.hasNext())
        {
            Object info = iter.next();
            if(info != null)
            {
                infoList.add(info);
            }
        }

        for(int i = infoList.size(); i < size; i++)
        {
            infoList.add(null);
        }

        fields = infoList;
    }

    TotalField findField(int index)
    {
        if(fields == null)
        {
            return null;
        }
        int size = fields.size();
        if(size == 0)
        {
            return null;
        }
        // An index past the end starts the search at the last slot, so 5 slots and index 8 start
        // at slot 4. The walk downward stops at the first empty slot.
        int availSpot = index;
        if(index >= size)
        {
            availSpot = size - 1;
        }
        TotalField info2 = (TotalField)fields.get(availSpot);
        if(info2 == null)
        {
            return null;
        }
        if(info2.getFieldIndex() == index)
        {
            return info2;
        }
        while(availSpot > 0)
        {
            if(fields.get(availSpot - 1) == null)
            {
                break;
            }
            if(((TotalField)fields.get(availSpot - 1)).getFieldIndex() == index)
            {
                return (TotalField)fields.get(availSpot - 1);
            }
            availSpot--;
        }
        return null;
    }

    void setFields(List fieldlist)
    	{
        fields = fieldlist;
    	}

    /**
     * Takes a slot position, unlike clearField, which takes a field index.
     */
    void removeField(int index)
    	{
        if(index >= fields.size() || index < 0)
            throw new IndexOutOfBoundsException();
        else
            fields.set(index, null);
    	}

    private void clearField(int index)
    {
        if(fields == null)
        {
            return;
        }
        int size = fields.size();
        if(size == 0)
        {
            return;
        }
        int availSpot = index;
        if(index >= size)
        {
            availSpot = size - 1;
        }
        TotalField info2 = (TotalField)fields.get(availSpot);
        if(info2 == null)
        {
            return;
        }
        if(info2.getFieldIndex() == index)
        {
            fields.set(availSpot, null);
            return;
        }
        while(availSpot > 0)
        {
            if(fields.get(availSpot - 1) == null)
            {
                return;
            }
            if(((TotalField)fields.get(availSpot - 1)).getFieldIndex() == index)
            {
                fields.set(availSpot - 1, null);
                return;
            }
            availSpot--;
        }
    }

    /**
     * Shrinks the list to exactly its non-null entries, so 6 slots holding 4 entries become 4
     * slots. fields must already be allocated.
     */
    void compactList()
    	{
        int size = fields.size();
        int curr = 0;
        for(int i = 0; i < size; i++)
        {
            if(fields.get(i) != null)
            {
                curr++;
            }
        }

        if(curr == size)
        {
            return;
        }
        compact(curr);
    	}

    /**
     * Counts slots, empty ones included.
     */
    int getFieldCount()
    	{
        return fields.size();
    	}

    TotalField getFieldAt(int i)
    	{
        if(i >= fields.size() || i < 0)
            throw new IndexOutOfBoundsException();
        else
            return (TotalField)fields.get(i);
    	}

    CrossTabGrid getReport()
    	{
        return report;
    	}

    /**
     * Takes the column header of this node's level, where SectionNode takes the row header.
     * Because isRight returns true, sameAs compares levels with countBelow.
     */
    public GridHeader getStyle(GridSection object)
    	{
        return object.getColumn(getColumn());
    	}

    public boolean isRight()
    {
        return true;
    }

    Value evaluateTotal(ReportObject field)
        throws TotallerException
    	{
        // Evaluates only the entry in the last slot. At least one slot is asserted, and that slot
        // must hold an entry.
        int i = fields.size();
        CrystalAssert.check(i - 1 >= 0);
        return ((TotalField)fields.get(i-1)).evaluate(field);
    	}

    void resetAll()
        throws TotallerException
    	{
        if(fields == null)
        {
            return;
        }
        for(int i = 0; i < fields.size(); i++)
        {
            if(fields.get(i) != null)
            {
                ((TotalField)fields.get(i)).reset();
            }
        }

    	}

    }
