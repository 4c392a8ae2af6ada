/*
 * Identifies a formula field by name alone. Resolution is a name lookup in whatever field manager
 * is passed at that time.
 */
package com.dranetor.reports.reportdefinition;

/**
 * Identifies a formula field by its name.
 */
public class NamedFormulaFieldID extends FormulaFieldID
{
	private final String name;
	
	private NamedFormulaFieldID (String name)
	{
		this.name = name;
	}
	
	@Override
	public String toString ()
	{
		StringBuilder result = new StringBuilder ("NamedFormulaFieldID:");
		result.append ("<name=" + name + ">");
		return result.toString ();
	}
	
	public static NamedFormulaFieldID create (String name)
	{
		return new NamedFormulaFieldID (name);
	}
	
	/**
	 * The result comes from the given manager's current contents, not from anything stored here.
	 */
	@Override
	public FieldDefinition resolve (IFieldManager fieldManager)
	{
		return fieldManager.getFormulaFieldByName (name);
	}
	
}
