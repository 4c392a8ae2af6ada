/*
 * Snapshot of a group's options in which fields are held as FieldIDs and formulas as
 * FormulaDescriptions, not as live definitions. The constructor copies the values of an
 * IGroupOptions into these fields. Getters that return field definitions resolve the stored IDs
 * through the report's field manager on each call. Setters either overwrite a stored value or
 * reduce a given definition to its ID or description. The value ranges go through setValueRanges,
 * while the index pairs given to setSortRanges are stored as given.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.collection.IntegerPairArray;

/**
 * Description of a group's options that refers to fields by their IDs.
 */
public final class GroupOptionsDescription extends GroupOptionsBase
{
    private int condition;
    private SortDirection sortDirection;
    private FieldID parentIdFieldId;
    private FieldID instanceId;
    private IGroupOptions.ValueRangeList valueRangeList;
    private FormulaDescription groupOrderFormula;
    private FormulaDescription groupSortOrderFormula;
    private FormulaDescription groupNameFormula;
    private String notSpecifiedName;
    private boolean suppressOthers;
    private boolean showLastDateInPeriod;
    private boolean suppressRowColTotals;
    private boolean suppressRowColLabels;
    private boolean groupHierarchically;
    private GroupNameFormat groupNameFormat;
    private TopNGroupInfoDescription topNGroupInfo;

    private IReportDefinition reportDefinition;
    /**
     * Null when the options had no group field; getGroupField resolves it on every call.
     */
    private FieldID conditionFieldId;
    private AreaPair.GroupAreaPair groupAreaPair;
    private GroupNameFieldID groupNameFieldId;
    private GroupType groupType;
    private int groupN;
    private IntegerPairArray crosstabDirectionIndexPairs;

    /**
     * The report's field manager, cast to FieldDefinitionArchiver. Every getter that turns a
     * stored ID or formula name back into a definition goes through it.
     */
    private FieldDefinitionArchiver fieldManager;

    public GroupOptionsDescription(IGroupOptions groupOptions)
    {
        // Set first because getReportDefinition is used further down to reach the field manager.
        reportDefinition = groupOptions.getReportDefinition();
        groupType = groupOptions.getGroupType();
        groupN = groupOptions.getGroupIndex();
        // Only a present group field yields an ID; otherwise conditionFieldId stays null.
        if (groupOptions.getGroupField() != null)
        {
            conditionFieldId = groupOptions.getGroupField().getFieldID();
        }
        condition = groupOptions.getGroupFieldKind();
        sortDirection = groupOptions.getSortDirectionForTopN();
        setValueRanges(groupOptions.getValueRangeList());
        notSpecifiedName = groupOptions.getGroupNameText();
        // The top N info is wrapped in its own description, built against the report's field
        // manager.
        topNGroupInfo = new TopNGroupInfoDescription (
            groupOptions.getTopNInfo(),
            groupOptions.getReportDefinition().getFieldManager());
        // The cast relies on the group name field's ID being a GroupNameFieldID, which
        // GroupNameFieldDefinition.getFieldID returns.
        groupNameFieldId = (groupOptions.getGroupNameField() == null)
            ? null
            : (GroupNameFieldID) groupOptions.getGroupNameField().getFieldID();
        fieldManager = (FieldDefinitionArchiver) getReportDefinition()
                .getFieldManager();
        groupOrderFormula = groupOptions.getConditionFormula();
        groupNameFormula = groupOptions.getGroupNameFormula();
        groupAreaPair = groupOptions.getGroupAreaPair();
        groupOrderFormula = groupOptions.getConditionFormula();
        groupNameFormat = groupOptions.getGroupNameFormat();
        showLastDateInPeriod = groupOptions.isKeepTogether();
        suppressRowColTotals = groupOptions.isRepeatHeader();
        suppressRowColLabels = groupOptions.isSortAscending();
        suppressOthers = groupOptions.isCustomized();

        groupHierarchically = groupOptions.isDrillDown();
        // The drill and secondary fields are kept only as IDs, each null when the options have
        // none.
        parentIdFieldId = (groupOptions.getDrillField() == null) ? null
            : groupOptions.getDrillField().getFieldID();
        instanceId = (groupOptions.getSecondaryField() == null) ? null
            : groupOptions.getSecondaryField().getFieldID();
        crosstabDirectionIndexPairs = new IntegerPairArray(
            groupOptions.getIndexPairs());
        // the sort formula is only copied when a conditional sort field is present
        groupSortOrderFormula = (groupOptions.getConditionalSortField() == null)
            ? null
            : groupOptions.getSortFormula();
    }

