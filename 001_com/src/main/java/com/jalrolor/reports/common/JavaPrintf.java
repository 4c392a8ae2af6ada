/*
 * Formats C-style templates such as "%-5d rows" into a String, taking one argument per conversion
 * from a JavaPrintfParameters list. format splits the template on '%' and reads each specifier's
 * flags, width and precision. It passes them, with the conversion letter and the next argument, to
 * formatArgument. formatArgument handles %s and %p itself and sends the integral conversions to
 * formatNumber for sign, base, prefix and padding. parseFlags stores the flags in instance fields
 * that formatNumber reads afterwards, and the output and scratch buffers are instance fields too,
 * so one formatting call on an instance must finish before the next begins.
 */
package com.jalrolor.reports.common;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A printf-style formatter for C-style format strings, taking its arguments
 * from a {@link JavaPrintfParameters} list.
 */
public class JavaPrintf
{
    /**
     * Holds the arguments in insertion order as boxed objects in a Vector. Each add returns this,
     * so calls chain, as in new JavaPrintfParameters().add(5).add("x"). The wrapper types are what
     * formatNumber later reads back through Number, Boolean or Character.
     */
    public static final class JavaPrintfParameters
    {
        private final Vector values = new Vector();

        public JavaPrintfParameters add( boolean v )
        {
            values.add(new Boolean(v));
            return this;
        }

        public JavaPrintfParameters add( byte v )
        {
            values.add(new Byte(v));
            return this;
        }

        public JavaPrintfParameters add( short v )
        {
            values.add(new Short(v));
            return this;
        }

        public JavaPrintfParameters add( int v )
        {
            values.add(new Integer(v));
            return this;
        }

        public JavaPrintfParameters add( long v )
        {
            values.add(new Long(v));
            return this;
        }

        public JavaPrintfParameters add( float v )
        {
            values.add(new Float(v));
            return this;
        }

        public JavaPrintfParameters add( double v )
        {
            values.add(new Double(v));
            return this;
        }

        public JavaPrintfParameters add( char v )
        {
            values.add(new Character(v));
            return this;
        }

        /**
         * Adds an arbitrary object reference.
         * @param v Object() reference of any non-primitive value
         * @return  same instance
         */
        public JavaPrintfParameters add( Object v )
        {
            values.add(v);
            return this;
        }

        /**
         * A char array is stored as a new String, so %s prints its characters and %d treats it as
         * non-numeric, printing it in parentheses. A null array stays null and prints the null
         * text.
         */
        public JavaPrintfParameters add( char[] v )
        {
            if ( null == v )
            {
                values.add(null);
            } 
            else
            {
                values.add(new String(v));
            }
            return this;
        }

        public final int size()
        {
            return values.size();
        }

        public final JavaPrintfParameters clear()
        {
            values.clear();
            return this;
        }

        public final Object get( int index )
        {
            return values.get(index);
        }

        public final Object[] toArray()
        {
            return values.toArray();
        }

        /**
         * Shared guard of every set overload: only positions already filled by add can be
         * replaced, so set never grows the list and throws IndexOutOfBoundsException otherwise.
         */
        private final boolean isValidIndex( int index )
        {
            return ( (index >= 0) && (index < values.size()) );
        }

        // replace counterparts of the add methods above
        //
        public final JavaPrintfParameters set( int index, boolean v )
        {
            if ( isValidIndex(index) )
            {
                values.set(index, new Boolean(v));
            } 
            else
            {
                throw new IndexOutOfBoundsException();
            }
            return this;
        }

        public final JavaPrintfParameters set( int index, byte v )
        {
            if ( isValidIndex(index) )
            {
                values.set(index, new Byte(v));
            } 
            else
            {
                throw new IndexOutOfBoundsException();
            }
            return this;
        }

        public final JavaPrintfParameters set( int index, short v )
        {
            if ( isValidIndex(index) )
            {
                values.set(index, new Short(v));
            } 
            else
            {
                throw new IndexOutOfBoundsException();
            }
            return this;
        }

        public final JavaPrintfParameters set( int index, int v )
        {
            if ( isValidIndex(index) )
            {
                values.set(index, new Integer(v));
            } 
            else
            {
                throw new IndexOutOfBoundsException();
            }
            return this;
        }

