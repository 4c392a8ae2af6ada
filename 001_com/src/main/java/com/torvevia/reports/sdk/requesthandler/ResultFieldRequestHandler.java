/*
 * Applies field edits to a report definition: renaming formula, parameter, running-total and
 * SQL-expression fields, and replacing one summary with another. Static helpers turn SDK summary
 * descriptions into native summary definitions or insert commands. SDK fields are resolved to
 * native FieldDefinitions by looking up their formula form in the document's field manager; the
 * find helpers and the cross-tab helper raise FieldNotFound when a field is missing. Instance
 * methods run their commands through executeCommand on the current document, while insertSummary
 * queues its command on the document it is given.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;
import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.JRCAdapterSDKException;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ModifyResultFieldRequest;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.ChangeFormulaNameCommand;
import com.dranetor.reports.reportdefinition.ChangeFormulaTextCommand;
import com.dranetor.reports.reportdefinition.ChangeParameterNameCommand;
import com.dranetor.reports.reportdefinition.ChangeRunningTotalNameCommand;
import com.dranetor.reports.reportdefinition.ChangeSQLExpressionNameCommand;
import com.dranetor.reports.reportdefinition.ChangeSortFieldsCommand;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.EditSummaryCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.InsertSummaryCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.dranetor.sdk.occa.report.data.FieldKind;
import com.dranetor.sdk.occa.report.data.FormulaField;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.definition.SummarizedFieldDirection;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResultFieldRequestHandler extends BaseRequestHandler
{
  
  public static ResultFieldRequestHandler create(ReportDocument doc)
  {
    return new ResultFieldRequestHandler(doc);
  }

  private ResultFieldRequestHandler(ReportDocument doc)
  {
    super(doc);
  }

  /**
   * Renames the field found under the request's old name. The new name arrives in bracketed
   * formula form and is cut down to the bare name, and the field's kind picks the rename command.
   * An unknown old name raises FieldNotFound, and other field kinds raise NotImplementedInJRC.
   */
  public void renameField(GenericRequest req) throws CrystalException
  {
    PropertyBag bag = (PropertyBag) req.getObject();
    
    String formulaName = bag.getStringValue("ModifyGeneric_OldName");
    String newName = bag.getStringValue("ModifyGeneric_NewName");
    IFieldManager mgr = currentDocument.getReportDefinition().getFieldManager();
    FieldDefinition fd = mgr.getFieldByName(formulaName);
    if (fd == null)
    {
      String[] args = {formulaName};
      throw new GeneralException("JRC00001886","",JRCAdapterResources.getFactory(),
                                 "FieldNotFound", args);
    }
    // Take off brackets 
    assert newName.length() > 3;
    // Drops the first two characters and the last one: "{@Total}" (length 8) becomes substring(2,
    // 7), which is "Total". The assert requires at least four characters so that one remains after
    // stripping.
    newName = newName.substring(2, newName.length() - 1);
    Command command = null;
    if (fd.isFormulaField())
    {
      // The command gets the definition's own name rather than the old name from the request.
      command = ChangeFormulaNameCommand.create(currentDocument, fd.getName(), newName);
    }
    else if (fd.isParameterField())
    {
      command = ChangeParameterNameCommand.create(currentDocument, fd.getName(),newName);
    }
    else if (fd.isRunningTotalField())
    {
      command = ChangeRunningTotalNameCommand.create(currentDocument, fd.getName(), newName);
    }
    else if (fd.isSqlExpressionField())
    {
      command = ChangeSQLExpressionNameCommand.create(currentDocument, fd.getName(), newName);
    }
    else
    {
      // With assertions enabled this fails before the log line; without them, the error is logged
      // and the exception is thrown.
      assert false;
      log.error("JRC does not support renaming operation for this type of field.");
      throw new JRCAdapterSDKException("JRC00001887","",JRCAdapterResources.getFactory(),
                                 "NotImplementedInJRC", -2147217395);
    }

    executeCommand(command);
  }

  /**
   * Replaces an existing summary with a new one. It finds the FieldObject showing the old summary
   * and edits it into the new one, then applies the same edit to each other FieldObject holding
   * the old definition. Finally it points group sorts and the group selection formula at the new
   * definition. A request whose old or new field is not a summary raises NotImplementedInJRC.
   */
  public void modifyResultField(ModifyResultFieldRequest modifyResultFieldRequest) throws CrystalException
  {
    IField oldField = (IField) modifyResultFieldRequest.getOldReqObject();
    IField newField = (IField) modifyResultFieldRequest.getReqObject();
    if (oldField instanceof ISummaryField && newField instanceof ISummaryField)
    {
      // Find the FieldObject for the existing Summary.
      ISummaryField oldSummary = (ISummaryField) oldField;
      IReportDefinition def = currentDocument.getReportDefinition();
      // The old summary's operation, fields and percentage group form the search key for its
      // FieldObject; these values are computed again from the new summary below.
      int percGroupIndex = getPercentageIndex(oldSummary);
      FieldDefinition summarizedField = findSummarizedField(currentDocument, oldSummary);
      FieldDefinition secondarySummarizedField = findSecondarySummarizedField(currentDocument, oldSummary);
      FieldObject fo = null;
      if (oldSummary.getGroup() != null)
      {
        int groupIndex = oldSummary.getGroup().getGroupIndex();
        assert groupIndex >= 0;
        // A group summary is searched in the area pair at groupIndex + 1, primary-area sections
        // first and then secondary ones, and the loop stops at the first match; group index 0
        // searches area pair 1.
        AreaPair areaPair = def.getAreaPairAt(groupIndex + 1);
        List allSections = new ArrayList();
        allSections.addAll(areaPair.getPrimaryArea().getSections());
        allSections.addAll(areaPair.getSecondaryArea().getSections());
        for (int i=0; i < allSections.size() && fo == null; i++)
        {
          fo = ((Section) allSections.get(i)).findSummaryFieldObject(
                         summarizedField,
                         EROMToJRCTypeUtility.convertSummaryOperation(oldSummary.getOperation()),
                         secondarySummarizedField,
                         oldSummary.getOperationParameter(),
                         percGroupIndex,
                         oldSummary.isPercentageSummary()
                         );
        }
      }
      else
      {
        // A summary without a group is searched in the report header sections first, then in the
        // report footer sections.
        Area wholeReportHeader = def.getAreaByCode(AreaCode.reportHeader);
        Area wholeReportFooter = def.getAreaByCode(AreaCode.reportFooter);
        List wholeReportSections = new ArrayList();
        wholeReportSections.addAll(wholeReportHeader.getSections());
        wholeReportSections.addAll(wholeReportFooter.getSections());
        for (int i=0; i < wholeReportSections.size() && fo == null; i++)
        {
          fo = ((Section) wholeReportSections.get(i)).findSummaryFieldObject(
                         summarizedField,
                         EROMToJRCTypeUtility.convertSummaryOperation(oldSummary.getOperation()),
                         secondarySummarizedField,
                         oldSummary.getOperationParameter(),
                         percGroupIndex,
                         oldSummary.isPercentageSummary()
                         );
        }
      }
      // If no searched section matches, FieldNotFound is raised, naming the summarized field.
      if (fo == null)
      {
        String[]args = {summarizedField.getFormulaForm()};
        throw new GeneralException("JRC00001888","",JRCAdapterResources.getFactory(),
                                   "FieldNotFound", args);
      }
      
      // Taken before the edit so it can be compared by identity with other field objects and sort
      // fields, and its formula form with the filter text, once fo carries the new definition.
      FieldDefinition oldDefinition = fo.getFieldDefinition();
      ISummaryField newSummary = (ISummaryField) newField;
      percGroupIndex = getPercentageIndex(newSummary);
      summarizedField = findSummarizedField(currentDocument, newSummary);
      secondarySummarizedField = findSecondarySummarizedField(currentDocument, newSummary);
      // Any percentage summary here uses OTHER_PERCENTAGE_TYPE; the row and column kinds are set
      // only in createCrossTabSummaryDefinition.
      SummaryFieldDefinitionBase.SummaryType summaryType = 
                          newSummary.isPercentageSummary() ? 
                          SummaryFieldDefinitionBase.SummaryType.OTHER_PERCENTAGE_TYPE :
                          SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE;
      Command command = EditSummaryCommand.create(currentDocument, 
                                              fo, 
                                              EROMToJRCTypeUtility.convertSummaryOperation(newSummary.getOperation()),
                                              secondarySummarizedField,
                                              newSummary.getOperationParameter(),
                                              percGroupIndex,
                                              newSummary.isSummarizedAcrossHierarchy(),
                                              summaryType,
                                              summarizedField,
                                              true);
      executeCommand(command);
      // the summary is replaced, so every other field object showing the old one shows the new one
      for (Object other : def.getFieldDependencies(Collections.singleton(oldDefinition)))
        if (other instanceof FieldObject && ((FieldObject) other).getFieldDefinition() == oldDefinition)
          executeCommand(EditSummaryCommand.create(currentDocument, (FieldObject) other,
              EROMToJRCTypeUtility.convertSummaryOperation(newSummary.getOperation()), secondarySummarizedField,
              newSummary.getOperationParameter(), percGroupIndex, newSummary.isSummarizedAcrossHierarchy(),
              summaryType, summarizedField, true));
      // the group sorts and the group selection formula on the old summary take the new one
      FieldDefinition newDefinition = fo.getFieldDefinition();
      // Group sort fields that point at the old definition by identity are swapped for the new one
      // with their direction kept, and the sort command runs only if at least one was swapped.
      List<SortField> sortFields = def.getGroupSortFields();
      boolean sortChanged = false;
      for (int i = 0; i < sortFields.size(); i++)
        if (sortFields.get(i).getField() == oldDefinition)
        {
          sortFields.set(i, new SortField(newDefinition, sortFields.get(i).getSortDirection()));
          sortChanged = true;
        }
      if (sortChanged)
        executeCommand(ChangeSortFieldsCommand.createGroupSort(currentDocument, sortFields));
      // Every occurrence of the old summary's formula form in the group selection text is replaced
      // by the new form, keeping the formula's syntax and null treatment. No command runs when the
      // text is null or lacks that form.
      FormulaFieldDefinition groupFilter = def.getGroupSelectionFormula();
      String text = groupFilter.getFormulaText();
      if (text != null && text.contains(oldDefinition.getFormulaForm()))
        executeCommand(ChangeFormulaTextCommand.create(currentDocument, groupFilter,
            text.replace(oldDefinition.getFormulaForm(), newDefinition.getFormulaForm()),
            groupFilter.getFormulaSyntax(), groupFilter.getNullTreatment()));
      // the old summary, now used by nothing, goes: kept, it would turn into a twin of the new one when its
      // summarized field changes type, and the group selection formula, compiled again, would take that twin
      def.invalidateFieldsInUse();
      // Runs right after invalidateFieldsInUse, rebuilding the in-use set from the definition as
      // it now stands.
      def.updateFieldsInUse();
    }
    else
    {
      assert false;
      throw new JRCAdapterSDKException("JRC00001890","",JRCAdapterResources.getFactory(),
                                 "NotImplementedInJRC", -2147217395);
    }
  }

  /**
   * Queues an insert-summary command through doc.addCommand instead of running it through
   * executeCommand. The operation parameter is passed as the group index for a group-name field,
   * and formulaText and logicalFont go through unchanged. The summarized and secondary fields must
   * exist, or FieldNotFound is raised.
   */
  static void insertSummary(ReportDocument doc, 
                            ISummaryField summary,
                            Section section,
                            String formulaText,
                            LogicalFont logicalFont) throws CrystalException
  {
    int groupIndexForGroupNameField = summary.getOperationParameter();
  
    // Try to find the field currently being summarized on.
    FieldDefinition summarizedField = findSummarizedField(doc, summary);
    
    FieldDefinition secondarySummarizedField = findSecondarySummarizedField(doc, summary);
  
    int percentageIndex = getPercentageIndex(summary);
    
    doc.addCommand(
                      InsertSummaryCommand.createSummary(
                                         doc,
                                         section,
                                         summarizedField,
                                         EROMToJRCTypeUtility.convertSummaryOperation(summary.getOperation()),
                                         secondarySummarizedField,
                                         groupIndexForGroupNameField,
                                         percentageIndex,
                                         summary.isPercentageSummary(),
                                         summary.isSummarizedAcrossHierarchy(),
                                         logicalFont,
                                         formulaText)
             );
  }

  /**
   * Resolves the summarized field by its formula form; an unknown field raises FieldNotFound, so
   * this never returns null.
   */
  private static FieldDefinition findSummarizedField(ReportDocument doc,
                                                     ISummaryField summary)
  {
    FieldDefinition summarizedField = 
                  doc.getReportDefinition().getFieldManager().getFieldByName(summary.getSummarizedField().getFormulaForm());
    if (summarizedField == null)
    {
      String[] args = {summary.getSummarizedField().getFormulaForm()};
      throw new GeneralException("JRC00001891","",JRCAdapterResources.getFactory(),
                                 "FieldNotFound", args);
    }
    return summarizedField;
  }
  
  /**
   * Returns null only when the summary has no secondary field; a secondary field that is named but
   * unknown raises FieldNotFound.
   */
  private static FieldDefinition findSecondarySummarizedField(ReportDocument doc,
                                                               ISummaryField summary)
  {
    FieldDefinition secondarySummarizedField = null;
    if (summary.getSecondarySummarizedField() == null)
    {
      return  null;
    }
    else
    {
      secondarySummarizedField = 
                    doc.getReportDefinition().getFieldManager().getFieldByName(summary.getSecondarySummarizedField().getFormulaForm());
      if (secondarySummarizedField == null)
      {
        String[] args = {summary.getSecondarySummarizedField().getFormulaForm()};
        throw new GeneralException("JRC00001892","",JRCAdapterResources.getFactory(),
                                   "FieldNotFound", args);
      }
    } 
    return secondarySummarizedField;
  }
  
  /**
   * A second group with index 2 gives 3, and no second group gives 0.
   */
  private static int getPercentageIndex(ISummaryField summary)
  {
    int percentageGroupIndex = 0;
    IGroup percentageGroup = summary.getSecondGroupForPercentage();
    if (percentageGroup != null)
    {
      percentageGroupIndex = percentageGroup.getGroupIndex() + 1;
    }
    return percentageGroupIndex;
  }

  /**
   * Returns null when the summary's field is not an ISummaryField, which includes null. A
   * percentage summary taken horizontally becomes ROW_PERCENTAGE_TYPE, any other direction becomes
   * COL_PERCENTAGE_TYPE, and non-percentage summaries stay NOT_PERCENTAGE_TYPE.
   */
  static SummaryFieldDefinition createCrossTabSummaryDefinition(
                 CrossTabObject ctab, IFieldManager mgr, ICrossTabSummary summary)
  {
    if (summary.getSummaryField() instanceof ISummaryField == false)
    {
      return null;
    }
    ISummaryField tempSummary = (ISummaryField) summary.getSummaryField();
    SummaryFieldDefinitionBase.SummaryType percentType = SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE;
    if (tempSummary.isPercentageSummary())
    {
      if (summary.getPercentageFrom() == SummarizedFieldDirection.horizontal)
      {
        percentType = SummaryFieldDefinitionBase.SummaryType.ROW_PERCENTAGE_TYPE;
      }
      else
      {
        percentType = SummaryFieldDefinitionBase.SummaryType.COL_PERCENTAGE_TYPE;
      }
    }
    FieldDefinition temp = null;
    // A formula field is matched on its formula form together with its formula text through
    // findFieldByTableAndColumn, and other kinds by name alone. Either lookup returning null
    // raises FieldNotFound.
    if (FieldKind.formulaField.equals(tempSummary.getSummarizedField().getKind()))
    {
      temp = mgr.findFieldByTableAndColumn(
                        tempSummary.getSummarizedField().getFormulaForm(),
                        ((FormulaField) tempSummary.getSummarizedField()).getText());
      
    }
    else
    {
      temp = mgr.getFieldByName(tempSummary.getSummarizedField().getFormulaForm());
    }
    if (temp == null)
    {
      String[] args = {tempSummary.getSummarizedField().getFormulaForm()};
      throw new GeneralException("JRC00001891","",JRCAdapterResources.getFactory(),
                                 "FieldNotFound", args);
    }
    assert temp != null;
    return mgr.createCrossTabSummaryField(
                                          ctab,
                                          temp,
                                          EROMToJRCTypeUtility.convertSummaryOperation(tempSummary.getOperation()),
                                          tempSummary.getSecondarySummarizedField() == null ? null :
                                              mgr.getFieldByName(tempSummary.getSecondarySummarizedField().getFormulaForm()),
                                          tempSummary.getOperationParameter(),
                                          percentType,
                                          getPercentageIndex(tempSummary));
  }

  /**
   * Builds a group summary definition for areaPair. The summarized and secondary fields are looked
   * up by name inline, and the across-hierarchy flag chooses ACROSS_HIERARCHY or NO_HIERARCHY.
   */
  static SummaryFieldDefinition createSummaryDefinition(AreaPair areaPair, IFieldManager mgr, 
                                                               ISummaryField summary)
  {
    return mgr.createHierarchicalSummaryField(
                       areaPair, 
                       mgr.getFieldByName(summary.getSummarizedField().getFormulaForm()),
                       EROMToJRCTypeUtility.convertSummaryOperation(summary.getOperation()),
                       summary.getSecondarySummarizedField() == null ? null :
                         mgr.getFieldByName(summary.getSecondarySummarizedField().getFormulaForm()),
                       summary.getOperationParameter(),
                       summary.isSummarizedAcrossHierarchy() ? 
                                         HierarchicalSummaryType.ACROSS_HIERARCHY :
                                         HierarchicalSummaryType.NO_HIERARCHY,
                       getPercentageIndex(summary),
                       summary.isPercentageSummary());
  }
}
