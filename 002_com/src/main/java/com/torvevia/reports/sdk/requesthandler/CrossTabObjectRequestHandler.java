/*
 * Turns an SDK-side cross-tab description (ICrossTabObject and its definition and format) into the
 * document's own CrossTabObject by issuing a series of edit commands through performCommand, then
 * converts the result back into an SDK object with syncbackBuilder. Inserting places a new object
 * in a named section, applies the grid style, adds summaries, row groups, column groups and
 * calculated members, formats labels, totals and cells, and finally adjusts grand-total
 * suppression. Modifying first strips every group and summary from the existing object and then
 * rebuilds it along the same path. Text and field objects are handed to two helper handlers, which
 * share the request document through setRequestDocument. The order of calls matters because group
 * formats, totals and cells are addressed by indexes that exist only once the definition has been
 * rebuilt.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.builder.EROMCrosstabObjectBuilder;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.collection.IntegerPairArray;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.dsl.fields.DSLHierarchyField;
import com.dranetor.reports.reportdefinition.AggregateCrossTabObjectCommand;
import com.dranetor.reports.reportdefinition.CalculatedMemberDefinition;
import com.dranetor.reports.reportdefinition.ChangeCrossTabFormattingCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupAliasCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupColourCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.CrossTabColumn;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabRow;
import com.dranetor.reports.reportdefinition.CrossTabStyle;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FormulaDescription;
import com.dranetor.reports.reportdefinition.GridCell;
import com.dranetor.reports.reportdefinition.GridFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.GroupOptionsDescription;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ITopNGroupInfo;
import com.dranetor.reports.reportdefinition.InsertCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.InsertCrossTabObjectCommand;
import com.dranetor.reports.reportdefinition.InsertCrossTabSummaryCommand;
import com.dranetor.reports.reportdefinition.RemoveCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.RemoveCrossTabSummaryCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.TopNGroupInfoDescription;
import com.dranetor.sdk.occa.report.data.GroupOptionsConditionFormulaType;
import com.dranetor.sdk.occa.report.data.GroupOptionsConditionFormulas;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IDateGroupOptions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISpecifiedGroupOptions;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.data.Sorts;
import com.dranetor.sdk.occa.report.definition.CrossTabCalculatedMembers;
import com.dranetor.sdk.occa.report.definition.CrossTabSummaries;
import com.dranetor.sdk.occa.report.definition.ICrossTabCalculatedMember;
import com.dranetor.sdk.occa.report.definition.ICrossTabDefinition;
import com.dranetor.sdk.occa.report.definition.ICrossTabFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabStyle;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Iterator;
import java.util.List;

/**
 * Holds the two helper handlers and the builder for its whole life; the constructor is private, so
 * instances come from newHandler.
 */
public class CrossTabObjectRequestHandler extends ReportObjectRequestHandlerBase {
    /**
     * Receives text-label properties (paragraphs and formatting) for group labels, summary labels
     * and subtotal labels.
     */
    private TextObjectRequestHandler textObjectRequestHandler;
    /**
     * Receives field-object properties for summary cells and for group labels that the SDK side
     * describes as field objects.
     */
    private FieldObjectRequestHandler fieldObjectRequestHandler;
    /**
     * Converts a finished internal cross-tab back into the SDK object that the insert and modify
     * requests return.
     */
    private EROMCrosstabObjectBuilder syncbackBuilder;

    /**
     * Creates the builder against the same request document, so the object it converts back is the
     * one the commands just edited.
     */
    public static CrossTabObjectRequestHandler newHandler(ReportDocument requestDocument, TextObjectRequestHandler textObjectRequestHandler, FieldObjectRequestHandler fieldObjectRequestHandler) {
        EROMCrosstabObjectBuilder builder = EROMCrosstabObjectBuilder.newBuilder(requestDocument);
        return new CrossTabObjectRequestHandler(requestDocument, textObjectRequestHandler, fieldObjectRequestHandler, builder);
    }

    private CrossTabObjectRequestHandler(ReportDocument requestDocument, TextObjectRequestHandler textObjectRequestHandler, FieldObjectRequestHandler fieldObjectRequestHandler, EROMCrosstabObjectBuilder builder) {
        super(requestDocument);
        this.textObjectRequestHandler = textObjectRequestHandler;
        this.fieldObjectRequestHandler = fieldObjectRequestHandler;
        this.syncbackBuilder = builder;
    }

