/*
 * Exposes one formula function, IsNumeric, through the shared factory interface: the single
 * definition is built once at class load and handed out for index 0, the only index accepted.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class IsNumericFunctions implements FormulaFunctionFactory {
   private static FormulaFunctionFactory instance = new IsNumericFunctions();

   private IsNumericFunctions() {
   }

   public static FormulaFunctionFactory sharedInstance() {
      return instance;
   }

   /**
    * Built with basicSyntax and read only when getFunctionInstance runs, which is after class
    * initialization has set it.
    */
   private static FormulaFunctionDefinition function = new IsNumericFunction("IsNumeric", "isnumeric", FormulaInfo.Syntax.basicSyntax);

   public FormulaFunctionDefinition getFunctionInstance(int index) {
      if (index != 0) {
         throw new IndexOutOfBoundsException();
      } else {
         return function;
      }
   }

   public int getNFunctionInstances() {
      return 1;
   }
}
