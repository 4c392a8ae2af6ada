/*
 * Gives FieldFormulaFunction implementations the shared definition base, adding nothing beyond the
 * constructor.
 */
package com.dranetor.reports.formulas;

/**
 * 
 * Base class for implementing a FieldFormulaFunction.
 *
 */
public abstract class FieldFormulaFunctionBase
extends com.dranetor.reports.formulas.FormulaFunctionDefinitionBase
implements FieldFormulaFunction
{
    /**
     * Passes the identifier, return type name and argument definitions straight to
     * FormulaFunctionDefinitionBase.
     */
    public FieldFormulaFunctionBase(String identifier,
	String returnTypeName,
	com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition[] arguments)
    {
	super(identifier, returnTypeName, arguments);
    }
}
