/*
 * Percent-encodes and decodes strings under three schemes and three character sets, and checks URL
 * strings. encode turns the text into bytes in the chosen character set, then keeps each byte or
 * writes it as %XY, using the scheme's delimiter set built in the static initializer. decode
 * reverses this with a three-state scanner and rebuilds the text with the same character set.
 * EncodingScheme and EncodingCharacterSet are fixed instances whose value or index selects those
 * tables, and failures surface as EncodeDecodeException with a resource message ID.
 */
package com.dranetor.reports.common;

import java.io.UnsupportedEncodingException;

public abstract class URLUtil
{
    /**
     * The digits are in order, so a digit's index is its value ('A' → 10). decode depends on this
     * and upper-cases its input before the lookup.
     */
    private static final String HEX_CHARS = "0123456789ABCDEF";

    private static final String ALPHANUMERIC_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * Indexed by scheme value (0 PERCENT, 1 FORM, 2 STRICT) and filled by the static block at the
     * end of the class. encode copies characters in the current scheme's set unescaped.
     */
    private static final String[] delimiterSets;
    private static final int SCHEME_PERCENT_INDEX = 0;
    private static final int SCHEME_FORM_INDEX = 1;
    private static final int SCHEME_STRICT_INDEX = 2;

    /**
     * Reads only bits 4–7, so a sign-extended byte still works: 0xFFE9 gives 'E'.
     */
    private static char highHexDigit( char ch )
    {
    	return HEX_CHARS_UPPER.charAt((ch & 0xf0) >> 4);
    }

    private static char lowHexDigit( char ch )
    {
        return HEX_CHARS_UPPER.charAt(ch & 0x0f);
    }

    public static class EncodeDecodeException extends CrystalException
    {
        public EncodeDecodeException( String errorNumber, String moduleName, CrystalResourcesFactory resourcesFactory, String errorID )
        {
            super(errorNumber, moduleName, resourcesFactory, errorID);
        }

        public EncodeDecodeException( String errorNumber, String moduleName, CrystalResourcesFactory resourcesFactory, String errorID, Object substitutionElements )
        {
            super(errorNumber, moduleName, resourcesFactory, errorID, substitutionElements);
        }
    }


    public static class EncodingScheme
    {
        private EncodingScheme( int value )
        {
            m_value = value;
        }

        private int m_value;
        public static final int PERCENT_INDEX = SCHEME_PERCENT_INDEX;      
        public static final int STRICT_INDEX = SCHEME_STRICT_INDEX;         
        public int getValue() { return m_value; }      
        /**
         * Returns the instance for 0, 1 or 2. Any other value fails the assert and, with
         * assertions disabled, falls back to PERCENT.
         */
        public static EncodingScheme fromValue( int value )
        {
            switch( value )
            {
                case SCHEME_PERCENT_INDEX:
                    return PERCENT;
                case SCHEME_FORM_INDEX:
                    return FORM;
                case SCHEME_STRICT_INDEX:
                    return STRICT;
                default:
                    assert false;
                    return PERCENT;
            }
        }

        public static EncodingScheme PERCENT = new EncodingScheme( PERCENT_INDEX );
        public static EncodingScheme FORM = new EncodingScheme( SCHEME_FORM_INDEX );
        public static EncodingScheme STRICT = new EncodingScheme( STRICT_INDEX );
    }

    public static class EncodingCharacterSet
    {
        private EncodingCharacterSet( String name )
        {
            m_name = name;
        }

        private String m_name;
        public static final int UTF8_INDEX = 0;
        public static final int SHIFT_JIS_INDEX = 2;
        public String getName()
        {
            return m_name;
        }

        public static EncodingCharacterSet fromIndex( int index )
        {
            switch( index )
            {
                case UTF8_INDEX:
                    return UTF8;
                case 1: 
                    return ISO8859_15;
                case SHIFT_JIS_INDEX:
                    return SHIFT_JIS;
                default:
                    assert false;
                    return UTF8;
            }
        }

