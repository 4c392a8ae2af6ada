/*
 * Serves crosstab edit requests. Each edit handler reads its arguments from the request's
 * PropertyBag and finds the crosstab by the "ModifyGeneric_HostName" value through the wrapped
 * CrossTabObjectRequestHandler. It then runs an AggregateCrossTabObjectCommand on the crosstab
 * before any other command, and issues report-definition commands to insert, remove, move, swap or
 * reconfigure groups and summaries, pivot the crosstab or restyle it. Because the structural
 * commands renumber group and summary positions, the larger operations first snapshot formats,
 * labels, field objects, sort pairs and percentage settings. After the commands they write those
 * snapshots back, remapped to the new positions. Every edit handler returns the edited crosstab
 * converted by the wrapped handler's crosstab builder.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.builder.EROMCrosstabObjectBuilder;
import com.torvevia.reports.sdk.builder.EROMFieldObjectBuilder;
import com.torvevia.reports.sdk.builder.EROMTextObjectBuilder;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.collections.IntegerPairArray;
import com.dranetor.reports.reportdefinition.AggregateCrossTabObjectCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupAliasCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupSortCommand;
import com.dranetor.reports.reportdefinition.ChangeObjectBoundsCommand;
import com.dranetor.reports.reportdefinition.CrossTabCell;
import com.dranetor.reports.reportdefinition.CrossTabColumn;
import com.dranetor.reports.reportdefinition.CrossTabGroupCondition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabRow;
import com.dranetor.reports.reportdefinition.EditSummaryCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldGrid;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.GridCell;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.GroupOptionsDescription;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.InsertCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.InsertCrossTabSummaryCommand;
import com.dranetor.reports.reportdefinition.RemoveCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.RemoveCrossTabSummaryCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.TopNGroupInfoDescription;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.definition.CrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabStyle;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.SummarizedFieldDirection;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the work with the wrapped objectHandler. objectHandler resolves crosstabs by name,
 * configures groups, applies formats and converts to SDK objects. This class issues the structural
 * commands itself through the inherited executeCommand, currentDocument and locale.
 */
public class CrossTabRequestHandler2 extends ReportObjectUpdater {

    /**
     * Every handler relies on this pointing at the same report or subreport as this updater, which
     * selectSubreport keeps in step.
     */
    private final CrossTabObjectRequestHandler objectHandler;

    /**
     * Builds the inner object handler from the same document and the given text and field
     * handlers. The constructor is private, so each instance is paired with an inner handler on
     * the same document.
     */
    public static CrossTabRequestHandler2 create(ReportDocument document, TextObjectRequestHandler textHandler,
                                                 FieldObjectRequestHandler fieldHandler) {
        CrossTabObjectRequestHandler handler = CrossTabObjectRequestHandler.create(
                document, textHandler, fieldHandler);
        return new CrossTabRequestHandler2(document, handler);
    }

    private CrossTabRequestHandler2(ReportDocument reportDocument, CrossTabObjectRequestHandler objectHandler) {
        super(reportDocument);
        this.objectHandler = objectHandler;
    }

    /**
     * Forwards the selection to the inner handler as well. This way, name lookups through
     * objectHandler and the commands issued here work on the same subreport.
     */
    @Override
    public void selectSubreport(String subreportName) {
        super.selectSubreport(subreportName);
        objectHandler.selectSubreport(subreportName);
    }

    /**
     * Delegates unchanged. Only the edit handlers below add behaviour over the inner handler.
     */
    @Override
    public IXMLSerializable buildResponse(GenericRequest request) throws CrystalException {
        return objectHandler.buildResponse(request);
    }

    @Override
    public IXMLSerializable buildFormatResponse(GenericRequest request) throws CrystalException {
        return objectHandler.buildFormatResponse(request);
    }

    /**
     * Inserts a new group on the row or column axis at the zero-based index in
     * "ModifyGeneric_OldIndex". It then sizes the new group's cell fields like those of cell (0,
     * 0). For example, a row group inserted at index 1 occupies cell (2, 0), whose field objects
     * then take the rects of cell (0, 0).
     */
    public IXMLSerializable insertGroup(GenericRequest request) throws CrystalException {
        // The request object is cast to PropertyBag. Across the handlers, "ModifyGeneric_OldIndex"
        // holds a zero-based group or summary index, and "IsRow" picks the row axis over the
        // column axis.
        PropertyBag values = (PropertyBag) request.getObject();
        String hostName = values.getStringValue("ModifyGeneric_HostName");
        IGroup group = (IGroup) values.get("ModifyGeneric_NewObject");
        CrossTabObject crossTabObject = (CrossTabObject) objectHandler.getReportObjectByName(hostName);
        int groupIndex = values.getIntValue("ModifyGeneric_OldIndex");
        boolean isRow = values.getBooleanValue("IsRow");
        executeCommand(AggregateCrossTabObjectCommand.create(crossTabObject));
        objectHandler.insertGroup(crossTabObject, groupIndex, isRow, group);
        // Runs after the insert, so that the cell at position groupIndex + 1 already belongs to
        // the new group.
        resizeCells(crossTabObject, isRow, groupIndex);
        return (IXMLSerializable) objectHandler.getCrossTabObjectBuilder().toCrossTabObject(crossTabObject);
    }

    /**
     * Removes the group at the zero-based index. Unlike the insert and change group commands in
     * this class, RemoveCrossTabGroupCommand takes the index without the +1 offset.
     */
    public IXMLSerializable removeGroup(GenericRequest request) throws CrystalException {
        PropertyBag values = (PropertyBag) request.getObject();
        String hostName = values.getStringValue("ModifyGeneric_HostName");
        CrossTabObject crossTabObject = (CrossTabObject) objectHandler.getReportObjectByName(hostName);
        executeCommand(AggregateCrossTabObjectCommand.create(crossTabObject));
        int delGroupIndex = values.getIntValue("ModifyGeneric_OldIndex");
        boolean isRow = values.getBooleanValue("IsRow");
        executeCommand(RemoveCrossTabGroupCommand.create(crossTabObject,
                delGroupIndex, isRow, false));
        return (IXMLSerializable) objectHandler.getCrossTabObjectBuilder().toCrossTabObject(crossTabObject);
    }

    /**
     * Replaces a group's condition while keeping its look. The group's format is captured first,
     * configureGroup applies the new group, and the captured format is applied back at the same
     * index and axis.
     */
    public IXMLSerializable updateGroup(GenericRequest request) throws CrystalException {
        PropertyBag values = (PropertyBag) request.getObject();
        String hostName = values.getStringValue("ModifyGeneric_HostName");
        CrossTabObject crossTabObject = (CrossTabObject) objectHandler.getReportObjectByName(hostName);
        executeCommand(AggregateCrossTabObjectCommand.create(crossTabObject));
        IGroup group = (IGroup) values.get("ModifyGeneric_NewObject");
        int groupIndex = values.getIntValue("ModifyGeneric_OldIndex");
        boolean isRow = values.getBooleanValue("IsRow");
        // Must be filled before configureGroup, so that it holds the formatting the group had
        // before this request.
        CrossTabGroupFormat previousGroupFormat = new CrossTabGroupFormat();
        GridGroup gridGroup = isRow ? crossTabObject.getRowGroup(groupIndex) : crossTabObject.getColumnGroup(groupIndex);
        EROMCrosstabObjectBuilder.populateGroupFormat(gridGroup, previousGroupFormat, locale);
        // Compared below with the new condition field's name to tell whether the grouping field
        // changed.
        String previousGroupName = gridGroup.getCondition().getGroupField().getName();
        objectHandler.configureGroup(crossTabObject, groupIndex, isRow, group);
        //When the condition field changes, the format keeps the previous group's alias.
        if (!previousGroupName.equals(group.getConditionField().getName())) {
            previousGroupFormat.setAliasForFormulas(gridGroup.getName());
        }
        objectHandler.applyGroupFormat(crossTabObject, groupIndex, isRow, previousGroupFormat, crossTabObject.getSummaryCount());
        return (IXMLSerializable) objectHandler.getCrossTabObjectBuilder().toCrossTabObject(crossTabObject);
    }

