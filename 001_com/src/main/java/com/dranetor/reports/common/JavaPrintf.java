package com.dranetor.reports.common;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class imitates a sprintf method.
 */

public class JavaPrintf {
        /**
         * Holds the arguments which are merged into a format by
         * {@link JavaPrintf#appendFormatted}, {@link JavaPrintf#replaceFormatted}
         * and {@link JavaPrintf#printFormatted}. The arguments have to be added
         * in the order in which the format refers to them, for example:
         * <pre>
         * JavaPrintfParameters parms = new JavaPrintfParameters();
         * parms.add("text").add(0xfff);
         * </pre>
         */
        public static final class JavaPrintfParameters {
                // a bunch of overloaded add methods to take all primitive types
                // and Objects.
                /**
                 * add an argument parameter that is a boolean.
                 * @param param the boolean parameter
                 * @return a reference to this JavaPrintfParameters instance so that
                 * calls can be chained
                 */
                public JavaPrintfParameters add(boolean param) {
                        _parameters.add(new Boolean(param));
                        return this;
                }
                
                /**
                 * add an argument parameter that is a byte.
                 * @param param the byte parameter
                 * @return a reference to this JavaPrintfParameters instance so that
                 * calls can be chained
                 */
                public JavaPrintfParameters add(byte param) {
                        _parameters.add(new Byte(param));
                        return this;
                }
                
                /**
                 * add an argument parameter that is a short.
                 * @param param the short parameter
                 * @return a reference to this JavaPrintfParameters instance so that
                 * calls can be chained
                 */
                public JavaPrintfParameters add(short param) {
                        _parameters.add(new Short(param));
                        return this;
                }
                
                /**
                 * add an argument parameter that is a integer.
                 * @param param the integer parameter
                 * @return a reference to this JavaPrintfParameters instance so that
                 * calls can be chained
                 */
                
                public JavaPrintfParameters add(int param) {
                        _parameters.add(new Integer(param));
                        return this;
                }
                /**
                 * add an argument parameter that is a long integer.
                 * @param param the long integer parameter
                 * @return a reference to this JavaPrintfParameters instance so that
                 * calls can be chained
                 */
                
                public JavaPrintfParameters add(long param) {
                        _parameters.add(new Long(param));
                        return this;
                }
                
                /**
                 * add an argument parameter that is a floating point number.
                 * @param param the float parameter
                 * @return a reference to this JavaPrintfParameters instance so that
                 * calls can be chained
                 */
                public JavaPrintfParameters add(float param) {
                        _parameters.add(new Float(param));
                        return this;
                }
                
                /**
                 * add an argument parameter that is a double.
                 * @param param the double parameter
                 * @return a reference to this JavaPrintfParameters instance so that
                 * calls can be chained
                 */
                public JavaPrintfParameters add(double param) {
                        _parameters.add(new Double(param));
                        return this;
                }
                
                /**
                 * add an argument parameter that is a char.
                 * @param param the char parameter
                 * @return a reference to this JavaPrintfParameters instance so that
                 * calls can be chained
                 */
                public JavaPrintfParameters add(char param) {
                        _parameters.add(new Character(param));
                        return this;
                }
                
                /**
                 * add an argument parameter that is a character array. The
                 * characters are stored as a String; a null array is stored as null.
                 * @param param the character array parameter
                 * @return a reference to this JavaPrintfParameters instance so that
                 * calls can be chained
                 */
                public JavaPrintfParameters add(char param[]) {
                        if (null==param) {
                                _parameters.add(null);
                        } else {
                                _parameters.add(new String(param));
                        }
                        return this;
                }
                
                /**
                 * a general add method for all objects
                 * @param param the object parameter
                 * @return a reference to this JavaPrintfParameters instance so that
                 * calls can be chained
                 */
                public JavaPrintfParameters add(Object param) {
                        _parameters.add(param);
                        return this;
                }
                
                /**
                 * the length of the vector that holds the interal parameters.
                 *
                 * @return an integer representing the size or the length of the vector 
                 * that holds the internal parameters
                 */
                public final int size() {
                        return _parameters.size();
                }
                
