/*
 * Implements "Replace" as four overloads taking three to six arguments: input, find and
 * replacement, then optional start, count and compare. validate records that the formula depends
 * on string comparison and rejects out-of-range start, count or compare values. evaluate calls
 * validate again and reads the arguments, defaulting start to 1, count to -1 (meaning all matches)
 * and comparison to case-sensitive. It then keeps only the input from start onward and repeatedly
 * appends the text up to the next match followed by the replacement.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class ReplaceFunctionSet implements FormulaFunctionProvider
{
    private static ReplaceFunctionSet s_nstance = new ReplaceFunctionSet();


    private static final FormulaFunctionArgumentDefinition[][] argumentSets = {
        {                                // inputString, findString, replaceString
            FormulaFunctionArguments.inputStringArgument,
            FormulaFunctionArguments.findStringArgument,
            FormulaFunctionArguments.replaceStringArgument
        },
        {                                // inputString, findString, replaceString, start
            FormulaFunctionArguments.inputStringArgument,
            FormulaFunctionArguments.findStringArgument,
            FormulaFunctionArguments.replaceStringArgument,
            FormulaFunctionArguments.startArgument
        },
        {                                // inputString, findString, replaceString, start, count
            FormulaFunctionArguments.inputStringArgument,
            FormulaFunctionArguments.findStringArgument,
            FormulaFunctionArguments.replaceStringArgument,
            FormulaFunctionArguments.startArgument,
            FormulaFunctionArguments.countArgument
        },
        {                                // inputString, findString, replaceString, start, count, compare
            FormulaFunctionArguments.inputStringArgument,
            FormulaFunctionArguments.findStringArgument,
            FormulaFunctionArguments.replaceStringArgument,
            FormulaFunctionArguments.startArgument,
            FormulaFunctionArguments.countArgument,
            FormulaFunctionArguments.compareArgument
        }
    };

    /**
     * The overloads share the name "Replace" and the identifier "replace" and differ only in
     * argument count. Their order here is the index order that getFunction uses.
     */
    private static final FormulaFunctionDefinition[] definitions = {
        new ReplaceFunction(argumentSets[0]),        // inputString, findString, replaceString
        new ReplaceFunction(argumentSets[1]),        // inputString, findString, replaceString, start
        new ReplaceFunction(argumentSets[2]),        // inputString, findString, replaceString, start, count
        new ReplaceFunction(argumentSets[3])         // inputString, findString, replaceString, start, count, compare
        };


    private ReplaceFunctionSet()
    {
    }


    public static ReplaceFunctionSet getInstance()
    {
        return s_nstance;
    }

    /**
     * There is no bounds check, so an index outside 0 to 3 raises ArrayIndexOutOfBoundsException
     * from the array access.
     */
    public FormulaFunctionDefinition getFunction(int i)
    {
        return definitions[i];
    }
    
    public int getFunctionCount()
    {
        return definitions.length;
    }


    private static class ReplaceFunction
          extends BaseFormulaFunction
    {
        public ReplaceFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            super("Replace", "replace", arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
	        // Runs on every validate, including the call that evaluate makes.
	        environment.getFormulaInfo().dependsOnStringComparison(true);

            if (arguments.length >= 4) {
                // Each check runs only when the argument's value is non-null; a null value passes
                // through unchecked here.
                if (arguments[3].getFormulaValue() != null) {
                    int start = ((NumberValue) arguments[3].getFormulaValue()).getInt();
                    // A valid start is -1 or any positive value. Both 0 and anything below -1 fail
                    // with InvalidStartPosition, reported against argument index 3.
                    if (start == 0 || start < -1) {
                        throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
                                                                   "InvalidStartPosition",
                                                                   3);
                    }
                }
            }

            if (arguments.length >= 5) {
                if (arguments[4].getFormulaValue() != null) {
                    int count = ((NumberValue) arguments[4].getFormulaValue()).getInt();
                    // -1 means replace all, and 0 is accepted and makes no replacements. -2 or
                    // lower fails.
                    if (count < -1) {
                        throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
                                                                   "ArgumentOutofRange",
                                                                   4);
                    }
                }
            }

            if (arguments.length == 6) {
                if (arguments[5].getFormulaValue() != null) {
                    int compare = ((NumberValue) arguments[5].getFormulaValue()).getInt();
                    // Only 0 (case-sensitive) and 1 (case-insensitive) are accepted, matching how
                    // evaluate reads the value.
                    if (!(compare == 0 || compare == 1)) {
                        throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
                                                                   "BadCompareValue",
                                                                   5);
                    }
                }
            }

            return FormulaValueType.string;
        }

        /**
         * Returns the first i where the findLength chars of input starting at i, once lowercased,
         * equal lowerFind, or -1 if there is none. lowerFind must already be lowercased. For
         * example, "xABc" with "abc" and length 3 gives 1.
         */
        private static int indexOfIgnoreCase(String input, String lowerFind, int findLength)
        {
            for (int i = 0; i + findLength <= input.length(); i++) {
                if (input.substring(i, i + findLength).toLowerCase().equals(lowerFind)) {
                    return i;
                }
            }
            return -1;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Validate will check any literal values etc.
            validate(arguments, environment);

            String inputString = ((StringValue) arguments[0].getFormulaValue()).getString();
            String findString = ((StringValue) arguments[1].getFormulaValue()).getString();
            String replaceString = ((StringValue) arguments[2].getFormulaValue()).getString();

            // Defaults for the three-argument form: start at the first character.
            int start = 1;
            if (arguments.length >= 4) {
                start = ((NumberValue)arguments[3].getFormulaValue()).getInt();
            }

            boolean allOccurances = true;
            int count = -1;
            if (arguments.length >= 5) {
                count = ((NumberValue) arguments[4].getFormulaValue()).getInt();
                // Only -1 selects all occurrences. A count of 0 keeps both loops from running.
                if (count != -1) {
                    allOccurances = false;
                }
            }

            boolean caseInsensitive = false;
            if (arguments.length == 6) {
                // evaluate treats any value other than 1 as case-sensitive; validate has already
                // limited the value to 0 or 1.
                caseInsensitive = ((NumberValue) arguments[5].getFormulaValue()).getInt() == 1;
            }

            // Strip characters up to the start point
            String remainingInput = StringUtil.mid(inputString, start - 1);
            StringBuffer output = new StringBuffer();

            int findLength = findString.length();

            // An empty find string would match at every position, so it is skipped, and the input
            // from start onward is returned unchanged.
            if (findLength > 0) {
                if (caseInsensitive) {
                    // Each span of the original is lowercased on its own, so a position found
                    // indexes the original even where lowercasing changes the length.
                    String searchForString = findString.toLowerCase();

                    // Check if all the characters have been found or we have done enough replacements
                    int foundPos;
                    // Example with count 1: input "a-b-c", find "-", replacement "+". The match is
                    // at 1, so output becomes "a+", the remaining text becomes "b-c" and count
                    // drops to 0, which ends the loop. Appending the remainder gives "a+b-c".
                    while ((allOccurances || count > 0)
                            && (foundPos = indexOfIgnoreCase(remainingInput, searchForString, findLength)) != -1) {
                        count--;
                        output.append(StringUtil.left(remainingInput, foundPos));
                        output.append(replaceString);
                        // The search resumes after the match, so replacement text is never
                        // rescanned and overlapping matches count once. For example, "aaa" with
                        // find "aa" replaces only the first two characters.
                        remainingInput = StringUtil.mid(remainingInput, foundPos + findLength);
                    }
                }
                else { // case sensitive
    
                    // Check if all the characters have been found or we have done enough replacements
                    int foundPos;
                    // Same loop as the case-insensitive branch, but it uses the exact
                    // String.indexOf.
                    while ((allOccurances || count > 0)
                            && (foundPos = remainingInput.indexOf(findString)) != -1) {
                        count--;
                        output.append(StringUtil.left(remainingInput, foundPos));
                        output.append(replaceString);
                        remainingInput = StringUtil.mid(remainingInput, foundPos + findLength);
                    }
                }
            }

            // Append the rest of the input string
            output.append(remainingInput);

            return StringValue.fromString(output.toString());
        }
    }
}