    /**
     * Updates one label or cell field inside the crosstab, looked up by the name of the incoming
     * SDK object. Bounds are set first. Then text formatting is applied for a TextObject, or cell
     * formatting otherwise.
     */
    public IXMLSerializable updateField(GenericRequest request) throws CrystalException {
        PropertyBag values = (PropertyBag) request.getObject();
        String hostName = values.getStringValue("ModifyGeneric_HostName");
        CrossTabObject crossTabObject = (CrossTabObject) objectHandler.getReportObjectByName(hostName);
        executeCommand(AggregateCrossTabObjectCommand.create(crossTabObject));
        IReportObject reportObject = (IReportObject) values.get("ModifyGeneric_NewObject");
        // The lookup runs on the crosstab itself, so the name must belong to an object inside this
        // crosstab.
        ReportObject ro = crossTabObject.findObjectByName(reportObject.getName());
        updateObjectBounds(ro, reportObject);
        if (ro instanceof TextObject) {
            objectHandler.getLabelFormatter().updateTextObject((TextObject) ro, (ITextObject) reportObject);
        } else {
            // Any object that is not a TextObject is cast to FieldObject, so only labels and cell
            // fields are expected here.
            FieldObject fieldObject = (FieldObject) ro;
            IFieldObject fo = (IFieldObject) reportObject;
            objectHandler.getCellFormatter().applyFormatting(fieldObject, fo, currentDocument);
        }
        return (IXMLSerializable) objectHandler.getCrossTabObjectBuilder().toCrossTabObject(crossTabObject);
    }

    /**
     * Pivots the crosstab so row groups become column groups and column groups become row groups.
     * Options, formats, top-level labels, percentage summaries and cell field formatting are
     * carried across. Everything is snapshotted first, and each axis is resized to the other's
     * former group count. Then every group's options and format are overwritten from the opposite
     * axis, and the saved cell fields are written back transposed.
     */
    public IXMLSerializable updateCrossTab(GenericRequest request) throws CrystalException {
        PropertyBag values = (PropertyBag) request.getObject();
        String hostName = values.getStringValue("ModifyGeneric_HostName");
        CrossTabObject crossTabObject = (CrossTabObject) objectHandler.getReportObjectByName(hostName);
        executeCommand(AggregateCrossTabObjectCommand.create(crossTabObject));

        // Holds the row count and later the column count. Each value is used only as the bound of
        // the capture loop that follows it.
        int origumn;
        // Taken before any group command, so each entry keeps the percentage type and level the
        // summary had before the pivot.
        List summaryInfo = collectSummaryInfo(crossTabObject);
        List origRowGroups = new ArrayList();
        List origRowDescriptions = new ArrayList();
        origumn = crossTabObject.getRowCount();
        // A format is kept for every position, including position 0, which later supplies a
        // top-level format. Options are kept only where getConditionField() is non-null, so a description list
        // can be shorter than its format list. For example, three positions with getConditionField() set on two
        // of them give three formats, two descriptions and origCrossRows = 2.
        for (int i = 0; i < origumn; i++) {
            CrossTabRow crossTabRow = (CrossTabRow) crossTabObject.getRow(i);
            CrossTabGroupFormat gf = new CrossTabGroupFormat();
            EROMCrosstabObjectBuilder.populateGroupFormat(crossTabRow, gf, locale);
            origRowGroups.add(gf);
            CrossTabGroupCondition gc = (CrossTabGroupCondition) crossTabRow.getCondition();
            if (gc.getGroupOptions().getConditionField() != null) {
                GroupOptionsDescription gd = new GroupOptionsDescription(gc.getGroupOptions());
                IFieldManager fieldManager = currentDocument.getReportDefinition().getFieldManager();
                // Row options will be written to column groups, so their top-N info and sort pairs
                // are replaced with fresh empty ones. relocateGroup does the same for a group
                // moved onto the column axis.
                gd.setTopNInfo(new TopNGroupInfoDescription(fieldManager));
                gd.setGroupPairs(new IntegerPairArray());
                origRowDescriptions.add(gd);
            }
        }
        List origColGroups = new ArrayList();
        List origColDescriptions = new ArrayList();
        origumn = crossTabObject.getColumnCount();
        for (int i = 0; i < origumn; i++) {
            CrossTabColumn crossTabColumn = (CrossTabColumn) crossTabObject.getColumn(i);
            CrossTabGroupFormat gf = new CrossTabGroupFormat();
            EROMCrosstabObjectBuilder.populateGroupFormat(crossTabColumn, gf, locale);
            origColGroups.add(gf);
            CrossTabGroupCondition gc = (CrossTabGroupCondition) crossTabColumn.getCondition();
            // Column descriptions keep their top-N info and group pairs, since they are written to
            // row groups.
            if (gc.getGroupOptions().getConditionField() != null) {
                GroupOptionsDescription gd = new GroupOptionsDescription(gc.getGroupOptions());
                origColDescriptions.add(gd);
            }
        }
        int origCrossRows = origRowDescriptions.size();
        int origCrossCols = origColDescriptions.size();
        // Read once and reused as the per-cell field count for the capture loop, the restore loop
        // and every applyGroupFormat call below.
        int summaryFields = crossTabObject.getSummaryCount();

        List fieldObjectList = new ArrayList();
        // Captures an SDK copy of every summary field in the cells spanned by the original group
        // positions. The order is row-major with summaries innermost. For example, 1 row group, 2
        // column groups and 2 summaries give 2 * 3 * 2 = 12 entries, which the restore loop later
        // walks in the same order.
        for (int row = 0; row < origCrossRows + 1; row++) {
            for (int col = 0; col < origCrossCols + 1; col++) {
                GridCell gridCell = crossTabObject.getCellAt(row, col);
                for (int fld = 0; fld < summaryFields; fld++) {
                    com.dranetor.sdk.occa.report.definition.FieldObject fo = new com.dranetor.sdk.occa.report.definition.FieldObject();
                    EROMFieldObjectBuilder.buildFieldObject(gridCell.getFieldObject(fld), fo, locale);
                    fieldObjectList.add(fo);
                }
            }
        }

        // Brings the row axis to the original column group count by repeatedly removing row group
        // 0. Which groups are removed is not kept, since the options of each remaining group are
        // overwritten below.
        while (crossTabObject.getRowGroupCount() > origCrossCols) {
            executeCommand(RemoveCrossTabGroupCommand.create(crossTabObject,
                    0, true, false));
        }
        // Appends groups until the counts match, each with the condition field of the column
        // description at its index. For example, with 1 row group and origCrossCols = 3, groups go
        // in at positions 2 and 3 with the fields of descriptions 1 and 2.
        while (crossTabObject.getRowGroupCount() < origCrossCols) {
            int groupIndex = crossTabObject.getRowGroupCount();
            executeCommand(InsertCrossTabGroupCommand.create(crossTabObject,
                    ((IGroupOptions) origColDescriptions.get(groupIndex)).getConditionField(),
                    groupIndex + 1, true, false));
        }
        // Same adjustment for the column axis, this time toward the original row group count and
        // using the row descriptions.
        while (crossTabObject.getColumnGroupCount() > origCrossRows) {
            executeCommand(RemoveCrossTabGroupCommand.create(crossTabObject,
                    0, false, false));
        }
        while (crossTabObject.getColumnGroupCount() < origCrossRows) {
            int groupIndex = crossTabObject.getColumnGroupCount();
            executeCommand(InsertCrossTabGroupCommand.create(crossTabObject,
                    ((IGroupOptions) origRowDescriptions.get(groupIndex)).getConditionField(),
                    groupIndex + 1, false, false));
        }
        // Runs once both axes have their final group counts, and before the options and formats
        // below are applied to the groups.
        objectHandler.renameGroupsTemporarily(crossTabObject);

        // Row position i takes the options of original column group i - 1 and the format of
        // original column position i. applyGroupFormat takes the zero-based group index, hence i -
        // 1. For example, row position 2 gets description 1 and format 2.
        for (int i = 1; i < crossTabObject.getRowCount(); i++) {
            // Guards the description list, which can be shorter than the positions. The format is
            // applied either way.
            if (i - 1 < origColDescriptions.size()) {
                executeCommand(ChangeCrossTabGroupCommand.create(crossTabObject,
                        (IGroupOptions) origColDescriptions.get(i - 1), i, true, false));
            }
            CrossTabGroupFormat gf = (CrossTabGroupFormat) origColGroups.get(i);
            objectHandler.applyGroupFormat(crossTabObject, i - 1, true, gf, summaryFields);
        }
        // Mirrors the row loop: column position i takes the options and format that row position i
        // had.
        for (int i = 1; i < crossTabObject.getColumnCount(); i++) {
            if (i - 1 < origRowDescriptions.size()) {
                executeCommand(ChangeCrossTabGroupCommand.create(crossTabObject,
                        (IGroupOptions) origRowDescriptions.get(i - 1), i, false, false));
            }
            CrossTabGroupFormat gf = (CrossTabGroupFormat) origRowGroups.get(i);
            objectHandler.applyGroupFormat(crossTabObject, i - 1, false, gf, summaryFields);
        }
        //Now we need to restore summary information
        for (int i = 0; i < summaryInfo.size(); i++) {
            GroupPairWrapper groupPairWrapper = (GroupPairWrapper) summaryInfo.get(i);
            // Percentage summaries keep their level but switch between ROW_PERCENTAGE_TYPE and
            // COL_PERCENTAGE_TYPE, because the group their level points at now lies on the other
            // axis. For example, a row percentage on level 2 becomes a column percentage on level
            // 2.
            if (groupPairWrapper.summaryType != SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE) {
                // EditSummaryCommand addresses a summary through its field object in cell (0, 0).
                FieldObject fieldObject = crossTabObject.getCellAt(0, 0).getFieldObject(i);
                FieldDefinition fd = crossTabObject.getSummaryField(i);
                if (fd instanceof SummaryFieldDefinitionBase) {
                    SummaryFieldDefinitionBase sfdb = (SummaryFieldDefinitionBase) fd;
                    executeCommand(EditSummaryCommand.create(currentDocument, fieldObject,
                            sfdb.getOperation(),
                            sfdb.getSecondField(),
                            sfdb.getOperationParameter(),
                            groupPairWrapper.index,
                            false,
                            groupPairWrapper.summaryType == SummaryFieldDefinitionBase.SummaryType.ROW_PERCENTAGE_TYPE ? SummaryFieldDefinitionBase.SummaryType.COL_PERCENTAGE_TYPE : SummaryFieldDefinitionBase.SummaryType.ROW_PERCENTAGE_TYPE,
                            sfdb.getSummarizedField(),
                            false));
                }
            }
        }
        // The swap applies here too. Original column position 0 supplies the new top-level row
        // labels, and original row position 0 supplies the column ones.
        CrossTabGroupFormat topLevelRowFormat = (CrossTabGroupFormat) origColGroups.get(0);
        CrossTabGroupFormat topLevelColFormat = (CrossTabGroupFormat) origRowGroups.get(0);
        objectHandler.applyGroupLabels(crossTabObject, topLevelRowFormat, topLevelColFormat, false);

        // Walks the same row, column and summary order as the capture loop, so fieldObjectIndex
        // pairs each saved object with the cell it came from, but the cell is read at (col, row).
        // For example, with origCrossRows = 1 and origCrossCols = 2, the object saved from cell
        // (0, 2) is written to cell (2, 0).
        int fieldObjectIndex = 0;
        for (int row = 0; row < origCrossRows + 1; row++) {
            for (int col = 0; col < origCrossCols + 1; col++) {
                GridCell gridCell = crossTabObject.getCellAt(col, row);
                for (int fld = 0; fld < summaryFields; fld++) {
                    // The entries are the SDK FieldObject instances built by the capture loop,
                    // read back through their interface.
                    IFieldObject ifo = (IFieldObject) fieldObjectList.get(fieldObjectIndex);
                    updateObjectBounds(gridCell.getFieldObject(fld), ifo);
                    objectHandler.getCellFormatter().applyFormatting(
                            gridCell.getFieldObject(fld), ifo, currentDocument);
                    fieldObjectIndex++;
                }
            }
        }
        return (IXMLSerializable) objectHandler.getCrossTabObjectBuilder().toCrossTabObject(crossTabObject);
    }