    /**
     * Expects a PropertyBag request holding the host section name under "InsDelGeneric_HostName"
     * and the SDK object under "InsDelGeneric_Object". It throws GeneralException with the section
     * name as parameter when no section of that name exists. On success it returns the rebuilt SDK
     * object, not the one passed in.
     */
    public IXMLSerializable handleInsertObjectRequest(GenericRequest request) throws CrystalException {
        IReportDefinition reportDefinition = this.requestDocument.getReportDefinition();
        PropertyBag objectBag = (PropertyBag)request.getObject();
        String namedAreaSection = objectBag.getStringValue("InsDelGeneric_HostName");
        ICrossTabObject crossTabObject = (ICrossTabObject)objectBag.get("InsDelGeneric_Object");
        Section guiSection = reportDefinition.findSectionByName(namedAreaSection);
        if (guiSection == null) {
            String[] param = new String[]{namedAreaSection};
            throw new GeneralException("JRC00001779", "", JRCAdapterResources.getFactory(), "AreaSectionNotFound", param);
        }
        // Only the top-left corner of this rectangle is used; the insert command takes a point,
        // not a size.
        TwipRect position = this.makeReportObjectContentRect(crossTabObject, null);
        InsertCrossTabObjectCommand cmd = InsertCrossTabObjectCommand.CreateCommand(this.requestDocument, guiSection, position.getTopLeft(), crossTabObject.getName());
        this.performCommand(cmd);
        // The new object is found again under the SDK object's name, which is the name the insert
        // command was given one line earlier.
        CrossTabObject jrcCrossTabObject = (CrossTabObject)this.requestDocument.lookupNamedObject(crossTabObject.getName());
        AggregateCrossTabObjectCommand cmd2 = AggregateCrossTabObjectCommand.CreateAggregateCommand(jrcCrossTabObject);
        this.performCommand(cmd2);
        ICrossTabFormat format = crossTabObject.getCrossTabFormat();
        if (format != null) {
            ICrossTabStyle style = format.getCrossTabStyle();
            // The new style is built from the object's current grid style and then converted with
            // the SDK style. The result goes to ChangeCrossTabFormattingCommand, together with the
            // summarized-field direction and the cell-margin flag, so the change passes through
            // performCommand like every other edit.
            Object bag = new CrossTabStyle((CrossTabStyle)jrcCrossTabObject.getDefinition().getGridStyle());
            bag = EROMToJRCTypeUtility.convertToCrossTabStyle((CrossTabStyle)bag, style);
            ChangeCrossTabFormattingCommand cmd3 = ChangeCrossTabFormattingCommand.CreateCommand(this.requestDocument, jrcCrossTabObject, (CrossTabStyle)bag, EROMToJRCTypeUtility.convertToFieldGridArrangementType(style.getSummarizedFieldDirection()), style.isShowCellMarginsEnabled(), false);
            this.performCommand(cmd3);
        }

        // The definition is synchronised first because syncEmbeddedObjects addresses groups,
        // totals and cells by index, and those exist only after the summaries and groups are
        // inserted. adjustSuppressGrandTotals runs last because it reads the summaries and groups
        // that were just added.
        this.syncCrossTabDefinition(jrcCrossTabObject, crossTabObject.getCrossTabDefinition());
        this.syncEmbeddedObjects(jrcCrossTabObject, crossTabObject);
        this.adjustSuppressGrandTotals(jrcCrossTabObject);
        return (com.dranetor.sdk.occa.report.definition.CrossTabObject)this.syncbackBuilder.build(jrcCrossTabObject);
    }

    /**
     * Formats the grand-total row and column, which sit at index 0 on the internal side. rowFormat
     * and colFormat are the SDK formats that follow the last group. A label is touched only when
     * both the SDK label and the internal text label exist. Text properties are copied only when
     * the SDK label is a text object. syncSizePosition chooses between copying size and position
     * or copying everything else.
     */
    void syncGrandTotals(CrossTabObject jrcCrossTabObject, ICrossTabGroupFormat rowFormat, ICrossTabGroupFormat colFormat, boolean syncSizePosition) throws CrystalException {
        // The summary count caps how many summary labels syncSummaryLabelFormat pairs up below.
        int length = jrcCrossTabObject.getNSummaries();
        IReportObject labelRow = rowFormat.getGroupLabel();
        IReportObject labelCol = colFormat.getGroupLabel();
        CrossTabRow row = (CrossTabRow)jrcCrossTabObject.getNthRow(0);
        CrossTabColumn col = (CrossTabColumn)jrcCrossTabObject.getNthColumn(0);
        if (labelRow != null && row.getTextLabel() != null) {
            if (labelRow instanceof ITextObject) {
                this.textObjectRequestHandler.syncTextObjectProperties(row.getTextLabel(), (ITextObject)labelRow);
            }

            if (syncSizePosition) {
                this.syncReportObjectProperties(row.getTextLabel(), labelRow);
            } else {
                this.syncReportObjectPropertiesWithoutSizing(row.getTextLabel(), labelRow);
            }
        }

        if (labelCol != null && col.getTextLabel() != null) {
            if (labelCol instanceof ITextObject) {
                this.textObjectRequestHandler.syncTextObjectProperties(col.getTextLabel(), (ITextObject)labelCol);
            }

            if (syncSizePosition) {
                this.syncReportObjectProperties(col.getTextLabel(), labelCol);
            } else {
                this.syncReportObjectPropertiesWithoutSizing(col.getTextLabel(), labelCol);
            }
        }

        this.syncSummaryLabelFormat(length, row, rowFormat, syncSizePosition);
        this.syncSummaryLabelFormat(length, col, colFormat, syncSizePosition);
        if (rowFormat.getBackgroundColor() != null) {
            // Index 0 addresses the grand total; true selects the row side and false in the next
            // block selects the column side.
            ChangeCrossTabGroupColourCommand clrChangeCmd = ChangeCrossTabGroupColourCommand.CreateCommand(jrcCrossTabObject, EROMToJRCTypeUtility.convertToJRCColor(rowFormat.getBackgroundColor()), 0, true, false);
            this.performCommand(clrChangeCmd);
        }

        if (colFormat.getBackgroundColor() != null) {
            ChangeCrossTabGroupColourCommand clrChangeCmd = ChangeCrossTabGroupColourCommand.CreateCommand(jrcCrossTabObject, EROMToJRCTypeUtility.convertToJRCColor(colFormat.getBackgroundColor()), 0, false, false);
            this.performCommand(clrChangeCmd);
        }

    }

