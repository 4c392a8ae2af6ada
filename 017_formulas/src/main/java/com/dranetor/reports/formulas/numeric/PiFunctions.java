/*
 * Registers one constant function, crPi, built with the double nearest pi. The singleton provider
 * reports a count of 1, and getFunction returns that same definition for every index it is given.
 */
package com.dranetor.reports.formulas.numeric;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.ConstantFunction;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class PiFunctions
implements FormulaFunctionProvider {
    private static FormulaFunctionProvider instance = new PiFunctions();
    private static final FormulaFunctionDefinition piFunction = new ConstantFunction("crPi", "crpi", 3.141592653589793);

    private PiFunctions() {
    }

    public static FormulaFunctionProvider getInstance() {
        return instance;
    }

    @Override
    public int getFunctionCount() {
        return 1;
    }

    @Override
    public FormulaFunctionDefinition getFunction(int index) {
        return piFunction;
    }
}
