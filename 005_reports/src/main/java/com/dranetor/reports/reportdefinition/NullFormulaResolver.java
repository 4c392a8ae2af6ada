/*
 * A formula resolver that resolves nothing: evaluate and evaluateAlternate return null for every
 * operand field without throwing, so callers receive a null FormulaValue.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.OperandField;

public class NullFormulaResolver extends FormulaEnvironment implements FormulaResolver
{
    public FormulaValue evaluate(OperandField operandField) throws FormulaException
    {
        return null;
    }


    public FormulaValue evaluateAlternate(OperandField operandField) throws FormulaException
    {
        return null;
    }
}