    /**
     * Applies a new crosstab style. When the style flips the summarized field direction, it also
     * carries the summary labels over to the new axis, so their text formatting survives.
     */
    public IXMLSerializable updateStyle(GenericRequest request) throws CrystalException {
        PropertyBag values = (PropertyBag) request.getObject();
        String hostName = values.getStringValue("ModifyGeneric_HostName");
        CrossTabObject crossTabObject = (CrossTabObject) objectHandler.getReportObjectByName(hostName);
        executeCommand(AggregateCrossTabObjectCommand.create(crossTabObject));
        ICrossTabStyle crossTabStyle = (ICrossTabStyle) values.get("ModifyGeneric_NewObject");
        // A VERTICAL arrangement counts as row-major. Comparing it with the requested direction
        // decides whether labels need to cross axes.
        boolean isRowMajor = crossTabObject.getArrangement() == FieldGrid.FieldGridArrangementType.VERTICAL;
        // When the requested direction matches the current arrangement, no labels are saved and
        // applyStyle runs alone.
        boolean isRowDirection = crossTabStyle.getSummarizedFieldDirection() == SummarizedFieldDirection.vertical;
        List labels = new ArrayList();
        // Read once. The restore pass below reuses it, so its position arithmetic assumes
        // applyStyle keeps the summary count.
        int summaryCount = crossTabObject.getSummaryCount();
        // Labels are saved and restored only when isSummarizedFieldLabelShown() holds, summary labels are shown, and the
        // requested direction differs from the current arrangement. They are flattened as group *
        // summaryCount + summary. For example, 3 groups and 2 summaries give 6 labels.
        if (crossTabObject.isSummarizedFieldLabelShown() && crossTabStyle.isShowSummaryLabels() && isRowMajor != isRowDirection) {
            // Under HORIZONTAL the labels are read from every column position, otherwise from
            // every row position, position 0 included.
            if (crossTabObject.getArrangement() == FieldGrid.FieldGridArrangementType.HORIZONTAL) {
                for (int i = 0; i < crossTabObject.getColumnCount(); i++) {
                    CrossTabColumn column = (CrossTabColumn) crossTabObject.getColumn(i);
                    for (int j = 0; j < summaryCount; j++) {
                        labels.add(EROMTextObjectBuilder.convertTextObject(column.getSummaryLabel(j)));
                    }
                }
            } else {
                for (int i = 0; i < crossTabObject.getRowCount(); i++) {
                    CrossTabRow row = (CrossTabRow) crossTabObject.getRow(i);
                    for (int j = 0; j < summaryCount; j++) {
                        labels.add(EROMTextObjectBuilder.convertTextObject(row.getSummaryLabel(j)));
                    }
                }
            }
        }
        // The labels must be captured before this call and written back after it, which is why the
        // two label passes sit on either side.
        objectHandler.applyStyle(crossTabStyle, crossTabObject);
        // isRowMajor keeps its value from before applyStyle, while getArrangement() is read again here. Labels
        // captured from one axis can therefore be written to the other, matched by flat position.
        // The break stops once the new axis has more slots than labels were saved. For example,
        // group 2 and summary 1 with summaryCount 2 is position 5.
        if (crossTabObject.isSummarizedFieldLabelShown() && crossTabStyle.isShowSummaryLabels() && isRowMajor != isRowDirection) {
            if (crossTabObject.getArrangement() == FieldGrid.FieldGridArrangementType.HORIZONTAL) {
                for (int i = 0; i < crossTabObject.getColumnCount(); i++) {
                    CrossTabColumn column = (CrossTabColumn) crossTabObject.getColumn(i);
                    for (int j = 0; j < summaryCount; j++) {
                        int position = i * summaryCount + j;
                        if (position >= labels.size()) {
                            // The break leaves only the inner loop. Later groups are still visited
                            // and each breaks again at its first summary.
                            break;
                        }
                        com.dranetor.sdk.occa.report.definition.TextObject to =
                                (com.dranetor.sdk.occa.report.definition.TextObject) labels.get(position);
                        objectHandler.getLabelFormatter().updateTextObject(column.getSummaryLabel(j), to);
                    }
                }
            } else {
                for (int i = 0; i < crossTabObject.getRowCount(); i++) {
                    CrossTabRow row = (CrossTabRow) crossTabObject.getRow(i);
                    for (int j = 0; j < summaryCount; j++) {
                        int position = i * summaryCount + j;
                        if (position >= labels.size()) {
                            break;
                        }
                        com.dranetor.sdk.occa.report.definition.TextObject to =
                                (com.dranetor.sdk.occa.report.definition.TextObject) labels.get(position);
                        objectHandler.getLabelFormatter().updateTextObject(row.getSummaryLabel(j), to);
                    }
                }
            }
        }
        return (IXMLSerializable) objectHandler.getCrossTabObjectBuilder().toCrossTabObject(crossTabObject);
    }

