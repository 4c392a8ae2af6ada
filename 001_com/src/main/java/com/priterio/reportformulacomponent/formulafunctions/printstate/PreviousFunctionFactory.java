/*
 * Registers the single Previous function, a PreviousFunctions instance that takes one field
 * argument and is marked for crystal syntax. The static initializer builds the argument
 * definitions, then the function, then the factory that getInstance returns.
 */
package com.priterio.reportformulacomponent.formulafunctions.printstate;

import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

public class PreviousFunctionFactory implements FormulaFunctionFactory
{
   private static final FormulaFunctionArgumentDefinition[] argumentDefinitions;
   public static final FormulaFunction previousFunction;
   private static FormulaFunctionFactory instance;
   
   private PreviousFunctionFactory() {
   }
   
   public static FormulaFunctionFactory getInstance() {
      return PreviousFunctionFactory.instance;
   }
   
   @Override
   public FormulaFunctionDefinition getFunctionInstance(final int n) {
      // Returns the one function for any index; getNFunctionInstances reports a count of 1.
      return PreviousFunctionFactory.previousFunction;
   }
   
   @Override
   public int getNFunctionInstances() {
      return 1;
   }
   
   static {
      // Assigned first, because the PreviousFunctions constructor below receives this array.
      argumentDefinitions = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField };
      previousFunction = new PreviousFunctions("Previous", "previous", PreviousFunctionFactory.argumentDefinitions, FormulaInfo.Syntax.crystalSyntax);
      PreviousFunctionFactory.instance = new PreviousFunctionFactory();
   }
}
