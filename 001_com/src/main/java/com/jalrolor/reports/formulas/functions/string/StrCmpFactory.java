/*
 * Implements the formula function StrCmp, which compares two strings and returns a number, as two
 * overloads: two strings, or two strings plus a compare mode. A singleton factory serves one
 * StrCmpFunction per row of argumentDefinitions, built in its static initializer. evaluate first
 * runs validate, which marks the formula as depending on string comparison and checks the mode. It
 * then gets a comparator from the formula service and lets FormulaValueUtil.compareNullable
 * produce the result.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringComparisonMethod;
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
import com.jalrolor.reports.formulas.FormulaValueUtil;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.Comparator;

class StrCmpFactory implements FormulaFunctionFactory {
   private static StrCmpFactory instance = new StrCmpFactory();
   private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.str1, CommonArguments.str2}, {CommonArguments.str1, CommonArguments.str2, CommonArguments.numberCompare}};
   private static final FormulaFunctionDefinition[] functions;
   private static final int nInstances;

   private StrCmpFactory() {
   }

   public static StrCmpFactory getInstance() {
      return instance;
   }

   public FormulaFunctionDefinition getFunctionInstance(int i) {
      return functions[i];
   }

   public int getNFunctionInstances() {
      return nInstances;
   }

   static {
      // The instance count comes from argumentDefinitions, so adding a row there adds an overload
      // with no other change. Any index outside that range throws ArrayIndexOutOfBoundsException.
      nInstances = argumentDefinitions.length;
      functions = new FormulaFunctionDefinition[nInstances];

      for(int i = 0; i < nInstances; ++i) {
         functions[i] = new StrCmpFunction(argumentDefinitions[i]);
      }

   }

   private static class StrCmpFunction extends FormulaFunctionBase {
      public StrCmpFunction(FormulaFunctionArgumentDefinition[] arguments) {
         super("StrCmp", "strcmp", arguments);
      }

      /**
       * When a compare mode is present it must be 0 or 1; any other value fails with
       * BadCompareValue against argument 2. An absent value skips the check.
       */
      public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
         environment.getFormulaInfo().dependsOnStringComparison(true);
         if (arguments.length == 3 && arguments[2].getFormulaValue() != null) {
            NumberValue arg3n = (NumberValue)arguments[2].getFormulaValue();
            int compare = arg3n.getInt();
            if (compare != 0 && compare != 1) {
               throw new FormulaFunctionArgumentException(FormulaResources.getResourceManager(), "BadCompareValue", 2);
            }
         }

         return FormulaValueType.number;
      }

      public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
         this.validate(arguments, environment);
         StringValue left = (StringValue)arguments[0].getFormulaValue();
         StringValue right = (StringValue)arguments[1].getFormulaValue();
         boolean matchCase = false;
         // Without a third argument, the mode defaults to 0.
         if (arguments.length == 3) {
            NumberValue arg3n = (NumberValue)arguments[2].getFormulaValue();
            matchCase = arg3n.getInt() == 1;
         }

         Comparator comparator;
         // Mode 1 selects the service's caseInsensitive comparator, while mode 0 or no mode
         // selects caseSensitive.
         if (matchCase) {
            comparator = environment.getFormulaService().getStringComparatorForMethod(StringComparisonMethod.caseInsensitive);
         } else {
            comparator = environment.getFormulaService().getStringComparatorForMethod(StringComparisonMethod.caseSensitive);
         }

         // The int from compareNullable is widened to long unchanged, so its sign is passed
         // straight to the formula. Comparing the two StringValue operands is left entirely to
         // that call.
         long compareResult = (long)FormulaValueUtil.compareNullable(left, right, comparator);
         return NumberValue.fromLong(compareResult);
      }
   }
}
