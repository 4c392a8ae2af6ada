/*
 * Provides URLEncode in seven argument forms: the text alone; text and mode; plus a list of extra
 * unescaped characters; plus a list of extra escaped characters; and three forms that insert a
 * charset number after the mode. The two concrete classes only validate their arguments and decide
 * where the optional character lists start, at index 2 or 3. The shared base converts the text to
 * bytes in the chosen charset. It then writes each byte as itself, as '+' for a space in mode 1,
 * or as a percent escape with two uppercase hex digits. Mode and charset are range-checked with
 * bounds 0 and 2, and the character lists must be ASCII.
 */
package com.dranetor.reports.formulas.stringfunctions;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.functions.StandardArguments;

import java.io.UnsupportedEncodingException;

class UrlEncodeFunctions implements FunctionGroup
{

    private static UrlEncodeFunctions     functions = new UrlEncodeFunctions();

    // -------------------------------------------------------------
    // arguments to the functions defined in this class
    // -------------------------------------------------------------

    private static final FormulaFunctionArgumentDefinition[][] fd       = {
            { StandardArguments.encodeTextArgument },
            { StandardArguments.encodeTextArgument, StandardArguments.encodeModeArgument },
            { StandardArguments.encodeTextArgument, StandardArguments.encodeModeArgument,
                    StandardArguments.unescapedCharsArgument },
            { StandardArguments.encodeTextArgument, StandardArguments.encodeModeArgument,
                    StandardArguments.unescapedCharsArgument,
                    StandardArguments.escapedCharsArgument },
            { StandardArguments.encodeTextArgument, StandardArguments.encodeModeArgument,
                    StandardArguments.charsetArgument },
            { StandardArguments.encodeTextArgument, StandardArguments.encodeModeArgument,
                    StandardArguments.charsetArgument,
                    StandardArguments.unescapedCharsArgument },
            { StandardArguments.encodeTextArgument, StandardArguments.encodeModeArgument,
                    StandardArguments.charsetArgument,
                    StandardArguments.unescapedCharsArgument, StandardArguments.escapedCharsArgument } };

    /**
     * Indices 0 to 3 are the forms without a charset and 4 to 6 the forms with one; each entry
     * must pair with the matching row of fd, and getFunction returns entries by position.
     */
    private static final FormulaFunctionDefinition[]      functionDefs = {
            new UrlEncodeFunctions.UrlEncodeSimpleFunction( fd[ 0 ] ),
            new UrlEncodeFunctions.UrlEncodeSimpleFunction( fd[ 1 ] ),
            new UrlEncodeFunctions.UrlEncodeSimpleFunction( fd[ 2 ] ),
            new UrlEncodeFunctions.UrlEncodeSimpleFunction( fd[ 3 ] ),
            new UrlEncodeFunctions.UrlEncodeCharsetFunction( fd[ 4 ] ),
            new UrlEncodeFunctions.UrlEncodeCharsetFunction( fd[ 5 ] ),
            new UrlEncodeFunctions.UrlEncodeCharsetFunction( fd[ 6 ] ) };

    /**
     * Private constructor used by the singleton 'getInstance' method.
     */
    private UrlEncodeFunctions()
    {
    }

    /**
     * Gets the instance of this group.
     * 
     * @return The function group.
     */
    public static UrlEncodeFunctions getInstance()
    {
        return functions;
    }

    /**
     * @param index The function definition index.
     * @return The function definition at the given index.
     */
    public FormulaFunctionDefinition getFunction( int index )
    {
        // Out-of-range indices fail with ArrayIndexOutOfBoundsException from the array access.
        return functionDefs[ index ];
    }

    /**
     * @return The number of function definitions in this group.
     */
    public int getFunctionCount()
    {
        return functionDefs.length;
    }

    static private class UrlEncodeCharsetFunction extends UrlEncodeFunctions.UrlEncodeBase
    {
        UrlEncodeCharsetFunction( FormulaFunctionArgumentDefinition[] argDefs )
        {
            super( argDefs );
        }

        /**
         * Every charset form has both a mode and a charset, so both are range-checked
         * unconditionally; the optional character lists begin at index 3.
         */
        public FormulaValueType validate( FormulaValueReference[] crargs,
                FormulaEnvironment env ) throws FormulaFunctionCallException
        {
            super.validateSecondArgument( crargs );
            super.validateThirdArgument( crargs );

            return super.checkStringArguments( crargs, 3 );
        }

