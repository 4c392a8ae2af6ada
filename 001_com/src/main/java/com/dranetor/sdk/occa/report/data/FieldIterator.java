/*
 * Walks a Fields collection but yields only the ISummaryField entries and skips every other field.
 * position is the index of the next field to examine; next and previous move it past each field
 * they scan, while hasNext, hasPrevious, nextIndex and previousIndex scan without moving it. add,
 * remove and set do nothing.
 */
package com.dranetor.sdk.occa.report.data;

import java.util.ListIterator;

class FieldIterator implements ListIterator
{
    FieldIterator(int startingIndex, Fields dataFields)
    {
        position = startingIndex;
        // With null input the default empty Fields is kept, so count is 0 and forward scans find
        // nothing.
        if (null != dataFields)
            fields = dataFields;
        count = fields.size();
    }

    public void add(Object o) { }

    public boolean hasNext()
    {
        for (int i = position; i >= 0 && i < count; ++i)
        {
            IField f = fields.getField(i);
            if (f instanceof ISummaryField)
                return true;
        }
        return false;
    }

    public boolean hasPrevious()
    {
        for (int i = position - 1; i >= 0; --i)
        {
            IField f = fields.getField(i);
            if (f instanceof ISummaryField)
                return true;
        }
        return false;
    }

    /**
     * Example: with fields [A, S1, B, S2] where only the S entries are summaries and position 0,
     * next scans A and S1, returns S1 and leaves position at 2. If no summary is found, position
     * ends at count and null is returned.
     */
    public Object next()
    {
        for (int i = position; i >= 0 && i < count; ++i)
        {
            IField f = fields.getField(i);
            
            // advance the current position regardless of field type
            ++position;
            
            if (f instanceof ISummaryField)
            {
                return f;
            }
        }
        return null;
    }

    /**
     * Returns -1 when no summary field lies at or after position.
     */
    public int nextIndex()
    {
        for (int i = position; i >= 0 && i < count; ++i)
        {
            IField f = fields.getField(i);
            if (f instanceof ISummaryField)
            {
                return i;
            }
        }
        return -1;
    }

    public Object previous()
    {
        for (int i = position - 1; i >= 0; --i)
        {
            IField f = fields.getField(i);
            
            // move the current position back to the previous item
            // regardless of the item's type
            --position;
            
            if (f instanceof ISummaryField)
            {
                return f;
            }
        }
        return null;
    }

    public int previousIndex()
    {
        for (int i = position - 1; i >= 0; --i)
        {
            IField f = fields.getField(i);
            if (f instanceof ISummaryField)
            {
                return i;
            }
        }
        return -1;
    }

    public void remove() { }

    public void set(Object o) { }

    private int position = 0, count = 0;
    private Fields fields = new Fields();

}
