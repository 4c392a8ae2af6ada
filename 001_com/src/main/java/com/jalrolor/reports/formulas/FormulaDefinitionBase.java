/*
 * Extends OperandField, so every formula is also an OperandField. It adds a compile step against a
 * FormulaContext, custom-function detection, formula info, and the value type a formula requires.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValueType;

public interface FormulaDefinitionBase extends OperandField
{
    FormulaInfo getFormulaInfo();

    boolean isCustomFunction();

    /**
     * Prepares the formula for evaluation.
     */
    void compile(FormulaContext context) throws FormulaException;

    FormulaValueType getRequiredFormulaValueType();

    void formulaInfoUpdated();
}
