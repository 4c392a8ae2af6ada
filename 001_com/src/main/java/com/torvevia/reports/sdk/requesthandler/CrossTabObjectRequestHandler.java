package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.builder.EROMCrosstabObjectBuilder;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.NotUndoableCommand;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.collections.IntegerPairArray;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.reportdefinition.AggregateCrossTabObjectCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabFormattingCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupAliasCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupColourCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.ChangeGridObjectCommand;
import com.dranetor.reports.reportdefinition.ClearObjectCommand;
import com.dranetor.reports.reportdefinition.CrossTabColumn;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabRow;
import com.dranetor.reports.reportdefinition.CrossTabStyle;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FormulaDescription;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridCell;
import com.dranetor.reports.reportdefinition.GridFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.GroupOptionsDescription;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ITopNGroupInfo;
import com.dranetor.reports.reportdefinition.InsertCrossTabEmbeddedSummaryCommand;
import com.dranetor.reports.reportdefinition.InsertCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.InsertCrossTabObjectCommand;
import com.dranetor.reports.reportdefinition.InsertCrossTabSummaryCommand;
import com.dranetor.reports.reportdefinition.RemoveCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.RemoveCrossTabSummaryCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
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
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISpecifiedGroupOptions;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.definition.CrossTabSummaries;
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

import java.util.List;

/**
 * This is the request handler dedicated to the handling of cross tabs.
 */
public class CrossTabObjectRequestHandler extends ReportObjectUpdater
{
    private TextObjectRequestHandler labelFormatter;
    private FieldObjectRequestHandler cellFormatter;
    private EROMCrosstabObjectBuilder crossTabObjectBuilder;

    public static CrossTabObjectRequestHandler create(ReportDocument document,
                                                      TextObjectRequestHandler labelFormatter,
                                                      FieldObjectRequestHandler cellFormatter)
    {
        // The builder is created from the same document, so responses describe the objects this
        // handler changes.
        EROMCrosstabObjectBuilder builder = EROMCrosstabObjectBuilder.create(document);
        return new CrossTabObjectRequestHandler(document,
                                                labelFormatter,
                                                cellFormatter,
                                                builder);
    }

    private CrossTabObjectRequestHandler(ReportDocument document,
                                         TextObjectRequestHandler labelFormatter,
                                         FieldObjectRequestHandler cellFormatter,
                                         EROMCrosstabObjectBuilder crossTabObjectBuilder)
    {
        super(document);
        this.labelFormatter = labelFormatter;
        this.cellFormatter = cellFormatter;
        this.crossTabObjectBuilder = crossTabObjectBuilder;
    }

    @Override
    public IXMLSerializable buildResponse(GenericRequest request) throws CrystalException
    {
        IReportDefinition document = currentDocument.getReportDefinition();
        PropertyBag propertyBag = (PropertyBag) request.getObject();
        String areaOrSection = propertyBag.getStringValue("InsDelGeneric_HostName");
        ICrossTabObject newObject = (ICrossTabObject) propertyBag.get("InsDelGeneric_Object");
        // Look-up the area/section information
        Section areaOrSection1 = document.getSection(areaOrSection);
        // An unknown host name fails the request before any command runs, with the name as the
        // message argument.
        if (null == areaOrSection1)
        {
            String[] arguments = new String[]{areaOrSection};
            throw new GeneralException("JRC00001779",
                                       "",
                                       JRCAdapterResources.getFactory(),
                                       "AreaSectionNotFound",
                                       arguments);
        }

        TwipRect newBounds = computeBounds((IReportObject) newObject, (TwipPoint) null);
        // The object is inserted under the request's name, and that name is used immediately after
        // to fetch the back-end object.
        executeCommand(InsertCrossTabObjectCommand.createNamedCrossTabObject(currentDocument,
                                                     areaOrSection1,
                                                     newBounds.topLeft(),
                                                     newObject.getName()));
                
        // Get a backend model pointer to the object for future reference by
        // various helper algorithms.
        CrossTabObject back = (CrossTabObject) currentDocument.getObjectByName(newObject.getName());

        // Aggregation runs before any formatting, the same order buildFormatResponse uses.
        executeCommand(AggregateCrossTabObjectCommand.create(back));

        // The commands after the insert cannot be undone, so a cross-tab whose summaries or groups
        // are refused is taken out of its section here (and the removal kept from the failed
        // request's undo), leaving the report as it was.
        try
        {
            return formatObject(newObject, back);
        }
        catch (RuntimeException | CrystalException e)
        {
            executeCommand(ClearObjectCommand.create(currentDocument, back));
            executeCommand(new NotUndoableCommand());
            throw e;
        }
    }

