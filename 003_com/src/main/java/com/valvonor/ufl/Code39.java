package com.valvonor.ufl;

/**
 * Code 39 barcode text: each character of the 43-character Code 39 set stands for itself, between
 * the start and stop asterisks that Code39Base adds.
 */
public class Code39 extends Code39Base {

    static final String ALLOWED_CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";

    public Code39() {
        super();
    }

    protected String translateChar(char theChar) throws InvalidBarcodeDataException {
        if (ALLOWED_CHARACTERS.indexOf(theChar) < 0) {
            throw new InvalidBarcodeDataException(theChar, ALLOWED_CHARACTERS);
        }
        return String.valueOf(theChar);
    }

    public String getIdentifier() {
        return "code39";
    }
}