    /**
     * Rewrites the options of one existing row or column group from an SDK group. The options are
     * built from the SDK group and the group's current internal options, then applied with
     * ChangeCrossTabGroupCommand at index + 1, because position 0 belongs to the grand total. The
     * code reads sort 0 unconditionally, so the SDK group must carry at least one sort.
     */
    void syncGridGroupDefinition(CrossTabObject jrcCrossTabObject, int index, boolean isRowGroup, IGroup crossTabGroup) throws CrystalException {
        IFieldManager fMgr = this.requestDocument.getReportDefinition().getFieldManager();
        // The condition field is decoded from its formula form into the document's own
        // FieldDefinition; its base value type is needed for date grouping below.
        FieldDefinition groupExpr = fMgr.decodeFieldSpec(crossTabGroup.getConditionField().getFormulaForm());
        IGroupOptions options = crossTabGroup.getOptions();
        com.dranetor.reports.reportdefinition.IGroupOptions currentOptions = isRowGroup ? jrcCrossTabObject.getNthRowGroupOptions(index) : jrcCrossTabObject.getNthColumnGroupOptions(index);
        GroupOptionsDescription rowGroupOptionsDesc = GroupRequestHandler.getGroupOptionsDescription(this.requestDocument, crossTabGroup, currentOptions, this.getPreferredViewingLocale());
        GroupOptionsConditionFormulas optionsFormulas = options.getConditionFormulas();
        // A group without condition formulas gets an empty set, so the name and sort-direction
        // lookups below have an object to query.
        if (optionsFormulas == null) {
            optionsFormulas = new GroupOptionsConditionFormulas();
        }

        IDataConditionFormula crossTabGroupName = optionsFormulas.getFormula(GroupOptionsConditionFormulaType.groupName);
        // A formula is copied only when it exists and has text; otherwise the description keeps
        // whatever getGroupOptionsDescription put there.
        if (crossTabGroupName != null && crossTabGroupName.getText() != null) {
            rowGroupOptionsDesc.setGroupNameFormulaDescription(new FormulaDescription(crossTabGroupName.getText(), EROMToJRCTypeUtility.convertToFormulaInfoSyntax(crossTabGroupName.getSyntax()), EROMToJRCTypeUtility.convertToFormulaInfoNullTreatment(crossTabGroupName.getFormulaNullTreatment())));
        }

        IDataConditionFormula crossTabSortOrderFormula = optionsFormulas.getFormula(GroupOptionsConditionFormulaType.sortDirection);
        if (crossTabSortOrderFormula != null && crossTabSortOrderFormula.getText() != null) {
            rowGroupOptionsDesc.setGroupSortOrderFormulaDescription(new FormulaDescription(crossTabSortOrderFormula.getText(), EROMToJRCTypeUtility.convertToFormulaInfoSyntax(crossTabSortOrderFormula.getSyntax()), EROMToJRCTypeUtility.convertToFormulaInfoNullTreatment(crossTabSortOrderFormula.getFormulaNullTreatment())));
        }

        // Date groups convert the SDK date condition using the condition field's value type.
        // Specified groups copy their named groups and switch the default direction to
        // specifiedOrder; other option types change neither.
        if (options instanceof IDateGroupOptions) {
            IDateGroupOptions dateOptions = (IDateGroupOptions)options;
            rowGroupOptionsDesc.setCondition(EROMToJRCTypeUtility.convertToGroupCondition(groupExpr.getBaseValueType(), dateOptions.getDateCondition()));
        } else if (options instanceof ISpecifiedGroupOptions) {
            GroupRequestHandler.updateSpecifiedGroupOptions(options, rowGroupOptionsDesc);
            rowGroupOptionsDesc.setDefaultDirection(SortDirection.specifiedOrder);
        }

        Sorts sorts = crossTabGroup.getSorts();
        // The top-N information always comes from the first sort, even when several sorts exist.
        ITopNGroupInfo topNInfo = SortRequestHandler.convertEROMSortToJRCTopNInfo(this.requestDocument, sorts.getSort(0), currentOptions);
        // With several sorts, each sort on a summary is paired with the index of the matching
        // internal summary. Example: sorts [sum A descending, sum B ascending, field X], with A at
        // summary 2 and B at summary 0, give the pairs (descending, 2), (ascending, 0), and X ends
        // the loop. A summary sort that matches no internal summary adds no pair.
        if (sorts.size() > 1) {
            IntegerPairArray rowDirections = new IntegerPairArray();
            // Collect (direction, summary index) pairs until the first sort that is not on a summary
            for (Iterator sortIterator = sorts.iterator(); sortIterator.hasNext();) {
                ISort sort = (ISort)sortIterator.next();
                IField sortField = sort.getSortField();
                if (!(sortField instanceof ISummaryFieldBase)) {
                    break;
                }

                ISummaryFieldBase eromSummaryField = (ISummaryFieldBase)sortField;
                int nSummaries = jrcCrossTabObject.getNSummaries();

                for(int k = 0; k < nSummaries; ++k) {
                    SummaryFieldDefinitionBase summary = (SummaryFieldDefinitionBase)jrcCrossTabObject.getNthSummaryField(k);
                    // A summary over a running total is compared as the running total itself,
                    // because that is the form the SDK side describes.
                    if (summary.getSummarizedField() instanceof RunningTotalFieldDefinition) {
                        summary = (SummaryFieldDefinitionBase)summary.getSummarizedField();
                    }

                    if (EROMToJRCTypeUtility.areSummariesEqual(eromSummaryField, summary)) {
                        // The direction is converted with the group options, so the same SDK
                        // direction can map differently depending on how the group is grouped.
                        int direction = SortRequestHandler.convertEROMSortDirectionToJRCSortDirection(sort.getDirection(), options).value();
                        rowDirections.add(direction, k);
                        break;
                    }
                }
            }

            rowGroupOptionsDesc.setCrosstabDirectionIndexPairs(rowDirections);
            if (topNInfo != null) {
                rowGroupOptionsDesc.setTopNInfo(topNInfo);
            }
        } else {
            // With a single sort, the pair list is cleared, the first sort's direction becomes the
            // default, and the top-N information is reset to a new empty description.
            rowGroupOptionsDesc.setCrosstabDirectionIndexPairs(new IntegerPairArray());
            SortDirection jrcCrossTabDirection = EROMToJRCTypeUtility.convertToJRCSortDirection(sorts.getSort(0).getDirection(), options);
            rowGroupOptionsDesc.setDefaultDirection(jrcCrossTabDirection);
            rowGroupOptionsDesc.setTopNInfo(new TopNGroupInfoDescription(fMgr));
        }

        ChangeCrossTabGroupCommand cmd = ChangeCrossTabGroupCommand.CreateCommand(jrcCrossTabObject, rowGroupOptionsDesc, index + 1, isRowGroup, false);
        this.performCommand(cmd);
    }

