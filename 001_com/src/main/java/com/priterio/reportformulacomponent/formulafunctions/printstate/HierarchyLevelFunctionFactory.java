/*
 * Registers a single HierarchyLevel function that takes one number argument. The static
 * initializer builds the argument definitions first, then the shared HierarchyLevelFunctions
 * instance, and getFunctionInstance returns that instance.
 */
package com.priterio.reportformulacomponent.formulafunctions.printstate;

import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

public class HierarchyLevelFunctionFactory implements FormulaFunctionFactory
{
   private static FormulaFunctionFactory instance;
   private static final FormulaFunctionArgumentDefinition[] argumentDefinitions;
   public static final FormulaFunction hierarchyLevelFunction;
   
   private HierarchyLevelFunctionFactory() {
   }
   
   public static FormulaFunctionFactory getInstance() {
      return HierarchyLevelFunctionFactory.instance;
   }
   
   @Override
   public FormulaFunctionDefinition getFunctionInstance(final int n) {
      // Returns the one function for any index; getNFunctionInstances reports a count of 1.
      return HierarchyLevelFunctionFactory.hierarchyLevelFunction;
   }
   
   @Override
   public int getNFunctionInstances() {
      return 1;
   }
   
   static {
      instance = new HierarchyLevelFunctionFactory();
      // Must be assigned before the next line, because the function is constructed with this
      // array.
      argumentDefinitions = new FormulaFunctionArgumentDefinition[] { CommonArguments.number };
      hierarchyLevelFunction = new HierarchyLevelFunctions("HierarchyLevel", "hierarchylevel", HierarchyLevelFunctionFactory.argumentDefinitions);
   }
}
