/*
 * Exposes six CDateTime overloads: from a single number, string or date; from a date plus a time;
 * and from three or six numeric date and time parts. All six are backed by DateTimeFunction with
 * the same internal and localization names. The factory is an eagerly created singleton whose
 * tables are built once in the static block. Callers iterate by index from 0 up to
 * getNFunctionInstances().
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class CDateTimeFactory implements FormulaFunctionFactory
{
    // Constants
    private static final String csCDateTime = "cdatetime";

    //Class variables
    private static CDateTimeFactory instance = new CDateTimeFactory();
    private static FormulaFunctionDefinition[] functions;
    private static final FormulaFunctionArgumentDefinition[][] definitions;

    private CDateTimeFactory()
    {
    }

    /**
     * Accesses the sole instance of CDateTimeFactory.
     */
    public static CDateTimeFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Index i returns the overload built from definitions[i]; for example, 3 is the (date,
        // time) form. Indexes outside 0 to 5 throw ArrayIndexOutOfBoundsException.
        return functions[index];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    /*
     * Static initializers. Initialize the definitions and the functions themselves.
     */
    static
    {
        // The order of the rows below fixes the index of each overload as seen through
        // getFunctionInstance.
        definitions = new FormulaFunctionArgumentDefinition[6][];
        // CDateTime(number)
        definitions[0] = new FormulaFunctionArgumentDefinition[]
            {
                CommonArguments.number
            };
        // CDateTime(string)
        definitions[1] = new FormulaFunctionArgumentDefinition[]
            {
                CommonArguments.string
            };
        // CDateTime(date)
        definitions[2] = new FormulaFunctionArgumentDefinition[]
            {
                CommonArguments.date
            };
        // CDateTime(date, time)
        definitions[3] = new FormulaFunctionArgumentDefinition[]
            {
                CommonArguments.date,
                CommonArguments.time
            };
        // CDateTime(year, month, day)
        definitions[4] = new FormulaFunctionArgumentDefinition[]
            {
                CommonArguments.numberYYYY,
                CommonArguments.numberMMonth,
                CommonArguments.numberDD
            };
        // CDateTime(year, month, day, hours, minutes, seconds)
        definitions[5] = new FormulaFunctionArgumentDefinition[]
            {
                CommonArguments.numberYYYY,
                CommonArguments.numberMMonth,
                CommonArguments.numberDD,
                CommonArguments.numberHH,
                CommonArguments.numberMMin,
                CommonArguments.numberSS
            };
        functions = new FormulaFunctionDefinition[6];
        // The bound 6 must match both array sizes. A smaller value would leave null entries in
        // functions, and a larger one would run past the end of definitions.
        for (int i = 0; i < 6; i++)
        {
            functions[i] = new DateTimeFunction("CDateTime", csCDateTime, definitions[i]);
        }
    }
}