    @Override
    public String toString()
    {
        // Lists the stored values for logging.
        StringBuilder result = new StringBuilder();
        result.append("GroupOptioinsDescription:");
        result.append("<conditionField=" + conditionFieldId + ">");
        result.append("<condition=" + condition + ">");
        result.append("<sortDirection=" + sortDirection + ">");
        result.append("<valueRangeList=" + valueRangeList + ">");
        result.append("<notSpecifiedName=" + notSpecifiedName + ">");
        result.append("<topNGroupInfo=" + topNGroupInfo + ">");
        result.append("<groupNameFieldDefinition=" + groupNameFieldId + ">");
        result.append("<groupOrderFormulaFieldDescription=" + groupOrderFormula
                + ">");
        result
                .append("<groupNameFormulaDescription=" + groupNameFormula + ">");
        result.append("<groupNameFormat=" + groupNameFormat + ">");
        result.append("<groupSortOrderFormula=" + groupSortOrderFormula + ">");
        // A missing area pair prints as null, so toString works without one.
        AreaPairCode areaPair = (groupAreaPair == null) ? null
            : groupAreaPair.getAreaPairCode();
        result.append("<groupAreaPair=" + areaPair + ">");
        result.append("<showLastDateInPeriod=" + showLastDateInPeriod + ">");
        result.append("<suppressRowColLabels=" + suppressRowColLabels + ">");
        result.append("<groupHierarchically=" + groupHierarchically + ">");
        result.append("<suppressOthers=" + suppressOthers + ">");
        result.append("<parentIDField=" + parentIdFieldId + ">");
        result.append("<suppressRowColTotals=" + suppressRowColTotals + ">");
        result.append("<instanceID=" + instanceId + ">");
        result.append("<groupType=" + groupType + ">");
        result.append("<reportDefinition=" + reportDefinition + ">");
        result.append("<groupN=" + groupN + ">");
        result.append("<crosstabDirectionIndexPairs="
                + crosstabDirectionIndexPairs + ">");
        return result.toString();
    }

    @Override
    public FieldDefinition getGroupField()
    {
        // Looked up on every call, so the result reflects whatever the field manager currently
        // holds for this ID.
        return fieldManager.getFieldByID(conditionFieldId);
    }

    @Override
    public int getGroupFieldKind()
    {
        return condition;
    }

    @Override
    public SortDirection getEffectiveSortDirection()
    {
        // The effective direction is the stored direction with no further adjustment.
        return getSortDirection();
    }

    @Override
    public SortDirection getSortDirection()
    {
        return sortDirection;
    }

    @Override
    public IGroupOptions.ValueRangeList getValueRangeList()
    {
        return valueRangeList;
    }

    @Override
    public String getGroupNameText()
    {
        return notSpecifiedName;
    }

    @Override
    public GroupNameFieldDefinition getGroupNameField()
    {
        // Looked up by the stored ID and cast back to GroupNameFieldDefinition.
        return (GroupNameFieldDefinition) fieldManager.getFieldByID(
            groupNameFieldId);
    }

    @Override
    public FormulaDescription getConditionFormula()
    {
        return groupOrderFormula;
    }

