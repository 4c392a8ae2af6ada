package com.dranetor.sdk.occa.report.data;

/**
 * A formula tagged with a ConditionFormulaType.
 */
public interface IDataConditionFormula extends IFormula
{
	ConditionFormulaType getConditionFormulaType();
	/**
	 * @param formulatype The formulatype to set.
	 */
	void setConditionFormulaType( ConditionFormulaType formulatype );
}
