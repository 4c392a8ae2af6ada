/*
 * Applies generic edit requests to a named crosstab in the report definition, reading the
 * request's property bag and running definition commands. Each handler looks up the crosstab by
 * the host name in the bag, applies its change, and returns the serialized form of the crosstab
 * built by the delegate's syncback builder. Except for the object insert and modify requests,
 * which go straight to the delegate, every handler first performs the aggregate command created
 * for the crosstab. Operations that rearrange groups or summaries (pivot, group move or swap,
 * summary move, style change) snapshot formatting, options, sizes, labels or percentage settings
 * first, let the structural command run, then write the snapshot back at the new positions. Cells
 * and the insert, change, alias and sort commands address a group by its index plus one, while the
 * remove command and the delegate's sync methods take the bare index.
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
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.IntegerPairArray;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.AggregateCrossTabObjectCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabEmbeddedSummaryNameCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupAliasCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupSortCommand;
import com.dranetor.reports.reportdefinition.ChangeFormulaTextCommand;
import com.dranetor.reports.reportdefinition.ChangeObjectBoundsCommand;
import com.dranetor.reports.reportdefinition.CrossTabCell;
import com.dranetor.reports.reportdefinition.CrossTabColumn;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.CrossTabGroupCondition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabRow;
import com.dranetor.reports.reportdefinition.EditSummaryCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldGrid;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridCell;
import com.dranetor.reports.reportdefinition.GridColumn;
import com.dranetor.reports.reportdefinition.GridFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.GridRow;
import com.dranetor.reports.reportdefinition.GroupOptionsDescription;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.InsertCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.InsertCrossTabSummaryCommand;
import com.dranetor.reports.reportdefinition.MoveCrossTabSummaryCommand;
import com.dranetor.reports.reportdefinition.PivotCrosstabFormattingCommand;
import com.dranetor.reports.reportdefinition.RemoveCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.RemoveCrossTabSummaryCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.TopNGroupInfoDescription;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.definition.CrossTabCalculatedMembers;
import com.dranetor.sdk.occa.report.definition.CrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabCalculatedMember;
import com.dranetor.sdk.occa.report.definition.ICrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabStyle;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.SummarizedFieldDirection;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no state of its own beyond the delegate. The members used here but not declared here
 * (performCommand, requestDocument, logger, syncReportObjectProperties and
 * getPreferredViewingLocale) are inherited, so commands run through the base class while lookups
 * and format syncing run through the delegate.
 */
public class CrossTabRequestHandler2 extends ReportObjectRequestHandlerBase
{
    /**
     * Builds the inner CrossTabObjectRequestHandler from the same document and text and field
     * handlers, then wraps it. The constructor is private, so this factory is the only way to get
     * an instance, and it ties the wrapper and its delegate to the same report document from the
     * start.
     */
    public static CrossTabRequestHandler2 newHandler(ReportDocument reportDoc, TextObjectRequestHandler textHandler, FieldObjectRequestHandler fieldHandler)
    {
        CrossTabObjectRequestHandler xtabHandler = CrossTabObjectRequestHandler.newHandler(reportDoc, textHandler, fieldHandler);
        return new CrossTabRequestHandler2(reportDoc, xtabHandler);
    }

    /**
     * Stores the delegate in the final field. After this, every request method reaches the
     * crosstab through that one object.
     */
    private CrossTabRequestHandler2(ReportDocument reportDoc, CrossTabObjectRequestHandler xtabHandler)
    {
        super(reportDoc);
        m_crossTabObjectRequestHandler = xtabHandler;
    }

    /**
     * Forwards the document name so the delegate's lookups and syncs act on the same document
     * whose requestDocument the commands in this class use.
     */
    @Override
    public void setRequestDocument(String documentName)
    {
        super.setRequestDocument(documentName);
        m_crossTabObjectRequestHandler.setRequestDocument(documentName);
    }

    /**
     * Insert a CrossTab Object
     * @param request
     * @return CrossTab Object
     * @throws CrystalException
     */
    @Override
    public IXMLSerializable handleInsertObjectRequest(GenericRequest request) throws CrystalException
    {
        return m_crossTabObjectRequestHandler.handleInsertObjectRequest(request);
    }

    /**
     * Handle CrossTab modifies
     * @param request
     * @return CrossTab Object
     * @throws CrystalException
     */
    @Override
    public IXMLSerializable handleModifyObjectRequest(GenericRequest request) throws CrystalException
    {
        return m_crossTabObjectRequestHandler.handleModifyObjectRequest(request);
    }

    /**
     * Inserts the incoming group at oldIndex on the row or column side chosen by IsRow. The
     * delegate builds the group definition. Its new cell is then sized like cell (0,0), and
     * grand-total suppression is adjusted because the group count has changed.
     */
    public IXMLSerializable handleInsertCrossTabGroupRequest(GenericRequest request) throws CrystalException
    {
        PropertyBag pb = (PropertyBag) request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        IGroup sdkGroup = (IGroup) pb.get("ModifyGeneric_NewObject");
        CrossTabObject xtab = (CrossTabObject) m_crossTabObjectRequestHandler.findReportObjectByName(hostName);
        int oldIndex = pb.getIntValue("ModifyGeneric_OldIndex");
        boolean isRow = pb.getBooleanValue("IsRow");

        // Each mutating handler in this class performs this aggregate command for the crosstab
        // before any of its own edits.
        performCommand(AggregateCrossTabObjectCommand.CreateAggregateCommand(xtab));
        m_crossTabObjectRequestHandler.insertGridGroupDefinition(xtab, oldIndex, isRow, sdkGroup);
        // Receives the bare group index. adjustToReferenceSizing adds one itself to reach the
        // group's cell.
        adjustToReferenceSizing(xtab, isRow, oldIndex);
        m_crossTabObjectRequestHandler.adjustSuppressGrandTotals(xtab);
        return (IXMLSerializable) m_crossTabObjectRequestHandler.getSyncbackBuilder().build(xtab);
    }

    /**
     * Removes the group at the bare index on the side chosen by IsRow, then adjusts grand-total
     * suppression for the smaller group count.
     */
    public IXMLSerializable handleRemoveCrossTabGroupRequest(GenericRequest request) throws CrystalException
    {
        PropertyBag pb = (PropertyBag) request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        CrossTabObject xtab = (CrossTabObject) m_crossTabObjectRequestHandler.findReportObjectByName(hostName);
        performCommand(AggregateCrossTabObjectCommand.CreateAggregateCommand(xtab));
        performCommand(RemoveCrossTabGroupCommand.CreateCommand(
            xtab, pb.getIntValue("ModifyGeneric_OldIndex"),
            pb.getBooleanValue("IsRow"),
            false));
        m_crossTabObjectRequestHandler.adjustSuppressGrandTotals(xtab);
        return (IXMLSerializable) m_crossTabObjectRequestHandler.getSyncbackBuilder().build(xtab);
    }

    /**
     * Replaces a group's definition with the incoming one while keeping its formatting. The format
     * is read from the group before the definition sync and is written back afterwards through
     * syncGridGroupFormat.
     */
    public IXMLSerializable handleModifyCrossTabGroupRequest(GenericRequest request) throws CrystalException
    {
        PropertyBag pb = (PropertyBag) request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        CrossTabObject xtab = (CrossTabObject) m_crossTabObjectRequestHandler.findReportObjectByName(hostName);
        performCommand(AggregateCrossTabObjectCommand.CreateAggregateCommand(xtab));

        IGroup sdkGroup = (IGroup) pb.get("ModifyGeneric_NewObject");
        int oldIndex = pb.getIntValue("ModifyGeneric_OldIndex");
        boolean isRow = pb.getBooleanValue("IsRow");
        CrossTabGroupFormat xtabFormat = new CrossTabGroupFormat();
        // The index is a bare group index into the row or column groups. It is used without a
        // bounds check, so the request has to name an existing group.
        GridGroup group = (isRow) ? (GridGroup) xtab.getNthRowGroup(oldIndex) : (GridGroup) xtab.getNthColumnGroup(oldIndex);
        // The snapshot is taken before syncGridGroupDefinition runs. Reading it afterwards would
        // capture whatever formatting the new definition left in place.
        EROMCrosstabObjectBuilder.buildCrossTabGroupFormat(group, xtabFormat, getPreferredViewingLocale());

        // The old condition field name must be read before the sync and the new one from the
        // incoming group, because afterwards the group's condition reflects the new field.
        String oldField = group.getGroupCondition().getConditionField().getName();
        m_crossTabObjectRequestHandler.syncGridGroupDefinition(xtab, oldIndex, isRow, sdkGroup);
        String newField = sdkGroup.getConditionField().getName();
        // Only when the condition field actually changes does the snapshot take the alias the
        // group holds after the definition sync. Otherwise the alias captured at snapshot time is
        // written back unchanged. For example, regrouping from one field to a different field
        // carries the post-sync alias into the format, while editing other options of the same
        // field keeps the old alias.
        if (!oldField.equals(newField))
        {
            xtabFormat.setAliasForFormulas(group.getGroupAlias());
        }
        m_crossTabObjectRequestHandler.syncGridGroupFormat(xtab, oldIndex, isRow, xtabFormat, xtab.getNSummaries());
        m_crossTabObjectRequestHandler.adjustSuppressGrandTotals(xtab);

        return (IXMLSerializable) m_crossTabObjectRequestHandler.getSyncbackBuilder().build(xtab);
    }

