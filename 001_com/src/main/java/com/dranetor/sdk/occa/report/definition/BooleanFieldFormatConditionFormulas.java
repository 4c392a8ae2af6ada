package com.dranetor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Represents the condition formulas of a boolean field format object.
 */
public class BooleanFieldFormatConditionFormulas extends ConditionFormulaMap {
	
	/**
	 * Constructs a new instance of the <b>BooleanFieldFormatConditionFormulas</b> object based on an existing BooleanFieldFormatConditionFormulas object.
	 * @param other the other BooleanFieldFormatConditionFormulas object to create this new object from.
	 */
	public BooleanFieldFormatConditionFormulas(BooleanFieldFormatConditionFormulas other) {
		// Deep copy so the new map does not share formula objects with the source.
		other.copyTo(this, true);
	}
	
	/**
	 * Constructs a new instance of the <b>BooleanFieldFormatConditionFormulas</b> object.
	 */
	public BooleanFieldFormatConditionFormulas() {
		super();
	}

	/**
	 * Retrieves the specified formula from the collection of boolean field format condition formulas.
	 * @param type the formula to get.
	 * @return the formula associated with type.
	 */
	public IConditionFormula getFormula(BooleanFieldFormatConditionFormulaType type) {
		return get(type);
	}
	
	/**
	 * Processes key values when reading an XML stream.  Reads the formula type from the "ID" element.
	 * @param szName the name of the object
	 * @param szValue the value of key-value pair
	 * @param attributes the attributes for pair
	 * @param proxyMap the map of proxy objects for this deserialization session
	 */
	public void readElement(String szName, String szValue, Attributes attributes, Map proxyMap) {
		if( szName.equals("ID") ) {
			// The ID text is mapped to a formula type for the entry being read; an unrecognized ID
			// throws IllegalArgumentException.
			formulaType = BooleanFieldFormatConditionFormulaType.from_string(szValue);
		}
	}
	
	/**
	 * Removes a formula from the collection of boolean field format condition formulas.
	 * @param type the formula to remove.
	 */
	public void remove(BooleanFieldFormatConditionFormulaType type) {
		// Typed wrapper, so only boolean field format formula types can be removed from this map.
		super.removeFormula(type);
	}

	/**
	 * Sets a formula to the collection of boolean field format condition formulas.
	 * @param type the formula to set.
	 */
	public void setFormula(BooleanFieldFormatConditionFormulaType type, IConditionFormula formula) {
		// Typed wrapper over put, so keys in this map are always boolean field format formula
		// types.
		put(type, formula);
	}
}
