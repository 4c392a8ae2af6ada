/*
 * Provides the FVSchedule formula function in a single form that takes a starting value and an
 * array of rates. evaluate compounds the value by each rate in array order and returns the result
 * as currency. validate performs no checks and only reports the currency result type.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class FvScheduleFunctions implements FormulaFunctionProvider {
   private static FvScheduleFunctions instance = new FvScheduleFunctions();

   /**
    * Argument 0 is the starting value and argument 1 the array of rates.
    */
   private static final FormulaFunctionArgumentDefinition[][] argumentLists = new FormulaFunctionArgumentDefinition[][]{{FormulaFunctionArguments.valueArgument, FormulaFunctionArguments.ratesArgument}};
   private static FormulaFunctionDefinition[] definitions = new FormulaFunctionDefinition[]{new FvScheduleFunctions.FvScheduleFunction(argumentLists[0])};

   private FvScheduleFunctions() {
   }

   public static FvScheduleFunctions getInstance() {
      return instance;
   }

   public FormulaFunctionDefinition getFunction(int index) {
      return definitions[index];
   }

   public int getFunctionCount() {
      return definitions.length;
   }

   private static class FvScheduleFunction extends BaseFormulaFunction {
      public FvScheduleFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions) {
         super("FVSchedule", "fvschedule", argumentDefinitions);
      }

      /**
       * No values are checked, so an array element that is not a NumberValue fails with a
       * ClassCastException in evaluate.
       */
      public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         return FormulaValueType.currency;
      }

      public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         this.validate(references, environment);
         // The value is read as a scaled double so that CurrencyValue.fromScaledDouble below
         // restores the same scale.
         double value = ((NumericValue)references[0].getFormulaValue()).getScaledDouble();
         FormulaValue[] rates = ((ArrayValue)references[1].getFormulaValue()).getArray();

         // An empty rate array returns the value unchanged. For example, 1000 with rates [0.1,
         // 0.05] gives 1000 × 1.1 × 1.05 = 1155.
         for(int i = 0; i < rates.length; ++i) {
            double rate = ((NumberValue)rates[i]).getDouble();
            value *= 1.0 + rate;
         }

         return CurrencyValue.fromScaledDouble(value);
      }
   }
}
