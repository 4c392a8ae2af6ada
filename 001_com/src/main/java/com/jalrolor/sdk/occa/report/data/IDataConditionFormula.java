/*
 * Extends a formula with a ConditionFormulaType that can be read and written.
 */
package com.jalrolor.sdk.occa.report.data;

public interface IDataConditionFormula extends IFormula {

    ConditionFormulaType getConditionFormulaType();

    void setConditionFormulaType(ConditionFormulaType conditionFormulaType);

}
