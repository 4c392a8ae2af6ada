/*
 * Connects the query engine's driver interface to an in-process XML data server object. Logon
 * turns connection attributes into a server logon and wraps the returned handle in a LogonSession.
 * These attributes may carry an in-memory XML data set and schema. Metadata calls pass that
 * session's handle to the server and copy each returned record into engine objects through
 * DbConverter. executeQuery opens a server rowset and caches its fields in a Rowset. fetchNextRow
 * then loads one record at a time into that Rowset, and findColumn and getColumnValue index into
 * it by position. Most server errors become an XmlDriverException carrying the server's message.
 */
package com.dranetor.reports.queryengine.driverImpl;

import OCA.OCAdbdll.DbError;
import OCA.OCAdbdll.DbErrorInfoHolder;
import OCA.OCAdbdll.DbFetchTableInfoOptions;
import OCA.OCAdbdll.DbFetchTableOptions;
import OCA.OCAdbdll.DbLogonInfo;
import OCA.OCAdbdll.DbLogonInfoHolder;
import OCA.OCAdbdll.DbParameterInfo;
import OCA.OCAdbdll.DbQueryDefinition1;
import OCA.OCAdbdll.DbQueryDefinition2;
import OCA.OCAdbdll.DbQueryOptions;
import OCA.OCAdbdll.DbQueryType;
import OCA.OCAdbdll.DbRelationshipValue;
import OCA.OCAdbdll.DbTableInfo;
import OCA.OCAdbdll.DbTableInfoHolder;
import OCA.OCAdbdll.DbValue;
import OCA.OCAdbdll.SeqDbFieldInfosHolder;
import OCA.OCAdbdll.SeqDbParameterInfosHolder;
import OCA.OCAdbdll.SeqDbTableInfosHolder;
import OCA.OCAdbdll.SeqDbValuesHolder;
import OCA.OCAdbdll.SeqRowDataHolder;