        public final JavaPrintfParameters set( int index, long v )
        {
            if ( isValidIndex(index) )
            {
                values.set(index, new Long(v));
            } 
            else
            {
                throw new IndexOutOfBoundsException();
            }
            return this;
        }

        public final JavaPrintfParameters set( int index, float v )
        {
            if ( isValidIndex(index) )
            {
                values.set(index, new Float(v));
            } 
            else
            {
                throw new IndexOutOfBoundsException();
            }
            return this;
        }

        public final JavaPrintfParameters set( int index, double v )
        {
            if ( isValidIndex(index) )
            {
                values.set(index, new Double(v));
            } 
            else
            {
                throw new IndexOutOfBoundsException();
            }
            return this;
        }

        public final JavaPrintfParameters set( int index, char v )
        {
            if ( isValidIndex(index) )
            {
                values.set(index, new Character(v));
            } 
            else
            {
                throw new IndexOutOfBoundsException();
            }
            return this;
        }

        /**
         * Replace an object reference that was not boxed as one of the primitive types
         */
        public final JavaPrintfParameters set( int index, Object v )
        {
            if ( isValidIndex(index) )
            {
                values.set(index, v);
            } 
            else
            {
                throw new IndexOutOfBoundsException();
            }
            return this;
        }

        public final JavaPrintfParameters set( int index, char[] v )
        {
            if ( isValidIndex(index) )
            {
                if ( null == v )
                {
                    values.set(index, null);
                } 
                else
                {
                    values.set(index, new String(v));
                }
            } 
            else
            {
                throw new IndexOutOfBoundsException();
            }
            return this;
        }

    } // end JavaPrintfParameters


    /**
     * Formatting flags...set at time of reading formatting specifier
     */
    private final char flagMinus = '-';
    private final char flagPlus = '+';
    private final char flagDollar = '$';
    private final char flagSpace = ' ';
    private final char flagHash = '#';

    /**
     * Per-conversion flag state, rewritten by parseFlags at the start of each formatArgument call
     * and read afterwards by formatNumber.
     */
    private boolean leftJustify;
    private boolean plusSign;
    private boolean dollarFlag;
    private boolean spaceFlag;
    private boolean alternateForm;

    private void resetFlags()
    {
        this.leftJustify   = false;
        this.plusSign      = false;
        this.dollarFlag    = false;
        this.spaceFlag     = false;
        this.alternateForm = false;
    }

    private void parseFlags( String flags )
    {
        resetFlags();

        if ( (null == flags) || (0 == flags.length()) )
        {
            return;
        }

        // Flags count by presence anywhere in the string, so order and repeats do not matter: "+-"
        // and "-+-" both set leftJustify and plusSign.
        this.leftJustify   = (flags.indexOf(flagMinus) >= 0);
        this.plusSign      = (flags.indexOf(flagPlus) >= 0);
        this.dollarFlag    = (flags.indexOf(flagDollar) >= 0);
        this.spaceFlag     = (flags.indexOf(flagSpace) >= 0);
        this.alternateForm = (flags.indexOf(flagHash) >= 0);

        if ( this.leftJustify )
        {
            // '-' wins over '$': with both present, the width padding goes as spaces after the
            // value, not as zeros.
            this.dollarFlag = false;
        }
    }

    /*
     * Texts written in place of null arguments
     */
    private String nullText       = "(null)";
    /**
     * Null means not set, and the conversions then fall back to nullText. nullObjectText serves
     * the numeric and %p conversions, and nullStringText serves %s.
     */
    private String nullObjectText = null;
    private String nullArgText    = null;
    private String nullStringText = null;
    private String nullCharText   = null;

    public void setNullObjectText( String text )
    {
        this.nullObjectText = text;
    }
    
    public void setNullArgText( String text )
    {
        this.nullArgText = text;
    }
    
    public void setNullStringText( String text )
    {
        this.nullStringText = text;
    }
    
    public void setNullCharText( String text )
    {
        this.nullCharText = text;
    }
    
    public void setNullText( String text )
    {
        // Null is ignored, so nullText always holds a fallback for the specific texts above.
        if ( null != text) this.nullText = text;
    }

