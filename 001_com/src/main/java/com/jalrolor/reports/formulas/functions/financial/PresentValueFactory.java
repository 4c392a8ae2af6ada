/*
 * Provides the PV function in three overloads that differ only in arity: rate, period count and
 * payment, optionally followed by a future value and then a payment type. validate rejects a
 * non-positive period count and a payment type other than 0 or 1. evaluate runs validate, then
 * applies the closed-form present-value formula, with a separate branch for a zero rate.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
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

class PresentValueFactory implements FormulaFunctionFactory {

   private static PresentValueFactory instance = new PresentValueFactory();

   private PresentValueFactory() {
   }

   public static PresentValueFactory getInstance() {
      return instance;
   }

   /**
    * Three argument lists of growing length, from which the 3-, 4- and 5-argument definitions are
    * built in the static block.
    */
   private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions;

   private static FormulaFunctionDefinition[] functionDefinitions;

   public FormulaFunctionDefinition getFunctionInstance(int nInstance) {
      return functionDefinitions[nInstance];
   }

   public int getNFunctionInstances() {
      return functionDefinitions.length;
   }

   private static class PresentValueFunction extends FormulaFunctionBase {

      public PresentValueFunction(FormulaFunctionArgumentDefinition[] definitions) {
         super("PV", "pv", definitions);
      }

      /**
       * Only known values are checked, so a null period count or payment type passes. The payment
       * type is compared after conversion with getInt().
       */
      public FormulaValueType validate(FormulaValueReference[] valueRefs, FormulaEnvironment env) throws FormulaFunctionCallException {
         if (valueRefs[1].getFormulaValue() != null) {
            NumberValue nPeriods = (NumberValue)valueRefs[1].getFormulaValue();
            if (nPeriods.getDouble() <= 0.0) {
               throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 1);
            }
         }

         if (valueRefs.length == 5 && valueRefs[4].getFormulaValue() != null) {
            NumberValue paymentType = (NumberValue)valueRefs[4].getFormulaValue();
            int paymentTypeValue = paymentType.getInt();
            if (paymentTypeValue != 0 && paymentTypeValue != 1) {
               throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 4);
            }
         }

         return FormulaValueType.number;
      }

      public FormulaValue evaluate(FormulaValueReference[] valueRefs, FormulaEnvironment env) throws FormulaFunctionCallException {
         this.validate(valueRefs, env);
         NumberValue nb = (NumberValue)valueRefs[0].getFormulaValue();
         double interestRate = nb.getDouble();
         nb = (NumberValue)valueRefs[1].getFormulaValue();
         double noOfPer = nb.getDouble();
         NumericValue pmt = (NumericValue)valueRefs[2].getFormulaValue();
         double paymt = pmt.getScaledDouble();
         double futval = 0.0;
         // A missing future value defaults to 0.0 and a missing payment type to 0, so the
         // 3-argument form equals calling with (rate, nper, pmt, 0, 0).
         if (valueRefs.length >= 4) {
            NumericValue fut = (NumericValue)valueRefs[3].getFormulaValue();
            futval = fut.getScaledDouble();
         }

         int paymentType = 0;
         if (valueRefs.length == 5) {
            nb = (NumberValue)valueRefs[4].getFormulaValue();
            paymentType = nb.getInt();
         }

         double resultDouble = (double)0.0F;
         // With a zero rate the general formula would divide by zero, so the undiscounted sum is
         // used instead. For example, a payment of 100 over 12 periods with no future value gives
         // -1200.
         if (interestRate == (double)0.0F) {
            resultDouble = -paymt * noOfPer - futval;
         }
         else {
            // dex is the compounding factor (1 + rate)^periods, and a payment type of 1 multiplies
            // the annuity by (1 + rate). Example: rate 0.1, 2 periods, payment 100 and type 0 give
            // dex 1.21, then -100 / 0.1 * 0.21 = -210, and -210 / 1.21 ≈ -173.55.
            double dex = Math.pow((double)1.0F + interestRate, noOfPer);
            resultDouble = (-paymt * ((double)1.0F + interestRate * (double)paymentType) / interestRate * (dex - (double)1.0F) - futval) / dex;
         }

         return NumberValue.fromScaledDouble(resultDouble);
      }
   }

   static {
      argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.rate, CommonArguments.nPeriods, CommonArguments.payment}, {CommonArguments.rate, CommonArguments.nPeriods, CommonArguments.payment, CommonArguments.futureValue}, {CommonArguments.rate, CommonArguments.nPeriods, CommonArguments.payment, CommonArguments.futureValue, CommonArguments.paymentType}};
      functionDefinitions = new FormulaFunctionDefinition[]{new PresentValueFunction(argumentDefinitions[0]), new PresentValueFunction(argumentDefinitions[1]), new PresentValueFunction(argumentDefinitions[2])};
   }
}