    /**
     * Applies the style, the summaries, the groups and the formatting of the given edit model
     * cross tab to the back object.
     * @return edit model representation of the back object
     */
    IXMLSerializable formatObject(ICrossTabObject newObject, CrossTabObject back) throws CrystalException
    {
        ICrossTabFormat crossTabFormat = newObject.getCrossTabFormat();
        //format the object if format is present
        if (null != crossTabFormat)
        {
            ICrossTabStyle style = crossTabFormat.getCrossTabStyle();
            // Starts from a copy of the back object's current style rather than a default one, and
            // the copy is what the command receives.
            CrossTabStyle crossTabStyle = EROMToJRCTypeUtility.applyCrossTabStyle(new CrossTabStyle((CrossTabStyle) back.getGridDefinition().getStyle()), style);
            executeCommand(ChangeCrossTabFormattingCommand.create(currentDocument,
                                                                   back,
                                                                   crossTabStyle,
                                                                   EROMToJRCTypeUtility.convertSummarizedFieldDirection(style.getSummarizedFieldDirection()),
                                                                   style.isShowCellMarginsEnabled(),
                                                                   false));
        }

        // Insert the summaries and groups.
        insertSummariesAndGroups(back, newObject.getCrossTabDefinition());

        // Now the summary positions are defined, the format strings can be copied and applied to the
        // rows, columns and cells.
        applyCrossTabFormat(back, newObject, false);

        // The response is built from the back-end object after all commands, so it reflects what
        // was actually applied.
        return (com.dranetor.sdk.occa.report.definition.CrossTabObject)crossTabObjectBuilder.toCrossTabObject(back);
    }

    /**
     * Formats the top group labels and the group summary labels of the first row and column group,
     * and applies their background colours.
     */
    void applyGroupLabels(CrossTabObject crossTab,
                                   ICrossTabGroupFormat pRtFormat,
                                   ICrossTabGroupFormat pCtFormat,
                                   boolean applyBounds) throws CrystalException
    {
        // Fill in the group label and group-summary label text. Filling the text is not sufficient,
        // since the visual width of the format may have changed. Thus, update the actual size of the
        // component. If the backgroundColour has been set, it applies the background color
        int rowGroupCount = crossTab.getSummaryCount();
        // rowGroupCount holds getSummaryCount(), the count used for summaries elsewhere in this class. Both
        // summary-label loops stop at the smallest of that count, the existing label list and the
        // format's label count.
        ITextObject pRtGroupLabel = (ITextObject) pRtFormat.getGroupLabel();
        ITextObject pCtGroupLabel = (ITextObject) pCtFormat.getGroupLabel();
        // Only the first row and the first column group are formatted here.
        CrossTabRow rowGroup = (CrossTabRow) crossTab.getRow(0);
        CrossTabColumn columnGroup = (CrossTabColumn) crossTab.getColumn(0);

        // With applyBounds set, the label takes the request's bounds after the text update.
        // Otherwise only copyObjectProperties runs.
        if (pRtGroupLabel != null && rowGroup.getLabel() != null)
        {
            labelFormatter.updateTextObject(rowGroup.getLabel(), pRtGroupLabel);
            if (applyBounds)
                updateObjectBounds(rowGroup.getLabel(), pRtGroupLabel);
            else
                copyObjectProperties(rowGroup.getLabel(), pRtGroupLabel);
        }
        if (pCtGroupLabel != null && columnGroup.getLabel() != null)
        {
            labelFormatter.updateTextObject(columnGroup.getLabel(), pCtGroupLabel);
            if (applyBounds)
                updateObjectBounds(columnGroup.getLabel(), pCtGroupLabel);
            else
                copyObjectProperties(columnGroup.getLabel(), pCtGroupLabel);
        }

        List rtSummaryLabels = rowGroup.getSummaryLabels();
        for (int i = 0; i < rowGroupCount && i< rtSummaryLabels.size()  && i < pRtFormat.getNumGroupSummaryLabels(); i++)
        {
            ITextObject pGroupSummaryLabel = pRtFormat.getGroupSummaryLabel(i);
            TextObject currentTxtObjWrapper = (TextObject)rtSummaryLabels.get(i);

            if (pGroupSummaryLabel != null && currentTxtObjWrapper != null)
            {
                labelFormatter.updateTextObject(currentTxtObjWrapper, pGroupSummaryLabel);
                if (applyBounds)
                    updateObjectBounds(currentTxtObjWrapper, pGroupSummaryLabel);
                else
                    copyObjectProperties(currentTxtObjWrapper, pGroupSummaryLabel);
            }
        }
        List ctSummaryLabels = columnGroup.getSummaryLabels();
        for (int i = 0; i < rowGroupCount && i < ctSummaryLabels.size() && i < pCtFormat.getNumGroupSummaryLabels(); i++)
        {
            ITextObject pGroupSummaryLabel = pCtFormat.getGroupSummaryLabel(i);
            TextObject currentTxtObjWrapper = (TextObject)ctSummaryLabels.get(i);

            if (pGroupSummaryLabel != null && currentTxtObjWrapper != null)
            {
                labelFormatter.updateTextObject(currentTxtObjWrapper, pGroupSummaryLabel);
                if (applyBounds)
                    updateObjectBounds(currentTxtObjWrapper, pGroupSummaryLabel);
                else
                    copyObjectProperties(currentTxtObjWrapper, pGroupSummaryLabel);
            }
        }

        //do the background color part
        if (pRtFormat.getBackgroundColor() != null)
        {
            // Colour position 0 is the level applyGroupSettings treats as the grand total. true
            // selects the row axis and false the column axis.
            executeCommand(ChangeCrossTabGroupColourCommand.
                    create(crossTab,
                            EROMToJRCTypeUtility.convertColor(pRtFormat.getBackgroundColor()),
                            0,
                            true,
                            false));
        }

        if (pCtFormat.getBackgroundColor() != null)
        {
            executeCommand(ChangeCrossTabGroupColourCommand.
                    create(crossTab,
                            EROMToJRCTypeUtility.convertColor(pCtFormat.getBackgroundColor()),
                            0,
                            false,
                            false));
        }
    }

