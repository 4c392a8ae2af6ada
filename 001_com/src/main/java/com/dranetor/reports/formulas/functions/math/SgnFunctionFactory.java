/*
 * Provides Sgn for a currency argument as a single table entry, returning the sign of the value as
 * a number of -1, 0 or 1.
 */
package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Implements the following Crystal function:
 * <p><ul>
 * <li> Sgn( Currency x )
 * </ul>
 */
class SgnFunctionFactory implements FormulaFunctionFactory {
    private SgnFunctionFactory() {}

    public static SgnFunctionFactory getInstance() {
        return s_instance;
    }

    private static SgnFunctionFactory s_instance = new SgnFunctionFactory();

    /**
     * Only a currency overload is registered here.
     */
    private static final FormulaFunctionArgumentDefinition[][] _ARGS = {
        { CommonArguments.currX },
    };

    /**
     * Declared after _ARGS because static initializers run in text order.
     */
    private static final FormulaFunctionDefinition[] _FUNCTIONS = {
        new SgnFunction( _ARGS[0] )
    };

    /**
     * The only valid index is 0; any other value makes the array access throw.
     */
    public FormulaFunctionDefinition getFunctionInstance(int i) {
        return _FUNCTIONS[ i ];
    }

    public int getNFunctionInstances() {
        return _FUNCTIONS.length;
    }

    private static class SgnFunction extends FormulaFunctionBase {
        public SgnFunction( FormulaFunctionArgumentDefinition[] args ) {
            super("Sgn", "sgn", args);
        }

        @SuppressWarnings("unused")
        public FormulaValueType validate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException {
            // The result is a number whatever the argument's type, since only the sign is
            // returned, not an amount.
            return FormulaValueType.number;
        }

        public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException {
            // Comparisons on the double decide the sign: 3.5 gives 1 and -0.01 gives -1. Zero,
            // including negative zero, gives 0, and a NaN fails both tests and also yields 0.
            double d = ((NumericValue)args[0].getFormulaValue()).getDouble();
            int i = 0;  // sign(0) = 0
            if(d > 0) {
                i = 1;  // sign(+) = 1
            } else {
                if(d < 0) {
                    i = -1;     // sign(-) = -1
                }
            }
            return NumberValue.fromLong( i );
        }

    } // end of private static class SgnFunction

}
