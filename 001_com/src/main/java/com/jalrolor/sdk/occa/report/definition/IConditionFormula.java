/*
 * Adds one ConditionFormulaType property to IFormula, read with getConditionFormulaType and
 * replaced with setConditionFormulaType.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.ConditionFormulaType;
import com.jalrolor.sdk.occa.report.data.IFormula;

public interface IConditionFormula extends IFormula
{
	ConditionFormulaType getConditionFormulaType();

	void setConditionFormulaType(ConditionFormulaType p0);

}
