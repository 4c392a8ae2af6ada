package com.dranetor.reports.queryengine;

import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.DFParameterDirection;
import com.torvevia.reports.datamodel.IDFMProperty;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.datamodel.IDFProperty;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.jdbinterface.common.TableType;
import com.torvevia.reports.jdbinterface.connection.FetchTableOptions;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.dblogoninfo.UIMessage;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.queryengine.collections.IProperties;
import com.dranetor.reports.queryengine.collections.ParameterValues;
import com.dranetor.reports.queryengine.collections.Parameters;

import java.util.Collection;
import java.util.List;

/**
 * Interface for Connections.
 * 
 */
public interface IConnection extends IDFMConnection, IQEBase
{

    /**
     * @return Returns the Connection's Name.
     */
    String getConnectionName();

    /**
     * Set the data source.
     * <p>
     * 
     * @param dataSource
     *            the data source.
     */
    void setDataSource(String dataSource) throws QueryEngineException;

    /**
     * Get database/driver type for this connection.
     * <p>
     * 
     * @return the database type name
     * 
     */
    String getDatabaseType();

    /**
     * Get the server name.
     * <p>
     * 
     * @return the server name
     * 
     */
    @Override
    String getServerName();

    /** The connection string the connection logs on with, or null. */
    String getConnectionString();

    /**
     * Get the login information string.
     * <p>
     * 
     * @return a login information string
     */
    String getLogonInfoString() throws QueryEngineException;

    /**
     * Set the logon information.
     * <p>
     * 
     * @param logonInfo
     *            a database information string
     */
    void setLogonInfo(String logonInfo) throws QueryEngineException;

    /**
     * Logon to the data source. It will throw exception if logon failed.
     * <p>
     * 
     * 
     * @param flags
     *            logon flags.
     *            <p>
     * @exception com.dranetor.reports.common.QueryEngineException
     *                Indicate reason of this failure.
     */
    void logonWithFlags(int flags) throws QueryEngineException, LogonFailureException;

    /**
     * Open a connection based on information from logon and other pre-set information.
     * <p>
     * 
     * @exception com.torvevia.reports.datamodel.DFException
     *                Will throw when open failed.
     */
    void open() throws DFException;

    /**
     * This method is called before open(). It can be used to prepare anything for the
     * connection to open.
     * <p>
     * 
     * @exception com.dranetor.reports.common.QueryEngineException
     *                Will throw when errors happen while preparing
     */
    void onBeforeOpen() throws QueryEngineException;

    /**
     * Request the open state of the connection.
     * <p>
     * 
     * @return the OpenState
     * @exception com.dranetor.reports.common.QueryEngineException
     *                Will throw if somethings wrong.
     */
    OpenState getOpenState() throws QueryEngineException, LogonFailureException;

    /**
     * Enables clients to enumerate objects such as tables, columns and indices in the database.
     * <p>
     * 
     * @param requestedObjectTypes
     *            Input: The types of the object to be returned
     * @param bRequestedIsInclusive
     *            Input: true: include requested types only; false: include any object other than
     *            the types specified
     * @param fetchOptions
     *            Input: Options for fetching database objects
     * @return A list of the objects
     * @exception com.dranetor.reports.common.QueryEngineException
     *                Indicate reason of the failure.
     */
    List<IDFCatalogItem> listCatalogItems(String[] requestedObjectTypes, boolean bRequestedIsInclusive,
                                          FetchTableOptions fetchOptions) throws QueryEngineException;

    /**
     * Returns the server function categories available
     * <p>
     * 
     * @return the server function categories
     */
    public Collection<IServerFunctionCategory> getServerFunctionCategories() throws QueryEngineException;

    /**
     * Returns the foreign key information for the given tables
     * <p>
     * 
     * @param primaryTableIn
     *            Input: String or ITable
     * @param foreignTableIn
     *            Input: String or ITable
     * @return collection of ForeignKeyInfo
     * <p>
     */
    ICollectionBase<IForeignKeyInfo> getForeignKeys(Object primaryTableIn, Object foreignTableIn) throws QueryEngineException;

    /**
     * Returns a boolean database information item.
     * <p>
     * 
     * @param infoItem
     *            Input: Information about the required database info
     * @return boolean
     * <p>
     */
    boolean getBooleanInfo(DatabaseInfoType infoItem);

    /**
     * This property bag enables clients to see what database information is available here.
     * <p>
     * 
     * @return Internal collection object
     */
    IProperties getDatabaseInfoProperties();

    /**
     * This logon property bag enables a logon dialog to be constructed.
     * <p>
     * 
     * @return Internal collection object
     */
    IProperties getLogonProperties();

    /**
     * Whether the connection is open and its driver connection exists.
     */
    boolean isOpen();

    /** Takes one more reference on the connection (each data foundation table holds one). */
    void addReference();

    /** Gives back a reference taken by addReference. */
    void releaseReference();

    /** Whether any reference taken by addReference is still held. */
    boolean isReferenced();

    IRowset createRowset(String sql, Object tableObject, QueryOptions queryType,
                         Collection<IParameterValue> c) throws QueryEngineException;

    /**
     * @param serverType
     *            input: the server type
     * @param uiType
     *            input: the UI message
     * @param uiProperties
     *            input: the UI properties
     * @return the UI properties
     */
    List<UIProperty> getUIPropertiesFor(int serverType, UIMessage uiType, List<UIProperty> uiProperties)
                                                                                                                  throws QueryEngineException;

