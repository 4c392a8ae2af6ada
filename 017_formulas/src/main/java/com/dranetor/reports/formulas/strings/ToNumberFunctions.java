/*
 * Registers three ToNumber overloads, taking a currency, a boolean or a string. Each is built from
 * the same ToNumberFunction class with its own one-argument signature, and the provider returns
 * them by index in that order.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class ToNumberFunctions implements FormulaFunctionProvider {

    private static ToNumberFunctions instance = new ToNumberFunctions();

    /**
     * This order fixes the provider indexes: 0 is currency, 1 is boolean and 2 is string.
     */
    private static final FormulaFunctionArgumentDefinition[][] signatures = {
        { FormulaFunctionArguments.currencyArgument }, // ToNumber( currency)
        { FormulaFunctionArguments.booleanArgument }, // ToNumber( boolean)
        { FormulaFunctionArguments.stringArgument }, // ToNumber( string)
    };

    private static FormulaFunctionDefinition[] functions = {
            new ToNumberFunction("ToNumber", "tonumber", signatures[0]),
            new ToNumberFunction("ToNumber", "tonumber", signatures[1]),
            new ToNumberFunction("ToNumber", "tonumber", signatures[2]),
    };

    public static ToNumberFunctions getInstance() {
        return instance;
    }

    private ToNumberFunctions() {
        super();
    }

    /**
     * Indexes outside 0..2 raise the array's out-of-bounds exception.
     */
    public FormulaFunctionDefinition getFunction(int i) {
        return functions[i];
    }

    public int getFunctionCount() {
        return functions.length;
    }

}
