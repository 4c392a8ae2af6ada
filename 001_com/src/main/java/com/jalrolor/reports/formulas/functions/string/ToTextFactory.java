/*
 * Registers 28 ToText overloads in a list filled at class initialization, and index order matches
 * the row order of argumentDefinitions. Number and currency inputs each have a one-argument form
 * plus two families. In one family the second argument is a number, with two to four arguments; in
 * the other it is a string, with two to five. Dates take one or two arguments, and times and
 * datetimes take one to four.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

/**
 * Singleton factory for ToText that registers one ToTextFunction per argument list, covering string,
 * boolean, number, currency, date, time and datetime inputs.
 */
class ToTextFactory implements FormulaFunctionFactory {
   /**
    * This list and argumentDefinitions must stay above the static block that reads and fills them,
    * because static initializers run in textual order.
    */
   private static ArrayList functions = new ArrayList();
   private static ToTextFactory instance = new ToTextFactory();
   private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.strX}, {CommonArguments.boolX}, {CommonArguments.numX}, {CommonArguments.numX, CommonArguments.numY}, {CommonArguments.numX, CommonArguments.numY, CommonArguments.strZ}, {CommonArguments.numX, CommonArguments.numY, CommonArguments.strZ, CommonArguments.strW}, {CommonArguments.currX}, {CommonArguments.currX, CommonArguments.numY}, {CommonArguments.currX, CommonArguments.numY, CommonArguments.strZ}, {CommonArguments.currX, CommonArguments.numY, CommonArguments.strZ, CommonArguments.strW}, {CommonArguments.numX, CommonArguments.strY}, {CommonArguments.numX, CommonArguments.strY, CommonArguments.numZ}, {CommonArguments.numX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW}, {CommonArguments.numX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW, CommonArguments.strQ}, {CommonArguments.currX, CommonArguments.strY}, {CommonArguments.currX, CommonArguments.strY, CommonArguments.numZ}, {CommonArguments.currX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW}, {CommonArguments.currX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW, CommonArguments.strQ}, {CommonArguments.dateX}, {CommonArguments.dateX, CommonArguments.strY}, {CommonArguments.timeX}, {CommonArguments.timeX, CommonArguments.strY}, {CommonArguments.timeX, CommonArguments.strY, CommonArguments.strZ}, {CommonArguments.timeX, CommonArguments.strY, CommonArguments.strZ, CommonArguments.strW}, {CommonArguments.dateTimeX}, {CommonArguments.dateTimeX, CommonArguments.strY}, {CommonArguments.dateTimeX, CommonArguments.strY, CommonArguments.strZ}, {CommonArguments.dateTimeX, CommonArguments.strY, CommonArguments.strZ, CommonArguments.strW}};

   private ToTextFactory() {
   }

   public static ToTextFactory getInstance() {
      return instance;
   }

   public FormulaFunctionDefinition getFunctionInstance(int i) {
      // An index outside 0..27 surfaces as the ArrayList's IndexOutOfBoundsException.
      return (ToTextFunction)functions.get(i);
   }

   public int getNFunctionInstances() {
      return functions.size();
   }

   static {
      // Every instance gets the same two names, so the overloads are told apart only by their
      // argument definitions.
      for(int j = 0; j < argumentDefinitions.length; ++j) {
         functions.add(new ToTextFunction("ToText", "totext", argumentDefinitions[j]));
      }

   }
}