    /**
     * Edits one text or field object embedded in the crosstab, found by the incoming object's
     * name. Common report-object properties are synced first, then the type-specific ones.
     * Anything that is not a TextObject is cast to FieldObject, so the named object has to be one
     * of those two kinds.
     */
    public IXMLSerializable handleModifyEmbeddedObjectRequest(GenericRequest request) throws CrystalException
    {
        PropertyBag pb = (PropertyBag) request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        CrossTabObject xtab = (CrossTabObject) m_crossTabObjectRequestHandler.findReportObjectByName(hostName);
        performCommand(AggregateCrossTabObjectCommand.CreateAggregateCommand(xtab));

        IReportObject reportObject = (IReportObject) pb.get("ModifyGeneric_NewObject");
        ReportObject jrcObj = (ReportObject) xtab.lookupObject(reportObject.getName());
        syncReportObjectProperties(jrcObj, reportObject);
        if (jrcObj instanceof TextObject)
        {
            m_crossTabObjectRequestHandler.getTextObjectRequestHandler().syncTextObjectProperties((TextObject) jrcObj, (ITextObject) reportObject);
        }
        else
        { // field objects
            m_crossTabObjectRequestHandler.getFieldObjectRequestHandler().syncFieldObjectProperties((FieldObject) jrcObj, (IFieldObject) reportObject, requestDocument);
        }

        return (IXMLSerializable) m_crossTabObjectRequestHandler.getSyncbackBuilder().build(xtab);
    }

