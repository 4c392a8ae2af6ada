/*
 * Extends a field with the settings of a report parameter. These include flags for custom,
 * multiple and null values, a browse field, current and default values, the default display type
 * and sort method and order, an edit mask, and minimum and maximum values. It also holds the
 * parameter type, value range kind, report name and prompt text. Each has a getter and a setter,
 * except getValues, which is read-only.
 */
package com.jalrolor.sdk.occa.report.data;

public interface IParameterField extends IField {

    boolean getAllowCustomCurrentValues();

    boolean getAllowMultiValue();

    boolean getAllowNullValue();

    IField getBrowseField();

    Values getCurrentValues();

    ParameterDefaultValueDisplayType getDefaultValueDisplayType();

    Values getDefaultValues();

    ParameterSortMethod getDefaultValueSortMethod();

    ParameterSortOrder getDefaultValueSortOrder();

    String getEditMask();

    /**
     * The bounds are single discrete values, not range values, and are replaced through
     * setMinimumValue and setMaximumValue.
     */
    IParameterFieldDiscreteValue getMaximumValue();

    IParameterFieldDiscreteValue getMinimumValue();

    ParameterFieldType getParameterType();

    String getReportName();

    ParameterValueRangeKind getValueRangeKind();

    /**
     * No matching setter is declared, so this collection cannot be replaced through this
     * interface, unlike current and default values.
     */
    Values getValues();

    void setAllowCustomCurrentValues(boolean bAllowCustomCurrentValues);

    void setAllowMultiValue(boolean bAllow);

    void setAllowNullValue(boolean bAllow);

    void setBrowseField(IField iField);

    void setCurrentValues(Values currentValues);

    void setDefaultValueDisplayType(ParameterDefaultValueDisplayType defaultValueDisplayType);

    void setDefaultValues(Values defaultValues);

    void setDefaultValueSortMethod(ParameterSortMethod sortMethod);

    void setDefaultValueSortOrder(ParameterSortOrder sortOrder);

    void setEditMask(String editMask);

    void setMaximumValue(IParameterFieldDiscreteValue parameterFieldDiscreteValue);

    void setMinimumValue(IParameterFieldDiscreteValue parameterFieldDiscreteValue);

    void setParameterType(ParameterFieldType parameterFieldType);

    void setReportName(String sReportName);

    void setValueRangeKind(ParameterValueRangeKind valueRangeKind);

    String getPromptText();

    void setPromptText(String promptText);

    // control whether the prompt shows values in the prompt dialog or show descriptions only.
    boolean isPromptWithDescriptionOnlyEnabled();
    /**
     * Sets the flag that isPromptWithDescriptionOnlyEnabled later reports; it breaks the
     * getter/setter naming used by the other properties.
     */
    void enablePromptWithDescriptionOnly(boolean bShowDescriptionOnly);
}
