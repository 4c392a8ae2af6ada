/*
 * Type-safe enumeration of four parameter kinds, each a shared instance holding an int code from 0
 * to 3. from_int and from_string map codes and names onto those instances, and value and toString
 * map back. The names toString returns are the same ones from_string accepts.
 */
package com.dranetor.sdk.occa.report.data;

final public class ParameterFieldType {

	final public static int _reportParameter = 0;
	final public static int _storedProcedureParameter = 1;
	final public static int _queryParameter = 2;
	final public static int _connectionParameter = 3;


	final public static ParameterFieldType reportParameter = new ParameterFieldType(_reportParameter );

	final public static ParameterFieldType storedProcedureParameter = new ParameterFieldType(_storedProcedureParameter );

	final public static ParameterFieldType queryParameter = new ParameterFieldType(_queryParameter );

	final public static ParameterFieldType connectionParameter = new ParameterFieldType(_connectionParameter );



	private ParameterFieldType(int code) {
		this.code = code;
	}

	private int code = 0;

	/**
	 * Only codes 0 through 3 are accepted. Any other value, such as 4 or -1, throws
	 * IndexOutOfBoundsException.
	 */
	final public static ParameterFieldType from_int(int code_)
	{
		switch (code_)
		{
	case _reportParameter:
		return reportParameter;
	case _storedProcedureParameter:
		return storedProcedureParameter;
	case _queryParameter:
		return queryParameter;
	case _connectionParameter:
		return connectionParameter;
		}
		throw new IndexOutOfBoundsException();
	}

	final public static ParameterFieldType from_string(String code_)
	{
		// Names must match exactly, including case, so QueryParameter matches but queryParameter
		// does not. Anything else throws IndexOutOfBoundsException, and a null name throws
		// NullPointerException.
		if (code_.equals("ReportParameter"))
		return reportParameter;
		else if (code_.equals("StoredProcedureParameter"))
		return storedProcedureParameter;
		else if (code_.equals("QueryParameter"))
		return queryParameter;
		else if (code_.equals("ConnectionParameter"))
		return connectionParameter;
		throw new IndexOutOfBoundsException();

	}

	public String toString()
	{
		switch (code)
		{
		case _reportParameter: return "ReportParameter";
	case _storedProcedureParameter: return "StoredProcedureParameter";
	case _queryParameter: return "QueryParameter";
	case _connectionParameter: return "ConnectionParameter";
		}
		return null;
	}

	public int value()
	{
		return code;
	}
}
