/*
 * Holds the group settings and summary field records of a grid that displays groupings. initFrom
 * takes them from a GroupedGridSource, and matches and needsUpdate later compare them against a
 * live source. Groups are kept as GroupInfo and summaries as SummaryRecord, in the same order as
 * the source's indices. writeTo and readFields add a group block after the base GridSpec records,
 * while fieldFormats is archived only by the SimpleGrid subclass.
 */
package com.dranetor.reports.saveddata.gridlayout;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.GroupedGridSource;
import com.dranetor.reports.reportdefinition.ReportPartBase;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.saveddata.records.SummaryRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for classes which relate grid specifications which display with groupings.
 */
class GroupedGrid extends GridSpec
{

    ///////////////////////////////
    // members
    ///////////////////////////////

    protected ArrayList groups;
    /**
     * One SummaryRecord per summary field, in source order; filled by initFrom here, or by
     * SimpleGrid.readFields on load.
     */
    protected ArrayList fieldFormats;

    ////////////////////////////////////////////////////////
    //  Methods: Ctors and util
    ////////////////////////////////////////////////////////

    public GroupedGrid()
    {
        super();
        this.groups = new ArrayList();
        this.fieldFormats = new ArrayList();
    }

    ////////////////////////////////////////////////////////
    //  base ifc
    ////////////////////////////////////////////////////////

    boolean matches(ReportPartBase rpb, List lAliases)
    {
        // Returns true on a difference, not on a match: group count, any group's field (resolved
        // with lAliases) or options, summary count, or any changed SummaryRecord. Group conditions
        // are not compared here. For example, stored groups [region] against a source with
        // [region, year] returns true at the count check.
        GroupedGrid that = this;
        GroupedGridSource smgi = (GroupedGridSource)rpb;

        // match the groups
        int cntGroups = that.groups.size();
        if (cntGroups != smgi.getGroupCount())
        {
            return true;
        }
        // loop through and match
        for (int i = 0; i < cntGroups; i++)
        {
            IGroupOptions gs = smgi.getGroup(i);
            GroupInfo tgf = (GroupInfo)that.groups.get(i);
            if (tgf.isFieldChanged(gs, lAliases))
            {
                return true;
            }
            if (tgf.isOptionsChanged(gs))
            {
                return true;
            }
        }

        // match the summary fields.
        int cntSummaries = that.fieldFormats.size();
        if (cntSummaries != smgi.getSummaryFieldCount())
        {
            return true;
        }
        for (int i = 0; i < cntSummaries; i++)
        {
            SummaryFieldDefinition sf = smgi.getSummaryField(i);
            SummaryRecord grSm = (SummaryRecord)that.fieldFormats.get(i);
            if (grSm.isChanged(sf, lAliases))
            {
                return true;
            }
        }
        return false;
    }

    boolean needsUpdate(ReportPartBase rpb, List lAliases)
    {
        // Compares only the first group's field, by reference: newGroupField holds the stored one
        // and groupField the live one, left null when the source has no groups. An empty snapshot
        // returns false, and a snapshot grouping on a field against a source with no groups
        // returns true.
        GroupedGrid that = this;
        FieldDefinition2 groupField = null;
        GroupedGridSource smgi = (GroupedGridSource)rpb;

        if (that.groups.size() == 0)
        {
            return false;
        }
        FieldDefinition2 newGroupField = ((GroupInfo)that.groups.get(0)).getGroupSettings().getGroupField();
        if (smgi.getGroupCount() != 0)
        {
           groupField = smgi.getGroup(0).getGroupField();  
        }
        return groupField != newGroupField;
    }

    void initFrom(ReportPartBase rpb)
    {
        // Appends without clearing; GridSpec.forGrid calls it once on a freshly made instance.
        GroupedGridSource smgi = (GroupedGridSource)rpb;

        int cntGroups = smgi.getGroupCount();
        for (int i = 0; i < cntGroups; i++)
        {
            IGroupOptions gs = smgi.getGroup(i);
            GroupInfo tgf = new GroupInfo(gs);
            this.groups.add(tgf);
        }
        int cntFields = smgi.getSummaryFieldCount();
        for (int i = 0; i < cntFields; i++)
        {
            SummaryFieldDefinition sf = smgi.getSummaryField(i);
            SummaryRecord grSm = new SummaryRecord(sf);
            this.fieldFormats.add(grSm);
        }
    }


    // Does any group use a field of the object value type?
    boolean hasSpecialLayout()
    {

        // do the groups
        int gCnt = this.groups.size();

        // True when any group field has ValueType.OBJECT; groups without a field are skipped, and
        // no groups at all means false. AnalysisGridData stores this result as its flagged value.
        for (int i = 0; i < gCnt; i++)
        {
            FieldDefinition2 tf = ((GroupInfo)this.groups.get(i)).getGroupSettings().getGroupField();
            if (tf == null)
            {
                continue;   // not group on field.
            }
            if (tf.getValueType() == ValueType.OBJECT)
            {
                return true;
            }
        }
    
        return false;
    }

    protected void writeTo(ITslvOutputRecordArchive sink, IReportDefinition fc)
        throws ReportException
    {
        // Base records go first, then a 0x54 record with the group count, each GroupInfo, and an
        // empty 0x55 record; readFields reads them in the same order.
        super.writeTo(sink, fc);
        sink.startRecord(0x54, 1793, (int)1);
            int grpCount = this.groups.size();
        sink.storeInt32(grpCount);
        sink.endRecord();
        for (int i = 0; i < grpCount; ++i)
            ((GroupInfo)this.groups.get(i)).writeTo(sink, fc);
        sink.startRecord(0x55, 1793, (int)0);
        sink.endRecord();
    }

    protected void readFields(ITslvInputRecordArchive source, IReportDefinition fc, ReportPartBase boi)
        throws ReportException
    {
        // The base records must be read first to stay aligned with writeTo.
        super.readFields(source,fc, boi);
        source.loadRecord(0x54, 1793, 2);
        int gscnt = source.loadInt32();
        source.skipRestOfRecord();
        for(int i = 0; i < gscnt; ++i)
        {
            GroupInfo gs = GroupInfo.read(source, fc);
            this.groups.add(gs);
        }
        source.loadRecord(0x55, 1793, 2);
        source.skipRestOfRecord();
    }
}
