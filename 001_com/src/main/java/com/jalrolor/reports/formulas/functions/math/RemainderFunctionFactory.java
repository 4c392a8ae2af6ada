/*
 * Provides the remainder function in four overloads that cover every pairing of a number or
 * currency numerator with a number or currency denominator. All four share one class. validate
 * rejects a known zero denominator and reports the numerator's type. evaluate reruns validate on
 * the actual values, takes the floating-point remainder of the two scaled doubles and wraps it as
 * currency or number.
 */
package com.jalrolor.reports.formulas.functions.math;

import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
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

public class RemainderFunctionFactory implements FormulaFunctionFactory
{
    private static RemainderFunctionFactory instance;
    
    private RemainderFunctionFactory() {
    }
    
    public static RemainderFunctionFactory getInstance() {
        return RemainderFunctionFactory.instance;
    }
    
    @Override
	public FormulaFunctionDefinition getFunctionInstance(final int indexWithinGroup) {
        // An index outside 0..3 throws from the array access.
        return RemainderFunctionFactory.functions[indexWithinGroup];
    }
    
    @Override
	public int getNFunctionInstances() {
        return RemainderFunctionFactory.functions.length;
    }
    
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions;
    private static final FormulaFunctionDefinition[] functions;
    
    static {
        RemainderFunctionFactory.instance = new RemainderFunctionFactory();
        // Row order fixes the overload indexes: 0 is number by number, 1 has a currency numerator,
        // 2 a currency denominator, and 3 both currency.
        argumentDefinitions = new FormulaFunctionArgumentDefinition[][] { { CommonArguments.num, CommonArguments.denom }, { CommonArguments.numCurr, CommonArguments.denom }, { CommonArguments.num, CommonArguments.denomCurr }, { CommonArguments.numCurr, CommonArguments.denomCurr } };
        functions = new FormulaFunctionDefinition[] { new RemainderFunction(RemainderFunctionFactory.argumentDefinitions[0]), new RemainderFunction(RemainderFunctionFactory.argumentDefinitions[1]), new RemainderFunction(RemainderFunctionFactory.argumentDefinitions[2]), new RemainderFunction(RemainderFunctionFactory.argumentDefinitions[3]) };
    }
    
    private static class RemainderFunction extends FormulaFunctionBase
    {
        public RemainderFunction(final FormulaFunctionArgumentDefinition[] definitions) {
            super("Remainder", "remainder", definitions);
        }
        
        @Override
		public FormulaValueType validate(final FormulaValueReference[] args, final FormulaEnvironment environment) throws FormulaFunctionCallException {
            // The denominator is rejected when it is 0. A null value is not checked
            // here, so evaluate repeats the check at run time.
            if (args[1].getFormulaValue() != null && ((NumericValue)args[1].getFormulaValue()).getScaledDouble() == 0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "DivisionByZero", 1);
            }
            // The reported type is the numerator's, whatever the denominator's type is.
            return args[0].getFormulaValueType();
        }
        
        @Override
		public FormulaValue evaluate(final FormulaValueReference[] args, final FormulaEnvironment environment) throws FormulaFunctionCallException {
            // Rerunning validate here catches a zero denominator that was not known when the
            // formula was checked.
            this.validate(args, environment);
            final NumericValue numValue = (NumericValue)args[0].getFormulaValue();
            final NumericValue denomValue = (NumericValue)args[1].getFormulaValue();
            // The remainder is taken on the scaled doubles with Java's %, whose result keeps the
            // sign of the dividend: scaled values 7 and 3 give 1, -7 and 3 give -1, 7 and -3 give
            // 1, and 7.5 and 2 give 1.5.
            final double result = numValue.getScaledDouble() % denomValue.getScaledDouble();
            final FormulaValueType numValueType = args[0].getFormulaValue().getFormulaValueType();
            final FormulaValueType denomValueType = args[0].getFormulaValue().getFormulaValueType();
            final boolean isCurrency = numValueType == FormulaValueType.currency || denomValueType == FormulaValueType.currency;
            // A currency result is rebuilt with CurrencyValue.fromScaledDouble; otherwise the same
            // scaled remainder becomes a NumberValue.
            if (isCurrency) {
                return CurrencyValue.fromScaledDouble(result);
            }
            return NumberValue.fromScaledDouble(result);
        }
    }
}