    /**
     * Inserts a new group at internal position index + 1 and then applies its full options. A
     * group without a condition field is skipped silently, which leaves the following SDK groups
     * shifted by one relative to their requested positions.
     */
    void insertGridGroupDefinition(CrossTabObject jrcCrossTabObject, int index, boolean isRowGroup, IGroup crossTabGroup) throws CrystalException {
        IFieldManager fMgr = this.requestDocument.getReportDefinition().getFieldManager();
        IField groupCondition = crossTabGroup.getConditionField();
        if (groupCondition == null) {
            return;
        }

        FieldDefinition groupExpr = fMgr.decodeFieldSpec(groupCondition.getFormulaForm());
        InsertCrossTabGroupCommand cmd = InsertCrossTabGroupCommand.CreateCommand(jrcCrossTabObject, groupExpr, index + 1, isRowGroup, false);
        this.performCommand(cmd);
        this.syncGridGroupDefinition(jrcCrossTabObject, index, isRowGroup, crossTabGroup);
    }

    /**
     * Adds the SDK summaries at their SDK positions, then row groups and column groups in order,
     * then replaces the calculated members. Plain summaries are resolved by
     * ResultFieldRequestHandler. Running totals become a sum over the running-total field, with no
     * secondary field, type notPercentage and zero for both numeric arguments. Any other summary
     * kind is skipped.
     */
    private void syncCrossTabDefinition(CrossTabObject jrcCrossTabObject, ICrossTabDefinition crossTabDef) throws CrystalException {
        IFieldManager fMgr = this.requestDocument.getReportDefinition().getFieldManager();
        CrossTabSummaries csums = crossTabDef.getSummaryFields();
        SummaryFieldDefinition rs;
        if (csums != null) {
            for(int i = 0; i < csums.size(); ++i) {
                ICrossTabSummary summary = (ICrossTabSummary)csums.get(i);
                ISummaryFieldBase sumField = summary.getSummaryField();
                rs = null;
                if (sumField instanceof ISummaryField) {
                    rs = ResultFieldRequestHandler.getCrossTabSumField(jrcCrossTabObject, fMgr, summary);
                } else if (sumField instanceof IRunningTotalField) {
                    IRunningTotalField totalField = (IRunningTotalField)sumField;
                    SummaryOperation sumOperation = SummaryOperation.sum;
                    // The running-total definition is looked up by the SDK field's name, so it
                    // must already exist in the field manager.
                    rs = fMgr.getCrossTabSummaryField(jrcCrossTabObject, fMgr.findRunningTotalFieldDef(totalField.getName()), sumOperation, (FieldDefinition)null, 0, SummaryFieldDefinitionBase.SummaryType.notPercentage, 0);
                }

                if (rs != null) {
                    InsertCrossTabSummaryCommand cmd = InsertCrossTabSummaryCommand.CreateCommand(jrcCrossTabObject, rs, i, false);
                    assert cmd != null;

                    this.performCommand(cmd);
                }
            }
        }

        // The same variable is reused for the column groups below; row groups are all inserted
        // before any column group.
        Groups m_RowGroups = crossTabDef.getRowGroups();
        int i;
        if (m_RowGroups != null) {
            for(i = 0; i < m_RowGroups.size(); ++i) {
                this.insertGridGroupDefinition(jrcCrossTabObject, i, true, (IGroup)m_RowGroups.get(i));
            }
        }

        m_RowGroups = crossTabDef.getColumnGroups();
        if (m_RowGroups != null) {
            for(i = 0; i < m_RowGroups.size(); ++i) {
                this.insertGridGroupDefinition(jrcCrossTabObject, i, false, (IGroup)m_RowGroups.get(i));
            }
        }

        // The calculated members are passed on as returned; syncCalculatedMembers asserts that
        // they are not null.
        CrossTabCalculatedMembers ccmembers = crossTabDef.getCalculatedMembers();
        this.syncCalculatedMembers(ccmembers, jrcCrossTabObject);
    }

    /**
     * Replaces every calculated member of the internal definition with the SDK ones. Existing
     * members are removed first. Each new member is then built with its description, row flag,
     * group level and insert-after flag, plus empty insert-condition, group-name, group-value and
     * value formulas numbered by the member's position. It is added to the definition, and only
     * afterwards do the formulas receive their text and syntax through the references kept here.
     */
    void syncCalculatedMembers(CrossTabCalculatedMembers crossTabCalcMembers, CrossTabObject jrcCrossTabObject) {
        assert crossTabCalcMembers != null : "Cannot have null CrossTabCalculatedMembers";
        assert jrcCrossTabObject != null : "Cannot have null CrossTabObject";

        CrossTabDefinition jrcCrossTabDef = jrcCrossTabObject.getCrossTabDefinition();
        // The count is taken before removal and index 0 is removed each time, so the loop removes
        // exactly that many members even though the list shrinks. Example: 3 members mean three
        // removals at index 0.
        int nCalcMembers = jrcCrossTabDef.getNCalculatedMembers();

        boolean isRemoved;
        for(int i = 0; i < nCalcMembers; ++i) {
            isRemoved = jrcCrossTabDef.removeNthCalculatedMember(0);
            assert isRemoved;
        }

        IFieldManager fMgr = this.requestDocument.getReportDefinition().getFieldManager();

        for(int iCalcMember = 0; iCalcMember < crossTabCalcMembers.size(); ++iCalcMember) {
            ICrossTabCalculatedMember currCCMember = (ICrossTabCalculatedMember)crossTabCalcMembers.get(iCalcMember);
            CalculatedMemberDefinition jrcCalcMember = new CalculatedMemberDefinition(jrcCrossTabObject);
            jrcCalcMember.setDescription(currCCMember.getDescription());
            jrcCalcMember.setIsRow(currCCMember.isRow());
            jrcCalcMember.setGroupLevel(currCCMember.getGroupLevel());
            jrcCalcMember.setInsertAfter(currCCMember.isInsertAfter());
            // The member index iCalcMember, and the value index i below, are passed when the
            // formulas are created, so each member's formulas are numbered by its position in the
            // SDK list.
            GridFormulaFieldDefinition insertCondition = jrcCalcMember.createInsertConditionFormula(fMgr, iCalcMember);
            GridFormulaFieldDefinition nameFormula = jrcCalcMember.createGroupNameFormula(fMgr, iCalcMember);
            GridFormulaFieldDefinition groupFormula = jrcCalcMember.createGroupValueFormula(fMgr, EROMToJRCTypeUtility.convertToValueType(currCCMember.getGroupValueFormula().getType()).convertToFormulaValueType(), iCalcMember);
            jrcCalcMember.setGroupNameFormula(nameFormula);
            jrcCalcMember.setGroupValueFormula(groupFormula);
            jrcCalcMember.setInsertConditionFormula(insertCondition);

            for(int i = 0; i < currCCMember.getNumValueFormulas(); ++i) {
                GridFormulaFieldDefinition valueDef = jrcCalcMember.createValueFormula(fMgr, EROMToJRCTypeUtility.convertToValueType(currCCMember.getNthValueFormula(i).getType()).convertToFormulaValueType(), iCalcMember, i);
                jrcCalcMember.setNthValueFormula(i, valueDef);
            }

            // The member joins the definition before its formulas get text; the text is then set
            // on the same formula objects already attached to it.
            jrcCrossTabDef.addCalculatedMember(jrcCalcMember);
            insertCondition.setText(currCCMember.getInsertConditionFormula().getText(), EROMToJRCTypeUtility.convertToFormulaInfoSyntax(currCCMember.getInsertConditionFormula().getSyntax()));
            nameFormula.setText(currCCMember.getGroupHeaderFormula().getText(), EROMToJRCTypeUtility.convertToFormulaInfoSyntax(currCCMember.getGroupHeaderFormula().getSyntax()));
            groupFormula.setText(currCCMember.getGroupValueFormula().getText(), EROMToJRCTypeUtility.convertToFormulaInfoSyntax(currCCMember.getGroupValueFormula().getSyntax()));

            // Value formulas are matched by position: SDK value formula i supplies the text of
            // internal value formula i created above.
            for(int i = 0; i < currCCMember.getNumValueFormulas(); ++i) {
                IFormulaField eromField = currCCMember.getNthValueFormula(i);
                jrcCalcMember.getNthValueFormula(i).setText(eromField.getText(), EROMToJRCTypeUtility.convertToFormulaInfoSyntax(eromField.getSyntax()));
            }
        }

    }

