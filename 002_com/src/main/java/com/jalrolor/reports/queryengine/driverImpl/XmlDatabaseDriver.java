/*
 * Adapts the query engine's driver interface to an XML engine object, converting every request and
 * result between engine types and Db* structures through DbConverter. logon turns the connection
 * properties, including XML and schema text from an optional data set object, into a DbLogonInfo
 * and returns a ConnectionHandle; every later call passes that handle's integer to the engine.
 * executeQuery opens a rowset and stores its column metadata in a RowsetHandle; findField turns a
 * name or position into a FieldRef, fetchNextRow loads one row, and getFieldValue reads a column
 * from it. Engine error codes become DbException carrying the engine's message. A connection must
 * exist before any fetch or query, and a rowset must be queried before its rows are read.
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
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.thirdparty.org.omg.CORBA.BooleanHolder;
import com.dranetor.thirdparty.org.omg.CORBA.IntHolder;
import com.dranetor.thirdparty.org.omg.CORBA.StringHolder;
import com.jalrolor.reports.support.ReportException;
import com.jalrolor.reports.support.collection.ColumnSelection;
import com.jalrolor.reports.support.debug.Assert;
import com.jalrolor.reports.queryengine.collection.ColumnList;
import com.jalrolor.reports.queryengine.collection.DefaultFieldCollection;
import com.jalrolor.reports.queryengine.collection.FieldCollection;
import com.jalrolor.reports.queryengine.collection.NameList;
import com.jalrolor.reports.queryengine.driver.ConnectionInfo;
import com.jalrolor.reports.queryengine.driver.DriverCapability;
import com.jalrolor.reports.queryengine.driver.DriverLogonException;
import com.jalrolor.reports.queryengine.driver.LogonContext;
import com.jalrolor.reports.queryengine.driver.QueryDriver;
import com.jalrolor.reports.queryengine.driver.TableMatchOptions;
import com.jalrolor.reports.queryengine.ColumnDefinition;
import com.jalrolor.reports.queryengine.ConnectionProperty;
import com.jalrolor.reports.queryengine.DatabaseField;
import com.jalrolor.reports.queryengine.DatabaseTable;
import com.jalrolor.reports.queryengine.DefaultConnectionProperty;
import com.jalrolor.reports.queryengine.DriverContext;
import com.jalrolor.reports.queryengine.FieldInfo;
import com.jalrolor.reports.queryengine.LogonInfoRequiredException;
import com.jalrolor.reports.queryengine.MismatchReason;
import com.jalrolor.reports.queryengine.ParameterDefinition;
import com.jalrolor.reports.queryengine.ParameterField;
import com.jalrolor.reports.queryengine.ParameterFieldValue;
import com.jalrolor.reports.queryengine.QueryCommandType;
import com.jalrolor.reports.queryengine.QueryContext;
import com.jalrolor.reports.queryengine.QueryDefinition;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryEngineResources;
import com.jalrolor.reports.queryengine.TableInfo;
import com.jalrolor.reports.queryengine.TableListOptions;
import com.jalrolor.reports.queryengine.ViewInfo;
import com.jalrolor.sdk.occa.report.data.IXMLDataSet;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Query driver for XML data sources.
 */
public class XmlDatabaseDriver extends BaseDriver implements QueryDriver {

   private static final Logger logger = Logger.getLogger("com.jalrolor.reports.queryengine.driverImpl.A");
   /**
    * Kept so that every DatabaseTable built in fetchTableList, fetchTableInfo and getStringFields
    * carries the context this driver was created with.
    */
   protected QueryContext queryContext = null;
   /**
    * Every Db* call in this class goes to this single engine instance, created together with the
    * driver.
    */
   private CRDB_XMLImpl xmlEngine = new CRDB_XMLImpl();

   /**
    * Static, so one sequence is shared by all driver instances; both connection handles in logon
    * and rowset request handles in executeQuery are drawn from it.
    */
   private static int handleCounter = 0;

    /**
     * Synchronized on the class so that concurrent callers never receive the same value; the
     * post-increment returns the current count before raising it, so the first call yields 0 and
     * the second 1.
     */
    private static synchronized int nextHandle()
    {
        return handleCounter++;
    }

    /**
     * Factory entry point; each call builds a separate driver with its own engine instance.
     */
    public static QueryDriver create (QueryContext ctx) throws QueryEngineException
    {
        return new XmlDatabaseDriver(ctx);
    }

    /**
     * The base class receives the query context's driver context, which later methods read as
     * driverContext when building properties, tables and fields; ctx must not be null.
     */
    protected XmlDatabaseDriver (QueryContext ctx) {

        super ((DriverContext) ctx.getDriverContext());

        queryContext = ctx;
    }