    /**
     * Swaps rows and columns. Group formats and options, cell field formatting, percentage summary
     * settings and calculated members are all saved first. PivotCrosstabFormattingCommand then
     * rebuilds the grids, and the row and column group counts are forced to the old column and row
     * option counts. Options, formats, percentage directions, grand totals, cell formatting,
     * summary labels and calculated members are then written back transposed. The order matters:
     * the group counts must be right before any positional restore indexes into the new grids.
     */
    public IXMLSerializable handlePivotRequest(GenericRequest request) throws CrystalException
    {
        PropertyBag pb = (PropertyBag) request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        CrossTabObject xtab = (CrossTabObject) m_crossTabObjectRequestHandler.findReportObjectByName(hostName);
        performCommand(AggregateCrossTabObjectCommand.CreateAggregateCommand(xtab));

        // Captured before any change. It holds one entry per summary, in summary order.
        List percentageSummaries = buildPercentageArray(xtab);

        // save the formats and options of all the row groups
        List rowCrossTabXtabFormats = new ArrayList();
        List rowCrossTabOptions = new ArrayList();
        int nRows = xtab.getNRows();
        // A format is saved for every grid row, including row 0. Options are saved only for rows
        // whose condition has a field, so the options list can be shorter than the formats list.
        // The options list's size is what later sets the new column group count.
        for (int i = 0; i < nRows; i++)
        {
            CrossTabRow row = (CrossTabRow) xtab.getNthRow(i);
            CrossTabGroupFormat xtabFormat = new CrossTabGroupFormat();
            EROMCrosstabObjectBuilder.buildCrossTabGroupFormat(row, xtabFormat, getPreferredViewingLocale());
            rowCrossTabXtabFormats.add(xtabFormat);
            CrossTabGroupCondition condition = (CrossTabGroupCondition) row.getGroupCondition();
            if (condition.getGroupOptionsInterface().getConditionField() != null)
            {
                rowCrossTabOptions.add(new GroupOptionsDescription(condition.getGroupOptionsInterface()));
            }
        }

        // Mirrors the row snapshot for the column grid. The size of columnXtabOptions later
        // becomes the new row group count.
        List columnXtabFormats = new ArrayList();
        List columnXtabOptions = new ArrayList();
        int nColumns = xtab.getNColumns();
        for (int i = 0; i < nColumns; i++)
        {
            CrossTabColumn column = (CrossTabColumn) xtab.getNthColumn(i);
            CrossTabGroupFormat xtabFormat = new CrossTabGroupFormat();
            EROMCrosstabObjectBuilder.buildCrossTabGroupFormat(column, xtabFormat, getPreferredViewingLocale());
            columnXtabFormats.add(xtabFormat);
            CrossTabGroupCondition condition = (CrossTabGroupCondition) column.getGroupCondition();
            if (condition.getGroupOptionsInterface().getConditionField() != null)
            {
                columnXtabOptions.add(new GroupOptionsDescription(condition.getGroupOptionsInterface()));
            }
        }

        // Field Objects are needed to save the field object formatting
        int nRCColumns = rowCrossTabOptions.size();
        int nCRColumns = columnXtabOptions.size();
        int nSummaries = xtab.getNSummaries();
        List fieldObjectList = new ArrayList();
        // Walks (nRCColumns + 1) by (nCRColumns + 1) cells in row, column, summary order and saves
        // a field object per summary. For example, 2 row options, 1 column option and 2 summaries
        // give 3 by 2 cells and 12 saved objects.
        for (int row = 0; row < nRCColumns + 1; row++)
        {
            for (int col = 0; col < nCRColumns + 1; col++)
            {
                GridCell cell = (GridCell) xtab.getCell(row, col);
                for (int i = 0; i < nSummaries; i++)
                {
                    com.dranetor.sdk.occa.report.definition.FieldObject fieldObject =
                        new com.dranetor.sdk.occa.report.definition.FieldObject();
                    EROMFieldObjectBuilder.build(cell.getNthField(i), fieldObject, getPreferredViewingLocale());
                    fieldObjectList.add(fieldObject);
                }
            }
        }

        // Currently, suppress grand totals and suppress grand total labels are not transparent for the user
        // and must be dealt with manually before pivoting. They are actually not treated as true grand totals/labels
        // because they are not stored off to the side and simply are part of the row or column grids. So we must
        // save off the suppress grand total/labels properties before re-ordering the grids and then restore them
        // after.

        // While we are at it, save off calculated members.
        CrossTabDefinition xtabDef = (CrossTabDefinition) xtab.getDefinition();
        // The calculated members are converted to SDK form and then all removed from the
        // definition before the pivot command runs. They are re-added at the end with their
        // direction flipped. The loop always removes index 0 until the count is zero. The assert
        // only checks the result when assertions are enabled.
        CrossTabCalculatedMembers oldMembers = EROMCrosstabObjectBuilder.buildCalculatedMembers(xtab.getReportDefinition().getDocument(), xtabDef);
        while (xtabDef.getNCalculatedMembers() > 0)
        {
            boolean result = xtabDef.removeNthCalculatedMember(0);
            assert result;
        }

        // Warning! After this command the CrossTabDefinition (JRC) will contain totally different data
        // as far as rows, columns, etc...
        performCommand(PivotCrosstabFormattingCommand.CreateCommand(xtab));

        // Fix the row groups.
        while (xtab.getNRowGroups() > nCRColumns)
        {
            // After the pivot the row groups must number exactly nCRColumns. Extra ones are
            // removed from the front, one at a time, and missing ones are appended. For example, 3
            // row groups with nCRColumns 1 means group 0 is removed twice.
            performCommand(RemoveCrossTabGroupCommand.CreateCommand(xtab, 0, true, false));
        }
        while (xtab.getNRowGroups() < nCRColumns)
        {
            int index = xtab.getNRowGroups();
            // Appending uses the current count as the group index and passes index + 1 as the
            // position. The condition field comes from the saved column option at that index, so
            // new row group k starts from old column group k's field.
            performCommand(InsertCrossTabGroupCommand.CreateCommand(xtab, ((IGroupOptions) columnXtabOptions.get(index)).getConditionField(), index + 1, true, false));
        }
        // Fix the column groups.
        while (xtab.getNColumnGroups() > nRCColumns)
        {
            // Same correction for the column side, driven by the saved row options. Removal again
            // always takes group 0.
            performCommand(RemoveCrossTabGroupCommand.CreateCommand(xtab, 0, false, false));
        }
        while (xtab.getNColumnGroups() < nRCColumns)
        {
            int index = xtab.getNColumnGroups();
            // New column group k starts from old row group k's condition field, inserted at
            // position k + 1.
            performCommand(InsertCrossTabGroupCommand.CreateCommand(xtab, ((IGroupOptions) rowCrossTabOptions.get(index)).getConditionField(), index + 1, false, false));
        }

        // Temporarily rename all of them so conflicts do not occur.
        m_crossTabObjectRequestHandler.renameToTemporaryGroupAliasNames(xtab);

        // JRC ROW x == JCC COLUMN(x - 1)
        for (int i = 1; i < xtab.getNRows(); i++)
        {
            // Grid row i holds group i - 1, so the options of old column group i - 1 go to row
            // position i. The format saved for old grid column i is applied to row group i - 1.
            // The options guard skips rows beyond the saved options, but the format is still
            // applied for every row.
            if (i - 1 < columnXtabOptions.size())
            {
                performCommand(ChangeCrossTabGroupCommand.CreateCommand(xtab, (IGroupOptions) columnXtabOptions.get(i - 1), i, true, false));
            }
            CrossTabGroupFormat xtabFormat = (CrossTabGroupFormat) columnXtabFormats.get(i);
            m_crossTabObjectRequestHandler.syncGridGroupFormat(xtab, i - 1, true, xtabFormat, nSummaries, false);
        }

        for (int i = 1; i < xtab.getNColumns(); i++)
        {
            // Mirror for columns. Old row group i - 1's options go to column position i, and old
            // grid row i's format is applied to column group i - 1.
            if (i - 1 < rowCrossTabOptions.size())
            {
                performCommand(ChangeCrossTabGroupCommand.CreateCommand(xtab, (IGroupOptions) rowCrossTabOptions.get(i - 1), i, false, false));
            }
            CrossTabGroupFormat xtabFormat = (CrossTabGroupFormat) rowCrossTabXtabFormats.get(i);
            m_crossTabObjectRequestHandler.syncGridGroupFormat(xtab, i - 1, false, xtabFormat, nSummaries, false);
        }

        // Fix the percentage fields.
        // The percentage fields are summary cell fields that needs 
        // two group indices and needs to be cleared before
        // being synced with the GroupXtabFormat objects. 
        for (int i = 0; i < percentageSummaries.size(); i++)
        {
            // Only percentage summaries are edited. The row or column percentage type is reversed
            // because each group moved to the other side at the same level, and the second group
            // index is kept as it was. The edit is always made on summary i's field in cell (0,0).
            CrossTabPercentageSummaryInfo percSummary = (CrossTabPercentageSummaryInfo) percentageSummaries.get(i);
            if (percSummary.summaryType != SummaryType.notPercentage)
            {
                FieldObject field = (FieldObject) xtab.getCell(0, 0).getNthField(i);
                FieldDefinition def = xtab.getNthSummaryField(i);
                if (def instanceof SummaryFieldDefinitionBase)
                {
                    SummaryFieldDefinitionBase summary = (SummaryFieldDefinitionBase) def;
                    performCommand(
                        EditSummaryCommand.CreateCommand(
                            requestDocument,
                            field,
                            summary.getSummaryOperation(),
                            summary.getSecondSummarizedField(),
                            summary.getSummaryOperationParameter(),
                            percSummary.secondGroupIndex,
                            false,
                            // reverse the summary types.
                            (percSummary.summaryType == SummaryType.rowPercentage) ? SummaryType.colPercentage : SummaryType.rowPercentage,
                            summary.getSummarizedField(),
                            false));
                }
            }
        }

        // Sync the (old) Row Format for the Column Grid
        // We have to set the suppress for grand total labels manually
        CrossTabGroupFormat crossTabColumnFormat = (CrossTabGroupFormat) columnXtabFormats.get(0);
        // Sync the (old) Column Format for the Row Grid
        CrossTabGroupFormat crossTabRowFormat = (CrossTabGroupFormat) rowCrossTabXtabFormats.get(0);
        // Entry 0 of each saved format list is skipped by the group loops above and is used only
        // here, for the grand totals.
        m_crossTabObjectRequestHandler.syncGrandTotals(xtab, crossTabColumnFormat, crossTabRowFormat, false);

        // Uses the same iteration order as the save loop, but reads cell (col, row), so formatting
        // saved at cell (r, c) lands on cell (c, r), and fieldIndex walks the saved list in
        // sequence. With 3 by 2 cells and 2 summaries, object 11 (saved cell (2,1), summary 1) is
        // applied to cell (1,2). This depends on the group count correction above having produced
        // the transposed grid size.
        int fieldIndex = 0;
        for (int row = 0; row < nRCColumns + 1; row++)
        {
            for (int col = 0; col < nCRColumns + 1; col++)
            {
                GridCell cell = (GridCell) xtab.getCell(col, row);
                for (int i = 0; i < nSummaries; i++)
                {
                    IFieldObject fkPO = (IFieldObject) fieldObjectList.get(fieldIndex);
                    syncReportObjectProperties(cell.getNthField(i), fkPO);
                    m_crossTabObjectRequestHandler.getFieldObjectRequestHandler().syncFieldObjectProperties(cell.getNthField(i), fkPO, requestDocument);
                    fieldIndex++;
                }

            }
        }

        // Fix the summarized field labels. We need the directions converted first.
        if (xtab.getShowSummarizedFieldLabel())
        {
            // The arrangement is read after the pivot. Each loop stops at the smaller of the
            // current grid count and the number of formats saved for that direction, so extra
            // lines keep their labels as the pivot left them.
            if (xtab.getSummarizedFieldArrangement() == FieldGrid.FieldGridArrangementType.horizontal)
            {
                for (int col = 0; col < xtab.getNColumns() && col < columnXtabFormats.size(); col++)
                {
                    GridColumn column = (GridColumn) xtab.getNthColumn(col);
                    CrossTabGroupFormat crossTabFormat = (CrossTabGroupFormat) columnXtabFormats.get(col);
                    m_crossTabObjectRequestHandler.syncSummaryLabelFormat(nSummaries, column, crossTabFormat, false);
                }
            }
            else
            {
                for (int row = 0; row < xtab.getNRows() && row < rowCrossTabXtabFormats.size(); row++)
                {
                    GridRow gridrow = (GridRow) xtab.getNthRow(row);
                    CrossTabGroupFormat crossTabFormat = (CrossTabGroupFormat) rowCrossTabXtabFormats.get(row);
                    m_crossTabObjectRequestHandler.syncSummaryLabelFormat(nSummaries, gridrow, crossTabFormat, false);
                }
            }
        }

        // Flips each saved member's direction before re-adding it, since the members were removed
        // before the pivot and rows and columns have since traded places.
        Iterator nextCM = oldMembers.iterator();
        while (nextCM.hasNext())
        {
            ICrossTabCalculatedMember member = (ICrossTabCalculatedMember) nextCM.next();
            member.setIsRow(!member.isRow());
        }
        m_crossTabObjectRequestHandler.syncCalculatedMembers(oldMembers, xtab);

        // Run last so that the suppression settings reflect the final group layout.
        m_crossTabObjectRequestHandler.adjustSuppressGrandTotals(xtab);

        return (IXMLSerializable) m_crossTabObjectRequestHandler.getSyncbackBuilder().build(xtab);
    }

