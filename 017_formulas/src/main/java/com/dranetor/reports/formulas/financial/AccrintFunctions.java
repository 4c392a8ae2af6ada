/*
 * Provides the ACCRINT formula function in two forms: one with six arguments and one that adds a
 * day-count basis as a seventh. Callers get the shared provider from getInstance and fetch each
 * form by index. validate rejects known argument values that are out of range. evaluate reruns
 * validate, then uses DayCountUtils to measure the span from issue date to settlement date in
 * coupon periods. It returns par × rate / frequency × accrued periods as a currency value.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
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

class AccrintFunctions implements FormulaFunctionProvider {
   /**
    * One shared provider; the private constructor keeps other code from making more.
    */
   private static AccrintFunctions instance = new AccrintFunctions();

   /**
    * Row 0 holds the six-argument form and row 1 adds the basis. validate and evaluate read
    * arguments by position: 0 issue date, 1 first interest date, 2 settlement date, 3 rate, 4 par
    * value, 5 frequency, 6 basis.
    */
   private static final FormulaFunctionArgumentDefinition[][] argumentLists = new FormulaFunctionArgumentDefinition[][]{{FormulaFunctionArguments.issueDateArgument, FormulaFunctionArguments.firstInterestDateArgument, FormulaFunctionArguments.settlementDateArgument, FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.parValueArgument, FormulaFunctionArguments.frequencyArgument}, {FormulaFunctionArguments.issueDateArgument, FormulaFunctionArguments.firstInterestDateArgument, FormulaFunctionArguments.settlementDateArgument, FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.parValueArgument, FormulaFunctionArguments.frequencyArgument, FormulaFunctionArguments.basisArgument}};
   /**
    * Each definition's index matches its row in argumentLists, so getFunctionCount reports 2.
    */
   private static FormulaFunctionDefinition[] definitions = new FormulaFunctionDefinition[]{new AccrintFunctions.AccrintFunction(argumentLists[0]), new AccrintFunctions.AccrintFunction(argumentLists[1])};

   private AccrintFunctions() {
   }

   public static AccrintFunctions getInstance() {
      return instance;
   }

   /**
    * An index outside 0 to getFunctionCount() - 1 throws ArrayIndexOutOfBoundsException.
    */
   public FormulaFunctionDefinition getFunction(int index) {
      return definitions[index];
   }

   public int getFunctionCount() {
      return definitions.length;
   }

   private static class AccrintFunction extends BaseFormulaFunction {
      public AccrintFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions) {
         super("ACCRINT", "accrint", argumentDefinitions);
      }

      /**
       * Each check runs only when its argument's value is non-null, so validate can run before
       * every value is known. On success it reports a currency result.
       */
      public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         // The issue date must be strictly earlier than the settlement date, so equal dates are
         // rejected with the BadOrder message.
         if (references[0].getFormulaValue() != null && references[2].getFormulaValue() != null) {
            DateValue issueDate = ((DateTimeValue)references[0].getFormulaValue()).getDateValue();
            DateValue settlementDate = ((DateTimeValue)references[2].getFormulaValue()).getDateValue();
            if (issueDate.getCRDate() >= settlementDate.getCRDate()) {
               String[] argumentNames = new String[]{"issueDate", "interestDate"};
               throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadOrder", argumentNames, 0);
            }
         }

         if (references[3].getFormulaValue() != null) {
            double rate = ((NumberValue)references[3].getFormulaValue()).getDouble();
            // Zero is rejected along with negative rates.
            if (rate <= 0.0) {
               throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 3);
            }
         }

         if (references[4].getFormulaValue() != null) {
            double parValue = ((NumberValue)references[4].getFormulaValue()).getDouble();
            if (parValue <= 0.0) {
               throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 4);
            }
         }

         int choice;
         if (references[5].getFormulaValue() != null) {
            choice = ((NumberValue)references[5].getFormulaValue()).getInt();
            // Only 1, 2 or 4 payments a year are accepted, so a frequency of 3 fails with argument
            // index 5.
            if (choice != 1 && choice != 2 && choice != 4) {
               throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 5);
            }
         }

         // A basis exists only in the seven-argument form. The accepted range 0 to 4 is exactly
         // what DayCountBasis.fromValue maps, so a basis that passes here never makes fromValue
         // throw.
         if (references.length == 7 && references[6].getFormulaValue() != null) {
            choice = ((NumberValue)references[6].getFormulaValue()).getInt();
            if (choice < 0 || choice > 4) {
               throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 6);
            }
         }

         return FormulaValueType.currency;
      }

      public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         // Running validate first makes evaluate raise the same argument errors before any value
         // is cast and used.
         this.validate(references, environment);
         DateValue issueDate = ((DateTimeValue)references[0].getFormulaValue()).getDateValue();
         DateValue firstInterestDate = ((DateTimeValue)references[1].getFormulaValue()).getDateValue();
         DateValue settlementDate = ((DateTimeValue)references[2].getFormulaValue()).getDateValue();
         double rate = ((NumberValue)references[3].getFormulaValue()).getDouble();
         // The par value is read as a scaled double, matching CurrencyValue.fromScaledDouble at
         // the end, while the rate is used unscaled as a fraction.
         double parValue = ((NumberValue)references[4].getFormulaValue()).getScaledDouble();
         int frequency = ((NumberValue)references[5].getFormulaValue()).getInt();
         // The six-argument form uses basis 0.
         DayCountBasis basis = DayCountBasis.DEFAULT;
         if (references.length == 7) {
            basis = DayCountBasis.fromValue(((NumberValue)references[6].getFormulaValue()).getInt());
         }

         boolean issueFlag = true;
         boolean settlementFlag = false;
         // Each call returns a two-element array: index 0 is read as a fractional part of a period
         // and index 1 as a whole period count. The issue date is passed with the flag true, and
         // the settlement date is passed below with false.
         double[] period = DayCountUtils.calculateCouponPeriod(issueDate, firstInterestDate, frequency, basis, issueFlag);
         double issueFraction = period[0];
         int issuePeriods = (int)period[1];
         period = DayCountUtils.calculateCouponPeriod(settlementDate, firstInterestDate, frequency, basis, settlementFlag);
         double settlementFraction = period[0];
         int settlementPeriods = (int)period[1];
         // Because the issue date precedes the settlement date, the issue date is expected to lie
         // at least as many coupon periods before the first interest date.
         Assertions.check(issuePeriods >= settlementPeriods);
         double accruedPeriods;
         // When both dates fall in the same coupon period, the interest is prorated by days. The
         // ACTUAL basis always takes the fraction formula in the else branch.
         if (issuePeriods == settlementPeriods && basis != DayCountBasis.ACTUAL) {
            // issue and settlement fall in the same coupon period
            double[] dayCounts = DayCountUtils.dayCount(issueDate, settlementDate, basis);
            double days = dayCounts[0];
            double basisDays = dayCounts[1];
            // The day count is truncated to whole days before scaling. For example, 90 days on a
            // 360-day basis with frequency 2 gives 90 / 360 × 2 = 0.5 periods.
            accruedPeriods = (double)((int)days) / basisDays * (double)frequency;
         } else {
            // For example, an issue fraction of 0.5, a settlement fraction of 0.25, 3 issue
            // periods and 1 settlement period give 0.5 + 0.25 + 3 - 1 - 1 = 1.75 periods.
            accruedPeriods = issueFraction + settlementFraction + (double)issuePeriods - (double)settlementPeriods - 1.0;
         }

         // For example, par 1000, rate 0.08, frequency 2 and 0.5 accrued periods give 1000 × 0.08
         // / 2 × 0.5 = 20.
         double accrued = parValue * rate / (double)frequency * accruedPeriods;
         return CurrencyValue.fromScaledDouble(accrued);
      }
   }
}
