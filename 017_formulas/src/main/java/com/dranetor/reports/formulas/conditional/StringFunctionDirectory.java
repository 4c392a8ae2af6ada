package com.dranetor.reports.formulas.conditional;

import com.dranetor.reports.formulas.builtins.FunctionGroupDirectory;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * The "Programming Shortcuts" function group of the built-in functions: Choose, IIf and Switch.
 * getGroups returns the shared array, as MathLibrary does.
 */
public class StringFunctionDirectory extends FunctionGroupDirectory
{
    private static final StringFunctionDirectory INSTANCE = new StringFunctionDirectory();

    private static final FormulaFunctionProvider[] FUNCTIONS = new FormulaFunctionProvider[] {
        ChooseFunctionLibrary.getInstance(), IIfFunctionLibrary.getInstance(), SwitchFunctionLibrary.getInstance() };

    private StringFunctionDirectory() {
    }

    public static StringFunctionDirectory getInstance() {
        return INSTANCE;
    }

    public String getIdentifier() {
        return "Programming Shortcuts";
    }

    public FormulaFunctionProvider[] getGroups() {
        return FUNCTIONS;
    }
}