        /**
         * The name goes to String.getBytes and new String, so it must be a charset name the JVM
         * knows. Otherwise encode and decode throw EncodeDecodeException.
         */
        public static EncodingCharacterSet UTF8 = new EncodingCharacterSet( "UTF-8" );
        public static EncodingCharacterSet ISO8859_15 = new EncodingCharacterSet( "ISO8859-15" );
        public static EncodingCharacterSet SHIFT_JIS = new EncodingCharacterSet( "Shift_JIS" );
    }

    private static final String HEX_CHARS_UPPER = HEX_CHARS;

    /**
     * Each byte is handled in this order. A byte in escapeChars is always escaped, even if it is
     * alphanumeric. Otherwise it is kept when it is in safeChars, is alphanumeric or is in the
     * scheme's delimiters, and anything else becomes %XY, except that a space under FORM becomes
     * '+'. Example under FORM with both lists empty: "a b*" gives "a+b*", while under PERCENT the
     * space becomes "%20". Both lists must be non-null.
     */
    public static String encode( String s, EncodingScheme scheme, EncodingCharacterSet characterSet, String safeChars, String escapeChars ) throws EncodeDecodeException
    {
        byte[] byteArray;
        int currentScheme = scheme.getValue();
        try
        {
            // Non-ASCII text becomes several bytes, and each is escaped separately; é in UTF-8
            // gives %C3%A9.
            byteArray = s.getBytes( characterSet.getName() );
        }
        catch( UnsupportedEncodingException e )
        {
            String[] args = { characterSet.getName() };
            throw new EncodeDecodeException( "JRC00000038", "", CommonResources.getFactory(), "UnsupportedCharacterSet", args );
        }
        // Each byte produces at most three chars, so three times the byte count always fits;
        // iterator holds the length actually used.
        char[] buffer = new char[ 3 * byteArray.length ];

        int iterator = 0;

        for( int i = 0; i < byteArray.length; i++ )
        {
            // Java bytes are signed, so bytes from 0x80 up become chars 0xFF80–0xFFFF. These fall
            // outside the alphanumeric and delimiter sets and end up escaped.
            char ch = (char)byteArray[i];
            if( escapeChars.indexOf( ch ) != -1 )
            {
                buffer[iterator++] = '%';
                buffer[iterator++] = highHexDigit( ch );
                buffer[iterator++] = lowHexDigit( ch );
            }
            else if( safeChars.indexOf( ch ) != -1 ||
                     ALPHANUMERIC_CHARS.indexOf( ch ) != -1 ||
                     delimiterSets[currentScheme].indexOf( ch ) != -1 )
            {
                buffer[iterator++] = ch;
            }
            else
            {
                if( ch == ' ' && currentScheme == SCHEME_FORM_INDEX )
                {
                    buffer[iterator++] = '+';
                }
                else
                {
                    buffer[iterator++] = '%';
                    buffer[iterator++] = highHexDigit( ch );
                    buffer[iterator++] = lowHexDigit( ch );
                }
            }
        }

        return new String( buffer, 0, iterator );
    }

