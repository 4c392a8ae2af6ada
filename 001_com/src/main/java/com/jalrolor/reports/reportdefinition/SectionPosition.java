package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * The position of a report object placed directly in a section: its point in the section.
 */
final class SectionPosition extends PositionHolder
{
    private Section section = null;
    private TwipPoint point = TwipPoint.ORIGIN;

    private SectionPosition()
    {
    }

    SectionPosition(Section section, TwipPoint point)
    {
        this.section = section;
        if (point != null)
        {
            this.point = point;
        }
    }

    @Override
    Section getSection()
    {
        return section;
    }

    @Override
    void setSection(Section section)
    {
        this.section = section;
    }

    @Override
    TwipPoint getPoint()
    {
        return point;
    }

    @Override
    void setPoint(TwipPoint point)
    {
        if (point != null)
        {
            this.point = point;
        }
    }

    @Override
    TwipPoint getEffectivePoint()
    {
        return point;
    }

    /**
     * Takes the point of the other position; the section stays the one this position belongs to.
     */
    @Override
    void copyFrom(PositionHolder other)
    {
        setPoint(other.getPoint());
    }

    /**
     * Record 190 with x then y, the form GridObjectRef writes for an absolute position.
     */
    @Override
    void writeToArchive(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
    {
        archive.writeRecordInfo(190, 1792, 1);
        archive.writeId(point.x);
        archive.writeId(point.y);
        archive.endRecord();
    }

    /**
     * The record header was read by the caller; negative coordinates read as 0.
     */
    static PositionHolder readFromArchive(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException
    {
        int x = archive.readTag();
        int y = archive.readTag();
        archive.endRecord();
        SectionPosition position = new SectionPosition();
        position.point = new TwipPoint(Math.max(x, 0), Math.max(y, 0));
        return position;
    }
}
