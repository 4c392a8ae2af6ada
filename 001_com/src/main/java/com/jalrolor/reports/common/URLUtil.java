package com.jalrolor.reports.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.io.UnsupportedEncodingException;

/**
 * Various URL encoding and decoding utilities. Supports the following schemes/character sets:
 * <ul>
 * <li>PATH: Everything is encoded except for alphanumerics, dollar signs, hyphens,
 * underscores, periods, pluses, exclamation marks, asterisks, single quotes, parentheses,
 * commas, semicolons, forward slashes, question marks, colons, "at" signs, ampersands,
 * equal signs and pound signs (percents (%) are encoded). Spaces are encoded to %20.</li>
 * <li>FORM: Intended to be used to encode form fields. The entire string is encoded,
 * except for alphanumerics, hyphens, periods, asterisks and underscores. Percents are
 * encoded, as are pluses. Spaces are encoded to +, while an encoded plus is %2B.</li>
 * <li>QUERY: Everything except alphanumerics is encoded.</li>
 * <li>Character sets: UTF-8, Shift-JIS and ISO-8859-15 are supported.</li>
 * </ul>
 */
public abstract class URLUtil
{
    /**
     * Hexadecimal digits, and the helpers that return the high and low nibble
     * of a character as a hexadecimal digit.
     */

    private static final String HEX_CHARS = "0123456789ABCDEF";
    /**
     * Only the low byte of c is used, so callers pass byte values. For example, 0xE9 gives 'E' and
     * '9'.
     */
    private static char highNibbleHex(char c) { return HEX_CHARS.charAt((c & 0xf0) >> 4); }
    private static char lowNibbleHex(char c) { return HEX_CHARS.charAt(c & 0x0f); }

    /** Characters that are never encoded by any scheme */
    private static final String ALPHANUMERIC_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** Scheme ids, as returned by EncodingScheme.getId() */
    private static final int PATH_ID = 0;
    private static final int FORM_ID = 1;
    private static final int QUERY_ID = 2;

    /**
     * This class represents an EncodeDecodeException - it is derived from CrystalException.
     */
    public static class EncodeDecodeException extends CrystalException
    {
        public EncodeDecodeException(CrystalResourcesFactory factory, String name)
        {
            super(factory, name);
        }

        public EncodeDecodeException(CrystalResourcesFactory factory, String name, Object arguments)
        {
            super(factory, name, arguments);
        }
    }

    /**
     * This class is not a true enumerated type - it more a parameterized constant.  Each of
     * the provided URL encoding schemes is managed by an instance of this class, and thus
     * can be passed as an argument.  This class doesn't provide a <code>compareTo</code>
     * or other comparison routines.
     */
    public static class EncodingScheme extends Object
    {
        private int schemeId;
        private EncodingScheme(int idVal)
        {
            schemeId = idVal;
        }
        public int getId()
        {
            return schemeId;
        }
        public static EncodingScheme fromId(int idVal)
        {
            EncodingScheme result = null;

            switch(idVal)
            {
                case 0: result = PATH; break;
                case 1: result = FORM; break;
                case 2: result = QUERY; break;
                // An unknown id asserts and then falls back to PATH rather than returning null.
                default: CrystalAssert.assertTrue(false); result = PATH;
            }
            return result;
        }
        public static EncodingScheme PATH  = new EncodingScheme(0);
        public static EncodingScheme FORM  = new EncodingScheme(1);
        public static EncodingScheme QUERY = new EncodingScheme(2);

        public static final int DEFAULT_ID = 0;
        public static final int MAX_ID = 2;
    }
    
    /**
     * The characters that each scheme passes through unencoded, in addition to the
     * alphanumerics.  These sets are stored as Strings to be used to determine if a
     * character should be encoded.
     */

    private static final String PATH_SAFE_CHARS  = "$-_.+!*'(),;/?:@&=#"; // Note no percent sign
    private static final String QUERY_SAFE_CHARS = ""; // Note no percent sign
    private static final String FORM_SAFE_CHARS  = ".-*_"; // Note no percent sign

    /**
     * Indexed by scheme id, so the order must stay PATH, FORM, QUERY to match the ids 0, 1 and 2.
     */
    private static final String[] SAFE_CHARS_BY_SCHEME = new String[] {
                                      PATH_SAFE_CHARS,
                                      FORM_SAFE_CHARS,
                                      QUERY_SAFE_CHARS };
    
    /**
     * This class is not a true enumerated type - it more a parameterized constant.  Each of
     * the provided character sets is managed by an instance of this class, and thus
     * can be passed as an argument.  This class doesn't provide a <code>compareTo</code>
     * or other comparison routines.
     */
    public static class EncodingCharacterSet
    {
        private String charsetName;
        private EncodingCharacterSet(String charsetNameVal)
        {
            charsetName = charsetNameVal;
        }
        public String getName()
        {
            return charsetName;
        }
        public static EncodingCharacterSet fromId(int idVal)
        {
            EncodingCharacterSet result = null;

            switch(idVal)
            {
                case 0: result = UTF8; break;
                case 1: result = ISO_8859_15; break;
                case 2: result = SHIFT_JIS; break;
                // An unknown id asserts and then falls back to UTF8.
                default: CrystalAssert.assertTrue(false); result = UTF8;
            }
            return result;
        }
        public static EncodingCharacterSet UTF8 = new EncodingCharacterSet("UTF-8");
        public static EncodingCharacterSet ISO_8859_15 = new EncodingCharacterSet("ISO8859-15");
        public static EncodingCharacterSet SHIFT_JIS = new EncodingCharacterSet("Shift_JIS");

