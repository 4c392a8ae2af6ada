/*
 * Registers the PriceDisc formula function in two forms, one without and one with a day-count
 * basis argument. It computes a discounted price from settlement and maturity dates, a discount
 * rate and a redemption value. Callers get the single shared factory through getInstance, count
 * the forms with getNFunctionInstances and fetch each form by index. Each form's evaluate first
 * runs validate on the same arguments. It then asks BondDateHelper for the day count and the year
 * length and returns the price as a currency value.
 */
package com.jalrolor.reports.formulas.functions.financial;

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

class DiscountPriceFactory implements FormulaFunctionFactory
{

    private DiscountPriceFactory()
    {
    }

    public static DiscountPriceFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int n1)
    {
        // Index 0 is the four-argument form and index 1 the five-argument form that adds the
        // basis; any other index throws ArrayIndexOutOfBoundsException.
        return functionDefinitions[n1];
    }

    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }

    /**
     * This is created before the two arrays below are initialized, which does no harm because the
     * constructor touches no static state.
     */
    private static DiscountPriceFactory instance = new DiscountPriceFactory();
    /**
     * Must stay above functionDefinitions: static fields initialize in textual order, so moving
     * this below would hand each PriceDiscFunction a null argument list.
     */
    private final static FormulaFunctionArgumentDefinition[][] argumentDefinitions = 
    { 
        { CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.discountRate, CommonArguments.redemptionValue },
        { CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.discountRate, CommonArguments.redemptionValue, CommonArguments.basis }
    };
    private static FormulaFunctionDefinition[] functionDefinitions = 
    {
        new PriceDiscFunction(argumentDefinitions[0]),
        new PriceDiscFunction(argumentDefinitions[1])
    };

    private static class PriceDiscFunction extends FormulaFunctionBase
    {
        public PriceDiscFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super("PriceDisc", "pricedisc", argumentDefinitions);
        }
        public FormulaValueType validate (FormulaValueReference[] argumentValues, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Each check runs only when its values are present, so null arguments pass validation
            // untouched. The dates must be strictly ordered, so equal settlement and maturity
            // dates also fail.
            if(argumentValues[0].getFormulaValue() != null && argumentValues[1].getFormulaValue() != null)
            {
                DateValue settlementDate = ((DateTimeValue) argumentValues[0].getFormulaValue()).getDateValue();
                DateValue maturityDate   = ((DateTimeValue) argumentValues[1].getFormulaValue()).getDateValue();

                if(!(settlementDate.getCRDate() < maturityDate.getCRDate()))
                {
                    String[] args = new String[] { "maturityDate", "settlementDate" };
                    // The trailing 1 matches the position of maturityDate, the argument reported
                    // for the bad order.
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadOrder", args, 1);
                }
            }
            // Rate and redemption must both be strictly positive, so a zero rate is rejected as
            // out of range just like a negative one.
            if(argumentValues[2].getFormulaValue() != null && ((NumberValue) argumentValues[2].getFormulaValue()).getDouble() <= 0.0)
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 2);
            }
            if(argumentValues[3].getFormulaValue() != null && ((NumericValue) argumentValues[3].getFormulaValue()).getDouble() <= 0.0)
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 3);
            }
            // Basis is checked only in the five-argument form, and the accepted codes run from 0
            // to 4 inclusive.
            if(argumentValues.length == 5 && argumentValues[4].getFormulaValue() != null)
            {
                int basis = ((NumberValue) argumentValues[4].getFormulaValue()).getInt();
                if(!(basis >= 0 && basis <= 4))
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 4);
                }
            }
            return FormulaValueType.currency;
        }
        public FormulaValue evaluate(FormulaValueReference[] argumentValues, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            validate(argumentValues, environment);
            DateValue settlementDate  = ((DateTimeValue) argumentValues[0].getFormulaValue()).getDateValue();
            DateValue maturityDate    = ((DateTimeValue) argumentValues[1].getFormulaValue()).getDateValue();
            double discountRate             = ((NumberValue)   argumentValues[2].getFormulaValue()).getDouble();
            double redemptionValue          = ((NumericValue)   argumentValues[3].getFormulaValue()).getDouble();
            // This is the basis used when the four-argument form is called.
            DayCountBasis basis = DayCountBasis.US_30_360;
            if(argumentValues.length == 5)
            {
                basis = DayCountBasis.fromValue(((NumberValue)   argumentValues[4].getFormulaValue()).getInt());
            }
            // Element 0 is the day count between the two dates and element 1 is the year length in
            // days for the chosen basis; the count is truncated to an int below.
            double[] timeInfo = BondDateHelper.daysAndBasis(settlementDate, maturityDate, basis);
            int days = (int) timeInfo[0];
            double daysInYear = timeInfo[1];
            // Price is redemption less a simple discount over the period. For example, redemption
            // 100, rate 0.05, 180 days and a 360-day year give 100 - 0.05*100*180/360 = 97.5.
            return CurrencyValue.fromDouble(redemptionValue - discountRate * redemptionValue * (double) days / daysInYear);
        }
    }
}
