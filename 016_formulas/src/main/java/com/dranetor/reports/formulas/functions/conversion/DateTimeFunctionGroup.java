package com.dranetor.reports.formulas.functions.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FunctionGroup;

import java.util.ArrayList;

/**
 *  The DateTime function group. This class contains the following members:
 *
 *  <pre>
 *  FormulaValueType DateTime(FormulaValueType.number arg1)
 *  FormulaValueType DateTime(FormulaValueType.string arg1)
 *  FormulaValueType DateTime(FormulaValueType.date arg1)
 *  FormulaValueType DateTime(FormulaValueType.date arg1, FormulaValueType.time arg2)
 *  FormulaValueType DateTime(FormulaValueType.number arg1, FormulaValueType.number arg2, FormulaValueType.number arg3)
 *  FormulaValueType DateTime(FormulaValueType.number arg1, FormulaValueType.number arg2, FormulaValueType.number arg3,
 *                    FormulaValueType.number arg4, FormulaValueType.number arg5, FormulaValueType.number arg6)
 *  </pre>
 *
 */
public class DateTimeFunctionGroup implements FunctionGroup {
    /**
     * Raw list holding one DateTimeFunction per overload; getFunction casts back to
     * DateTimeFunction, so only that type may be added.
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
        { CommonArguments.date },
          { CommonArguments.date, CommonArguments.time },
          { CommonArguments.numberYYYY, CommonArguments.numberMMonth, CommonArguments.numberDD },
          { CommonArguments.numberYYYY, CommonArguments.numberMMonth, CommonArguments.numberDD,
            CommonArguments.numberHH, CommonArguments.numberMMin, CommonArguments.numberSS }
    };

    static {
        for (int i = 0; i < argumentDefinitions.length; i++)
        {
            // Every overload shares the name and id and uses crystalSyntax. The list index matches
            // the table row.
            functions.add(new DateTimeFunction("DateTime", "datetime", argumentDefinitions[i], FormulaInfo.Syntax.crystalSyntax));
        }
    }

    /**
     *  The singleton instance of the class.
     */
    private static DateTimeFunctionGroup instance;


    static {
        // Runs after the loop above, so the list is already filled when the instance is created.
        instance = new DateTimeFunctionGroup();
    }

    /**
     * Constructs the DateTime function group.
     */
    private DateTimeFunctionGroup() {

    }

    /**
     * Return the instance of DateTimeFunctionGroup.
     * @return The instance of DateTimeFunctionGroup.
     */
    public static DateTimeFunctionGroup getInstance() {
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
        return (DateTimeFunction) functions.get(index);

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
