/*
 * Abstract base that hands the name, description and argument definitions to
 * FormulaFunctionDefinitionBase and leaves evaluate, which yields an OperandField, to subclasses.
 */
package com.jalrolor.reports.formulas;

public abstract class FieldFormulaFunctionBase extends FormulaFunctionDefinitionBase implements FieldFormulaFunction
{
   public FieldFormulaFunctionBase(final String name, final String description, final FormulaFunctionArgumentDefinition[] argumentDefinitions)
   {
      super(name, description, argumentDefinitions);
   }
}
