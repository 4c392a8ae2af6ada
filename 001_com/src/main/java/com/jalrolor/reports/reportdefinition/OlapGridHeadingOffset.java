package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * A relative position holder for an OlapGridSectionHeadingObject
 */
class OlapGridHeadingOffset extends PositionHolder
{
    // A reference to the Heading that made this offset
    private OlapGridSectionHeadingObject heading = null;
    
    /**
     * The offset is relative to the owning grid's position. getPoint adds the grid position, and
     * getEffectivePoint returns the offset unchanged.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    
    //Cache the point retrieval
    private TwipPoint cachedPoint = TwipPoint.ORIGIN;
    
    /**
     * Private default constructor
     *
     */
    private OlapGridHeadingOffset()
    {
        //nothing
    }
    
    /**
     * Constructor specifying offset values
     * @param heading the heading bound to this offset
     * @param offset the position where this is offset
     */
    OlapGridHeadingOffset(OlapGridSectionHeadingObject heading, TwipPoint offset)
    {
        this.heading = heading;
        
        if (offset != null)
        {
            this.offsetX = offset.x;
            this.offsetY = offset.y;   
        }
    }
    
    /**
     * Returns whether this is linked.
     */
    @Override
    boolean isLinked()
    {
        return true;
    }
    
    //
    // The following is implementation of PositionHolder
    //
    
    
    @Override
    void setSection(Section section)
    {
        //This is done through the parent Olap Grid
    }
    
    @Override
    Section getSection()
    {
        // The section comes from the grid, so it is null while no heading or grid is attached.
        GridObject go = getGridObject();
        
        if (go != null)
        {
            return go.getSection();
        }
        
        return null;
    }
    
    
    @Override
    void setPoint(TwipPoint point)
    {
        // The point is stored directly as the relative offset, with no grid position subtracted.
        this.offsetX = point.x;
        this.offsetY = point.y;
    }
    
    @Override
    void copyFrom(PositionHolder pos)
    {
        CrystalAssert.assertTrue(pos instanceof OlapGridHeadingOffset);
        
        //Just use the relative offset
        setPoint(pos.getEffectivePoint());
    }
    
    @Override
    TwipPoint getPoint()
    {  
        //Get the Grid's relative offset (relative to parent section)
        TwipPoint gridPos = TwipPoint.ORIGIN;
        
        // Without a grid the base is ORIGIN, so the point equals the offset.
        if (getGridObject() != null)
        {
            gridPos = getGridObject().getPosition();
        }
        
        //Check for cache needing to be rebuilt    
        if (cachedPoint.x != gridPos.x + offsetX ||
                cachedPoint.y != gridPos.y + offsetY)
        {
            // Rebuild cache point
            cachedPoint = gridPos.translate(offsetX,offsetY);
        }
        
        //Return the cached point
        return cachedPoint;
    }
    
    @Override
    TwipPoint getEffectivePoint()
    { 
        // A new point is returned on every call.
        return new TwipPoint(offsetX, offsetY);
    }
    
    /**
     * Gets the heading that owns this position holder
     * @return the owning heading
     */
    OlapGridSectionHeadingObject getHeading()
    {
        return heading;
    }
    
    /** 
     * Sets the heading that owns this position holder
     * @param sectHeading The heading object
     */
    void setHeading(OlapGridSectionHeadingObject sectHeading)
    {
        heading = sectHeading;
    }
    
    /**
     * Convenience method for getting the grid object for this offset
     * @return the grid containing this offset
     */
    GridObject getGridObject()
    {
        if (heading != null)
        {
            return heading.getGridObject();
        }
        
        return null;
    }
    
    /**
     * TSL Writing
     */
    @Override
    void writeToArchive(ITslvOutputRecordArchive ota) throws SaveLoadException, ArchiveException
    {
        // X is written before Y, and readFromTslv reads them back in that order.
        ota.startRecord(331, 1792, 1);
        ota.writeId(offsetX);
        ota.writeId(offsetY);        
        ota.endRecord();     
    }

    void readFromTslv(ITslvInputRecordArchive ita) throws SaveLoadException, ArchiveException
    {
        // The caller must already have read the record header; this method ends the record itself.
        offsetX = ita.readTag();
        offsetY = ita.readTag();      

        //Need to make sure this is not negative
        if(offsetX < 0)
            offsetX = 0;
        if(offsetY < 0)
            offsetY = 0;

        ita.endRecord();   
    }
    
    static PositionHolder readFromArchive(ITslvInputRecordArchive ina) throws SaveLoadException, ArchiveException
    {
        // No heading is set here, so the grid and section stay null until setHeading is called.
        OlapGridHeadingOffset o = new OlapGridHeadingOffset();
        o.readFromTslv(ina);
        return o;
    }
}
