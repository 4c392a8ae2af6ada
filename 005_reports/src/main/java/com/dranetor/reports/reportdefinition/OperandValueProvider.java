package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.OperandField;

/**
 * formula context that resolves an operand field to its value; both lookups can throw
 * FormulaClientException
 */
public abstract interface OperandValueProvider
  extends FormulaContext
{
  public abstract FormulaValue getOperandValue(OperandField paramOperandField)
    throws FormulaClientException;

  public abstract FormulaValue getOperandValueChecked(OperandField paramOperandField)
    throws FormulaClientException;
}
