package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Where a report object sits in its container: a point in a section (SectionPosition), an offset
 * from a grid object (GridObjectRef) or from an OLAP grid heading (OlapGridHeadingOffset). The
 * queries default to not grid based and not linked; subclasses override what applies to them.
 */
abstract class PositionHolder
{
    /**
     * @return whether the position is kept relative to a grid object.
     */
    boolean isGridBased()
    {
        return false;
    }

    /**
     * @return whether the position is linked to a grid section heading.
     */
    boolean isLinked()
    {
        return false;
    }

    abstract Section getSection();

    abstract void setSection(Section section);

    /**
     * @return the position of the object in its section.
     */
    abstract TwipPoint getPoint();

    abstract void setPoint(TwipPoint point);

    /**
     * @return the position as stored: the point in the section, or the offset from the grid.
     */
    abstract TwipPoint getEffectivePoint();

    abstract void copyFrom(PositionHolder other);

    abstract void writeToArchive(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException;

    /**
     * A section gives a SectionPosition and a grid object a GridObjectRef; any other container
     * asserts and gives null.
     */
    static PositionHolder create(IReportObjectContainer container, TwipPoint point)
    {
        if (container instanceof Section)
        {
            return new SectionPosition((Section) container, point);
        }
        if (container instanceof GridObject)
        {
            return new GridObjectRef((GridObject) container, point);
        }
        CrystalAssert.assertTrue(false, "Containing object is not a valid type");
        return null;
    }

    /**
     * Reads a position written by writeToArchive; the record id picks the kind: 190 is a point in
     * a section, 330 an offset from a grid object, 331 an offset from a grid heading.
     */
    static PositionHolder readFromArchive(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException
    {
        int recordType = archive.readRecordTypeAt(new RecordInfo(), 1792).typeId;
        switch (recordType)
        {
        case 190:
            return SectionPosition.readFromArchive(archive);
        case 330:
            return GridObjectRef.readFromArchive(archive);
        case 331:
            return OlapGridHeadingOffset.readFromArchive(archive);
        default:
            CrystalAssert.assertTrue(false, "Unexpected position record");
            throw new SaveLoadException(ReportDefinitionResources.getFactory(), "ErrorLoadingReportObject");
        }
    }
}