    /**
     * Applies a new crosstab style. When summary labels are shown both now and in the new style,
     * and the style's summarized-field direction differs from the current arrangement, the labels'
     * formatting is saved before syncFormat and restored afterwards. Otherwise the style is
     * applied alone.
     */
    public IXMLSerializable handleModifyCrossTabStyle(GenericRequest request) throws CrystalException
    {
        PropertyBag pb = (PropertyBag) request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        CrossTabObject xtab = (CrossTabObject) m_crossTabObjectRequestHandler.findReportObjectByName(hostName);
        performCommand(AggregateCrossTabObjectCommand.CreateAggregateCommand(xtab));

        ICrossTabStyle crossTabStyle = (ICrossTabStyle) pb.get("ModifyGeneric_NewObject");

        boolean isSummarizedFieldVertArrangement = (xtab.getSummarizedFieldArrangement() == FieldGrid.FieldGridArrangementType.vertical);
        boolean isSumFieldDirVert = (crossTabStyle.getSummarizedFieldDirection() == SummarizedFieldDirection.vertical);

        List summaryLabelObjects = new ArrayList();
        int nSummaries = xtab.getNSummaries();
        // Labels are saved line by line, nSummaries per line, along the columns for a horizontal
        // arrangement or the rows otherwise. For example, 3 columns and 2 summaries save 6 labels
        // in column-major order.
        if ((xtab.getShowSummarizedFieldLabel() && crossTabStyle.isShowSummaryLabels()) && isSummarizedFieldVertArrangement != isSumFieldDirVert)
        {
            if (xtab.getSummarizedFieldArrangement() == FieldGrid.FieldGridArrangementType.horizontal)
            {
                // For each column, store the labels.
                for (int col = 0; col < xtab.getNColumns(); col++)
                {
                    CrossTabColumn column = (CrossTabColumn) xtab.getNthColumn(col);
                    for (int s = 0; s < nSummaries; s++)
                    {
                        com.dranetor.sdk.occa.report.definition.TextObject textObject =
                            EROMTextObjectBuilder.build(column.getNthSummarizedFieldLabel(s));
                        summaryLabelObjects.add(textObject);
                    }
                }
            }
            else
            {
                // For each row, store the labels.
                for (int row = 0; row < xtab.getNRows(); row++)
                {
                    CrossTabRow gridrow = (CrossTabRow) xtab.getNthRow(row);
                    for (int s = 0; s < nSummaries; s++)
                    {
                        com.dranetor.sdk.occa.report.definition.TextObject textObject =
                            EROMTextObjectBuilder.build(gridrow.getNthSummarizedFieldLabel(s));
                        summaryLabelObjects.add(textObject);
                    }
                }
            }

        }

        // Applies the new style to the crosstab. The label restore below always runs after this
        // call, never before it.
        m_crossTabObjectRequestHandler.syncFormat(crossTabStyle, xtab);

        // The condition reuses the two direction flags computed before syncFormat, but the
        // show-label flag and the arrangement in the branch below are read again. The restore
        // therefore follows the layout left by the style, which can differ from the one used when
        // saving.
        if ((xtab.getShowSummarizedFieldLabel() && crossTabStyle.isShowSummaryLabels()) && isSummarizedFieldVertArrangement != isSumFieldDirVert)
        {
            if (xtab.getSummarizedFieldArrangement() == FieldGrid.FieldGridArrangementType.horizontal)
            {
                // Each column, sync the label
                for (int col = 0; col < xtab.getNColumns(); col++)
                {
                    CrossTabColumn column = (CrossTabColumn) xtab.getNthColumn(col);
                    for (int s = 0; s < nSummaries; s++)
                    {
                        int listIndex = (col * nSummaries) + s;
                        if (listIndex >= summaryLabelObjects.size())
                            break;
                        com.dranetor.sdk.occa.report.definition.TextObject SDKSumLabel =
                            (com.dranetor.sdk.occa.report.definition.TextObject) summaryLabelObjects.get(listIndex);

                        m_crossTabObjectRequestHandler.getTextObjectRequestHandler().syncTextObjectProperties(column.getNthSummarizedFieldLabel(s), SDKSumLabel);
                    }
                }
            }
            else
            {
                for (int row = 0; row < xtab.getNRows(); row++)
                {
                    // Each row, apply the style containing all the summary labels
                    CrossTabRow gridrow = (CrossTabRow) xtab.getNthRow(row);
                    for (int s = 0; s < nSummaries; s++)
                    {
                        int listIndex = (row * nSummaries) + s;
                        if (listIndex >= summaryLabelObjects.size())
                            break;
                        com.dranetor.sdk.occa.report.definition.TextObject SDKSumLabel =
                            (com.dranetor.sdk.occa.report.definition.TextObject) summaryLabelObjects.get(listIndex);

                        m_crossTabObjectRequestHandler.getTextObjectRequestHandler().syncTextObjectProperties(gridrow.getNthSummarizedFieldLabel(s), SDKSumLabel);
                    }
                }
            }
        }

        return (IXMLSerializable) m_crossTabObjectRequestHandler.getSyncbackBuilder().build(xtab);
    }

    /**
     * Moves one group to another position and side (From/To with WasRow/IsRow), or exchanges the
     * two groups in place when Swap is set. The swap path keeps each position's label sizes and
     * percentage references following their groups. The non-swap path goes through move.
     */
    public IXMLSerializable handleMoveCrossTabGroup(GenericRequest request) throws CrystalException
    {
        PropertyBag pb = (PropertyBag) request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        CrossTabObject xtab = (CrossTabObject) m_crossTabObjectRequestHandler.findReportObjectByName(hostName);
        performCommand(AggregateCrossTabObjectCommand.CreateAggregateCommand(xtab));

        boolean wasRow = pb.getBooleanValue("WasRow");
        boolean isRow = pb.getBooleanValue("IsRow");
        int fromGroupIndex = pb.getIntValue("From");
        int toGroupIndex = pb.getIntValue("To");
        boolean swap = pb.getBooleanValue("Swap");

        if (swap)
        {
            // Fix percentage summaries - to keep the same fields percentage summaries.
            List percentageSummaries = buildPercentageArray(xtab);

            // First create XtabFormat objects to save the formatting of each group.
            CrossTabGroupFormat xtabFromFormat = new CrossTabGroupFormat();
            CrossTabGroupFormat xtabToFormat = new CrossTabGroupFormat();
            GridGroup fromGroup = (wasRow) ? (GridGroup) xtab.getNthRowGroup(fromGroupIndex) : (GridGroup) xtab.getNthColumnGroup(fromGroupIndex);
            GridGroup toGroup = (isRow) ? (GridGroup) xtab.getNthRowGroup(toGroupIndex) : (GridGroup) xtab.getNthColumnGroup(toGroupIndex);
            EROMCrosstabObjectBuilder.buildCrossTabGroupFormat(fromGroup, xtabFromFormat, getPreferredViewingLocale());
            EROMCrosstabObjectBuilder.buildCrossTabGroupFormat(toGroup, xtabToFormat, getPreferredViewingLocale());

            // Get the size of the group label in twips.
            int toNearestWidth, toNearestHeight;
            // Label sizes are exchanged so that each position keeps its own label size. For
            // example, a from label of 1440 by 300 and a to label of 2000 by 300 leave the from
            // format, later written at the to position, at 2000 by 300.
            toNearestWidth = xtabToFormat.getGroupLabel().getWidth();
            toNearestHeight = xtabToFormat.getGroupLabel().getHeight();
            int fromNearestWidth, fromNearestHeight;
            fromNearestWidth = xtabFromFormat.getGroupLabel().getWidth();
            fromNearestHeight = xtabFromFormat.getGroupLabel().getHeight();
            xtabToFormat.getGroupLabel().setWidth(fromNearestWidth);
            xtabToFormat.getGroupLabel().setHeight(fromNearestHeight);
            xtabFromFormat.getGroupLabel().setWidth(toNearestWidth);
            xtabFromFormat.getGroupLabel().setHeight(toNearestHeight);
            // switch for the subtotal groups, as well.
            if ((xtabToFormat.getGroupSubTotalLabel() != null) && (xtabFromFormat.getGroupSubTotalLabel() != null))
            {
                toNearestWidth = xtabToFormat.getGroupSubTotalLabel().getWidth();
                toNearestHeight = xtabToFormat.getGroupSubTotalLabel().getHeight();
                fromNearestWidth = xtabFromFormat.getGroupSubTotalLabel().getWidth();
                fromNearestHeight = xtabFromFormat.getGroupSubTotalLabel().getHeight();

                xtabToFormat.getGroupSubTotalLabel().setWidth(fromNearestWidth);
                xtabToFormat.getGroupSubTotalLabel().setHeight(fromNearestHeight);
                xtabFromFormat.getGroupSubTotalLabel().setWidth(toNearestWidth);
                xtabFromFormat.getGroupSubTotalLabel().setHeight(toNearestHeight);
            }

            // Save the options as well.
            GroupOptionsDescription fromOptions = new GroupOptionsDescription(((CrossTabGroupCondition) fromGroup.getGroupCondition()).getGroupOptionsInterface());
            GroupOptionsDescription toOptions = new GroupOptionsDescription(((CrossTabGroupCondition) toGroup.getGroupCondition()).getGroupOptionsInterface());

            // now transfer the options and then the formatting.
            performCommand(ChangeCrossTabGroupCommand.CreateCommand(xtab, fromOptions, toGroupIndex + 1, isRow, false));
            performCommand(ChangeCrossTabGroupCommand.CreateCommand(xtab, toOptions, fromGroupIndex + 1, wasRow, false));

            int nSummaries = xtab.getNSummaries();
            // Fix the summaries
            for (int i = 0; i < nSummaries; i++)
            {
                FieldObject field = (FieldObject) xtab.getCell(0, 0).getNthField(i);
                FieldDefinition def = xtab.getNthSummaryField(i);
                CrossTabPercentageSummaryInfo percSummary = (CrossTabPercentageSummaryInfo) percentageSummaries.get(i);
                int secondIndex = percSummary.secondGroupIndex;
                SummaryType percType = percSummary.summaryType;

                // if it equals the old group.
                if (((wasRow && percSummary.summaryType == SummaryType.rowPercentage) ||
                    (!wasRow && percSummary.summaryType == SummaryType.colPercentage))
                    && ((fromGroupIndex + 1) == percSummary.secondGroupIndex))
                {
                    secondIndex = toGroupIndex + 1;
                    percType = (isRow) ? SummaryType.rowPercentage : SummaryType.colPercentage;
                }
                // if it equals the new group.
                else if (((isRow && percSummary.summaryType == SummaryType.rowPercentage) || (!isRow && percSummary.summaryType == SummaryType.colPercentage)) &&
                    (toGroupIndex + 1) == percSummary.secondGroupIndex)
                {
                    secondIndex = fromGroupIndex + 1;
                    percType = (wasRow) ? SummaryType.rowPercentage : SummaryType.colPercentage;
                }

                // Out of range: reset to 0.
                if (secondIndex > 0 && secondIndex >= ((percType == SummaryType.rowPercentage) ? xtab.getNRowGroups() : xtab.getNColumnGroups()))
                {
                    secondIndex = 0;
                }

                // Set new percentage summary.
                if (secondIndex != percSummary.secondGroupIndex || percType != percSummary.summaryType)
                {
                    SummaryFieldDefinitionBase summary = (SummaryFieldDefinitionBase) def;
                    performCommand(
                        EditSummaryCommand.CreateCommand(
                            requestDocument,
                            field,
                            summary.getSummaryOperation(),
                            summary.getSecondSummarizedField(),
                            summary.getSummaryOperationParameter(),
                            secondIndex,
                            false,
                            percType,
                            summary.getSummarizedField(),
                            false));
                }

            }
            // Rename to a temporary alias first because two groups can't have the same name.
            performCommand(ChangeCrossTabGroupAliasCommand.CreateCommand(xtab, xtabToFormat.getAliasForFormulas() + "_temporary", toGroupIndex + 1, isRow, false));
            // The formats cross over, so the from position gets the format captured from the to
            // group and the other way round. Both calls take bare indices, unlike the change and
            // alias commands above.
            m_crossTabObjectRequestHandler.syncGridGroupFormat(xtab, fromGroupIndex, wasRow, xtabToFormat, nSummaries);
            m_crossTabObjectRequestHandler.syncGridGroupFormat(xtab, toGroupIndex, isRow, xtabFromFormat, nSummaries);
        }
        else
        {
            move(xtab, wasRow, fromGroupIndex, isRow, toGroupIndex);
        }

        return (IXMLSerializable) m_crossTabObjectRequestHandler.getSyncbackBuilder().build(xtab);
    }

