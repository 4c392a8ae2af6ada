/*
 * Fixed set of eight comparison conditions with codes 0 to 7, each held in one shared instance so
 * callers can compare with ==. fromCode turns a stored code back into its instance, isValidCode
 * lets a caller test a code first without triggering an assertion, and toString gives the
 * constant's name.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class HighlightingRangeCondition {
	public final static int equalToCode = 0;
	public final static int notEqualToCode = 1;
	public final static int lessThanCode = 2;
	public final static int lessThanOrEqualToCode = 3;
	public final static int greaterThanCode = 4;
	public final static int greaterThanOrEqualToCode = 5;
	public final static int betweenCode = 6;
	public final static int notBetweenCode = 7;

	public final static HighlightingRangeCondition equalTo = new HighlightingRangeCondition(equalToCode);
	public final static HighlightingRangeCondition notEqualTo = new HighlightingRangeCondition(notEqualToCode);
	public final static HighlightingRangeCondition lessThan = new HighlightingRangeCondition(lessThanCode);
	public final static HighlightingRangeCondition lessThanOrEqualTo = new HighlightingRangeCondition(lessThanOrEqualToCode);
	public final static HighlightingRangeCondition greaterThan = new HighlightingRangeCondition(greaterThanCode);
	public final static HighlightingRangeCondition greaterThanOrEqualTo = new HighlightingRangeCondition(greaterThanOrEqualToCode);
	public final static HighlightingRangeCondition between = new HighlightingRangeCondition(betweenCode);
	public final static HighlightingRangeCondition notBetween = new HighlightingRangeCondition(notBetweenCode);
	
	private final int code;
	
	private HighlightingRangeCondition(int code) {
		this.code = code;
	}

	/**
	 * An unknown code raises a CrystalAssert failure and, if execution continues, returns a new
	 * instance that is == to none of the constants.
	 */
	public static HighlightingRangeCondition fromCode(int code)
	{
		switch (code) {
		case equalToCode:
			return equalTo;
		case betweenCode:
			return between;
		case greaterThanCode:
			return greaterThan;
		case greaterThanOrEqualToCode:
			return greaterThanOrEqualTo;
		case lessThanCode:
			return lessThan;
		case lessThanOrEqualToCode:
			return lessThanOrEqualTo;
		case notBetweenCode:
			return notBetween;
		case notEqualToCode:
			return notEqualTo;
		default:
			CrystalAssert.assertTrue(false);
			return new HighlightingRangeCondition(code);
		}
	}
	
	/**
	 * Accepts exactly the codes fromCode maps, so a true result means fromCode returns a shared
	 * instance.
	 */
	public static boolean isValidCode(int maybeCode) {
		switch (maybeCode) {
		case equalToCode:
		case betweenCode:
		case greaterThanCode:
		case greaterThanOrEqualToCode:
		case lessThanCode:
		case lessThanOrEqualToCode:
		case notBetweenCode:
		case notEqualToCode:
			return true;
		default:
			return false;
		}
	}
	
	public int getCode() { return code; }
	
	@Override
	public String toString() {
		switch (code) {
		case equalToCode:
			return "equalTo";
		case betweenCode:
			return "between";
		case greaterThanCode:
			return "greaterThan";
		case greaterThanOrEqualToCode:
			return "greaterThanOrEqualTo";
		case lessThanCode:
			return "lessThan";
		case lessThanOrEqualToCode:
			return "lessThanOrEqualTo";
		case notBetweenCode:
			return "notBetween";
		case notEqualToCode:
			return "notEqualTo";
		// Only an instance made by fromCode from an unknown code reaches this branch, and it
		// prints as an empty string.
		default:
			CrystalAssert.assertWithMessage(false, "Unexpected HighlightingRangeCondition");
			return "";
		}
	}
}
