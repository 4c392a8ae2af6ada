/*
 * Defines the node kinds of a range tree as shared instances with integer codes, and the codes are
 * what archives store. fromCode maps a stored code back to the shared instance, which lets callers
 * compare kinds with ==.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class RangeNodeType
{
	public static final int AND_CODE = 1;
	public static final int OR_CODE = 2;
	public static final int NOT_CODE = 3;
	public static final int CASE_CODE = 4;
	public static final RangeNodeType AND = new RangeNodeType(1);
	public static final RangeNodeType OR = new RangeNodeType(2);
	public static final RangeNodeType NOT = new RangeNodeType(3);
	public static final RangeNodeType CASE = new RangeNodeType(4);
	/**
	 * A node the database driver marks invalid. It has no persisted code (0 is the unset code), so
	 * fromCode never yields it.
	 */
	public static final int INVALID_CODE = 0;
	public static final RangeNodeType INVALID = new RangeNodeType(INVALID_CODE);

	private int code = 0;


	private RangeNodeType(int value) {
		code = value;
	}


	/**
	 * An unknown code asserts and returns a new instance that is not == to any constant, so code
	 * switches on it reach their default branch.
	 */
	public static final RangeNodeType fromCode(int code) {
		switch (code) {
			case AND_CODE:
				return AND;
			case OR_CODE:
				return OR;
			case NOT_CODE:
				return NOT;
			case CASE_CODE:
				return CASE;
			default:
				CrystalAssert.assertTrue(false);
				return new RangeNodeType(code);
		}
	}

	public int getCode() {
		return code;
	}
}