        public static final int DEFAULT_ID = 0;
        public static final int MAX_ID = 2;
    }

    /**
     * This method encodes an entire string intended to be used as a URL.  It does so
     * according to the encoding schemes and character sets given as arguments.
     * Characters in <code>urlEncodeChars</code> are always encoded; characters in
     * <code>urlPassChars</code> are otherwise passed through.
     */
    public static String encode (
        String s, EncodingScheme scheme, EncodingCharacterSet charset,
        String urlPassChars, String urlEncodeChars) throws EncodeDecodeException
    {
        // The id indexes SAFE_CHARS_BY_SCHEME, so it must stay within 0 to MAX_ID.
        int originalId = scheme.getId();
        byte[] charBytes;
        try
        {
            charBytes = s.getBytes(charset.getName());
        }
        catch (UnsupportedEncodingException e)
        {
            String arguments[] = { charset.getName() };
            throw new EncodeDecodeException(CommonResources.getFactory(), "UnsupportedCharacterSet", arguments);
        }

        /*
         * The result string could be 3 times longer than the input string, if every character
         * is encoded as a %XX combination.  Assume the worst, and then truncate to the correct
         * length later.
         */
        char[] result = new char[charBytes.length * 3];
        int dest = 0;

        for (int src = 0; src < charBytes.length; src++)
        {
            // Bytes of 0x80 and above become chars in the range 0xFF80 to 0xFFFF. They match no
            // pass list, and masking with 0xf0 keeps the correct hex digits.
            char c = (char) charBytes[src];
            // The forced-encode check comes first, so a character in both urlEncodeChars and
            // urlPassChars is always encoded.
            if (urlEncodeChars.indexOf(c) != -1)
            {
                /* This character is forced to be encoded. */

                result[dest++] = '%';
                result[dest++] = highNibbleHex(c);
                result[dest++] = lowNibbleHex(c);
                continue;
            }
            else
            {
                if (urlPassChars.indexOf(c) != -1 ||
                    ALPHANUMERIC_CHARS.indexOf(c) != -1 ||
                    SAFE_CHARS_BY_SCHEME[originalId].indexOf(c) != -1)
                {
                    /* The character doesn't need encoding - pass through
                     * directly.
                     */
                    result[dest++] = c;
                    continue;
                }
                else
                {
                    /* If we've reached this point, then the character isn't forced to be encoded,
                     * and it isn't safe either.  The only case where this doesn't require encoding
                     * is if it is a space and we are encoding a form, in which case it is encoded
                     * to be a plus.
                     */
                    if (c == ' ' && originalId == FORM_ID)
                    {
                        result[dest++] = '+';
                        continue;
                    }
                    else
                    {
                        /* Nope, it wasn't a space, it is encoded using %XX. */
                        result[dest++] = '%';
                        result[dest++] = highNibbleHex(c);
                        result[dest++] = lowNibbleHex(c);
                        continue;
                    }
                }
            }
        }
        return new String(result, 0, dest);
    }

    /**
     * This decodes (using the given <code>charSet</code>) and returns a <code>String</code>
     * that has been <code>scheme</code> encoded.<p></p>
     *
     * <code>scheme</code> should be the <code>EncodingScheme</code> that was used to
     * encode the <code>String</code> <code>s</code>.<p></p>
     *
     * <code>charSet</code> should be the <code>EncodingCharacterSet</code> that was used
     * to produce the encoded <code>String</code> <code>s</code>.
     *
     * @param s The encoded <code>String</code> to decode.
     * @param scheme The encoding scheme which the string <code>s</code> has been encoded under.
     * @param charSet The character set which the string <code>s</code>is to be decoded with.
     *
     * @return Returns the decoded String conforming to the parameters set forth above if decoding
     * was successful.
     *
     * @exception EncodeDecodeException if <code>s</code> does not conform to the encode/decode
     * rules outlined above.
     */