        public FormulaValue evaluate( FormulaValueReference[] crargs,
                FormulaEnvironment env ) throws FormulaFunctionCallException
        {
            // The mode comes from argument 1, the charset number from argument 2, and the
            // character lists from index 3 onward.
            return super.encodeArguments( crargs,
                    ( ( NumberValue ) crargs[ 1 ].getFormulaValue() ).getInt(),
                    ( ( NumberValue ) crargs[ 2 ].getFormulaValue() ).getInt(), 3 );
        }
    }

    static private class UrlEncodeSimpleFunction extends UrlEncodeFunctions.UrlEncodeBase
    {
        UrlEncodeSimpleFunction( FormulaFunctionArgumentDefinition[] argDefs )
        {
            super( argDefs );
        }

        public FormulaValueType validate( FormulaValueReference[] crargs,
                FormulaEnvironment env ) throws FormulaFunctionCallException
        {
            // The one-argument form has no mode to check; when lists are present, they start at
            // index 2.
            if ( crargs.length > 1 )
            {
                super.validateSecondArgument( crargs );
            }

            return super.checkStringArguments( crargs, 2 );
        }

        public FormulaValue evaluate( FormulaValueReference[] crargs,
                FormulaEnvironment env ) throws FormulaFunctionCallException
        {
            // Without a mode argument, mode 0 is used, and these forms always pass charset 0,
            // which encodeArguments maps to UTF-8.
            return super.encodeArguments( crargs,
                    ( crargs.length > 1 ) ? ( ( NumberValue ) crargs[ 1 ].getFormulaValue() ).getInt()
                            : 0, 0, 2 );
        }

    }

    /**
     * Holds the encoding shared by both argument layouts; subclasses only choose where the mode,
     * the charset and the optional lists are read from.
     */
    static private abstract class UrlEncodeBase extends FormulaFunctionBase
    {
        // characters left unescaped, indexed by the encoding mode
        private static final String safeCharSets[] = new String[]
                                                               { "$-_.+!*'(),;/?:@&=#",
                ".-*_", "" };
        /**
         * Escapes use uppercase hex digits, e.g. a space becomes %20.
         */
        private static final String hexDigits      = "0123456789ABCDEF";
        /**
         * Letters and digits are kept unescaped in every mode unless they appear in the escape
         * list.
         */
        private static final String alphanumerics  = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
                                                           +
                                                           "abcdefghijklmnopqrstuvwxyz"
                                                           +
                                                           "0123456789";

        public UrlEncodeBase( FormulaFunctionArgumentDefinition[] argDefs )
        {
            super( "URLEncode", "urlencode", argDefs );
        }

        /**
         * The charset number at index 2 is range-checked with bounds 0 and 2, matching the cases
         * encodeArguments maps.
         */
        private void validateThirdArgument( FormulaValueReference[] crargs )
                throws FormulaFunctionCallException
        {
            StandardArguments.checkRange( crargs, 2, 0, 2, "ArgumentOutOfRange" );
        }

        /**
         * The mode at index 1 is checked against bounds 0 and 2, the same range as the indices of
         * safeCharSets that encodeString looks up with it.
         */
        private void validateSecondArgument( FormulaValueReference[] crargs )
                throws FormulaFunctionCallException
        {
            StandardArguments.checkRange( crargs, 1, 0, 2, "ArgumentOutOfRange" );
        }

        private FormulaValueType checkStringArguments(
                FormulaValueReference[] crargs, int start )
                throws FormulaFunctionCallException
        {
            // Every argument from start to the end is one of the optional character lists, so each
            // of them must be ASCII.
            for ( int i = start; i < crargs.length; i++ )
            {
                checkAsciiOnly( ( StringValue ) crargs[ i ].getFormulaValue(), i );
            }

            return FormulaValueType.string;
        }

        private void checkAsciiOnly( final StringValue text, int argumentNumber )
                throws FormulaFunctionCallException
        {
            // A null value is accepted here and skipped.
            if ( text != null )
            {
                String localText = text.getString();
                char ch;
                String chstr[];
                for ( int i = 0; i < localText.length(); i++ )
                {
                    ch = localText.charAt( i );
                    // Any char at or above 128 is rejected, with the error naming this argument's
                    // index, e.g. 2 for a non-ASCII unescaped list in the simple forms.
                    if ( ch >= 128 )
                    {
                        // non-ASCII characters are not allowed in the encoding rules
                        chstr = new String[ 1 ];
                        chstr[ 0 ] = java.lang.Character.toString( ch );
                        throw new FormulaFunctionArgumentException( FormulaResources.getResources(),
                                "InvalidCharacterInEncodingRule", argumentNumber );
                    }
                }
            }
        }

