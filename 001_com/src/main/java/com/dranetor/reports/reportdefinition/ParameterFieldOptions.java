/*
 * Holds a parameter field's value rules, built only through the static create methods because the
 * constructor is private. Each getter returns one stored field; getValueType derives a type from
 * the filter's value type and the range and array flags. Prompt values are cloned on every way in
 * and out, so callers never share the stored list.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.prompting.objectmodel.common.IPromptValue.IPromptValueList;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition.ShowOnViewerPanelType;

/**
 * The value rules of a parameter field (ParameterFieldDefinition.buildOptions/applyOptions): in
 * constructor order, no custom values, multiple values, discrete values, range values, value
 * optional, viewer panel, preset flag, length limit, select first, value filter, prompt values.
 * Immutable apart from the prompt value list. The constructor adjusts some inputs, so getters can
 * differ from what was passed.
 */
class ParameterFieldOptions
{
    private ParameterFieldOptions(boolean isRequired,
        boolean isArray,
        boolean allowsRange,
        boolean isRangeType,
        boolean isDiscrete,
        ShowOnViewerPanelType viewerPanelType,
        boolean isEditable,
        int maxValueCount,
        boolean isFilterEnabled,
        ParameterValueFilterInfo filterInfo,
        IPromptValueList promptValues)
    {
        this.isRequired = isRequired;
        this.isArray = isArray;
        this.allowsRange = allowsRange;
        this.isRangeType = isRangeType;
        this.isDiscrete = isDiscrete;
        this.viewerPanelType = viewerPanelType;
        this.isEditable = isEditable;
        // When the preset flag is false the length limit becomes -1, whatever was passed. Example:
        // new ParameterFieldOptions(..., false, 10, ...) gives getLengthLimit() == -1.
        this.maxValueCount = isEditable ? maxValueCount : NO_MAX_VALUE_COUNT;
        // Likewise, when the preset flag is false getSelectFirst is always false.
        this.isFilterEnabled = isEditable ? isFilterEnabled : defaultFlag;
        this.filterInfo = filterInfo;
        // A null list becomes a new empty list; otherwise a clone(true) copy is stored.
        this.promptValues = promptValues == null ? new com.torvevia.prompting.objectmodel.common.PromptValueList()
            : (IPromptValueList) promptValues.clone(true);
    }

    boolean disallowsCustomValues()
    {
        return isRequired;
    }

    boolean allowsMultipleValues()
    {
        return isArray;
    }

    boolean allowsDiscreteValues()
    {
        return allowsRange;
    }

    boolean allowsRangeValues()
    {
        return isRangeType;
    }

    boolean isValueOptional()
    {
        return isDiscrete;
    }

    boolean getPresetFlag()
    {
        return isEditable;
    }

    int getLengthLimit()
    {
        return maxValueCount;
    }

    ShowOnViewerPanelType getShowOnViewerPanel()
    {
        return viewerPanelType;
    }

    boolean getSelectFirst()
    {
        return isFilterEnabled;
    }

    ParameterValueFilterInfo getValueFilter()
    {
        return filterInfo;
    }

    /**
     * Range takes precedence over array. Example: with both range and array flags set the result
     * is the filter type's range array type; with only the array flag set it is the plain array
     * type. filterInfo must be non-null.
     */
    ValueType getValueType()
    {
        ValueType fieldValueType = filterInfo.getValueType();
        if (isRangeType)
        {
            if (isArray)
            {
                return fieldValueType.getRangeArrayValueType();
            }
            else
            {
                return fieldValueType.getRangeValueType();
            }
        }
        else if (isArray)
        {
            return fieldValueType.getArrayValueType();
        }
        else
        {
            return fieldValueType;
        }
    }

    IPromptValueList copyPromptValues()
    {
        // Returns a clone, so changes the caller makes do not reach the stored list.
        return (IPromptValueList) promptValues.clone(true);
    }

