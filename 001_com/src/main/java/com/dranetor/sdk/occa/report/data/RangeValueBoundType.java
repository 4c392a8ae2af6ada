package com.dranetor.sdk.occa.report.data;

/** Defines how bounds of a range report object should be interpreted.  
 */
public final class RangeValueBoundType 
{
	//
	// Constants
	//
	/** No bound required. */
	public final static int _noBound = 0;
	/** Exclusive of the enclosing value. */
	public final static int _exclusive = 1;
	/** Inclusive of the enclosing value.*/
	public final static int _inclusive = 2;

	/** No bound is required. */
public final static RangeValueBoundType noBound = new RangeValueBoundType (_noBound);
/**
 * The three shared instances are the only ones that exist, so identity comparison between bound
 * types is meaningful.
 */
public final static RangeValueBoundType exclusive = new RangeValueBoundType (_exclusive);
public final static RangeValueBoundType inclusive = new RangeValueBoundType (_inclusive);

	//
	// Member variables
	//
private int code = 0;

	//
	// Constructor
	//
	/** Constructs an instance with _code for this particular instance. 
     */
	private RangeValueBoundType(int _code)
	{
		code = _code;
	}
	
	//
	// Public methods
	//
	
	/**
	 * Gets the RangeValueBoundType for the specified integer.
	 * @param _code integer for which the RangeValueBoundType is requested.
	 * @return The RangeValueBoundType for the specified integer.
	 */
public final static RangeValueBoundType from_int(int _code)
{
	// Codes outside 0..2 are rejected with IndexOutOfBoundsException, so there is no instance
	// beyond the three shared constants.
	switch (_code){
		case _noBound:
			return noBound;
		case _exclusive:
			return exclusive;
		case _inclusive:
			return inclusive;
		default:
			throw new IndexOutOfBoundsException();
	}
}

/**
 * Gets the RangeValueBoundType for the specified string.
 * @param _code string for which the RangeValueBoundType is requested.
 * @return The RangeValueBoundType for the specified string.
 */
public final static RangeValueBoundType from_string(String _code)
{
	// Matching is exact and case-sensitive, and a null argument throws NullPointerException; the
	// accepted strings are the ones toString produces, so a round trip gives back the same shared
	// instance.
	if (_code.equals("Unbounded"))
		return noBound;
	else if (_code.equals("Exclusive"))
		return exclusive;
	else if (_code.equals("Inclusive"))
		return inclusive;
	else 
		throw new IndexOutOfBoundsException();
}

/**
 * Gets the RangeValueBoundType as a string.
 * @return The RangeValueBoundType as a String.
 */
public String toString()
{
	switch (code)
	{
		case _noBound:
			return "Unbounded";
		case _exclusive:
			return "Exclusive";
		case _inclusive:
			return "Inclusive";
		// Unreachable for instances from this class, since the private constructor is only called
		// with the three known codes.
		default:
			return null;
	}
}

/**
 * Gets the RangeValueBoundType as an integer.
 * @return The RangeValueBoundType as an integer.
 */
public int value()
{
	return code;
}
}
