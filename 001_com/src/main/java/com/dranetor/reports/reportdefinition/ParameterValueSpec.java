/*
 * Holds an immutable set of flags and an optional numeric limit that describe how a parameter
 * field's values may be entered, and derives the parameter's full value type from them. Three
 * static factories feed the private constructor: create builds specs with no limit,
 * createWithLimit builds nullable, non-editable, non-array, non-range specs that may carry a
 * limit, and createDefault builds a nullable spec with every other flag off and the viewer panel
 * set to DO_NOT_SHOW. getValueType combines the filter info's simple type with the range and array
 * flags.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.ValueType;

/**
 * Internal class for holding the value specification of a parameter field.
 */
class ParameterValueSpec
{

    private static final boolean DEFAULT_FLAG = false;
    /**
     * Stored as the limit whenever hasLimit is false, so the limit argument is discarded in that
     * case, including the 0 passed by create and createDefault.
     */
    private static final int NO_LIMIT = -1;

    private final boolean isEditable;
    private final boolean isArray;
    private final boolean isNullable;
    private final boolean isRange;
    private final boolean isHidden;
    private final ParameterFieldDefinition.ShowOnViewerPanelType viewerPanelType;

    private final boolean hasLimit;
    private final int limit;
    private final boolean limitInclusive;
    private final ParameterValueFilterInfo filterInfo;

    private ParameterValueSpec(boolean isEditable, boolean isArray,
            boolean isNullable, boolean isRange, boolean isHidden,
            ParameterFieldDefinition.ShowOnViewerPanelType viewerPanelType, boolean hasLimit, int limit, boolean limitInclusive,
            ParameterValueFilterInfo filterInfo)
    {
        this.isEditable = isEditable;
        this.isArray = isArray;
        this.isNullable = isNullable;
        this.isRange = isRange;
        this.isHidden = isHidden;
        this.viewerPanelType = viewerPanelType;

        this.hasLimit = hasLimit;
        // Both limit fields are normalized here, so a spec without a limit always reports -1 and a
        // non-inclusive limit, even though create and createDefault pass limitInclusive as true.
        this.limit = hasLimit ? limit : NO_LIMIT;
        this.limitInclusive = hasLimit ? limitInclusive : false;
        this.filterInfo = filterInfo;
    }

    /**
     * Creates a value spec that may carry a limit.
     */
    static ParameterValueSpec createWithLimit(boolean isHidden,
            ParameterFieldDefinition.ShowOnViewerPanelType promptingEditType, boolean hasLimit, int limit,
            boolean limitInclusive, ParameterValueFilterInfo filterInfo)
    {
        // Only isHidden, the panel type, the limit settings and the filter info come from the
        // caller; the remaining flags are fixed.
        return new ParameterValueSpec(false, false, true, false, isHidden,
                            promptingEditType, hasLimit, limit, limitInclusive, filterInfo);
    }

    /**
     * method for simple ValueType create ValueSpec.
     */
    static ParameterValueSpec create(boolean isEditable, boolean isArray,
            boolean isNullable, boolean isRange, boolean isHidden,
            ParameterFieldDefinition.ShowOnViewerPanelType viewerPanelType, ParameterValueFilterInfo filterInfo)
    {
        return new ParameterValueSpec(isEditable, isArray, isNullable,
                            isRange, isHidden, viewerPanelType, /* hasLimit */false, /* limit */0, /* limitInclusive */true, filterInfo);
    }

    static ParameterValueSpec createDefault(ParameterValueFilterInfo filterInfo)
    {
        return new ParameterValueSpec(DEFAULT_FLAG, DEFAULT_FLAG,
                                      /* isNullable */true, DEFAULT_FLAG, DEFAULT_FLAG,
                                      ParameterFieldDefinition.ShowOnViewerPanelType.DO_NOT_SHOW,
                                      DEFAULT_FLAG, /* limit */0,
                                      /* limitInclusive */true, filterInfo);
    }

    boolean isEditable()
    {
        return isEditable;
    }

    boolean isArray()
    {
        return isArray;
    }

    boolean isNullable()
    {
        return isNullable;
    }

    boolean isRange()
    {
        return isRange;
    }

    boolean isHidden()
    {
        return isHidden;
    }

    boolean hasLimit()
    {
        return hasLimit;
    }

    /**
     * Returns -1 when hasLimit is false, so callers should check hasLimit before using this value.
     */
    int getLimit()
    {
        return limit;
    }

    ParameterFieldDefinition.ShowOnViewerPanelType getViewerPanelType()
    {
        return viewerPanelType;
    }

    boolean isLimitInclusive()
    {
        return limitInclusive;
    }

    ParameterValueFilterInfo getFilterInfo()
    {
        return filterInfo;
    }

    /**
     * @return the ValueType as encoded by this ValueSpec item (not
     * including HasLimit). The ValueType that is returned is either
     * a simple value type, an Array, a Range, or an Array of Ranges.
     */
    ValueType getValueType()
    {
        // filterInfo is used without a null check, so it must be non-null for any spec whose value
        // type is requested.
        ValueType simpleValueType = filterInfo.getSimpleValueType();

        // Range is tested before array so that both flags together yield an array of ranges;
        // isRange alone gives the range type, isArray alone gives the array type, and neither
        // gives the simple type unchanged.
        if (isRange)
        {
            if (isArray)
            {
                return simpleValueType.getRangeArrayValueType();
            }
            else
            {
                return simpleValueType.getRangeValueType();
            }
        }
        else if (isArray)
        {
            return simpleValueType.getArrayValueType();
        }
        return simpleValueType;
    }

}
