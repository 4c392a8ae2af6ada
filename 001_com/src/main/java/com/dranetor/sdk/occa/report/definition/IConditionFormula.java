package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;
import com.dranetor.sdk.occa.report.data.IFormula;

/**
 * Conditional formula.
 *
 * @see {@link IFormula}
 */
public interface IConditionFormula extends IFormula
{
	/**
	 * Gets the type of the formula.
	 *
	 * @return ConditionFormulaType
	 */
	public ConditionFormulaType getConditionFormulaType() ;

	/**
	 * Sets the type of the formula.
	 */
	public void setConditionFormulaType( ConditionFormulaType formulaType )  ;


}
