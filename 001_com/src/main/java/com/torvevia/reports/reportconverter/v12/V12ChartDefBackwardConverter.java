/*
 * Converts one chart definition from the VisualizationObject model into a ChartObject of the
 * ReportDocument model by queuing commands on the document rather than editing the chart directly.
 * An instance works in two steps: addToReport inserts an empty chart into the section and finds it
 * again by name, then convert fills it in through convertChart. convertChart runs value-grid
 * conversion, graphic export, style conversion, legend aliases and highlighting, in that order.
 * Failures in either step become messages on the shared V12Converter instead of escaping. The
 * static helpers can also be used alone; for instance, buildStyle derives a ChartStyle from an
 * IVisualizationInstance.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.reports.reportconverter.Message;
import com.torvevia.reports.reportconverter.ReportConverterResources;
import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.pfjgraphics.PFJChartType;
import com.torvevia.visualization.pfjgraphics.PFJDriverUtils;
import com.torvevia.visualization.pfjgraphics.PFJEngine;
import com.torvevia.visualization.pfjgraphics.settings.CVOMHelper;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.dataengine.IVisualizationInstance;
import com.dranetor.reports.reportdefinition.ChartHighlightingItem;
import com.dranetor.reports.reportdefinition.CrossTabValueGridDefinition;
import com.dranetor.reports.reportdefinition.DetailValueGridDefinition;
import com.dranetor.reports.reportdefinition.GroupValueGridDefinition;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;
import com.dranetor.reports.reportdefinition.ValueGridType;
import com.dranetor.reports.reportdefinition.VisualizationDataMapper;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.reportdefinition.AddChartGroupCommand;
import com.jalrolor.reports.reportdefinition.AddChartSummaryCommand;
import com.jalrolor.reports.reportdefinition.AggregatableChangeObjectCommand;
import com.jalrolor.reports.reportdefinition.ChangeChartGridPropertiesCommand;
import com.jalrolor.reports.reportdefinition.ChangeChartGroupCommand;
import com.jalrolor.reports.reportdefinition.ChangeChartSortInfoCommand;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.jalrolor.reports.reportdefinition.ChartStyle;
import com.jalrolor.reports.reportdefinition.ChartType;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.HighlightingRangeCondition;
import com.jalrolor.reports.reportdefinition.InsertChartObjectCommand;
import com.jalrolor.reports.reportdefinition.LinkChartToReportGroupsCommand;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.jalrolor.reports.reportdefinition.SortDirection;
import com.jalrolor.reports.reportdefinition.SortField;
import com.jalrolor.reports.reportdefinition.ValueGridOrientation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import org.apache.log4j.Logger;

/**
 * Each instance serves a single source chart, since its source, document, section and mapper are
 * fixed at construction.
 */
public class V12ChartDefBackwardConverter
{

    private final ReportDocument reportDocument;

    /**
     * Null until addToReport finds the inserted chart. It stays null if insertion threw, and
     * convert then reports that as an error message.
     */
    private ChartObject chartObject;

    /**
     * Source chart being converted; it arrives through the constructor parameter named
     * chartObject.
     */
    private final VisualizationObject visualizationObject;

    private final Section section;

    /**
     * Resolves source fields to target fields and exposes the v12Document used to look up
     * cross-tabs by name.
     */
    private final V12ReportDefBackwardConverter mapper;

    private final V12Converter messages;

    private final Logger logger;

    /**
     * @param  messages        object to collect warnings/errors
     * @param  mapper          object mapping newer objects to current
     * @param  chartObject     newer chart object to convert
     * @param  section         section that the chart belongs to
     * @param  logger          the logger that the conversion information will be send to.
     * @param  reportDocument  document the converted chart is added to
     */
    public V12ChartDefBackwardConverter(V12Converter messages, V12ReportDefBackwardConverter mapper, VisualizationObject chartObject, Section section,
                                        Logger logger, ReportDocument reportDocument)
    {
        // Checked only when assertions are enabled.
        assert mapper != null;

        this.messages       = messages;
        this.mapper         = mapper;
        visualizationObject = chartObject;
        this.section        = section;
        this.logger         = logger;
        this.reportDocument = reportDocument;
    }

