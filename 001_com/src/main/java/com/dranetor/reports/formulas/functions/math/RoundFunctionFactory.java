package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.common.NumberUtil;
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

/**
 * Implements the following Crystal functions:
 * <p><ul>
 * <li> Round(Number x)
 * <li> Round(Number x, nPlaces)
 * <li> Round(Currency x)
 * <li> Round(Currency x, nPlaces)
 * </ul>
 * Rounds off x to the closest integer by default. If nPlaces is specified,
 * returns the rounded off value to the nearest nPlaces decimal point. nPlaces
 * must be a whole number.
 */
class RoundFunctionFactory implements FormulaFunctionFactory {
    private RoundFunctionFactory() {}

    public static RoundFunctionFactory getInstance() {
        return s_instance;
    }

    /**
     * Built before _ARGS and _FUNCTIONS by declaration order, so the constructor must not read
     * them.
     */
    private static RoundFunctionFactory s_instance = new RoundFunctionFactory();

    private static final FormulaFunctionArgumentDefinition[][] _ARGS = {
        { CommonArguments.numX },
        { CommonArguments.numX, CommonArguments.nPlaces },
        { CommonArguments.currX },
        { CommonArguments.currX, CommonArguments.nPlaces },
    };

    /**
     * Entry i wraps _ARGS[i]. Indexes 0 and 1 take a number and 2 and 3 a currency; the odd
     * indexes add nPlaces.
     */
    private static final FormulaFunctionDefinition[] _FUNCTIONS = {
        new RoundFunction( _ARGS[0] ),
        new RoundFunction( _ARGS[1] ),
        new RoundFunction( _ARGS[2] ),
        new RoundFunction( _ARGS[3] )
    };

    public FormulaFunctionDefinition getFunctionInstance(int i) {
        return _FUNCTIONS[ i ];
    }

    public int getNFunctionInstances() {
        return _FUNCTIONS.length;
    }

    private static class RoundFunction extends FormulaFunctionBase {
        public RoundFunction( FormulaFunctionArgumentDefinition[] args ) {
            super("Round", "round", args);
        }

        public FormulaValueType validate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException {
            // The second argument is optional and indicates which decimal place to round to.
            // It must be an integer.
            if( 2 == args.length ) {
                // A second argument whose value is null passes validation without the integer
                // check.
                if( args[1].getFormulaValue() != null ) {
                    // Whole values such as 2 or -1 pass. A value like 2.5 raises
                    // InvalidNumberOfDecimalPlaces for argument index 1.
                    if( !((NumberValue)args[1].getFormulaValue()).isIntegerValue() ) {
                        throw new FormulaFunctionArgumentException( "JRC00002462", "", FormulaResources.getResources(), "InvalidNumberOfDecimalPlaces", 1 );
                    }
                }
            }
            return args[0].getFormulaValueType();
        }

        public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException {
            // Repeats the integer check at evaluation time, so a non-integer nPlaces throws here
            // even if an earlier validate saw no value.
            validate(args, env);

            // The value is read with getScaledDouble and written back with fromScaledDouble, so
            // rounding works on one representation throughout.
            double d = ((NumericValue)args[0].getFormulaValue()).getScaledDouble();
            int nPlaces = 0; // default to rounding to the nearest digit.
            if( 2 == args.length ) {
                // The integer check above has already run, so getInt drops no fraction.
                nPlaces = ((NumberValue)args[1].getFormulaValue()).getInt();
            }
            // Currency in gives currency out; a number gives a number.
            boolean forcePublicType = ( args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency );
            double roundedD = NumberUtil.roundToScale( d, nPlaces );
            if( forcePublicType ) {
                return CurrencyValue.fromScaledDouble( roundedD );
            } else {
                return NumberValue.fromScaledDouble( roundedD );
            }
        }

    } // end private static class RoundFunction

} // end of class
