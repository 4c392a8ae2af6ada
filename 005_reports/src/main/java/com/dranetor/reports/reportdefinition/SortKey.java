package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

public class SortKey implements Comparable
{

    /**
     * The zero-based sort order.
     */
    private int sortOrder = 0;

    /**
     * The sort direction.
     */
    private SortDirection sortDirection
            = SortDirection.ascendingOrder;

    /**
     * Constructor
     */
    SortKey()
    {

    }

    /**
     * Constructor
     */
    SortKey(int sortOrder, SortDirection sortDirection)
    {
        this.sortOrder = sortOrder;
        this.sortDirection = sortDirection;
    }

    /**
     * Compare two instances of sort order
     *
     * @param   o   Object           I   the other SortKey to compare this one to
     */
    public int compareTo(Object o)
    {
        // Only the order is compared, not the direction. Zero-based orders are non-negative, so
        // the difference cannot overflow. Example: 2 against 5 gives -3, so this key sorts first.
        // A non-SortKey argument throws ClassCastException.
        return this.sortOrder - ((SortKey)o).sortOrder;
    }

    /**
     * Retrieve the zero-based sort order for this sort key
     *
     * @return  The zero-based sort order.
     */
    public int getSortOrder()
    {
        return this.sortOrder;
    }

    /**
     * Retrieve the sort direction for this sort key
     *
     * @return  The sort direction.
     */
    public SortDirection getSortDirection()
    {
        return this.sortDirection;
    }

    /**
     * Writes the base state of this object to the given output stream.
     *
     * @param stream The stream to write to.
     * @exception ReadException
     * @exception ReportException
     */
    void writeTo(ITslvOutputRecordArchive stream)
        throws ReportException,
            ReadException
    {
        stream.startRecord(202, 1792, 1);
        // The field order is the order as an int, then the direction as an enum; readFrom reads
        // them back the same way.
        stream.storeInt32(this.sortOrder);
        stream.storeEnum(this.sortDirection.value());
        stream.endRecord();
    }

    /**
     * Read <code>SortKey</code> from the given input stream.
     *
     * @param   stream  ITslvInputRecordArchive I   the stream to read from
     *
     * @return  the <code>SortKey</code> object
     *
     * @exception ReadException
     * @exception ReportException
     */
    static SortKey read(ITslvInputRecordArchive stream)
        throws ReportException,
            ReadException
    {
        // Starts from the defaults (order 0, default direction), which readFrom then overwrites.
        SortKey theNewSort = new SortKey();
        theNewSort.readFrom(stream);
        return theNewSort;
    }

    /**
     * Read <code>SortKey</code> from the given input stream.
     *
     * @param   stream ITslvInputRecordArchive I   the stream to read from
     *
     * @exception ReadException
     */
    void readFrom(ITslvInputRecordArchive stream)
        throws ReportException,
            ReadException
    {
        int tmpInt = -1;
        stream.loadRecord(202, 1792, 101);
        this.sortOrder = stream.loadInt32();
        tmpInt = stream.loadEnum();
        this.sortDirection = SortDirection.fromInt(tmpInt);
        stream.skipRestOfRecord();
    }

}