                /**
                 * This method will clear the internal Vector which holds all the 
                 * arguments which are used in the call to the {@link JavaPrintf#appendFormatted}, 
                 * {@link JavaPrintf#replaceFormatted}, or {@link JavaPrintf#printFormatted} 
                 * methods.
                 * @return a reference to this object incase you want to add arguments.
                 */
                public final JavaPrintfParameters clear() {
                        _parameters.clear();
                        return this;
                }
                
                /**
                 * retrieve the object at a particular index in the internal Vector
                 *
                 * @param index the index to retrieve the object from
                 * @return the object at a particular point in the Vector
                 */
                public final Object get(int index) {
                        return _parameters.get(index);
                }
                
                /**
                 * a convenience method to convert the entire contents of the Vector into
                 * an java.lang.Object[].
                 *
                 * @return the contents of the Vector in a java.lang.Object[] array
                 */
                public final Object[] toArray() {
                        return _parameters.toArray();
                }
                
                private final boolean isValidIndex(int index) {
                        return (index<0 || 
                                        index>=_parameters.size()) ? false : true;
                }
                
                public final JavaPrintfParameters set(int index, boolean param) {
                        if (isValidIndex(index)) {
                                _parameters.set(index, new Boolean(param));
                        } else {
                                throw new IndexOutOfBoundsException();
                        }
                        return this;
                }
                
                public final JavaPrintfParameters set(int index, byte param) {
                        if (isValidIndex(index)) {
                                _parameters.set(index, new Byte(param));
                        } else {
                                throw new IndexOutOfBoundsException();
                        }
                        return this;
                }
                
                public final JavaPrintfParameters set(int index, short param) {
                        if (isValidIndex(index)) {
                                _parameters.set(index, new Short(param));
                        } else {
                                throw new IndexOutOfBoundsException();
                        }
                        return this;
                }
                
                public final JavaPrintfParameters set(int index, int param) {
                        if (isValidIndex(index)) {
                                _parameters.set(index,param);
                        } else {
                                throw new IndexOutOfBoundsException();
                        }
                        return this;
                }
                
                public final JavaPrintfParameters set(int index, long param) {
                        if (isValidIndex(index)) {
                                _parameters.set(index, new Long(param));
                        } else {
                                throw new IndexOutOfBoundsException();
                        }
                        return this;
                }
                
                public final JavaPrintfParameters set(int index, float param) {
                        if (isValidIndex(index)) {
                                _parameters.set(index, new Float(param));
                        } else {
                                throw new IndexOutOfBoundsException();
                        }
                        return this;
                }
                
                public final JavaPrintfParameters set(int index, double param) {
                        if (isValidIndex(index)) {
                                _parameters.set(index, new Double(param));
                        } else {
                                throw new IndexOutOfBoundsException();
                        }
                        return this;
                }
                
                public final JavaPrintfParameters set(int index, char param) {
                        if (isValidIndex(index)) {
                                _parameters.set(index, new Character(param));
                        } else {
                                throw new IndexOutOfBoundsException();
                        }
                        return this;
                }
                
                public final JavaPrintfParameters set(int index, Object param) {
                        if (isValidIndex(index)) {
                                _parameters.set(index, param);
                        } else {
                                throw new IndexOutOfBoundsException();
                        }
                        return this;
                }
                
                // the characters are stored as a String
                public final JavaPrintfParameters set(int index, char param[]) {
                        if (isValidIndex(index)) {
                                if (null==param) {
                                        _parameters.set(index, null);
                                } else {
                                        _parameters.set(index, new String(param));
                                }
                        } else {
                                throw new IndexOutOfBoundsException();
                        }
                        return this;
                }
                
                private final Vector<Object> _parameters = new Vector<>();
        } // end of inner class JavaPrintfParameters
        
        /** 
        * flags describe special formatting instructions.
        */
        private final char minusFlag = '-';     //used in parseFlags
        private final char plusFlag = '+';
        private final char dollarFlag = '$';
        private final char spaceFlag = ' ';
        private final char hashFlag = '#';
        private boolean leftJustify;
        private boolean plusSign;
        private boolean zeroPad;
        private boolean spaceSign;
        private boolean alternateForm;


        // this is called by parseFlags
        private void resetFlags() {
                leftJustify = false;
                plusSign = false;
                zeroPad = false;
                spaceSign = false;
                alternateForm = false;
        }

