package com.dranetor.reports.common;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 *
 * The Printf class provides a printf style formatter. appendFormatted appends the
 * formatted string to a buffer, formatInto replaces the buffer contents with it and
 * printf sends the formatted string directly to System.out. The format follows the
 * ANSI C function printf(), with '$' as the zero fill flag.
 *
 */

public class Printf
{
	/* For logging */
	private static final Logger logger = Logger.getLogger("com.dranetor.common");

    /**
     * This inner class wraps a Vector in order to provide add()
     * methods for assorted data types that automatically wrap the data type
     * in the appropriate java Object wrapper class.
     */
    public static final class ArgList
    {
        /**
         * The arguments.
         */
        private final Vector items = new Vector();

        /**
         * Add the argument.
         *
         * @param z The argument.
         * @return This instance of ArgList.
         */
        public ArgList add(boolean z)
        {
            items.add(new Boolean(z));
            return this;
        }

        /**
         * Add the argument.
         *
         * @param b The argument.
         * @return This instance of ArgList.
         */
        public ArgList add(byte b)
        {
            items.add(new Byte(b));
            return this;
        }

        /**
         * Add the argument.
         *
         * @param s The argument.
         * @return This instance of ArgList.
         */
        public ArgList add(short s)
        {
            items.add(new Short(s));
            return this;
        }

        /**
         * Add the argument.
         *
         * @param i The argument.
         * @return This instance of ArgList.
         */
        public ArgList add(int i)
        {
            items.add(new Integer(i));
            return this;
        }

        /**
         * Add the argument.
         *
         * @param l The argument.
         * @return This instance of ArgList.
         */
        public ArgList add(long l)
        {
            items.add(new Long(l));
            return this;
        }

        /**
         * Add the argument.
         *
         * @param f The argument.
         * @return This instance of ArgList.
         */
        public ArgList add(float f)
        {
            items.add(new Float(f));
            return this;
        }

        /**
         * Add the argument.
         *
         * @param d The argument.
         * @return This instance of ArgList.
         */
        public ArgList add(double d)
        {
            items.add(new Double(d));
            return this;
        }

        /**
         * Add the argument.
         *
         * @param ch The argument.
         * @return This instance of ArgList.
         */
        public ArgList add(char ch)
        {
            items.add(new Character(ch));
            return this;
        }

        /**
         * Add the argument.
         *
         * @param object The argument.
         * @return This instance of ArgList.
         */
        public ArgList add(Object object)
        {
            items.add(object);
            return this;
        }

        /**
         * Add the argument.
         *
         * @param aChars The argument.
         * @return This instance of ArgList.
         */
        public ArgList add(char[] aChars)
        {
            // A char array is stored as a new String, so later changes to the array do not show
            // up, and an 's' conversion receives the String it expects.
            if (null == aChars)
                items.add(null);
            else
                items.add(new String(aChars));
            return this;
        }

        /**
         * Get the number of arguments held.
         *
         * @return the number of arguments held.
         */
        public final int size()
        {
            return items.size();
        }

        /**
         * Clear the ArgList.
         *
         * @return This instance of ArgList.
         */
        public final ArgList clear()
        {
            items.clear();
            return this;
        }

        /**
         * Get the argument at the given index.
         *
         * @param index The index of the argument to get.
         * @return The argument at the index. May be null.
         */
        public final Object get(final int index)
        {
            return items.get(index);
        }

        /**
         * Get the arguments in the ArgList as member of an Object array.
         *
         * @return The arguments in an object array.
         */
        public final Object[] toArray()
        {
            return items.toArray();
        }

        /**
         * Is the given index a valid index within the internal vector.
         *
         * @param index The index to test.
         * @return True if the index could return an item, false otherwise.
         */
        private final boolean isValidIndex(int index)
        {
            return index >= 0 && index < items.size();
        }

