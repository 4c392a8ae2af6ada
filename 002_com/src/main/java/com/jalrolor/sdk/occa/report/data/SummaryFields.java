/*
 * Presents a list view over a shared result-field list: it stores no entries itself, and reads,
 * inserts, replacements and removals by position are translated to the backing Fields list.
 * Positions are counted by walking a SummaryFieldsIterator over that list, and findMasterIndex
 * converts such a position into an index in the backing list. Count-based calls such as size, get
 * and indexOf walk the list again on each call, so their cost grows with the whole result list.
 * The search methods compare entries with SummaryField.hasContent, so they match by content.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;

public class SummaryFields extends Fields
{
    /**
     * The backing list. Both constructors and setResultFields store the reference as given, so
     * this view and every other holder see the same changes. It stays null after the no-argument
     * constructor until setResultFields is called, and only remove(Object) and removeAll check for
     * null.
     */
    private Fields m_ResultFields = null;

    SummaryFields()
    {
    }

    SummaryFields(Fields allFields)
    {
        this.m_ResultFields = allFields;
    }

    /**
     * Inserts before the entry at that summary position. An index equal to size() has no backing
     * position, so it throws IndexOutOfBoundsException instead of appending.
     */
    public void add(int index, Object element)
    {
        int masterIndex = this.findMasterIndex(index);
        if(masterIndex < 0)
        {
            throw new IndexOutOfBoundsException();
        }
        else
        {
            this.m_ResultFields.add(masterIndex, element);
        }
    }

    /**
     * Appends at the end of the backing list, after every existing entry.
     */
    public boolean add(Object element)
    {
        return this.m_ResultFields.add(element);
    }

    public boolean addAll(int index, Collection c)
    {
        int masterIndex = this.findMasterIndex(index);
        if(masterIndex < 0)
        {
            throw new IndexOutOfBoundsException();
        }
        else
        {
            return this.m_ResultFields.addAll(masterIndex, c);
        }
    }

    public boolean addAll(Collection c)
    {
        return this.m_ResultFields.addAll(c);
    }

    public void clear()
    {
        int masterIndex;
        // Walks backward from the end and removes each entry by its backing index; going backward
        // means a removal never shifts the positions of entries not yet visited.
        for(SummaryFieldsIterator iter = new SummaryFieldsIterator(this.m_ResultFields.size(), this.m_ResultFields); iter.hasPrevious(); this.m_ResultFields.remove(masterIndex))
        {
            masterIndex = iter.previousIndex();
            iter.previous();
        }

    }

    /**
     * Always deep-clones the backing list, whatever deep is, and wraps the copy in a new view.
     */
    public Object clone(boolean deep)
    {
        Fields temp = (Fields)this.m_ResultFields.clone(true);
        return new SummaryFields(temp);
    }

    public boolean contains(Object o)
    {
        return this.indexOf(o) >= 0;
    }

    public boolean containsAll(Collection c)
    {
        for(Object o : c)
        {
            if(!this.contains(o))
            {
                return false;
            }
        }

        return true;
    }

    public void copyTo(Object where, boolean deep)
    {
        if(where == null)
        {
            throw new NullPointerException();
        }
        else if(!(where instanceof SummaryFields))
        {
            throw new ClassCastException();
        }
        else
        {
            SummaryFields fields = (SummaryFields)where;
            // A deep copy gives the target its own cloned backing list; a shallow copy makes the
            // target share this view's list.
            if(deep)
            {
                fields.setResultFields((Fields)this.m_ResultFields.clone(true));
            }
            else
            {
                fields.setResultFields(this.m_ResultFields);
            }

        }
    }

    /**
     * Returns the summary position, not the backing index, of the first entry whose name in the
     * given display type matches case-insensitively; entries with a null name never match.
     */
    public int find(String fieldName, FieldDisplayNameType displayName, Locale loc)
    {
        int i = -1;
        SummaryFieldsIterator iter = new SummaryFieldsIterator(0, this.m_ResultFields);

        while(iter.hasNext())
        {
            IField field = (IField)iter.next();
            ++i;
            String name = field.getDisplayName(displayName, loc);
            if(name != null && name.equalsIgnoreCase(fieldName))
            {
                return i;
            }
        }

        return -1;
    }

    // Maps an index among the summary fields to its index in the result fields.
    private int findMasterIndex(int index)
    {
        if(index < 0)
        {
            return -1;
        }
        else
        {
            // Steps past index entries and returns the backing-list position of the next one; for
            // example, index 2 skips two entries and returns nextIndex for the third. Running out
            // of entries first gives -1, as does a negative index.
            int i = -1;
            SummaryFieldsIterator iter = new SummaryFieldsIterator(0, this.m_ResultFields);

            while(iter.hasNext())
            {
                int mIndex = iter.nextIndex();
                switch(index)
                {
                case 0:
                    return mIndex;
                default:
                    iter.next();
                    --index;
                }
            }

            return -1;
        }
    }

    public Object get(int index)
    {
        int masterIndex = this.findMasterIndex(index);
        if(masterIndex < 0)
        {
            throw new IndexOutOfBoundsException();
        }
        else
        {
            return this.m_ResultFields.get(masterIndex);
        }
    }

    public IField getField(int index)
    {
        // The cast means a non-summary entry at that position throws ClassCastException.
        return (SummaryField)this.get(index);
    }

    public boolean hasContent(Object where)
    {
        if(where == null)
        {
            return false;
        }
        else if(!(where instanceof SummaryFields))
        {
            return false;
        }
        else
        {
            SummaryFields otherFields = (SummaryFields)where;
            // Compares the whole backing lists rather than only the entries this view yields.
            if(!CloneUtil.hasContent(this.m_ResultFields, otherFields.m_ResultFields))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    /**
     * Matches with SummaryField.hasContent, so a copy with equal content is found; the result is a
     * summary position.
     */
    public int indexOf(Object o)
    {
        int i = -1;
        SummaryFieldsIterator iter = new SummaryFieldsIterator(0, this.m_ResultFields);

        do
        {
            if(!iter.hasNext())
            {
                return -1;
            }

            i++;
            SummaryField fld = (SummaryField)iter.next();
            if(fld.hasContent(o))
            {
                return i;
            }
        }
        while(true);
    }

    /**
     * masterStart is compared with the summary position counter i, so entries before that summary
     * position are skipped; the result is also a summary position.
     */
    public int indexOf(Object o, int masterStart)
    {
        int i = -1;
        SummaryFieldsIterator iter = new SummaryFieldsIterator(0, this.m_ResultFields);

        do
        {
            if(iter.hasNext())
            {
                ++i;
                SummaryField fld = (SummaryField)iter.next();
                if(i < masterStart)
                {
                    continue;
                }

                if(fld.hasContent(o))
                {
                    return i;
                }
                continue;
            }

            return -1;
        }
        while(true);
    }

    public boolean isEmpty()
    {
        SummaryFieldsIterator iter = new SummaryFieldsIterator(0, this.m_ResultFields);
        return !iter.hasNext();
    }

    public Iterator iterator()
    {
        return new SummaryFieldsIterator(0, this.m_ResultFields);
    }

    /**
     * Scans every entry and keeps the last matching summary position, or -1 if nothing matches.
     */
    public int lastIndexOf(Object o)
    {
        int i = -1;
        int in = -1;
        SummaryFieldsIterator iter = new SummaryFieldsIterator(0, this.m_ResultFields);

        do
        {
            if(!iter.hasNext())
            {
                return in;
            }

            ++i;
            SummaryField fld = (SummaryField)iter.next();
            if(fld.hasContent(o))
            {
                in = i;
            }
        }
        while(true);
    }

    public ListIterator listIterator()
    {
        return new SummaryFieldsIterator(0, this.m_ResultFields);
    }

    public ListIterator listIterator(int externIndex)
    {
        // The returned iterator starts at the backing index for that summary position; an index
        // equal to size() throws.
        int index = this.findMasterIndex(externIndex);
        if(index < 0)
        {
            throw new IndexOutOfBoundsException();
        }
        else
        {
            return new SummaryFieldsIterator(index, this.m_ResultFields);
        }
    }

    public Object remove(int index)
    {
        int masterIndex = this.findMasterIndex(index);
        if(masterIndex < 0)
        {
            throw new IndexOutOfBoundsException();
        }
        else
        {
            return this.m_ResultFields.remove(masterIndex);
        }
    }

    public boolean remove(Object o)
    {
        // Removes through the backing list directly, with no position mapping; a null backing list
        // gives false.
        return this.m_ResultFields != null?this.m_ResultFields.remove(o):false;
    }

    public boolean removeAll(Collection c)
    {
        return this.m_ResultFields != null?this.m_ResultFields.removeAll(c):false;
    }

    public boolean retainAll(Collection c)
    {
        // Leaves the list unchanged and always reports false.
        return false;
    }

    public Object set(int index, Object element)
    {
        int masterIndex = this.findMasterIndex(index);
        if(masterIndex < 0)
        {
            throw new IndexOutOfBoundsException();
        }
        else
        {
            return this.m_ResultFields.set(masterIndex, element);
        }
    }

    void setResultFields(Fields allFields)
    {
        this.m_ResultFields = allFields;
    }

    public int size()
    {
        SummaryFieldsIterator iter = new SummaryFieldsIterator(0, this.m_ResultFields);

        int i;
        // Counts entries until next() returns null, so the count depends on the iterator returning
        // null after the last entry rather than throwing.
        for(i = 0; iter.next() != null; ++i)
        {
            ;
        }

        return i;
    }

    public Object[] toArray()
    {
        Object[] a = new Object[this.size()];
        int i = 0;
        SummaryFieldsIterator iter = new SummaryFieldsIterator(0, this.m_ResultFields);

        while(iter.hasNext())
        {
            a[i] = iter.next();
            ++i;
        }

        return a;
    }

    public Object[] toArray(Object[] a)
    {
        // Follows the Collection contract: an array that is too small is replaced by a new one
        // with the same component type, and a larger one gets null right after the last entry.
        int asize = this.size();
        int i = 0;
        if(a.length < asize)
        {
            a = (Object[])((Object[])Array.newInstance(a.getClass().getComponentType(), asize));
        }

        SummaryFieldsIterator iter = new SummaryFieldsIterator(0, this.m_ResultFields);

        // The loop runs exactly size() times, so it relies on size and this iterator counting the
        // same entries.
        while(i < asize)
        {
            a[i] = iter.next();
            ++i;
        }

        if(a.length > asize)
        {
            a[asize] = null;
        }

        return a;
    }
}
