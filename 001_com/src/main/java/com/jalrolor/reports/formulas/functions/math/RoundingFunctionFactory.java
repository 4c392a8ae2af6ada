/*
 * Supplies four rounding formula functions in 19 overloads: RoundUp, which rounds to a number of
 * decimal places, and MRound, Ceiling and Floor, which round to a multiple. RoundUp mirrors Round
 * but calls NumberUtil.ceilToScale. The other three share RoundingFunctionBase.roundToMultiple and
 * differ only in the mode constant they pass. Every variant works on the scaled double of its
 * first argument and returns a currency value when that argument is currency, and a number
 * otherwise. Definitions are built once in a static array and handed out by index through the
 * shared factory instance.
 */
package com.jalrolor.reports.formulas.functions.math;

import com.jalrolor.reports.common.NumberUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CurrencyValue;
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

class RoundingFunctionFactory implements FormulaFunctionFactory
{
    private static RoundingFunctionFactory instance = new RoundingFunctionFactory();

    private RoundingFunctionFactory()
    {
    }

    public static RoundingFunctionFactory getInstance()
    {
        return instance;
    }
    
    /**
     * Argument shapes for RoundUp: a number or a currency value, each optionally followed by an
     * integer place count.
     */
    private static final FormulaFunctionArgumentDefinition[][] basicArgumentSets = { 
        { CommonArguments.numX },
        { CommonArguments.currX },
        { CommonArguments.numX, CommonArguments.nPlaces },
        { CommonArguments.currX, CommonArguments.nPlaces } };
    
    /**
     * Argument shapes for the multiple-based functions: a currency value may be paired with either
     * a number multiple or a currency multiple, but a number value only with a number multiple.
     */
    private static final FormulaFunctionArgumentDefinition[][] multipleArgumentSets = { 
        { CommonArguments.numX },
        { CommonArguments.currX },
        { CommonArguments.numX, CommonArguments.multipleNum },
        { CommonArguments.currX, CommonArguments.multipleNum },
        { CommonArguments.currX, CommonArguments.multipleCurr } };
    
    /**
     * Index layout: 0-3 are RoundUp, 4-8 MRound, 9-13 Ceiling and 14-18 Floor, and each group
     * follows the row order of its argument set array.
     */
    private static final FormulaFunctionDefinition[] functions = {
        new RoundUpFunction(basicArgumentSets[0]),
        new RoundUpFunction(basicArgumentSets[1]),
        new RoundUpFunction(basicArgumentSets[2]),
        new RoundUpFunction(basicArgumentSets[3]),
        new MRoundFunction(multipleArgumentSets[0]),
        new MRoundFunction(multipleArgumentSets[1]),
        new MRoundFunction(multipleArgumentSets[2]),
        new MRoundFunction(multipleArgumentSets[3]),
        new MRoundFunction(multipleArgumentSets[4]),
        new CeilingFunction(multipleArgumentSets[0]),
        new CeilingFunction(multipleArgumentSets[1]),
        new CeilingFunction(multipleArgumentSets[2]),
        new CeilingFunction(multipleArgumentSets[3]),
        new CeilingFunction(multipleArgumentSets[4]),
        new FloorFunction(multipleArgumentSets[0]),
        new FloorFunction(multipleArgumentSets[1]),
        new FloorFunction(multipleArgumentSets[2]),
        new FloorFunction(multipleArgumentSets[3]),
        new FloorFunction(multipleArgumentSets[4]) };

    public FormulaFunctionDefinition getFunctionInstance(int whichInstance)
    {
        return functions[whichInstance];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }
    
