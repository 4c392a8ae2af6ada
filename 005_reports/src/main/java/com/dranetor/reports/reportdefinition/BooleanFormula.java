package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Boolean format formula property.
 */
public class BooleanFormula extends FormatProperty {

	//* *********************************************
	//*             BOOLEAN VALUE
	//* *********************************************
	
	/**
	 * Constructs an empty boolean formula property.
	 * 
	 * @param name name of the property
	 */
	BooleanFormula(String name) {
		// Defaults to false, with no formula and no alert.
		this(name, false, null, null);
	}	


	/**
	 * Constructs a boolean formula property with supplied
	 * constant value.
	 * 
	 * @param name name of the property
	 * @param value property value
	 */
	BooleanFormula(String name, boolean value) {
		this(name, value, null, null);
	}	


	/**
	 * Constructs a boolean format formula property with supplied
	 * constant value and optional formula and conditinal format formula. 
	 * 
	 * @param name name of the property
	 * @param value property value
	 * @param formula property formula
	 * @param alert alert for property
	 */
	BooleanFormula(String name, boolean value, ConditionalFormula formula, ConditionalFormula alert) {
		super(name, 
			  BooleanValue.fromBoolean(value), 
			  formula, alert);
	}


	//* *********************************************	
	//*                ACCESS METHODS
	//* *********************************************

	/**
	 * Gets value type for this property.
	 * @return value type
	 */
	public FormulaValueType getValueType() {
		return FormulaValueType.bool;
	}


	/**
	 * Gets boolean value of this property.
	 * @return boolean value
	 */
	public boolean getBoolean() {
		// Assumes the stored value is a BooleanValue or null. Null reads as false.
		BooleanValue value = (BooleanValue)getValue();
		return value == null ? false : value.getBoolean();
	}


	/**
	 * Sets boolean value of this property.
	 * @param value boolean value
	 */
	void setBoolean(boolean value) {
		setValue(BooleanValue.fromBoolean(value));
	}


	//* *********************************************
	//*          AUXILIARY ACCESS METHODS
	//* *********************************************

	/**
	 * Calculates property boolean value.
	 * @param key field key
	 * @return property value
	 * @throws FormatException if formula execution had errors
	 */
	public BooleanFormula resolveBoolean(FieldKey key) throws FormatException {
		// The cast assumes evaluateWith returns a BooleanFormula; any other property type throws
		// ClassCastException.
		return (BooleanFormula)evaluateWith(key); 
	}


	//* *********************************************
	//*              INHERITED METHODS
	//* *********************************************
	
	/**
	 * Creates empty copy of property.
	 * @return new empty property
	 */
	FormatProperty createCopy()  {
		// The copy keeps only the name: its value is reset to false and the formula and alert are
		// dropped.
		return new BooleanFormula(getName());
	}

}
