/*
 * Exposes function definitions as a count plus an index lookup. FunctionDirectoryWithFactories
 * reads indexes zero through count minus one.
 */
package com.dranetor.reports.formulas.functions;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;

public interface FormulaFunctionFactory {
   int getNFunctionInstances();

   FormulaFunctionDefinition getFunctionInstance(int index);
}
