package com.jalrolor.reports.common.png;

/**
 * Writes a PNG tEXt chunk to the .png output stream, holding the image's
 * text under the "TDG_INFO" keyword.
 */
class TextChunk extends PNGChunk {

    /**
     * The keyword that identifies the tEXt chunk with.
     */
    private final static String KEYWORD = "TDG_INFO";

    /**
     * Return the length of the tEXt chunk-- that is, the length of the
     * "TDG_INFO" keyword, PLUS one for the null separator, PLUS the length of
     * the text.
     *
     * @see PNGChunk#getDataLength
     */
    int getDataLength() {
        String text = getInfo().getText();

        // Example: keyword 8 + separator 1 + text "Sales" 5 = 14 bytes.
        int textLength = KEYWORD.length() + 1;
        if (text != null) {
            // The char count equals the byte count, since stringToBytes turns each char into
            // exactly one byte.
            textLength += text.length();
        }
        return textLength;
    }

    /**
     * @see PNGChunk#getType()
     */
    String getType() {
        return "tEXt";
    }

    /**
     * Each tEXt chunk contains a keyword and a text string, in the format:
     * keyword, a null separator byte, then the text string bytes.
     *
     * @see PNGChunk#getData
     */
    byte[] getData() {

        String text = getInfo().getText();
        if (text == null) {
            // With null text the data is the keyword and separator only, which matches
            // getDataLength.
            text = "";
        }

        // Characters above 0xFF lose their high byte here.
        byte[] key = stringToBytes(KEYWORD);
        int keyLen = key.length;

        byte[] text2 = stringToBytes(text);
        int len = text2.length;

        // create the data array and populate it
        // the extra position is for the tEXt delimitor which
        // is a null byte (0)
        byte[] data = new byte[keyLen + len + 1];

        // copy the prefix TDG_INFO keyword into the array
        System.arraycopy(key, 0, data, 0, keyLen);

        // add the delimitor
        data[keyLen] = (byte) 0;

        // finally, copy the image's text into the array proper
        System.arraycopy(text2, 0, data, keyLen + 1, len);

        return data;
    }

    /**
     * @see PNGChunk#isCritical()
     */
    boolean isCritical() {
        // a tEXt chunk is ancillary, so always return false
        return false;
    }
}
