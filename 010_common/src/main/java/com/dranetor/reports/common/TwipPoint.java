package com.dranetor.reports.common;

import com.dranetor.reports.common.records.BaseRecordException;
import com.dranetor.reports.common.records.RecordReader2;
import com.dranetor.reports.common.records.RecordWriter;

/**
 * Unit-friendly point.  Used for points in twip units.
 */
public final class TwipPoint 
{
    /** The TwipPoint at (0, 0) */
    public static final TwipPoint ORIGIN = new TwipPoint(0, 0);

    /** The x coordinate */
    public final int x;

    /** The y coordinate */
    public final int y;
    
    /**
     * Creates a point taking in x and y coordinates in twip units.
     * @param x
     * @param y
     */
    public TwipPoint(int x, int y) 
    {
        this.x = x;
        this.y = y;
    }
    
    /**
     * Compares exact classes; since the class is final, this matches an instanceof test.
     */
    public boolean equals(Object other)
    {
        if (other == null || getClass() != other.getClass())
            return false;
        TwipPoint b = (TwipPoint)other;
        return x == b.x && y == b.y;
    }
    
    public int hashCode()
    {
        // Equal points give equal hashes. Distinct points can collide, e.g. (1, 0) and (0, 17).
        return 17 * x + y;
    }
    
    /**
     * @return a String appropriate for diagnostic purposes.
     */
    public String toString() 
    {
        return "TwipPoint: x = " + x + ", y = " + y;
    }
    
    /**
     * Translates by a pageSize.
     * @param pageSize the offset to translate by
     * @return a new TwipPoint value
     */
    public TwipPoint translate(PageSize pageSize)
    {
        // Plain int addition, so overflow wraps without error.
        return new TwipPoint(x + pageSize.width, y + pageSize.height);
    }

    /**
     * Returns a new TwipPoint translated by the given values in twips.  If 0
     * is supplied in both dimensions, this is returned.
     * @return a new TwipPoint 
     */
    public TwipPoint translate(int dx, int dy)
    {
        // Returning this works because x and y are final; callers must not expect a distinct
        // instance.
        return dx == 0 && dy == 0 ? this : new TwipPoint(x + dx, y + dy);
    }

    /**
     * Returns a new TwipPoint translated by the given values in twips, only in
     * the x dimension.  If 0 is supplied, this is returned.
     * @return a new TwipPoint 
     */
    public TwipPoint translateX(int dx)
    {
        return dx == 0 ? this : new TwipPoint(x + dx, y);
    }

    /**
     * Returns a new TwipPoint translated by the given value in twips, only in
     * the y dimension.  If 0 is supplied, this is returned.
     * @return a new TwipPoint 
     */
    public TwipPoint translateY(int dy)
    {
        return dy == 0 ? this : new TwipPoint(x, y + dy);
    }

    /**
     * Writes a TwipPoint to RecordWriter
     * @param recordWriter
     */
    public void write(RecordWriter recordWriter) throws ReportException, BaseRecordException
    {
        // x first, then y; read must take them in the same order.
        recordWriter.writeFlags(x);
        recordWriter.writeFlags(y);
    }
    
    /**
     * Reads from a RecordReader and returns a TwipPoint.
     * @param recordReader
     * @return a new TwipPoint corresponding to the physical representation
     */
    public static TwipPoint read(RecordReader2 recordReader) throws ReportException, BaseRecordException
    {
        int x = recordReader.readVarInt();
        int y = recordReader.readVarInt();
        return new TwipPoint(x, y);
    }
}
