/*
 * Describes a named container holding function definitions and nested containers.
 */
package com.dranetor.reports.formulas;

public interface FunctionContainer
{
  String getIdentifier();
  
  String getName();
  
  FunctionContainer[] getDirectories();
  
  FormulaFunctionDefinition[] getFunctions();
}
