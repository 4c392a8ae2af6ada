/*
 * A ListIterator over a Fields list that yields only ISummaryField entries and skips all others.
 * The index is a position in the whole field list, not a count of summary fields, so nextIndex and
 * previousIndex report full-list positions, or -1 when no summary field remains. The add, remove
 * and set methods do nothing.
 */
package com.jalrolor.sdk.occa.report.data;

import java.util.ListIterator;

class SummaryFieldIterator
        implements ListIterator
{
    /**
     * A null list becomes an empty Fields, so size is 0 and nothing is yielded. Size is read once
     * here, so fields added to f later are not visited.
     */
    SummaryFieldIterator(int i, Fields f)
    {
        index = 0;
        size = 0;
        fields = new Fields();

        index = i;
        if (f != null)
        {
            fields = f;
        }
        size = fields.size();
    }


    public void add(Object o)
    {
    }

    public boolean hasNext()
    {
        // A negative start index fails the loop test at once, so it returns false.
        for (int i = index; i >= 0 && i < size; i++)
        {
            IField f = fields.getField(i);
            if (f instanceof ISummaryField)
            {
                return true;
            }
        }

        return false;
    }


    public boolean hasPrevious()
    {
        for (int i = index - 1; i >= 0; i--)
        {
            IField f = fields.getField(i);
            if (f instanceof ISummaryField)
            {
                return true;
            }
        }

        return false;
    }


    /**
     * At the end, returns null instead of throwing NoSuchElementException. For fields [A, S1, B,
     * S2] from index 0, the first call returns S1 and leaves the index at 2, and the second
     * returns S2 and leaves it at 4.
     */
    public Object next()
    {
        // the position advances past every field looked at, found or not
        while (index >= 0 && index < size)
        {
            IField f = fields.getField(index);
            index++;
            if (f instanceof ISummaryField)
            {
                return f;
            }
        }

        return null;
    }


    /**
     * For [A, S1, B, S2] at index 0 this returns 1, the position of S1 in the full list, without
     * moving the index.
     */
    public int nextIndex()
    {
        for (int i = index; i >= 0 && i < size; i++)
        {
            IField f = fields.getField(i);
            if (f instanceof ISummaryField)
            {
                return i;
            }
        }

        return -1;
    }


    /**
     * From index 4 in [A, S1, B, S2], this returns S2 and leaves the index at 3, so a following
     * next returns S2 again.
     */
    public Object previous()
    {
        // the position moves back past every field looked at, found or not
        while (index - 1 >= 0)
        {
            IField f = fields.getField(index - 1);
            index--;
            if (f instanceof ISummaryField)
            {
                return f;
            }
        }

        return null;
    }


    public int previousIndex()
    {
        for (int i = index - 1; i >= 0; i--)
        {
            IField f = fields.getField(i);
            if (f instanceof ISummaryField)
            {
                return i;
            }
        }

        return -1;
    }


    public void remove()
    {
    }


    public void set(Object obj)
    {
    }

    private int index;
    private int size;
    private Fields fields;
}
