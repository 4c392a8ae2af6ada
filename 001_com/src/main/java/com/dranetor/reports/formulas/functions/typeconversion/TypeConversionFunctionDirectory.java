/*
 * Groups seven formula function factories under the identifier "Type Conversion" and exposes them
 * through one shared directory instance.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.FunctionDirectoryWithFactories;
import com.dranetor.reports.formulas.functions.string.CDblFunctionFactory;
import com.dranetor.reports.formulas.functions.string.CStrFunctionFactory;

public class TypeConversionFunctionDirectory extends FunctionDirectoryWithFactories
{
    private TypeConversionFunctionDirectory()
    {
    }

    /**
     * Created when the class loads, and the private constructor keeps this the only instance.
     */
    private static TypeConversionFunctionDirectory instance = new TypeConversionFunctionDirectory();

    public static TypeConversionFunctionDirectory getInstance()
    {
        return instance;
    }

    public String getIdentifier()
    {
        return "Type Conversion";
    }

    public FormulaFunctionFactory[] getFunctionFactoryList()
    {
        // Builds a new array on each call, so writing into one returned array does not change
        // later results, and the factories come back in the order listed.
        return new FormulaFunctionFactory[]{
                                                CBoolFunctionFactory.getInstance(),
                                                CCurFunctionFactory.getInstance(),
                                                CDblFunctionFactory.getInstance(),
                                                CStrFunctionFactory.getInstance(),
                                                CDateFunctionFactory.getInstance(),
                                                CTimeFunctionFactory.getInstance(),
                                                CDateTimeFunctionFactory.getInstance()
        };
    }
}
