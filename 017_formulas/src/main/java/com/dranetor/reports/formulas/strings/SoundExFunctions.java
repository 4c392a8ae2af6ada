/*
 * Implements the SoundEx function, which turns a string into a four-character sound code: the
 * upper-cased first letter followed by up to three digits, padded with '0'. The nested
 * SoundExFunction trims leading blanks, maps each letter to a digit group through soundexDigit,
 * drops letters whose group matches the previous one and letters in group '0', and stops at the
 * first non-letter or once four characters are written. Input that is empty or does not start with
 * a letter yields "0000".
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class SoundExFunctions implements FormulaFunctionProvider
{
    private static final char PLACEHOLDER_CHAR = 'x';
    private static SoundExFunctions INSTANCE = new SoundExFunctions();
    private static final FormulaFunctionArgumentDefinition[][] ARG_DEFINITIONS = {
    {FormulaFunctionArguments.strArgument}};
    private static final FormulaFunctionDefinition soundExDefinition = new SoundExFunction(ARG_DEFINITIONS[0]);
    
    private SoundExFunctions()
    {
    }

    
    public static SoundExFunctions getSoundExGroup()
    {
        return INSTANCE;
    }

    
    public FormulaFunctionDefinition getFunction(int index)
    {
        if (index == 0)
        {
            return soundExDefinition;
        }
        
        throw new IndexOutOfBoundsException();
    }

    
    public int getFunctionCount()
    {
        return 1;
    }

    private static class SoundExFunction extends BaseFormulaFunction
    {
        /**
         * Returned by soundexDigit for any non-letter; seeing it ends the scan, and at the first
         * position it selects a leading '0' instead of a letter.
         */
        final char SKIP_CODE = 'n';
        final char ZERO_CODE = '0';
        final char ONE_CODE = '1';
        final char TWO_CODE = '2';
        final char THREE_CODE = '3';
        final char FOUR_CODE = '4';
        final char FIVE_CODE = '5';
        final char SIX_CODE = '6';

        
        public SoundExFunction(FormulaFunctionArgumentDefinition[] argDefinitions)
        {
            super("SoundEx", "soundex", argDefinitions);
        }

        
        public FormulaValueType validate(FormulaValueReference[] argumentReferences, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            return FormulaValueType.string;
        }

        
        public FormulaValue evaluate(FormulaValueReference[] argumentReferences, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            validate(argumentReferences, environment);
            String soundExInput = ((StringValue)argumentReferences[0].getFormulaValue()).getString();
            
            StringBuffer outputBuf = new StringBuffer();
            
            // get soundex code of first letter in input string
            // initialize to code indicating initial blanks
            char currentSoundExCode = SKIP_CODE;
            // maximum soundex code length
            int outputLengthRemaining = 4;
            // Only leading blanks are removed, so trailing blanks or inner spaces still count as
            // non-letters that end the scan.
            String inputCopy = StringUtil.trimLeadingBlanks(soundExInput);
            int inputCharIndex = 0;
            
            if (inputCopy.length() > 0)
            {
                currentSoundExCode = soundexDigit(inputCopy.charAt(inputCharIndex));
            }
            // For example "  42" trims to "42"; '4' is not a letter, so '0' is written, the loop
            // is never entered and padding gives "0000".
            if (currentSoundExCode == SKIP_CODE)
            {
                // Input is empty or does not start with a letter
                outputBuf.append(ZERO_CODE);
            } else
            {
                // The first letter keeps its own character, upper-cased, and its code stays in
                // currentSoundExCode so a following letter of the same group is dropped.
                outputBuf.append(Character.toUpperCase(inputCopy.charAt(inputCharIndex++)));
            }
            // The first character uses one of the four places. Trace for "Robert": R writes 'R'
            // with code 6; o is group 0 so code 6 is kept; b writes 1; e keeps 1; r writes 6; t
            // writes 3, leaving no room, so the result is "R163".
            --outputLengthRemaining;
            // Build output String, skipping letters A,E,I,O,U,Y,H,W's
            // (all those coded with ZERO_CODE)
            // If previous letter code == our letter code we delete
            // If our letter code length > 4 we delete
            while (currentSoundExCode != SKIP_CODE && inputCharIndex < inputCopy.length() && outputLengthRemaining > 0)
            {
                char previousCode = currentSoundExCode;
                currentSoundExCode = soundexDigit(inputCopy.charAt(inputCharIndex));
                // The continue skips the index increment, but the loop test then fails because
                // currentSoundExCode is SKIP_CODE, so the scan ends there rather than repeating.
                if (currentSoundExCode == SKIP_CODE)
                {
                    // non-letter in input string ends the scan
                    continue;
                }
                // only append codes that differ from the previous one and are not vowels
                if (currentSoundExCode != previousCode)
                {
                    if (currentSoundExCode == ZERO_CODE)
                    {
                        // A group-0 letter writes nothing and carries the previous code forward,
                        // so the letters on either side of it are compared as if it were absent.
                        currentSoundExCode = previousCode;
                    } else
                    {
                        outputBuf.append(currentSoundExCode);
                        --outputLengthRemaining;
                    }
                }
                ++inputCharIndex;
            }
            
            // pad with zeros up to the full code length
            while (outputLengthRemaining-- > 0)
                outputBuf.append(ZERO_CODE);
            return StringValue.fromString(outputBuf.toString());
        }

        /**
         * Letters are lower-cased before the switch, so case does not affect the group; vowels, h,
         * w, y and any letter not listed fall into the default group '0', while a few non-ASCII
         * letters are placed in groups 2, 3 and 5.
         */
        private char soundexDigit(char c)
        {
            if (!Character.isLetter(c))
                return SKIP_CODE;
            char uc = Character.toLowerCase(c);
            char sndxDigit = ZERO_CODE;
            switch (uc)
            {
            case 'b':
            case 'f':
            case 'p':
            case 'v':
                sndxDigit = '1';
                break;

            case 'c':
            case 'g':
            case 'j':
            case 'k':
            case 'q':
            case 's':
            case 'x':
            case 'z':
            case '\u00df':
            case '\u00e7':
            case '\u0161':
                sndxDigit = '2';
                break;

            case 'd':
            case 't':
            case '\u00fe':
            case '\u00f0':
                sndxDigit = '3';
                break;

            case 'l':
                sndxDigit = '4';
                break;

            case 'm':
            case 'n':
            case '\u00f1':
                sndxDigit = '5';
                break;

            case 'r':
                sndxDigit = '6';
                break;

            default:
                sndxDigit = '0';
                break;
            }
            return sndxDigit;
        }

    }

}
