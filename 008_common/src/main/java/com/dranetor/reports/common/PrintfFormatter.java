package com.dranetor.reports.common;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Utility class to process a C-like printf format string.
 * 
 * <p>The formatting rules follow the ANSI C formatting rules with
 * some exceptions. The exceptions are as follows:
 * <ul>
 * <li> All the same rules apply to 'u's as to 'd's.
 * <li> Floating-point conversions produce empty output.
 * <li> '$' is an additional flag that pads with zeros.
 * </ul>
 */

public class PrintfFormatter
{
	
    /**
     * Simple ArgumentList class. To use PrintfFormatter, first add the
     * arguments to an ArgumentList. Then invoke one of the formatting methods
     * passing an appropriate format string and the ArgumentList.
     */
    public static final class ArgumentList
    {
        private final Vector values;

        public ArgumentList()
        {
            this.values = new Vector();
        }

        public ArgumentList add(boolean val)
        {
            this.values.add(new Boolean(val));
            return this;
        }

        public ArgumentList add(byte val)
        {
            this.values.add(new Byte(val));
            return this;
        }

        public ArgumentList add(short val)
        {
            this.values.add(new Short(val));
            return this;
        }

        public ArgumentList add(int val)
        {
            this.values.add(new Integer(val));
            return this;
        }

        public ArgumentList add(long val)
        {
            this.values.add(new Long(val));
            return this;
        }

        public ArgumentList add(float val)
        {
            this.values.add(new Float(val));
            return this;
        }

        public ArgumentList add(double val)
        {
            this.values.add(new Double(val));
            return this;
        }

        public ArgumentList add(char val)
        {
            this.values.add(new Character(val));
            return this;
        }

        public ArgumentList add(Object val)
        {
            this.values.add(val);
            return this;
        }

        public ArgumentList add(char[] val)
        {
            if (null == val)
            {
                this.values.add(null);
            }
            else
            {
                this.values.add(new String(val));
            }
            return this;
        }
        
        /**
         * Returns the number of elements in this array.
         * @return int
         */
        public final int size()
        {
            return this.values.size();
        }
        
        /**
         * Resets this object so that it is equivalent to a newly
         * instantiated ArgumentList.
         * @return a reference to this ArgumentList
         */
        public final ArgumentList clear()
        {
            this.values.clear();
            return this;
        }

        /**
         * Returns a reference to the argument value stored
         * in this ArgumentList at the given 0-based index.
         * @param index
         * @return Object
         * @exception IndexOutOfBoundsException, if no such index exists.
         */
        public final Object get(int index)
        {
            return this.values.get(index);
        }
        
        /**
         * Converts this list of arguments to an array of Objects.
         * @return an new array containing references to all the
         *         arguments in this list.
         */
        public final Object[] toArray()
        {
            return this.values.toArray();
        }

        /**
         * Returns true if the specified index is within bounds, false otherwise.
         * @param index
         * @return boolean
         */
        private final boolean isValidIndex(int index)
        {
            return ( index >= 0 && index < this.values.size() );
        }
        
        /**
         * Sets the value at the specified 0-based element index,
         * replacing the previous value; if such an index already exists.
         * @param index the index of some existing element.
         * @param val the new value.
         * @return a reference to <i>this</i> ArgumentList
         * @exception IndexOutOfBoundsException if the specified index is out of bounds.
         */
        public final ArgumentList set(int index, boolean val)
        {
            if (! isValidIndex(index))
            {
                throw new IndexOutOfBoundsException();
            }
            this.values.set(index, new Boolean(val));
            return this;
        }

        /**
         * Sets the value at the specified 0-based element index,
         * replacing the previous value; if such an index already exists.
         * @param index the index of some existing element.
         * @param val the new value.
         * @return a reference to <i>this</i> ArgumentList
         * @exception IndexOutOfBoundsException if the specified index is out of bounds.
         */
        public final ArgumentList set(int index, byte val)
        {
            if (! isValidIndex(index))
            {
                throw new IndexOutOfBoundsException();
            }
            this.values.set(index, new Byte(val));
            return this;
        }

