/*
 * Implements the formula function Mid, which extracts a substring from a 1-based start with an
 * optional length, as two overloads. Index 0 takes a string and a start, and index 1 adds a
 * length. evaluate calls validate first, so a bad start or length fails before any substring work.
 * It then clamps the length to the end of the string and passes the 0-based start and length to
 * StringUtil.mid.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class MidFactory implements FormulaFunctionFactory {
   private static MidFactory instance = new MidFactory();
   private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.string, CommonArguments.numberStart}, {CommonArguments.string, CommonArguments.numberStart, CommonArguments.length}};
   private static MidFunction withoutLength;
   private static MidFunction withLength;
   private static FormulaFunctionDefinition[] functions;
   private static final int nInstances;

   private MidFactory() {
   }

   public static MidFactory getInstance() {
      return instance;
   }

   public FormulaFunctionDefinition getFunctionInstance(int i) {
      return functions[i];
   }

   public int getNFunctionInstances() {
      return nInstances;
   }

   static {
      // getFunctionInstance indexes the array built here directly, so any index other than 0 or 1
      // throws ArrayIndexOutOfBoundsException.
      withoutLength = new MidFunction(argumentDefinitions[0]);
      withLength = new MidFunction(argumentDefinitions[1]);
      functions = new FormulaFunctionDefinition[]{withoutLength, withLength};
      nInstances = functions.length;
   }

   private static class MidFunction extends FormulaFunctionBase {
      private FormulaFunctionArgumentDefinition[] argumentDefinitions;

      public MidFunction(FormulaFunctionArgumentDefinition[] arguments) {
         super("Mid", "mid", arguments);
      }

      public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
         // Checks run only for arguments whose value is present. A start below 1 is reported as
         // InvalidStartPosition against argument 1.
         if (arguments[1].getFormulaValue() != null) {
            NumberValue startArg = (NumberValue)arguments[1].getFormulaValue();
            if (startArg.getInt() < 1) {
               throw new FormulaFunctionArgumentException(FormulaResources.getResourceManager(), "InvalidStartPosition", 1);
            }
         }

         // A length below 1 is rejected against argument 2. As a result, in evaluate a len of 0
         // can only come from the two-argument form.
         if (arguments.length == 3 && arguments[2].getFormulaValue() != null) {
            NumberValue lengthArg = (NumberValue)arguments[2].getFormulaValue();
            if (lengthArg.getInt() < 1) {
               throw new FormulaFunctionArgumentException(FormulaResources.getResourceManager(), "InvalidStringLengthValue", 2);
            }
         }

         return FormulaValueType.string;
      }

      public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
         this.validate(arguments, environment);
         StringValue stringArg = (StringValue)arguments[0].getFormulaValue();
         String s = stringArg.getString();
         NumberValue startArg = (NumberValue)arguments[1].getFormulaValue();
         // Converts the start to a 0-based index, and a start at or past the end gives the empty
         // string. For example, Mid("abc", 4) gives start 3, which equals the length, so "" is
         // returned.
         int start = startArg.getInt() - 1;
         int length = s.length();
         if (start >= length) {
            return StringValue.empty;
         } else {
            int len = 0;
            if (arguments.length == 3) {
               NumberValue lenArg = (NumberValue)arguments[2].getFormulaValue();
               len = lenArg.getInt();
            }

            // A len of 0 means "to the end", and a length that runs past the end is cut back. For
            // example, Mid("hello", 2, 10) gives start 1 and len 10; since 1 + 10 exceeds 5, len
            // becomes 4 and StringUtil.mid receives (s, 1, 4).
            if (len == 0 || start + len > length) {
               len = length - start;
            }

            String result = StringUtil.mid(s, start, len);
            return StringValue.fromString(result);
         }
      }
   }
}
