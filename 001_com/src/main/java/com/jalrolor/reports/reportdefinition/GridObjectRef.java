package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * A GridObjectRef is a PositionHolder that tracks the position of an object in
 * the Grid section. In this location, we keep it saved as an offset relative
 * to the top left corner of the referenced GridObject.
 *
 */
final class GridObjectRef extends PositionHolder
{
    //cached data of GridObject at run-time
    private GridObject gridObject = null;
    private int offsetX = 0;
    private int offsetY = 0;
    private TwipPoint cachedPosition = TwipPoint.ORIGIN;
    private boolean isAbsolute = true;

    /**
     * Used only by readFromArchive; gridObject stays null until setGridObject is called, and
     * getSection, setPoint and writeToArchive need it.
     */
    private GridObjectRef ()
    {
    }

    /**
     * A null point leaves the offset at (0,0), so the position starts at the grid object's
     * top-left.
     */
    GridObjectRef (GridObject refObj, TwipPoint point)
    {
        gridObject = refObj;
        if (point != null)
        {
            offsetX = point.x;
            offsetY = point.y;
        }
    }

    /**
     * After this call, setPoint stores incoming points as raw offsets and writeToArchive writes
     * the offset record instead of the absolute point.
     */
    void setAbsolute()
    {
        isAbsolute = false;
    }

    /**
     * Return true, indicating that this is grid-based position
     * @return true
     */
    boolean isGridBased ()
    {
        return true;
    }

    /**
     * Returns the section of the referenced GridObject.
     * @return gridObject.getSection()
     */
    Section getSection ()
    {
        return gridObject.getSection();
    }

    /**
     * Deliberately ignored so the section always follows the referenced grid object.
     */
    void setSection (Section section)
    {
        // setting the section is not supported; it is taken from the GridObject
    }

    void setPoint (TwipPoint point)
    {
        if (point != null)
        {
            // Converts an absolute point to an offset from the grid object's top-left, e.g. point
            // (150,300) with top-left (100,200) stores offset (50,100).
            if (isAbsolute) {
            TwipPoint pt = point;
            offsetX = pt.x - gridObject.getPosition().x;
            offsetY = pt.y - gridObject.getPosition().y;
            }
            else {
                offsetX = point.x;
                offsetY = point.y;
            }
        }
    }


    /**
     * The getPoint override gets the top left of the GridObject and adds
     * the stored offset.
     * @return Returns the top-left of this object's position.
     */
    TwipPoint getPoint()
    {
        // With no grid object, the offset alone is the position.
        TwipPoint upperLeftPoint = TwipPoint.ORIGIN;
        if (gridObject != null) {
            upperLeftPoint = gridObject.getPosition();
        }
        // The cached instance is reused while top-left plus offset is unchanged, e.g. top-left
        // (100,200) and offset (10,20) give (110,220).
        if ((cachedPosition.x != (upperLeftPoint.x + offsetX)) || (cachedPosition.y != (upperLeftPoint.y + offsetY))) {
            cachedPosition = new TwipPoint (upperLeftPoint.x + offsetX,
                    upperLeftPoint.y + offsetY);
        }
        return cachedPosition;
    }

    /**
     * @see PositionHolder#getEffectivePoint() 
     */
    TwipPoint getEffectivePoint ()
    {
        // Returns the raw offset as a new point, not the absolute position.
        return new TwipPoint(offsetX, offsetY);
    }
    
    void copyFrom (PositionHolder posInfo)
    {
        // A section-based source holds an absolute point, so absolute mode is forced for it to be
        // turned into an offset.
        if ( posInfo instanceof SectionPosition ) {
            isAbsolute = true;
        }
        else {
            CrystalAssert.assertWithMessage(
                        (posInfo instanceof GridObjectRef),
                        "Unexpected type of ContainerRef");
        }
        setPoint(posInfo.getPoint());
    }

    GridObject getGridObject () {
        return gridObject;
    }

    void setGridObject (GridObject gridObject) {
        this.gridObject = gridObject;
    }
    void writeToArchive (ITslvOutputRecordArchive outArchive) 
            throws SaveLoadException, ArchiveException 
    {
        // Absolute mode saves the point as top-left plus offset, the reverse of setPoint.
        if ( isAbsolute ) {
            outArchive.writeRecordInfo (190, 1792, 1);
            outArchive.writeId (offsetX + gridObject.getPosition().x); // x
            outArchive.writeId (offsetY + gridObject.getPosition().y); // y
        }
        else {
            outArchive.writeRecordInfo (330, 1792, 1);
            outArchive.writeId (offsetX); // x
            outArchive.writeId (offsetY); // y
        }
        
        outArchive.endRecord();
    }

    void load (ITslvInputRecordArchive inArchive)
        throws SaveLoadException, ArchiveException
    {
        offsetX = inArchive.readTag ();   // x
        offsetY = inArchive.readTag ();   // y
        // Negative offsets read from the archive are clamped to 0; the mode stays at its default,
        // absolute.
        if (offsetX < 0)
            offsetX = 0;
        if (offsetY < 0)
            offsetY = 0;
        inArchive.endRecord ();
    }

    /**
      * create a grid object reference from the Report Architecture record
      * @param inArchive archive to read from
      * @return PositionHolder from the archive
      */
    static PositionHolder readFromArchive (ITslvInputRecordArchive inArchive)
          throws SaveLoadException, ArchiveException
    {
       GridObjectRef posHolder = new GridObjectRef ();
       posHolder.load (inArchive);

       return (posHolder);
    }
}
