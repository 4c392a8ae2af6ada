/*
 * Converts the report's group definitions into SDK groups, choosing the kind of group options from
 * the sort direction and from the condition field's base value type. buildGroups makes one new
 * group per group area pair, while buildGroup fills a group the caller supplies; both go through
 * applyGroupOptions. Condition fields and hierarchy parent fields are resolved through the
 * report-info context inherited from the base builder, so it must be set before any group with a
 * condition field is converted. Specified order becomes named value-range filters, and sort and
 * group-name formulas are attached as data condition formulas made by the formula field builder.
 */
package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.dpom.processingplan.ValueRange;
import com.torvevia.reports.dpom.processingplan.ValueRangeList;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.GroupNameFormat;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.sdk.occa.report.data.BooleanGroupOptions;
import com.dranetor.sdk.occa.report.data.DateCondition;
import com.dranetor.sdk.occa.report.data.DateGroupOptions;
import com.dranetor.sdk.occa.report.data.Filters;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.GroupOptions;
import com.dranetor.sdk.occa.report.data.GroupOptionsConditionFormulaType;
import com.dranetor.sdk.occa.report.data.GroupOptionsConditionFormulas;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.HierarchicalOptions;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IDateGroupOptions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IHierarchicalOptions;
import com.dranetor.sdk.occa.report.data.ISpecifiedGroupOptions;
import com.dranetor.sdk.occa.report.data.SpecifiedDateGroupOptions;
import com.dranetor.sdk.occa.report.data.SpecifiedGroupOptions;
import com.dranetor.sdk.occa.report.data.UnspecifiedValuesType;

public class EROMGroupBuilder extends EROMBuilderBase
{
    static EROMGroupBuilder create(final ReportDocument reportDocument)
    {
        return new EROMGroupBuilder(reportDocument);
    }

    private EROMGroupBuilder(final ReportDocument reportDocument)
    {
        super(reportDocument);
    }
    
    /**
     * Groups are added in the order ReportHelper returns the area pairs, and each pair gets its
     * own new Group.
     */
    Groups buildGroups()
    {
        final Groups result = new Groups();
        final IReportDefinition reportDefinition = this.reportDocument.getReportDefinition();
        IGroupOptions groupOptions = null;
        IGroup group = null;
        for (final AreaPair.GroupAreaPair areaPair : ReportHelper.getGroupAreaPairs(reportDefinition))
        {
            group = new Group();
            groupOptions = areaPair.getGroupOptions();
            group = applyGroupOptions(groupOptions, group);
            result.add(group);
        }
        return result;
    }

    /**
     * Fills the caller's group in place and returns that same object.
     */
    IGroup buildGroup(final IGroupOptions groupOptions, 
                      IGroup group)
    {
        group = applyGroupOptions(groupOptions, group);
        return group;
    }
    
    /**
     * Options without a condition field leave the group untouched; otherwise both the resolved
     * condition field and the built options are set on it.
     */
    private IGroup applyGroupOptions(final IGroupOptions groupOptions, 
                                     IGroup group)
    {
        FieldDefinition fieldDefinition = groupOptions.getConditionField();
        if (fieldDefinition != null)
        {
            assert fieldDefinition.isDatabaseField() || fieldDefinition.isSqlExpressionField() ||
            fieldDefinition.isFormulaField();
            final IField conditionField = this.reportInfoContext.findField(fieldDefinition);
            com.dranetor.sdk.occa.report.data.IGroupOptions conditionFieldGroupOptions = null;
            // Specified order takes precedence over the field's type. Otherwise date, time and
            // dateTime fields get date options, boolean fields boolean options and every other type
            // gets plain options.
            if (groupOptions.getSortDirection() == SortDirection.specifiedOrder)
            {
                conditionFieldGroupOptions = buildSpecifiedGroupOptions(groupOptions);
            }
            else
            {
                if (fieldDefinition.getBaseValueType() == ValueType.date ||
                    fieldDefinition.getBaseValueType() == ValueType.time ||
                    fieldDefinition.getBaseValueType() == ValueType.dateTime )
                {
                    conditionFieldGroupOptions = buildDateGroupOptions(groupOptions);
                }
                else if (fieldDefinition.getBaseValueType() == ValueType.bool)
                {
                    final BooleanGroupOptions booleanGroupOptions = new BooleanGroupOptions();
                    booleanGroupOptions.setBooleanCondition(JRCToEROMTypeUtility.convertBooleanCondition(groupOptions.getGroupCondition()));
                    conditionFieldGroupOptions = booleanGroupOptions;
                }
                else
                {
                    conditionFieldGroupOptions = new GroupOptions();
                }  
            }
            // Condition formulas are attached to every kind of options, but hierarchical options
            // only when the report's own group options mark the group as hierarchical.
            conditionFieldGroupOptions.setConditionFormulas(this.buildConditionFormulas(groupOptions));
            if (isGroupHierarchically(groupOptions))
            {
                conditionFieldGroupOptions.setHierarchicalOptions(this.buildHierarchicalOptions(groupOptions));
            }
            group.setConditionField(conditionField);
            group.setOptions(conditionFieldGroupOptions);
        }

        return group;
    }