    /**
     * Moves or swaps a group. "Swap" chooses exchanging the two groups in place over removing one
     * group and inserting it elsewhere.
     */
    public IXMLSerializable moveGroup(GenericRequest request) throws CrystalException {
        PropertyBag values = (PropertyBag) request.getObject();
        String hostName = values.getStringValue("ModifyGeneric_HostName");
        CrossTabObject crossTabObject = (CrossTabObject) objectHandler.getReportObjectByName(hostName);
        executeCommand(AggregateCrossTabObjectCommand.create(crossTabObject));

        boolean wasRow = values.getBooleanValue("WasRow");
        boolean isRow = values.getBooleanValue("IsRow");
        // "From" and "To" are zero-based group indexes on the axes named by "WasRow" and "IsRow".
        // The commands below add 1 where they need positions.
        int from = values.getIntValue("From");
        int to = values.getIntValue("To");
        boolean swap = values.getBooleanValue("Swap");

        if (swap) {  // swap the two groups instead of moving one
            //We need to know what all summary information is
            List summaryInfo = collectSummaryInfo(crossTabObject);

            //First collect up group formatting
            CrossTabGroupFormat gfFrom = new CrossTabGroupFormat();
            CrossTabGroupFormat gfTo = new CrossTabGroupFormat();
            // Both groups are read before any command runs, so the captured formats and options
            // belong to the original positions.
            GridGroup ggFrom = wasRow ? crossTabObject.getRowGroup(from) : crossTabObject.getColumnGroup(from);
            GridGroup ggTo = isRow ? crossTabObject.getRowGroup(to) : crossTabObject.getColumnGroup(to);

            EROMCrosstabObjectBuilder.populateGroupFormat(ggFrom, gfFrom, locale);
            EROMCrosstabObjectBuilder.populateGroupFormat(ggTo, gfTo, locale);
            //Swap the label sizes of the two groups
            int tempWidth = gfTo.getGroupLabel().getWidth(), tempHeight = gfTo.getGroupLabel().getHeight();
            // Swapping the sizes before the formats are exchanged keeps each label size at its
            // position, while the rest of the formatting travels with the group. For example, with
            // a from label 100 wide and a to label 200 wide, gfTo is later applied at from with
            // width 100.
            int gfFromGroupLabelWidth = gfFrom.getGroupLabel().getWidth(), gfFromGroupLabelHeight = gfFrom.getGroupLabel().getHeight();
            gfTo.getGroupLabel().setWidth(gfFromGroupLabelWidth);
            gfTo.getGroupLabel().setHeight(gfFromGroupLabelHeight);
            gfFrom.getGroupLabel().setWidth(tempWidth);
            gfFrom.getGroupLabel().setHeight(tempHeight);
            // Subtotal label sizes are swapped only when both groups have a subtotal label.
            // Otherwise both keep their own.
            if (gfTo.getGroupSubTotalLabel() != null && gfFrom.getGroupSubTotalLabel() != null) {
                int gfToGroupSubTotalLabelWidth = gfTo.getGroupSubTotalLabel().getWidth(),
                        gfToGroupSubTotalLabelHeight = gfTo.getGroupSubTotalLabel().getHeight();
                int gfFromGroupSubTotalLabelWidth = gfFrom.getGroupSubTotalLabel().getWidth(),
                        gfFromGroupSubTotalLabelHeight = gfFrom.getGroupSubTotalLabel().getHeight();
                gfTo.getGroupSubTotalLabel().setWidth(gfFromGroupSubTotalLabelWidth);
                gfTo.getGroupSubTotalLabel().setHeight(gfFromGroupSubTotalLabelHeight);
                gfFrom.getGroupSubTotalLabel().setWidth(gfToGroupSubTotalLabelWidth);
                gfFrom.getGroupSubTotalLabel().setHeight(gfToGroupSubTotalLabelHeight);
            }

            GroupOptionsDescription godFrom = new GroupOptionsDescription(
                    ((CrossTabGroupCondition)ggFrom.getCondition()).getGroupOptions());
            GroupOptionsDescription godTo = new GroupOptionsDescription(
                    ((CrossTabGroupCondition)ggTo.getCondition()).getGroupOptions());
            // Only the options going to the target lose their top-N info and sort pairs when the
            // target is a column. godTo is left as read, whatever wasRow is.
            if (!isRow) {
                IFieldManager fieldManager = currentDocument.getReportDefinition().getFieldManager();
                godFrom.setTopNInfo(new TopNGroupInfoDescription(fieldManager));
                godFrom.setGroupPairs(new IntegerPairArray());
            }
            // The options of from go to position to + 1 on the target axis, then those of to go to
            // position from + 1 on the source axis. Both commands take positions, hence the +1.
            executeCommand(ChangeCrossTabGroupCommand.create(crossTabObject, godFrom, to + 1, isRow, false));

            executeCommand(ChangeCrossTabGroupCommand.create(crossTabObject, godTo, from + 1, wasRow, false));
            // summaryInfo holds one entry per summary, collected before the condition changes, so
            // get(i) stays in range while getSummaryCount() is unchanged.
            int summaryCount = crossTabObject.getSummaryCount();
            for (int i = 0; i < summaryCount; i++) {
                // The cell (0, 0) field i is the handle EditSummaryCommand takes for summary i.
                FieldObject fieldObject = crossTabObject.getCellAt(0, 0).getFieldObject(i);
                FieldDefinition fd = crossTabObject.getSummaryField(i);
                // Entry i was collected before the two change commands, so its level names
                // positions as they were before the swap.
                GroupPairWrapper groupPairWrapper = (GroupPairWrapper) summaryInfo.get(i);
                int groupIndex = groupPairWrapper.index;
                SummaryFieldDefinitionBase.SummaryType summaryType = groupPairWrapper.summaryType;
                // A summary grouped on the moved-from group follows it to to + 1 and takes the
                // type of the target axis, ROW_PERCENTAGE_TYPE for rows and COL_PERCENTAGE_TYPE otherwise. A summary on the
                // target group goes the other way. For example, swapping row groups 0 and 2 sends
                // a row summary on index 1 to 3 and one on index 3 to 1. All other summaries keep
                // their index.
                if ((wasRow && (groupPairWrapper.summaryType == SummaryFieldDefinitionBase.SummaryType.ROW_PERCENTAGE_TYPE) ||
                        (!wasRow && (groupPairWrapper.summaryType == SummaryFieldDefinitionBase.SummaryType.COL_PERCENTAGE_TYPE))) &&
                        (from + 1 == groupPairWrapper.index)) {
                    groupIndex = to + 1;
                    summaryType = isRow ? SummaryFieldDefinitionBase.SummaryType.ROW_PERCENTAGE_TYPE : SummaryFieldDefinitionBase.SummaryType.COL_PERCENTAGE_TYPE;
                } else if ((isRow && (groupPairWrapper.summaryType == SummaryFieldDefinitionBase.SummaryType.ROW_PERCENTAGE_TYPE) ||
                        (!isRow && (groupPairWrapper.summaryType == SummaryFieldDefinitionBase.SummaryType.COL_PERCENTAGE_TYPE))) &&
                        (to + 1 == groupPairWrapper.index)) {
                    groupIndex = from + 1;
                    summaryType = wasRow ? SummaryFieldDefinitionBase.SummaryType.ROW_PERCENTAGE_TYPE : SummaryFieldDefinitionBase.SummaryType.COL_PERCENTAGE_TYPE;
                }
                //A group index beyond the new group count falls back to the grand total.
                if (groupIndex > 0 && groupIndex >= (summaryType == SummaryFieldDefinitionBase.SummaryType.ROW_PERCENTAGE_TYPE ? crossTabObject.getRowGroupCount() : crossTabObject.getColumnGroupCount())) {
                    groupIndex = 0;
                }
                // Summaries of type NOT_PERCENTAGE_TYPE carry index -1 and match neither branch, so they never
                // reach the cast below. Only grouped summaries, which came from a
                // SummaryFieldDefinitionBase, are edited.
                if (groupIndex != groupPairWrapper.index || summaryType != groupPairWrapper.summaryType) {
                    SummaryFieldDefinitionBase sfdb = (SummaryFieldDefinitionBase) fd;
                    // Only the level and the type change. Operation, second field, parameter and
                    // summarized field are passed back from the current definition.
                    executeCommand(EditSummaryCommand.create(currentDocument, fieldObject,
                            sfdb.getOperation(),
                            sfdb.getSecondField(),
                            sfdb.getOperationParameter(),
                            groupIndex,
                            false,
                            summaryType,
                            sfdb.getSummarizedField(),
                            false));
                }
            }

            //Give the target group a temporary alias
            executeCommand(ChangeCrossTabGroupAliasCommand.create(crossTabObject, gfTo.getAliasForFormulas() + "_temporary", to + 1, isRow, false));

            // Formats are applied crosswise: gfTo at from on the source axis, and gfFrom at to on
            // the target axis. Just before this, the target group was renamed to gfTo's alias plus
            // "_temporary", so that alias is no longer on that group when gfTo, captured with it,
            // is applied at from.
            objectHandler.applyGroupFormat(crossTabObject, from, wasRow, gfTo, summaryCount);
            objectHandler.applyGroupFormat(crossTabObject, to, isRow, gfFrom, summaryCount);
        } else {// Real insert/delete
            // A move within one axis or across axes is done by removing and then inserting in
            // relocateGroup.
            relocateGroup(crossTabObject, wasRow, from, isRow, to);
        }
        return (IXMLSerializable) objectHandler.getCrossTabObjectBuilder().toCrossTabObject(crossTabObject);
    }

