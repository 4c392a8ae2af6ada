package com.dranetor.reports.queryengine.driver;

import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver contract of the driverImpl drivers (JdbcDatabaseDriver, XmlDriver), with the holder
 * classes they fill and take: the server-function catalog a driver reads from its connection, the
 * metadata read from a result set or row set, and the column a fetch asks for.
 */
public interface DriverInterface
{
	/**
	 * One named group of server functions ("System", "String", "Numeric", "DateTime"), holding
	 * FunctionInfo entries.
	 */
	class FunctionGroup
	{
		public String name = "";
		public List functions = new ArrayList();
	}

	/**
	 * A server function: its name, return type, parameters (FunctionParameter entries) and kind.
	 */
	class FunctionInfo
	{
		public String name = "";
		public ValueType returnType = null;
		public List parameters = new ArrayList();
		public int functionKind = 0;
	}

	/**
	 * One parameter of a server function, known by its value type.
	 */
	class FunctionParameter
	{
		public ValueType valueType = null;
	}

	/**
	 * What a driver reads from a result set or row set handed to it: the source itself, the
	 * connection attributes found on it and the row set's command text.
	 */
	class DriverResult
	{
		public Object source = null;
		public List attributes = new ArrayList();
		public String command = null;
	}

	/**
	 * Selects a column of a rowset: by name (the occurrence-th column of that name, compared with or
	 * without case) or, when byName is false, by its 1-based columnNumber.
	 */
	class FetchFilter
	{
		public boolean byName = false;
		public boolean caseSensitive = false;
		public String name = null;
		public int occurrence = 0;
		public int columnNumber = 0;
	}
}