        /**
         * Set the argument at the given index.
         *
         * @param index The index to set.
         * @param z The new value to set.
         * @return This instance of ArgList.
         */
        public final ArgList set(int index, boolean z)
        {
            // set only replaces an existing slot. An index equal to size() throws, so set cannot
            // grow the list; use add for that.
            if (isValidIndex(index))
                items.set(index, new Boolean(z));
            else
                throw new IndexOutOfBoundsException();
            return this;
        }

        /**
         * Set the argument at the given index.
         *
         * @param index The index to set.
         * @param b The new value to set.
         * @return This instance of ArgList.
         */
        public final ArgList set(int index, byte b)
        {
            if (isValidIndex(index))
                items.set(index, new Byte(b));
            else
                throw new IndexOutOfBoundsException();
            return this;
        }

        /**
         * Set the argument at the given index.
         *
         * @param index The index to set.
         * @param s The new value to set.
         * @return This instance of ArgList.
         */
        public final ArgList set(int index, short s)
        {
            if (isValidIndex(index))
                items.set(index, new Short(s));
            else
                throw new IndexOutOfBoundsException();
            return this;
        }

        /**
         * Set the argument at the given index.
         *
         * @param index The index to set.
         * @param i The new value to set.
         * @return This instance of ArgList.
         */
        public final ArgList set(int index, int i)
        {
            if (isValidIndex(index))
                items.set(index, new Integer(i));
            else
                throw new IndexOutOfBoundsException();
            return this;
        }

        /**
         * Set the argument at the given index.
         *
         * @param index The index to set.
         * @param l The new value to set.
         * @return This instance of ArgList.
         */
        public final ArgList set(int index, long l)
        {
            if (isValidIndex(index))
                items.set(index, new Long(l));
            else
                throw new IndexOutOfBoundsException();
            return this;
        }

        /**
         * Set the argument at the given index.
         *
         * @param index The index to set.
         * @param f The new value to set.
         * @return This instance of ArgList.
         */
        public final ArgList set(int index, float f)
        {
            if (isValidIndex(index))
                items.set(index, new Float(f));
            else
                throw new IndexOutOfBoundsException();
            return this;
        }

        /**
         * Set the argument at the given index.
         *
         * @param index The index to set.
         * @param d The new value to set.
         * @return This instance of ArgList.
         */
        public final ArgList set(int index, double d)
        {
            if (isValidIndex(index))
                items.set(index, new Double(d));
            else
                throw new IndexOutOfBoundsException();
            return this;
        }

        /**
         * Set the argument at the given index.
         *
         * @param index The index to set.
         * @param ch The new value to set.
         * @return This instance of ArgList.
         */
        public final ArgList set(int index, char ch)
        {
            if (isValidIndex(index))
                items.set(index, new Character(ch));
            else
                throw new IndexOutOfBoundsException();
            return this;
        }

        /**
         * Set the argument at the given index.
         *
         * @param index The index to set.
         * @param object The new value to set.
         * @return This instance of ArgList.
         */
        public final ArgList set(int index, Object object)
        {
            if (isValidIndex(index))
                items.set(index, object);
            else
                throw new IndexOutOfBoundsException();
            return this;
        }

        /**
         * Set the argument at the given index.
         *
         * @param index The index to set.
         * @param aChars The new value to set.
         * @return This instance of ArgList.
         */
        public final ArgList set(int index, char[] aChars)
        {
            if (isValidIndex(index))
                {
                    if (null == aChars)
                        items.set(index, null);
                    else
                        items.set(index, new String(aChars));
                }
            else
                throw new IndexOutOfBoundsException();
            return this;
        }

    } // End class ArgList

    /**************************************************************************
     * Instance vars & initializers
     **************************************************************************/

    /**
     * Left justify output flag.
     */
    private boolean leftJustify;
    /**
     * Show the plus sign flag.
     */
    private boolean plusSign;
    /**
     * Zero fill the output flag.
     */
    private boolean zeroFill;
    /**
     * Space flag.
     */
    private boolean spaceSign;
    /**
     * Alternate form flag.
     */
    private boolean alternateForm;

