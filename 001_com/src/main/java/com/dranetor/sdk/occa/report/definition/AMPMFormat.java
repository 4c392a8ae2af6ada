/*
 * Type-safe enumeration with exactly two shared instances, before and after, each wrapping an int
 * code. from_int and from_string map a code or the name "Before"/"After" back to those same
 * instances, so == comparison works, and toString gives the name back.
 */
package com.dranetor.sdk.occa.report.definition;

public final class AMPMFormat {
	public static final int _before = 0;
	public static final int _after = 1;
	public static final AMPMFormat before = new AMPMFormat(_before);
	public static final AMPMFormat after = new AMPMFormat(_after);
	
	private AMPMFormat(int a____its_value) {
		__value = a____its_value;
	}
	
	public static final AMPMFormat from_int(int a____its_value)
	{
		switch (a____its_value) {
		case _before: return before;
		case _after: return after;
		default: throw new IndexOutOfBoundsException();
		}
	}
	
	public static final AMPMFormat from_string(String a____its_name)
	{
		if (a____its_name.equals("Before")) return before;
		if (a____its_name.equals("After")) return after;
		throw new IndexOutOfBoundsException();
	}
	
	public String toString() {
		switch (__value) {
			case _before: return "Before";
			case _after: return "After";
			default: return null;
		}
	}
	
	public int value() {
		return __value;
	}
	
	private int __value = _after;
}
