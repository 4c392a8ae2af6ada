/*
 * Turns chart requests into report-definition commands on visualization objects, and runs each
 * command through executeCommand inherited from ReportObjectUpdater. buildResponse inserts a new
 * visualization into a named section, then sets its bounds and properties and calls applyChart.
 * buildFormatResponse optionally switches the graphic and then reapplies the chart, while
 * modifyGeneric applies a single type or property change. applyChart resets the value grid to the
 * type derived from the chart type, then takes one of three paths. The detail path sets grid
 * properties, data fields, groups and series; the group path adds summaries and links report
 * groups; the crosstab path links a crosstab and one summary.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.visualization.graphic.IGraphic;
import com.torvevia.visualization.graphic.VisuObject;
import com.torvevia.visualization.pfjgraphics.PFJDriverUtils;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.NotUndoableCommand;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.reportdefinition.AddVisualizationGroupCommand;
import com.dranetor.reports.reportdefinition.AddVisualizationSummaryCommand;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.AttachVisualizationFeedCommand;
import com.dranetor.reports.reportdefinition.CVOMUtils;
import com.dranetor.reports.reportdefinition.ChangeVisualizationGridPropertiesCommand;
import com.dranetor.reports.reportdefinition.ClearObjectCommand;
import com.dranetor.reports.reportdefinition.ChangeVisualizationGroupCommand;
import com.dranetor.reports.reportdefinition.ChangeVisualizationPropertiesCommand;
import com.dranetor.reports.reportdefinition.ChangeVisualizationSortInfoCommand;
import com.dranetor.reports.reportdefinition.ChangeVisualizationTypeCommand;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.DetailValueGridDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.GroupOptionsDescription;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ITopNGroupInfo;
import com.dranetor.reports.reportdefinition.InsertVisualizationObjectCommand;
import com.dranetor.reports.reportdefinition.LinkVisualizationToCrosstabObjectCommand;
import com.dranetor.reports.reportdefinition.LinkVisualizationToReportGroupsCommand;
import com.dranetor.reports.reportdefinition.ReportDefinitionModel;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ResetVisualizationGridCommand;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;
import com.dranetor.reports.reportdefinition.ValueGridOrientation;
import com.dranetor.reports.reportdefinition.ValueGridType;
import com.dranetor.reports.reportdefinition.VisualizationDataMapper;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.sdk.occa.report.data.FieldKind;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ITopNSort;
import com.dranetor.sdk.occa.report.definition.ChartDefinition;
import com.dranetor.sdk.occa.report.definition.ChartGroupType;
import com.dranetor.sdk.occa.report.definition.ChartObject;
import com.dranetor.sdk.occa.report.definition.ChartType;
import com.dranetor.sdk.occa.report.definition.CrossTabChartDefinition;
import com.dranetor.sdk.occa.report.definition.IChartDefinition;
import com.dranetor.sdk.occa.report.definition.visualization.GraphicInstance;
import com.dranetor.sdk.occa.report.definition.visualization.VisualizationProperty;
import com.dranetor.sdk.occa.report.definition.visualization.graphic.PropertyDef;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Collections;
import java.util.Set;

/**
 * Every method reads and changes the shared currentDocument held by the superclass. Each change is
 * made as a Command passed to executeCommand rather than by editing the model directly, so the
 * steps of one request are executed in the order the methods issue them.
 */
public class ChartRequestHandler extends ReportObjectUpdater {

    /**
     * Factory method.
     */
    public static ChartRequestHandler create(ReportDocument departmental) {
        // The constructor is private, so this is the only way to obtain a handler, and each
        // handler is bound to one document.
        return new ChartRequestHandler(departmental);
    }



    /**
     * Creates a new instance.
     */
    private ChartRequestHandler(ReportDocument departmental) {
        super(departmental);
    }



