/*
 * Extends the formula context with two report-specific ways to obtain a FormulaValue for an
 * operand field, and either may fail with FormulaClientException.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.formulas.FormulaClientException;
import com.jalrolor.reports.formulas.FormulaContext;
import com.jalrolor.reports.formulas.OperandField;

public interface ReportFormulaContext extends FormulaContext {
    FormulaValue evaluateOperandField(OperandField field) throws FormulaClientException;

    FormulaValue getOperandValue(OperandField field) throws FormulaClientException;
}
