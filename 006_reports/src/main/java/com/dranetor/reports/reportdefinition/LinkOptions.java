/*
 * Holds the chart formatting attached to a chart field formula and keeps its captions in step with
 * the chart's data source. create builds an instance by reading archive records through readChart.
 * readChart loads the superclass part, then a ChartFormat, then lets a GridSource data source feed
 * its summary fields into that format, and writeChart emits the same sequence. updateCaptions
 * checks each caption the format shows and calls a method that builds that title, subtitle,
 * footnote or axis label from the data source (an ElementList2, a GroupObject with its cross-tab,
 * or a GridSource). Each of those methods stores its text back into the shared ChartFormat.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.charts.styles.ChartType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;
import java.util.List;

public class LinkOptions extends FieldFormula
{
    /**
     * Stays null until readChart or setChartOptions assigns it; the other methods here dereference
     * it directly, and only updateCaptions tests it for null.
     */
    private ChartFormat chartOptions;

    /**
     * Private, so instances come only from create, which fills the object from an archive; the
     * superclass is given null.
     */
    private LinkOptions()
    {
        super(null);
    }

    public ChartFormat getChartOptions()
    {
        return this.chartOptions;
    }

    void setChartOptions(ChartFormat chartFormat)
    {
        this.chartOptions = chartFormat;
    }

    /**
     * Returns the ChartFormat's hasGridDefinitions result unchanged.
     */
    public boolean isBlank()
    {
        return this.chartOptions.hasGridDefinitions();
    }

    /**
     * True only when the superclass check passes and every non-null grid definition is dependent
     * on others; null entries are skipped, and a null or empty definition list counts as true. For
     * example, definitions [d1, null, d2] where d2 is not dependent give false.
     */
    boolean hasDataTypes()
    {
        if (!super.hasDataTypes())
        {
            return false;
        }
        List gridDefinitions = this.chartOptions.getGridDefinitions();
        if (gridDefinitions != null)
        {
            int size = gridDefinitions.size();
            for (int i = 0; i < size; i++)
            {
                // Each element is cast to ConditionalColor, so the list may hold only that type or
                // nulls.
                ConditionalColor o = (ConditionalColor) gridDefinitions.get(i);
                if (o != null && !o.isDependentOnOthers())
                {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * The archive must be positioned where this object's records begin; readChart consumes them
     * through the closing record.
     */
    public static LinkOptions create(ITslvInputRecordArchive binaryReader, ReportDocument2 reportDocument2) throws ReportException, ArchiveException
    {
        LinkOptions linkOptions = new LinkOptions();
        linkOptions.readChart(binaryReader, reportDocument2);
        return linkOptions;
    }

    void readChart(ITslvInputRecordArchive binaryReader, ReportDocument2 reportDocument2) throws ReportException, ArchiveException
    {
        // Steps past the opening record (the one writeChart starts first) before the superclass
        // reads its part; the read order must match writeChart exactly or later fields are read
        // from the wrong records.
        binaryReader.nextRecord();
        super.readChart(binaryReader, reportDocument2);
        ChartFormat chartFormat = ChartFormat.load(binaryReader, reportDocument2);
        this.setChartOptions(chartFormat);
        // Summary fields are applied only when the data source is a GridSource; other sources
        // leave the loaded format as read.
        ReportPartBase chartData = this.getChartData();
        if (chartData instanceof GridSource)
        {
            GridSource gridSource = (GridSource) chartData;
            chartFormat.applySummaryFields(gridSource);
        }
        // Loads the closing record, whose first two arguments match the record writeChart ends
        // with, then advances past it.
        binaryReader.loadRecord(297, 1792, 181);
        binaryReader.nextRecord();
    }

    /**
     * Writes an empty opening record, the superclass part, the chart format stamped with the
     * report root's save version, and an empty closing record, in the order readChart expects.
     */
    void writeChart(ITslvOutputRecordArchive binaryWriter, ReportDocument2 reportDocument2) throws ReportException, ArchiveException
    {
        binaryWriter.startRecord(296, 1792, 4);
        binaryWriter.endRecord();
        super.writeChart(binaryWriter, reportDocument2);
        this.chartOptions.writeTo(binaryWriter, reportDocument2, reportDocument2.getReportRoot().getSaveVersion());
        binaryWriter.startRecord(297, 1792, 0);
        binaryWriter.endRecord();
    }

    public void updateCaptions()
    {
        // Nothing is rebuilt when no format is loaded or the data source is not splittable;
        // captions whose show flag is off keep their current text.
        if (this.chartOptions == null || !this.getChartData().isSplittable())
        {
            return;
        }
        if (this.chartOptions.isShowTitle())
        {
            this.updateTitleCaption();
        }
        if (this.chartOptions.isShowSubtitle())
        {
            this.updateSubtitleCaption();
        }
        if (this.chartOptions.isShowFootnote())
        {
            // The footnote flag drives the bubble-size caption, which is the only footnote text
            // this class produces.
            this.updateBubbleSizeCaption();
        }
        // The X, Y and Z axis labels come from the series, group and data captions respectively.
        if (this.chartOptions.isShowAxisLabelX())
        {
            this.updateSeriesCaption();
        }
        if (this.chartOptions.isShowAxisLabelY())
        {
            this.updateGroupCaption();
        }
        if (this.chartOptions.isShowAxisLabelZ())
        {
            this.updateDataCaption();
        }
    }

    void updateTitleCaption()
    {
        // Builds the title as a value part and a grouping part chosen by source kind, then stores
        // it with setTitleText. Branches that set nothing store an empty title, except the
        // cross-tab early return, which keeps the old one.
        ChartType chartType = this.chartOptions.getChartType();
        String s = "";
        String text = "";
        String text2 = "";
        ReportPartBase chartData = this.getChartData();
        // For an ElementList2 a second group field replaces the summary part: summary "Sales" with
        // group "Region" gives "Sales / Region", while groups "Region" and "Year" give "Region &
        // Year". A missing summary or first group contributes an empty string.
        if (chartData instanceof ElementList2)
        {
            ElementList2 elementList2 = (ElementList2) chartData;
            SummaryField2 summaryField = elementList2.getSummaryField(0);
            if (summaryField != null) text = summaryField.getDisplayName();
            FieldDefinition2 fieldDefinition2 = elementList2.getGroupField(0);
            if (fieldDefinition2 != null) text2 = fieldDefinition2.getDisplayName();
            if (elementList2.getGroupFieldCount() > 1)
            {
                FieldDefinition2 fieldDefinition3 = elementList2.getGroupField(1);
                s = text2 + " & " + fieldDefinition3.getDisplayName();
            }
            else
            {
                s = text + " / " + text2;
            }
        }
        else if (chartData instanceof GroupObject)
        {
            // For a cross-tab source the value field's name is paired with group names chosen by
            // the layout code.
            GroupObject groupObject = (GroupObject) chartData;
            CrystalAssert.check(groupObject instanceof GroupObject);
            text = groupObject.getValueField().getDisplayName();
            CrossTabObject crossTab = groupObject.getCrossTab();
            // With no cross-tab or no summaries the method returns before setTitleText, so the
            // previous title stays.
            if (crossTab == null || crossTab.getSummaryCount() == 0) return;
            // Layout 0 uses row groups 0 and 1, layout 1 column groups 0 and 1, layout 2 row group
            // 0 then column group 0, and layout 3 column group 0 then row group 0. The second name
            // is appended with " & " only when both groups are shown and that group exists; any
            // other code leaves the grouping empty, giving "Value / ".
            switch (groupObject.getLayout().getCode())
            {
                case 0:
                    text2 = crossTab.getRowGroup(0).getConditionField().getDisplayName();
                    if (groupObject.isShowBothGroups() && crossTab.getRowGroupCount() > 1) text2 = text2 + " & " + crossTab.getRowGroup(1).getConditionField().getDisplayName();
                    break;
                case 1:
                    text2 = crossTab.getColumnGroup(0).getConditionField().getDisplayName();
                    if (groupObject.isShowBothGroups() && crossTab.getColumnGroupCount() > 1) text2 = text2 + " & " + crossTab.getColumnGroup(1).getConditionField().getDisplayName();
                    break;
                case 2:
                    text2 = crossTab.getRowGroup(0).getConditionField().getDisplayName();
                    if (groupObject.isShowBothGroups() && crossTab.getColumnGroupCount() >= 1) text2 = text2 + " & " + crossTab.getColumnGroup(0).getConditionField().getDisplayName();
                    break;
                case 3:
                    text2 = crossTab.getColumnGroup(0).getConditionField().getDisplayName();
                    if (groupObject.isShowBothGroups() && crossTab.getRowGroupCount() >= 1) text2 = text2 + " & " + crossTab.getRowGroup(0).getConditionField().getDisplayName();
                    break;
            }
            s = text + " / " + text2;
        }
        else if (chartData.getFormat() == FieldSourceKind.FOURTH)
        {
            // A source whose format is FieldSourceKind.FOURTH gets a fixed title without looking
            // at its fields.
            s = "OLAP chart";
        }
        else
        {
            // Every remaining source is handled as a GridSource.
            GridSource gridSource = (GridSource) chartData;
            CrystalAssert.check(gridSource instanceof GridSource);
            // Totals mode takes priority over chart type: group level 0 gives the grand-total
            // title and any other level the subtotal title.
            if (gridSource.isShowingTotals())
            {
                if (gridSource.getGroupLevel() == 0)
                {
                    s = "Showing GrandTotals";
                }
                else
                {
                    s = "Showing SubTotals";
                }
            }
            else if (chartType == ChartType.SCATTER || chartType == ChartType.BUBBLE || chartType == ChartType.STOCK)
            {
                // Each of these three chart types gets a fixed title picked by its type code; no
                // field names are used.
                switch (chartType.getCode())
                {
                    case 7:
                        s = "Scatter Chart";
                        break;
                    case 9:
                        s = "Bubble Chart";
                        break;
                    case 10:
                        s = "Stock Chart";
                        break;
                }
            }
            else if (gridSource.isCalculateOnEachRecord())
            {
                // In per-record mode a title is set only for a single summary, using its caption
                // with summaryOnly forced true, so caption C gives "C / records"; with several
                // summaries the title stays empty.
                if (gridSource.getSummaryFieldCount() == 1)
                {
                    String caption = gridSource.getSummaryField(0).getCaption(true);
                    s = caption + " / records";
                }
            }
            else if (gridSource.getSummaryFieldCount() == 1)
            {
                // With one summary, a summary-only field shows just its caption; otherwise the
                // caption is followed by the first group name, and then " & " and the second name
                // when there are two or more groups. More than one summary leaves the title empty.
                boolean summaryOnly = gridSource.isSummaryOnly(0);
                String caption = gridSource.getSummaryField(0).getCaption(summaryOnly);
                String groupNames = gridSource.getGroupField(0).getDisplayName();
                if (gridSource.getGroupFieldCount() > 1)
                {
                    groupNames = groupNames + " & " + gridSource.getGroupField(1).getDisplayName();
                }
                if (summaryOnly)
                {
                    s = caption;
                }
                else
                {
                    s = caption + " / " + groupNames;
                }
            }
        }
        this.chartOptions.setTitleText(s);
    }

    void updateSubtitleCaption()
    {
        // The subtitle names the group at the chart's own group level; level 0 or below gives an
        // empty subtitle.
        String s = "";
        int groupLevel = this.getChartData().getGroupLevel();
        if (groupLevel > 0)
        {
            ReportDocument2 reportSource = this.chartOptions.getReportSource();
            CrystalAssert.check(reportSource != null);
            // Group levels count from 1 while areas are indexed from 0, so level 2 reads area 1.
            AreaPair.GroupAreaPair groupAreaPair = reportSource.getAreaAt(groupLevel - 1);
            CrystalAssert.check(groupAreaPair != null);
            FieldDefinition2 fieldDefinition2 = groupAreaPair.getGroupDefinitionInternal().getConditionField();
            GroupDefinition groupDefinitionInternal = groupAreaPair.getGroupDefinitionInternal();
            // The "For @" text is used only when the condition field exists, its value type is
            // GROUP_CAPTION_TYPE and the group's sort direction is not SPECIFIED; otherwise the
            // subtitle is cleared.
            if (fieldDefinition2 != null && groupDefinitionInternal.getDirection() != SortOrder.SPECIFIED)
            {
                if (fieldDefinition2.getValueType() == ValueType.GROUP_CAPTION_TYPE)
                {
                    s = "For @" + fieldDefinition2.getDisplayName();
                }
            }
        }
        this.chartOptions.setSubtitle(s);
    }

    void updateBubbleSizeCaption()
    {
        // The footnote is set only for a bubble chart over a GridSource that is neither per-record
        // nor showing totals and has at least three summaries; the third summary (index 2) names
        // the bubble size. In every other case the footnote is cleared.
        ChartType chartType = this.chartOptions.getChartType();
        String s = "";
        ReportPartBase chartData = this.getChartData();
        if (chartData instanceof GridSource)
        {
            GridSource gridSource2 = (GridSource) chartData;
            if (!gridSource2.isCalculateOnEachRecord() && !gridSource2.isShowingTotals() && gridSource2.getSummaryFieldCount() > 2 && chartType == ChartType.BUBBLE)
            {
                boolean summaryOnly = gridSource2.isSummaryOnly(2);
                String caption = gridSource2.getSummaryField(2).getCaption(summaryOnly);
                s = "Bubble size based on " + caption;
            }
        }
        this.chartOptions.setFootnote(s);
    }

    void updateSeriesCaption()
    {
        // Builds the X axis label from the grouping. On a multi-series format only the first group
        // is named here, because updateDataCaption puts the second group on the Z axis.
        ChartType chartType = this.chartOptions.getChartType();
        String s = "";
        String s2 = "";
        ReportPartBase chartData = this.getChartData();
        if (chartData instanceof ElementList2)
        {
            ElementList2 elementList2 = (ElementList2) chartData;
            FieldDefinition2 fieldDefinition2 = elementList2.getGroupField(0);
            if (fieldDefinition2 != null)
            {
                s = fieldDefinition2.getDisplayName();
            }
            // With two groups on a chart that is not multi-series, both names are joined, e.g.
            // "Region & Year".
            if (elementList2.getGroupFieldCount() > 1 && !this.chartOptions.isMultiSeriesType())
            {
                FieldDefinition2 fieldDefinition3 = elementList2.getGroupField(1);
                CrystalAssert.check(fieldDefinition3 != null);
                s = s + " & " + fieldDefinition3.getDisplayName();
            }
        }
        else if (chartData instanceof GroupObject)
        {
            GroupObject groupObject = (GroupObject) chartData;
            CrossTabObject crossTab = groupObject.getCrossTab();
            // With no cross-tab or no summaries the method returns early and the X label keeps its
            // old text.
            if (crossTab == null || crossTab.getSummaryCount() == 0) return;
            // Uses the same layout-to-group choice as the title, but appends the second group only
            // when the chart is not multi-series.
            switch (groupObject.getLayout().getCode())
            {
                case 0:
                    s2 = crossTab.getRowGroup(0).getConditionField().getDisplayName();
                    if (groupObject.isShowBothGroups() && crossTab.getRowGroupCount() > 1 && !this.chartOptions.isMultiSeriesType())
                    {
                        s2 = s2 + " & " + crossTab.getRowGroup(1).getConditionField().getDisplayName();
                    }
                    break;
                case 1:
                    s2 = crossTab.getColumnGroup(0).getConditionField().getDisplayName();
                    if (groupObject.isShowBothGroups() && crossTab.getColumnGroupCount() > 1 && !this.chartOptions.isMultiSeriesType())
                    {
                        s2 = s2 + " & " + crossTab.getColumnGroup(1).getConditionField().getDisplayName();
                    }
                    break;
                case 2:
                    s2 = crossTab.getRowGroup(0).getConditionField().getDisplayName();
                    if (groupObject.isShowBothGroups() && crossTab.getColumnGroupCount() >= 1 && !this.chartOptions.isMultiSeriesType())
                    {
                        s2 = s2 + " & " + crossTab.getColumnGroup(0).getConditionField().getDisplayName();
                    }
                    break;
                case 3:
                    s2 = crossTab.getColumnGroup(0).getConditionField().getDisplayName();
                    if (groupObject.isShowBothGroups() && crossTab.getRowGroupCount() >= 1 && !this.chartOptions.isMultiSeriesType())
                    {
                        s2 = s2 + " & " + crossTab.getRowGroup(0).getConditionField().getDisplayName();
                    }
                    break;
            }
            s = s2;
        }
        else if (chartData instanceof GridSource)
        {
            GridSource gridSource = (GridSource) chartData;
            // Per-record mode with one summary: scatter and bubble charts label the axis with that
            // summary's caption, other charts with "records".
            if (gridSource.isCalculateOnEachRecord())
            {
                if (gridSource.getSummaryFieldCount() == 1)
                {
                    if (chartType == ChartType.SCATTER || chartType == ChartType.BUBBLE)
                    {
                        boolean summaryOnly = gridSource.isSummaryOnly(0);
                        s = gridSource.getSummaryField(0).getCaption(summaryOnly);
                    }
                    else
                    {
                        s = "records";
                    }
                }
            }
            else if (!gridSource.isShowingTotals())
            {
                // Outside totals mode, a single summary gives its caption for scatter and bubble
                // charts and the group names for other charts. Both group branches read the first
                // group, and only the branch for charts that are not multi-series adds the second.
                // With several summaries only scatter and bubble charts get a label, from the
                // first summary, and totals mode leaves the label empty.
                if (gridSource.getSummaryFieldCount() == 1)
                {
                    if (chartType == ChartType.SCATTER || chartType == ChartType.BUBBLE)
                    {
                        boolean summaryOnly = gridSource.isSummaryOnly(0);
                        s = gridSource.getSummaryField(0).getCaption(summaryOnly);
                    }
                    else
                    {
                        if (this.chartOptions.isMultiSeriesType())
                        {
                            s = gridSource.getGroupField(0).getDisplayName();
                        }
                        else
                        {
                            s = gridSource.getGroupField(0).getDisplayName();
                            if (gridSource.getGroupFieldCount() > 1)
                            {
                                s = s + " & " + gridSource.getGroupField(1).getDisplayName();
                            }
                        }
                    }
                }
                else if (chartType == ChartType.SCATTER || chartType == ChartType.BUBBLE)
                {
                    boolean summaryOnly = gridSource.isSummaryOnly(0);
                    s = gridSource.getSummaryField(0).getCaption(summaryOnly);
                }
            }
        }
        this.chartOptions.setAxisLabelX(s);
    }

    void updateGroupCaption()
    {
        // Builds the Y axis label, usually the measured value; a chart that is neither an axis
        // chart nor multi-series gets an empty label immediately.
        ChartType chartType = this.chartOptions.getChartType();
        String s = "";
        if (!this.chartOptions.isAxisChart() && !this.chartOptions.isMultiSeriesType())
        {
            this.chartOptions.setAxisLabelY(s);
            return;
        }
        ReportPartBase chartData = this.getChartData();
        // An ElementList2 uses its first summary's display name and a GroupObject uses its value
        // field's name.
        if (chartData instanceof ElementList2)
        {
            ElementList2 elementList2 = (ElementList2) chartData;
            SummaryField2 summaryField = elementList2.getSummaryField(0);
            if (summaryField != null)
            {
                s = summaryField.getDisplayName();
            }
        }
        else if (chartData instanceof GroupObject)
        {
            GroupObject groupObject = (GroupObject) chartData;
            s = groupObject.getValueField().getDisplayName();
        }
        else if (chartData instanceof GridSource)
        {
            GridSource gridSource = (GridSource) chartData;
            // Scatter and bubble charts name the second summary (index 1), but only with two or
            // more summaries outside per-record and totals modes; a stock chart always gets an
            // empty label.
            if (chartType == ChartType.SCATTER || chartType == ChartType.BUBBLE || chartType == ChartType.STOCK)
            {
                if (!gridSource.isCalculateOnEachRecord() && !gridSource.isShowingTotals() && gridSource.getSummaryFieldCount() > 1 && chartType != ChartType.STOCK)
                {
                    boolean summaryOnly = gridSource.isSummaryOnly(1);
                    s = gridSource.getSummaryField(1).getCaption(summaryOnly);
                }
            }
            else if (gridSource.isCalculateOnEachRecord())
            {
                // In per-record mode a single summary's caption is read with summaryOnly forced
                // true, as in the per-record title.
                if (gridSource.getSummaryFieldCount() == 1)
                {
                    s = gridSource.getSummaryField(0).getCaption(true);
                }
            }
            else if (!gridSource.isShowingTotals())
            {
                // Otherwise, outside totals mode, a single summary's caption is read with that
                // field's own summary-only flag.
                if (gridSource.getSummaryFieldCount() == 1)
                {
                    boolean summaryOnly = gridSource.isSummaryOnly(0);
                    s = gridSource.getSummaryField(0).getCaption(summaryOnly);
                }
            }
        }
        this.chartOptions.setAxisLabelY(s);
    }

    void updateDataCaption()
    {
        // Builds the Z axis label, which carries the second grouping on multi-series charts; like
        // the Y label, it is cleared for charts that are neither axis charts nor multi-series.
        this.chartOptions.getChartType();
        String s = "";
        if (!(this.chartOptions.isAxisChart()) && !this.chartOptions.isMultiSeriesType())
        {
            this.chartOptions.setAxisLabelZ(s);
            return;
        }
        ReportPartBase chartData = this.getChartData();
        // A FieldSourceKind.SECOND source is handled as an ElementList2; it labels the Z axis with
        // its second group field, but only on multi-series charts with two or more groups.
        if (chartData.getFormat() == FieldSourceKind.SECOND)
        {
            ElementList2 elementList2 = (ElementList2) chartData;
            if (this.chartOptions.isMultiSeriesType() && elementList2.getGroupFieldCount() > 1)
            {
                FieldDefinition2 fieldDefinition2 = elementList2.getGroupField(1);
                s = fieldDefinition2.getDisplayName();
            }
        }
        else if (chartData instanceof GroupObject && this.chartOptions.isMultiSeriesType())
        {
            GroupObject groupObject = (GroupObject) chartData;
            CrossTabObject crossTab = groupObject.getCrossTab();
            // An empty or missing cross-tab returns early, keeping the old Z label.
            if (crossTab == null || crossTab.getSummaryCount() == 0) return;
            // Picks the group that updateSeriesCaption appends for charts that are not
            // multi-series: row group 1, column group 1, column group 0 or row group 0 for layouts
            // 0 to 3. The label is set only when both groups are shown.
            switch (groupObject.getLayout().getCode())
            {
                case 0:
                    if (groupObject.isShowBothGroups() && crossTab.getRowGroupCount() > 1) s = crossTab.getRowGroup(1).getConditionField().getDisplayName();
                    break;
                case 1:
                    if (groupObject.isShowBothGroups() && crossTab.getColumnGroupCount() > 1) s = crossTab.getColumnGroup(1).getConditionField().getDisplayName();
                    break;
                case 2:
                    if (groupObject.isShowBothGroups() && crossTab.getColumnGroupCount() >= 1) s = crossTab.getColumnGroup(0).getConditionField().getDisplayName();
                    break;
                case 3:
                    if (groupObject.isShowBothGroups() && crossTab.getRowGroupCount() >= 1) s = crossTab.getRowGroup(0).getConditionField().getDisplayName();
                    break;
            }
        }
        else if (chartData instanceof GridSource)
        {
            GridSource gridSource = (GridSource) chartData;
            // A GridSource labels the Z axis with its second group field only when it has one
            // summary, is not in per-record or totals mode, has two or more groups and the chart
            // is multi-series.
            if (!gridSource.isCalculateOnEachRecord() && !gridSource.isShowingTotals() && gridSource.getSummaryFieldCount() == 1 && this.chartOptions.isMultiSeriesType() && gridSource.getGroupFieldCount() > 1)
            {
                FieldDefinition2 fieldDefinition3 = gridSource.getGroupField(1);
                s = fieldDefinition3.getDisplayName();
            }
        }
        this.chartOptions.setAxisLabelZ(s);
    }
}