    @Override
    public IXMLSerializable buildFormatResponse(GenericRequest genericRequest)
            throws CrystalException {

        // The request object must be a PropertyBag; any other object makes this cast throw
        // ClassCastException.
        PropertyBag attributeBag = (PropertyBag) genericRequest.getObject();
        ChartObject chartObject = (ChartObject) attributeBag.get("ModifyGeneric_NewObject");

        // get previous visualization
        String oldName = attributeBag.getStringValue("ModifyGeneric_OldName");
        // The visualization is found by the name it had before the request, not by the name
        // carried on the new chart object.
        VisualizationObject visualization = (VisualizationObject) getReportObjectByName(oldName);

        // The graphic is switched before applyChart runs. applyChart reads feed IDs from the
        // visualization's graphic instance, so running it first would use the feeds of the old
        // graphic.
        if (attributeBag.getBooleanValue("ModifyChart_UpdateGraphicInstance")) {
            Command cmd = changeType(chartObject.getGraphicInstance(), visualization);
            executeCommand(cmd);
        }
        applyChart(visualization, chartObject);
        
        // There is no response body; the report changes are made only through the executed
        // commands.
        return null;
    }



    /**
     * Attempts to find a FieldDefinition, given an IField.
     */
    private FieldDefinition findFieldDefinition(IField field) {
        // Returns null when the report has no field manager. Otherwise it returns whatever the
        // manager holds under the field's formula form.
        IFieldManager fieldMgr = currentDocument.getReportDefinition().getFieldManager();
        if (fieldMgr == null) {
            return null;
        }

        String name = field.getFormulaForm();

        return fieldMgr.getFieldByName(name);
    }



    private void applyChart(VisualizationObject visualization,
            ChartObject chartObject) throws CrystalException {

        // Only the chart definition is used here; bounds and CVOM properties are set by the
        // callers.
        ChartDefinition definition = chartObject.getChartDefinition();

        ValueGridType gridType = toGridType(definition.getChartType());
        // The grid is reset to the target type before any feed, summary or group is added, so each
        // path below builds on the reset grid.
        Command cmd = ResetVisualizationGridCommand.create(visualization, gridType);
        executeCommand(cmd);

        // The grid type chooses the path: DETAIL sets grid properties, groups and series; GROUP
        // links existing report groups; CROSS_TAB links a crosstab object.
        if (gridType == ValueGridType.DETAIL) {
            applyGridProperties(visualization, definition);
        }
        else if (gridType == ValueGridType.GROUP) {
            applyGroupChart(visualization, definition);
        }
        else if ((gridType == ValueGridType.CROSS_TAB)
                && (definition instanceof CrossTabChartDefinition)) {
            // The CROSS_TAB path is taken only when the definition really is a
            // CrossTabChartDefinition. Otherwise it falls through to the exception below, which
            // names the grid type.
            applyCrossTab(visualization, (CrossTabChartDefinition) definition);
        }
        else {
            // This is reached after the reset command has already been executed.
            throw new GeneralException("JRC00001776", "",
                    JRCAdapterResources.getFactory(), "ChartTypeNotSupported", gridType.toString());
        }
    }



