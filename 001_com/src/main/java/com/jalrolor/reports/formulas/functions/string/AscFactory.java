/*
 * Implements the formula functions AscW and Asc, which each take one string and return a number,
 * and hands them out through a singleton factory by index. AscW does the work by reading the first
 * character of the string. Asc calls the shared static AscW instance and then rejects any code
 * above 127. The shared base class gives both the same single string argument and the same
 * declared number result.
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
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class AscFactory implements FormulaFunctionFactory {
   private static AscFactory instance = new AscFactory();
   private static AscFunction asc = new AscFunction();
   private static AscWFunction ascW = new AscWFunction();

   private AscFactory() {
   }

   public static AscFactory getInstance() {
      return instance;
   }

   /**
    * Index 0 maps to Asc and 1 to AscW, matching the count of 2 from getNFunctionInstances; any
    * other index throws IndexOutOfBoundsException.
    */
   public FormulaFunctionDefinition getFunctionInstance(int i) {
      switch (i) {
         case 0:
            return asc;
         case 1:
            return ascW;
         default:
            throw new IndexOutOfBoundsException();
      }
   }

   public int getNFunctionInstances() {
      return 2;
   }

   private static class AscWFunction extends AscBase {
      public AscWFunction() {
         super("AscW", "ascw");
      }

      public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
         StringValue arg = (StringValue)arguments[0].getFormulaValue();
         String stringArg = arg.getString();
         // An empty string yields 0 rather than an error.
         if (stringArg.length() == 0) {
            return NumberValue.zero;
         } else {
            // The result is the UTF-16 code unit of the first character, widened to long, and
            // later characters are ignored. For example, "Apple" gives 65 and a string starting
            // with 'é' gives 233.
            long resultLong = (long)stringArg.charAt(0);
            return NumberValue.fromLong(resultLong);
         }
      }
   }

   private static class AscFunction extends AscBase {
      public AscFunction() {
         super("Asc", "asc");
      }

      public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
         // Reusing AscW's result makes both functions agree on empty strings (0) and on how the
         // code is read. For "é" the value 233 exceeds 127, so the call fails with the DoNotUseAsc
         // resource message.
         NumberValue result = (NumberValue)AscFactory.ascW.evaluate(arguments, environment);
         if (result.getLong() > 127L) {
            throw new FormulaFunctionCallException(FormulaResources.getResourceManager(), "DoNotUseAsc");
         } else {
            return result;
         }
      }
   }

   private abstract static class AscBase extends FormulaFunctionBase {
      private static FormulaFunctionArgumentDefinition[] defaultArguments = new FormulaFunctionArgumentDefinition[]{CommonArguments.string};

      public AscBase(String fullName, String shortName) {
         super(fullName, shortName, defaultArguments);
      }

      /**
       * Reports a number result for every call without inspecting the arguments.
       */
      public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
         return FormulaValueType.number;
      }
   }
}