        /**
         * Sets the value at the specified 0-based element index,
         * replacing the previous value; if such an index already exists.
         * @param index the index of some existing element.
         * @param val the new value.
         * @return a reference to <i>this</i> ArgumentList
         * @exception IndexOutOfBoundsException if the specified index is out of bounds.
         */
        public final ArgumentList set(int index, short val)
        {
            if (! isValidIndex(index))
            {
                throw new IndexOutOfBoundsException();
            }
            this.values.set(index, new Short(val));
            return this;
        }
                 
        /**
         * Sets the value at the specified 0-based element index,
         * replacing the previous value; if such an index already exists.
         * @param index the index of some existing element.
         * @param val the new value.
         * @return a reference to <i>this</i> ArgumentList
         * @exception IndexOutOfBoundsException if the specified index is out of bounds.
         */
        public final ArgumentList set(int index, int val)
        {
            if (! isValidIndex(index))
            {
                throw new IndexOutOfBoundsException();
            }
            this.values.set(index, new Integer(val));
            return this;
        }

        /**
         * Sets the value at the specified 0-based element index,
         * replacing the previous value; if such an index already exists.
         * @param index the index of some existing element.
         * @param val the new value.
         * @return a reference to <i>this</i> ArgumentList
         * @exception IndexOutOfBoundsException if the specified index is out of bounds.
         */
        public final ArgumentList set(int index, long val)
        {
            if (! isValidIndex(index))
            {
                throw new IndexOutOfBoundsException();
            }
            this.values.set(index, new Long(val));
            return this;
        }
        
        /**
         * Sets the value at the specified 0-based element index,
         * replacing the previous value; if such an index already exists.
         * @param index the index of some existing element.
         * @param val the new value.
         * @return a reference to <i>this</i> ArgumentList
         * @exception IndexOutOfBoundsException if the specified index is out of bounds.
         */
        public final ArgumentList set(int index, float val)
        {
            if (! isValidIndex(index))
            {
                throw new IndexOutOfBoundsException();
            }
            this.values.set(index, new Float(val));
            return this;
        }

        /**
         * Sets the value at the specified 0-based element index,
         * replacing the previous value; if such an index already exists.
         * @param index the index of some existing element.
         * @param val the new value.
         * @return a reference to <i>this</i> ArgumentList
         * @exception IndexOutOfBoundsException if the specified index is out of bounds.
         */
        public final ArgumentList set(int index, double val)
        {
            if (! isValidIndex(index))
            {
                throw new IndexOutOfBoundsException();
            }
            this.values.set(index, new Double(val));
            return this;
        }
       
       /**
         * Sets the value at the specified 0-based element index,
         * replacing the previous value; if such an index already exists.
         * @param index the index of some existing element.
         * @param val the new value.
         * @return a reference to <i>this</i> ArgumentList
         * @exception IndexOutOfBoundsException if the specified index is out of bounds.
         */       
        public final ArgumentList set(int index, char val)
        {
            if (! isValidIndex(index))
            {
                throw new IndexOutOfBoundsException();
            }
            this.values.set(index, new Character(val));
            return this;
        }
        
        /**
         * Sets the value at the specified 0-based element index,
         * replacing the previous value; if such an index already exists.
         * @param index the index of some existing element.
         * @param val the new value.
         * @return a reference to <i>this</i> ArgumentList
         * @exception IndexOutOfBoundsException if the specified index is out of bounds.
         */
        public final ArgumentList set(int index, Object val)
        {
            if (! isValidIndex(index))
            {
                throw new IndexOutOfBoundsException();
            }
            this.values.set(index, val);
            return this;
        }

        /**
         * Sets the value at the specified 0-based element index,
         * replacing the previous value; if such an index already exists.
         * @param index the index of some existing element.
         * @param val the new value.
         * @return a reference to <i>this</i> ArgumentList
         * @exception IndexOutOfBoundsException if the specified index is out of bounds.
         */
        public final ArgumentList set(int index, char [] val)
        {
            if (! isValidIndex(index))
            {
                throw new IndexOutOfBoundsException();
            }
            if (null == val)
            {
                this.values.set(index, null);
            }
            else
            {
                this.values.set(index, new String(val));
            }
            return this;
        }

    } // inner class ArgumentList

