/*
 * Supplies the CDbl formula function as three single-argument overloads, one each for a currency,
 * boolean or string argument, all implemented by ToNumberFunction. Callers reach the shared
 * instance through getCDblGroup and enumerate the overloads with getFunctionCount and getFunction.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

public class CDblFunctions implements FormulaFunctionProvider
{
    private static CDblFunctions INSTANCE = new CDblFunctions();
    private static final FormulaFunctionArgumentDefinition[][] ARG_DEFINITIONS = {
    {FormulaFunctionArguments.currencyArgument}, 
    {FormulaFunctionArguments.booleanArgument}, 
    {FormulaFunctionArguments.stringArgument}};
    private static FormulaFunctionDefinition[] DEFINITIONS = {
        new ToNumberFunction("CDbl", "cdbl", ARG_DEFINITIONS[0]), 
        new ToNumberFunction("CDbl", "cdbl", ARG_DEFINITIONS[1]), 
        new ToNumberFunction("CDbl", "cdbl", ARG_DEFINITIONS[2])
        };
    
    private CDblFunctions()
    {
    }

    
    public static CDblFunctions getCDblGroup()
    {
        return INSTANCE;
    }

    
    /**
     * Indexes DEFINITIONS directly, so the valid indexes are 0 to 2; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunction(int index)
    {
        return DEFINITIONS[index];
    }

    
    public int getFunctionCount()
    {
        return DEFINITIONS.length;
    }
}
