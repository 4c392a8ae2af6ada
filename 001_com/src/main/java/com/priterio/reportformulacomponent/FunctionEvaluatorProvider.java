package com.priterio.reportformulacomponent;

import com.dranetor.reports.formulas.AdvancedFormulaFunction;

/**
 *  An interface that provides access to <code>FunctionEvaluator</code>s. They know how to evaluate instances of a function.
 */
public interface FunctionEvaluatorProvider {
    /**
     * @param clz the concrete class that implements the AdvancedFormulaFunction interface
     * @return a FunctionEvaluator instance responsible for evaluating functions of type T and its subclasses.
     */
    <T extends AdvancedFormulaFunction> FunctionEvaluator<T> getEvaluator(Class<T> clz);
}
