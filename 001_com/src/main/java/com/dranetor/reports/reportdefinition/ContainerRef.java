package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;

/**
 * Base for the link between a report object and its container. Each query defaults to false, null
 * or the origin, and subclasses override only what applies to them. The record id read in load
 * chooses the subclass.
 */
abstract class ContainerRef
{
    /**
     * Does the reference create a relative reference between its client (the GridObject) and the
     * object referenced (the Section)
     */
    boolean isLayoutRelative()
    {
        return false;
    }

    /**
     * Is the reference between the GridObject and a Section?
     */
    boolean isSectionAnchored()
    {
        return false;
    }

    /**
     * Is the reference between the GridObject and another grid object?
     */
    boolean isGridObjectRef()
    {
        return false;
    }

    /**
     * Is the container of the object fixed (can't be changed by the user)
     */
    boolean isContainerFixed()
    {
        return false;
    }

    /**
     * Is the position of the object fixed (can't be edited by the user)
     */
    boolean isPositionFixed()
    {
        return false;
    }

    /**
     * Returns containing section
     */
    Section getSection()
    {
        return null;
    }

    /**
     * Returns the relative offset of the object
     */
    abstract TwipPoint getOffset();

    /**
     * Sets section that contains the point
     */
    abstract void setSection(Section section);

    /**
     * Returns the absolute position of the object on the report
     */
    TwipPoint getAbsolutePosition()
    {
        return TwipPoint.ZERO_POSITION;
    }

    /**
     * Sets the absolute position of the object on the report
     */
    abstract void setPosition(TwipPoint position);

    /**
     * Get the left (x) coordinate of the object
     */
    int getAbsoluteX()
    {
        // The base getAbsolutePosition returns ZERO_POSITION, so this is 0 unless a subclass
        // overrides it.
        return getAbsolutePosition().x;
    }

    /**
     * Get the top (y) coordinate of the object
     */
    int getAbsoluteY()
    {
        return getAbsolutePosition().y;
    }

    abstract void copyFrom(ContainerRef theContainer);

    abstract void save(ITslvOutputRecordArchive and) throws SaveLoadException, ArchiveException;

    /**
     * Only concrete extensions should be able to use this constructor
     */
    protected ContainerRef()
    {

    }

    /**
     * Record 8532 loads as a SectionAnchor and 8691 as a GridContainerRef. With assertions
     * disabled, any other id returns null, so callers must handle null.
     */
    static ContainerRef load(ITslvInputRecordArchive arc) throws SaveLoadException, ArchiveException
    {

        RecordInfo recordInfo = new RecordInfo();
        switch (arc.loadAnyRecord(recordInfo).id)
        {
            case 8532:
                return SectionAnchor.load(arc);
            case 8691:
                return GridContainerRef.load(arc);
            default:
                {
                    // Invalid file format
                    assert (false) : "Unexpected FileFormat";
                }
        }
        return null;

    }

    /**
     * Only a Section or a GridObject container is accepted. With assertions disabled, any other
     * type returns null.
     */
    static ContainerRef create(IReportObjectContainer container, TwipPoint relative)
    {
        if (container instanceof Section)
        {
            return new SectionAnchor((Section) container, relative);
        }
        else if (container instanceof GridObject)
        {
            return new GridContainerRef((GridObject) container, relative);
        }
        else
        {
            assert (false) : "Containing object is not a valid type";
        }
        return null;
    }
}
