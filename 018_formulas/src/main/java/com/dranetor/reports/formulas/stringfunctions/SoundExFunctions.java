package com.dranetor.reports.formulas.stringfunctions;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.functions.StandardArguments;

/**
 * A group holding the single SoundEx function; getFunction accepts only index 0.
 */
class SoundExFunctions implements FunctionGroup
{

    private static SoundExFunctions                   functions     = new SoundExFunctions();

    private static final char                              unusedMarker  = 'x'; // any char not in the soundex value range

    // -------------------------------------------------------------
    // arguments to the functions defined in this class
    // -------------------------------------------------------------
    private static final FormulaFunctionArgumentDefinition[][] fd            = { { StandardArguments.soundexTextArgument } };

    private static final FormulaFunctionDefinition             function      = new SoundExFunction( fd[ 0 ] );

    /**
     * Private constructor used by the singleton 'getInstance' method.
     */
    private SoundExFunctions()
    {
    }

    /**
     * Gets the instance of this group.
     * 
     * @return The function group.
     */
    public static SoundExFunctions getInstance()
    {
        return functions;
    }

    /**
     * @param index The function definition index.
     * @return The function definition at the given index.
     */
    public FormulaFunctionDefinition getFunction( int index )
    {
        switch ( index )
        {
        case 0:
            return function;

        default:
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * @return The number of function definitions in this group.
     */
    public int getFunctionCount()
    {
        return 1;
    }

    /**
     * Produces four characters: the uppercased first letter followed by three digits, padded with
     * '0'. For example, "Robert" gives "R163".
     */
    private static class SoundExFunction extends FormulaFunctionBase
    {
        final char ignoredCode = 'n';
        final char zeroCode = '0';
        final char oneCode = '1';
        final char twoCode = '2';
        final char threeCode = '3';
        final char fourCode = '4';
        final char fiveCode = '5';
        final char sixCode = '6';

        public SoundExFunction( FormulaFunctionArgumentDefinition[] argDefs )
        {
            super( "SoundEx", "soundex", argDefs );
        }

        public FormulaValueType validate( FormulaValueReference[] args,
                FormulaEnvironment env ) throws FormulaFunctionCallException
        {
            return FormulaValueType.string;
        }

        public FormulaValue evaluate( FormulaValueReference[] crargs,
                FormulaEnvironment env ) throws FormulaFunctionCallException
        {
            validate( crargs, env );

            String text = ( ( StringValue ) crargs[ 0 ].getFormulaValue() ).getString();
            StringBuffer destination = new StringBuffer();
            char previousChar;
            char currentChar = ignoredCode;
            // Leading whitespace is skipped, so the first letter is taken after it.
            text = StringUtil.trimLeadingBlanks( text );
            int ix = 0;
            // The count includes the leading letter, so three digits remain after it is written.
            int digits = 4;

            // the first letter of the soundex
            if ( text.length() > 0 )
            {
                // Empty text or a first character that is not a letter leaves currentChar as
                // ignoredCode, giving "0000".
                currentChar = soundexCode( text.charAt( 0 ) );
            }

            if ( currentChar == ignoredCode ) // no leading letter: the code is all zeros
            {
                destination.append( zeroCode );
            }
            else
            {
                destination.append( Character.toUpperCase( text.charAt( ix++ ) ) ); // the first letter is kept as is
            }
            --digits;

            // subsequent letters of soundex
            while ( ( currentChar != ignoredCode ) && ( ix < text.length() ) && ( digits > 0 ) )
            {
                previousChar = currentChar;
                currentChar = soundexCode( text.charAt( ix ) );
                if ( currentChar != ignoredCode )
                { // a non-letter ends the code
                    if ( currentChar == zeroCode )
                    { // zero digits are compressed
                        // Letters coded '0' do not separate equal codes. "Bab" gives "B000"
                        // because the second b matches the code carried over from the first.
                        currentChar = previousChar;
                    }
                    else
                    {
                        // The first letter's own code also counts as previous, so "Pfister" skips
                        // the f.
                        if ( previousChar != currentChar )
                        {
                            destination.append( currentChar );
                            --digits;
                        }
                    }
                    ++ix;
                }
            }

            // zero pad to 4 digits
            while ( digits-- > 0 )
            {
                destination.append( zeroCode );
            }
            return StringValue.fromString( destination.toString() );
        }

        /**
         * Non-letters map to ignoredCode. Letters not listed, such as vowels, h, w and y, map to
         * zeroCode. Matching is done on the lowercased letter.
         */
        private char soundexCode( char c )
        {
            if ( !Character.isLetter( c ) )
            {
                return ignoredCode;
            }
            switch ( Character.toLowerCase( c ) )
            {
            case 'b':
            case 'f':
            case 'p':
            case 'v':
                return oneCode;
            case 'c':
            case 'g':
            case 'j':
            case 'k':
            case 'q':
            case 's':
            case 'x':
            case 'z':
            case '\u0161': // LATIN SMALL LETTER S WITH CARON
            case '\u00df': // LATIN SMALL LETTER SHARP S
            case '\u00e7': // LATIN SMALL LETTER C WITH CEDILLA
                return twoCode;
            case 'd':
            case 't':
            case '\u00f0': // LATIN SMALL LETTER ETH
            case '\u00fe': // LATIN SMALL LETTER THORN
                return threeCode;
            case 'l':
                return fourCode;
            case 'm':
            case 'n':
            case '\u00f1': // LATIN SMALL LETTER N WITH TILDE
                return fiveCode;
            case 'r':
                return sixCode;
            default:
                return zeroCode;
            }
        }
    }

}