    /**
     * Fills the given style from a visualization instance and returns that same object, or returns
     * null and leaves s untouched when there is no graphic instance. Unlike convertChart, it
     * converts no value grid or highlighting, and it takes legend aliases from vi.getProperties().
     * seriesInColumns is set before storeGraphicData because the export reads it.
     */
    public static ChartStyle buildStyle(ChartStyle s,
                                        IVisualizationInstance vi)
        throws
            Exception
    {
        GraphicInstance gi = vi.getGraphicInstance();
        if (gi == null)
            return null;

        List dimMaps = vi.getDataMapper().getDimensionRecords();
        boolean hasExplicitAxes = false;
        // The flag becomes true if any record whose label maps to a Series axis has index 0. For
        // example, records (A, index 1, Series) and (B, index 0, Series) give true, while a Series
        // record only at index 1 gives false; the loop never breaks, so record order does not
        // matter.
        for (VisualizationDataMapper.VisualizationDimensionMapRecord i : (List<VisualizationDataMapper.VisualizationDimensionMapRecord>) dimMaps)
        {
            if (PFJDriverUtils.getPFJAxisType(gi, i.getLabel()) == PFJDriverUtils.PFJAxisType.Series)
            {
                if (i.getIndex() == 0)
                    hasExplicitAxes = true;
            }
        }
        s.setSeriesInColumns(hasExplicitAxes);

        storeGraphicData(gi, s);

        V12ChartStyleBackwardConverter.convertChartStyle(gi, s);
        copyLegendAliases(vi.getProperties(), s);

        return s;
    }

    /**
     * Converts the properties of an already inserted chart co from vo. The order matters:
     * convertValueGrid may set seriesInColumns on the style for cross-tab and group grids, and
     * storeGraphicData reads that flag when exporting. Highlighting comes last because
     * convertField maps fields by index into co's value grid.
     */
    public static void convertChart(ReportDocument reportDocument, VisualizationObject vo, ChartObject co, V12ReportDefBackwardConverter mapper)
        throws
            Exception
    {
        GraphicInstance instance = vo.getGraphicInstance();
        ChartStyle s = co.getChartStyle();

        convertValueGrid(reportDocument, instance, vo, co, s, mapper);
        storeGraphicData(instance, s);
        V12ChartStyleBackwardConverter.convertChartStyle(instance, s);
        // Legend aliases here come from the analysis definition's property map, whereas buildStyle
        // reads them from the instance properties.
        copyLegendAliases(vo.getAnalysisDefinition().getPropertyMap(), s);
        convertHighlighting(vo, co, s, mapper);
    }

