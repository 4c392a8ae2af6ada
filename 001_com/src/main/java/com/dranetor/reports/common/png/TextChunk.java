package com.dranetor.reports.common.png;

/**
 * <code>tEXt</code> PNG chunk concrete class. The chunk contains:
 * <ul>
 * <li>the keyword "TDG_INFO"</li>
 * <li>a null separator</li>
 * <li>the text String of the PNGInfo object, if any</li>
 * </ul>
 */
class TextChunk extends PNGChunk {

    private static final String KEYWORD = ("TDG_INFO");

    TextChunk() {}

    @Override
    int dataLength() {
        String textToUse = getInfo().getText();
        // Counts characters while buildData counts bytes. The two agree only because asciiBytes
        // gives one byte per char; write rejects the chunk if they ever differ.
        int len = KEYWORD.length() + 1; // length of keyword;null character
        if (textToUse != null) {
            len += textToUse.length();
        }
        return len;
    }

    @Override
    String chunkType() {
        return "tEXt";
    }

    @Override
    byte[] buildData() {
        String textToUse = getInfo().getText();
        if (textToUse == null) {
            textToUse = "";
        }

        byte[] textBytes1 = asciiBytes(KEYWORD);
        int textLen1 = textBytes1.length;
        byte[] textBytes2 = asciiBytes(textToUse);
        int textLen2 = textBytes2.length;

        // Keyword, one zero separator byte, then the text, with no zero at the end. An empty text
        // leaves 9 bytes.
        byte[] result = new byte[textLen1 + textLen2 + 1]; // 1 = null

        System.arraycopy(textBytes1, 0, result, 0, textLen1);
        // add the null character
        result[textLen1] = 0;
        System.arraycopy(textBytes2, 0, result, textLen1 + 1, textLen2);

        return result;
    }

    @Override
    boolean isCritical() {
        return false;
    }

}
