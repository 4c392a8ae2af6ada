/*
 * Supplies the Val formula function, which reads a leading number out of a string and returns it
 * as a number value. evaluate trims the input and scans it from left to right. It gathers digits
 * and at most one decimal point, records a minus as a flag, and stops at the first other non-space
 * character. The gathered text then goes to StringUtil.strToScaledDouble. Input where nothing is
 * gathered, such as text starting with a letter, yields 0.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringUtil;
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

class ValFunctions implements FormulaFunctionFactory {
   private static ValFunctions instance = new ValFunctions();

   private ValFunctions() {
   }

   public static ValFunctions sharedInstance() {
      return instance;
   }

   private static ValFunctions.ValFunction function = new ValFunctions.ValFunction();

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

   private static class ValFunction extends FormulaFunctionBase {
      private static FormulaFunctionArgumentDefinition[] arguments;

      public ValFunction() {
         super("Val", "val", arguments);
      }

      public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         // Always reports a number, whatever the argument holds; non-numeric text is handled in
         // evaluate rather than rejected here.
         return FormulaValueType.number;
      }

      public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         StringValue stringValue = (StringValue)references[0].getFormulaValue();
         String trimmed = stringValue.getString().trim();
         String text = trimmed;
         StringBuilder digits = new StringBuilder();
         boolean seenDecimalPoint = false;
         boolean negative = false;
         int length = text.length();

         // collect digits, one decimal point and a minus sign, skipping spaces, until any other character
         for(int index = 0; index < length; ++index) {
            char ch = text.charAt(index);
            // Character.isDigit accepts decimal digits from any Unicode script, not only 0 to 9.
            if (Character.isDigit(ch)) {
               digits.append(ch);
            } else if (ch == '.' && !seenDecimalPoint) {
               // Only the first point is kept; a second one fails this test and ends up at the
               // break below.
               digits.append('.');
               seenDecimalPoint = true;
            } else if (ch == '-' && !negative) {
               // The minus sign only sets a flag, wherever it appears before the scan stops, so
               // "5-3" gathers "53" and returns -53. A second minus stops the scan.
               negative = true;
            } else if (ch != ' ') {
               // Any character other than a digit, the first point, the first minus or a space
               // ends the scan. Spaces are skipped, so "1 2" reads as 12, and "1.2.3" gathers only
               // "1.2".
               break;
            }
         }

         double result;
         if (digits.length() == 0) {
            result = 0.0D;
         } else {
            result = StringUtil.strToScaledDouble(digits.toString(), '.');
            if (negative) {
               result = -result;
            }
         }

         return NumberValue.fromScaledDouble(result);
      }

      static {
         arguments = new FormulaFunctionArgumentDefinition[]{CommonArguments.string};
      }
   }
}
