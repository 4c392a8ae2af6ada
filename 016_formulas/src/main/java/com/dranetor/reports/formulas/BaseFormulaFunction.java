/*
 * Abstract base for field functions that only passes the function set name, function name and
 * argument definitions on to the definition base.
 */
package com.dranetor.reports.formulas;

public abstract class BaseFormulaFunction extends FormulaFunctionDefinitionBase implements FieldFunction
{
    public BaseFormulaFunction(final String setName, final String name, final FormulaFunctionArgumentDefinition[] formulaFunctionArgumentDefinition) {
        super(setName, name, formulaFunctionArgumentDefinition);
    }
}
