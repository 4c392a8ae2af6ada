/*
 * Implements RoundUp, MRound, Ceiling and Floor as formula functions on numbers and currency. Each
 * comes in several overloads that add an optional places count or multiple. A singleton factory
 * exposes all nineteen definitions through one flat table. RoundUp delegates to
 * NumberUtil.ceilToScale. The other three share one evaluate in OtherRoundingFunctions, which
 * divides by the multiple, rounds the quotient's magnitude in the way chosen by a type constant,
 * multiplies back and restores the sign. Every function returns the same kind, currency or number,
 * as its first argument.
 */
package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.common.NumberUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CurrencyValue;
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

// Excel-specific functions RoundUp, MRound, Ceiling, Floor

class ExcelRoundingFunctionsFactory implements FormulaFunctionFactory
{
    private static ExcelRoundingFunctionsFactory instance = new ExcelRoundingFunctionsFactory();

    public static ExcelRoundingFunctionsFactory getInstance()
    {
        return instance;
    }

    private ExcelRoundingFunctionsFactory() {}

    /**
     * RoundUp overloads: the value alone, or the value plus a places count, for each of number and
     * currency.
     */
    private static final FormulaFunctionArgumentDefinition[][] roundUpOverloads =  {
        new FormulaFunctionArgumentDefinition[]{
            CommonArguments.numX},
            new FormulaFunctionArgumentDefinition[]{
                CommonArguments.currX},
                new FormulaFunctionArgumentDefinition[]{
                    CommonArguments.numX, CommonArguments.nPlaces},
                    new FormulaFunctionArgumentDefinition[]{
                        CommonArguments.currX, CommonArguments.nPlaces},
                    };

    /**
     * Shared by MRound, Ceiling and Floor: the value alone, or the value with a number multiple,
     * plus a currency value with a currency multiple, giving five overloads each.
     */
    private static final FormulaFunctionArgumentDefinition[][] otherOverloads =  {
        new FormulaFunctionArgumentDefinition[]{
            CommonArguments.numX},
            new FormulaFunctionArgumentDefinition[]{
                CommonArguments.currX},
                new FormulaFunctionArgumentDefinition[]{
                    CommonArguments.numX, CommonArguments.multipleNum},
                    new FormulaFunctionArgumentDefinition[]{
                        CommonArguments.currX, CommonArguments.multipleNum},
                        new FormulaFunctionArgumentDefinition[]{
                            CommonArguments.currX, CommonArguments.multipleCurr},
                            };

    /**
     * Flat index layout: 0-3 RoundUp, 4-8 MRound, 9-13 Ceiling, 14-18 Floor. Declared after both
     * overload tables because static initializers run in order.
     */
    private static final FormulaFunctionDefinition[] excelRoundingFunctions = {
        new RoundUpFunction(roundUpOverloads[0]),
        new RoundUpFunction(roundUpOverloads[1]),
        new RoundUpFunction(roundUpOverloads[2]),
        new RoundUpFunction(roundUpOverloads[3]),

        new MRoundFunction(otherOverloads[0]),
        new MRoundFunction(otherOverloads[1]),
        new MRoundFunction(otherOverloads[2]),
        new MRoundFunction(otherOverloads[3]),
        new MRoundFunction(otherOverloads[4]),

        new CeilingFunction(otherOverloads[0]),
        new CeilingFunction(otherOverloads[1]),
        new CeilingFunction(otherOverloads[2]),
        new CeilingFunction(otherOverloads[3]),
        new CeilingFunction(otherOverloads[4]),

        new FloorFunction(otherOverloads[0]),
        new FloorFunction(otherOverloads[1]),
        new FloorFunction(otherOverloads[2]),
        new FloorFunction(otherOverloads[3]),
        new FloorFunction(otherOverloads[4])
    };


    /**
     * n must lie between 0 and 18, matching the layout of excelRoundingFunctions.
     */
    public FormulaFunctionDefinition getFunctionInstance(int n)
    {
        return excelRoundingFunctions[n];
    }

    public int getNFunctionInstances()
    {
        return excelRoundingFunctions.length;
    }

    private static class RoundUpFunction extends FormulaFunctionBase
    {
        public RoundUpFunction(FormulaFunctionArgumentDefinition[] args)
        {
            super ("RoundUp", "roundup", args);
        }

        /**
         * Only the places count is checked, and only when its value is known: a non-integer count
         * throws, while any integer, negative ones included, passes.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            if (args.length == 2)
            {
                if (args[1].getFormulaValue() != null)
                {
                    if (!((NumberValue)args[1].getFormulaValue()).isIntegerValue())
                        throw new FormulaFunctionArgumentException("JRC00002458", "", FormulaResources.getFactory(), "InvalidNumberOfDecimalPlaces", 1);
                }
            }
            return args[0].getFormulaValueType();
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            validate(args, environment);
            double num = ((NumericValue)args[0].getFormulaValue()).getScaledDouble();
            // Places default to 0 when only the value is given.
            int n = 0;
            if (args.length == 2)
            {
                n = ((NumberValue)args[1].getFormulaValue()).getInt();
            }
            boolean isCurrency = args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency ? true : false;
            // Rounds in the scaled representation and returns through the matching
            // fromScaledDouble, keeping the input's kind.
            double result = NumberUtil.ceilToScale(num, n);
            if (isCurrency)
            {
                return CurrencyValue.fromScaledDouble(result);
            }
            else
            {
                return NumberValue.fromScaledDouble(result);
            }
        }
    }

    /**
     * Each subclass calls the three-argument evaluate with its own constant, and that constant
     * alone selects the rounding step.
     */
    private abstract static class OtherRoundingFunctions extends FormulaFunctionBase
    {
        public static final int MRoundFunctionType = 0;
        public static final int CeilingFunctionType = 1;
        public static final int FloorFunctionType = 2;

