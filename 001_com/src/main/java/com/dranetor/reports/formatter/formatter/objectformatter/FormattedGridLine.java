package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.LineInGridType;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;

public class FormattedGridLine
{

    /** The grid object to which this line belongs. */
    private FormattedGridObject gridObject;

    /** The starting position of this line, in twips. */
    private TwipPoint start;

    /** The ending position of this line, in twips. */
    private TwipPoint end;

    /** The type of the border represented by this line. */
    private LineInGridType borderType;

    /**
     * Creates a new grid line.
     * @param aGridObject
     *         the grid object to which this line belongs
     * @param aStart
     *         the starting point of the line
     * @param anEnd
     *          the ending point of this line
     * @param aBorderType
     *          the type of the border for the line
     */
    FormattedGridLine(FormattedGridObject aGridObject, TwipPoint aStart,
            TwipPoint anEnd, LineInGridType aBorderType)
    {
        gridObject = aGridObject;
        start = aStart;
        end = anEnd;
        borderType = aBorderType;
    }

    public LineStyle getLineStyle()
    {
        return ((GridObject)gridObject.getReportObject()).getFormattingOptions().getLineStyle(borderType);
    }

    public Color getColor()
    {
        return ((GridObject)gridObject.getReportObject()).getFormattingOptions().getLineColor(borderType);
    }

    public TwipPoint getStart()
    {
        return start;
    }

    public TwipPoint getEnd()
    {
        return end;
    }

    public void setEnd(TwipPoint anEnd)
    {
        end = anEnd;
    }

    /**
     * Encapsulates the line into a record of the archive.
     * @param someInfo
     *            information needed for encapsulation
     * @param anArchive
     *            the archive to write to
     * @throws EncapsulationException
     * @throws ArchiveException
     */
    public void encapsulate(EncapsulationInfo someInfo, ITslvOutputRecordArchive anArchive)
    throws EncapsulationException, ArchiveException
    {
        // START OF LINE IN GRID DATA
        final int llLineInGridID = 88;
        // Record id and type code are fixed values; startRecord and endRecord must stay paired
        // around the record body.
        final int llLineInGridTC = 1360;
        anArchive.startRecord(llLineInGridID, llLineInGridTC, 1);
        // The start and end points of the line
        TwipSize pageSize = someInfo.getPageSize();
        // Both endpoints are shifted by the page size before storing, as
        // FormattedGridGroup.encapsulate does for its position.
        TwipPoint tpStart = this.start.addOffset(pageSize);
        TwipPoint tpEnd = this.end.addOffset(pageSize);
        try
        {
            tpStart.store(anArchive);
            tpEnd.store(anArchive);
        }
        catch (SaveLoadException e)
        {
            FormatExceptionLogger.logException(e);
            throw new EncapsulationException("JRC00002172", "", e);
        }

        // The line options go in as an index into the options table in someInfo, written
        // compressed as 16 bits, not as the options themselves.
        int optIndex = someInfo.getLineOptionIndex(((GridObject)gridObject.getReportObject()).getFormattingOptions().getObjectOptions(borderType));
        anArchive.storeInt16Compressed(optIndex);
        // END OF LINE IN GRID DATA
        anArchive.endRecord();
    }

}
