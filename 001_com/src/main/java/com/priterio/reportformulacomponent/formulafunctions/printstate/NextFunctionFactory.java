/*
 * Registers the single Next function, a NextFunctions instance that takes one field argument and
 * is marked for crystal syntax. The static initializer builds the argument definitions, then the
 * function, then the factory that getInstance returns.
 */
package com.priterio.reportformulacomponent.formulafunctions.printstate;

import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

public class NextFunctionFactory implements FormulaFunctionFactory
{
   private static final FormulaFunctionArgumentDefinition[] argumentDefinitions;
   public static final FormulaFunction nextFunction;
   private static FormulaFunctionFactory instance;
   
   private NextFunctionFactory() {
   }
   
   public static FormulaFunctionFactory getInstance() {
      return NextFunctionFactory.instance;
   }
   
   @Override
   public FormulaFunctionDefinition getFunctionInstance(final int n) {
      // Returns the one function for any index; getNFunctionInstances reports a count of 1.
      return NextFunctionFactory.nextFunction;
   }
   
   @Override
   public int getNFunctionInstances() {
      return 1;
   }
   
   static {
      // Must come first, because the NextFunctions constructor below receives this array.
      argumentDefinitions = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField };
      nextFunction = new NextFunctions("Next", "next", NextFunctionFactory.argumentDefinitions, FormulaInfo.Syntax.crystalSyntax);
      NextFunctionFactory.instance = new NextFunctionFactory();
   }
}
