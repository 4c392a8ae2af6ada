package com.dranetor.reports.exporters.excel.libs.biff;

/**
 * This class provides the functionality to swap byte arrays.
 *
 * It supports the swapping single or multiple words as well as the swapping
 * of arrays according to various formatting strings.
 */
class ByteSwap
{
    /**
     * Single byte
     */
    public static final char BYTE_CODE = 'B';
    /**
     * Word (2 bytes)
     */
    public static final char WORD_CODE = 'W';
    /**
     * 4 Bytes
     */
    public static final char DOUBLE_CODE = 'D';
    /**
     * 8 Bytes
     */
    public static final char FLOAT_CODE = 'F';

    /**
     * Byte widths of the four format identifiers. The parser and swapper both multiply counts by
     * these, so they must agree with the sizes counted in FormatStringParser.parse.
     */
    public static final int BYTE_WIDTH = 1;
    public static final int WORD_WIDTH = 2;
    public static final int DOUBLE_WIDTH = 4;
    public static final int FLOAT_WIDTH = 8;


    /**
     * Swaps an integer according to the order of its four bytes
     *
     * @param value value to swap
     * @return swapped value
     */
    public static int swapInt(int value) {
        // The last mask uses an unsigned shift so the top byte is not sign-extended into the
        // result. For example, 0x11223344 becomes 0x44332211.
        return value = (value&0x000000FF) << 24 |
            (value&0x0000FF00) <<  8 |
            (value&0x00FF0000) >>  8 |
            (value&0xFF000000) >>> 24;
    }

    /**
     * Swaps a short integer according to the order of its two bytes
     *
     * @param value value to swap
     * @return swapped value
     */
    public static short swapShort(short value) {
        // The int promotion sign-extends a negative short, but both masks keep only the low 16
        // bits, so the result is still exact. For example, (short)0x12F0 becomes (short)0xF012.
        return value = (short)((value&0x000000FF)<< 8 |
            (value&0x0000FF00)>> 8);
    }

    /**
     * Swaps a single byte. Basically does nothing!
     *
     * @param value value to swap
     * @return       swapped value
     */
    public static byte swapByte(byte value) {
        return value;
    }

    /**
     * Swaps all of the bytes in an array
     *
     * @param data array to swap
     */
    public static void swap(byte[] data) {
        swapRange(data, 0, data.length);
    }

    /**
     * Swaps a range inside of an array
     *
     * @param szData The array that holds the range to be swaped
     * @param offset The start of the range to be swaped
     * @param size The size of the range to be swaped
     */
    public static void swapRange(byte[] szData, int offset, int size) {
        // Two indices walk toward each other, reversing size bytes in place. A size of 1 swaps the
        // byte with itself and stops. The loop body runs before the test, so an empty range
        // returns before the loop.
        if (size == 0) return;
        for (int i=offset, j = offset+size-1 ;; ) {
            byte swap = szData[j];
            szData[j] = szData[i];
            szData[i] = swap;
            if (++i >= --j) break;
        }
    }

    /**
     * Swaps an array according to the specified formatting string.
     *
     * @param szData The array to swap
     * @param szFormat The format for the array
     * @return true if successful
     */
    public static boolean swapByFormat(byte szData[], String szFormat) {
        return swapRangeByFormat(szData, 0, szData.length, szFormat);
    }

    /**
     * Swap a range of bytes according to a formatting string.
     * A formatting string is a list of the type identifiers for the data elements
     * contained in the data, starting at the given offset.  Valid identifiers are:
     * "B"=byte; "W"=word (2 bytes); "D"=4 bytes; and "F"=8 bytes.  A number that does
     * not start with 0 may follow an identifier and gives the total count of that
     * element.  Bytes are skipped, the bytes of the other elements are reversed.<br>
     * Examples: "BW" one byte and one word<br>
     * "WWWWW" 5 words<br>
     * "W5" 5 words<br>
     * "W4W" four words, one word (=5 words)
     *
     * @param szData   pointer to the data to be swapped
     * @param offset  start offset in data array
     * @param size     size of the data range to swap
     * @param szFormat formatting string for the data range
     * @return true if successful, false if the format is invalid or needs more than size bytes
     */
    public static boolean swapRangeByFormat(byte szData[], int offset, int size, String
        szFormat) {
        // Parsing first gives both the expanded element list and the total byte count. This
        // rejects a malformed format before any byte is touched.
        FormatStringParser fp = new FormatStringParser();
        fp.setFormat(szFormat);
        if (!fp.parse()) return false;

        // A format that covers more bytes than the range is refused up front, so no element can
        // read past offset + size. A shorter format leaves the trailing bytes unchanged.
        if (size < fp.getSize()) return false;

        // The parsed form has one character per element. For example, "W2B" becomes "WWB" and
        // covers 5 bytes.
        char[] szParsed = fp.getParsed().toCharArray();

        int p = offset;
        for (int i = 0; i < szParsed.length; ++i) {
            // Skip over byte types
            int width = 0;
            switch (szParsed[i]) {
                case BYTE_CODE: width = BYTE_WIDTH; break;
                case WORD_CODE: width = WORD_WIDTH; break;
                case DOUBLE_CODE: width = DOUBLE_WIDTH; break;
                case FLOAT_CODE: width = FLOAT_WIDTH; break;
                default: return false;
            }
            // Single bytes have no order to reverse; only the position advances.
            if (width == BYTE_WIDTH) {
                p++;
            } else {
                swapRange(szData, p, width);
                p += width;
            }
        }
        return true;
    }