    /**
     * Returns the sizes of every summary field in the cell of one group, in summary order. The
     * caller passes the cell index (group index plus one). The entries are later read back as
     * TwipSize.
     */
    private static List getRelevantCellDimensions(boolean isRow, int groupIndex, CrossTabObject xtab)
    {
        List result = new ArrayList();
        GridCell cell = (GridCell) xtab.getCell((isRow) ? groupIndex : 0, (isRow) ? 0 : groupIndex);
        for (int i = 0; i < cell.getNSummaries(); i++)
        {
            result.add(cell.getNthField(i).getSize());
        }
        return result;
    }

    /**
     * Moves a group by removing it and inserting a new one at to + 1 with its condition field,
     * then reapplies all its options. Formatting and percentage references are then carried along.
     * Everything the group owned is captured before the remove, because the group no longer exists
     * afterwards. A same-side move keeps the moved cell's field sizes, while a cross-side move
     * resizes to cell (0,0).
     */
    private void move(CrossTabObject xtab, boolean wasRow, int from, boolean isRow, int to) throws CrystalException
    {
        List percentageSummaries = buildPercentageArray(xtab);

        // Get the old group's options, before the change.
        GridGroup fromGroup = (wasRow) ? (GridGroup) xtab.getNthRowGroup(from) : (GridGroup) xtab.getNthColumnGroup(from);
        // Sometimes this requires dimensionality to be preserved when moving
        // from row to row or column to column grids. 
        List moveDimensions = null;
        // Sizes are captured only for same-side moves. moveDimensions stays null otherwise and is
        // read only under the same condition at the end.
        if (isRow == wasRow)
        {
            // add 1 because first group in row is 0 -- but the first column is column 0, row 0 
            moveDimensions = getRelevantCellDimensions(wasRow, from + 1, xtab);
        }
        GroupOptionsDescription fromOptions = new GroupOptionsDescription(((CrossTabGroupCondition) fromGroup.getGroupCondition()).getGroupOptionsInterface());
        // A column destination gets a fresh Top N description from the field manager and an empty
        // direction pair array, so row-only ordering settings are not carried into the column
        // side.
        if (isRow == false)
        {
            // Destination group is a column group -- may need to remove the sort directions.
            IFieldManager fm = requestDocument.getReportDefinition().getFieldManager();
            fromOptions.setTopNInfo(new TopNGroupInfoDescription(fm));
            // Drop all the custom directions when it goes into columns
            fromOptions.setCrosstabDirectionIndexPairs(new IntegerPairArray());
        }

        // First create XtabFormat objects to save the formatting of each group.
        CrossTabGroupFormat xtabFromFormat = new CrossTabGroupFormat();
        // Must precede the remove command, since the format is built from the live group.
        EROMCrosstabObjectBuilder.buildCrossTabGroupFormat(fromGroup, xtabFromFormat, getPreferredViewingLocale());
        // Now remove the from group.
        performCommand(RemoveCrossTabGroupCommand.CreateCommand(xtab, from, wasRow, false));
        // Insert a group, mimicking the from options (though we transfer all the options)
        performCommand(InsertCrossTabGroupCommand.CreateCommand(xtab, fromOptions.getConditionField(), to + 1, isRow, false));
        // COPY THE OPTIONS THAT WENT WITH THE FROM GROUP! This is necessary as the grouping may change
        // and the option indexes may no longer be valid!
        performCommand(ChangeCrossTabGroupCommand.CreateCommand(xtab, fromOptions, to + 1, isRow, false));

        // Formats contain all the formatting: including group name offsets; avoid formatting layout if not needed,
        // and DO NOT MIX ROW FORMATTING WITH COLUMN FORMATTING.
        if ((isRow == wasRow) && (isRow ? xtab.getIndentRowLabels() : xtab.getIndentColumnLabels()))
        {
            // Applies the full format, including group name offsets, only when the group stays on
            // the same side and that side indents its labels. Every other move gets only the style
            // sync, so row layout never lands on a column or the other way round.
            m_crossTabObjectRequestHandler.syncGridGroupFormat(xtab, to, isRow, xtabFromFormat, xtab.getNSummaries());
        }
        else
        {
            // This doesn't include the minimum widths which are contained in the summary fields.
            m_crossTabObjectRequestHandler.syncCrossTabGroupStyle(xtab, xtabFromFormat, to, isRow);
        }

        // Fix percentage summaries.
        for (int i = 0; i < percentageSummaries.size(); i++)
        {
            // Remaps each percentage summary's second group position for the remove-then-insert.
            // Example with rows, from 1 and to 3: a summary on level 2 (from + 1) follows the
            // group to level 4, level 3 drops to 2 and stays there, and level 5 drops to 4 and
            // then rises back to 5 because 4 is at or after to + 1. The type follows the
            // destination side only for the moved group.
            CrossTabPercentageSummaryInfo percSummary = (CrossTabPercentageSummaryInfo) percentageSummaries.get(i);
            FieldDefinition def = xtab.getNthSummaryField(i);
            if (percSummary.summaryType != SummaryType.notPercentage && def instanceof SummaryFieldDefinitionBase)
            {
                FieldObject field = (FieldObject) xtab.getCell(0, 0).getNthField(i);
                SummaryFieldDefinitionBase summary = (SummaryFieldDefinitionBase) def;
                int secondIndex = percSummary.secondGroupIndex;
                SummaryType percType = percSummary.summaryType;
                boolean isRowSumm = (percSummary.summaryType == SummaryType.rowPercentage) ? true : false;
                if (percSummary.secondGroupIndex == from + 1 && isRowSumm == wasRow)
                {
                    // The summary refers to the moved group: follow it to its new position.
                    secondIndex = to + 1;
                    percType = (isRow) ? SummaryType.rowPercentage : SummaryType.colPercentage;
                }
                else
                {
                    // indices after the from group shift down by one
                    if (isRowSumm == wasRow && percSummary.secondGroupIndex > from + 1)
                    {
                        secondIndex--;
                    }
                    // indices at or after the to group shift up by one
                    if (isRowSumm == isRow && secondIndex >= to + 1)
                    {
                        secondIndex++;
                    }
                }
                // check secondIndex
                if (secondIndex != 0 && secondIndex >= ((percType == SummaryType.rowPercentage) ? xtab.getNRowGroups() : xtab.getNColumnGroups()))
                {
                    // A nonzero level at or past the group count of its side is reset to 0, as in
                    // the swap path.
                    secondIndex = 0;
                }
                // set new summary percentage if different.
                if (secondIndex != percSummary.secondGroupIndex || percType != percSummary.summaryType)
                {
                    performCommand(
                        EditSummaryCommand.CreateCommand(requestDocument, field, summary.getSummaryOperation(), summary.getSecondSummarizedField(), summary.getSummaryOperationParameter(), secondIndex, false, percType, summary.getSummarizedField(), false));
                }
            }
        }

        // This is a special case and we can get close enough for now.
        // If the move is just a swap of column to column grids or row to row grids -- keep the
        // existing dimensions.
        if (isRow == wasRow)
        {
            // Restores each saved size at the field's current position, so only width and height
            // change. For example, position (120, 0) with size (1440, 220) gives the rectangle
            // 120, 0, 1560, 220. The loop runs over the saved list, so the new cell must hold at
            // least that many summary fields.
            GridCell cell = (isRow) ? (GridCell) xtab.getCell(to + 1, 0) : (GridCell) xtab.getCell(0, to + 1);
            for (int i = 0; i < moveDimensions.size(); i++)
            {
                FieldObject f = cell.getNthField(i);
                TwipPoint pos = f.getPositionRelativeToContainer();
                TwipSize size = (TwipSize) moveDimensions.get(i);
                TwipRect bounds = new TwipRect(pos.x, pos.y, pos.x + size.cx, pos.y + size.cy);
                performCommand(ChangeObjectBoundsCommand.CreateCommand(requestDocument, f, bounds, null, null, false));
            }
        }
        else
        {
            // Any size changes as needed for consistency. 
            adjustToReferenceSizing(xtab, isRow, to);
        }
    }

