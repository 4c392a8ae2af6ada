/*
 * Exposes six time conversion functions, all backed by TimeFunction, through an eagerly created
 * singleton: four CTime overloads plus DateTimeToTime and DTSToTimeField. Only four argument lists
 * exist, because the two extra functions reuse the date-time and string lists of CTime. As a
 * result, functions has six entries while definitions has four, and the two sizes are set
 * independently.
 */
package com.dranetor.reports.formulas.functions.typeconversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class CTimeFactory implements FormulaFunctionFactory
{
    // Constants
    private static final String csCTime = "ctime";
    /**
     * Localization keys for the two functions that borrow CTime argument lists.
     */
    private static final String csDatetimeToTime = "datetimetotime";
    private static final String csDtsToTimeField = "dtstotimefield";

    //Class variables
    private static CTimeFactory instance = new CTimeFactory();
    private static FormulaFunctionDefinition[] functions;
    private static final FormulaFunctionArgumentDefinition[][] definitions;

    private CTimeFactory()
    {
    }

    /**
     * Accesses the sole instance of CTimeFactory.
     */
    public static CTimeFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Indexes 0 to 3 are the CTime forms in the order of definitions, 4 is DateTimeToTime and
        // 5 is DTSToTimeField.
        return functions[index];
    }

    public int getNFunctionInstances()
    {
        // Returns 6, the length of functions, which differs from the length of definitions.
        return functions.length;
    }

    /*
     * Static initializers. Initialize the definitions and the functions themselves.
     */
    static
    {
        definitions = new FormulaFunctionArgumentDefinition[4][];
        // CTime(number)
        definitions[0] = new FormulaFunctionArgumentDefinition[]
            {
                CommonArguments.number
            };
        // CTime(string)
        definitions[1] = new FormulaFunctionArgumentDefinition[]
            {
                CommonArguments.string
            };
        // CTime(date&time)
        definitions[2] = new FormulaFunctionArgumentDefinition[]
            {
                CommonArguments.dateTime
            };
        // CTime(hours, minutes, seconds)
        definitions[3] = new FormulaFunctionArgumentDefinition[]
            {
                CommonArguments.numberHour,
                CommonArguments.numberMin,
                CommonArguments.numberSec
            };
        // Entries 4 and 5 hold the same array objects as definitions[2] and definitions[1], which
        // are also used by entries 2 and 1. Editing one of those rows therefore changes both
        // functions that use it.
        functions = new FormulaFunctionDefinition[6];
        // CTime(number)
        functions[0] = new TimeFunction("CTime", csCTime, definitions[0]);
        // CTime(string)
        functions[1] = new TimeFunction("CTime", csCTime, definitions[1]);
        // CTime(date&time)
        functions[2] = new TimeFunction("CTime", csCTime, definitions[2]);
        // CTime(hours, minutes, seconds)
        functions[3] = new TimeFunction("CTime", csCTime, definitions[3]);
        // DateTimeToTime(date&time)
        functions[4] = new TimeFunction("DateTimeToTime", csDatetimeToTime, definitions[2]);
        // DTSToTimeField(string)
        functions[5] = new TimeFunction("DTSToTimeField", csDtsToTimeField, definitions[1]);
    }
}
