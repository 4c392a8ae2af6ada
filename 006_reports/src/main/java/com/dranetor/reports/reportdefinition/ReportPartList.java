/*
 * Holds the parts of one group section in order, with the section's index and a starting position,
 * and lays them out left to right. read builds the list from a record archive and initialises each
 * part's layout state as it loads. layoutParts then places each part by margin, offsets and width.
 * The offset field is stored and exposed but not used by layout.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.LoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.List;

public class ReportPartList
{
    // References
    private final GroupSection owner;

    // State
    private List parts = new ArrayList();
    private int index = 0;
    private int offset = 0;
    private TwipPoint position = TwipPoint.ZERO_POSITION;

    //
    // Construction
    //

    ReportPartList(GroupSection owner)
    {
        CrystalAssert.check(owner != null);
        this.owner = owner;
    }

    ReportPartList(GroupSection owner, int index, TwipPoint position)
    {
        CrystalAssert.check(owner != null);
        this.owner = owner;
        this.index = index;
        this.position = position;
    }

    public GroupSection getOwner()
    {
        return this.owner;
    }

    public int getIndex()
    {
        return this.index;
    }

    void setIndex(int index)
    {
        this.index = index;
    }

    public int getOffset()
    {
        return this.offset;
    }

    void setOffset(int offset)
    {
        this.offset = offset;
    }

    public TwipPoint getPosition()
    {
        return this.position;
    }

    void setPosition(TwipPoint position)
    {
        this.position = position;
    }

    public int getCount()
    {
        return this.parts.size();
    }

    public GridChild getPart(int index)
    {
        CrystalAssert.check(index >= 0 && index < getCount());
        return (GridChild) this.parts.get(index);
    }

    void addPart(GridChild part)
    {
        CrystalAssert.check(part != null);
        this.parts.add(part);
    }

    //
    // Persistence
    //

    static ReportPartList read(ITslvInputRecordArchive reader, com.jalrolor.reports.reportdefinition.ReportDefinition rd, GroupSection owner) throws ArchiveException, LoadException
    {
        ReportPartList rpl = new ReportPartList(owner);
        rpl.readParts(reader, rd);
        return rpl;
    }

    private void readParts(ITslvInputRecordArchive reader, com.jalrolor.reports.reportdefinition.ReportDefinition rd) throws ArchiveException, LoadException
    {
        reader.loadRecord(328, 1792, 188);
        // The one-argument constructor leaves index at 0 and position at the origin. Both are
        // overwritten here from the opening record before the count is read.
        this.index = reader.loadInt32();
        this.position = TwipPoint.Load(reader);
        // Read parts
        int count = reader.loadInt32();
        reader.skipRestOfRecord();
        for (int c = 0; c < count; ++c)
        {
            // Each part is read with this list's owner, and initLayout runs right after the part
            // is added, so every loaded part has been initialised before any layoutParts call.
            GridChild part = GridChild.read(reader, rd, owner);
            this.parts.add(part);

            // Initialize any runtime state information when loading
            part.initLayout();
        }

        reader.loadRecord(329, 1792, 188);
        reader.skipRestOfRecord();
    }

    //
    // Formatting
    //

    void layoutParts()
    {
        // x runs across the row. For each part it gains the owner's margin, the part is placed at
        // x plus its left offset and at the list's y plus its top offset, and then x gains the
        // part's adjusted width. With x starting at 100, a margin of 50 and widths 200 and 300,
        // the parts sit at 150 and 400 plus their left offsets. A left offset shifts only its own
        // part, not the ones after it.
        int x = getPosition().x;

        int count = getCount();
        for (int i = 0; i < count; ++i)
        {
            GridChild part = getPart(i);
            CrystalAssert.check(part != null);

            // Insert margin into the part's position
            x += owner.getMargin();

            // Position the part according to its offsets
            part.setLocation(new TwipPoint(x + part.getOffsetLeft(),
                                       getPosition().y + part.getOffsetTop()));

            // Advance the position past the part, accroding to its size
            x += part.getAdjustedBounds().getSize().x;
        }
    }

}
