package com.dranetor.reports.formulas.functions.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FunctionGroup;

/**
 * <p>Title: CDateTimeFunctionGroup</p>
 */
class CDateTimeFunctionGroup implements FunctionGroup
{
    /**
     * Same six argument forms as DateTime, one row per overload. The functions array below reads
     * these rows during static initialization, so this table must stay above it.
     */
    private final static FormulaFunctionArgumentDefinition[][] argumentDefinitions =
            new FormulaFunctionArgumentDefinition[][] {{ CommonArguments.number }, // CDateTime(number)
                { CommonArguments.string }, // CDateTime(string)
                { CommonArguments.date }, // CDateTime(date)
                { CommonArguments.date, CommonArguments.time }, // CDateTime(date, time)
                { CommonArguments.numberYYYY, CommonArguments.numberMMonth, CommonArguments.numberDD },//CDateTime(numberYYYY, numberMonth, numberDD);
                { CommonArguments.numberYYYY, CommonArguments.numberMMonth, CommonArguments.numberDD,
                        CommonArguments.numberHH, CommonArguments.numberMMin, CommonArguments.numberSS } };//CDateTime(numberYYYY, numberMonth, numberDD, numberHour, numberMin, numberSec)

    /**
     * One DateTimeFunction per table row, in the same order. They use the constructor without a
     * syntax argument, unlike DateTimeFunctionGroup.
     */
    private static FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[] {
        // Example: argumentDefinitions[0]：<dateTime> CDateTime(number Value)
                new DateTimeFunction("CDateTime", "cdatetime", argumentDefinitions[0]),
                new DateTimeFunction("CDateTime", "cdatetime", argumentDefinitions[1]),
                new DateTimeFunction("CDateTime", "cdatetime", argumentDefinitions[2]),
                new DateTimeFunction("CDateTime", "cdatetime", argumentDefinitions[3]),
                new DateTimeFunction("CDateTime", "cdatetime", argumentDefinitions[4]),
                new DateTimeFunction("CDateTime", "cdatetime", argumentDefinitions[5]) };

    /**
     * The singleton instance of the class.
     */
    private static CDateTimeFunctionGroup instance = new CDateTimeFunctionGroup();

    /**
     * Constructs the CDateTime function group.
     */
    private CDateTimeFunctionGroup()
    {
    }
    /**
     * Return the instance of CDateTimeFunctionGroup.
     * @return com.dranetor.reports.formulas.functions.conversion.CDateTimeFunctionGroup
     */
    public static CDateTimeFunctionGroup getInstance() {
        return instance;
    }

    /**
     * Get the function at the index.
     * @return com.dranetor.reports.formulas.FormulaFunctionDefinition
     * @param int index
     */
    public FormulaFunctionDefinition getFunction(int index){
        // An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return functions[index];
    }

    /**
     * Get the number of functions in the function group.
     * @return int
     */
    public int getFunctionCount() {
        // Six, one per argument form.
        return functions.length;
    }

}
