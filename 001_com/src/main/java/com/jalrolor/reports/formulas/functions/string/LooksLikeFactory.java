/*
 * Implements the boolean formula function LooksLike, which tests a string against a mask, as one
 * instance served at index 0 by a singleton factory. evaluate walks the mask and the string with
 * two cursors. A '?' in the mask stands for any one character and a '*' ends the walk with true.
 * Every other mask character must equal the string's character exactly. validate marks the formula
 * as depending on string comparison.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.value.BooleanValue;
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

class LooksLikeFactory implements FormulaFunctionFactory {
   private static final char WILDCARD_ONE = '?';
   private static final char WILDCARD_MANY = '*';
   private static LooksLikeFactory instance = new LooksLikeFactory();
   private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.string, CommonArguments.mask}};
   private static final FormulaFunctionDefinition function = new LooksLikeFunction(argumentDefinitions[0]);

   private LooksLikeFactory() {
   }

   public static LooksLikeFactory getInstance() {
      return instance;
   }

   /**
    * Only index 0 is valid; any other index throws IndexOutOfBoundsException.
    */
   public FormulaFunctionDefinition getFunctionInstance(int i) {
      if (i != 0) {
         throw new IndexOutOfBoundsException();
      } else {
         return function;
      }
   }

   public int getNFunctionInstances() {
      return 1;
   }

   private static class LooksLikeFunction extends FormulaFunctionBase {
      public LooksLikeFunction(FormulaFunctionArgumentDefinition[] arguments) {
         super("LooksLike", "lookslike", arguments);
      }

      public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
         environment.getFormulaInfo().dependsOnStringComparison(true);
         return FormulaValueType.bool;
      }

      public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
         this.validate(arguments, environment);
         StringValue inputValue = (StringValue)arguments[0].getFormulaValue();
         StringValue maskValue = (StringValue)arguments[1].getFormulaValue();
         String s = inputValue.getString();
         String mask = maskValue.getString();
         StringBuilder tmpString = new StringBuilder();
         int maskPos = 0;
         int sPos = 0;

         // Each mask character consumes exactly one string character, so sPos stays equal to
         // maskPos throughout the loop.
         for(; maskPos < mask.length(); ++maskPos) {
            // Reaching '*' returns true at once, without examining the rest of the mask or the
            // string.
            if (mask.charAt(maskPos) == '*') {
               return BooleanValue.TRUE;
            }

            if (mask.charAt(maskPos) == '?') {
               // A '?' fails only when the string has already run out.
               if (sPos >= s.length()) {
                  return BooleanValue.FALSE;
               }
            } else if (sPos >= s.length() || mask.charAt(maskPos) != s.charAt(sPos)) {
               return BooleanValue.FALSE;
            }

            ++sPos;
         }

         // Once the mask is used up, the string must be used up too. For example, mask "a?c"
         // matches "abc" (sPos ends at 3, the length) but not "abcd" (3 is not 4). An empty mask
         // matches only an empty string.
         return BooleanValue.fromBoolean(sPos == s.length());
      }
   }
}