    // Set the sort order, condition fields and so on for a given group.
    void configureGroup(CrossTabObject crossTab,
                                 int groupIndex,
                                 boolean rowGroup,
                                 IGroup pGroup) throws CrystalException
    {
        IFieldManager jrcFieldManager =
                currentDocument.getReportDefinition().getFieldManager();
        // The condition field is looked up by its formula form. Its getBaseValueType() is needed later to
        // convert a date condition.
        FieldDefinition pcxFDef = jrcFieldManager.getFieldByName(pGroup.getConditionField().getFormulaForm());

        // Select the sort order.
        IGroupOptions pEROMGroupOptions = pGroup.getOptions();

        // getRowOptions returns row group options and getColumnOptions column group options, both 0-based. The group must
        // already exist, which is why insertGroup inserts it before calling this method.
        com.dranetor.reports.reportdefinition.IGroupOptions pcxOptions =
                rowGroup
                ? crossTab.getRowOptions(groupIndex)
                : crossTab.getColumnOptions(groupIndex);

        GroupOptionsDescription pcxOptionsDesc =
                GroupRequestHandler.buildDescription(currentDocument, pGroup, pcxOptions, locale);

        GroupOptionsConditionFormulas pcxConditionFormulas =
                pEROMGroupOptions.getConditionFormulas();
        if (pcxConditionFormulas == null)
        {
            // An empty container lets the two getFormula lookups below run without null checks.
            // Each formula is applied only when it has text.
            pcxConditionFormulas = new GroupOptionsConditionFormulas();
        }

        // Format GroupFormula
        IDataConditionFormula pcxformula = pcxConditionFormulas.getFormula(GroupOptionsConditionFormulaType.groupName);

        if (pcxformula != null && pcxformula.getText() != null)
        {
            pcxOptionsDesc.setGroupNameFormulaDescription(new FormulaDescription(pcxformula.getText()
                    , EROMToJRCTypeUtility.convertFormulaSyntax(pcxformula.getSyntax())
                    , EROMToJRCTypeUtility.convertFormulaNullTreatment(pcxformula.getFormulaNullTreatment())));
        }

        // Format Sort Formula
        pcxformula = pcxConditionFormulas.getFormula(GroupOptionsConditionFormulaType.sortDirection);
        if (pcxformula != null && pcxformula.getText() != null)
        {
            pcxOptionsDesc.setGroupOrderFormulaDescription(new FormulaDescription(pcxformula.getText()
                    , EROMToJRCTypeUtility.convertFormulaSyntax(pcxformula.getSyntax())
                    , EROMToJRCTypeUtility.convertFormulaNullTreatment(pcxformula.getFormulaNullTreatment())));
        }

        if (pEROMGroupOptions instanceof IDateGroupOptions)
        {
            IDateGroupOptions pEROMDateOptions = (IDateGroupOptions) pEROMGroupOptions;
            pcxOptionsDesc.setSortIndex(
                    EROMToJRCTypeUtility.convertDateCondition(pcxFDef.getBaseValueType()
                            , pEROMDateOptions.getDateCondition()));
        }
        else if (pEROMGroupOptions instanceof ISpecifiedGroupOptions)
        {
            GroupRequestHandler.fillSpecifiedOptions(pEROMGroupOptions, pcxOptionsDesc);
            // The non-summary branch below calls storeSortDirection again after this. In that case the final
            // direction comes from convertSortDirectionWithGroupOptions, which receives these same
            // group options.
            pcxOptionsDesc.storeSortDirection(SortDirection.specifiedOrder);
        }

        ISort pSort = pGroup.getSort();
        ITopNGroupInfo decipheredInfoGroup = SortRequestHandler.buildTopNGroupInfo(currentDocument, pSort, pcxOptions);

        IField pField = pSort.getSortField();
        if (pField instanceof ISummaryField)
        {
            ISummaryField pSummaryField = (ISummaryField) pField;
            // getSummaryCount() is the summary count, the same count buildFormatResponse uses to remove
            // summaries. Only the first matching summary gets the sort pair (direction value,
            // summary index). If none matches, no summary sort is set. This search needs the
            // summaries already inserted, which insertSummariesAndGroups does before the groups.
            int summaryCount = crossTab.getSummaryCount();
            // Now, search to find the item in question.
            for (int summaryIndex = 0; summaryIndex < summaryCount; summaryIndex++)
            {
            	if (EROMToJRCTypeUtility.matchesSummaryField(pSummaryField
            						, (SummaryFieldDefinition)crossTab.getSummaryField(summaryIndex)))
            	{
            		// We have to set the sort direction on the particular summary field
            		IntegerPairArray summarySort = new IntegerPairArray();
            		summarySort.add(SortRequestHandler.toReportSortDirection(pSort.getDirection(), pEROMGroupOptions).value(), summaryIndex);
            		pcxOptionsDesc.setGroupPairs(summarySort);
                break;
            }
            }
            // Top-N information is applied only when buildTopNGroupInfo returned some; otherwise
            // the description is left as buildDescription produced it.
            if (decipheredInfoGroup != null)
            {
                pcxOptionsDesc.setTopNInfo(decipheredInfoGroup);
            }
        }
        else
        {
        	// Not a summary field. Directly set the comparison field and
        	// the sort order.
        	pcxOptionsDesc.setGroupPairs(new IntegerPairArray());
            // A sort that is not on a summary gets an empty summary sort array and an empty top-N
            // description, so the group is ordered by the plain direction alone.
            pcxOptionsDesc.storeSortDirection(
                    EROMToJRCTypeUtility.convertSortDirectionWithGroupOptions(pSort.getDirection(), pEROMGroupOptions));
            // Feed the group with an empty TopNGroupInfoDescription
            pcxOptionsDesc.setTopNInfo(new TopNGroupInfoDescription(jrcFieldManager));
        }
        // Command group positions start at 1, while getRowOptions and getColumnOptions take the 0-based index, so the same
        // group is addressed here as groupIndex + 1.
        executeCommand(ChangeCrossTabGroupCommand.create(crossTab,
                                                       pcxOptionsDesc,
                                                       groupIndex + 1,
                                                       rowGroup,
                                                       false));
    }