    //========================================================
    // PrintfFormatter private data and methods.
    //========================================================
    
    private boolean minusFlag;
    private boolean plusFlag;
    private boolean dollarFlag;
    private boolean spaceFlag;
    private boolean hashFlag;
    
    private final char minusChar =  '-';
    private final char plusChar =   '+';
    private final char dollarChar = '$'; // PrintfFormatter extension.
    private final char spaceChar =  ' ';
    private final char hashChar =   '#';
    
    /**
     * Special text used to represent a null value.
     * By default, this is "(null)".
     */
    private String nullText = "(null)";
    
    /**
     * Special text used to represent a null pointer value.
     * When not null this value overrides the value of nullText.
     */
    private String nullPointerText = null;
    
    /**
     * Special text used to represent a null number value.
     */
    private String nullNumberText = null;
    
    /**
     * Special text used to represent a null String value.
     * When not null this value overrides the value of nullText.
     */
    private String nullStringText = null;
    
    /**
     * Special text used to represent a null boolean value.
     */
    private String nullBooleanText = null;
 
    /** A String containing all the available format flag characters. */
    private final String flagChars = "-+$ #";
    
    /** A String containing all the possible conversion characters */
    private final String conversionChars = "cCdiuoxXeEfgGsSp";
    
    /** The percent string. */
    private final String percent = "%";
    
    /*
     * We build our output here and use this to avoid so much garbage
     */
    private final StringBuffer output = new StringBuffer();
    
    /*
     * We put the characters for the format specifiers for a given %
     * Directive in this StringBuffer.
     */
    private final StringBuffer specBuffer = new StringBuffer(10);
    
    /**
     * Used for parsing, to hold digit strings.
     */
    private final StringBuffer digitBuffer = new StringBuffer(10);
    
    // A few constants for formatting numbers as non-String Objects
    private final int decimalType = 1;
    private final int hexType = 2;
    private final int charType = 3;
    private final int octalType = 4;

    // these characters get inserted when adding a number to a buffer
    private final char plusSymbol = '+';
    private final char minusSymbol = '-';
    private final char openParen = '(';
    private final char closeParen = ')';
    
    private final StringBuffer numberBuffer = new StringBuffer();
    
    /**
     * Reset the internal flags to false 
     */
    private void resetFlags()
    {
        this.minusFlag =  false;
        this.plusFlag =   false;
        this.dollarFlag = false;
        this.spaceFlag =  false;
        this.hashFlag =   false;        
    }
 
    
    /**
     * Checks the format string for various flags and sets
     * the flag member variables accordingly.
     * <p>
     * minusFlag takes precedence over dollarFlag.
     * @param formatSpec the format string
     */
    private void parseFlags(String formatSpec)
    {
        resetFlags();
        
        if( null==formatSpec || formatSpec.length() == 0 )
        {
            return;
        }
            
        this.minusFlag =  ( formatSpec.indexOf(this.minusChar)  >= 0 );
        this.plusFlag =   ( formatSpec.indexOf(this.plusChar)   >= 0 );
        this.dollarFlag = ( formatSpec.indexOf(this.dollarChar) >= 0 );
        this.spaceFlag =  ( formatSpec.indexOf(this.spaceChar)  >= 0 );
        this.hashFlag =   ( formatSpec.indexOf(this.hashChar)   >= 0 );
        
        if (this.minusFlag)
        {
            this.dollarFlag = false; // minus takes precedence over dollar.
        }
    }

    //===========================================================
    // PrintfFormatter public methods (The public interface)
    //===========================================================
    
    public void setNullPointerText(String nullPointerValue)
    {
        this.nullPointerText = nullPointerValue;
    }