    /**
     * The cell for position `group` sits at (group, 0) for rows and at (0, group) for columns, and
     * callers pass the group index + 1. The list holds the getSize() values, which relocateGroup reads
     * back as TwipSize.
     */
    private static List collectCellBounds(boolean isRow, int group, CrossTabObject crossTabObject) {
        List cellBounds = new ArrayList();
        GridCell gridCell = crossTabObject.getCellAt(isRow ? group : 0, isRow ? 0 : group);
        // Counts the fields in the cell itself. relocateGroup later restores as many sizes as were
        // saved here.
        int cellCount = gridCell.getFieldCount();
        for (int i = 0; i < cellCount; i++) {
            cellBounds.add(gridCell.getFieldObject(i).getSize());
        }
        return cellBounds;
    }

    /**
     * Moves the group at from to index to, on the same axis or the other one. It removes the group
     * and inserts one on the same condition field. It then restores the group's options and
     * format, remaps the percentage summaries that point at group positions, and, for same-axis
     * moves, restores its cell field sizes.
     */
    private void relocateGroup(CrossTabObject crossTabObject, boolean wasRow,
                               int from, boolean isRow, int to) throws CrystalException {
        // Captured before the remove, so each level refers to positions as they were before the
        // move.
        List summaryInfo = collectSummaryInfo(crossTabObject);
        GridGroup ggFrom;
        if (wasRow) {
            ggFrom = crossTabObject.getRowGroup(from);
        } else {
            ggFrom = crossTabObject.getColumnGroup(from);
        }
        List cellBounds = null;
        //Cell sizes are kept when the group stays on the same axis
        if (isRow == wasRow) {
            // Read from the group's cell before it is removed. Only same-axis moves restore these
            // sizes, so cellBounds stays null otherwise and is read only under the same test.
            cellBounds = collectCellBounds(wasRow, from + 1, crossTabObject);
        }
        GroupOptionsDescription godFrom = new GroupOptionsDescription(
                ((CrossTabGroupCondition)ggFrom.getCondition()).getGroupOptions());
        // When the target is a column, the top-N info and sort pairs are reset. collectSortOrders
        // reads sort pairs only from the row-group side.
        if (!isRow) {
            IFieldManager fieldManager = currentDocument.getReportDefinition().getFieldManager();
            godFrom.setTopNInfo(new TopNGroupInfoDescription(fieldManager));
            godFrom.setGroupPairs(new IntegerPairArray());
        }
        // Captured before the remove command, while ggFrom still belongs to the crosstab.
        CrossTabGroupFormat gf = new CrossTabGroupFormat();
        EROMCrosstabObjectBuilder.populateGroupFormat(ggFrom, gf, locale);
        executeCommand(RemoveCrossTabGroupCommand.create(crossTabObject,
                from, wasRow, false));
        // Inserting at to + 1 after removing at from leaves the group at zero-based index to on
        // the target axis. For example, row group 0 moved to 2 is removed, which shifts the others
        // up, and is then inserted at position 3.
        executeCommand(InsertCrossTabGroupCommand.create(crossTabObject,
                godFrom.getConditionField(), to + 1, isRow, false));
        // The insert carries only the condition field. This command writes the rest of the saved
        // options, such as top-N info and sort pairs, onto the new group.
        executeCommand(ChangeCrossTabGroupCommand.create(crossTabObject, godFrom, to + 1, isRow, false));
        // A same-axis move with inline labels on that axis gets the full saved format. Every other
        // move gets only the group settings through applyGroupSettings.
        if (isRow ==  wasRow &&
                ((isRow && crossTabObject.hasInlineRowLabels()) || (!isRow && crossTabObject.hasInlineColumnLabels())) ) {
            objectHandler.applyGroupFormat(crossTabObject, to, isRow, gf, crossTabObject.getSummaryCount());
        } else {
            objectHandler.applyGroupSettings(crossTabObject, gf, to, isRow);
        }
        // Remaps the level of each percentage summary to follow the shifted positions. For
        // example, with row group 0 moved to 2 among four row groups: a row summary on level 1
        // (the moved group) goes to 3, and one on level 2 drops to 1. One on level 4 drops to 3
        // and then, being at or past 3, goes back to 4.
        for (int i = 0; i < summaryInfo.size(); i++) {
            GroupPairWrapper summaryGroupPair = (GroupPairWrapper) summaryInfo.get(i);
            FieldDefinition fd = crossTabObject.getSummaryField(i);
            if (summaryGroupPair.summaryType != SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE &&
                    fd instanceof SummaryFieldDefinitionBase) {
                FieldObject fieldObject = crossTabObject.getCellAt(0, 0).getFieldObject(i);
                SummaryFieldDefinitionBase sfdb = (SummaryFieldDefinitionBase) fd;
                boolean summaryIsRow = summaryGroupPair.summaryType == SummaryFieldDefinitionBase.SummaryType.ROW_PERCENTAGE_TYPE;
                SummaryFieldDefinitionBase.SummaryType summaryType = summaryGroupPair.summaryType;
                int groupIndex = summaryGroupPair.index;
                if (summaryGroupPair.index == from + 1 && summaryIsRow == wasRow) {
                    groupIndex = to + 1;
                    summaryType = isRow ? SummaryFieldDefinitionBase.SummaryType.ROW_PERCENTAGE_TYPE : SummaryFieldDefinitionBase.SummaryType.COL_PERCENTAGE_TYPE;
                } else {
                    // First undoes the removal: levels past the removed position on the source
                    // axis move down by one.
                    if (summaryIsRow == wasRow && summaryGroupPair.index > from + 1) {
                        groupIndex--;
                    }
                    // Then makes room for the insert: levels at or past to + 1 on the target axis
                    // move up by one. In a move across axes, exactly one of these two steps
                    // applies to a given summary.
                    if (summaryIsRow == isRow && groupIndex >= to + 1) {
                        groupIndex++;
                    }
                }
                //A group index beyond the new group count falls back to the grand total.
                if (groupIndex != 0 && groupIndex >= (summaryType == SummaryFieldDefinitionBase.SummaryType.ROW_PERCENTAGE_TYPE ? crossTabObject.getRowGroupCount() : crossTabObject.getColumnGroupCount())) {
                    groupIndex = 0;
                }
                // Summaries whose level and type are both unchanged get no command.
                if (groupIndex != summaryGroupPair.index || summaryType != summaryGroupPair.summaryType) {
                    executeCommand(EditSummaryCommand.create(
                            currentDocument, fieldObject, sfdb.getOperation(), sfdb.getSecondField(), sfdb.getOperationParameter(),
                            groupIndex, false, summaryType, sfdb.getSummarizedField(), false));
                }
            }
        }
        //Restore the cell sizes
        if (isRow == wasRow) {
            // The moved group's cell sits at position to + 1 on its axis.
            GridCell gridCell = crossTabObject.getCellAt((isRow ? to + 1 : 0), (isRow ? 0 : to + 1));
            for (int i = 0; i < cellBounds.size(); i ++) {
                FieldObject fieldObject = gridCell.getFieldObject(i);
                TwipPoint tp = fieldObject.getPosition();
                TwipSize ts = (TwipSize) cellBounds.get(i);
                // Keeps the new top-left position and adds the saved size. For example, position
                // (100, 50) with a saved size of (400, 200) gives the rect (100, 50, 500, 250).
                TwipRect tr = new TwipRect(tp.x, tp.y, tp.x + ts.cx, tp.y + ts.cy);
                executeCommand(ChangeObjectBoundsCommand.createCommand(currentDocument,
                        fieldObject, tr, null, null, false));
            }
        } else {
            // Across axes no sizes were saved, so the new cell's fields take the rects of cell (0,
            // 0). resizeCells adds the +1 itself.
            resizeCells(crossTabObject, isRow, to);
        }
    }

