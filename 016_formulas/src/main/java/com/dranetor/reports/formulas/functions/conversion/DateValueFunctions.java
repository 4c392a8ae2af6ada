/*
 * Publishes the DateValue conversion as a function group with four overloads, each a DateFunction.
 * The overloads take a number, a string, a date-time, or year, month and day numbers. A static
 * block fills the shared list once at class initialization, and the singleton serves entries from
 * it by index.
 */
package com.dranetor.reports.formulas.functions.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FunctionGroup;

import java.util.ArrayList;

public class DateValueFunctions
implements FunctionGroup {
    /**
     * Raw list, so getFunction has to cast each entry back to DateFunction.
     */
    private static ArrayList definitions = new ArrayList();
    private static DateValueFunctions instance = new DateValueFunctions();
    private static final FormulaFunctionArgumentDefinition[][] argumentGroups = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.number}, {CommonArguments.string}, {CommonArguments.dateTime}, {CommonArguments.numberYYYY, CommonArguments.numberMMonth, CommonArguments.numberDD}};

    private DateValueFunctions() {
    }

    public static DateValueFunctions getInstance() {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int index) {
        DateFunction dateFunction = (DateFunction)definitions.get(index);
        return dateFunction;
    }

    public int getFunctionCount() {
        return definitions.size();
    }

    static {
        // This static block runs after argumentGroups is assigned, because static initializers run
        // in source order; moving it above that field would iterate a null array. One overload is
        // added per argument group, so indices 0 to 3 follow the group order.
        for (int i = 0; i < argumentGroups.length; ++i) {
            DateValueFunctions.definitions.add(new DateFunction("DateValue", "datevalue", argumentGroups[i]));
        }
    }
}
