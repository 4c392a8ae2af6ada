package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValue;

/**
 * A formula that can represent the OperandField interface.
 */
public interface FormulaDefinition extends FormulaDefinitionBase
{
    /**
     * @param context the source of formula values
     * @return the result of evaluation
     */
    FormulaValue evaluate(FormulaContext context) throws FormulaException;
}
