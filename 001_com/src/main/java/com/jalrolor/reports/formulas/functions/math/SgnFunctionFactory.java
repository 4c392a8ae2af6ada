/*
 * Supplies the Sgn formula function, which maps a value to -1, 0 or 1 according to its sign and
 * always reports a number result. The factory holds one definition, declared with a currency
 * argument, and hands it out by index.
 */
package com.jalrolor.reports.formulas.functions.math;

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

class SgnFunctionFactory implements FormulaFunctionFactory
{
    private static SgnFunctionFactory instance = new SgnFunctionFactory();

    private SgnFunctionFactory()
    {
    }

    public static SgnFunctionFactory getInstance()
    {
        return instance;
    }
    
    /**
     * Only one argument shape is declared, the currency form; evaluate itself reads the argument
     * through the general NumericValue interface.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentSets = { { CommonArguments.currX } };
    
    private static final FormulaFunctionDefinition[] functions = { 
        new SgnFunction(argumentSets[0]) };

    public FormulaFunctionDefinition getFunctionInstance(int whichInstance)
    {
        return functions[whichInstance];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }
    
    private static class SgnFunction extends FormulaFunctionBase
    {
        
        public SgnFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super("Sgn", "sgn", argumentDefinitions);
        }
        
        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // The result is a number whatever the argument's type, unlike Int or Round, which keep
            // the argument's type.
            return FormulaValueType.number;
        }
    
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            double d = ((NumericValue)arguments[0].getFormulaValue()).getDouble();
            
            // Defaults to 0, which covers an exact zero, negative zero and NaN, since NaN fails
            // both comparisons. Example: 3.2 gives 1 and -0.01 gives -1.
            int value = 0;
            if (d > 0)
                value = 1;
            else if (d < 0)
                value = -1;
            
            return NumberValue.fromLong(value);
        }
    }
}
