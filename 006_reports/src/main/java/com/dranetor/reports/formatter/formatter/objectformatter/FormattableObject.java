package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.Utilities.Extent;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FileTable;

import java.awt.Graphics2D;
import java.util.List;

/**
 * A base interface for layout objects. Allows them to be sized,
 * laid out, rendered and encapsulated.
 */
interface FormattableObject
{
    /**
     * The default size of the object.
     */
    Extent getSize();

    /**
     * Performs layout for an object.
     */
    LayoutResult layout(Extent layoutWidth, List pendingAdvanced);

    /**
     * Sends draw calls to the Graphics2D for this object.
     */
    void draw(Graphics2D g, PrintState visitor) throws FormatException;

    /**
     * Determines the visibility of the object in the current drawing area.
     * @param g2d The Graphics context.
     * @return Returns true if the object is visible.
     */
    boolean isVisible(Graphics2D g2d);

    /**
     * Encapsulation will stream pre-laid out information into a record.
     */
    void encapsulate(FileTable fileTable,
                     ITslvOutputRecordArchive output)
        throws ArchiveException,
        EncapsulationException;


    /**
     * Prepares the object before it is encapsulated.
     */
    void prepareFormatting(FileTable fileTable)
            throws EncapsulationException;
    
}
