/*
 * Evaluates CountHierarchicalChildren by handing the work to the formula context. evaluate turns
 * the number argument into a CountHierarchicalChildrenRequest and returns whatever getCurValue
 * yields for it, while validate reports a number without checking arguments. Compile-time
 * evaluation is turned off, so the value is fetched each time the function is evaluated rather
 * than at compile time. A FormulaClientException is logged at WARN and rethrown as a
 * FormulaFunctionCallException.
 */
package com.priterio.reportformulacomponent.formulafunctions.printstate;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CountHierarchicalChildrenFunctions extends FormulaFunctionBase
{
    private final static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.formulafunctions.printstate.CountHierarchicalChildren");

    public CountHierarchicalChildrenFunctions(String name, String shortName, FormulaFunctionArgumentDefinition[] arguments)
    {
        super(name, shortName, arguments);
    }

    /**
     * Always false, because the result is read from the context's current value and so cannot be
     * fixed when the formula is compiled.
     */
    public boolean allowCompileTimeEvaluation(FormulaValueReference[] fieldValues, FormulaEnvironment fe)
    {
        return false;
    }

    public boolean allowNullArguments()
    {
        return false;
    }

    public boolean isFieldValue()
    {
        return false;
    }

    public boolean isVariableValue()
    {
        return false;
    }

    public FormulaValueType validate(FormulaValueReference[] fieldValues, FormulaEnvironment fe) throws FormulaFunctionCallException
    {
        return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] fieldValues, FormulaEnvironment fe) throws FormulaFunctionCallException
    {
        // fromValue casts the argument to NumericValue, and levels 0 to 4 reuse shared request
        // objects.
        CountHierarchicalChildrenRequest request = CountHierarchicalChildrenRequest.fromValue(fieldValues[0].getFormulaValue());
        try
        {
            return fe.getFormulaContext().getCurValue(request);
        }
        catch (FormulaClientException fce)
        {
            // The guard skips building the message string when WARN is off. The rethrow keeps the
            // original exception as its cause.
            if (logger.isEnabled(Level.WARN))
            {
                logger.warn("Could not get " + request.getLabel() + ": " + fce);
            }
            throw new FormulaFunctionCallException("RCIRFC00000012", "", fce);
        }
    }
}
