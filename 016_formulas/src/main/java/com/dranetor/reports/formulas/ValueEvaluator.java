package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Class which evaluates the formula of an environment to a value.
 */
class ValueEvaluator
{
    /**
     * An instance which can evaluate a formula in the given environment
     */
    public ValueEvaluator(FormulaEnvironment environment)
    {
        // The simplifier is bound to this environment for the evaluator's whole lifetime.
        m_environment = environment;
        m_evaluator = new FormulaSimplifier(m_environment, true);
    }

    /**
     * Evaluates a formula based on the environment given when the object
     * was constructed
     */
    public FormulaValue evaluate() throws FormulaException
    {
        FormulaInfo formulaInfo = m_environment.getFormulaInfo();
        FormulaDefinitionBase formula = m_environment.getFormula();

        // Guarded so the message string is built only when debug logging is on.
        if (s_logger.isDebugEnabled())
        {
            s_logger.debug("Evaluating formula " + formula.getFormulaForm() + "...");
        }

        // An uncompiled formula is a caller error, reported as an unchecked exception rather than
        // as a FormulaException.
        if (!formulaInfo.hasValidCode())
            throw new IllegalStateException("Formula needs to be compiled first: " + formula.getFormulaForm());

        FormulaValue value = null;
        try
        {
            value = m_evaluator.simplifyToValue(formulaInfo.getExpression());
            // A null result skips the type check and is returned as null.
            if (value != null)
            {	// the value type has to be the same as the formula type
                Assertions.check(value.getFormulaValueType() == formula.getFormulaValueType());
            }
            if (s_logger.isInfoEnabled())
            {
                s_logger.info("Formula " + formula.getFormulaForm() + " evaluated to: " + value);
            }
        }
        catch (FormulaException e)
        {
            if (s_logger.isEnabledFor(Level.WARN))
            {
                s_logger.warn("Formula " + formula.getFormulaForm() + " could not be evaluated: " + e);
            }

            // The exception is logged at WARN and rethrown unchanged, so callers still see the
            // original failure.
            throw e;
        }

        return value;
    }

    /**
     * Environment with formula to evaluate.
     */
    private final FormulaEnvironment m_environment;

    /**
     * Evaluator.
     */
    final FormulaSimplifier m_evaluator;

    /**
     * Logger for formula evaluation.
     */
    private static final Logger s_logger = Logger.getLogger("com.dranetor.reports.formulas.Evaluator");
}
