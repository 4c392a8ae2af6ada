package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.CrystalValue;

import java.util.List;

/**
 * The properties and values of a Parameter object which can be exposed to clients.
 */
public interface IParameterValues
{

	public List<String> getValueList();

	/**
	 * Reports acceptance through the boolean and not through an exception, so callers must check
	 * it.
	 */
	public boolean setValueList(List<String> newvals);

	public ParameterFieldDefinition getParameterField();

	public boolean isRangeValued();

	public int getValueCount();

	public CrystalValue getValueAt(int index);
}
