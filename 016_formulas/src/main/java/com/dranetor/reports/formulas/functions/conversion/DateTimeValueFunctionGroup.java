package com.dranetor.reports.formulas.functions.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FunctionGroup;

import java.util.ArrayList;

/**
 * Registers the DateTimeValue overloads, the same six argument forms as DateTime, all evaluated by
 * DateTimeFunction.
 */
public class DateTimeValueFunctionGroup implements FunctionGroup
{
    /**
     * Raw list; getFunction casts entries back to DateTimeFunction, so only that type may be
     * added.
     */
    private static ArrayList functions = new ArrayList();

    /**
     * Must stay above the loop that reads it, since static initializers run in textual order.
     */
    private final static FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][] { { CommonArguments.number },
            { CommonArguments.string }, { CommonArguments.date }, { CommonArguments.date, CommonArguments.time },
            { CommonArguments.numberYYYY, CommonArguments.numberMMonth, CommonArguments.numberDD },
            { CommonArguments.numberYYYY, CommonArguments.numberMMonth, CommonArguments.numberDD, CommonArguments.numberHH,
                    CommonArguments.numberMMin, CommonArguments.numberSS } };

    static
    {
        for (int i = 0; i < argumentDefinitions.length; i++)
        {
            // Unlike DateTimeFunctionGroup, these use the constructor without a syntax argument.
            functions.add(new DateTimeFunction("DateTimeValue", "datetimevalue", argumentDefinitions[i]));
        }
    }

    /**
     *  The singleton instance of the class.
     */
    private static DateTimeValueFunctionGroup instance;

    static
    {
        // Runs after the loop, so the list is filled before the instance exists.
        instance = new DateTimeValueFunctionGroup();
    }

    /**
     * Constructs the DateTimeValue function group.
     */
    private DateTimeValueFunctionGroup()
    {

    }

    /**
     * Return the instance of DateTimeValueFunctionGroup.
     * 
     * @return The instance of DateTimeValueFunctionGroup.
     */
    public static DateTimeValueFunctionGroup getInstance()
    {
        return instance;
    }

    /**
     *  Get the function at the index.
     *
     *  @param  The index of the function to return.
     *  @return  The function at the index.
     */
    @Override
	public FormulaFunctionDefinition getFunction(int index)
    {
        // return the function at the index
        return (DateTimeFunction) functions.get(index);
    }

    /**
     *  Get the number of functions in the function group.
     *
     *  @return  The number of functions.
     */
    @Override
	public int getFunctionCount()
    {
        // Return the number of functions.
        return functions.size();
    }

}
