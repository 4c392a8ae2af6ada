/*
 * Names a custom function field by its name alone; instances come only from create. resolve asks
 * the field manager for the custom function field with that name.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;

/**
 * Identifies a custom function of the report by its name.
 */
public class CustomFunctionFieldID extends FormulaFieldID
{
	private final String name;

	private CustomFunctionFieldID (String name)
	{
		this.name = name;
	}

	public static CustomFunctionFieldID create (String name)
	{
		return new CustomFunctionFieldID (name);
	}

	public String getName ()
	{
		return name;
	}

	@Override
	FieldDefinitionType getFieldDefinitionType ()
	{
		return FieldDefinitionType.CUSTOM_FUNCTION;
	}

	@Override
	public FieldDefinition resolve (IFieldManager fieldManager)
	{
		return fieldManager.getCustomFunctionFieldByName (name);
	}

	@Override
	public String toString ()
	{
		// For the name "Total", the text is CustomFunctionFieldID:<name=Total>.
		StringBuilder result = new StringBuilder ("CustomFunctionFieldID:");
		result.append ("<name=" + name + ">");
		return result.toString ();
	}
}