    private static class RoundUpFunction extends FormulaFunctionBase
    {
        public RoundUpFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super("RoundUp", "roundup", argumentDefinitions);
        }
        
        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Same place-count rule as Round: only a known, non-integer second value is rejected,
            // and the error names argument index 1.
            if (arguments.length == 2
                && arguments[1].getFormulaValue() != null
                && ((NumberValue)arguments[1].getFormulaValue()).isIntegerValue() == false)
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(),
                                                           "InvalidNumberOfDecimalPlaces",
                                                           1);
            // this result is the same type as the argument type
            return arguments[0].getFormulaValueType();
        }
    
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // The check is rerun so that a place count which was null during validation is still
            // checked before it is used.
            validate(arguments, environment);
            double d = ((NumericValue)arguments[0].getFormulaValue()).getScaledDouble();
            
            int decimalPlaces = 0;
            if (arguments.length == 2)
                decimalPlaces = ((NumberValue)arguments[1].getFormulaValue()).getInt();
            
            boolean isCurrency = arguments[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency;
            // Unlike Round, this calls ceilToScale; with no place count the scale is 0.
            d = NumberUtil.ceilToScale(d, decimalPlaces);
            
            return isCurrency ? (FormulaValue)CurrencyValue.fromScaledDouble(d) : NumberValue.fromScaledDouble(d);
        }
    }

    /**
     * Shared logic for MRound, Ceiling and Floor, each of which passes one of the three MODE
     * constants to roundToMultiple.
     */
    private static abstract class RoundingFunctionBase extends FormulaFunctionBase
    {
        public static final int MODE_NEAREST = 0;
        public static final int MODE_CEILING = 1;
        public static final int MODE_FLOOR = 2;
        
        public RoundingFunctionBase(String name, String oldName, FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super(name, oldName, argumentDefinitions);
        }
    
        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // this result is the same type as the first argument type
            return arguments[0].getFormulaValueType();
        }
    
        /**
         * Divides the magnitude of the value by the multiple, applies the mode to that quotient,
         * multiplies back and restores the sign, so negative inputs are handled as mirror images
         * of positive ones. Example in scaled units with MODE_CEILING, value -7 and multiple 5:
         * -7/5 = -1.4, negated to 1.4, ceiling 2, times 5 gives 10, negated to -10. With
         * MODE_FLOOR the same input gives -5, so both modes move relative to zero rather than
         * along the number line.
         */
        public FormulaValue roundToMultiple(FormulaValueReference[] arguments, FormulaEnvironment environment, int roundingMode) throws FormulaFunctionCallException
        {
            validate(arguments, environment);
            boolean isCurrency = arguments[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency;
            // This value is only used when there is a single argument; it is a scaled quantity,
            // because d is divided by it directly.
            double multiple = 100; // default
            double d = ((NumericValue)arguments[0].getFormulaValue()).getScaledDouble();
            
            if (arguments.length == 2) {
                // The sign of the multiple is dropped, so a multiple of -5 behaves like 5.
                multiple = Math.abs(((NumericValue)arguments[1].getFormulaValue()).getScaledDouble());

                // A zero multiple would make d / multiple infinite or NaN, so it is settled first:
                // MRound and Ceiling return 0, and Floor returns 0 only for a zero value and
                // otherwise raises DivisionByZero.
                if (multiple == 0) {
                    if (roundingMode == MODE_NEAREST || roundingMode == MODE_CEILING) {
                        return isCurrency ? (FormulaValue)CurrencyValue.fromScaledDouble(0) : NumberValue.fromScaledDouble(0);
                    } else if (roundingMode == MODE_FLOOR) {
                        if (d == 0) {
                            return isCurrency ? (FormulaValue)CurrencyValue.fromScaledDouble(0) : NumberValue.fromScaledDouble(0);
                        } else {
                            throw new FormulaFunctionCallException(FormulaResources.getResources(),
                                                                       "DivisionByZero");
                        }
                    } else {
                        CrystalAssert.assertTrue(false);
                    }
                }
            }
            
            // The sign is captured before the division so the rounding below can work on a
            // non-negative quotient.
            boolean isNegative = d < 0;

            d /= multiple;
            if (isNegative) 
                d = -d;
            
            if (roundingMode == MODE_NEAREST) {
                d = NumberUtil.roundToScale(d * 100, 0) / 100d;
            } else if (roundingMode == MODE_CEILING) {
                d = Math.ceil(d);
            } else if (roundingMode == MODE_FLOOR) {
                d = Math.floor(d);
            } else {
                CrystalAssert.assertTrue(false);
            }

            // Multiplying back returns to scaled units; for MODE_FLOOR with value 12 and multiple
            // 5, the quotient 2.4 floors to 2 and this step yields 10.
            d *= multiple;
            
            if (isNegative) 
                d = -d;
            
            // The result kind follows the first argument only, so a currency value with a number
            // multiple still returns currency.
            return isCurrency ? (FormulaValue)CurrencyValue.fromScaledDouble(d) : NumberValue.fromScaledDouble(d);
        }
    }

    /**
     * MRound passes MODE_NEAREST, which rounds the quotient through NumberUtil.roundToScale.
     */
    private static class MRoundFunction extends RoundingFunctionBase
    {
        public MRoundFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super("MRound", "mround", argumentDefinitions);
        }
        
        @Override
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            return super.roundToMultiple(arguments, environment, MODE_NEAREST);
        }
    }

    /**
     * Ceiling passes MODE_CEILING, so results move away from zero for both signs.
     */
    private static class CeilingFunction extends RoundingFunctionBase
    {
        public CeilingFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super("Ceiling", "ceiling", argumentDefinitions);
        }
        
        @Override
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            return super.roundToMultiple(arguments, environment, MODE_CEILING);
        }
    }

    /**
     * Floor passes MODE_FLOOR, so results move toward zero for both signs, and a zero multiple
     * with a non-zero value raises DivisionByZero.
     */
    private static class FloorFunction extends RoundingFunctionBase
    {
        public FloorFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super("Floor", "floor", argumentDefinitions);
        }
        
        @Override
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            return super.roundToMultiple(arguments, environment, MODE_FLOOR);
        }
    }
}
