package com.jalrolor.reports.reportdefinition;

/**
 * Identifies a custom function by its name; the function is looked up on each resolve.
 */
public class CustomFunctionFieldID extends FormulaFieldID
{
    private final String name;

    private CustomFunctionFieldID(String name)
    {
        this.name = name;
    }

    public static CustomFunctionFieldID forName(String name)
    {
        return new CustomFunctionFieldID(name);
    }

    @Override
    public String toString()
    {
        return "CustomFunctionFieldID:<name=" + name + ">";
    }

    @Override
    public FieldDefinition resolve(IFieldManager fieldManager)
    {
        return fieldManager.findCustomFunctionField(name);
    }
}