    /**
     * Minus character.
     */
    private final char minusChar = '-';
    /**
     * Plus character.
     */
    private final char plusChar = '+';
    /**
     * Dollarsign.
     */
    private final char dollarChar = '$';
    /**
     * Whitespace.
     */
    private final char spaceChar = ' ';
    /**
     * Hash character.
     */
    private final char hashChar = '#';

    /**
     * Text to use in place of a null value.
     */
    private String defaultNullText = "(null)";

    /**
     * Text that is used in place of a null value.
     */
    private String nullText = null;

    /**
     * Prefix text for non null values.
     */
    private String prefixText = null;

    /**
     * Text that is used to substitute for a null string value.
     */
    private String nullStringText = null;

    /**
     * Suffix text for formatted values.
     */
    private String suffixText = null;

    /**
     * The list of valid flag characters.
     */
    private final String flagChars = "-+$ #";

    /**
     * The list of valid conversion characters.
     */
    private final String conversionChars = "cCdiuoxXeEfgGsSp";

    /**
     * The percent sign.
     */
    private final String percentSign = "%";

    /**
     * The buffer that holds the fully formatted output.
     */
    private final StringBuffer output = new StringBuffer();

    /**
     * The StringBuffer used to hold the format flags for the format string
     * currently being parsed.
     */
    private final StringBuffer flagBuffer = new StringBuffer(10);

    /**
     * The place holder for digit text being parsed.
     */
    private final StringBuffer digitBuffer = new StringBuffer(10);

    /*
     * Numeric type constants.
     */
    /* Number format as a decimal.*/
    private final int TYPE_DECIMAL = 1;
    /* Number format as hex.*/
    private final int TYPE_HEX     = 2;
    /* Number format as a character.*/
    private final int TYPE_CHAR    = 3;
    /* Number format as octal.*/
    private final int TYPE_OCTAL   = 4;

    private final char plusSymbol = '+';

    private final char minusSymbol = '-';

    private final char openParen = '(';

    private final char closeParen = ')';

    /**
     * valueBuffer, flagBuffer, digitBuffer and output are reused by every call. One instance
     * therefore cannot format on two threads at once.
     */
    private final StringBuffer valueBuffer = new StringBuffer();

    /**
     * Reset the flags.
     */
    private void resetFlags()
    {
        leftJustify = false;
        plusSign = false;
        zeroFill = false;
        spaceSign = false;
        alternateForm = false;
    }

    /**
     * Parse the format flags in the flags string.
     *
     * @param flags A string containing the format flags to set.
     */
    private void parseFlags(String flags)
    {
        // The flags are cleared first so that flags from the previous directive do not carry over
        // to this one.
        resetFlags();
        if (null == flags || flags.length() == 0)
            return;
        
        leftJustify = flags.indexOf(minusChar) >= 0;
        plusSign = flags.indexOf(plusChar) >= 0;
        zeroFill = flags.indexOf(dollarChar) >= 0;
        spaceSign = flags.indexOf(spaceChar) >= 0;
        alternateForm = flags.indexOf(hashChar) >= 0;

        // Left justification cancels zero fill. Pad spaces are still written before the value, so
        // '-' has no other effect here.
        if (leftJustify)
            zeroFill = false;
    }

    /**
     * Set the value to use in place of a null value.
     *
     * @param text The new text for null values.
     * @see #getNullText
     */
    public void setNullText(String text)
    {
        nullText = text;
    }

    /**
     * Set the value to use as prefix text for non null values.
     *
     * @param text The new prefix text for non null values.
     */
    public void setPrefixText(String text)
    {
        prefixText = text;
    }

    /**
     * Set the text to use in place of a null string.
     *
     * @param text The text to use in place of a null string.
     */
    public void setNullStringText(String text)
    {
        nullStringText = text;
    }

