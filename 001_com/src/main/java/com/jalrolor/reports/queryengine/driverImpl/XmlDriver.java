/*
 * Connects the query engine's driver contract to XML data sources. Each request goes to a
 * CRDB_XMLImpl API object, and TypeConvertor converts values in both directions. logon turns
 * prompt properties, optionally with an in-memory XML data set carried as a property tag, into a
 * connection string and a server handle. It returns a LogonState that later calls receive as
 * connectionState. executeQuery opens a rowset and returns a RowsetState with its field list.
 * bindField maps a name or position to an index, moveRowset loads one record into that state, and
 * readValue reads values through the binding. Handles for logons and rowsets come from one shared
 * static counter, and API errors become XmlException carrying the API's message.
 */
package com.jalrolor.reports.queryengine.driverImpl;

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
import com.dranetor.thirdparty.org.omg.CORBA.BooleanHolder;
import com.dranetor.thirdparty.org.omg.CORBA.IntHolder;
import com.dranetor.thirdparty.org.omg.CORBA.StringHolder;
import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.Connection;
import com.jalrolor.reports.queryengine.DatabaseField;
import com.jalrolor.reports.queryengine.FetchTableOptions;
import com.jalrolor.reports.queryengine.FieldInfo;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IParameter;
import com.jalrolor.reports.queryengine.IParameterValue;
import com.jalrolor.reports.queryengine.IProperty;
import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.LogonFailureException;
import com.jalrolor.reports.queryengine.MatchLogonInfoOptions;
import com.jalrolor.reports.queryengine.Parameter;
import com.jalrolor.reports.queryengine.ParameterValue;
import com.jalrolor.reports.queryengine.Property;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryEngineResources;
import com.jalrolor.reports.queryengine.QueryType;
import com.jalrolor.reports.queryengine.Session;
import com.jalrolor.reports.queryengine.Table;
import com.jalrolor.reports.queryengine.collections.IProperties;
import com.jalrolor.reports.queryengine.collections.ITables;
import com.jalrolor.reports.queryengine.collections.ParameterValues;
import com.jalrolor.reports.queryengine.collections.Properties;
import com.jalrolor.reports.queryengine.driver.DbInfoType;
import com.jalrolor.reports.queryengine.driver.IDatabaseDriver;
import com.jalrolor.reports.queryengine.driver.LogonInfo;
import com.jalrolor.reports.queryengine.driver.LogonOptions;
import com.jalrolor.reports.queryengine.driver.StillExecutingException;
import com.jalrolor.reports.queryengine.driver.TableQualifierNode;
import com.jalrolor.sdk.occa.report.data.IXMLDataSet;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XmlDriver extends DatabaseDriverBase implements IDatabaseDriver
{
    private static final Logger logger = LogManager.getLogger("com.jalrolor.reports.queryengine.driverImpl");
    /**
     * The connection this driver was created for; every Table built by fetchTables, findTable and
     * getParameterList is attached to it along with the session.
     */
    protected Connection connection = null;
    /**
     * One API object per driver instance; every logon, table, field, query and record call below
     * goes through it, and the handles stored in LogonState and RowsetState are passed back to
     * this same object.
     */
    private CRDB_XMLImpl dbApi = new CRDB_XMLImpl();
    /**
     * Static, so a single sequence of handle numbers is shared by every XmlDriver instance loaded
     * with this class; it is advanced only through nextHandleId.
     */
    private static int handleCounter = 0;


    /**
     * Synchronized on the class so two concurrent logons or queries cannot read the same value.
     * Post-increment hands out 0 first, then 1, 2 and so on; after Integer.MAX_VALUE the int wraps
     * to negative numbers.
     */
    private static synchronized int nextHandleId()
    {
        return handleCounter++;
    }

    public static IDatabaseDriver create(Connection connection) throws QueryEngineException
    {
        return new XmlDriver(connection);
    }

    protected XmlDriver(Connection connection)
    {
        // The connection's session must be the concrete Session type, or the cast throws
        // ClassCastException; a null connection fails here with NullPointerException.
        super((Session)connection.getSession());
        this.connection = connection;
    }

    // Fixed capability answers of the XML driver, keyed by info type code
    @Override
    public CrystalValue getDbInfo(Object connectionState, DbInfoType infoType) throws QueryEngineException
    {
        FormulaValue value = null;

        // The answer depends only on the code; connectionState is never read. Codes 16 and 17
        // return the numbers 15 and 4095, and any code not listed reaches default and yields null,
        // so callers must handle a null result.
        switch (infoType.getValue())
        {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 12:
            case 13:
            case 23:
            case 36:
                value = BooleanValue.TRUE;
                break;

            case 2:
            case 7:
            case 8:
            case 9:
            case 14:
            case 15:
            case 24:
            case 25:
            case 26:
            case 32:
            case 33:
            case 34:
            case 35:
            case 37:
            case 38:
                value = BooleanValue.FALSE;
                break;

            case 10:
            case 11:
                value = BooleanValue.FALSE;
                break;

            case 16:
                value = NumberValue.fromLong(15);
                break;

            case 17:
                value = NumberValue.fromLong(4095);
                break;

            case 28:
                value = BooleanValue.TRUE;
                break;

            default:
                value = null;
        }

        return value;
    }

    @Override
    public String getDriverName()
    {
        return "XML";
    }

    @Override
    public String getServerName(Object connectionState)
            throws QueryEngineException
    {
        // A null state trips the assertion and, when assertions do not throw, returns null instead
        // of failing.
        if (connectionState == null)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }

        // This is the connection string the parser built at logon, not a host name.
        return ((LogonState)connectionState).connectionString;
    }

    @Override
    public Object logon(LogonInfo promptProperties, LogonInfo resultValues, LogonOptions logonOptions)
            throws QueryEngineException, StillExecutingException
    {

        // Both the prompt info and its property collection are required; there is nothing to build
        // a connection string from otherwise.
        if ((promptProperties == null) || (promptProperties.properties == null))
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");

        boolean useStream = false;
        byte[] xmlData = null, xmlSchema = null;

        // Working collection: entries added or removed below change this new collection, not the
        // caller's, though the property objects themselves are shared with it.
        IProperties promptProps = new Properties(false);

        for (IProperty prop : (Iterable<IProperty>)promptProperties.properties) promptProps.add(prop);

        // An in-memory data set arrives as the tag of this property; a property present with a
        // null tag is an error, not a fallback to file-based logon.
        IProperty xmlDataSetProp = (IProperty)promptProps.getByName("XML DataSet Object");
        if (xmlDataSetProp != null)
        {
            Object obj = xmlDataSetProp.getTag();
            if (obj == null)
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }

            IXMLDataSet xmlDataSet = (IXMLDataSet)obj;
            // String.getBytes uses the platform default charset; a null data or schema string
            // leaves the matching array null for the logon info.
            if (xmlDataSet.getXMLData() != null)
                xmlData = xmlDataSet.getXMLData().getBytes();
            if (xmlDataSet.getXMLSchema() != null)
                xmlSchema = xmlDataSet.getXMLSchema().getBytes();

            // Any existing stream flag is dropped first so the collection ends up holding exactly
            // one, always set to TRUE whenever a data set was supplied.
            Object value = promptProps.getByName("USE STREAM DATASOURCE");
            if (value != null)
            {
                promptProps.remove(value);
            }

            IProperty p = (IProperty)new Property(this.session);
            p.setName("USE STREAM DATASOURCE");
            p.setDescription("USE STREAM DATASOURCE");
            p.setValue(BooleanValue.TRUE);
            promptProps.add(p);

            useStream = true;
        }

        if (useStream)
        {

            // The data set property is removed before parsing because its value travels as bytes
            // in the logon info, not as part of the connection string.
            promptProps.removeByName("XML DataSet Object");
        }

        XmlPromptParser parser = new XmlPromptParser(promptProps);

        // The logon info combines the parsed connection string with the raw bytes; both byte
        // arrays stay null when no data set property was given.
        DbLogonInfo logonInfo = TypeConvertor.toDbLogonInfo(parser.buildConnectionString(), xmlData, xmlSchema);

        String localeId = "en";
        IntHolder dbSvrHandleHolder = new IntHolder();
        // The holder is seeded with a fresh id before the call; state.handle later reads whatever
        // value the API leaves in the holder.
        dbSvrHandleHolder.value = nextHandleId();

        DbLogonInfoHolder logonInfoHolder = new DbLogonInfoHolder();
        DbErrorInfoHolder errorHolder = new DbErrorInfoHolder();
        DbError err = DbError.DbErr_NoError;

        // logonOptions must be non-null since its directory is read here; the locale passed is
        // always "en".
        err = this.dbApi.DbLogonServer(
                logonInfo,
                logonInfoHolder,
                logonOptions.directory,
                localeId,
                dbSvrHandleHolder,
                errorHolder);
        // An invalid-argument result is reported as a logon failure. Before throwing, the built
        // connection string is added to the working collection as a string DSN property if none
        // exists.
        if (err == DbError.DbErr_InvalidArgument)
        {
            if (promptProps.getByName("DSN") == null)
            {
                IProperty promptProperty = (IProperty)new Property(this.session);
                promptProperty.setName("DSN");
                promptProperty.setValueType(ValueType.stringType);
                promptProperty.setValue(StringValue.fromString(parser.buildConnectionString()));
                promptProps.add(promptProperty);
            }
            throw new LogonFailureException();
        }
        // Any other error is wrapped with the API's own message.
        if (err != DbError.DbErr_NoError)
            throw new XmlException(errorHolder.value.errmsg);
        // Copies the working properties except DSN, user id, password and unreadable ones into the
        // caller's result values.
        if (resultValues != null)
        {
            copyProperties(promptProps, resultValues);
        }


        // For stream logons the copied properties are replaced: resultValues ends up with a single
        // "XML DataSet Object" entry whose value is null.
        if (useStream && (resultValues != null))
        {
            resultValues.properties = new Properties(false);
            IProperty p = (IProperty)new Property(this.session);
            p.setName("XML DataSet Object");
            p.setDescription("XML DataSet Object");
            p.setValue(null);
            resultValues.properties.add(p);
        }

        // Everything later calls need is captured here: handle for API calls, source type for
        // getParameters, connection string for getServerName, and prompt names for
        // getParameterList and setParameterValues.
        LogonState state = new LogonState();
        state.handle = dbSvrHandleHolder.value;
        state.dataSourceType = parser.getDataSourceType();
        state.connectionString = parser.buildConnectionString();
        state.parameterNames = parser.getPromptNames();

        return state;
    }

    @Override
    public void logoff(Object connectionState) throws QueryEngineException
    {
        if (connectionState == null)
        {
            CrystalAssert.assertTrue(false);
            return;
        }

        // The state object is not changed by logoff, so it still holds the released handle
        // afterwards.
        LogonState s = (LogonState)connectionState;

        DbErrorInfoHolder errorHolder = new DbErrorInfoHolder();
        DbError err = DbError.DbErr_NoError;

        // Releases the server handle opened by logon; an API error is raised as XmlException.
        err = this.dbApi.DbLogoffServer(s.handle, errorHolder);
        if (err != DbError.DbErr_NoError)
            throw new XmlException(errorHolder.value.errmsg);
    }

    @Override
    public List fetchTables(Object connectionState,
                            FetchTableOptions fetchTableOptions,
                            TableQualifierNode rootNode,
                            boolean fetchFields) throws QueryEngineException
    {
        if (connectionState == null)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }

        LogonState s = (LogonState)connectionState;

        // The engine's fetch options are converted once and passed through unchanged.
        DbFetchTableOptions opts = TypeConvertor.toDbFetchTableOptions(fetchTableOptions);

        // The root qualifier node's name is sent as the file name; without a root node the API
        // receives null.
        String fileName = null;
        if (rootNode != null)
            fileName = rootNode.name;


        SeqDbTableInfosHolder tableInfoHolder = new SeqDbTableInfosHolder();
        IntHolder numberReturnedHolder = new IntHolder();
        DbErrorInfoHolder errorHolder = new DbErrorInfoHolder();
        DbError err = DbError.DbErr_NoError;

        // fetchFields is forwarded so the API can include field lists in each table info.
        err = this.dbApi.DbFetchTableList(s.handle, opts, fileName, fetchFields, tableInfoHolder, numberReturnedHolder,
                errorHolder);
        if (err != DbError.DbErr_NoError)
        {
            throw new XmlException(errorHolder.value.errmsg);
        }

        // One Table per returned info, in the order the API gave them; the count comes from the
        // array length, and an empty array yields an empty list, not null.
        List list = new ArrayList();
        for (int i = 0; i < tableInfoHolder.value.length; ++i)
        {
            Table table = new Table(this.session, this.connection);

            TypeConvertor.applyTableInfo(tableInfoHolder.value[i], table);
            list.add(table);
        }

        return list;
    }

    @Override
    public ITable findTable(Object connectionState, String tableName)
            throws QueryEngineException
    {
        // An empty table name is rejected like a null one: assertion, then null.
        if ((connectionState == null) || (tableName == null) || (tableName.length() == 0))
        {
            CrystalAssert.assertTrue(false);
            return null;
        }

        LogonState s = (LogonState)connectionState;

        // Table lookup uses default-constructed options.
        DbFetchTableInfoOptions opts = new DbFetchTableInfoOptions();

        DbTableInfoHolder tableInfoHolder = new DbTableInfoHolder();

        DbErrorInfoHolder errorHolder = new DbErrorInfoHolder();
        DbError err = DbError.DbErr_NoError;

        err = this.dbApi.DbFetchTableInfoEx(s.handle, tableName, opts, tableInfoHolder, errorHolder);
        if (err != DbError.DbErr_NoError)
        {
            throw new XmlException(errorHolder.value.errmsg);
        }

        // A new Table is built on each call; repeated lookups of the same name give distinct
        // objects.
        Table table = new Table(this.session, this.connection);

        TypeConvertor.applyTableInfo(tableInfoHolder.value, table);
        return table;
    }

    @Override
    public List getFields(Object connectionState, ITable table, ICollectionBase filter)
            throws QueryEngineException
    {
        // The filter must be non-null; an empty filter is allowed and sends no parameters.
        if ((connectionState == null) || (table == null) || (filter == null))
        {
            CrystalAssert.assertTrue(false);
            return null;
        }

        LogonState s = (LogonState)connectionState;

        // The engine table is converted so the API can identify which table's fields to return.
        DbTableInfo dbTableInfo = TypeConvertor.toDbTableInfo(table);

        DbParameterInfo[] dbInputParamInfos = null;
        // dbInputValues is always allocated, with length 0 for an empty filter, while
        // dbInputParamInfos stays null in that case.
        int nInputParams = (filter == null) ? 0 : filter.size();
        DbValue[] dbInputValues = new DbValue[nInputParams];

        if (nInputParams > 0)
        {
            dbInputParamInfos = new DbParameterInfo[nInputParams];

            int nParamIdx = 0;
            // A null entry trips the assertion and is skipped without advancing nParamIdx, so its
            // slot stays null at the end of both arrays while nInputParams still counts it.
            for (IParameterValue paramVal : (Iterable<IParameterValue>)filter)
            {
                if (paramVal == null)
                {
                    CrystalAssert.assertTrue(false);
                    continue;
                }

                IParameter queryParam = paramVal.getParameter();
                // The parameter description and its value go to the same index, keeping the two
                // arrays parallel.
                DbParameterInfo dbParamInfo = TypeConvertor.toDbParameterInfo(queryParam);
                dbInputValues[nParamIdx] = TypeConvertor.toDbValue(paramVal.getValue());
                dbInputParamInfos[(nParamIdx++)] = dbParamInfo;
            }
        }

        IntHolder numberReturnedHolder = new IntHolder();
        SeqDbFieldInfosHolder dbFieldInfosHolder = new SeqDbFieldInfosHolder();

        DbErrorInfoHolder errorHolder = new DbErrorInfoHolder();

        DbError err = DbError.DbErr_NoError;

        err = this.dbApi.DbFetchTableFields(s.handle,
                dbTableInfo,
                nInputParams,
                dbInputParamInfos,
                dbInputValues,
                numberReturnedHolder,
                dbFieldInfosHolder,
                errorHolder);
        if (err != DbError.DbErr_NoError)
        {
            throw new XmlException(errorHolder.value.errmsg);
        }

        List list = new ArrayList();
        // Each field info becomes a DatabaseField on this session, in API order.
        for (int i = 0; i < dbFieldInfosHolder.value.length; ++i)
        {
            DatabaseField field = new DatabaseField(this.session);

            TypeConvertor.applyFieldInfo(dbFieldInfosHolder.value[i], field);
            list.add(field);
        }

        return list;
    }

    @Override
    public List getParameters(Object connectionState, ITable table)
            throws QueryEngineException
    {
        if ((connectionState == null) || (table == null))
        {
            CrystalAssert.assertTrue(false);
            return null;
        }

        LogonState s = (LogonState)connectionState;

        // Returned empty, not null, when the web-service branch is skipped.
        List fields = new ArrayList();

        // Only web service sources expose table parameters
        if (s.dataSourceType == XmlDataSourceType.WEB_SERVICE)
        {
            DbTableInfo dbTableInfo = TypeConvertor.toDbTableInfo(table);

            IntHolder numberReturnedHolder = new IntHolder();
            SeqDbParameterInfosHolder dbParamInfoHolder = new SeqDbParameterInfosHolder();

            DbErrorInfoHolder errorHolder = new DbErrorInfoHolder();
            DbError err = DbError.DbErr_NoError;

            err = this.dbApi.DbFetchTableParameters(s.handle,
                    dbTableInfo,
                    numberReturnedHolder,
                    dbParamInfoHolder,
                    errorHolder);
            if (err != DbError.DbErr_NoError)
            {
                throw new XmlException(errorHolder.value.errmsg);
            }
            // Each parameter is owned by the given table; the cast to Parameter is needed because
            // applyParameterInfo fills the concrete class.
            for (int i = 0; i < dbParamInfoHolder.value.length; ++i)
            {
                IParameter param = new Parameter(this.session, table);

                TypeConvertor.applyParameterInfo(dbParamInfoHolder.value[i], (Parameter)param);
                fields.add(param);
            }
        }

        return fields;
    }

    @Override
    public List getIndexes(Object connectionState, ITable table)
            throws QueryEngineException
    {
        // A fresh empty list per call; this driver reports no indexes.
        return new ArrayList();
    }

    @Override
    public List getForeignKeys(Object connectionState,
                                  ITable newTable,
                                  ITable topTable)
            throws QueryEngineException
    {
        return null;
    }

    @Override
    public FieldInfo getFieldInfo(Object connectionState, String path, ITables tables)
            throws QueryEngineException
    {
        return null;
    }

    @Override
    public String buildSql(IQueryInfo info, boolean success)
            throws QueryEngineException, NotImplementedException
    {
        return null;
    }

    @Override
    public IDatabaseDriver.AttachToRowsetResults attachToRowset(Object connectionState)
            throws QueryEngineException, NotImplementedException
    {
        return null;
    }

    @Override
    public Object executeQuery(Object connectionState, IQueryInfo queryInfo, QueryType queryType, String filePath, ICollectionBase parameters)
            throws QueryEngineException
    {

        // Both the logon state and the query description are required.
        if ((connectionState == null) || (queryInfo == null))
        {
            CrystalAssert.assertTrue(false);
            return null;
        }

        LogonState s = (LogonState)connectionState;

        // Query type, both query definitions and the options are all converted from the same
        // queryInfo before the single execute call.
        DbQueryType queryTypeXml = TypeConvertor.toDbQueryType(queryType);

        DbQueryDefinition1 dbQueryDef1 = TypeConvertor.toDbQueryDefinition1(queryInfo);
        DbQueryDefinition2 dbQueryDef2 = TypeConvertor.toDbQueryDefinition2(queryInfo);
        DbQueryOptions dbQueryOptions = TypeConvertor.toDbQueryOptions(queryInfo.getQueryOptions());

        // An empty relationship value is passed; no relationship data is supplied to the API here.
        DbRelationshipValue dbRelationshipValue = new DbRelationshipValue();

        IntHolder dbRowsetHandleHolder = new IntHolder();
        // Like the server handle, the rowset holder is seeded from the shared counter and read
        // back after the call.
        dbRowsetHandleHolder.value = nextHandleId();
        SeqDbValuesHolder iterateBufferHolder = new SeqDbValuesHolder();
        DbErrorInfoHolder errorHolder = new DbErrorInfoHolder();
        DbError err = DbError.DbErr_NoError;

        err = this.dbApi.DbExecuteQuery(
                s.handle,
                queryTypeXml,
                dbQueryDef1,
                dbQueryDef2,
                dbQueryOptions,
                filePath,
                dbRelationshipValue,
                dbRowsetHandleHolder,
                iterateBufferHolder,
                errorHolder);

        if (err != DbError.DbErr_NoError)
        {
            throw new XmlException(errorHolder.value.errmsg);
        }


        // The rowset state starts positioned before any record with an empty value list; it is
        // filled by moveRowset.
        RowsetState rowset = new RowsetState();
        rowset.handle = dbRowsetHandleHolder.value;
        IntHolder numberReturnedHolder = new IntHolder();
        SeqDbFieldInfosHolder dbFieldInfosHolder = new SeqDbFieldInfosHolder();

        // The rowset's field list is fetched once here and kept, so getFieldsFromRowset and
        // bindField never go back to the API.
        err = this.dbApi.DbFetchRowsetFields(rowset.handle,
                numberReturnedHolder,
                dbFieldInfosHolder,
                errorHolder);
        if (err != DbError.DbErr_NoError)
        {
            // The rowset is closed with a separate throwaway error holder so a close failure
            // cannot overwrite the fetch error that is reported.
            this.dbApi.DbCloseRowset(rowset.handle, new DbErrorInfoHolder());
            throw new XmlException(errorHolder.value.errmsg);
        }

        // Field order here defines the indexes used by bindField and readValue.
        for (int i = 0; i < dbFieldInfosHolder.value.length; ++i)
        {
            DatabaseField field = new DatabaseField(this.session);
            TypeConvertor.applyFieldInfo(dbFieldInfosHolder.value[i], field);
            rowset.fields.add(field);
        }

        return rowset;
    }

    @Override
    public boolean rewind(Object connectionState, boolean isSubreport) throws QueryEngineException
    {
        // Always false; this driver does not rewind rowsets.
        return false;
    }

    @Override
    public void closeRowset(Object rowsetState) throws QueryEngineException
    {
        // A null rowset trips the assertion and returns without calling the API.
        if (rowsetState == null)
        {
            CrystalAssert.assertTrue(false);
            return;
        }

        RowsetState rowset = (RowsetState)rowsetState;
        DbErrorInfoHolder errorHolder = new DbErrorInfoHolder();
        DbError err = DbError.DbErr_NoError;
        // Releases the rowset handle; the state object keeps its fields and values.
        err = this.dbApi.DbCloseRowset(rowset.handle, errorHolder);
        if (err != DbError.DbErr_NoError)
            throw new XmlException(errorHolder.value.errmsg);
    }

    @Override
    public List getFieldsFromRowset(Object rowsetState, Object resultInfoObj) throws QueryEngineException
    {
        if (rowsetState == null)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }

        RowsetState rowset = (RowsetState)rowsetState;
        // Returns the rowset's own list, not a copy, so changes by the caller also change what
        // bindField matches against; resultInfoObj is not read.
        return rowset.fields;
    }

    @Override
    public Object bindField(Object rowsetState, IDatabaseDriver.FieldBindingInfo bindInfo)
            throws QueryEngineException
    {
        // Both rowset state and binding request are required; otherwise the assertion fires and
        // null is returned.
        if ((rowsetState == null) || (bindInfo == null))
        {
            CrystalAssert.assertTrue(false);
            return null;
        }

        RowsetState rowset = (RowsetState)rowsetState;

        // Bind by name: pick the n-th field whose name matches
        if (bindInfo.byName)
        {
            // Fields are scanned in rowset order, counting only the name matches.
            int numberFieldsInRowset = rowset.fields.size();
            int count = 0;

            IDatabaseField field = null;
            for (int i = 0; i < numberFieldsInRowset; i++)
            {
                field = (IDatabaseField)rowset.fields.get(i);
                String dbFieldName = field.getName();
                // bindInfo.caseSensitive selects an exact, case-sensitive name match; otherwise case
                // is ignored. bindInfo.occurrence is used as a 0-based count among the fields whose
                // names match. With fields "ID", "Name" and "id", a case-insensitive bind of "id"
                // with dataType 1 returns index 2.
                boolean isSameField = bindInfo.caseSensitive ? dbFieldName.equals(bindInfo.name) : dbFieldName.equalsIgnoreCase(bindInfo.name);
                if (isSameField)
                {
                    if (count == bindInfo.occurrence)
                    {
                        return (new FieldBinding(i, field.getValueType()));
                    }
                    count++;
                }
            }
            // Null when fewer matches exist than the requested occurrence, for example occurrence
            // 2 when only two fields share the name.
            return null;
        }

        // Bind by 1-based position
        IDatabaseField field = (IDatabaseField)rowset.fields.get(bindInfo.columnIndex - 1);
        // ArrayList.get throws IndexOutOfBoundsException for columnIndex 0 or above the field
        // count before this check runs; the check only catches a null entry.
        if (field == null)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }
        // The stored index is 0-based: columnIndex 3 becomes index 2 into both fields and values.
        return (new FieldBinding(bindInfo.columnIndex - 1, field.getValueType()));
    }

    @Override
    public boolean moveRowset(Object rowsetState, boolean firstRecord) throws QueryEngineException
    {
        // A null rowset trips the assertion and reports no record.
        if (rowsetState == null)
        {
            CrystalAssert.assertTrue(false);
            return false;
        }

        // Only a call with firstRecord true reads a record; any other call returns false without
        // touching the API.
        if (!firstRecord)
        {
            return false;
        }
        RowsetState rowset = (RowsetState)rowsetState;

        // Once the end has been seen, no further reads are attempted.
        if (rowset.endOfRowset)
        {
            return false;
        }

        SeqRowDataHolder dbRowsHolder = new SeqRowDataHolder();
        IntHolder numRecordsHolder = new IntHolder();
        BooleanHolder endOfRowsetHolder = new BooleanHolder();
        DbErrorInfoHolder errorHolder = new DbErrorInfoHolder();
        DbError err = DbError.DbErr_NoError;
        // Exactly one record is requested per call.
        err = this.dbApi.DbReadNRecords(rowset.handle,
                1,
                dbRowsHolder,
                numRecordsHolder,
                endOfRowsetHolder,
                errorHolder);
        if (err != DbError.DbErr_NoError)
        {
            throw new XmlException(errorHolder.value.errmsg);
        }

        // Values are cleared before the emptiness check, so after the last read readValue sees an
        // empty list and returns null.
        rowset.values.clear();

        // No row returned marks the end and reports no record.
        if (dbRowsHolder.value.length == 0)
        {
            rowset.endOfRowset = true;
            return false;
        }

        for (int i = 0; i < dbRowsHolder.value[0].length; ++i)
        {
            CrystalValue value = TypeConvertor.datumToCrystalValue(dbRowsHolder.value[0][i]);
            rowset.values.add(value);
        }

        // The return follows the API's end flag, not whether a row arrived. If the flag comes with
        // the last record, values holds that record yet the call returns false, and the next call
        // returns false without reading.
        rowset.endOfRowset = endOfRowsetHolder.value;

        return !endOfRowsetHolder.value;
    }

    @Override
    public CrystalValue readValue(Object rowsetState, Object bindInfo, ValueType valueType) throws QueryEngineException
    {

        if ((rowsetState == null) || (bindInfo == null))
        {
            CrystalAssert.assertTrue(false);
            return null;
        }
        RowsetState rowset = (RowsetState)rowsetState;
        FieldBinding fieldBinding = (FieldBinding)bindInfo;

        // Nothing loaded, either before the first move or after the end, gives null.
        if (rowset.values.size() == 0)
        {
            return null;
        }

        // An index outside the current record's value list throws IndexOutOfBoundsException.
        CrystalValue val = (CrystalValue)rowset.values.get(fieldBinding.index);

        // Formula values are coerced to the requested type; any other CrystalValue is returned as
        // read.
        if ((val instanceof FormulaValue))
        {
            return coerceToType((FormulaValue)val, valueType);
        }

        return val;
    }

    @Override
    public List getHandleEntries(Object serverHandle, int settingLevel)
            throws QueryEngineException
    {
        return null;
    }

    // Compares the ';'-separated key=value entries of both property sets
    @Override
    public boolean matchLogonInfo(IProperties promptProps, IProperties savedProps, String databaseDLL, String serverName, byte[] savedProperties, byte[] savedData, MatchLogonInfoOptions options)
    {
        // Only promptProps and savedProps are read; the other arguments and options do not affect
        // the result.
        Hashtable hashtable = new Hashtable();

        String delimiter = ";";
        // The comparison works on the text each collection's toString produces, split on ';'.
        String[] promptPropsArray = promptProps.toString().split(delimiter);
        String[] savedPropsArray = savedProps.toString().split(delimiter);
        int len1 = promptPropsArray.length;
        int len2 = savedPropsArray.length;
        // Entry counts must match first, so one extra entry on either side fails even if the
        // shared entries agree.
        if (len1 != len2)
        {
            return false;
        }


        // An entry without '=' is stored with an empty value; the split uses the first '=', so
        // "a=b=c" gives key "a" and value "b=c". A repeated key keeps its last value.
        for (int i = 0; i < len1; i++)
        {
            int n = promptPropsArray[i].indexOf("=");
            if (n < 0)
            {
                hashtable.put(promptPropsArray[i], "");
            }
            else
            {
                String key = promptPropsArray[i].substring(0, n);
                String value = promptPropsArray[i].substring(n + 1);
                hashtable.put(key, value);
            }
        }


        // Every saved entry must find its key with an equal value. For example, prompt "a=1;b" and
        // saved "b;a=1" both give two entries: "b" matches the empty value and "a=1" matches "1",
        // so the result is true.
        for (int i = 0; i < len2; i++)
        {
            int n = savedPropsArray[i].indexOf("=");
            if (n < 0)
            {
                Object object = hashtable.get(savedPropsArray[i]);
                if ((object == null) || (!((String)object).equals("")))
                {
                    return false;
                }
            }
            else
            {
                String key = savedPropsArray[i].substring(0, n);
                String value = savedPropsArray[i].substring(n + 1);
                Object object = hashtable.get(key);
                if ((object == null) || (!((String)object).equals(value)))
                {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void appendValue(ValueType valueType, int dbType, CrystalValue crystalValue, boolean carriageReturnAllowed, StringBuilder message)
            throws QueryEngineException
    {
    }

    @Override
    public List getParameterList(Object connectionState, IDatabaseDriver.GetParameterOptions optionsData)
            throws QueryEngineException
    {
        if (connectionState == null)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }

        LogonState s = (LogonState)connectionState;

        List<String> parameterNames = s.parameterNames;
        List parameters = new ArrayList();

        Table table = new Table(this.session, this.connection);

        for (int i = 0; i < parameterNames.size(); i++)
        {
            String paramName = parameterNames.get(i);

            Parameter p = new Parameter(this.session, (ITable)table);
            p.setName(paramName);
            p.setValueType(ValueType.stringType);

            parameters.add(p);
        }

        return parameters;
    }

    @Override
    public void setParameterValues(Object connectionState, ParameterValues values) throws QueryEngineException
    {
        if (connectionState == null)
        {
            CrystalAssert.assertTrue(false);
            return;
        }

        LogonState s = (LogonState)connectionState;
        // The first definition is left default-constructed; the second declares no sort fields,
        // groups, distinct selection or top-N, so only parameters are described.
        DbQueryDefinition1 dbQueryDef1 = new DbQueryDefinition1();
        DbErrorInfoHolder errorHolder = new DbErrorInfoHolder();
        DbQueryDefinition2 dbQueryDef2 = new DbQueryDefinition2();

        dbQueryDef2.nSortFields = 0;
        dbQueryDef2.nGroupFields = 0;
        dbQueryDef2.selectDistinctRecords = false;
        dbQueryDef2.nTopNInfos = 0;


        // The parameter count comes from the prompt names saved at logon, not from the values
        // passed in.
        dbQueryDef2.nParameters = s.parameterNames.size();
        if (dbQueryDef2.nParameters > 0)
        {
            // With saved prompts, the value count must equal their count exactly. With none,
            // values are not checked and no parameter arrays are set.
            if (dbQueryDef2.nParameters != values.size())
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }

            dbQueryDef2.parameters = new DbParameterInfo[dbQueryDef2.nParameters];
            dbQueryDef2.parameterInputValues = new DbValue[dbQueryDef2.nParameters];

            for (int i = 0; i < values.size(); i++)
            {
                ParameterValue paramVal = (ParameterValue)values.get(i);
                IParameter param = paramVal.getParameter();
                // Parameters are paired by position: the i-th value fills the i-th slot, and its
                // name is not matched against the saved prompt names.
                dbQueryDef2.parameters[i] = new DbParameterInfo(0,
                        param.getName(),
                        param.getDescription(),
                        TypeConvertor.toDbParameterDirection(param.getDirection()),
                        TypeConvertor.toDbValueType(param.getValueType()),
                        0,
                        param.getAttributes(),
                        param.getPrecision(),
                        param.isNullable(),
                        param.isOptional(),
                        param.hasDefaultValue(),
                        TypeConvertor.toDbValue(param.getDefaultValue()),
                        false,
                        false,
                        (short)0,
                        false,
                        false,
                        false);

                // The input value goes to the same index as its description so the two arrays stay
                // parallel.
                dbQueryDef2.parameterInputValues[i] = TypeConvertor.toDbValue(paramVal.getValue());
            }
        }


        DbError err = DbError.DbErr_NoError;
        StringHolder statement = new StringHolder("");
        // Builds the command from these definitions with default options; the produced statement
        // is left in the holder, and only an error result affects the caller.
        err = this.dbApi.DbBuildCommand(s.handle,
                dbQueryDef1,
                dbQueryDef2,
                new DbQueryOptions(),
                false,
                statement,
                errorHolder);

        if (err != DbError.DbErr_NoError)
        {
            throw new XmlException(errorHolder.value.errmsg);
        }
    }

    // Replaces whitespace and punctuation characters with underscores
    @Override
    public String quoteName(String name)
    {
        // Null passes through as null.
        if (name == null)
            return null;

        // Works on a copy of the characters, so the result always has the same length as the
        // input.
        char[] chars = name.toCharArray();

        for (int i = 0; i < chars.length; i++)
        {
            switch (chars[i])
            {
                case '\t':
                case '\n':
                case '\r':
                case ' ':
                case '!':
                case '"':
                case '#':
                case '$':
                case '%':
                case '&':
                case '(':
                case ')':
                case '*':
                case '+':
                case ',':
                case '-':
                case '.':
                case ':':
                case '<':
                case '>':
                case '@':
                case '\\':
                case '^':
                case '`':
                case '{':
                case '|':
                case '}':
                case '~':

                    // Letters, digits, '_' and characters not listed, such as '/', ';', '=', '?',
                    // '[' and ']', are left as they are.
                    chars[i] = '_';
                    break;
            }

        }

        // For example, "Order Date-2" becomes "Order_Date_2".
        return new String(chars);
    }

    /**
     * Per-logon state returned from logon and handed back by the engine as connectionState in
     * later calls.
     */
    private class LogonState
    {
        int handle;
        String connectionString;
        XmlDataSourceType dataSourceType;
        /**
         * Starts empty, so getParameterList and setParameterValues work on zero names until logon
         * replaces it with the parser's names.
         */
        List parameterNames = new ArrayList();
    }

    /**
     * Per-query state returned from executeQuery and handed back as rowsetState.
     */
    private class RowsetState
    {
        int handle;
        boolean endOfRowset = false;
        /**
         * Field list fetched once by executeQuery; bindField indexes into it.
         */
        List fields = new ArrayList();
        /**
         * Values of the current record only, replaced on each successful moveRowset read.
         */
        List values = new ArrayList();
    }

    /**
     * Result of bindField: a 0-based index into the rowset's fields and values, plus the bound
     * field's value type.
     */
    private class FieldBinding
    {
        final int index;
        final ValueType valueType;

        FieldBinding(int idx, ValueType vTyoe)
        {
            this.index = idx;
            this.valueType = vTyoe;
        }
    }

    // Copies readable properties except DSN, user id and password into the target logon info
    boolean copyProperties(IProperties source, LogonInfo target)
            throws QueryEngineException
    {
        int count;
        // Nothing is copied when either side is null, and false tells the caller so.
        if ((source == null) || (target == null))
        {
            return false;
        }

        // A target without a collection gets a new one, so later lookups and adds have somewhere
        // to go.
        if (target.properties == null)
        {
            target.properties = new Properties(false);
        }

        count = source.size();

        for (int i = 0; i < count; ++i)
        {
            // Source entries must be the concrete Property class, or the cast throws
            // ClassCastException.
            Property srcProperty = (Property)source.get(i);

            // Unreadable values are never copied.
            if (srcProperty.isValueUnreadable())
            {
                continue;
            }

            String srcPropertyName = srcProperty.getName();

            // DSN, user id and password are skipped by case-insensitive name, so "dsn" or
            // "Password" are left out too.
            if (srcPropertyName.compareToIgnoreCase("DSN") == 0)
            {
                continue;
            }
            if (srcPropertyName.compareToIgnoreCase("USER ID") == 0)
            {
                continue;
            }
            if (srcPropertyName.compareToIgnoreCase("PASSWORD") == 0)
            {
                continue;
            }

            // An existing target property of that name is updated in place, keeping its object;
            // otherwise a new one is added.
            IProperty destProperty = (IProperty)target.properties.getByName(srcPropertyName);

            if (destProperty != null)
            {
                destProperty.setValueType(srcProperty.getValueType());
                destProperty.setDescription(srcProperty.getDescription());
                destProperty.setValue(srcProperty.getValue());
            }
            else
            {
                destProperty = (IProperty)new Property(this.session);
                destProperty.setName(srcPropertyName);
                destProperty.setValueType(srcProperty.getValueType());
                destProperty.setDescription(srcProperty.getDescription());
                destProperty.setValue(srcProperty.getValue());
                target.properties.add(destProperty);
            }
        }

        // True means the copy ran, even when every property was skipped.
        return true;
    }

    /**
     * The requested type's numeric code selects the formula type to coerce to; the codes grouped
     * together all coerce to number. Any code not listed returns the input unchanged without
     * coercion.
     */
    FormulaValue coerceToType(FormulaValue fValue, ValueType valueType)
    {
        switch (valueType.getCode())
        {
            case 7:
                return FormulaValue.coerce(fValue, FormulaValueType.currency);

            case 9:
                return FormulaValue.coerce(fValue, FormulaValueType.date);

            case 10:
                return FormulaValue.coerce(fValue, FormulaValueType.time);

            case 15:
                return FormulaValue.coerce(fValue, FormulaValueType.dateTime);

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 16:
            case 17:
            case 18:
                return FormulaValue.coerce(fValue, FormulaValueType.number);

            case 11:
                return FormulaValue.coerce(fValue, FormulaValueType.string);

            case 8:
                return FormulaValue.coerce(fValue, FormulaValueType.bool);
        }

        return fValue;
    }
}