    /*
     * Inserts a new group into a format. Conditions fields and so on are given by the supplied object.
     */
    void insertGroup(CrossTabObject crossTab,
                              int groupIndex,
                              boolean rowGroup,
                              IGroup pGroup) throws CrystalException
    {
        IFieldManager jrcFieldManager = currentDocument.getReportDefinition().getFieldManager();

        // Get the field on which the group is based.
        IField pField = pGroup.getConditionField();
        if (pField == null)
        {
            // A group without a condition field is skipped without error, and configureGroup is
            // not called for it.
            return;
        }

        // Given the textual name, find the field object and insert the group.
        executeCommand(InsertCrossTabGroupCommand.create(crossTab,
                                                    jrcFieldManager.getFieldByName(pField.getFormulaForm()),
                                                    groupIndex + 1,
                                                    rowGroup,
                                                    false));

        // Fill in the group options in a separate step.
        configureGroup(crossTab, groupIndex, rowGroup, pGroup);
    }
    
    /*
     *  Inserts new summaries and groups into an empty crosstab format.
     */
    private void insertSummariesAndGroups(final CrossTabObject crossTab,
                                          ICrossTabDefinition pDefinition) throws CrystalException
    {
        IFieldManager jrcFieldManager = currentDocument.getReportDefinition().getFieldManager();

        // Insert the summaries as given.
        CrossTabSummaries pSummaries = pDefinition.getSummaryFields();

        // Summaries are inserted before the groups because configureGroup looks up inserted
        // summaries by index to resolve a sort on a summary field. A null summary list inserts
        // none.
        if (pSummaries != null)
        {
            for (int i = 0; i < pSummaries.size(); i++)
            {
                ICrossTabSummary pCrossTabSummary = pSummaries.get(i);
                SummaryFieldDefinition pcxFDef = null;
                ISummaryFieldBase jrcBaseField = pCrossTabSummary.getSummaryField();
                if (jrcBaseField instanceof ISummaryField)
                {
                    // Look-up the given summary field.
                    pcxFDef = ResultFieldRequestHandler.createCrossTabSummaryDefinition(crossTab,
                                                                          jrcFieldManager,
                                                                          pCrossTabSummary);
                }
                else if (jrcBaseField instanceof IRunningTotalField)
                {
                    IRunningTotalField pRunningTotal = (IRunningTotalField) jrcBaseField;
                    String refName = pRunningTotal.getName();
                    // A running total is looked up by its name through getRunningTotalFieldByName and wrapped into a
                    // summary definition on this cross tab.
                    pcxFDef =
                            jrcFieldManager.createCrossTabSummaryField(crossTab,
                                                                 jrcFieldManager.getRunningTotalFieldByName(refName),
                                                                 SummaryOperation.SUM,
                                                                 null,
                                                                 0,
                                                                 SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE,
                                                                 0);
                }

                ChangeGridObjectCommand command;
                // A formula field whose isEmbeddedFormula() is true is inserted as an embedded summary, and its
                // definition must then be a GridFormulaFieldDefinition for the cast. Either way
                // the summary goes to position i, keeping the request's order.
                if (pcxFDef.getSummarizedField() instanceof FormulaFieldDefinition &&
                    ((FormulaFieldDefinition) pcxFDef.getSummarizedField()).isEmbeddedFormula())
                {
                    command =
                        InsertCrossTabEmbeddedSummaryCommand.createAt(
                            crossTab,
                            pcxFDef,
                            (GridFormulaFieldDefinition) pcxFDef.getSummarizedField(),
                            i,
                            false);
                }
                else
                {
                    command = InsertCrossTabSummaryCommand.createSummaryAt(
                            crossTab,
                            pcxFDef,
                            i,
                            false);
                }

                assert command != null;
                executeCommand(command);
            }
        }

        // Fill in the group data for all row groups.
        Groups pRowGroups = pDefinition.getRowGroups();
        if (pRowGroups != null)
        {
            // Row groups are inserted before column groups, and the index restarts at 0 for each
            // axis.
            for (int i = 0; i < pRowGroups.size(); i++)
            {
                insertGroup(crossTab, i, true, pRowGroups.get(i));
            }
        }

        // Now fill in the column groups.
        Groups pColumnGroups = pDefinition.getColumnGroups();
        if (pColumnGroups != null)
        {
            for (int i = 0; i < pColumnGroups.size(); i++)
            {
                insertGroup(crossTab, i, false, pColumnGroups.get(i));
            }
        }
    }


