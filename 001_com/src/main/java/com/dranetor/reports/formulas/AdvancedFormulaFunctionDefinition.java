package com.dranetor.reports.formulas;

/**
 * This extends {@link FormulaFunctionDefinition} with the syntax, overridability and argument types
 * of a function.
 */
public interface AdvancedFormulaFunctionDefinition extends FormulaFunctionDefinition {

    /** 
      * The language-specific syntax of the function.
      */    
    FormulaInfo.Syntax getSyntax();

    /**
     * Indicates whether another definition with the same symbol can override this 
     * definition.
     * 
     * @return <code>true</code> for overridable definitions.
     */
    boolean isOverridable();
 
    /**     
	 * @return the {@link FormulaValueTypeReference} for each argument of the function.
	 */
	FormulaValueTypeReference[] getArgumentTypes();
}