    public void setNullNumberText(String nullNumberValue)
    {
        this.nullNumberText = nullNumberValue;
    }

    public void setNullStringText(String nullStringValue)
    {
        this.nullStringText = nullStringValue;
    }

    public void setNullBooleanText(String nullBooleanValue)
    {
        this.nullBooleanText = nullBooleanValue;
    }

    public void setNullText(String val)
    {
        if (null != val)
        {
            this.nullText = val;
        }
    }

    public String getNullPointerText()
    {
        return this.nullPointerText;
    }

    public String getNullNumberText()
    {
        return this.nullNumberText;
    }

    public String getNullStringText()
    {
        return this.nullStringText;
    }

    public String getNullBooleanText()
    {
        return this.nullBooleanText;
    }

    public String getNullText()
    {
        return this.nullText;
    }
  
    public void appendFormatted(StringBuffer target, String formatString, ArgumentList args)
    throws NullPointerException
    {   

        if ( null == target )
        {
            throw new NullPointerException("Null buffer passed to JavaPrintf.sprintf");
        }
        
        target.append(formatArgs(formatString, args));
    }


    public void formatInto(StringBuffer target, String formatString, ArgumentList args)
    throws NullPointerException
    {
        if ( null == target )
        {
            throw new NullPointerException("Null buffer passed to JavaPrintf.sprintf");
        }

        if ( target.length() > 0 )
        {
            target.delete(0, target.length());
        }

        target.append(formatArgs(formatString, args));
    }

    /**
     * Simple interface for outputting to the console.
     * @param formatString
     * @param args an array of 0 or more arguments for the
     * format string.
     */
    public void print(String formatString, ArgumentList args)
    {
        System.out.print(formatArgs(formatString, args));
    }
    