    /**
     * Moves a summary from oldIndex to newIndex. Label and cell formatting are saved first and
     * written back afterwards at the swapped positions. Summary indices in the row groups'
     * direction pairs are remapped, because the move command leaves those pairs pointing at the
     * old order.
     */
    public IXMLSerializable handleMoveCrossTabSummary(GenericRequest request) throws CrystalException
    {
        PropertyBag pb = (PropertyBag) request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        CrossTabObject sdkCrosstab = (CrossTabObject) m_crossTabObjectRequestHandler.findReportObjectByName(hostName);
        performCommand(AggregateCrossTabObjectCommand.CreateAggregateCommand(sdkCrosstab));
        int oldIndex = pb.getIntValue("ModifyGeneric_OldIndex");
        int newIndex = pb.getIntValue("InsDelGeneric_Index");

        // The number of lines that carry summary labels: columns for a horizontal arrangement,
        // rows otherwise.
        int count =
            (sdkCrosstab.getSummarizedFieldArrangement() == FieldGrid.FieldGridArrangementType.horizontal) ? sdkCrosstab.getNColumns() : sdkCrosstab.getNRows();
        List oldLabels = new ArrayList();
        List newLabels = new ArrayList();
        if (sdkCrosstab.getShowSummarizedFieldLabel())
        {
            for (int pos = 0; pos < count; pos++)
            {
                GridGroup group =
                    (sdkCrosstab.getSummarizedFieldArrangement() == FieldGrid.FieldGridArrangementType.horizontal)
                        ? (GridGroup) sdkCrosstab.getNthColumn(pos)
                        : (GridGroup) sdkCrosstab.getNthRow(pos);
                // Both labels are saved from every line before the move. The two lists line up by
                // position with the lines counted in count.
                oldLabels.add(EROMTextObjectBuilder.build(getNthSummarizedFieldLabel(group, oldIndex)));
                newLabels.add(EROMTextObjectBuilder.build(getNthSummarizedFieldLabel(group, newIndex)));
            }
        }

        List fieldObjects = new ArrayList();
        for (int r = 0; r < sdkCrosstab.getNRows(); r++)
        {
            for (int c = 0; c < sdkCrosstab.getNColumns(); c++)
            {
                // Saves the moving summary's field formatting from every cell in row-major order,
                // so cell (r, c) is at r * nColumns + c.
                FieldObject field = (FieldObject) sdkCrosstab.getCell(r, c).getNthField(oldIndex);
                com.dranetor.sdk.occa.report.definition.FieldObject fieldObject = new com.dranetor.sdk.occa.report.definition.FieldObject();
                EROMFieldObjectBuilder.build(field, fieldObject, getPreferredViewingLocale());
                fieldObjects.add(fieldObject);
            }
        }

        // Captured before the move, one entry per row group. The entries can be null, which the
        // repair loop checks for.
        List oldIntPairArrays = buildOldSortArrays(sdkCrosstab);

        MoveCrossTabSummaryCommand command = MoveCrossTabSummaryCommand.CreateCommand(sdkCrosstab, oldIndex, newIndex, false);

        // The factory can return null, in which case no move command runs, but the pair remapping
        // and formatting restore below still run.
        if (command != null)
        {
            performCommand(command);
        }

        // We need to repair the group column index at the row group levels manually. 
        for (int i = 0; i < oldIntPairArrays.size(); i++)
        {
            Object obj = oldIntPairArrays.get(i);
            if (obj != null)
            {
                IntegerPairArray array = (IntegerPairArray) obj;
                for (int pos = 0; pos < array.size(); pos++)
                {
                    // map the summary index from its old to its new position
                    int oldIdx0 = array.getFirst(pos);
                    int oldIdx1 = array.getSecond(pos);

                    int newIndex1 = oldIdx1;

                    if (oldIdx1 == oldIndex)
                    {
                        newIndex1 = newIndex;
                    }
                    else
                    {
                        if (oldIdx1 > oldIndex)
                        {
                            newIndex1 = newIndex1 - 1;
                        }
                        if (newIndex1 >= newIndex)
                        {
                            newIndex1 = newIndex1 + 1;
                        }
                    }

                    array.set(pos, oldIdx0, newIndex1);
                }
                // This is on the group level -- we can always find out the row group level.
                performCommand(ChangeCrossTabGroupSortCommand.CreateCommand(sdkCrosstab, true, i + 1, array));
            }
        }

        if (sdkCrosstab.getShowSummarizedFieldLabel())
        {
            for (int pos = 0; pos < count; pos++)
            {
                GridGroup group =
                    (sdkCrosstab.getSummarizedFieldArrangement() == FieldGrid.FieldGridArrangementType.horizontal)
                        ? (GridGroup) sdkCrosstab.getNthColumn(pos)
                        : (GridGroup) sdkCrosstab.getNthRow(pos);
                // The labels cross over: the label now at newIndex takes the formatting saved from
                // oldIndex, and the label at oldIndex takes the one saved from newIndex. Text
                // properties are synced first, then common report-object properties.
                TextObject newOldText = getNthSummarizedFieldLabel(group, newIndex);
                m_crossTabObjectRequestHandler.getTextObjectRequestHandler().syncTextObjectProperties(newOldText, (ITextObject) oldLabels.get(pos));
                syncReportObjectProperties(newOldText, (IReportObject) oldLabels.get(pos));
                TextObject oldNewText = getNthSummarizedFieldLabel(group, oldIndex);
                m_crossTabObjectRequestHandler.getTextObjectRequestHandler().syncTextObjectProperties(oldNewText, (ITextObject) newLabels.get(pos));
                syncReportObjectProperties(oldNewText, (IReportObject) newLabels.get(pos));
            }
        }

        for (int r = 0; r < sdkCrosstab.getNRows(); r++)
        {
            for (int c = 0; c < sdkCrosstab.getNColumns(); c++)
            {
                // Writes the saved formatting onto the summary's new index. This relies on the
                // move leaving the row and column counts unchanged, so r * nColumns + c still
                // names the same cell.
                FieldObject field = (FieldObject) sdkCrosstab.getCell(r, c).getNthField(newIndex);
                com.dranetor.sdk.occa.report.definition.FieldObject fieldObject =
                    (com.dranetor.sdk.occa.report.definition.FieldObject) fieldObjects.get((r * sdkCrosstab.getNColumns()) + c);
                m_crossTabObjectRequestHandler.getFieldObjectRequestHandler().syncFieldObjectProperties(field, fieldObject, requestDocument);
                syncReportObjectProperties(field, fieldObject);
            }
        }

        return (IXMLSerializable) m_crossTabObjectRequestHandler.getSyncbackBuilder().build(sdkCrosstab);
    }

