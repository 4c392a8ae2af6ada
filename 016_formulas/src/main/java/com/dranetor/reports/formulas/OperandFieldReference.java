package com.dranetor.reports.formulas;

/**
 * A formula value reference that is backed by an {@link OperandField}.
 *
 * 
 * @see FormulaValueReference
 */
public interface OperandFieldReference extends FormulaValueReference {
	
	/**
	 * Gets the {@link OperandField}.
	 * @return The OperandField
	 */
    OperandField getOperandField();
}
