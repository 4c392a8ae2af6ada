/*
 * Implements the formula function InStr, which returns the 1-based position of one string inside
 * another, as four overloads. The overloads differ only in whether a leading start position and a
 * trailing compare mode are present. evaluate runs validate first and then decides from the
 * runtime type of the first argument whether it is a start position. It then reads the remaining
 * arguments in sequence.
 */
package com.jalrolor.reports.formulas.functions.string;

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

class InStrFactory implements FormulaFunctionFactory {
   /**
    * This list and argumentDefinitions must stay above the static block that fills it, because
    * static initializers run in textual order. Factory indexes 0 to 3 follow the row order of
    * argumentDefinitions.
    */
   private static ArrayList functions = new ArrayList();
   private static InStrFactory instance = new InStrFactory();
   private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.str1, CommonArguments.str2}, {CommonArguments.numberStart, CommonArguments.str1, CommonArguments.str2}, {CommonArguments.str1, CommonArguments.str2, CommonArguments.numberCompare}, {CommonArguments.numberStart, CommonArguments.str1, CommonArguments.str2, CommonArguments.numberCompare}};

   private InStrFactory() {
   }

   public static InStrFactory getInstance() {
      return instance;
   }

   public FormulaFunctionDefinition getFunctionInstance(int i) {
      // An index outside 0..3 surfaces as the ArrayList's IndexOutOfBoundsException.
      return (InStrFunction)functions.get(i);
   }

   public int getNFunctionInstances() {
      return functions.size();
   }

   static {
      for(int j = 0; j < argumentDefinitions.length; ++j) {
         functions.add(new InStrFunction(argumentDefinitions[j]));
      }

   }

   private static class InStrFunction extends FormulaFunctionBase {
      public InStrFunction(FormulaFunctionArgumentDefinition[] arguments) {
         super("InStr", "instr", arguments);
      }

      public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
         environment.getFormulaInfo().dependsOnStringComparison(true);
         // Only a call with three or more arguments can begin with a start position. With exactly
         // three, the first argument may instead be str1, and the number-type check filters that
         // case out. A start of 0 or below is rejected and reported against argument 0.
         if (arguments.length >= 3 && arguments[0].getFormulaValue() != null) {
            FormulaValue startArg = arguments[0].getFormulaValue();
            if (startArg.getFormulaValueType() == FormulaValueType.number && ((NumberValue)startArg).getInt() <= 0) {
               throw new FormulaFunctionArgumentException(FormulaResources.getResourceManager(), "InvalidStartPosition", 0);
            }
         }

         return FormulaValueType.number;
      }

      public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
         this.validate(arguments, environment);
         int currentArg = 0;
         int startPos = 1;
         int nArguments = arguments.length;
         FormulaValue firstArgument = arguments[currentArg].getFormulaValue();
         // If the first argument is a number, this is a start-position overload. Otherwise the
         // search begins at position 1 and argument 0 is the source string.
         if (firstArgument.getFormulaValueType() == FormulaValueType.number) {
            startPos = ((NumberValue)firstArgument).getInt();
            ++currentArg;
         }

         String sourceString = ((StringValue)arguments[currentArg++].getFormulaValue()).getString();
         String pattern = ((StringValue)arguments[currentArg].getFormulaValue()).getString();
         ++currentArg;
         boolean matchCase = false;
         if (currentArg < nArguments) {
            NumberValue arg3n = (NumberValue)arguments[currentArg].getFormulaValue();
            // For an integer n this expression gives n back, so only a compare argument of exactly
            // 1 sets matchCase.
            double compare = Math.floor((double)arg3n.getInt() + 0.5000000001);
            matchCase = compare == 1.0;
         }

         // Converts the 1-based start to a 0-based index. A start past the end leaves pos at -1:
         // for example, start 5 on "abc" gives index 4, which is not below 3, so the result is 0.
         --startPos;
         int pos = -1;
         if (startPos < sourceString.length()) {
            // With compare mode 1, both strings are lowercased using the client's locale before
            // the search.
            if (matchCase) {
               sourceString = sourceString.toLowerCase(environment.getFormulaClient().getLocale());
               pattern = pattern.toLowerCase(environment.getFormulaClient().getLocale());
            }

            pos = sourceString.indexOf(pattern, startPos);
         }

         // The -1 that indexOf returns for "not found" becomes 0, and a hit becomes 1-based. For
         // example, InStr(2, "banana", "an") searches from index 1, finds a match at index 1, and
         // returns 2.
         long posLong = (long)(pos + 1);
         return NumberValue.fromLong(posLong);
      }
   }
}