    /**
     * Set the suffix text for formatted values.
     *
     * @param text  The suffix text.
     */
    public void setSuffixText(String text)
    {
        suffixText = text;
    }

    /**
     * Set the default text that should be used in place of a null value.
     *
     * @param text The text to use in place of a null value.
     */
    public void setDefaultNullText(String text)
    {
        if (null == text)
            return;		// Default null text should never be the null string.
        defaultNullText = text;
    }

    /**
     * Get the string used to replace a null value in formatted output.
     *
     * @return The string to replace a null value.
     * @see #setNullText
     */
    public String getNullText()
    {
        return nullText;
    }

    /**
     * Get the prefix text for non null values.
     *
     * @return The prefix text for non null values.
     * @see #setPrefixText
     */
    public String getPrefixText()
    {
        return prefixText;
    }

    /**
     * Get the string used to replace a null string value in formatted output.
     *
     * @return The string to replace a null string value.
     * @see #setNullStringText
     */
    public String getNullStringText()
    {
        return nullStringText;
    }

    /**
     * Get the suffix text for formatted values.
     *
     * @return The suffix text.
     */
    public String getSuffixText()
    {
        return suffixText;
    }

    /**
     * Get the default string used to substitute in formatted output for a null
     * value.
     */
    public String getDefaultNullText()
    {
        return defaultNullText;
    }

    /**
     * Write the formatted output to the StringBuffer write buffer.
     *
     * @param buffer A StringBuffer to write the formated output to.
     * @param format The sprintf format directive string.
     * @param args An vector of arguments to be parsed by the sprintf format
     * string.
     */
    public void appendFormatted(StringBuffer buffer, String format, ArgList args)
    throws NullPointerException
    {
        if (null == buffer)
            throw new NullPointerException ("Null buffer passed to JavaPrintf.sprintf");
        buffer.append(format(format, args));
    }

    /**
     * Write the formatted output into the StringBuffer write buffer.
     * Note that the buffer is emptied before appending the formatted text.
     *
     * @param buffer A StringBuffer to write the formated output to.
     * @param format The sprintf format directive string.
     * @param args An vector of arguments to be parsed by the sprintf format
     * string.
     */
    public void formatInto(StringBuffer buffer, String format, ArgList args)
    throws NullPointerException
    {
        if (null == buffer)
            throw new NullPointerException ("Null buffer passed to JavaPrintf.sprintf");
        // The buffer is emptied before formatting, so if format throws, the caller is left with an
        // empty buffer.
        if (buffer.length() > 0)
            buffer.delete(0, buffer.length());
        buffer.append(format(format, args));
    }

    /**
     * Format the string and send it to System.out.
     *
     * @param format The sprintf format directive string.
     * @param args An vector of arguments to be parsed by the sprintf format
     * string.
     */
    public void printf(String format, ArgList args)
    {
    	System.out.print(format(format, args));
    }

