/*
 * Implements StrCmp, which compares two strings and returns a number, in a two-argument form and a
 * three-argument form whose last argument selects the comparison mode. validate flags the formula
 * as depending on string comparison and accepts only 0 or 1 as a known mode. evaluate reruns that
 * check, lower-cases both strings when the mode is 1, and delegates ordering to
 * FormulaComparisons.compareNullable with the client's string comparison setting.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaComparisons;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class StrCmpFunctions implements FormulaFunctionProvider
{
    private static StrCmpFunctions INSTANCE = new StrCmpFunctions();
    /**
     * Row 0 holds the two-argument list and row 1 adds the compare argument; DEFINITIONS builds
     * one StrCmpFunction per row in the same order.
     */
    private static final FormulaFunctionArgumentDefinition[][] ARG_DEFINITIONS = {
    {FormulaFunctionArguments.str1Argument, FormulaFunctionArguments.str2Argument}, {FormulaFunctionArguments.str1Argument, FormulaFunctionArguments.str2Argument, FormulaFunctionArguments.compareArgument}};
    private static final FormulaFunctionDefinition[] DEFINITIONS = {new StrCmpFunction(ARG_DEFINITIONS[0]),
            new StrCmpFunction(ARG_DEFINITIONS[1])};
    
    private StrCmpFunctions()
    {
    }

    
    public static StrCmpFunctions getStrCmpGroup()
    {
        return INSTANCE;
    }

    
    public FormulaFunctionDefinition getFunction(int index)
    {
        return DEFINITIONS[index];
    }

    
    public int getFunctionCount()
    {
        return DEFINITIONS.length;
    }

    private static class StrCmpFunction extends BaseFormulaFunction
    {
        
        public StrCmpFunction(FormulaFunctionArgumentDefinition[] argDefinitions)
        {
            super("StrCmp", "strcmp", argDefinitions);
        }

        
        public FormulaValueType validate(FormulaValueReference[] argumentReferences, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Runs on every validate call, including the one made from evaluate, so the formula
            // info records the dependency whichever path reaches it.
            environment.getFormulaInfo().dependsOnStringComparison(true);
            // A null mode is not known yet and is not checked; any known value other than 0 or 1
            // is an error on argument index 2.
            if (argumentReferences.length == 3 && argumentReferences[2].getFormulaValue() != null)
            {
                int compareBy = ((NumberValue)argumentReferences[2].getFormulaValue()).getInt();
                if (compareBy != 0 && compareBy != 1)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadCompareValue", 2);
                }
            }
            return FormulaValueType.number;
        }

        
        public FormulaValue evaluate(FormulaValueReference[] argumentReferences, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            validate(argumentReferences, environment);
            
            StringValue string1 = (StringValue)argumentReferences[0].getFormulaValue();
            StringValue string2 = (StringValue)argumentReferences[1].getFormulaValue();
            boolean ignoreCase = false;
            if (argumentReferences.length == 3)
            {
                int compareBy = ((NumberValue)(argumentReferences[2].getFormulaValue())).getInt();
                // Only the value 1 switches to case-insensitive handling; 0 and the two-argument
                // form leave the strings untouched.
                ignoreCase = compareBy == 1;
            }
            if (ignoreCase)
            {
                // case-insensitive comparison: compare lower-cased copies
                string1 = string1 == null ? null : StringValue.fromString(string1.getString().toLowerCase());
                // A null operand is not lower-cased and is passed on to the comparison as null.
                string2 = string2 == null ? null : StringValue.fromString(string2.getString().toLowerCase());
            }
            // The comparison result is returned as a number value; with mode 1, "ABC" and "abc"
            // both become "abc" before this call.
            int compareResult = FormulaComparisons.compareNullable(string1, string2, environment.getFormulaClient().getStringComparison());
            return NumberValue.fromLong(compareResult);
        }

    }

}
