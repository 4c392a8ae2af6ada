/*
 * Registers four single-argument trigonometric formula functions, sine, cosine, tangent and
 * arctangent, behind one shared factory. A static array built once fixes their order, which is the
 * index callers pass to getFunctionInstance, and its length is the reported count. Each function
 * extends a common base that supplies the shared numeric argument list and a validate step that
 * always answers number. Each evaluate reads the first argument as a NumberValue and applies the
 * matching java.lang.Math method, which works in radians.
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

class TrigFunctionsFactory
    implements FormulaFunctionFactory
{

    private TrigFunctionsFactory()
    {
    }

    public static TrigFunctionsFactory getInstance()
    {
        return instance;
    }

    /**
     * Indices follow the array: 0 is Sin, 1 Cos, 2 Tan and 3 Atn; any index outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int nInstance)
    {
        return trigFunctions[nInstance];
    }

    public int getNFunctionInstances()
    {
        return trigFunctions.length;
    }

    private static TrigFunctionsFactory instance = new TrigFunctionsFactory();
    private static final FormulaFunctionDefinition trigFunctions[];
    
    static 
    {
        trigFunctions = (new FormulaFunctionDefinition[] {
            new SinFunction(), new CosineFunction(), new TanFunction(), new AtnFunction()
        });
    }
	
    private static abstract class TrigFunctions extends FormulaFunctionBase
    {
        /**
         * Shared by all four subclasses, since each passes this same array up through the base
         * constructor.
         */
        private static FormulaFunctionArgumentDefinition arguments[] = {
            CommonArguments.numX
        };

        /**
         * No range or null checks are made here, and the evaluate methods below do not call
         * validate, so every input reaches the Math call.
         */
        public FormulaValueType validate(FormulaValueReference args[], FormulaEnvironment scriptEnv)
            throws FormulaFunctionCallException
        {
            return FormulaValueType.number;
        }

        public TrigFunctions(String name, String identifier)
        {
            super(name, identifier, arguments);
        }
    }

    private static class AtnFunction extends TrigFunctions
    {

        public FormulaValue evaluate(FormulaValueReference args[], FormulaEnvironment scriptEnv)
            throws FormulaFunctionCallException
        {
            NumberValue numX = (NumberValue)args[0].getFormulaValue();
            // Math.atan returns a value between -pi/2 and pi/2; for 1 it gives about 0.7854.
            double result = Math.atan(numX.getDouble());
            return NumberValue.fromDouble(result);
        }

        public AtnFunction()
        {
            super("Atn", "atn");
        }
    }

    private static class TanFunction extends TrigFunctions
    {

        public FormulaValue evaluate(FormulaValueReference args[], FormulaEnvironment scriptEnv)
            throws FormulaFunctionCallException
        {
            NumberValue numX = (NumberValue)args[0].getFormulaValue();
            // Math.tan gives very large results near odd multiples of pi/2 instead of failing;
            // tan(0) is 0.
            double val = Math.tan(numX.getDouble());
            return NumberValue.fromDouble(val);
        }

        public TanFunction()
        {
            super("Tan", "tan");
        }
    }

    private static class CosineFunction extends TrigFunctions
    {

        public FormulaValue evaluate(FormulaValueReference args[], FormulaEnvironment scriptEnv)
            throws FormulaFunctionCallException
        {
            NumberValue numX = (NumberValue)args[0].getFormulaValue();
            // The input is taken as radians, so cos(0) is 1 and cos(pi) is -1 within double
            // rounding.
            double result = Math.cos(numX.getDouble());
            return NumberValue.fromDouble(result);
        }

        public CosineFunction()
        {
            super("Cos", "cos");
        }
    }

    private static class SinFunction extends TrigFunctions
    {

        public FormulaValue evaluate(FormulaValueReference args[], FormulaEnvironment scriptEnv)
            throws FormulaFunctionCallException
        {
            NumberValue numX = (NumberValue)args[0].getFormulaValue();
            // Also in radians, so sin(pi/2) gives 1.
            double result = Math.sin(numX.getDouble());
            return NumberValue.fromDouble(result);
        }

        public SinFunction()
        {
            super("Sin", "sin");
        }
    }

}
