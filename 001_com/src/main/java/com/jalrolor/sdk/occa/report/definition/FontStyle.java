/*
 * Closed set of five font styles, each with an int code from 0 to 4 and a name. Instances exist
 * only as the five constants, so callers such as Font compare them by identity. from_int and
 * from_string look a style up by code or by name. toString returns the name from_string accepts,
 * so the two round-trip.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class FontStyle
{
    public static final int _normal = 0;
    public static final int _bold = 1;
    public static final int _italic = 2;
    public static final int _boldItalic = 3;
    public static final int _unknown = 4;

    private int index = 0;

    private FontStyle(int index) {
        this.index = index;
    }
    
    public final static FontStyle Normal = new FontStyle(0);
    public final static FontStyle Bold   = new FontStyle(1);
    public final static FontStyle Italic = new FontStyle(2);
    public final static FontStyle BoldItalic = new FontStyle(3);
    public final static FontStyle Unknown = new FontStyle(4);

	private static final String normalName     = "Normal";
	private static final String boldName       = "Bold";
	private static final String italicName     = "Italic";
	private static final String boldItalicName = "BoldItalic";
	private static final String unknownName    = "Unknown";


    public int value() {
        return index;
    }

    /**
     * Codes 0 to 4 map to the constants in declaration order; any other code throws
     * IndexOutOfBoundsException.
     */
    public static FontStyle from_int(int i) {
        FontStyle result = null;
        boolean construct = true;
        switch( i ) {
            case _normal :
                result = Normal;
                break;
            case _bold :
                result = Bold;
                break;
            case _italic :
                result = Italic;
                break;
            case _boldItalic :
                result = BoldItalic;
                break;
            case _unknown :
                result = Unknown;
                break;
            default :
                construct = false;
        }
        if (!construct)
            throw new IndexOutOfBoundsException();
            
        return result;
    }
    
    /**
     * Switches on the first character to pick candidate names, then requires an exact,
     * case-sensitive match. "BoldItalic" passes the second test in the 'B' case, while "bold"
     * already fails at the first character. Any mismatch throws IndexOutOfBoundsException, and
     * null throws NullPointerException.
     */
    public static FontStyle from_string(String s) {
        FontStyle result = null;
        boolean construct = true;
        switch ( s.charAt(0) ) {
			case 'N' :
				if (s.equals(normalName)) {
					result = Normal;
				} else {
				   construct = false;
				}
				break;
			case 'B' :
				if (s.equals(boldName)) {
					result = Bold;
				} else if (s.equals(boldItalicName)) {
					result = BoldItalic;
				} else {
				   construct = false;
				}
				break;
			case 'I' :
				if (s.equals(italicName)) {
					result = Italic;
				} else {
				   construct = false;
				}
				break;
			case 'U' :
				if (s.equals(unknownName)) {
					result = Unknown;
				} else {
				   construct = false;
				}
				break;
			default :
				construct = false;
        }
        
		if (!construct) {
			throw new IndexOutOfBoundsException();
		}
            
        return result;
    }

    /**
     * Returns the same name from_string accepts for each of the five codes.
     */
    public String toString() {
        String result = null;
        switch (index) {
            case _normal :
                result = normalName;
                break;
            case _bold :
                result = boldName;
                break;
            case _italic :
                result = italicName;
                break;
            case _boldItalic :
                result = boldItalicName;
                break;
            case _unknown :
                result = unknownName;
                break;
        }
        return result;
    }
}