    /**
     * Write the formated output to the String return buffer.
     *
     * @param format The sprintf format directive string.
     * @param args An vector of arguments to be parsed by the sprintf format
     * string.
     */
    private String format(String format, ArgList args)
    {
        // output is an instance field and must be cleared, or text from the previous call would
        // stay in front.
        output.delete(0, output.length());
        // With returnDelims set to true, every '%' comes back as its own token. The text between
        // two '%' signs comes back as one token.
        StringTokenizer toker = new StringTokenizer(format, percentSign, true);

        // Parse format directives.
        int   obtainArgIndex = 0;
        while (toker.hasMoreTokens())
        {
            // Get a token to see if it is a format directive.
            if (obtainArgIndex >= args.size())
            {
                // Args exhausted. Just process all the remaining tokens.
                while (toker.hasMoreTokens())
                {
                    String rest = toker.nextToken();
                    output.append(rest);
                    // "%%" still yields a single '%' once the arguments are used up.
                    if (rest.equals(percentSign) && toker.hasMoreTokens())
                    {
                        rest = toker.nextToken();
                        if (!rest.equals(percentSign))
                            output.append(rest);
                    }
                }
                return output.toString();
            }
            String token = toker.nextToken();
            if (!token.equals(percentSign))
            {
                output.append(token);
                continue;
            }

            // Percent sign detected. Parsing directive.
            boolean directiveFound = false;

            // The token after the percent sign holds the directive followed by
            // any literal text up to the next percent sign.
            String subTok = null;           
            // A '%' at the very end of the format, while arguments remain, has nothing after it to
            // parse and is rejected.
            if (!toker.hasMoreTokens())
            {
                throw new IllegalArgumentException ("Invalid format string passed to sprintf");
            }
            subTok = toker.nextToken();
            // "%%" yields a single '%'. The text after it (for "%%d", the "d") comes in the next
            // token and is copied literally.
            if (subTok.equals(percentSign))
            {
                output.append(subTok);
                continue;
            }
            int length = subTok.length();
            // subTok holds the directive plus literal text, e.g. "-5d rows" for "%-5d rows". Only
            // the leading directive characters are parsed here.
            flagBuffer.delete(0, flagBuffer.length());
            boolean gotDot = false;
            int precision = -1;
            // -1 means "not given". An explicit 0 is treated the same, because later checks test
            // for > 0. Note that "05" is read as width 5, since zero fill is the '$' flag, not
            // '0'.
            int minWidth = -1;
            for (int j = 0; j < length; )
            {
                char ch = subTok.charAt(j);
                if (flagChars.indexOf(ch) >= 0)
                {
                    // Flags may not follow the precision dot.
                    if (gotDot)
                    {
                        // A flag after the precision dot, as in "%.-3d", is rejected instead of
                        // being treated as literal text.
                        throw new IllegalArgumentException();
                    }
                    flagBuffer.append(ch);
                }
                else if (Character.isDigit(ch))
                {
                    digitBuffer.delete(0, digitBuffer.length());
                    while (j < length && Character.isDigit((ch = subTok.charAt(j))))
                    {
                        digitBuffer.append(ch);
                        ++j;
                    }
                    // Steps back onto the last digit, because the ++j after this branch would
                    // otherwise skip the character that ended the number.
                    --j;
                    if (gotDot)
                        precision = Integer.parseInt(digitBuffer.toString());
                    else
                        minWidth = Integer.parseInt(digitBuffer.toString());
                }
                else if (ch == '.')
                {
                    gotDot = true;
                }
                else if (conversionChars.indexOf(ch) >= 0)
                {
                    // conversion override
                    Object arg = null;

                    // Only a conversion character consumes an argument, so "%q" leaves the
                    // argument for the next directive.
                    arg = args.get(obtainArgIndex);
                    output.append(formatArg(flagBuffer.toString(), minWidth, precision, ch, arg));
                    directiveFound = true;
                    ++obtainArgIndex;
                }
                else
                {
                    // Unknown character: the directive is not valid.
                    break;
                }
                // After the conversion character, everything left in subTok is literal text and is
                // copied unchanged.
                ++j;
                if (directiveFound)
                {
                    // Get the substring passed the conversion override character.
                    output.append(subTok.substring(j));
                    break;
                }
            } // end for loop
           
            // A directive with no conversion character is written back with its '%' restored, e.g.
            // "%q" stays "%q".
            if (!directiveFound)
            {
                // bad directive..just print it out.
                output.append("%");
                output.append(subTok);
            }               
        } // end parsing format directive
       
        return output.toString();
    }

