package com.dranetor.sdk.occa.report.application;

/**
 * The private constructor means only the four shared instances below exist, so instances from
 * valueOf can be compared with ==.
 */
final class FlagValue
{
	private FlagValue(int value)
	{
	 	this.value= value;
		
	}
	//Instance fields
	//
	private int value=0;


	//  constants (approx. a java bit enum)
	//
	public static final int ZERO     =0;
	public static final int ONE      =1;
	public static final int TWO      =2;
	public static final int FOUR =4;


	/** Static default FlagValue (approx. an enumeration of 4 values)
	 * 
	 */
	public static final FlagValue ZERO_VALUE = new FlagValue(FlagValue.ZERO);
	public static final FlagValue ONE_VALUE = new FlagValue(FlagValue.ONE);
	public static final FlagValue TWO_VALUE = new FlagValue(FlagValue.TWO);
	public static final FlagValue FOUR_VALUE = new FlagValue(FlagValue.FOUR);

	/**
	 * returns one of the above values 
	 * @param p_value value
	 * @return  FlagValue object associated with int 
	 * @throws  IndexOutOfBoundsException if enum not found 
	 */
	public static final FlagValue valueOf(int p_value)
	{
		// Only 0, 1, 2 and 4 are accepted. Any other value, including combinations such as 3,
		// throws IndexOutOfBoundsException.
		switch( p_value )
		{
			case FlagValue.ZERO:
			return ZERO_VALUE;

			case FlagValue.ONE:
			return ONE_VALUE;

			case FlagValue.TWO:
			return TWO_VALUE;

			case FlagValue.FOUR:
			return FOUR_VALUE;		


			default:
			throw new IndexOutOfBoundsException();
		}

	}

	/**
	 * getter for the value of this enum
	 * @return int enum value 
	 */
	public int getValue()
	{
		return this.value;
	}

}
