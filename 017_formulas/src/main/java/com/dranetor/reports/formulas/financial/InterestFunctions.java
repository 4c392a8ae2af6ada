/*
 * Supplies the Effect and Nominal interest-rate conversions through one shared provider instance.
 * Both are built from one EffectNominalFunction class and one argument list of rate and periods
 * per year. validate rejects a non-positive rate or fewer than one period. evaluate reruns it,
 * floors the period count and applies the formula chosen by identifier.
 */
package com.dranetor.reports.formulas.financial;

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

class InterestFunctions implements FormulaFunctionProvider
{

    // singleton idiom...
    private static InterestFunctions INSTANCE = new InterestFunctions();

    /**
     * A single row serves both functions, since Effect and Nominal take the same rate and
     * periods-per-year arguments.
     */
    private final static FormulaFunctionArgumentDefinition[][] ARGUMENT_DEFS =
    {
        { FormulaFunctionArguments.INTEREST_RATE, FormulaFunctionArguments.PERIODS_PER_YEAR }
    };

    // 1st slot in array...
    private final static String EFFECT_ID = "effect";
    // 2nd slot in array...
    private final static String NOMINAL_ID = "nominal";

    // in the order described above...
    private static FormulaFunctionDefinition[] FUNCTIONS =
    {
        new EffectNominalFunction("Effect", EFFECT_ID,  ARGUMENT_DEFS[0] ),
        new EffectNominalFunction("Nominal", NOMINAL_ID,  ARGUMENT_DEFS[0] )
    };

    private InterestFunctions() { }

    public static InterestFunctions getInstance()
    {
        return INSTANCE;
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formulas.functions.FormulaFunctionProvider#getFunction(int)
     */
    public FormulaFunctionDefinition getFunction(int functionIndex)
    {
        return FUNCTIONS[functionIndex];
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formulas.functions.FormulaFunctionProvider#getFunctionCount()
     */
    public int getFunctionCount()
    {
        return FUNCTIONS.length;
    }



    private static class EffectNominalFunction extends BaseFormulaFunction
    {

        public EffectNominalFunction(String name, String identifier,
            FormulaFunctionArgumentDefinition[] arguments)
        {
            super(name, identifier, arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] argumentValues, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // The rate must be strictly positive and the periods per year at least one.
            if (argumentValues[0].getFormulaValue() != null && ((NumberValue)argumentValues[0].getFormulaValue()).getDouble() <= 0.0)
            {
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 0);
            }
            // Checks run only on non-null values. A count such as 0.5 is rejected here; evaluate
            // would otherwise floor it to zero and divide by it.
            if (argumentValues[1].getFormulaValue() != null && ((NumberValue)argumentValues[1].getFormulaValue()).getDouble() < 1.0)
            {
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 1);
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            validate(arguments, environment);
            double rate = ((NumberValue)arguments[0].getFormulaValue()).getDouble();
            // Fractional counts are truncated, so 4.7 periods per year is treated as 4.
            double periods = Math.floor(((NumberValue)arguments[1].getFormulaValue()).getDouble());

            double result;
            // Effect compounds the nominal rate: rate 0.12 with 12 periods gives 1.01^12 - 1,
            // about 0.1268. Nominal inverts it: rate 0.1268 with 12 periods gives 12 *
            // (1.1268^(1/12) - 1), about 0.12. Identifiers are compared by reference against the
            // constants passed to the constructors.
            if (this.getIdentifier() == EFFECT_ID)
                result = Math.pow(1.0 + rate/periods, periods) - 1.0;
            else
                result = periods * (Math.pow(1.0 + rate, 1.0/periods) - 1.0);
            return NumberValue.fromDouble(result);
        }

    }

}
