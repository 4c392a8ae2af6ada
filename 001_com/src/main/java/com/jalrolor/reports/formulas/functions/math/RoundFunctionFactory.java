/*
 * Supplies the Round formula function in four overloads: a number or a currency value, each with
 * or without a count of decimal places. validate rejects a non-integer place count and reports the
 * first argument's type as the result type. evaluate reruns that check, reads the value in its
 * scaled form, rounds it with NumberUtil.roundToScale and rebuilds a value of the same kind.
 */
package com.jalrolor.reports.formulas.functions.math;

import com.jalrolor.reports.common.NumberUtil;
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

class RoundFunctionFactory implements FormulaFunctionFactory
{
    private static RoundFunctionFactory instance = new RoundFunctionFactory();

    private RoundFunctionFactory()
    {
    }

    public static RoundFunctionFactory getInstance()
    {
        return instance;
    }
    
    /**
     * Rows are ordered number, number with places, currency, currency with places; the functions
     * array mirrors this order one-to-one, so instance index 1 is Round(number, places).
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentSets = { 
        { CommonArguments.numX },
        { CommonArguments.numX, CommonArguments.nPlaces },
        { CommonArguments.currX },
        { CommonArguments.currX, CommonArguments.nPlaces } };
    
    private static final FormulaFunctionDefinition[] functions = {
        new RoundFunction(argumentSets[0]),
        new RoundFunction(argumentSets[1]),
        new RoundFunction(argumentSets[2]),
        new RoundFunction(argumentSets[3]) };

    public FormulaFunctionDefinition getFunctionInstance(int whichInstance)
    {
        return functions[whichInstance];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }
    
    private static class RoundFunction extends FormulaFunctionBase
    {
        
        public RoundFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super("Round", "round", argumentDefinitions);
        }
        
        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // The check runs only when a second argument exists and its value is not null, and the
            // cast assumes that value is a NumberValue. Example: a place count of 2 passes, while
            // 1.5 raises InvalidNumberOfDecimalPlaces for argument index 1.
            if (arguments.length == 2
                && arguments[1].getFormulaValue() != null
                && ((NumberValue)arguments[1].getFormulaValue()).isIntegerValue() == false)
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(),
                                                           "InvalidNumberOfDecimalPlaces",
                                                           1);
            // this result is the same type as the argument type
            return arguments[0].getFormulaValueType();
        }
    
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Repeating the check here means a fractional place count still fails with
            // InvalidNumberOfDecimalPlaces at evaluation, even if its value was null when validate
            // first ran.
            validate(arguments, environment);
            double d = ((NumericValue)arguments[0].getFormulaValue()).getScaledDouble();
            
            // With no second argument the value is rounded to zero places, that is, to a whole
            // value.
            int decimalPlaces = 0;
            if (arguments.length == 2)
                decimalPlaces = ((NumberValue)arguments[1].getFormulaValue()).getInt();
            
            boolean isCurrency = arguments[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency;
            // Rounding works on the scaled double, and the result is rebuilt with
            // fromScaledDouble, so the same scale is used on the way in and on the way out.
            d = NumberUtil.roundToScale(d, decimalPlaces);
            
            return isCurrency ? (FormulaValue)CurrencyValue.fromScaledDouble(d) : NumberValue.fromScaledDouble(d);
        }
    }

}