    /**
     * Format the given argument.
     *
     * @param flags The format type flags.
     * @param minWidth The minimum width of the string. May also be the length of the
     * maximum precision width.
     * @param precision The maximum precision number width.
     * @param conversion The conversion character.
     * @param arg The argument to format.
     * @see #appendFormatted
     * @see #printf
     */
    private String formatArg(String flags, int minWidth, int precision, char conversion, Object arg)
    {
        // The flags are set on the instance by parseFlags and read by formatNumber, so this call
        // must come before any formatting.
        parseFlags(flags);
        String str = "";
        switch (conversion)
        {
            case 'd':
            case 'u':
            case 'i':
            str = formatNumber(minWidth, precision, arg, TYPE_DECIMAL);
            break;

            case 'o':
            str = formatNumber(minWidth, precision, arg, TYPE_OCTAL);
            break;

            case 'x':
            str = formatNumber(minWidth, precision, arg, TYPE_HEX);
            break;

            case 'X':
            // The whole result is uppercased, so an alternate-form "0x" becomes "0X", and null
            // text or "(text)" output is uppercased too.
            str = formatNumber(minWidth, precision, arg, TYPE_HEX).toUpperCase();
            break;

            case 'c':
            case 'C':
            str = formatNumber(minWidth, precision, arg, TYPE_CHAR);
            break;

            // These conversions produce an empty string, but they still consume an argument.
            case 'e':
            case 'E':
            case 'f':
            case 'g':
            case 'G':
            // Floating point conversions produce no text.
            break;

            case 's':
            case 'S':
            // The precision cuts the text and the width pads it with spaces, on the right with
            // '-'. A non-null argument that is not a String throws ClassCastException.
            if (null != arg)
                str = (String)arg;
            else if (null != nullStringText)
                str = nullStringText;
            else
                str = defaultNullText;
            if (precision > 0 && str.length() > precision)
                str = str.substring(0, precision);
            while (str.length() < minWidth)
                str = leftJustify ? str + ' ' : ' ' + str;
            break;

            case 'p':
            // The pointer form is the argument's hashCode in hex. The result is uppercased after
            // "0x" is added, so '#' gives "0X", e.g. "0X1F".
            if (null != arg)
                {
                    StringBuffer buf = new StringBuffer();
                    if (alternateForm)
                        buf.append("0x");
                    buf.append(Integer.toHexString(arg.hashCode()));
                    str = buf.toString().toUpperCase();
                }
            else if (null != nullText)
                str = nullText;
            else
                str = defaultNullText;
            break;

            default:
            str = String.valueOf(conversion);
      } // end switch
      return str;
    }

