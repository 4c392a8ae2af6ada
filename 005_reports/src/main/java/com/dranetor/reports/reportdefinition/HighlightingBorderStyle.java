/*
 * Closed set of highlighting border styles. Each style is a shared instance that wraps one
 * consecutive integer code from 0 to 8. The only constructor is private, so the nine public
 * constants are the only instances and can be compared by identity. fromCode turns a stored code
 * back into its constant, isValidCode tests a code without throwing, and toString gives each style
 * a fixed display name.
 */
package com.dranetor.reports.reportdefinition;

final class HighlightingBorderStyle
{
    /**
     * Each code is the previous one plus one, giving DEFAULT 0 through SINGLE_BOX_DOUBLE_UNDERLINE
     * 8; inserting or reordering a line here shifts every later code and so changes what stored
     * codes mean.
     */
    public final static int DEFAULT_CODE = 0;
    public final static int NONE_CODE = DEFAULT_CODE + 1;
    public final static int SINGLE_BOX_CODE = NONE_CODE + 1;
    public final static int DOUBLE_BOX_CODE = SINGLE_BOX_CODE + 1;
    public final static int SINGLE_UNDERLINE_CODE = DOUBLE_BOX_CODE + 1;
    public final static int DOUBLE_UNDERLINE_CODE = SINGLE_UNDERLINE_CODE + 1;
    public final static int SINGLE_OVERLINE_CODE = DOUBLE_UNDERLINE_CODE + 1;
    public final static int DOUBLE_OVERLINE_CODE = SINGLE_OVERLINE_CODE + 1;
    public final static int SINGLE_BOX_DOUBLE_UNDERLINE_CODE = DOUBLE_OVERLINE_CODE + 1;

    /**
     * Each constant is built once from its matching code; fromCode and toString depend on this
     * one-to-one pairing.
     */
    public final static HighlightingBorderStyle DEFAULT = new HighlightingBorderStyle(DEFAULT_CODE);
    public final static HighlightingBorderStyle NONE = new HighlightingBorderStyle(NONE_CODE);
    public final static HighlightingBorderStyle SINGLE_BOX = new HighlightingBorderStyle(SINGLE_BOX_CODE);
    public final static HighlightingBorderStyle DOUBLE_BOX = new HighlightingBorderStyle(DOUBLE_BOX_CODE);
    public final static HighlightingBorderStyle SINGLE_UNDERLINE = new HighlightingBorderStyle(SINGLE_UNDERLINE_CODE);
    public final static HighlightingBorderStyle DOUBLE_UNDERLINE = new HighlightingBorderStyle(DOUBLE_UNDERLINE_CODE);
    public final static HighlightingBorderStyle SINGLE_OVERLINE = new HighlightingBorderStyle(SINGLE_OVERLINE_CODE);
    public final static HighlightingBorderStyle DOUBLE_OVERLINE = new HighlightingBorderStyle(DOUBLE_OVERLINE_CODE);

    public final static HighlightingBorderStyle SINGLE_BOX_DOUBLE_UNDERLINE = new HighlightingBorderStyle(SINGLE_BOX_DOUBLE_UNDERLINE_CODE);

    private final int code;

    /**
     * Private so that no instance exists besides the nine constants.
     */
    private HighlightingBorderStyle(int code) {
		this.code = code;
    }

    /**
     * Returns the existing constant for a code, so fromCode(2) == SINGLE_BOX holds. Any code
     * outside 0..8, such as 9 or -1, throws IndexOutOfBoundsException; callers reading untrusted
     * codes can test them with isValidCode first.
     */
    public static HighlightingBorderStyle fromCode(int code) {
		HighlightingBorderStyle result;
		switch (code) {
        	case DEFAULT_CODE:
		            result = DEFAULT;
		            break;
            case NONE_CODE:
		            result = NONE;
		            break;
            case SINGLE_BOX_CODE:
			        	result = SINGLE_BOX;
		            break;
        	case DOUBLE_BOX_CODE:
			        	result = DOUBLE_BOX;
		            break;
            case SINGLE_UNDERLINE_CODE:
			        	result = SINGLE_UNDERLINE;
		            break;
            case DOUBLE_UNDERLINE_CODE:
			        	result = DOUBLE_UNDERLINE;
		            break;
            case SINGLE_OVERLINE_CODE:
			        	result = SINGLE_OVERLINE;
		            break;
            case DOUBLE_OVERLINE_CODE:
			        	result = DOUBLE_OVERLINE;
		            break;
            case SINGLE_BOX_DOUBLE_UNDERLINE_CODE:
			        	result = SINGLE_BOX_DOUBLE_UNDERLINE;
		            break;
	        default: 
				throw new IndexOutOfBoundsException();
		}
		return result;
    }

    /**
     * True exactly for the codes fromCode accepts, 0 through 8, so it can guard fromCode without
     * catching its exception.
     */
    public static boolean isValidCode(int code) {
    	boolean result;
		switch (code) {
			case DEFAULT_CODE:
			case NONE_CODE:
	   		case SINGLE_BOX_CODE:
			case DOUBLE_BOX_CODE:
			case SINGLE_UNDERLINE_CODE:
			case DOUBLE_UNDERLINE_CODE:
			case SINGLE_OVERLINE_CODE:
			case DOUBLE_OVERLINE_CODE:
			case SINGLE_BOX_DOUBLE_UNDERLINE_CODE:
		    	result = true;
		    break;
	    	default: 
		    	result = false;
		    	break;
		}
		return result;
    }

    public int getCode() {
    	return code;
    }

	/**
	 * Maps each code to a fixed name, for example 8 to "singleBoxWithDoubleUnderline"; the default
	 * branch raises an assertion failure and returns "", and since every instance carries a code
	 * from 0 to 8 it is not reached by the constants.
	 */
	public String toString() {
		String result;
		switch (code)  {
		    case DEFAULT_CODE:
			        result = "defaultBorderStyle";
		            break;
		    case NONE_CODE:
			        result = "none";
		            break;
		    case SINGLE_BOX_CODE:
		    	    result = "singleBox";
		            break;
		    case DOUBLE_BOX_CODE:
		    	    result = "doubleBox";
		            break;
		    case SINGLE_UNDERLINE_CODE:
		    	    result = "singleUnderline";
		            break;
		    case DOUBLE_UNDERLINE_CODE:
		    	    result = "doubleUnderline";
		            break;
		    case SINGLE_OVERLINE_CODE:
		    	    result = "singleOverline";
		            break;
		    case DOUBLE_OVERLINE_CODE:
		    	    result = "doubleOverline";
		            break;
		    case SINGLE_BOX_DOUBLE_UNDERLINE_CODE:
		    	    result = "singleBoxWithDoubleUnderline";
		            break;
		    default:
		    	    com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(false, "Unexpected HighlightingBorderStyle");
		            result = "";
			        break;
		}
		return result;
	}
}