    /**
     * Date, time and dateTime fields get specified date options that carry the converted date
     * condition; fields of any other type get plain specified options.
     */
    private ISpecifiedGroupOptions buildSpecifiedGroupOptions(final IGroupOptions groupOptions)
    {
        ISpecifiedGroupOptions eromSpecifiedGroupOptions = null;
        DateCondition dateCondition = null;
        FieldDefinition fieldDefinition = groupOptions.getConditionField();
        if (fieldDefinition.getBaseValueType() == ValueType.date ||
            fieldDefinition.getBaseValueType() == ValueType.time ||
            fieldDefinition.getBaseValueType() == ValueType.dateTime )
        {
           eromSpecifiedGroupOptions = new SpecifiedDateGroupOptions();
           dateCondition = JRCToEROMTypeUtility.convertDateCondition(fieldDefinition.getBaseValueType(), groupOptions.getGroupCondition());
           ((SpecifiedDateGroupOptions)eromSpecifiedGroupOptions).setDateCondition(dateCondition);
        }
        else
        {
            eromSpecifiedGroupOptions = new SpecifiedGroupOptions();
        }
        // This is null when the options are not the report's own group options.
        eromSpecifiedGroupOptions.setUnspecifiedValuesName(getNotSpecifiedName(groupOptions)); 
        final ValueRangeList valueRangeList = groupOptions.getValueRanges();
        // Without a value range list, the unspecified values type and the filters stay unset. With
        // one, each range becomes a filter named after the range, with its expression as text, in
        // range order. For example, three ranges give three filters, and an empty expression gives
        // a filter with null text.
        if (valueRangeList != null)
        {
            eromSpecifiedGroupOptions.setUnspecifiedValuesType(UnspecifiedValuesType.from_int(valueRangeList.getUnspecifiedValuesType().intValue()));
            final int valueCount = valueRangeList.getValueRangeCount();
            ValueRange valueRange = null;
            Filters filters = null;
            IFilter filter = null;
            filters = new Filters();
            for (int index = 0; index < valueCount; index++)
            {
                valueRange = valueRangeList.getValueRange(index);
                filter = EROMFormulaFieldBuilder.createFilter(valueRange.getName(), valueRange.getExpression());
                filters.add(filter);
            }
            eromSpecifiedGroupOptions.setSpecifiedValueFilters(filters);
        }
        return eromSpecifiedGroupOptions;
    }

    /**
     * The date condition is converted from both the condition field's base value type and the
     * group condition.
     */
    private IDateGroupOptions buildDateGroupOptions(final IGroupOptions groupOptions)
    {
        DateGroupOptions eromDateGroupOptions = null;
        final DateCondition dateCondition = JRCToEROMTypeUtility.convertDateCondition(groupOptions.getConditionField().getBaseValueType(), 
                                                                                      groupOptions.getGroupCondition());
        eromDateGroupOptions = new DateGroupOptions();
        eromDateGroupOptions.setDateCondition(dateCondition);
        return eromDateGroupOptions;
    }

    /**
     * Called only for hierarchical groups, so the parent ID field always comes from the report's
     * own group options. The indent is set to the group level only when an area pair is attached,
     * and is left unset otherwise.
     */
    private IHierarchicalOptions buildHierarchicalOptions(final IGroupOptions groupOptions)
    {
        final IHierarchicalOptions eromHierarchicalOptions = new HierarchicalOptions();
        eromHierarchicalOptions.setParentIDField(this.reportInfoContext.findField(getParentIDField(groupOptions)));
        if (groupOptions.getGroupAreaPair() != null)
        {
            eromHierarchicalOptions.setGroupIndent(groupOptions.getGroupAreaPair().getGroupLevel());
        }
        return eromHierarchicalOptions;
    }

    /**
     * The sort-order formula is added only when one exists. The group-name formula is added
     * whenever the name format is anything but the condition field, even if no group-name formula
     * is found; createDataConditionFormula then yields an empty formula.
     */
    private GroupOptionsConditionFormulas buildConditionFormulas(final IGroupOptions groupOptions)
    {
        final GroupOptionsConditionFormulas conditionFormulas = new GroupOptionsConditionFormulas();
        if (groupOptions.getFormulaFieldOfType(FormulaType.groupSortOrderFormula) != null)
        {
            final IDataConditionFormula eromConditionFormula = EROMFormulaFieldBuilder.createDataConditionFormula(groupOptions.getFormulaFieldOfType(FormulaType.groupSortOrderFormula));
            conditionFormulas.setFormula(GroupOptionsConditionFormulaType.sortDirection, eromConditionFormula);
        }
        if (groupOptions.getGroupNameFormat() != GroupNameFormat.CONDITION_FIELD)
        {
            final IDataConditionFormula eromConditionFormula = EROMFormulaFieldBuilder.createDataConditionFormula(groupOptions.getFormulaFieldOfType(FormulaType.groupNameFormula));
            conditionFormulas.setFormula(GroupOptionsConditionFormulaType.groupName, eromConditionFormula);
        }       
        return conditionFormulas;
    }

    // The hierarchy, its parent ID field and the name of the unspecified values are kept by the
    // report's own group options only; any other group description has none of them.
    private static boolean isGroupHierarchically(final IGroupOptions groupOptions)
    {
        return (groupOptions instanceof com.dranetor.reports.reportdefinition.GroupOptions)
            && ((com.dranetor.reports.reportdefinition.GroupOptions) groupOptions).isGroupHierarchically();
    }

    /**
     * Null for any other type of group options.
     */
    private static FieldDefinition getParentIDField(final IGroupOptions groupOptions)
    {
        return (groupOptions instanceof com.dranetor.reports.reportdefinition.GroupOptions)
            ? ((com.dranetor.reports.reportdefinition.GroupOptions) groupOptions).getParentField() : null;
    }

    /**
     * Null for any other type of group options, so in that case the unspecified values name is set
     * to null.
     */
    private static String getNotSpecifiedName(final IGroupOptions groupOptions)
    {
        return (groupOptions instanceof com.dranetor.reports.reportdefinition.GroupOptions)
            ? ((com.dranetor.reports.reportdefinition.GroupOptions) groupOptions).getNotSpecifiedName() : null;
    }
}