    /**
     * Rename all of the groups temporarily to make sure that the subsequent renaming doesn't give a duplicate
     * label while it is being renamed.
     */
    void renameGroupsTemporarily(final CrossTabObject pcxDef) throws CrystalException
    {
        // Rename all groups to something temporary.
        for (int i = 0; i < pcxDef.getRowGroupCount(); i++)
        {
        	// getRowGroup(i) reads row groups and getRowGroupCount() counts them, matching applyGroupFormat and the
        	// removal loops in buildFormatResponse. getColumnGroup(i) and getColumnGroupCount() are the column side. Group
        	// positions given to the command are i + 1.
        	executeCommand(ChangeCrossTabGroupAliasCommand.create(pcxDef
                    , pcxDef.getRowGroup(i).getName() + "_temporary"
                    , i + 1
                    , true
                    , false));
        }
        for (int i = 0; i < pcxDef.getColumnGroupCount(); i++)
        {
        	executeCommand(ChangeCrossTabGroupAliasCommand.create(pcxDef
                    , pcxDef.getColumnGroup(i).getName() + "_temporary"
                    , i + 1
                    , false
                    , false));
        }
    }

    /**
     * Copies the formatting from newCrossTab to the crossTab given in parameter.
     */
    private void applyCrossTabFormat(final CrossTabObject crossTab, ICrossTabObject newCrossTab, boolean keepNames) throws CrystalException
    {
        if (null == newCrossTab.getCrossTabFormat())
            return;
        // Rename to avoid duplicate names during the changes.
        renameGroupsTemporarily(crossTab);

        // The definition's group and summary counts drive every loop below. The format must
        // therefore hold one entry per group plus one more per axis, and a summary cell for each
        // combination.
        int rowCount = newCrossTab.getCrossTabDefinition().getRowGroups().size();
        int columnCount = newCrossTab.getCrossTabDefinition().getColumnGroups().size();
        ICrossTabFormat pFormat = newCrossTab.getCrossTabFormat();
        int summaryCount = newCrossTab.getCrossTabDefinition().getSummaryFields().size();

        ICrossTabGroupFormat pRtFormat;
        ICrossTabGroupFormat pCtFormat;

        // Set the row and column format details, column by column.
        for (int i = 0; i < rowCount; i++)
        {
            pRtFormat = pFormat.getRowFormat(i);
            applyGroupFormat(crossTab, i, true, pRtFormat, summaryCount);
        }
        for (int i = 0; i < columnCount; i++)
        {
            pCtFormat = pFormat.getColumnFormat(i);
            applyGroupFormat(crossTab, i, false, pCtFormat, summaryCount);
        }

        // For the summaries, there is only one set of selectors, so this is easy.
        ICrossTabGroupFormat pCtGroupFormatForRt =
                pFormat.getRowFormat(newCrossTab.getCrossTabDefinition()
                .getRowGroups().size());
        ICrossTabGroupFormat pRtGroupFormatForCt =
                pFormat.getColumnFormat(newCrossTab.getCrossTabDefinition()
                .getColumnGroups().size());

        // The format entry at index equal to the group count is the one applied here, to group 0
        // and colour position 0. The row format is passed as pRtFormat and the column format as
        // pCtFormat, whatever the local names suggest.
        applyGroupLabels(crossTab, pCtGroupFormatForRt, pRtGroupFormatForCt, true);

        // Now run over the summary array. Row and column 0 of the grid correspond to the last
        // entries of the format.
        rowCount++;
        columnCount++;
        for (int i = 0; i < rowCount; i++)
        {
            for (int j = 0; j < columnCount; j++)
            {
                GridCell cell = crossTab.getCellAt(i, j);
                for (int k = 0; k < summaryCount; k++)
                {
                    // Get the summary from the given cell. If it exists, do the update.
                    FieldObject currentFldObj = cell.getFieldObject(k);
                    // Grid index 0 on each axis maps to the last format entry, and every other
                    // grid index i maps to entry i - 1. With two row groups, rowCount is 3 here,
                    // so grid rows 0, 1 and 2 read format rows 2, 0 and 1. Columns are mapped the
                    // same way.
                    IFieldObject newAnotherFieldObj = pFormat.getSummaryCell(
                            i == 0 ? rowCount - 1 : i - 1,
                            j == 0 ? columnCount - 1 : j - 1,
                            k);

                    if (newAnotherFieldObj != null && currentFldObj != null)
                    {
                        // Copy both the field formatting and the bounds.
                        cellFormatter.applyFormatting(currentFldObj, newAnotherFieldObj, currentDocument);
                        updateObjectBounds(currentFldObj, newAnotherFieldObj);
                        // A cross-tab set anew keeps its cells' names, which later requests and
                        // undo units name its cells by.
                        if (keepNames)
                            renameObject(currentFldObj, newAnotherFieldObj);
                    }
                }
            }
        }
    }

