/*
 * Defines a closed set of nine shared constants, each pairing an int code from 0 to 8 with a name
 * string, for the condition formulas of an object's format. The constructor is private and is
 * called only by the static fields, so from_int and from_string always return one of those same
 * instances and callers can compare them with ==. from_int with value(), and from_string with
 * toString, make two round trips: code to instance to code, and name to instance to name. The _xxx
 * int fields repeat each instance's code as compile-time constants.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public final class ObjectFormatConditionFormulaType extends ConditionFormulaType
{
    public static final int _enableSuppress = 0;
    public static final int _enableKeepTogether = 1;
    public static final int _enableCloseAtPageBreak = 2;
    public static final int _horizontalAlignment = 3;
    public static final int _enableCanGrow = 4;
    public static final int _toolTipText = 5;
    public static final int _rotation = 6;
    public static final int _hyperlink = 7;
	public static final int _cssClass = 8;
	public static final ObjectFormatConditionFormulaType enableSuppress = new ObjectFormatConditionFormulaType(0);
    public static final ObjectFormatConditionFormulaType enableKeepTogether = new ObjectFormatConditionFormulaType(1);
    public static final ObjectFormatConditionFormulaType enableCloseAtPageBreak = new ObjectFormatConditionFormulaType(2);
    public static final ObjectFormatConditionFormulaType horizontalAlignment = new ObjectFormatConditionFormulaType(3);
    public static final ObjectFormatConditionFormulaType enableCanGrow = new ObjectFormatConditionFormulaType(4);
    public static final ObjectFormatConditionFormulaType toolTipText = new ObjectFormatConditionFormulaType(5);
    public static final ObjectFormatConditionFormulaType rotation = new ObjectFormatConditionFormulaType(6);
    public static final ObjectFormatConditionFormulaType hyperlink = new ObjectFormatConditionFormulaType(7);
	public static final ObjectFormatConditionFormulaType cssClass = new ObjectFormatConditionFormulaType(8);

	/**
	 * Set once by the constructor; value() returns it and toString switches on it, so it is the
	 * only state an instance carries.
	 */
	private int code = 0;

    /**
     * Private, so no codes other than the nine assigned in the static fields can exist.
     */
    private ObjectFormatConditionFormulaType(final int code) {
        this.code = code;
    }

    public int value() {
        return this.code;
    }

    /**
     * Maps a code back to its shared instance, e.g. from_int(6) returns rotation, whose value() is
     * 6 and whose toString is "Rotation". Any code outside 0 to 8, such as -1 or 9, throws
     * IndexOutOfBoundsException instead of returning null.
     */
    public static final ObjectFormatConditionFormulaType from_int(final int n) {
        switch (n) {
            case 0: {
                return ObjectFormatConditionFormulaType.enableSuppress;
            }
            case 1: {
                return ObjectFormatConditionFormulaType.enableKeepTogether;
            }
            case 2: {
                return ObjectFormatConditionFormulaType.enableCloseAtPageBreak;
            }
            case 3: {
                return ObjectFormatConditionFormulaType.horizontalAlignment;
            }
            case 4: {
                return ObjectFormatConditionFormulaType.enableCanGrow;
            }
            case 5: {
                return ObjectFormatConditionFormulaType.toolTipText;
            }
            case 6: {
                return ObjectFormatConditionFormulaType.rotation;
            }
            case 7: {
                return ObjectFormatConditionFormulaType.hyperlink;
            }
            case 8: {
				return ObjectFormatConditionFormulaType.cssClass;
			}
			default: {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    /**
     * Matches the exact, case-sensitive names that toString produces, so from_string(c.toString())
     * == c holds for every constant. The order of the tests does not matter because the names are
     * distinct. "rotation" or any unknown name throws IllegalArgumentException, and a null s
     * throws NullPointerException from s.equals.
     */
    public static final ObjectFormatConditionFormulaType from_string(final String s) {
        if (s.equals("EnableSuppress")) {
            return ObjectFormatConditionFormulaType.enableSuppress;
        }
        if (s.equals("EnableKeepTogether")) {
            return ObjectFormatConditionFormulaType.enableKeepTogether;
        }
        if (s.equals("EnableCloseAtPageBreak")) {
            return ObjectFormatConditionFormulaType.enableCloseAtPageBreak;
        }
        if (s.equals("HorizontalAlignment")) {
            return ObjectFormatConditionFormulaType.horizontalAlignment;
        }
        if (s.equals("EnableCanGrow")) {
            return ObjectFormatConditionFormulaType.enableCanGrow;
        }
        if (s.equals("ToolTipText")) {
            return ObjectFormatConditionFormulaType.toolTipText;
        }
		if (s.equals("CssClass")) {
			return ObjectFormatConditionFormulaType.cssClass;
		}
        if (s.equals("Rotation")) {
            return ObjectFormatConditionFormulaType.rotation;
        }
        if (s.equals("Hyperlink")) {
            return ObjectFormatConditionFormulaType.hyperlink;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public String toString() {
        // These names must stay identical to the strings tested in from_string, or the name round
        // trip breaks.
        switch (this.code) {
            case 0: {
                return "EnableSuppress";
            }
            case 1: {
                return "EnableKeepTogether";
            }
            case 2: {
                return "EnableCloseAtPageBreak";
            }
            case 3: {
                return "HorizontalAlignment";
            }
            case 4: {
                return "EnableCanGrow";
            }
            case 5: {
                return "ToolTipText";
            }
            case 6: {
                return "Rotation";
            }
            case 7: {
                return "Hyperlink";
            }
			case 8: {
				return "CssClass";
			}
			default: {
                // Not reached by any instance of this class, because all nine codes are in 0 to 8.
                return null;
            }
        }
    }
}
