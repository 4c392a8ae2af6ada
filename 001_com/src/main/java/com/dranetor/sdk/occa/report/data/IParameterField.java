/*
 * Extends IField with the settings a report parameter field carries, such as prompting behaviour,
 * allowed, current and default values, value bounds and panel visibility, mostly as getter and
 * setter pairs over one property each.
 */
package com.dranetor.sdk.occa.report.data;

/**
 * Defines a parameter field of a report.
 */
public interface IParameterField extends IField
{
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
	 * Bounds are typed as discrete values, so a minimum or maximum holds one value rather than a
	 * range.
	 */
	IParameterFieldDiscreteValue getMaximumValue();

	IParameterFieldDiscreteValue getMinimumValue();

	ParameterFieldType getParameterType();

	String getReportName();

	ParameterValueRangeKind getValueRangeKind();

	Values getValues();

	/**
	 * Each setter from here through setValueRangeKind mirrors a getter above with the same
	 * property name.
	 */
	void setAllowCustomCurrentValues(boolean allow);

	void setAllowMultiValue(boolean allow);

	void setAllowNullValue(boolean allow);

	// The browse field is an IField, since it is not necessarily a parameter field.
	void setBrowseField(IField field);

	void setCurrentValues(Values values);

	void setDefaultValueDisplayType(ParameterDefaultValueDisplayType type);

	void setDefaultValues(Values values);

	void setDefaultValueSortMethod(ParameterSortMethod method);

	void setDefaultValueSortOrder(ParameterSortOrder order);

	void setEditMask(String mask);

	void setMaximumValue(IParameterFieldDiscreteValue value);

	void setMinimumValue(IParameterFieldDiscreteValue value);

	void setParameterType(ParameterFieldType type);

	void setReportName(String name);

	void setValueRangeKind(ParameterValueRangeKind kind);

	/**
	 * The optional-prompt, shown-on-panel and editable-on-panel flags use a getIs prefix for their
	 * getters rather than is.
	 */
	boolean getIsOptionalPrompt();

	void setIsOptionalPrompt(boolean value);

	String getPromptText();

	void setPromptText(String value);

	/**
	 * This pair breaks the get and set naming, since its setter is
	 * enablePromptWithDescriptionOnly, which takes true or false.
	 */
	boolean isPromptWithDescriptionOnlyEnabled();

	void enablePromptWithDescriptionOnly(boolean value);

	boolean getIsShownOnPanel();

	void setIsShownOnPanel(boolean b);

	boolean getIsEditableOnPanel();

	void setIsEditableOnPanel(boolean b);

	/**
	 * Keeps the list of values description that prompting answered this parameter with.
	 */
	void setLOVInfo(com.torvevia.lov.ILOVInfo.ILOVMetadata lovInfo);
}