    /**
     * Applies the style from 'style' to the crosstab in parameter
     */
    void applyStyle(ICrossTabStyle style, CrossTabObject crossTab)
            throws CrystalException
    {
        CrossTabStyle crossTabStyle = EROMToJRCTypeUtility.applyCrossTabStyle(new CrossTabStyle((CrossTabStyle) crossTab.getGridDefinition().getStyle()), style);
        executeCommand(ChangeCrossTabFormattingCommand.create(currentDocument,
                                                               crossTab,
                                                               crossTabStyle,
                                                               EROMToJRCTypeUtility.convertSummarizedFieldDirection(style.getSummarizedFieldDirection()),
                                                               style.isShowCellMarginsEnabled(),
                                                               false));
    }

    @Override
    public IXMLSerializable buildFormatResponse(GenericRequest request)
            throws CrystalException
    {        
        PropertyBag oldObjectNameAndNewDetails = null;
        CrossTabObject crossTab = null;

        oldObjectNameAndNewDetails = (PropertyBag) request.getObject();
        String oldName = oldObjectNameAndNewDetails.getStringValue("ModifyGeneric_OldName");
        ICrossTabObject newCrossTab = (ICrossTabObject) oldObjectNameAndNewDetails.get("ModifyGeneric_NewObject");

        // The object is found by its old name; the switch to the new name happens only at the end,
        // after all formatting.
        crossTab = (CrossTabObject) getReportObjectByName(oldName);

        executeCommand(AggregateCrossTabObjectCommand.create(crossTab));

        ICrossTabFormat crossTabFormat = newCrossTab.getCrossTabFormat();

        /* remove all groups and summaries */
        for (int count = crossTab.getRowGroupCount(); count > 0; --count)
        {
            // Each pass removes position 0, so the remaining groups shift down and the loop only
            // needs the starting count, which is read once. Row groups, then column groups, then
            // summaries are cleared before anything is re-inserted.
            executeCommand(RemoveCrossTabGroupCommand.create(crossTab, 0, true, false));
        }
        for (int count = crossTab.getColumnGroupCount(); count > 0; --count)
        {
            executeCommand(RemoveCrossTabGroupCommand.create(crossTab, 0, false, false));
        }
        for (int count = crossTab.getSummaryCount(); count > 0; --count)
        {
            executeCommand(RemoveCrossTabSummaryCommand.create(crossTab, 0, false));
        }
        //if there is style present apply it
        if (null != crossTabFormat)
        {
            // The style is applied to the emptied cross tab before summaries and groups are
            // re-inserted, the same order as formatObject.
            applyStyle(crossTabFormat.getCrossTabStyle(), crossTab);
        }

        insertSummariesAndGroups(crossTab, newCrossTab.getCrossTabDefinition());

        applyCrossTabFormat(crossTab, newCrossTab, true);

        // Renaming comes last, so every earlier command and lookup works on the old name.
        renameObject(crossTab, newCrossTab);

        return (com.dranetor.sdk.occa.report.definition.CrossTabObject)crossTabObjectBuilder.toCrossTabObject(crossTab);
    }

