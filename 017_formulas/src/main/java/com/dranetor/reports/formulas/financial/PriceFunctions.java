/*
 * Provides the Price formula function in two forms: one with six arguments and one that adds a
 * day-count basis. validate rejects known values that are out of range. evaluate reruns validate,
 * then uses DayCountUtils to find how many coupon periods lie between settlement and maturity.
 * With exactly one period left, it prices the bond per 100 of face value with a closed formula.
 * Otherwise it hands the inputs to BondState.computePrice, and the price is returned as currency.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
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

class PriceFunctions implements FormulaFunctionProvider {
   private static PriceFunctions instance = new PriceFunctions();

   /**
    * Both methods read arguments by position: 0 settlement date, 1 maturity date, 2 coupon rate, 3
    * yield, 4 redemption value, 5 frequency, 6 basis.
    */
   private static final FormulaFunctionArgumentDefinition[][] argumentLists = new FormulaFunctionArgumentDefinition[][]{{FormulaFunctionArguments.settlementDateArgument, FormulaFunctionArguments.maturityDateArgument, FormulaFunctionArguments.couponRateArgument, FormulaFunctionArguments.yieldArgument, FormulaFunctionArguments.redemptionValueArgument, FormulaFunctionArguments.frequencyArgument}, {FormulaFunctionArguments.settlementDateArgument, FormulaFunctionArguments.maturityDateArgument, FormulaFunctionArguments.couponRateArgument, FormulaFunctionArguments.yieldArgument, FormulaFunctionArguments.redemptionValueArgument, FormulaFunctionArguments.frequencyArgument, FormulaFunctionArguments.basisArgument}};
   private static FormulaFunctionDefinition[] definitions = new FormulaFunctionDefinition[]{new PriceFunctions.PriceFunction(argumentLists[0]), new PriceFunctions.PriceFunction(argumentLists[1])};

   private PriceFunctions() {
   }

   public static PriceFunctions getInstance() {
      return instance;
   }

   public FormulaFunctionDefinition getFunction(int index) {
      return definitions[index];
   }

   public int getFunctionCount() {
      return definitions.length;
   }

   private static class PriceFunction extends BaseFormulaFunction {
      public PriceFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions) {
         super("Price", "price", argumentDefinitions);
      }

      public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         // The maturity date must be strictly later than the settlement date, so equal dates are
         // rejected with BadOrder.
         if (references[0].getFormulaValue() != null && references[1].getFormulaValue() != null) {
            DateValue settlementDate = ((DateTimeValue)references[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue)references[1].getFormulaValue()).getDateValue();
            if (maturityDate.getCRDate() <= settlementDate.getCRDate()) {
               String[] argumentNames = new String[]{"settlementDate", "maturityDate"};
               throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadOrder", argumentNames, 0);
            }
         }

         if (references[2].getFormulaValue() != null) {
            double couponRate = ((NumberValue)references[2].getFormulaValue()).getDouble();
            // A coupon rate of zero is allowed; only negative rates are rejected.
            if (couponRate < 0.0) {
               throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 2);
            }
         }

         if (references[3].getFormulaValue() != null) {
            double yield = ((NumberValue)references[3].getFormulaValue()).getDouble();
            // A yield of zero is allowed as well; only negative yields fail.
            if (yield < 0.0) {
               throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 3);
            }
         }

         if (references[4].getFormulaValue() != null) {
            double redemption = ((NumericValue)references[4].getFormulaValue()).getDouble();
            // The redemption value must be strictly positive.
            if (redemption <= 0.0) {
               throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 4);
            }
         }

         int choice;
         if (references[5].getFormulaValue() != null) {
            choice = ((NumberValue)references[5].getFormulaValue()).getInt();
            // Only 1, 2 or 4 coupons a year are accepted.
            if (choice != 1 && choice != 2 && choice != 4) {
               throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 5);
            }
         }

         // The accepted range 0 to 4 is exactly what DayCountBasis.fromValue maps.
         if (references.length == 7 && references[6].getFormulaValue() != null) {
            choice = ((NumberValue)references[6].getFormulaValue()).getInt();
            if (choice < 0 || choice > 4) {
               throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 6);
            }
         }

         return FormulaValueType.currency;
      }

      public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         this.validate(references, environment);
         DateValue settlementDate = ((DateTimeValue)references[0].getFormulaValue()).getDateValue();
         DateValue maturityDate = ((DateTimeValue)references[1].getFormulaValue()).getDateValue();
         double couponRate = ((NumberValue)references[2].getFormulaValue()).getDouble();
         double yield = ((NumberValue)references[3].getFormulaValue()).getDouble();
         // The redemption value is read unscaled, matching CurrencyValue.fromDouble at the end.
         double redemption = ((NumericValue)references[4].getFormulaValue()).getDouble();
         int frequency = ((NumberValue)references[5].getFormulaValue()).getInt();
         DayCountBasis basis = DayCountBasis.DEFAULT;
         if (references.length == 7) {
            basis = DayCountBasis.fromValue(((NumberValue)references[6].getFormulaValue()).getInt());
         }

         // The yield per coupon period, for example 0.06 / 2 = 0.03.
         double yieldPerPeriod = yield / (double)frequency;
         // Index 0 of the returned array is the period fraction and index 1 the count of remaining
         // coupon periods. The flag is false, as for the settlement date in ACCRINT.
         double[] period = DayCountUtils.calculateCouponPeriod(settlementDate, maturityDate, frequency, basis, false);
         double periodFraction = period[0];
         int periodCount = (int)period[1];
         double price;
         if (periodCount == 1) {
            // a single coupon period remains, so the price has a closed form
            price = redemption / 100.0;
            // For example, redemption 100, coupon 0.08, frequency 2, fraction 0.5 and yield per
            // period 0.03 give 100 × ((1 + 0.04) / 1.015 - 0.5 × 0.04) ≈ 100.46.
            price = 100.0 * ((price + couponRate / (double)frequency) / (1.0 + (1.0 - periodFraction) * yieldPerPeriod) - periodFraction * couponRate / (double)frequency);
         } else {
            // With several periods left, BondState is given the fraction, redemption, coupon rate,
            // frequency and period count. computePrice then receives the annual yield, not
            // yieldPerPeriod.
            BondState state = new BondState(periodFraction, redemption, couponRate, frequency, periodCount);
            price = state.computePrice(yield);
         }

         return CurrencyValue.fromDouble(price);
      }
   }
}
