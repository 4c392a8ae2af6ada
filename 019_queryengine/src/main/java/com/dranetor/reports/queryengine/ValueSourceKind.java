/*
 * Defines the five operand kinds as fixed instances with integer codes, and maps a code back to
 * its instance.
 */
package com.dranetor.reports.queryengine;

/**
 * Kind of operand held on one side of a {@link ConditionNode}.
 */
public final class ValueSourceKind
{
	/**
	 * NONE has code 0, which ConditionNode reports for an empty side. ConditionNode's own
	 * getFilter and getCriteria never return OTHER, but simplifyNode accepts OTHER as a resolved
	 * side.
	 */
	public static final int NONE_CODE = 0;
	public static final int NODE_CODE = 1;
	public static final int FIELD_CODE = 2;
	public static final int VALUE_CODE = 3;
	public static final int OTHER_CODE = 4;

	public static final ValueSourceKind NONE = new ValueSourceKind(NONE_CODE);
	public static final ValueSourceKind NODE = new ValueSourceKind(NODE_CODE);
	public static final ValueSourceKind FIELD = new ValueSourceKind(FIELD_CODE);
	public static final ValueSourceKind VALUE = new ValueSourceKind(VALUE_CODE);
	public static final ValueSourceKind OTHER = new ValueSourceKind(OTHER_CODE);

	private int code = 0;

	/**
	 * The constructor is private, so the five constants are the only instances and comparison with
	 * == is valid.
	 */
	private ValueSourceKind(int code)
	{
		this.code = code;
	}

	/**
	 * Codes outside 0 to 4 throw IndexOutOfBoundsException.
	 */
	public static final ValueSourceKind fromCode(int code) throws IndexOutOfBoundsException
	{
		switch( code )
		{
			case 0:
				return NONE;
			case 1:
				return NODE;
			case 2:
				return FIELD;
			case 3:
				return VALUE;
			case 4:
				return OTHER;
			default:
				throw new IndexOutOfBoundsException();
		}

	}

	public int getCode()
	{
		return this.code;
	}
}
