package com.dranetor.reports.formulas;

import com.dranetor.reports.common.Diagnostics;
import com.dranetor.reports.common.value.FormulaValue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Evaluates a compiled formula.
 */
class FormulaEvaluator {

    /**
     * The logger for the Evaluator.
     */
    private static final Logger LOG =

    Logger.getLogger("com.dranetor.reports.formulas.Evaluator");

    private final FormulaEnvironment environment;

    final Simplifier interpreter;

    /**
     * Construct a formula evaluator.
     * 
     * @param environment the FormulaEnvironment that contains the formula.
     */
    public FormulaEvaluator(FormulaEnvironment environment) {
        this.environment = environment;
        // The Simplifier shares this evaluator's environment.
        this.interpreter = new Simplifier(this.environment, true);
    }

    /**
     * Evaluate the formula.
     * @throws IllegalStateException when the formula is not compiled.
     * @throws FormulaException when the formula could not be evaluated.
     * @return the evaluated value of the formula.
     */
    public FormulaValue evaluate() throws FormulaException {
        FormulaInfo formulaInfo = environment.getFormulaInfo();
        FormulaElement formulaElement = environment.getFormula();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Evaluating formula " + formulaElement.getOperandFieldName() + "...");
        }
        // An uncompiled formula throws IllegalStateException, not FormulaException, so the catch
        // below does not log it.
        if (!formulaInfo.hasValidCode()) {
            throw new IllegalStateException("Formula needs to be compiled first: "
                    + formulaElement.getOperandFieldName());
        }

        try {
            // A null result is allowed and skips the type check.
            FormulaValue fv = interpreter.simplifyToValue(formulaInfo.getCode());

            // The value's type must match the formula's type.
            if (fv != null) {
                // A non-null value must have exactly the formula element's value type.
                Diagnostics.Assertions
                        .check(fv.getFormulaValueType() == formulaElement
                                .getFormulaValueType());
            }

            // The level check avoids building the message string when info logging is off.
            if (LOG.isInfoEnabled()) {
                LOG.info("Formula " + formulaElement.getOperandFieldName()
                        + " evaluated to: " + fv);
            }
            return fv;
        } catch (FormulaException e) {
            if (LOG.isEnabledFor(Level.WARN)) {
                LOG.warn("Formula " + formulaElement.getOperandFieldName()
                        + " could not be evaluated: " + e);
            }
            // The same exception is rethrown after the warning, so callers still have to handle
            // it.
            throw e;
        }
    }
}
