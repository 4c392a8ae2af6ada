package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;

/**
* A <code>NumberFormulaField</code> is a formula field that
* has a double as its value.
* 
*/
public class NumberFormulaField extends com.jalrolor.reports.reportdefinition.FormatProperty
{
	
	/**
	 * Creates a number formula with the specified name.
	 * The value is 0.0.
	 * 
	 * @param name The name of the field.
	 */
	NumberFormulaField( String name)
	{
		// The value starts at 0.0 and there are no formula attributes.
		this( name, 0.0d, null, null);
	}
	
	
	/**
	 * Creates a number formula with the specified name
	 * and value.
	 * 
	 * @param name The name of the field.
	 * @param data The initial value.
	 */
	NumberFormulaField( String name, double data)
	{
		this( name, data, null, null);
	}
	/**
	 * Creates a new number formula field.
	 * @param name The name of the field.
	 * @param data The value of the field.
	 * @param checkForCopyFactory A <CODE>FormulaAttribute</CODE>.
	 * @param translator A <CODE>FormulaAttribute</CODE>.
	 */
	NumberFormulaField(String name, double data, FormulaAttribute checkForCopyFactory, FormulaAttribute translator) {
		super(name, NumberValue.fromDouble(data), checkForCopyFactory, translator);
	}

	
	public FormulaValueType getValueType()
    {
		return FormulaValueType.number;
	}
	
	
	/**
	 * Gets the number value of the field.
	 * 
	 * @return The value of the field, or 0.0 if there is none.
	 */
	public double getNumber()
	{
		// The cast assumes the held value is always a NumberValue; a held value of another type
		// throws ClassCastException.
		NumberValue val = (NumberValue)getValue();
		
		return (val == null)?0.0d:val.getDouble();
	}
	
	
	/**
	 * Sets the number value of a formula field.
	 * 
	 * @param data The new value from the field.
	 */
	void setNumber( double data)
	{
		setValue( (Value)NumberValue.fromDouble( data));
	}


	
	/**
	 * Copies this formula field.
	 * @return The copy of the formula field
	 */
	public NumberFormulaField copyFormulaField( ChangeContext broker) throws ChangeException
	{
        return (NumberFormulaField)withEvaluatedFormulas( broker);
    }

	/**
	 * The clone keeps only the name, so its value resets to 0.0 and its attributes to null.
	 */
	com.jalrolor.reports.reportdefinition.FormatProperty createEmpty() {
        return new NumberFormulaField( getName());
    }
	
}