    private void applyCrossTab(VisualizationObject visualization,
            CrossTabChartDefinition crossTabDef) throws CrystalException {

        ValueGridOrientation orientation = ValueGridOrientation.ORIENTATION_4;
        boolean separateSeries = false;

        // Maps the crosstab orientation code to a grid orientation. The odd codes 1 and 3 and the
        // stacked codes 4 and 5 also split values into a separate series. An unknown code keeps
        // ORIENTATION_4 (no data) with no series.
        switch (crossTabDef.getChartOrientation().value()) {
            case 0:
                orientation = ValueGridOrientation.ORIENTATION_0;
                break;
            case 1:
                orientation = ValueGridOrientation.ORIENTATION_0;
                separateSeries = true;
                break;
            case 2:
                orientation = ValueGridOrientation.ORIENTATION_1;
                break;
            case 3:
                orientation = ValueGridOrientation.ORIENTATION_1;
                separateSeries = true;
                break;
            case 4:
                orientation = ValueGridOrientation.ORIENTATION_2;
                separateSeries = true;
                break;
            case 5:
                orientation = ValueGridOrientation.ORIENTATION_3;
                separateSeries = true;
                break;
            default:
                break;
        }

        // The group feed is always looked up. The series feed is looked up only when values go
        // into a separate series; otherwise null is passed. For example, code 3 yields
        // ORIENTATION_1 together with the Series dimension feed.
        String groupFeed = PFJDriverUtils.getDimensionFeedDefID(visualization.getGraphicInstance(), PFJDriverUtils.PFJAxisType.Group );
        String seriesFeed = separateSeries ? PFJDriverUtils.getDimensionFeedDefID(visualization.getGraphicInstance(), PFJDriverUtils.PFJAxisType.Series ) : null;

        // The crosstab is found by the name the chart definition stores, in the same document as
        // the visualization.
        CrossTabObject crossTab = (CrossTabObject) currentDocument.getObjectByName(crossTabDef.getCrossTabName());

        Command cmd = LinkVisualizationToCrosstabObjectCommand.createCommand(visualization, crossTab, orientation, separateSeries, groupFeed, seriesFeed);
        executeCommand(cmd);

        // A negative summary index means the crosstab is linked but no summary is charted, so the
        // method returns after the link.
        int index = crossTabDef.getSummaryFieldIndex();
        if (index < 0) {
            return;
        }

        // Only one summary is added, so it always goes to measure feed 0 of the graphic.
        String valueFeed = PFJDriverUtils.getMeasureFeedDefID(visualization.getGraphicInstance(), 0);
        SummaryFieldDefinition def = (SummaryFieldDefinition) crossTab.getSummaryField(index);
        Command addSumCmd = AddVisualizationSummaryCommand.createFromSummaryField(visualization, def, valueFeed);
        executeCommand(addSumCmd);
    }



    private void applyGridProperties(VisualizationObject visualization,
            ChartDefinition definition) throws CrystalException {

        // At most one of these flags is true. When neither is set, the chart groups on change of
        // its condition fields, which is the default below.
        final boolean isForAllRecords = definition.getGroupType() == ChartGroupType.forAllRecords;
        final boolean isForEachRecord = definition.getGroupType() == ChartGroupType.forEachRecord;

        ValueGridDefinition.GridDimensionGroupingType groupingType = ValueGridDefinition.GridDimensionGroupingType.ON_CHANGE_OF_CONDITION_FIELD;
        if (isForAllRecords) {
            groupingType = ValueGridDefinition.GridDimensionGroupingType.FOR_ALL_RECORDS;
        }
        else if (isForEachRecord) {
            groupingType = ValueGridDefinition.GridDimensionGroupingType.FOR_EACH_RECORD;
        }

        FieldDefinition labelFieldDef = null;

        // The label field is resolved only for per-record charts; the other grouping types pass a
        // null label to the command.
        if (isForEachRecord) {
            IField labelField = definition.getLabelField();
            if (labelField != null) {
                labelFieldDef = findFieldDefinition(labelField);
            }
        }

        String groupFeedID = PFJDriverUtils.getDimensionFeedDefID(visualization.getGraphicInstance(), PFJDriverUtils.PFJAxisType.Group);

        // This runs before addDataFields, which reads isForEachRecord from the visualization's
        // value grid to choose how non-summary formulas are added.
        Command cmd = ChangeVisualizationGridPropertiesCommand.create(visualization, labelFieldDef, groupingType, groupFeedID);
        executeCommand(cmd);

        addDataFields(visualization, definition);

        // Groups are added before series, each through its own dimension feed. The index i used in
        // applyGroups then counts positions within the group feed and within the series feed
        // separately.
        applyGroups(visualization, definition, false);
        applyGroups(visualization, definition, true);
    }



