/*
 * Presents a wrapped Record plus one optional extra column, a report path string, as a single
 * read-only row. Size, search, equality and string form all go through get, which splices the
 * report path in at reportPathIndex and moves the wrapped values after it up by one position.
 * Mutating list operations and XML member creation throw UnsupportedOperationException. Content is
 * changed through setRecord and setReportPath, and copies are made through copyTo, which gives the
 * target its own Record copy.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.Record;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import org.xml.sax.Attributes;

public class RowsetCursorRecord extends Record {

    /**
     * Starts as an empty Record, so size, get and contains work before setRecord is called.
     */
    private Record record = new Record();

    private String reportPath = null;

    /**
     * A separate flag is needed because a null reportPath is a legal column value: the column
     * exists whenever this is true, even if the path itself is null.
     */
    private boolean hasReportPath = false;

    /**
     * Position of the report path column in the combined row; it stays -1 until setReportPath sets
     * it and is only read when hasReportPath is true.
     */
    private int reportPathIndex = -1;

    RowsetCursorRecord() {
    }

    public void setRecord(Record record) {
        this.record = record;
    }

    public void setSize(int newLength) {
        throw new UnsupportedOperationException();
    }

    /**
     * The report path counts as one extra column, so a wrapped record of 3 values gives a size of
     * 4 once a path is set.
     */
    public int size() {
        int count = this.record.size();
        if (this.hasReportPath) {
            count++;
        }
        return count;
    }

    /**
     * Reports the same count as size, so the report path column is included.
     */
    @Override
    protected int getItemCount() {
        return size();
    }

    public boolean isEmpty() {
        // Empty only if there is no wrapped content and no report path column.
        return this.record.isEmpty() && !this.hasReportPath;
    }

    public boolean contains(Object o) {
        // A null argument matches a null report path only when the report path column is present.
        return this.record.contains(o) || (o == null ? (this.hasReportPath && this.reportPath == null) : o.equals(this.reportPath));
    }

    public Iterator iterator() {
        throw new UnsupportedOperationException();
    }

    public Object[] toArray() {
        throw new UnsupportedOperationException();
    }

    public Object[] toArray(Object[] a) {
        throw new UnsupportedOperationException();
    }

    public boolean add(Object o) {
        throw new UnsupportedOperationException();
    }

    public boolean addAll(int index, Collection c) {
        throw new UnsupportedOperationException();
    }

    public void ensureCapacity(int capacity) {
        throw new UnsupportedOperationException();
    }

    public void trimToSize() {
        throw new UnsupportedOperationException();
    }

    public void clear() {
        throw new UnsupportedOperationException();
    }

    /**
     * Two instances are equal when their wrapped records are equal and their report paths are both
     * null or equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof RowsetCursorRecord) {
            RowsetCursorRecord other = (RowsetCursorRecord) o;
            return this.record.equals(other.record)
                    && (this.reportPath == null ? other.reportPath == null : this.reportPath.equals(other.reportPath));
        }
        return false;
    }

    /**
     * Uses only the wrapped record, which keeps equal instances hashing alike, because equals
     * always requires equal wrapped records.
     */
    public int hashCode() {
        return this.record.hashCode();
    }

    public Object get(int index) {
        // The report path sits at reportPathIndex; the record's values after it shift by one.
        if (this.hasReportPath && index >= this.reportPathIndex) {
            // Example with reportPathIndex 2 and wrapped values [a, b, c]: get(0) is a, get(1) is
            // b, get(2) is the path and get(3) is c.
            if (index == this.reportPathIndex) {
                return this.reportPath;
            }
            return this.record.get(index - 1);
        }
        return this.record.get(index);
    }

    public Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    protected void removeRange(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException();
    }

    public ListIterator listIterator() {
        throw new UnsupportedOperationException();
    }

    public ListIterator listIterator(int index) {
        throw new UnsupportedOperationException();
    }

    public Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    public void add(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a combined position, so a match on the report path is reported at reportPathIndex
     * rather than at a wrapped index.
     */
    public int indexOf(Object obj) {
        return indexOfFrom(obj, 0);
    }

    /**
     * This is a linear search through get, so the report path is found too. A null value matches
     * only a null argument.
     */
    private int indexOfFrom(Object obj, int start) {
        int index = -1;
        int last = size();
        for (int ii = start; ii < last; ii++) {
            Object curObj = get(ii);
            if (curObj == null ? obj == null : curObj.equals(obj)) {
                index = ii;
                break;
            }
        }
        return index;
    }

    /**
     * Scans backwards from the last combined position. On an empty row the start is -1, so the
     * loop never runs and the result is -1.
     */
    public int lastIndexOf(Object obj) {
        return lastIndexOfFrom(obj, size() - 1);
    }

    private int lastIndexOfFrom(Object obj, int start) {
        int index = -1;
        int end = size();
        // The ii < end bound stops a start past the row from reading out of range.
        for (int ii = start; ii >= 0 && ii < end; ii--) {
            Object curObj = get(ii);
            if (curObj == null ? obj == null : curObj.equals(obj)) {
                index = ii;
                break;
            }
        }
        return index;
    }

    public void save(XMLWriter writer, XMLSerializationContext ctx) throws IOException {
    }

    public void save(XMLWriter writer, String sName, XMLSerializationContext ctx) throws IOException {
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext ctx) throws IOException {
    }

    public void startElement(String fullTagName, Map indexMap, Attributes attrList) {
    }

    public void readElement(String fullTagName, String data, Attributes attrList, Map indexMap) {
    }

    public void endElement(String tagName, Map indexMap) {
    }

    public Object createMember(String name, Attributes attrList, XMLSerializationContext ctx, Map indexMap, boolean[] found) {
        throw new UnsupportedOperationException();
    }

    /**
     * Delegates wholly to the wrapped record; the report path is not counted as content.
     */
    public boolean hasContent(Object owner) {
        return this.record.hasContent(owner);
    }

    public Object clone() {
        return clone(false);
    }

    /**
     * The new row starts without a report path and gets one through copyTo only if this row has
     * one.
     */
    public Object clone(boolean refresh) {
        RowsetCursorRecord newRecord = new RowsetCursorRecord();
        copyTo(newRecord, refresh);
        return newRecord;
    }

    /**
     * Rejects null with NullPointerException and any other class with ClassCastException before
     * the target is touched.
     */
    public void copyTo(Object newObj, boolean refresh) {
        if (newObj == null) {
            throw new NullPointerException();
        }
        if (!(newObj instanceof RowsetCursorRecord)) {
            throw new ClassCastException();
        }
        RowsetCursorRecord newRecord = (RowsetCursorRecord) newObj;
        // The target receives a fresh Record filled by copyTo instead of this row's instance, so
        // the two rows do not share one Record object.
        Record rec = new Record();
        this.record.copyTo(rec, refresh);
        newRecord.setRecord(rec);
        if (this.hasReportPath) {
            newRecord.setReportPath(this.reportPathIndex, this.reportPath);
        }
    }

    public void insertElementAt(Object obj, int index) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws IndexOutOfBoundsException when index is at or past the combined size, report path
     * included.
     */
    public Object getValue(int index) {
        if (index >= size()) {
            throw new IndexOutOfBoundsException();
        }
        return get(index);
    }

    /**
     * There is a single path slot, so a second call replaces both the path and its position. A
     * null path is allowed and still adds the column.
     */
    public void setReportPath(int index, String reportPath) {
        this.reportPath = reportPath;
        this.hasReportPath = true;
        this.reportPathIndex = index;
    }

    /**
     * Lists the values in combined order, so the report path appears at its position; a null value
     * prints as null.
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder("[");
        int size = size();
        for (int ii = 0; ii < size; ii++) {
            if (ii > 0) {
                buffer.append(", ");
            }
            Object obj = get(ii);
            buffer.append(obj);
        }
        buffer.append("]");
        return buffer.toString();
    }
}
