/*
 * Provides the Split formula function in four overloads that differ only in how many trailing
 * arguments are given: input string, delimiter, limit and compare mode. Each overload is a
 * SplitFunction over one row of ARGUMENT_DEFINITIONS. validate marks the formula as depending on
 * string comparison and range-checks the limit and compare values where they are known. evaluate
 * runs validate again, fills defaults for missing arguments and walks the input, cutting it at
 * each delimiter match into an array of string values.
 */
package com.dranetor.reports.formulas.stringfunctions;

import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.functions.StandardArguments;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;

import java.util.ArrayList;

/**
 * Functions that split strings.
 */
class SplitFunctions implements FunctionGroup
{
    private static SplitFunctions INSTANCE = new SplitFunctions();

    /**
     * Row i holds the first i + 1 arguments, and FUNCTIONS lists the overloads in the same order,
     * so getFunction(i) takes i + 1 arguments.
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENT_DEFINITIONS =
    {
        { StandardArguments.inputStringArgument },
        { StandardArguments.inputStringArgument, StandardArguments.delimiterArgument },
        { StandardArguments.inputStringArgument, StandardArguments.delimiterArgument, StandardArguments.limitArgument },
        { StandardArguments.inputStringArgument, StandardArguments.delimiterArgument, StandardArguments.limitArgument, StandardArguments.compareArgument },
    };
    private static final FormulaFunctionDefinition[] FUNCTIONS =
    {
        new SplitFunction(ARGUMENT_DEFINITIONS[0]),
        new SplitFunction(ARGUMENT_DEFINITIONS[1]),
        new SplitFunction(ARGUMENT_DEFINITIONS[2]),
        new SplitFunction(ARGUMENT_DEFINITIONS[3])
    };

    public static SplitFunctions getInstance()
    {
        return INSTANCE;
    }

    private SplitFunctions()
    {
    }

    public FormulaFunctionDefinition getFunction(int i)
    {
        return FUNCTIONS[i];
    }

    public int getFunctionCount()
    {
        return FUNCTIONS.length;
    }

    private static class SplitFunction extends FormulaFunctionBase
    {
        private static final FormulaValue EMPTY_VALUES[] = new FormulaValue[0];

        public SplitFunction(FormulaFunctionArgumentDefinition[] formulaFunctionArguments)
        {
            super("Split", "split", formulaFunctionArguments);
        }

        public FormulaValueType validate(FormulaValueReference afve[], FormulaEnvironment formulaEnv)
            throws FormulaFunctionCallException
        {
            // This is set on every validation, whatever the compare argument says, so the formula
            // is flagged even when case handling is only decided at evaluation time.
            formulaEnv.getFormulaInfo().dependsOnStringComparison(true);

            // A limit of -1 means no limit, 0 and above are accepted, and anything below -1 is
            // rejected.
            if (afve.length >= 3 && afve[2].getFormulaValue() != null)
            {
                int j = ((NumberValue)afve[2].getFormulaValue()).getInt();
                if (j < -1)
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 2);
            }

            if (afve.length == 4 && afve[3].getFormulaValue() != null)
            {
                int t = ((NumberValue)afve[3].getFormulaValue()).getInt();
                // The compare mode accepts only 0 or 1; evaluate reads 1 as case-insensitive and 0
                // as case-sensitive.
                if (t != 0 && t != 1)
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadCompareValue", 3);
            }

            return FormulaValueType.stringArray;
        }

        public FormulaValue evaluate(FormulaValueReference afve[], FormulaEnvironment formulaEnv)
            throws FormulaFunctionCallException
        {
            // validate the arguments
            validate(afve, formulaEnv);
            String source = ((StringValue)afve[0].getFormulaValue()).getString();
            // Defaults when arguments are omitted: a single space as delimiter, no limit and
            // case-sensitive matching.
            String delimiter = " ";
            if (afve.length >= 2)
                delimiter = ((StringValue)afve[1].getFormulaValue()).getString();
            int limit = -1;
            boolean unlimited = true;
            if (afve.length >= 3)
            {
                limit = ((NumberValue)afve[2].getFormulaValue()).getInt();
                unlimited = limit == -1;
            }
            boolean ignoreCase = false;
            if (afve.length == 4)
            {
                int compare = ((NumberValue)afve[3].getFormulaValue()).getInt();
                ignoreCase = compare == 1;
            }
            // An empty input gives an empty string array, not an array holding one empty string.
            if (source.length() == 0)
                return ArrayValue.fromArray(EMPTY_VALUES, FormulaValueType.string);
            int delimiterLength = delimiter.length();
            String remaining = source;
            if (delimiterLength > 0)
            {
                ArrayList parts = new ArrayList();
                // Matching runs on lower-cased copies in remaining and delimiter, while the parts
                // are cut from the untouched source, so the results keep their original case. This
                // depends on lowerSameLength keeping every index the same.
                if (ignoreCase)
                {
                    remaining = lowerSameLength(remaining);
                    delimiter = lowerSameLength(delimiter);
                }
                int index;
                // with a limit, at most (limit - 1) splits are made
                for (; unlimited || limit > 1; remaining = StringUtil.mid(remaining, index + delimiterLength))
                {
                    // Each pass spends one unit of limit before looking for a match. With limit 3
                    // the loop runs at 3 and 2 and stops at 1, giving two cuts and three parts.
                    // Limits 0 and 1 give no cut, so the whole input comes back as one part.
                    limit--;
                    index = remaining.indexOf(delimiter);
                    if (index == -1)
                        break;
                    // remaining and source move forward by the same amount, index plus delimiter
                    // length, so the next search in remaining lines up with the text left in
                    // source. For "a,b,c" with "," and no limit the parts are "a", "b" and "c".
                    parts.add(StringValue.fromString(StringUtil.left(source, index)));
                    source = StringUtil.mid(source, index + delimiterLength);
                }

                // Whatever is left after the last cut becomes the final part; it can be empty when
                // the input ends in a delimiter.
                parts.add(StringValue.fromString(source));
                return ArrayValue.fromList(parts);
            }
            else
            {
                // An empty delimiter cannot be searched for, so the original input value comes
                // back as a one-element array.
                return ArrayValue.fromSingleValue(afve[0].getFormulaValue());
            }
        }

        // Lower-cases each character, keeping any character whose lower-case form has a
        // different length, so indexes stay aligned with the source.
        private static String lowerSameLength(String s)
        {
            StringBuilder sb = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++)
            {
                String c = s.substring(i, i + 1);
                String l = c.toLowerCase();
                // A character whose lower-case form is longer than one char is kept as it is. For
                // example U+0130 lower-cases to two chars in Java and would otherwise shift every
                // later index.
                sb.append(l.length() == 1 ? l : c);
            }
            return sb.toString();
        }
    }
}