    private void addDataFields(VisualizationObject visualization,
            ChartDefinition definition) throws CrystalException {

        Fields dataFields = definition.getDataFields();
        IFieldManager fieldMgr = currentDocument.getReportDefinition().getFieldManager();

        // Numeric-X graphics feed every data field into the Y axis and
        // attach a matching X axis feed for each one.
        boolean isNominalFieldProfile;
        // The check is a prefix match on the public graphic id, so every graphic whose id starts
        // with the numeric_x path takes this route.
        isNominalFieldProfile = visualization.getGraphicInstance().getPublicGraphicId().
            startsWith("pfjgraphics/numeric_x");
        
        for (int i = 0; i < dataFields.size(); i++) {
            String feed = null;
            String axis = null;

            // In the numeric-X case every field shares the "YAxis" feed. Otherwise field i goes to
            // the graphic's i-th measure feed.
            if (isNominalFieldProfile) {
                feed = "YAxis";
            }
            else {
                feed = PFJDriverUtils.getMeasureFeedDefID(visualization.getGraphicInstance(), i);
            }

            Command cmd = null;

            IField field = (IField) dataFields.get(i);

            if (field.getKind() == FieldKind.summaryField) {
                ISummaryField summaryField = (ISummaryField) field;

                // The primary summarized field is resolved through findFieldDefinition, while the
                // secondary one is looked up directly by its formula form. def2 stays null when
                // there is no secondary field.
                FieldDefinition def1 = findFieldDefinition(summaryField.getSummarizedField());
                FieldDefinition def2 = (summaryField.getSecondarySummarizedField() == null) ? null
                        : fieldMgr.getFieldByName(summaryField.getSecondarySummarizedField().getFormulaForm());

                // The report summary operation is converted to the JRC operation. The percentage
                // index comes from getPercentageIndex, giving -1 for a non-percentage summary.
                cmd = AddVisualizationSummaryCommand.createWithOperation(visualization, def1,
                        EROMToJRCTypeUtility.convertSummaryOperation(summaryField.getOperation()), def2,
                        summaryField.getOperationParameter(), 
                        getPercentageIndex(summaryField),
                        summaryField.isPercentageSummary(), false, feed);

            } else {
                FieldDefinition def = findFieldDefinition(field);
                // A formula read with each record, or a constant one (its value stands in each record), is summed (counted
                // when not a number) on change of the condition fields, as the client does a database field: a measure
                // without an operation is drawn for each record only.
                if (def.isFormulaField() && (def.isRecurringField() || def.isConstant())
                        && !visualization.getAnalysisDefinition().getValueGridDefinition().isForEachRecord()) {
                    // A numeric formula is summed and a non-numeric one counted. Parameter 0 and
                    // percentage index -1 mark a plain summary with no percentage.
                    cmd = AddVisualizationSummaryCommand.createWithOperation(visualization, def,
                            def.isNumeric() ? SummaryOperation.SUM : SummaryOperation.COUNT, null, 0, -1, false, false, feed);
                } else {
                // Fields that are not recurring or constant formulas, and every field of a
                // per-record chart, are added by formula without an operation.
                cmd = AddVisualizationSummaryCommand.createWithFormula(visualization, def, feed, true);
                }
            }

            executeCommand(cmd);

            // Each data field gets its own X feed named after its position; for example, the third
            // field (i = 2) is attached to "XAxis2".
            if (isNominalFieldProfile) {
                axis = "XAxis";
                String attachedFeedDefID = "XAxis" + i;
                cmd = AttachVisualizationFeedCommand.create(visualization, axis, attachedFeedDefID);
                executeCommand(cmd);
            }
        }
    }



    /**
     * Returns -1 for a summary that is not a percentage. A percentage summary gets 1 when it names
     * a second group for the percentage, and 0 otherwise.
     */
    private int getPercentageIndex(ISummaryField summaryField) {
        int percentageIndex = -1;

        if (summaryField.isPercentageSummary()) {
            if (summaryField.getSecondGroupForPercentage() != null) {
                percentageIndex = 1;
            } else {
                percentageIndex = 0;
            }
        }

        return percentageIndex;
    }



    private void applyGroupChart(VisualizationObject visualization,
            ChartDefinition definition) throws CrystalException {

        // Summaries are added before the groups are linked. Both steps read the same groups and
        // series of the definition.
        addSummaryFields(visualization, definition);
        linkReportGroups(visualization, definition);
    }



