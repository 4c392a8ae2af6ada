/*
 * Provides the single-argument square-root function. The factory holds one SqrFunction and returns
 * it for every index. evaluate reruns validate, which rejects negative input, then returns
 * Math.sqrt of the value as a number.
 */
package com.jalrolor.reports.formulas.functions.math;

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

class SqrFunctionFactory implements FormulaFunctionFactory
{
    private static SqrFunctionFactory instance;
    
    private SqrFunctionFactory() {
    }
    
    public static SqrFunctionFactory getInstance() {
        return SqrFunctionFactory.instance;
    }
    
    @Override
	public FormulaFunctionDefinition getFunctionInstance(final int indexWithinGroup) {
        // Any index yields the same definition, consistent with the count of one below.
        return SqrFunctionFactory.function;
    }
    
    @Override
	public int getNFunctionInstances() {
        return 1;
    }
    
    private static SqrFunction function;
    
    static {
        SqrFunctionFactory.instance = new SqrFunctionFactory();
        // Creating SqrFunction first runs its static block, so argumentDefinitions is set before
        // the constructor hands it to the superclass.
        SqrFunctionFactory.function = new SqrFunction();
    }
    
    private static class SqrFunction extends FormulaFunctionBase
    {
        public SqrFunction() {
            super("Sqr", "sqr", SqrFunction.argumentDefinitions);
        }
        
        @Override
		public FormulaValueType validate(final FormulaValueReference[] args, final FormulaEnvironment context) throws FormulaFunctionCallException {
            // Only negative values fail and zero is accepted. A value that is still null during
            // validation is let through until evaluate calls this again with the real value.
            if (args[0].getFormulaValue() != null && ((NumberValue)args[0].getFormulaValue()).getDouble() < 0.0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentNegative", 0);
            }
            return FormulaValueType.number;
        }
        
        @Override
		public FormulaValue evaluate(final FormulaValueReference[] args, final FormulaEnvironment environment) throws FormulaFunctionCallException {
            this.validate(args, environment);
            // For example, 9 gives 3, 2 gives about 1.41421, and 0 gives 0; the result is always
            // wrapped as a number.
            return NumberValue.fromDouble(Math.sqrt(((NumberValue)args[0].getFormulaValue()).getDouble()));
        }
        
        private static FormulaFunctionArgumentDefinition[] argumentDefinitions;
        
        static {
            SqrFunction.argumentDefinitions = new FormulaFunctionArgumentDefinition[] { CommonArguments.numX };
        }
    }
}
