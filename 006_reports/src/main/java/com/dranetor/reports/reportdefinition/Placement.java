/*
 * Maps the codes 0 to 3 to four shared Placement instances, so known placements can be compared
 * with ==.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Type-safe enumeration of the placement codes.
 */
public final class Placement
{
	public static final int FIRST_CODE = 0;
	public static final int SECOND_CODE = 1;
	public static final int THIRD_CODE = 2;
	public static final int FOURTH_CODE = 3;
	public static final Placement FIRST = new Placement(FIRST_CODE);
	public static final Placement SECOND = new Placement(SECOND_CODE);
	public static final Placement THIRD = new Placement(THIRD_CODE);
	public static final Placement FOURTH = new Placement(FOURTH_CODE);

	private Placement(int code)
	{
		this.code = code;
	}

	/**
	 * Returns the enum for the given code.
	 */
	public static final Placement fromCode(int code)
	{
		switch (code)
		{
			case FIRST_CODE :
			{
				return FIRST;
			}
			case SECOND_CODE :
			{
				return SECOND;
			}
			case THIRD_CODE :
			{
				return THIRD;
			}
			case FOURTH_CODE :
			{
				return FOURTH;
			}
			default :
			{
				
				// Any other code trips the assertion, then returns a fresh instance holding that
				// code, made anew on each call and never == to a constant.
				Assertions.check(false);
				return new Placement(code);
			}
		}
	}

	/**
	 * Code accessor.
	 */
	public int getCode()
	{
		return code;
	}

	/**
	 * The initial value is always overwritten by the private constructor.
	 */
	private int code = FIRST_CODE;

}
