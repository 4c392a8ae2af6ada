/*
 * Supplies the Split formula function in four overloads that take one to four arguments: the input
 * string, then optionally a delimiter, a maximum part count and a comparison mode. All overloads
 * share the same SplitFunction code, which checks the count and comparison mode in validate and
 * calls validate again at the start of evaluate. evaluate walks a copy of the input, lower-cased
 * when case is ignored, in step with the original. It cuts the parts from the original so their
 * case is kept, and returns them as a string array.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.value.ArrayValue;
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

import java.util.ArrayList;
import java.util.Locale;

class SplitFunctions implements FormulaFunctionFactory {
   private static SplitFunctions instance = new SplitFunctions();

   private SplitFunctions() {
   }

   public static SplitFunctions sharedInstance() {
      return instance;
   }

   public FormulaFunctionDefinition getFunctionInstance(int index) {
      // Valid indices run from 0 to 3, and the overload at index i accepts i + 1 arguments.
      return functions[index];
   }

   public int getNFunctionInstances() {
      return functions.length;
   }

   private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions;
   private static final FormulaFunctionDefinition[] functions;

   static {
      argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.inputString}, {CommonArguments.inputString, CommonArguments.delimiter}, {CommonArguments.inputString, CommonArguments.delimiter, CommonArguments.count}, {CommonArguments.inputString, CommonArguments.delimiter, CommonArguments.count, CommonArguments.numberCompare}};
      functions = new FormulaFunctionDefinition[]{new SplitFunctions.SplitFunction(argumentDefinitions[0]), new SplitFunctions.SplitFunction(argumentDefinitions[1]), new SplitFunctions.SplitFunction(argumentDefinitions[2]), new SplitFunctions.SplitFunction(argumentDefinitions[3])};
   }

   private static class SplitFunction extends FormulaFunctionBase {
      private static final FormulaValue[] EMPTY_VALUES = new FormulaValue[0];

      public SplitFunction(FormulaFunctionArgumentDefinition[] definitions) {
         super("Split", "split", definitions);
      }

      public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         // Marks the formula as depending on string comparison on every validation, whatever the
         // arguments are.
         environment.getFormulaInfo().dependsOnStringComparison(true);
         // A count is checked only when it is present and already holds a value. The values -1 and
         // 0 upward pass, and anything lower is rejected with position 2, the count's index in
         // references.
         if (references.length >= 3 && references[2].getFormulaValue() != null) {
            int count = ((NumberValue)references[2].getFormulaValue()).getInt();
            if (count < -1) {
               throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 2);
            }
         }

         // The mode must be 0 or 1, and evaluate treats only 1 as ignoring case.
         if (references.length == 4 && references[3].getFormulaValue() != null) {
            int compare = ((NumberValue)references[3].getFormulaValue()).getInt();
            if (compare != 0 && compare != 1) {
               throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadCompareValue", 3);
            }
         }

         return FormulaValueType.stringArray;
      }

      public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         // Running validate again applies the same range checks to the values actually being
         // evaluated.
         this.validate(references, environment);
         StringValue stringValue = (StringValue)references[0].getFormulaValue();
         String remaining = stringValue.getString();
         // With only the input argument, the delimiter defaults to a single space.
         String delimiter = " ";
         if (references.length >= 2) {
            stringValue = (StringValue)references[1].getFormulaValue();
            delimiter = stringValue.getString();
         }

         // a count of -1 means no limit on the number of parts
         int unlimited = 1;
         int count = -1;
         if (references.length >= 3) {
            NumberValue countValue = (NumberValue)references[2].getFormulaValue();
            count = countValue.getInt();
            if (count != -1) {
               unlimited = 0;
            }
         }

         boolean ignoreCase = false;
         if (references.length == 4) {
            NumberValue compareValue = (NumberValue)references[3].getFormulaValue();
            if (compareValue.getInt() == 1) {
               ignoreCase = true;
            }
         }

         // An empty input gives an empty string array whatever the delimiter is, not an array
         // holding one empty part.
         if (remaining.length() == 0) {
            return ArrayValue.fromArray(EMPTY_VALUES, FormulaValueType.string);
         } else {
            int delimiterLength = delimiter.length();
            if (delimiterLength > 0) {
               ArrayList parts = new ArrayList();
               // searched copy, lower-cased for case-insensitive comparison
               String searched = remaining;
               if (ignoreCase) {
                  searched = lowerSameLength(remaining, environment.getFormulaClient().getLocale());
                  delimiter = lowerSameLength(delimiter, environment.getFormulaClient().getLocale());
               }

               int position = 0;
               // Each pass makes one cut and lowers count, so a limited split stops while one part
               // is still left for the remainder. For example, count 3 allows at most two cuts and
               // so at most three parts, and count 0 or 1 never enters the loop.
               while((unlimited != 0 || count > 1) && (position = searched.indexOf(delimiter)) != -1) {
                  --count;
                  // position comes from the searched copy but is applied to remaining. This works
                  // only because lowerSameLength keeps both strings the same length.
                  parts.add(StringValue.fromString(StringUtil.left(remaining, position)));
                  searched = StringUtil.mid(searched, position + delimiterLength);
                  remaining = StringUtil.mid(remaining, position + delimiterLength);
               }

               // Whatever follows the last cut, empty or not, becomes the final part, so the
               // result always has at least one element.
               parts.add(StringValue.fromString(remaining));
               return ArrayValue.fromList(parts);
            } else {
               // An empty delimiter cannot be searched for, so the original input value is
               // returned as a one-element array.
               FormulaValue inputValue = references[0].getFormulaValue();
               return ArrayValue.fromSingleValue(inputValue);
            }
         }
      }

      // Lower-cases each character with the locale, keeping any character whose lower-case form
      // has a different length, so positions stay aligned with the original.
      private static String lowerSameLength(String s, Locale locale) {
         StringBuilder sb = new StringBuilder(s.length());
         for (int i = 0; i < s.length(); i++) {
            String c = s.substring(i, i + 1);
            String l = c.toLowerCase(locale);
            sb.append(l.length() == 1 ? l : c);
         }
         return sb.toString();
      }
   }
}
