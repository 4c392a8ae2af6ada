/*
 * Maps one input character to its Code 39 text, either itself or a two-character pair, and throws
 * InvalidBarcodeDataException above 127. The branches run in ascending code order, and each
 * upper-bound test relies on the earlier returns.
 */
package com.valvonor.ufl;

/**
 * Full ASCII Code 39 barcode text: characters 0 to 127 that the Code 39 set lacks are written as
 * a pair of a shift character ($, %, / or +) and a letter.
 */
public class Code39Ascii extends Code39Base {

    static final String ALLOWED_CHARACTERS = "ASCII 0-127";

    public Code39Ascii() {
        super();
    }

    protected String translateChar(char theChar) throws InvalidBarcodeDataException {
        if (theChar > 127) {
            throw new InvalidBarcodeDataException(theChar, ALLOWED_CHARACTERS);
        }
        if ((theChar >= '0' && theChar <= '9') || (theChar >= 'A' && theChar <= 'Z')
                || theChar == ' ' || theChar == '-' || theChar == '.') {
            return String.valueOf(theChar);
        }
        // Checked before the $ range, where 0 would give '@'.
        if (theChar == 0) {
            return "%U";
        }
        if (theChar <= 26) {
            return "$" + (char) ('A' + theChar - 1);
        }
        if (theChar <= 31) {
            return "%" + (char) ('A' + theChar - 27);
        }
        // Codes 33 to 44: '!' gives /A and ',' gives /L.
        if (theChar <= ',') {
            return "/" + (char) ('A' + theChar - '!');
        }
        if (theChar == '/') {
            return "/O";
        }
        if (theChar == ':') {
            return "/Z";
        }
        // Digits, '/' and ':' also pass this test but have already returned above; ';' gives %F
        // and '?' gives %J.
        if (theChar <= '?') {
            return "%" + (char) ('F' + theChar - ';');
        }
        if (theChar == '@') {
            return "%V";
        }
        if (theChar <= '_') {
            return "%" + (char) ('K' + theChar - '[');
        }
        if (theChar == '`') {
            return "%W";
        }
        if (theChar <= 'z') {
            return "+" + (char) ('A' + theChar - 'a');
        }
        // Only codes 123 to 127 reach this line: '{' gives %P and 127 gives %T.
        return "%" + (char) ('P' + theChar - '{');
    }

    public String getIdentifier() {
        return "code39ascii";
    }
}
