package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

/**
 * <p>
 * A <code>FormulaLanguageFunctionArgumentObject</code> describes an argument to a function.
 * </p>
 */
public interface FormulaLanguageFunctionArgumentObject extends FormulaLanguageObject
{
    /**
     * <p>
     * The <code>FormulaValueType</code> for this argument.
     * </p>
     */
    FormulaValueType  getFormulaValueType();


    /**
     * <p>
     * Return the template for the function argument.  See
     * <code>FormulaFunctionArgumentDefinition.getTemplate()</code>
     * documentation.
     * </p>
     */
    String  getTemplate();
}