    /**
     * Appends "_temporary" to the alias of every row group and column group, addressed at i + 1.
     * Example: groups aliased X and Y become X_temporary and Y_temporary, so when
     * syncGridGroupFormat later gives Y to the first group, no other group still holds Y.
     */
    void renameToTemporaryGroupAliasNames(CrossTabObject jrcCrossTabObject) throws CrystalException {
        int i;
        for(i = 0; i < jrcCrossTabObject.getNRowGroups(); ++i) {
            ChangeCrossTabGroupAliasCommand cmd = ChangeCrossTabGroupAliasCommand.CreateCommand(jrcCrossTabObject, jrcCrossTabObject.getNthRowGroup(i).getGroupAlias() + "_temporary", i + 1, true, false);
            this.performCommand(cmd);
        }

        for(i = 0; i < jrcCrossTabObject.getNColumnGroups(); ++i) {
            ChangeCrossTabGroupAliasCommand cmd = ChangeCrossTabGroupAliasCommand.CreateCommand(jrcCrossTabObject, jrcCrossTabObject.getNthColumnGroup(i).getGroupAlias() + "_temporary", i + 1, false, false);
            this.performCommand(cmd);
        }

    }

    /**
     * Returns true as soon as any row or column group format carries a non-empty alias. Only the
     * group formats 0 to n - 1 are checked, not the grand-total format at index n. It reads the
     * format without a null check.
     */
    private boolean needSyncAlias(ICrossTabObject crossTabObject) {
        int numRows = crossTabObject.getCrossTabDefinition().getRowGroups().size();
        int numCols = crossTabObject.getCrossTabDefinition().getColumnGroups().size();
        ICrossTabFormat format = crossTabObject.getCrossTabFormat();

        int i;
        for(i = 0; i < numRows; ++i) {
            ICrossTabGroupFormat rgFormat = format.getRowFormat(i);
            if (rgFormat.getAliasForFormulas() != null && rgFormat.getAliasForFormulas().length() > 0) {
                return true;
            }
        }

        for(i = 0; i < numCols; ++i) {
            ICrossTabGroupFormat cgFormat = format.getColumnFormat(i);
            if (cgFormat.getAliasForFormulas() != null && cgFormat.getAliasForFormulas().length() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Formats each row group and each column group, then the grand totals, then every summary
     * field object in every cell. The SDK side stores grand-total formats after the last group,
     * while the internal side puts the grand total at index 0. The cell loop maps index 0 to the
     * last SDK position.
     */
    private void syncEmbeddedObjects(CrossTabObject jrcCrossTabObject, ICrossTabObject eromCrossTabObject) throws CrystalException {
        // Old aliases are renamed first only when new ones will be applied, so groups without
        // aliases keep their names.
        if (this.needSyncAlias(eromCrossTabObject)) {
            this.renameToTemporaryGroupAliasNames(jrcCrossTabObject);
        }

        int numRows = eromCrossTabObject.getCrossTabDefinition().getRowGroups().size();
        int numCols = eromCrossTabObject.getCrossTabDefinition().getColumnGroups().size();
        ICrossTabFormat format = eromCrossTabObject.getCrossTabFormat();
        // The summary count comes from the SDK definition and decides how many field objects are
        // read from each cell.
        int numSummaries = eromCrossTabObject.getCrossTabDefinition().getSummaryFields().size();

        int i;
        int j;
        ICrossTabGroupFormat groupFormat;
        for(i = 0; i < numRows; ++i) {
            groupFormat = format.getRowFormat(i);
            this.syncGridGroupFormat(jrcCrossTabObject, i, true, groupFormat, numSummaries);
        }

        for(i = 0; i < numCols; ++i) {
            groupFormat = format.getColumnFormat(i);
            this.syncGridGroupFormat(jrcCrossTabObject, i, false, groupFormat, numSummaries);
        }

        // The grand-total formats are read at the index equal to the group count, one past the
        // last group.
        ICrossTabGroupFormat colGrandTotalFormat = format.getColumnFormat(eromCrossTabObject.getCrossTabDefinition().getColumnGroups().size());
        ICrossTabGroupFormat rowGrandTotalFormat = format.getRowFormat(eromCrossTabObject.getCrossTabDefinition().getRowGroups().size());
        this.syncGrandTotals(jrcCrossTabObject, rowGrandTotalFormat, colGrandTotalFormat, true);
        // The counts grow by one to cover the grand-total row and column in the cell loop.
        ++numRows;
        ++numCols;

        for(i = 0; i < numRows; ++i) {
            for(j = 0; j < numCols; ++j) {
                GridCell currCell = jrcCrossTabObject.getCell(i, j);

                for(int iSum = 0; iSum < numSummaries; ++iSum) {
                    FieldObject jrcFo = currCell.getNthField(iSum);
                    // The grand total at index 0 corresponds to the last index on the EROM side
                    int eromRowIndex = i == 0 ? numRows : i;
                    int eromColIndex = j == 0 ? numCols : j;
                    int eromSummaryIndex = iSum;
                    IFieldObject eromFo = format.getSummaryCell(eromRowIndex - 1, eromColIndex - 1, eromSummaryIndex);
                    // A cell is skipped when either side has no field object at that summary
                    // index.
                    if (eromFo != null && jrcFo != null) {
                        this.fieldObjectRequestHandler.syncFieldObjectProperties(jrcFo, eromFo, this.requestDocument);
                        this.syncReportObjectProperties(jrcFo, eromFo);
                    }
                }
            }
        }

    }

    /**
     * Applies the SDK grid style by converting a style built from the current grid style and
     * passing it to ChangeCrossTabFormattingCommand, with the summarized-field direction and the
     * cell-margin flag.
     */
    void syncFormat(ICrossTabStyle format, CrossTabObject jrcCrossTabObject) throws CrystalException {
        CrossTabStyle JRCCrossTabStyle = new CrossTabStyle((CrossTabStyle)jrcCrossTabObject.getDefinition().getGridStyle());
        JRCCrossTabStyle = EROMToJRCTypeUtility.convertToCrossTabStyle(JRCCrossTabStyle, format);
        ChangeCrossTabFormattingCommand cmd = ChangeCrossTabFormattingCommand.CreateCommand(this.requestDocument, jrcCrossTabObject, JRCCrossTabStyle, EROMToJRCTypeUtility.convertToFieldGridArrangementType(format.getSummarizedFieldDirection()), format.isShowCellMarginsEnabled(), false);
        this.performCommand(cmd);
    }

    /**
     * Expects a PropertyBag holding the current name under "ModifyGeneric_OldName" and the new SDK
     * object under "ModifyGeneric_NewObject". The object is found by its old name and rebuilt with
     * syncName true, so it also takes the new object's name.
     */
    public IXMLSerializable handleModifyObjectRequest(GenericRequest request) throws CrystalException {
        CrossTabObject jrcCrossTabObject = null;
        PropertyBag objectBag = (PropertyBag)request.getObject();
        String objectName = objectBag.getStringValue("ModifyGeneric_OldName");
        ICrossTabObject eromObject = (ICrossTabObject)objectBag.get("ModifyGeneric_NewObject");
        jrcCrossTabObject = (CrossTabObject)this.findReportObjectByName(objectName);
        return this.modifyJRCXtabAccordingSDK(jrcCrossTabObject, eromObject, true);
    }

    /**
     * Rebuilds an existing cross-tab from an SDK object. It removes all row groups, column groups
     * and summaries, applies the style when a format is present, then rebuilds the definition and
     * embedded objects. The name is copied only when syncName is true.
     */
    IXMLSerializable modifyJRCXtabAccordingSDK(CrossTabObject jrcCrossTabObject, ICrossTabObject eromObject, boolean syncName) throws CrystalException {
        AggregateCrossTabObjectCommand cmd2 = AggregateCrossTabObjectCommand.CreateAggregateCommand(jrcCrossTabObject);
        this.performCommand(cmd2);
        ICrossTabFormat format = eromObject.getCrossTabFormat();

        int i;
        // Each loop captures the count once and removes position 0 that many times, so the whole
        // list empties. Example: 2 row groups mean two removals at 0.
        for(i = jrcCrossTabObject.getNRowGroups(); i > 0; --i) {
            RemoveCrossTabGroupCommand cmd = RemoveCrossTabGroupCommand.CreateCommand(jrcCrossTabObject, 0, true, false);
            this.performCommand(cmd);
        }

        for(i = jrcCrossTabObject.getNColumnGroups(); i > 0; --i) {
            RemoveCrossTabGroupCommand cmd = RemoveCrossTabGroupCommand.CreateCommand(jrcCrossTabObject, 0, false, false);
            this.performCommand(cmd);
        }

        for(i = jrcCrossTabObject.getNSummaries(); i > 0; --i) {
            RemoveCrossTabSummaryCommand cmd = RemoveCrossTabSummaryCommand.CreateCommand(jrcCrossTabObject, 0, false);
            this.performCommand(cmd);
        }

        // Without an SDK format the current grid style stays as it is.
        if (format != null) {
            this.syncFormat(format.getCrossTabStyle(), jrcCrossTabObject);
        }

        this.syncCrossTabDefinition(jrcCrossTabObject, eromObject.getCrossTabDefinition());
        this.syncEmbeddedObjects(jrcCrossTabObject, eromObject);
        if (syncName) {
            this.syncReportObjectName(jrcCrossTabObject, eromObject);
        }

        return (com.dranetor.sdk.occa.report.definition.CrossTabObject)this.syncbackBuilder.build(jrcCrossTabObject);
    }

    /**
     * Pairs internal summary labels with SDK summary labels by position, stopping at the smallest
     * of three counts: the cap passed in, the internal label list, and the SDK labels. Example: a
     * cap of 3, 2 internal labels and 4 SDK labels give 2 pairs. SDK labels without paragraphs are
     * skipped, leaving the internal label unchanged.
     */
    void syncSummaryLabelFormat(int maxSummarizedFields, GridGroup rcRowCol, ICrossTabGroupFormat format, boolean syncSizeLocation) throws CrystalException {
        // Rows and columns keep their summary labels in different subclasses, so the cast follows
        // isRow.
        List summarizedList = rcRowCol.isRow() ? ((CrossTabRow)rcRowCol).getSummarizedFieldLabelList() : ((CrossTabColumn)rcRowCol).getSummarizedFieldLabelList();

        for(int i = 0; i < maxSummarizedFields && i < ((List)summarizedList).size() && i < format.getNumGroupSummaryLabels(); ++i) {
            ITextObject eromTxt = format.getGroupSummaryLabel(i);
            TextObject jrcTxt = (TextObject)((List)summarizedList).get(i);
            if (eromTxt != null && eromTxt.getParagraphs().size() > 0 && jrcTxt != null) {
                if (syncSizeLocation) {
                    this.syncReportObjectProperties(jrcTxt, eromTxt);
                } else {
                    this.syncReportObjectPropertiesWithoutSizing(jrcTxt, eromTxt);
                }

                this.textObjectRequestHandler.syncTextObjectProperties(jrcTxt, eromTxt);
            }
        }

    }

    /**
     * Default form that copies size and location as well as the other properties.
     */
    void syncGridGroupFormat(CrossTabObject jrcCrossTabObject, int index, boolean isRowGroup, ICrossTabGroupFormat eromTotal, int numSummaries) throws CrystalException {
        this.syncGridGroupFormat(jrcCrossTabObject, index, isRowGroup, eromTotal, numSummaries, true);
    }

    /**
     * Formats one row or column group at SDK index index, which is internal group index for the
     * label lookup and index + 1 for the commands. It syncs the field label, the summary labels
     * and the subtotal label, then updates suppression, colour and alias. Suppression changes are
     * sent only when they differ; colour and alias only when the SDK side sets them.
     */
    void syncGridGroupFormat(CrossTabObject jrcCrossTabObject, int index, boolean isRowGroup, ICrossTabGroupFormat eromTotal, int numSummaries, boolean syncSizeLocation) throws CrystalException {
        IReportObject label = eromTotal.getGroupLabel();
        GridGroup rcRowCol = isRowGroup ? jrcCrossTabObject.getNthRowGroup(index) : jrcCrossTabObject.getNthColumnGroup(index);
        if (label != null && rcRowCol.getFieldLabel() != null) {
            if (syncSizeLocation) {
                this.syncReportObjectProperties(rcRowCol.getFieldLabel(), label);
            } else {
                this.syncReportObjectPropertiesWithoutSizing(rcRowCol.getFieldLabel(), label);
            }

            // A label that is not a field object is treated as a text object and applied to the
            // text label. The check above tested the field label, not the text label.
            if (label instanceof IFieldObject) {
                this.fieldObjectRequestHandler.syncFieldObjectProperties(rcRowCol.getFieldLabel(), (IFieldObject)label, this.requestDocument);
            } else {
                this.textObjectRequestHandler.syncTextObjectProperties(rcRowCol.getTextLabel(), (ITextObject)label);
            }
        }

        this.syncSummaryLabelFormat(numSummaries, rcRowCol, eromTotal, syncSizeLocation);
        ITextObject subTotal = eromTotal.getGroupSubTotalLabel();
        TextObject jrcRowColSubtotal = rcRowCol.getTextLabel();
        if (subTotal != null && jrcRowColSubtotal != null) {
            if (syncSizeLocation) {
                this.syncReportObjectProperties(jrcRowColSubtotal, subTotal);
            } else {
                this.syncReportObjectPropertiesWithoutSizing(jrcRowColSubtotal, subTotal);
            }

            this.textObjectRequestHandler.syncTextObjectProperties(jrcRowColSubtotal, subTotal);
        }

        // The options are rebuilt from the current ones, so only the two suppression flags change.
        GroupOptionsDescription endOptions = new GroupOptionsDescription(isRowGroup ? jrcCrossTabObject.getNthRowGroupOptions(index) : jrcCrossTabObject.getNthColumnGroupOptions(index));
        if (endOptions.getSuppressRowColumnLabels() != eromTotal.isSuppressLabelEnabled() || endOptions.getSuppressRowColumnTotals() != eromTotal.isSuppressSubtotalEnabled()) {
            endOptions.setSuppressRowColLabels(eromTotal.isSuppressLabelEnabled());
            endOptions.setSuppressRowColTotals(eromTotal.isSuppressSubtotalEnabled());
            ChangeCrossTabGroupCommand cmd = ChangeCrossTabGroupCommand.CreateCommand(jrcCrossTabObject, endOptions, index + 1, isRowGroup, false);
            this.performCommand(cmd);
        }

        if (eromTotal.getBackgroundColor() != null) {
            ChangeCrossTabGroupColourCommand cmd = ChangeCrossTabGroupColourCommand.CreateCommand(jrcCrossTabObject, EROMToJRCTypeUtility.convertToJRCColor(eromTotal.getBackgroundColor()), index + 1, isRowGroup, false);
            this.performCommand(cmd);
        }

        if (eromTotal.getAliasForFormulas() != null && eromTotal.getAliasForFormulas().length() != 0) {
            ChangeCrossTabGroupAliasCommand cmd = ChangeCrossTabGroupAliasCommand.CreateCommand(jrcCrossTabObject, eromTotal.getAliasForFormulas(), index + 1, isRowGroup, false);
            this.performCommand(cmd);
        }

    }

    EROMCrosstabObjectBuilder getSyncbackBuilder() {
        return this.syncbackBuilder;
    }

    FieldObjectRequestHandler getFieldObjectRequestHandler() {
        return this.fieldObjectRequestHandler;
    }

    TextObjectRequestHandler getTextObjectRequestHandler() {
        return this.textObjectRequestHandler;
    }

    /**
     * Applies one SDK group format given by SDK index, shifted to internal numbering. index + 1
     * addresses the group. When the shifted value equals getNRows or getNColumns, it wraps to 0,
     * the grand total, and only the colour is applied. Example: with getNRows returning 3, index 2
     * becomes 3 and then 0, while index 0 becomes 1 and reads the options of group 0.
     */
    void syncCrossTabGroupStyle(CrossTabObject jrcCrossTabObject, ICrossTabGroupFormat eromTotal, int index, boolean isRowGroup) throws CrystalException {
        ++index;
        if (index == (isRowGroup ? jrcCrossTabObject.getNRows() : jrcCrossTabObject.getNColumns())) {
            index = 0;
        }

        if (index > 0) {
            Object newGroupOptionsDescription = null;
            if (isRowGroup) {
                com.dranetor.reports.reportdefinition.IGroupOptions currentOptions = jrcCrossTabObject.getNthRowGroupOptions(index - 1);
                newGroupOptionsDescription = new GroupOptionsDescription(currentOptions);
            } else {
                com.dranetor.reports.reportdefinition.IGroupOptions currentOptions = jrcCrossTabObject.getNthColumnGroupOptions(index - 1);
                newGroupOptionsDescription = new GroupOptionsDescription(currentOptions);
            }

            // The options command is sent only when a suppression flag differs from the SDK
            // format.
            if (((GroupOptionsDescription)newGroupOptionsDescription).getSuppressRowColumnLabels() != eromTotal.isSuppressLabelEnabled() || ((GroupOptionsDescription)newGroupOptionsDescription).getSuppressRowColumnTotals() != eromTotal.isSuppressSubtotalEnabled()) {
                ((GroupOptionsDescription)newGroupOptionsDescription).setSuppressRowColLabels(eromTotal.isSuppressLabelEnabled());
                ((GroupOptionsDescription)newGroupOptionsDescription).setSuppressRowColTotals(eromTotal.isSuppressSubtotalEnabled());
                ChangeCrossTabGroupCommand cmd = ChangeCrossTabGroupCommand.CreateCommand(jrcCrossTabObject, (GroupOptionsDescription)newGroupOptionsDescription, index, isRowGroup, false);
                this.performCommand(cmd);
            }

            // Unlike syncGridGroupFormat, the alias is applied here whatever value the SDK format
            // holds.
            ChangeCrossTabGroupAliasCommand ctgacCommand = ChangeCrossTabGroupAliasCommand.CreateCommand(jrcCrossTabObject, eromTotal.getAliasForFormulas(), index, isRowGroup, false);
            this.performCommand(ctgacCommand);
        }

        ChangeCrossTabGroupColourCommand cmd = ChangeCrossTabGroupColourCommand.CreateCommand(jrcCrossTabObject, EROMToJRCTypeUtility.convertToJRCColor(eromTotal.getBackgroundColor()), index, isRowGroup, false);
        this.performCommand(cmd);
    }

    /**
     * Passes the document on to both helper handlers, so all three handlers edit the same
     * document.
     */
    public void setRequestDocument(String document) {
        super.setRequestDocument(document);
        this.fieldObjectRequestHandler.setRequestDocument(document);
        this.textObjectRequestHandler.setRequestDocument(document);
    }

    /**
     * Sets the grid style's grand-total suppression from the current summaries and groups. If any
     * summary is delegated, a column group on a hierarchy database field suppresses row grand
     * totals, and a row group on one suppresses column grand totals. A side with no groups then
     * has its opposite grand totals unsuppressed, overriding both the flags set here and any
     * earlier setting.
     */
    void adjustSuppressGrandTotals(CrossTabObject jrcCrossTabObject) {
        boolean hasDelegatedSummary = false;

        int i;
        for(i = 0; i < jrcCrossTabObject.getNSummaries(); ++i) {
            if (((SummaryFieldDefinitionBase)jrcCrossTabObject.getNthSummaryField(i)).getSummaryOperation() == SummaryOperation.delegated) {
                hasDelegatedSummary = true;
                break;
            }
        }

        CrossTabStyle crossTabStyle = new CrossTabStyle((CrossTabStyle)jrcCrossTabObject.getCrossTabDefinition().getGridStyle());
        CrossTabDefinition jrcCrossTabDef = jrcCrossTabObject.getCrossTabDefinition();
        FieldDefinition fd;
        if (hasDelegatedSummary) {
            for(i = 0; i < jrcCrossTabDef.getNColumnGroups(); ++i) {
                fd = jrcCrossTabDef.getNthColumnGroup(i).getGroupCondition().getConditionField();
                if (fd instanceof DatabaseFieldDefinition && ((DatabaseFieldDefinition)fd).getDatabaseField() instanceof DSLHierarchyField) {
                    crossTabStyle.setSuppressRowGrandTotals(true);
                    break;
                }
            }

            for(i = 0; i < jrcCrossTabDef.getNRowGroups(); ++i) {
                fd = jrcCrossTabDef.getNthRowGroup(i).getGroupCondition().getConditionField();
                if (fd instanceof DatabaseFieldDefinition && ((DatabaseFieldDefinition)fd).getDatabaseField() instanceof DSLHierarchyField) {
                    crossTabStyle.setSuppressColGrandTotals(true);
                    break;
                }
            }
        }

        // Example: with delegated summaries, a hierarchy column group, and no column groups at all
        // is impossible together. With no column groups, row grand totals always end up shown,
        // even if the style suppressed them before.
        if (jrcCrossTabDef.getNColumnGroups() == 0) {
            crossTabStyle.setSuppressRowGrandTotals(false);
        }

        if (jrcCrossTabDef.getNRowGroups() == 0) {
            crossTabStyle.setSuppressColGrandTotals(false);
        }

        // The formatting command is always sent, keeping the object's current summarized-field
        // arrangement and cell gaps, so only the style changes.
        ChangeCrossTabFormattingCommand cmd = ChangeCrossTabFormattingCommand.CreateCommand(this.requestDocument, jrcCrossTabObject, crossTabStyle, jrcCrossTabObject.getSummarizedFieldArrangement(), jrcCrossTabObject.getCellGaps(), false);
        this.performCommand(cmd);
    }
}