    // Returns the nth summarized field label of a row or column group.
    private TextObject getNthSummarizedFieldLabel(GridGroup group, int nth)
    {
        // The group is cast by its isRow flag, so it must be a CrossTabRow when that flag is set
        // and a CrossTabColumn otherwise.
        TextObject result = null;
        if (group.isRow())
            result = ((CrossTabRow) group).getNthSummarizedFieldLabel(nth);
        else
            result = ((CrossTabColumn) group).getNthSummarizedFieldLabel(nth);
        return result;
    }

    /**
     * Inserts a summary at the given index. The definition comes from a running-total field or a
     * summary field. Any other field type ends with UnsupportedOperationException after the
     * aggregate command has already been performed.
     */
    public IXMLSerializable handleInsertCrossTabSummaryRequest(GenericRequest request) throws CrystalException
    {
        PropertyBag pb = (PropertyBag) request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        ICrossTabSummary sdkSummary = (ICrossTabSummary) pb.get("ModifyGeneric_NewObject");
        CrossTabObject xtab = (CrossTabObject) m_crossTabObjectRequestHandler.findReportObjectByName(hostName);
        performCommand(AggregateCrossTabObjectCommand.CreateAggregateCommand(xtab));
        int index = pb.getIntValue("ModifyGeneric_OldIndex");
        // Get the underlying field.
        IField sdkField = sdkSummary.getSummaryField();
        IFieldManager fm = xtab.getReportDefinition().getFieldManager();
        FieldDefinition defUnderlying = null;
        // A running total is looked up by name and then turned into a crosstab summary field using
        // its own operation, with no second field, parameter 0, no percentage and level 0.
        if (sdkField instanceof IRunningTotalField)
        {
            defUnderlying = fm.findRunningTotalFieldDef(sdkField.getName());
            RunningTotalFieldDefinition rtDef = (RunningTotalFieldDefinition) defUnderlying;
            defUnderlying =
                fm.getCrossTabSummaryField(xtab, rtDef, rtDef.getSummaryOperation(), null, 0, SummaryType.notPercentage, 0);
        }
        else if (sdkField instanceof ISummaryField)
        {
            // An ordinary summary field's crosstab definition is built by
            // ResultFieldRequestHandler from the incoming summary.
            defUnderlying = ResultFieldRequestHandler.getCrossTabSumField(xtab, fm, sdkSummary);
        }
        else
            throw new UnsupportedOperationException();

        // The definition is cast to SummaryFieldDefinition and inserted at the requested index,
        // after which grand-total suppression is readjusted.
        performCommand(InsertCrossTabSummaryCommand.CreateCommand(xtab, (SummaryFieldDefinition) defUnderlying, index, false));
        m_crossTabObjectRequestHandler.adjustSuppressGrandTotals(xtab);
        return (IXMLSerializable) m_crossTabObjectRequestHandler.getSyncbackBuilder().build(xtab);
    }

    /**
     * Immutable pair of a summary's percentage type and its second group position. Non-percentage
     * summaries use notPercentage with -1.
     */
    private static final class CrossTabPercentageSummaryInfo
    {
        final private SummaryType summaryType;
        final private int secondGroupIndex;

        public CrossTabPercentageSummaryInfo(SummaryType summaryType, int secondGroupIndex)
        {
            this.summaryType = summaryType;
            this.secondGroupIndex = secondGroupIndex;
        }
    }

    /**
     * Always adds exactly one entry per summary, in summary order, whether or not the summary is a
     * percentage, so callers can index this list by summary number.
     */
    private static List<CrossTabPercentageSummaryInfo> buildPercentageArray(CrossTabObject xtab)
    {
        List<CrossTabPercentageSummaryInfo> result = new ArrayList<CrossTabPercentageSummaryInfo>();
        int nSummaries = xtab.getNSummaries();
        for (int i = 0; i < nSummaries; i++)
        {
            FieldDefinition def = xtab.getNthSummaryField(i);
            if (def instanceof SummaryFieldDefinitionBase)
            {
                SummaryFieldDefinitionBase summaryFieldDef = (SummaryFieldDefinitionBase) def;
                if (summaryFieldDef.isPercentageSummary())
                {
                    result.add(new CrossTabPercentageSummaryInfo(summaryFieldDef.getSummaryType(), summaryFieldDef.getSecondGroupLevelForPercentage()));
                }
                else
                {
                    // Non-percentage summary.
                    result.add(new CrossTabPercentageSummaryInfo(SummaryFieldDefinitionBase.SummaryType.notPercentage, -1));
                }
            }
            else
            {
                // FieldSummaries can't be percentage summaries.
                result.add(new CrossTabPercentageSummaryInfo(SummaryFieldDefinitionBase.SummaryType.notPercentage, -1));
            }
        }
        return result;
    }

    /**
     * Collects the crosstab direction index pairs of every row group, in group order, with null
     * entries allowed. The caller edits these arrays with set and passes them back to the sort
     * command at position i + 1.
     */
    private static List<IntegerPairArray> buildOldSortArrays(CrossTabObject xtab)
    {
        List<IntegerPairArray> result = new ArrayList<IntegerPairArray>();
        int nRows = xtab.getNRowGroups();
        for (int i = 0; i < nRows; i++)
        {
            IGroupOptions icmd = ((CrossTabGroupCondition) xtab.getNthRowGroup(i).getGroupCondition()).getGroupOptionsInterface();
            IntegerPairArray array = (IntegerPairArray) icmd.getCrosstabDirectionIndexPairs();
            result.add(array);
        }
        return result;
    }


