package com.torvevia.reports.dpom.processingplan;

/**
 * How a date-time value is converted.
 */
public final class ConvertDateTimeType
{

	/**
	 * These codes are what getCode returns and what fromCode accepts.
	 */
	public static final int TO_STRING   = 0;

	public static final int TO_DATE     = 1;
	
	public static final int KEEP_DATE_TIME     = 2;
	
	
	public final static ConvertDateTimeType toStringType = 
			new ConvertDateTimeType(TO_STRING, "ConvertToString");
	public final static ConvertDateTimeType toDateType =  
	            new ConvertDateTimeType(TO_DATE, "ConvertToDate");
	public final static ConvertDateTimeType keepDateTimeType =  
            new ConvertDateTimeType(KEEP_DATE_TIME, "KeepDateTime");
	
	
	/**
	 * Return the code that represents the current state.
	 * @return int code
	 */
	public final int getCode()
	{
		return code;
	}
	
	// static method to use when creating type from the enum
	public final static ConvertDateTimeType fromCode(int code)
	{
		switch (code)
		{
			case TO_STRING :
				return toStringType;
			case TO_DATE :
				return toDateType;
			case KEEP_DATE_TIME :
				return keepDateTimeType;				
			// Any other code, such as 7 or -1, gives keepDateTimeType, so fromCode never returns
			// null or throws.
			default:
				// unknown codes map to KeepDateTime
				return keepDateTimeType;
		}
	}	
	
	@Override
	public String toString()
	{
		return label;
	}
	
	/**
	 * Private, so only the three shared instances exist and fromCode always returns one of them.
	 */
	private ConvertDateTimeType(int code, String label)
	{
		this.code = code;
		this.label = label;
	}
	
	private final int code;
	private final String label;
	
}
