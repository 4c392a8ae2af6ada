package com.dranetor.reports.formulas.functions.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FunctionGroup;

import java.util.ArrayList;

/**
 * Registers the TimeValue overloads, the same four argument forms as Time, all evaluated by
 * TimeFunction.
 */
public class TimeValueFunctionGroup implements FunctionGroup
{
    /**
     * Raw list; getFunction casts entries back to TimeFunction, so only that type may be added.
     */
    private static ArrayList functions = new ArrayList();

    /**
     * Must stay above the loop that reads it, since static initializers run in textual order.
     */
    private final static FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][] { { CommonArguments.number },
            { CommonArguments.string }, { CommonArguments.dateTime },
            { CommonArguments.numberHour, CommonArguments.numberMin, CommonArguments.numberSec } };

    static
    {
        for (int i = 0; i < argumentDefinitions.length; i++)
        {
            // These use the constructor without a syntax argument, unlike TimeFunctionGroup.
            functions.add(new TimeFunction("TimeValue", "timevalue", argumentDefinitions[i]));
        }
    }

    /**
     *  The singleton instance of the class.
     */
    private static TimeValueFunctionGroup instance;

    static
    {
        // Runs after the loop, so the list is filled before the instance exists.
        instance = new TimeValueFunctionGroup();
    }

    /**
     * Constructs the TimeValue function group.
     */
    private TimeValueFunctionGroup()
    {

    }

    /**
     * Return the instance of TimeValueFunctionGroup.
     * 
     * @return The instance of TimeValueFunctionGroup.
     */
    public static TimeValueFunctionGroup getInstance()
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
        return (TimeFunction) functions.get(index);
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
