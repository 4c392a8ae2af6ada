package com.dranetor.reports.formulas.functions.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FunctionGroup;

import java.util.ArrayList;

/**
 *  The Date function group. This class contains the following members:
 *
 *  <pre>
 *  FormulaValueType Date(FormulaValueType.number arg1)
 *  FormulaValueType Date(FormulaValueType.string arg1)
 * FormulaValueType Date(FormulaValueType.dateTime arg1)
 * FormulaValueType Date(FormulaValueType.number, FormulaValueType.number, FormulaValueType.number)
 *  </pre>
 *
 */

public class DateFunctionGroup implements FunctionGroup {
    /**
     * Raw list of DateFunction objects; getFunction casts back to DateFunction, so only that type
     * may be added.
     */
    private static ArrayList functions = new ArrayList();

    /**
     * Static initializers run in textual order, so this table must stay above the loop that reads
     * it.
     */
    private final static FormulaFunctionArgumentDefinition[][] argumentDefinitions
        = new FormulaFunctionArgumentDefinition[][] {
            { CommonArguments.number },
            { CommonArguments.string },
            { CommonArguments.dateTime },
            {  CommonArguments.numberYYYY, CommonArguments.numberMMonth, CommonArguments.numberDD }
    };

    static {
        for (int i = 0; i < argumentDefinitions.length; i++)
        {
            // Four overloads, all named Date with id date in crystalSyntax, in table order.
            functions.add(new DateFunction("Date", "date", argumentDefinitions[i], FormulaInfo.Syntax.crystalSyntax));
        }
    }
    /**
     *  The singleton instance of the class.
     */
    private static DateFunctionGroup instance;


    static {
        // Runs after the loop, so the list is filled before the instance exists.
        instance = new DateFunctionGroup();
    }

    /**
     * Constructs the Date function group.
     */
    private DateFunctionGroup() {

    }

    /**
     * Return the instance of DateFunctionGroup.
     * @return The instance of DateFunctionGroup.
     */
    public static DateFunctionGroup getInstance() {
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
        return (DateFunction) functions.get(index);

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