    private String formatArgs(String inFormat, ArgumentList args)
    {
        // We use a StringTokenizer to parse the format string into
        // directives and interpolations.
        /*
         * set delimiter to '%', which tells the tokenizer that each
         * occurrence of '%' gets its own token. returnTokens
         * true makes the enumeration return each token exactly:
         * e.g., if the format is "foo%%%%bar%%":
         *    foo
         *    %
         *    %
         *    %
         *    %
         *    bar
         *    %
         *    %
         */
        
        // Set up parse var to start nth directive on 0 and reset some other vars.
        int objectIndex = 0;
        int dollarDex = 0;
        int dollarCount = -1;
        int firstDigitDex = 0;
        int firstObjectIndex = -1;
        
        this.output.delete(0, this.output.length());
        StringTokenizer tok = new StringTokenizer(inFormat, this.percent, true);
        
        while ( tok.hasMoreTokens() )
        {
            if ( objectIndex >= args.size() )
            {
                // No args left to interpolate
                // Just dump all remaining tokens in the input stream
                // and return.
                // Note: any %-directives will be returned without
                //       any interpolation.
                // For example "foobar %d %i" will be returned as is.
                // An escaped "%%" still gives a single '%'.
                while ( tok.hasMoreTokens() )
                {
                    String rest = tok.nextToken();
                    this.output.append(rest);
                    if ( rest.equals(this.percent) && tok.hasMoreTokens() )
                    {
                        rest = tok.nextToken();
                        if ( false == rest.equals(this.percent) )
                        {
                            this.output.append(rest);
                        }
                    }
                }
                return this.output.toString();
            }
            
            String token = tok.nextToken();
            
            if ( false == token.equals(this.percent) )
            {
                // Plain text that isn't a format directive:
                // just stick it on the end.
                output.append(token);
                continue;
            }
            
            // If we reach here, we have come across a percent.
            // A directive, if present, IMMEDIATELY follows the percent
            // That means we can get it by taking the next token w/o
            // getting the interpolator's next arg from args or advancing
            // the index.
            if ( false == tok.hasMoreTokens() )
            {
                // Well the last char must be a % and that's illegal
                throw new IllegalArgumentException("Invalid format string passed to sprintf");
            }
            
            String format = tok.nextToken();
            if ( format.equals(this.percent) )
            {
                // Yep, escaped percent. Print just one and keep parsing.
                output.append(format);
                continue;
            }
                        
            // Ok now we're going to parse the interpolator.
            // This is a standard printf-type format specifier like %d %s %+2.2f
            // We parse the interpolator by iterating through chars.
            int charsToSkip = 0;
            boolean parsedDirective = false;
            boolean inPrecision = false;
            boolean inWidth = false;
            boolean inFlags = false;                
            int formatLen = format.length();
            int width = -1;
            int precision = -1;
            int formatDex = 0;            
            
            specBuffer.delete(0, specBuffer.length());
            while ( formatDex < formatLen )
            {
                // This should be a character from the format specifier.
                char firstChar = format.charAt(formatDex);

                if ( this.flagChars.indexOf(firstChar) >= 0 )
                {
                    if ( inPrecision || inWidth || inFlags)
                    {
                        throw new IllegalArgumentException();
                    }

                    specBuffer.append(firstChar);
                }
                else if ( Character.isDigit(firstChar) )
                {
                    // we're in a width specifier or format value
                    
                    // greedy parse our way through digits.
                    // if we're in a precision, set that or set width.
                    char currentChar;
                    digitBuffer.delete(0, digitBuffer.length());

                    // Retrieve all digits and place them in the buffer.
                    while ( formatDex < formatLen && Character.isDigit(currentChar = format.charAt(formatDex)) )
                    {
                        digitBuffer.append(currentChar);
                        ++formatDex;
                    }
                    --formatDex; // backup
                    
                    // digitBuffer contains all the parsed digits
                    // as defined by the %Wx or %.Px directives.
                    // so in a precision    => %.5d or %.5u etc.
                    // in a width specifier => %15d or %15u etc.
                    if ( inPrecision )
                    {
                        precision = Integer.parseInt(digitBuffer.toString());
                    }
                    else
                    {
                        width = Integer.parseInt(digitBuffer.toString());
                    }
                }
                else if ( firstChar == '.' )
                {
                    inPrecision = true;
                }
                else if ( this.conversionChars.indexOf(firstChar) >= 0 )
                {
                    // We're in conv spec: format the next argument
                    // with the collected flags, width and precision.

                    Object parseArg = args.get(objectIndex);
                    String formatSB = specBuffer.toString();
                    
                    output.append(formatSpec(formatSB, width, precision, firstChar, parseArg));
                    parsedDirective = true;
                    ++objectIndex;
                }
                else
                {
                    // Not a valid specifier character; stop parsing this directive.
                    parsedDirective = false;
                    break;
                }

                // Cannot inc formatDex in the loop header (the digit
                // parsing backs up), so do it here.
                ++formatDex;
                if ( true == parsedDirective )
                {
                    // We've made the output;
                    // add whatever is left and break from the loop
                    output.append(format.substring(formatDex));
                    break;
                } // if
           } // while
            
            if ( false == parsedDirective )
            {
                // The directive could not be converted,
                // so output it unchanged.
                output.append(percent);
                output.append(format);
            }
        } // while (tok.hasMoreTokens())

        return output.toString();
    } // formatArgs
 
