/*
 * Registers NextValue, a second NextFunctions instance that behaves like Next but is marked for
 * basic syntax. The static initializer builds the argument definitions, then the function, then
 * the factory. getFunctionInstance returns the function for any index.
 */
package com.priterio.reportformulacomponent.formulafunctions.printstate;

import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

public class NextValueFunctionFactory implements FormulaFunctionFactory
{
   private static final FormulaFunctionArgumentDefinition[] argumentDefinitions;
   public static final FormulaFunction nextValueFunction;
   private static FormulaFunctionFactory instance;
   
   private NextValueFunctionFactory() {
   }
   
   public static FormulaFunctionFactory getInstance() {
      return NextValueFunctionFactory.instance;
   }
   
   @Override
   public FormulaFunctionDefinition getFunctionInstance(final int n) {
      // Returns the one function for any index; getNFunctionInstances reports a count of 1.
      return NextValueFunctionFactory.nextValueFunction;
   }
   
   @Override
   public int getNFunctionInstances() {
      return 1;
   }
   
   static {
      // Assigned before the next line, because the function is constructed with this array.
      argumentDefinitions = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField };
      nextValueFunction = new NextFunctions("NextValue", "nextvalue", NextValueFunctionFactory.argumentDefinitions, FormulaInfo.Syntax.basicSyntax);
      NextValueFunctionFactory.instance = new NextValueFunctionFactory();
   }
}
