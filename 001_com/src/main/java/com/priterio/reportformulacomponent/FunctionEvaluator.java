package com.priterio.reportformulacomponent;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.AdvancedFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;

/**
 * Provides access to an object that can evaluate a <code>AdvancedFormulaFunction</code>
 */
public interface FunctionEvaluator<T extends AdvancedFormulaFunction> {
    /**
     * Evaluates a particular function instance for a collection of arguments
     *
     * @param args an array of arguments
     * @param fEnv an instance of FormulaEnvironment to send back to the caller
     * @param function the instance of AdvancedFormulaFunction interface
     * @return the result of the function evaluation
     */
    FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment fEnv, T function) throws FormulaFunctionCallException;
}
