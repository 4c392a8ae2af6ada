/*
 * Supplies the Split formula function, which cuts a string into a string array at each occurrence
 * of a delimiter, in four overloads taking one to four arguments. Each overload is a SplitFunction
 * built over the matching row of argumentDefinitions, so instance index i takes i+1 arguments.
 * validate range-checks the count and compare arguments; evaluate repeats those checks, fills in
 * defaults for omitted arguments and cuts the input from the left, optionally ignoring case and
 * capping the number of pieces.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.ArrayValue;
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
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.List;

class SplitFactory implements FormulaFunctionFactory
{
    private static class SplitFunction extends FormulaFunctionBase
    {
        public SplitFunction(FormulaFunctionArgumentDefinition[] args)
        {
            super("Split"/*#Split*/, "split"/*#split*/, args);
        }
        // -- FormulaFunctionDefinition
        @Override
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            FormulaInfo info = env.getFormulaInfo();
            // Set on every validate call, even for the one-argument form, before any argument
            // check can throw.
            info.dependsOnStringComparison(true);

            // -1 means no limit and anything below it is rejected; a null value skips the check,
            // and the 2 passed to the exception matches args[2].
            if (args.length >= 3 && args[2].getFormulaValue() != null && ((NumberValue)args[2].getFormulaValue()).getInt() < -1)
            {
                throw new FormulaFunctionArgumentException("JRC00002486", "",
                    FormulaResources.getResources(), "ArgumentOutOfRange"/*#ArgumentOutOfRange#*/, 2);
            }

            if (args.length == 4 && args[3].getFormulaValue() != null)
            {
                int cmpVal = ((NumberValue)args[3].getFormulaValue()).getInt();
                // Only 0 and 1 pass, and evaluate treats exactly 1 as ignore case.
                if ((cmpVal != 0) && (cmpVal !=1))
                {
                    throw new FormulaFunctionArgumentException("JRC00002487", "",
                        FormulaResources.getResources(), "BadCompareValue"/*#BadCompareValue#*/, 3);
                }
            }
            return FormulaValueType.stringArray;
        }
        private static final FormulaValue[] NO_VALUES = new FormulaValue[0];
        // Lowercases each char on its own, so positions stay the same as in the original.
        private static String toLowerSameLength(String s)
        {
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = Character.toLowerCase(chars[i]);
            return new String(chars);
        }
        @Override
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            // Repeats the range checks on the very values that evaluate is about to read.
            this.validate(args, env);
            String str = ((StringValue)args[0].getFormulaValue()).getString();

            String delim = " "/*#Space#*/;
            if (args.length >= 2)
                delim = ((StringValue)args[1].getFormulaValue()).getString();

            boolean bUnlimitedElements = true;
            int maxElements = -1;
            if (args.length >= 3)
                maxElements = ((NumberValue)args[2].getFormulaValue()).getInt();

            // Any count other than -1 switches to limited mode, including 0, which then acts like
            // 1 because the loop needs maxElements above 1.
            if (maxElements != -1)
                bUnlimitedElements = false;

            boolean bIgnoreCase = false;
            if (args.length == 4)
                bIgnoreCase = (((NumberValue)args[3].getFormulaValue()).getInt() == 1);

            // An empty input gives an empty array, not an array holding one empty string.
            if (str.length() == 0)
                return ArrayValue.fromArray(NO_VALUES, FormulaValueType.string);

            int tokenLength = delim.length();
            String strToCompare = str;
            if (tokenLength > 0)
            {
                List/*<FormulaValue>*/ tokens = new ArrayList/*<FormulaValue>*/();
                // Only the comparison copy is lowercased; str keeps its case, and both are cut by
                // the same amounts, so indexes found in strToCompare are applied to str and the
                // tokens keep the input's casing.
                if (bIgnoreCase)
                {
                    // we do case insensitive comparison by comparing lowercased inputs
                    strToCompare = toLowerSameLength(strToCompare);
                    delim = toLowerSameLength(delim);
                }
                // The condition is tested before each pass. Example: "a,b,c" with "," and count 2
                // finds idx 1, adds "a", drops maxElements to 1 and stops, leaving "b,c" as the
                // last token, so the result is ["a","b,c"].
                for (int idx = strToCompare.indexOf(delim); bUnlimitedElements || (maxElements > 1);idx = strToCompare.indexOf(delim))
                {
                    if (idx == -1)
                        break;

                    --maxElements;
                    tokens.add(StringValue.fromString(StringUtil.left(str, idx)));
                    strToCompare = StringUtil.mid(strToCompare, idx+tokenLength);
                    str = StringUtil.mid(str, idx+tokenLength);
                }
                // The remainder is always added, so a trailing delimiter yields a final empty
                // string: "a," gives ["a",""].
                tokens.add(StringValue.fromString(str));
                return ArrayValue.fromList(tokens);
            }
            else
            {
                // An empty delimiter would be found at index 0 on every pass without shortening
                // the string, so the input is returned whole as a one-element array.
                return ArrayValue.fromSingleValue(args[0].getFormulaValue());
            }
        }
    };

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
        { CommonArguments.inputString },
        { CommonArguments.inputString, CommonArguments.delimiter },
        { CommonArguments.inputString, CommonArguments.delimiter, CommonArguments.count },
        { CommonArguments.inputString, CommonArguments.delimiter, CommonArguments.count, CommonArguments.numberCompare },
    };
    private static final FormulaFunctionDefinition[] functions =
    {
        new SplitFunction(argumentDefinitions[0]),
        new SplitFunction(argumentDefinitions[1]),
        new SplitFunction(argumentDefinitions[2]),
        new SplitFunction(argumentDefinitions[3]),
    };

    private static SplitFactory sharedInstance = new SplitFactory();

    private SplitFactory()
    {
    }
    public static SplitFactory getInstance()
    {
        return sharedInstance;
    }
    // -- FormulaFunctionFactory
    @Override
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // No bounds check: i runs from 0 to 3 for one to four arguments, and any other index
        // throws ArrayIndexOutOfBoundsException.
        return functions[i];
    }
    @Override
    public int getNFunctionInstances()
    {
        return functions.length;
    }
}
