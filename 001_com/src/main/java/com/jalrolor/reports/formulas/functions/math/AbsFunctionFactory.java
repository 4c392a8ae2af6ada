/*
 * Provides the absolute-value function in two overloads, one taking a number and one taking a
 * currency, both built once in the static block and handed out by index. validate reports the
 * argument's own type. evaluate negates a negative scaled value and rewraps it in the same kind of
 * value it received.
 */
package com.jalrolor.reports.formulas.functions.math;

import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class AbsFunctionFactory implements FormulaFunctionFactory
{
    private static AbsFunctionFactory instance;
    
    private AbsFunctionFactory() {
    }
    
    public static AbsFunctionFactory getInstance() {
        return AbsFunctionFactory.instance;
    }
    
    @Override
	public FormulaFunctionDefinition getFunctionInstance(final int indexWithinGroup) {
        // Index 0 is the number overload and index 1 the currency overload; any other index throws
        // from the array access.
        return AbsFunctionFactory.functions[indexWithinGroup];
    }
    
    @Override
	public int getNFunctionInstances() {
        return AbsFunctionFactory.functions.length;
    }
    
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions;
    private static final FormulaFunctionDefinition[] functions;
    
    static {
        AbsFunctionFactory.instance = new AbsFunctionFactory();
        argumentDefinitions = new FormulaFunctionArgumentDefinition[][] { { CommonArguments.numX }, { CommonArguments.currX } };
        functions = new FormulaFunctionDefinition[] { new AbsFunction(AbsFunctionFactory.argumentDefinitions[0]), new AbsFunction(AbsFunctionFactory.argumentDefinitions[1]) };
    }
    
    private static class AbsFunction extends FormulaFunctionBase
    {
        public AbsFunction(final FormulaFunctionArgumentDefinition[] definitions) {
            super("Abs", "abs", definitions);
        }
        
        @Override
		public FormulaValueType validate(final FormulaValueReference[] args, final FormulaEnvironment context) throws FormulaFunctionCallException {
            // The result type follows the argument, so a currency input yields a currency result
            // and a number input yields a number.
            return args[0].getFormulaValueType();
        }
        
        @Override
		public FormulaValue evaluate(final FormulaValueReference[] args, final FormulaEnvironment environment) throws FormulaFunctionCallException {
            final NumericValue arg = (NumericValue)args[0].getFormulaValue();
            // Working on the scaled double lets one path serve both value kinds; the result is
            // rebuilt with the matching fromScaledDouble factory.
            double value = arg.getScaledDouble();
            final boolean isCurrency = arg.getFormulaValueType() == FormulaValueType.currency;
            // A negative scaled value such as -1250 becomes 1250, while zero and positive values
            // pass through unchanged.
            if (value < 0.0) {
                value = -value;
            }
            return isCurrency ? CurrencyValue.fromScaledDouble(value) : NumberValue.fromScaledDouble(value);
        }
    }
}