    /**
     * Dispatches on the source grid type, and each branch adds commands for co to reportDocument.
     * Grid types other than DETAIL, CROSS_TAB and GROUP add nothing.
     */
    private static void convertValueGrid(ReportDocument reportDocument, GraphicInstance gi, VisualizationObject vo, ChartObject co, ChartStyle currentStyle,
                                         V12ReportDefBackwardConverter mapper)
        throws
            CrystalException,
            Exception
    {
        ValueGridDefinition grid = vo.getValueGridDefinition();
        ValueGridType type = grid.getType();
        if (type == ValueGridType.DETAIL)
        {
            DetailValueGridDefinition defGrid = (DetailValueGridDefinition) grid;

            // Target grid read back from co. Its group options at index i are paired with source
            // group i below, so target groups line up with source groups only if they are added in
            // source order.
            com.jalrolor.reports.reportdefinition.DetailValueGridDefinition defaultGrid = (com.jalrolor.reports.reportdefinition.DetailValueGridDefinition) co.getValueGridDefinition();

            // copy grid properties
            boolean clearColTotals = defGrid.isForAllRecords();
            // When both flags are false and there is no each-record field, the grid properties
            // command is skipped and co keeps its defaults.
            boolean clearRowTotals = defGrid.isForEachRecord();
            if (clearColTotals || clearRowTotals || defGrid.getEachRecordField() != null)
            {
                reportDocument.addCommand(ChangeChartGridPropertiesCommand.createForDetail(co, mapper.resolveFieldDefinition(defGrid.getEachRecordField()), clearRowTotals, clearColTotals));
            }

            // copy summaries
            int summInd, summCnt = defGrid.getSummaryCount();
            // Summaries are added in source index order, and buildSortField and convertField rely
            // on target summary i matching source summary i. When the grid is for each record,
            // every summary's flag is passed as true whatever getSummaryFieldFlag says.
            for (summInd = 0; summInd < summCnt; summInd++)
            {
                SummaryFieldDefinition src = defGrid.getSummaryField(summInd);

                FieldDefinition summField = mapper.resolveFieldDefinition(src.getSummarizedField());
                FieldDefinition dynamicField = mapper.resolveFieldDefinition(src.getSecondField());

                // A field drawn for each record as it is (no operation) is added as the old model adds a
                // per-record value, with the default operation; create refuses no operation on a database field.
                if (src.getOperation() == com.torvevia.reports.datainterface.SummaryOperation.NO_OPERATION && !summField.isFormulaField())
                    reportDocument.addCommand(AddChartSummaryCommand.createSimple(co, summField));
                else
                reportDocument.addCommand(
                    AddChartSummaryCommand.create(
                        co,
                        summField,
                        V12PrimitivesBackward.convertSummaryOperation(src.getOperation()),
                        dynamicField,
                        src.getOperationParameter(),
                        src.getPercentageLevel(),
                        src.isPercentage(),
                        clearRowTotals ? true : defGrid.getSummaryFieldFlag(summInd)));
            }

            // copy group headers
            int groupCnt = defGrid.getGroupOptionsCount();
            // Each source group yields a default group on the chosen axis, then a change command
            // that applies the converted options against the target group at the same index.
            for (int i = 0; i < groupCnt; i++)
            {
                IGroupOptions src = defGrid.getGroupOptions(i);

                FieldDefinition field = mapper.resolveFieldDefinition(src.getConditionField());
                // The group condition is validated against the field's base value type before it
                // is used for the default group.
                int condField = V12PrimitivesBackward.validateGroupCondition(src.getGroupCondition(), field.getBaseValueType());
                String axis = defGrid.getDimensionNameByIndex(i);
                // The dimension name at index i decides the axis; isOnSeries is true only when
                // that dimension lies on a Series axis.
                boolean isOnSeries = PFJDriverUtils.getPFJAxisType(gi, axis).isSeries();

                // create default group
                reportDocument.addCommand(AddChartGroupCommand.create(co, field, condField, isOnSeries));

                // set its condition
                reportDocument.addCommand(ChangeChartGroupCommand.create(co, mapper.convertGroupOptions(src, defaultGrid.getGroupOptions(i)), isOnSeries));

                // set its options
                com.jalrolor.reports.reportdefinition.IGroupOptions dst = defaultGrid.getGroupOptions(i);
                // The alias is copied only when the source group has a name field, and in that
                // case the target group's name field must be non-null.
                if (src.getGroupNameField() != null)
                    dst.getGroupNameField().setAlias(src.getGroupNameField().getAliasOrName());
                mapper.copyGroupOptionsFields(dst, src);

                // sort info
                SortField sortField = buildSortField(defGrid, defaultGrid, axis, i);
                // Only groups 0 and 1 can yield a sort field; see buildSortField.
                if (sortField != null)
                    reportDocument.addCommand(ChangeChartSortInfoCommand.create(co, sortField, isOnSeries));
            }
        }
        else if (type == ValueGridType.CROSS_TAB)
        {
            CrossTabValueGridDefinition crossTabGrid = (CrossTabValueGridDefinition) grid;
            // The cross-tab is found in the mapper's document by the source cross-tab's name, and
            // the cast requires that named object to be a CrossTabObject.
            CrossTabObject cto = (CrossTabObject) mapper.v12Document.lookupNamedObject(crossTabGrid.getCrossTab().getName());

            // Row totals are dropped when the cross-tab grid has both dimensions.
            boolean noRowTotals = crossTabGrid.hasBothDimensions();
            boolean isOnRows = PFJDriverUtils.getPFJAxisType(gi, crossTabGrid.getDimensionNameByIndex(0)).isSeries();
            // seriesInColumns follows whether dimension 0 lies on a Series axis; storeGraphicData
            // later exports with this flag.
            currentStyle.setSeriesInColumns(isOnRows);

            reportDocument.addCommand(
                ChangeChartGridPropertiesCommand.createForCrossTab(
                    co,
                    cto,
                    ValueGridOrientation.fromValue(crossTabGrid.getOrientation().getCode()),
                    noRowTotals));

            // Only the single summary chosen by getSummaryFieldIndex is added.
            reportDocument.addCommand(AddChartSummaryCommand.createForSummaryField(co, cto.getSummaryField(crossTabGrid.getSummaryFieldIndex())));
        }
        else if (type == ValueGridType.GROUP)
        {
            GroupValueGridDefinition groupGrid = (GroupValueGridDefinition) grid;
            if (groupGrid.getFieldCount() > 0)
            {
                // Note the argument order below: pairIndex is passed before areaCount.
                int groupIdx1 = groupGrid.getAreaCount();
                int groupIdx2 = groupGrid.getPairIndex();

                String axis = groupGrid.getDimensionNameByIndex(0);
                boolean isOnSeries = PFJDriverUtils.getPFJAxisType(gi, axis).isSeries();
                currentStyle.setSeriesInColumns(isOnSeries);

                reportDocument.addCommand(LinkChartToReportGroupsCommand.create(co, groupIdx2, groupIdx1));
            }
            // Only the first summary field is converted, however many the group grid has, and the
            // resolved field must be a target SummaryFieldDefinition for the cast.
            if (groupGrid.getSummaryCount() > 0)
                reportDocument.addCommand(
                    AddChartSummaryCommand.createForSummaryField(
                        co,
                        (com.jalrolor.reports.reportdefinition.SummaryFieldDefinition) mapper.resolveFieldDefinition(groupGrid.getSummaryField(0))));
        }
    }