    private void addSummaryFields(VisualizationObject visualization,
            ChartDefinition definition) throws CrystalException {

        Fields dataFields = definition.getDataFields();

        for (int i = 0; i < dataFields.size(); i++) {
            // Data field i is bound to the graphic's i-th measure feed, so field order decides
            // which measure each summary feeds.
            String feed = PFJDriverUtils.getMeasureFeedDefID(visualization.getGraphicInstance(), i);
            Command cmd = null;

            IField field = (IField) dataFields.get(i);
            // Group charts accept only summary fields. With assertions enabled the assert fails
            // first; without them the GeneralException is thrown.
            if ( ! (field instanceof ISummaryField)) {
                assert(false): "Group charts expect ISummaryFields";
                throw new GeneralException(
                        "JRC00001777", "",
                        JRCAdapterResources.getFactory(),
                        "GroupChartsExpectISF");
            }
            ISummaryField summaryField = (ISummaryField) field;
            SummaryFieldDefinition summaryDef = findSummaryDefinition(definition,
                    summaryField);

            // A field whose summary definition cannot be built is skipped, so the measure feed at
            // that index gets no summary.
            if (summaryDef != null) {
                cmd = AddVisualizationSummaryCommand.createFromSummaryField(visualization, summaryDef, feed);
                executeCommand(cmd);
            }
        }
    }



    private SummaryFieldDefinition findSummaryDefinition(
            IChartDefinition definition, ISummaryField summaryField) {
        IReportDefinition reportDef = currentDocument.getReportDefinition();
        IFieldManager fieldMgr = reportDef.getFieldManager();

        Groups groups = definition.getGroups();
        Groups series = definition.getSeries();
        int groupCount = groups.size();

        // Groups and series together make up the chain of nested report groups the chart uses.
        int areaPairCount = groupCount + series.size();

        int groupIndex = -1;

        // the area pair of the innermost charted group
        if (groups.size() > 0) {
            groupIndex = getGroupIndex((Group) groups.get(0));
            // The chain starts at the first group (or the first series when there are no groups),
            // and the innermost group is areaPairCount - 1 places further on. For example, if the
            // first group has index 2 and there is one group and one series, the result is 2 + 2 -
            // 1 = 3.
            groupIndex += areaPairCount - 1;
        } else if (series.size() > 0) {
            groupIndex = getGroupIndex((Group) series.get(0));
            groupIndex += areaPairCount - 1;
        }

        // When neither list has entries the index stays -1, and no summary definition is built.
        if (groupIndex < 0) {
            return null;
        }

        // The index is used directly as a position in the report's group area pairs.
        AreaPair areaPair = (AreaPair) ReportHelper.getGroupAreaPairs(reportDef).get(groupIndex);

        return ResultFieldRequestHandler.createSummaryDefinition(areaPair, fieldMgr,
                summaryField);
    }



    private int getGroupIndex(Group group) {
        // A null group maps to -1.
        if (group != null) {
            return group.getGroupIndex();
        }

        return -1;
    }



    private void linkReportGroups(VisualizationObject visualization,
            IChartDefinition definition) throws CrystalException {

        Groups groups = definition.getGroups();
        Groups series = definition.getSeries();

        boolean hasGroups = groups.size() > 0;
        boolean hasSeries = series.size() > 0;

        String groupFeed = null;
        String seriesFeed = null;

        // With both lists present each gets its own feed. With only series, the series dimension
        // is sent as the group feed and seriesFeed stays null. With neither list, both feeds are
        // null.
        if (hasGroups && hasSeries) {
            groupFeed = PFJDriverUtils.getDimensionFeedDefID(visualization.getGraphicInstance(), PFJDriverUtils.PFJAxisType.Group);
            seriesFeed = PFJDriverUtils.getDimensionFeedDefID(visualization.getGraphicInstance(), PFJDriverUtils.PFJAxisType.Series);
        } else if (hasGroups && !hasSeries) {
            groupFeed = PFJDriverUtils.getDimensionFeedDefID(visualization.getGraphicInstance(), PFJDriverUtils.PFJAxisType.Group);
        } else if (!hasGroups && hasSeries) {
            groupFeed = PFJDriverUtils.getDimensionFeedDefID(visualization.getGraphicInstance(), PFJDriverUtils.PFJAxisType.Series);
        }

        // The link is described by the first report group index and the number of nested groups,
        // which is groups plus series.
        Command cmd = LinkVisualizationToReportGroupsCommand.createCommand(visualization,
                getFirstGroupIndex(definition), groups.size() + series.size(), groupFeed, seriesFeed);
        executeCommand(cmd);
    }