    /**
     * Edits the summary at the given index. A running-total edit reuses the running total's
     * settings. An embedded summary formula is edited in place, by text and then by name. Any
     * other summary is rebuilt from the incoming summary. Each path edits the field at that index
     * in cell (0,0).
     */
    public IXMLSerializable handleModifyCrossTabSummaryRequest(GenericRequest request) throws CrystalException
    {
        PropertyBag pb = (PropertyBag) request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        ICrossTabSummary sdkSummary = (ICrossTabSummary) pb.get("ModifyGeneric_NewObject");
        CrossTabObject xtab = (CrossTabObject) m_crossTabObjectRequestHandler.findReportObjectByName(hostName);
        performCommand(AggregateCrossTabObjectCommand.CreateAggregateCommand(xtab));

        int index = pb.getIntValue("ModifyGeneric_OldIndex");

        // Get the underlying field.
        ISummaryFieldBase sdkField = sdkSummary.getSummaryField();
        IFieldManager fm = xtab.getReportDefinition().getFieldManager();
        // The field in cell (0,0) stands for the summary across the grid. Every EditSummaryCommand
        // in this method targets it.
        FieldObject field = (FieldObject) xtab.getCell(0, 0).getNthField(index);

        if (sdkField instanceof IRunningTotalField)
        {
            // The running total is found by the incoming field's name, and all its summary
            // settings, including percentage ones, are passed to the edit, with the running total
            // itself as the summarized field.
            RunningTotalFieldDefinition rtDef = fm.findRunningTotalFieldDef(sdkField.getName());
            performCommand(
                EditSummaryCommand.CreateCommand(
                    requestDocument,
                    field,
                    rtDef.getSummaryOperation(),
                    rtDef.getSecondSummarizedField(),
                    rtDef.getSummaryOperationParameter(),
                    rtDef.getSecondGroupLevelForPercentage(),
                    rtDef.isPercentageSummary(),
                    rtDef.getSummaryType(),
                    rtDef,
                    false));
        }
        else
        {
            // The current definition is read from the field before any command runs, so the
            // embedded-formula test below looks at the existing summarized field, not the incoming
            // one.
            SummaryFieldDefinitionBase baseDefinition = (SummaryFieldDefinitionBase) field.getFieldDefinition();
            FieldDefinition defUnderlying = baseDefinition.getSummarizedField();

            // special case: if the field controlling the summary is an embedded summary formula
            // then we need to use that field instead of building it all on the fly.
            if ((defUnderlying instanceof FormulaFieldDefinition) && ((FormulaFieldDefinition) defUnderlying).isEmbeddedSummaryFormula())
            {
                // An embedded summary formula is edited in place, and the incoming summarized
                // field is cast to IFormulaField for its text and name.
                FormulaFieldDefinition formulaDef = (FormulaFieldDefinition) defUnderlying;
                String fkText = formulaDef.getText();
                IFormulaField newFkFf = (IFormulaField) sdkField.getSummarizedField();
                String text = newFkFf.getText();
                CrystalAssert.ASSERT(text != null, "Failed Assert: newFormulaText != null");
                // Text is changed only when it differs, so an unchanged formula triggers neither a
                // compile nor the re-edit.
                if (!text.equals(fkText))
                {
                    performCommand(
                        ChangeFormulaTextCommand.CreateCommand(
                            requestDocument,
                            formulaDef,
                            text,
                            EROMToJRCTypeUtility.convertToFormulaInfoSyntax(newFkFf.getSyntax()),
                            EROMToJRCTypeUtility.convertToFormulaInfoNullTreatment(newFkFf.getFormulaNullTreatment())));

                    // When compiling fails, the exception is logged at debug level and swallowed.
                    // The new text stays in place, but the summary is not re-edited.
                    try
                    {
                        // try to recompile the formula.
                        formulaDef.compile(requestDocument.getNullReportFormulaContext());

                        // now try to just do another edit summary to force it to recognize the new field.
                        SummaryFieldDefinitionBase defTemp = (SummaryFieldDefinitionBase) field.getFieldDefinition();
                        // Repeats the edit with the definition's own settings, read again from the
                        // field after the text change. The percentage flag is passed as false, as
                        // in the other edits outside the running-total path.
                        performCommand(
                            EditSummaryCommand.CreateCommand(
                                requestDocument,
                                field,
                                defTemp.getSummaryOperation(),
                                defTemp.getSecondSummarizedField(),
                                defTemp.getSummaryOperationParameter(),
                                defTemp.getSecondGroupLevelForPercentage(),
                                false,
                                defTemp.getSummaryType(),
                                defTemp.getSummarizedField(),
                                false));
                    }
                    catch (FormulaException e)
                    {
                        // just move on without updating all the cells.
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Formula " + formulaDef.getName() + " failed to compile.", e);
                        }
                    }
                }

                // now check the new name and rename it all as needed.
                String newName = newFkFf.getName();
                String oldName = defUnderlying.getName();
                CrystalAssert.ASSERT(newName != null, "Failed Assert: newName != null");
                // Renames only when the name differs. The formula definition must be a
                // GridFormulaFieldDefinition for the rename command.
                if (!newName.equals(oldName))
                {
                    performCommand(ChangeCrossTabEmbeddedSummaryNameCommand.CreateCommand(requestDocument, (GridFormulaFieldDefinition) formulaDef, oldName, newName));
                }
            }
            else
            {
                // Normal behavior for all other non-embeded summaries.
                SummaryFieldDefinition def = ResultFieldRequestHandler.getCrossTabSumField(xtab, fm, sdkSummary);
                // Builds the summary from the incoming summary object and applies its operation,
                // second field, parameter, percentage level, type and summarized field to the cell
                // (0,0) field.
                performCommand(
                    EditSummaryCommand.CreateCommand(
                        requestDocument, field, def.getSummaryOperation(), def.getSecondSummarizedField(), def.getSummaryOperationParameter(), def.getSecondGroupLevelForPercentage(), false, def
                        .getSummaryType(), def.getSummarizedField(), false));
            }
        }
        // Runs for every path, including the one where only the name changed.
        m_crossTabObjectRequestHandler.adjustSuppressGrandTotals(xtab);
        return (IXMLSerializable) m_crossTabObjectRequestHandler.getSyncbackBuilder().build(xtab);
    }

    /**
     * Removes the summary at the given index, then readjusts grand-total suppression for the
     * remaining summaries.
     */
    public IXMLSerializable handleRemoveCrossTabSummaryRequest(GenericRequest request) throws CrystalException
    {
        PropertyBag pb = (PropertyBag) request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        CrossTabObject xtab = (CrossTabObject) m_crossTabObjectRequestHandler.findReportObjectByName(hostName);
        performCommand(AggregateCrossTabObjectCommand.CreateAggregateCommand(xtab));
        performCommand(
            RemoveCrossTabSummaryCommand.CreateCommand(xtab, pb.getIntValue("ModifyGeneric_OldIndex"), false));
        m_crossTabObjectRequestHandler.adjustSuppressGrandTotals(xtab);
        return (IXMLSerializable) m_crossTabObjectRequestHandler.getSyncbackBuilder().build(xtab);
    }

    /**
     * Applies an incoming group format through the delegate's style sync at the bare group index.
     * Unlike the other group handlers, grand-total suppression is not readjusted here.
     */
    public IXMLSerializable handleModifyCrossTabGroupFormatRequest(GenericRequest request) throws CrystalException
    {
        PropertyBag pb = (PropertyBag) request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        CrossTabObject xtab = (CrossTabObject) m_crossTabObjectRequestHandler.findReportObjectByName(hostName);
        performCommand(AggregateCrossTabObjectCommand.CreateAggregateCommand(xtab));

        ICrossTabGroupFormat gcFormat = (ICrossTabGroupFormat) pb.get("ModifyGeneric_NewObject");
        int oldIndex = pb.getIntValue("ModifyGeneric_OldIndex");
        boolean isRow = pb.getBooleanValue("IsRow");
        m_crossTabObjectRequestHandler.syncCrossTabGroupStyle(xtab, gcFormat, oldIndex, isRow);
        return (IXMLSerializable) m_crossTabObjectRequestHandler.getSyncbackBuilder().build(xtab);
    }

    /**
     * Gives each summary field in the group's cell the content rectangle of the same summary's
     * field in cell (0,0). Row group g maps to cell (g + 1, 0) and column group g to cell (0, g +
     * 1). For example, for column group 1, each field in cell (0, 2) takes the rectangle of its
     * counterpart in cell (0, 0).
     */
    private void adjustToReferenceSizing(CrossTabObject xtab, boolean isRow, int groupIndex) throws CrystalException
    {
        CrossTabCell cell = (CrossTabCell) xtab.getCell((isRow) ? groupIndex + 1 : 0, (isRow) ? 0 : groupIndex + 1);
        CrossTabCell referenceCell = (CrossTabCell) xtab.getCell(0, 0);
        for (int i = 0; i < xtab.getNSummaries(); i++)
        {
            performCommand(
                ChangeObjectBoundsCommand.CreateCommand(requestDocument, cell.getNthField(i), ((FieldObject) referenceCell.getNthField(i)).getContentRect(), null, null, false));
        }
    }

    /**
     * Package-level entry that converts an incoming crosstab onto an existing one through the
     * delegate. The isEmbeded flag is passed through unchanged.
     */
    void convertSdkCrossTab(ICrossTabObject xtabNew, CrossTabObject xtabOld, boolean isEmbeded) throws CrystalException
    {
        m_crossTabObjectRequestHandler.modifyJRCXtabAccordingSDK(xtabOld, xtabNew, isEmbeded);
    }

    /**
     * Set once in the constructor. It does lookups, group definition and format syncing, and
     * builds the syncback result for every handler.
     */
    private final CrossTabObjectRequestHandler m_crossTabObjectRequestHandler;
}