        // this is called by formatArgument
        private void parseFlags(String flags) {
                resetFlags();
                // nothing to do 
                if (null == flags || flags.length() == 0) {
                        return;
                }
                leftJustify = (flags.indexOf(minusFlag) >= 0);
                plusSign = (flags.indexOf(plusFlag) >= 0);
                zeroPad = (flags.indexOf(dollarFlag) >= 0);
                spaceSign = (flags.indexOf(spaceFlag) >= 0);
                alternateForm = (flags.indexOf(hashFlag) >= 0);
                // minus takes precedence over zero padding
                if (leftJustify) {
                        zeroPad = false;
                }
        }
                
                
        private String pointerNullText = null;
        private String intNullText = null;
        private String stringNullText = null;
        private String otherNullText = null;
        private String nullText = "(null)";
                
        /**
         * Sets the text used for null pointers and for null arguments of the
         * integer formats. If this is null, the nullText is used instead.
         * @param text the text to use for such null pointers
         */
        public void setPointerNullText(String text) {
                pointerNullText = text;
        }
        /**
         * Sets the text kept for null integers. Null arguments of the integer
         * formats are currently shown with the pointer null text.
         *
         * @param text the text to use for such null integers
         */
        public void setIntNullText(String text) {
                intNullText = text;
        }
        
        /**
         * Sets the text used for null strings. If this is null, the nullText
         * is used instead.
         *
         * @param text the text to use for such null strings
         */
        public void setStringNullText(String text) {
                stringNullText = text;
        }
        
        /**
         * Sets the text kept for other null objects.
         *
         * @param text the text to use for such other objects
         */
        public void setOtherNullText(String text) {
                otherNullText = text;
        }
        
        /**
         * This will set nullText member of instance, which is used when the
         * more specific null texts are null. A null value is ignored.
         * @param text the text to set the nullText to
         */
        public void setNullText(String text) {
                if (null != text) {
                        nullText = text;
                }
        }
        
        /**
         * @return the nullText for pointer objects or null
         */
        public String getPointerNullText() {
                return pointerNullText;
        }
        
        /**
         * @return the nullText for integer objects or null
         */
        public String getIntNullText() {
                return intNullText;
        }
        
        /**
         * Caution: this is not intended to be generally used for getting the
         * whole string that is the representation of a null... it is only
         * the stringNullText which represents the String nullText
         *
         * @return the nullText for String objects or null
         */
        public String getStringNullText() {
                return stringNullText;
        }
        
        /**
         * @return the nullText for other objects or null
         */
        public String getOtherNullText() {
                return otherNullText;
        }
        
        /**
         * This will return the nullText field in the instance, which is used
         * when the more specific null texts are null
         *
         * @return the nullText
         */
        public String getNullText() {
                return nullText;
        }
        
        /**
         * This method is used to do a sprintf like operation.
         * It merges a format with runtime parameters and appends
         * the result to a StringBuilder.
         * 
         * This method throws a {@link java.lang.NullPointerException} if
         * buf is null. It throws an {@link java.lang.IllegalArgumentException}
         * if the format ends with a single percent sign. An unrecognized percent
         * format is copied to the output unchanged.
         *
         * @param buf the string buffer to write to.
         * @param format the format to mold the passed parameters with
         * @param parameters the individual parameters to be printed within
         * the resulting string. Note: these have to correspond to the order
         * specified in the format
         * @throws NullPointerException if buf is null
         */
        public void appendFormatted(final StringBuilder buf, 
                        final String format, final JavaPrintfParameters parameters) 
                                throws NullPointerException {
                if (null==buf) {
                        throw new NullPointerException(
                                        "Null buffer passed to JavaPrintf.sprintf");    //NOI18N
                }
                buf.append(format(format, parameters));
        }
        
        /**
         * This method will replace the text in buf with formatted text
         *
         * @param buf the string buffer to write to.
         * @param format the format to mold the passed parameters with
         * @param parameters the individual parameters to be printed within
         * the resulting string. Note: these have to correspond to the order
         * specified in the format
         * @throws NullPointerException if buf is null
         */
        public void replaceFormatted(final StringBuilder buf, 
                        final String format, final JavaPrintfParameters parameters) 
                                throws NullPointerException {
                if (null==buf) {
                        throw new NullPointerException(
                                        "Null buffer passed to JavaPrintf.sprintf");    //NOI18N
                }
                if (buf.length()>0) {
                        buf.delete(0, buf.length());
                }
                buf.append(format(format, parameters));
        }
        
