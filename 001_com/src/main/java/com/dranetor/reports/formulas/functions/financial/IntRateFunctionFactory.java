/*
 * Implements the IntRate formula function (reported under the names "IntRate" and "intrate"),
 * which gives the simple annualized rate earned by buying at a price and redeeming at a later
 * date. The factory is a singleton that exposes two function definitions: one without a basis and
 * one with a trailing basis argument. Both definitions share the same IntRateFunction logic.
 * evaluate first runs validate, then reads the settlement and maturity dates, price, redemption
 * and optional day-count basis. It asks CouponSchedule for the day count and the year length, and
 * scales the relative gain to a yearly rate.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class IntRateFunctionFactory
    implements FormulaFunctionFactory
{
    private static class IntRateFunction extends FormulaFunctionBase
    {

        public FormulaValueType validate(FormulaValueReference references[], FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // Each check below runs only when its value is non-null, so an argument without a
            // value passes validation unchecked.
            if(references[0].getFormulaValue() != null && references[1].getFormulaValue() != null)
            {
                DateValue firstDate = ((DateTimeValue)references[0].getFormulaValue()).getDateValue();
                DateValue secondDate = ((DateTimeValue)references[1].getFormulaValue()).getDateValue();
                // Equal dates are also rejected. Otherwise the day count can be zero, and evaluate
                // would then divide by it.
                if(secondDate.getCRDate() <= firstDate.getCRDate())
                {
                    // The trailing 1 is the index of the maturity argument, which is the argument
                    // the ordering error is reported against.
                    throw new FormulaFunctionArgumentException("JRC00002371", "", FormulaResources.getResourcesFactory(), "BadOrder", new String[] {
                        "maturityDate", "issueDate"
                    }, 1);
                }
            }
            // A price of zero or less is rejected because evaluate divides by the price.
            if(references[2].getFormulaValue() != null && ((NumericValue)references[2].getFormulaValue()).getScaledDouble() <= 0.0D)
            {
                throw new FormulaFunctionArgumentException("JRC00002372", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
            }
            if(references[3].getFormulaValue() != null && ((NumericValue)references[3].getFormulaValue()).getScaledDouble() <= 0.0D)
            {
                throw new FormulaFunctionArgumentException("JRC00002373", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3);
            }
            // Only the five-argument definition has a basis argument, so its length alone tells
            // the two overloads apart. Codes outside 0 to 4 are rejected here, before evaluate
            // calls DayCountBasis.forCode with them.
            if(references.length == 5 && references[4].getFormulaValue() != null)
            {
                int basis = ((NumberValue)references[4].getFormulaValue()).getInt();
                if(basis < 0 || basis > 4)
                {
                    throw new FormulaFunctionArgumentException("JRC00002374", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 4);
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference references[], FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // Validation is repeated here so that argument errors surface before any cast or
            // division below.
            validate(references, environment);
            DateValue settlement = ((DateTimeValue)references[0].getFormulaValue()).getDateValue();
            DateValue maturity = ((DateTimeValue)references[1].getFormulaValue()).getDateValue();
            double price = ((NumericValue)references[2].getFormulaValue()).getScaledDouble();
            double redemption = ((NumericValue)references[3].getFormulaValue()).getScaledDouble();
            // When the basis is omitted, US30360 is used as the default day count.
            DayCountBasis dayBasis = DayCountBasis.US30360;
            if(references.length == 5)
            {
                dayBasis = DayCountBasis.forCode(((NumberValue)references[4].getFormulaValue()).getInt());
            }
            double results[] = CouponSchedule.dayCountAndBasis(settlement, maturity, dayBasis);
            double dsr = results[0];
            // The relative gain is multiplied by results[1] and divided by the day count in dsr.
            // For example, price 98, redemption 100, results[1] 360 and dsr 90 give 2 / 98 * 360 /
            // 90, about 0.0816.
            double result = (redemption - price) / price * results[1] / dsr;
            return NumberValue.fromDouble(result);
        }

        public IntRateFunction(FormulaFunctionArgumentDefinition definitions[])
        {
            super("IntRate", "intrate", definitions);
        }
    }


    private IntRateFunctionFactory()
    {
    }

    public static IntRateFunctionFactory getInstance()
    {
        return INSTANCE;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return functionDefinitions[i];
    }

    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }

    /**
     * Static fields initialize in textual order, so argumentDefinitions must stay above
     * functionDefinitions; otherwise the function constructors would receive null. INSTANCE needs
     * no other field because its constructor is empty.
     */
    private static final IntRateFunctionFactory INSTANCE = new IntRateFunctionFactory();
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] = {
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.price, CommonArguments.redemptionValue
        }, new FormulaFunctionArgumentDefinition[] {
            CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.price, CommonArguments.redemptionValue, CommonArguments.basis
        }
    };
    /**
     * The definition index matches the argument-list index: 0 takes four arguments and 1 takes
     * five, including the basis.
     */
    private static final FormulaFunctionDefinition functionDefinitions[] = {
        new IntRateFunction(IntRateFunctionFactory.argumentDefinitions[0]), new IntRateFunction(IntRateFunctionFactory.argumentDefinitions[1])
    };

}
