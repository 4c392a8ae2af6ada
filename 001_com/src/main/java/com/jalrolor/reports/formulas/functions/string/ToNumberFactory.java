/*
 * Builds three ToNumber function definitions once, at class initialization, and serves them by
 * index through a singleton. They share one name and differ only in the type of their single
 * argument.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Singleton factory that maps ToNumber onto ToNumberFunction for currency, boolean and string inputs,
 * in that index order.
 */
class ToNumberFactory implements FormulaFunctionFactory {
   private static ToNumberFactory instance = new ToNumberFactory();
   private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.currX}, {CommonArguments.boolX}, {CommonArguments.strX}};
   private static final FormulaFunctionDefinition[] functions;
   private static final int nInstances;

   private ToNumberFactory() {
   }

   public static ToNumberFactory getInstance() {
      return instance;
   }

   public FormulaFunctionDefinition getFunctionInstance(int i) {
      return functions[i];
   }

   public int getNFunctionInstances() {
      return nInstances;
   }

   static {
      // The count and array size come from argumentDefinitions, but the slots are filled one by
      // one. A new row therefore also needs its own assignment, or its slot stays null. Indexes
      // above 2 throw ArrayIndexOutOfBoundsException.
      nInstances = argumentDefinitions.length;
      functions = new FormulaFunctionDefinition[nInstances];
      functions[0] = new ToNumberFunction("ToNumber", "tonumber", argumentDefinitions[0]);
      functions[1] = new ToNumberFunction("ToNumber", "tonumber", argumentDefinitions[1]);
      functions[2] = new ToNumberFunction("ToNumber", "tonumber", argumentDefinitions[2]);
   }
}
