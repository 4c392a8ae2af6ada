/*
 * Keeps the report's database model (tables, table links, table joins and connection infos) in
 * m_Database and keeps it in step with a remote report server. Public methods check the caller's
 * right, validate input against the current tables, and refuse most link and table changes in a
 * business-view report. A business-view report is one whose option bits 0x08 or 0x10 are set or
 * that has a table whose Database DLL attribute names the meta-data DLL. Changes go out either as
 * numbered requests through send or as actions handed to perform, and listeners hear about them
 * through fireOnEvent with DatabaseControllerEvent objects. The package-private *Internal methods
 * change m_Database directly, without rights checks, actions or events. Connection infos of
 * subreports, business-view sub-connections and OLAP connections are cached in three fields that
 * request 212 fills and resetData clears.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.FieldHelper;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.proxy.remoteagent.IRemoteAgent;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.application.internal.POJOResultSet;
import com.jalrolor.sdk.occa.report.application.internal.POJOResultSetHelper;
import com.jalrolor.sdk.occa.report.data.BlobFieldImageAttributes;
import com.jalrolor.sdk.occa.report.data.CommandTable;
import com.jalrolor.sdk.occa.report.data.ConnectionInfo;
import com.jalrolor.sdk.occa.report.data.ConnectionInfoKind;
import com.jalrolor.sdk.occa.report.data.ConnectionInfos;
import com.jalrolor.sdk.occa.report.data.CursorType;
import com.jalrolor.sdk.occa.report.data.DBField;
import com.jalrolor.sdk.occa.report.data.DataSet;
import com.jalrolor.sdk.occa.report.data.Database;
import com.jalrolor.sdk.occa.report.data.FieldDisplayNameType;
import com.jalrolor.sdk.occa.report.data.FieldLinks;
import com.jalrolor.sdk.occa.report.data.FieldMappingInfos;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.ICommandTable;
import com.jalrolor.sdk.occa.report.data.IConnectionInfo;
import com.jalrolor.sdk.occa.report.data.ICursor;
import com.jalrolor.sdk.occa.report.data.IDBField;
import com.jalrolor.sdk.occa.report.data.IDataSet;
import com.jalrolor.sdk.occa.report.data.IDatabase;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IFieldLink;
import com.jalrolor.sdk.occa.report.data.IFieldMappingInfo;
import com.jalrolor.sdk.occa.report.data.IParameterField;
import com.jalrolor.sdk.occa.report.data.IProcedure;
import com.jalrolor.sdk.occa.report.data.IRowset;
import com.jalrolor.sdk.occa.report.data.IRowsetMetaData;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.data.ITableJoin;
import com.jalrolor.sdk.occa.report.data.ITableLink;
import com.jalrolor.sdk.occa.report.data.IXMLDataSet;
import com.jalrolor.sdk.occa.report.data.Procedure;
import com.jalrolor.sdk.occa.report.data.Record;
import com.jalrolor.sdk.occa.report.data.RecordBatch;
import com.jalrolor.sdk.occa.report.data.RecordBatches;
import com.jalrolor.sdk.occa.report.data.Rowset;
import com.jalrolor.sdk.occa.report.data.RowsetMetaData;
import com.jalrolor.sdk.occa.report.data.Rowsets;
import com.jalrolor.sdk.occa.report.data.Table;
import com.jalrolor.sdk.occa.report.data.TableJoinEnforced;
import com.jalrolor.sdk.occa.report.data.TableJoinOperator;
import com.jalrolor.sdk.occa.report.data.TableJoinType;
import com.jalrolor.sdk.occa.report.data.TableJoins;
import com.jalrolor.sdk.occa.report.data.TableLink;
import com.jalrolor.sdk.occa.report.data.TableLinks;
import com.jalrolor.sdk.occa.report.data.Tables;
import com.jalrolor.sdk.occa.report.document.IReportDocument;
import com.jalrolor.sdk.occa.report.lib.ByteArray;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.IStrings;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.sdk.occa.report.lib.Strings;
import com.jalrolor.undomanager.IUndoManager;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.EventObject;
import java.util.Locale;

/**
 * The controller gets its rights checks, locale, send, remote agent, undo manager and listener
 * list from the members it inherits, none of which are declared in this class.
 */
public class DatabaseController extends ActionControllerBase
{

    /**
     * Characters refused anywhere in a new alias by modifyTableAlias. The list includes space,
     * tab, carriage return, line feed, double quote, backslash, the period, braces, parentheses
     * and the arithmetic and comparison signs. An alias that contains even one of them is rejected
     * with the invalid-alias error.
     */
    private static final String INVALID_CHARS = ".:{}()@&$#^!*~|%\", \t\r\n-+></\\`";

    /**
     * Name and alias that toDataSet gives its single table when no table name, or an empty one, is
     * supplied. addDataSource(ResultSet) passes null, so a data set built there always gets this
     * name.
     */
    private static final String TABLENAME = "Reports";

    /**
     * Value of the "Database DLL" connection attribute that marks a business-view (meta-data)
     * connection. isMetaDataConnection compares it ignoring case, so "CRDB_BusinessView.DLL" also
     * counts.
     */
    protected static final String METADATADLL = "crdb_businessview.dll"; //$NON-NLS-1$

    /**
     * Local model of the report's database, shared by every method here; all lookups by alias,
     * index or formula name go through its lists. It starts as an empty Database, _addDataSource
     * sets its lists from a server reply, and setDatabase replaces it.
     */
    private IDatabase m_Database = new Database();
    /**
     * Connection infos of in-place subreports from the last request 212 reply that had
     * SubreportOnly set. Null means they have not been fetched, and getConnectionInfos fetches all
     * three caches together while any of them is null.
     */
    private ConnectionInfos m_InplaceSubreportConnectionInfos = null;
    /**
     * Cached business-view sub-connection infos, filled and cleared together with the other two
     * caches. getConnectionInfos, initConnectionInfos, logonEx and setConnectionInfos read or
     * update them.
     */
    private ConnectionInfos m_MetaDataSubConnectionInfos = null;
    /**
     * Cached OLAP connection infos, fetched in the same request as the other two caches and
     * included only when the caller asks for OLAP connections.
     */
    private ConnectionInfos m_OlapConnectionInfos = null;
    /**
     * Report document whose option bits are read and written. metaDataReport tolerates null and
     * falls back to the tables, but getOptions dereferences it, so setReportDocument must be
     * called before any path that reads the options through getOptions.
     */
    private IReportDocument m_ReportDocument = null;

    /**
     * Plugin that turns a business-view query object into its identifier. It is set through
     * setEnterprisePlugin, and without it getBusinessViewCuid throws, which makes every
     * business-view path fail.
     */
    private IEnterprisePlugin m_EnterprisePlugin = null;

    /**
     * Result returned by mapFields. mapFields resets it to an empty array before each
     * MapFieldsAction, and mapFieldsInternal overwrites it when the server's reply is a string
     * array.
     */
    private String[] m_MapFieldResult = new String[0];

    /**
     * Resource keys looked up through SDKResourceManager in the caller's locale to build the
     * message of the exception thrown for each case.
     */
    private static final String Err_AddDataSourceReturnsNullDatabase = "Error_AddDataSourceReturnsNullDatabase"; //$NON-NLS-1$
    private static final String Err_TableAlreadyExists = "Error_TableAlreadyExists"; //$NON-NLS-1$
    private static final String Err_AddBusinessElement = "Error_AddBusinessElement"; //$NON-NLS-1$
    private static final String Err_MixBusinessViewAndOtherDS = "Error_MixBVAndOtherDS"; //$NON-NLS-1$
    private static final String Err_Mix2BusinessView = "Error_Mix2BV"; //$NON-NLS-1$
    private static final String Err_ChangeBusinessViewToNormalDataSource = "Error_ChangeBV2DS"; //$NON-NLS-1$
    private static final String Err_AddTableLinksToMDReport = "Error_AddTableLinksToMDReport"; //$NON-NLS-1$
    private static final String Err_RemoveTableLinksFromMDReport = "Error_RemoveTableLinksFromMDReport"; //$NON-NLS-1$
    private static final String Err_ChangeTableLinksFromMDReport = "Error_ChangeTableLinksFromMDReport"; //$NON-NLS-1$
    private static final String Err_NeedsEnterprisePlugin = "Error_NeedsEnterprisePlugin"; //$NON-NLS-1$
    private static final String Err_NoTableForSetDataSource = "Error_NoTable_For_SetDataSrc"; //$NON-NLS-1$
    private static final String Err_CannotChangeBusinessElementLocation = "Error_SetTableLocation_BusinessElement"; //$NON-NLS-1$
    private static final String Err_AddRepositoryObject = "Error_AddRepositoryObject"; //$NON-NLS-1$
    private static final String Err_InvalidJDBCConnectionInfo = "Error_InvalidJDBCConnectionInfo"; //$NON-NLS-1$

    /**
     * The reportDocument argument is not stored here, so m_ReportDocument and m_EnterprisePlugin
     * stay null until their setters are called.
     */
    DatabaseController(IReportClientDocument reportDocument)
    {
        super();
    }

    public void addDataSource(ResultSet rs) throws ReportSDKException
    {
        checkCreateReportRight();
        // All rows are read into memory at this point, and the single table is named by TABLENAME
        // because no name is passed. After the call the result set's cursor is positioned after
        // the last row.
        IDataSet ds = toDataSet(rs, null);
        _addDataSource(ds);
    }

    /**
     * Each addDataSource overload checks the create-report right first. _addDataSource then picks
     * the request content by the runtime type, so an IDataSet held in an Object variable reaches
     * the right branch through the Object overload too.
     */
    public void addDataSource(IDataSet dataSet) throws ReportSDKException
    {
        checkCreateReportRight();
        _addDataSource(dataSet);
    }

    /**
     * An object that is neither an IDataSet nor an IXMLDataSet is treated as a business-view query
     * and resolved to an identifier through the enterprise plugin.
     */
    public void addDataSource(Object bvQuery) throws ReportSDKException
    {
        checkCreateReportRight();
        _addDataSource(bvQuery);
    }

    public void addDataSource(IXMLDataSet dataSet) throws ReportSDKException
    {
        checkCreateReportRight();
        _addDataSource(dataSet);
    }

