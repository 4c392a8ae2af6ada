package com.jalrolor.reports.common.value;

import java.util.List;

/**
 * Value helpers for hierarchical (ancestor-carrying) parameter values.
 */
public final class FormulaValueUtils
{
    private FormulaValueUtils()
    {
    }

    /**
     * The value with the given ancestors attached: member, string and number values are rebuilt as
     * hierarchical values; other values, or no ancestors, give the value unchanged.
     */
    public static FormulaValue copyValue(FormulaValue value, List<FormulaValue> ancestors)
    {
        if (value == null || ancestors == null || ancestors.isEmpty())
        {
            return value;
        }
        if (value instanceof MemberValue)
        {
            return MemberValue.withHierarchy((MemberValue) value, ancestors);
        }
        if (value instanceof StringValue)
        {
            return StringValue.fromString(((StringValue) value).getString(), ancestors);
        }
        if (value instanceof NumberValue)
        {
            return NumberValue.fromDouble(((NumberValue) value).getDouble(), ancestors);
        }
        return value;
    }
}
