/*
 * Signals a character that a barcode function cannot encode and reports it along with the allowed
 * set.
 */
package com.valvonor.ufl;

public class InvalidBarcodeDataException extends Exception {

	private static final long serialVersionUID = 1L;

	private char barcodeData;
	private String allowedCharacters;
	
	public InvalidBarcodeDataException(char theBadChar, String theAllowedCharacters) {
		barcodeData = theBadChar;
		allowedCharacters = theAllowedCharacters;
	}
	
	/**
	 * For '#' and "AB" this gives "Invalid Barcode Data (#) Allowed Characters are: AB".
	 */
	public String getMessage() {
		return "Invalid Barcode Data (" + barcodeData + ") Allowed Characters are: " + allowedCharacters;
	}
}