import com.dranetor.data.xml.CRDB_XMLImpl;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.queryengine.ColumnInfo;
import com.dranetor.reports.queryengine.ConnectionAttribute;
import com.dranetor.reports.queryengine.ConnectionAttributeImpl;
import com.dranetor.reports.queryengine.DataSourceContext;
import com.dranetor.reports.queryengine.DriverContext;
import com.dranetor.reports.queryengine.FieldInfo;
import com.dranetor.reports.queryengine.LogonRetryException;
import com.dranetor.reports.queryengine.Parameter;
import com.dranetor.reports.queryengine.ParameterBinding;
import com.dranetor.reports.queryengine.ParameterDefinition;
import com.dranetor.reports.queryengine.ParameterSlot;
import com.dranetor.reports.queryengine.QueryDefinition;
import com.dranetor.reports.queryengine.QueryEngine;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.QueryType;
import com.dranetor.reports.queryengine.StoredProcedure;
import com.dranetor.reports.queryengine.Table;
import com.dranetor.reports.queryengine.TableFetchOptions;
import com.dranetor.reports.queryengine.TableInfo;
import com.dranetor.reports.queryengine.collections.ParameterList;
import com.dranetor.reports.queryengine.collections.PropertyCollection;
import com.dranetor.reports.queryengine.collections.PropertyList;
import com.dranetor.reports.queryengine.collections.QueryCallback;
import com.dranetor.reports.queryengine.driver.ConnectionException;
import com.dranetor.reports.queryengine.driver.ConnectionRequest;
import com.dranetor.reports.queryengine.driver.DriverInterface;
import com.dranetor.reports.queryengine.driver.DriverInterface.DriverResult;
import com.dranetor.reports.queryengine.driver.DriverInterface.FetchFilter;
import com.dranetor.reports.queryengine.driver.DriverInterface.ParameterFetchRequest;
import com.dranetor.reports.queryengine.driver.ConnectionCapability;
import com.dranetor.reports.queryengine.driver.LogonRequest;
import com.dranetor.reports.queryengine.driver.TableRequest;
import com.dranetor.sdk.occa.report.data.IXMLDataSet;
import com.dranetor.thirdparty.org.omg.CORBA.BooleanHolder;
import com.dranetor.thirdparty.org.omg.CORBA.IntHolder;
import com.dranetor.thirdparty.org.omg.CORBA.StringHolder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class XmlDriver extends MetaDataDriver implements DriverInterface {
	private static final Logger logger = Logger.getLogger("com.dranetor.reports.queryengine.driverImpl");
	
	protected QueryEngine queryEngine = null;
	/**
	 * One server object per driver instance; every session and rowset handle this driver uses is
	 * passed back to this same object.
	 */
	private CRDB_XMLImpl xmlServer = new CRDB_XMLImpl();
	/**
	 * Static, so all XmlDriver instances draw from one sequence. It supplies the initial value of
	 * both session handles and rowset handles.
	 */
	private static int handleCounter = 0;

	// return a unique handle id
	private static synchronized int nextHandle() {
		// Post-increment returns the current value before advancing, so the first call yields 0
		// and the next 1. The class-level lock keeps two threads from reading the same value.
		return handleCounter++;
	}

	public static DriverInterface create(QueryEngine engine)
			throws QueryEngineException {
		return new XmlDriver(engine);
	}

	protected XmlDriver(QueryEngine queryEngine) {
		// The driver context comes from the engine, and the base class keeps it as driverContext.
		// Later code passes it to every Table, FieldInfo and ConnectionAttributeImpl it builds.
		super((DriverContext) (Object) queryEngine.getDriverContext());
		this.queryEngine = queryEngine;
	}

	// Returns the value of the requested driver capability
	public com.dranetor.reports.common.value.Value getCapabilityValue(Object object, ConnectionCapability fieldType) throws QueryEngineException {
		com.dranetor.reports.common.value.Value value = null;
		// Maps a capability id to a fixed answer that depends only on the id. The session object
		// is never consulted. Listed ids give a boolean or, for two ids, a number; any id not
		// listed yields null.
		switch (fieldType.getId())
		{
			case 2: // 0x2
			case 7: // 0x7
			case 8: // 0x8
			case 9: // 0x9
			case 14: // 0xe
			case 15: // 0xf
			case 24: // 0x18
			case 25: // 0x19
			case 26: // 0x1a
			case 32: // ' '
			case 33: // '!'
			case 34: // '"'
			case 35: // '#'
			case 37: // '%'
			case 38: // '&'
			case 10: // '\n'
			case 11: // '\013'
				value = BooleanValue.FALSE;
				break;

			case 1: // 0x1
			case 3: // 0x3
			case 4: // 0x4
			case 5: // 0x5
			case 6: // 0x6
			case 12: // 0xc
			case 13: // 0xd
			case 23: // 0x17
			case 36: // '$'
			case 28: // '\034'
				value = BooleanValue.TRUE;
				break;

			case 16: // '\020'
				value = NumberValue.fromLong(15);
				break;

			case 17: // '\021'
				value = NumberValue.fromLong(4095);
				break;

			default:
				value = null; 
		}
		return value;
	}

	public String getTypeName() {
		return "XML";
	}

	// Returns the connection string of a logon session
	public String getConnectionString(Object sessionObj)
			throws QueryEngineException {
		String connectionString;
		// A missing session trips the assertion check and, if that check returns, the method
		// yields null instead of failing on the cast.
		if (sessionObj == null) {
			Assertions.check(false);
			return null;
		}
		XmlDriver.LogonSession session = (XmlDriver.LogonSession) sessionObj;
		connectionString = session.connectionString;
		return connectionString;
	}

	// Create a connection
	public Object logon(ConnectionRequest creationRequest,
			ConnectionRequest returnRequest, LogonRequest logonRequest)
		throws QueryEngineException, ConnectionException
	{
		// Both the request and its property list are required; without them there is nothing to
		// build logon settings from.
		if (creationRequest == null || creationRequest.properties == null)
		{
			throw new QueryEngineException(
					QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
		}

		int localXml = 0;
		byte byteXml[] = null;
		byte byteSchema[] = null;
		// The attributes are copied into a fresh list so the removals and additions below change
		// only this copy. The caller's list stays as it was, though the attribute objects
		// themselves are shared.
		PropertyCollection connectionAttributes = new PropertyList(false);
		for (Iterator iterator = creationRequest.properties.iterator(); iterator
				.hasNext();)
		{
			ConnectionAttribute connectionAttr = (ConnectionAttribute) iterator
					.next();
			connectionAttributes.add(connectionAttr);
		}
		
		// An "XML DataSet Object" attribute means the XML arrives in memory rather than from a
		// location named in the settings.
		ConnectionAttribute connectionAttribute = (ConnectionAttribute) connectionAttributes
				.findByName("XML DataSet Object");
		if (connectionAttribute != null)
		{
			Object xmlDataObject = connectionAttribute.getObjectValue();
			if (xmlDataObject == null)
			{
				throw new QueryEngineException(
						QueryEngineResources.getFactory(),
						"UnexpectedQueryEngineError");
			}
			IXMLDataSet xmlData = (IXMLDataSet) xmlDataObject;
			if (xmlData.getXMLData() != null)
			{
				// String.getBytes() encodes with the platform default charset. Data or schema that
				// is absent leaves its byte array null, and that null is what reaches DbConverter.
				byteXml = xmlData.getXMLData().getBytes();
			}
			if (xmlData.getXMLSchema() != null)
			{
				byteSchema = xmlData.getXMLSchema().getBytes();
			}
			// Any existing stream flag is removed first, so the copy ends up with exactly one such
			// attribute, forced to TRUE.
			Object dataSourceAttr = connectionAttributes
					.findByName("USE STREAM DATASOURCE");
			if (dataSourceAttr != null)
			{
				connectionAttributes.remove(dataSourceAttr);
			}
			ConnectionAttribute useStreamDataSource = new ConnectionAttributeImpl(
					driverContext);
			useStreamDataSource.setName("USE STREAM DATASOURCE");
			useStreamDataSource.setDisplayName("USE STREAM DATASOURCE");
			useStreamDataSource.setValue(BooleanValue.TRUE);
			connectionAttributes.add(useStreamDataSource);
			localXml = 1;
		}
		
		if (localXml != 0)
		{
			// The data set object is dropped before ConnectionSettings is built, so it never
			// becomes a logon property; only its bytes travel, through byteXml and byteSchema.
			connectionAttributes.removeByName("XML DataSet Object");
		}
		
		ConnectionSettings connectionSettings = new ConnectionSettings(
				connectionAttributes);
		DbLogonInfo logonInfo = DbConverter.toDbLogonInfo(
				connectionSettings.getLogonProperties(), byteXml, byteSchema);
		
		String localeIdentifier = "en";
		IntHolder sessionHandleHolder = new IntHolder();
		// The handle is seeded from the shared counter and passed in a holder. The session stores
		// the holder's value after the call, so a handle chosen by the server wins.
		sessionHandleHolder.value = nextHandle();
		DbLogonInfoHolder logonInfoHolder = new DbLogonInfoHolder();
		DbErrorInfoHolder errorInfoHolder = new DbErrorInfoHolder();
		DbError logonReturnCode = DbError.DbErr_NoError;
		logonReturnCode = xmlServer.DbLogonServer(logonInfo,
				logonInfoHolder, logonRequest.options,
				localeIdentifier, sessionHandleHolder, errorInfoHolder);
		// On an invalid-argument result, a DSN attribute holding the built connection string is
		// added to the caller's original property list, unless one already exists.
		// LogonRetryException is then thrown so the caller can try again with that list.
		if (logonReturnCode == DbError.DbErr_InvalidArgument)
		{
			PropertyCollection propertycollection = creationRequest.properties;
			if (propertycollection.findByName("DSN") == null)
			{
				ConnectionAttribute dsnAttribute = new ConnectionAttributeImpl(
						driverContext);
				dsnAttribute
						.setName("DSN");
				dsnAttribute
						.setValueKind(ValueType.string);
				dsnAttribute
						.setValue(StringValue
								.fromString(connectionSettings
										.getConnectionString()));
				propertycollection.add(dsnAttribute);
			}
			throw new LogonRetryException();
		}
		if (logonReturnCode != DbError.DbErr_NoError)
		{
			throw new XmlDriverException(errorInfoHolder.value.errmsg);
		} else
		{
			if (returnRequest != null)
			{
				// Copies the non-internal attributes of the edited list into the return request.
				// DSN, USER ID and PASSWORD are left out.
				copyConnectionProperties(connectionAttributes, returnRequest);
			}
			if (localXml != 0 && returnRequest != null)
			{
				// For in-memory XML, the list just filled above is replaced by one holding only an
				// "XML DataSet Object" entry with a null value, so the data set itself is not
				// handed back.
				returnRequest.properties = new PropertyList(false);
				ConnectionAttribute dataSetAttribute = new ConnectionAttributeImpl(driverContext);
				dataSetAttribute
						.setName("XML DataSet Object");
				dataSetAttribute
						.setDisplayName("XML DataSet Object");
				dataSetAttribute
						.setValue(null);
				returnRequest.properties
						.add(dataSetAttribute);
			}
			
			// The session carries everything later calls need: the server handle, the server type
			// that fetchTableParameters checks, the connection string, and the option names used
			// by createParameterList and buildCommand.
			XmlDriver.LogonSession session = new XmlDriver.LogonSession();
			session.handle = sessionHandleHolder.value;
			session.serverType = connectionSettings.getServerType();
			session.connectionString = connectionSettings.getConnectionString();
			session.options = connectionSettings.getOptions();
			return session;
			
		}
	}

	public void logoff(Object sessionObj) throws QueryEngineException {
		if (sessionObj == null) {
			Assertions.check(false);
			return;
		}
		XmlDriver.LogonSession logonSession = (XmlDriver.LogonSession) sessionObj;
		DbErrorInfoHolder errorInfo = new DbErrorInfoHolder();
		DbError logoffReturnCode = DbError.DbErr_NoError;
		// Releases the session's handle on the server; a failure surfaces as XmlDriverException.
		logoffReturnCode = xmlServer.DbLogoffServer(logonSession.handle, errorInfo);
		if (logoffReturnCode != DbError.DbErr_NoError) {
			throw new XmlDriverException(errorInfo.value.errmsg);
		}
	}

	public List fetchTables(Object sessionObj, TableFetchOptions tableFetchOptions,
			TableRequest tableRequest, boolean childrenOnly)
		throws QueryEngineException
	{
		if (sessionObj == null) {
			Assertions.check(false);
			return null;
		}
		XmlDriver.LogonSession logonSession = (XmlDriver.LogonSession) sessionObj;
		DbFetchTableOptions fetchTableOptions = DbConverter.toDbFetchTableOptions(tableFetchOptions);
		String parentId = null;
		// With no table request the parent id stays null. The childrenOnly flag is passed through
		// unchanged for the server to interpret.
		if (tableRequest != null) {
			parentId = tableRequest.parentId;
		}
		SeqDbTableInfosHolder tableList = new SeqDbTableInfosHolder();
		IntHolder nTables = new IntHolder();
		DbErrorInfoHolder errorInfo = new DbErrorInfoHolder();
		DbError fetchTableListReturnCode = DbError.DbErr_NoError;
		fetchTableListReturnCode = xmlServer.DbFetchTableList(logonSession.handle, fetchTableOptions,
				parentId, childrenOnly, tableList, nTables, errorInfo);
		if (fetchTableListReturnCode != DbError.DbErr_NoError) {
			throw new XmlDriverException(errorInfo.value.errmsg);
		}
		List list = new ArrayList();
		// One Table per returned record, in server order; an empty result gives an empty list
		// rather than null.
		for (int i = 0; i < tableList.value.length; ++i) {
			Table table = new Table(this.driverContext, this.queryEngine);
			DbConverter.copyTableInfo(tableList.value[i], table);
			list.add(table);
		}
		return list;
	}

	public TableInfo fetchTableInfo(Object sessionObj, String tableId) throws QueryEngineException {
		// An empty table id is rejected the same way as a null one.
		if (sessionObj == null || tableId == null || tableId.length() == 0) {
			Assertions.check(false);
			return null;
		}
		XmlDriver.LogonSession logonSession = (XmlDriver.LogonSession) sessionObj;
		// The fetch uses default-constructed options; the caller cannot tune them.
		DbFetchTableInfoOptions fetchOptions = new DbFetchTableInfoOptions();
		DbTableInfoHolder dbTableInfo = new DbTableInfoHolder();
		DbErrorInfoHolder errorInfo = new DbErrorInfoHolder();
		DbError fetchTableInfoReturnCode = DbError.DbErr_NoError;
		fetchTableInfoReturnCode = xmlServer.DbFetchTableInfoEx(logonSession.handle, tableId,
				fetchOptions, dbTableInfo, errorInfo);
		if (fetchTableInfoReturnCode != DbError.DbErr_NoError) {
			throw new XmlDriverException(errorInfo.value.errmsg);
		}
		Table table = new Table(this.driverContext, this.queryEngine);
		DbConverter.copyTableInfo(dbTableInfo.value, table);
		return table;
	}

	public List fetchTableFields(Object sessionObj, TableInfo tableInfo,
			ICollectionBase parameterCollection) throws QueryEngineException {
		if (sessionObj == null || tableInfo == null || parameterCollection == null) {
			Assertions.check(false);
			return null;
		}
		XmlDriver.LogonSession logonSession = (XmlDriver.LogonSession) sessionObj;
		DbTableInfo dbTableInfo = DbConverter.toDbTableInfo(tableInfo);
		DbParameterInfo[] parameterInfoList = null;
		// parameterCollection is already known to be non-null here, so the count is simply its
		// size.
		int numberOfParameters = parameterCollection == null ? 0 : parameterCollection.size();
		if (numberOfParameters > 0) {
			parameterInfoList = new DbParameterInfo[numberOfParameters];
			int i=0;
			for (Iterator parameterIter=parameterCollection.iterator(); parameterIter.hasNext(); ) {
				ParameterSlot slot = (ParameterSlot) parameterIter.next();
				if (slot == null) {
					Assertions.check(false);
					continue;
				}
				ParameterDefinition parameterDefinition = slot.getDefinition();
				// Each slot's definition is converted in iteration order, so the server receives
				// parameters in the collection's order.
				parameterInfoList[i++] = DbConverter.toDbParameterInfo(parameterDefinition);
			}
		}
		// The input value array matches the parameter count but holds no values; only the
		// definitions are filled in before the call.
		DbValue[] values = new DbValue[numberOfParameters];
		IntHolder numberFieldsInt = new IntHolder();
		SeqDbFieldInfosHolder fieldInfoList = new SeqDbFieldInfosHolder();
		DbErrorInfoHolder errorInfo = new DbErrorInfoHolder();
		DbError fetchTableFieldsReturnCode = DbError.DbErr_NoError;
		fetchTableFieldsReturnCode = xmlServer.DbFetchTableFields(logonSession.handle, dbTableInfo,
				numberOfParameters, parameterInfoList, values, numberFieldsInt, fieldInfoList, errorInfo);
		if (fetchTableFieldsReturnCode != DbError.DbErr_NoError) {
			throw new XmlDriverException(errorInfo.value.errmsg);
		}
		List list = new ArrayList();
		// Each returned field record becomes a FieldInfo in server order.
		for (int i = 0; i < fieldInfoList.value.length; ++i) {
			FieldInfo fieldInfo = new FieldInfo(this.driverContext);
			DbConverter.copyFieldInfo(fieldInfoList.value[i], fieldInfo);
			list.add(fieldInfo);
		}
		return list;
	}

	public List fetchTableParameters(Object sessionObj, TableInfo tableInfo) throws QueryEngineException
	{
		if (sessionObj == null || tableInfo == null) {
			Assertions.check(false);
			return null;
		}
		XmlDriver.LogonSession logonSession = (XmlDriver.LogonSession) sessionObj;
		List list = new ArrayList();
		// Only a TABLE server type asks the server for parameters; any other type returns an empty
		// list without a server call.
		if (logonSession.serverType == ServerType.TABLE)
		{
			DbTableInfo dbTableInfo = DbConverter.toDbTableInfo(tableInfo);
			IntHolder numberParamsInt = new IntHolder();
			SeqDbParameterInfosHolder paramInfoList = new SeqDbParameterInfosHolder();
			DbErrorInfoHolder errorInfo = new DbErrorInfoHolder();
			DbError fetchTableParametersReturnCode = DbError.DbErr_NoError;
			fetchTableParametersReturnCode = xmlServer.DbFetchTableParameters(logonSession.handle,
					dbTableInfo, numberParamsInt, paramInfoList, errorInfo);
			if (fetchTableParametersReturnCode != DbError.DbErr_NoError) {
				throw new XmlDriverException(errorInfo.value.errmsg);
			}
			for (int i = 0; i < paramInfoList.value.length; ++i) {
				// Each Parameter is built against the given tableInfo, and the server's record is
				// then copied into it.
				Parameter parameter = new Parameter(tableInfo);
				DbConverter.copyParameterInfo(paramInfoList.value[i], parameter);
				list.add(parameter);
			}
			return list;
		} else {
			return list;
		}
	}

	
	public List fetchTableLinks(Object sessionObj, TableInfo tableinfo)
			throws QueryEngineException {
		return new ArrayList();
	}

	public List fetchTableRelations(Object object, TableInfo tableinfo, TableInfo tableinfo1) throws QueryEngineException {
		return null;
	}

	public StoredProcedure getStoredProcedure(Object object,
			String s, QueryCallback querycallback) throws QueryEngineException {
		return null;
	}

	public String listTables(QueryDefinition querydefinition, boolean flag)
			throws QueryEngineException, ReportException
	{
		return null;
	}

	public DriverResult readMetaData(Object object)
		throws QueryEngineException, ReportException
	{
		return null;
	}

	public Object executeQuery(Object sessionObject, QueryDefinition queryDefinition,
			QueryType queryType, String booleanSQLExpression,
			ICollectionBase parameterCollection) throws QueryEngineException {
		if (sessionObject == null || queryDefinition == null) {
			Assertions.check(false);
			return null;
		}
		XmlDriver.LogonSession logonSession = (XmlDriver.LogonSession) sessionObject;
		// The engine's query type, definition and options are converted to server structures. The
		// definition is split across two server structures.
		DbQueryType dbqt = DbConverter.toDbQueryType(queryType);
		DbQueryDefinition1 dbqd1 = DbConverter.toDbQueryDefinition1(queryDefinition);
		DbQueryDefinition2 dbqd2 = DbConverter.toDbQueryDefinition2(queryDefinition);
		DbQueryOptions dbqo = DbConverter.toDbQueryOptions(queryDefinition.getOptions());
		DbRelationshipValue dbRelationshipValue = new DbRelationshipValue();
		IntHolder handle = new IntHolder();
		// The rowset handle is seeded from the same counter as session handles. The value the
		// server leaves in the holder is the one the Rowset keeps.
		handle.value = nextHandle();
		SeqDbValuesHolder dbValues = new SeqDbValuesHolder();
		DbErrorInfoHolder errorInfo = new DbErrorInfoHolder();
		DbError executeQueryReturnCode = DbError.DbErr_NoError;
		// booleanSQLExpression is passed through unchanged; the relationship value is a fresh,
		// default-constructed object.
		executeQueryReturnCode = xmlServer.DbExecuteQuery(logonSession.handle, dbqt, 
				dbqd1, dbqd2, 
				dbqo, booleanSQLExpression,
				dbRelationshipValue, handle, dbValues, errorInfo);
		if (executeQueryReturnCode != DbError.DbErr_NoError) {
			throw new XmlDriverException(errorInfo.value.errmsg);
		}
		Rowset rowset = new Rowset();
		rowset.handle = handle.value;
		IntHolder numberFields = new IntHolder();
		SeqDbFieldInfosHolder fieldInfoList = new SeqDbFieldInfosHolder();
		// The fields are read from the new rowset handle. A failure closes that rowset on the
		// server before throwing.
		if (this.xmlServer.DbFetchRowsetFields(rowset.handle, numberFields, fieldInfoList, errorInfo) != DbError.DbErr_NoError) {
			this.xmlServer.DbCloseRowset(rowset.handle, new DbErrorInfoHolder());
			throw new XmlDriverException(errorInfo.value.errmsg);
		}
		// The field list is read once here and cached, so getRowsetFields and findColumn never go
		// back to the server.
		for (int i = 0; i < fieldInfoList.value.length; ++i) {
			FieldInfo fieldInfo = new FieldInfo(this.driverContext);
			DbConverter.copyFieldInfo(fieldInfoList.value[i], fieldInfo);
			rowset.fields.add(fieldInfo);
		}
		return rowset;
	}

	
	public boolean supportsCancel(Object object, boolean flag) throws QueryEngineException {
		return false;
	}

	public void closeRowset(Object rowsetObject) throws QueryEngineException {
		if (rowsetObject == null) {
			Assertions.check(false);
			return;
		}
		Rowset rowset = (Rowset) rowsetObject;
		DbErrorInfoHolder errorInfo = new DbErrorInfoHolder();
		DbError dbCloseRowsetReturnCode = DbError.DbErr_NoError;
		// Releases the server rowset named by the Rowset's handle; the Rowset object itself keeps
		// its cached fields and values.
		dbCloseRowsetReturnCode = this.xmlServer.DbCloseRowset(rowset.handle, errorInfo);
		if (dbCloseRowsetReturnCode != DbError.DbErr_NoError) {
			throw new XmlDriverException(errorInfo.value.errmsg);
		}
	}

	public List getRowsetFields(Object rowsetObject, Object object)
			throws QueryEngineException
	{
		if (rowsetObject == null)
		{
			Assertions.check(false);
			return null;
		} else
		{
			XmlDriver.Rowset rowset = (XmlDriver.Rowset) rowsetObject;
			// Returns the Rowset's own list rather than a copy, so changes by the caller also
			// change what findColumn sees.
			return rowset.fields;
		}
	}

	public Object findColumn(Object rowsetObject, FetchFilter fetchFilter)
			throws QueryEngineException 
	{
		if (rowsetObject == null || fetchFilter == null)
		{
			Assertions.check(false);
			return null;
		}
		XmlDriver.Rowset rowset = (XmlDriver.Rowset) rowsetObject;
		// Name lookups honour occurrence as a zero-based count of matches. For fields A, B, A with
		// occurrence 1, the first A raises the count to 1 and the second A at index 2 is returned.
		if (fetchFilter.byName)
		{
			int numberOfFields = rowset.fields.size();
			int matchedFieldCount = 0;
			for (int i = 0; i < numberOfFields; i++)
			{
				ColumnInfo columnInfo = (ColumnInfo) rowset.fields.get(i);
				String nameOfField = columnInfo.getName();
				boolean matched = false;
				if (fetchFilter.caseSensitive)
				{
					if (nameOfField.equals(fetchFilter.name))
					{
						matched = true;
					}
				} else
				{
					if (nameOfField.equalsIgnoreCase(fetchFilter.name))
					{
						matched = true;
					}
				}
				if (matched)
				{
					if (matchedFieldCount == fetchFilter.occurrence)
					{
						return ((new XmlDriver.FieldPosition(i, columnInfo
								.getValueKind())));
					}
					matchedFieldCount++;
				}
			}
			// No field reached the requested occurrence, so there is no position to return.
			return null;
		}
		// columnNumber is one-based: column 1 maps to index 0. The returned FieldPosition stores
		// that zero-based index.
		ColumnInfo columnInfo = (ColumnInfo) rowset.fields.get(fetchFilter.columnNumber - 1);
		if (columnInfo == null)
		{
			Assertions.check(false);
			return null;
		}
		return new XmlDriver.FieldPosition(fetchFilter.columnNumber - 1, columnInfo
				.getValueKind());
	}

	public boolean fetchNextRow(Object rowsetObject, boolean forward)
		throws QueryEngineException
	{
		if (rowsetObject == null) {
			Assertions.check(false);
			return false;
		}
		// Only forward reading is handled; a backward request reports no row without touching the
		// server.
		if (!forward) {
			return false;
		}
		Rowset rowset = (Rowset) rowsetObject;
		// Once the server has signalled completion, further calls return false without another
		// server read.
		if (rowset.endOfData) {
			return false;
		}
		SeqRowDataHolder row = new SeqRowDataHolder();
		IntHolder numRecordsInt = new IntHolder();
		BooleanHolder done = new BooleanHolder();
		DbErrorInfoHolder errorInfo = new DbErrorInfoHolder();
		DbError fetchNextRowReturnCode = DbError.DbErr_NoError;
		// Asks the server for exactly one record from this rowset.
		fetchNextRowReturnCode = this.xmlServer.DbReadNRecords(rowset.handle, 1, row, numRecordsInt, done, errorInfo);
		if (fetchNextRowReturnCode != DbError.DbErr_NoError)
		{
			throw new XmlDriverException(errorInfo.value.errmsg);
		}
		// Clearing first means the values list always holds only the latest row, indexed the same
		// way as the fields list.
		rowset.values.clear();
		// Only the first record is read, since a single record was requested.
		for (int i = 0; i < row.value[0].length; ++i)
		{
			com.dranetor.reports.common.value.Value columnValue = null;
			columnValue = DbConverter.toValue(row.value[0][i]);
			rowset.values.add(columnValue);
		}
		// The result is the inverse of the server's done flag. The values read by this call still
		// stay in the list after a false return.
		rowset.endOfData = done.value;
		return !done.value;
	}

	// The purpose of this method is to just return the data from a
	// field and cast it to the appropriate value type
	public  com.dranetor.reports.common.value.Value getColumnValue(
			Object rowsetObject, Object fieldObject,
			ValueType formulaValueKind)
		throws QueryEngineException 
	{
		if (rowsetObject == null || fieldObject == null) {
			Assertions.check(false);
			return null;
		}
		Rowset rowset = (Rowset) rowsetObject;
		FieldPosition fieldPosition = (FieldPosition) fieldObject;
		com.dranetor.reports.common.value.Value fieldValue;
		// Before the first fetch the values list is empty, so every column reads as null.
		if (rowset.values.size() == 0) {
			return null;
		}
		// The stored zero-based index selects the column within the current row.
		fieldValue = (com.dranetor.reports.common.value.Value) rowset.values.get(fieldPosition.index);
		// Only formula values are coerced to the caller's requested kind; any other value, or
		// null, is returned as stored.
		if (fieldValue != null && fieldValue instanceof FormulaValue) {
			return coerceToType((FormulaValue)fieldValue, formulaValueKind);
		}
		return fieldValue;
	}

	public List fetchRows(Object rowsetObject, int count)
			throws QueryEngineException 
	{
		return null;
	}

	public boolean matchesConnectionInfo(PropertyCollection connectionInfoOld,
			PropertyCollection connectionInfoNew, String username, String password,
			byte bytesOld[], byte bytesNew[], DataSourceContext dataSourceContext) 
	{
		// Connection info is compared through its string form, split on semicolons into key=value
		// segments.
		Hashtable hashtable = new Hashtable();
		String separator = ";";
		String[] arrayOfStringa = connectionInfoOld.toString().split(separator);
		String[] arrayOfStringb = connectionInfoNew.toString().split(separator);
		// Different segment counts mean the two cannot match, whatever the contents.
		if (arrayOfStringa.length != arrayOfStringb.length)
		{
			return false;
		}
		for (int i = 0; i < arrayOfStringa.length; i++)
		{
			// The split is at the first '=' only, so "K=a=b" gives key K and value "a=b". A
			// segment without '=' is stored with an empty value.
			int equalsOldIndex = arrayOfStringa[i].indexOf("=");
			if (equalsOldIndex < 0)
			{
				Object key = arrayOfStringa[i];
				String emptyValue = "";
				hashtable.put(key, emptyValue);
			} else
			{
				Object key = arrayOfStringa[i].substring(0,
						equalsOldIndex);
				String value = arrayOfStringa[i].substring(equalsOldIndex
						+ 1);
				// A repeated key in the old string keeps its last value. So "A=1;A=2" against
				// "A=2;A=2" matches.
				hashtable.put(key, value);
			}
		}
		// Each new segment must find its key among the old ones with an equal value; order does
		// not matter. "A=1;B" matches "B;A=1". A bare "B" also matches "B=".
		for (int j = 0; j < arrayOfStringb.length; j++)
		{
			int equalsNewIndex = arrayOfStringb[j].indexOf("=");
			if (equalsNewIndex < 0)
			{
				String key = arrayOfStringb[j];
				Object oldValue = hashtable.get(key);
				if (oldValue == null)
				{
					return false;
				}
				if (!((String) oldValue).equals(""))
				{
					return false;
				}
			} else
			{
				String key = arrayOfStringb[j].substring(0, equalsNewIndex);
				String newValue = arrayOfStringb[j].substring(equalsNewIndex + 1);
				Object oldValue = hashtable.get(key);
				if (oldValue == null)
				{
					return false;
				}
				String oldString = (String) oldValue;
				if (!oldString.equals(newValue))
				{
					return false;
				}
			}
		}
		return true;
	}

	public void appendValue(ValueType formulaValueKind,
			int valueTypeInt, com.dranetor.reports.common.value.Value value,
			boolean boolVal, StringBuffer buffer) 
		throws QueryEngineException
	{
		return;
	}

	public List createParameterList(Object sessionObject, ParameterFetchRequest parameterFetchRequest)
		throws QueryEngineException
	{
		if (sessionObject == null)
		{
			Assertions.check(false);
			return null;
		}
		// Every option name held by the session becomes one string-valued parameter. All of these
		// parameters share a single fresh Table as their owner.
		List optionsList = ((com.dranetor.reports.queryengine.driverImpl.XmlDriver.LogonSession) sessionObject).options;
		List parameters = new ArrayList();
		Table table = new Table(driverContext, queryEngine);
		for (int i = 0; i < optionsList.size(); i++)
		{
			String option = (String) optionsList.get(i);
			Parameter parameter = new Parameter(table);
			parameter.setName(option);
			parameter.setValueKind(ValueType.string);
			parameters.add(parameter);
		}
		return parameters;
	}

	public void buildCommand(Object sessionObj, ParameterList parameterList)
			throws QueryEngineException {
		if (sessionObj == null) {
			Assertions.check(false);
			return;
		}
		XmlDriver.LogonSession logonSession = (XmlDriver.LogonSession) sessionObj;
		DbErrorInfoHolder errorInfo = new DbErrorInfoHolder();
		DbQueryDefinition2 queryDefinition = new DbQueryDefinition2();
		// The command carries no sorting, grouping, distinct or top-N settings; only parameters
		// are filled in.
		queryDefinition.nSortFields = 0;
		queryDefinition.nGroupFields = 0;
		queryDefinition.selectDistinctRecords = false;
		queryDefinition.nTopNInfos = 0;
		// The parameter count comes from the session's option names, and the bound list must have
		// the same length.
		queryDefinition.nParameters = logonSession.options.size();
		if (queryDefinition.nParameters > 0) {
			if (queryDefinition.nParameters != parameterList.size()) {
				throw new QueryEngineException(
						QueryEngineResources.getFactory(),
						"UnexpectedQueryEngineError");
			} else {
				queryDefinition.parameters = new DbParameterInfo[queryDefinition.nParameters];
				queryDefinition.parameterInputValues = new DbValue[queryDefinition.nParameters];
				// The i-th binding is matched with the i-th slot by position, so the list must
				// follow the same order as the session's options.
				for (int i = 0; i < parameterList.size(); i++) {
					ParameterBinding parameterBinding = (ParameterBinding) parameterList
							.get(i);
					ParameterDefinition parameterDefinition = parameterBinding
							.getDefinition();
					// The name, prompt, value type, direction, permission flags and default come
					// from the definition. The remaining fields are fixed zero or false values.
					queryDefinition.parameters[i] = new DbParameterInfo(0,
							parameterDefinition.getName(), parameterDefinition
									.getPromptText(), DbConverter
									.toDbValueType(parameterDefinition.getValueKind()),
							DbConverter.toDbParameterDirection(parameterDefinition
									.getDirection()), 0, parameterDefinition
									.allowsCustomValues(), parameterDefinition.allowsMultipleValues(),
							parameterDefinition.allowsRangeValues(),
							parameterDefinition.allowsNullValue(),
							parameterDefinition.isOptional(), DbConverter
									.toDbDefaultValue(parameterDefinition.getDefaultValue()),
							false, false, (short) 0, false, false,
							false);
					// The bound value is converted separately and stored at the same index as its
					// definition.
					queryDefinition.parameterInputValues[i] = DbConverter
							.toDbValue(parameterBinding.getValue());
				}
			}
		}
		// Empty first-part definition and options objects are passed, so the server builds the
		// command from the parameters alone.
		DbQueryDefinition1 queryDefinition1 = new DbQueryDefinition1();
		DbQueryOptions queryOptions = new DbQueryOptions();
		StringHolder selectStatement = new StringHolder("");
		DbError buildCommandReturnCode = DbError.DbErr_NoError;
		buildCommandReturnCode = this.xmlServer.DbBuildCommand(
				logonSession.handle, queryDefinition1,
				queryDefinition, queryOptions, false, selectStatement, errorInfo);
		if (buildCommandReturnCode != DbError.DbErr_NoError) {
			throw new XmlDriverException(errorInfo.value.errmsg);
		}
	}

	// Replaces whitespace and punctuation characters with underscores
	public String sanitizeName(String string)
	{
		// Null passes straight through as null.
		if (string == null)
		{
			return null;
		}
		int badChars[] = { 10, 9, 13, 32, 33, 34, 35, 36,
				37, 38, 40, 41, 42, 43, 44, 45, 46, 58, 60, 62, 64, 92, 94,
				96, 123, 124, 125, 126};
		char charArray[] = string.toCharArray();
		// Each character is checked against every entry in the table and replaced with '_' at the
		// first match. The result therefore always has the input's length.
		for (int i = 0; i < charArray.length; i++)
		{
			for (int j = 0; j < badChars.length; j++)
			{
				if (charArray[i] == badChars[j])
				{
					charArray[i] = '_';
					break;
				}
			}
		}
		return new String(charArray);
	}

	boolean copyConnectionProperties(PropertyCollection connectionAttributes,
			ConnectionRequest request) throws QueryEngineException {
		// Returns false without any change when either argument is missing, and true once copying
		// completes.
		if (connectionAttributes == null || request == null) {
			return false;
		}
		// A request with no property list gets an empty one so copied attributes have somewhere to
		// go.
		if (request.properties == null) {
			request.properties = new PropertyList(false);
		}
		int size = connectionAttributes.size();
		for (int i = 0; i < size; ++i) {
			ConnectionAttributeImpl attribute = (ConnectionAttributeImpl) connectionAttributes.get(i);
			// Internal attributes and the DSN, USER ID and PASSWORD names, matched ignoring case,
			// are never copied back to the caller.
			if (attribute.isInternal()) continue;
			String name = attribute.getName();
			if (name.compareToIgnoreCase("DSN") == 0 || name.compareToIgnoreCase("USER ID") == 0 || name.compareToIgnoreCase("PASSWORD") == 0) 
				continue;
			ConnectionAttribute attribute2 = (ConnectionAttribute) request.properties.findByName(name);
			// An attribute already present by name is updated in place, so repeated copies never
			// add duplicate entries.
			if (attribute2 != null) {
				attribute2.setValueKind(attribute.getValueKind());
				attribute2.setDisplayName(attribute.getDisplayName());
				attribute2.setValue(attribute.getValue());
				continue;
			}
			// A new attribute is created only when the request has none of that name; it gets the
			// same kind, display name and value.
			attribute2 = new ConnectionAttributeImpl(this.driverContext);
			attribute2.setName(name);
			attribute2.setValueKind(attribute.getValueKind());
			attribute2.setDisplayName(attribute.getDisplayName());
			attribute2.setValue(attribute.getValue());
			request.properties.add(attribute2);
		}
		return true;
	}

	FormulaValue coerceToType(FormulaValue value, ValueType kind) {
		// Chooses the target formula type from the value kind's code; several codes all map to
		// number. Codes not listed fall through unchanged.
		switch (kind.getTypeCode()) {
			case 0: 
			case 16: 
			case 17: 
			case 1: 
			case 2: 
			case 3: 
			case 4:
			case 5:
			case 6:
			case 18:
				return FormulaValue.coerce(value, FormulaValueType.number);
			case 11: 
				return FormulaValue.coerce(value, FormulaValueType.string);
			case 9: 
				return FormulaValue.coerce(value, FormulaValueType.date);
			case 10: 
				return FormulaValue.coerce(value, FormulaValueType.time);
			case 15: 
				return FormulaValue.coerce(value,
						FormulaValueType.dateTime);
			case 7: 
				return FormulaValue.coerce(value,
						FormulaValueType.currency);
			case 8: 
				return FormulaValue.coerce(value,
						FormulaValueType.bool);
		}
		// return the value unchanged
		return value;
	}

	/**
	 * Per-logon state returned from logon and passed back by the engine on every session call.
	 */
	private class LogonSession {
		int handle; // session handle
		String connectionString;
		ServerType serverType;
		/**
		 * Starts empty and is replaced in logon with the options from ConnectionSettings. Its size
		 * fixes how many parameters buildCommand expects.
		 */
		List options;

		private LogonSession() {
			handle = 0;
			options = new ArrayList();
		}

	}

	/**
	 * Per-query state returned from executeQuery: the server rowset handle, the cached field list
	 * and the values of the current row.
	 */
	private class Rowset {
		int handle; // native handle
		/**
		 * Set from the server's done flag after each read; once true, fetchNextRow stops calling
		 * the server.
		 */
		boolean endOfData;
		List fields;
		/**
		 * Holds one value per column for the most recently fetched row and is cleared before each
		 * new read.
		 */
		List values;

		private Rowset() {
			endOfData = false;
			fields = new ArrayList();
			values = new ArrayList();
		}

	}

	/**
	 * Position handle produced by findColumn. getColumnValue uses only its zero-based index and
	 * takes the target type from its own argument.
	 */
	private class FieldPosition {
		final int index;
		final ValueType valueType;

		FieldPosition(int index, ValueType valueType) {
			this.index = index;
			this.valueType = valueType;
		}

	}

}
