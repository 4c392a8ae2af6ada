/*
 * Snapshots a cross-tab's area pair, its row and column group settings and its summarized flag, so
 * isChanged can detect whether the live cross-tab has moved or been regrouped. create builds the
 * snapshot from a live CrossTabObject through the checking constructor followed by loadGroups.
 * read rebuilds it from an archive through the bare constructor and readFields. Each group is kept
 * as a GroupInfo, with columns and rows in separate lists. writeTo and readFields must agree on
 * record order: a 0x20 header, a column block, a row block, then a closing 0x21 record.
 */
package com.dranetor.reports.saveddata.gridlayout;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.Formatting;
import com.jalrolor.reports.reportdefinition.IGroupOptions;

import java.util.ArrayList;
import java.util.List;

class CrossTabData
{
    CrossTabObject crossTab;
    AreaPair areaPair;
    List columnGroups;
    List rowGroups;
    /**
     * Defaults to true, and readFields keeps that value when the header record lacks the flag.
     */
    boolean summarized;

    /**
     * Throws IllegalArgumentException on null and asserts that the section and its area pair
     * exist; both group lists stay empty until loadGroups runs.
     */
    private CrossTabData(CrossTabObject cto)
    {
        this.columnGroups = new ArrayList();
        this.rowGroups = new ArrayList();
        this.areaPair = null;
        this.crossTab = null;
        this.summarized = true;
        if (cto == null)
            throw new IllegalArgumentException();
        this.crossTab = cto;
        this.areaPair = null;
        this.summarized = true;

        Formatting s = this.crossTab.getSection();
        CrystalAssert.check(s != null, "The crosstab section is null.");
        AreaPair ap = s.getAreaPair();
        CrystalAssert.check(ap != null, "The section area pair is null.");
        this.areaPair = ap;
    }

    /**
     * Used only by read, which fills every field from the archive.
     */
    private CrossTabData()
    {
        this.columnGroups = new ArrayList();
        this.rowGroups = new ArrayList();
        this.areaPair = null;
        this.crossTab = null;
        this.summarized = true;
    }

    /**
     * Both construction and loadGroups must run before the snapshot can be compared or written;
     * the constructor throws on a null argument.
     */
    public static CrossTabData create(CrossTabObject cto)
    {
        CrossTabData ct = new CrossTabData(cto);
        if (ct == null)
        {
            return null;
        }
        ct.loadGroups();

        return ct;
    }

    /**
     * Asserts that the argument is the snapshotted object, then returns true at the first
     * difference: area pair by equals, row or column group counts, then each group's field,
     * options and condition in index order.
     */
    public boolean isChanged(CrossTabObject cto, List lAliases)
    {
        CrystalAssert.check(cto == this.crossTab, "Cross tab object argument is not the same as the member variable.");

        CrystalAssert.check(this.crossTab != null, "Cross tab object is null.");

        Formatting s = this.crossTab.getSection();
        CrystalAssert.check(s != null, "Cross tab section is null.");

        AreaPair ap = s.getAreaPair();
        CrystalAssert.check(ap != null, "Cross tab area pair is null.");

        // Has the area pair of the cross tab changed?
        if (!ap.equals(this.areaPair))
            return true;

        // Have groups been added or removed?
        int rowGrpCount = cto.getRowGroupCount();
        int colGrpCount = cto.getColumnGroupCount();
        // Checking counts first keeps every index used below within both lists; for example, 2
        // stored row groups against 3 live ones returns true without inspecting contents.
        if (rowGrpCount != this.rowGroups.size() || colGrpCount != this.columnGroups.size())
            return true;

        // Group contents have changed?
        int i;

        // check the row groups.
        for (i = 0; i < rowGrpCount; i++)
        {
            IGroupOptions gs = cto.getRowGroup(i);

            GroupInfo grpInfo = (GroupInfo)this.rowGroups.get(i);
            CrystalAssert.check(grpInfo != null, "Group info item is null.");

            if (grpInfo.isFieldChanged(gs, lAliases) ||
                grpInfo.isOptionsChanged(gs) ||
                grpInfo.isConditionChanged(gs, lAliases))
            {
                return true;
            }
        }

        // check the column groups.
        for (i = 0; i < colGrpCount; i++)
        {
            IGroupOptions gs = cto.getColumnGroup(i);

            GroupInfo grpInfo = (GroupInfo)this.columnGroups.get(i);
            CrystalAssert.check(grpInfo != null, "Group info item is null.");

            if (grpInfo.isFieldChanged(gs, lAliases) ||
                grpInfo.isOptionsChanged(gs) ||
                grpInfo.isConditionChanged(gs, lAliases))
            {
                return true;
            }
        }

        return false;
    }

    CrossTabObject getCrossTab()
    {
        return this.crossTab;
    }

