package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * Positions an object by an offset from a GridObject. While isRelative is true, the offset is
 * relative to the grid object's position. After useAbsoluteCoordinates, the offset fields hold the
 * position itself.
 */
final class GridContainerRef extends ContainerRef
{
    /**
     * Initialize fields to defaults
     */
    private GridContainerRef()
    {

    }

    /**
     * Initialize the ContainerRef with the grid object and an offset relative to the grid object.
     */
    GridContainerRef(GridObject gridObject, TwipPoint offset)
    {
        this.gridObject = gridObject;
        // A null offset leaves the offset at (0, 0).
        if (offset != null)
        {
            this.offsetX = offset.x;
            this.offsetY = offset.y;
        }
    }

    /**
     * If you call this method, it will insure that this reference will not be layout relative.
     */
    void useAbsoluteCoordinates()
    {
        // From now on setPosition stores coordinates unchanged, and save writes record 8691.
        this.isRelative = false;
    }

    /**
     * @return true (GridContainerRef is the reference between the GridObject and another grid object)
     */
    @Override
    boolean isGridObjectRef()
    {
        return true;
    }

    /**
     * @return section object is contained in
     */
    @Override
    Section getSection()
    {
        return this.gridObject.getSection();
    }

    /**
     * Set the section the object is contained in
     */
    @Override
    void setSection(Section section)
    {
        // This operations is not defined for this container type
    }

    /**
     * Set the position of the object on the report
     */
    @Override
    void setPosition(TwipPoint position)
    {
        // A null position is ignored. In relative mode, position (1200, 800) with the grid object
        // at (1000, 500) stores offset (200, 300).
        if (position != null)
        {
            if (this.isRelative)
            {
                TwipPoint absolute = position;
                this.offsetX = absolute.x - this.gridObject.getPosition().x;
                this.offsetY = absolute.y - this.gridObject.getPosition().y;
            }
            else
            {
                this.offsetX = position.x;
                this.offsetY = position.y;
            }
        }
    }

    /**
     * @return absolute position
     */
    @Override
    TwipPoint getAbsolutePosition()
    {
        TwipPoint position
            = TwipPoint.ZERO_POSITION;
        // An absolute ref, or one without a grid object, has its offset measured from the origin.
        if (this.isRelative && this.gridObject != null)
        {
            position = this.gridObject.getPosition();
        }
        // The cached TwipPoint is replaced only when the sum changes, so repeated calls return the
        // same instance. Grid object at (1000, 500) plus offset (200, 300) gives (1200, 800).
        if ((this.cachedAbsolutePosition.x != position.x + this.offsetX) || (this.cachedAbsolutePosition.y != position.y + this.offsetY))
        {
            this.cachedAbsolutePosition = new TwipPoint(position.x + this.offsetX, position.y + this.offsetY);
        }
        return this.cachedAbsolutePosition;
    }

    /**
     * Return the offset of the object relative to the grid object
     */
    @Override
    TwipPoint getOffset()
    {
        return new TwipPoint(this.offsetX, this.offsetY);
    }

    /**
     * Copy location from another container
     */
    @Override
    void copyFrom(ContainerRef sourceRef)
    {
        // A SectionAnchor source turns relative mode back on. A GridContainerRef source keeps the
        // current mode. Either way the source's absolute position is converted through
        // setPosition.
        if (sourceRef instanceof SectionAnchor)
        {
            this.isRelative = true;
        }
        else
        {
            assert (sourceRef instanceof GridContainerRef) : "Unexpected type of ContainerRef";
        }
        setPosition(sourceRef.getAbsolutePosition());
    }

    /**
     * @return containing grid object
     */
    GridObject getGridObject()
    {
        return this.gridObject;
    }

    /**
     * set the containing grid object
     */
    void setGridObject(GridObject go)
    {
        this.gridObject = go;
    }

    @Override
    void save(ITslvOutputRecordArchive arc) throws SaveLoadException, ArchiveException
    {
        // A relative ref is written as record 8532 with absolute coordinates, which
        // ContainerRef.load reads back as a SectionAnchor. Offset (200, 300) with the grid object
        // at (1000, 500) writes (1200, 800).
        if (this.isRelative)
        {
            arc.startRecord(8532, 3072, 1);
            arc.storeInt32Compressed(this.offsetX + this.gridObject.getPosition().x);
            arc.storeInt32Compressed(this.offsetY + this.gridObject.getPosition().y);
            // position = gridobj.Position + relative offset from gridobj
        }
        else
        {
            arc.startRecord(8691, 3072, 1);
            arc.storeInt32Compressed(this.offsetX);
            arc.storeInt32Compressed(this.offsetY);
        }
        arc.endRecord();
    }

    /**
     * Negative offsets read from the archive are clamped to 0. skipRestOfRecord tolerates extra
     * fields written after the two values.
     */
    void loadFields(ITslvInputRecordArchive arc) throws SaveLoadException, ArchiveException
    {
        this.offsetX = arc.loadInt32Compressed();
        this.offsetY = arc.loadInt32Compressed();
        if (this.offsetX < 0)
        {
            this.offsetX = 0;
        }
        if (this.offsetY < 0)
        {
            this.offsetY = 0;
        }
        arc.skipRestOfRecord();

    }

    static ContainerRef load(ITslvInputRecordArchive arc) throws SaveLoadException, ArchiveException
    {
        GridContainerRef newRef = new GridContainerRef();
        newRef.useAbsoluteCoordinates();
        newRef.loadFields(arc);
        return newRef;
    }

    private GridObject gridObject = null;

    private int offsetX = 0;

    private int offsetY = 0;

    private TwipPoint cachedAbsolutePosition = TwipPoint.ZERO_POSITION;

    private boolean isRelative = true;
}