    private int getFirstGroupIndex(IChartDefinition definition) {
        Groups groups = definition.getGroups();
        Groups series = definition.getSeries();

        int groupIndex = -1;

        // Groups take precedence, and series are used only when there are no groups. The result is
        // -1 when both lists are empty or the first entry is null.
        if (groups.size() > 0) {
            groupIndex = getGroupIndex((Group) groups.get(0));
        } else if (series.size() > 0) {
            groupIndex = getGroupIndex((Group) series.get(0));
        }

        return groupIndex;
    }



    private void applyGroups(VisualizationObject visualization, IChartDefinition definition, boolean separateSeries)
            throws CrystalException {
        
        Groups groups;
        
        if (separateSeries) {
            groups = definition.getSeries();           
        } else {        
            groups = definition.getGroups();
        }
        
        // The feed follows the list being applied: the Series dimension for series, the Group
        // dimension for groups.
        PFJDriverUtils.PFJAxisType groupAxisType = separateSeries ? PFJDriverUtils.PFJAxisType.Series : PFJDriverUtils.PFJAxisType.Group;
        
        String groupFeed = PFJDriverUtils.getDimensionFeedDefID(visualization.getGraphicInstance(), groupAxisType);
        
        for (int i = 0; i < groups.size(); i++) {
            
            IGroup group = groups.getGroup(i);
            FieldDefinition def = findFieldDefinition(group.getConditionField());
            IGroupOptions options = group.getOptions();
            ISort sort = group.getSort();

            // Each group is added with its condition field resolved to a report field definition
            // before its options are changed below.
            Command cmd = AddVisualizationGroupCommand.create(visualization, def, 0, groupFeed);
            executeCommand(cmd);

            // The grid is read again after each added group, because the add command changes the
            // visualization's grid.
            ValueGridDefinition gridDefinition = visualization.getValueGridDefinition();
            assert (gridDefinition instanceof DetailValueGridDefinition);
            DetailValueGridDefinition dvgd = (DetailValueGridDefinition) gridDefinition;

            // The index the dimension record of the group feed keeps (-1 without one): the record
            // AddVisualizationGroupCommand made is labelled with the feed id it was given.
            VisualizationDataMapper.VisualizationDimensionMapRecord dimensionRecord = gridDefinition.findDimensionRecord(groupFeed, 0);
            int index = dimensionRecord == null ? -1 : dimensionRecord.getIndex();
            // This index selects the grid's group options that the description below starts from.
            com.dranetor.reports.reportdefinition.IGroupOptions gridOptions = dvgd.getGroupOptions(index);

            // The request group's options are merged with the grid's current options into one
            // description using the handler's locale.
            GroupOptionsDescription optionsDesc = GroupRequestHandler.buildDescription(currentDocument, group, gridOptions, locale);

            if (definition.getGroupType() == ChartGroupType.forEachRecord || definition.getGroupType() == ChartGroupType.forEachRecord) {
                // For per-record charts only the group options are changed; the sort direction,
                // top-N and sort info steps below are not applied.
                cmd = ChangeVisualizationGroupCommand.create(visualization, optionsDesc, groupFeed, i);
                executeCommand(cmd);
            } else {
                // Top-N sorts keep their own ordering, so an explicit direction is stored only for
                // ordinary sorts.
                if ( !(sort instanceof ITopNSort)) {
                    optionsDesc.storeSortDirection(EROMToJRCTypeUtility.convertSortDirectionWithGroupOptions(sort.getDirection(), options));
                }

                // A null result means the sort carries no top-N setting.
                ITopNGroupInfo topNInfo = SortRequestHandler.buildTopNGroupInfo(currentDocument, sort, null);

                if (topNInfo != null) {
                    optionsDesc.setTopNInfo(topNInfo);
                }

                cmd = ChangeVisualizationGroupCommand.create(visualization, optionsDesc, groupFeed, i);
                executeCommand(cmd);

                SortField dummySort = null;

                // The sort field is looked up only when there is top-N information. Otherwise null
                // is passed, so the sort info command is given no sort field.
                if (topNInfo != null) {
                    dummySort = buildSortField(definition, dvgd, sort, options);
                }

                // Position i identifies the group within its feed, so the sort info goes to the
                // same group the options command just changed.
                cmd = ChangeVisualizationSortInfoCommand.create(visualization, dummySort, groupFeed, i);
                executeCommand(cmd);
            }
        }
    }