    /**
     * Moves the summary at "ModifyGeneric_OldIndex" to "InsDelGeneric_Index" by inserting its
     * definition at the destination and removing the original. It then restores the summary's
     * labels and cell field formatting, and renumbers the row-group sort pairs that refer to
     * summary indexes.
     */
    public IXMLSerializable updateSummary(GenericRequest request) throws CrystalException {
        PropertyBag values = (PropertyBag) request.getObject();
        String hostName = values.getStringValue("ModifyGeneric_HostName");
        CrossTabObject crossTabObject = (CrossTabObject) objectHandler.getReportObjectByName(hostName);
        executeCommand(AggregateCrossTabObjectCommand.create(crossTabObject));
        int summaryIndex = values.getIntValue("ModifyGeneric_OldIndex");
        int destIndex = values.getIntValue("InsDelGeneric_Index");
        SummaryFieldDefinition summaryFieldDefinition = (SummaryFieldDefinition) crossTabObject.getSummaryField(summaryIndex);

        //Now we need to collect up all the data for the fields
        int groupsToBeChecked = crossTabObject.getArrangement() == FieldGrid.FieldGridArrangementType.HORIZONTAL ?
                crossTabObject.getColumnCount() : crossTabObject.getRowCount();
        // Labels are filled only when isSummarizedFieldLabelShown() holds. They are read back under the same test by index,
        // which relies on groupsToBeChecked staying the same.
        List labels = new ArrayList();
        if (crossTabObject.isSummarizedFieldLabelShown()) {
            for (int group = 0; group < groupsToBeChecked; group++) {
                // Under HORIZONTAL the labels are taken from every column position, otherwise from
                // every row position, matching groupsToBeChecked.
                GridGroup gridGroup = crossTabObject.getArrangement() == FieldGrid.FieldGridArrangementType.HORIZONTAL ?
                        crossTabObject.getColumn(group) : crossTabObject.getRow(group);
                ITextObject labelTexObject;
                // isRow() decides whether the group is read as a CrossTabRow or as a
                // CrossTabColumn, each through getSummaryLabel.
                if (gridGroup.isRow()) {
                    labelTexObject = EROMTextObjectBuilder.convertTextObject(((CrossTabRow)gridGroup).getSummaryLabel(summaryIndex));
                } else {
                    labelTexObject = EROMTextObjectBuilder.convertTextObject(((CrossTabColumn)gridGroup).getSummaryLabel(summaryIndex));
                }
                labels.add(labelTexObject);
            }
        }
        List fieldObjectList = new ArrayList();
        for (int group = 0; group < crossTabObject.getRowCount(); group++) {
            for (int dataGroup = 0; dataGroup < crossTabObject.getColumnCount(); dataGroup++) {
                // Every cell of the grid is visited, not only the group cells, and only the moved
                // summary's field in each cell is captured.
                FieldObject fo = crossTabObject.getCellAt(group, dataGroup).getFieldObject(summaryIndex);
                com.dranetor.sdk.occa.report.definition.FieldObject fieldObject
                        = new com.dranetor.sdk.occa.report.definition.FieldObject();
                EROMFieldObjectBuilder.buildFieldObject(fo, fieldObject, locale);
                fieldObjectList.add(fieldObject);
            }
        }
        // Read before the summary commands, because the summary indexes in these pairs are
        // renumbered below from the old layout.
        List savedSorts = collectSortOrders(crossTabObject);
        // The summary goes in at its new place before it leaves the old one: a field no summary uses any
        // more is deleted from the report (ReportDefinition.refresh).
        executeCommand(InsertCrossTabSummaryCommand.createSummaryAt(crossTabObject, summaryFieldDefinition,
                destIndex > summaryIndex ? destIndex + 1 : destIndex, false));
        // The indexes on both commands account for the shift the other command causes. For
        // example, with summaries A, B, C and A moved from 0 to 2, the copy goes in at 3 giving A,
        // B, C, A', then index 0 is removed giving B, C, A'. Moving C from 2 to 0 inserts at 0
        // giving C', A, B, C, then removes index 3.
        executeCommand(RemoveCrossTabSummaryCommand.create(crossTabObject,
                destIndex < summaryIndex ? summaryIndex + 1 : summaryIndex, false));
        // Groups with no pair list are skipped. Each other list is rewritten in place and set back
        // on row group position i + 1.
        for(int i = 0; i < savedSorts.size(); i++) {
            Object o = savedSorts.get(i);
            if (o != null) {
                IntegerPairArray p = (IntegerPairArray) o;
                for (int j = 0; j < p.size(); j++) {
                    // The first value is kept, and the second is renumbered to the new summary
                    // order. For example, moving summary 0 to 2 among three summaries turns 0 into
                    // 2, 1 into 0 and 2 into 1.
                    int fi = p.getFirst(j);
                    int se = p.getSecond(j);
                    int baseSe = se;
                    if (se == summaryIndex) {
                        baseSe = destIndex;
                    } else {
                        if (se > summaryIndex) {
                            baseSe--;
                        }
                        // Uses the same two-step shift as the group remap: close the gap left at
                        // summaryIndex, then open one at destIndex.
                        if (baseSe >= destIndex) {
                            baseSe++;
                        }
                    }
                    p.set(j, fi, baseSe);
                }
                // true selects the row axis, matching collectSortOrders, which reads only row
                // groups.
                executeCommand(ChangeCrossTabGroupSortCommand.create(crossTabObject, true, i + 1, p));
            }
        }

        if (crossTabObject.isSummarizedFieldLabelShown()) {
            for (int i = 0; i < groupsToBeChecked; i++) {
                GridGroup gridGroup = crossTabObject.getArrangement() == FieldGrid.FieldGridArrangementType.HORIZONTAL ?
                        crossTabObject.getColumn(i) :
                        crossTabObject.getRow(i);
                // The label at destIndex now belongs to the moved summary, so the text saved from
                // summaryIndex lands on it.
                TextObject labelToSet = null;
                if (gridGroup.isRow()) {
                    labelToSet = ((CrossTabRow)gridGroup).getSummaryLabel(destIndex);
                } else {
                    labelToSet = ((CrossTabColumn)gridGroup).getSummaryLabel(destIndex);
                }
                objectHandler.getLabelFormatter().updateTextObject(
                            labelToSet,
                            (ITextObject) labels.get(i));
                updateObjectBounds(labelToSet, (IReportObject) labels.get(i));
            }
        }

        for (int row = 0; row < crossTabObject.getRowCount(); row++) {
            for (int col = 0; col < crossTabObject.getColumnCount(); col++) {
                // Reads the moved summary's field at destIndex. The saved copy came from
                // summaryIndex of the same cell.
                FieldObject fo = crossTabObject.getCellAt(row, col).getFieldObject(destIndex);
                // The list was filled with getRowCount() as the outer count and getColumnCount() as the inner one, so
                // entry row * getColumnCount() + col matches. For example, getColumnCount() = 3, row 1 and col 2 give 5.
                // This relies on the summary move leaving both counts unchanged.
                IFieldObject ifo = (IFieldObject) fieldObjectList.get(row * crossTabObject.getColumnCount() + col);
                objectHandler.getCellFormatter().applyFormatting(fo, ifo, currentDocument);
                updateObjectBounds(fo, ifo);
            }
        }
        return (IXMLSerializable) objectHandler.getCrossTabObjectBuilder().toCrossTabObject(crossTabObject);
    }

