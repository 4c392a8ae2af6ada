/*
 * Computes three treasury-bill values: a bond-equivalent yield and a price from a discount rate,
 * and a yield from a price. TBillEq and TBillPrice share a (settlement, maturity, discount rate)
 * row, and TBillYield uses a row that ends with a price. validate checks the date order, a maximum
 * term of one year and a positive third argument, and it reports currency for price and number
 * otherwise. evaluate takes the day count as the difference of the two getCRDate values and
 * applies the formula that matches the identifier.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.DateUtils;
import com.dranetor.reports.common.diagnostics.Assertions;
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

/**
 * This class implements the TBillEq, TBillPrice and TBillYield financial functions.
 */
class TreasuryBillFunctions implements FormulaFunctionProvider
{
    /**
     * Created once in the static block; the constructor is private.
     */
    private static TreasuryBillFunctions g_instance;
    private static final String g_tbillEqName = "tbilleq";
    private static final String g_tbillPriceName = "tbillprice";
    private static final String g_tbillYieldName = "tbillyield";
    private static final FormulaFunctionArgumentDefinition[][] g_argumentTable;
    private static FormulaFunctionDefinition[] g_functionDefinitions;

    private TreasuryBillFunctions()
    {
    }

    static
    {
        g_instance = new TreasuryBillFunctions();
        g_argumentTable = new FormulaFunctionArgumentDefinition[][]
        {
            {
                FormulaFunctionArguments.settlementDateArgument, FormulaFunctionArguments.maturityDateArgument, FormulaFunctionArguments.discountRateArgument
            }, {
                FormulaFunctionArguments.settlementDateArgument, FormulaFunctionArguments.maturityDateArgument, FormulaFunctionArguments.priceArgument
            }
        };
        // Index 0 is TBillEq, 1 is TBillPrice and 2 is TBillYield.
        g_functionDefinitions = new FormulaFunctionDefinition[]
            {
                new TreasuryBillFunctions.TreasuryBillFunction("TBillEq", "tbilleq", 
                    TreasuryBillFunctions.g_argumentTable[0]),
                new TreasuryBillFunctions.TreasuryBillFunction("TBillPrice", "tbillprice", 
                    TreasuryBillFunctions.g_argumentTable[0]),
                new TreasuryBillFunctions.TreasuryBillFunction("TBillYield", "tbillyield", 
                    TreasuryBillFunctions.g_argumentTable[1])
            };
    }

    public static TreasuryBillFunctions getInstance()
    {
        return g_instance;
    }

    public FormulaFunctionDefinition getFunction(int index)
    {
        return g_functionDefinitions[index];
    }

    public int getFunctionCount()
    {
        return g_functionDefinitions.length;
    }

    private static class TreasuryBillFunction extends BaseFormulaFunction
    {
        public TreasuryBillFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments)
        {
            super(name, identifier, arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            if (arguments[0].getFormulaValue() != null && arguments[1].getFormulaValue() != null)
            {
                DateValue settlementDate = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
                DateValue maturityDate = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
                // Equal dates are rejected too, so days is at least 1 in evaluate and the
                // divisions by days cannot divide by zero.
                if (settlementDate.getCRDate() >= maturityDate.getCRDate())
                {
                    String[] names = new String[] {"maturityDate", "settlementDate"};
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadOrder", names, 1);
                }

                // maturity may be at most one year after settlement
                int year = settlementDate.getYear();
                int month = settlementDate.getMonth();
                int lastDay = DateUtils.getDaysInMonth(year + 1, month - 1);
                // The day is clamped to lastDay so that the built date exists even when the
                // settlement day is past the month length that DateUtils reports.
                DateValue oneYearLater = DateValue.fromYMD(year + 1, month, Math.min(settlementDate.getDay(), lastDay));
                // Maturity exactly on oneYearLater is allowed; only a later date fails, and it is
                // reported against argument 0.
                if (oneYearLater.getCRDate() < maturityDate.getCRDate())
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 0);
                }
            }

            if (arguments[2].getFormulaValue() != null)
            {
                // The discount rate or price must be strictly positive, which keeps the division
                // by rateOrPrice in the yield formula defined.
                if (((NumericValue)arguments[2].getFormulaValue()).getDouble() <= 0.0D)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 2);
                }
            }

            return this.getIdentifier() == "tbillprice" ? FormulaValueType.currency : FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            this.validate(arguments, environment);
            DateValue settlementDate = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
            // The scaled value is used directly; the formulas divide it by 100 where a plain rate
            // is needed.
            double rateOrPrice = ((NumericValue)arguments[2].getFormulaValue()).getScaledDouble();
            double days = (double)(maturityDate.getCRDate() - settlementDate.getCRDate());
            double result;
            if (this.getIdentifier() == "tbilleq")
            {
                // Terms over 182 days use the quadratic form that accounts for a coupon within the
                // term; shorter terms use the simple ratio.
                if (days > 182.0D)
                {
                    double yearFraction = days / 365.0D;
                    double numerator = -2.0D * yearFraction + 2.0D * Math.sqrt(yearFraction * yearFraction - (2.0D * yearFraction - 1.0D) * rateOrPrice / 100.0D * days / (rateOrPrice / 100.0D * days - 360.0D));
                    double denominator = 2.0D * yearFraction - 1.0D;
                    result = numerator / denominator * 100.0D;
                }
                else
                {
                    // For example, 5 and 90 days give 365*5/(360 - 0.05*90) = 1825/355.5, about
                    // 5.1336.
                    result = 365.0D * rateOrPrice / (360.0D - rateOrPrice / 100.0D * days);
                }
            }
            else
            {
                // Price returns early here as a currency value; only yield falls through to the
                // formula below.
                if (this.getIdentifier() != "tbillyield")
                {
                    if (this.getIdentifier() == "tbillprice")
                    {
                        // For example, 5 and 90 days give 100 - 5*90/360 = 98.75, passed on as
                        // 9875.
                        double price = 100.0D - rateOrPrice * days / 360.0D;
                        return CurrencyValue.fromScaledDouble(100.0D * price);
                    }
                    else
                    {
                        Assertions.check(false);
                        return null;
                    }
                }

                // For example, a price of 9875 and 90 days give 125/9875*360/90*100, about 5.063.
                result = (10000.0D - rateOrPrice) / rateOrPrice * 360.0D / days * 100.0D;
            }

            // TBillEq and TBillYield both return a number, matching the type that validate
            // reports.
            return NumberValue.fromScaledDouble(result);
        }
    }
}