        /**
         * This method prints the formatted text to System.out.
         *
         * @param format the format to mold the passed parameters with
         * @param parameters the individual parameters to be printed within
         * the resulting string. Note: these have to correspond to the order
         * specified in the format
         */
        public void printFormatted(String format,
                        JavaPrintfParameters parameters) {
                System.out.print(format(format, parameters));
        }
        
        
        private final String emptyLiteral = "";                         // NOI18N
        private final String blankText = "";                                    // NOI18N
        private final String percent = "%";                                     // NOI18N
        private final StringBuilder output = new StringBuilder();
        private final StringBuilder formatSpec = new StringBuilder(10);
        private final StringBuilder digits = new StringBuilder(10);
        private String format(final String format, 
                        final JavaPrintfParameters parameters) {
                int indexOfArgs = 0;
                // temp vars
                int currentChar = 0;
                // state variables
                // this is redundant
                final int zeroWidth = -1;
                int width = zeroWidth;
                final int zeroFlags = 0;
                int flags = zeroFlags;
                final int zeroPrecision = -1;
                int precision = zeroPrecision;
                boolean isFormatExpression = false;
                boolean precisionClause = false;
                
                output.delete(0, output.length());
                final StringTokenizer strTok = 
                        new StringTokenizer(format, percent, true);
                

                // format the string
                while (strTok.hasMoreTokens()) {
                        // walk through the tokens while there are arguments left
                        if (indexOfArgs < parameters.size()) {
                                // get the next token (single char or string of chars)
                                String topToken = strTok.nextToken();
                                
                                // if it's not a %, then this char is just literal
                                if (!topToken.equals(percent)) {
                                        output.append(topToken);
                                        continue;
                                }
                                // The % directive is the next token
                                // if there is none, throw an illegal argument exception
                                if (!strTok.hasMoreTokens()) {
                                        throw new IllegalArgumentException(
                        "Invalid format string passed to sprintf");             // NOI18N
                                }
                                topToken = strTok.nextToken();
                                // process the % directive
                                if (topToken.equals(percent)) {
                                        output.append(topToken);
                                        continue;
                                } 
                                isFormatExpression = true;
                                
                                // get the length of the % directive's format expression
                                final int sizeOfFormat = topToken.length();
                                
                                // parse it out to it's bits
                                // reset all the variables
                                formatSpec.delete(0, formatSpec.length());
                                precisionClause = false;
                                flags = zeroFlags;
                                currentChar = 0;
                                precision = zeroPrecision;
                                width = zeroWidth;
                                
                                for(int i = 0; i < sizeOfFormat && isFormatExpression; ) {
                                        final char currentPChar = topToken.charAt(i);
                                        if (emptyLiteral.indexOf(currentPChar) >= 0) {
                                                // get flags 
                                                if (currentChar != 0 || flags != 0 || precisionClause) {
                                                        // invalid expression
                                                        throw new IllegalArgumentException();
                                                } else {
                                                        formatSpec.append(currentPChar);
                                                }
                                        // assume that if it's not same set of boolean
                                        // flags that it must be the width
                                        // when the period "." comes, switch to precision
                                        // and repeat
                                        } else if (Character.isDigit(currentPChar)) {
                                                int currentPosition = i;
                                                digits.delete(0, digits.length());
                                                // get the width
                                                while (currentPosition < sizeOfFormat && Character.isDigit(topToken.charAt(currentPosition))) {
                                                        digits.append(topToken.charAt(currentPosition++));
                                                        i++;
                                                }
                                                // decrement now so that ++ of for 
                                                // loop has correct result
                                                i --;
                                                // if precision clause
                                                if (precisionClause) {
                                                        precision = Integer.decode(digits.toString());
                                                // width clause
                                                } else {
                                                        width = Integer.decode(digits.toString());
                                                }
                                        } else if (currentPChar == '.') {
                                                // precision clause is next
                                                precisionClause = true;
                                        } else if (blankText.indexOf(currentPChar) >= 0) {
                                                isFormatExpression = false;
                                                final Object currentArg = parameters.get(indexOfArgs);
                                                
                                                output.append(formatArgument(
                                                                formatSpec.toString(), 
                                                                width, 
                                                                precision, 
                                                                currentPChar, 
                                                                currentArg));
                                                indexOfArgs ++;
                                        } else {
                                                // unrecognized format
                                                break;
                                        }
                                        i++;
                                        if (!isFormatExpression) {
                                                output.append(topToken.substring(i));
                                        }
                                }// foreach token in format expression
                                 
                                // if you weren't succesful, regurgitate the format
                                if (isFormatExpression) {
                                        output.append(percent);
                                        output.append(topToken);
                                }
                        } else {        // normal tokens at this point
                                while (strTok.hasMoreTokens()) {
                                        final String rest = strTok.nextToken();
                                        output.append(rest);
                                        // "%%" still yields a single '%' once the parameters are used up
                                        if (rest.equals(percent) && strTok.hasMoreTokens()) {
                                                final String next = strTok.nextToken();
                                                if (!next.equals(percent)) {
                                                        output.append(next);
                                                }
                                        }
                                }
                                break;
                        }
                } // foreach token in format
                
                 return output.toString();
        }
        