    /**
     * Adds a summary at the position in "ModifyGeneric_OldIndex". Its definition is built from
     * either a running total or a summary field taken from the request.
     */
    public IXMLSerializable insertSummary(GenericRequest request) throws CrystalException {
        PropertyBag values = (PropertyBag) request.getObject();
        String hostName = values.getStringValue("ModifyGeneric_HostName");
        ICrossTabSummary summary = (ICrossTabSummary) values.get("ModifyGeneric_NewObject");
        CrossTabObject crossTabObject = (CrossTabObject) objectHandler.getReportObjectByName(hostName);
        executeCommand(AggregateCrossTabObjectCommand.create(crossTabObject));
        int index = values.getIntValue("ModifyGeneric_OldIndex");
        IField field = summary.getSummaryField();
        // Field definitions are looked up and created through the crosstab's own report
        // definition.
        IFieldManager fieldManager = crossTabObject.getReportDefinition().getFieldManager();
        SummaryFieldDefinition summaryFieldDefinition;
        // A running total is wrapped in a new summary definition with type NOT_PERCENTAGE_TYPE and index 0;
        // collectSummaryInfo records NOT_PERCENTAGE_TYPE for summaries with no group. A field that is neither a
        // running total nor a summary raises UnsupportedOperationException.
        if (field instanceof IRunningTotalField) {
            RunningTotalFieldDefinition runningTotalFieldDefinition = fieldManager.getRunningTotalFieldByName(field.getName());
            summaryFieldDefinition = fieldManager.createCrossTabSummaryField(crossTabObject, runningTotalFieldDefinition,
                          runningTotalFieldDefinition.getOperation(), null, 0,
                          SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE, 0);
        } else if (field instanceof ISummaryField) {
            // Summary fields go through ResultFieldRequestHandler, which builds the definition
            // from the whole ICrossTabSummary.
            summaryFieldDefinition = ResultFieldRequestHandler.createCrossTabSummaryDefinition(crossTabObject, fieldManager, summary);
        } else {
            throw new UnsupportedOperationException();
        }
        // The insert is issued only once a definition exists. An unsupported field therefore
        // leaves the crosstab with only the aggregate command run on it.
        executeCommand(InsertCrossTabSummaryCommand.createSummaryAt(crossTabObject, summaryFieldDefinition, index, false));
        return (IXMLSerializable) objectHandler.getCrossTabObjectBuilder().toCrossTabObject(crossTabObject);
    }

    /**
     * Holds the summary type and group index of one summary. The pair NOT_PERCENTAGE_TYPE with -1 marks a summary
     * with no group, and every remap loop either skips it or leaves it unchanged.
     */
    private static final class GroupPairWrapper {
        /**
         * Either the definition's getSummaryType() or NOT_PERCENTAGE_TYPE.
         */
        private final SummaryFieldDefinitionBase.SummaryType summaryType;
        /**
         * The percentage level, which the remap loops compare with group positions (zero-based
         * index + 1). 0 stands for the grand total.
         */
        private final int index;
        public GroupPairWrapper(SummaryFieldDefinitionBase.SummaryType summaryType,
                                int index) {
            this.summaryType = summaryType;
            this.index = index;
        }
    }

    /**
     * There is one entry per summary in getSummaryField(i) order, so list index i also addresses getSummaryField(i) and
     * getFieldObject(i) in cell (0, 0). Values come from getSummaryType() and getPercentageLevel() only when isPercentage() is true.
     */
    private static List<GroupPairWrapper> collectSummaryInfo(CrossTabObject crossTabObject) {
        List ret = new ArrayList();
        for(int i = 0; i < crossTabObject.getSummaryCount(); i++) {
            FieldDefinition fd = crossTabObject.getSummaryField(i);
            if (fd instanceof SummaryFieldDefinitionBase) {
                SummaryFieldDefinitionBase sfdb = (SummaryFieldDefinitionBase) fd;
                // A definition that is not a SummaryFieldDefinitionBase, or is one but not a
                // percentage, gets the entry added below. Either way the list ends up with
                // getSummaryCount() entries.
                if (sfdb.isPercentage()) {
                    ret.add(new GroupPairWrapper(sfdb.getSummaryType(), sfdb.getPercentageLevel()));
                    continue;
                }
            }
            ret.add(new GroupPairWrapper(SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE, -1));
        }
        return ret;
    }

