package com.dranetor.reports.formulas;

/**
 * Result code returned by the native function manager's calls. Zero is success; any other value is
 * a failure, reported with the message of the failing user function when it gave one.
 */
final class ResultCode2
{
	static final ResultCode2 NO_ERROR = new ResultCode2(0);

	private final int value;

	private ResultCode2(int value)
	{
		this.value = value;
	}

	static ResultCode2 fromValue(int value)
	{
		return value == 0 ? NO_ERROR : new ResultCode2(value);
	}

	int getValue()
	{
		return value;
	}

	/**
	 * The formulas resource key of the message for this failure: the user function's own message
	 * when it gave one, else the general one.
	 */
	String getMessageKey(String userErrorString)
	{
		return (userErrorString != null && userErrorString.length() > 0) ? "UFErrorUserFunctionError" : "UFErrorCallFailed";
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof ResultCode2 && ((ResultCode2) obj).value == value;
	}

	@Override
	public int hashCode()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