    private SortField buildSortField(IChartDefinition definition,
            DetailValueGridDefinition dvgd, ISort sort, IGroupOptions options) {
        IFieldManager fieldMgr = currentDocument.getReportDefinition().getFieldManager();

        // The sort field is cast to a summary field without a check; this method is only reached
        // when top-N information was built.
        ISummaryField sortField = (ISummaryField) sort.getSortField();
        FieldDefinition def1 = findFieldDefinition(sortField.getSummarizedField());
        FieldDefinition def2 = (sortField.getSecondarySummarizedField() == null) ? null
                : fieldMgr.getFieldByName(sortField.getSecondarySummarizedField().getFormulaForm());
        SummaryOperation operation = EROMToJRCTypeUtility.convertSummaryOperation(sortField.getOperation());
        int param = sortField.getOperationParameter();
        int percentIndex = getPercentageIndex(sortField);
        boolean isPercent = sortField.isPercentageSummary();
        SortDirection sortDirection = SortRequestHandler.toReportSortDirection(sort.getDirection(), options);

        // The grid is searched for an existing sort field that matches this summary, its
        // operation, percentage settings and direction, rather than building a new one.
        return dvgd.findSortFieldForSummary(fieldMgr, def1, operation, def2, param, percentIndex, isPercent, sortDirection);
    }



    /**
     * Convert a ChartType to a ValueGridType
     */
    private ValueGridType toGridType(ChartType chartType) {
        // Chart type 0 becomes GROUP, 1 becomes DETAIL and 2 becomes CROSS_TAB. Any other value
        // trips the assert when assertions are enabled, and otherwise falls back to DETAIL.
        switch (chartType.value()) {
            case 0:
                return ValueGridType.GROUP;
            case 1:
                return ValueGridType.DETAIL;
            case 2:
                return ValueGridType.CROSS_TAB;
            default:
                // Should never reach here.
                assert (false);
                return ValueGridType.DETAIL;
        }
    }



    @Override
    public IXMLSerializable buildResponse(GenericRequest genericRequest)
            throws CrystalException {

        PropertyBag attributeBag = (PropertyBag) genericRequest.getObject();
        String areaSectionName = attributeBag.getStringValue("InsDelGeneric_HostName");
        ReportDefinitionModel reportDef = currentDocument.getReportDefinition();
        Section host = reportDef.findSectionByName(areaSectionName);

        // A missing host section ends the request before anything is inserted.
        if (host == null) {
            throw new GeneralException("JRC00001778", "",
                    JRCAdapterResources.getFactory(), "AreaSectionNotFound", new String[] { areaSectionName } );
        }

        ChartObject chartObject = (ChartObject) attributeBag.get("InsDelGeneric_Object");
        GraphicInstance instance = chartObject.getGraphicInstance();
        // The graphic key is the id of the graphic's description, the same key changeType uses.
        String graphicKey = instance.getGraphic().getGraphicDescription().getId();

        // Bounds are computed from the chart object alone, with no existing object given.
        TwipRect boundingBox = computeBounds(chartObject, null);

        ValueGridType chartStyle = null;

        // The object is always inserted as a DETAIL grid; applyChart resets the grid to the real
        // chart type afterwards.
        Command cmd = InsertVisualizationObjectCommand.insertVisualization(currentDocument, host, boundingBox,
                chartObject.getName(), graphicKey, ValueGridType.DETAIL);
        executeCommand(cmd);

        // The inserted object is found again by the chart's name. When it is not found, nothing
        // more is done and the request returns null.
        VisualizationObject visualization = (VisualizationObject) currentDocument.getObjectByName(chartObject.getName());
        if (visualization != null) {
            // The commands after the insert cannot be undone, so a chart whose data, groups or grid are
            // refused is taken out of its section here (and the removal kept from the failed request's
            // undo), leaving the report as it was.
            try {
                updateObjectBounds(visualization, chartObject);
                // The graphic's CVOM properties are applied before applyChart, so the grid is
                // built on a fully configured graphic.
                cmd = ChangeVisualizationPropertiesCommand.create(visualization, CVOMUtils.getVisualizationProperties(instance.getInternalCVOMObject()));
                executeCommand(cmd);
                applyChart(visualization, chartObject);
            } catch (RuntimeException e) {
                executeCommand(ClearObjectCommand.create(currentDocument, visualization));
                executeCommand(new NotUndoableCommand());
                throw e;
            }
        }

        return null;
    }



