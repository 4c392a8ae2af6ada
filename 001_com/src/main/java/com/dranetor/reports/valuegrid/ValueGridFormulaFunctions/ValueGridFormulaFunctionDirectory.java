/*
 * Singleton directory, identified as "Value Grid", that groups the value-grid formula function
 * factories and hands them out through getFunctionFactoryList.
 */
package com.dranetor.reports.valuegrid.ValueGridFormulaFunctions;

import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.FunctionDirectoryWithFactories;

public class ValueGridFormulaFunctionDirectory extends FunctionDirectoryWithFactories
{
    private ValueGridFormulaFunctionDirectory()
    {
        
    }
    
    private static ValueGridFormulaFunctionDirectory instance = new ValueGridFormulaFunctionDirectory();
    
    public static ValueGridFormulaFunctionDirectory getInstance()
    {
        return instance;
    }
    
    @Override
    public FormulaFunctionFactory[] getFunctionFactoryList()
    {
        // This returns the static array itself, so every caller sees the same array.
        return functionFactories;
    }
    
    @Override
    public String getIdentifier()
    {
        return "Value Grid";
    }
    
    /**
     * Building this list calls each factory's getInstance, which initialises those classes and
     * runs their static blocks, such as the FormulaTextUpdater registration in
     * GridRowColumnValueFunctionFactoryNew.
     */
    private static FormulaFunctionFactory[] functionFactories =
    {
        ValueGridObjectFunctionFactory.getInstance(),
        GridRowColumnValueFunctionFactoryNew.getInstance(),
        GetTotalValueForFunctionFactory.getInstance(),
        GetRowColIndexOfFunctionFactory.getInstance(),
        GetRowPathIndexOfFunctionFactory.getInstance(),
        GetColumnPathIndexOfFunctionFactory.getInstance(),
        GetIndexOfFunctionFactory.getInstance()
    };
}