    @Override
    public FormulaDescription getGroupNameFormula()
    {
        return groupNameFormula;
    }

    @Override
    public GroupNameFormat getGroupNameFormat()
    {
        return groupNameFormat;
    }

    @Override
    public AreaPair.GroupAreaPair getGroupAreaPair()
    {
        return groupAreaPair;
    }

    @Override
    public boolean isKeepTogether()
    {
        return showLastDateInPeriod;
    }

    @Override
    public boolean isRepeatHeader()
    {
        return suppressRowColTotals;
    }

    @Override
    public boolean isSortAscending()
    {
        return suppressRowColLabels;
    }

    @Override
    public boolean isCustomized()
    {
        return suppressOthers;
    }

    @Override
    public boolean isDrillDown()
    {
        return groupHierarchically;
    }

    @Override
    public FieldDefinition getDrillField()
    {
        return fieldManager.getFieldByID(parentIdFieldId);
    }

    @Override
    public FieldDefinition getSecondaryField()
    {
        return fieldManager.getFieldByID(instanceId);
    }

    @Override
    public GroupType getGroupType()
    {
        return groupType;
    }

    @Override
    public IReportDefinition getReportDefinition()
    {
        return reportDefinition;
    }

    @Override
    public int getGroupIndex()
    {
        return groupN;
    }

    @Override
    public IntegerPairArray getIndexPairs()
    {
        return crosstabDirectionIndexPairs;
    }

    @Override
    public ITopNGroupInfo getTopNInfo()
    {
        return topNGroupInfo;
    }

    //
    // Setters
    //
    @Override
    public void setSortOrder(int group)
    {
        this.condition = group;
    }

    @Override
    public void setGroupField(FieldDefinition conditionField)
    {
        // A null field clears the stored ID.
        conditionFieldId = conditionField == null
            ? null
            : conditionField.getFieldID();
    }

    @Override
    public void setSortRanges(IntegerPairArray indexPairs)
    {
        this.crosstabDirectionIndexPairs = indexPairs;
    }

