/*
 * Snapshots the layout-relevant state of an analysis object so that isChanged and needsRefresh can
 * later compare it with the live object. The snapshot holds the area pair and its nesting level,
 * the grid type, a chart's owner flag and sort list, and a GridSpec built from the grid. Instances
 * come from create, which captures the snapshot through init, or from read, which rebuilds it from
 * an archive. writeTo and readFields must keep the same order: a 0x50 record with the scalar
 * fields and sort items, then the GridSpec records, then an empty 0x51 record.
 */
package com.dranetor.reports.saveddata.gridlayout;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.ChartHighlightingItem;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.FieldSourceKind;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.dranetor.reports.reportdefinition.ReportPartBase;

import java.util.ArrayList;
import java.util.List;

class AnalysisGridData
{
    private AnalysisObject analysisObject = null;
    private AreaPair areaPair = null;
    /**
     * Nesting level of areaPair at snapshot time; isChanged reports a change when the live area
     * pair's level differs.
     */
    private int areaIndex = 0;
    /**
     * Set from gridSpec.hasSpecialLayout in init, or from the archive in readFields.
     */
    private boolean flagged;
    /**
     * Stays false unless the analysis object is a ChartObject.
     */
    private boolean ownerFlag = false;

    /**
     * Snapshot of a chart's ChartHighlightingItem sort entries, empty for non-chart objects;
     * sameSortFields compares it element by element.
     */
    ArrayList sortFields;
    private GridSpec gridSpec;
    private FieldSourceKind gridType;

    /**
     * Private: instances are built only through create or read, which fill the remaining fields.
     */
    private AnalysisGridData()
    {
        this.sortFields = new ArrayList();
        this.flagged = false;
        this.gridType = FieldSourceKind.NONE;
    }

    static AnalysisGridData create(AnalysisObject aobj)
    {
        AnalysisGridData agd = new AnalysisGridData();
        agd.init(aobj);
        return agd;
    }

    /**
     * Returns true at the first snapshot value that differs, in this order: area pair identity
     * (compared with !=, not equals), its nesting level, grid type, then for charts the owner flag
     * and sort list, and finally gridSpec.needsUpdate. An instance with no analysis object returns
     * false.
     */
    boolean isChanged(AnalysisObject aobj, List lAliases)
    {
        if (this.analysisObject == null)
        {
            return false;
        }
        AreaPair newAP = this.analysisObject.getSection().getAreaPair();
        if (this.areaPair != newAP || this.areaIndex != newAP.getNestingLevel() ||
                this.gridType != this.analysisObject.getGridType())
        {
            return true;
        }

        // Only charts carry sort fields and an owner flag, so other analysis objects skip this
        // check.
        if (this.analysisObject instanceof ChartObject)
        {
            ChartObject lo = (ChartObject)this.analysisObject;

            ArrayList newSortFields = lo.getDataDefinition().getSortSettings().getSortFields();

            if (this.ownerFlag != lo.getOwnerFlag() ||
                !sameSortFields(newSortFields))
            {
                return true;
            }
        }

        ReportPartBase grid = this.analysisObject.getGrid();
        if (gridSpec.needsUpdate(grid, lAliases))
            return true;

        return false;
    }

