package com.dranetor.reports.formulas;

/**
 * <p>
 * An optional argument is a function argument for which syntax is allowed to omit
 * an explicit value.  When that happens the optional argument assumes some default
 * value. This interface extends <code>FormulaFunctionArgumentDefinition</code> to
 * allow the definition of how to get that value be expressed.
 * </p>
 */
public interface FormulaFunctionOptionalArgumentDefinition extends FormulaFunctionArgumentDefinition 
{
    /**
     * <p>
     * Return the default value to use when the syntax omits an explicit argument value.
     * </p>
     */
    FormulaValueReference  getDefaultValue (FormulaEnvironment env);
}
