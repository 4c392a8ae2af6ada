/*
 * Provides the single-argument natural-logarithm function. The factory keeps one LogFunction and
 * returns it for any index, reporting one instance. evaluate reruns validate on the actual value,
 * which rejects negative input, and returns Math.log of that value as a number.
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

class LogFunctionFactory implements FormulaFunctionFactory
{
    private static LogFunctionFactory instance;
    
    private LogFunctionFactory() {
    }
    
    public static LogFunctionFactory getInstance() {
        return LogFunctionFactory.instance;
    }
    
    @Override
	public FormulaFunctionDefinition getFunctionInstance(final int indexWithinGroup) {
        // The index is ignored, so every index yields the same definition, matching the count of
        // one below.
        return LogFunctionFactory.function;
    }
    
    @Override
	public int getNFunctionInstances() {
        return 1;
    }
    
    private static LogFunction function;
    
    static {
        LogFunctionFactory.instance = new LogFunctionFactory();
        // Creating LogFunction first initializes the nested class, so its static
        // argumentDefinitions is set before the constructor passes it to the superclass.
        LogFunctionFactory.function = new LogFunction();
    }
    
    private static class LogFunction extends FormulaFunctionBase
    {
        public LogFunction() {
            super("Log", "log", LogFunction.argumentDefinitions);
        }
        
        @Override
		public FormulaValueType validate(final FormulaValueReference[] args, final FormulaEnvironment context) throws FormulaFunctionCallException {
            // Only values below zero fail here. A value that is still null at validation time is
            // let through, and evaluate calls this again once the value is in hand.
            if (args[0].getFormulaValue() != null && ((NumberValue)args[0].getFormulaValue()).getDouble() < 0.0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentNegative", 0);
            }
            return FormulaValueType.number;
        }
        
        @Override
		public FormulaValue evaluate(final FormulaValueReference[] args, final FormulaEnvironment environment) throws FormulaFunctionCallException {
            this.validate(args, environment);
            // Math.log is the natural logarithm, so e gives 1 and 1 gives 0; zero passes
            // validation, and Math.log(0.0) returns negative infinity.
            return NumberValue.fromDouble(Math.log(((NumberValue)args[0].getFormulaValue()).getDouble()));
        }
        
        private static FormulaFunctionArgumentDefinition[] argumentDefinitions;
        
        static {
            LogFunction.argumentDefinitions = new FormulaFunctionArgumentDefinition[] { CommonArguments.numX };
        }
    }
}
