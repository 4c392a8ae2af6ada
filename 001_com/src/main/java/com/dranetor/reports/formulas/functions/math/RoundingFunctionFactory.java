/*
 * Provides RoundUp, MRound, Ceiling and Floor as formula functions, with one definition object per
 * argument overload stored in a single static table. RoundUp checks that its place count is whole
 * and hands the scaled value to NumberUtil.ceilToScale. The other three share
 * RoundingFunctionBase.evaluateWithMode, which divides the scaled value by a multiple, rounds the
 * magnitude in the chosen mode, multiplies back and restores the sign. Every result keeps the
 * currency or number type of the first argument.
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

/**
 * Implements the following Crystal functions:
 * <p><ul>
 * <li>RoundUp( Number x )
 * <li>RoundUp( Number x, Number numDecimals )
 * <li>RoundUp( Currency x)
 * <li>RoundUp( Currency x, Number numDecimals )
 * <li>MRound( Number x )
 * <li>MRound( Currency x )
 * <li>MRound( Number x, Number multiple )
 * <li>MRound( Currency x, Number multiple )
 * <li>MRound( Currency x, Currency multiple )
 * <li>Ceiling and Floor, with the same arguments as MRound
 * </ul><p>
 */
class RoundingFunctionFactory implements FormulaFunctionFactory {
    private RoundingFunctionFactory() {}

    public static RoundingFunctionFactory getInstance() {
        return s_instance;
    }

    private static RoundingFunctionFactory s_instance = new RoundingFunctionFactory();

    /**
     * Overloads for RoundUp: the value alone, or the value plus a whole number of decimal places.
     */
    private static final FormulaFunctionArgumentDefinition[][] _BASICARGS = {
        { CommonArguments.numX },
        { CommonArguments.currX },
        { CommonArguments.numX, CommonArguments.nPlaces },
        { CommonArguments.currX, CommonArguments.nPlaces },
    };

    /**
     * Overloads shared by MRound, Ceiling and Floor; a currency multiple is accepted only together
     * with a currency value.
     */
    private static final FormulaFunctionArgumentDefinition[][] _ROUNDARGS = {
        { CommonArguments.numX },
        { CommonArguments.currX },
        { CommonArguments.numX, CommonArguments.multipleNum },
        { CommonArguments.currX, CommonArguments.multipleNum },
        { CommonArguments.currX, CommonArguments.multipleCurr },
    };

    /**
     * Nineteen entries: RoundUp at 0 to 3, MRound at 4 to 8, Ceiling at 9 to 13 and Floor at 14 to
     * 18, with the same argument arrays shared by the three rounding kinds. The table must stay
     * after both argument tables, since static fields are set in text order.
     */
    private static final FormulaFunctionDefinition[] _FUNCTIONS = {
        new RoundUpFunction( _BASICARGS[0] ),
        new RoundUpFunction( _BASICARGS[1] ),
        new RoundUpFunction( _BASICARGS[2] ),
        new RoundUpFunction( _BASICARGS[3] ),
        new MRoundFunction( _ROUNDARGS[0] ),
        new MRoundFunction( _ROUNDARGS[1] ),
        new MRoundFunction( _ROUNDARGS[2] ),
        new MRoundFunction( _ROUNDARGS[3] ),
        new MRoundFunction( _ROUNDARGS[4] ),

        new CeilingFunction( _ROUNDARGS[0] ),
        new CeilingFunction( _ROUNDARGS[1] ),
        new CeilingFunction( _ROUNDARGS[2] ),
        new CeilingFunction( _ROUNDARGS[3] ),
        new CeilingFunction( _ROUNDARGS[4] ),

        new FloorFunction( _ROUNDARGS[0] ),
        new FloorFunction( _ROUNDARGS[1] ),
        new FloorFunction( _ROUNDARGS[2] ),
        new FloorFunction( _ROUNDARGS[3] ),
        new FloorFunction( _ROUNDARGS[4] ),
    };

    public FormulaFunctionDefinition getFunctionInstance(int i) {
        return _FUNCTIONS[ i ];
    }

    public int getNFunctionInstances() {
        return _FUNCTIONS.length;
    }

    private static class RoundUpFunction extends FormulaFunctionBase {
        public RoundUpFunction( FormulaFunctionArgumentDefinition[] args ) {
            super("RoundUp", "roundup", args);
        }

        public FormulaValueType validate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException {
            // The second argument is optional and indicates which decimal place to round to.
            // It must be an integer.
            if( 2 == args.length ) {
                if( args[1].getFormulaValue() != null ) {
                    if( !((NumberValue)args[1].getFormulaValue()).isIntegerValue() ) {
                        // A null second value skips this check, while a present value with a
                        // fraction such as 1.5 is rejected, reported against argument index 1.
                        throw new FormulaFunctionArgumentException( "JRC00002458", "", FormulaResources.getResources(), "InvalidNumberOfDecimalPlaces", 1 );
                    }
                }
            }
            return args[0].getFormulaValueType();
        }

        public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException {
            // Validation runs again here so a fractional place count fails before it is read as an
            // int below.
            validate(args, env);
            double d, roundedD;
            int nPlaces;
            boolean forcePublicType;
            d = ((NumericValue)args[0].getFormulaValue()).getScaledDouble();
            nPlaces = 0; // default to rounding to the nearest digit.
            if( 2 == args.length ) {
                nPlaces = ((NumberValue)args[1].getFormulaValue()).getInt();
            }
            forcePublicType = ( args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency );
            // The value goes back out through fromScaledDouble, matching the getScaledDouble read
            // above; the upward rounding itself is left to NumberUtil.ceilToScale.
            roundedD = NumberUtil.ceilToScale( d, nPlaces );
            if(forcePublicType) {
                return CurrencyValue.fromScaledDouble( roundedD );
            } else {
                return NumberValue.fromScaledDouble( roundedD );
            }
        }

    } // primary-(RoundUp)

