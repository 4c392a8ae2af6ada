package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;

/**
 * A format property holding an integer value.
 */

public class DefinitionFactory extends FormatProperty
{

	/**
	 * Creates a new property with the value 0.
	 */
	DefinitionFactory(String pName)
	{
		// Starts at 0 with no formulas.
		this(pName, 0, null, null);
	}

	/**
	 * Creates a new property with the specified value.
	 *
	 */
	DefinitionFactory(String pName, int pValue)
	{
		this(pName, pValue, null, null);
	}

	/**
	 * Creates a new property with the specified value and formulas.
	 */
	DefinitionFactory(String pName, int pValue, ConditionalFormula pSuppressFormula, ConditionalFormula pFormulaInfo)
	{
		// The int is held as a NumberValue double. Every int fits a double exactly, so it reads
		// back unchanged.
		super(pName, NumberValue.fromDouble(pValue), pSuppressFormula, pFormulaInfo);
	}


	/**
	 * Gets the type of value this format property contains.
	 */
	public FormulaValueType getValueType()
	{
		return FormulaValueType.number;
	}

	/**
	 * Gets the integer value for this property.
	 * The stored number is truncated to an int; 0 if there is no value.
	 *
	 * @return The integer value.
	 */
	public int getIntValue()
	{
		NumberValue number = (NumberValue) getValue();
		// A stored fraction is truncated toward zero: 2.9 gives 2 and -2.9 gives -2. Numbers
		// beyond the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
		return (number == null) ? 0 : (int) number.getNumber();
	}

	/**
	 * Sets the integer value for this property.
	 *
	 * @param newValue   The value.
	 */
	void setIntValue(int newValue)
	{
		setValue(NumberValue.fromDouble(newValue));
	}


	/**
	 * Will return a new DefinitionFactory for the supplied field, based on this.
	 */
  public DefinitionFactory cloneWith(FieldKey pDateRow) throws FormatException
	{
		return (DefinitionFactory)evaluateWith(pDateRow);
	}

	/**
	 * Create a copy of this object
	 */
	FormatProperty createCopy()
	{
		// Only the name carries over; the copy holds 0 and no formulas.
		return new DefinitionFactory(getName());
	}

}
