/*
 * Provides the FV formula function in three forms, taking three, four or five arguments. validate
 * checks the period count and the optional type. evaluate reruns validate, fills in defaults for a
 * missing present value and type, and computes the future value with the compound-growth formula.
 * A zero rate switches to a linear formula, and the result is returned as a number.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class FvFunctions implements FormulaFunctionProvider {
   private static FvFunctions instance = new FvFunctions();

   /**
    * The rows add present value and then type. Both methods read arguments by position: 0 rate, 1
    * period count, 2 payment, 3 present value, 4 type.
    */
   private static final FormulaFunctionArgumentDefinition[][] argumentLists = new FormulaFunctionArgumentDefinition[][]{{FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.periodCountArgument, FormulaFunctionArguments.paymentArgument}, {FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.periodCountArgument, FormulaFunctionArguments.paymentArgument, FormulaFunctionArguments.presentValueArgument}, {FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.periodCountArgument, FormulaFunctionArguments.paymentArgument, FormulaFunctionArguments.presentValueArgument, FormulaFunctionArguments.typeArgument}};
   private static FormulaFunctionDefinition[] definitions = new FormulaFunctionDefinition[]{new FvFunctions.FvFunction(argumentLists[0]), new FvFunctions.FvFunction(argumentLists[1]), new FvFunctions.FvFunction(argumentLists[2])};

   private FvFunctions() {
   }

   public static FvFunctions getInstance() {
      return instance;
   }

   public FormulaFunctionDefinition getFunction(int index) {
      return definitions[index];
   }

   public int getFunctionCount() {
      return definitions.length;
   }

   private static class FvFunction extends BaseFormulaFunction {
      public FvFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions) {
         super("FV", "fv", argumentDefinitions);
      }

      public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         // The period count, taken as an int, must be at least 1.
         if (references[1].getFormulaValue() != null) {
            int periodCount = ((NumberValue)references[1].getFormulaValue()).getInt();
            if (periodCount <= 0) {
               throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 1);
            }
         }

         int type;
         // The type appears only in the five-argument form and must be 0 or 1. In the formula,
         // type 1 multiplies the payment term by (1 + rate).
         if (references.length == 5 && references[4].getFormulaValue() != null) {
            type = ((NumberValue)references[4].getFormulaValue()).getInt();
            if (type != 0 && type != 1) {
               throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 4);
            }
         }

         return FormulaValueType.number;
      }

      public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         this.validate(references, environment);
         double rate = ((NumberValue)references[0].getFormulaValue()).getDouble();
         double periodCount = ((NumberValue)references[1].getFormulaValue()).getDouble();
         double payment = ((NumericValue)references[2].getFormulaValue()).getScaledDouble();
         // Without a fourth argument the present value counts as 0.
         double presentValue = 0.0;
         if (references.length >= 4) {
            presentValue = ((NumericValue)references[3].getFormulaValue()).getScaledDouble();
         }

         // Without a fifth argument the type counts as 0, so the payment term is not scaled.
         int type = 0;
         if (references.length == 5) {
            type = ((NumberValue)references[4].getFormulaValue()).getInt();
         }

         double futureValue;
         // A zero rate would divide by zero in the general formula, so the terms simply add up.
         // For example, payment -100 over 12 periods with present value 0 gives 1200.
         if (rate == 0.0) {
            futureValue = -payment * periodCount - presentValue;
         } else {
            double growth = Math.pow(1.0 + rate, periodCount);
            // Amounts paid out are negative, so they produce a positive future value. For example,
            // rate 0.1, 2 periods, payment -100, present value 0 and type 0 give growth 1.21 and
            // 100 / 0.1 × 0.21 = 210. With type 1 the result is 231.
            futureValue = -presentValue * growth - payment * (1.0 + rate * (double)type) / rate * (growth - 1.0);
         }

         // Payment and present value were read as scaled doubles, so the result is rebuilt from a
         // scaled double.
         return NumberValue.fromScaledDouble(futureValue);
      }
   }
}
