package com.jalrolor.reports.formulas;

/**
 * A function definition that names the syntax it belongs to, whether it may be overridden and the
 * reference types of its arguments.
 */
public interface AdvancedFormulaFunctionDefinition extends FormulaFunctionDefinition
{
    FormulaInfo.Syntax getSyntax();

    boolean isOverridable();

    FormulaValueTypeReference[] getArgumentTypes();
}
