/*
 * Supplies a report formula context that evaluates no fields: every operand field lookup returns
 * null, while the current date-time comes from the report document's print date-time.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.formulas.FormulaClientException;
import com.jalrolor.reports.formulas.NullFormulaContext;
import com.jalrolor.reports.formulas.OperandField;

public class NullReportFormulaContext extends NullFormulaContext implements ReportFormulaContext {

    private final ReportDocument reportDocument;

    public NullReportFormulaContext(ReportDocument reportDocument) {
        this.reportDocument = reportDocument;
    }

    @Override
    public FormulaValue evaluateOperandField(OperandField operandField) throws FormulaClientException {
        return null;
    }

    @Override
    public FormulaValue getOperandValue(OperandField operandField) throws FormulaClientException {
        return null;
    }

    @Override
    public final DateTimeValue getDateTime() {
        // This needs the report document from the constructor to be non-null. Because the method
        // is final, every subclass reports this same print date-time.
        return this.reportDocument.getPrintDateTime();
    }
}
