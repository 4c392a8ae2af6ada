package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.client.helper.FieldHelper;
import com.dranetor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.DataDefinition;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFieldRangeFilterItem;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IFilterItem;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ISummaryFieldController;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKResultFieldException;
import com.dranetor.sdk.occa.report.lib.ReportSDKSummaryFieldException;

import java.util.Locale;

/**
 * This class is used for manipulating summary fields in a report document.
 * Summary fields are a special type of result field; additions, changes and removals
 * go through the result field controller of the data definition.
 */

public class SummaryFieldController implements ISummaryFieldController
{
    private DataDefController dataDefController = null;
    private Locale locale = null;

    /**
     * The locale is read once here and used for every error message. Later locale changes on the
     * data definition controller are not picked up.
     */
    SummaryFieldController(DataDefController dataDefController)
    {
        this.dataDefController = dataDefController;
        locale = this.dataDefController.getLocale();
    }

    /**
     *  Adds a new summary field to the summary fields collection.<br>
     *  @param index index of the summary field after the added field.
     *  @param summaryField the summary definition
     */
    public int add(int index, ISummaryField summaryField)
      throws ReportSDKException
    {
        // Adding checks editability, while modify and remove check modifiability.
        dataDefController.checkDesignRights();
        int countSummaryFields = this.dataDefController.getDataDefinition().getSummaryFields().size();
        int indexSummaryField = -1;
        // Summary positions differ from result-field positions, so a valid summary index is mapped
        // first. With result fields [A, S0, B, S1], index 1 maps to result index 3. Any index
        // outside 0 to count-1, negatives included, passes -1.
        if ( index >=0 && index < countSummaryFields )
            indexSummaryField = toResultIndex(index);
        //use result field controller to add summary field, but a summary field index is then returned
        int newFieldIndex = this.dataDefController.getResultFieldController().add(indexSummaryField, summaryField);
        // The result field controller returns a result-field index.
        IField field = this.dataDefController.getDataDefinition().getResultFields().getField(newFieldIndex);
        // The caller gets the new field's position among the summary fields, not among the result
        // fields.
        return this.dataDefController.getDataDefinition().getSummaryFields().findIndexOf(field);
    }

    /**
     *  Returns true if the specified summary field can be edited.<br>
     *  <br>
     *  This method requires the following parameter.
     *  @param summaryField the summary field object
     *  @return true if this summary field object can be edited
     */
    public boolean canEditSummaryField(ISummaryField summaryField)
    {
        try
        {
            // Group existence is part of this check. Any ReportSDKException, from any step, is
            // reported as false.
            validateField(summaryField,true);
            return true;
        }
        catch (ReportSDKException e)
        {
            return false;
        }
    }
    /**
     *  Returns true if summary operations can be applied to the specified field.<br>
     *  <br>
     *  This method requires the following parameter.
     *  @param  field the specified field type
     *  @return true if a summary operation can be applied to this field type
     */
    public boolean canSummarizeOn(IField field)
      throws ReportSDKException
    {
        boolean result = false;
        // Summarizable fields follow the same rule as groupable fields. A null field is never
        // summarizable.
        if ( field != null )
            result = GroupController.canGroupOn(field);

        return result;
    }

    /**
     * The checks run in a fixed order: primary field, secondary field, operation code, numeric
     * type, then the operation parameter. The first failing check decides which message is
     * reported.
     */
    void validateSummary(IField summarized,
                                       IField secondarySummarized,
                                       SummaryOperation operation,
                                       int summaryOperationParameter )
      throws ReportSDKException
    {
        if ( summarized == null
          || !canSummarizeOn(summarized) )
        {
            ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213304,
                                               SDKResourceManager.getString("Error_InvalidSummarizedField",locale));
        }