    /**
     * In INITIAL state each char is copied as a byte, with '+' read as a space under FORM. A '%'
     * moves to PERCENT, which reads the high nibble, and HEX then adds the low nibble and emits
     * the byte. Example under FORM: "%4a+b" gives bytes 4A 20 62, decoded as "J b".
     */
    public static String decode( String s, EncodingScheme scheme, EncodingCharacterSet characterSet ) throws EncodeDecodeException
    {
        char ch;

        String result;
        
        final int INITIAL_STATE = 0;
        final int PERCENT_STATE = 1;
        final int HEX_STATE = 2;

        // Each input char yields at most one byte, so the input length bounds the output, and only
        // the first iterator bytes are decoded.
        byte[] byteArray = new byte[ s.length() ];
        int state = INITIAL_STATE;
        int iterator = 0;
        byte temp = 0;
        int   currentScheme = scheme.getValue();
        String representation = characterSet.getName();
        
        for( int i = 0; i < s.length(); i++ )
        {
            ch = s.charAt( i );      
            if( ch >= 0x80 )
            {
                String[] args = { Character.toString( ch ) };
                throw new EncodeDecodeException( "JRC00000039", "", CommonResources.getFactory(), "InvalidCharacterInEncodedString", args );
            }
            else
            {
                switch( state )
                {
                    case INITIAL_STATE:
                        if( ch == '%' )
                        {
                            state = PERCENT_STATE;
                        }
                        else if( ch == '+' && currentScheme == SCHEME_FORM_INDEX )
                        {
                            byteArray[iterator++] = ' ';
                        }
                        else
                        {
                            byteArray[iterator++] = (byte)ch;
                        }
                        break;
                    case PERCENT_STATE:
                        int high = HEX_CHARS.indexOf( Character.toUpperCase( ch ) );
                        if( high == -1 )
                        {
                            throw new EncodeDecodeException( "JRC00000040", "", CommonResources.getFactory(), "InvalidEscapeSequence" );
                        }
                        // For digits 8–F the cast gives a negative byte, but adding the low digit
                        // still gives the right bits: 0xC0 + 3 → 0xC3.
                        temp = (byte)( high << 4 );
                        state = HEX_STATE;
                        break;
                    case HEX_STATE:
                        int j = HEX_CHARS.indexOf( Character.toUpperCase( ch ) );
                        if( j == -1 )
                        {
                            throw new EncodeDecodeException( "JRC00000041", "", CommonResources.getFactory(), "InvalidEscapeSequence" );
                        }
                        temp += (byte)j;
                        byteArray[iterator++] = temp;
                        state = INITIAL_STATE;
                        break;
                    default:
                        assert false;
                        return "";
                }
            }
        }
        // A trailing "%" or "%4" leaves the scanner mid-escape and is rejected rather than
        // dropped.
        if( state != INITIAL_STATE )
        {
            throw new EncodeDecodeException( "JRC00000042", "", CommonResources.getFactory(), "IncompleteEscapeSequence" );
        }
        
        try
        {
            result = new String( byteArray, 0, iterator, representation );
        }
        catch( UnsupportedEncodingException e )
        {
           String[] args = { representation };
           throw new EncodeDecodeException( "JRC00000043", "", CommonResources.getFactory(), "UnsupportedCharacterSet", args );
        }

        return result;
    }

   /**
    * A URL is valid when it is not empty and parses as a URI.
    */
   public static boolean isValidURL( String url )
   {
      // Null is rejected as well as empty. Relative references parse too, so "abc" counts as
      // valid.
      if ( url == null || url.length() == 0 )
         return false;
      try
      {
         new java.net.URI( url );
         return true;
      }
      catch ( java.net.URISyntaxException e )
      {
         return false;
      }
   }

   public static boolean isAbsoluteUrl( String url )
   {
      boolean retval = false;

      url = url.trim();

        int colonPos = url.indexOf( ":", 0 );

        if( colonPos < 0 )
        {
         retval = true;
        }
      else if( colonPos == 1 )
      {
         // C:\...
         retval = true;
      }
        else 
        {
            boolean foundSchemeChar = true;
            for( int i = 0; i < colonPos; i++ )
            {         
                if( !Character.isLetterOrDigit( url.charAt( i ) ) )
                    foundSchemeChar = false;
            }

            if( !foundSchemeChar )
            {
                retval = true;
            }
            else 
            {
                // Each check lower-cases a prefix of the scheme's length, so "Mailto:x" matches.
                // The length test keeps substring from throwing on short input.
                String[] schemes = new String[]{ "http:", "https:", "ftp:", "mailto:", "news:", "file:" };
                for( int i = 0; i < schemes.length; i++ )
                {         
                    if( url.length() >= schemes[i].length() &&
                        (url.substring( 0, schemes[i].length() )).toLowerCase().compareTo( schemes[i] ) == 0 )
                    {
                        retval = true;
                        break;
                    }
                } 
            }
        }

        return retval;
    }


    static {
        String[] temp =
            {
                "$-_.+!*'(),;/?:@&=#", 
                ".-*_",
                ""          
            };
        delimiterSets = temp;
    }

}
