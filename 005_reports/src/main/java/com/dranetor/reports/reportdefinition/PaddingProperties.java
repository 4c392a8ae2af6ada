package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

/**
 * This class specifies some padding properties for an object source.
 *
 */
class PaddingProperties extends ReportElement
{
    private int horizontalPadding = 0;
    private int verticalPadding = 0;
    private ObjectSource root = null;

    /**
     * Private constructor; instances are created by the static
     * readFormat method.
     */
    private PaddingProperties()
    {
    }

    /**
     * This method always returns true.
     */
    boolean isReadOnly()
    {
        return true;
    }

    /**
     * set layout info on this class.
     */
    void setLayoutInfo(ObjectSource aRoot)
    {
        root = aRoot;
    }

    /**
     * return layout info on this class.
     */
    ObjectSource getLayoutInfo()
    {
        return root;
    }

    /**
     * set format info in a class.
     */
    void setFormatInfo(ScreenPoint p)
    {
        // x becomes the horizontal padding and y the vertical.
        horizontalPadding = p.x;
        verticalPadding = p.y;
    }

    /**
     * write the format to a ITslvOutputRecordArchive.
     * @param stream
     * @exception ReportException
     * @exception ReadException
     */
    void writeFormat(ITslvOutputRecordArchive stream)
        throws ReportException,
            ReadException
    {
            // The same two distances in the same order are read back by readFrom.
            stream.startRecord(331, 1792, 1);
            stream.writeDistance(horizontalPadding);
            stream.writeDistance(verticalPadding);
            stream.endRecord();
    }

    /**
     * This method reads the padding values from the
     * stream.
     */
    void readFrom(ITslvInputRecordArchive stream)
        throws ReportException, ReadException
    {
        // No record header is read here, so the caller must already have read it; this method
        // reads the two distances and closes the record.
        horizontalPadding = stream.readDistance();
        verticalPadding = stream.readDistance();
        // ensure the padding values are not negative
        if (horizontalPadding < 0)
        {
            // Clamping happens only on read. setFormatInfo stores negative values as given, and
            // writeFormat writes them.
            horizontalPadding = 0;
        }

        if (verticalPadding < 0)
        {
            verticalPadding = 0;
        }
        stream.skipRestOfRecord();
    }

    /**
     * This method creates a new instance of PaddingProperties class
     * and reads it from the stream.
     * @param stream
     * @exception ReportException
     * @exception ReadException
     */
    static ReportElement readFormat(ITslvInputRecordArchive stream)
            throws ReportException, ReadException
    {
        // Instances are created only here, since the constructor is private. Root stays null until
        // setLayoutInfo is called.
        PaddingProperties paddingProperties = new PaddingProperties();
        paddingProperties.readFrom(stream);
        return paddingProperties;
    }

}