    /**
     * Appends to rowGroups and columnGroups without clearing them; create calls it once on a fresh
     * instance, so the list sizes equal the cross-tab's group counts.
     */
    void loadGroups()
    {
        int i;

        int rowGrpCount = this.crossTab.getRowGroupCount();
        for (i = 0; i < rowGrpCount; ++i)
        {
            IGroupOptions gs = this.crossTab.getRowGroup(i);
            GroupInfo grpInfo = new GroupInfo(gs);

            CrystalAssert.check(grpInfo != null, "Group info item is null.");

            this.rowGroups.add(grpInfo);
        }
        int colGrpCount = this.crossTab.getColumnGroupCount();
        for (i = 0; i < colGrpCount; ++i)
        {
            IGroupOptions gs = this.crossTab.getColumnGroup(i);
            GroupInfo grpInfo = new GroupInfo(gs);

            CrystalAssert.check(grpInfo != null, "Group info item is null.");

            this.columnGroups.add(grpInfo);
        }
        this.summarized = this.crossTab.isSummarized();
    }

    boolean isSummarized()
    {
        return this.summarized;
    }

    protected void writeTo(ITslvOutputRecordArchive sink, IReportDefinition fc)
    throws ReportException, ArchiveException
    {
        // Header: the cross-tab index as a 16-bit value, the area pair's section count, the column
        // and row group counts, the summarized flag and the object id. readFields skips the two
        // counts and takes them from the block records instead.
        sink.startRecord(0x20, 1793, (int)1);
        sink.storeInt16s(fc.getCrossTabIndex(this.crossTab));
        sink.storeInt32((int)this.areaPair.getSectionCount());
        sink.storeInt32((int)this.columnGroups.size());
        sink.storeInt32((int)this.rowGroups.size());

        sink.storeBoolean(this.summarized);
        sink.writeId(this.crossTab.getObjectId());
        sink.endRecord();

        // Column groups are written before row groups; readFields fills columnGroups from the
        // first block and rowGroups from the second, so swapping these blocks would swap the lists
        // on reload.
        sink.startRecord(0x19, 1793, 4);
        int colGrpCount = this.columnGroups.size();
        sink.storeInt32((int)colGrpCount);
        sink.endRecord();
        for (int i = 0; i < colGrpCount; ++i)
            ((GroupInfo)this.columnGroups.get(i)).writeTo(sink, fc);
        // An empty 0x1a record closes each group block, so the reader checks the boundary after
        // the last GroupInfo.
        sink.startRecord(0x1a, 1793, 0);
        sink.endRecord();

        sink.startRecord(0x19, 1793, 1);
        int rowGrpCount = this.rowGroups.size();
        sink.storeInt32((int)rowGrpCount);
        sink.endRecord();
        for (int i = 0; i < rowGrpCount; ++i)
            ((GroupInfo)this.rowGroups.get(i)).writeTo(sink, fc);
        sink.startRecord(0x1a, 1793, 0);
        sink.endRecord();

        sink.startRecord(0x21, 1793, 0);
        sink.endRecord();
    }

    protected static CrossTabData read(ITslvInputRecordArchive source, IReportDefinition fc)
        throws ReportException, ArchiveException
    {
        CrossTabData ctd = new CrossTabData();
        ctd.readFields(source, fc);
        return ctd;
    }

    private void readFields(ITslvInputRecordArchive source, IReportDefinition fc)
        throws ReportException, ArchiveException
    {
        source.loadRecord(0x20, 1793, 2);
        this.crossTab = fc.getCrossTab(source.loadInt16s());
        CrystalAssert.check(this.crossTab != null, "Cross tab object is null.");

        this.areaPair = fc.getAreaPair(source.loadInt32());
        CrystalAssert.check(this.areaPair != null, "Cross tab area pair is null.");

        source.loadInt32(); // colGrpCount
        source.loadInt32(); // rowGrpCount
        // Trailing header fields are optional: when the record ends early, summarized keeps its
        // default of true and the cross-tab resolved by index is kept.
        if (source.getNBytesLeftInRecord() > 0)
            this.summarized = source.loadBoolean();

        if (source.getNBytesLeftInRecord() > 0)
        {
            // When present, the next value looks the cross-tab up again through findCrossTab and
            // replaces the one resolved by index.
            this.crossTab = fc.findCrossTab((short)source.loadInt32());
            CrystalAssert.check(this.crossTab != null, "Cross tab object is null.");
        }
        source.skipRestOfRecord();

        // The 0x19 count record gives how many GroupInfo entries follow before the closing 0x1a
        // record.
        source.loadRecord(0x19, 1793, 2);
        int cgCount = source.loadInt32();
        source.skipRestOfRecord();
        for (int i = 0; i < cgCount; ++i)
        {
            GroupInfo grpInfo = GroupInfo.read(source, fc);
            CrystalAssert.check(grpInfo != null, "Group info item is null.");

            this.columnGroups.add(grpInfo);
        }
        source.loadRecord(0x1a, 1793, 2);
        source.skipRestOfRecord();

        // The second block holds the row groups, mirroring writeTo.
        source.loadRecord(0x19, 1793, 2);
        cgCount = source.loadInt32();
        source.skipRestOfRecord();
        for (int i = 0; i < cgCount; ++i)
        {
            GroupInfo grpInfo = GroupInfo.read(source, fc);
            CrystalAssert.check(grpInfo != null, "Group info item is null.");

            this.rowGroups.add(grpInfo);
        }
        source.loadRecord(0x1a, 1793, 2);
        source.skipRestOfRecord();

        source.loadRecord(0x21, 1793, 2);
        source.skipRestOfRecord();
    }
}
