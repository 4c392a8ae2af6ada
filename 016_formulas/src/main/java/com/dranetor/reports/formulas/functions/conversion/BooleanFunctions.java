/*
 * Publishes the CBool conversion as a function group. A singleton holds one ToBooleanFunction
 * definition, and callers enumerate it through getFunctionCount and getFunction.
 */
package com.dranetor.reports.formulas.functions.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FunctionGroup;

class BooleanFunctions
implements FunctionGroup {
    private static BooleanFunctions instance = new BooleanFunctions();
    /**
     * Each inner array is the argument list of one overload; the single overload here takes the
     * shared currency argument definition.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentGroups = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.currency}};
    private static FormulaFunctionDefinition[] definitions = new FormulaFunctionDefinition[]{new ToBooleanFunction("CBool", "cbool", argumentGroups[0])};

    private BooleanFunctions() {
    }

    public static BooleanFunctions getInstance() {
        return instance;
    }

    /**
     * There is no bounds check, so index must be 0 up to getFunctionCount() minus one, or the
     * array access throws.
     */
    public FormulaFunctionDefinition getFunction(int index) {
        return definitions[index];
    }

    public int getFunctionCount() {
        return definitions.length;
    }
}