    /**
     * Formats a single argument according to a conversion character,
     * similar to ANSI C's sprintf. Note that this class does not implement
     * the %n specifier. Floating-point specifiers produce empty output.
     * @param formatString the flag characters of the directive
     * @return String, the formatted (per formatString) output of arg.
     */
    private String formatSpec(String formatString, int width, int precision, char conversionCharacter, Object arg)
    {
        parseFlags(formatString);
        
        String formatResultAsString = "";
        
        switch ( conversionCharacter )
        {
            case 's':
            case 'S':
                // The argument's text, or a NULL representation;
                // the precision cuts it and the width pads it.
                if ( null != arg )
                {
                    formatResultAsString = arg.toString();
                }
                else
                {
                    formatResultAsString = (null != nullStringText) ? nullStringText : nullText;
                }
                if ( precision > 0 && formatResultAsString.length() > precision )
                {
                    formatResultAsString = formatResultAsString.substring(0, precision);
                }
                // Spaces fill the width: on the right with the minus flag, else on the left.
                while ( formatResultAsString.length() < width )
                {
                    formatResultAsString = this.minusFlag ? formatResultAsString + this.spaceChar : this.spaceChar + formatResultAsString;
                }
                break;

            case 'd':
            case 'i':
            case 'u':
                // Signed decimal notation.
                formatResultAsString = formatInteger(width, precision, arg, this.decimalType);
                break;

            case 'p':
                // The object's hash code in hex notation.
                if ( null != arg )
                {
                    StringBuffer hashBuffer = new StringBuffer();
                    if ( this.hashFlag )
                    {
                        hashBuffer.append("0x");
                    }
                    hashBuffer.append(Integer.toHexString(arg.hashCode()));
                    formatResultAsString = hashBuffer.toString().toUpperCase();
                }
                else
                {
                    // A special representation for a null pointer.
                    formatResultAsString = (null != nullPointerText) ? nullPointerText : nullText;
                } 
                break;
                
            case 'x':
            case 'X':
                // Hex
                formatResultAsString = formatInteger(width, precision, arg, this.hexType);
                // toUpper if necessary
                if ( conversionCharacter == 'X' )
                {
                    formatResultAsString = formatResultAsString.toUpperCase();
                }
                break;

            case 'o':
                // Octal
                formatResultAsString = formatInteger(width, precision, arg, this.octalType);
                break;
                
            case 'c':
            case 'C':
                // A character
                formatResultAsString = formatInteger(width, precision,
                        arg, this.charType);
                break;

            case 'e':
            case 'E':
            case 'f':
            case 'g':
            case 'G':
                break;
            default:
                formatResultAsString = String.valueOf(conversionCharacter);

        } // switch

        return formatResultAsString;
    }
 