    /**
     * Copies legend aliases from the given map into a chart style
     *
     * @param legendAliases  legend aliases keyed by their original text
     * @param newChartStyle  style receiving the aliases
     */
    private static void copyLegendAliases(Map<String, String> legendAliases, ChartStyle newChartStyle)
    {
        // just in case theere is one or more leyend aliases in the chart styile, remove it before we continue
        newChartStyle.legendAliases.clear();

        // The cast requires the style's legendAliases to be a HashMap. Each value stored is a
        // ChartLegendAlias holding both the original text and its alias, keyed by the original
        // text. An empty source map leaves the style with no aliases.
        HashMap dstMap = (HashMap) newChartStyle.legendAliases;

        Iterator<Map.Entry<String, String>> it = legendAliases.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, String> e = it.next();
            dstMap.put(e.getKey(), new ChartStyle.ChartLegendAlias(e.getKey(), e.getValue()));
        }
    }

    /**
     * Inserts an empty chart of the converted grid type and chart type at the converted rectangle,
     * then keeps a reference to it for convert. Any exception becomes a "cannotAddChartObj"
     * message carrying the chart name, and chartObject is left as it was.
     */
    public void addToReport()
    {
        try
        {
            ValueGridType srcGridType = visualizationObject.getGridType();
            com.jalrolor.reports.reportdefinition.ValueGridType gridType = convertValueGridType(srcGridType);
            ChartType chartType = toChartType(visualizationObject.getGraphicInstance());
            Command cmd = InsertChartObjectCommand.create(reportDocument, section, V12PrimitivesBackward.convertTwipRect(visualizationObject.getRect()), visualizationObject.getName(),
                                                     chartType, gridType);
            reportDocument.addCommand(cmd);
            // The chart is found again by its name in section; the cast requires that name to
            // resolve to a ChartObject.
            chartObject = (ChartObject) V12ReportDefBackwardConverter.findReportObjectByName(section, visualizationObject.getName());
        }
        catch (Exception ex)
        {
            messages.addMessage(new Message(ex, ReportConverterResources.getFactory(), "cannotAddChartObj", visualizationObject.getName()));
        }
    }

    /**
     * Converts the chart, then applies its format formulas. It requires a prior successful
     * addToReport; otherwise the IllegalStateException below is caught and reported as
     * "cannotConvertChartObj", like any other failure.
     */
    public void convert()
    {
        logger.debug("Converting chart object started");
        try
        {
            if (chartObject == null)
                throw new IllegalStateException("addToReport() should be called before convert()");

            // convert chart object properties
            convertChart(reportDocument, visualizationObject, chartObject, mapper);

            // set in-line format formulas passed by other subsystems
            HashSet formulaFormatIds = new HashSet();
            V12ReportDefBackwardConverter.collectReportObjectAttributes(messages, visualizationObject, formulaFormatIds);
            // create may return null. In that case no properties are applied, and an error is both
            // logged and added as a "cannotSetFormatForChartObj" message.
            AggregatableChangeObjectCommand cmd = SetObjectPropertiesCommand.create(reportDocument, chartObject, formulaFormatIds, false);
            if (cmd != null)
                reportDocument.addCommand(cmd);
            else
            {
                logger.error("Could not set formatting properties for " + chartObject.getName());
                messages.addMessage(new Message(Message.Type.ERROR, ReportConverterResources.getFactory(), "cannotSetFormatForChartObj",
                                                visualizationObject.getName()));
            }
        }
        catch (Exception ex)
        {
            messages.addMessage(new Message(ex, ReportConverterResources.getFactory(), "cannotConvertChartObj", visualizationObject.getName()));
        }

        logger.debug("Converting chart object finished");
    }

    /**
     * @param  gridDef     grid definition of new chart
     * @param  defaultGrid grid definition of default chart we restored with command
     * @param  axisId      axis id of the group
     * @param  groupIdx    index of the group; only the first two groups carry sort info
     * @return sort field for the group, or null if there is none
     */
    private static SortField buildSortField(DetailValueGridDefinition gridDef,
                                            com.jalrolor.reports.reportdefinition.DetailValueGridDefinition defaultGrid,
                                            String axisId,
                                            int groupIdx)
    {
        // Group 0 takes the primary sort and group 1 the secondary sort, each at sort index 0;
        // later groups get none.
        com.dranetor.reports.reportdefinition.SortField ssrcField;
        if (groupIdx == 0)
            ssrcField = gridDef.getPrimarySortField(0);
        else if (groupIdx == 1)
            ssrcField = gridDef.getSecondarySortField(0);
        else
            ssrcField = null;
        if (ssrcField == null)
            return null;
        // The sort's summary is located in the source grid, and the target summary at the same
        // index is used. For example, a primary sort on source summary 2 sorts on target summary
        // 2. The cast requires the sort to be on a summary field.
        com.jalrolor.reports.reportdefinition.SummaryFieldDefinition field = defaultGrid.getSummaryField(
            gridDef.indexOfSummaryField((SummaryFieldDefinition) ssrcField.getField()));
        SortDirection direction = V12PrimitivesBackward.convertSortDirection(ssrcField.getSortDirection());
        return new SortField(field, direction);
    }

    public static void storeGraphicData(GraphicInstance gi, ChartStyle s)
        throws
            IOException
    {
        // Only graphic definitions whose id starts with "pfj" are exported; for others the style's
        // bytes are not set.
        if (!gi.getGraphicDefId().startsWith("pfj"))
            return;

        //export the graphic into a compressed stream
        ByteArrayOutputStream byteArrStream = new ByteArrayOutputStream();
        OutputStream zipStream = new DeflaterOutputStream(byteArrStream);
        try
        {
            PFJEngine.export3tf(gi, zipStream, s.isSeriesInColumns());
        }
        finally
        {
            // Closing the deflater finishes compression and writes its remaining output, so the
            // byte array is read only after close. If export throws, the stream is still closed
            // and the exception propagates without bytes being set.
            zipStream.close();
        }

        //save stream to ChartStyle
        byte[] tiffBytes = byteArrStream.toByteArray();
        // The export honoured s.isSeriesInColumns(), so callers set that flag before calling here.
        s.setTiffBytes(tiffBytes);
    }

    /**
     * Returns the pfj graphic path for the chart type of the given style.
     *
     * @param s chart style
     * @return pfj graphic path
     */
    static String getPfjGraphicPath(ChartStyle s)
    {
        // For example, majorType 1 with a numeric axis gives "pfjgraphics/numeric_x_line".
        return "pfjgraphics/" + getChartTypeName(s);
    }

    /**
     * Computes pfj graphic name based on chart type.
     *
     * @param charStyle style holding the chart type
     * @return pfj graphic name
     */
    private static String getChartTypeName(ChartStyle charStyle)
    {
        ChartType ct = charStyle.getChartType();

        // The name depends on majorType first. For bar, line and surface, a numeric or date axis
        // selects the numeric_x variant.
        switch (ct.majorType)
        {
            case 0:
                if (ct.numericAxis || ct.dateAxis)
                    return "numeric_x_bar";
                else
                    return "bar";
            case 1:

                if (ct.numericAxis || ct.dateAxis)
                    return "numeric_x_line";
                else
                    return "line";
            case 2:
                if (ct.numericAxis || ct.dateAxis)
                    return "numeric_x_surface";
                else
                    return "surface";
            case 3:
                // Radar charts: riserType 2 gives "radar_surface", and any other value gives
                // "radar_line".
                if (ct.riserType == 2)
                    return "radar_surface";
                else
                    return "radar_line";
            case 4:
            {
                return "pie";
            }
            case 5:
            {
                return "donut";
            }
            case 6:
            {
                // Stock charts with minorType 4, 5, 6 or 7 get a stock name. Any other minorType
                // breaks out to the riserType switch below and ends as "3dbar" or "3dsurface".
                if (ct.minorType == 4)
                    return "stock_hl";
                else if (ct.minorType == 6)
                    return "stock_hlo";
                else if (ct.minorType == 7)
                    return "stock_hlc";
                else if (ct.minorType == 5)
                    return "stock_hloc";
                break;
            }
            case 7:
                // majorType 7 is named only by riserType: 10, 11 or 12 give "3dsurface", and all
                // other values give "3dbar".
                break;
            case 8:
                return "bubble";
            case 9:
                return "scatter";
            case 10:
                return "funnel";
            case 11:
                return "gauge";
            case 12:
                return "histogram";
            case 13:
                return "waterfall";
            case 14:
                return "gantt_start_end";
            default:
                return "Implement me!";
        }

        // 3D charts and unmatched stock charts
        switch (ct.riserType)
        {
            case 10:
            case 11:
            case 12:
                return "3dsurface";
            default:
                return "3dbar";
        }
    }

   /**
     * Converts ValueGridType from old model to new one.
     *
     * @param type The old chart grid type
     * @return The new chart grid type that corresponds to old
     */
    static com.jalrolor.reports.reportdefinition.ValueGridType convertValueGridType(ValueGridType type)
    {
        // The mapping goes by numeric code, so each source code must have a target value with the
        // same code.
        return com.jalrolor.reports.reportdefinition.ValueGridType.fromValue(type.getCode());
    }

    /**
     * Converts the highlighting items of the source chart into the target chart style.
     *
     * @param vo The source chart definition object.
     * @param co The target chart object.
     * @param style The target chart style.
     * @param mapper object mapping source fields to target ones
     */
    private static void convertHighlighting(VisualizationObject vo, ChartObject co, ChartStyle style, V12ReportDefBackwardConverter mapper)
    {
        /* Construct new HighlitingConditionItem in the new chart style */
        ArrayList items = new ArrayList();

        // Each source item becomes a target item. Its field is mapped through convertField and its
        // condition is matched by code; low and high values are converted, while colour and
        // suppression are copied unchanged. An empty source gives the style an empty list.
        for (ChartHighlightingItem oi : vo.getAnalysisDefinition().getHighlightingItems())
            items.add(new com.jalrolor.reports.reportdefinition.ChartHighlightingItem(
                    convertField(vo, co, oi.getField(), mapper), // field
                    HighlightingRangeCondition.fromCode(oi.getCondition().getValue()), V12PrimitivesBackward.convertCrystalValue(oi.getLowValue()),
                    V12PrimitivesBackward.convertCrystalValue(oi.getHighValue()), oi.getColour(), oi.isSuppressed()));

        style.setHighlightingItems(items);
        // The chart's colours also come from the analysis definition.
        style.setColors(vo.getAnalysisDefinition().getColours());
    }

    private static FieldDefinition convertField(VisualizationObject vo, ChartObject co,
                                                com.dranetor.reports.reportdefinition.FieldDefinition src,
                                                V12ReportDefBackwardConverter mapper)
    {
        // Fields are matched by position: a source field equal to grid field i maps to target grid
        // field i, and grid fields are checked before summaries. Likewise summary i maps to target
        // summary i, so highlighting on source summary 1 lands on target summary 1. A field not
        // found, a null source field or a missing source grid falls back to the mapper.
        com.jalrolor.reports.reportdefinition.ValueGridDefinition dstGrid = co.getValueGridDefinition();
        ValueGridDefinition srcGrid = vo.getValueGridDefinition();
        if (src != null && srcGrid != null)
        {
            for (int i = 0; i < srcGrid.getFieldCount(); ++i)
                if (src.equals(srcGrid.getField(i)))
                    return dstGrid.getField(i);
            for (int i = 0; i < srcGrid.getSummaryCount(); ++i)
                if (src.equals(srcGrid.getSummaryField(i)))
                    return dstGrid.getSummaryField(i);
        }
        return mapper.resolveFieldDefinition(src);
    }

    /* Return the chart type for the given graphic instance */
    public static ChartType toChartType(GraphicInstance gi)
    {
        // The chart type is derived from the graphic instance through CVOMHelper and PFJChartType,
        // not from the value grid.
        CVOMHelper helper = new CVOMHelper(gi);
        return ChartType.fromPFJChartType(PFJChartType.create(helper));
    }

    /**
     * Null until addToReport succeeds.
     */
    public ChartObject getChartObject()
    {
        return chartObject;
    }
}