    /**
     * Applies the formatting to the actual cell format
     */
    void applyGroupFormat(CrossTabObject crossTab,
                                   int groupIndex,
                                   boolean rowGroup,
                                   ICrossTabGroupFormat newGroupFormat,
                                   int summaryCount)
            throws CrystalException
    {
        IFieldObject newAnotherFieldObj;

        // Here the group label is handled as a field object and receives both bounds and field
        // formatting.
        newAnotherFieldObj = (IFieldObject) newGroupFormat.getGroupLabel();

        // getRowGroup and getColumnGroup take 0-based indexes, while the colour and alias commands below use groupIndex +
        // 1.
        GridGroup gridGroup = rowGroup ? crossTab.getRowGroup(groupIndex) : crossTab.getColumnGroup(groupIndex);

        if (newAnotherFieldObj != null && gridGroup.getFieldObject() != null)
        {
            // Use the top part of the new group object.
            updateObjectBounds(gridGroup.getFieldObject(), newAnotherFieldObj);

            // Copy the field formatting as well.
            cellFormatter.applyFormatting(gridGroup.getFieldObject(), newAnotherFieldObj, currentDocument);
        }

        List summaryLabels = null;
        // The cast follows isRow() on the group itself, not the rowGroup argument.
        boolean isRowGroup = gridGroup.isRow();

        if (isRowGroup)
        {
            summaryLabels = ((CrossTabRow) gridGroup).getSummaryLabels();
        }
        else
        {
            summaryLabels = ((CrossTabColumn) gridGroup).getSummaryLabels();
        }

        // Stops at the smallest of the summary count, the existing label list and the format's
        // label count, so a size mismatch leaves extra labels untouched instead of indexing past
        // the end.
        for (int i = 0; i < summaryCount && i < summaryLabels.size() && i < newGroupFormat.getNumGroupSummaryLabels(); i++)
        {
            ITextObject pGroupSummaryLabel = newGroupFormat.getGroupSummaryLabel(i);
            TextObject currentTxtObjWrapper = (TextObject)summaryLabels.get(i);

            if (pGroupSummaryLabel != null && currentTxtObjWrapper != null)
            {
                updateObjectBounds(currentTxtObjWrapper, pGroupSummaryLabel);
                labelFormatter.updateTextObject(currentTxtObjWrapper, pGroupSummaryLabel);
            }
        }

        ITextObject pGroupSubTotalLabel = newGroupFormat.getGroupSubTotalLabel();
        TextObject jrcGroupSubTotalLabel = gridGroup.getLabel();

        if (pGroupSubTotalLabel != null && jrcGroupSubTotalLabel != null)
        {
            updateObjectBounds(jrcGroupSubTotalLabel, pGroupSubTotalLabel);
            labelFormatter.updateTextObject(jrcGroupSubTotalLabel, pGroupSubTotalLabel);
        }

        if (newGroupFormat.getBackgroundColor() != null)
        {
            executeCommand(ChangeCrossTabGroupColourCommand.
                    create(crossTab,
                            EROMToJRCTypeUtility.convertColor(newGroupFormat.getBackgroundColor()),
                            groupIndex + 1,
                            rowGroup,
                            false));
        }

        //add the alias for formulas
        if (newGroupFormat.getAliasForFormulas() != null &&
            newGroupFormat.getAliasForFormulas().length() != 0)
        {
            // An alias is applied only when it is non-empty. A group whose format gives no alias
            // therefore keeps the "_temporary" suffix added by renameGroupsTemporarily.
            executeCommand(ChangeCrossTabGroupAliasCommand.create(crossTab, newGroupFormat.getAliasForFormulas(), groupIndex + 1, rowGroup, false));
        }
    }