    /**
     * Respond to a request to modify a PFJ chart object. The new object
     * under "ModifyGeneric_NewObject" is one of: 1. a Graphic Instance
     * giving a new chart type, 2. a String naming the new graphic,
     * 3. a VisualizationProperty containing the region ID, property ID,
     * and value to change.
     */
    public void modifyGeneric(GenericRequest request) throws CrystalException {

        // The request's object must be a PropertyBag holding the old name and the new object.
        request.getObject();
        PropertyBag attributeBag = (PropertyBag) request.getObject();
        String oldName = attributeBag.getStringValue("ModifyGeneric_OldName");
        Object obj = attributeBag.get("ModifyGeneric_NewObject");

        // The target is looked up by the old name before the new object's kind is examined.
        VisualizationObject visualization = (VisualizationObject) getReportObjectByName(oldName);

        Command cmd = null;

        if (obj instanceof GraphicInstance) {
            GraphicInstance instance = (GraphicInstance) obj;
            cmd = changeType( instance, visualization );
        } else if (obj instanceof String) {
            final String title = (String) obj;
            // A change made by graphic name carries no CVOM property set, so null is passed in
            // place of the properties.
            final Set SHOULD_BE_NULL = null;
            cmd = ChangeVisualizationTypeCommand.create(currentDocument, visualization, title, SHOULD_BE_NULL);
        } else if (obj instanceof VisualizationProperty) {
            final VisualizationProperty property = (VisualizationProperty) obj;
            final String regionID = property.getRegionId();
            final String propertyId = property.getPropertyId();
            IGraphic graphic = visualization.getGraphicInstance().getGraphic();

            // BOOL is kept when the property has no id. Otherwise the type comes from the
            // property's definition in the given region of the current graphic.
            PropertyDef.PropertyValueType propertyType = PropertyDef.PropertyValueType.BOOL;

            if (propertyId != null) {
                propertyType = com.dranetor.sdk.occa.report.definition.visualization.CVOMUtils.toPropertyValueType(
                        graphic.getRegion(regionID).getRegionDef().getProperty(propertyId).getType());
            }

            // The raw value is converted according to that type, so the same value may convert
            // differently for different property types.
            VisuObject visuObj = com.dranetor.sdk.occa.report.definition.visualization.CVOMUtils.toVisuObject(
                    propertyType, property.getValue());
            com.dranetor.reports.reportdefinition.VisualizationProperty reportProp =
                    new com.dranetor.reports.reportdefinition.VisualizationProperty(regionID, propertyId, visuObj, null);

            // The change carries exactly one property, wrapped in an immutable single-element set.
            final Set visuObjects = Collections.singleton(reportProp);
            cmd = ChangeVisualizationPropertiesCommand.create(visualization, visuObjects);
        } else {
            // unrecognized object.
            throw ExceptionFactory.invalidArgumentException("JRC00003423");
        }

        // Each recognized kind produces exactly one command, executed here.
        executeCommand(cmd);
    }

    
    
    private Command changeType( GraphicInstance instance, VisualizationObject visualization )
    {
        // The command is built here but not executed; callers pass it to executeCommand. It
        // carries the new graphic key and the instance's CVOM properties.
        final String graphicKey = instance.getGraphic().getGraphicDescription().getId();
        final Set cvomObjects = CVOMUtils.getVisualizationProperties(instance.getInternalCVOMObject());
        return ChangeVisualizationTypeCommand.create(currentDocument, visualization, graphicKey, cvomObjects);        
    }
}