    public String getNullObjectText()
    {
        return this.nullObjectText;
    }
    
    public String getNullArgText()
    {
        return this.nullArgText;
    }
    
    public String getNullStringText()
    {
        return this.nullStringText;
    }
    
    public String getNullCharText()
    {
        return this.nullCharText;
    }
    
    public String getNullText()
    {
        return this.nullText;
    }

    /**
     * Appends the formatted text to the given buffer.
     * @param format Format specifier to use
     * @param args JavaPrintfParameters instance that holds the data values to format as needed
     */
    public void appendFormatted( StringBuilder sb, String format, JavaPrintfParameters args )
        throws java.lang.NullPointerException
    {
        if ( null == sb )
        {
            throw new java.lang.NullPointerException("Null buffer passed to JavaPrintf.sprintf");
        }
        sb.append(format(format, args));
    }

    public void formatInto( StringBuilder sb, String format, JavaPrintfParameters args )
        throws java.lang.NullPointerException
    {
        if ( null == sb )
        {
            throw new java.lang.NullPointerException("Null buffer passed to JavaPrintf.sprintf");
        }
        // this isn't the same as append
        if ( sb.length() > 0 )
        {
            // Unlike appendFormatted, any text already in the buffer is discarded, so the buffer
            // ends up holding only this result.
            sb.delete(0, sb.length());
        }
        sb.append(format(format, args));
    }

    public void printFormatted( String format, JavaPrintfParameters args )
    {
        // Prints without a trailing newline, through the same format step the buffer methods use.
        System.out.print(format(format, args));
    }

    // flag and conversion characters recognized after a '%'
    //
    private final String FLAG_CHARS       = "-+$ #";
    private final String CONVERSION_CHARS = "cCdiuoxXeEfgGsSp";
    private final String PERCENT          = "%";

    /**
     * Reused by every call on this instance and cleared before each use instead of being allocated
     * again.
     */
    private final StringBuilder output = new StringBuilder();
    private final StringBuilder flagBuffer = new StringBuilder(10);
    private final StringBuilder digitBuffer = new StringBuilder(10);

