/*
 * Defines the four node kinds of a criteria tree as fixed instances with integer codes, and maps a
 * code back to its instance.
 */
package com.dranetor.reports.queryengine;

/**
 * Node type of a {@link CriteriaNode}.
 */
public final class CriteriaOperator
{
	public static final int TYPE_AND_CODE = 1;
	public static final int TYPE_OR_CODE = 2;
	public static final int TYPE_NOT_CODE = 3;
	public static final int TYPE_FIELD_CODE = 4;

	public static final CriteriaOperator TYPE_AND = new CriteriaOperator(TYPE_AND_CODE);
	public static final CriteriaOperator TYPE_OR = new CriteriaOperator(TYPE_OR_CODE);
	public static final CriteriaOperator TYPE_NOT = new CriteriaOperator(TYPE_NOT_CODE);
	public static final CriteriaOperator TYPE_FIELD = new CriteriaOperator(TYPE_FIELD_CODE);

	private int code = 0;

	/**
	 * The constructor is private, so these four instances are the only ones and can be compared
	 * with ==, as AndCriteria does.
	 */
	private CriteriaOperator(int code)
	{
		this.code = code;
	}

	/**
	 * Codes outside 1 to 4 throw IndexOutOfBoundsException, which is what AndCriteria.load hits
	 * when an archive holds an unknown node type.
	 */
	public static final CriteriaOperator fromCode(int code) throws IndexOutOfBoundsException
	{
		switch( code )
		{
			case 1:
				return TYPE_AND;
			case 2:
				return TYPE_OR;
			case 3:
				return TYPE_NOT;
			case 4:
				return TYPE_FIELD;
			default:
				throw new IndexOutOfBoundsException();
		}

	}

	public int getCode()
	{
		return this.code;
	}
}