    /**
     * Returns true only when every table has a meta-data connection whose QE_LogonProperties bag
     * holds an InfoID equal to the given identifier. A table that is not from a business view, a
     * missing bag or a different id gives false at once. With no tables the loop does not run and
     * the result is true.
     */
    protected boolean isSameBusinessView(String sourceBusinessViewCuid)
    {
        Tables tables = m_Database.getTables();
        for (int i = 0, nSize = tables.size(); i < nSize; i++)
        {
            ITable table = (Table)tables.get(i);
            IConnectionInfo ci = table.getConnectionInfo();
            if (!isMetaDataConnection(ci))
            {
                return false;
            }
            PropertyBag bag = (PropertyBag)ci.getAttributes().get("QE_LogonProperties");
            if (bag == null)
            {
                return false;
            }
            String cuid = bag.getStringValue("InfoID");
            // compareTo is case-sensitive, so identifiers that differ only in letter case count as
            // different business views. A null InfoID also counts as different.
            if (cuid == null || cuid.compareTo(sourceBusinessViewCuid) != 0)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * The caller's locale is passed along. A null result means the object is not a recognised
     * business-view query, and both _addDataSource and _setDataSource turn that into an error.
     */
    protected String getBusinessViewCuid(Object businessViewQuery) throws ReportSDKException
    {
        //plugin must be loaded, or we will need to report an error
        if (m_EnterprisePlugin == null)
        {
            ReportSDKException.throwReportSDKException(-2147213270,
                        SDKResourceManager.getString(Err_NeedsEnterprisePlugin, getLocale()));
        }
        // Without a plugin no query object can be resolved, so the missing plugin is reported
        // before this call is reached.
        return m_EnterprisePlugin.getBusinessViewCuid(businessViewQuery, getLocale());
    }

    /**
     * Sends request 200 with either the data set itself or a bag holding only the business-view
     * identifier. It then sets m_Database's tables, links and joins from the returned database and
     * fires an added event for each of them. The server may answer with a bare IDatabase or with a
     * PropertyBag that also carries connection parameter fields and row and column restriction
     * flags. Mixing rules: a plain IDataSet is refused in a business-view report, and a business
     * view is refused when the report already has tables that are not all from that same view.
     */
    private void _addDataSource(Object dataSource) throws ReportSDKException
    {
        PropertyBag resultObj;
        IDatabase oDb = null;
        Fields DBParameterFields = null;
        ResultInfo resultInfo = null;
        if (dataSource instanceof IDataSet)
        {
            //we can not mix business view data and other data source
            if (metaDataReport())
            {
                ReportSDKException.throwReportSDKException(-2147213272,
                            SDKResourceManager.getString(Err_MixBusinessViewAndOtherDS, getLocale()));
            }
            resultInfo = send(200, 0,
                                (IXMLSerializable)dataSource);

        }
        else if (dataSource instanceof IXMLDataSet)
        {
            // XML data sets are sent as they are, without the business-view mixing check that
            // plain data sets get.
            resultInfo = send(200, 0,
                                (IXMLSerializable)dataSource);
        }
        else
        {
            // Reached for any object that is neither kind of data set. A null identifier means the
            // object is not a recognised business view and leads to the exception in the else
            // branch below.
            String cuid = getBusinessViewCuid(dataSource);
            if (cuid != null) //add business view
            {
                // Different business views must not be mixed
                Tables oTables = m_Database.getTables();
                // Only a report that already has tables needs the mixing check, so an empty report
                // can take any business view.
                if (oTables != null && oTables.size() > 0)
                {
                    if (metaDataReport())
                    {
                        // Example: when all current tables come from business view A, another
                        // query for A passes. A query for B fails, and so does any query while one
                        // table is not from a business view, which takes the else branch.
                        if (!isSameBusinessView(cuid))
                        {
                            ReportSDKException.throwReportSDKException(-2147213272,
                                        SDKResourceManager.getString(Err_Mix2BusinessView, getLocale()));
                        }
                    }
                    else
                    {
                        ReportSDKException.throwReportSDKException(-2147213272,
                                    SDKResourceManager.getString(Err_MixBusinessViewAndOtherDS, getLocale()));
                    }
                }

                // Only the identifier goes to the server, not the query object. The reply is
                // handled by the same code as for data sets.
                PropertyBag bag = new PropertyBag();
                bag.put("BusinessViewCuid", cuid); //$NON-NLS-1$
                resultInfo = send(200, 0, bag);
            }
            else
            {
                ReportSDKException.throwReportSDKException(-2147213272,
                            SDKResourceManager.getString(Err_AddDataSourceReturnsNullDatabase, getLocale()));
            }
        }

        // resultInfo is set on every branch that does not throw. The reply object decides which of
        // the two shapes below is read.
        Object oTmp  = resultInfo.getResultObj();
        // A bare database reply carries no parameter fields and leaves the report options
        // untouched.
        if (oTmp instanceof IDatabase)
        {
            oDb = (IDatabase)oTmp;
        }
        else if (oTmp instanceof PropertyBag)
        {
            resultObj = (PropertyBag)oTmp;
            oDb = (IDatabase)resultObj.get("Database"); //$NON-NLS-1$
            DBParameterFields = (Fields)resultObj.get("ConnectionParameterFields"); //$NON-NLS-1$

            // A flag missing from the bag counts as false, which clears the matching option bit
            // below.
            boolean hasRowRestriction = false;
            boolean hasColumnRestriction = false;

            if (resultObj.containsKey("HasRowRestriction")) //$NON-NLS-1$
            {
                hasRowRestriction = resultObj.getBooleanValue("HasRowRestriction"); //$NON-NLS-1$
            }

            if (resultObj.containsKey("HasColumnRestriction")) //$NON-NLS-1$
            {
                hasColumnRestriction = resultObj.getBooleanValue("HasColumnRestriction"); //$NON-NLS-1$
            }

            if (m_ReportDocument != null)
            {
                // Bit 0x08 records a row restriction and bit 0x10 a column restriction, and each
                // is set or cleared to match the reply. Example: options 0x1A, no row restriction
                // and a column restriction give (0x1A & ~0x08) | 0x10 = 0x12. metaDataReport later
                // tests the two bits together through the mask 0x18.
                int newOptions = 0;
                int options = m_ReportDocument.getOptions();
                if (hasRowRestriction)
                {
                    newOptions = options | 0x08;
                }
                else
                {
                    newOptions = options & (~0x08);
                }

                if (hasColumnRestriction)
                {
                    newOptions |= 0x10;
                }
                else
                {
                    newOptions &= (~0x10);
                }

                m_ReportDocument.setOptions(newOptions);

            }

        }

        // Also reached when the bag has no "Database" entry, or when the reply is neither an
        // IDatabase nor a PropertyBag.
        if (oDb == null)
        {
            ReportSDKException.throwReportSDKException(-2147467259,
                        SDKResourceManager.getString(Err_AddDataSourceReturnsNullDatabase, getLocale()));
        }

        // The three lists are set from the reply rather than appended to, so the local model
        // afterwards holds whatever the server returned as the report's database.
        m_Database.setTables(oDb.getTables());
        m_Database.setTableLinks(oDb.getTableLinks());
        m_Database.setTableJoins(oDb.getTableJoins());

        // Fire all event notifications
        for (int i = 0, nSize = m_Database.getTables().size(); i < nSize; i++)
        {
            // One added event is fired per table, with its index in the new list, so listeners are
            // told about every table of the resulting database, including tables that existed
            // before the call.
            ITable tb = m_Database.getTables().getTable(i);
            DatabaseControllerEvent dce =
                        new DatabaseControllerEvent(
                        this,
                        DatabaseChangeType.table,
                        i,
                        tb);
            fireOnEvent(EventType.added, dce);
        }

        // Links follow the tables in the same way, each with its index in the link list.
        for (int i = 0, nSize = m_Database.getTableLinks().size(); i < nSize; i++)
        {
            ITableLink link = m_Database.getTableLinks().getTableLink(i);
            DatabaseControllerEvent dce =
                        new DatabaseControllerEvent(
                        this,
                        DatabaseChangeType.tableLink,
                        i,
                        link);

            fireOnEvent(EventType.added, dce);
        }

        // Joins are announced with the tableLink change type, the same as links. Listeners can
        // tell them apart only by the class of the event's object.
        for (int i = 0, nSize = m_Database.getTableJoins().size(); i < nSize; i++)
        {
            ITableJoin join = m_Database.getTableJoins().getTableJoin(i);
            DatabaseControllerEvent dce =
                        new DatabaseControllerEvent(
                        this,
                        DatabaseChangeType.tableLink,
                        i,
                        join);

            fireOnEvent(EventType.added, dce);
        }

        //fire event for connection parameters

        if (DBParameterFields != null)
        {
            // Parameter fields are announced once, with index -1, and only when a bag reply
            // carried them.
            DatabaseControllerEvent dce = new DatabaseControllerEvent(this,
                        DatabaseChangeType.connectionParameters, -1, DBParameterFields);
            fireOnEvent(EventType.added, dce);
        }
    }

    /**
     * Adds the table, then adds those links that connect it (by alias, ignoring case) to a table
     * already in the database. Links with a null alias, links that do not mention the new table,
     * and links whose other alias is unknown are skipped without error. If adding the table
     * throws, no link is tried, and a failure on one link leaves the table and the links added
     * before it in place.
     */
    public void addTable(ITable table, TableLinks tableJoins)
                throws ReportSDKException
    {
        // Adds table to report first, exceptions can occur before a join is attempted
        addTableNoJoins(table);

        // If they don't give us any joins then let them have no joins
        if (tableJoins == null)
        {
            return;
        }

        // The argument's alias is the key the table was just registered under, so it finds the
        // table that addTableNoJoins added.
        String newTableAlias = table.getAlias();
        for (int i = 0; i < tableJoins.size(); i++)
        {
            ITableLink link = tableJoins.getTableLink(i);
            ITable srcTbl = null;
            ITable tgtTbl = null;
            String srcTblAlias = link.getSourceTableAlias();
            String tgtTblAlias = link.getTargetTableAlias();
            if ((srcTblAlias == null) || (tgtTblAlias == null))
            {
                continue;
            }

            // If either side of this link is not the table on which this method was
            // called, then this link is bogus

            if (srcTblAlias.equalsIgnoreCase(newTableAlias))
            {
                // If both aliases equal the new table's alias (a self-link), only this branch
                // runs. The target is then looked up among the stored tables, where the new table
                // is already present.
                srcTbl = table;
                int k = m_Database.getTables().findByAlias(tgtTblAlias);
                if (k >= 0)
                {
                    tgtTbl = m_Database.getTables().getTable(k);
                }
            }
            else if (tgtTblAlias.equalsIgnoreCase(newTableAlias))
            {
                tgtTbl = table;
                int k = m_Database.getTables().findByAlias(srcTblAlias);
                if (k >= 0)
                {
                    srcTbl = m_Database.getTables().getTable(k);
                }
            }

            // addTableLink runs its own checks and may still throw, for example for two elements
            // of the same business view or for field names that do not exist.
            if ((srcTbl != null) && (tgtTbl != null))
            {
                addTableLink(link);
                continue;
                // We will ignore other TableLinks, that are for other tables => we will not cause side effects
            }

        }
    }

    /**
     *  This method attempts to use the existing tables in the report to get
     *  the joins for the table represented by the joins object.  If a
     *  link column from the joins object is NOT found then they have
     *  provided bogus joins information and we will simply ignore those
     *  joins
     */

    public void addTableWithJoins(ITable table, TableJoins tableJoins)
                throws ReportSDKException
    {
        // Adds table to report first, exceptions can occur before a join is attempted
        addTableNoJoins(table);

        // If they don't give us any joins then let them have no joins
        if (tableJoins == null)
        {
            return;
        }

        // Uses the same matching as addTable, but for table joins, which go through addTableJoin
        // so they can merge into an existing join between the same pair.
        String newTableAlias = table.getAlias();
        for (int i = 0; i < tableJoins.size(); i++)
        {
            ITableJoin join = tableJoins.getTableJoin(i);
            ITable srcTbl = null;
            ITable tgtTbl = null;
            String srcTblAlias = join.getSourceTableAlias();
            String tgtTblAlias = join.getTargetTableAlias();
            if ((srcTblAlias == null) || (tgtTblAlias == null))
            {
                continue;
            }

            // If either side of this link is not the table on which this method was
            // called, then this link is bogus

            if (srcTblAlias.equalsIgnoreCase(newTableAlias))
            {
                srcTbl = table;
                int k = m_Database.getTables().findByAlias(tgtTblAlias);
                if (k >= 0)
                {
                    tgtTbl = m_Database.getTables().getTable(k);
                }
            }
            else if (tgtTblAlias.equalsIgnoreCase(newTableAlias))
            {
                tgtTbl = table;
                int k = m_Database.getTables().findByAlias(srcTblAlias);
                if (k >= 0)
                {
                    srcTbl = m_Database.getTables().getTable(k);
                }
            }

            if ((srcTbl != null) && (tgtTbl != null))
            {
                addTableJoin(join);
                continue;
                // We will ignore other TableLinks, that are for other tables => we will not cause side effects
            }
        }
    }

    /**
     * Validates and adds one table in this order: create right, non-empty name, unique alias, not
     * a business element, report not a business-view report, not a repository object. The first
     * check that fails decides the error, so for example a duplicate alias is reported before a
     * business-element problem.
     */
    private void addTableNoJoins(ITable table) throws ReportSDKException
    {
        checkCreateReportRight();

        validateTable(table);

        Tables currentTables = m_Database.getTables();
        String newTableAlias = table.getAlias();
        // Uniqueness depends on findByAlias. The message places the duplicate alias before the
        // localized text.
        if (currentTables.findByAlias(newTableAlias) >= 0)
        {
            ReportSDKException.throwReportSDKException(-2147213291,
                        newTableAlias + " " + SDKResourceManager.getString(Err_TableAlreadyExists, getLocale()));
        }

        // Can't add single business element
        if (isMetaDataTable(table))
        {
            ReportSDKException.throwReportSDKException(-2147213288,
                        SDKResourceManager.getString(Err_AddBusinessElement, getLocale()));
        }

        // Can't add business element if already chosen data source
        if (metaDataReport())
        {
            ReportSDKException.throwReportSDKException(-2147213288,
                        SDKResourceManager.getString(Err_MixBusinessViewAndOtherDS, getLocale()));
        }

        // Can't add repository object
        if (isRepositoryTable(table))
        {
            ReportSDKException.throwReportSDKException(-2147213288,
                        SDKResourceManager.getString(Err_AddRepositoryObject, getLocale()));
        }

        // The action gets the controller so that it can reach this object when it runs.
        AddTableAction action = new AddTableAction();
        action.setController(this);
        action.setParam(-1, table);

        // The position is given as -1, which addTableInternal treats as "append". Table additions
        // are performed with isUndoableClearsAll set to true.
        perform(action, true);
    }

    /**
     * Deep-clones the table before storing it, so the caller's object and the stored one do not
     * share state. A null table is refused with IllegalArgumentException.
     */
    int addTableInternal(int index, ITable table)

    {
        if (table == null)
        {
            throw new IllegalArgumentException();
        }
        ITable cloned = (ITable)table.clone(true);
        return addTableInternal(m_Database.getTables(), index, cloned);
    }

    /**
     * Inserts the already-cloned table at index, moving an out-of-range index to the end, and
     * returns the position actually used.
     */
    int addTableInternal(Tables tables, int index, ITable clonedTable)

    {

        int nIndex = index;
        int nSize = tables.size();
        // Example with 3 tables: index -1 or 7 inserts at position 3, and index 1 inserts in front
        // of the former second table.
        if ((nIndex < 0) || (index > nSize))
        {
            nIndex = nSize;
        }

        tables.add(nIndex, clonedTable);
        return nIndex;
    }

    /**
     * Adds a link, or merges it into an existing link that has the same source and target aliases
     * in the same direction. A merge takes over the new join type and appends field pairs not yet
     * present, then replaces the stored link through doModifyTableLink only if something changed.
     * A link with no existing counterpart is validated by checkValidTableLink and added through an
     * AddTableLinkAction.
     */
    public void addTableLink(ITableLink link) throws ReportSDKException
    {
        checkCreateReportRight();

        // No table links in MetaData reports
        if (metaDataReport())
        {
            ReportSDKException.throwReportSDKException(-2147213293,
                        SDKResourceManager.getString(Err_AddTableLinksToMDReport, getLocale()));
        }

        // Checked after the business-view test, so a null link in a business-view report gets the
        // business-view error instead of NullPointerException.
        if (link == null)
        {
            throw new NullPointerException();
        }

        String srcTblAlias = link.getSourceTableAlias();
        String tgtTblAlias = link.getTargetTableAlias();
        // Both aliases must name existing tables; findTableByAlias throws for an empty or unknown
        // alias before any link logic runs.
        ITable srcTbl = findTableByAlias(srcTblAlias);
        ITable tgtTbl = findTableByAlias(tgtTblAlias);

        // Can't link together two tables from the same business view
        if (sameMetaDataConnection(srcTbl.getConnectionInfo(),
                    tgtTbl.getConnectionInfo()))
        {
            ReportSDKException.throwReportSDKException(-2147213293,
                        SDKResourceManager.getString("Error_LinkBusinessElementsFromSameBusinessView", getLocale())); //$NON-NLS-1$
        }

        /*
         * If a link between the two tables already exists, the given link is
         * merged into it: the join type is taken over and missing field pairs
         * are added.
         */

        ITableLink existingLink = getTableLinkInternal(srcTblAlias, tgtTblAlias, true);

        // The lookup is directional, so an existing link B to A does not match a new link A to B,
        // and the new one is added as a separate link.
        if (existingLink != null)
        {

            // The merge works on a deep clone, so the stored link stays unchanged until the modify
            // action runs. doModifyTableLink still needs the stored object to find its index.
            ITableLink fillLink = (ITableLink)existingLink.clone(true);

            IStrings gsymsSrcNew = link.getSourceFieldNames();
            IStrings gsymsDestNew = link.getTargetFieldNames();

            IStrings gsymsSrcOld = fillLink.getSourceFieldNames();
            IStrings gsymsDestOld = fillLink.getTargetFieldNames();

            boolean bHasModifies = false;

            TableJoinType joinType = link.getJoinType();

            // Join types are compared by value, and a different type replaces the old one.
            if (fillLink.getJoinType().value() != joinType.value())
            {
                fillLink.setJoinType(joinType);
                bHasModifies = true;
            }

            //check after the join
            for (int nCurFieldPar = 0; nCurFieldPar < gsymsSrcNew.size(); nCurFieldPar++)
            {
                // The new link's source and target name lists are read by the same index, so they
                // must have equal length. Example: stored pairs (ID,ID) and new pairs
                // (id,ID),(Code,Code): the first matches ignoring case, and only (Code,Code) is
                // appended.
                String srcNew = gsymsSrcNew.getString(nCurFieldPar);
                String DestNew = gsymsDestNew.getString(nCurFieldPar);
                boolean hasSame = false;
                for (int nOldGuy = 0; nOldGuy < gsymsSrcOld.size(); nOldGuy++)
                {
                    String srcOld = gsymsSrcOld.getString(nOldGuy);
                    String destOld = gsymsDestOld.getString(nOldGuy);

                    if (srcNew.equalsIgnoreCase(srcOld) && DestNew.equalsIgnoreCase(destOld))
                    {
                        hasSame = true;
                        break;
                    }
                }
                if (!hasSame)
                {
                    //then we found one field pair to fill in
                    bHasModifies = true;
                    // The missing pair is appended to the clone's lists, so the old pairs keep
                    // their order and new ones follow them.
                    gsymsSrcOld.add(srcNew);
                    gsymsDestOld.add(DestNew);
                }
            }

            // Nothing is sent when the merge changes nothing, so adding an identical link again
            // has no effect.
            if (bHasModifies)
            {
                doModifyTableLink(existingLink, fillLink);
            }
        }
        else
        {
            // check and make sure everything is proper (Business View may have changed)
            checkValidTableLink(link);

            // Only brand-new links are validated against the tables' fields. Pairs merged into an
            // existing link above are not checked.
            AddTableLinkAction action = new AddTableLinkAction();
            action.setController(this);
            action.setParam(-1, link);

            // Link additions are performed with isUndoableClearsAll set to false, unlike table
            // additions.
            perform(action, false);
        }
    }

    /**
     * Deep-clones the link and stores it at the end of the database's links. A null link is
     * refused with IllegalArgumentException.
     */
    int addTableLinkInternal(int index, ITableLink link)
    {

        if (link == null)
        {
            throw new IllegalArgumentException();
        }
        ITableLink linkc = (ITableLink)link.clone(true);

        return this.addTableLinkInternal(
            m_Database.getTableLinks(), index, linkc);
    }

    /**
     * Appends the link at the end and returns the list size from before the append, which is the
     * new link's position. Example: with 2 links the new one lands at position 2 and 2 is
     * returned, whatever index was passed.
     */
    int addTableLinkInternal(TableLinks links, int index, ITableLink linkc)
    {
        int nNewIndex = index; // so base zero translation
        int nCurSize = links.size();
        if (nNewIndex < 0 || nNewIndex > nCurSize)
        {
            nNewIndex = nCurSize;
        }

        links.add(linkc);
        return nCurSize;

    }

    /**
     * Join counterpart of addTableLink. A join in the same direction between the same aliases is
     * merged by taking over the operator and enforcement and by updating or appending field links.
     * Any other join is validated by checkValidTableJoin and added through an AddTableJoinAction.
     */
    public void addTableJoin(ITableJoin join) throws ReportSDKException
    {
        checkCreateReportRight();

        // No table links in MetaData reports
        if (metaDataReport())
        {
            ReportSDKException.throwReportSDKException(-2147213293,
                        SDKResourceManager.getString(Err_AddTableLinksToMDReport, getLocale()));
        }

        if (join == null)
        {
            throw new NullPointerException();
        }

        String srcTblAlias = join.getSourceTableAlias();
        String tgtTblAlias = join.getTargetTableAlias();
        ITable srcTbl = findTableByAlias(srcTblAlias);
        ITable tgtTbl = findTableByAlias(tgtTblAlias);

        // Can't link together two tables from the same business view
        if (sameMetaDataConnection(srcTbl.getConnectionInfo(),
                    tgtTbl.getConnectionInfo()))
        {
            ReportSDKException.throwReportSDKException(-2147213293,
                        SDKResourceManager.getString("Error_LinkBusinessElementsFromSameBusinessView", getLocale())); //$NON-NLS-1$
        }

        /*
         * If a join between the two tables already exists, the given join is
         * merged into it: operator and enforcement are taken over, field links
         * are updated or added.
         */

        ITableJoin existingTJ = getTableJoinInternal(srcTblAlias, tgtTblAlias, true);
        // As for links, the lookup is directional, so a join stored as B to A does not absorb a
        // new join A to B.
        if (existingTJ != null)
        {

            // The merge is done on a deep clone so the stored join is replaced only through the
            // modify action.
            ITableJoin tj = (ITableJoin)existingTJ.clone(true);

            boolean bHasModifies = false;

            TableJoinOperator op = join.getJoinOperator();

            if (tj.getJoinOperator().value() != op.value())
            {
                tj.setJoinOperator(op);
                bHasModifies = true;
            }

            // Enforcement is compared and taken over by value, like the operator above.
            TableJoinEnforced nw = join.getEnforceJoin();

            if (tj.getEnforceJoin().value() != nw.value())
            {
                tj.setEnforceJoin(nw);
                bHasModifies = true;
            }

            FieldLinks fls = join.getFieldLinks();
            FieldLinks flo = tj.getFieldLinks();

            // If either join has no field-link list, only the operator and enforcement are merged.
            if (fls != null && flo != null)
            {
                int ii;
                for (ii = 0; ii < fls.size(); ii++)
                {
                    IFieldLink fl = fls.getFieldLink(ii);

                    //check if have to merge it or not

                    int nfo = flo.find(fl.getFromField().getName(), fl.getToField().getName());
                    // Field links are matched by the short names of their from and to fields. A
                    // match only has its link operator updated; its fields are left as they are.
                    if (nfo != -1)
                    {
                        IFieldLink fo = flo.getFieldLink(nfo);

                        if (fo.getLinkOperator().value() != fl.getLinkOperator().value())
                        {
                            bHasModifies = true;
                            fo.setLinkOperator(fl.getLinkOperator());
                        }
                    }
                    else
                    {
                        //simply add in the Field link to the old ones.
                        flo.add(fl);
                        // Unmatched field links are appended to the clone. modifyTableJoinInternal
                        // later re-binds the stored join's fields to this database through
                        // syncTableJoin.
                        bHasModifies = true;
                    }
                }
            }
            // No action is performed when operator, enforcement and field links all already agree.
            if (bHasModifies)
            {
                doModifyTableJoin(existingTJ, tj);
            }
        }
        else
        {
            // check and make sure everything is proper (Business View may have changed)
            checkValidTableJoin(join);

            AddTableJoinAction action = new AddTableJoinAction();
            action.setController(this);
            action.setParam(-1, join);

            perform(action, false);
        }
    }

    /**
     * Deep-clones the join and stores it at the end of the database's joins. A null join is
     * refused with IllegalArgumentException.
     */
    int addTableJoinInternal(int index, ITableJoin join)
    {

        if (join == null)
        {
            throw new IllegalArgumentException();
        }
        ITableJoin joinc = (ITableJoin)join.clone(true);

        return this.addTableJoinInternal(
            m_Database.getTableJoins(), index, joinc);
    }

    int addTableJoinInternal(TableJoins joins, int index, ITableJoin joinc)
    {
        // make sure we have the valid fields for the fieldlinks
        syncTableJoin(joinc);

        // Before this point the clone's field links are re-pointed to the fields of this database.
        // As with links, the join is appended at the end and the size from before the append is
        // returned as its position.
        int nNewIndex = index; // so base zero translation
        int nCurSize = joins.size();
        if (nNewIndex < 0 || nNewIndex > nCurSize)
        {
            nNewIndex = nCurSize;
        }

        joins.add(joinc);
        return nCurSize;

    }

    /**
     * Replaces the fields of the join's field links with the matching fields
     * of the tables in this database.
     * @param join
     */
    void syncTableJoin(ITableJoin join)
    {
        if (join == null)
        {
            return;
        }

        // make sure we have the valid fields for the fieldlinks
        FieldLinks fls = join.getFieldLinks();

        // fls is used without a null check, so a join passed here must have a field-link list.
        // Each field is replaced by the field found in this database under its formula form.
        for (int i = 0; i < fls.size(); i++)
        {
            IFieldLink fl = fls.getFieldLink(i);

            IField from = fl.getFromField();
            IField to = fl.getToField();

            //find the field from this report

            IField from1 = findFieldInDatabase(from.getFormulaForm());
            // findFieldInDatabase returns null when no table has a field with that formula name,
            // and the field link then holds null for that side.
            IField to1 = findFieldInDatabase(to.getFormulaForm());

            fl.setFromField(from1);
            fl.setToField(to1);

        }
    }

    /**
     * True only when there is at least one non-null table and every table's connection kind value
     * is 1, 2 or 3, or is 5 with the QE_SQLDB attribute true. Any other kind, a table without
     * connection info, or an exception while reading the attribute gives false. Null table entries
     * are skipped and do not count as the one valid table.
     */
    public boolean canExecuteSQL()
    {

        if (m_Database == null) { return false; }

        Tables tables = m_Database.getTables();

        if (tables == null) { return false; }

        boolean bValid = false;

        // Example: tables of kind 1 and 5, the second with QE_SQLDB true, give true. Changing the
        // second to QE_SQLDB false gives false.
        for (int i = 0, nSize = tables.size(); i < nSize; i++)
        {

            ITable table = tables.getTable(i);

            if (table == null)
            {
                continue;
            }

            IConnectionInfo ci = table.getConnectionInfo();

            if (ci == null) { return false; }

            switch (ci.getKind().value())
            {

            case 1:
            case 2:
            case 3:
            {
                // This break leaves the switch, not the loop, so the table then counts as valid at
                // the bValid assignment.
                break;
            }

            case 5:
            {

                // Any exception raised while reading the attribute is treated as "cannot execute
                // SQL".
                try
                {

                    PropertyBag attr = ci.getAttributes();
                    boolean bSQL = attr.getBooleanValue("QE_SQLDB");
                    if (bSQL)
                    {
                        break;
                    }
                    else
                    {
                        return false;
                    }

                }
                catch (Exception e)
                {
                    return false;
                }
            }

            default:
                return false;
            }

            // Only reached through a break in the switch, so bValid means that at least one table
            // passed.
            bValid = true;
        }

        return bValid;
    }

    /**
     * Throws unless both aliases name existing tables, the link has at least one field pair, the
     * source and target name lists have equal length, and every named field exists in its table by
     * short name and has a primitive value type. The join type value must also be between 0 and 8.
     * Value 9 gets its own advanced-join-type error, and any other value is invalid.
     */
    private void checkValidTableLink(ITableLink link) throws ReportSDKException
    {
        String srcTblAlias = link.getSourceTableAlias();
        String tgtTblAlias = link.getTargetTableAlias();

        // Check that both tables exist
        Tables tables = m_Database.getTables();
        ITable srcTable = null;
        ITable tgtTable = null;
        // Tables are looked up here instead of through findTableByAlias, so an unknown alias gives
        // the link-not-found error rather than the invalid-alias error.
        int k = tables.findByAlias(srcTblAlias);
        if (k >= 0)
        {
            srcTable = tables.getTable(k);
        }
        k = tables.findByAlias(tgtTblAlias);
        if (k >= 0)
        {
            tgtTable = tables.getTable(k);
        }

        if ((srcTable == null) || (tgtTable == null))
        {
            ReportSDKException.throwReportSDKException(-2147213292,
                        SDKResourceManager.getString("Error_TableLinkNotFound", getLocale())); //$NON-NLS-1$
        }

        // Check the fields
        IStrings srcFields = link.getSourceFieldNames();
        IStrings tgtFields = link.getTargetFieldNames();

        // The source list's size sets the number of pairs, and the target list must match it.
        int linkListSize = srcFields.size();

        if (linkListSize <= 0)
        {
            ReportSDKException.throwReportSDKException(-2147213293,
                        SDKResourceManager.getString("Error_InvalidTableLink_NoSrcFieldName", getLocale())); //$NON-NLS-1$
        }

        if (linkListSize != tgtFields.size())
        {
            ReportSDKException.throwReportSDKException(-2147213293,
                        SDKResourceManager.getString("Error_InvalidTableLink_WrongNumFields", getLocale())); //$NON-NLS-1$
        }

        String fieldName;
        Fields fields;

        for (int i = 0; i < linkListSize; i++)
        {

            // Check source field
            fieldName = srcFields.getString(i);
            fields = srcTable.getDataFields();
            // Fields are found by short name in the caller's locale, unlike findFieldInDatabase,
            // which looks them up by formula name.
            k = fields.find(fieldName, FieldDisplayNameType.shortName, getLocale());
            if (k < 0)
            {
                // Only this error puts the offending field name into the message. The target-field
                // error below does not.
                Object[] oSub = {fieldName};
                ReportSDKException.throwReportSDKException(-2147213293,
                            SDKResourceManager.getStringWithParams("Error_InvalidTableLink_SrcFieldName", getLocale(), oSub)); //$NON-NLS-1$
            }
            IField srcField = fields.getField(k);

            // Check target field
            fieldName = tgtFields.getString(i);
            fields = tgtTable.getDataFields();
            k = fields.find(fieldName, FieldDisplayNameType.shortName, getLocale());
            if (k < 0)
            {
                ReportSDKException.throwReportSDKException(-2147213293,
                            SDKResourceManager.getString("Error_InvalidTableLink_TgtFieldName", getLocale())); //$NON-NLS-1$
            }
            IField tgtField = fields.getField(k);

            //check if the field is a primitive type or not
            if (!FieldValueType.isPrimitiveType(srcField.getType()) ||
                        !FieldValueType.isPrimitiveType(tgtField.getType()))
            {
                // Both fields of every pair must have a primitive value type; one non-primitive
                // side fails the whole link.
                ReportSDKException.throwReportSDKException(-2147213293,
                            SDKResourceManager.getString("Error_InvalidTableLink_FieldNotIndexed", getLocale())); //$NON-NLS-1$

            }
        }

        // Join type values 0 to 8 are accepted.
        switch (link.getJoinType().value())
        {

        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        {
            // ok
            break;
        }

        case 9:
        {
            ReportSDKException.throwReportSDKException(-2147213293,
                        SDKResourceManager.getString("Error_AdvanceJoinType", getLocale())); //$NON-NLS-1$
            break;
        }

        default:
            ReportSDKException.throwReportSDKException(-2147213293,
                        SDKResourceManager.getString("Error_InvalidTableLink_InvalidJoinType", getLocale())); //$NON-NLS-1$
            break;
        }
    }

    /**
     * Makes the same checks as checkValidTableLink, for joins: both tables exist, there is at
     * least one field link, each from-field is found in the source table and each to-field in the
     * target table by short name, and both are primitive. The join operator and enforcement are
     * not checked.
     */
    private void checkValidTableJoin(ITableJoin join) throws ReportSDKException
    {
        String srcTblAlias = join.getSourceTableAlias();
        String tgtTblAlias = join.getTargetTableAlias();

        // Check that both tables exist
        Tables tables = m_Database.getTables();
        ITable srcTable = null;
        ITable tgtTable = null;
        int k = tables.findByAlias(srcTblAlias);
        if (k >= 0)
        {
            srcTable = tables.getTable(k);
        }
        k = tables.findByAlias(tgtTblAlias);
        if (k >= 0)
        {
            tgtTable = tables.getTable(k);
        }

        if ((srcTable == null) || (tgtTable == null))
        {
            ReportSDKException.throwReportSDKException(-2147213292,
                        SDKResourceManager.getString("Error_TableLinkNotFound", getLocale())); //$NON-NLS-1$
        }

        // Check the fields
        FieldLinks gsFieldLinks = join.getFieldLinks();

        int linkListSize = gsFieldLinks.size();

        if (linkListSize <= 0)
        {
            ReportSDKException.throwReportSDKException(-2147213293,
                        SDKResourceManager.getString("Error_InvalidTableJoin_NoFieldLink", getLocale())); //$NON-NLS-1$
        }

        Fields fields;

        for (int i = 0; i < linkListSize; i++)
        {
            IFieldLink link = gsFieldLinks.getFieldLink(i);
            // Check source field
            fields = srcTable.getDataFields();
            // The field link's own field is only used for its name. The field that is checked is
            // the one in the table's field list.
            k = fields.find(link.getFromField().getName(), FieldDisplayNameType.shortName, getLocale());
            if (k < 0)
            {
                Object[] oSub = {link.getFromField().getName()};
                ReportSDKException.throwReportSDKException(-2147213293,
                            SDKResourceManager.getStringWithParams("Error_InvalidTableJoin_SrcFieldName", getLocale(), oSub)); //$NON-NLS-1$
            }
            IField srcField = fields.getField(k);

            // Check target field
            fields = tgtTable.getDataFields();
            k = fields.find(link.getToField().getName(), FieldDisplayNameType.shortName, getLocale());
            if (k < 0)
            {
                ReportSDKException.throwReportSDKException(-2147213293,
                            SDKResourceManager.getString("Error_InvalidTableLink_TgtFieldName", getLocale())); //$NON-NLS-1$
            }
            IField tgtField = fields.getField(k);

            //check if the field is a primitive type or not
            if (!FieldValueType.isPrimitiveType(srcField.getType()) ||
                        !FieldValueType.isPrimitiveType(tgtField.getType()))
            {
                // The join error reuses the link message keys for target field and type problems.
                ReportSDKException.throwReportSDKException(-2147213293,
                            SDKResourceManager.getString("Error_InvalidTableLink_FieldNotIndexed", getLocale())); //$NON-NLS-1$

            }
        }
    }

    /**
     * Finds the position of oldLink in the live list and performs a ModifyTableLinkAction that
     * puts newLink there. IllegalArgumentException is thrown when findIndexOf cannot locate
     * oldLink.
     */
    private void doModifyTableLink(ITableLink oldLink, ITableLink newLink)
                throws ReportSDKException
    {
        ModifyTableLinkAction action = new ModifyTableLinkAction();
        action.setController(this);
        int idx = m_Database.getTableLinks().findIndexOf(oldLink);
        if (idx < 0)
        {
            throw new IllegalArgumentException();
        }
        action.setParam(idx, newLink);

        perform(action, false);
    }

    /**
     * Join counterpart of doModifyTableLink, with the same lookup and the same error when the join
     * is not found.
     */
    private void doModifyTableJoin(ITableJoin oldJoin, ITableJoin newJoin)
                throws ReportSDKException
    {
        ModifyTableJoinAction action = new ModifyTableJoinAction();
        action.setController(this);
        int idx = m_Database.getTableJoins().findIndexOf(oldJoin);
        if (idx < 0)
        {
            throw new IllegalArgumentException();
        }
        action.setParam(idx, newJoin);

        perform(action, false);
    }

    /**
     * Rebuilds all table links automatically. It removes every existing link and proposes one link
     * per table pair that shares a field of equal name and type. It then repeatedly picks the
     * table from which the most tables can be reached through the proposed links and adds that
     * chain. Business-view reports are left unchanged.
     */
    public void doSmartLinking() throws ReportSDKException
    {
        checkCreateReportRight();

        if (metaDataReport())
        {
            // We don't do smart linking on meta data reports
            return;
        }

        // Remove all the existing table links
        TableLinks links = m_Database.getTableLinks();
        // Removed from the end, because each removal shrinks the live list that links refers to.
        for (int i = links.size() - 1; i >= 0; i--)
        {
            removeTableLink(links.getTableLink(i));
        }

        // Make a list of all the possible links
        links = makeAllPossibleLinks();

        // Make a list of the tables without any links
        Tables workingTables = (Tables)m_Database.getTables().clone(true);

        // Make the links tree, while there are still links to be made
        while ((links.size() > 0) && (workingTables.size() > 0))
        {
            ITable rootTable = new Table();
            // findBestRootTable fills tableLinks in place through copyTo. It also removes from
            // workingTables every table from which no proposed link can be followed.
            TableLinks tableLinks = new TableLinks();

            // Links in a chain may have source and target swapped compared with the proposals, so
            // that each link starts at the table the walk came from.
            if (findBestRootTable(workingTables, links, rootTable, tableLinks))
            {
                for (int i = 0, nSize = tableLinks.size(); i < nSize; i++)
                {
                    ITableLink link = tableLinks.getTableLink(i);
                    // Each chain link goes through the full addTableLink checks and an undoable
                    // action. A link may merge into one added in an earlier round.
                    addTableLink(link);

                    // We have used the table and we will not use it again to get it out of there
                    int k = workingTables.findByAlias(link.getSourceTableAlias());
                    // Both ends of each added link leave the working list, so later rounds only
                    // start from tables not yet linked.
                    if (k >= 0)
                    {
                        workingTables.remove(k);
                    }

                    k = workingTables.findByAlias(link.getTargetTableAlias());
                    if (k >= 0)
                    {
                        workingTables.remove(k);
                    }
                }
            }
            else
            {
                // Theoretically this should not happen
                break;
            }
        }
    }

    /**
     * For each table, a depth-first walk is run on fresh clones of the tables and links to count
     * how many links can be collected from it. The longest chain is copied into bestTableLinks,
     * and ties keep the earlier table because of the strict comparison. Example: tables A, B, C
     * with links A-B and B-C: from A the walk collects A-B and B-C, from B it collects B-A and
     * B-C, so A's chain is kept.
     */
    private boolean findBestRootTable(Tables tables, TableLinks links,
                ITable bestTable, TableLinks bestTableLinks)
    {
        // Now go through each table and add up it's links
        int nSize = tables.size();
        for (int i = 0; i < nSize; i++)
        {
            // Clean up our working list
            TableLinks currentLinks = (TableLinks)links.clone(true);
            // Each start table gets its own copies, because the walk removes visited tables and
            // used links.
            Tables leftOverTables = (Tables)tables.clone(true);
            TableLinks tableLinks = new TableLinks();

            // Now determine the number of links of the current table
            ITable currentTable = tables.getTable(i);
            if (findBestRootTableFrom(currentTable.getAlias(), leftOverTables,
                        currentLinks, tableLinks) == false)
            {
                // If we failed to find any links the remove it from the main list
                tables.remove(i);
                // The table was removed from the caller's list, so the size and index are stepped
                // back to avoid skipping the table that moved into this slot.
                nSize--;
                i--;
            }
            else
            {
                // Found some links, keep this table if it has the most links so far
                if (tableLinks.size() > bestTableLinks.size())
                {
                    // Keep track of the best table, and best table links
                    tableLinks.copyTo(bestTableLinks, false);
                    bestTable = (ITable)currentTable.clone(true);
                }
            }
        }

        return bestTable != null;
    }

    /**
     * Depth-first walk from alias: the table is marked visited by removing it from leftOverTables.
     * Each link touching it whose other table is still unvisited is appended to tableLinks (turned
     * around when needed so alias is the source), and the walk recurses from the other table.
     * leftOverTables is shared by the whole walk, so each table is entered at most once and the
     * collected links form a tree. The return value reports whether tableLinks is non-empty, which
     * also counts links added by earlier levels.
     */
    private boolean findBestRootTableFrom(String alias, Tables leftOverTables,
                TableLinks leftOverLinks, TableLinks tableLinks)
    {
        // Remove the table form consideration
        int k = leftOverTables.findByAlias(alias);
        if (k >= 0)
        {
            leftOverTables.remove(k);
        }

        for (int i = 0, nSize = leftOverLinks.size() ; i < nSize; i++)
        {
            ITableLink foundLink = leftOverLinks.getTableLink(i);
            ITableLink link = null;
            // Stays empty, and link stays null, when the link does not touch alias.
            String oppositeTblAlias = "";

            // Take out each link will we find that table and continue on
            if (alias.equalsIgnoreCase(foundLink.getSourceTableAlias()))
            {
                link = foundLink;
                oppositeTblAlias = foundLink.getTargetTableAlias();
            }
            else if (alias.equalsIgnoreCase(foundLink.getTargetTableAlias()))
            {
                // A clone is turned around so that the link in leftOverLinks keeps its direction
                // for the other branches of the walk.
                link = (ITableLink)foundLink.clone(true);
                IStrings tmpFieldNames;
                tmpFieldNames = link.getSourceFieldNames();
                oppositeTblAlias = link.getSourceTableAlias();
                link.setSourceFieldNames(link.getTargetFieldNames());
                link.setSourceTableAlias(link.getTargetTableAlias());
                link.setTargetFieldNames(tmpFieldNames);
                link.setTargetTableAlias(oppositeTblAlias);
            }

            if (leftOverTables.findByAlias(oppositeTblAlias) >= 0)
            {
                // Take the link out of the list
                TableLinks smallerLeftLinks = (TableLinks)leftOverLinks.clone(true);
                // The recursion gets a copy without this link, while this loop keeps going over
                // the full list. The other table is already marked visited by then, so the same
                // link cannot be taken again from here.
                smallerLeftLinks.remove(i);
                tableLinks.add(link);

                // Now recursively keep going until no links are added to list
                findBestRootTableFrom(oppositeTblAlias, leftOverTables,
                            smallerLeftLinks, tableLinks);
            }
        }

        return tableLinks.size() > 0;
    }

    /**
     * Delivers a database event to every registered listener and chooses the callback from the
     * event type's value: 0 added, 1 adding, 2 alias changed, 3 changed, 4 changing, 5 data source
     * changed, 8 removed, 9 removing, 10 data source changing. Values 6, 7 and any others reach no
     * callback. Listeners are called in list order on the calling thread, and an exception thrown
     * by one propagates and skips the rest.
     */
    @Override
    void fireOnEvent(EventType eventType, EventObject eventObject) throws ReportSDKException
    {
        // Only DatabaseControllerEvent objects are accepted, because every listener callback takes
        // that type.
        if (!(eventObject instanceof DatabaseControllerEvent))
        {
            throw new IllegalArgumentException();
        }

        DatabaseControllerEvent dce = (DatabaseControllerEvent)eventObject;
        // The list size is read again on each pass, so a listener that a callback adds during
        // delivery is reached in the same delivery.
        for (int i = 0; i < getControllerEventListeners().size(); i++)
        {
            IDatabaseControllerEventListener listener =
                        (IDatabaseControllerEventListener)getControllerEventListeners().elementAt(i);
            switch (eventType.value())
            {
            case 0:
                listener.onAdded(dce);
                break;
            case 1:
                listener.onAdding(dce);
                break;
            case 2:
                listener.onAliasChanged(dce);
                break;
            case 3:
                listener.onChanged(dce);
                break;
            case 4:
                listener.onChanging(dce);
                break;
            case 5:
                listener.onDataSourceChanged(dce);
                break;
            case 8:
                listener.onRemoved(dce);
                break;
            case 9:
                listener.onRemoving(dce);
                break;
            case 10:
                listener.onDataSourceChanging(dce);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Reads a column value of the current row, converted according to its JDBC type code.
     */
    private static Object getColumnValue(int sqlType, ResultSet rs, int column) throws ReportSDKException
    {
        try
        {
            // Codes are grouped by the Java type they produce: character codes give the String as
            // read, the boolean code gives Boolean, integer codes give Integer, decimal and
            // floating codes give Double, binary codes give ByteArray, and date and time codes
            // give the JDBC objects. Codes with no conversion give null.
            switch (sqlType)
            {
            case -10:
            case -9:
            case -8:
            case -1:
            case 1:
            case 12:
                return rs.getString(column);

            case -7:
                // Returned without a wasNull check. JDBC getBoolean yields false for SQL NULL, so
                // such a value arrives as Boolean.FALSE.
                return new Boolean(rs.getBoolean(column));

            case -6:
            {
                byte value = rs.getByte(column);
                // wasNull must be asked right after the getter. Primitive getters return 0 for SQL
                // NULL, so this check turns NULL into null instead of Integer 0.
                if (rs.wasNull())
                {
                    return null;
                }
                return new Integer(value);
            }

            case -5:
            {
                // The value is read as a long and narrowed by a cast to int, so only its low 32
                // bits are kept; 4294967301 becomes 5.
                int value = (int)rs.getLong(column);
                if (rs.wasNull())
                {
                    return null;
                }
                return new Integer(value);
            }

            case -4:
            case -3:
            case -2:
            case 2004:
            {
                try
                {
                    // The stream is copied byte by byte into memory. A null stream, which JDBC
                    // returns for SQL NULL, gives null.
                    InputStream in = rs.getBinaryStream(column);
                    if (in == null)
                    {
                        return null;
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int b;
                    while ((b = in.read()) != -1)
                    {
                        out.write(b);
                    }
                    in.close();
                    return new ByteArray(out.toByteArray());
                }
                catch (IOException e)
                {
                    // An IOException while copying becomes a ReportSDKException that keeps the
                    // IOException as its cause.
                    throw new ReportSDKException(-2147467259, "Error when converting InputStream to ByteArray", e); //$NON-NLS-1$
                }
            }

            // These codes have no value conversion and always give null. getFieldTypeFromJavaType
            // types the same codes as unknownField.
            case 0:
            case 1111:
            case 2001:
            case 2002:
            case 2003:
            case 2005:
            case 2006:
                return null;

            case 2:
            case 3:
            case 6:
            case 8:
            {
                double value = rs.getDouble(column);
                if (rs.wasNull())
                {
                    return null;
                }
                return new Double(value);
            }

            case 4:
            {
                int value = rs.getInt(column);
                if (rs.wasNull())
                {
                    return null;
                }
                return new Integer(value);
            }

            case 5:
            {
                short value = rs.getShort(column);
                if (rs.wasNull())
                {
                    return null;
                }
                return new Integer(value);
            }

            case 7:
            {
                // Float values are widened to Double, the same type the other decimal codes
                // produce.
                float value = rs.getFloat(column);
                if (rs.wasNull())
                {
                    return null;
                }
                return new Double(value);
            }

            // JDBC date, time and timestamp getters already return null for SQL NULL, so no
            // wasNull check is needed.
            case 91:
                return rs.getDate(column);

            case 92:
                return rs.getTime(column);

            case 93:
                return rs.getTimestamp(column);

            case 2000:
                return null;

            default:
                return null;
            }
        }
        catch (SQLException e)
        {
            // The vendor error code and message of the SQLException are kept, but the exception
            // itself is not attached as the cause.
            throw new ReportSDKException(e.getErrorCode(), e.getMessage());
        }
    }

    /**
     * Accepts connection infos that are neither of kind value 4 nor business-view connections.
     * getConnectionInfos uses it to keep such connections out of its result.
     */
    protected class CPhysicalConnectionInfoFilter implements IConnectionInfoFilter
    {
        public boolean accept(IConnectionInfo ci)
        {
            if (ci.getKind().value() == 4)
            {
                return false;
            }
            return !DatabaseController.isMetaDataConnection(ci);
        }
    }

    /**
     * Predicate that decides whether uniqueAddConnectionInfo may add a connection info. A null
     * filter accepts every info.
     */
    protected interface IConnectionInfoFilter
    {
        boolean accept(IConnectionInfo ci);
    }

    /**
     * Appends ci to cis unless the filter rejects it or an entry already matches it through
     * isMatch with false. Of several matching infos, the first one added stays, and the object
     * itself is stored, not a copy.
     */
    void uniqueAddConnectionInfo(IConnectionInfo ci, ConnectionInfos cis, IConnectionInfoFilter filter)
    {
        if (filter != null && !filter.accept(ci))
        {
            return;
        }

        boolean bFound = false;
        for (int i = 0, nSize = cis.size(); i < nSize; i++)
        {
            if (((IConnectionInfo)cis.get(i)).isMatch(ci, false))
            {
                bFound = true;
                break;
            }
        }

        if (!bFound)
        {
            cis.add(ci);
        }
    }

    /**
     * Applies uniqueAddConnectionInfo to each source entry in order, so earlier entries win over
     * later matching ones.
     */
    void uniqueAddConnectionInfos(ConnectionInfos srcCis, ConnectionInfos tgtCis, IConnectionInfoFilter filter)
    {
        for (int i = 0, nSize = srcCis.size(); i < nSize; i++)
        {
            uniqueAddConnectionInfo((IConnectionInfo)srcCis.get(i), tgtCis, filter);
        }
    }

    boolean metaDataReport()
    {
        // The report counts as a business-view report when either restriction bit is set (0x08
        // row, 0x10 column, tested together with the mask 0x18) or when any table has a meta-data
        // connection. Example: options 0x10 give true without looking at the tables; options 0
        // with one table using the meta-data DLL also give true.
        boolean bMetaData = false;

        // row or column restrictions are only set for business view reports
        if (m_ReportDocument != null && 0 != (m_ReportDocument.getOptions() & 0x18))
        {
            bMetaData = true;
        }

        // The table scan is skipped once the option bits have decided the answer, and a missing
        // report document leaves the decision to the tables alone.
        if (!bMetaData)
        {
            Tables tables = m_Database.getTables();
            for (int i = 0, nSize = tables.size(); i < nSize; i++)
            {
                if (isMetaDataTable((ITable)tables.get(i)))
                {
                    return true;
                }
            }
        }

        return bMetaData;
    }

    /**
     * True as soon as one table has an OLAP connection, either by kind or by Database DLL. An
     * empty table list gives false.
     */
    boolean olapReport()
    {
        if (m_Database != null)
        {
            Tables tables = m_Database.getTables();
            for (int i = 0, nSize = tables.size(); i < nSize; i++)
            {
                if (isOlapTable((ITable)tables.get(i)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects the report's physical connection infos, without duplicates and filtered by
     * CPhysicalConnectionInfoFilter. Options come from the bag: All (default true),
     * IncludeOndemandSubreport (default false), IncludeMetaDataSubConnections (default true),
     * IncludeOlapConnections (default true) and ReportName (default empty). Any selection other
     * than the plain default asks the server with request 212 every time. The default selection
     * uses the local tables plus the three caches, which are fetched once when the report has
     * subreports, is a business-view report or has OLAP tables.
     */
    public ConnectionInfos getConnectionInfos(PropertyBag propertyBag) throws ReportSDKException
    {
        boolean includeMetaDataSubConnections = true;
        boolean includeOndemandSubreport = false;
        boolean all = true;
        boolean includeOlapConnections = true;
        String reportName = "";

        if (propertyBag != null)
        {
            // Bag values are cast directly, so an entry of another type raises ClassCastException.
            // A missing entry keeps the default.
            Boolean bAll = (Boolean)propertyBag.get("All"); //$NON-NLS-1$
            if (bAll != null)
            {
                all = bAll.booleanValue();
            }
            Boolean bOndemand = (Boolean)propertyBag.get("IncludeOndemandSubreport"); //$NON-NLS-1$
            if (bOndemand != null)
            {
                includeOndemandSubreport = bOndemand.booleanValue();
            }
            Boolean bMetaData = (Boolean)propertyBag.get("IncludeMetaDataSubConnections"); //$NON-NLS-1$
            if (bMetaData != null)
            {
                includeMetaDataSubConnections = bMetaData.booleanValue();
            }
            Boolean bOlap = (Boolean)propertyBag.get("IncludeOlapConnections"); //$NON-NLS-1$
            if (bOlap != null)
            {
                includeOlapConnections = bOlap.booleanValue();
            }
            String name = (String)propertyBag.get("ReportName"); //$NON-NLS-1$
            if (name != null)
            {
                reportName = name;
            }
        }

        ConnectionInfos connInfos = new ConnectionInfos();
        // Option bit 2 marks a report with subreports. A report name or on-demand subreports force
        // the server query only when this bit is set.
        boolean hasSubreports = (getOptions() & 2) != 0;

        // Example: All true and on-demand true in a report without subreports take the local
        // branch below; All false always takes the server query.
        if (!all || (hasSubreports && includeOndemandSubreport) || (hasSubreports && reportName.length() > 0))
        {
            PropertyBag request = new PropertyBag();
            // SubreportOnly false asks for the main report's connections as well, unlike the cache
            // fetch below.
            request.putBooleanValue("SubreportOnly", false); //$NON-NLS-1$
            request.putBooleanValue("All", all); //$NON-NLS-1$
            request.putBooleanValue("IncludeOndemandSubreport", includeOndemandSubreport); //$NON-NLS-1$
            request.put("ReportName", reportName); //$NON-NLS-1$
            request.putBooleanValue("IncludeMetaDataSubConnectionInfos", includeMetaDataSubConnections); //$NON-NLS-1$
            request.putBooleanValue("IncludeOlapConnections", includeOlapConnections); //$NON-NLS-1$

            PropertyBag result = (PropertyBag)send(212, 0, request).getResultObj();
            ConnectionInfos mainInfos = (ConnectionInfos)result.get("ConnInfos"); //$NON-NLS-1$
            ConnectionInfos metaDataInfos = (ConnectionInfos)result.get("MetaDataSubConnectionInfos"); //$NON-NLS-1$
            ConnectionInfos olapInfos = (ConnectionInfos)result.get("OlapConnectionInfos"); //$NON-NLS-1$

            CPhysicalConnectionInfoFilter filter = new CPhysicalConnectionInfoFilter();
            if (mainInfos != null)
            {
                uniqueAddConnectionInfos(mainInfos, connInfos, filter);
            }
            if (includeMetaDataSubConnections && metaDataInfos != null)
            {
                uniqueAddConnectionInfos(metaDataInfos, connInfos, filter);
            }
            if (includeOlapConnections && olapInfos != null)
            {
                uniqueAddConnectionInfos(olapInfos, connInfos, filter);
            }

            // User name and password of matching local connections, from the tables first and then
            // from the caches, are copied into the server's list.
            initConnectionInfos(connInfos);
        }
        else
        {
            // The caches are fetched again while any of them is null, which includes a reply that
            // lacked one of the three entries.
            if (m_InplaceSubreportConnectionInfos == null || m_MetaDataSubConnectionInfos == null
                        || m_OlapConnectionInfos == null)
            {
                // Without subreports, business view or OLAP tables nothing is fetched and the
                // caches stay null, so this check runs again on the next call.
                boolean needQuery = hasSubreports || metaDataReport() || olapReport();
                if (needQuery)
                {
                    PropertyBag request = new PropertyBag();
                    request.putBooleanValue("SubreportOnly", true); //$NON-NLS-1$
                    request.putBooleanValue("All", true); //$NON-NLS-1$
                    request.putBooleanValue("IncludeOndemandSubreport", false); //$NON-NLS-1$
                    request.put("ReportName", ""); //$NON-NLS-1$
                    request.putBooleanValue("IncludeMetaDataSubConnectionInfos", true); //$NON-NLS-1$
                    request.putBooleanValue("IncludeOlapConnections", true); //$NON-NLS-1$

                    PropertyBag result = (PropertyBag)send(212, 0, request).getResultObj();
                    m_InplaceSubreportConnectionInfos = (ConnectionInfos)result.get("ConnInfos"); //$NON-NLS-1$
                    m_MetaDataSubConnectionInfos = (ConnectionInfos)result.get("MetaDataSubConnectionInfos"); //$NON-NLS-1$
                    m_OlapConnectionInfos = (ConnectionInfos)result.get("OlapConnectionInfos"); //$NON-NLS-1$
                }
            }

            CPhysicalConnectionInfoFilter filter = new CPhysicalConnectionInfoFilter();
            // Table connections are added first, so they take precedence over cached entries that
            // match them.
            if (m_Database != null)
            {
                Tables tables = m_Database.getTables();
                if (tables != null)
                {
                    for (int i = 0; i < tables.size(); i++)
                    {
                        uniqueAddConnectionInfo(((ITable)tables.get(i)).getConnectionInfo(), connInfos, filter);
                    }
                }
            }
            if (m_InplaceSubreportConnectionInfos != null)
            {
                uniqueAddConnectionInfos(m_InplaceSubreportConnectionInfos, connInfos, filter);
            }
            if (includeMetaDataSubConnections && m_MetaDataSubConnectionInfos != null)
            {
                uniqueAddConnectionInfos(m_MetaDataSubConnectionInfos, connInfos, filter);
            }
            if (includeOlapConnections && m_OlapConnectionInfos != null)
            {
                uniqueAddConnectionInfos(m_OlapConnectionInfos, connInfos, filter);
            }

            // A deep clone is returned, so callers who edit it do not change the table connections
            // or cached infos, which were added by reference.
            connInfos = (ConnectionInfos)connInfos.clone(true);
        }

        return connInfos;
    }

    /**
     * Returns the live model, not a copy. Changing it directly bypasses rights checks, actions and
     * events.
     */
    public IDatabase getDatabase()
    {
        return m_Database;
    }

    /**
     * Maps a JDBC type code to the report field type.
     */
    private static FieldValueType getFieldTypeFromJavaType(int sqlType)
    {
        // The codes are grouped as in getColumnValue, so the field type declared for each column
        // matches the kind of value stored in it: strings, boolean, integers of three widths,
        // blob, unknown, number, date-time, time and ole.
        switch (sqlType)
        {
        case -10:
        case -9:
        case -8:
        case -1:
        case 1:
        case 12:
            return FieldValueType.stringField;
        case -7:
            return FieldValueType.booleanField;
        case -6:
            return FieldValueType.int8sField;
        case -5:
        case 4:
            return FieldValueType.int32sField;
        case -4:
        case -3:
        case -2:
        case 2004:
            return FieldValueType.blobField;
        case 0:
        case 1111:
        case 2001:
        case 2002:
        case 2003:
        case 2005:
        case 2006:
            return FieldValueType.unknownField;
        case 2:
        case 3:
        case 6:
        case 7:
        case 8:
            return FieldValueType.numberField;
        case 5:
            return FieldValueType.int16sField;
        case 91:
        case 93:
            return FieldValueType.dateTimeField;
        case 92:
            return FieldValueType.timeField;
        case 2000:
            return FieldValueType.oleField;
        default:
            return FieldValueType.unknownField;
        }
    }

    /**
     * Reads the option bits straight from the report document; m_ReportDocument must be set before
     * this is called.
     */
    int getOptions()
    {
        return m_ReportDocument.getOptions();
    }

    public BlobFieldImageAttributes getBlobFieldImageAttributes(IDBField field) throws ReportSDKException
    {
        if (field == null)
        {
            throw new IllegalArgumentException();
        }

        // The field is cast to the concrete DBField for serialisation, so the argument must be a
        // DBField instance. Any reply other than BlobFieldImageAttributes is reported as an error
        // with an empty message.
        ResultInfo resultInfo = send(326, 0, (DBField)field);
        if (!(resultInfo.getResultObj() instanceof BlobFieldImageAttributes))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return (BlobFieldImageAttributes)resultInfo.getResultObj();
    }

    /**
     * Positional access to the live lists. The index is not checked here, so an out-of-range value
     * fails inside the list's get.
     */
    ITable getTableInternal(int index)
    {
        return (ITable)m_Database.getTables().get(index);
    }

    ITableLink getTableLinkInternal(int index)
    {
        return (ITableLink)m_Database.getTableLinks().get(index);
    }

    ITableJoin getTableJoinInternal(int index)
    {
        return (ITableJoin)m_Database.getTableJoins().get(index);
    }

    /**
     * Returns the first stored link for the alias pair, or null when there is none.
     */
    private ITableLink getTableLinkInternal(String srcTblAlias, String tgtTblAlias, boolean directional)
    {
        TableLinks links = m_Database.getTableLinks();
        // The directional flag is passed to TableLinks.find. The add, modify and remove paths pass
        // true, and the public findTableLink lookups pass false.
        int idx = links.find(srcTblAlias, tgtTblAlias, directional);
        if (idx >= 0)
        {
            return (ITableLink)links.get(idx);
        }
        return null;
    }

    private ITableJoin getTableJoinInternal(String srcTblAlias, String tgtTblAlias, boolean directional)
    {
        TableJoins joins = m_Database.getTableJoins();
        int idx = joins.find(srcTblAlias, tgtTblAlias, directional);
        if (idx >= 0)
        {
            return (ITableJoin)joins.get(idx);
        }
        return null;
    }

    /**
     * Copies the logon information of the known connections into the matching ones of the given list.
     */
    private void initConnectionInfos(ConnectionInfos cis)
    {
        // Copies credentials from every table connection that is not of kind value 4 into the
        // first entry of cis that matches it through isMatch with false.
        if (m_Database != null)
        {
            Tables tables = m_Database.getTables();
            if (tables != null)
            {
                for (int i = 0; i < tables.size(); i++)
                {
                    IConnectionInfo tableCi = ((ITable)tables.get(i)).getConnectionInfo();
                    if (tableCi.getKind().value() == 4)
                    {
                        continue;
                    }
                    for (int j = 0; j < cis.size(); j++)
                    {
                        IConnectionInfo ci = cis.getConnectionInfo(j);
                        if (ci.isMatch(tableCi, false))
                        {
                            ci.setUserName(tableCi.getUserName());
                            ci.setPassword(tableCi.getPassword());
                            break;
                        }
                    }
                }
            }
        }

        // The caches are applied after the tables, so a cached match overwrites credentials copied
        // from a table for the same entry.
        initConnectionInfos(cis, m_InplaceSubreportConnectionInfos);
        initConnectionInfos(cis, m_MetaDataSubConnectionInfos);
        initConnectionInfos(cis, m_OlapConnectionInfos);
    }

    private void initConnectionInfos(ConnectionInfos cis, ConnectionInfos knownCis)
    {
        if (knownCis == null || cis == null)
        {
            return;
        }

        // Same copying as above, but the source is a cached list. Kind value 4 is skipped, as in
        // CPhysicalConnectionInfoFilter.
        for (int i = 0; i < knownCis.size(); i++)
        {
            IConnectionInfo knownCi = knownCis.getConnectionInfo(i);
            if (knownCi.getKind().value() == 4)
            {
                continue;
            }
            for (int j = 0; j < cis.size(); j++)
            {
                IConnectionInfo ci = cis.getConnectionInfo(j);
                if (ci.isMatch(knownCi, false))
                {
                    ci.setUserName(knownCi.getUserName());
                    ci.setPassword(knownCi.getPassword());
                    break;
                }
            }
        }
    }

    /**
     * Server and database are both null, so the credentials go to every table connection and, for
     * reports with subreports, to every subreport and cached connection.
     */
    public void logon(String user, String password) throws ReportSDKException
    {
        logonEx(null, null, user, password);
    }

    /**
     * The credentials are set on a clone of ci, which setConnectionInfos then applies to every
     * table and cached connection matching it; ci itself is not changed.
     */
    public void logon(IConnectionInfo ci, String user, String password) throws ReportSDKException
    {
        if (ci == null)
        {
            throw new IllegalArgumentException();
        }

        IConnectionInfo newCi = (IConnectionInfo)ci.clone(true);
        newCi.setUserName(user);
        newCi.setPassword(password);

        ConnectionInfos cis = new ConnectionInfos();
        cis.add(newCi);
        setConnectionInfos(cis);
    }

    /**
     * Applies user and password to connections selected by server and database name, compared
     * ignoring case, where null or empty means "any". Table connections are updated through
     * SetTableConnectionInfoAction, and only when their content differs. For reports with
     * subreports, the subreport connections from request 212 and the three caches are updated too,
     * under a looser selection rule.
     */
    public void logonEx(String server, String database, String user, String password) throws ReportSDKException
    {
        checkRefreshReportRight();

        Tables tables = m_Database.getTables();
        int nSize = tables.size();
        Object oTmp = null;
        for (int i = 0; i < nSize; i++)
        {
            ITable table = tables.getTable(i);
            IConnectionInfo ci = table.getConnectionInfo();
            IConnectionInfo newCi = (IConnectionInfo)ci.clone(true);
            // For tables, every given criterion must match. Example: server S with an empty
            // database selects every table whose connection is on S.
            if ((isNullOrEmpty(server) || isRightServer(server, ci))
                        && (isNullOrEmpty(database) || isRightDatabase(database, ci)))
            {
                newCi.setUserName(user);
                newCi.setPassword(password);
                modifyTableConnectionInfo(table, newCi);
            }
        }

        if ((getOptions() & 2) != 0)
        {
            Object oTmp1 = null;
            PropertyBag request = new PropertyBag();
            request.putBooleanValue("SubreportOnly", true); //$NON-NLS-1$
            request.putBooleanValue("All", false); //$NON-NLS-1$
            request.putBooleanValue("IncludeOndemandSubreport", true); //$NON-NLS-1$
            request.put("ReportName", ""); //$NON-NLS-1$

            // Asks for subreport connections only, including on-demand subreports, across all
            // subreports.
            ConnectionInfos subCis = (ConnectionInfos)((PropertyBag)send(212, 0, request).getResultObj()).get("ConnInfos"); //$NON-NLS-1$
            if (subCis != null)
            {
                for (int i = 0; i < subCis.size(); i++)
                {
                    IConnectionInfo ci = subCis.getConnectionInfo(i);
                    IConnectionInfo newCi = (IConnectionInfo)ci.clone(true);
                    // Here one matching criterion is enough. Example: server S and database D
                    // select connections on S and also those using database D on another server.
                    if ((!isNullOrEmpty(server) && isRightServer(server, ci))
                                || (!isNullOrEmpty(database) && isRightDatabase(database, ci))
                                || (isNullOrEmpty(server) && isNullOrEmpty(database)))
                    {
                        newCi.setUserName(user);
                        newCi.setPassword(password);
                    }

                    // An update action is performed for every subreport connection, including
                    // unselected ones, which are sent as an unchanged clone.
                    UpdateConnectionInfoAction action = new UpdateConnectionInfoAction();
                    action.setController(this);
                    action.setParam(ci, newCi);
                    perform(action, false);
                }
            }

            if (m_InplaceSubreportConnectionInfos != null)
            {
                for (int i = 0, nCount = m_InplaceSubreportConnectionInfos.size(); i < nCount; i++)
                {
                    IConnectionInfo ci = m_InplaceSubreportConnectionInfos.getConnectionInfo(i);
                    if ((!isNullOrEmpty(server) && isRightServer(server, ci))
                                || (!isNullOrEmpty(database) && isRightDatabase(database, ci))
                                || (isNullOrEmpty(server) && isNullOrEmpty(database)))
                    {
                        // Cached entries are edited in place without an action, so these changes
                        // are not recorded for undo.
                        ci.setUserName(user);
                        ci.setPassword(password);
                    }
                }
            }

            if (m_MetaDataSubConnectionInfos != null)
            {
                for (int i = 0, nCount = m_MetaDataSubConnectionInfos.size(); i < nCount; i++)
                {
                    IConnectionInfo ci = m_MetaDataSubConnectionInfos.getConnectionInfo(i);
                    if ((!isNullOrEmpty(server) && isRightServer(server, ci))
                                || (!isNullOrEmpty(database) && isRightDatabase(database, ci))
                                || (isNullOrEmpty(server) && isNullOrEmpty(database)))
                    {
                        ci.setUserName(user);
                        ci.setPassword(password);
                    }
                }
            }

            if (m_OlapConnectionInfos != null)
            {
                for (int i = 0, nCount = m_OlapConnectionInfos.size(); i < nCount; i++)
                {
                    IConnectionInfo ci = m_OlapConnectionInfos.getConnectionInfo(i);
                    if ((!isNullOrEmpty(server) && isRightServer(server, ci))
                                || (!isNullOrEmpty(database) && isRightDatabase(database, ci))
                                || (isNullOrEmpty(server) && isNullOrEmpty(database)))
                    {
                        ci.setUserName(user);
                        ci.setPassword(password);
                    }
                }
            }
        }
    }

    private boolean isNullOrEmpty(String str)
    {
        if (str == null)
        {
            return true;
        }
        return str.length() == 0;
    }

    /**
     * Compares the name case-insensitively with the server name that getServerName takes from the
     * attribute matching the connection kind. A null ci never matches.
     */
    private boolean isRightServer(String serverName, IConnectionInfo ci)
    {
        if (ci == null)
        {
            return false;
        }
        return CloneUtil.equalStringsIgnoreCase(serverName, getServerName(ci));
    }

    private boolean isRightDatabase(String databaseName, IConnectionInfo ci)
    {
        if (ci == null)
        {
            return false;
        }

        PropertyBag bag = ci.getAttributes();
        // The database name comes from QE_DatabaseName, falling back to "Database Name". A
        // connection with neither attribute never matches.
        String dbName = bag.getStringValue("QE_DatabaseName"); //$NON-NLS-1$
        if (dbName == null)
        {
            dbName = bag.getStringValue("Database Name"); //$NON-NLS-1$
        }
        if (dbName == null)
        {
            return false;
        }
        return CloneUtil.equalStringsIgnoreCase(databaseName, dbName);
    }

    /* make all of the possible links between the tables of the report
     */
    private TableLinks makeAllPossibleLinks()
    {
        // Proposes at most one link for each unordered table pair, with the lower index as source.
        // It uses the first field pair, in the source table's field order, that has the same value
        // type and the same name ignoring case. Pairs from the same business view are skipped.
        // Example: Orders(ID, CustomerID) and Customers(CustomerID, Name): ID finds no partner,
        // CustomerID matches, giving Orders.CustomerID to Customers.CustomerID.
        TableLinks links = new TableLinks();

        for (int i = 0, nSize = m_Database.getTables().size(); i < nSize; i++)
        {
            ITable table1 = m_Database.getTables().getTable(i);
            IConnectionInfo ci1 = table1.getConnectionInfo();
            for (int j = i + 1; j < nSize; j++)
            {
                ITable table2 = m_Database.getTables().getTable(j);

                // Cannot link together tables from the same business view
                if (sameMetaDataConnection(ci1, table2.getConnectionInfo()))
                {
                    continue;
                }

                ITableLink tableLink = null;

                Fields fields1 = table1.getDataFields();
                Fields fields2 = table2.getDataFields();

                l_lpgs1:
                for (int k = 0; k < fields1.size(); k++)
                {
                    IField field1 = fields1.getField(k);
                    for (int l = 0; l < fields2.size(); l++)
                    {
                        IField field2 = fields2.getField(l);

                        if ((field1.getType().value() == field2.getType().value()) &&
                                    field1.getName().equalsIgnoreCase(field2.getName()))
                        {
                            tableLink = new TableLink();
                            tableLink.getSourceFieldNames().add(field1.getName());
                            tableLink.getTargetFieldNames().add(field2.getName());
                            tableLink.setSourceTableAlias(table1.getAlias());
                            tableLink.setTargetTableAlias(table2.getAlias());
                            // The labelled break leaves both field loops at the first match, so
                            // each table pair gets a single one-field link.
                            break l_lpgs1;
                        }
                    }
                }
                if (tableLink != null)
                {
                    // Create a link between the two
                    links.add(tableLink);
                }
            }
        }

        return links;
    }

    /**
     * Changes a database field's heading through a ModifyAliasAction that also records the old
     * heading. The field is looked up again in its table by long name in the caller's locale, so
     * the argument only has to identify the field; the stored field object is the one changed.
     * Both indices for the action come from findIndexOf on the live lists.
     */
    public void modifyFieldHeading(IDBField field, String heading) throws ReportSDKException
    {
        int k;

        checkModifyReportRight();

        // Rights are checked before the arguments, so a caller without the right gets that error
        // even for null input.
        if ((field == null) || (heading == null))
        {
            throw new NullPointerException();
        }

        IDBField fieldIn = field;
        // The field's table alias must name an existing table, otherwise findTableByAlias throws.
        ITable tbl = findTableByAlias(field.getTableAlias());
        k = tbl.getDataFields().find(fieldIn.getLongName(getLocale()),
                    FieldDisplayNameType.longName, getLocale());
        if (k < 0)
        {
            ReportSDKException.throwReportSDKException(-2147213310,
                        SDKResourceManager.getString("Error_FieldNotFound", getLocale())); //$NON-NLS-1$
        }
        field = (IDBField)tbl.getDataFields().getField(k);
        String oldHeading = field.getHeadingText();

        ModifyAliasAction action = new ModifyAliasAction();
        action.setController(this);
        action.setParam(tbl, m_Database.getTables().findIndexOf(tbl),
                    field, tbl.getDataFields().findIndexOf(field),
                    heading, oldHeading);

        perform(action, false);

        return;
    }

    /**
     * Sets the heading directly on the given field object, and does nothing when the database,
     * table or field is null.
     */
    void modifyFieldHeadingInternal(ITable table, IDBField field, int index, String heading)
    {
        if ((m_Database == null) || (table == null) || (field == null))
        {
            return;
        }

        field.setHeadingText(heading);
    }

    /**
     *  Modify a table alias
     * 
     *  This method does not change the names of references to that table in
     *  any formulas.
     */
    public void modifyTableAlias(ITable table, String newAlias)
                throws ReportSDKException
    {
        // newAlias must not be null, because its length is read before any other check. An empty
        // alias or one already used by any table, including this one, is refused.
        checkModifyReportRight();

        // Check to make sure the new alias is ok
        if ((newAlias.length() == 0) ||
                    (m_Database.getTables().findByAlias(newAlias) >= 0))
        {
            ReportSDKException.throwReportSDKException(-2147213311,
                        SDKResourceManager.getString("Error_InvalidTableAlias", getLocale())); //$NON-NLS-1$
        }

        // Check to make sure characters are ok
        for (int i = 0; i < newAlias.length(); i++)
        {
            // Example: "Orders 2" fails on the space, while "Orders_2" passes, because the
            // underscore is not in the list.
            if (INVALID_CHARS.indexOf(newAlias.charAt(i)) != -1)
            {
                ReportSDKException.throwReportSDKException(-2147213311,
                            SDKResourceManager.getString("Error_InvalidTableAlias", getLocale())); //$NON-NLS-1$
            }
        }

        String oldAlias = table.getAlias();

        ModifyAliasAction action = new ModifyAliasAction();
        action.setController(this);
        // The table must be found in the live list; otherwise the error names the table's current
        // alias.
        int idx = m_Database.getTables().findIndexOf(table);
        if (idx < 0)
        {
            Object[] oSub = {oldAlias};
            ReportSDKException.throwReportSDKException(-2147213290,
                        SDKResourceManager.getStringWithParams("Error_TableNotExistWithName", getLocale(), oSub)); //$NON-NLS-1$
        }
        action.setParam(table, idx, newAlias, oldAlias);

        // Performed with isUndoableClearsAll set to true, like the other table-level changes.
        perform(action, true);
    }

    /**
     * alias already validated when modifyTableAliasInternal was called
     */
    void modifyTableAliasInternal(int idx, String alias)
    {
        // idx is not range-checked here, so a bad index fails in getTable.
        if ((alias == null) || (m_Database == null))
        {
            return; /* probably should throw an IllegalArgumentException */
        }

        ITable data = m_Database.getTables().getTable(idx);

        // Remember the old alias
        String oldAlias = data.getAlias();

        // To modify the table alias, we reset the data table to the new alias
        data.setAlias(alias);

        // Now we reset all the table fields
        Fields fields = data.getDataFields();
        // The stored table's alias has just been changed. Every field of the table is now given
        // the new alias, and then every link and join that refers to the old alias, compared
        // ignoring case.
        int nSize2 = fields.size();
        for (int i = 0; i < nSize2; i++)
        {
            IDBField dbField = (IDBField)fields.getField(i);
            if (dbField == null)
            {
                continue;
            }
            dbField.setTableAlias(alias);
        }

        // Now we reset all the table links
        TableLinks links = m_Database.getTableLinks();
        nSize2 = links.size();
        for (int i = 0; i < nSize2; i++)
        {
            ITableLink link = links.getTableLink(i);
            // For each link, the source end is renamed when it matches; otherwise the target end
            // is renamed when it matches.
            if (link.getSourceTableAlias().equalsIgnoreCase(oldAlias))
            {
                link.setSourceTableAlias(alias);
            }
            else if (link.getTargetTableAlias().equalsIgnoreCase(oldAlias))
            {
                link.setTargetTableAlias(alias);
            }
        }

        // Now we reset all the table Joins
        TableJoins joins = m_Database.getTableJoins();
        nSize2 = joins.size();
        for (int i = 0; i < nSize2; i++)
        {
            ITableJoin join = joins.getTableJoin(i);
            if (join.getSourceTableAlias().equalsIgnoreCase(oldAlias))
            {
                join.setSourceTableAlias(alias);
            }
            else if (join.getTargetTableAlias().equalsIgnoreCase(oldAlias))
            {
                join.setTargetTableAlias(alias);
            }
        }
    }

    private void modifyTableConnectionInfo(ITable table, IConnectionInfo info)
                throws ReportSDKException
    {
        IClone cur = table.getConnectionInfo();
        // Skips the action when the current connection already has the same content as info, so
        // unchanged settings cause no server call and no undo entry.
        if ((cur != null) && cur.hasContent(info))
        {
            return;
        }

        SetTableConnectionInfoAction action = new SetTableConnectionInfoAction();
        action.setController(this);
        action.setParam(table, info);

        perform(action, false);
    }

    public void modifyTableConnectionInfo(String tableAlias,
                IConnectionInfo connectionInfo) throws ReportSDKException
    {
        checkRefreshReportRight();

        // Needs the refresh right rather than the modify right, and the alias must name an
        // existing table.
        ITable table = findTableByAlias(tableAlias);
        modifyTableConnectionInfo(table, connectionInfo);
    }

    /**
     * Replaces a stored link after checking that the report is not a business-view report and that
     * a same-direction link exists between the two aliases. oldLink must also have the same
     * content as that stored link. newLink must connect the same aliases, ignoring case, and pass
     * checkValidTableLink.
     */
    public void modifyTableLink(ITableLink oldLink, ITableLink newLink)
                throws ReportSDKException
    {
        checkModifyReportRight();

        // No table links in MetaData reports
        if (metaDataReport())
        {
            ReportSDKException.throwReportSDKException(-2147213293,
                        SDKResourceManager.getString(Err_ChangeTableLinksFromMDReport, getLocale()));
        }

        String oldSrcTblAlias = oldLink.getSourceTableAlias();
        String oldTgtTblAlias = oldLink.getTargetTableAlias();

        ITableLink oldlinkInDB = getTableLinkInternal(oldSrcTblAlias, oldTgtTblAlias, true);

        if (oldlinkInDB == null)
        {
            ReportSDKException.throwReportSDKException(-2147213292,
                        SDKResourceManager.getString("Error_TableLinkNotFound", getLocale())); //$NON-NLS-1$
        }

        // An oldLink that no longer equals the stored link, for example a copy taken before
        // another change, is refused.
        if (!(oldLink.hasContent(oldlinkInDB)))
        {
            ReportSDKException.throwReportSDKException(-2147213293,
                        SDKResourceManager.getString("Error_InvalidTableLink_OldLink", getLocale())); //$NON-NLS-1$
        }

        // Make sure we are not changing the join to a different table
        String newSrcTblAlias = newLink.getSourceTableAlias();
        String newTgtTblAlias = newLink.getTargetTableAlias();
        if (!oldSrcTblAlias.equalsIgnoreCase(newSrcTblAlias) ||
                    !oldTgtTblAlias.equalsIgnoreCase(newTgtTblAlias))
        {
            ReportSDKException.throwReportSDKException(-2147213293,
                        SDKResourceManager.getString("Error_InvalidTableLink_Mismatch", getLocale())); //$NON-NLS-1$
        }

        // Only the new link is validated, and the index is found from oldLink in
        // doModifyTableLink.
        checkValidTableLink(newLink);

        doModifyTableLink(oldLink, newLink);
    }

    /**
     * Copies newLink's content into the stored link object at oldIdx, so the object in the list
     * keeps its identity. The index must lie inside the list.
     */
    void modifyTableLinkInternal(int oldIdx, ITableLink newLink)
    {
        TableLinks links = m_Database.getTableLinks();

        if (oldIdx < 0 || oldIdx >= links.size())
        {
            throw new IllegalArgumentException();

        }
        ITableLink oldlink = (ITableLink)links.get(oldIdx);

        newLink.copyTo(oldlink, true);

    }

    /**
     * Join counterpart of modifyTableLink, with the same checks in the same order.
     */
    public void modifyTableJoin(ITableJoin oldJoin, ITableJoin newJoin)
                throws ReportSDKException
    {
        checkModifyReportRight();

        // No table links in MetaData reports
        if (metaDataReport())
        {
            ReportSDKException.throwReportSDKException(-2147213293,
                        SDKResourceManager.getString(Err_ChangeTableLinksFromMDReport, getLocale()));
        }

        String oldSrcTblAlias = oldJoin.getSourceTableAlias();
        String oldTgtTblAlias = oldJoin.getTargetTableAlias();

        // Found in the same direction only, so a join stored as B to A cannot be modified by
        // passing an old join A to B.
        ITableJoin oldJoinInDB = getTableJoinInternal(oldSrcTblAlias, oldTgtTblAlias, true);

        if (oldJoinInDB == null)
        {
            ReportSDKException.throwReportSDKException(-2147213292,
                        SDKResourceManager.getString("Error_TableLinkNotFound", getLocale())); //$NON-NLS-1$
        }

        if (!(oldJoin.hasContent(oldJoinInDB)))
        {
            ReportSDKException.throwReportSDKException(-2147213293,
                        SDKResourceManager.getString("Error_InvalidTableLink_OldLink", getLocale())); //$NON-NLS-1$
        }

        // Make sure we are not changing the join to a different table
        String newSrcTblAlias = newJoin.getSourceTableAlias();
        String newTgtTblAlias = newJoin.getTargetTableAlias();
        if (!oldSrcTblAlias.equalsIgnoreCase(newSrcTblAlias) ||
                    !oldTgtTblAlias.equalsIgnoreCase(newTgtTblAlias))
        {
            ReportSDKException.throwReportSDKException(-2147213293,
                        SDKResourceManager.getString("Error_InvalidTableLink_Mismatch", getLocale())); //$NON-NLS-1$
        }

        // The new join's field links must name fields that exist by short name in the two tables.
        checkValidTableJoin(newJoin);

        doModifyTableJoin(oldJoin, newJoin);
    }

    void modifyTableJoinInternal(int oldIdx, ITableJoin newJoin)
    {

        TableJoins joins = m_Database.getTableJoins();

        if (oldIdx < 0 || oldIdx >= joins.size())
        {
            throw new IllegalArgumentException();

        }
        ITableJoin oldjoin = (ITableJoin)joins.get(oldIdx);

        // After copying, the stored join's field links are re-bound to this database's fields by
        // formula form, because newJoin may carry field objects from elsewhere.
        newJoin.copyTo(oldjoin, true);

        // re-associate the field links with the fields of this database
        syncTableJoin(oldjoin);
    }

    /**
     * Attaches the remote agent, passes isUndoableClearsAll on to setNeverBuffered, and runs the
     * action against the undo manager.
     */
    void perform(BaseRequestAction action, boolean isUndoableClearsAll)
                throws ReportSDKException
    {
        action.setRemoteAgent(getRemoteAgent());

        // Callers pass true for table-level and data-source changes and false for link, join and
        // connection updates; setConnectionInfos passes false for the first update of an info and
        // true for the later ones.
        action.setNeverBuffered(isUndoableClearsAll);
        action.perform(getUndoManager());
    }

    /**
     * Removes a table together with every link and join that has it at either end. All of this
     * happens in one transaction and one undo unit, so a single undo brings them back together. A
     * transaction is begun only when none is open, and the undo unit is closed with the success
     * flag even when an exception escapes.
     */
    public void removeTable(String tableAlias) throws ReportSDKException
    {
        checkModifyReportRight();

        // Throws for an empty or unknown alias before any transaction is opened.
        int index = findTableIndexByAlias(tableAlias);
        ITable table = (ITable)m_Database.getTables().get(index);

        // We can not delete a business element table
        if (isMetaDataTable(table))
        {
            ReportSDKException.throwReportSDKException(-2147213288,
                        SDKResourceManager.getString("Error_RemoveBusinessElement", getLocale())); //$NON-NLS-1$
        }

        // We need to remove all links associated with this table
        final IRemoteAgent remoteAgent = getRemoteAgent();
        boolean bStartedTrans = remoteAgent.getTransactionLevel() == 0;
        final IUndoManager undoManager = getUndoManager();
        // bSuccess is cleared only for ReportSDKException, so a runtime exception closes the undo
        // unit with success still true.
        boolean bSuccess = true;
        if (bStartedTrans)
        {
            remoteAgent.beginTransaction();
        }
        if (undoManager != null)
        {
            undoManager.beginUndoUnit(null);
        }

        try
        {
            {
                TableLinks links = m_Database.getTableLinks();
                // Walked from the end, because each removal shrinks the live list.
                for (int i = links.size() - 1; i >= 0; i--)
                {
                    ITableLink link = links.getTableLink(i);
                    if (tableAlias.equalsIgnoreCase(link.getSourceTableAlias()) ||
                                tableAlias.equalsIgnoreCase(link.getTargetTableAlias()))
                    {
                        removeTableLink(link);
                    }
                }
            }
            {
                TableJoins links = m_Database.getTableJoins();
                for (int i = links.size() - 1; i >= 0; i--)
                {
                    ITableJoin link = links.getTableJoin(i);
                    if (tableAlias.equalsIgnoreCase(link.getSourceTableAlias()) ||
                                tableAlias.equalsIgnoreCase(link.getTargetTableAlias()))
                    {
                        removeTableJoin(link);
                    }
                }
            }

            // This removes it from the database
            RemoveTableAction action = new RemoveTableAction();
            action.setController(this);
            action.setParam(index);
            // The table itself is removed last, after its links and joins are gone.
            perform(action, true);
        }
        catch (ReportSDKException e)
        {
            bSuccess = false;
            throw e;
        }
        finally
        {
            if (undoManager != null)
            {
                undoManager.endUndoUnit(bSuccess);
            }
            if (bStartedTrans)
            {
                remoteAgent.endTransaction();
            }
        }
    }

    /**
     * Removes only the table entry; links and joins that refer to it are left to the caller.
     */
    void removeTableInternal(int index)

    {
        m_Database.getTables().remove(index);
    }

    /**
     * Removes a stored link. A link must exist for its alias pair in the same direction, and
     * findIndexOf must locate the given object in the current list, otherwise
     * IllegalArgumentException is thrown.
     */
    public void removeTableLink(ITableLink link) throws ReportSDKException
    {
        checkModifyReportRight();

        // No table links in MetaData reports
        if (metaDataReport())
        {
            ReportSDKException.throwReportSDKException(-2147213293,
                        SDKResourceManager.getString(Err_RemoveTableLinksFromMDReport, getLocale()));
        }

        String srcTblAlias = link.getSourceTableAlias();
        String tgtTblAlias = link.getTargetTableAlias();

        ITableLink linkInDb = getTableLinkInternal(srcTblAlias, tgtTblAlias, true);

        if (linkInDb == null)
        {
            ReportSDKException.throwReportSDKException(-2147213292,
                        SDKResourceManager.getString("Error_TableLinkNotFound", getLocale())); //$NON-NLS-1$
        }

        RemoveTableLinkAction action = new RemoveTableLinkAction();
        action.setController(this);

        int idx = m_Database.getTableLinks().findIndexOf(link);
        if (idx < 0)
        {
            throw new IllegalArgumentException();
        }
        action.setParam(idx);
        perform(action, false);
    }

    void removeTableLinkInternal(int index)
    {
        m_Database.getTableLinks().remove(index);
    }

    /**
     * Join counterpart of removeTableLink, with the same existence and index checks.
     */
    public void removeTableJoin(ITableJoin join) throws ReportSDKException
    {
        checkModifyReportRight();

        // No table links in MetaData reports
        if (metaDataReport())
        {
            ReportSDKException.throwReportSDKException(-2147213293,
                        SDKResourceManager.getString(Err_RemoveTableLinksFromMDReport, getLocale()));
        }

        String srcTblAlias = join.getSourceTableAlias();
        String tgtTblAlias = join.getTargetTableAlias();

        ITableJoin joinInDb = getTableJoinInternal(srcTblAlias, tgtTblAlias, true);

        if (joinInDb == null)
        {
            ReportSDKException.throwReportSDKException(-2147213292,
                        SDKResourceManager.getString("Error_TableLinkNotFound", getLocale())); //$NON-NLS-1$
        }

        RemoveTableJoinAction action = new RemoveTableJoinAction();
        action.setController(this);

        int idx = m_Database.getTableJoins().findIndexOf(join);
        if (idx < 0)
        {
            throw new IllegalArgumentException();
        }
        action.setParam(idx);
        perform(action, false);
    }

    void removeTableJoinInternal(int index)
    {
        m_Database.getTableJoins().remove(index);
    }

    /**
     * Clears the three connection-info caches so that getConnectionInfos fetches them again. The
     * database model is not touched.
     */
    void resetData()
    {
        m_InplaceSubreportConnectionInfos = null;
        m_MetaDataSubConnectionInfos = null;
        m_OlapConnectionInfos = null;
    }

    /**
     * For each given info, copies its user name, password and SSO Enabled flag into clones of
     * every matching table connection whose content differs, then into the matching cached
     * connections. Finally an UpdateConnectionInfoAction is sent for the info itself when nothing
     * matched locally, or when the report has subreports, is a business-view report or has OLAP
     * tables. A null list does nothing.
     */
    public void setConnectionInfos(ConnectionInfos connectionInfos) throws ReportSDKException
    {
        checkRefreshReportRight();

        if (connectionInfos == null)
        {
            return;
        }

        for (int i = 0, nSize = connectionInfos.size(); i < nSize; i++)
        {
            IConnectionInfo ci = connectionInfos.getConnectionInfo(i);
            boolean bFound = false;
            String userName = ci.getUserName();
            String password = ci.getPassword();
            // SSO Enabled defaults to false when the attribute is absent, and that value is
            // written into each updated table connection.
            boolean ssoEnabled = false;

            PropertyBag bag = ci.getAttributes();
            if (bag.containsKey("SSO Enabled")) //$NON-NLS-1$
            {
                ssoEnabled = bag.getBooleanValue("SSO Enabled"); //$NON-NLS-1$
            }

            if (m_Database != null)
            {
                Tables tables = m_Database.getTables();
                if (tables != null)
                {
                    for (int j = 0; j < tables.size(); j++)
                    {
                        ITable table = tables.getTable(j);
                        IConnectionInfo tableCi = table.getConnectionInfo();
                        // Tables are matched with isMatch false, and the caches with isMatch true
                        // in modifyConnectionInfo.
                        if (ci.isMatch(tableCi, false))
                        {
                            if (!ci.hasContent(tableCi))
                            {
                                IConnectionInfo newCi = (IConnectionInfo)tableCi.clone(true);
                                newCi.setUserName(userName);
                                newCi.setPassword(password);
                                newCi.getAttributes().putBooleanValue("SSO Enabled", ssoEnabled); //$NON-NLS-1$

                                SetTableConnectionInfoAction action = new SetTableConnectionInfoAction();
                                action.setController(this);
                                action.setParam(table, newCi);
                                // bFound is false for the first table update of this info and true
                                // afterwards, which sets isUndoableClearsAll only for the later
                                // updates.
                                perform(action, bFound);
                            }
                            bFound = true;
                        }
                    }
                }
            }

            // bFound is passed through the three cache lists, so it ends true if any table or
            // cached entry matched.
            bFound = modifyConnectionInfo(modifyConnectionInfo(modifyConnectionInfo(bFound,
                        m_InplaceSubreportConnectionInfos, ci), m_MetaDataSubConnectionInfos, ci),
                        m_OlapConnectionInfos, ci);

            boolean hasSubreports = (getOptions() & 2) != 0;
            if (!bFound || hasSubreports || metaDataReport() || olapReport())
            {
                UpdateConnectionInfoAction action = new UpdateConnectionInfoAction();
                action.setController(this);
                // Sent with null as the old info and the caller's info as the new one.
                action.setParam(null, ci);
                perform(action, false);
            }
        }
    }

    /**
     * For each cached info that matches ci through isMatch true and whose content differs,
     * performs an update action from the cached info to ci. Returns true when any entry matched,
     * or else the incoming bFound.
     */
    private boolean modifyConnectionInfo(boolean bFound, ConnectionInfos cis, IConnectionInfo ci)
                throws ReportSDKException
    {
        if (cis != null && ci != null)
        {
            for (int i = 0; i < cis.size(); i++)
            {
                IConnectionInfo oldCi = cis.getConnectionInfo(i);
                if (ci.isMatch(oldCi, true))
                {
                    if (!ci.hasContent(oldCi))
                    {
                        UpdateConnectionInfoAction action = new UpdateConnectionInfoAction();
                        action.setController(this);
                        action.setParam(oldCi, ci);
                        perform(action, bFound);
                    }
                    bFound = true;
                }
            }
        }
        return bFound;
    }

    void setDatabase(IDatabase database)
    {
        m_Database = database;
    }

    /**
     * The result set also serves as the event source handed to listeners.
     */
    public void setDataSource(ResultSet rs, String tableAlias, String tableName) throws ReportSDKException
    {
        _setDataSource(rs, tableAlias, tableName, rs);
    }

    private void setDataSource(Collection collection, Class elementClass, POJODataSourceOptions options,
                String tableAlias, String tableName) throws ReportSDKException
    {
        // Wraps plain objects of elementClass in a POJOResultSet built with the caller's locale
        // and any options given, then continues as for a JDBC result set.
        POJOResultSetHelper helper = new POJOResultSetHelper(elementClass, getLocale());
        if (options != null)
        {
            helper.setOptions(options);
        }
        POJOResultSet rs = helper.createResultSet(collection);
        _setDataSource(rs, tableAlias, tableName, rs);
    }

    public void setDataSource(Collection collection, Class elementClass, String tableAlias, String tableName)
                throws ReportSDKException
    {
        setDataSource(collection, elementClass, null, tableAlias, tableName);
    }

    public void setDataSource(IDataSet dataSet, String tableAlias, String tableName) throws ReportSDKException
    {
        _setDataSource(dataSet, tableAlias, tableName, dataSet);
    }

    public void setDataSource(IXMLDataSet dataSet, String tableAlias, String tableName) throws ReportSDKException
    {
        _setDataSource(dataSet, tableAlias, tableName, dataSet);
    }

    /**
     * With no alias and no name, the data source is set without naming a table.
     */
    public void setDataSource(Object bvQuery) throws ReportSDKException
    {
        _setDataSource(bvQuery, null, null, bvQuery);
    }

    /**
     * Replaces the data source of an existing table, or of the report when no alias is given,
     * through request 272. The request bag holds OldTableAlias, NewTableAlias and the source
     * object or business-view identifier, and the call is bracketed by dataSourceChanging and
     * dataSourceChanged events. Empty alias and name are turned into null for the checks and back
     * into empty strings before sending.
     */
    private void _setDataSource(Object dataSource, String tableAlias, String tableName, Object eventSource)
                throws ReportSDKException
    {
        checkRefreshReportRight();

        if (dataSource == null)
        {
            throw new IllegalArgumentException();
        }

        if (tableAlias != null && tableAlias.length() == 0)
        {
            tableAlias = null;
        }
        if (tableName != null && tableName.length() == 0)
        {
            tableName = null;
        }

        // The report must already have at least one table whose data source can be replaced.
        if (m_Database.getTables().size() == 0)
        {
            ReportSDKServerException.throwReportSDKServerException(-2147467259,
                        SDKResourceManager.getString(Err_NoTableForSetDataSource, getLocale()));
        }

        Object oTmp = null;
        ITable foundTable = null;
        // A given alias must exist, and its table's current name is used as the new name when none
        // is given.
        if (tableAlias != null)
        {
            ITable table = m_Database.getTables().findTableByAlias(tableAlias);
            if (table == null)
            {
                Object[] oSub = {tableAlias};
                ReportSDKException.throwReportSDKException(-2147213290,
                            SDKResourceManager.getStringWithParams("Error_TableNotExistWithName", getLocale(), oSub)); //$NON-NLS-1$
            }
            if (tableName == null)
            {
                tableName = table.getName();
            }
        }

        // The changing event carries the caller's source object, before any conversion.
        fireOnEvent(EventType.dataSourceChanging,
                    new DatabaseControllerEvent(this, DatabaseChangeType.dataSource, -1, eventSource, tableAlias, tableName));

        // A JDBC result set can only be passed as an object when client and server share a
        // process; otherwise it is first read into a data set.
        boolean inSameProcess = getRemoteAgent().getCommunicationChannel().getCommunicationAdapter().isInSameProcess();
        if (dataSource instanceof ResultSet && !inSameProcess)
        {
            // After conversion the IDataSet branch below handles it. Example: tableName "Orders"
            // gives a data set whose one table is named Orders, which the lookup there then finds.
            dataSource = toDataSet((ResultSet)dataSource, tableName);
        }

        if (dataSource instanceof ResultSet && inSameProcess)
        {
            if (tableAlias == null)
            {
                tableAlias = "";
            }
            if (tableName == null)
            {
                tableName = "";
            }
            PropertyBag bag = new PropertyBag();
            bag.put("OldTableAlias", tableAlias); //$NON-NLS-1$
            bag.put("NewTableAlias", tableName); //$NON-NLS-1$
            bag.put("DataSourceObj", dataSource); //$NON-NLS-1$
            // The result set object itself goes into the bag, which is why this branch needs the
            // same-process channel.
            send(272, 0, bag);
        }
        else if (dataSource instanceof IDataSet)
        {
            // A plain data set may not replace the source of a business-view report.
            if (metaDataReport())
            {
                ReportSDKServerException.throwReportSDKServerException(-2147213272,
                            SDKResourceManager.getString(Err_ChangeBusinessViewToNormalDataSource, getLocale()));
            }

            IDataSet dataSet = (IDataSet)dataSource;
            // When a name is given, the data set must contain a table of that name, compared
            // ignoring case; foundTable is only used for this check.
            if (tableName != null)
            {
                Tables tables = dataSet.getTables();
                for (int i = 0, nSize = tables.size(); i < nSize; i++)
                {
                    ITable table = tables.getTable(i);
                    String name = table.getName();
                    if (name != null && name.equalsIgnoreCase(tableName))
                    {
                        foundTable = table;
                        break;
                    }
                }
                if (foundTable == null)
                {
                    Object[] oSub = {tableName};
                    ReportSDKException.throwReportSDKException(-2147213290,
                                SDKResourceManager.getStringWithParams("Error_TableNotExist_In_DataSrc", getLocale(), oSub)); //$NON-NLS-1$
                }
            }

            if (tableAlias == null)
            {
                tableAlias = "";
            }
            if (tableName == null)
            {
                tableName = "";
            }
            PropertyBag bag = new PropertyBag();
            bag.put("OldTableAlias", tableAlias); //$NON-NLS-1$
            bag.put("NewTableAlias", tableName); //$NON-NLS-1$
            bag.put("DataSourceObj", dataSet); //$NON-NLS-1$
            send(272, 0, bag);
        }
        else if (dataSource instanceof IXMLDataSet)
        {
            PropertyBag bag = new PropertyBag();
            if (tableAlias == null)
            {
                tableAlias = "";
            }
            if (tableName == null)
            {
                tableName = "";
            }
            bag.put("OldTableAlias", tableAlias); //$NON-NLS-1$
            bag.put("NewTableAlias", tableName); //$NON-NLS-1$
            bag.put("DataSourceObj", dataSource); //$NON-NLS-1$
            send(272, 0, bag);
        }
        else
        {
            // Any other object is resolved as a business-view query. A null identifier leads to
            // the error below.
            String cuid = getBusinessViewCuid(dataSource);
            if (cuid != null)
            {
                PropertyBag bag = new PropertyBag();
                bag.put("BusinessViewCuid", cuid); //$NON-NLS-1$
                if (tableAlias == null)
                {
                    tableAlias = "";
                }
                if (tableName == null)
                {
                    tableName = "";
                }
                bag.put("OldTableAlias", tableAlias); //$NON-NLS-1$
                bag.put("NewTableAlias", tableName); //$NON-NLS-1$
                send(272, 0, bag);
            }
            else
            {
                ReportSDKException.throwReportSDKException(-2147213272,
                            SDKResourceManager.getString(Err_AddDataSourceReturnsNullDatabase, getLocale()));
            }
        }

        // The changed event reports the alias and name as sent, so empty strings appear where none
        // were given.
        fireOnEvent(EventType.dataSourceChanged,
                    new DatabaseControllerEvent(this, DatabaseChangeType.dataSource, -1, eventSource, tableAlias, tableName));
    }

    void setReportDocument(IReportDocument reportDocument)
    {
        m_ReportDocument = reportDocument;
    }

    IReportDocument getReportDocument()
    {
        return m_ReportDocument;
    }

    public void setTableLocation(ITable curTable, ITable newTable) throws ReportSDKException
    {
        checkRefreshReportRight();

        // The current table is found by the argument's alias, so the stored table is the one
        // moved. Neither it nor the new table may be a business element.
        ITable tableInDb = findTableByAlias(curTable.getAlias());

        // Business elements can not be moved
        if (isMetaDataTable(tableInDb))
        {
            ReportSDKException.throwReportSDKException(-2147213288,
                        SDKResourceManager.getString(Err_CannotChangeBusinessElementLocation, getLocale()));
        }

        if (isMetaDataTable(newTable))
        {
            ReportSDKException.throwReportSDKException(-2147213288,
                        SDKResourceManager.getString("Error_SetTableLocation_ToBusinessElement", getLocale())); //$NON-NLS-1$
        }

        SetTableLocationAction action = new SetTableLocationAction();
        action.setController(this);
        action.setParam(tableInDb, newTable);
        // Performed with isUndoableClearsAll set to true.
        perform(action, true);
    }

    /**
     * Builds a new SQL connection info that keeps the table's Database DLL attribute and holds the
     * server and database names plus the given credentials. An empty server or database falls back
     * to the current connection: QE_ServerDescription and QE_DatabaseName for a CRQE connection,
     * "Server Name" and "Database Name" otherwise. Business-element tables are refused.
     */
    public void setTableLocationByServerDatabaseName(String tableAlias, String serverName, String databaseName,
                String userName, String password) throws ReportSDKException
    {
        checkRefreshReportRight();

        ITable table = findTableByAlias(tableAlias);
        if (isMetaDataTable(table))
        {
            ReportSDKException.throwReportSDKException(-2147213288,
                        SDKResourceManager.getString(Err_CannotChangeBusinessElementLocation, getLocale()));
        }

        IConnectionInfo ci = new ConnectionInfo();
        ci.setKind(ConnectionInfoKind.SQL);
        PropertyBag bag = ci.getAttributes();
        PropertyBag oldBag = table.getConnectionInfo().getAttributes();
        bag.putStringValue("Database DLL", oldBag.getStringValue("Database DLL")); //$NON-NLS-1$ //$NON-NLS-2$

        // Missing server or database names are taken from the current connection
        if (serverName == null || serverName.length() == 0)
        {
            // Example: for a CRQE connection and a null serverName, the server is read from
            // QE_ServerDescription.
            if (table.getConnectionInfo().getKind() == ConnectionInfoKind.CRQE)
            {
                serverName = oldBag.getStringValue("QE_ServerDescription"); //$NON-NLS-1$
            }
            else
            {
                serverName = oldBag.getStringValue("Server Name"); //$NON-NLS-1$
            }
        }
        if (databaseName == null || databaseName.length() == 0)
        {
            if (table.getConnectionInfo().getKind() == ConnectionInfoKind.CRQE)
            {
                databaseName = oldBag.getStringValue("QE_DatabaseName"); //$NON-NLS-1$
            }
            else
            {
                databaseName = oldBag.getStringValue("Database Name"); //$NON-NLS-1$
            }
        }

        bag.putStringValue("Server Name", serverName); //$NON-NLS-1$
        bag.putStringValue("Database Name", databaseName); //$NON-NLS-1$
        ci.setUserName(userName);
        ci.setPassword(password);

        SetTableLocationSQLAction action = new SetTableLocationSQLAction();
        action.setController(this);
        action.setParam(table, ci);
        // The new location is applied through SetTableLocationSQLAction with isUndoableClearsAll
        // set to true.
        perform(action, true);
    }

    private IDataSet toDataSet(ResultSet rs, String tableName) throws ReportSDKException
    {
        // A null or empty table name falls back to TABLENAME, which is also used as the alias and
        // as each field's table alias.
        String name = (tableName != null && tableName.length() > 0) ? tableName : TABLENAME;
        try
        {
            ITable table = new Table();
            table.setName(name);
            table.setAlias(name);

            Fields fields = table.getDataFields();
            ResultSetMetaData rsMetaData = rs.getMetaData();
            int columnCount = rsMetaData.getColumnCount();
            // Reads the whole result set into a data set with one table and one rowset: a DBField
            // per column from the metadata, and the records grouped into RecordBatches whose keys
            // are consecutive from 0.
            fields.ensureCapacity(columnCount);
            for (int i = 1; i <= columnCount; i++)
            {
                DBField field = new DBField();
                FieldValueType fieldType = getFieldTypeFromJavaType(rsMetaData.getColumnType(i));
                // getColumnLabel supplies the heading and getColumnName the field name, so a
                // column aliased in SQL keeps its label as heading.
                field.setHeadingText(rsMetaData.getColumnLabel(i));
                field.setName(rsMetaData.getColumnName(i));
                field.setTableAlias(name);

                int displaySize = rsMetaData.getColumnDisplaySize(i);
                if (fieldType == FieldValueType.stringField)
                {
                    // String lengths are computed as 4 times (display size + 1); a display size of
                    // 10 gives 44.
                    field.setLength(4 * (displaySize + 1));
                }
                else
                {
                    field.setLength(displaySize);
                }

                // A currency column takes the currency type whatever its JDBC code maps to.
                if (rsMetaData.isCurrency(i))
                {
                    field.setType(FieldValueType.currencyField);
                }
                else
                {
                    field.setType(fieldType);
                }
                fields.add(field);
            }

            IRowset rowset = new Rowset();
            rowset.setIsRecordKeyConsecutive(true);
            IRowsetMetaData rowsetMetaData = new RowsetMetaData();
            rowsetMetaData.setDataFields(fields);
            rowset.setMetaData(rowsetMetaData);

            RecordBatches batches = rowset.getRecordBatches();
            // batchSize must be positive, because it divides the record count. Example with batch
            // size 100: rows 0 to 99 go to a batch with first key 0, and row 100 starts a new
            // batch with first key 100.
            int batchSize = rowset.getBatchSize();
            RecordBatch batch = null;
            ICursor cursor = null;
            int recordCount = 0;
            while (rs.next())
            {
                // start a new batch every batchSize records
                if (recordCount % batchSize == 0)
                {
                    if (batch != null)
                    {
                        Object oTmp = null;
                    }
                    batch = new RecordBatch();
                    batch.setFirstRecordKey(recordCount);
                    batch.ensureCapacity(batchSize);
                    batches.add(batch);
                    // The cursor belongs to the current batch, and after each addNew the batch's
                    // last record is taken as the one to fill.
                    cursor = batch.createCursor(CursorType.readAndWrite, 0);
                }

                cursor.addNew();
                Record record = batch.getRecord(batch.getRecordCount() - 1);
                record.ensureCapacity(columnCount);
                for (int i = 1; i <= columnCount; i++)
                {
                    // The column type is read from the metadata again for every cell and decides
                    // the Java type stored.
                    record.add(getColumnValue(rsMetaData.getColumnType(i), rs, i));
                }
                recordCount++;
            }
            // The total is the number of rows read, and the result set's cursor is left after the
            // last row.
            rowset.setTotalRecordCount(recordCount);

            IDataSet dataSet = new DataSet();
            Tables tables = new Tables();
            tables.add(table);
            Rowsets rowsets = new Rowsets();
            rowsets.add(rowset);
            dataSet.setTables(tables);
            dataSet.setRowsets(rowsets);
            return dataSet;
        }
        catch (SQLException e)
        {
            // As in getColumnValue, the SQLException's code and message are kept without the
            // cause.
            throw new ReportSDKException(e.getErrorCode(), e.getMessage());
        }
    }

    /**
     * A table needs a non-empty name; the alias is not checked here.
     */
    private void validateTable(ITable table) throws ReportSDKException
    {
        if (table.getName() == null || table.getName().length() == 0)
        {
            ReportSDKException.throwReportSDKException(-2147213288,
                        SDKResourceManager.getString("Error_TableHasNoName", getLocale())); //$NON-NLS-1$
        }
    }

    /**
     * Throws the invalid-alias error for a null or empty alias and the table-not-found error, with
     * the alias in the message, for an unknown one.
     */
    private int findTableIndexByAlias(String tableAlias) throws ReportSDKException
    {
        if (tableAlias == null || tableAlias.length() == 0)
        {
            ReportSDKException.throwReportSDKException(-2147213311,
                        SDKResourceManager.getString("Error_InvalidTableAlias", getLocale())); //$NON-NLS-1$
        }

        int idx = m_Database.getTables().findByAlias(tableAlias);
        if (idx < 0)
        {
            Object[] oSub = {tableAlias};
            ReportSDKException.throwReportSDKException(-2147213290,
                        SDKResourceManager.getStringWithParams("Error_TableNotExistWithName", getLocale(), oSub)); //$NON-NLS-1$
        }
        return idx;
    }

    private ITable findTableByAlias(String tableAlias) throws ReportSDKException
    {
        int idx = findTableIndexByAlias(tableAlias);
        return m_Database.getTables().getTable(idx);
    }

    /**
     * Asks the server, with request 280 and the index in the bag, whether the table can connect.
     * Indices outside 0 to size-1 are refused locally, and the result is the Connected flag of the
     * reply bag.
     */
    public boolean verifyTableConnectivity(int index) throws ReportSDKException
    {
        if (index < 0 || index > getDatabase().getTables().size() - 1)
        {
            ReportSDKException.throwReportSDKException(-2147352565,
                        SDKResourceManager.getString("Error_InvalidIndex", getLocale())); //$NON-NLS-1$
        }

        PropertyBag bag = new PropertyBag();
        bag.putIntValue("TableIndex", index); //$NON-NLS-1$
        return ((PropertyBag)send(280, 0, bag).getResultObj()).getBooleanValue("Connected"); //$NON-NLS-1$
    }

    /**
     * An unknown alias gets the invalid-alias error, while the ITable overload reports the table
     * as missing.
     */
    private boolean verifyTableConnectivity(String tableAlias) throws ReportSDKException
    {
        int index = -1;
        index = getDatabase().getTables().findByAlias(tableAlias);
        if (index < 0)
        {
            ReportSDKException.throwReportSDKException(-2147213311,
                        SDKResourceManager.getString("Error_InvalidTableAlias", getLocale())); //$NON-NLS-1$
        }
        return verifyTableConnectivity(index);
    }

    private boolean verifyTableConnectivity(ITable table) throws ReportSDKException
    {
        int index = -1;
        index = getDatabase().getTables().findByAlias(table.getAlias());
        if (index < 0)
        {
            ReportSDKException.throwReportSDKException(-2147213290,
                        SDKResourceManager.getString("Error_TableNotExist", getLocale())); //$NON-NLS-1$
        }
        return verifyTableConnectivity(index);
    }

    /**
     * Dispatches on the runtime type: an Integer is an index, an ITable is found by its alias, a
     * String is an alias. Anything else, including null, is refused.
     */
    public boolean verifyTableConnectivity(Object table) throws ReportSDKException
    {
        if (table instanceof Integer)
        {
            return verifyTableConnectivity(((Integer)table).intValue());
        }
        if (table instanceof ITable)
        {
            return verifyTableConnectivity((ITable)table);
        }
        if (table instanceof String)
        {
            return verifyTableConnectivity((String)table);
        }
        throw new IllegalArgumentException();
    }

    /**
     * All connections, including on-demand subreports. In a report with subreports this always
     * takes the server-query path of getConnectionInfos.
     */
    private ConnectionInfos getAllConnections() throws ReportSDKException
    {
        PropertyBag bag = new PropertyBag();
        bag.putBooleanValue("All", true); //$NON-NLS-1$
        bag.putBooleanValue("IncludeOndemandSubreport", true); //$NON-NLS-1$
        return getConnectionInfos(bag);
    }

    /**
     * Connections without a server name for their kind are skipped, and the same name may appear
     * once per connection that uses it.
     */
    public IStrings getServerNames() throws ReportSDKException
    {
        Strings serverNames = new Strings();
        ConnectionInfos cis = getAllConnections();
        for (int i = 0, nSize = cis.size(); i < nSize; i++)
        {
            String serverName = getServerName(cis.getConnectionInfo(i));
            if (serverName != null)
            {
                serverNames.add(serverName);
            }
        }
        return serverNames;
    }

    /**
     * Returns the first connection, in getConnectionInfos order, whose server name matches
     * ignoring case, or null.
     */
    public IConnectionInfo findConnectionInfoByDBServerName(String serverName)

                throws ReportSDKException
    {
        ConnectionInfos cis = getAllConnections();

        for (int i = 0, nSize = cis.size(); i < nSize; i++)
        {
            IConnectionInfo ci = cis.getConnectionInfo(i);

            if (isRightServer(serverName, ci))
            {
                return ci;
            }
        }

        return null;
    }

    /**
     * Both indices must be valid table positions. The lookup passes directional false, unlike the
     * add and modify paths.
     */
    public ITableLink findTableLink(int srcIndex, int tgtIndex)
                throws ReportSDKException
    {
        ITable srcTable = findTableFromIndex(srcIndex);
        ITable tgtTable = findTableFromIndex(tgtIndex);

        return getTableLinkInternal(srcTable.getAlias(), tgtTable.getAlias(), false);
    }

    public ITableJoin findTableJoin(int srcIndex, int tgtIndex) throws ReportSDKException
    {
        ITable srcTable = findTableFromIndex(srcIndex);
        ITable tgtTable = findTableFromIndex(tgtIndex);

        return getTableJoinInternal(srcTable.getAlias(), tgtTable.getAlias(), false);
    }

    /**
     * Each end may be an Integer index, an ITable or an alias string, as accepted by
     * findTableFromObject.
     */
    public ITableLink findTableLink(Object src, Object tgt) throws ReportSDKException
    {
        ITable srcTable = findTableFromObject(src);
        ITable tgtTable = findTableFromObject(tgt);

        return getTableLinkInternal(srcTable.getAlias(), tgtTable.getAlias(), false);
    }

    public ITableJoin findTableJoin(Object src, Object tgt) throws ReportSDKException
    {
        ITable srcTable = findTableFromObject(src);
        ITable tgtTable = findTableFromObject(tgt);

        return getTableJoinInternal(srcTable.getAlias(), tgtTable.getAlias(), false);
    }

    /**
     * Valid positions run from 0 to size-1; any other index gets the invalid-index error.
     */
    private ITable findTableFromIndex(int index)
                throws ReportSDKException
    {
        Tables tables = m_Database.getTables();
        int nSize = tables.size();
        if (index < 0 || index >= nSize)
        {
            ReportSDKException.throwReportSDKException(-2147352565,
                        SDKResourceManager.getString("Error_InvalidIndex", getLocale())); //$NON-NLS-1$
        }

        return tables.getTable(index);
    }

    private ITable findTableFromObject(Object oIndex)
                throws ReportSDKException
    {
        if (oIndex instanceof Integer)
        {
            Integer izz = (Integer)oIndex;

            return findTableFromIndex(izz.intValue());
        }
        // An ITable is returned as given, without checking that it belongs to the database.
        if (oIndex instanceof ITable)
        {
            return (ITable)oIndex;
        }
        if (oIndex instanceof String)
        {
            return findTableByAlias((String)oIndex);
        }
        throw new IllegalArgumentException();
    }

    /**
     * Chooses the attribute by connection kind value: 1 and 6 read "Server Name", 5 reads
     * QE_ServerDescription, 2 to 4 read URI, and other kinds have no server name.
     */
    private String getServerName(IConnectionInfo ci)
    {
        if (ci == null) { return null; }

        ConnectionInfoKind kind = ci.getKind();

        PropertyBag bag = ci.getAttributes();

        switch (kind.value())
        {
        case 1:
        case 6:
        {
            String str = bag.getStringValue("Server Name"); //$NON-NLS-1$
            return str;
        }

        case 5:
        {
            String str = bag.getStringValue("QE_ServerDescription"); //$NON-NLS-1$
            return str;
        }

        case 2:
        case 3:
        case 4:
        {
            String str = bag.getStringValue("URI"); //$NON-NLS-1$
            return str;
        }

        default:
            return null;
        }
    }

    /**
     * An ITable target is used directly. A connection-info target is placed on a new table of the
     * same family as the source that carries only that connection. A command table gets the copied
     * command text, name, alias, description and qualified name; a procedure gets a copy of its
     * non-empty parameter list; anything else becomes a plain Table.
     */
    private void setTableLocationInternal(ITable srcTable, Object oo)
                throws ReportSDKException
    {
        if (oo == null)
        {
            throw new IllegalArgumentException();
        }

        if (oo instanceof ITable)
        {
            ITable table = (ITable)oo;
            setTableLocation(srcTable, table);
        }
        else if (oo instanceof IConnectionInfo)
        {
            IConnectionInfo ci = (IConnectionInfo)oo;
            ITable newTable = null;
            if (srcTable instanceof ICommandTable)
            {
                ICommandTable src = (ICommandTable)srcTable;
                CommandTable cmdTable = new CommandTable();

                cmdTable.setCommandText(src.getCommandText());
                cmdTable.setName(src.getName());
                cmdTable.setAlias(src.getAlias());
                cmdTable.setDescription(src.getDescription());
                cmdTable.setQualifiedName(src.getQualifiedName());

                newTable = cmdTable;
            }
            else if (srcTable instanceof IProcedure)
            {
                newTable = new Procedure();
            }
            else
            {
                newTable = new Table();
            }

            newTable.setConnectionInfo(ci);
            // newTable is a procedure only when srcTable is one, so casting srcTable here matches
            // its type.
            if (newTable instanceof IProcedure)
            {
                Fields paras = ((IProcedure)srcTable).getParameters();
                if (paras != null)
                {
                    // Parameters are copied into a new Fields list, and an empty list is not
                    // copied.
                    if (paras.size() > 0)
                    {
                        ((IProcedure)newTable).setParameters(new Fields(paras));
                    }
                }
            }
            setTableLocation(srcTable, newTable);
        }

    }

    /**
     * The source may be an Integer index, an ITable or an alias string; the target an ITable or an
     * IConnectionInfo. A non-null target of any other type results in no change and no error.
     */
    public void setTableLocationEx(Object srcTable, Object tgtTable)

                throws ReportSDKException
    {
        if (srcTable == null)
        {
            throw new IllegalArgumentException();
        }

        // get the srcTable object firstly
        ITable srcTab = findTableFromObject(srcTable);

        // set the targetTable into the srcTable
        setTableLocationInternal(srcTab, tgtTable);

    }

    /**
     * The index must be a valid table position, otherwise the invalid-index error is thrown.
     */
    public void setTableLocationEx(int index, Object tgtTable)

                throws ReportSDKException
    {
        // get the srcTable object firstly
        ITable srcTab = findTableFromIndex(index);

        // set the targetTable into the srcTable
        setTableLocationInternal(srcTab, tgtTable);
    }

    /**
     * Business-view test: the Database DLL attribute equals METADATADLL ignoring case. A
     * connection without an attribute bag is refused with IllegalArgumentException.
     */
    protected static boolean isMetaDataConnection(IConnectionInfo ci)
    {
        PropertyBag bag = ci.getAttributes();
        if (bag == null)
        {
            throw new IllegalArgumentException();
        }

        if (bag.containsKey("Database DLL")) //$NON-NLS-1$
        {
            String strDLL = bag.getStringValue("Database DLL"); //$NON-NLS-1$
            if (strDLL != null)
            {
                return strDLL.equalsIgnoreCase(METADATADLL);
            }
        }
        return false;
    }

    /**
     * A table without connection info is refused with IllegalArgumentException rather than being
     * treated as an ordinary table.
     */
    protected static boolean isMetaDataTable(ITable table)
    {
        IConnectionInfo ci = table.getConnectionInfo();
        if (ci == null)
        {
            throw new IllegalArgumentException();
        }
        return isMetaDataConnection(ci);
    }

    /**
     * A table counts as a repository object when its QE_LogonProperties bag contains the
     * Repository URI key, whatever its value.
     */
    protected static boolean isRepositoryTable(ITable table)
    {
        IConnectionInfo ci = table.getConnectionInfo();
        if (ci == null)
        {
            throw new IllegalArgumentException();
        }

        PropertyBag bag = ci.getAttributes();
        if (bag == null)
        {
            throw new IllegalArgumentException();
        }

        if (bag.containsKey("QE_LogonProperties")) //$NON-NLS-1$
        {
            PropertyBag logon = (PropertyBag)bag.get("QE_LogonProperties"); //$NON-NLS-1$
            if (logon != null && logon.containsKey(REPOSITORY_OBJECT))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Database DLL value that marks an OLAP connection, in addition to connections of kind OLAP.
     */
    protected static final String OLAPDLL = "crdb_olap.dll"; //$NON-NLS-1$
    /**
     * Key in the QE_LogonProperties bag whose presence marks a repository object.
     */
    protected static final String REPOSITORY_OBJECT = "Repository URI"; //$NON-NLS-1$

    protected static boolean isOlapConnection(IConnectionInfo ci)
    {

        if (ci == null)
        {
            throw new IllegalArgumentException();
        }

        // Kind OLAP decides at once, before any attribute is read.
        if (ci.getKind() == ConnectionInfoKind.OLAP)
        {
            return true;
        }

        PropertyBag bag = ci.getAttributes();
        if (bag == null)
        {
            throw new IllegalArgumentException();
        }

        if (bag.containsKey("Database DLL")) //$NON-NLS-1$
        {
            String strDLL = bag.getStringValue("Database DLL"); //$NON-NLS-1$
            if (strDLL != null)
            {
                return strDLL.equalsIgnoreCase(OLAPDLL);
            }
        }
        return false;
    }

    protected static boolean isOlapTable(ITable table)
    {
        IConnectionInfo ci = table.getConnectionInfo();
        if (ci == null)
        {
            throw new IllegalArgumentException();
        }
        return isOlapConnection(ci);
    }

    /**
     * True only when both connections are business-view connections and they match through isMatch
     * true; two ordinary connections never count as the same.
     */
    protected static boolean sameMetaDataConnection(IConnectionInfo ci1,
                IConnectionInfo ci2)
    {
        boolean bRet = false;
        if (isMetaDataConnection(ci1) && isMetaDataConnection(ci2))
        {
            int flags = 1;
            bRet = ci1.isMatch(ci2, true);
        }

        return bRet;
    }

    void setEnterprisePlugin(IEnterprisePlugin enterprisePlugin)
    {
        m_EnterprisePlugin = enterprisePlugin;
    }

    /**
     *  Replaces the connection of the report with a new one.
     * 
     *  @param fromConnection
     *                  Connection to replace
     *  @param toConnection
     *                  Connection to use
     *  @param paramFields
     *                  Connection parameter fields, may be null
     *  @param dbOptions
     *                  Database Options on report
     */
    public void replaceConnection(IConnectionInfo fromConnection,
                IConnectionInfo toConnection, Fields paramFields, int dbOptions)
                throws ReportSDKException
    {
        // Every parameter field must be an IParameterField. This is checked before the null check
        // on the connections.
        if (paramFields != null)
        {
            for (int i = 0, nSize = paramFields.size(); i < nSize; i++)
            {
                if (!(paramFields.getField(i) instanceof IParameterField))
                {
                    throw new IllegalArgumentException();
                }
            }
        }

        if (fromConnection == null || toConnection == null)
        {
            throw new IllegalArgumentException();
        }
        PropertyBag dataLoad = new PropertyBag();
        dataLoad.put("OldConnection", fromConnection); //$NON-NLS-1$
        dataLoad.put("NewConnection", toConnection); //$NON-NLS-1$

        if (paramFields != null)
        {
            dataLoad.put("ParameterFields", paramFields); //$NON-NLS-1$
        }

        // Negative database options are sent as 0.
        if (dbOptions < 0)
        {
            dbOptions = 0;
        }

        dataLoad.putIntValue("DBOptions", dbOptions); //$NON-NLS-1$

        // Request 289 carries the old and new connection, the optional parameter fields and
        // DBOptions. The reply must be a bag whose ReplaceConnection entry is an IDatabase.
        PropertyBag result = (PropertyBag)send(
                    289, 0, dataLoad).getResultObj();

        // This message is built in the default locale, not the caller's.
        if (result == null)
        {
            ReportSDKServerException.
                        throwReportSDKServerException(-2147217405,
                        SDKResourceManager.getString("Error_NullResultInfo", //$NON-NLS-1$
                        Locale.getDefault()));
        }

        Object oo = result.get("ReplaceConnection"); //$NON-NLS-1$
        if (!(oo instanceof IDatabase))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "Programming Error"); //$NON-NLS-1$
        }

        IDatabase newGsDb = (IDatabase)result.get("ReplaceConnection"); //$NON-NLS-1$

        // The returned database is announced only in a changed event; m_Database is not updated
        // from it here.
        if (newGsDb != null)
        {
            DatabaseControllerEvent dce = new DatabaseControllerEvent(this,
                        DatabaseChangeType.connectionInfo, -1, newGsDb);
            fireOnEvent(EventType.changed, dce);
        }
    }

    /**
     *  Runs the MapField method on the server and handles all Undo/Redo
     *  information.
     * 
     *  @param infos
     *                  infos as used by the MapFields methods
     * 
     *  @return returns the results of the map field call , if any fields could
     *          not be converted, then it returns the names of the
     *          source fields that could not be mapped right.
     * 
     *  @throws ReportSDKException
     */
    public String[] mapFields(FieldMappingInfos infos)
                throws ReportSDKException
    {
        if (infos == null)
        {
            throw new IllegalArgumentException();
        }

        // The mappings are checked locally first. If any is invalid, their source field names are
        // returned and nothing is sent or fired.
        Strings invalidMappings = getInvalidMappings(infos);
        if (invalidMappings.size() > 0)
        {
            return invalidMappings.toStringArray();
        }

        // A changing event comes before the action; the later events come from mapFieldsInternal.
        fireOnEvent(EventType.changing, new DatabaseControllerEvent(this,
                    DatabaseChangeType.dataSource, -1, infos));

        MapFieldsAction mapFields = new MapFieldsAction();
        mapFields.setController(this);
        mapFields.setMappingInfos(infos);
        setMapFieldResult(new String[0]);
        // Performed with isUndoableClearsAll set to true.
        perform(mapFields, true);
        // This returns the result saved by mapFieldsInternal during the action. If the server sent
        // no string array, an empty array is returned.
        return getMapFieldResult();

    }

    /**
     * Handles a field-mapping reply. A report-document reply fires dataSourceChanging and then
     * changed, a string-array reply is stored as the mapFields result, and null or any other type
     * changes nothing.
     */
    void mapFieldsInternal(Object oResult, FieldMappingInfos infos)

                throws ReportSDKException
    {
        if (oResult == null)
        {
            return;
        }
        if (oResult instanceof IReportDocument)
        {

            fireOnEvent(EventType.dataSourceChanging,
                        new DatabaseControllerEvent(this,
                        DatabaseChangeType.dataSource, -1, oResult));
            fireOnEvent(EventType.changed,
                        new DatabaseControllerEvent(this,
                        DatabaseChangeType.field, -1, infos));
        }
        if (oResult instanceof String[])
        {
            String[] array = (String[])oResult;

            setMapFieldResult(array);
        }
    }

    private void setMapFieldResult(String[] result)
    {
        m_MapFieldResult = result;
    }

    private String[] getMapFieldResult()
    {
        return m_MapFieldResult;
    }

    /**
     * Returns the source field names of mappings that cannot be applied. An entry with a null or
     * empty target is skipped unchecked. Any other entry is invalid when either field has no
     * formula-name match in any table, or when canMap refuses their types.
     */
    private Strings getInvalidMappings(FieldMappingInfos infos)
    {
        Strings invalidMappings = new Strings();
        for (int i = 0; i < infos.size(); i++)
        {
            IFieldMappingInfo current = infos.getFieldMappingInfo(i);
            String tField = current.getTargetField();
            if (tField == null || tField.equals("")) //$NON-NLS-1$
            {
                continue;
            }

            IField sourceField = findFieldInDatabase(current.getSourceField());
            IField targetField = findFieldInDatabase(current.getTargetField());

            if (sourceField != null && targetField != null &&
                        canMap(sourceField.getType(), targetField.getType()))
            {
                continue;
            }
            else
            {
                invalidMappings.add(current.getSourceField());
            }
        }

        return invalidMappings;
    }

    /**
     * Mapping is allowed when FieldHelper finds the types compatible, when a persistent or
     * transient memo field goes to a string field, or when a boolean goes to any numeric type.
     */
    private boolean canMap(FieldValueType sourceFieldType,
                FieldValueType targetFieldType)
    {
        if (FieldHelper.isValueTypeCompatible(sourceFieldType, targetFieldType))
        {
            return true;
        }

        if ((targetFieldType == FieldValueType.stringField) &&
                    (sourceFieldType == FieldValueType.persistentMemoField ||
                    sourceFieldType == FieldValueType.transientMemoField))
        {
            return true;
        }

        // Can map boolean fields to any numeric field (i.e. currency, int32u, etc)
        if (FieldHelper.isNumericType(targetFieldType) &&
                    (sourceFieldType == FieldValueType.booleanField))
        {
            return true;
        }

        return false;
    }

    /**
     * Fields can be linked when both have the same type among currency, string, date, time,
     * date-time and boolean, or when both are any of the integer types or numberField, for example
     * int16s with numberField.
     */
    boolean canLink(FieldValueType srcFieldType, FieldValueType tgtFieldType)
    {
        if ((srcFieldType == tgtFieldType) &&
                    ((srcFieldType == FieldValueType.currencyField ||
                    srcFieldType == FieldValueType.stringField ||
                    srcFieldType == FieldValueType.dateField ||
                    srcFieldType == FieldValueType.timeField ||
                    srcFieldType == FieldValueType.dateTimeField ||
                    srcFieldType == FieldValueType.booleanField)))
        {
            return true;
        }

        if ((srcFieldType == FieldValueType.int8sField ||
                    srcFieldType == FieldValueType.int8uField ||
                    srcFieldType == FieldValueType.int16sField ||
                    srcFieldType == FieldValueType.int16uField ||
                    srcFieldType == FieldValueType.int32sField ||
                    srcFieldType == FieldValueType.int32uField ||
                    srcFieldType == FieldValueType.numberField) &&
                    (tgtFieldType == FieldValueType.int8sField ||
                    tgtFieldType == FieldValueType.int8uField ||
                    tgtFieldType == FieldValueType.int16sField ||
                    tgtFieldType == FieldValueType.int16uField ||
                    tgtFieldType == FieldValueType.int32sField ||
                    tgtFieldType == FieldValueType.int32uField ||
                    tgtFieldType == FieldValueType.numberField))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the first field, in table order, whose formula name matches through a locale-aware
     * find, or null when none does.
     */
    IField findFieldInDatabase(String fieldFormulaName)
    {
        Tables tables = m_Database.getTables();
        for (int i = 0, nSize = tables.size(); i < nSize; i++)
        {
            ITable table = tables.getTable(i);
            Fields dataFields = table.getDataFields();
            int idx = dataFields.find(fieldFormulaName, FieldDisplayNameType.formulaName, getLocale());
            if (idx >= 0)
            {
                return dataFields.getField(idx);
            }
        }

        return null;
    }

    /**
     * Removes a database field from every link and join that uses it. Links and joins left without
     * field pairs are removed, and the others are changed through the public modify methods, so
     * each change is checked and undoable. Links compare the field by table alias and short name,
     * joins by formula form.
     */
    void removeDependencies(IField dbField)
                throws ReportSDKException
    {
        // dbField must be an IDBField, because the cast below fails otherwise; the assert only
        // runs with assertions enabled.
        assert (dbField instanceof IDBField);
        String fieldFormulaName = dbField.getFormulaForm();
        String fieldShortName = dbField.getName();
        String fieldTableAlias = ((IDBField)dbField).getTableAlias();

        // Remove links that contain the field
        TableLinks links = m_Database.getTableLinks();
        // Walked backwards, because removeTableLink shrinks the live list.
        for (int nLinkPar = links.size() - 1; nLinkPar >= 0; nLinkPar--)
        {
            boolean bHasModify = false;
            ITableLink linkpar = links.getTableLink(nLinkPar);

            // Only the clone is edited, so the stored link is replaced through the modify action.
            ITableLink link = (ITableLink)linkpar.clone(true);
            // Make a copy so we don't accidently lose undo information

            IStrings srcFields = link.getSourceFieldNames();
            IStrings tgtFields = link.getTargetFieldNames();
            // Example: a link A to B with pairs (ID,ID) and (X,Y): removing A.X leaves (ID,ID) and
            // modifies the link, while removing A.ID from a link with only that pair removes the
            // link.
            for (int i = srcFields.size() - 1; i >= 0; i--)
            {
                if ((fieldTableAlias.equalsIgnoreCase(link.getSourceTableAlias()) &&
                            fieldShortName.equalsIgnoreCase(srcFields.getString(i))) ||
                            (fieldTableAlias.equalsIgnoreCase(link.getTargetTableAlias()) &&
                            fieldShortName.equalsIgnoreCase(tgtFields.getString(i))))
                {
                    bHasModify = true;
                    srcFields.remove(i);
                    tgtFields.remove(i);
                }
            }

            // If we removed all the links then get rid of this link
            if (srcFields.size() == 0)
            {
                removeTableLink(linkpar);
            }
            else if (bHasModify)
            {
                // modifyTableLink applies the usual business-view and validity checks, so this
                // call can throw in a report where links are refused.
                modifyTableLink(linkpar, link);
            }
        }

        // Remove joins that contain the field
        TableJoins joins = m_Database.getTableJoins();
        for (int nLinkPar = joins.size() - 1; nLinkPar >= 0; nLinkPar--)
        {
            boolean bHasModify = false;
            ITableJoin joinpar = joins.getTableJoin(nLinkPar);

            ITableJoin join = (ITableJoin)joinpar.clone(true);
            // Make a copy so we don't accidently lose undo information

            FieldLinks fieldLinks = join.getFieldLinks();
            // Walked backwards so each removal leaves the lower indices valid.
            for (int i = fieldLinks.size() - 1; i >= 0; i--)
            {
                if (fieldFormulaName.equalsIgnoreCase(fieldLinks.getFieldLink(i).getFromField().getFormulaForm()) ||
                            fieldFormulaName.equalsIgnoreCase(fieldLinks.getFieldLink(i).getToField().getFormulaForm()))
                {
                    bHasModify = true;
                    fieldLinks.remove(i);
                }
            }

            // If we removed all the links then get rid of this link
            if (fieldLinks.size() == 0)
            {
                removeTableJoin(joinpar);
            }
            else if (bHasModify)
            {
                modifyTableJoin(joinpar, join);
            }
        }
    }

    /**
     * Works only for JDBC connections, where the Server Type starts with "JDBC" or the Database
     * DLL is crdb_jdbc.dll. It performs a ModifyJNDIOptionalNameAction whose forward bag sets the
     * JNDI Datasource Name to optionalName and whose undo bag sets it back to the previous name.
     * Other connections get the invalid-JDBC error.
     */
    public void setJNDIOptionalName(IConnectionInfo ci, String optionalName) throws ReportSDKException
    {
        if (ci == null)
        {
            throw new IllegalArgumentException();
        }
        PropertyBag bag = ci.getAttributes();
        if (bag == null)
        {
            //this should not happen
            ReportSDKException.throwReportSDKException(-2147467259,
                        SDKResourceManager.getString(Err_InvalidJDBCConnectionInfo, getLocale()));
        }
        String dll = bag.getStringValue("Database DLL"); //$NON-NLS-1$

        String srvType = bag.getStringValue("Server Type"); //$NON-NLS-1$
        if ((srvType != null && srvType.startsWith("JDBC")) ||
                    (dll != null && dll.equalsIgnoreCase("crdb_jdbc.dll"))) //$NON-NLS-1$
        {
            ModifyJNDIOptionalNameAction action = new ModifyJNDIOptionalNameAction();
            action.setController(this);

            action.m_Type = 1;
            action.m_RequestId = RequestID.modifyJNDIOptionalName;

            //use to modify on server
            PropertyBag connBag = new PropertyBag();
            connBag.put("ConnectionInfo", ci); //$NON-NLS-1$
            connBag.put("newOptionalName", optionalName); //$NON-NLS-1$

            //use to undo on server
            String oldName = bag.getStringValue("JNDI Datasource Name"); //$NON-NLS-1$

            // The undo bag's connection already carries the new name, while its target name is the
            // old one, which may be null.
            IConnectionInfo oldConn = (IConnectionInfo)ci.clone(true);
            oldConn.getAttributes().putStringValue("JNDI Datasource Name", optionalName); //$NON-NLS-1$

            PropertyBag undoBag = new PropertyBag();
            undoBag.put("ConnectionInfo", oldConn); //$NON-NLS-1$
            undoBag.put("newOptionalName", oldName); //$NON-NLS-1$
            action.setParam(connBag, undoBag);
            perform(action, false);
        }
        else
        {
            ReportSDKException.throwReportSDKException(-2147467259, SDKResourceManager.getString(Err_InvalidJDBCConnectionInfo, getLocale()));
        }
    }

    /**
     * Sets the JNDI Datasource Name attribute, or removes it for a null or empty name, on every
     * table connection that matches the given one through isMatch true. The attributes are changed
     * in place.
     */
    void modifyJNDIOptionalNameInternal(PropertyBag params) throws ReportSDKException
    {

        IConnectionInfo modCI = (IConnectionInfo)params.get("ConnectionInfo"); //$NON-NLS-1$
        String optName = params.getStringValue("newOptionalName"); //$NON-NLS-1$
        Tables tables = m_Database.getTables();
        for (int i = 0; i < tables.size(); i++)
        {
            ITable table = tables.getTable(i);
            IConnectionInfo ci = table.getConnectionInfo();
            if (modCI.isMatch(ci, true))
            {
                PropertyBag bag = ci.getAttributes();
                if (optName == null || optName.length() == 0)
                {
                    if (bag.containsKey("JNDI Datasource Name")) //$NON-NLS-1$
                    {
                        bag.remove("JNDI Datasource Name"); //$NON-NLS-1$
                    }
                }
                else
                {
                    bag.putStringValue("JNDI Datasource Name", optName); //$NON-NLS-1$
                }
            }
        }
    }
}
