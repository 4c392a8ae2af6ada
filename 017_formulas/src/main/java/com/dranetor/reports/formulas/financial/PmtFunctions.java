/*
 * Provides the Pmt formula function in three forms, taking three, four or five arguments. It
 * solves for the payment in the same compound-growth relation that FV uses. validate checks the
 * period count and the optional type. evaluate reruns validate, defaults a missing future value
 * and type to 0, and returns the payment as a number. A zero rate takes a separate linear formula.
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

class PmtFunctions implements FormulaFunctionProvider {
   private static PmtFunctions instance = new PmtFunctions();

   /**
    * Both methods read arguments by position: 0 rate, 1 period count, 2 present value, 3 future
    * value, 4 type.
    */
   private static final FormulaFunctionArgumentDefinition[][] argumentLists = new FormulaFunctionArgumentDefinition[][]{{FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.periodCountArgument, FormulaFunctionArguments.presentValueArgument}, {FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.periodCountArgument, FormulaFunctionArguments.presentValueArgument, FormulaFunctionArguments.futureValueArgument}, {FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.periodCountArgument, FormulaFunctionArguments.presentValueArgument, FormulaFunctionArguments.futureValueArgument, FormulaFunctionArguments.typeArgument}};
   private static FormulaFunctionDefinition[] definitions = new FormulaFunctionDefinition[]{new PmtFunctions.PmtFunction(argumentLists[0]), new PmtFunctions.PmtFunction(argumentLists[1]), new PmtFunctions.PmtFunction(argumentLists[2])};

   private PmtFunctions() {
   }

   public static PmtFunctions getInstance() {
      return instance;
   }

   public FormulaFunctionDefinition getFunction(int index) {
      return definitions[index];
   }

   public int getFunctionCount() {
      return definitions.length;
   }

   private static class PmtFunction extends BaseFormulaFunction {
      public PmtFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions) {
         super("Pmt", "pmt", argumentDefinitions);
      }

      public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         // The period count, taken as an int, must be at least 1. This also keeps the zero-rate
         // branch from dividing by zero.
         if (references[1].getFormulaValue() != null) {
            double periodCount = ((NumberValue)references[1].getFormulaValue()).getInt();
            if (periodCount <= 0.0) {
               throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 1);
            }
         }

         int type;
         // The type appears only in the five-argument form and must be 0 or 1. Type 1 divides the
         // payment by (1 + rate).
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
         double presentValue = ((NumericValue)references[2].getFormulaValue()).getScaledDouble();
         // Without a fourth argument the future value counts as 0.
         double futureValue = 0.0;
         if (references.length >= 4) {
            futureValue = ((NumericValue)references[3].getFormulaValue()).getScaledDouble();
         }

         int type = 0;
         if (references.length == 5) {
            type = ((NumberValue)references[4].getFormulaValue()).getInt();
         }

         double payment;
         // With a zero rate the total is spread evenly over the periods. For example, present
         // value 1200, future value 0 and 12 periods give -100.
         if (rate == 0.0) {
            payment = -(presentValue + futureValue) / periodCount;
         } else {
            double growth = Math.pow(1.0 + rate, periodCount);
            // For example, rate 0.1, 2 periods, present value 1000, future value 0 and type 0 give
            // growth 1.21, so -(1000 × 1.21) × 0.1 / 0.21 ≈ -576.19. With type 1 the result is
            // divided further by 1.1, giving about -523.81.
            payment = -(presentValue * growth + futureValue) * rate / (1.0 + rate * (double)type) / (growth - 1.0);
         }

         // Present and future values were read scaled, so the payment is rebuilt from a scaled
         // double.
         return NumberValue.fromScaledDouble(payment);
      }
   }
}