        public OtherRoundingFunctions(String longName, String shortName, FormulaFunctionArgumentDefinition[] args)
        {
            super (longName, shortName, args);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            return args[0].getFormulaValueType();
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment, int roundingType) throws FormulaFunctionCallException
        {
            validate(args, environment);
            boolean isCurrency = args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency ? true : false;
            // The multiple used when none is given, in the same scaled units as num below.
            double multiple = 100.0;
            double num = ((NumericValue)args[0].getFormulaValue()).getScaledDouble();

            if (args.length == 2)
            {
                // The sign of the multiple is dropped, so a multiple of -2 acts like 2.
                multiple = Math.abs(((NumericValue)args[1].getFormulaValue()).getScaledDouble());

                // A zero multiple would make the division below divide by zero. MRound and Ceiling
                // return zero of the input kind instead; Floor returns zero only for a zero value
                // and otherwise throws.
                if (multiple == 0.0)
                {
                    if ((roundingType == MRoundFunctionType) || (roundingType == CeilingFunctionType))
                    {
                        if (isCurrency)
                        {
                            return CurrencyValue.fromScaledDouble(0.0);
                        }
                        else
                        {
                            return NumberValue.fromScaledDouble(0.0);
                        }
                    }
                    else
                    {
                        if (roundingType == FloorFunctionType)
                        {
                            if (num == 0)
                            {
                                if (isCurrency)
                                {
                                    return CurrencyValue.fromScaledDouble(0.0);
                                }
                                else
                                {
                                    return NumberValue.fromScaledDouble(0.0);
                                }
                            }
                            else
                            {
                                throw new FormulaFunctionCallException("JRC00002459", "", FormulaResources.getFactory(), "DivisionByZero");
                            }
                        }
                        else
                        {
                            // Reached only when roundingType is none of the three constants.
                            CrystalAssert.ASSERT(false);
                        }
                    }
                }
            }

            // The rounding step works on the magnitude and the sign is put back at the end, so
            // Ceiling moves negatives away from zero and Floor moves them toward zero.
            boolean isNeg = false;
            if (num < 0) isNeg = true;

            double result, tempNum = num/multiple;
            if (isNeg)
            {
                tempNum = -tempNum;
            }

            if (roundingType == MRoundFunctionType)
            {
                // MRound rounds the quotient to a whole number (the quotient times 100 at scale
                // 0). For example, quotient 2.5 becomes 3.
                tempNum = NumberUtil.roundFractional(tempNum*100.0, 0)/100.0;
            }
            else
            {
                // Example with value -5 and multiple 2: the magnitude quotient is 2.5; Ceiling
                // gives 3 and a result of -6, and Floor gives 2 and a result of -4.
                if (roundingType == CeilingFunctionType)
                {
                    tempNum = Math.ceil(tempNum);
                }
                else
                {
                    if (roundingType == FloorFunctionType)
                    {
                        tempNum = Math.floor(tempNum);
                    }
                    else
                    {
                        CrystalAssert.ASSERT(false);
                    }
                }
            }

            // Multiplying back yields a multiple of the step. Example: value 7 with multiple 2
            // gives quotient 3.5, ceiling 4, and result 8.
            result = tempNum * multiple;
            if (isNeg)
            {
                result = - result;
            }

            if (isCurrency)
            {
                return CurrencyValue.fromScaledDouble(result);
            }
            else
            {
                return NumberValue.fromScaledDouble(result);
            }
        }
    }

    /**
     * Supplies only the MRound constant; validate and the arithmetic come from
     * OtherRoundingFunctions.
     */
    private static class MRoundFunction extends OtherRoundingFunctions
    {
        public MRoundFunction(FormulaFunctionArgumentDefinition[] args)
        {
            super ("MRound", "mround", args);
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            return super.evaluate(args, environment, OtherRoundingFunctions.MRoundFunctionType);
        }
    }

    /**
     * Supplies only the Ceiling constant to the shared evaluate.
     */
    private static class CeilingFunction extends OtherRoundingFunctions
    {
        public CeilingFunction(FormulaFunctionArgumentDefinition[] args)
        {
            super ("Ceiling", "ceiling", args);
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            return super.evaluate(args, environment, OtherRoundingFunctions.CeilingFunctionType);
        }
    }

    /**
     * Supplies only the Floor constant to the shared evaluate; only this one throws on a zero
     * multiple with a non-zero value.
     */
    private static class FloorFunction extends OtherRoundingFunctions
    {
        public FloorFunction(FormulaFunctionArgumentDefinition[] args)
        {
            super ("Floor", "floor", args);
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            return super.evaluate(args, environment, OtherRoundingFunctions.FloorFunctionType);
        }
    }
}
