/*
 * Computes, for a level-payment loan, the total interest or total principal paid over a range of
 * periods. The static block builds one shared six-entry argument row: rate, period count, present
 * value, start period, end period and type. It then registers two definitions of the inner
 * function class that differ only in identifier, and getFunction and getFunctionCount expose them
 * by index. Each evaluate call first runs validate, then derives the fixed payment and the
 * cumulative interest before and through the range, and turns those totals into interest or
 * principal by identifier.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.CurrencyValue;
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
 * This class implements the CUMIPMT and CUMPRINC finance functions.
 */
class CumulativeLoanFunctions implements FormulaFunctionProvider
{
    /**
     * Created once in the static block; the constructor is private, so getInstance is the only way
     * to reach the provider.
     */
    private static CumulativeLoanFunctions g_instance;
    private static final String g_cumIpmtName = "cumipmt";
    private static final String g_cumPrincName = "cumprinc";
    /**
     * A single row shared by both definitions, so validate and evaluate read every argument by
     * these positions, from index 0 (rate) to index 5 (type).
     */
    private static final FormulaFunctionArgumentDefinition[][] g_argumentTable;
    private static FormulaFunctionDefinition[] g_functionDefinitions;

    private CumulativeLoanFunctions()
    {
    }

    static
    {
        g_instance = new CumulativeLoanFunctions();
        g_argumentTable = new FormulaFunctionArgumentDefinition[][]
        {
            {
                FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.periodCountArgument, FormulaFunctionArguments.presentValueArgument, FormulaFunctionArguments.startPeriodArgument, FormulaFunctionArguments.endPeriodArgument, FormulaFunctionArguments.typeArgument
            }
        };
        // Array order fixes the index that getFunction maps: 0 is CumIPMT and 1 is CumPRINC.
        g_functionDefinitions = new FormulaFunctionDefinition[]
            {
                new CumulativeLoanFunctions.CumulativeLoanFunction("CumIPMT", "cumipmt", 
                    CumulativeLoanFunctions.g_argumentTable[0]),
                new CumulativeLoanFunctions.CumulativeLoanFunction("CumPRINC", "cumprinc", 
                    CumulativeLoanFunctions.g_argumentTable[0])
            };
    }

    public static CumulativeLoanFunctions getInstance()
    {
        return g_instance;
    }

    public FormulaFunctionDefinition getFunction(int index)
    {
        // The index must lie in 0..getFunctionCount()-1, or the array access throws.
        return g_functionDefinitions[index];
    }

    public int getFunctionCount()
    {
        return g_functionDefinitions.length;
    }

    private static class CumulativeLoanFunction extends BaseFormulaFunction
    {
        public CumulativeLoanFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments)
        {
            super(name, identifier, arguments);
        }

