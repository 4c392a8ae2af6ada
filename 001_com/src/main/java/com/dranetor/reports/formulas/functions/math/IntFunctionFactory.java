/*
 * Provides the Int formula function for number and currency arguments. Each overload is a separate
 * IntFunction held in a static table, which callers walk through getNFunctionInstances and
 * getFunctionInstance. Evaluation floors the argument's double value and wraps the result in the
 * same value type as the argument.
 */
package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.common.value.CurrencyValue;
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
 * Implements the following Crystal functions:
 * <p><ul>
 * <li>Int( Number x )
 * <li>Int( Currency x )
 * </ul><p>
 *
 * Returns the greatest integer that is "<=" to its arguments. For negative numbers,
 * this means rounding up the magnitude.
 */
class IntFunctionFactory implements FormulaFunctionFactory {
    private IntFunctionFactory() {
    }

    public static IntFunctionFactory getInstance() {
        return s_instance;
    }

    private static IntFunctionFactory s_instance = new IntFunctionFactory();

    private static final FormulaFunctionArgumentDefinition[][] _ARGS = {
        { CommonArguments.numX },
        { CommonArguments.currX }
    };

    /**
     * This must stay below _ARGS because static initializers run in text order; moved above, each
     * IntFunction would receive a null argument list. Index 0 is the Number overload and index 1
     * the Currency overload.
     */
    private static final FormulaFunctionDefinition[] _FUNCTIONS = {
        new IntFunction( _ARGS[0] ),
        new IntFunction( _ARGS[1] )
    };

    /**
     * Indexes the table directly, so i must be from 0 to getNFunctionInstances() - 1; any other
     * value makes the array access throw.
     */
    public FormulaFunctionDefinition getFunctionInstance(int i) {
        return _FUNCTIONS[ i ];
    }

    public int getNFunctionInstances() {
        return _FUNCTIONS.length;
    }

    private static class IntFunction extends FormulaFunctionBase {
        public IntFunction( FormulaFunctionArgumentDefinition[] args ) {
            super("Int", "int", args);
        }

        @SuppressWarnings("unused")
        public FormulaValueType validate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException {
            // The result type is taken from the argument, so Int on a currency stays currency.
            return args[0].getFormulaValueType();
        }

        public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException {
            // Math.floor moves toward negative infinity, so 2.7 gives 2 and -2.3 gives -3. Both
            // overloads read the double here and only the wrapping type differs.
            double d = ((NumericValue)args[0].getFormulaValue()).getDouble();
            boolean forcePublicType = ( args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency );
            if( forcePublicType ) {
                return CurrencyValue.fromDouble( Math.floor( d ) );
            } else {
                return NumberValue.fromDouble( Math.floor( d ) );
            }
        }

    } // end private static class IntFunction

} // End of class