    /*
     * Arguments are consumed in order, one per conversion.  Once all arguments are used up,
     * the rest of the template is copied unchanged, but for "%%", which still gives one '%'.
     */
    private String format( String template, JavaPrintfParameters args )
    {
        // The String returned at the end is a new object, so clearing the buffer on a later call
        // does not change earlier results.
        output.delete(0, output.length());

        // the '%' delimiters are returned as tokens of their own
        final StringTokenizer st = new StringTokenizer(template, PERCENT, true);

        // Index of the next unused argument; it advances only when a conversion letter is reached.
        int varNumber = 0;

        while ( st.hasMoreTokens() )
        {
            // Example: "Total %5d items" with one argument tokenizes to "Total ", "%" and "5d
            // items"; the first is copied and the third is parsed as a specifier. StringTokenizer
            // never returns empty tokens, so "%d%s" gives "%", "d", "%", "s".
            if ( varNumber < args.size() )
            {
                String token = st.nextToken();
                if ( !token.equals(PERCENT) )
                {
                    // plain text, just append to output buffer
                    output.append(token);
                    continue;
                }
                // A '%' as the last character of the template has nothing after it to parse, so
                // the call is rejected.
                if ( !st.hasMoreTokens() )
                {
                    throw new IllegalArgumentException("Invalid format string passed to sprintf");
                }
                token = st.nextToken();
                if ( token.equals(PERCENT) )
                {
                    // was escaped, just add the token
                    output.append(token);
                    continue;
                }

                // The token after '%' runs up to the next '%', so it holds the specifier followed
                // by any literal text; cx walks it one character at a time.
                int formatLength = token.length();
                flagBuffer.delete(0, flagBuffer.length());
                boolean afterDot   = false;
                boolean lengthSeen = false;
                boolean widthSeen  = false;
                boolean found      = false;
                int precision = -1;
                int width     = -1;
                int cx = 0;
                while ( cx < formatLength )
                {
                    char pvChar = token.charAt(cx);
                    if ( FLAG_CHARS.indexOf(pvChar) >= 0 )
                    {
                        // flags must come before width and precision
                        if ( widthSeen || lengthSeen || afterDot )
                        {
                            throw new IllegalArgumentException();
                        }
                        flagBuffer.append(pvChar);
                    }
                    else if ( Character.isDigit(pvChar) )
                    {
                        // Collects the whole run of digits. A leading zero is not a flag here, so
                        // "%05d" simply gets width 5 with space padding.
                        digitBuffer.delete(0, digitBuffer.length());
                        char digit;
                        for ( ; cx < formatLength && Character.isDigit(digit = token.charAt(cx)); cx += 1 )
                        {
                            digitBuffer.append(digit);
                        }
                        // Steps back one, because the cx += 1 below would otherwise skip the
                        // character after the digits.
                        cx -= 1;
                        // digits after the dot give the precision, before it the width
                        if ( afterDot )
                        {
                            precision = Integer.parseInt(digitBuffer.toString());
                        }
                        else
                        {
                            width = Integer.parseInt(digitBuffer.toString());
                        }
                    }
                    else if ( pvChar == '.' )
                    {
                        // A dot with no digits after it leaves precision at -1, the same as giving
                        // no precision.
                        afterDot = true;
                    }
                    else
                    {
                        // An unknown letter, such as the 'l' in "%ld", stops parsing without
                        // consuming an argument, and the specifier is then copied unchanged below.
                        if ( CONVERSION_CHARS.indexOf(pvChar) < 0 )
                        {
                            found = false;
                            break;
                        }
                        // varNumber is below args.size() here, because it was checked at the top
                        // of this token and advances at most once per token.
                        Object v = args.get(varNumber);
                        output.append(formatArgument(flagBuffer.toString(), width, precision, pvChar, v));
                        found = true;
                        varNumber += 1;
                    }
                    cx += 1;
                    if ( found )
                    {
                        // text following the conversion is copied as is
                        output.append(token.substring(cx));
                        break;
                    }
                }
                if ( !found )
                {
                    // not a valid specifier, so it is copied unchanged
                    output.append(PERCENT);
                    output.append(token);
                }
                continue;
            }
            // Reached once varNumber equals args.size(), including a call with no arguments, where
            // "%d" comes out as "%d".
            while ( st.hasMoreTokens() )
            {
                // no arguments left, so output each remaining token
                String rest = st.nextToken();
                output.append(rest);
                // "%%" still yields a single '%'
                if ( rest.equals(PERCENT) && st.hasMoreTokens() )
                {
                    rest = st.nextToken();
                    if ( !rest.equals(PERCENT) )
                    {
                        output.append(rest);
                    }
                }
            }
            break;
        } // end while

        return output.toString();
    }

    private String formatArgument( final String parameters,
        final int minField, final int maxField, char type, Object arg )
    {
        // parameters holds the collected flag characters, minField the width and maxField the
        // precision, each -1 when absent.
        parseFlags(parameters);

        String result = "";
        
        switch ( type )
        {
            case 'S':
                // fall through
            case 's':
                if ( null != arg )
                {
                    // Any argument prints its text; char arrays work because add stores them as
                    // Strings.
                    result = arg.toString();
                } 
                else
                {
                    result = (null != this.nullStringText) ? this.nullStringText : this.nullText;
                }
                // The precision cuts the text to that many characters.
                if ( maxField > 0 && result.length() > maxField )
                {
                    result = result.substring(0, maxField);
                }
                // Spaces fill the width: on the right with '-', else on the left.
                while ( result.length() < minField )
                {
                    result = this.leftJustify ? result + ' ' : ' ' + result;
                }
                break;

            case 'C':
                // fall through
            case 'c':
                // A numeric argument prints as the character with that code, so 65 gives "A".
                result = formatNumber(minField, maxField, arg, TYPE_CHAR);
                break;

            case 'u':
                // fall through
            case 'd':
                // fall through
            case 'i':
                // u, d and i format the same way; a negative value keeps its minus sign under %u
                // too.
                result = formatNumber(minField, maxField, arg, TYPE_DECIMAL);
                break;

            case 'X':
                // Uppercasing covers the whole result, so the "0x" prefix becomes "0X" and a null
                // argument's "(null)" becomes "(NULL)".
                result = formatNumber(minField, maxField, arg, TYPE_HEX).toUpperCase();
                break;

            case 'x':
                result = formatNumber(minField, maxField, arg, TYPE_HEX);
                break;

            case 'o':
                result = formatNumber(minField, maxField, arg, TYPE_OCTAL);
                break;

            case 'p':
                // Prints the argument's hash code in hex, not its value. Width and precision are
                // not applied, and uppercasing turns the '#' prefix into "0X".
                if ( null != arg )
                {
                    StringBuilder resultb = new StringBuilder();
                    if ( alternateForm )
                    {
                        resultb.append("0x");
                    }
                    resultb.append(Integer.toHexString(arg.hashCode()));
                    result = resultb.toString().toUpperCase();
                } 
                else
                {
                    result = (null != this.nullObjectText) ? this.nullObjectText : this.nullText;
                }
                break;
                
            case 'e':
                // fall through
            case 'E':
                // fall through
            case 'f':
                // fall through
            case 'g':
                // fall through
            case 'G':
                // floating point conversions produce no output
                break;

            default:
                result = String.valueOf(type);
                break;
        }
        return result;
    }

