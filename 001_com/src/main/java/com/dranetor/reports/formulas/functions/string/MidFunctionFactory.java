/*
 * Supplies the two overloads of the string function "Mid": one takes a string and a start
 * position, the other also takes a length. Both overloads are built once in static fields and
 * handed out by index through getFunctionInstance, with getNFunctionInstances giving the count.
 * Each call runs validate to reject bad numbers, then evaluate cuts the substring, clamped to the
 * string's end.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class MidFunctionFactory implements FormulaFunctionFactory
{
    // Singleton
    private MidFunctionFactory()
    {
    }

    public static MidFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * Index 0 is the two-argument overload and index 1 the three-argument one; any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return functions[i];
    }

    public int getNFunctionInstances()
    {
        return functions.length;

    }

    /**
     * The private constructor does nothing, so creating the instance before the argument tables
     * exist is harmless.
     */
    private static MidFunctionFactory instance = new MidFunctionFactory();


    // constants

    // we use a two dimensional array to store #arguments definitions. For this instance
    // we support two versions, with 2 and with 3 arguments
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
        {CommonArguments.string,
         CommonArguments.numberStart},

         {CommonArguments.string,
          CommonArguments.numberStart,
          CommonArguments.length }
    };

    // we need an instance for each of the versions of the function
    private static MidFunction midFunctionTwoArgs = new MidFunction(argumentDefinitions[0]);
    /**
     * Static fields initialize in textual order, so these must stay above the functions array, or
     * that array would hold nulls.
     */
    private static MidFunction midFunctionThreeArgs = new MidFunction(argumentDefinitions[1]);

    private static FormulaFunctionDefinition[] functions = {midFunctionTwoArgs,
                                                            midFunctionThreeArgs
                                                           };



    private static class MidFunction extends FormulaFunctionBase
    {
        public MidFunction(FormulaFunctionArgumentDefinition[] args)
        {
            super("Mid", "mid", args);
        }

        /**
         * Checks only constant values: an argument whose value is still null is skipped, not
         * rejected. A start below 1 fails, and so does a given length below 1.
         */
        public FormulaValueType validate(FormulaValueReference[] functionArguments, FormulaEnvironment environment)
                                throws FormulaFunctionCallException
        {

            // check second argument (start index)
            if (functionArguments[1].getFormulaValue() != null &&
                ((NumberValue)functionArguments[1].getFormulaValue()).getInt() < 1)
            {
                throw new FormulaFunctionArgumentException("JRC00002479", "", FormulaResources.getResourcesFactory(), "InvalidStartPosition", 1);
            }

            // check third argument (string length)
            if (functionArguments.length == 3 &&
                functionArguments[2].getFormulaValue() != null &&
                ((NumberValue)functionArguments[2].getFormulaValue()).getInt() < 1)
            {
                throw new FormulaFunctionArgumentException("JRC00002480", "", FormulaResources.getResourcesFactory(), "InvalidStringLengthValue", 2);
            }

            return FormulaValueType.string;
        }


        /**
         * Calls validate first, so the start is at least 1 and any given length is at least 1
         * before the substring is computed.
         */
        public FormulaValue evaluate(FormulaValueReference[] functionArguments, FormulaEnvironment environment)
                                throws FormulaFunctionCallException
        {
            // validate first
            validate(functionArguments, environment);

            // get arguments from functionArguments
            String theString = ((StringValue)functionArguments[0].getFormulaValue()).getString();
            // Converts the 1-based start position to a 0-based offset, so a start of 1 becomes
            // offset 0.
            int startIndex = ((NumberValue)functionArguments[1].getFormulaValue()).getInt()-1;
            int stringLength = theString.length();
            int length = 0;

            // A start past the last character yields an empty string instead of an out-of-range
            // offset.
            if (startIndex >= stringLength )
            {
                return StringValue.empty;
            }

            // the third argument, if any, is the string length
            if (functionArguments.length == 3)
            {
                length = ((NumberValue)functionArguments[2].getFormulaValue()).getInt();
            }

            // Length stays 0 only in the two-argument overload, since validate rejects a length of
            // 0, and then it means everything to the end. Over-long lengths are clamped: for
            // "Hello" with start 2 and length 10, the offset is 1, 1 + 10 > 5, so the length
            // becomes 4.
            if (length == 0 || startIndex + length > stringLength)
            {
                length = stringLength - startIndex;
            }
            // The offset and the clamped length both lie inside the string when StringUtil.mid is
            // called.
            return StringValue.fromString(StringUtil.mid(theString, startIndex, length));
        }
    }

}