        /**
         * Returns the unescaped list in slot 0 and the escaped list in slot 1, each defaulting to
         * an empty string when its argument is absent, so encodeString can search both without
         * null checks.
         */
        private String[] readOptionalStrings( FormulaValueReference[] crargs,
                int start )
        {
            String[] rv = new String[ 2 ];
            rv[ 0 ] = "";
            rv[ 1 ] = "";
            if ( start >= crargs.length )
            {
                return rv;
            }
            rv[ 0 ] = ( ( StringValue ) crargs[ start++ ].getFormulaValue() ).getString();
            if ( start >= crargs.length )
            {
                return rv;
            }
            rv[ 1 ] = ( ( StringValue ) crargs[ start ].getFormulaValue() ).getString();
            return rv;
        }

        private FormulaValue encodeArguments( FormulaValueReference[] crargs, int mode,
                int charset, int firstOptionalArgumentIndex )
                throws FormulaFunctionCallException
        {
            String text = ( ( StringValue ) crargs[ 0 ].getFormulaValue() ).getString();
            String charset_e;
            // Charset numbers 1 and 2 choose ISO8859-15 and Shift_JIS; 0 and any other value fall
            // back to UTF-8.
            switch ( charset )
            {
            case 1:
                charset_e = "ISO8859-15";
                break;
            case 2:
                charset_e = "Shift_JIS";
                break;

            case 0:
            default:
                charset_e = "UTF-8";
                break;
            }

            String esc_s[] = readOptionalStrings( crargs,
                    firstOptionalArgumentIndex );

            return encodeString( text, mode, charset_e, esc_s[ 0 ],
                    esc_s[ 1 ] );
        }

        private char highHexDigit( char escNeed )
        {
            return hexDigits.charAt( ( escNeed & 0xf0 ) >> 4 );
        }

        /**
         * Takes bits 0 to 3, e.g. 0x3F gives F.
         */
        private char lowHexDigit( char escNeed )
        {
            return hexDigits.charAt( escNeed & 0x0f );
        }

        private FormulaValue encodeString( String text, int mode,
                String charset, String optUnescape, String optEscape )
                throws FormulaFunctionCallException
        {

            byte[] ba;
            try
            {
                // The text is converted to bytes first so that each escape stands for one byte of
                // the chosen charset; a multi-byte character gives several escapes, e.g. é in
                // UTF-8 becomes %C3%A9.
                ba = text.getBytes( charset );
            }
            catch ( UnsupportedEncodingException e )
            {
                // An unknown charset name is passed as the message argument of the error.
                String[] args = new String[ 1 ];
                args[ 0 ] = charset;
                throw new FormulaFunctionCallException( FormulaResources.getResources(),
                        "UnsupportedCharacterSet", args );
            }

            // upper bound: every byte may become a three character escape
            char[] place = new char[ 3 * ba.length ];
            // placeptr counts the chars written, and only that prefix of place becomes the result.
            int placeptr = 0;
            char ch;

            for ( int i = 0; i < ba.length; i++ )
            {
                ch = ( char ) ( ba[ i ] );
                // The escape list is checked first, so it overrides the alphanumerics, the mode's
                // safe set and the unescaped list, e.g. listing 'a' turns a into %61.
                if ( optEscape.indexOf( ch ) != -1 )
                {
                    place[ placeptr++ ] = '%';
                    place[ placeptr++ ] = highHexDigit( ch );
                    place[ placeptr++ ] = lowHexDigit( ch );
                }
                else if ( ( optUnescape.indexOf( ch ) != -1 ) ||
                        ( alphanumerics.indexOf( ch ) != -1 ) ||
                        ( safeCharSets[ mode ].indexOf( ch ) != -1 ) )
                {
                    place[ placeptr++ ] = ch;
                }
                else if ( ( ch == ' ' ) && ( mode == 1 ) )
                {
                    // A space becomes '+' only in mode 1 and only if no earlier rule kept or
                    // escaped it; in modes 0 and 2 it becomes %20.
                    place[ placeptr++ ] = '+';
                }
                else
                {
                    place[ placeptr++ ] = '%';
                    place[ placeptr++ ] = highHexDigit( ch );
                    place[ placeptr++ ] = lowHexDigit( ch );
                }
            }
            // Empty text gives an empty string, since no bytes are written.
            return StringValue.fromString( new String( place, 0, placeptr ) );
        }

    }
}
