/*
 * Implements Join, which concatenates the string elements of an array into one string with a
 * delimiter between them. The factory holds two overloads, both backed by JoinFunction: index 0
 * has no delimiter argument and index 1 takes one. validate does no checking and only reports a
 * string result. evaluate reads the array, picks the delimiter and builds the result.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class JoinFunctions implements FormulaFunctionFactory
{
    private static JoinFunctions instance = new JoinFunctions();

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
        { CommonArguments.strArrayList },
        { CommonArguments.strArrayList, CommonArguments.delimiter }
    };

    private static final FormulaFunctionDefinition[] functions =
    {
        new JoinFunction(argumentDefinitions[0]),
        new JoinFunction(argumentDefinitions[1])
    };

    private JoinFunctions()
    {}

    public static JoinFunctions getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // An index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
        return functions[index];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    static private class JoinFunction extends FormulaFunctionBase
    {
        public JoinFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super("Join","join", argumentDefinitions);
        } 

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            return FormulaValueType.string;
        } 

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            validate(arguments, env);
            ArrayValue arrayValue = (ArrayValue)arguments[0].getFormulaValue();
            FormulaValue[] valueArray = arrayValue.getArray();
            // Without a second argument the elements are separated by a single space, so
            // Join(["a","b"]) gives "a b".
            String delimiter = " ";
            if (arguments.length == 2)
            {
                StringValue str = (StringValue)arguments[1].getFormulaValue();
                delimiter = str.getString();
            }
            StringValue retValue;
            // An empty array returns the shared empty string without building anything.
            if (valueArray.length == 0)
                retValue = StringValue.empty;
            else
            {
                StringBuilder strBuffer = new StringBuilder();
                boolean firstTime = true;
                for (int i = 0; i < valueArray.length; i++)
                {
                    // Null elements are skipped entirely, delimiter included: ["a", null, "b"]
                    // with "-" gives "a-b", and an array holding only nulls gives an empty string.
                    // firstTime records whether a non-null element has been written yet, so
                    // delimiters only go between written elements.
                    if (valueArray[i] != null)
                    {
                        if (!firstTime)
                            strBuffer.append(delimiter);
                        // Each non-null element is cast to StringValue, so the array must hold
                        // only strings.
                        strBuffer.append(((StringValue)(valueArray[i])).getString());
                        firstTime = false;
                    }
                }
                retValue = StringValue.fromString(strBuffer.toString());
            } 
            return retValue;
        } 
    } 
}
