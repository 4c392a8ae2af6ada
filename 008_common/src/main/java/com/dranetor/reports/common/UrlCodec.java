/*
 * Percent-encodes strings into URL form, decodes them back and tests the scheme of a url. encode
 * turns the text into bytes with the chosen UrlCharset, then escapes byte by byte under the
 * caller's force and pass lists and the EscapeMode. decode runs a three-state parser over the
 * characters, collects raw bytes and rebuilds the string with the expected charset. EscapeMode ids
 * 0, 1 and 2 index SAFE_CHARS and decide the '+' for space handling, so the two must be kept in
 * step. Errors surface as UrlEncodingException with a resource key.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;

import java.io.UnsupportedEncodingException;

public abstract class UrlCodec
{
    /**
     * Carries a resource factory and a message key, optionally with extra data such as the
     * offending charset name or character.
     */
    public static class UrlEncodingException extends CrystalException
    {
        public UrlEncodingException(CrystalResourcesFactory crf, String key)
        {
            super(crf, key);
        }

        public UrlEncodingException(CrystalResourcesFactory crf, String key, Object extraData)
        {
            super(crf, key, extraData);
        }
    }

    // characters left unescaped, indexed by the escape mode id
    private static final String SAFE_CHARS[] = {"$-_.+!*'(),;/?:@&=#",
                                                ".-*_", ""};

    private static final String HEX_DIGITS = "0123456789ABCDEF";


    /**
     * Only the low 8 bits of val matter, so a byte that widened to 0xFFC3 still yields 'C'.
     */
    private static char hexHigh(char val)
    {
        return HEX_DIGITS.charAt((val & 0xF0) >> 4);
    }

    private static char hexLow(char val)
    {
        return HEX_DIGITS.charAt(val & 0x0F);
    }

    private static final String ALPHA_NUM =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    // states of the decoder
    private static final int ANY_CHAR = 0;
    private static final int FIRST_NIBBLE = 1;
    private static final int SECOND_NIBBLE = 2;

    private static final String DECODE_DIGITS = "0123456789ABCDEF";


    public static String encode(String src, EscapeMode escapeMode,
                                UrlCodec.UrlCharset encodingCharset,
                                String passChars,
                                String forceChars)
            throws UrlEncodingException
    {
        // The mode id indexes SAFE_CHARS, so only ids 0 to 2 are usable.
        int mode = escapeMode.getId();
        byte[] bytes;
        try
        {
            // Escaping works on the encoded bytes, so one character may become several escapes:
            // "é" in UTF-8 is bytes C3 and A9 and comes out as "%C3%A9".
            bytes = src.getBytes(encodingCharset.getName());
        }
        catch (UnsupportedEncodingException uee)
        {
            String[] params = {encodingCharset.getName()};
            throw
                    new UrlEncodingException(CommonResources.getFactory(),
                                             "UnsupportedCharacterSet", params);
        }

        // each byte takes at most three characters ("%XX")
        char toWrite[] = new char[(3 * bytes.length)];

        char thisChar;
        int j = 0;
        for (int i = 0; i < bytes.length; i++)
        {
            // Bytes above 0x7F are negative and widen to chars in 0xFF80..0xFFFF. These never
            // match ALPHA_NUM or SAFE_CHARS, so they fall through to an escape unless a caller
            // list names them.
            thisChar = (char) bytes[i];

            // forceChars and passChars are searched with indexOf and must not be null; pass an
            // empty string for none.
            if (forceChars.indexOf(thisChar) != -1)
            {
                // forced characters are escaped first, so they win over
                // every pass through list
                toWrite[j++] = '%';
                toWrite[j++] = hexHigh(thisChar);
                toWrite[j++] = hexLow(thisChar);
            }
            else if (passChars.indexOf(thisChar) != -1)
            {
                // then it's in the pass through list
                toWrite[j++] = thisChar;
            }
            else if (ALPHA_NUM.indexOf(thisChar) != -1)
            {
                // these chars always pass through
                toWrite[j++] = thisChar;

            }
            else if (SAFE_CHARS[mode].indexOf(thisChar) != -1)
            {
                // these chars pass through in this mode
                toWrite[j++] = thisChar;
            }
            else if ((thisChar == ' ') && (mode == 1))
            {
                // mode 1 writes a space as '+'
                toWrite[j++] = '+';
            }
            else
            {
                toWrite[j++] = '%';
                toWrite[j++] = hexHigh(thisChar);
                toWrite[j++] = hexLow(thisChar);
            }
        }
        // Example with empty pass and force lists: "a b" gives "a+b" in mode 1 and "a%20b" in
        // modes 0 and 2, since no SAFE_CHARS entry holds a space. "a/b" stays "a/b" in mode 0 but
        // becomes "a%2Fb" in modes 1 and 2.
        return new String(toWrite, 0, j);
    }

    public static String decode(String urlparam,
                                EscapeMode escapeMode,
                                UrlCodec.UrlCharset expectedCharset) throws UrlEncodingException
    {
        // Each input character yields at most one byte, so the input length bounds the output.
        byte[] decoded = new byte[urlparam.length()];
        int jjj = 0;

        // howMuchRead holds which part of an escape the next character belongs to; toBePut holds
        // the high nibble between the two digits.
        int howMuchRead = ANY_CHAR;
        byte toBePut = 0;
        int mode = escapeMode.getId();
        String encoding = expectedCharset.getName();

        for (int i = 0; i < urlparam.length(); i++)
        {
            char thisChar = urlparam.charAt(i);
            // Checked before the state switch, so a non-ASCII character inside an escape is also
            // rejected here.
            if (thisChar >= 128)
            {
                // an encoded string holds only ASCII characters
                String[] objs = {Character.toString(thisChar)};
                throw
                        new UrlEncodingException(CommonResources.getFactory(),
                                                 "InvalidCharacterInEncodedString",
                                                 objs);
            }

            switch (howMuchRead)
            {
            case ANY_CHAR:
                if (thisChar == '%')
                {
                    howMuchRead = FIRST_NIBBLE;
                }
                else if (mode == 1 && thisChar == '+')
                {
                    decoded[jjj++] = 0x20;
                }
                else
                {
                    // Outside escapes, every other ASCII character, including '+' when the mode is
                    // not 1, is copied as its own byte value.
                    decoded[jjj++] = (byte) thisChar;
                }
                break;

            case FIRST_NIBBLE:
                // Hex digits are accepted in either case. Example: for "%4a" the 4 becomes 0x40
                // here, and adding 0x0A gives 0x4A, the byte for 'J'.
                int temp1 = DECODE_DIGITS.indexOf(Character.toUpperCase(thisChar));
                if (temp1 == -1)
                {
                    throw new UrlEncodingException(CommonResources.getFactory(),
                                                   "InvalidEscapeSequence");
                }
                toBePut = (byte) (temp1 << 4);
                howMuchRead = SECOND_NIBBLE;
                break;

            case SECOND_NIBBLE:
                temp1 = DECODE_DIGITS.indexOf(Character.toUpperCase(thisChar));
                if (temp1 == -1)
                {
                    throw new UrlEncodingException(CommonResources.getFactory(),
                                                   "InvalidEscapeSequence");
                }
                // For a high digit of 8 or more the partial byte is negative, but adding the low
                // nibble still gives the right bit pattern: 0xC0 plus 3 is 0xC3.
                toBePut = (byte) (toBePut + (byte) temp1);
                decoded[jjj++] = toBePut;
                howMuchRead = ANY_CHAR;
                break;

            // howMuchRead only ever takes the three states above.
            default:
                Assert.assertTrue(false);
                return "";
            }
        }
        // Input that ends mid-escape, such as "%4" or "%", is rejected rather than truncated.
        if (howMuchRead != ANY_CHAR)
        {
            throw new UrlEncodingException(CommonResources.getFactory(),
                                           "IncompleteEscapeSequence");
        }

        try
        {
            // The bytes are interpreted only now, so a multi-byte sequence such as "%C3%A9"
            // rebuilds one character under UTF-8.
            return new String(decoded, 0, jjj, encoding);
        }
        catch (UnsupportedEncodingException uee)
        {
            String[] params = {encoding};
            throw
                    new UrlEncodingException(CommonResources.getFactory(),
                                             "UnsupportedCharacterSet", params);
        }
    }


    /**
     * Returns false only when the url starts with a scheme of two or more
     * letters or digits followed by a colon that is not one of http, https,
     * ftp, mailto, news or file.  Returns true otherwise, i.e. when there is
     * no colon, when the colon follows a single character (such as a drive
     * letter), when a character before the colon is not a letter or digit,
     * or when the scheme is one of the known ones.
     */
    public static boolean isAbsoluteUrl(String url)
    {
        // Leading and trailing whitespace is ignored before looking for the colon.
        String testurl = url.trim();

        int indexOfFirstColon = testurl.indexOf(":", 0);
        if (indexOfFirstColon < 0)
        {
            return true; // no colon at all!
        }

        // be careful - "M:/test.box" would look like a scheme...
        if (indexOfFirstColon == 1)
        {
            // Example: "C:\report.rpt" has its colon at index 1 and returns true.
            return true;
        }

        // test the valid chars of a scheme
        for (int virginPurity = 0; virginPurity < indexOfFirstColon;
             virginPurity++)
        {
            if (!Character.isLetterOrDigit(testurl.charAt(virginPurity)))
            {
                // Example: "my-app:x" hits '-' and returns true.
                return true;
            }
        }

        final String FILE_PROTOCOL = "file:";
        final String HTTP_PROTOCOL = "http:";
        final String HTTPS_PROTOCOL = "https:";
        final String FTP_PROTOCOL = "ftp:";
        final String MAILTO_PROTOCOL = "mailto:";
        final String NEWS_PROTOCOL = "news:";

        final String[] knownProtocols =
                {HTTP_PROTOCOL, HTTPS_PROTOCOL, FTP_PROTOCOL, MAILTO_PROTOCOL,
                 NEWS_PROTOCOL, FILE_PROTOCOL};
        for (int index = 0; index < knownProtocols.length; index++)
        {
            if (testurl.regionMatches(true, 0, knownProtocols[index], 0,
                    knownProtocols[index].length()))
            {
                return true;
            }
        }

        return false;
    }


    /**
     * Selects which bytes escape, by id. 0 (NONE) leaves SAFE_CHARS[0] unescaped, and 1 (PLUS)
     * leaves only ".-*_" and writes a space as '+'. 2 (FULL) escapes every byte that is not a
     * letter or digit, apart from the caller's pass list.
     */
    public static class EscapeMode
    {
        public static final int ID_NONE = 0;
        public static final int ID_FULL = 2;

        private int id;

        private EscapeMode(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return this.id;
        }

        // map ID to object instances for clients that don't care
        // to deal with IDs explicitly
        public static EscapeMode fromId(int id)
        {
            switch (id)
            {
            case ID_NONE:
                return NONE;
            case 1:
                return PLUS;
            case ID_FULL:
                return FULL;
            }
            // An unknown id trips the assertion and, if that returns, falls back to NONE.
            Assert.assertTrue(false);
            return NONE;
        }

        /**
         * The constructor is private, so these three are the only instances; fromId returns them,
         * which lets callers compare modes by identity.
         */
        public static EscapeMode NONE = new EscapeMode(ID_NONE);
        public static EscapeMode PLUS = new EscapeMode(1);
        public static EscapeMode FULL = new EscapeMode(ID_FULL);
    }


    /**
     * Names the character set that encode uses to turn text into bytes and that decode uses to
     * turn bytes back into text; id 1 maps to ISO_8859_15.
     */
    public static class UrlCharset
    {
        public static final int ID_UTF_8 = 0;
        public static final int ID_SHIFT_JIS = 2;

        public static UrlCharset fromId(int id)
        {
            switch (id)
            {
            case ID_UTF_8:
                return UTF_8;
            case 1:
                return ISO_8859_15;
            case ID_SHIFT_JIS:
                return SHIFT_JIS;
            }
            // Same fallback as EscapeMode.fromId, here to UTF_8.
            Assert.assertTrue(false);
            return UTF_8;
        }

        private String name;

        private UrlCharset(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }


        /**
         * These names go to String.getBytes and to the String constructor. A name the runtime does
         * not support surfaces as an "UnsupportedCharacterSet" UrlEncodingException.
         */
        public static UrlCharset UTF_8 = new UrlCharset("UTF-8");
        public static UrlCharset ISO_8859_15 = new UrlCharset("ISO8859-15");
        public static UrlCharset SHIFT_JIS = new UrlCharset("Shift_JIS");

    }

}
