/*
 * Evaluates an already compiled formula taken from a FormulaEnvironment by running its root node
 * through an ExpressionBinder that is created once per evaluator. evaluate reads the formula and
 * its compiled info from the environment on each call, so it works on whatever the environment
 * holds at that moment. Evaluation failures are logged at warn level and rethrown unchanged.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValue;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class FormulaEvaluator {
    private static final Logger logger = LogManager.getLogger("com.jalrolor.reports.formulas.Evaluator");

    private final FormulaEnvironment environment;

    final ExpressionBinder evaluator;

    public FormulaEvaluator(FormulaEnvironment ifEnvironment) {
        super();
        environment = ifEnvironment;
        evaluator = new ExpressionBinder(environment, true);
    }

    public FormulaValue evaluate() throws FormulaException {
        FormulaInfo formulainfo = environment.getFormulaInfo();
        FormulaDefinitionBase inputformula = environment.getFormula();

        if (logger.isDebugEnabled()) {
            logger.debug("Evaluating formula " + inputformula.getFormulaForm() + "...");
        }

        // Compilation is a precondition: without valid code there is no root node to walk, so the
        // call fails before any evaluation starts.
        if (!formulainfo.hasValidCode())
            throw new IllegalStateException("Formula needs to be compiled first: " + inputformula.getFormulaForm());
        try {
            FormulaValue formulavalue = evaluator.evaluateNode(formulainfo.getRootNode());

            // A null result skips the check that the value's type equals the formula's declared
            // type.
            if (formulavalue != null)
                CrystalAssert.assertTrue(formulavalue.getFormulaValueType() == inputformula.getFormulaValueType());

            if (logger.isInfoEnabled()) {
                logger.info("Formula " + inputformula.getFormulaForm() + " evaluated to: " + formulavalue);
            }

            return formulavalue;
        } catch (FormulaException formulaexception) {
            if (logger.isEnabled(Level.WARN)) {
                logger.warn("Formula " + inputformula.getFormulaForm() + " could not be evaluated: " + formulaexception);
            }
            throw formulaexception;
        }
    }
}
