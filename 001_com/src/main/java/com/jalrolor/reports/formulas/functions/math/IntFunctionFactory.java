/*
 * Supplies the Int formula function as two overloads, one taking a number and one taking a
 * currency value, both served from one shared factory instance. Callers obtain the factory with
 * getInstance, read the count from getNFunctionInstances and fetch each definition by index. Each
 * definition reports its result type in validate and computes the result in evaluate by flooring
 * the argument.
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

class IntFunctionFactory implements FormulaFunctionFactory
{
    private static IntFunctionFactory instance = new IntFunctionFactory();

    private IntFunctionFactory()
    {
    }

    public static IntFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * Row 0 holds the number argument and row 1 the currency argument; the functions array builds
     * one definition per row in the same order, so index 0 is the number overload.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentSets = { { CommonArguments.numX }, { CommonArguments.currX} };
    
    private static final FormulaFunctionDefinition[] functions = {
        new IntFunction(argumentSets[0]),
        new IntFunction(argumentSets[1]) };

    /**
     * Valid indexes run from 0 to getNFunctionInstances() - 1; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int whichInstance)
    {
        return functions[whichInstance];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }
    
    private static class IntFunction extends FormulaFunctionBase
    {
        
        public IntFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super("Int", "int", argumentDefinitions);
        }
        
        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // this result is the same type as the argument type
            return arguments[0].getFormulaValueType();
        }
    
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            NumericValue value = (NumericValue)arguments[0].getFormulaValue();
            double d = value.getDouble();
            // The result kind follows the runtime value type, so a currency argument stays
            // currency and every other numeric value comes back as a number.
            boolean isCurrency = arguments[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency;
            
            // Math.floor rounds toward negative infinity, not toward zero: 2.7 gives 2, while -2.3
            // gives -3.
            return isCurrency ? (FormulaValue)CurrencyValue.fromDouble(Math.floor(d)) : (FormulaValue)NumberValue.fromDouble(Math.floor(d));
        }
    }
}
