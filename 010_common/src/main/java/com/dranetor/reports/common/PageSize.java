/*
 * Immutable width and height pair with value equality; ImageWrapper.getSize builds one in twips.
 * write and read handle width before height.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.records.BaseRecordException;
import com.dranetor.reports.common.records.RecordReader2;
import com.dranetor.reports.common.records.RecordWriter;

public class PageSize
{
    public static final PageSize ZERO = new PageSize(0, 0);

    public final int width;

    public final int height;

    public PageSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public boolean equals(Object other)
    {
        // A subclass instance never equals a PageSize.
        if ((other == null) || (getClass() != other.getClass()))
        {
            return false;
        }
        PageSize that = (PageSize)other;

        return (this.width == that.width) && (this.height == that.height);
    }

    public int hashCode()
    {
        // Consistent with equals, but sizes can collide: width 2 with height 3 gives 37, as does
        // width 0 with height 37.
        return 17 * this.width + this.height;
    }

    public String toString()
    {
        return new StringBuffer().append("TwipSize: width = ").append(this.width).append(", height = ").append(
            this.height).toString();
    }

    public int getWidth()
    {
        return this.width;
    }

    public int getHeight()
    {
        return this.height;
    }

    public void write(RecordWriter writer)
      throws ReportException, BaseRecordException
    {
        writer.writeFlags(this.width);
        writer.writeFlags(this.height);
    }

    public static PageSize read(RecordReader2 reader)
      throws ReportException, BaseRecordException
    {
        int width = reader.readVarInt();
        int height = reader.readVarInt();

        return new PageSize(width, height);
    }
}
