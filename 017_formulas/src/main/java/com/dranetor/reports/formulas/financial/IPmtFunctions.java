/*
 * Supplies the IPMT formula function, the interest part of one periodic payment, in three arities
 * that differ only by the optional future value and payment-timing arguments. The static
 * initializer builds one IPmtFunction per argument list. The evaluator reads optional values by
 * checking how many argument references it received. Evaluation always runs validation first, then
 * applies the closed-form annuity formula to scaled amounts.
 */
package com.dranetor.reports.formulas.financial;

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

/**
 * IPmt function definition 
 */
class IPmtFunctions implements com.dranetor.reports.formulas.functions.FormulaFunctionProvider
{
    private static IPmtFunctions instance;
    /**
     * One argument list per arity, with four, five and six arguments; each later list extends the
     * previous one by one trailing argument.
     */
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][];
    private static FormulaFunctionDefinition functions[];

    private IPmtFunctions()
    {
    }

    public static IPmtFunctions getInstance()
    {
        return instance;
    }

    public int getFunctionCount()
    {
        return functions.length;
    }

    /**
     * Valid indices run from 0 to getFunctionCount() - 1; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunction(int i)
    {
        return functions[i];
    }

    static 
    {
        instance = new IPmtFunctions();
        argumentDefinitions = new FormulaFunctionArgumentDefinition[][] {
            {
                FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.periodArgument, FormulaFunctionArguments.periodCountArgument, FormulaFunctionArguments.presentValueArgument
            }, {
                FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.periodArgument, FormulaFunctionArguments.periodCountArgument, FormulaFunctionArguments.presentValueArgument, FormulaFunctionArguments.futureValueArgument
            }, {
                FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.periodArgument, FormulaFunctionArguments.periodCountArgument, FormulaFunctionArguments.presentValueArgument, FormulaFunctionArguments.futureValueArgument, FormulaFunctionArguments.typeArgument
            }
        };
        functions = (new FormulaFunctionDefinition[] {
            new IPmtFunction(argumentDefinitions[0]), new IPmtFunction(argumentDefinitions[1]), new IPmtFunction(argumentDefinitions[2])
        });
    }

    /**
     * IPMT function
     */
    private static class IPmtFunction extends BaseFormulaFunction
    {

        public IPmtFunction(FormulaFunctionArgumentDefinition[] definitions)
        {
            super("IPmt", "ipmt", definitions);
        }

        /**
         * Checks only the values already known, and a null value skips its test. The period must
         * be above zero and no larger than the period count, the period count must be above zero,
         * and a timing flag must be 0 or 1. Exception indices are the 0-based positions of the
         * offending argument.
         */
        public FormulaValueType validate(FormulaValueReference[] formulaValueRef, FormulaEnvironment formulaEnv)
            throws FormulaFunctionCallException
        {
            if(formulaValueRef[1].getFormulaValue() != null && ((NumberValue)formulaValueRef[1].getFormulaValue()).getDouble() <= 0.0D)
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 1);
            if(formulaValueRef[2].getFormulaValue() != null)
            {
                double nper = ((NumberValue)formulaValueRef[2].getFormulaValue()).getDouble();
                if(nper <= 0.0D)
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 2);
                if(formulaValueRef[1].getFormulaValue() != null && ((NumberValue)formulaValueRef[1].getFormulaValue()).getDouble() > nper)
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 1);
            }
            if(formulaValueRef.length == 6 && formulaValueRef[5].getFormulaValue() != null)
            {
                int i = ((NumberValue)formulaValueRef[5].getFormulaValue()).getInt();
                if(i != 0 && i != 1)
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 5);
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] formulaValueRef, FormulaEnvironment formulaEnv)
            throws FormulaFunctionCallException
        {
            // Rerunning validation here applies the range checks to the actual values before any
            // arithmetic.
            validate(formulaValueRef, formulaEnv);
            double rate = ((NumberValue)formulaValueRef[0].getFormulaValue()).getDouble();
            double per = ((NumberValue)formulaValueRef[1].getFormulaValue()).getDouble();
            double nper = ((NumberValue)formulaValueRef[2].getFormulaValue()).getDouble();
            // Money amounts are read scaled and the result is converted back with
            // fromScaledDouble, while rate and period counts are plain doubles.
            double pv = ((NumericValue)formulaValueRef[3].getFormulaValue()).getScaledDouble();
            double fv = 0.0D;
            if(formulaValueRef.length >= 5)
                fv = ((NumericValue)formulaValueRef[4].getFormulaValue()).getScaledDouble();
            int type = 0;
            if(formulaValueRef.length == 6)
                type = ((NumberValue)formulaValueRef[5].getFormulaValue()).getInt();
            double ipmt;
            // No interest at a zero rate, or in the first period when paying at the start of periods
            if(rate == 0.0D || type == 1 && per == 1.0D)
            {
                // A zero rate would also make growthTotal - 1 zero, so this branch keeps the
                // formula below from dividing by zero.
                ipmt = 0.0D;
            } else
            {
                double growthToPeriod = Math.pow(1.0D + rate, per - 1.0D);
                double growthTotal = Math.pow(1.0D + rate, nper);
                double typeFactor = 1.0D + rate * (double)type;
                // The subtracted product's middle factor equals the level payment −(pv·growthTotal
                // + fv)·rate/((1+rate·type)(growthTotal − 1)). ipmt is therefore
                // −pv·growthToPeriod·rate/typeFactor minus that payment times (growthToPeriod −
                // 1). Example: rate 0.1, per 2, nper 2, pv 1000, fv 0 and type 0 give
                // growthToPeriod 1.1, growthTotal 1.21 and a payment of −576.19. So ipmt = −110 +
                // 57.62 = −52.38.
                ipmt = -pv * growthToPeriod * rate / typeFactor - -(pv * growthTotal + fv) * rate / typeFactor / (growthTotal - 1.0D) * (growthToPeriod - 1.0D);
            }
            return NumberValue.fromScaledDouble(ipmt);
        }
    }

}
