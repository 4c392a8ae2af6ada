package com.jalrolor.sdk.occa.report.data;

/**
 * A flagset enumeration that indicates how a parameter field is used.
 * Members can be combined.
 */
public final class ParameterFieldUsage
{
	/**
	 * The codes are single bits (1, 2, 4) so several usages can be summed into one int; 0 means no
	 * flag is set.
	 */
	public static final int                     _unknown              = 0;
	public static final int                     _inUse                = 1;
	public static final int                     _notInUse             = 2;
	public static final int                     _currentValuesProvidedByServer = 4;
	public static final ParameterFieldUsage      unknown               = new ParameterFieldUsage(0);
	public static final ParameterFieldUsage      inUse                 = new ParameterFieldUsage(1);
	public static final ParameterFieldUsage      notInUse              = new ParameterFieldUsage(2);
	public static final ParameterFieldUsage      currentValuesProvidedByServer = new ParameterFieldUsage(
			4);
	private int                                 code                  = 0;

	private ParameterFieldUsage(int i)
	{
		code = i;
	}

	/**
	 * Unlike the other enumerations here, unknown or combined codes do not throw; 3, for example,
	 * gives unknown.
	 */
	public static final ParameterFieldUsage from_int(int i)
	{
		switch (i)
		{
		case _unknown:
			return unknown;

		case _inUse:
			return inUse;

		case _notInUse:
			return notInUse;

		case _currentValuesProvidedByServer:
			return currentValuesProvidedByServer;

		// out-of-range values map to unknown
		default:
			return unknown;

		}
	}

	public static final ParameterFieldUsage from_string(String s)
	{
		if (s.equals("Unknown"))
			return unknown;
		if (s.equals("InUse"))
			return inUse;
		if (s.equals("NotInUse"))
			return notInUse;
		if (s.equals("CurrentValuesProvidedByServer"))
			return currentValuesProvidedByServer;
		return unknown;
	}

	/**
	 * Unrecognised names count as 0, so they add nothing when summed in parseUsage(String).
	 */
	public static final int toInt(String s)
	{
		if (s.equals("Unknown"))
			return 0;
		if (s.equals("InUse"))
			return 1;
		if (s.equals("NotInUse"))
			return 2;
		if (s.equals("CurrentValuesProvidedByServer"))
			return 4;
		return 0;
	}

	public static final String toString(int i)
	{
		switch (i)
		{
		case _unknown:
			return "Unknown";

		case _inUse:
			return "InUse";

		case _notInUse:
			return "NotInUse";

		case _currentValuesProvidedByServer:
			return "CurrentValuesProvidedByServer";
		default:
			return null;
		}
	}

	public String toString()
	{
		return toString(code);
	}

	public int value()
	{
		return code;
	}

	/**
	 * This utility function converts an integer into a string describing the
	 * parameter usage.
	 * 
	 * @param parameterUsage
	 *            the integer representation of a parameter usage
	 * 
	 * @return a string describing the parameter usage
	 */
	public static final String parseUsage(int parameterUsage)
	{

		String usageName = "";
		String separator = ",";

		// Starts at the highest flag, 4, and halves down to 1, so names come out from high to low:
		// 5 gives "CurrentValuesProvidedByServer,InUse".
		int bitPos = 4;

		while (true)
		{
			// Works like subtraction-based bit testing. Values above 7 keep their extra high part,
			// which is never subtracted, so 12 still matches 4 and gives
			// "CurrentValuesProvidedByServer".
			if ((parameterUsage - bitPos) >= 0)
			{
				parameterUsage -= bitPos;
				if (usageName.length() == 0)
						usageName = toString(bitPos);
				else usageName += separator + toString(bitPos);
			}

			bitPos /= 2;

			if (bitPos < 1)
					break;
		}

		// if this is usage == 0 then make the
		// string the same as 0
		if (usageName.length() == 0)
				usageName = toString(0);

		return usageName;
	}

	/**
	 * This utility function converts a string describing the parameter usage
	 * into an integer representation.
	 * 
	 * @param strParaUsage
	 *            the string representation of the parameter usage
	 * 
	 * @return an integer describing the parameter usage
	 */
	public static final int parseUsage(String strParaUsage)
	{
		// Sums the code of each comma-separated, trimmed name. A repeated name is added twice, so
		// "InUse,InUse" gives 2, which is the NotInUse code.
		int paraUsageValue = 0;
		char separator = ',';

		int start = 0;
		int length = strParaUsage.length();

		while (start < length)
		{
			int ind = strParaUsage.indexOf(separator, start);
			// The last item has no comma after it, so the end of the string acts as its separator.
			if (ind < 0)
					ind = length;
			String temp = strParaUsage.substring(start, ind).trim();
			paraUsageValue += toInt(temp);
			start = ind + 1;
		}

		return paraUsageValue;
	}
}
