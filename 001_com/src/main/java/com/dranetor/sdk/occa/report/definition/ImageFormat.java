package com.dranetor.sdk.occa.report.definition;

/**
*
* Valid image formats
*
*/
public final class ImageFormat {
	/**
	 * The image is the INVALID type.
	 */
	static public final int _INVALID = 0;
	/**
	 * The image is the BMP type.
	 */
	static public final int _BITMAP = 1;
	/**
	 * The image is the EMF type.
	 */
	static public final int _EMF = 2;


	/**
	 * The image is a BITMAP type.
	 */
	static public final ImageFormat bitmap = new ImageFormat(_BITMAP);
	/**
	 * The image is a EMF type.
	 */
	static public final ImageFormat emf = new ImageFormat(_EMF);

	/**
	 * Stays _INVALID only if a constructor argument is invalid; both shared instances use valid
	 * codes.
	 */
	private int code = _INVALID;

	// Private Constructor will prevent the instantiation of this class directly
	private ImageFormat(int value) {
		code = value;
	}

	/**
	 * returns valid <i>ImageFormat</i> given an integer
	 * 
	 * @param value
	 */
	static public final ImageFormat from_int(int value) {
		// _INVALID and every other code throw, so callers never get an instance for them.
		switch (value) {
		case _BITMAP:
			return bitmap;
		case _EMF:
			return emf;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * returns valid <i>ImageFormat</i> given a string
	 * 
	 * @param value
	 */
	static public final ImageFormat from_string(String value) {
		// Matching is exact and case-sensitive; a null value throws NullPointerException, and any
		// other string throws IndexOutOfBoundsException.
		if (value.equals("BITMAP"))
			return bitmap;
		else if (value.equals("EMF"))
			return emf;
		else
			throw new IndexOutOfBoundsException();
	}

	/**
	 * Returns the string form of the ImageFormat
	 */
	@Override
	public String toString() {
		// The returned strings are the same ones from_string accepts, so the two round-trip.
		switch (code) {
		case _BITMAP:
			return "BITMAP";
		case _EMF:
			return "EMF";
		default:
			// Not reached through the shared instances, which always carry a valid code.
			return null;
		}
	}

	/**
	 * Returns the integer form of the ImageFormat
	 * 
	 */
	public int value() {
		return code;
	}
}
