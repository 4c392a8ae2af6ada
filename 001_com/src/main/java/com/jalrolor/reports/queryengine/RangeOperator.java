/*
 * Defines the comparison operators a range leaf can hold, as shared instances with integer codes 1
 * to 14 that archives store. fromCode turns a stored code back into the shared instance, negate
 * maps each operator to its logical opposite, and isValueOperator splits the fourteen into two
 * groups of seven. RangeInfoNode compares these instances with ==, which only works for instances
 * from the constants or fromCode.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class RangeOperator
{
	public static final int EQUAL_CODE = 1;
	public static final int NOT_EQUAL_CODE = 2;
	public static final int LESS_CODE = 3;
	public static final int GREATER_EQUAL_CODE = 4;
	public static final int GREATER_CODE = 5;
	public static final int LESS_EQUAL_CODE = 6;
	public static final int IS_NULL_CODE = 7;
	public static final int IS_NOT_NULL_CODE = 8;
	public static final int LIKE_CODE = 9;
	public static final int NOT_LIKE_CODE = 10;
	public static final int IN_CODE = 11;
	public static final int NOT_IN_CODE = 12;
	/**
	 * Prefix match, as the database driver's start-with operators; the pair negates to each other.
	 */
	public static final int START_WITH_CODE = 13;
	public static final int NOT_START_WITH_CODE = 14;
	public static final RangeOperator EQUAL = new RangeOperator(1);
	public static final RangeOperator NOT_EQUAL = new RangeOperator(2);
	public static final RangeOperator LESS = new RangeOperator(3);
	public static final RangeOperator GREATER_EQUAL = new RangeOperator(4);
	public static final RangeOperator GREATER = new RangeOperator(5);
	public static final RangeOperator LESS_EQUAL = new RangeOperator(6);
	public static final RangeOperator IS_NULL = new RangeOperator(7);
	public static final RangeOperator IS_NOT_NULL = new RangeOperator(8);
	public static final RangeOperator LIKE = new RangeOperator(9);
	public static final RangeOperator NOT_LIKE = new RangeOperator(10);
	public static final RangeOperator IN = new RangeOperator(11);
	public static final RangeOperator NOT_IN = new RangeOperator(12);
	public static final RangeOperator START_WITH = new RangeOperator(13);
	public static final RangeOperator NOT_START_WITH = new RangeOperator(14);

	private int code = 0;


	private RangeOperator(int value) {
		code = value;
	}


	/**
	 * An unknown code asserts and yields a new instance that equals none of the constants.
	 */
	public static final RangeOperator fromCode(int code) {
		switch (code) {
			case EQUAL_CODE:
				return EQUAL;
			case NOT_EQUAL_CODE:
				return NOT_EQUAL;
			case LESS_CODE:
				return LESS;
			case GREATER_EQUAL_CODE:
				return GREATER_EQUAL;
			case GREATER_CODE:
				return GREATER;
			case LESS_EQUAL_CODE:
				return LESS_EQUAL;
			case IS_NULL_CODE:
				return IS_NULL;
			case IS_NOT_NULL_CODE:
				return IS_NOT_NULL;
			case LIKE_CODE:
				return LIKE;
			case NOT_LIKE_CODE:
				return NOT_LIKE;
			case IN_CODE:
				return IN;
			case NOT_IN_CODE:
				return NOT_IN;
			case START_WITH_CODE:
				return START_WITH;
			case NOT_START_WITH_CODE:
				return NOT_START_WITH;
			default:
				CrystalAssert.assertTrue(false);
				return new RangeOperator(code);
		}
	}

	public int getCode() {
		return code;
	}

	/**
	 * Returns true for the seven operators NOT_EQUAL, GREATER_EQUAL, LESS_EQUAL, IS_NOT_NULL,
	 * NOT_LIKE, NOT_IN and NOT_START_WITH, and false for the seven operators negate pairs them
	 * with; a code outside 1 to 14 asserts and returns false.
	 */
	public boolean isValueOperator() {
		switch (code) {
			case EQUAL_CODE:
			case LESS_CODE:
			case GREATER_CODE:
			case IS_NULL_CODE:
			case LIKE_CODE:
			case IN_CODE:
			case START_WITH_CODE:
				return false;
			case NOT_EQUAL_CODE:
			case GREATER_EQUAL_CODE:
			case LESS_EQUAL_CODE:
			case IS_NOT_NULL_CODE:
			case NOT_LIKE_CODE:
			case NOT_IN_CODE:
			case NOT_START_WITH_CODE:
				return true;
		}
		CrystalAssert.assertTrue(false);
		return false;
	}

	/**
	 * The pairs are symmetric, so op.negate().negate() returns op; LESS negates to GREATER_EQUAL
	 * rather than GREATER, and GREATER to LESS_EQUAL. A code outside 1 to 14 asserts and returns
	 * NOT_EQUAL.
	 */
	public RangeOperator negate() {
		switch (code) {
			case EQUAL_CODE:
				return NOT_EQUAL;
			case LESS_CODE:
				return GREATER_EQUAL;
			case GREATER_CODE:
				return LESS_EQUAL;
			case IS_NULL_CODE:
				return IS_NOT_NULL;
			case LIKE_CODE:
				return NOT_LIKE;
			case IN_CODE:
				return NOT_IN;
			case START_WITH_CODE:
				return NOT_START_WITH;
			case NOT_EQUAL_CODE:
				return EQUAL;
			case GREATER_EQUAL_CODE:
				return LESS;
			case LESS_EQUAL_CODE:
				return GREATER;
			case IS_NOT_NULL_CODE:
				return IS_NULL;
			case NOT_LIKE_CODE:
				return LIKE;
			case NOT_IN_CODE:
				return IN;
			case NOT_START_WITH_CODE:
				return START_WITH;
		}
		CrystalAssert.assertTrue(false);
		return RangeOperator.NOT_EQUAL;
	}
}
