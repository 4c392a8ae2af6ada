/*
 * Extends the formula context with two lookups that turn an OperandField into a FormulaValue;
 * either lookup can fail with FormulaException.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.OperandField;

public interface FormulaFieldContext extends FormulaContext
{
    FormulaValue getOperandValue(OperandField field) throws FormulaException;
    FormulaValue getOperandField(OperandField field) throws FormulaException;
}
