/*
 * Implements two interest-rate conversions in one class: index 0 turns a nominal annual rate into
 * an effective rate, and index 1 does the reverse. The static block builds the singleton and both
 * function definitions, which share one two-argument list of rate and compounding periods. Callers
 * reach a definition through getInstance and getFunctionInstance. Each evaluate call first reruns
 * validate on the now-known values, then floors the period count and applies the formula chosen by
 * the function's identifier.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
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

class RateConversionFunctionFactory implements FormulaFunctionFactory
{
    private static RateConversionFunctionFactory instance;
    
    private RateConversionFunctionFactory() {
    }
    
    public static RateConversionFunctionFactory getInstance() {
        return RateConversionFunctionFactory.instance;
    }
    
    @Override
	public FormulaFunctionDefinition getFunctionInstance(final int indexWithinGroup) {
        // An index outside 0..1 throws ArrayIndexOutOfBoundsException from the array access.
        return RateConversionFunctionFactory.functions[indexWithinGroup];
    }
    
    @Override
	public int getNFunctionInstances() {
        return RateConversionFunctionFactory.functions.length;
    }
    
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions;
    private static final String EFFECT = "effect";
    private static final String NOMINAL = "nominal";
    private static FormulaFunctionDefinition[] functions;
    
    static {
        RateConversionFunctionFactory.instance = new RateConversionFunctionFactory();
        // One definition row serves both functions, so changing it changes the signature of Effect
        // and Nominal together.
        argumentDefinitions = new FormulaFunctionArgumentDefinition[][] { { CommonArguments.rate, CommonArguments.nCompoundingPeriods } };
        RateConversionFunctionFactory.functions = new FormulaFunctionDefinition[] { new RateConversionFunction("Effect", EFFECT, argumentDefinitions[0]), new RateConversionFunction("Nominal", NOMINAL, argumentDefinitions[0]) };
    }
    
    private static class RateConversionFunction extends FormulaFunctionBase
    {
        /**
         * The first argument is passed to the superclass unchanged; the identifier is what
         * evaluate compares against EFFECT to choose the formula.
         */
        public RateConversionFunction(final String ignore, final String identifier, final FormulaFunctionArgumentDefinition[] argDefs) {
            super(ignore, identifier, argDefs);
        }
        
        @Override
		public FormulaValueType validate(final FormulaValueReference[] args, final FormulaEnvironment context) throws FormulaFunctionCallException {
            // The rate must be strictly positive and the period count at least 1. A null value is not
            // checked here, so evaluate calls validate again once the values are known.
            if (args[0].getFormulaValue() != null && ((NumberValue)args[0].getFormulaValue()).getDouble() <= 0.0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 0);
            }
            if (args[1].getFormulaValue() != null && ((NumberValue)args[1].getFormulaValue()).getDouble() < 1.0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 1);
            }
            return FormulaValueType.number;
        }
        
        @Override
		public FormulaValue evaluate(final FormulaValueReference[] args, final FormulaEnvironment environment) throws FormulaFunctionCallException {
            this.validate(args, environment);
            final double rate = ((NumberValue)args[0].getFormulaValue()).getDouble();
            // Fractional period counts are floored, so 12.7 periods compounds as 12; validate has
            // already required at least 1.0, so the floored count is at least 1 and the divisions
            // below never divide by zero.
            final double nCompounding = Math.floor(((NumberValue)args[1].getFormulaValue()).getDouble());
            // Effect computes (1 + r/n)^n - 1 and the other identifier computes n * ((1 + r)^(1/n)
            // - 1), and each undoes the other: r = 0.12 and n = 12 give 1.01^12 - 1 ≈ 0.126825,
            // and passing 0.126825 with n = 12 to Nominal returns about 0.12.
            final double result = (this.getIdentifier() == EFFECT) ? (Math.pow(1.0 + rate / nCompounding, nCompounding) - 1.0) : (nCompounding * (Math.pow(1.0 + rate, 1.0 / nCompounding) - 1.0));
            return NumberValue.fromDouble(result);
        }
    }
}