    EROMCrosstabObjectBuilder getCrossTabObjectBuilder()
    {
        return crossTabObjectBuilder;
    }

    FieldObjectRequestHandler getCellFormatter()
    {
        return cellFormatter;
    }

    TextObjectRequestHandler getLabelFormatter()
    {
        return labelFormatter;
    }

    /**
     * Applies the settings from the given group format
     */
    void applyGroupSettings(CrossTabObject crossTab,
                                     ICrossTabGroupFormat rtFormat,
                                     int rowIndex,
                                     boolean isRt)
            throws CrystalException
    {
        // This to take care of the grand total group.
        rowIndex++;
        // The format index is shifted up by one, and the top value wraps to 0. If getRowCount() returns 3,
        // format entries 0 and 1 go to positions 1 and 2, and entry 2 goes to position 0, the
        // grand total group.
        if (rowIndex == (isRt ? crossTab.getRowCount() : crossTab.getColumnCount()))
        {
            rowIndex = 0;
        }

        // Deal with the group properties.
        if (rowIndex > 0)
        {
            // Only positions above 0 carry group options; position 0 gets just the colour below.
            // getRowOptions and getColumnOptions take 0-based indexes, hence rowIndex - 1.
            GroupOptionsDescription groupOptionsDescription = null;
            if (isRt)
            {
                com.dranetor.reports.reportdefinition.IGroupOptions options =
                        crossTab.getRowOptions(rowIndex - 1);

                groupOptionsDescription = new GroupOptionsDescription(options);
            }
            else
            {
                com.dranetor.reports.reportdefinition.IGroupOptions options =
                        crossTab.getColumnOptions(rowIndex - 1);

                groupOptionsDescription = new GroupOptionsDescription(options);
            }

            // Set/remove the 'suppress label'/'suppress options'.
            if ((groupOptionsDescription.isSuppressEmpty() !=
                 rtFormat.isSuppressLabelEnabled()) ||
                (groupOptionsDescription.isRepeatHeader() !=
                 rtFormat.isSuppressSubtotalEnabled()))
            {
                // The change command is issued only when either suppress flag differs from the
                // current options. The alias and colour commands that follow run every time.
                groupOptionsDescription.setShowGroupHeader(rtFormat.isSuppressLabelEnabled());
                groupOptionsDescription.setSuppressRowColTotals(rtFormat.isSuppressSubtotalEnabled());
                executeCommand(ChangeCrossTabGroupCommand.create(crossTab,
                                                               groupOptionsDescription,
                                                               rowIndex,
                                                               isRt,
                                                               false));
            }

            //add the alias for formulas
            executeCommand(ChangeCrossTabGroupAliasCommand.create(crossTab,
                                                                   rtFormat.getAliasForFormulas(),
                                                                   rowIndex,
                                                                   isRt,
                                                                   false));
        }

        //add the background colour in the request
        executeCommand(ChangeCrossTabGroupColourCommand.create(crossTab,
                EROMToJRCTypeUtility.convertColor(rtFormat.getBackgroundColor()),
                rowIndex,
                isRt,
                false));
    }

    @Override
    public void selectSubreport(String name) {
        super.selectSubreport(name);
        // The delegated formatters are switched to the same subreport, so label and cell updates
        // act on the same part as this handler.
        cellFormatter.selectSubreport(name);
        labelFormatter.selectSubreport(name);

    }
}