    /**
     * Returns the default value this driver reports for a capability code.
     */
    public CrystalValue getDefaultFormulaValue (Object ctx, DriverCapability functionCode)
        throws QueryEngineException
    {
        // Maps a numeric capability code to a fixed default: the first group and code 28 give
        // TRUE, the two FALSE groups give FALSE, 16 gives the number 15 and 17 gives 4095. ctx is
        // not consulted. For example code 16 returns NumberValue 15, while an unlisted code such
        // as 18 or 27 falls to the default branch and returns null, so callers must handle a
        // missing default.
        CrystalValue retval = null;
        switch ( functionCode.getCode() ) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 12:
            case 13:
            case 23:
            case 36:
            {
                // to send Default as TRUE.
                retval = BooleanValue.TRUE;
                break;
            }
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
            {
                // to send Default as FALSE.
                retval = BooleanValue.FALSE;
                break;
            }
            // Gives the same FALSE result as the group just above; the split changes nothing in
            // the outcome.
            case 10:
            case 11:
            {
                // to send Default as FALSE.
                retval = BooleanValue.FALSE;
                break;
            }
            case 16:
            {
                retval = NumberValue.fromLong(15);
                break;
            }
            case 17:
            {
                retval = NumberValue.fromLong(4095);
                break;
            }
            case 28:
            {
              retval = BooleanValue.TRUE;
              break;
              
            }          
            default:
                retval = null;
        }
        return retval;
    }

    /**
     * Constant name of the data format this driver handles.
     */
    public String getFormatName () {

        return "XML";
    }

    /**
     * Returns the string ConnectionParser produced at logon and stored in the handle; hConnection
     * must be a handle returned by logon, or the cast fails. On a null handle rv stays null after
     * the assertion call.
     */
    public String getConnectionString (Object hConnection) throws QueryEngineException
    {
        String rv = null;
        if (hConnection != null) {
            ConnectionHandle hc = (ConnectionHandle)hConnection;
            rv = hc.connectionString;
        }
        else {
            Assert.check(false);
        }
        return rv;
    }

    /**
     * Builds a working copy of the connection properties, swaps an optional "XML DataSet Object"
     * for its XML and schema bytes plus a "USE STREAM DATASOURCE" flag, parses the result with
     * ConnectionParser and calls DbLogonServer with a fresh handle. Success yields a
     * ConnectionHandle, and fInfoReturned, when given, receives the properties the caller may
     * keep.
     */
    public Object logon (ConnectionInfo fConnectionInfo,
            ConnectionInfo fInfoReturned, LogonContext ctx) throws QueryEngineException,
            DriverLogonException {

        Object rv = null;

        // A null ConnectionInfo or a null property list skips all work and ends with the generic
        // error at the bottom of the method.
        if ((fConnectionInfo != null)
                && (fConnectionInfo.properties != null)) {

            // Both byte arrays stay null unless a data set object is supplied; data records
            // whether that stream path was taken and later decides which properties are removed
            // and handed back.
            byte[] xmlData = null;
            byte[] xslt = null;
            boolean data = false;

            // The add and remove calls below work on this new collection, so later steps see the
            // edited list rather than fConnectionInfo.properties.
            FieldCollection value = new DefaultFieldCollection (false);
            for(ConnectionProperty ci : (Iterable<ConnectionProperty>) fConnectionInfo.properties)
            {
              value.add(ci);
            }

            // Getting actual xml data
            ConnectionProperty streamObject = (ConnectionProperty) value
                    .findByName("XML DataSet Object");
            if (streamObject != null) {
                IXMLDataSet xmldatasetObj = (IXMLDataSet) streamObject
                        .getValueObject();
                if (xmldatasetObj != null) {
                    // Convert the Strings to byte[] of data and set it into
                    // dbloginfo

                    if ((xmldatasetObj.getXMLData() != null)) {
                        // String.getBytes() with no argument encodes with the JVM's default
                        // charset, so the bytes handed to the engine depend on that setting.
                        xmlData = xmldatasetObj.getXMLData()
                                .getBytes();
                    }

                    // The schema text travels in the variable named xslt and is passed as the
                    // third argument of createLogonInfo.
                    if ((xmldatasetObj.getXMLSchema() != null)) {
                        xslt = xmldatasetObj.getXMLSchema()
                                .getBytes();
                    }
                    // remove the stream connection info parameter "USE
                    // STREAM DATASOURCE"
                    Object existingStreamParam = value
                            .findByName("USE STREAM DATASOURCE");
                    if (existingStreamParam != null) {
                        value.remove(existingStreamParam);
                    }

                    // add use data source parameter
                    streamObject = new DefaultConnectionProperty (driverContext);
                    streamObject.setName("USE STREAM DATASOURCE");
                    streamObject.setDisplayName("USE STREAM DATASOURCE");
                    streamObject.setValue(BooleanValue.TRUE);
                    value.add(streamObject);
                    data = true;

                } else {
                    // the data set object carries no value
                    throw new QueryEngineException(QueryEngineResources
                            .getInstance(), "UnexpectedQueryEngineError");
                }
            }

            // data is true only when the data set object was present with a non-null value (a null
            // value throws above), and then the object is dropped so neither ConnectionParser nor
            // the copy-back below sees it.
            if (data) {
                value.removeByName("XML DataSet Object");
            }

            // The parser reads the edited collection and supplies the data source, connection
            // type, connection string and table names used below and stored in the handle.
            ConnectionParser cp = new ConnectionParser (value);

            DbLogonInfo dbLogonInfo = DbConverter.createLogonInfo(
                    cp.getDataSource(), xmlData, xslt);
            // The locale passed to the engine is fixed to "en" regardless of the caller.
            String locale = "en";
            IntHolder ih = new IntHolder();
            // The holder carries a new handle from the shared counter into DbLogonServer; whatever
            // value the engine leaves in it afterwards is the one stored in the returned
            // ConnectionHandle.
            ih.value = nextHandle();
        

            DbLogonInfoHolder dbLoginInfoHolder = new DbLogonInfoHolder();
            DbErrorInfoHolder eih = new DbErrorInfoHolder();
            DbError dbError = DbError.DbErr_NoError;
            dbError = this.xmlEngine.DbLogonServer(
                    dbLogonInfo, dbLoginInfoHolder, ctx.logonOptions, locale, ih, eih);

            // An invalid-argument result is treated as missing logon details: a "DSN" property
            // holding the parsed connection string is added when none exists, and
            // LogonInfoRequiredException is thrown instead of a DbException.
            if (dbError == DbError.DbErr_InvalidArgument) {
               if (value.findByName("DSN") == null) {
                       streamObject = new DefaultConnectionProperty (driverContext);
                       streamObject.setName("DSN");
                       streamObject.setValueType(ValueType.string);
                       streamObject
                               .setValue(
                                      StringValue.fromString(cp.getConnectionString()));
                      value.add(streamObject);
                     }
                     throw new LogonInfoRequiredException();
                 } else if (dbError != DbError.DbErr_NoError) {
                     throw new DbException (eih.value.errmsg);
                 }

            // Only non-hidden properties other than DSN, USER ID and PASSWORD are copied into
            // fInfoReturned.
            if(fInfoReturned != null)
            {
              // copyConnectionParams checks for null itself.
              copyConnectionParams(value, fInfoReturned);
            }
            // This block runs only when a data set object was given and fInfoReturned is
            // non-null. It also replaces the
            // properties that copyConnectionParams just filled, so the caller gets back only an
            // empty "XML DataSet Object" entry.
            if (data && fInfoReturned != null) { // won't have to return stream object info
              // once the connection stablished
              fInfoReturned.properties = new DefaultFieldCollection ( false );
              streamObject = new DefaultConnectionProperty (driverContext);
              streamObject.setName("XML DataSet Object");
              streamObject.setDisplayName("XML DataSet Object");
              streamObject.setValue(null);
              fInfoReturned.properties.add(streamObject);
            }
            // The handle returned here is the only state later methods get about the connection:
            // the engine handle, connection type, connection string and table names.
            rv = new ConnectionHandle();
            ((ConnectionHandle) rv).handle = ih.value;
            ((ConnectionHandle) rv).connectionType = cp.getConnectionType();
            ((ConnectionHandle) rv).connectionString = cp.getConnectionString();
            ((ConnectionHandle) rv).tableNames = cp.getTableNames();
        } else {
            // Reached when fConnectionInfo or its property list is null.
            throw new QueryEngineException(QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
        }
        return rv;
    }


    /**
     * Releases the engine connection named by the handle; a null argument only triggers the
     * assertion call, and an engine failure raises DbException.
     */
    public void logoff (Object connection) throws QueryEngineException {

        if (connection == null) {

            Assert.check(false);
        } else {

            ConnectionHandle conn = (ConnectionHandle)connection;
            DbErrorInfoHolder eih = new DbErrorInfoHolder();
            DbError dbError = DbError.DbErr_NoError;
            dbError = this.xmlEngine.DbLogoffServer(conn.handle, eih);
            if (dbError != DbError.DbErr_NoError) {
              throw new DbException (eih.value.errmsg);
            }
        }
    }

    /**
     * Converts the related-table options and optional name pattern, asks the engine for the table
     * list, and writes each returned DbTableInfo into a new DatabaseTable in the engine's order.
     * An empty engine array gives an empty list; a null connection returns null after the
     * assertion call.
     */
    public List fetchTableList (Object connection, TableListOptions Related,
                                            TableMatchOptions MatchOptions, boolean view)
            throws QueryEngineException
    {
        if (connection == null) {

            Assert.check(false);
            return null;
        } else {

            ConnectionHandle conn = (ConnectionHandle)connection;
            DbFetchTableOptions dbFetchTableOptions = DbConverter.toFetchTableOptions(Related);
            String sTablePattern;

            // Without match options a null pattern is passed to the engine.
            if (MatchOptions != null) {

                sTablePattern = MatchOptions.tablePattern;
            } else
                sTablePattern = null;

            SeqDbTableInfosHolder seqDbTableInfosHolder = new SeqDbTableInfosHolder ();
            IntHolder ih = new IntHolder ();
            DbErrorInfoHolder eih = new DbErrorInfoHolder();
            DbError dbError = DbError.DbErr_NoError;

            dbError = this.xmlEngine.DbFetchTableList(conn.handle,
                    dbFetchTableOptions, sTablePattern, view,
                    seqDbTableInfosHolder, ih, eih);

            if (dbError != DbError.DbErr_NoError)
                {
                throw new DbException (eih.value.errmsg);
            }
            List result = new ArrayList();

            for (int i = 0; i < seqDbTableInfosHolder.value.length; i++) {
  
                DatabaseTable table = new DatabaseTable (driverContext, queryContext);

                DbConverter.writeTableInfo(seqDbTableInfosHolder.value[i],
                        table);
                result.add(table);
            }
            return result;
        }
    }

    /**
     * Requires a connection and a non-empty table name; otherwise it returns null after the
     * assertion call. The engine is queried with default DbFetchTableInfoOptions and the single
     * result is written into a new DatabaseTable.
     */
    public TableInfo fetchTableInfo (Object connection,
                                         String TableName) throws QueryEngineException
    {
        if ((connection == null) || (TableName == null)
                || (TableName.length() == 0)) {

            Assert.check(false);
            return null;
        } else {

            ConnectionHandle conn = (ConnectionHandle)connection;
  
            DbFetchTableInfoOptions options = new DbFetchTableInfoOptions();            
            DbTableInfoHolder dbTableInfoHolder = new DbTableInfoHolder();            
            DbErrorInfoHolder eih = new DbErrorInfoHolder();
            DbError dbError = DbError.DbErr_NoError;
            dbError = this.xmlEngine.DbFetchTableInfoEx(conn.handle, TableName, options, dbTableInfoHolder, eih);
            if (dbError != DbError.DbErr_NoError) {
                throw new DbException (eih.value.errmsg);
            }
            DatabaseTable table = new DatabaseTable (driverContext, queryContext);
            DbConverter.writeTableInfo(dbTableInfoHolder.value, table);
            return table;
        }
    }

    /**
     * Converts the table and each ParameterField's definition to engine form, asks the engine for
     * the table's fields, and wraps each returned DbFieldInfo in a DatabaseField. Any null
     * argument leads to the assertion call and the null at the end of the method.
     */
    public List fetchTableFields (Object connection, TableInfo table, ColumnSelection ParameterValues)
            throws QueryEngineException
    {
        if ((connection == null) || (table == null)
                || (ParameterValues == null)) {

            Assert.check(false);
        } else {

            ConnectionHandle conn = (ConnectionHandle)connection;
            DbTableInfo dbTableInfo = DbConverter.toDbTableInfo(table);
            DbParameterInfo[] dbParams = null;



            // parameterCount is the size of ParameterValues; at 0, dbParams stays null and a
            // zero-length value array is passed.
            int parameterCount = (ParameterValues== null) ? 0 : ParameterValues.size();


            if (parameterCount > 0) {

                dbParams = new DbParameterInfo[parameterCount];


                int i = 0;
                // A null entry is skipped without advancing i, so the remaining definitions fill
                // lower slots and the final slot stays null.
                for(ParameterField column : (Iterable<ParameterField>) ParameterValues)
                {
                    if(column == null)
                    {
                        Assert.check(false);
                        continue;
                    }
                    ParameterDefinition parameterDefinition = column.getParameterDefinition();

                    DbParameterInfo dbParam = DbConverter
                            .toDbParameterInfo(parameterDefinition);

                    dbParams[i++] = dbParam;
                }

            }
            // A fresh array, so every input value handed to the engine is null; only its length,
            // parameterCount, comes from the caller.
            DbValue[] parameterInputValues = new DbValue[parameterCount];
            IntHolder ih = new IntHolder ();
            SeqDbFieldInfosHolder dbFieldInfos = new SeqDbFieldInfosHolder ();
            DbErrorInfoHolder eih = new DbErrorInfoHolder();
            DbError dbError = DbError.DbErr_NoError;
            dbError = this.xmlEngine.DbFetchTableFields(conn.handle, dbTableInfo,
                    parameterCount, dbParams, parameterInputValues, ih,
                    dbFieldInfos, eih);

            if (dbError != DbError.DbErr_NoError) {
                throw new DbException(eih.value.errmsg);
            }
            List parameters = new ArrayList();
            // Field order in the result follows the engine's array.
            for (int i = 0; i < dbFieldInfos.value.length; i++) {

                DatabaseField fieldInfo = new DatabaseField (driverContext);
                DbConverter.fillFieldInfo(dbFieldInfos.value[i],fieldInfo);
                parameters.add(fieldInfo);
            }
            return parameters;
        }
        return null;
    }

    /**
     * Only a connection whose parsed type is PARAMETERIZED is asked for table parameters; any
     * other type returns an empty list without an engine call. Each returned parameter becomes a
     * ColumnDefinition tied to the given table. Null arguments return null after the assertion
     * call.
     */
    public List fetchTableParameters (Object connection, TableInfo table)
            throws QueryEngineException
    {

        if ((connection == null) || (table == null)) {

            Assert.check(false);
            return null;
        } else {

            ConnectionHandle conn = (ConnectionHandle)connection;
            List parameters = new ArrayList ();

            if(conn.connectionType == ConnectionType.PARAMETERIZED)
            {
               DbTableInfo dbTableInfo = DbConverter.toDbTableInfo(table);
               IntHolder ih = new IntHolder();
               SeqDbParameterInfosHolder dbParameterInfos = new SeqDbParameterInfosHolder();
               DbErrorInfoHolder eih = new DbErrorInfoHolder();
               DbError dbError = DbError.DbErr_NoError;
               dbError = this.xmlEngine.DbFetchTableParameters(conn.handle, dbTableInfo, ih,dbParameterInfos , eih);
               if(dbError != DbError.DbErr_NoError)
               {
                   throw new DbException(eih.value.errmsg);
               }
                        
               for ( int i=0; i < dbParameterInfos.value.length; i++) {

                 ColumnDefinition parameterInfo = new ColumnDefinition (driverContext,table);
                 DbConverter.fillParameterInfo(dbParameterInfos.value[i],parameterInfo);
                            parameters.add(parameterInfo);
                }
            }
            return parameters;
        }
    }

    /**
     * Returns a new empty list on every call without consulting the engine.
     */
    public List fetchProcedures (Object ConnectionHandle,
                                            TableInfo TableName) throws QueryEngineException {
        List rv = new ArrayList ();
        return rv;
    }

    /**
     * Returns null on every call without consulting the engine.
     */
    public List fetchRelationships (Object ConnectionHandle,
                                                TableInfo table1,
                                            TableInfo table2) throws QueryEngineException {

        List rv = null;
        return rv;
    }

    /**
     * Returns null on every call.
     */
    public ViewInfo fetchViews (Object ConnectionHandle,
                                        String TableName,
                                        NameList schemaName) throws QueryEngineException
    {
        ViewInfo rv = null;
        return rv;
    }

    /**
     * Returns null on every call; no command text is produced.
     */
    @Override
    public String getCommandText (QueryDefinition clientDoc,
                                boolean bRemoveFormats)
                throws QueryEngineException, ReportException {

        String rv = null;
        return rv;
    }

    /**
     * Returns null on every call.
     */
    @Override
    public DriverResultInfo getSortInfo (Object layoutPool)
                        throws QueryEngineException, ReportException {

        DriverResultInfo rv = null;
        return rv;
    }

    /**
     * Converts the command type, both query definition parts and the query options from clientDoc,
     * runs DbExecuteQuery under a fresh request handle, then calls DbFetchRowsetFields on the
     * resulting rowset to fill RowsetHandle.rows with column metadata. findField and getRowFields
     * rely on that list. A null connection or clientDoc returns null after the assertion call.
     */
    public Object executeQuery (Object connectionInfo,
                                            QueryDefinition clientDoc,
                                        QueryCommandType commandType,
                                        String commandText,
                                        ColumnSelection parameterValues)
            throws QueryEngineException {
        if ((connectionInfo == null) || (clientDoc == null)) {

            Assert.check(false);
            return null;
        } else {

            ConnectionHandle conn = (ConnectionHandle)connectionInfo;
            RowsetHandle retval = null;
            // convert commandType into DbQueryType
            DbQueryType dqt = DbConverter.toDbQueryType(commandType);
            DbQueryDefinition1 def1 = DbConverter.toDbQueryDefinition1(clientDoc);
            DbQueryDefinition2 def2 = DbConverter.toDbQueryDefinition2(clientDoc);
            DbQueryOptions dqo = DbConverter.toDbQueryOptions(clientDoc.getQueryOptions());
            DbRelationshipValue poDbRelationshipValue = new DbRelationshipValue();
            IntHolder ih = new IntHolder();
            // The rowset handle stored below is whatever value the engine leaves in this holder
            // after the call, not necessarily the counter value put in.
            ih.value = nextHandle();
            SeqDbValuesHolder dbValueholder = new SeqDbValuesHolder();
            DbErrorInfoHolder eih = new DbErrorInfoHolder();
            DbError dbError = this.xmlEngine.DbExecuteQuery(conn.handle, dqt,
                    def1, def2, dqo, commandText, poDbRelationshipValue, ih,
                    dbValueholder, eih);
            if (dbError != DbError.DbErr_NoError) {
                throw new DbException(eih.value.errmsg);
            }
            retval = new RowsetHandle();
            retval.rowsetHandle = ih.value;
            // get rowset Fields
            IntHolder ih1 = new IntHolder();
            SeqDbFieldInfosHolder dbFieldInfoHolder = new SeqDbFieldInfosHolder();
            // This call uses the rowset handle from the query, not the connection handle, and
            // reuses the same error holder.
            dbError = this.xmlEngine.DbFetchRowsetFields(retval.rowsetHandle,
                    ih1, dbFieldInfoHolder, eih);
            if (dbError != DbError.DbErr_NoError) {
                throw new DbException(eih.value.errmsg);
            }
            // A column's position in rows is the same zero-based index that FieldRef and
            // currentRow use.
            for (int i = 0; i < dbFieldInfoHolder.value.length; i++) {

                DatabaseField fieldInfo = new DatabaseField (driverContext);
                DbConverter.fillFieldInfo(dbFieldInfoHolder.value[i],
                        fieldInfo);
                retval.rows.add(fieldInfo);
            }
            return retval;
        }
    }

    /**
     * Always false, which matches fetchNextRow accepting only sequential access.
     */
    public boolean isScrollable (Object RowsetHandle,
                                    boolean reserved) throws QueryEngineException {

        boolean rv = false;
        return rv;
    }

    /**
     * Closes the engine rowset named by the handle; a null argument only triggers the assertion
     * call.
     */
    public void closeRowset (Object hRowset) throws QueryEngineException {

        if (hRowset == null) {

            Assert.check(false);
        } else {

            RowsetHandle rowsetHandle = (RowsetHandle)hRowset;
            DbErrorInfoHolder eih = new DbErrorInfoHolder();
            DbError dbError = DbError.DbErr_NoError;
            dbError = this.xmlEngine.DbCloseRowset(rowsetHandle.rowsetHandle, eih);
            if (dbError != DbError.DbErr_NoError) {
                throw new DbException (eih.value.errmsg);
            }
        }
    }

    /**
     * Returns the handle's own rows list, not a copy, so changes made by the caller affect later
     * findField lookups; the second argument is not consulted.
     */
    public List getRowFields (Object RowsetHandle, Object value)
            throws QueryEngineException {

        if (RowsetHandle == null) {

            Assert.check(false);
            return null;
        } else {

            return ((RowsetHandle)RowsetHandle).rows;
        }
    }

    /**
     * Resolves a column either by name, counting repeated matches, or by one-based position, and
     * returns a FieldRef with the zero-based index. With searchByName, occurrence is a zero-based
     * count of matches: for columns [ID, Name, id], a case-insensitive search for "id" with
     * occurrence 1 returns index 2, and occurrence 2 returns null.
     */
    public Object findField (Object FieldDescription,
                            ColumnQuery FieldName) throws QueryEngineException
    {
        if ((FieldDescription == null) || (FieldName == null)) {

            Assert.check(false);
            return null;
        } else {

            RowsetHandle rs = (RowsetHandle)FieldDescription;
            if (FieldName.searchByName == true) {

                // search by name
                int nCount = 0;
                int len = rs.rows.size();
                for (int i = 0; i < len; i++) {

                    FieldInfo fileInfo = (FieldInfo)rs.rows
                            .get(i);
                    String colName = fileInfo.getName();
                    if ((FieldName.caseSensitive
                            && (colName.equals(FieldName.name) == true))
                            || ((!FieldName.caseSensitive) && (colName
                                    .equalsIgnoreCase(FieldName.name) == true))) {

                            // nCount rises only on matching names, so non-matching columns between
                            // matches do not shift the occurrence count.
                            if (nCount == FieldName.occurrence) {
                                return new FieldRef ( i, fileInfo.getValueType());
                           } else {
                                ++nCount;
                            }
                }
            }
             return null;
            } else {

                // one based index
                FieldInfo fileInfo = (FieldInfo)rs.rows
                        .get(FieldName.index - 1);
                if (fileInfo != null) {

                    return new FieldRef(FieldName.index - 1, fileInfo.getValueType());
                } else {
                    Assert.check(false);
                    return null;
                }
            }
        }

    }

    /*
     * Reads the next row of the rowset; returns false once the end of the data is reached.
     */
    public boolean fetchNextRow(Object rowSet, boolean recordAccessIsSequential)
            throws QueryEngineException
    {
        if (rowSet == null) {
            Assert.check(false);
            return false;
        }
        // Non-sequential access returns false without calling the engine or changing the rowset
        // state.
        if (!recordAccessIsSequential) {
            // can only move forwards!!!
            return false;
        }
        RowsetHandle rs = (RowsetHandle) rowSet;

        // Once end of data has been recorded, later calls return false here without calling the
        // engine.
        if (rs.endOfData) {
            return false;
        }
        // fetch the data!!!
        SeqRowDataHolder seqRowDataHolder = new SeqRowDataHolder();
        IntHolder rowsRead = new IntHolder();
        BooleanHolder endReached = new BooleanHolder();
        DbErrorInfoHolder eih = new DbErrorInfoHolder();
        DbError dbError = DbError.DbErr_NoError;
        // Exactly one record is requested per call, with the rowset handle obtained in
        // executeQuery.
        dbError = this.xmlEngine.DbReadNRecords(rs.rowsetHandle, 1,
                seqRowDataHolder, rowsRead, endReached, eih);
        if (dbError != DbError.DbErr_NoError) {
            throw new DbException(eih.value.errmsg);
        }
        // we want to read the data one row at a time. So the array size should
        // be 1.
        rs.currentRow.clear();
        // Each engine value is converted in column order, so currentRow positions line up with the
        // indexes in rows and FieldRef.
        for (int i = 0; i < seqRowDataHolder.value[0].length; i++) {
            CrystalValue field = DbConverter
                    .toCrystalValue(seqRowDataHolder.value[0][i]);
            rs.currentRow.add(field);
        }
        // Both the stored flag and the result come from endReached: true means more rows may
        // follow, and once false is returned every later call stops at the endOfData check.
        rs.endOfData = endReached.value;
        return !endReached.value;
    }

    /**
     * Reads a column of the row last loaded by fetchNextRow, using the FieldRef index from
     * findField. FormulaValue results are coerced to match TypeCodeHint; other values come back
     * unchanged. Null arguments return null after the assertion call.
     */
    public CrystalValue getFieldValue (Object recordsetHandle,
                        Object FieldDescription,
                        ValueType TypeCodeHint) throws QueryEngineException
    {
        if ((recordsetHandle == null) || (FieldDescription == null)) {

            Assert.check(false);
        } else {

            RowsetHandle rs = (RowsetHandle)recordsetHandle;
            FieldRef columnRef = (FieldRef)FieldDescription;
            // An empty currentRow, either before the first fetch or after a read that delivered no
            // columns, yields null.
            if (rs.currentRow.size() == 0) // no more rows.
                    return null;
            CrystalValue fieldData = (CrystalValue)rs.currentRow.get(columnRef.index);
            if (fieldData != null && fieldData instanceof FormulaValue)
                    return coerceValue((FormulaValue)fieldData, TypeCodeHint);
                return fieldData;
            }
        return null;
    }

    /**
     * Returns null on every call.
     */
    public List getIndexes (Object RowsetHandle, int TableNumber )
                throws QueryEngineException
    {
        List value = null;
        return value;
    }


   /**
    * Copies the supplied connection parameters <b>into</b> the connection info. If a
    * connection parameter exists in the connection info which is not in
    * {@code parameters}, it will remain in {@code info}. Likewise, if a
    * connection parameter exists in {@code parameters} not in {@code info}, it
    * will be <b>added</b> to {@code info}.
    * 
    * @param parameters Parameters for the connection.
    * @param info Object to set parameter information upon.
    * @return {@code true} iff both arguments were given.
    * @throws QueryEngineException if anything goes wrong.
    */
    boolean copyConnectionParams (FieldCollection parameters,
                                          ConnectionInfo info) throws QueryEngineException
    {
        if ((parameters == null) || (info == null)) {

            return false;
        } else {

            // Creates the target list when missing so that the lookups and additions below always
            // have a collection to work on.
            if (info.properties == null) {
                info.properties = new DefaultFieldCollection ( false );
            }
            int nCount = parameters.size();
            for (int i = 0; i < nCount; ++i) {
                // Every element must be a DefaultConnectionProperty, or the cast fails.
                DefaultConnectionProperty param = (DefaultConnectionProperty) parameters.get(i);
                if (param.isHidden()) {
                    // we don't want to copy explicitly hidden parameters.
                    continue;
                }

                String name = param.getName();
                // compareToIgnoreCase returning 0 means the names are equal apart from case, so
                // "dsn" or "Password" are also skipped.
                if ((name.compareToIgnoreCase("DSN") == 0)
                        || (name.compareToIgnoreCase("USER ID") == 0)
                        || (name.compareToIgnoreCase("PASSWORD") == 0)) {
                    // never copy back the DSN, user or password
                    continue;
                }

                // Lookup is by name; a match keeps its own object and name and takes over the
                // type, display name and value, while an unmatched name gets a new property
                // appended.
                ConnectionProperty existingParam = (ConnectionProperty) info.properties.findByName(name);
                if (existingParam != null) {
                    existingParam.setValueType(param.getValueType());
                    existingParam.setDisplayName(param.getDisplayName());
                    existingParam.setValue(param.getValue());
                } else {
                    ConnectionProperty addParam = new DefaultConnectionProperty (
                            driverContext);
                    addParam.setName(name);
                    addParam.setValueType(param.getValueType());
                    addParam.setDisplayName(param.getDisplayName());
                    addParam.setValue(param.getValue());
                    info.properties.add(addParam);
                }
            }
            return true;
        }
    }

    /**
     * Splits the string forms of both collections on ";" into name=value entries and requires the
     * same entry count and, for each client entry, a generated entry with that name and an equal
     * value. Only the two collections are used for the decision. For example generated "A=1;B=2"
     * against client "B=2;A=1" gives true, while client "A=1;B=3" gives false.
     */
    public boolean matchesConnectionInfo (FieldCollection generatedInfo,
                                          FieldCollection clientInfo,
                                          String dbModulePath,
                                          String currentDirectory,
                                          byte[] appName,
                                          byte[] viewer, MismatchReason reason)
    {

      Hashtable parameters = new Hashtable ();
      String delim = ";";
  
      String[] sourceParams = generatedInfo.toString().split( delim );
      String[] destinationParams = clientInfo.toString().split( delim );
      
      // The "name=value" strings of both collections are compared directly.
      if(sourceParams.length != destinationParams.length)
      {
          return false;
      }
      
      int marker;
      String key;
      String value;
      for ( int i=0; i < sourceParams.length; i++ ) {
        // Splitting at the first "=" keeps any further "=" inside the value; an entry without "="
        // is stored with an empty value, and a repeated name keeps the later value, so "X=1;X=2"
        // records X as 2.
        marker = sourceParams[i].indexOf("=");
        if (marker < 0) {

            parameters.put(sourceParams[i], "");
        } else {

            parameters.put(sourceParams[i].substring(0, marker),
                    sourceParams[i].substring(marker + 1));
        }
      }
     
      // Names are Hashtable keys compared with equals, so names and values both match
      // case-sensitively.
      for ( int i=0; i < destinationParams.length; i++ ) {
          marker = destinationParams[i].indexOf("=");
          // An entry without "=" matches only a generated entry with the same name and an empty
          // value, such as "Flag" or "Flag=".
          if (marker < 0) { // no "=" found
              Object curval = parameters.get(destinationParams[i]);
              if(curval != null)
              {
                if(((String)curval).equals(""))
                {
                    //No further checking needed.
                }
                else{ //Param value does not match.
                    return false;
                }
              }
              else { //Param name not found return false;
                  return false;
              }
          }
          else {
              // The client entry is split at its first "=" in the same way as the generated
              // entries.
              key = destinationParams[i].substring(0, marker);
              value = destinationParams[i].substring(marker + 1);
              //Now try to get value for key from sourceparams and compare that with the 'value'
              Object curval = parameters.get(key);
              if(curval != null)
              {
                if(((String)curval).equals(value)) {
                    //No further checking needed.
                }
                else { //Param value does not match.
                    return false;
                }
              }  
              else { //Param name not found return false;
                  return false;
              }
          }
      }          
      return true;
    }

    /**
     * Leaves result untouched for every input.
     */
    public void formatValue ( ValueType typeCode, int maxLength, CrystalValue value, boolean bSQLFormat, StringBuilder result) throws QueryEngineException {
    }


    /**
     * Returns one string-typed ColumnDefinition for each table name ConnectionParser produced at
     * logon, in that order, all sharing one new DatabaseTable; options is not consulted. An empty
     * name list gives an empty list, and a null handle returns null after the assertion call.
     */
    public List getStringFields  (Object value, FieldNameSource options)
            throws QueryEngineException {
        if( value == null ) {
            Assert.check(false);
            return null;
        }
        List tables = ( ( (ConnectionHandle)value ).tableNames);
        List stringFields = new ArrayList ();
        // fake up single database.
        DatabaseTable dt = new DatabaseTable  (driverContext, queryContext);

        for (int i = 0; i < tables.size(); ++i) {
            String name = (String) tables.get(i);
            ColumnDefinition stringField = new ColumnDefinition(driverContext, dt);
            stringField.setName(name);
            stringField.setValueType(ValueType.string);
              
            stringFields.add(stringField);
        }
        return stringFields;
    }

    /**
     * Fills a DbQueryDefinition2 with no sort, group or top-N entries and one parameter per table
     * name stored on the connection, then hands it with an empty DbQueryDefinition1 and default
     * options to DbBuildCommand. Engine failures raise DbException; a null connection only
     * triggers the assertion call.
     */
    public void buildCommand (Object connection, ColumnList BuiltCommandFunctions)  throws QueryEngineException {

        if( connection == null ) {
            Assert.check(false);
        }
        else {

            ConnectionHandle conn = (ConnectionHandle)connection;

            DbQueryDefinition1 queryDef1;
            DbQueryDefinition2 queryDef2;
            
            queryDef2 = new DbQueryDefinition2();

            DbErrorInfoHolder eih = new DbErrorInfoHolder();
 
            queryDef2.nSortFields = 0;
            queryDef2.nGroupFields = 0;
            queryDef2.selectDistinctRecords = false;
            queryDef2.nTopNInfos = 0;
            queryDef2.nParameters = conn.tableNames.size();

            // With no table names the parameter arrays are not set and BuiltCommandFunctions is
            // not checked.
            if( queryDef2.nParameters > 0 )
            {
              // The counts must agree: a connection with 2 table names accepts exactly 2 entries,
              // and 3 entries throws.
              if(queryDef2.nParameters != BuiltCommandFunctions.size())
              {
                  throw new QueryEngineException (QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
              }
              queryDef2.parameters = new DbParameterInfo[queryDef2.nParameters];
              queryDef2.parameterInputValues = new DbValue[queryDef2.nParameters];              

              for (int i = 0; i < BuiltCommandFunctions.size(); i++) {
                // Each entry must be a ParameterFieldValue, or the cast fails.
                ParameterFieldValue value = (ParameterFieldValue)BuiltCommandFunctions.get(i);
                ParameterDefinition parameterDefinition = value.getParameterDefinition();
                // Only the definition's name, description, direction, type, length, precision,
                // scale, flags, ordinal and kind are taken; the other positional arguments are
                // fixed literals.
                queryDef2.parameters[i] = new DbParameterInfo 
                        (0, parameterDefinition.getName(),
                         parameterDefinition.getDescription(),
                         DbConverter.toDbParameterDirection( parameterDefinition.getDirection() ),
                         DbConverter.toDbValueType(parameterDefinition.getValueType()),
                         0, 
                         parameterDefinition.getLength(),
                         parameterDefinition.getPrecision(),
                         parameterDefinition.getScale(),
                         parameterDefinition.getFlags(),
                         parameterDefinition.getOrdinal(),
                         DbConverter.ToDbParameterKind(parameterDefinition.getKind()),
                         false,
                         false,
                         (short)0,
                         false,
                         false,
                         false); 
                // The slot at index i holds the current value of the same entry whose definition
                // fills parameters[i].
                queryDef2.parameterInputValues[i] = DbConverter.toDbValue((value.getCurrentValue()));
             }
            }
            queryDef1 = new DbQueryDefinition1();
            DbQueryOptions options = new DbQueryOptions();
            // Not used here anyway
            StringHolder genCommand = new StringHolder("");

            DbError dbError = DbError.DbErr_NoError;
            // The built text lands in genCommand, which is not passed back from this method.
            dbError = this.xmlEngine.DbBuildCommand(conn.handle, queryDef1,
                    queryDef2, options, false, genCommand, eih);
            if (dbError != DbError.DbErr_NoError) {
                throw new DbException(eih.value.errmsg);
            }
        }
    }

   /**
    * Replaces whitespace and punctuation characters of a name by underscores.
    */
    public String sanitizeName (String SanitizeString) {

        if (SanitizeString == null) {

            return null;
        } else {

            // Each listed character is replaced in place, one for one, so the result always has
            // the input's length; for example "Sales Q1.Total" becomes "Sales_Q1_Total".
            // Characters outside the list, such as letters, digits, "_", "/", ";", "=", "?", "[",
            // "]" and the apostrophe, are kept.
            char[] name = SanitizeString.toCharArray();

            for(int i=0;i < name.length;i++)
            {
                switch(name[i]) {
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
                case '\t':
                case '\n':
                case '\r':      
                  name[i] = '_';
                break;

                default:
                  break;
                }
                       
            }

            String sQuotedQualifiedName = new String(name);

            return sQuotedQualifiedName;
        }

    }

    /**
     * Object handed out by logon and cast back by the other connection methods; its fields are
     * filled once at logon and then only read.
     */
    private class ConnectionHandle
    {
        /**
         * Engine connection identifier passed to every Db* call that takes a connection.
         */
        int handle;
        String connectionString;
        ConnectionType connectionType;
        /**
         * Table names from ConnectionParser; getStringFields lists them and buildCommand sizes its
         * parameter arrays from them.
         */
        List tableNames = new ArrayList();
    }

    /**
     * Object handed out by executeQuery; rows is filled once there with column metadata,
     * currentRow is replaced by each fetchNextRow, and endOfData stops further engine reads.
     */
    private class RowsetHandle
    {
        int rowsetHandle;
        boolean endOfData = false;
        List rows = new ArrayList();
        // field information of columns.
        List currentRow = new ArrayList(); /// CrystalValue data of current row.
    }
    /**
     * Zero-based column position built by findField; getFieldValue indexes currentRow with it and
     * coerces by the caller's type hint.
     */
    private class FieldRef
    {
        final int index;
        final ValueType valueType;
        FieldRef(int index,ValueType valueType)
        {
            this.index = index;
            this.valueType = valueType;
        }
    }

  /**
   * Internal method. Coerces a value to the formula type matching the given value type code.
   * <p>
   * Only a few conversions are handled. Anything else is just
   * returned 'as is'.
   * @param value value to be coerced if possible
   * @param targetValueType target ValueType to coerce value to
   * @return The value as the new type.
  */
  FormulaValue coerceValue (FormulaValue value, ValueType targetValueType)
  {
      // Picks the target formula type from the numeric code of targetValueType: the first group
      // becomes number, and 7, 15, 9, 10, 11 and 8 each map to a single type. For example code 11
      // coerces to string, while an unlisted code such as 12 returns the value unchanged.
      switch( targetValueType.value() ) {
          case 0:
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 16:
          case 17:
          case 18: {
              return FormulaValue.coerce( value, FormulaValueType.number );
          }
          case 7: {
              return FormulaValue.coerce( value, FormulaValueType.currency );
          }
          case 15: {
              return FormulaValue.coerce( value, FormulaValueType.dateTime );
          }
          case 9: {
              return FormulaValue.coerce( value, FormulaValueType.date );
          }
          case 10: {
              return FormulaValue.coerce( value, FormulaValueType.time );
          }
          case 11: {
              return FormulaValue.coerce( value, FormulaValueType.string );
          }
          case 8: {
              return FormulaValue.coerce( value, FormulaValueType.bool );
          }
          default: {
               return value;
          }
      }
    }
}
