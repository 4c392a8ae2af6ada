/*
 * Supplies the RATE formula function, the periodic rate that balances present value, level
 * payments and future value over a number of periods. Its four arities add future value, payment
 * timing and a starting guess in turn. Evaluation reruns validation and fills missing optional
 * arguments with fv 0, type 0 and guess 0.1. It then builds a RatePolynomial whose residual is the
 * annuity balance at a trial rate. solve, inherited from RootFinder, receives the guess and 1e-7.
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
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class RateFunctions implements FormulaFunctionProvider
{
    private static RateFunctions instance;
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][];
    private static FormulaFunctionDefinition functions[];

    private RateFunctions()
    {
    }

    public static RateFunctions getInstance()
    {
        return instance;
    }

    public int getFunctionCount()
    {
        return functions.length;
    }

    public FormulaFunctionDefinition getFunction(int i)
    {
        return functions[i];
    }

    static 
    {
        instance = new RateFunctions();
        // Three to six arguments; evaluate reads positions 3, 4 and 5 only when the reference
        // array is long enough to hold them.
        argumentDefinitions = new FormulaFunctionArgumentDefinition[][] {
            {
                FormulaFunctionArguments.periodCountArgument, FormulaFunctionArguments.paymentArgument, FormulaFunctionArguments.presentValueArgument
            }, {
                FormulaFunctionArguments.periodCountArgument, FormulaFunctionArguments.paymentArgument, FormulaFunctionArguments.presentValueArgument, FormulaFunctionArguments.futureValueArgument
            }, {
                FormulaFunctionArguments.periodCountArgument, FormulaFunctionArguments.paymentArgument, FormulaFunctionArguments.presentValueArgument, FormulaFunctionArguments.futureValueArgument, FormulaFunctionArguments.typeArgument
            }, {
                FormulaFunctionArguments.periodCountArgument, FormulaFunctionArguments.paymentArgument, FormulaFunctionArguments.presentValueArgument, FormulaFunctionArguments.futureValueArgument, FormulaFunctionArguments.typeArgument, FormulaFunctionArguments.guessArgument
            }
        };
        functions = (new FormulaFunctionDefinition[] {
            new RateFunction(argumentDefinitions[0]), new RateFunction(argumentDefinitions[1]), new RateFunction(argumentDefinitions[2]), new RateFunction(argumentDefinitions[3])
        });
    }

    /**
     * One definition per arity, all named "Rate"; evaluate branches on how many references it
     * received.
     */
    private static class RateFunction extends BaseFormulaFunction
    {

        public RateFunction(FormulaFunctionArgumentDefinition[] definitions)
        {
            super("Rate", "rate", definitions);
        }

        /**
         * Only the period count and the timing flag are checked, and only when their values are
         * present: the count must be above zero and the flag 0 or 1. Payment, present value,
         * future value and guess are not range-checked.
         */
        public FormulaValueType validate(FormulaValueReference[] formulaValueRef, FormulaEnvironment formulaEnv)
            throws FormulaFunctionCallException
        {
            if(formulaValueRef[0].getFormulaValue() != null && ((NumberValue)formulaValueRef[0].getFormulaValue()).getDouble() <= 0.0D)
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 0);
            if(formulaValueRef.length >= 5 && formulaValueRef[4].getFormulaValue() != null)
            {
                int i = ((NumberValue)formulaValueRef[4].getFormulaValue()).getInt();
                if(i != 0 && i != 1)
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 4);
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] formulaValueRef, FormulaEnvironment formulaEnv)
            throws FormulaFunctionCallException
        {
            validate(formulaValueRef, formulaEnv);
            double nper = ((NumberValue)formulaValueRef[0].getFormulaValue()).getDouble();
            // Amounts here are read with getDouble, and the result is returned with fromDouble.
            double pmt = ((NumericValue)formulaValueRef[1].getFormulaValue()).getDouble();
            double pv = ((NumericValue)formulaValueRef[2].getFormulaValue()).getDouble();
            double fv = 0.0D;
            if(formulaValueRef.length >= 4)
                fv = ((NumericValue)formulaValueRef[3].getFormulaValue()).getDouble();
            int type = 0;
            if(formulaValueRef.length >= 5)
                type = ((NumberValue)formulaValueRef[4].getFormulaValue()).getInt();
            double guess = 0.10000000000000001D;
            if(formulaValueRef.length == 6)
                guess = ((NumberValue)formulaValueRef[5].getFormulaValue()).getDouble();
            RatePolynomial polynomial = new RatePolynomial(nper, pmt, pv, fv, type);
            return NumberValue.fromDouble(polynomial.solve(guess, 9.9999999999999995E-08D));
        }
    }

    /**
     * Annuity balance at a given rate; zero at the rate being solved for
     */
    private static class RatePolynomial extends RootFinder
    {

        /**
         * Returns pv·(1+x)^nper + pmt·(1+x·type)·((1+x)^nper − 1)/x + fv. Example: nper 2, pmt
         * −576.19, pv 1000, fv 0 and type 0 at x = 0.1 give 1210 − 576.19 × 2.1 ≈ 0, so 0.1 is the
         * rate for that loan.
         */
        public double residual(double x)
        {
            double y = Math.pow(1.0D + x, nper);
            double residual;
            // At exactly zero the general formula would divide by zero. (y − 1)/x tends to nper as
            // x approaches 0, so the payment term becomes pmt·nper, and (1+x·type) tends to 1, so
            // type drops out.
            if(x == 0.0D)
            {
                residual = pmt * nper + pv + fv;
            } else
            {
                residual = pv * y + pmt * (1.0D + x * type) * (y - 1.0D) / x + fv;
            }
            return residual;
        }

        /**
         * type is widened to double here; after validation only 0 or 1 reach it from evaluate.
         */
        RatePolynomial(double nper, double pmt, double pv, double fv, double type)
        {
            super();
            this.nper = nper;
            this.pmt = pmt;
            this.pv = pv;
            this.fv = fv;
            this.type = type;
        }

        private double nper;
        private double pmt;
        private double pv;
        private double fv;
        private double type;
    }

}
