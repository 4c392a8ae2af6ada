/*
 * Supplies the Space formula function, which builds a string of blanks of a requested length. The
 * factory singleton holds one SpaceFunction and returns it for index 0. The function declares a
 * single numeric argument and reports a string result type. At evaluation it appends one space per
 * unit of the count.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class SpaceFunctions implements FormulaFunctionFactory {
   private static SpaceFunctions instance = new SpaceFunctions();

   private SpaceFunctions() {
   }

   public static SpaceFunctions sharedInstance() {
      return instance;
   }

   private SpaceFunctions.SpaceFunction function = new SpaceFunctions.SpaceFunction();

   public FormulaFunctionDefinition getFunctionInstance(int index) {
      if (index != 0) {
         throw new IndexOutOfBoundsException();
      } else {
         return this.function;
      }
   }

   public int getNFunctionInstances() {
      return 1;
   }

   private static class SpaceFunction extends FormulaFunctionBase {
      private static FormulaFunctionArgumentDefinition[] arguments;

      public SpaceFunction() {
         // The static block at the end of this class runs before any instance is built, so
         // arguments is already set here.
         super("Space", "space", arguments);
      }

      public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         return FormulaValueType.string;
      }

      public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         // Only one argument is declared, so the count is at index 0.
         NumberValue countValue = (NumberValue)references[0].getFormulaValue();
         int count = countValue.getInt();
         StringBuilder builder = new StringBuilder();

         // Runs count times: a count of 4 gives four spaces, while zero or any negative count
         // leaves the builder empty and returns an empty string.
         while(count-- > 0) {
            builder.append(' ');
         }

         return StringValue.fromString(builder.toString());
      }

      static {
         arguments = new FormulaFunctionArgumentDefinition[]{CommonArguments.numX};
      }
   }
}
