/*
 * Supplies the StrReverse formula function, which returns its single string argument with its
 * characters in reverse order. The factory singleton and the one StrReverseFunction are static
 * fields set at class load. getFunctionInstance hands out that function for index 0 and throws for
 * any other index, matching the count of 1.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

class StrReverseFunctions implements FormulaFunctionFactory {
   private ArrayList list = new ArrayList();

   private StrReverseFunctions() {
   }

   private static StrReverseFunctions instance = new StrReverseFunctions();
   /**
    * Declared after instance, which does no harm: the private constructor never reads it, and
    * getFunctionInstance runs only after class initialization.
    */
   private static StrReverseFunctions.StrReverseFunction function = new StrReverseFunctions.StrReverseFunction();

   public static StrReverseFunctions sharedInstance() {
      return instance;
   }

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

   private static class StrReverseFunction extends FormulaFunctionBase {
      private static FormulaFunctionArgumentDefinition[] arguments;

      public StrReverseFunction() {
         // arguments is filled by the static block below, which runs before this constructor.
         super("StrReverse", "strreverse", arguments);
      }

      public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         return FormulaValueType.string;
      }

      public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         StringValue stringValue = (StringValue)references[0].getFormulaValue();
         StringBuilder builder = new StringBuilder(stringValue.getString());
         // StringBuilder.reverse keeps each surrogate pair in its original order, so characters
         // outside the Basic Multilingual Plane come through intact. For example, "abc" becomes
         // "cba", and an empty string stays empty.
         builder.reverse();
         return StringValue.fromString(builder.toString());
      }

      static {
         arguments = new FormulaFunctionArgumentDefinition[]{CommonArguments.strX};
      }
   }
}
