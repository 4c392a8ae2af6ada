/*
 * Groups the type-conversion function factories under the identifier "Type Conversion" and exposes
 * them through one shared directory instance created at class load.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.FunctionDirectoryWithFactories;
import com.jalrolor.reports.formulas.functions.string.CDblFunctionFactory;
import com.jalrolor.reports.formulas.functions.string.CStrFunctionFactory;

public class TypeConversionFunctionDirectory extends FunctionDirectoryWithFactories
{
    
    private TypeConversionFunctionDirectory()
    {
    }

    
    private static TypeConversionFunctionDirectory instance = new TypeConversionFunctionDirectory();

    
    public static TypeConversionFunctionDirectory getInstance()
    {
        return instance;
    }

    
    @Override
    public String getIdentifier()
    {
        return "Type Conversion";
    }

    
    @Override
    public FormulaFunctionFactory[] getFactories()
    {
        // Builds a new array on every call, listing seven factories in a fixed order. These
        // include the CDbl and CStr factories from the string package alongside
        // CDateFunctionFactory.
        return new FormulaFunctionFactory[] {BooleanFactory.getBooleanFactory(), CurrencyFactory.getCurrencyFactory(), CDblFunctionFactory.getInstance(),
                CStrFunctionFactory.getInstance(), CDateFunctionFactory.getInstance(), TimeFactory.getTimeFactory(), DateTimeFactory.getDateTimeFactory() };
    }
}
