/*
 * Works out the value that names a group for a row. fetch collects the distinct value, the
 * hierarchy value and the group-name formula value from the row, evaluating the formula when the
 * row has no stored value for it. resolveGroupName then picks one of three results: the top-N
 * label, the formula value when the formula does not use the group name, or the result of
 * resolveValue. fetchOrDefault skips the formula and goes straight to resolveValue. Under
 * specified-order sorting, resolveValue decodes the distinct value as a number that selects either
 * an unspecified-values option or a named value range.
 */
package com.dranetor.reports.totaller;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.IGroupNameField;
import com.torvevia.reports.dpom.IGroupOptions;
import com.torvevia.reports.dpom.processingplan.ValueRangeList;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.priterio.sdk.enums.UnspecifiedValuesType;

public final class FetchGroupNameHelper {
    private FetchGroupNameHelper() {
    }

    public static final FormulaValue fetch(IRow dataRow, IGroupOptions group, boolean topNGroup) throws FieldFetchException {
        IField distinctField = group.getDistinctField();
        IField hierarchyField = group.getHierarchyField();
        IGroupNameField usedToNameGroupField = group.getGroupNameField();
        IFormulaField groupNameFormulaField = usedToNameGroupField == null ? null : usedToNameGroupField.getFormulaField();
        CrystalValue formulaValue = null;
        if (groupNameFormulaField != null) {
            formulaValue = dataRow.getValue(groupNameFormulaField);
            // When the row holds no value for the formula and the row is a FormulaContext, a
            // non-deferred formula is evaluated against it. A deferred formula leaves the value
            // null.
            if (null == formulaValue && (dataRow instanceof FormulaContext) && (groupNameFormulaField instanceof IFormulaField)) {
                IFormulaField modernFormulaField = groupNameFormulaField;
                if (!modernFormulaField.isDeferred()) {
                    try {
                        formulaValue = groupNameFormulaField.evaluate((FormulaContext) dataRow);
                    } catch (FormulaException ex) {
                        // Evaluation errors are wrapped so callers only handle
                        // FieldFetchException.
                        throw new FieldFetchException("JRC00004072", null, ex);
                    }
                }
            }
        }
        CrystalValue distinctValue = distinctField == null ? null : dataRow.getValue(distinctField);
        CrystalValue hierarchyValue = hierarchyField == null ? null : dataRow.getValue(hierarchyField);
        return resolveGroupName(distinctValue, hierarchyValue, formulaValue, group, topNGroup);
    }

    public static final FormulaValue resolveGroupName(CrystalValue distinctValue, CrystalValue hierarchyValue, CrystalValue usedToNameValue, IGroupOptions group, boolean topNGroup) throws FieldFetchException {
        if (topNGroup) {
            // A top-N group is always named by its configured label, whatever the values are.
            return StringValue.fromString(group.getTopNInfo().getLabel());
        }
        IGroupNameField usedToNameGroupField = group.getGroupNameField();
        IFormulaField groupNameFormulaField = usedToNameGroupField == null ? null : usedToNameGroupField.getFormulaField();
        // A formula that does not use the group name supplies the name itself. Its value must be a
        // FormulaValue, and null passes through.
        if (groupNameFormulaField != null && !groupNameFormulaField.isGroupNameUsed()) {
            return (FormulaValue) usedToNameValue;
        }
        return resolveValue(distinctValue, hierarchyValue, group, topNGroup);
    }

    /**
     * Performs the same lookup as fetch, without the group-name formula.
     */
    public static final FormulaValue fetchOrDefault(IRow dataRow, IGroupOptions group, boolean topNGroup) throws FieldFetchException {
        IField distinctField = group.getDistinctField();
        IField hierarchyField = group.getHierarchyField();
        CrystalValue distinctValue = distinctField == null ? null : dataRow.getValue(distinctField);
        CrystalValue hierarchyValue = hierarchyField == null ? null : dataRow.getValue(hierarchyField);
        return resolveValue(distinctValue, hierarchyValue, group, topNGroup);
    }

    public static final FormulaValue resolveValue(CrystalValue distinctValue, CrystalValue hierarchyValue, IGroupOptions group, boolean topNGroup) throws FieldFetchException {
        if (topNGroup) {
            return StringValue.fromString(group.getTopNInfo().getLabel());
        }
        FormulaValue ret = null;
        UnspecifiedValuesType unspecifiedValuesType = UnspecifiedValuesType.separateValues;
        CrystalValue value = distinctValue;
        // Under specified order the distinct value must be a NumberValue code, and the hierarchy
        // value becomes the group's value.
        if (group.getSortDirection() == SortDirection.specifiedOrder) {
            if (distinctValue != null) {
                int defaultValueInt = ((NumberValue) distinctValue).getInt();
                // Values outside the unspecified-values range refer to a named value range.
                if (defaultValueInt < UnspecifiedValuesType.min.intValue() || defaultValueInt > UnspecifiedValuesType.max.intValue()) {
                    ValueRangeList ranges = group.getValueRanges();
                    if (ranges != null) {
                        // Turns the code into a range index by adding the range count plus one.
                        // With 3 ranges, -4 gives range 0 and -2 gives range 2. The result is null
                        // when there are no ranges.
                        ret = StringValue.fromString(ranges.getValueRange(defaultValueInt + ranges.getValueRangeCount() + 1).getName());
                    }
                    return ret;
                }
                unspecifiedValuesType = UnspecifiedValuesType.fromInt(defaultValueInt);
            }
            value = hierarchyValue;
        }
        // Outside specified order the type stays separateValues, so the distinct value is
        // returned. Under specified order with a null distinct value, the hierarchy value is
        // returned.
        switch (unspecifiedValuesType) {
            case mergeValues:
                // mergeValues names the group by its description, and discardValues yields no
                // name.
                ret = StringValue.fromString(group.getDescription());
                break;
            case discardValues:
                ret = null;
                break;
            case separateValues:
                ret = (FormulaValue) value;
                break;
            default:
                throw new IllegalArgumentException("invalid Unspecified value type");
        }
        return ret;
    }
}
