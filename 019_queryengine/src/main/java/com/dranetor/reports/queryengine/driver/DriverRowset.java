/*
 * Declares the interface a query engine driver implements, with connection handles passed as plain
 * Object values so each driver picks its own connection type. The Object returned by connect is
 * the handle that the metadata, query, row and capability methods take, and disconnect ends it;
 * checkConnection and testConnection probe a handle and cancel acts on it. getCapability takes a
 * ConnectionCapability constant and answers with a CrystalValue. The nested classes are mutable
 * holders of public fields with defaults; RowsetOptions is passed to createRowset and
 * ConnectionInfo is returned by getConnectionInfo.
 */
package com.dranetor.reports.queryengine.driver;

import com.dranetor.reports.common.NotSupportedException;
import com.dranetor.reports.common.options.ProcessingOptions;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.DatabaseTable;
import com.dranetor.reports.queryengine.MatchOptions;
import com.dranetor.reports.queryengine.Query;
import com.dranetor.reports.queryengine.QueryCommand;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryObject;
import com.dranetor.reports.queryengine.QueryOptions;
import com.dranetor.reports.queryengine.SearchScope;
import com.dranetor.reports.queryengine.metadata.ResultTable;
import com.dranetor.reports.queryengine.metadata.Resettable;

import java.util.ArrayList;
import java.util.List;

/**
 * Operations that a query engine driver provides on its connections.
 *
 * 
 */
public interface DriverRowset extends QueryObject
{
	/**
	 * Distinct powers of two, so they can be combined with | and tested with &; for example
	 * FLAG_VALUE_2 | FLAG_VALUE_8 is 0x0A.
	 */
	public static final int FLAG_VALUE_1 = 0x01;
	public static final int FLAG_VALUE_2 = 0x02;
	public static final int FLAG_VALUE_4 = 0x04;
	public static final int FLAG_VALUE_8 = 0x08;
	public static final int FLAG_VALUE_16 = 0x10;
	/**
	 * Equal to FLAG_VALUE_1 and FLAG_VALUE_2, so a mask test cannot tell FLAG_ALT_1 from
	 * FLAG_VALUE_1 or FLAG_ALT_2 from FLAG_VALUE_2.
	 */
	public static final int FLAG_ALT_1 = 0x01;
	public static final int FLAG_ALT_2 = 0x02;

	/**
	 * Returns a CrystalValue rather than a boolean, so a single method answers for every
	 * capability code.
	 */
	CrystalValue getCapability(Object connection, ConnectionCapability capability) throws QueryEngineException;

	String getDriverName();

	String getServerName(Object connection) throws QueryEngineException;

	/**
	 * Both info arguments are BinaryValue pairs of a ResultTable descriptor and raw bytes; a
	 * failed connection is reported with ConnectionFailedException, kept apart from
	 * QueryEngineException.
	 */
	Object connect(BinaryValue connectionInfo, BinaryValue logonInfo, ConnectionContext context)
			throws QueryEngineException, ConnectionFailedException;

	void disconnect(Object connection) throws QueryEngineException;

	List getTables(Object connection, SearchScope scope, QueryNode node, boolean includeDetails)
			throws QueryEngineException;

	DatabaseTable findTable(Object connection, String name) throws QueryEngineException;

	List getFields(Object connection, DatabaseTable table, ProcessingOptions options) throws QueryEngineException;

	List getIndexes(Object connection, DatabaseTable table) throws QueryEngineException;

	List getKeys(Object connection, DatabaseTable table) throws QueryEngineException;

	/**
	 * @return the links between the two given tables.
	 */
	List getLinks(Object connection, DatabaseTable fromTable, DatabaseTable toTable) throws QueryEngineException;

	QueryCommand getCommand(Object connection, String name, Resettable target) throws QueryEngineException;

	/**
	 * Declares NotSupportedException beside QueryEngineException, so a driver may decline to
	 * produce query text.
	 */
	String getQueryText(Query query, boolean forDisplay) throws QueryEngineException, NotSupportedException;

	ConnectionInfo getConnectionInfo(Object connection) throws QueryEngineException, NotSupportedException;

	Object executeQuery(Object connection, Query query, QueryOptions queryOptions, String text,
			ProcessingOptions options) throws QueryEngineException;

	boolean checkConnection(Object connection, boolean reconnect) throws QueryEngineException;

	void cancel(Object connection) throws QueryEngineException;

	List getResults(Object connection, Object request) throws QueryEngineException;

	Object createRowset(Object connection, RowsetOptions options) throws QueryEngineException;

	boolean testConnection(Object connection, boolean silent) throws QueryEngineException;

	CrystalValue getValue(Object connection, Object source, ValueType type) throws QueryEngineException;

	List getRows(Object connection, int count) throws QueryEngineException;

	/**
	 * Compares two described sources, each given by its descriptor, name and raw data.
	 */
	boolean isSameSource(ResultTable firstDescriptor, ResultTable secondDescriptor,
			String firstName, String secondName, byte[] firstData, byte[] secondData, MatchOptions options);

	/**
	 * Writes the given value, formatted for its type, to the buffer.
	 */
	void formatValue(ValueType type, int format, CrystalValue value, boolean quoted, StringBuffer buffer)
			throws QueryEngineException;

	/**
	 * Member classes of an interface are implicitly public and static, so these can be created
	 * without any driver instance.
	 */
	class ItemGroup
	{
		public String name = "";
		public List items = new ArrayList();
	}

	class NameAndTypeList
	{
		public String name = "";
		public ValueType type = null;
		public List items = new ArrayList();
		/**
		 * Package-private, unlike the other fields, so only code in this package can read or set
		 * it.
		 */
		int count = 0;
	}

	class NameAndType
	{
		public String name = "";
		public ValueType type = null;
	}

	class RowsetOptions
	{
		public boolean enabled = false;
		public int mode = 0;
		public String text = null;
		public boolean append = false;
		public int count = 0;
	}

	class ConnectionInfo
	{
		/**
		 * All fields start as null and stay so until the driver fills them.
		 */
		public Object handle = null;
		public String name = null;
		public ResultTable descriptor = null;
		public String description = null;
	}
}