    /**
     * This class is used to parse the formatting strings used to determine how to
     * perform byte swaps.
     */
    public static class FormatStringParser
    {
        /**
         * Checks if something is a number
         *
         * @param c character to check
         * @return true if it is a number
         */
        private boolean isDigit(char c) {
            return DIGITS.indexOf(c) >= 0;
        }

        private String format = null;
        private String parsed = null;
        private int size = 0;

        private static final String DIGITS = "0123456789";

        /**
         * Sets the format to parse and clears the previous results
         *
         * @param f the format
         */
        public void setFormat(String f) {
            format = f;
            parsed = null;
            size = 0;
        }

        /**
         * Retrieves the format specified earlier
         *
         * @return the format
         */
        public String getFormat() {
            return format;
        }

        /**
         * Retrieves the parsed format, with every element written out once
         *
         * @return the parsed format
         */
        public String getParsed() {
            return parsed;
        }

        /**
         * Retrieves the size in bytes described by the format
         *
         * @return the size
         */
        public int getSize() {
            return size;
        }

        /**
         * Parses the previously set format
         *
         * @return true if successful
         */
        public boolean parse() {
            // Builds the expanded element list and the total size in one pass. For "B2W3" that
            // gives parsed "BBWWW" and size 2 + 6 = 8. A null format throws here because of the
            // length() call.
            int length = format.length();

            StringBuilder dest = new StringBuilder();

            char lastCode = 0;
            size = 0;

            for (int i = 0; i < length; ++i)
            {
                char c = format.charAt(i);
                switch (c) {
                    case BYTE_CODE: size += 1; break;
                    case WORD_CODE: size += 2; break;
                    case DOUBLE_CODE: size += 4; break;
                    case FLOAT_CODE: size += 8; break;
                    default:
                        if (isDigit(c)) {
                            // A count must follow an identifier. A leading digit is rejected, and
                            // so is a count right after another count, because lastCode is reset
                            // to 0 after each count.
                            if (0 == lastCode) return false;
                            // A count may not start with 0. This rules out "W0" and "W05"; inner
                            // zeros as in "W10" are allowed.
                            if ('0' == c) return false;

                            int start = i;
                            int end = i + 1;
                            // Consumes the whole digit run, so "W12" means twelve words, not a one
                            // followed by a two.
                            for (;(end < length) && isDigit(format.charAt(end));
                                ++end);
                            int cnt = 0;
                            if (start == (end-1))
                                cnt = DIGITS.indexOf(c);
                            else
                                cnt = Integer.parseInt(format.substring(start, end));

                            // the identifier before the number was already counted once
                            --cnt;

                            switch (lastCode) {
                                case BYTE_CODE: size += cnt * BYTE_WIDTH; break;
                                case WORD_CODE: size += cnt * WORD_WIDTH; break;
                                case DOUBLE_CODE: size += cnt * DOUBLE_WIDTH; break;
                                case FLOAT_CODE: size += cnt * FLOAT_WIDTH; break;
                            }

                            // Skips the rest of the digit run. The loop's ++i then moves past the
                            // last digit.
                            i += (end-start-1);
                            while (cnt-- > 0) dest.append(lastCode);

                            // Setting c to 0 keeps the digits out of the parsed output and marks
                            // lastCode as "no identifier", so a second count is rejected.
                            c = 0;
                        } else {
                            // Any character other than B, W, D, F or a digit invalidates the whole
                            // format, including lowercase identifiers and spaces.
                            size = 0;
                            return false;
                        }

                        break;
                }
                if (c != 0) dest.append(c);
                lastCode = c;
            }

            parsed = dest.toString();
            return true;
        }
    }
}
