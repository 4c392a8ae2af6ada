package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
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
 * Financial function factory. Exposes the Effect and Nominal functions.
 *
 */
class EffectNominalFunctionFactory implements FormulaFunctionFactory
{
    private EffectNominalFunctionFactory() {}

    /**
     * The single shared instance; the constructor is private, so getInstance is the only way to
     * reach it.
     */
    private static final EffectNominalFunctionFactory INSTANCE = new EffectNominalFunctionFactory();

    /**
     * Returns the factory which generates instances of the Effect and Nominal functions.
     * @return FunctionFactory instance
     */
    public static EffectNominalFunctionFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * Effect and Nominal share this one signature, a rate followed by a number of compounding
     * periods.
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENTS =
    {
        // signature for Effect and Nominal
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.rate,
            CommonArguments.nCompoundingPeriods,
        },
    };


    private static final String EFFECT_NAME = "effect";
    private static final String NOMINAL_NAME = "nominal";

    //
    // Array of all functions in this class - this includes all of the effect and nominal
    // variations.
    //
    private static final FormulaFunctionDefinition[] FUNCTIONS =
    {
        new EffectNominalFunction("Effect", EFFECT_NAME, ARGUMENTS[0]),
        new EffectNominalFunction("Nominal", NOMINAL_NAME, ARGUMENTS[0]),
    };

    /**
     * Common implementation of Effect and Nominal - they basically only differ in the
     * calculation performed - arguments and error checking are the same for example.
     *
     */
    private static class EffectNominalFunction extends FormulaFunctionBase
    {
        public EffectNominalFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] args)
        {
            super(name, identifier, args);
        }

        /**
         * Both checks are skipped while an argument has no value yet, so only the arguments
         * already known are range-checked.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environ) throws FormulaFunctionCallException
        {
            //
            // There is a 'precondition' on both functions that the rate be > 0.0
            //
            if (args[0].getFormulaValue() != null) {
                double rate = ((NumberValue)args[0].getFormulaValue()).getDouble();
                if (rate <= 0.0)
                    throw new FormulaFunctionArgumentException("JRC00002349", "", FormulaResources.getResourcesFactory(),"ArgumentOutOfRange", 0);
            }

            // or that the number of compounding periods must be at least 1.
            if (args[1].getFormulaValue() != null) {
                double nCompoundingPeriods = ((NumberValue)args[1].getFormulaValue()).getDouble();
                if (nCompoundingPeriods < 1.0)
                    throw new FormulaFunctionArgumentException("JRC00002350", "", FormulaResources.getResourcesFactory(),"ArgumentOutOfRange", 1);
            }

            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environ) throws FormulaFunctionCallException
        {
            // Validation runs again here because evaluate may be called without a prior validate,
            // and the casts below assume the arguments are present.
            validate(args, environ);

            double rate = ((NumberValue)args[0].getFormulaValue()).getDouble();
            double nCompoundingPeriods = ((NumberValue)args[1].getFormulaValue()).getDouble();
            // Fractional period counts are dropped, so 4.7 periods compound as 4.
            nCompoundingPeriods = Math.floor(nCompoundingPeriods);

            double res;     // the result
            // Reference comparison works because both definitions are built from these same
            // constants, so an identifier must come from EFFECT_NAME and not from an equal string
            // built elsewhere.
            if (getIdentifier() == EFFECT_NAME) {
                //
                // Effect: .. return ( 1 + nominal% / nCompoundingPeriods ) ^ nCompoundingPeriods - 1
                // i.e. pow( 1 + rate / nCompoundingPeriods, nCompoundingPeriods ) - 1
                res = Math.pow( 1.0 + rate / nCompoundingPeriods, nCompoundingPeriods) - 1.0 ;
            }
            else {
                //
                // Nominal: .. return nCompoundingPeriods * ((1 + effective%)^(1/nCompoundingPeriods) -1)
                res = nCompoundingPeriods * ( Math.pow(rate + 1.0, 1/nCompoundingPeriods) - 1.0 );
            }

            return NumberValue.fromDouble(res);
        }
    }


//
// interface FunctionFactory
//

    public FormulaFunctionDefinition getFunctionInstance(int id)
    {
        return FUNCTIONS[id];
    }


    public int getNFunctionInstances()
    {
        return FUNCTIONS.length;
    }
}