        private String formatArgument(
                        final String flags, 
                        final int width, 
                        final int precision, 
                        final char identifier, 
                        final Object arg) {
                // parse out the flags
                parseFlags(flags);
                String result = "";     // NOI18N
                
                switch(identifier) {
                        case 'E':
                        case 'G':
                        case 'e':
                        case 'f':
                        case 'g':
                                // floating point formats are not supported
                                // nothing to do
                                break;
                                
                        case 'X':
                                result = formatInteger(width, precision, arg, hexType).toUpperCase();
                                break;
                        case 's':
                        case 'S':
                                if (null != arg) {
                                        result = (String)arg;
                                } else {
                                        if (null != stringNullText)
                                                result = stringNullText;
                                        else 
                                                result = nullText;
                                }
                                // the precision cuts the text, the width pads it with spaces
                                if (precision > 0 && result.length() > precision) {
                                        result = result.substring(0, precision);
                                }
                                while (result.length() < width) {
                                        result = leftJustify ? result + ' ' : ' ' + result;
                                }
                                break;
                        case 'd':
                        case 'i':
                        case 'u':
                                result = formatInteger(width, precision, arg, decimalType);
                                break;
                        case 'c':
                        case 'C':
                                result = formatInteger(width, precision, arg, charType);
                                break;
                        case 'o':
                                result = formatInteger(width, precision, arg, octalType);
                                break;
                        case 'x':
                                result = formatInteger(width, precision, arg, hexType);
                                break;
                        case 'p':
                                if (null != arg) {
                                        final StringBuilder buf = new StringBuilder();
                                        if (alternateForm) {
                                                buf.append(emptyLiteral);
                                        } 
                                        buf.append(Integer.toHexString(arg.hashCode()));
                                        result = buf.toString().toUpperCase();
                                } else {
                                        if (null != pointerNullText)
                                                result = pointerNullText;
                                        else 
                                                result = nullText;
                                }
                                break;
                        default:
                                result = String.valueOf(identifier);
                                break;
                }
                return result;
        }
        
        private final int decimalType = 1;
        private final int hexType = 2;
        private final int charType = 3;
        private final int octalType = 4;
        
        private final char plusChar = '+';
        private final char minusChar = '-';
        private final char openParen = '(';
        private final char closeParen = ')';
        private final StringBuilder buffer = new StringBuilder();
        
