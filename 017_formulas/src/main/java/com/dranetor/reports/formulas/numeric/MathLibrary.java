/*
 * Exposes the math formula function providers as one directory named "Math". The static
 * initializer builds the single instance and an array of each provider's singleton, and getGroups
 * returns that array as is on every call.
 */
package com.dranetor.reports.formulas.numeric;

import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.builtins.FunctionGroupDirectory;

public class MathLibrary extends FunctionGroupDirectory
{
    private static MathLibrary INSTANCE;
    private static FormulaFunctionProvider[] FUNCTIONS;
    
    private MathLibrary() {
    }
    
    public static MathLibrary getInstance() {
        return MathLibrary.INSTANCE;
    }
    
    public String getIdentifier() {
        return "Math";
    }
    
    public FormulaFunctionProvider[] getGroups() {
        return MathLibrary.FUNCTIONS;
    }
    
    static {
        MathLibrary.INSTANCE = new MathLibrary();
        // The order listed here is the order in which getGroups returns the providers.
        MathLibrary.FUNCTIONS = new FormulaFunctionProvider[] { AbsFunctions.getInstance(), SgnFunctions.getInstance(), IntFunctions.getInstance(), RoundFunctions.getInstance(), TruncateFunctions.getInstance(), RemainderFunctions.getInstance(), TrigFunctions.getInstance(), PiFunctions.getInstance(), SqrFunctions.getInstance(), ExpFunctions.getInstance(), LogFunctions.getInstance(), RandomFunctions.getInstance() };
    }
}