    public static String decode(String s, EncodingScheme scheme, EncodingCharacterSet charSet) throws EncodeDecodeException
    {
        final int OUT_SIDE_ESCAPE_SEQUENCE_STATE = 0;
        final int INSIDE_ESCAPE_SEQUENCE_STATE = 1;
        final int JUST_SAW_FIRST_HEX_DIGIT_STATE = 2;

        int currState = OUT_SIDE_ESCAPE_SEQUENCE_STATE;

        /* Encoded characters are represented by % and two hex digit chars
         * that represent one byte.  Thus, byte[] result is guaranteed to
         * be big enough to store this.
        */

        byte[] byteArr = new byte[s.length()];
        int byteArrIndex = 0;
        byte hexBuf = 0;
        int schemeId = scheme.getId();
        String charSetName = charSet.getName();

        // iterate over the string to be decoded
        for (int byteArrIndex2 = 0; byteArrIndex2 < s.length(); byteArrIndex2++) {
          char currChar = s.charAt(byteArrIndex2);
          /* Encoded strings may only contain characters below 128.
           */
          if (currChar >= 128) {
            String buffer[] = new String[1];
            buffer[0] = Character.toString(currChar);
            
            throw new EncodeDecodeException(CommonResources.getFactory(), "InvalidCharacterInEncodedString", buffer);
          }
          switch(currState)
          {
            case OUT_SIDE_ESCAPE_SEQUENCE_STATE :
              {
                if (currChar == '%')
                {
                  currState = INSIDE_ESCAPE_SEQUENCE_STATE;
                }
                else if (currChar != '+')
                {
                  byteArr[byteArrIndex++] = (byte)currChar;
                }
                else
                {
                  /* Only output a space if the + is from a form encoding.
                   */
                  if (schemeId == FORM_ID)
                  {
                    byteArr[byteArrIndex++] = 0x20; /* 0x20 is space */
                  }
                  else
                  {
                    // Outside the FORM scheme a '+' is kept literally, so only FORM-encoded text
                    // should be decoded with FORM.
                    byteArr[byteArrIndex++] = (byte)currChar;
                  }
                }
                break;
              }
            case INSIDE_ESCAPE_SEQUENCE_STATE :
              {
                // get the first hex digit and place in hexBuf
                int digitVal  = HEX_CHARS.indexOf(Character.toUpperCase(currChar));
                if (digitVal == -1)
                {
                  throw new EncodeDecodeException(CommonResources.getFactory(), "InvalidEscapeSequence");
                }

                // shift the first digit 4 bits to the left
                digitVal = digitVal << 4;

                // For first digits 8 to F, the shifted value exceeds 127 and wraps to a negative
                // byte. Adding the second digit then gives the right bit pattern, for example
                // "%E9" gives (byte)0xE9.
                hexBuf = (byte)digitVal; // drop the top bits of the int
                currState = JUST_SAW_FIRST_HEX_DIGIT_STATE;
                break;
              }
           case JUST_SAW_FIRST_HEX_DIGIT_STATE :
              {
                // get the second hex digit and add it to hexBuf
                int digitVal = HEX_CHARS.indexOf(Character.toUpperCase(currChar));
                if (digitVal == -1)
                {
                  throw new EncodeDecodeException(CommonResources.getFactory(), "InvalidEscapeSequence");
                }

                hexBuf = (byte)(hexBuf + (byte)digitVal);
                // place the data in the arr of bytes - we will construct the String later
                byteArr[byteArrIndex++] = hexBuf;
                currState = OUT_SIDE_ESCAPE_SEQUENCE_STATE;
                break;
              }
            default:
              CrystalAssert.assertTrue(false);
              return "";
        }
        }
        // A trailing "%" or "%X" is rejected instead of being silently dropped.
        if (currState != OUT_SIDE_ESCAPE_SEQUENCE_STATE)
        {
            throw new EncodeDecodeException(CommonResources.getFactory(), "IncompleteEscapeSequence");
        }

        String result;
        try
        {
            // Only byteArrIndex bytes are decoded. The rest of the array is unused capacity.
            result = new String(byteArr, 0, byteArrIndex, charSetName);
        }
        catch (UnsupportedEncodingException e)
        {
            String arguments[] = { charSetName };
            throw new EncodeDecodeException(CommonResources.getFactory(), "UnsupportedCharacterSet", arguments);
        }

        return result;
    }

    
           
   /**
     * Returns false only if the string starts with a scheme other than the known
     * URL schemes; relative paths and drive letters return true.
     */
    public static boolean isAbsoluteUrl(String filename) 
    {
        //trim the leading white space
        String trimmed_filename = filename.trim();
        
        //the colon that ends the scheme
        int ipos = trimmed_filename.indexOf(":", 0);

        //no colon: this is a relative URL
        if (ipos < 0) {
            return true;
        }

        //this is a Windows drive letter
         if (ipos == 1)  {
            return true;
        }
        
        //a non-alphanumeric character before the colon: this is not a scheme
        for (int i=0; i<ipos; i++) {
            // This checks only the characters before the colon, so "a/b:c" returns true.
            if (!Character.isLetterOrDigit(trimmed_filename.charAt(i)))
                return true;
        }

        

        //Go through the known URL schemes
        String[] headers = {"http:"
            ,"https:"
            ,"ftp:"
            ,"mailto:"
            ,"news:"
            ,"file:"
        };
        for (int i = 0; i < headers.length; i++) {
            // The scheme prefix is matched case-insensitively, so "HTTP:" counts as known.
            if (trimmed_filename.length() >= headers[i].length()
                    && trimmed_filename.substring(0, headers[i].length()).toLowerCase().compareTo(headers[i]) == 0) {
                //it's a known scheme
                return true;
            }
        }

        // The result is false only for a well-formed scheme of two or more characters that is not
        // in the list, such as "jar:".
        return false;
    }

  
}
