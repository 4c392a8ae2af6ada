/*
 * Provides a single "ProperCase" function, which capitalises the first letter of each run of
 * letters and lowercases the rest of that run. The provider holds one definition built eagerly in
 * a static field, and getFunction accepts only index 0, matching getFunctionCount. evaluate copies
 * the argument into a StringBuffer and rewrites letters in place, using a flag that records
 * whether the previous character was a non-letter.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class ProperCaseFunctionSet implements FormulaFunctionProvider
{
    private static ProperCaseFunctionSet s_nstance = new ProperCaseFunctionSet();

    private static ProperCaseFunction definition = new ProperCaseFunction();

    private ProperCaseFunctionSet()
    {
    }


    public static ProperCaseFunctionSet getInstance()
    {
        return s_nstance;
    }

    public FormulaFunctionDefinition getFunction(int index)
    {
        // Any index other than 0 throws IndexOutOfBoundsException, so callers must stay within
        // getFunctionCount.
        if (index != 0) {
            throw new IndexOutOfBoundsException();
        }

        return definition;
    }

    public int getFunctionCount()
    {
        return 1;
    }


    private static class ProperCaseFunction extends BaseFormulaFunction
    {
        private static FormulaFunctionArgumentDefinition[] argumentDefinitions =
                {FormulaFunctionArguments.stringArgument};

        public ProperCaseFunction()
        {
            super("ProperCase", "propercase", argumentDefinitions);
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
                throws FormulaFunctionCallException
        {
            return FormulaValueType.string;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
                throws FormulaFunctionCallException
        {
            StringValue inputString = (StringValue) arguments[0].getFormulaValue();

            // The copy keeps its length throughout, because setCharAt only ever replaces one char
            // with one char.
            StringBuffer inputCopy = new StringBuffer(inputString.getString());

            // Uppercase letters that follow a non letter character and
            // lowercase all other letters
            boolean precededByNonLetter = true;
            char characterVar;
            int length = inputCopy.length();
            // Example: "hELLO o'neil-smith" becomes "Hello O'Neil-Smith". The apostrophe and
            // hyphen are non-letters, so the letter after each one starts a new word.
            for (int i = 0; i < length; ++i) {
                characterVar = inputCopy.charAt(i);

                // A letter that is neither lowercase nor uppercase is left unchanged but still
                // counts as a letter, so it clears the flag.
                if (Character.isLetter(characterVar)) {

                    if (Character.isLowerCase(characterVar)) {

                        if (precededByNonLetter) {
                            inputCopy.setCharAt(i, Character.toUpperCase(characterVar));
                        }
                    } else if (Character.isUpperCase(characterVar)) {

                        if (!precededByNonLetter) {
                            inputCopy.setCharAt(i, Character.toLowerCase(characterVar));
                        }
                    }

                    precededByNonLetter = false;
                } else {
                    // Digits, spaces and punctuation all set the flag, so "3rd" becomes "3Rd".
                    precededByNonLetter = true;
                }
            }

            return StringValue.fromString(inputCopy.toString());
        }
    }
}
