/*
 * Registers the crystal-syntax Date function as four DateValueFunction overloads, one per argument
 * set. A static initializer builds them once into a shared list, and getFunctionCount and
 * getFunction read that list by index.
 */
package com.dranetor.reports.formulas.builtins.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

import java.util.ArrayList;

/**
 * Directory for Date function (strictly, this isn't a function group as it has no group name (just "Date")).
 */
public class DateDirectory implements FormulaFunctionProvider {

    /**
     * Raw list filled only by the static block below; getFunction casts each entry back to
     * DateValueFunction on read.
     */
    private static ArrayList functions = new ArrayList();
    private static DateDirectory instance = new DateDirectory();

    // A list of the valid Date(...) functions and their associated argument sets
    private static final FormulaFunctionArgumentDefinition[][] argumentSets = { {FormulaFunctionArguments.numberInputArgument},
        {FormulaFunctionArguments.strArgument}, {FormulaFunctionArguments.dateTimeInputArgument},
        {FormulaFunctionArguments.yearYYYYArgument, FormulaFunctionArguments.monthMMArgument,
            FormulaFunctionArguments.dayDDArgument} };

    static {
        // Static initializers run in source order, so this block must stay after argumentSets;
        // placed above it, the loop would read a null array. The four rows give list indexes 0 to
        // 3.
        for (int idx = 0; idx < argumentSets.length; idx++)
            functions.add(new DateValueFunction("Date", "date", argumentSets[idx], FormulaInfo.Syntax.crystalSyntax));
    }

    private DateDirectory() {}

    public static DateDirectory getInstance() {
        return instance;
    }

    /**
     * An index outside 0..size-1 throws IndexOutOfBoundsException from the list.
     */
    public FormulaFunctionDefinition getFunction(int index) {
        return (DateValueFunction)functions.get(index);
    }

    public int getFunctionCount() {
        return functions.size();
    }
}
