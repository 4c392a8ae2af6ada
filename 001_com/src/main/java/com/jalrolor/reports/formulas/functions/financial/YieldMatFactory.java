/*
 * Provides the YieldMat formula function, which takes settlement, maturity and issue dates, a rate
 * and a price, plus an optional day-count basis. validate enforces issue before settlement before
 * maturity, a non-negative rate, a positive price and a basis from 0 to 4. evaluate runs validate
 * and converts the basis. It then obtains day counts for three date spans from
 * BondDateHelper.daysAndBasis and combines them in one closed-form expression.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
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

class YieldMatFactory implements FormulaFunctionFactory {

   private static YieldMatFactory instance = new YieldMatFactory();

   private YieldMatFactory() {
   }

   public static YieldMatFactory getInstance() {
      return instance;
   }

   private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions;

   private static FormulaFunctionDefinition[] functionDefinitions;

   public FormulaFunctionDefinition getFunctionInstance(int nInstance) {
      return functionDefinitions[nInstance];
   }

   public int getNFunctionInstances() {
      return functionDefinitions.length;
   }

   private static class YieldMatFunction extends FormulaFunctionBase {

      public YieldMatFunction(FormulaFunctionArgumentDefinition[] definitions) {
         super("YieldMat", "yieldmat", definitions);
      }

      public FormulaValueType validate(FormulaValueReference[] valueRefs, FormulaEnvironment env) throws FormulaFunctionCallException {
         // The date order checks run only when all three dates are known. Settlement must be
         // strictly before maturity and issue strictly before settlement, so equal dates fail.
         if (valueRefs[0].getFormulaValue() != null && valueRefs[1].getFormulaValue() != null && valueRefs[2].getFormulaValue() != null) {
            DateTimeValue dateTimeValue = (DateTimeValue)valueRefs[0].getFormulaValue();
            DateValue settlementDate = dateTimeValue.getDateValue();
            dateTimeValue = (DateTimeValue)valueRefs[1].getFormulaValue();
            DateValue maturityDate = dateTimeValue.getDateValue();
            dateTimeValue = (DateTimeValue)valueRefs[2].getFormulaValue();
            DateValue issueDate = dateTimeValue.getDateValue();
            double settlementDay = (double)settlementDate.getCRDate();
            double underlyingDouble = (double)maturityDate.getCRDate();
            if (settlementDay >= underlyingDouble) {
               String[] argumentNames = {"maturityDate", "settlementDate"};
               throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadOrder", argumentNames, 1);
            }

            double issueCRDate = (double)issueDate.getCRDate();
            double settlementCRDate = (double)settlementDate.getCRDate();
            if (issueCRDate >= settlementCRDate) {
               String[] orderArgumentNames = {"settlementDate", "issueDate"};
               throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadOrder", orderArgumentNames, 0);
            }
         }

         // A zero rate is allowed but a zero price is not; with a zero rate the final denominator
         // reduces to price / 100.
         if (valueRefs[3].getFormulaValue() != null) {
            NumericValue rateValue = (NumericValue)valueRefs[3].getFormulaValue();
            if (rateValue.getDouble() < 0.0) {
               throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 3);
            }
         }

         if (valueRefs[4].getFormulaValue() != null) {
            NumericValue price = (NumericValue)valueRefs[4].getFormulaValue();
            if (price.getDouble() <= 0.0) {
               throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 4);
            }
         }

         // The basis is checked after truncation by getInt(), so only 0 through 4 pass.
         if (valueRefs.length == 6 && valueRefs[5].getFormulaValue() != null) {
            NumberValue basis = (NumberValue)valueRefs[5].getFormulaValue();
            int basisValue = basis.getInt();
            if (basisValue < 0 || basisValue > 4) {
               throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 5);
            }
         }

         return FormulaValueType.number;
      }

      public FormulaValue evaluate(FormulaValueReference[] valueRefs, FormulaEnvironment env) throws FormulaFunctionCallException {
         this.validate(valueRefs, env);
         DateTimeValue dateTimeValue = (DateTimeValue)valueRefs[0].getFormulaValue();
         DateValue settlementDate = dateTimeValue.getDateValue();
         dateTimeValue = (DateTimeValue)valueRefs[1].getFormulaValue();
         DateValue maturityDate = dateTimeValue.getDateValue();
         dateTimeValue = (DateTimeValue)valueRefs[2].getFormulaValue();
         DateValue issueDate = dateTimeValue.getDateValue();
         NumberValue rateValue = (NumberValue)valueRefs[3].getFormulaValue();
         double rate = rateValue.getDouble();
         NumericValue price = (NumericValue)valueRefs[4].getFormulaValue();
         double priceValue = price.getDouble();
         // Without a sixth argument the basis defaults to DayCountBasis.US_30_360. Otherwise the
         // validated integer is mapped with DayCountBasis.fromValue.
         DayCountBasis basis = DayCountBasis.US_30_360;
         if (valueRefs.length == 6) {
            NumberValue basisNumber = (NumberValue)valueRefs[5].getFormulaValue();
            int basisValue = basisNumber.getInt();
            basis = DayCountBasis.fromValue(basisValue);
         }

         // Each daysAndBasis call returns a pair: element 0 is truncated to an int day count and
         // element 1 is kept as a double. The three calls cover settlement to maturity, issue to
         // settlement and issue to maturity.
         double[] arrayDouble = BondDateHelper.daysAndBasis(settlementDate, maturityDate, basis);
         int daysSettToMat = (int)arrayDouble[0];
         double yearsSettToMat = arrayDouble[1];
         arrayDouble = BondDateHelper.daysAndBasis(issueDate, settlementDate, basis);
         int nd = (int)arrayDouble[0];
         double yearsIssueToSett = arrayDouble[1];
         arrayDouble = BondDateHelper.daysAndBasis(issueDate, maturityDate, basis);
         int daysIssueToMat = (int)arrayDouble[0];
         double yearsIssueToMat = arrayDouble[1];
         // Let A be the issue-to-settlement days, DIM the issue-to-maturity days, DSM the
         // settlement-to-maturity days and B the second element of the issue-to-settlement pair.
         // The expression is then (1 + DIM*rate/B - price/100 - A*rate/B) / (price/100 + A*rate/B)
         // * B/DSM. Example with A = 90, DIM = 270, DSM = 180, B = 360, rate 0.06 and price 100:
         // (0.045 - 0.015) / 1.015 * 2 ≈ 0.0591.
         double yieldMatValue = (1.0 + (double)daysIssueToMat * rate / yearsIssueToSett - priceValue / 100.0 - (double)nd * rate / yearsIssueToSett) / (priceValue / 100.0 + (double)nd * rate / yearsIssueToSett) * (yearsIssueToSett / (double)daysSettToMat);
         return NumberValue.fromDouble(yieldMatValue);
      }
   }

   static {
      // The 5- and 6-argument forms share one function class, and evaluate tells them apart by
      // argument count.
      argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.issueDate, CommonArguments.interestRate, CommonArguments.price}, {CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.issueDate, CommonArguments.interestRate, CommonArguments.price, CommonArguments.basis}};
      functionDefinitions = new FormulaFunctionDefinition[]{new YieldMatFunction(argumentDefinitions[0]), new YieldMatFunction(argumentDefinitions[1])};
   }
}
