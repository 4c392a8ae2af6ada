package com.dranetor.reports.formulas.bounds;

import com.dranetor.reports.formulas.builtins.FunctionGroupDirectory;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * The "Ranges" function group of the built-in functions: the bound tests on range values
 * (HasLowerBound/HasUpperBound and IncludesLowerBound/IncludesUpperBound). getGroups returns the
 * shared array, as MathLibrary does.
 */
public class NumberFunctionDirectory extends FunctionGroupDirectory
{
    private static final NumberFunctionDirectory INSTANCE = new NumberFunctionDirectory();

    private static final FormulaFunctionProvider[] FUNCTIONS = new FormulaFunctionProvider[] {
        HasBoundLibrary.getInstance(), IncludesBoundLibrary.getInstance() };

    private NumberFunctionDirectory() {
    }

    public static NumberFunctionDirectory getInstance() {
        return INSTANCE;
    }

    public String getIdentifier() {
        return "Ranges";
    }

    public FormulaFunctionProvider[] getGroups() {
        return FUNCTIONS;
    }
}