        private String formatInteger(final int width, final int precision, 
                        final Object arg, final int formatAsType) {
                buffer.delete(0, buffer.length());
                boolean itsNull = false;
                int intValue = 0;
                if (arg instanceof Number) {
                        intValue = ((Number)arg).intValue();
                } else if (arg instanceof Boolean) {
                        intValue = (Boolean)arg==Boolean.TRUE ? 1 : 0;
                } else if (arg instanceof Character) {
                        intValue = ((Character)arg).charValue();
                } else {
                        itsNull = true;
                }
        
                // the object is null or not a number, boolean or character
                if (itsNull) {
                        if (null==arg) {
                                if (null != pointerNullText)
                                        buffer.append(pointerNullText);
                                else 
                                        buffer.append(nullText);
                        } else {
                                buffer.append(openParen);
                                buffer.append(arg.toString());
                                buffer.append(closeParen);
                        }
                        return buffer.toString();
                }
                // sign for decimals
                if (decimalType == formatAsType) {
                        if (intValue < 0) {
                                buffer.append(minusChar);
                                intValue *= -1;
                        } else if (plusSign) {
                                // if there is a plus sign
                                buffer.append(plusChar);
                        }
                }
                String intRep = null;
                switch (formatAsType) {
                        case decimalType:
                                intRep = Integer.toString(intValue);
                                break;
                        case hexType:
                                intRep = Integer.toHexString(intValue);
                                break;
                        case charType:
                                intRep = String.valueOf((char)intValue);
                                break;
                        case octalType:
                                intRep = Integer.toOctalString(intValue);
                                break;
                        default:
                                throw new IllegalArgumentException(
                                                "Invalid formatAsType passed");         // NOI18N
                }
                int amountOfLeadingSpaces = 0;
                int amountOfLeadingZeros = 0;
                // if both width and precision specified
                if (width > 0 && precision > 0) {
                        if (width > precision) {
                                amountOfLeadingSpaces = width - precision;
                        }
                        // if the width is greater than precision, the zeros
                        // fill what the spaces and digits leave of the width
                        if (width > precision) {
                                amountOfLeadingZeros = 
                                        width - intRep.length() - amountOfLeadingSpaces;
                                
                        } else {
                                amountOfLeadingZeros = precision - intRep.length();
                        }
                // get width specific info
                } else if (width > 0) {
                        amountOfLeadingSpaces = width -intRep.length();
                // get precision specific info
                } else if (precision > 0) {
                        amountOfLeadingZeros = 
                                precision - intRep.length();
                }
                // get the flags' effects on the digits:
                // space sign overrides the zero padding
                if (spaceSign) {
                        if (precision >= 0) {
                                amountOfLeadingZeros = precision - intRep.length();
                        } else {
                                // drop 0's
                                amountOfLeadingSpaces = amountOfLeadingSpaces + amountOfLeadingZeros;
                                amountOfLeadingZeros = 0;
                        }
                } else if (zeroPad) {
                        if (precision >= 0) {
                                amountOfLeadingZeros = precision - intRep.length();
                        } else {
                                // drop spaces
                                amountOfLeadingZeros = amountOfLeadingSpaces + amountOfLeadingZeros;
                                amountOfLeadingSpaces = 0;
                        }
                } else if (amountOfLeadingSpaces < 0) {
                        amountOfLeadingSpaces = 0;
                }
                // if we have a negative # of leading zeros
                if (amountOfLeadingZeros < 0) {
                        // just drop the 0's this allows us to ignore 0
                        // precisions when set by user
                        amountOfLeadingZeros = 0;
                }
                // if alternate form set, set it
                if (alternateForm) {
                        // NB: do nothing for decimals
                        if (hexType == formatAsType) {
                                buffer.append(blankText);
                        } else if (octalType == formatAsType) {
                                buffer.append('0');
                        }
                }
                // we just want to output the char, but when they put in
                // a width it makes things weird...
                if (formatAsType == charType) {
                        final int sizePlusAmountOfLeadingZeros = 
                                        amountOfLeadingSpaces + amountOfLeadingZeros;
                        if (zeroPad) {
                                amountOfLeadingSpaces = 0;
                                amountOfLeadingZeros = sizePlusAmountOfLeadingZeros;
                        } else {
                                // pad with spaces only
                                amountOfLeadingSpaces = sizePlusAmountOfLeadingZeros;
                                amountOfLeadingZeros = 0;
                        }
                }
                
                // fill in spaces
                for (int i = 0; i < amountOfLeadingSpaces; i++) {
                        buffer.append(' ');
                }
                // zeros
                for (int i = 0; i < amountOfLeadingZeros; i++) {
                        buffer.append('0');
                }
                // finally a number
                buffer.append(intRep);
                return buffer.toString();
        } //end of format integer method
}