    /**
     * Only row groups getRowGroup(i) below getRowGroupCount() are read. An entry may be null, and list index i
     * corresponds to sort position i + 1.
     */
    private static List<IntegerPairArray> collectSortOrders (CrossTabObject crossTabObject) {
        List orig = new ArrayList();
        for (int i = 0; i < crossTabObject.getRowGroupCount(); i++) {
            CrossTabGroupCondition gc = (CrossTabGroupCondition) crossTabObject.getRowGroup(i).getCondition();
            // updateSummary treats the second value of each pair as a summary index and renumbers
            // it when summaries move.
            orig.add(gc.getGroupOptions().getGroupIndexPairs());
        }
        return orig;
    }

    /**
     * Edits the summary at "ModifyGeneric_OldIndex" in place through its field object in cell (0,
     * 0). Operation, second field, parameter, level and type come from either the named running
     * total or a freshly built summary definition.
     */
    public IXMLSerializable changeSummary(GenericRequest request) throws CrystalException {
        PropertyBag values = (PropertyBag) request.getObject();
        String hostName = values.getStringValue("ModifyGeneric_HostName");
        ICrossTabSummary summary = (ICrossTabSummary) values.get("ModifyGeneric_NewObject");
        CrossTabObject crossTabObject = (CrossTabObject) objectHandler.getReportObjectByName(hostName);
        executeCommand(AggregateCrossTabObjectCommand.create(crossTabObject));
        int index = values.getIntValue("ModifyGeneric_OldIndex");
        IField field = summary.getSummaryField();
        IFieldManager fieldManager = crossTabObject.getReportDefinition().getFieldManager();
        FieldObject fieldObject = crossTabObject.getCellAt(0, 0).getFieldObject(index);
        // Set only on the summary-field path. The running-total path edits from the existing
        // definition directly.
        SummaryFieldDefinition summaryFieldDefinition = null;
        // The running-total path passes the definition's own getPercentageLevel(), isPercentage() and getSummaryType() along with the
        // definition itself. The other path always passes false as the seventh argument.
        if (field instanceof IRunningTotalField) {
            RunningTotalFieldDefinition runningTotalFieldDefinition = fieldManager.getRunningTotalFieldByName(field.getName());
            executeCommand(EditSummaryCommand.create(currentDocument,
                                                             fieldObject,
                                                             runningTotalFieldDefinition.getOperation(),
                                                             runningTotalFieldDefinition.getSecondField(),
                                                             runningTotalFieldDefinition.getOperationParameter(),
                                                             runningTotalFieldDefinition.getPercentageLevel(),
                                                             runningTotalFieldDefinition.isPercentage(),
                                                             runningTotalFieldDefinition.getSummaryType(),
                                                             runningTotalFieldDefinition,
                                                             false));
        } else {
            // Unlike insertSummary, any field that is not a running total takes this path, with no
            // UnsupportedOperationException.
            summaryFieldDefinition = ResultFieldRequestHandler.createCrossTabSummaryDefinition(crossTabObject, fieldManager, summary);
            executeCommand(EditSummaryCommand.create(currentDocument,
                                                             fieldObject,
                                                             summaryFieldDefinition.getOperation(),
                                                             summaryFieldDefinition.getSecondField(),
                                                             summaryFieldDefinition.getOperationParameter(),
                                                             summaryFieldDefinition.getPercentageLevel(),
                                                             false,
                                                             summaryFieldDefinition.getSummaryType(),
                                                             summaryFieldDefinition.getSummarizedField(),
                                                             false));
        }
        return (IXMLSerializable) objectHandler.getCrossTabObjectBuilder().toCrossTabObject(crossTabObject);
    }

    /**
     * Removes the summary at the given index. Unlike updateSummary, this handler does no label,
     * sort-pair or cell remapping of its own.
     */
    public IXMLSerializable removeSummary(GenericRequest request) throws CrystalException {
        PropertyBag values = (PropertyBag) request.getObject();
        String hostName = values.getStringValue("ModifyGeneric_HostName");
        CrossTabObject crossTabObject = (CrossTabObject) objectHandler.getReportObjectByName(hostName);
        executeCommand(AggregateCrossTabObjectCommand.create(crossTabObject));
        int index = values.getIntValue("ModifyGeneric_OldIndex");
        executeCommand(RemoveCrossTabSummaryCommand.create(crossTabObject, index, false));
        return (IXMLSerializable) objectHandler.getCrossTabObjectBuilder().toCrossTabObject(crossTabObject);
    }

    /**
     * Applies an SDK group format to the group at the zero-based index in
     * "ModifyGeneric_OldIndex", on the axis chosen by "IsRow". It uses applyGroupSettings, the
     * same call relocateGroup makes for moves that do not get the full format.
     */
    public IXMLSerializable updateGroupFormat(GenericRequest request) throws CrystalException {
        PropertyBag values = (PropertyBag) request.getObject();
        String hostName = values.getStringValue("ModifyGeneric_HostName");
        CrossTabObject crossTabObject = (CrossTabObject) objectHandler.getReportObjectByName(hostName);
        executeCommand(AggregateCrossTabObjectCommand.create(crossTabObject));
        ICrossTabGroupFormat format = (ICrossTabGroupFormat) values.get("ModifyGeneric_NewObject");
        int index = values.getIntValue("ModifyGeneric_OldIndex");
        boolean isRow = values.getBooleanValue("IsRow");
        objectHandler.applyGroupSettings(crossTabObject, format, index, isRow);
        return (IXMLSerializable) objectHandler.getCrossTabObjectBuilder().toCrossTabObject(crossTabObject);
    }

    /**
     * Copies the rect (getRect) of each field object in cell (0, 0) onto the matching field object in the cell
     * of `group`, found at position group + 1. Both cells must hold at least getSummaryCount() field objects.
     */
    private void resizeCells(CrossTabObject crossTabObject, boolean isRow, int group) throws CrystalException {
        // The target cell is at (group + 1, 0) for a row group or (0, group + 1) for a column
        // group. For example, column group 0 uses cell (0, 1).
        CrossTabCell gridCell = (CrossTabCell) crossTabObject.getCellAt((isRow ? group + 1 : 0), (isRow ? 0 : group + 1));
        //We will use the first cell for our defaults
        CrossTabCell defaultGridCell = (CrossTabCell) crossTabObject.getCellAt(0, 0);
        // Bounded by getSummaryCount(), unlike collectCellBounds, which uses the cell's own field
        // count.
        for (int i = 0; i < crossTabObject.getSummaryCount(); i ++) {
            // Each field gets the full rect of its counterpart, position included, through one
            // bounds command per summary.
            executeCommand(ChangeObjectBoundsCommand.createCommand(currentDocument,
                    gridCell.getFieldObject(i), defaultGridCell.getFieldObject(i).getRect(), null, null, false));
        }
    }

    /**
     * Formats the crosstab from the SDK crosstab by delegation. Unlike the request handlers, it
     * runs no AggregateCrossTabObjectCommand first.
     */
    public void formatObject(com.dranetor.sdk.occa.report.definition.CrossTabObject request,
                                       CrossTabObject crossTabObject) throws CrystalException {
        objectHandler.formatObject(request, crossTabObject);
    }
}