    void setPromptValues(IPromptValueList values)
    {
        // values must be non-null, since clone is called on it; a clone is stored rather than the
        // caller's list.
        promptValues = (IPromptValueList) values.clone(true);
    }

    /**
     * Fixes the first four rule flags to false, false, true and false, so getValueType returns the
     * filter type unchanged. This is the only factory that passes a caller's preset flag, so only
     * here can the length limit and select-first flag survive.
     */
    static ParameterFieldOptions create(boolean isDiscreteFlag,
                                        ShowOnViewerPanelType viewerPanelType,
                                        boolean isEditableValue,
                                        int maxValueCount,
                                        boolean isFilterEnabledFlag,
                                        ParameterValueFilterInfo filterInfo,
                                        IPromptValueList promptValues)
    {
        return new ParameterFieldOptions(false,
            false,
            true,
            false,
            isDiscreteFlag,
            viewerPanelType,
            isEditableValue,
            maxValueCount,
            isFilterEnabledFlag,
            filterInfo,
            promptValues);
    }

    /**
     * Passes false as the preset flag, so the 0 and true arguments become a length limit of -1 and
     * a select-first of false. The prompt list always starts empty.
     */
    static ParameterFieldOptions create(boolean isEditableFlag,
                                        boolean isArrayFlag,
                                        boolean allowsRangeFlag,
                                        boolean isRangeTypeFlag,
                                        boolean isDiscreteFlag,
                                        ShowOnViewerPanelType viewerPanelType,
                                        ParameterValueFilterInfo filterInfo)
    {
        return new ParameterFieldOptions(isEditableFlag,
            isArrayFlag,
            allowsRangeFlag,
            isRangeTypeFlag,
            isDiscreteFlag,
            viewerPanelType,
            defaultFlag,
            0,
            true,
            filterInfo,
            new com.torvevia.prompting.objectmodel.common.PromptValueList());
    }

    /**
     * Same as the factory above, except the caller's prompt values are kept, with null turned into
     * an empty list.
     */
    static ParameterFieldOptions create(boolean isEditableFlag,
                                        boolean isArrayFlag,
                                        boolean allowsRangeFlag,
                                        boolean isRangeTypeFlag,
                                        boolean isDiscreteFlag,
                                        ShowOnViewerPanelType viewerPanelType,
                                        ParameterValueFilterInfo filterInfo,
                                        IPromptValueList promptValues)
    {
        return new ParameterFieldOptions(isEditableFlag,
            isArrayFlag,
            allowsRangeFlag,
            isRangeTypeFlag,
            isDiscreteFlag,
            viewerPanelType,
            defaultFlag,
            0,
            true,
            filterInfo,
            promptValues);
    }

    /**
     * All flags are false apart from the discrete-values flag, and the viewer panel is
     * DO_NOT_SHOW. The limit again ends up as -1.
     */
    static ParameterFieldOptions create(ParameterValueFilterInfo filterInfo)
    {
        return new ParameterFieldOptions(defaultFlag,
            defaultFlag,
            true,
            defaultFlag,
            defaultFlag,
            ShowOnViewerPanelType.DO_NOT_SHOW,
            defaultFlag,
            0,
            true,
            filterInfo,
            new com.torvevia.prompting.objectmodel.common.PromptValueList());
    }

    private final boolean isRequired;

    private final boolean isArray;

    private final boolean allowsRange;

    private final boolean isRangeType;

    private final boolean isDiscrete;

    private final boolean isEditable;

    private final int maxValueCount;

    private final boolean isFilterEnabled;

    private final ParameterValueFilterInfo filterInfo;

    private final ShowOnViewerPanelType viewerPanelType;

    private IPromptValueList promptValues;

    /**
     * Length limit stored whenever the preset flag is false.
     */
    private static final int NO_MAX_VALUE_COUNT = -1;

    /**
     * The false value used by the factories for flags they do not take from the caller.
     */
    private static final boolean defaultFlag = false;
}