    /**
     * Converts an integral argument to a string in the given base, padded
     * according to width, precision and the flags which are set (class-wide).
     * Arguments that are not numbers, booleans or characters are written
     * in parentheses, or as the null text when null.
     * @param width the minimum number of chars in the return String.
     * @param precision the minimum number of digits
     * @param arg the integral type to be formatted.
     * @param typeVal an int representing the integral type whose value
     *                we're trying to format. this can be converted to
     *                a char, decimal, hex or octal.
     */
    private String formatInteger(int width, int precision, Object arg, int typeVal)
    {
        // This object represents the integral value being examined.
        long intVal = 0;
        boolean invalidArg = false;

        numberBuffer.delete(0, numberBuffer.length());
        if ( arg instanceof Number )
        {
            Number javaInt = (Number) arg;
            intVal = javaInt.longValue();
        }
        else if ( arg instanceof Boolean )
        {
            Boolean javaBool = (Boolean) arg;
            intVal = javaBool.booleanValue() ? 1 : 0;
        }
        else if ( arg instanceof Character )
        {
            Character javaChar = (Character) arg;
            intVal = javaChar.charValue();
        }
        else
        {
            // we'll just append the string to the buffer
            // surrounded by parens or special value
            // reflecting the inability to coerce an Object
            // to an int, or the fact that arg is null
            invalidArg = true;
        }

        if ( invalidArg )
        {   
            if ( null == arg )
            {   
                if ( null != this.nullNumberText && this.charType != typeVal )
                {
                    numberBuffer.append(this.nullNumberText);
                }
                else if ( null != this.nullPointerText )
                {
                    numberBuffer.append(this.nullPointerText);
                }
                else
                {
                    numberBuffer.append(this.nullText);
                }
            }
            else
            {
                numberBuffer.append(this.openParen);
                numberBuffer.append(arg.toString());
                numberBuffer.append(this.closeParen);
            }
            return numberBuffer.toString();
        }

        // In the case of decimals, write the sign: '-' for negative
        // values, '+' for others when the plus flag is set.
        String prefix = "";
        if ( this.decimalType == typeVal )
        {
            if ( intVal < 0 )
            {
                // handle minus sign
                prefix = String.valueOf(this.minusSymbol);
                intVal *= -1;
            } 
            else if ( this.plusFlag )
            {
                // handle plus sign as required
                prefix = String.valueOf(this.plusSymbol);
            }
        }
       
        String numberSB;
        switch ( typeVal )
        {
            case decimalType: // convert our object to a signed decimal String
                numberSB = Long.toString(intVal);
                break;

            case hexType:     // a hex number
                numberSB = (arg instanceof Long) ? Long.toHexString(intVal) : Integer.toHexString((int) intVal);
                break;

            case charType:    // a character
                numberSB = String.valueOf( (char) intVal);
                break;

            case octalType:   // an octal number
                numberSB = (arg instanceof Long) ? Long.toOctalString(intVal) : Integer.toOctalString((int) intVal);
                break;
            default:
                throw new IllegalArgumentException("Invalid formatAsType passed");
        } // switch

        // Now compute the padding from width and precision, then
        // adjust it for the flags.
        int leftPadding = 0;
        int zeroPadding = 0;
        
        if ( width > 0 && precision > 0 )
        {
            if (width > precision)
            {
                leftPadding = width - precision; // chars to the left of the expected precision th digit.
            }
            if (width > precision)
            {
                zeroPadding = width - numberSB.length() - leftPadding;
            }
            else
            {
                zeroPadding = precision - numberSB.length();
            }
        }
        else if ( width > 0 )
        {
            // If precision is not set,the Strings length determines how much we pad
            leftPadding = width - numberSB.length();
        }
        else if ( precision > 0 )
        {
            zeroPadding = precision - numberSB.length();
        }

        // Space flag: without a precision all padding becomes spaces.
        if ( this.spaceFlag )
        {
            if ( precision >= 0 )
            {
                zeroPadding = precision - numberSB.length();
            }
            else
            {   
                leftPadding += zeroPadding;
                zeroPadding = 0;
            }
        }
        // Dollar flag: without a precision all padding becomes zeros.
        else if ( this.dollarFlag )
        {
            if ( precision >= 0 )
            {
                zeroPadding = precision - numberSB.length();
            }
            else
            {
                zeroPadding += leftPadding;
                leftPadding = 0;
            }
        }
        else if ( leftPadding < 0 ) // can't be below zero.
        {
            leftPadding = 0;
        }

        if ( zeroPadding < 0 ) // can't be below zero.
        {
            zeroPadding = 0;
        }

        // put in the leading 0x or 0
        if ( this.hashFlag )
        {
            if ( this.hexType == typeVal )
            {
                prefix = "0x";
            }
            else if ( this.octalType == typeVal )
            {
                prefix = "0"; // leading zero when base is octal.
            }
        }

        // The sign or prefix counts toward the width.
        if ( leftPadding > 0 )
        {
            leftPadding = Math.max(0, leftPadding - prefix.length());
        }
        else if ( precision < 0 )
        {
            zeroPadding = Math.max(0, zeroPadding - prefix.length());
        }

        if ( typeVal == charType )
        {   
            // Characters get all their padding as zeros with the
            // dollar flag, as spaces otherwise.
            int totalPadding = leftPadding + zeroPadding;
            if ( this.dollarFlag )
            {
                leftPadding = 0;
                zeroPadding = totalPadding;
            }
            else
            {
                // otherwise it's space!
                leftPadding = totalPadding;
                zeroPadding = 0;
            }
        }

        int i = 0;
        for (i = 0; !this.minusFlag && i < leftPadding; i++)
        {
            numberBuffer.append(this.spaceChar);
        }
        numberBuffer.append(prefix);
        for (i = 0; i < zeroPadding; i++)
        {
            numberBuffer.append('0');
        }
        numberBuffer.append(numberSB); // Some digits, in some base.
        for (i = 0; this.minusFlag && i < leftPadding; i++)
        {
            numberBuffer.append(this.spaceChar);
        }
        return numberBuffer.toString();
    } // String formatInteger

} // class PrintfFormatter