        /**
         * Checks only the arguments whose values are already present, so it can run before every
         * argument is known; it always reports a currency result.
         */
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            if (arguments[0].getFormulaValue() != null)
            {
                double rate = ((NumberValue)arguments[0].getFormulaValue()).getDouble();
                if (rate <= 0.0D)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 0);
                }
            }

            if (arguments[1].getFormulaValue() != null)
            {
                // The value is floored before the check, so 12.9 counts as 12 and 0.5 floors to 0
                // and is rejected.
                double periodCount = Math.floor(((NumberValue)arguments[1].getFormulaValue()).getDouble());
                if (periodCount <= 0.0D)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 1);
                }
            }

            if (arguments[2].getFormulaValue() != null)
            {
                // Flooring means a present value of 0.99 becomes 0 and fails the positive check.
                double presentValue = Math.floor(((CurrencyValue)arguments[2].getFormulaValue()).getDouble());
                if (presentValue <= 0.0D)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 2);
                }
            }

            if (arguments[3].getFormulaValue() != null)
            {
                double startPeriod = Math.floor(((NumberValue)arguments[3].getFormulaValue()).getDouble());
                if (startPeriod < 1.0D)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 3);
                }

                if (arguments[4].getFormulaValue() != null)
                {
                    double endPeriod = Math.floor(((NumberValue)arguments[4].getFormulaValue()).getDouble());
                    // The order error names endPeriod and startPeriod and is raised against
                    // argument 4.
                    if (endPeriod < startPeriod)
                    {
                        String[] names = new String[] {"endPeriod", "startPeriod"};
                        throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadOrder", names, 4);
                    }

                    // An end period past the floored period count is reported against argument 1,
                    // the period count.
                    if (arguments[1].getFormulaValue() != null && endPeriod > Math.floor(((NumberValue)arguments[1].getFormulaValue()).getDouble()))
                    {
                        throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 1);
                    }
                }
            }

            return FormulaValueType.currency;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // Validation is repeated here, so a direct evaluate call gets the same range errors;
            // after it, all six arguments are read and cast without null checks.
            this.validate(arguments, environment);
            double rate = ((NumberValue)arguments[0].getFormulaValue()).getDouble();
            double periodCount = Math.floor(((NumberValue)arguments[1].getFormulaValue()).getDouble());
            // The present value is read scaled and the result is built with fromScaledDouble, so
            // the input and the output use the same scaling.
            double presentValue = Math.floor(((CurrencyValue)arguments[2].getFormulaValue()).getScaledDouble());
            double startPeriod = Math.floor(((NumberValue)arguments[3].getFormulaValue()).getDouble());
            double endPeriod = Math.floor(((NumberValue)arguments[4].getFormulaValue()).getDouble());
            double type = Math.floor(((NumberValue)arguments[5].getFormulaValue()).getDouble());
            double growth = Math.pow(1.0D + rate, periodCount);
            double typeFactor = 1.0D + rate * type;
            // Validation keeps the rate above zero, so growth can equal 1 only when (1 + rate)^n
            // rounds to 1; payment would then divide by zero.
            if (growth == 1.0D)
            {
                throw new FormulaFunctionCallException(ErrorMessages.getResources(), "CompoundingInterestRateTooBig");
            }
            else
            {
                // Fixed annuity payment; typeFactor lowers it when type is 1. Ignoring scaling, PV
                // 1000, rate 0.1, n 2 and type 0 give growth 1.21 and payment 1000*1.21*0.1/0.21 =
                // 576.19.
                double payment = presentValue * growth * rate / typeFactor / (growth - 1.0D);
                // Dividing endBalance by rate (with type 0) gives the balance left after endPeriod
                // payments; the totals below add the payments made and subtract PV, which yields
                // the interest paid so far.
                double endBalance = presentValue * Math.pow(1.0D + rate, endPeriod) * rate / typeFactor - payment * (Math.pow(1.0D + rate, endPeriod) - 1.0D);
                double startBalance = presentValue * Math.pow(1.0D + rate, startPeriod - 1.0D) * rate / typeFactor - payment * (Math.pow(1.0D + rate, startPeriod - 1.0D) - 1.0D);
                double endTotal;
                // After the last period the balance is zero, so the interest paid is all payments
                // minus PV. In the example that is 2*576.19 - 1000 = 152.38.
                if (endPeriod == periodCount)
                {
                    endTotal = periodCount * payment - presentValue;
                }
                else
                {
                    endTotal = endBalance / rate + endPeriod * payment - presentValue;
                }

                double startTotal;
                // When the first payment is due at the start of period 1, no interest has been
                // paid before the range, so the total is 0.
                if (startPeriod == 1.0D && type == 1.0D)
                {
                    startTotal = 0.0D;
                }
                else
                {
                    // Interest paid through period startPeriod-1. In the example, with start 1 and
                    // type 0, startBalance is 100 and startTotal is 100/0.1 + 0 - 1000 = 0.
                    startTotal = startBalance / rate + (startPeriod - 1.0D) * payment - presentValue;
                }

                double result;
                // Both results are negative for a positive loan. CUMIPMT is minus the interest
                // paid within the range; in the example, 0 - 152.38 = -152.38.
                if (this.getIdentifier() == "cumipmt")
                {
                    result = startTotal - endTotal;
                }
                else
                {
                    // Principal equals the payments minus the interest, negated. In the example,
                    // 152.38 - 0 - 2*576.19 = -1000.
                    result = endTotal - startTotal - (endPeriod - startPeriod + 1.0D) * payment;
                }

                return CurrencyValue.fromScaledDouble(result);
            }
        }
    }
}