    /**
     * Resynch any changes to the connection.
     * <p>
     * 
     * @return ResyncChanges
     * @exception com.dranetor.reports.common.QueryEngineException
     *                Indicate reason of the failure.
     */
    ResyncChanges resync() throws QueryEngineException;

    /**
     * Kinds of changes found by a resync.
     */
    public static class ResyncChanges
    {
        /**
         * Each kind is a distinct bit, so kinds can be combined; for example, FIELDS | JOINS is
         * 0x0005. NONE (0) has no bit set.
         */
        public static final int NONE = 0x0000;
        public static final int FIELDS = 0x0001;
        public static final int PARAMETERS = 0x0002;
        public static final int JOINS = 0x0004;
        public static final int TABLES = 0x0008;
        public static final int PROPERTIES = 0x0010;

        /**
         * All start at 0, so a freshly built instance carries no changes until these are
         * set.
         */
        public int tables = 0;
        public int joins = 0;
        public int fields = 0;
        public int connectionChanges = 0;
        public int propertyChanges = 0;
    }

    /**
     * Creates a new table.
     * <p>
     * 
     * @param catalogName
     *            Input : database catalog name.
     * @param schemaName
     *            Input : schema name for the database table.
     * @param objectName
     *            Input : name of the table in the database.
     * @param objectAlias
     *            Input : alias of the table (used when identifying fields).
     * @param objectType
     *            Input : Type of table specified by the objectName.
     * @param isProxyIn
     *            Input : specifies if table is a proxy or not.
     * @return The new table.
     */
    ITable createTable(String catalogName, String schemaName, String objectName, String objectAlias,
                              TableType objectType, boolean isProxyIn) throws QueryEngineException;

    /**
     * retrieves the alias of the database.
     * <p>
     * 
     * @return String containing alias of the database.
     */
    String getAlias() throws QueryEngineException;

    /**
     * Sets the alias of the database.
     * <p>
     * 
     * @param aliasIn
     *            Input: The alias string.
     * 
     */
    void setAlias(String aliasIn) throws QueryEngineException;

    /**
     * Use this method to get the UI properties for this server type.
     * <p>
     * 
     * @return the UI properties
     */
    List<UIProperty> getUIProperties() throws QueryEngineException;

    /**
     * Checks if logon information matches data source logon information.
     * <p>
     * 
     * @param dbConnIn
     *            Input: The data source connection.
     * @param option
     *            Input: The option of how the higher level code wants matching to be done.
     * @return true if database logon information matches driver's logon information, otherwise
     *         false.
     */
    boolean matchesConnection(IConnection dbConnIn, MatchLogonInfoOptions option) throws QueryEngineException;

    /**
     * Get binary connection data used for serialization.
     * <p>
     * 
     * @return Binary data.
     * @exception com.dranetor.reports.common.QueryEngineException
     *                This is fired when get binary connection data failed
     */
    byte[] getBinaryLogonData() throws QueryEngineException;

    /**
     * Assign binary connection data for data source.
     * <p>
     * 
     * @param byteStreamIn
     *            Input: Stream of bytes.
     * 
     */
    void setBinaryLogonData(byte[] byteStreamIn) throws QueryEngineException;

    IRowset createSchemaRowset(ICollectionBase<IRowset> metadataCollIn) throws QueryEngineException;

    /**
     * return the complete parameter collection
     * <p>
     * 
     * @return the parameters
     */
    @Override
    Parameters getParameters();

    /**
     * Provide the data driver with parameter values.
     * <p>
     * 
     * @param paramValues
     *            Input: The parameter values.
     */
    void setParameterValues(ParameterValues paramValues) throws QueryEngineException;

    ResyncChanges emptyResyncChanges() throws QueryEngineException;

    /**
     * This routine is invoked after a document save operation has succeeded.
     * <p>
     * 
     * @param docContextIn
     *            Document whose save operation has just succeeded. <p>
     */
    void afterSave(Object docContextIn);

    RecordReader executeQuery(QueryInfo queryInfo) throws QueryEngineException;

    ConnectionDescriptor getDescriptor();

    // Members Connection implements (marked @Override there); callers reach them through
    // IConnection.

    /** Holds nest: each beginHold needs a matching endHold; isHeld is true while any is open. */
    void beginHold();

    void endHold();

    boolean isHeld();

    String getDatabaseDriverName();

    void setDatabaseDriverName(String databaseDriverName) throws QueryEngineException;

    IProperty getLogonProperty(String name);

    String getCurrentDirectory() throws QueryEngineException;

    void setCurrentDirectory(String directory) throws QueryEngineException;


    void logonOrThrow() throws DFException, LogonFailureException;

    List<IDFCatalogItem> listCatalogItemsWithOptions(String[] qualifiers, boolean indicatesTable,
            DFBrowseDBOptions options);

    /** Replaces the logon property of that name. */
    IDFMProperty setProperty(String propertyName, CrystalValue crVal, ValueType paramType);

    IDFMProperty setPointerProperty(String propertyName, Object pointer);

    void unsupportedSetParameterValue(IDFParameter param, CrystalValue newValue);

    IDFParameter addParameter(String name, String prompt, ValueType dataType, int length,
            boolean acceptsNull, boolean acceptsMultipleValues, boolean acceptsDiscreteValues,
            DFParameterDirection direction, List<CrystalValue> defaultValues);

    IDFMProperty addPointerProperty(String propertyName, Object pointer);

    IDFProperty getDatabaseInfoProperty(String propertyName);
}
