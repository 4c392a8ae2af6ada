/*
 * Supplies two CCur overloads through one shared factory instance: one takes a currency-typed
 * argument and one a string. Both are CurrencyFunction objects, exposed by index alongside their
 * count.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class CurrencyFactory implements FormulaFunctionFactory
{
    private static CurrencyFactory currencyFactory = new CurrencyFactory();
    
    private CurrencyFactory()
    {
    }
    
    public static CurrencyFactory getCurrencyFactory()
    {
        return currencyFactory;
    }
    
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return currencyFunctions[i];
    }
    
    public int getNFunctionInstances()
    {
        return currencyFunctions.length;
    }
    
    /**
     * Row i is the argument list for currencyFunctions[i]. It must be declared first because
     * static fields initialize in textual order.
     */
    private final static FormulaFunctionArgumentDefinition[][] currencyArguments =
    {
        { CommonArguments.currency },
        { CommonArguments.string }
    };
    
    private static FormulaFunctionDefinition[] currencyFunctions =
    {
        new CurrencyFunction("CCur", "ccur", currencyArguments[0]),
        new CurrencyFunction("CCur", "ccur", currencyArguments[1])
    };
}