    /**
     * Format the given argument into a number string using the given format
     * type.
     * 
     * @param minWidth The minimum width of the string. May also be the length of the
     * maximum precision width.
     * @param precision The maximum precision number width.
     * @param arg The argument to format.
     * @param formatAsType The number type to format the number as. Ex: decimal,
     * ocatal, hex, etc.
     */
    private String formatNumber(int minWidth, int precision, Object arg, int formatAsType)
    {
        valueBuffer.delete(0, valueBuffer.length());

        boolean isNullOrNonNumber = false;
        int value = 0;

        // Every number is narrowed with intValue, so a long keeps only its low 32 bits and a
        // double loses its fraction.
        if (arg instanceof Number)
            value = ((Number)arg).intValue();
        else if (arg instanceof Boolean)
            value = ((Boolean)arg).booleanValue() ? 1 : 0;
        else if (arg instanceof Character)
            value = (int)((Character)arg).charValue();
        else
            isNullOrNonNumber = true;

        // Null and non-numeric arguments skip all width, precision and flag handling. Null becomes
        // nullText, or defaultNullText if nullText is unset. Any other object is written as
        // "(text)".
        if (isNullOrNonNumber)
            {
                // arg is not a number.
                if (null == arg)
                {
                    // arg is null.
                    if (null != nullText)
                        valueBuffer.append(nullText);
                    else
                        valueBuffer.append(defaultNullText);
                }
                else
                {
                    valueBuffer.append(openParen);
                    valueBuffer.append(arg.toString());
                    valueBuffer.append(closeParen);
                }
                return valueBuffer.toString();
            }

        if (TYPE_DECIMAL == formatAsType)
            {
                // The sign goes into the buffer before any padding and is not counted toward the
                // width. For example, -42 with width 5 gives "-   42".
                if (value < 0)
                {
                    // negative number
                    valueBuffer.append(minusSymbol);
                    value = value * -1;
                }
            else if (plusSign)
                    valueBuffer.append(plusSymbol);
            }

        // Hex and octal get no sign handling, so a negative value prints as its two's complement,
        // e.g. -1 as "ffffffff".
        String str = null;
        switch (formatAsType)
        {
            case TYPE_DECIMAL:
            str = Integer.toString(value);
            break;

            case TYPE_HEX:
            str = Integer.toHexString(value);
            break;

            case TYPE_OCTAL:
            str = Integer.toOctalString(value);
            break;

            case TYPE_CHAR:
            str = String.valueOf((char)value);
            break;

            default:
            throw new IllegalArgumentException ("Invalid formatAsType passed");
        }
        int numPadChars = 0;
        int numZeroChars = 0;
        // When both width and precision are given, spaces fill the width beyond the precision and
        // zeros fill the precision. For example, 42 with width 8 and precision 5 gives 3 spaces
        // and 3 zeros: "   00042".
        if (minWidth > 0 && precision > 0)
        {
            if (minWidth > precision)
                numPadChars = minWidth - precision;

            if (minWidth > precision)
                numZeroChars = (minWidth - str.length()) - numPadChars;
            else
                // double check this.
                numZeroChars = precision - str.length();
        }
        else if (minWidth > 0)
            numPadChars = minWidth - str.length();
        else if (precision > 0)
            numZeroChars = precision - str.length();
              
        // The space flag adds no sign character. Without a precision, it turns any zeros into
        // spaces. With a precision, the zero count is recomputed and the pad count is kept.
        if (spaceSign)
            {
                if (precision >= 0)
                    numZeroChars = precision - str.length();
                else
                {
                    numPadChars += numZeroChars;
                    numZeroChars = 0;
                }
            }
        else if (zeroFill)
            {
                if (precision >= 0)
                   numZeroChars = precision - str.length();
                else
                   {
                       // With '$' and no precision, the width is filled with zeros instead of
                       // spaces. For example, "%$5d" with 42 gives "00042".
                       numZeroChars += numPadChars;
                       numPadChars = 0;
                   }
            }
        else
        {
            if (numPadChars < 0)
            {
                numPadChars = 0;
            }
        }

        // The counts go negative when the value is already wider than the width or precision. No
        // truncation is done; the value is written in full.
        if (numZeroChars < 0)
            numZeroChars = 0;

        // Alternate form.
        if (alternateForm)
            {
                // The prefix is written before the padding and is not counted toward the width.
                if (TYPE_HEX == formatAsType)
                {
                    valueBuffer.append("0x");
                }
                else if (TYPE_OCTAL == formatAsType)
                    valueBuffer.append('0');
            }

        // special characters mode
        if (formatAsType == TYPE_CHAR)
            {
                // A character never gets mixed fill. The total is given entirely to zeros under
                // '$', and to spaces otherwise.
                int combinedWidth = numPadChars + numZeroChars;
                if (zeroFill)
                {
                   numZeroChars = combinedWidth;
                   numPadChars = 0;
                }
               else
                {
                   numPadChars = combinedWidth;
                   numZeroChars = 0;
                }
            }

        // Add padding chars first.
        for (int k = 0; k < numPadChars; ++k)
            valueBuffer.append(spaceChar);

        // Add zeros.
        for (int k = 0; k < numZeroChars; ++k)
            valueBuffer.append('0');        

        // Add the actual number.
        valueBuffer.append(str);

        return valueBuffer.toString();
    }

} // End class Printf
