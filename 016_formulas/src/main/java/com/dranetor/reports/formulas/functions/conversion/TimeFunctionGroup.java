package com.dranetor.reports.formulas.functions.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FunctionGroup;

import java.util.ArrayList;

/**
 *  The Time functon group. This class contains the following members:
 *
 *  <pre>
 *  FormulaValueType Time(FormulaValueType.number arg1)
 *  FormulaValueType Time(FormulaValueType.string arg1)
 *  FormulaValueType Time(FormulaValueType.dateTime arg1)
 *  FormulaValueType Time(FormulaValueType.number, FormulaValueType.number, FormulaValueType.number)
 *  </pre>
 *
 */
public class TimeFunctionGroup implements FunctionGroup{
    /**
     * Raw list; getFunction casts entries back to TimeFunction, so only that type may be added.
     */
    private static ArrayList functions = new ArrayList();

    /**
     * Static initializers run in textual order, so this table must stay above the loop that reads
     * it, or the loop would see null.
     */
    private final static FormulaFunctionArgumentDefinition[][] argumentDefinitions
        = new FormulaFunctionArgumentDefinition[][] {
            { CommonArguments.number },
            { CommonArguments.string },
            { CommonArguments.dateTime },
            { CommonArguments.numberHour, CommonArguments.numberMin, CommonArguments.numberSec }
    };

    static {
        for (int i = 0; i < argumentDefinitions.length; i++)
        {
            // Four overloads, all named Time with id time in crystalSyntax; the list index matches
            // the table row.
            functions.add(new TimeFunction("Time", "time", argumentDefinitions[i], FormulaInfo.Syntax.crystalSyntax));
        }
    }

    /**
     *  The singleton instance of the class.
     */
    private static TimeFunctionGroup instance;


    static {
        // Runs after the loop, so the list is filled before the instance is created.
        instance = new TimeFunctionGroup();
    }

    /**
     * Constructs the Time function group.
     */
    private TimeFunctionGroup() {

    }

    /**
     * Return the instance of TimeFunctionGroup.
     * @return The instance of TimeFunctionGroup.
     */
    public static TimeFunctionGroup getInstance() {
        // Every caller gets the same instance.
        return instance;
    }

    /**
     *  Get the function at the index.
     *
     *  @param  The index of the function to return.
     *  @return  The function at the index.
     */
    public FormulaFunctionDefinition getFunction(int index) {

        // return the function at the index
        return (TimeFunction) functions.get(index);

    }

    /**
     *  Get the number of functions in the function group.
     *
     *  @return  The number of functions.
     */
    public int getFunctionCount() {

        // Return the number of functions.
        return functions.size();

    }

}
