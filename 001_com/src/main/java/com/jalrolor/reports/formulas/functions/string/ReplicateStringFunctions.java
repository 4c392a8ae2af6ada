/*
 * Supplies the ReplicateString formula function, which repeats a string a given number of times.
 * The factory singleton owns one ReplicateStringFunction, created along with the instance, and
 * returns it for index 0. validate always reports a string result, and evaluate reads the string
 * and count arguments, concatenates that many copies and wraps the result as a StringValue.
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

class ReplicateStringFunctions implements FormulaFunctionFactory {
   private static ReplicateStringFunctions instance = new ReplicateStringFunctions();

   private ReplicateStringFunctions() {
   }

   public static ReplicateStringFunctions sharedInstance() {
      return instance;
   }

   /**
    * Created when the singleton is. The nested class's static block runs before its constructor,
    * so the argument list is already set when it is passed to the base class.
    */
   private ReplicateStringFunctions.ReplicateStringFunction function = new ReplicateStringFunctions.ReplicateStringFunction();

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

   private static class ReplicateStringFunction extends FormulaFunctionBase {
      private static FormulaFunctionArgumentDefinition[] arguments;

      public ReplicateStringFunction() {
         super("ReplicateString", "replicatestring", arguments);
      }

      public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         return FormulaValueType.string;
      }

      public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         // Arguments arrive in the order of the argument list: the string first, then the copy
         // count.
         StringValue stringValue = (StringValue)references[0].getFormulaValue();
         String text = stringValue.getString();
         NumberValue countValue = (NumberValue)references[1].getFormulaValue();
         int count = countValue.getInt();
         StringBuilder builder = new StringBuilder();

         // Post-decrement runs the body exactly count times, so text "ab" with count 3 gives
         // "ababab". A zero or negative count gives an empty string.
         while(count-- > 0) {
            builder.append(text);
         }

         return StringValue.fromString(builder.toString());
      }

      static {
         arguments = new FormulaFunctionArgumentDefinition[]{CommonArguments.string, CommonArguments.nCopies};
      }
   }
}