    @Override
    public void setSortDirection(SortDirection sortDirection)
    {
        // Direction changes go through setGroupSortDirection; this setter always throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setGroupSortDirection(SortDirection sortDir)
    {
        sortDirection = sortDir;
    }

    @Override
    public void setKeepInOrder(boolean inOrder)
    {
        this.groupHierarchically = inOrder;
        this.instanceId = conditionFieldId;
    }

    @Override
    public void setTopNCount(int number)
    {
        this.groupN = number;
    }

    @Override
    public void setNameFormat(GroupNameFormat nameFormat)
    {
        this.groupNameFormat = nameFormat;
    }

    @Override
    public void setSortFormula(
            ConditionalGroupSortFormulaFieldDefinition formula)
    {
        // formula must not be null. Only its name, source, syntax and null treatment are kept, as a
        // description.
        groupSortOrderFormula = new FormulaDescription(
            formula.getName(),
            formula.getFormulaText(),
            formula.getSyntax(),
            formula.getNullTreatment());
    }

    @Override
    public void setConditionDescription(FormulaDescription formulaDescription)
    {
        // The description is stored as given and replaces the one that getSortFormula returns and
        // getConditionalSortField looks up by name.
        groupSortOrderFormula = formulaDescription;
    }

    @Override
    public void setGroupType(GroupType groupType)
    {
        this.groupType = groupType;
    }

    @Override
    public void setGroupName(String name)
    {
        this.notSpecifiedName = name;
    }

    @Override
    public void setCustomSort(boolean customSort)
    {
        this.showLastDateInPeriod = customSort;
    }

    @Override
    public void setKeepTogether(boolean ascending)
    {
        this.suppressOthers = ascending;
    }

    @Override
    public void setRepeatHeader(boolean repeatHeader)
    {
        this.suppressRowColLabels = repeatHeader;
    }

    public void setSuppressRowColTotals(boolean suppressTotals)
    {
        this.suppressRowColTotals = suppressTotals;
    }

    @Override
    public void setTopNInfo(ITopNGroupInfo topNInfo)
    {
        // A new description is built against the report's field manager, as in the constructor.
        this.topNGroupInfo =  new  TopNGroupInfoDescription(
            topNInfo,
            getReportDefinition().getFieldManager());
    }

    @Override
    public void setCondition(FormulaFieldDefinition condition)
    {
        // Only the name, text, syntax and null treatment are kept; a null condition throws
        // NullPointerException.
        this.groupOrderFormula = new FormulaDescription(
            condition.getName(),
            condition.getFormulaText(),
            condition.getSyntax(),
            condition.getNullTreatment());
    }

    @Override
    public void setSortFormulaField(FormulaFieldDefinition conditionFormula)
    {
        this.groupNameFormula = new FormulaDescription(
            conditionFormula.getName(),
            conditionFormula.getFormulaText(),
            conditionFormula.getSyntax(),
            conditionFormula.getNullTreatment());
    }

    void setGroupNameFieldId(GroupNameFieldDefinition groupNameField)
    {
        // The ID is rebuilt from the field's group type and number, the same values the field's
        // own getFieldID uses.
        groupNameFieldId = (groupNameField == null) ? null
            : GroupNameFieldID.create(
                groupNameField.getGroupType(),
                groupNameField.getGroupNum());
    }

    @Override
    public void setSortDescription(FormulaDescription formulaDescription)
    {
        // The description is stored as given and becomes what getConditionFormula returns.
        this.groupOrderFormula = formulaDescription;
    }

    @Override
    public void setHeaderDescription(FormulaDescription formulaDescription)
    {
        // The description is stored as given and becomes what getGroupNameFormula returns.
        this.groupNameFormula = formulaDescription;
    }

    /**
     * @param valueRanges The valueRanges to set; a copy is kept.
     */
    @Override
    public void setValueRanges(IGroupOptions.ValueRangeList valueRanges)
    {
        // A null list clears the stored ranges instead of building a new list.
        if (valueRanges == null)
        {
            valueRangeList = null;
        }
        else
        {
            valueRangeList = new IGroupOptions.ValueRangeList(valueRanges);
        }
    }

    @Override
    public void setSortField(FieldDefinition field)
    {
        this.parentIdFieldId = field == null ? null : field.getFieldID();
    }

    public void setInstanceId(FieldDefinition instanceField)
    {
        // Kept as an ID that getSecondaryField resolves; null clears it.
        this.instanceId = instanceField == null
            ? null
            : instanceField.getFieldID();
    }

    @Override
    public FormulaDescription getSortFormula()
    {
        return groupSortOrderFormula;
    }

    @Override
    public ConditionalGroupSortFormulaFieldDefinition getConditionalSortFieldAlt()
    {
        // Taken from the top N description; null only when no such description is held.
        if (topNGroupInfo != null)
        {
            return topNGroupInfo.getSortField();
        }
        else
        {
            return null;
        }
    }
    
    /** Returns group sort formula field
     */
    @Override
    public final ConditionalGroupSortFormulaFieldDefinition getConditionalSortField()
    {        
       if (groupSortOrderFormula != null)
       {
           // Looks up the formula field by the stored name and casts it to the conditional sort
           // type. It then overwrites that field's text, syntax and null treatment with the stored
           // description before returning it. Each call therefore rewrites that shared definition.
           ConditionalGroupSortFormulaFieldDefinition result = (ConditionalGroupSortFormulaFieldDefinition) fieldManager.getFormulaFieldByName(groupSortOrderFormula.name);
           result.setFormulaText(groupSortOrderFormula.formulaText,groupSortOrderFormula.syntax);
           result.initNullTreatment(groupSortOrderFormula.nullTreatment);
           return result;
       }
       
       return null;
    }
}
