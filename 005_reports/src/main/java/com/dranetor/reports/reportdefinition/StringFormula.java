package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;

/**
 * String format formula property.
 */
public class StringFormula extends FormatProperty {

	//* *********************************************
	//*             STRING VALUE
	//* *********************************************
	
	/**
	 * Constructs an empty string formula property.
	 * 
	 * @param name name of the property
	 */
	StringFormula(String name) {
		// Defaults to the empty string, with no formula and no alert.
		this(name, "", null, null);
	}	


	/**
	 * Constructs a string formula property with supplied constant value.
	 * 
	 * @param name name of the property
	 * @param value property value
	 */
	StringFormula(String name, String value) {
		this(name, value, null, null);
	}	


	/**
	 * Constructs a string formula property with supplied constant value.
	 * 
	 * @param name name of the property
	 * @param value property value
	 * @param formula property formula
	 * @param alert alert for property
	 */
	StringFormula(String name, String value, ConditionalFormula formula, ConditionalFormula alert) {
		super(name, 
			  StringValue.fromString(value), 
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
		return FormulaValueType.string;
	}

	
	/**
	 * Gets string value of this property.
	 * @return string value
	 */
	public String getString() {
		// Assumes the stored value is a StringValue or null. Null gives "", so this accessor never
		// returns null.
		StringValue value = (StringValue)getValue();
		return value == null ? "" : value.getString();
	}


	/**
	 * Sets string value of this property.
	 * @param value string value
	 */
	void setString(String value) {
		setValue(StringValue.fromString(value));
	}


	//* *********************************************
	//*          AUXILIARY ACCESS METHODS
	//* *********************************************

	/**
	 * Calculates property string value.
	 * @param key field key
	 * @return property value
	 * @throws FormatException if formula execution had errors
	 */
	public StringFormula resolveString(FieldKey key) throws FormatException {
		// The cast assumes evaluateWith returns a StringFormula; any other property type throws
		// ClassCastException.
		return (StringFormula)evaluateWith(key); 
	}


	//* *********************************************
	//*              INHERITED METHODS
	//* *********************************************
	
	/**
	 * Creates empty copy of property.
	 * @return new empty property
	 */
	FormatProperty createCopy()  {
		// The copy keeps only the name: its value is reset to "" and the formula and alert are
		// dropped.
		return new StringFormula(getName());
	}

}
