package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.NumberUtil;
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

/**
 * Factory for DB, fixed-declining-balance depreciation for one period. The optional fifth argument
 * is the month count of the first year and defaults to 12.
 */
class DbFactory implements FormulaFunctionFactory 
{
    private static DbFactory instance = new DbFactory();
    private DbFactory() {}
    public static DbFactory getInstance() { return instance; }

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
        {// DB(currency, currency, Number, Number)
         CommonArguments.cost,
         CommonArguments.salvage,
         CommonArguments.life,
         CommonArguments.period,
        },
        {// DB(currency, currency, Number, Number, Number)
         CommonArguments.cost,
         CommonArguments.salvage,
         CommonArguments.life,
         CommonArguments.period,
         CommonArguments.month,
        },
    };

    /**
     * Order matches argumentDefinitions: signatureId 0 takes four arguments and 1 takes five.
     */
    private static FormulaFunctionDefinition[] functions =
    {
        new DbFunction(argumentDefinitions[0]),
        new DbFunction(argumentDefinitions[1]),
    };

    public FormulaFunctionDefinition getFunctionInstance(int signatureId)
    {
        return functions[signatureId];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    private static class DbFunction extends FormulaFunctionBase
    {
        public DbFunction(FormulaFunctionArgumentDefinition[] signature)
        {
            super("DB", "db", signature);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
                                                throws FormulaFunctionCallException
        {
            // Cost and salvage may be zero but not negative, and life must be positive.
            if (args[0].getFormulaValue() != null &&
                ((NumericValue) (args[0]).getFormulaValue()).getDouble() < 0)
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(),
                                                           "ArgumentOutOfRange",
                                                           0);
            }

            if (args[1].getFormulaValue() != null &&
                ((NumericValue) (args[1]).getFormulaValue()).getDouble() < 0)
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(),
                                                           "ArgumentOutOfRange",
                                                           1);
            }

            if (args[2].getFormulaValue() != null &&
                ((NumericValue) (args[2]).getFormulaValue()).getDouble() <= 0)
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(),
                                                           "ArgumentOutOfRange",
                                                           2);
            }

            if (args[3].getFormulaValue() != null)
            {
                double period = ((NumberValue) (args[3]).getFormulaValue()).getDouble();

                if (period <= 0)
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(),
                                                               "ArgumentOutOfRange",
                                                               3);
                }

                // Holds the months in the first year, which is 12 when the fifth argument is
                // absent.
                double life = 12;
                if (args[2].getFormulaValue() != null)
                {
                    double life_year = ((NumberValue) (args[2]).getFormulaValue()).getDouble();

                    if (args.length == 5 && args[4].getFormulaValue() != null)
                    {
                        life = ((NumberValue) (args[4]).getFormulaValue()).getDouble();
                    }

                    // Period may go up to life + 1, but life + 1 itself is allowed only when the
                    // first year is partial. A full first year leaves nothing for an extra period.
                    if ((period > (life_year + 1)) ||
                        (period <= 0) ||
                        (period == (life_year + 1) && life == 12))
                    {
                        throw new FormulaFunctionArgumentException(FormulaResources.getResources(),
                                                                   "ArgumentOutOfRange",
                                                                   3);
                    }
                }
            }

            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
                                                throws FormulaFunctionCallException
        {
            validate(args, env);

            double cost = ((NumericValue) args[0].getFormulaValue()).getScaledDouble();
            double salvage = ((NumericValue) args[1].getFormulaValue()).getScaledDouble();
            double life_year = ((NumberValue) args[2].getFormulaValue()).getDouble();
            // Period and months are truncated to whole numbers here.
            double period = Math.floor(((NumberValue) args[3].getFormulaValue()).getDouble());
            double life = 12;
            if (args.length == 5)
            {
                life = Math.floor(((NumberValue) args[4].getFormulaValue()).getDouble());
            }


            // Zero cost returns early so salvage / cost is never evaluated with a zero divisor.
            if (cost == 0)
            {
                return NumberValue.zero;
            }

            // depreciation rate, rounded to 3 digits (scale 5 of the unscaled double)
            double r = NumberUtil.roundToScale((1.0 - Math.pow((salvage / cost),
                                                   (1.0 / life_year))), 5);
            // First-period depreciation, prorated by the months in the first year. Example: cost
            // 1000, salvage 100 and life 5 give r = 1 - 0.1^0.2, rounded to 0.369, and with 12
            // months a first period of 369.
            double amt = cost * r * life / 12;
            double deprec = 0;

            if (period > 1)
            {
                deprec = amt;
                // The loop runs period - 1 times, adding each later amount to the running total.
                // The subtraction after it removes the last amount, so deprec holds only the
                // periods before the requested one. Example continued: period 2 returns (1000 -
                // 369) * 0.369, about 232.84.
                for (int i=1; i<period; i++)
                {
                    amt = (cost-deprec) * r;
                    deprec = deprec + amt;
                }

                deprec = deprec - amt;
            }

            // The extra period after life covers the months the partial first year left out: (12 -
            // months) / 12 of the rate on the remaining value.
            if (period == (life_year + 1))
            {
                amt = (cost-deprec) * r * (12-life)/12;
            }

            return NumberValue.fromScaledDouble(amt);
        }
    }
}
