/*
 * Provides Sin, Cos, Tan and Atn as formula functions, each a single-overload entry in a static
 * table at indexes 0 to 3. They share TrigFunctionBase, which fixes the one number argument and
 * the number result type. Each subclass only applies the matching java.lang.Math method to the
 * argument's double value.
 */
package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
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
 * <li>Sin( Number x )
 * <li>Cos( Number x )
 * <li>Tan( Number x )
 * <li>Atn( Number x )
 * </ul><p>
 */
class TrigFunctionFactory implements FormulaFunctionFactory {
    private TrigFunctionFactory() {
    }

    public static TrigFunctionFactory getInstance() {
        return s_instance;
    }

    private static TrigFunctionFactory s_instance = new TrigFunctionFactory();

    private static final FormulaFunctionDefinition[] _FUNCTIONS = {
        new SinFunction(),
        new CosFunction(),
        new TanFunction(),
        new AtnFunction()
    };

    public FormulaFunctionDefinition getFunctionInstance(int i) {
        return _FUNCTIONS[ i ];
    }

    public int getNFunctionInstances() {
        return _FUNCTIONS.length;
    }

    /**
     * Its static numericArguments is set when this class is initialized, which the language
     * performs before any subclass constructor passes that array to super.
     */
    private static abstract class TrigFunctionBase extends FormulaFunctionBase {
        public TrigFunctionBase( String name, String internalName ) {
            super(name, internalName, numericArguments);
        }

        @SuppressWarnings("unused")
        public FormulaValueType validate( FormulaValueReference[] args, FormulaEnvironment env )  throws FormulaFunctionCallException {
            // The result type is number for every one of these functions, since each Math method
            // used returns a double.
            return FormulaValueType.number;
        }

        private static FormulaFunctionArgumentDefinition[] numericArguments = {
            CommonArguments.numX // number is argument #1
        };
    }

    private static class SinFunction extends TrigFunctionBase {
        public SinFunction() {
            super("Sin", "sin");
        }

        public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env )  throws FormulaFunctionCallException {
            // The argument is cast to NumberValue, so the value reaching here must be of that
            // type. Math.sin reads it as radians, so Sin(pi) is near 0, and NaN or infinite input
            // gives NaN.
            return NumberValue.fromDouble( Math.sin( ((NumberValue)args[0].getFormulaValue()).getDouble() ) );
        }
    }


    private static class CosFunction extends TrigFunctionBase {
        public CosFunction() {
            super("Cos", "cos");
        }

        public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env )  throws FormulaFunctionCallException {
            // Cos of 0 gives 1, and results stay between -1 and 1 for finite input.
            return NumberValue.fromDouble( Math.cos( ((NumberValue)args[0].getFormulaValue()).getDouble() ) );
        }
    }


    private static class TanFunction extends TrigFunctionBase {
        public TanFunction() {
            super("Tan", "tan");
        }

        public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env )  throws FormulaFunctionCallException {
            // Math.tan grows very large near odd multiples of pi/2 instead of failing, and that
            // value is passed on as is.
            return NumberValue.fromDouble( Math.tan( ((NumberValue)args[0].getFormulaValue()).getDouble() ) );
        }
    }


    private static class AtnFunction extends TrigFunctionBase {
        public AtnFunction() {
            super("Atn", "atn");
        }

        public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env )  throws FormulaFunctionCallException {
            // Math.atan returns an angle in radians between -pi/2 and pi/2; for example, Atn(1)
            // gives about 0.785.
            return NumberValue.fromDouble( Math.atan( ((NumberValue)args[0].getFormulaValue()).getDouble() ) );
        }
    }

} // end of class
