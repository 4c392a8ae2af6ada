/*
 * Stores an immutable set of flags describing how a parameter field behaves: discrete or range,
 * editable, optional, hidden, prompt-only, viewer-panel display, maximum length and filter info.
 * Callers build instances through three factories, each fixing a different subset of flags.
 * getValueType derives the parameter's value type from the filter info's base type and the range,
 * optional and hidden flags.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition.ShowOnViewerPanelType;

class ParameterFieldState
{
	private final boolean discrete;
	private final boolean range;
	private final boolean editable;
	private final boolean optional;
	private final boolean hidden;
	private final ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanel;
	private final boolean promptOnly;
	private final int maxLength;
	private final boolean useSelectedDefault;
	private final ParameterValueFilterInfo filterInfo;
	
	/**
	 * The false value used for every flag a factory does not take from its caller.
	 */
	private final static boolean NEVER_SET = false;
	
	private ParameterFieldState(boolean discrete, boolean range, boolean editable,
			boolean optional, ShowOnViewerPanelType showOnViewerPanel, boolean hidden, boolean promptOnly,
			int maxLength, boolean useSelectedDefault, ParameterValueFilterInfo filterInfo)
	{
		super();
		this.discrete = discrete;
		this.range = range;
		this.editable = editable;
		this.optional = optional;
		this.hidden = hidden;
		this.showOnViewerPanel = showOnViewerPanel;
		this.promptOnly = promptOnly;
		this.maxLength = maxLength;
		// useSelectedDefault survives only when promptOnly is true. For example, createFull passes
		// true with promptOnly false, so the stored value is false.
		this.useSelectedDefault = promptOnly ? useSelectedDefault : NEVER_SET;
		this.filterInfo = filterInfo;;
	}

	static ParameterFieldState createWithViewerPanel(ShowOnViewerPanelType spec, boolean promptOnly,
			int maxLength, boolean useSelectedDefault, ParameterValueFilterInfo filterInfo)
	{
		// Editable is always true here. Discrete, range, optional and hidden are all false.
		return new ParameterFieldState(NEVER_SET, NEVER_SET, true, NEVER_SET, spec, NEVER_SET, promptOnly, 
				maxLength, useSelectedDefault, filterInfo);
	}

	static ParameterFieldState createFull(boolean discrete, boolean range, boolean editable, boolean optional,
			boolean hidden, ShowOnViewerPanelType showOnViewerPanelType, ParameterValueFilterInfo filterInfo)
	{
		// promptOnly is fixed false and maxLength is 0, so useSelectedDefault ends up false
		// despite the true passed in.
		return new ParameterFieldState(discrete, range, editable, optional, showOnViewerPanelType, hidden, NEVER_SET, 0, true, filterInfo);
	}

	static ParameterFieldState createDefault(ParameterValueFilterInfo filterInfo)
	{
		// Only editable is true. The panel is DO_NOT_SHOW, and useSelectedDefault resolves to
		// false because promptOnly is false.
		return new ParameterFieldState(false, false, true, false, ShowOnViewerPanelType.DO_NOT_SHOW, false, false, 0, true, filterInfo);
	}

	boolean isDiscrete()
	{
		return discrete;
	}

	boolean isRange()
	{
		return range;
	}

	boolean isEditable()
	{
		return editable;
	}

	boolean isOptional()
	{
		return optional;
	}

	boolean isHidden()
	{
		return hidden;
	}

	boolean isPromptOnly()
	{
		return promptOnly;
	}
	
	int getMaxLength()
	{
		return maxLength;
	}

	ShowOnViewerPanelType getShowOnViewerPanel()
	{
		return showOnViewerPanel;
	}

	boolean isUseSelectedDefault()
	{
		return useSelectedDefault;
	}

	ParameterValueFilterInfo getFilterInfo()
	{
		return filterInfo;
	}

	ValueType getValueType()
	{
		// Optional or hidden selects the range forms: a range parameter gets asRangeArray,
		// otherwise asRange. Without either flag, a range parameter gets asArray and the rest get
		// the base type unchanged.
		ValueType ft = filterInfo.getValueType();
		if (optional || hidden)
		{
			if (range)
				return ft.asRangeArray();
			else
				return ft.asRange();
		}
		else
		{
			if (range)
				return ft.asArray();
			else
				return ft;
		}
	}

}