    /**
     * Shared base for MRound, Ceiling and Floor, which differ only in the mode constant they pass
     * to evaluateWithMode.
     */
    private static abstract class RoundingFunctionBase extends FormulaFunctionBase {
        public static final int MODE_ROUND   = 0;
        public static final int MODE_CEILING = 1;
        public static final int MODE_FLOOR   = 2;

        public RoundingFunctionBase( String name, String internalName, FormulaFunctionArgumentDefinition[] args ) {
            super(name, internalName, args);
        }

        public FormulaValueType validate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException {
            return args[0].getFormulaValueType();
        }

        public FormulaValue evaluateWithMode( FormulaValueReference[] args, FormulaEnvironment env, int roundingMode ) throws FormulaFunctionCallException {
            validate(args, env);
            boolean forcePublicType = ( args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency );
            // With one argument the divisor is 100 in the same scaled units that getScaledDouble
            // returns, so the value is rounded against that step.
            double multiple = 100; // used when no multiple is given
            // get the value to be rounded
            double d = ((NumericValue)args[0].getFormulaValue()).getScaledDouble();
            if( args.length == 2 ) {
                multiple = ((NumericValue)args[1].getFormulaValue()).getScaledDouble();
                // The sign of the multiple is dropped, so a multiple of -5 behaves like 5.
                multiple = Math.abs( multiple );
                // A zero multiple would divide by zero. MRound and Ceiling return zero of the
                // value's type instead, while Floor returns zero only for a zero value and
                // otherwise throws a DivisionByZero error.
                if( multiple == 0 ) {
                    if( roundingMode == MODE_ROUND || roundingMode == MODE_CEILING ) {
                        if( forcePublicType ) {
                            return CurrencyValue.fromScaledDouble( 0 );
                        } else {
                            return NumberValue.fromScaledDouble( 0 );
                        }
                    } else if( roundingMode == MODE_FLOOR ) {
                        if( d == 0 ) {
                            if( forcePublicType ) {
                                return CurrencyValue.fromScaledDouble( 0 );
                            } else {
                                return NumberValue.fromScaledDouble( 0 );
                            }
                        }
                        throw new FormulaFunctionCallException( "JRC00002459", "", FormulaResources.getResources(), "DivisionByZero" );
                    } else {
                        CrystalAssert.ASSERT(false);
                    }
                }
            }
            // The sign is taken off after division and put back at the end, so each mode works on
            // the magnitude. With d = -250 and multiple 100, the quotient 2.5 floors to 2 giving
            // -200 and ceils to 3 giving -300, so Floor moves negative values toward zero and
            // Ceiling moves them away from it.
            boolean negativeNumber = d < 0;
            d /= multiple;
            if( negativeNumber ) {
                d = -d;
            }
            double roundedD;
            if( roundingMode == MODE_ROUND ) {
                // MRound passes the quotient times 100 to NumberUtil.roundFractional with 0 places
                // and divides that result by 100; the tie rule itself belongs to NumberUtil.
                roundedD = NumberUtil.roundFractional( d * 100, 0 ) / 100.0;
            } else if( roundingMode == MODE_CEILING ) {
                roundedD = Math.ceil( d );
            } else if( roundingMode == MODE_FLOOR ) {
                roundedD = Math.floor( d );
            } else {
                roundedD = d;
                CrystalAssert.ASSERT(false);
            }
            // Multiplying back by the positive multiple returns the result to scaled units before
            // the sign is restored.
            roundedD *= multiple;
            if( negativeNumber ) {
                roundedD = -roundedD;
            }
            if( forcePublicType ) {
                return CurrencyValue.fromScaledDouble( roundedD );
            } else {
                return NumberValue.fromScaledDouble( roundedD );
            }
        }

    } // secondary-(RoundingFunctionBase)

    /**
     * Each subclass only names itself and picks a mode; validation and all arithmetic happen in
     * evaluateWithMode.
     */
    private static class MRoundFunction extends RoundingFunctionBase {
        public MRoundFunction( FormulaFunctionArgumentDefinition[] args ) {
            super("MRound", "mround", args);
        }

        public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException {
            return super.evaluateWithMode( args, env, RoundingFunctionBase.MODE_ROUND );
        }

    } // end of private static class MRoundFunction

    private static class CeilingFunction extends RoundingFunctionBase {
        public CeilingFunction( FormulaFunctionArgumentDefinition[] args ) {
            super("Ceiling", "ceiling", args);
        }

        public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException {
            return super.evaluateWithMode( args, env, RoundingFunctionBase.MODE_CEILING );
        }
    } // primary-(CeilingFunction)

    /**
     * Because evaluateWithMode rounds the magnitude, a scaled value of -7 with a scaled multiple
     * of 5 gives -5 here, not -10.
     */
    private static class FloorFunction extends RoundingFunctionBase {
        public FloorFunction( FormulaFunctionArgumentDefinition[] args ) {
            super("Floor", "floor", args);
        }

        public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException {
            return super.evaluateWithMode( args, env, RoundingFunctionBase.MODE_FLOOR );
        }

    } // primary-(FloorFunction)

} // end of class