        // Only operations 10, 11 and 12 require a secondary field, and it must be summarizable and
        // numeric. For other operations the secondary field is not checked here.
        if ( operation.value() == 10
          || operation.value() == 11
          || operation.value() == 12 )
        {
            if ( secondarySummarized == null
              || !canSummarizeOn(secondarySummarized) )
            {
                ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213304,
                                                   SDKResourceManager.getString("Error_InvalidSecondarySummarizedField",locale));

            }
            if ( !FieldHelper.isNumericType(secondarySummarized.getType()) )
            {
                ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213304,
                                                   SDKResourceManager.getString("Error_InvalidSecondarySummarizedField",locale));
            }
        }

        boolean numericOnly = false;
        // Every accepted operation code must appear in one of these two lists. A code in neither
        // list falls to the default and is rejected, so a new operation needs an entry here.
        switch (operation.value())
        {

        case 0:
        case 1:
        case 2:
        case 3:
        case 7:
        case 8:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
            numericOnly =true;
            break;
        case 4:
        case 5:
        case 6:
        case 9:
        case 15:
        case 16:
        case 17:
        case 18:
            numericOnly = false;
            break;
        default:
            ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213304,
                                               SDKResourceManager.getString("Error_InvalidSummaryOperation",locale));
        }

        FieldValueType fieldType = summarized.getType();

        // check summarized field type
        if ( numericOnly && !FieldHelper.isNumericType(fieldType) )
        {
            ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213304,
                                               SDKResourceManager.getString("Error_InvalidSummaryOperationNumericOnly",locale));
        }

        // check summary operation parameter for Pth summary (must be greater than 0 and smaller than 101)
        if ( ( operation.value() == 15 ||
               operation.value() == 16 ||
               operation.value() == 18 ) &&
             ( summaryOperationParameter <= 0 || summaryOperationParameter > 100 ) )
        {
            ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213304,
                                               SDKResourceManager.getString("Error_InvalidSummaryOperationParameterNth",locale));
        }

        // check summary operation parameter for percentile (must be from the interval <0;100>)
        if ( operation.value() == 14 &&
             ( summaryOperationParameter < 0 || summaryOperationParameter > 100 ) )
        {
            ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213304,
                                               SDKResourceManager.getString("Error_InvalidSummaryOperationParameterPercentile",locale));
        }
    }

    /**
     * With checkGroup false, the existence checks for both the group and the second percentage
     * group are skipped.
     */
    void validateField(ISummaryField summaryField,boolean checkGroup)
      throws ReportSDKException
    {
        IField summarized = summaryField.getSummarizedField();
        IField secondarySummarized = summaryField.getSecondarySummarizedField();
        // Both summarized fields must already exist in the data definition before the operation
        // rules are applied.
        if(dataDefController.findMatchingField(summarized) == null )
            ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213304,
                                                  SDKResourceManager.getString("Error_SummarizedFieldNotFound",locale));

        if( secondarySummarized != null )
        {
            if ( dataDefController.findMatchingField(secondarySummarized) == null )
            {
                ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213304,
                                                      SDKResourceManager.getString("Error_SummarizedFieldNotFound",locale));
            }
        }
        validateSummary(summarized, secondarySummarized, summaryField.getOperation(),summaryField.getOperationParameter());

        //check percentage and hierarchy
        if ( summaryField.isPercentageSummary() && !allowPercentageSummary(summaryField) )
            ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213304,
                                                  SDKResourceManager.getString("Error_InvalidSummaryFieldPercentage",locale));
        if ( summaryField.isSummarizedAcrossHierarchy() && !allowSummaryAcrossHierarchy(summaryField))
            ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213304,
                                                  SDKResourceManager.getString("Error_InvalidSummarizedAcrossHierarchy",locale));

        // Both callers shown pass true.
        if ( checkGroup )
        {

            //check group
            IGroup group = summaryField.getGroup();
            if(group != null)
            {
                if ( dataDefController.findMatchingGroup(group) == null )
                    ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213304,
                                                          SDKResourceManager.getString("Error_InvalidSummaryFieldGroupNotExists",locale));
            }

            if ( summaryField.getSecondGroupForPercentage() != null )
            {
                if ( dataDefController.findMatchingGroup(summaryField.getSecondGroupForPercentage()) == null )
                    ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213304,
                                                          SDKResourceManager.getString("Error_InvalidSummaryFieldGroupNotExists",locale));
            }
        }
    }
    /**
     *  Returns true if the percentage is allowed.<br>
     *  <br>
     *  This method requires the following parameter.
     *  @param  summaryField the summary field to check for percentage
     *  @return true if percentage summary is allowed for this field
     */
    public boolean allowPercentageSummary(ISummaryField summaryField)
    {
        // A null summary, a null summarized field or a null operation is never allowed a
        // percentage.
        if ( summaryField == null )
            return false;

        SummaryOperation operation = summaryField.getOperation();
        IField summarized = summaryField.getSummarizedField();

        if ( summarized == null || operation == null )
            return false;

        // Numeric fields allow percentages for operations 0, 1, 4, 5, 6 and 9. All other field
        // types allow them only for 6 and 9.
        if ( FieldHelper.isNumericType(summarized.getType()) )
        {
            if (!(operation.value() == 1 ||
                  operation.value() == 0 ||
                  operation.value() == 6 ||
                  operation.value() == 9 ||
                  operation.value() == 5 ||
                  operation.value() == 4 ))
                return false;
        }
        else
        {
            if ( !( operation.value() == 6 ||
                operation.value() == 9 ) )
                return false;
        }
        return true;
    }
    /**
     *  Returns true if the group of the specified summary field is sorted hierarchically.<br>
     *  <br>
     *  @param summaryField the summary field to check
     *
     *  @return true if hierarchy summary is allowed for this field
     */
    public boolean allowSummaryAcrossHierarchy(ISummaryField summaryField)
    {
        if ( summaryField == null )
            return false;

        IGroup group = summaryField.getGroup();
        // A summary without a group, or whose group is not sorted hierarchically, cannot summarize
        // across the hierarchy.
        if ( group == null || !group.getOptions().isSortedHierarchically() )
            return false;

        return true;
    }
    /**
     * Returns the first summary at or after startPos whose primary or secondary summarized field
     * equals field, or -1. Pass the previous hit plus one to continue scanning.
     */
    int findResultIndexByField(int startPos, IField field)
    {
        //search for summarized operation on specified field
        Fields fields = dataDefController.dataDefinition.getResultFields();
        int count = fields.size();
        for ( int i = startPos; i < count; i++)
        {
            IField field1 = fields.getField(i);
            if ( field1 instanceof ISummaryField )
            {
                if ( summarizesField(field, (ISummaryField)field1) )
                    return i;
            }
        }

        return -1;
    }
    /**
     * A match on either summarized field counts. A null field or a null summary never matches.
     */
    boolean summarizesField(IField field, ISummaryField summaryField)
    {
        if ( field == null || summaryField == null )
            return false;

        //match main summarized field
        IField field2 = summaryField.getSummarizedField();
        if ( field2 != null && DataDefinitionHelper.areEqualFields(field, field2) )
            return true;

        //match second summarized field
        field2 = summaryField.getSecondarySummarizedField();
        if ( field2 != null && DataDefinitionHelper.areEqualFields(field, field2) )
            return true;

        return false;
    }
    /**
     *  Searches for summary field on group.<br>
     *  <br>
     *  @param startPos start position
     *  @param group the group to use in lookup.
     *  @return  index of summary field in collection or -1 if not found
     */
    int findResultIndexByGroup(int startPos, IGroup group)
    {
        Fields fields = this.dataDefController.dataDefinition.getResultFields();
        int count = fields.size();
        for ( int i = startPos; i < count; i++)
        {
            IField field = fields.getField(i);
            if (field instanceof ISummaryField)
            {
                IGroup group1 = ((ISummaryField)field).getGroup();
                IGroup group2 = ((ISummaryField)field).getSecondGroupForPercentage();
                // A null group matches any summary with either group null. So a summary with a
                // primary group but no second percentage group still matches a null lookup.
                if ( ( group1 == null && group == null )
                    || ( group2 == null && group == null )
                    || ( group1 != null && DataDefinitionHelper.areEqualGroups(group1, group) )
                    || ( group2 != null && DataDefinitionHelper.areEqualGroups(group2, group) ) )
                    return i;
            }
        }
        return -1;
    }
    /**
     * Maps a summary-field position to its result-field position. A negative position or a missing
     * summary throws. A summary absent from the result fields yields -1 without throwing.
     */
    int toResultIndex(int pos) throws ReportSDKException
    {
        ISummaryField summaryField = null;
        if ( pos >= 0 )
            summaryField = (ISummaryField)this.dataDefController.getDataDefinition().getSummaryFields().getField(pos);
        if ( summaryField == null )
            ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213310,
                                               SDKResourceManager.getString("Error_FieldNotFound",locale));

        return dataDefController.getResultFieldController().indexOfField((IField)summaryField);
    }
    /**
     * Unlike toResultIndex, this throws when the field is not among the result fields, so callers
     * never receive -1.
     */
    int findResultIndex(ISummaryField field)
      throws ReportSDKException
    {
    	// Find summary field in list.
        int index = -1;
        index  = dataDefController.getResultFieldController().indexOfField((IField)field);
        if( index < 0 )
        {
            ReportSDKResultFieldException.throwReportSDKResultFieldException(-2147213310,
                                                 SDKResourceManager.getString("Error_ResultFieldNotFound",locale));
        }
        return index;

    }
    /**
     *  Modifies a summary field in the summary fields collection.<br>
     *  <br>
     *  This method requires the following parameter.
     *  @param  index the index number for the summarized field to modify
     *  @param summaryField the summary field object
     */
    public void modifySummaryField(int index, ISummaryField summaryField)
      throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        // index is a summary-field position. It is mapped before replacement, which works on
        // result-field positions.
        int number = toResultIndex(index);
        replaceSummaryField(number, summaryField);
    }
    /**
     *  Modifies a summary field in the summary fields collection.<br>
     *  <br>
     *  This method requires the following parameter.
     *  @param oldSummaryField the old summary field object
     *  @param summaryField the summary field object
     */
    public void modifySummaryField(ISummaryField oldSummaryField, ISummaryField summaryField)
      throws ReportSDKException
    {
    	dataDefController.checkDesignRights();
        int pos = findResultIndex(oldSummaryField);
        replaceSummaryField(pos, summaryField);
    }
    private void replaceSummaryField(int pos, ISummaryField newSummaryField)
      throws ReportSDKException
    {
        if ( pos < 0 )
        {
            ReportSDKResultFieldException.throwReportSDKResultFieldException(-2147213310,
                                                 SDKResourceManager.getString("Error_ResultFieldNotFound",locale));
        }
        IField oldField = dataDefController.getResultFieldController().fieldAt(pos);
        // The field at pos must already be a summary, and the replacement must be non-null.
        if(!(oldField instanceof ISummaryField) || newSummaryField == null)
        {
            ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213304,
                                                   SDKResourceManager.getString("Error_InvalidSummaryFieldNotSummaryField",locale));
        }

        //check if the new summary field already exists
        if( dataDefController.getResultFieldController().indexOfField((IField)newSummaryField) >= 0 )
            ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213307,
                                                   SDKResourceManager.getString("Error_SummaryFieldExist",locale));

        //check if new field and old field are the same
        if (CloneUtil.equalContent(oldField,newSummaryField))
            return;


        //validate new field
        validateField(newSummaryField,true);

        //disable group field modification
        IGroup oldGroup = ((ISummaryField)oldField).getGroup();
        IClone newGroup = newSummaryField.getGroup();

        // The group may not change. The check passes only when both groups are null, or when the
        // new group is non-null and has the old group's content. For example, old group G and new
        // group null is rejected.
        if ( (newGroup != null || oldGroup != null) && ( newGroup == null || !newGroup.hasContent(oldGroup) ) )
        {
            ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213304,
                                                   SDKResourceManager.getString("Error_ChangeSummaryFieldGroup",locale));
        }

        //add command to replace the summary field
        ModifyResultFieldOperation command = new ModifyResultFieldOperation();
        command.setController(dataDefController);
        command.setModifyInfo(pos, newSummaryField);
        // The replacement goes through the undoable operation rather than editing the result
        // fields directly.
        dataDefController.recordAction(command, false);
    }

    /**
     * Points every dependent group filter and group sort at the new field, firing a change event for
     * each, then rewrites field references in the report definition.
     */
    void updateGroupDependencies(ISummaryField oldField, ISummaryField newField)
      throws ReportSDKException
    {
        //update all group filters
        int pos = dataDefController.getGroupFilterController().findFieldIndex(FilterType.group, 0, oldField);
        // Each search resumes at pos+1, so every matching filter is reported once. Filters are
        // matched on the old field.
        while (pos >= 0)
        {
            IFilterItem item = dataDefController.getGroupFilterController().getFilterItem(FilterType.group, pos);
            ((IFieldRangeFilterItem)item).setRangeField(newField);
            dataDefController.dispatchEvent(ControllerEventType.MODIFIED, new DataDefControllerEvent(dataDefController, ActionKind.KIND_4, pos, 0, item));
            pos = dataDefController.getGroupFilterController().findFieldIndex(FilterType.group, pos+1, oldField);
        }
        // a group filter written as text names the summary by its formula form, as the server's formula does
        IFilter groupFilter = dataDefController.getDataDefinition().getGroupFilter();
        if (groupFilter != null && groupFilter.getFreeEditingText() != null)
            groupFilter.setFreeEditingText(groupFilter.getFreeEditingText().replace(oldField.getFormulaForm(), newField.getFormulaForm()));

        //update all group sort
        pos = dataDefController.getGroupSortController().indexOfSortOrConditionField(0, newField, true); //old field will be different
        while (pos >= 0)
        {
            ISort sort = dataDefController.getGroupSortController().getSortOfGroup(pos);
            if (sort.getSortField() != null && sort.getSortField().getFormulaForm().equalsIgnoreCase(oldField.getFormulaForm()))
                sort.setSortField((IField)newField.clone(true));
            dataDefController.dispatchEvent(ControllerEventType.MODIFIED, new DataDefControllerEvent(dataDefController, ActionKind.KIND_13, pos, 0, dataDefController.getGroupSortController().getSortOfGroup(pos)));
            pos = dataDefController.getGroupSortController().indexOfSortOrConditionField(pos+1, newField, true);
        }
        ((DataDefinition)dataDefController.getDataDefinition()).rebuildSortCollection();

        //update field references in the report definition
        ReportDefController reportController = dataDefController.getReportDefController();
        // References are rewritten only when the report definition has content.
        if ( !reportController.isAreaEmpty() )
            reportController.replaceFieldReferences(oldField, newField);
    }

    /**
     *  Removes a summary field from the field collection based on the specified summary field index
     *  number.<br>
     *  <br>
     *  This method requires the following parameter.
     *  @param  index the index number for the summary field to remove
     */
    public void remove(int index)
      throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        int number = toResultIndex(index);
        // Still needed: toResultIndex returns -1, without throwing, when the summary is not among
        // the result fields.
        if( number < 0 )
        {
           ReportSDKException.throwReportSDKException(-2147213310,
                                            SDKResourceManager.getString("Error_FieldNotFound",locale));
        }
        //add command to remove the summary field
        dataDefController.getResultFieldController().removeAt(number);
    }
    /**
     *  Removes a summary field from the field collection based on the specified summary field.<br>
     *  <br>
     *  The summary field is used as input parameter.
     *
     *  @param summaryField the summary field to remove
     */
    public void remove(ISummaryField summaryField)
      throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        int number = findResultIndex(summaryField);
        if( number < 0 )
        {
           ReportSDKException.throwReportSDKException(-2147213310,
                                            SDKResourceManager.getString("Error_FieldNotFound",this.locale));
        }
        //add command to remove the summary field
        dataDefController.getResultFieldController().removeAt(number);
    }
}
