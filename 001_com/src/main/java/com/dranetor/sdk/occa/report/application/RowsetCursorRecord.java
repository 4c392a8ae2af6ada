/*
 * Shows a batch record as a read-only list, with an optional report path value inserted at a fixed
 * index. Because the cursor can swap the wrapped record and set the path behind the same object,
 * callers keep one reference. Lookups, size, search, copying and toString all go through get and
 * size, which apply the index shift. The overridden mutating methods throw
 * UnsupportedOperationException, and the XML hooks do nothing.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.Record;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * A wrapper Record that is used by RowsetCursor.  This way the cursorRecord
 * can be updated internally without the client having to know about it.
 */
public class RowsetCursorRecord extends com.dranetor.sdk.occa.report.data.Record
{
    /**
     * Starts as an empty Record so size and get work before the cursor supplies one.
     */
    private Record wrappedRecord = new Record();
    private String reportPath = null;
    /**
     * Once setReportPath sets this it is never cleared; reportPathIndex counts positions in the
     * combined view.
     */
    private boolean hasReportPath = false;
    private int reportPathIndex = -1;

    RowsetCursorRecord()
    {
        super();
    }

    public void add(int index, Object element)
    {
        throw new UnsupportedOperationException();
    }

    public boolean add(Object o)
    {
        throw new UnsupportedOperationException();
    }

    public boolean addAll(int index, Collection c)
    {
        throw new UnsupportedOperationException();
    }

    public void clear()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Defaults to a shallow copy; the result wraps a newly copied Record, not this instance's one.
     */
    public Object clone()
    {
        return clone(false);
    }

    public Object clone(boolean deep)
    {
        RowsetCursorRecord copy = new RowsetCursorRecord();
        copyTo(copy, deep);
        return copy;
    }

    /**
     * A non-null argument matches either a wrapped value or the report path value.
     */
    public boolean contains(Object o)
    {
        // A null argument matches a null report path only when the report path column is present.
        return wrappedRecord.contains(o) || (o == null ? (hasReportPath && reportPath == null) : o.equals(reportPath));
    }

    /**
     * Throws NullPointerException for null and ClassCastException for a destination that is not a
     * RowsetCursorRecord.
     */
    public void copyTo(Object destination, boolean deep)
    {
        if (destination == null)
        {
            throw new NullPointerException();
        }
        if (!(destination instanceof RowsetCursorRecord))
        {
            throw new ClassCastException();
        }

        RowsetCursorRecord copy = (RowsetCursorRecord)destination;
        // The wrapped record copies its values into a new record wrapped by the destination, then
        // the report path is set on it separately.
        Record rec = new Record();
        wrappedRecord.copyTo(rec, deep);
        copy.setRecord(rec);
        if (hasReportPath)
            copy.setReportPath(reportPathIndex, reportPath);
    }

    public Object createMember(String s, Attributes attributes, XMLSerializationContext context, Map map, boolean[] bools)
    {
        throw new UnsupportedOperationException();
    }

    public void endElement(String s, Map map)
    {
    }

    public void ensureCapacity(int minCapacity)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Compares the wrapped records and path values but not the path index or its presence;
     * hashCode uses the wrapped record alone, which stays consistent with this.
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;

        if (o instanceof RowsetCursorRecord)
        {
            RowsetCursorRecord rs = (RowsetCursorRecord)o;
            return wrappedRecord.equals(rs.wrappedRecord)
                    && (reportPath == null ? rs.reportPath == null : reportPath.equals(rs.reportPath));
        }
        return false;
    }

    public int hashCode()
    {
        return wrappedRecord.hashCode();
    }

    /**
     * Indices past the path slot shift down by one. Example: with the path at index 2 and wrapped
     * [a, b, c], get(2) returns the path and get(3) returns c.
     */
    public Object get(int index)
    {
        if (!hasReportPath || (index < reportPathIndex))
        {
            return wrappedRecord.get(index);
        }
        if (index == reportPathIndex)
        {
            return reportPath;
        }
        return wrappedRecord.get(index-1);
    }

    protected int recordSize()
    {
        return size();
    }

    public Object getValue(int index)
    {
        // Only the upper bound is checked, against the combined size that counts the path slot.
        if (index >= size())
        {
            throw new IndexOutOfBoundsException();
        }

        return get(index);
    }

    /**
     * Ignores the report path value.
     */
    public boolean hasContent(Object o)
    {
        return wrappedRecord.hasContent(o);
    }

    public int indexOf(Object o)
    {
        return indexFrom(o, 0);
    }

    /**
     * Scans through get, so the report path is found at its shifted position.
     */
    private int indexFrom(Object o, int from)
    {
        int index = -1;
        int sz = size();

        for (int i=from; i<sz; i++)
        {
            // A null element matches only a null argument.
            if (get(i) == null ? o == null : get(i).equals(o))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    public void insertElementAt(Object obj, int index)
    {
        throw new UnsupportedOperationException();
    }

    public boolean isEmpty()
    {
        // Empty only if there is no wrapped content and no report path column.
        return wrappedRecord.isEmpty() && !hasReportPath;
    }

    public Iterator iterator()
    {
        throw new UnsupportedOperationException();
    }

    public int lastIndexOf(Object o)
    {
        return lastIndexFrom(o, size()-1);
    }

    private int lastIndexFrom(Object o, int from)
    {
        int index = -1;
        int sz = size();

        // The i>=0 bound stops at index 0, and for an empty record, where from is -1, the loop
        // never runs.
        for (int i=from; i<sz && i>=0; i--)
        {
            if (get(i) == null ? o == null : get(i).equals(o))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    public ListIterator listIterator()
    {
        throw new UnsupportedOperationException();
    }

    public ListIterator listIterator(int index)
    {
        throw new UnsupportedOperationException();
    }

    public void readElement(String rootNode, String s1, Attributes attributes, Map map)
    {
    }

    public Object remove(int index)
    {
        throw new UnsupportedOperationException();
    }

    protected void removeRange(int fromIndex, int toIndex)
    {
        throw new UnsupportedOperationException();
    }

    public void save(XMLWriter out, XMLSerializationContext context) throws IOException
    {
    }

    public void save(XMLWriter out, String rootNode, XMLSerializationContext context) throws IOException
    {
    }

    public void saveContents(XMLWriter out, XMLSerializationContext context) throws IOException
    {
    }

    public Object set(int index, Object element)
    {
        throw new UnsupportedOperationException();
    }

    public void setRecord(Record rec)
    {
        //patch in wrapped record to reflect the current state of the inner batch
        this.wrappedRecord = rec;
    }

    /**
     * The index is the position the special field had in the full metadata.
     */
    public void setReportPath(int index, String path)
    {
        this.reportPath = path;
        this.hasReportPath = true;
        this.reportPathIndex = index;
    }

    public void setSize(int newSize)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Example: three wrapped values plus a report path give size 4.
     */
    public int size()
    {
        int sz = wrappedRecord.size();
        if (hasReportPath)
        {
            sz++;
        }
        return sz;
    }

    public void startElement(String rootNode, Map map, Attributes attributes)
    {
    }

    public Object[] toArray()
    {
        throw new UnsupportedOperationException();
    }

    public Object[] toArray(Object[] a)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Built through get, so the path value appears at its index and null elements print as null.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer("[");
        int sz = size();
        for (int i=0; i<sz; i++)
        {
            if (i>0)
            {
                buf.append(", ");
            }
            buf.append(get(i));
        }
        buf.append("]");
        return buf.toString();
    }

    public void trimToSize()
    {
        throw new UnsupportedOperationException();
    }

}
