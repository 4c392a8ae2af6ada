/*
 * Type-safe enumeration of four parameter field types, each a shared instance built through a
 * private constructor, so instances can be compared with ==. from_int and from_string map codes 0
 * to 3 and their names to those instances and throw IndexOutOfBoundsException for anything else.
 * toString yields exactly the names from_string accepts, so from_string(t.toString()) returns t.
 */
package com.jalrolor.sdk.occa.report.data;

/**
 * An enumeration that specifies the type of a parameter field.
 */
public final class ParameterFieldType
{
	public static final int                     _reportParameter     = 0;
	public static final int                     _storedProcedureParameter = 1;
	public static final int                     _queryParameter      = 2;
	public static final int                     _connectionParameter = 3;
	public static final ParameterFieldType      reportParameter      = new ParameterFieldType(0);
	public static final ParameterFieldType      storedProcedureParameter = new ParameterFieldType(1);
	public static final ParameterFieldType      queryParameter       = new ParameterFieldType(2);
	public static final ParameterFieldType      connectionParameter  = new ParameterFieldType(3);
	/**
	 * Only the private constructor sets this, and it is called with 0 to 3 alone, so toString
	 * always finds a name.
	 */
	private int                                 code                 = 0;

	private ParameterFieldType(int i)
	{
		code = i;
	}

	public static final ParameterFieldType from_int(int i)
	{

		switch (i)
		{
		case _reportParameter:
			return reportParameter;

		case _storedProcedureParameter:
			return storedProcedureParameter;

		case _queryParameter:
			return queryParameter;

		case _connectionParameter:
			return connectionParameter;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public static final ParameterFieldType from_string(String s)
	{
		// Matching is exact and case-sensitive; a null s throws NullPointerException from the
		// first equals call.
		if (s.equals("ReportParameter"))
			return reportParameter;
		if (s.equals("StoredProcedureParameter"))
			return storedProcedureParameter;
		if (s.equals("QueryParameter"))
			return queryParameter;
		if (s.equals("ConnectionParameter"))
			return connectionParameter;
		throw new IndexOutOfBoundsException();
	}

	public String toString()
	{
		switch (code)
		{
		case _reportParameter:
			return "ReportParameter";

		case _storedProcedureParameter:
			return "StoredProcedureParameter";

		case _queryParameter:
			return "QueryParameter";

		case _connectionParameter:
			return "ConnectionParameter";
		default:
			return null;
		}
	}

	public int value()
	{
		return code;
	}
}
