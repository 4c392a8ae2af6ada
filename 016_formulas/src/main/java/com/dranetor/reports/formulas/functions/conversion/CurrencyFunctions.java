/*
 * Publishes the CCur conversion as a function group with two overloads. One takes a currency
 * argument and one takes a string argument. A singleton exposes both definitions by index, and
 * ToCurrencyFunction does the work for each.
 */
package com.dranetor.reports.formulas.functions.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FunctionGroup;

class CurrencyFunctions
implements FunctionGroup {
    private static CurrencyFunctions instance = new CurrencyFunctions();
    private static final FormulaFunctionArgumentDefinition[][] argumentGroups = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.currency}, {CommonArguments.string}};
    /**
     * Both entries share the name and identifier and differ only in their argument list, so index
     * 0 is the currency form and index 1 the string form.
     */
    private static FormulaFunctionDefinition[] definitions = new FormulaFunctionDefinition[]{new ToCurrencyFunction("CCur", "ccur", argumentGroups[0]), new ToCurrencyFunction("CCur", "ccur", argumentGroups[1])};

    private CurrencyFunctions() {
    }

    public static CurrencyFunctions getInstance() {
        return instance;
    }

    /**
     * The index must be 0 or 1, or the array access throws.
     */
    public FormulaFunctionDefinition getFunction(int index) {
        return definitions[index];
    }

    public int getFunctionCount() {
        return definitions.length;
    }
}
