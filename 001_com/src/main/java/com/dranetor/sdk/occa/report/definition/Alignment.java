/*
 * Type-safe enumeration of six alignment values, each a shared instance wrapping an int code from
 * 0 to 5. from_int and from_string return the shared instances, so == comparison works, and
 * toString returns the same name that from_string accepts, so a value can round-trip through text.
 */
package com.dranetor.sdk.occa.report.definition;

public final class Alignment {
	public static final int _useDefault = 0;
	public static final int _left = 1;
	public static final int _horizontalCenter = 2;
	public static final int _right = 3;
	public static final int _justified = 4;
	public static final int _decimal = 5;

	public static final Alignment useDefault = new Alignment(_useDefault);
	public static final Alignment left = new Alignment(_left);
	public static final Alignment horizontalCenter = new Alignment(_horizontalCenter);
	public static final Alignment right = new Alignment(_right);
	public static final Alignment justified = new Alignment(_justified);
	public static final Alignment decimal = new Alignment(_decimal);
	
	private Alignment(int a____its_value) {
		__value = a____its_value;
	}
	
	public static final Alignment from_int(int a____its_value)
	{
		switch (a____its_value) {
			case _useDefault: return useDefault;
			case _left: return left;
			case _horizontalCenter: return horizontalCenter;
			case _right: return right;
			case _justified: return justified;
			case _decimal: return decimal;
			default: throw new IndexOutOfBoundsException();
		}
	}
	
	/**
	 * Matching is case-sensitive, and the name for useDefault is "Default", not the field name. A
	 * null name throws NullPointerException from equals; an unknown name throws
	 * IndexOutOfBoundsException.
	 */
	public static final Alignment from_string(String a____its_name)
	{
		if (a____its_name.equals("Default")) return useDefault;
		if (a____its_name.equals("Left")) return left;
		if (a____its_name.equals("HorizontalCenter")) return horizontalCenter;
		if (a____its_name.equals("Right")) return right;
		if (a____its_name.equals("Justified")) return justified;
		if (a____its_name.equals("Decimal")) return decimal;
		throw new IndexOutOfBoundsException();
	}
	
	public String toString() {
		switch (__value) {
			case _useDefault: return "Default";
			case _left: return "Left";
			case _horizontalCenter: return "HorizontalCenter";
			case _right: return "Right";
			case _justified: return "Justified";
			case _decimal: return "Decimal";
			default: return null;
		}
	}
	
	public int value() {
		return __value;
	}
	
	/**
	 * The initializer runs before the constructor body, and the only constructor always assigns
	 * its argument, so this _left default is never visible.
	 */
	private int __value = _left;
}
