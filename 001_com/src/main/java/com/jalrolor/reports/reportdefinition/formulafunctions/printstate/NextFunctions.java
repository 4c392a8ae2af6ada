/*
 * Implements a formula function that takes one field argument and returns that field's value as
 * held by the report's formula context. At compile time, validate accepts only a FieldDefinition
 * that is evaluated while reading or before records, and hands back that field's value type as the
 * function's result type. At run time, evaluate fetches the value through
 * ReportFormulaContext.getOperandValue. Both methods read the field from argument 0, and failures
 * in either are reported as errors on that argument.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.printstate;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaClientException;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.OperandFieldReference;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.ReportFormulaContext;
import com.jalrolor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NextFunctions extends FormulaFunctionBase
{
    private static final Logger LOG = LogManager.getLogger(
            "com.jalrolor.reports.reportdefinition.formulafunctions.printstate.NextFunctions");

    public NextFunctions(String formulaName, String commandName, FormulaFunctionArgumentDefinition[] formals, FormulaInfo.Syntax syntax)
    {
        super(formulaName, commandName, formals, false, syntax, true);
    }

    /**
     * Returns false because the result is read from the report's formula context when the formula
     * runs, so it cannot be computed ahead of time.
     */
    public boolean allowCompileTimeEvaluation()
    {
        return false;
    }

    public boolean isFieldValue()
    {
        return true;
    }

    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
    {
        // The cast assumes argument 0 is a field reference; any other operand kind fails here with
        // a ClassCastException.
        OperandField f = ((OperandFieldReference)arguments[0]).getOperandField();
        if (f instanceof FieldDefinition)
        {
            FieldDefinition fdef = (FieldDefinition)f;
            // Only fields evaluated while reading records or before records are accepted. Any
            // other FieldDefinition is rejected with the FieldHasNoPrevOrNextValue message, and a
            // non-FieldDefinition operand with FieldRequiredHere, both pointing at argument 0.
            if (fdef.isEvaluatedWhileReading() || fdef.isEvaluatedBeforeRecords())
            {
                return f.getFormulaValueType();
            }
            else
            {
                throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "FieldHasNoPrevOrNextValue", 0);
            }
        }
        else
            throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "FieldRequiredHere", 0);
    }

    public FormulaValue evaluate(FormulaValueReference[] operands, FormulaEnvironment env) throws FormulaFunctionCallException
    {
        OperandField f = ((OperandFieldReference)operands[0]).getOperandField();
        try
        {
            // The environment's formula context must be a ReportFormulaContext; a
            // FormulaClientException from the lookup is caught below.
            FormulaValue v = ((ReportFormulaContext)env.getFormulaContext()).getOperandValue(f);
            if (LOG.isDebugEnabled())
            {
                LOG.debug("The next value of field " + f.getFormulaForm() + " is: " + v);
            }
            return v;
        }
        catch (FormulaClientException ex)
        {
            if (LOG.isEnabled(Level.WARN))
            {
                LOG.warn("Could not get the next value of field " + f.getFormulaForm() + ": " + ex);
            }
            // The client exception is wrapped as an argument error on index 0, after a warning is
            // logged if WARN is enabled.
            throw new FormulaFunctionArgumentException(ex, 0);
        }
    }
}
