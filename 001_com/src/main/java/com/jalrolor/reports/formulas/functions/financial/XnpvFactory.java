/*
 * Provides the XNPV function: the net present value of a series of cash flows paid on irregular
 * dates. validate checks that the rate is positive, that the value and date arrays have equal
 * length and that no date falls before the first date. evaluate runs validate, then discounts each
 * value by the rate raised to its distance from the first date in 365-day years, and returns a
 * currency value.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.CurrencyValue;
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

class XnpvFactory implements FormulaFunctionFactory {

   private static XnpvFactory instance = new XnpvFactory();

   private XnpvFactory() {
   }

   public static XnpvFactory getInstance() {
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

   private static class XnpvFunction extends FormulaFunctionBase {

      public XnpvFunction(FormulaFunctionArgumentDefinition[] definitions) {
         super("XNPV", "xnpv", definitions);
      }

      /**
       * Checks are made only on known values, and the array checks need both arrays to be present.
       */
      public FormulaValueType validate(FormulaValueReference[] valueRefs, FormulaEnvironment env) throws FormulaFunctionCallException {
         int index;
         if (valueRefs[0].getFormulaValue() != null) {
            NumberValue rateValue = (NumberValue)valueRefs[0].getFormulaValue();
            if (rateValue.getDouble() <= 0.0) {
               throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 0);
            }
         }

         if (valueRefs[1].getFormulaValue() != null && valueRefs[2].getFormulaValue() != null) {
            ArrayValue aValueArr = (ArrayValue)valueRefs[1].getFormulaValue();
            FormulaValue[] values = aValueArr.getArray();
            aValueArr = (ArrayValue)valueRefs[2].getFormulaValue();
            FormulaValue[] datetimeArray = aValueArr.getArray();
            if (values.length != datetimeArray.length) {
               throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArraysMustBeSameSize", 2);
            }

            // no date may precede the first one
            for(index = 0; index < values.length; ++index) {
               // The first date is read again on each pass. With empty arrays the loop does not
               // run, so element 0 is never read.
               DateTimeValue dateTimeValue = (DateTimeValue)datetimeArray[index];
               DateValue dateValue = dateTimeValue.getDateValue();
               dateTimeValue = (DateTimeValue)datetimeArray[0];
               DateValue firstDateValue = dateTimeValue.getDateValue();
               // Dates are compared by getCRDate(), and a date equal to the first one is accepted.
               if ((double)dateValue.getCRDate() < (double)firstDateValue.getCRDate()) {
                  throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadDateArrayValues", 2);
               }
            }
         }

         // The declared result is currency, matching the CurrencyValue that evaluate returns.
         return FormulaValueType.currency;
      }

      public FormulaValue evaluate(FormulaValueReference[] valueRefs, FormulaEnvironment env) throws FormulaFunctionCallException {
         this.validate(valueRefs, env);
         NumberValue nb = (NumberValue)valueRefs[0].getFormulaValue();
         double rate = nb.getDouble();
         ArrayValue aVal = (ArrayValue)valueRefs[1].getFormulaValue();
         FormulaValue[] values = aVal.getArray();
         aVal = (ArrayValue)valueRefs[2].getFormulaValue();
         FormulaValue[] datetimeArray = aVal.getArray();
         // validate has already ensured both arrays share this length, so the date array is
         // indexed with the same i.
         int nvals = values.length;
         double npvValue = (double)0.0F;

         for(int i = 0; i < nvals; ++i) {
            DateTimeValue dateTimeValue = (DateTimeValue)datetimeArray[i];
            DateValue dateValue = dateTimeValue.getDateValue();
            dateTimeValue = (DateTimeValue)datetimeArray[0];
            DateValue firstDateValue = dateTimeValue.getDateValue();
            // n is the whole-day distance from the first date expressed in 365-day years. The
            // first flow has n = 0 and is therefore not discounted.
            double n = (double)(dateValue.getCRDate() - firstDateValue.getCRDate()) / (double)365.0F;
            NumericValue val = (NumericValue)values[i];
            double resultVal = val.getDouble();
            // Example: values -1000 and 1100 dated 365 days apart at rate 0.1 give -1000 + 1100 /
            // 1.1 = 0. Empty arrays give 0.
            npvValue += resultVal / Math.pow((double)1.0F + rate, n);
         }

         return CurrencyValue.fromDouble(npvValue);
      }
   }

   static {
      // A single three-argument definition: rate, currency values array and date array.
      argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.rate, CommonArguments.currencyValuesArray, CommonArguments.datetimeArray}};
      functionDefinitions = new FormulaFunctionDefinition[]{new XnpvFunction(argumentDefinitions[0])};
   }
}