    // conversion kinds handled by formatNumber
    //
    private final int TYPE_DECIMAL = 1;
    private final int TYPE_HEX     = 2;
    private final int TYPE_CHAR    = 3;
    private final int TYPE_OCTAL   = 4;

    private final char plusChar    = '+';
    private final char minusChar   = '-';
    private final char openParen   = '(';
    private final char closeParen  = ')';

    private final StringBuilder numberBuffer = new StringBuilder();

    /**
     *  Formats an integral value as decimal, hex, character or octal text with padding.
     *
     *  @param minWidth field width, or -1 when none is given
     *  @param maxWidth precision, or -1 when none is given
     *  @param value Java Object reference that should contain a possibly boxed number 
     *  @param formatAsType switch identifying the numeric base output that should be used, 
     *                      only TYPE_DECIMAL writes a sign
     */
    private String formatNumber( int minWidth, int maxWidth,
        Object value, int formatAsType )
    {
        // Shared buffer cleared on every call, because formatArgument returns its String before
        // the next conversion reuses it.
        numberBuffer.delete(0, numberBuffer.length());

        boolean isNAN = false;
        long num = 0;

        if ( value instanceof Number )
        {
            // The long value is used: a Long of 4294967301 stays 4294967301 and a Double of 3.9
            // gives 3.
            num = ((Number)value).longValue();
        } 
        else if ( value instanceof Boolean )
        {
            // Booleans count as 1 for true and 0 for false, so %d of true prints "1".
            num = ((Boolean)value).equals(Boolean.TRUE) ? 1 : 0;
        } 
        else if ( value instanceof Character )
        {
            num = ((Character)value).charValue();
        } 
        else
        {
            isNAN = true;
        }

        // Any other argument prints in parentheses without padding, so %d of "abc" gives "(abc)";
        // null prints the null text, also unpadded.
        if ( isNAN )
        {
            if ( null == value )
            {
                if ( null != nullObjectText )
                {
                    numberBuffer.append(this.nullObjectText);
                } 
                else
                {
                    numberBuffer.append(this.nullText);
                }
            } 
            else
            {
                numberBuffer.append(openParen);
                numberBuffer.append(value.toString());
                numberBuffer.append(closeParen);
            }
            return numberBuffer.toString();
        }

        // The sign or prefix goes after the space padding and counts toward the width: -5 with
        // %4d gives "  -5".
        String prefix = "";
        if ( TYPE_DECIMAL == formatAsType )
        {
            if ( num < 0 )
            {
                prefix = String.valueOf(minusChar);
                num = -num;
            } 
            else if ( plusSign )
            {
                prefix = String.valueOf(plusChar);
            }
        }

        String number;
        switch ( formatAsType )
        {
            case TYPE_DECIMAL:
                number = Long.toString(num);
                break;
            case TYPE_HEX:
                // Non-Long values are cut to 32 bits, so an Integer or Byte of -1 gives
                // "ffffffff", while a Long of -1 gives sixteen f digits.
                number = (value instanceof Long) ? Long.toHexString(num) : Integer.toHexString((int)num);
                break;
            case TYPE_CHAR:
                number = String.valueOf((char)num);
                break;
            case TYPE_OCTAL:
                number = (value instanceof Long) ? Long.toOctalString(num) : Integer.toOctalString((int)num);
                break;
            default:
                throw new IllegalArgumentException("Invalid formatAsType passed");
        }

        int leftPadding = 0;
        int rightPadding = 0;

        // leftPadding counts spaces, and rightPadding counts zeros placed between the prefix and
        // the digits. "%6.4d" of 42 gives 2 spaces and 2 zeros, "  0042"; when the width is not
        // larger than the precision, "%3.5d" gives 3 zeros, "00042".
        if ( minWidth > 0 && maxWidth > 0 )
        {
            if ( minWidth > maxWidth )
            {
                leftPadding = minWidth - maxWidth;
            }
            if ( minWidth > maxWidth )
            {
                rightPadding  = minWidth - number.length() - leftPadding;
            } 
            else
            {
                rightPadding  = maxWidth - number.length();
            }
        } 
        else if ( minWidth > 0 )
        {
            leftPadding = minWidth - number.length();
        } 
        else if ( maxWidth > 0 )
        {
            // A precision alone pads with zeros: "%.4d" of 42 gives "0042".
            rightPadding = maxWidth - number.length();
        }

        // With ' ' and no precision, all padding becomes spaces and no space stands in for a sign:
        // "% 5d" of 42 gives "   42".
        if ( spaceFlag )
        {
            if ( maxWidth >= 0 )
            {
                rightPadding = maxWidth - number.length();
            } 
            else
            {
                leftPadding += rightPadding;
                rightPadding = 0;
            }
        } 
        else if ( dollarFlag )
        {
            // With '$' and no precision, all padding becomes zeros: "%$5d" of 42 gives "00042".
            if ( maxWidth >= 0 )
            {
                rightPadding = maxWidth - number.length();
            } 
            else
            {
                rightPadding += leftPadding;
                leftPadding = 0;
            }
        } 
        else 
        {
            if ( leftPadding < 0 )
            {
                leftPadding = 0;
            }
        }

        if ( rightPadding < 0 )
        {
            rightPadding = 0;
        }

        // %#6x with 255 gives "  0xff".
        if ( alternateForm )
        {
            if ( TYPE_HEX == formatAsType )
            {
                prefix = "0x";
            } 
            else if ( TYPE_OCTAL == formatAsType )
            {
                prefix = "0";
            }
        }

        // The prefix is taken out of the space padding, or out of the zero padding when there is
        // no precision, so the width holds it: "%$4d" of -5 gives "-005". With a precision the
        // zeros are not reduced, so "%.3d" of -5 gives "-005", with three digits after the sign.
        if ( leftPadding > 0 )
        {
            leftPadding = Math.max(0, leftPadding - prefix.length());
        }
        else if ( maxWidth < 0 )
        {
            rightPadding = Math.max(0, rightPadding - prefix.length());
        }

        // A precision on %c gives spaces like a width: "%.3c" of 'A' gives "  A". With '$' the
        // padding becomes zeros before the character instead: "%$3c" gives "00A".
        if ( formatAsType == TYPE_CHAR )
        {
            // characters get all their padding of a single kind
            int padding = leftPadding + rightPadding;
            if ( dollarFlag )
            {
                rightPadding = padding;
                leftPadding = 0;
            } 
            else
            {
                leftPadding = padding;
                rightPadding = 0;
            }
        }

        // pad with spaces, unless '-' puts them after the number
        for ( int wx = 0; !leftJustify && wx < leftPadding; wx += 1 )
        {
            numberBuffer.append(' ');
        }

        numberBuffer.append(prefix);

        // pad with zeros
        for ( int wx = 0; wx < rightPadding; wx += 1 )
        {
            numberBuffer.append('0');
        }

        // append number to string buffer
        numberBuffer.append(number);

        // With '-', the space padding moves after the digits while the zero padding stays in
        // front: "%-6.4d" of 42 gives "0042  ".
        for ( int wx = 0; leftJustify && wx < leftPadding; wx += 1 )
        {
            numberBuffer.append(' ');
        }

        return numberBuffer.toString();
    }

}