    /**
     * True when isChanged is true or when gridSpec.matches is true; GroupedGrid.matches returns
     * true when stored groups or summaries differ from the grid, so a changed count or field
     * triggers a refresh.
     */
    boolean needsRefresh(AnalysisObject aobj, List lAliases)
    {
        if (this.analysisObject == null)
        {
            return false;
        }
        if (isChanged(aobj, lAliases))
        {
            return true;
        }
        ReportPartBase boi = this.analysisObject.getGrid();
        if (gridSpec.matches(boi, lAliases))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    boolean isFlagged()
    {
        return this.flagged;
    }

    AnalysisObject getAnalysis()
    {
        return this.analysisObject;
    }

    GridSpec getSpec()
    {
        return this.gridSpec;
    }

    /**
     * Order-sensitive comparison with ChartHighlightingItem.equals: a stored [a, b] against a live
     * [b, a] fails at index 0. Two empty lists compare equal.
     */
    private boolean sameSortFields(ArrayList newSprtFlds)
    {
        if (this.sortFields.size() != newSprtFlds.size())
            return false;

        int rangeCount = this.sortFields.size();
        for (int i = 0; i < rangeCount; ++i)
        {
            ChartHighlightingItem cc = (ChartHighlightingItem)this.sortFields.get(i);
            if (!cc.equals((ChartHighlightingItem)newSprtFlds.get(i)))
            {
                return false;
            }
        }
        return true;
    }

    private void setSortFields(ArrayList newSprtFlds)
    {
        // ArrayList.clone makes a shallow copy, so later adds or removes on the chart's list leave
        // the snapshot alone, while the items themselves are shared.
        this.sortFields = (ArrayList)newSprtFlds.clone();
    }

    /**
     * Order matters: analysisObject must be set before its section, area pair and grid are read,
     * and gridSpec must exist before flagged is derived from it.
     */
    private void init(AnalysisObject aobj)
    {
        this.analysisObject = aobj;
        this.areaPair = this.analysisObject.getSection().getAreaPair();
        this.areaIndex = this.areaPair.getNestingLevel();
        this.gridType = this.analysisObject.getGridType();
        ReportPartBase rpb = this.analysisObject.getGrid();

        // capture sort information
        if (aobj instanceof ChartObject)
        {
            ChartObject lo = (ChartObject)this.analysisObject;

            setSortFields(lo.getDataDefinition().getSortSettings().getSortFields());
            this.ownerFlag = lo.getOwnerFlag();
        }
        this.gridSpec = GridSpec.forGrid(rpb);
        this.flagged = this.gridSpec.hasSpecialLayout();
    }

    protected void writeTo(ITslvOutputRecordArchive sink, IReportDefinition fc)
        throws ReportException
    {
        sink.startRecord(0x50, 1793, (int)4);
        // Field order must match readFields: level, flag, grid type byte, section index, object
        // index within that section, area pair index.
        sink.storeInt32(this.areaIndex);
        sink.storeBoolean(this.flagged);

        sink.storeInt8u(this.gridType.getValue());
        sink.storeInt32(fc.getSectionIndex(this.analysisObject.getSection()));
        sink.storeInt32(this.analysisObject.getSection().getObjectIndex(this.analysisObject));
        sink.storeInt32(fc.getAreaPairIndex(this.areaPair));

        // The spec's grid type code goes through a fixed table (0 to 4, 1 to 3, 2 to 5, 3 to 6,
        // anything else to 0); readFields reads this byte and discards it, rebuilding the spec
        // from gridType instead.
        int grdTyp;
        switch (this.gridSpec.getGridType().getValue())
        {
            case 0 : grdTyp = 0x4; break;
            case 1 : grdTyp = 0x3; break;
            case 2 : grdTyp = 0x5; break;
            case 3 : grdTyp = 0x6; break;
            default : grdTyp = 0;
        }

        sink.storeInt8u(grdTyp);

        // The count precedes the items so readFields knows how many entries to load.
        int numSortFields = this.sortFields.size();
        sink.storeInt32(numSortFields);
        for (int i = 0; i < numSortFields; ++i)
        {
            ChartHighlightingItem cc = (ChartHighlightingItem)this.sortFields.get(i);
            cc.writeRecord(sink, fc);
        }
        sink.endRecord();

        // GridSpec records sit between the 0x50 record and the closing 0x51 record, matching the
        // read order.
        this.gridSpec.writeTo(sink, fc);

        sink.startRecord(0x51, 1793, 0);
        sink.endRecord();
    }

    protected static AnalysisGridData read(ITslvInputRecordArchive source, IReportDefinition fc)
        throws ReportException
    {
        AnalysisGridData agd = new AnalysisGridData();
        agd.readFields(source, fc);
        return agd;
    }

    private void readFields(ITslvInputRecordArchive source, IReportDefinition fc)
        throws ReportException
    {
        source.loadRecord(0x50, 1793, (int)2);
        this.areaIndex = source.loadInt32();
        this.flagged = source.loadBoolean();

        this.gridType = FieldSourceKind.fromValue(source.loadInt8u());
        int ixDesigner = source.loadInt32();
        int ixAnalOb = source.loadInt32();
        // The section and object indices written by writeTo resolve the live report object; the
        // assertion rejects anything that is not an analysis object.
        ReportObject boi = fc.getSection(ixDesigner).getObject(ixAnalOb);

        CrystalAssert.check(boi instanceof AnalysisObject,
                     "The report object is not an instance of an AnalysisObject.");

        this.analysisObject = (AnalysisObject)boi;

        // The owner flag comes from the live chart, because writeTo never stores it.
        if (this.analysisObject instanceof ChartObject)
        {
            ChartObject lo = (ChartObject)this.analysisObject;
            this.ownerFlag = lo.getOwnerFlag();
        }

        this.areaPair = fc.getAreaPair(source.loadInt32());
        // Discards the translated grid type byte written by writeTo.
        source.loadInt8u();
        // Sort fields are optional: a record with no bytes left after the type byte leaves
        // sortFields empty.
        if (source.getNBytesLeftInRecord() > 0)
        {
            int sfcnt = source.loadInt32();
            this.sortFields.clear();
            for (int i = 0; i < sfcnt; ++i)
            {
                ChartHighlightingItem cc = (ChartHighlightingItem)ChartHighlightingItem.fromArchive(source, fc);
                // If no condition is set, use the grid's first summary field
                if (cc.getCondition() == null)
                {
                    DetailValueGridDefinition gridSource = (DetailValueGridDefinition)this.analysisObject.getGrid();
                    cc.setField(gridSource.getSummaryField(0));
                }
                this.sortFields.add(cc);
            }
        }
        // Skips any trailing bytes so the next loadRecord starts at the GridSpec records.
        source.skipRestOfRecord();

        ReportPartBase gridObj = this.analysisObject.getGrid();
        // GridSpec.read throws ReportException when the grid's current format differs from the
        // archived gridType.
        this.gridSpec = GridSpec.read(source, fc, this.gridType, gridObj);

        source.loadRecord(0x51, 1793, (int)2);
        source.skipRestOfRecord();
    }
}
