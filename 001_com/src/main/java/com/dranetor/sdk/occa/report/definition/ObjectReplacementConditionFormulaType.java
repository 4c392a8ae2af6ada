/*
 * Defines the two kinds of replacement condition formula as fixed singletons and maps between each
 * one's int code and its XML name. The constructor is private, so leftPosition and width are the
 * only instances.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

/** This class describes the types of condition formulas relevant to
 *  a condition formula field.
 */
public class ObjectReplacementConditionFormulaType
extends ConditionFormulaType
{
	public final static int _leftPosition = 0x0000;
	public final static int _width = 0x0001;

	public static final ObjectReplacementConditionFormulaType leftPosition = new ObjectReplacementConditionFormulaType(
	    _leftPosition );
	public static final ObjectReplacementConditionFormulaType width = new ObjectReplacementConditionFormulaType( _width );

	/**
	 * The field initializer on code runs before this body, so the code assigned here is the one
	 * that is kept.
	 */
	private ObjectReplacementConditionFormulaType( int in_code )
	{
		code = in_code;
	}

	public final static ObjectReplacementConditionFormulaType from_int(int value)
	{
		switch ( value )
		{
			case _leftPosition:
				return leftPosition;

			case _width:
				return width;

			default:
				// Any code other than 0 or 1 has no matching kind.
				throw new IndexOutOfBoundsException();
		}
	}

	public final static ObjectReplacementConditionFormulaType from_string(java.lang.String value)
	{
		// Matching is exact and case-sensitive, and a null value throws NullPointerException.
		if ( value.equals( "LeftPosition" ) )
			return leftPosition;
		if ( value.equals( "Width" ) )
			return width;

		throw new IllegalArgumentException();
	}

	public String toString()
	{
		switch ( code )
		{
			case _leftPosition:
				return "LeftPosition";

			case _width:
				return "Width";

			default:
				// Reached only for a code outside the two constants.
				return null;
		}
	}
	public int value()
	{
		return code;
	}

	private int code = 0;

}
