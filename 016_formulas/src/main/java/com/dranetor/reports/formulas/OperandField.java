package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Represents a formulaic reference to a data field or property.
 */
public interface OperandField {
    /**
     * @return the name of the field as it appears in the formula language
     */
	String getFormulaForm();
	/**
	 * @return the type of the field's value in the formula language
	 */
	FormulaValueType getFormulaValueType();

}
