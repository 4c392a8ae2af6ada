/*
 * Bridges the report engine's connection, metadata and logon-UI interfaces onto a
 * connection-server environment and its dictionary. Open turns the stored logon properties into a
 * CSEnvironment, validates and tests connectivity, and then creates the Dictionary that the
 * metadata methods read; Close releases both and empties the object cache. Table browsing goes
 * through GetTables, which returns sibling-linked TableNode lists of qualifiers, owners, tables
 * and procedures taken from the dictionary. getDBObject resolves a single TableInfo to a
 * dictionary object and caches hits by qualified name. The logon UI is chosen lazily from existing
 * logon properties and then receives every UI request.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import com.torvevia.connectionserver.DBObject;
import com.torvevia.connectionserver.Dictionary;
import com.torvevia.connectionserver.DictionaryPropertySet;
import com.torvevia.connectionserver.Job;
import com.torvevia.connectionserver.OwnerSet;
import com.torvevia.connectionserver.OwnerType;
import com.torvevia.connectionserver.Procedure;
import com.torvevia.connectionserver.ProcedureSet;
import com.torvevia.connectionserver.PropertySet;
import com.torvevia.connectionserver.QualifierSet;
import com.torvevia.connectionserver.QualifierType;
import com.torvevia.connectionserver.RDBMSDictionary;
import com.torvevia.connectionserver.Table;
import com.torvevia.connectionserver.TableSet;
import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.ITable;
import com.torvevia.reports.jdbinterface.common.JDBInterfaceResources;
import com.torvevia.reports.jdbinterface.common.LogonFailedException;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.TableForeignKey;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.common.TableType;
import com.torvevia.reports.jdbinterface.connection.ConnectionProperty;
import com.torvevia.reports.jdbinterface.connection.FetchTableOptions;
import com.torvevia.reports.jdbinterface.connection.IConnection;
import com.torvevia.reports.jdbinterface.connection.IConnectionMetadataAdvanced;
import com.torvevia.reports.jdbinterface.connection.IExecute;
import com.torvevia.reports.jdbinterface.connection.LogonOptions;
import com.torvevia.reports.jdbinterface.connection.TableList;
import com.torvevia.reports.jdbinterface.connection.TableNode;
import com.torvevia.reports.jdbinterface.connection.TableNodeType;
import com.torvevia.reports.jdbinterface.logonui.ILogonUI;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.dblogoninfo.DatabaseConnectivityKind;
import com.dranetor.reports.common.dblogoninfo.UIMessage;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;
import com.dranetor.reports.queryengine.driverImpl.csbridge.logonui.CSLogonUI;
import com.dranetor.reports.queryengine.driverImpl.csbridge.migration.CSMigrationHandler;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilder;
import com.sap.connectivity.foundation.api.CSException;
import com.sap.connectivity.foundation.api.ConnectivityType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Each instance holds one logon configuration; the environment and dictionary fields stay null
 * until Open succeeds, so the metadata calls depend on Open having run first.
 */
public final class CSConnection implements ILogonUI, IConnectionMetadataAdvanced, IExecute
{
    /**
     * Created by the final step of Open and closed by Close; getDictionary asserts that it is set.
     */
    private Dictionary dictionary;
    /**
     * Starts as the empty string and changes only through SetAlias.
     */
    private String connectionAlias;
    /**
     * Holds the properties given to SetLogonProperties; Open derives the environment from it, and
     * createAuthProperties reads the mode, session, tokens and credentials from it.
     */
    private final CSLogonInfo logonInfo;

    /**
     * Set once it has been opened
     */
    private CSEnvironment environment;

    /**
     * Built at most once, on the first fetchLogonUI call that finds a DLL name, a network layer
     * and a database target; until then handleUIRequest returns null.
     */
    private ILogonUI logonUI;
    
    /**
     * <p> CSDBObject Cache.
     * <p> Mapping: (qualifiers.name), or the qualified name when present => CSDBObject.
     */
    private final Map<String, DBObject> dbObjectCache = new HashMap<String, DBObject>();

    /**
     * Shared by all instances; errors are logged here either before being rethrown as DBException
     * or, when closing result sets, instead of being rethrown.
     */
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.queryengine.driverImpl.csbridge");

    /**
     * Only the logon info and an empty alias are set here; no environment or dictionary exists
     * until Open runs.
     */
    public CSConnection()
    {
        this.logonInfo = new CSLogonInfo();
        this.connectionAlias = StringUtil.EMPTY_STRING;
    }

    /**
     * Returns a new query definition bound to this connection on every call; nothing is cached.
     */
    public IQueryDefinition GetQueryDefinition()
    {
        return new CSQueryDefinition(this);
    }

    public Map<ConnectionProperty, CrystalValue> GetConnectionCapabilities()
    {
        // A fresh map is built on each call, so every caller gets its own copy of the defaults.
        Map<ConnectionProperty, CrystalValue> connCapabilities = new HashMap<ConnectionProperty, CrystalValue>();
        
        // Default values
        connCapabilities.put(ConnectionProperty.canPushDownSelection, BooleanValue.TRUE);
        connCapabilities.put(ConnectionProperty.canPushDownOrSelections, BooleanValue.TRUE);
        connCapabilities.put(ConnectionProperty.canPushDownAggregation, BooleanValue.TRUE);
        connCapabilities.put(ConnectionProperty.expressionsSupported, BooleanValue.TRUE);
        connCapabilities.put(ConnectionProperty.canShowSqlQuery, BooleanValue.TRUE);
        connCapabilities.put(ConnectionProperty.canVerifyLightly, BooleanValue.TRUE);
        connCapabilities.put(ConnectionProperty.sortLinksByLevel, BooleanValue.TRUE);
        connCapabilities.put(ConnectionProperty.fetchValuesSequentially, BooleanValue.TRUE);
        connCapabilities.put(ConnectionProperty.canAttachToRowsets, BooleanValue.TRUE);
        connCapabilities.put(ConnectionProperty.canExecuteCommand, BooleanValue.TRUE);
        connCapabilities.put(ConnectionProperty.applyInnerJoinsFirst, BooleanValue.TRUE);
        connCapabilities.put(ConnectionProperty.canConnectAsynchronously, BooleanValue.FALSE);
        connCapabilities.put(ConnectionProperty.canExecuteAsynchronously, BooleanValue.FALSE);
        connCapabilities.put(ConnectionProperty.canScrollRowsets, BooleanValue.FALSE);
        connCapabilities.put(ConnectionProperty.canUseBookmarks, BooleanValue.FALSE);
        connCapabilities.put(ConnectionProperty.canSupportCustomQueryBuilder, BooleanValue.FALSE);
        connCapabilities.put(ConnectionProperty.avoidCyclicSmartLinks, BooleanValue.FALSE);
        connCapabilities.put(ConnectionProperty.avoidManyToOneSmartLinks, BooleanValue.FALSE);
        connCapabilities.put(ConnectionProperty.serverEquality, BooleanValue.FALSE);
        connCapabilities.put(ConnectionProperty.canHandleParameterizedCommand, BooleanValue.FALSE);
        connCapabilities.put(ConnectionProperty.sortLinksByJoinType, BooleanValue.FALSE);
        connCapabilities.put(ConnectionProperty.canUseConnectionStrings, BooleanValue.TRUE);
        connCapabilities.put(ConnectionProperty.canOpenDataFiles, BooleanValue.TRUE);

        // Values from the environment override the defaults
        if (environment != null)
            connCapabilities.putAll(environment.getConnectionCapabilities());

        // Before Open the environment is null and only the defaults come back; after it, any key
        // the environment reports replaces the default, since putAll overwrites existing entries.
        return connCapabilities;
    }

    public List<Method> GetServerSQLInformation()
    {
        // Always null: this connection offers no server SQL method list.
        return null;
    }

    public List<TableForeignKey> GetForeignKeyInfo(TableInfo primaryKeyTable, TableInfo foreignKeyTable) throws DBException
    {
        List<TableForeignKey> foreignKeys = null;
        try
        {
            // The foreign-key table is resolved through the cache, so repeated lookups for the
            // same table skip the dictionary search.
            DBObject foreignTable = getDBObject(foreignKeyTable);
            CSTable foreignCSTable = new CSTable(this, foreignTable);
            // The foreign keys come from the CSTable built for the foreign-key side, which is
            // passed to its own GetForeignKeys.
            foreignKeys = foreignCSTable.GetForeignKeys(foreignCSTable);
        }
        catch(CSException ex)
        {
            logger.error("Error occurs when Fetch Table Foreign Key.", ex);
            // Dictionary failures are logged and rethrown as DBException with the CSException as
            // cause, so callers only see DBException.
            throw new DBException("CrystalCommonRCI.RCI_REPLACEMENT_STRING", "", JDBInterfaceResources.getFactory(),
                      "FailedToGetForeignKeys", ex);
        }

        return foreignKeys;
    }
    
    /**
     * 
     * @param tableInfo
     * @return null if not found
     * @throws DBException 
     */
    public DBObject getDBObject(TableInfo tableInfo) throws DBException
    {
        // The key comes from getCacheKey, so two TableInfos with the same qualified name, or with
        // the same qualifiers and name when none is set, share one entry.
        String cacheKey = getCacheKey(tableInfo);
        // A hit returns the stored object without touching the dictionary; entries stay until
        // Close clears the map.
        if (dbObjectCache.containsKey(cacheKey))
        {
            return dbObjectCache.get(cacheKey);
        }
        
        // Not cached yet, fetch it from the database.
        DBObject table = getCSDBObject(this, tableInfo);
        // A null result is returned uncached, so the next call with the same key searches the
        // dictionary again.
        if (table != null)
        {
            // Only non-null results are cached.
            dbObjectCache.put(cacheKey, table);
        }
        return table;
    }

    /** 
     * We reuse QualifiedName as cache key, otherwise, we generate cache key from the qualifiers
     * and name of tableInfo.
     * 
     * @param tableInfo
     * @return
     */
    private String getCacheKey(TableInfo tableInfo)
    {
        // A non-empty qualified name is used unchanged, e.g. "db.dbo.orders" stays
        // "db.dbo.orders".
        if (!CSUtils.isEmpty(tableInfo.m_QualifiedName))
        {
            return tableInfo.m_QualifiedName;
        }
        // Otherwise each qualifier is followed by a dot and the name comes last: qualifiers {"db",
        // "dbo"} with name "orders" give "db.dbo.orders"; null or empty qualifiers give just
        // "orders".
        final StringBuilder builder = new StringBuilder();
        // when qualifiers is NULL, means not available
        if (tableInfo.m_Qualifiers != null)
        {
            for (int i = 0; i < tableInfo.m_Qualifiers.length; ++i)
            {
                builder.append(tableInfo.m_Qualifiers[i]);
                builder.append(".");
            }
        }
        builder.append(tableInfo.m_Name);
        return builder.toString();
    }
    
    /**
     * get CS DBObject according to the incoming TableInfo
     * @param _tableInfo TableInfo
     * @return DBObject database object
     * @throws DBException if qualifier not available and error
     */
    private DBObject getCSDBObject(final CSConnection connection, final TableInfo _tableInfo) throws DBException
    {
        // The only caller passes this object, so the dictionary read here is this connection's own
        // field.
        final Dictionary dictionary = connection.getDictionary();
        boolean qualifierAvailable = true;
        boolean ownerAvailable = true;
        try
        {
            // Get dictionary property
            qualifierAvailable = dictionary.Properties().getBooleanProperty("QUALIFIERS_AVAILABLE");
            ownerAvailable = dictionary.Properties().getBooleanProperty("OWNERS_AVAILABLE");
            
            // A false result from resetQualifierAvail turns qualifier handling off even when the
            // dictionary reports qualifiers, which changes how m_Qualifiers is read below.
            qualifierAvailable = qualifierAvailable && connection.getEnvironment().resetQualifierAvail();
        }
        catch(CSException ex)
        {
            // Any failure reading the availability flags aborts the lookup with a DBException
            // instead of guessing them.
            throw new DBException("CrystalCommonRCI.RCI_REPLACEMENT_STRING", "", JDBInterfaceResources.getFactory(),
                    "FailedToGetDBObject", ex);
        }
        
        QualifierType qualifierType = null;
        OwnerType ownerType = null;
            
        // Set qualifier and owner by table info
        if (qualifierAvailable && ownerAvailable)
        {
            // With both levels in use the first entry is the qualifier and the second the owner;
            // fewer than two entries cannot name both, so null is returned and, being null, not
            // cached.
            if (_tableInfo.m_Qualifiers.length < 2) 
            {
                return null;
            }
            
            qualifierType = QualifierType.getInstance(_tableInfo.m_Qualifiers[0]);
            ownerType = OwnerType.getInstance(_tableInfo.m_Qualifiers[1]);
        }
        else if (qualifierAvailable && _tableInfo.m_Qualifiers.length > 0)
        {
            // With only qualifiers in use the first entry fills the qualifier and further entries
            // are ignored; an empty array leaves both types null, so the search is not narrowed by
            // qualifier or owner.
            qualifierType = QualifierType.getInstance(_tableInfo.m_Qualifiers[0]);
        }
        else if (ownerAvailable && _tableInfo.m_Qualifiers.length > 0)
        {
            // Owner-only dictionaries take the owner from the first entry, e.g. {"scott"} gives
            // owner scott.
            ownerType = OwnerType.getInstance(_tableInfo.m_Qualifiers[0]);
        }
            
        // Get the table type by TableTypeNameMap in CSTable
        List<String> tableType = new ArrayList<String>();
        for(Map.Entry<String, TableType> entry : CSTable.TableTypeNameMap.entrySet())
        {
            if (entry.getValue().value() == _tableInfo.m_Type.value())
            {
                tableType.add(entry.getKey());
                break;
            }
        }
            
        // Look up the procedure or table matching the table info,
        // return it, if not found, return null
        Object o = null;
        // Stored procedures are matched by scanning a procedure set; every other type goes through
        // a Tables call filtered by name.
        if (_tableInfo.m_Type == TableType.storedProc)
        {
            // Procedure sets are offered by RDBMSDictionary, so the dictionary is cast to reach
            // Procedures.
            RDBMSDictionary rdbmsDictionary = (RDBMSDictionary)dictionary;
            ProcedureSet procedures = null;
            try
            {
                // The Procedures overload is chosen from the two availability flags so that only
                // supported levels are passed; a type can still be null when m_Qualifiers was
                // empty.
                if (qualifierAvailable && ownerAvailable)
                {
                    procedures = rdbmsDictionary.Procedures(qualifierType, ownerType);
                }
                else if (qualifierAvailable && !ownerAvailable)
                {
                    procedures = rdbmsDictionary.Procedures(qualifierType);
                }
                else if (!qualifierAvailable && ownerAvailable)
                {
                    procedures = rdbmsDictionary.Procedures(ownerType);
                }
                else // !qualifierAvailable && !ownerAvailable
                {
                    procedures = rdbmsDictionary.Procedures();
                }
                // The first matching procedure ends the scan; if none matches, o stays null.
                Iterator<Procedure> it = procedures.iterator();
                    
                while (it.hasNext())
                {
                    Procedure procedure = it.next();
                    String csProcName = procedure.Name();
                    // The match rule depends on the dictionary's database name: the first branch
                    // compares packaged names, the second also accepts the name without a ';'
                    // suffix, and any other database compares names exactly.
                    if (rdbmsDictionary.DataBase().contains("Oracle"))
                    {
                        // A procedure with a non-empty qualifier matches only under its packaged
                        // name, e.g. qualifier "pkg" and name "run" must equal m_Name "pkg.run"; a
                        // bare "run" does not match it.
                        if (!CSUtils.isEmpty(procedure.Qualifier().toString()))
                        {
                            String qualifierName = procedure.Qualifier().toString();
                            String packagedPrcName = qualifierName + "." + csProcName;
                            if (_tableInfo.m_Name.equals(packagedPrcName))
                            {
                                o = procedure;
                                break;
                            }
                        }
                        else
                        {
                            // Procedures without a qualifier match on their plain name.
                            if (csProcName.equals(_tableInfo.m_Name))
                            {
                                o = procedure;
                                break;
                            }
                        }
                    }
                    else if (rdbmsDictionary.DataBase().contains("MS SQL Server") || rdbmsDictionary.DataBase().contains("Sybase"))
                    {
                        // Also match the name without the ";<number>" suffix
                        String semiColon = ";";
                        // The text from the last ';' on is cut off, so "proc;1" yields "proc" and
                        // "a;b;2" yields "a;b"; a name without ';' is compared unchanged.
                        int endPosition = csProcName.lastIndexOf(semiColon);
                        String actualProcName = (endPosition == -1 ) ? csProcName: (csProcName.substring(0, endPosition));
                            
                        // Both the full stored name and the stripped name are accepted, so m_Name
                        // may carry the suffix or not.
                        if (csProcName.equals(_tableInfo.m_Name) || actualProcName.equals(_tableInfo.m_Name))
                        {
                            o = procedure;
                            break;
                        }

                    }
                    else
                    {
                        // Other databases need an exact, case-sensitive name match.
                        if (csProcName.equals(_tableInfo.m_Name))
                        {
                            o = procedure;
                            break;
                        }
                    }
                }
            }
            catch(CSException ex)
            {
                throw new DBException("CrystalCommonRCI.RCI_REPLACEMENT_STRING", "", JDBInterfaceResources.getFactory(),
                        "FailedToGetProcedure", ex);
            }
            finally
            {
                // The procedure set is closed whether the scan matched, found nothing or threw; a
                // close failure is only logged, so it cannot replace the result or the original
                // exception.
                if (procedures != null)
                {
                    try
                    {
                        procedures.close();
                    }
                    catch(CSException ex)
                    {
                        logger.error("Error occurs when close a ProcedureSet", ex);
                    }
                }
            }
        }
        else
        {
            TableSet tableSet = null;
            try
            {
                // Tables are fetched by name with no type filter; each candidate is still checked
                // below before it is accepted.
                tableSet = dictionary.Tables(qualifierType, ownerType, _tableInfo.m_Name, null);
                // A null set means no candidates, leaving o null.
                if (tableSet != null)
                {
                    Iterator<Table> it = tableSet.iterator();
                    while (it.hasNext())
                    {
                        Table table = it.next();
                        
                        //Special case for DB2 for i v6: match the table name and
                        //the owner against the first qualifier.
                        
                        if (dictionary.DataBase().contains("DB2 for i v6"))   
                        {
                            // For this database name the table must match the name
                            // case-sensitively and its owner must equal the first qualifier; the
                            // verifyDBObject rules are not applied.
                            if (_tableInfo.m_Name.equals(table.Name()) &&
                                _tableInfo.m_Qualifiers[0].equals(table.Owner().toString()))
                            {
                                o = table;
                                break;
                            }
                        }
                        else
                        {
                            // Other databases accept the first candidate that passes
                            // verifyDBObject's case-insensitive name check and its qualifier and
                            // owner checks.
                            boolean dbObjectExist = verifyDBObject(_tableInfo, table, connection, 
                                                        qualifierAvailable, ownerAvailable);
                            if (dbObjectExist)
                            {
                                o = table;
                                break;
                            }
                        }
                    }
                }
            }
            catch(CSException e)
            {
                throw new DBException("CrystalCommonRCI.RCI_REPLACEMENT_STRING", "", JDBInterfaceResources.getFactory(),
                        "FailedToGetTable", e);
            }
            finally
            {
                if (tableSet != null)
                {
                    try
                    {
                        // Closed after the scan as with procedures; close errors are logged, not
                        // rethrown.
                        tableSet.close();
                    }
                    catch(CSException ex)
                    {
                        logger.error("Error occurs when close a TableSet", ex);
                    }
                }
            }
        }
        // o holds the matched Procedure or Table, both handled as DBObject, or null when nothing
        // matched.
        return (DBObject)o;
    }

    /**
     * <p>
     * Verify whether a table is the one we want: the name must match (ignoring case),
     * and the object's qualifier and owner, when present and available, must be among
     * the table info's qualifiers. For Access and Excel a different qualifier is accepted.
     * 
     * @param _tableInfo
     * @param dbobject
     * @param connection
     * @param qualifierAvailable
     * @param ownerAvailable
     * @return
     */
    private static boolean verifyDBObject(final TableInfo _tableInfo, final DBObject dbobject, 
                                    final CSConnection connection, 
                                    final boolean qualifierAvailable, 
                                    final boolean ownerAvailable)
    {
        // Starts false, so a name mismatch returns false without any qualifier or owner checks.
        boolean dbObjectExist = false;
        boolean sameQualifierName = false;
        boolean sameOwnerName = false;
        boolean sameTableType = false;
        
        // A missing qualifier or owner becomes an empty string, which exempts that level from the
        // checks below.
        String qualifierName = dbobject.Qualifier() == null ? "" : dbobject.Qualifier().toString();
        String ownerName = dbobject.Owner() == null ? "" : dbobject.Owner().toString();
        sameTableType = true;

        // Make sure it belongs to one of qualifier or owner
        for (int i = 0; i < _tableInfo.m_Qualifiers.length; i++)
        {
            // Each entry of m_Qualifiers is compared with both names, so position does not matter:
            // {"sales", "dbo"} accepts qualifier sales with owner dbo, and also the reverse.
            if (_tableInfo.m_Qualifiers[i].equals(qualifierName))
            {
                sameQualifierName = true;
            }
            if (_tableInfo.m_Qualifiers[i].equals(ownerName))
            {
                sameOwnerName = true;
            }
        }
        
        // The name comparison ignores case, unlike the procedure matching and the special table
        // case in getCSDBObject.
        if (
                _tableInfo.m_Name.equalsIgnoreCase(dbobject.Name())  
                )
        {
            // A present qualifier missing from the table info rejects the object only while
            // qualifiers are in use; where the identifier's isAccess or isExcel check holds it is
            // accepted anyway.
            if (qualifierName.length() > 0 && !sameQualifierName && qualifierAvailable)
            {
                if (connection.getEnvironment().getIdentifier().isAccess() ||
                     connection.getEnvironment().getIdentifier().isExcel())
                {
                    dbObjectExist = true;
                }
                else
                {
                    dbObjectExist = false;
                }
            }
            else if (ownerName.length() > 0 && !sameOwnerName && ownerAvailable)
            {
                // A present owner missing from the table info rejects the object while owners are
                // in use; this check is reached only when the qualifier branch did not apply.
                dbObjectExist = false;
            }
            else if (!sameTableType)
            {
                dbObjectExist = false;
            }
            else
            {
                // Reached when each present, in-use qualifier and owner was found, e.g. qualifier
                // "" and owner "dbo" with m_Qualifiers {"dbo"}.
                dbObjectExist = true;
            }
        }
        return dbObjectExist;
    }
    
    /**
     * 
     * @param parent TableNode
     * @param tableOptions FetchTableOptions
     * @return TableNode
     * @throws DBException
     */
    public TableNode GetTables(TableNode parent, FetchTableOptions tableOptions) throws DBException
    {
        // Collects the child nodes; only the head is returned, the rest being reached through
        // sibling links, or null when nothing was added.
        TableList nodeList = new TableList();
        
        // The parent's qualifier path; getQualifers treats null and empty alike as the top level.
        String[] qualifiers = parent.qualifiers;
        try
        {
            // A Qualifier node expands into child qualifiers or tables, a Table node re-resolves
            // that one table, and any other node type gives an empty result.
            if (parent.nodeType == TableNodeType.Qualifier)
            {
                // At the top level this lists qualifiers, or owners when qualifiers are
                // unavailable; under a one-entry path with both levels available it lists that
                // qualifier's owners; otherwise it returns null.
                TableList qualifierList = getQualifers(qualifiers);
                if (qualifierList != null)
                    nodeList.addToList(qualifierList);

                //Fetch tables when there are no child qualifiers, or when
                //the environment allows a null qualifier.
                if (qualifiers != null && nodeList.headNode == null || 
                    environment.canHaveNullQuailifer())
                {
                    // By operator precedence the condition reads (path non-null and no child
                    // qualifiers) or null qualifier allowed, so the fetch also runs when child
                    // qualifiers exist if the environment allows a null qualifier.
                    TableList tableList = getCSTables(qualifiers, tableOptions);
                    // Tables are added only when no qualifier nodes were added, so one level shows
                    // either child qualifiers or tables, not both.
                    if (nodeList.headNode == null) 
                        nodeList.addToList(tableList);
                }
            }
            else if (parent.nodeType == TableNodeType.Table)
            {            
                // The parent's qualified name is parsed back into qualifier, owner and name and
                // resolved through the cache; a missing table passes a null node to addNode.
                TableNode tableNode = fetchTableNode(parent.qualifiedName, tableOptions);
                nodeList.addNode(tableNode);
            }
        }
        catch (CSException ex)
        {
            logger.error("Error occurs when Fetch Table List.", ex);
            // Only the CSException's message is passed on, not the exception itself.
            throw new DBException("CrystalCommonRCI.RCI_REPLACEMENT_STRING", "", JDBInterfaceResources.getFactory(),
                    "LogonError", ex.getMessage());
        }
        return nodeList.headNode;
    }
    
    /**
     * Return a list of qualifier TableNodes.
     * 
     * @param qualifiersName
     * @return TableList
     * @throws CSException
     */
    private TableList getQualifers(String[] qualifiersName) throws CSException
    {
        //get DB Qualifiers list
        if ((qualifiersName == null) || (qualifiersName.length == 0))
        {
            // For a null or empty path, the top level is listed from qualifiers when the
            // dictionary has them, else from owners; with neither, null is returned.
            if (dictionary.Properties().getBooleanProperty("QUALIFIERS_AVAILABLE"))
            {
                QualifierSet qualifiers = dictionary.Qualifiers();
                return buildQualifierNode(qualifiers);
            }
            else if (dictionary.Properties().getBooleanProperty("OWNERS_AVAILABLE"))
            {
                OwnerSet owners = dictionary.Owners();
                return buildQualifierNode(owners);
            }
        }
        else
        {
            // A one-entry path names a qualifier whose owners become the children, but only when
            // both levels exist; any other path has no child qualifiers and yields null.
            if ( (qualifiersName.length == 1) &&
                 (dictionary.Properties().getBooleanProperty("QUALIFIERS_AVAILABLE")) &&
                 (dictionary.Properties().getBooleanProperty("OWNERS_AVAILABLE")) )
            {
                String qualifierName = qualifiersName[0];
                OwnerSet owners = dictionary.Owners(QualifierType.getInstance(qualifierName));
                return buildQualifierNode(owners);
            }
        }
        return null;
    }
    
    private TableList buildQualifierNode(final Collection<?> qualifiers)
    {
        // Builds a singly linked list in iteration order, tracking head and tail so each append
        // takes constant time.
        TableNode headTableNode = null;
        TableNode tailTableNode = null;
        Iterator it = qualifiers.iterator();
        while (it.hasNext())
        {
            // Each element's toString is both the display name and the qualified name, so a child
            // qualifier node carries only its own name, not the parent path.
            String qualifierName = it.next().toString();
            TableNode newTableNode = new TableNode();
            newTableNode.name = qualifierName;
            newTableNode.qualifiedName = qualifierName;
            newTableNode.nodeType = TableNodeType.Qualifier;
            if (headTableNode == null)
            {
                headTableNode = newTableNode;
            }
            else
            {
                if (tailTableNode == null)
                    throw new RuntimeException("Unexpected error.");
                tailTableNode.sibling = newTableNode;
            }
            tailTableNode = newTableNode;
        }
        // An empty collection gives a TableList whose head and tail are both null.
        return new TableList(headTableNode, tailTableNode);
    }
    
    /**
     * Return a list of table TableNodes
     * @param qualifiers
     * @param tableOptions
     * @return TableList
     * @throws DBException
     */
    private TableList getCSTables(String[] qualifiers, FetchTableOptions tableOptions) throws DBException
    {
        // Tables and then procedures are appended to this list; the method fails only when both
        // lookups throw.
        TableList tableList = new TableList();
        
        // Each flag turns false when its lookup throws; both false together make the method throw
        // at the end.
        boolean tableFound = true;
        boolean procedureFound = true;
        boolean qualifierAvail = true;
        boolean ownerAvail = true;
        
        try
        {
            // Availability decides how a one-entry path is read and which Procedures overload is
            // used.
            qualifierAvail = dictionary.Properties().getBooleanProperty("QUALIFIERS_AVAILABLE");
            ownerAvail = dictionary.Properties().getBooleanProperty("OWNERS_AVAILABLE");
        }
        catch(CSException ex)
        {
            throw new DBException("CrystalCommonRCI.RCI_REPLACEMENT_STRING", "", JDBInterfaceResources.getFactory(),
                    "FailedToGetDBObjects", ex);
        }
        
        CSException potentialException = null; //reported if both tables and procedures fail.
        //process qualifiers
        StringBuffer qualifierBuffer = new StringBuffer();
        StringBuffer ownerBuffer = new StringBuffer();
        StringBuffer tableNameBuffer = new StringBuffer();
        String qualifierNameString = "";

        // A path of two or more entries is joined with dots and split again by the query builder,
        // e.g. {"db", "dbo"} becomes "db.dbo" before being parsed into the qualifier and owner
        // buffers.
        if (qualifiers != null && qualifiers.length > 1)
        {
            qualifierNameString = makeQualifiedNameFromArray(qualifiers);
            parseQualifiedTableName(qualifierNameString, tableNameBuffer, qualifierBuffer, ownerBuffer);
        }
        else if (qualifiers != null && qualifiers.length == 1)
        {
            // A single entry is the qualifier when qualifiers exist, otherwise the owner, e.g.
            // {"scott"} on an owner-only dictionary filters by owner scott.
            if (qualifierAvail)
                qualifierBuffer.append(qualifiers[0]);
            else
                ownerBuffer.append(qualifiers[0]);
        }

        QualifierType qualifierType= null;
        OwnerType ownerType = null;

        // Empty buffers leave the types null, so Tables and Procedures are called without that
        // filter; a null path therefore lists without any qualifier or owner filter.
        if (qualifierBuffer.length() > 0)
            qualifierType = new QualifierType(qualifierBuffer.toString());
        if (ownerBuffer.length() > 0)
            ownerType = new OwnerType(ownerBuffer.toString());



        //process tables
        TableSet tables = null;
        try
        {
            // One local-mode driver, matched by name ignoring case, gets a separate Tables call
            // per requested type; every other environment makes a single call with the types from
            // getTableTypes.
            if ((this.environment instanceof CSLocalModeEnvironment) && 
                ((CSLocalModeEnvironment)environment).getDriverName().equalsIgnoreCase("crdb_ado.dll"))
            {
                /*
                 * For crdb_ado.dll in local mode, call dictionary.Tables()
                 * for each table type individually and merge the results.
                 */
                List<Vector<String>> tableTypeList = new ArrayList<Vector<String>>();
                Vector<String> tableTypes = null;
                
                // Each selected option adds a one-element type vector; with no option selected the
                // list is empty, no Tables call is made and no tables are added.
                if (tableOptions.includeBaseTables)
                {
                    tableTypes = new Vector<String>();
                    tableTypes.add(new String("TABLE"));
                    tableTypeList.add(tableTypes);
                }
                if (tableOptions.includeViews)
                {
                    tableTypes = new Vector<String>();
                    tableTypes.add(new String("VIEW"));
                    tableTypeList.add(tableTypes);
                }
                if (tableOptions.includeSystemTables)
                {
                    tableTypes = new Vector<String>();
                    tableTypes.add(new String("SYSTEM TABLE"));
                    tableTypeList.add(tableTypes);
                }
                if (tableOptions.includeSynonyms)
                {
                    tableTypes = new Vector<String>();
                    tableTypes.add(new String("SYNONYM"));
                    tableTypeList.add(tableTypes);                    
                }
                if (tableOptions.includeAliases)
                {
                    tableTypes = new Vector<String>();
                    tableTypes.add(new String("ALIAS"));
                    tableTypeList.add(tableTypes);
                }
                
                for (int i = 0; i < tableTypeList.size(); i++)
                {
                    // Each earlier set is closed before `tables` is overwritten; the last one is
                    // closed in finally.
                    if (tables != null)
                    {
                        try
                        {
                            tables.close();
                        }
                        catch (CSException ex)
                        {
                            logger.error("Error occurs when close a  TableSet.", ex);
                        }
                        tables = null;
                    }
                    // Each call's tables are appended to the same list, so the merged result
                    // follows the option order TABLE, VIEW, SYSTEM TABLE, SYNONYM, ALIAS.
                    tables = dictionary.Tables(qualifierType, ownerType, null, tableTypeList.get(i));
                    Iterator<Table> it =  tables.iterator();
                    while (it.hasNext())
                    {
                        Table table= it.next();
                        tableList.addNode(buildTableNode(table));
                    }
                }
            }
            else
            {
                tables = dictionary.Tables(qualifierType, ownerType, null, environment.getTableTypes(tableOptions));
                Iterator<Table> it =  tables.iterator();
                while (it.hasNext())
                {
                    Table table= it.next();
                    tableList.addNode(buildTableNode(table));
                }
            }

        }
        catch (CSException e)
        {
                // A table failure is remembered rather than thrown, so procedures are still tried
                // and may fill the list on their own.
                potentialException = e;
                tableFound = false;
        }
        finally
        {
            if (tables != null) {
                try {
                    tables.close();
                } catch (CSException ex) {
                    logger.error("Error occurs when close a  TableSet.", ex);
                }
            }
        }

        //Process Store Procedures if any.

        try
        {
            // Procedures are listed only when the dictionary profile reports relational
            // connectivity and its support levels include stored procedures.
            final DictionaryPropertySet props = environment.DictionaryProfile();
            @SuppressWarnings("unchecked")
            final Set<PropertySet.SupportLevel> support = (Set<PropertySet.SupportLevel>)props.getProperty("SUPPORT_LEVEL");
            if ((props.getProperty("CONNECTIVITY_TYPE") == ConnectivityType.Relational) && 
                    support.contains(PropertySet.SupportLevel.StoredProcedure)) 
            {
                RDBMSDictionary rdbmsDictionary = (RDBMSDictionary)dictionary;
                ProcedureSet procedures = null;
                try
                {
                    // The same overload choice as in getCSDBObject, using the types parsed above;
                    // either type may be null here.
                    if (qualifierAvail && ownerAvail)
                        procedures = rdbmsDictionary.Procedures(qualifierType, ownerType);
                    else if (qualifierAvail && !ownerAvail)
                        procedures = rdbmsDictionary.Procedures(qualifierType);
                    else if (!qualifierAvail && ownerAvail)
                        procedures = rdbmsDictionary.Procedures(ownerType);
                    else // !qualifierAvailable && !ownerAvailable
                        procedures = rdbmsDictionary.Procedures();

                    for (final Iterator<Procedure> procedure = procedures.iterator(); procedure.hasNext();) {
                        final Procedure tmpProcedure = procedure.next();
                        // Each procedure becomes a Table node through buildTableNode, next to the
                        // tables.
                        tableList.addNode(buildTableNode((DBObject)tmpProcedure));
                    }
                }
                catch (CSException e)
                {
                        if (tableFound) //Keep an earlier table exception if there was one.
                            potentialException = e;
                        procedureFound = false;
                }
                finally
                {
                    // Unlike the table set, a close failure here is not caught locally; it reaches
                    // the outer catch and is thrown as DBException.
                    if (procedures != null)
                        procedures.close();
                }
            }
        }
        catch(CSException ex)
        {
            // The outer catch covers reading the profile and closing the procedure set, and either
            // failure aborts the whole listing.
            throw new DBException("CrystalCommonRCI.RCI_REPLACEMENT_STRING", "", JDBInterfaceResources.getFactory(),
                    "FailedToGetDBObjects", ex);
        }
        
        // With both lookups failed, the table exception is the cause reported. When the procedure
        // step was skipped, procedureFound stays true, so a table failure alone returns a list
        // without tables.
        if (!tableFound && !procedureFound) 
            throw new DBException("CrystalCommonRCI.RCI_REPLACEMENT_STRING", "", JDBInterfaceResources.getFactory(),
                  "FailedToGetDBObjects", potentialException);
        return tableList;

    }
    
    private TableNode buildTableNode(final DBObject table) throws DBException
    {
        // A null object, which getDBObject returns for a missing table, yields a null node.
        if (table == null) { return null; }
        
        ITable csTable = null;
        try
        {
            // The CSTable supplies the node's name and qualified name and stays attached to the
            // node as nodeObj.
            csTable = new CSTable(this, table);
            TableNode newTableNode = new TableNode();

            newTableNode.name = csTable.getInfo().m_Name;
            newTableNode.qualifiedName = csTable.getInfo().m_QualifiedName;
            newTableNode.nodeType = TableNodeType.Table;
            newTableNode.nodeObj = csTable;
            return newTableNode;
        }
        catch(CSException ex)
        {
            throw new DBException("CrystalCommonRCI.RCI_REPLACEMENT_STRING", "", JDBInterfaceResources.getFactory(),
                    "FailedToBuildDBObject", ex);
        }
    }
    
    private TableNode fetchTableNode(final String qualifiedName, final FetchTableOptions tableOptions) throws DBException
    {
        TableInfo tableInfo = new TableInfo();
        
        StringBuffer qualifier = new StringBuffer();
        StringBuffer owner = new StringBuffer();
        StringBuffer tableName = new StringBuffer();
        
        // m_QualifiedName is left unset on the TableInfo, so the cache key is rebuilt from the
        // parsed qualifier, owner and name.
        parseQualifiedTableName(qualifiedName, tableName, qualifier, owner);
        
        // Qualifier first, then owner, skipping empty parts; this is the order getCSDBObject reads
        // when both levels are in use.
        List<String> qualifiers = new ArrayList<String>();
        if (!CSUtils.isEmpty(qualifier.toString()))
        {
            qualifiers.add(qualifier.toString());
        }
        if (!CSUtils.isEmpty(owner.toString()))
        {
            qualifiers.add(owner.toString());
        }
        
        tableInfo.m_Qualifiers = qualifiers.toArray(new String[qualifiers.size()]);
        tableInfo.m_Name = tableName.toString();
        // Only a stored-procedure option type is carried over; every other request is resolved as
        // a base table.
        if(tableOptions.tableType == TableType.storedProc)
        {
            tableInfo.m_Type = TableType.storedProc;
        }
        else
        {
            tableInfo.m_Type = TableType.baseTable;
        }
        
        return buildTableNode(getDBObject(tableInfo));
    }
    
    /**
     * Parse table information from the qualified name. To know the details of how to parse,
     * please refer to {@link #extractTableQualifiers(String, StringBuffer, ArrayList)}.
     * 
     * @param qualifieredTableName qualified table name, e.g. prefix.table, prefix.owner.table
     * @param tableName table name result
     * @param qualifier qualifier name result
     * @param owner owner name result
     * @throws DBException if database error occurs
     */
    private void parseQualifiedTableName(final String qualifieredTableName,
                                         final StringBuffer tableName,
                                         final StringBuffer qualifier,
                                         final StringBuffer owner) throws DBException
    {
        boolean qualifierAvail = true;
        boolean ownerAvail = true;
        try
        {
            qualifierAvail = dictionary.Properties().getBooleanProperty("QUALIFIERS_AVAILABLE");
            ownerAvail = dictionary.Properties().getBooleanProperty("OWNERS_AVAILABLE");
        }
        catch(CSException ex)
        {
            throw new DBException("CrystalCommonRCI.RCI_REPLACEMENT_STRING", "", JDBInterfaceResources.getFactory(),
                    "FailedToParseQualifiedTableName", ex);
        }

        // As in getCSDBObject, the environment can switch qualifier use off even when the
        // dictionary reports qualifiers.
        qualifierAvail = qualifierAvail && environment.resetQualifierAvail();


        /*process table name & qualifier*/
        String qualifierName = null;
        String ownerName = null;

        StringBuffer tableNameBuffer = new StringBuffer();
        ArrayList<StringBuffer> qualifiersArray = new ArrayList<StringBuffer>();

        // The environment's query builder does the actual splitting; this method only maps the
        // pieces onto qualifier and owner.
        extractTableQualifiers(qualifieredTableName, tableNameBuffer, qualifiersArray);


        int size = qualifiersArray.size();
        // Two qualifiers are taken as qualifier then owner, whatever the availability flags say.
        if (size == 2)
        {
            StringBuffer qualifierBuffer = qualifiersArray.get(0);
            StringBuffer ownerBuffer = qualifiersArray.get(1);
            qualifierName = qualifierBuffer.toString();
            ownerName = ownerBuffer.toString();
        }
        else if (size == 1)
        {
            StringBuffer qualifierBuffer = qualifiersArray.get(0);
            // One qualifier with both levels in use: the qualifier comes from it and the owner
            // from the name part, which is still returned as the table name too; if "db.dbo"
            // splits into qualifier db and name dbo, both owner and table name are dbo.
            if (qualifierAvail && ownerAvail)
            {
                qualifierName = qualifierBuffer.toString();
                ownerName = tableNameBuffer.toString();
            }
            else if (qualifierAvail && !ownerAvail)
            {
                qualifierName = qualifierBuffer.toString();
            }
            else if (!qualifierAvail && ownerAvail)
            {
                ownerName = qualifierBuffer.toString();
            }
            else
            {
                // With neither level in use a qualifier is not expected; the assertion flags it
                // and the entry falls back to being the owner.
                CrystalAssert.ASSERT(false);
                ownerName = qualifierBuffer.toString();
            }        
        }
        else if (size == 0 && !qualifieredTableName.equals("")) {
            // No qualifiers but a non-empty name: where isExcel or isAccess holds it stays a plain
            // table name; otherwise it is also used as the qualifier, or failing that the owner,
            // while still being returned as the table name.
            if (environment.getIdentifier().isExcel() ||
                environment.getIdentifier().isAccess())
            {
                //We are dealing with access or excel where qualifiers not available
                // and  only table name is present
            }
            else if (qualifierAvail)
            {
                qualifierName = tableNameBuffer.toString();
            }
            else
            {
                ownerName = tableNameBuffer.toString();
            }
        }
        
        // Results are appended, so callers pass empty buffers; a null part leaves its buffer
        // untouched.
        if (qualifierName != null) qualifier.append(qualifierName);
        if (ownerName != null) owner.append(ownerName);
        tableName.append(tableNameBuffer);
    }
    
    private String makeQualifiedNameFromArray(String[] qualifiers)
    {
        StringBuffer qualifierName = new StringBuffer();
        for (int i = 0; i < qualifiers.length; ++i)
        {
            // Null and empty entries are skipped, so {"db", "", "dbo"} gives "db.dbo" with no
            // empty segment.
            if (qualifiers[i] != null && !qualifiers[i].equals(""))
            {
                qualifierName.append(qualifiers[i] + '.');
            }
        }

        // The trailing dot left by the last appended entry is removed; when every entry was
        // skipped the result is the empty string.
        if (qualifierName.toString().endsWith(new StringBuffer().append('.').toString()))
        {
          return qualifierName.substring(0, qualifierName.length()-1);
        }
        else
          return qualifierName.toString();
    }
    
    /**
     * Splits a qualified table name into the table name and its qualifiers,
     * using the query builder of the current environment.
     * 
     * @param qualifierNameString The qualified table name
     * @param tableNameBuffer - the name of a table.
     * @param qualifiersArray A list of qualifiers
     */
    private void extractTableQualifiers(
            final String qualifierNameString,
            final StringBuffer tableNameBuffer,
            final ArrayList<StringBuffer> qualifiersArray)
    {
       // A new QueryBuilder is built from the environment's query targets and options on every
       // call, and its results go into the caller's buffer and list.
       String queryTarget = environment.getQueryTargets();
       String defaultQueryTarget = environment.getDefaultQueryTargets();
       ExtendableOptions extendableOptions = environment.getExtendableOptions();
       QueryBuilder queryBuilder = new QueryBuilder(queryTarget, defaultQueryTarget, extendableOptions);
       queryBuilder.ExtractTableQualifiers(queryTarget, defaultQueryTarget, qualifierNameString, extendableOptions, tableNameBuffer, qualifiersArray);
    }
    
    /**
     * Close the connection to data source(database)
     */
    public void Close()
    {
        // The dictionary is closed only if it exists and is still open, so a repeated Close skips
        // it.
        if ((dictionary != null) && (!dictionary.isClosed()))
        {
            dictionary.close();
        }
        // The environment is closed after the dictionary, then the cache is cleared so no object
        // from the closed dictionary is handed out later.
        environment.close();
        
        //empty the table info cache, a new cache will build again in following process
        dbObjectCache.clear();
    }

    /**
     * get CS Dictionary object for sub-driver
     * @return CS Dictionary
     */
    public Dictionary getDictionary()
    {
        // The assert fires only with Java assertions enabled; without them a null dictionary is
        // returned as it is.
        assert (dictionary != null);
        return dictionary;
    }

    /**
     * create a Job object
     * @param isLOBConnection Whether the Job is for LOBs
     * @return The Job
     * @throws DBException if database error occurs
     */
    public Job createJob(final boolean isLOBConnection) throws DBException
    {
        // Each job gets freshly built auth properties, so it uses the logon info as it stands when
        // the job is created.
        assert (environment != null);
        return environment.createJob(createAuthProperties(), isLOBConnection);
    }

    /**
     * Create auth properties for logon, depending on the authentication mode.
     * 
     * @return Properties, or null for no or configured-identity authentication
     */
    private Properties createAuthProperties()
    {
        // A missing mode or ConfiguredIdentity returns null, so no credentials are passed to the
        // environment.
        String authMode = this.logonInfo.getAuthenticationMode();
        if (authMode == null || authMode.equals("ConfiguredIdentity"))
            return null;
        
        Properties props = new Properties();
        String serializedSession = this.logonInfo.getSerializedSession();
        // Without a session in the logon info, a server-mode environment supplies its own; the
        // cast relies on each non-local environment being a CSServerModeEnvironment.
        if (serializedSession == null && !environment.isLocal())
        {
            //fall back to the session held by the server mode environment.
            serializedSession = ((CSServerModeEnvironment)environment).getSerializedSession();
        }

        // Caller impersonation passes the session and one token, preferring the SSO token over the
        // logon token; absent values are left out.
        if (authMode.equals("CallerImpersonation"))
        {
            if (serializedSession != null)
            {
                props.setProperty("SERIALIZED_SESSION", serializedSession);
            }
            String ssoToken = this.logonInfo.getSSOToken(); 
            if (ssoToken == null)
            {
                ssoToken = this.logonInfo.getLogonToken(); 
            }
            if (ssoToken != null)
            {
                props.setProperty("SSO_TOKEN", ssoToken);
            }
        }
        else if (authMode.equals("DatabaseMapping"))
        {
            // Database mapping sends the session in server mode, and the user and password in
            // local mode.
            if (!environment.isLocal()) //Server Mode
            {
                if (serializedSession != null)
                {
                    props.setProperty("SERIALIZED_SESSION", serializedSession);
                }
            }
            else
            {
                if (this.logonInfo.getUser() != null)
                {
                    props.setProperty("USER", this.logonInfo.getUser());
                }
                if (this.logonInfo.getPassword() != null)
                {
                    props.setProperty("PASSWORD", this.logonInfo.getPassword());
                }
            }
        }

        // Any other mode returns an empty, non-null Properties.
        return props;

    }

    /**
     * get Alias for the connection
     * @return java.lang.String
     */
    public String GetAlias()
    {
        return this.connectionAlias;
    }

    /**
     * A table alias made from the proposed name, with the characters an alias may not hold
     * replaced, as CSTable names its tables.
     */
    public String GetValidTableAlias(String proposedAlias)
    {
        return StringUtil.replaceInvalidCharactersInAlias(proposedAlias);
    }

    /**
     * get LogonUI 
     * @param logonOpts LogonOptions
     * @return List of parameter information structures, specifying logon properties
     */
    public List<ParameterInfo> GetLogonProperties(LogonOptions logonOpts)
    {
        // Delegates to the logon info; Open also reads these properties with ForSave and ForLogon.
        return this.logonInfo.GetLogonProperties(logonOpts);
    }

    /**
     * Check if another connection match current one, Ignore password matching
     * @param anotherConnection the other connection
     * @param matchAuthentications If true, match authentication as well as properties
     * @return true If all properties are match
     * @throws DBException if database error occurs  
     */
    public boolean Matches(IConnection anotherConnection, boolean matchAuthentications) throws DBException
    {
        // Only another CSConnection can match; any other IConnection gives false.
        if (anotherConnection instanceof CSConnection)
        {
            CSConnection anotherCSConnection = (CSConnection) anotherConnection;
            // The DLL names are compared with equals on this side's value; the remaining
            // properties go through the null-tolerant comparison.
            String strDll = logonInfo.getLogonPropertyStrValue("Database DLL");
            String anotherDll = anotherCSConnection.logonInfo
                    .getLogonPropertyStrValue("Database DLL");
            if (!strDll.equals(anotherDll))
                return false;

            // Each property must be equal, or null on both sides; the first difference returns
            // false.
            if (!CompareLogonPropertyString(logonInfo.getLogonPropertyStrValue("Web Service URL"),
                    anotherCSConnection.logonInfo.getLogonPropertyStrValue("Web Service URL")))
                return false;

            if (!CompareLogonPropertyString(logonInfo.getLogonPropertyStrValue("Info Object Cuid"),
                    anotherCSConnection.logonInfo.getLogonPropertyStrValue("Info Object Cuid")))
                return false;

            if (!CompareLogonPropertyString(logonInfo.getLogonPropertyStrValue("DBMS"),
                    anotherCSConnection.logonInfo.getLogonPropertyStrValue("DBMS")))
                return false;

            if (!CompareLogonPropertyString(logonInfo.getLogonPropertyStrValue("DATASOURCE"),
                    anotherCSConnection.logonInfo.getLogonPropertyStrValue("DATASOURCE")))
                return false;
            
            if (!CompareLogonPropertyString(logonInfo.getLogonPropertyStrValue("DATABASE"),
                    anotherCSConnection.logonInfo.getLogonPropertyStrValue("DATABASE")))
                return false;
            
            
            if (!CompareLogonPropertyString(logonInfo.getLogonPropertyStrValue("PreQEServerName"),
                    anotherCSConnection.logonInfo.getLogonPropertyStrValue("PreQEServerName")))
                return false;

            // Authentication mode and user are compared only on request; the password is not
            // compared here.
            if (matchAuthentications)
            {
                if (!CompareLogonPropertyString(logonInfo.getLogonPropertyStrValue("AUTHENTICATION_MODE"),
                        anotherCSConnection.logonInfo.getLogonPropertyStrValue("AUTHENTICATION_MODE")))
                    return false;

                if (!CompareLogonPropertyString(logonInfo.getLogonPropertyStrValue("USER"),
                        anotherCSConnection.logonInfo.getLogonPropertyStrValue("USER")))
                    return false;
            }
        }
        else
            return false;
        return true;
    }

    /**
     * @param string1
     * @param string2
     *            Compare two string values, their could be null
     * @return True if they are equal
     */
    private boolean CompareLogonPropertyString(String string1, String string2)
    {
        // Two nulls count as equal, and the comparison is case-sensitive.
        if (string1 == null)
        {
            return (string2 == null);
        }
        else
        {
            return string1.equals(string2);
        }
    }

    /**
     * Processes the logon info, tests connectivity, updates the database target if the
     * ping info needs to be reset, and creates the dictionary.
     * @throws DBException If logon fails, or Logon properties are not sufficient for Logon
     */
    public void Open() throws DBException
    {
        // Create environment object
        this.logonInfo.processLogonInfo();
        // processLogonInfo runs first, and the environment is read from the logon info only after
        // it has been processed.
        this.environment = logonInfo.getCSEnvironment();

        assert(this.environment != null);
        
        // Validation needs the environment's identifier, so it runs after the environment is set
        // and before any connectivity test.
        this.validateForOpen();
        
        // Any exception from the test ends Open before a dictionary is created.
        this.environment.testConnectivity(createAuthProperties());
        
        //See if we need to redo the ping operation and update the database target.
        
        if (environment.needToResetPingInfo())
        {
            // When the environment asks for it, the ping is redone and a database target is built
            // from the result.
            environment.resetPingInfo();
            
            String newDatabaseTarget = environment.buildDatabaseTarget();
            
            ParameterInfo parameterInfo = CSUtils.findParameterInfoByName("DBMS", GetLogonProperties(LogonOptions.ForSave));
            // The saved DBMS value is replaced only when the new target differs ignoring case; if
            // it is equal, or no DBMS property exists, the environment is kept as it is.
            if((parameterInfo != null) && !newDatabaseTarget.equalsIgnoreCase(((StringValue)parameterInfo.currentValue).getString()))
            {
                parameterInfo.currentValue = StringValue.fromString(newDatabaseTarget);
                
                // The environment's own DBMS logon parameter is updated from the changed value
                // before it is re-initialized.
                ICSLogonParameter dbmsLogonParameter = CSUtils.findCSParameterByName("DBMS", environment.getLogonRequiredParameters());
                CSUtils.updateLogonParameterValue(dbmsLogonParameter, parameterInfo);
                //At this point we have to re-initialize the full CSEnvironment
                
                try
                {
                    // Closing and re-initializing makes the environment use the new target; the
                    // other logon parameters are then refilled from their ForLogon values and the
                    // environment is marked prepared before connectivity is tested again.
                    environment.close();
                    environment.initialize();

                    //update any optional parameters from their old values.
                    CSUtils.fillExistingParameterValues(environment.getLogonRequiredParameters(),GetLogonProperties(LogonOptions.ForLogon));

                    environment.setPrepared();
                    
                    this.environment.testConnectivity(createAuthProperties());
                }
                catch (DBException ex)
                {
                    // A DBException passes through unchanged; any other failure is logged and
                    // wrapped in a RuntimeException.
                    throw ex;
                }
                catch(Exception ex)
                {
                    logger.error("CS Connection - failed to establish connection", ex);
                    throw new RuntimeException("CS Connection - failed to establish connection.", ex);
                }
            }
        }
        // The dictionary is created last, with fresh auth properties, so getDictionary and the
        // metadata methods work only after Open completes.
        this.dictionary = this.environment.createDictionary(createAuthProperties());

    }

    /**
     * Oracle connections require a password.
     * 
     * @throws LogonFailedException if any error occurs.
     */
    public void validateForOpen() throws LogonFailedException
    {
        if ("crdb_ManagedRelational.dll".equals(logonInfo.getDllName()))
        {
            // managed relational connections are not validated
            return;
        }
        
        // When the identifier's isOracle check holds, a password that CSUtils.isEmpty judges empty
        // fails the logon before any connectivity test runs.
        if (environment.getIdentifier().isOracle())
        {
            if (CSUtils.isEmpty(this.logonInfo.getPassword()))
                throw new LogonFailedException("CRC00000196", "", DatabaseConnectorResources.getFactory(), "LogonError");
        }
        
    }

    /**
     * Set connection Alias
     * @param alias java.lang.String
     */
    public void SetAlias(String alias)
    {
        this.connectionAlias = alias;
    }

    /**
     * Set log on properties for connection.
     * @param paramIter List of ParameterInfo structures.  For each parameter, the appropriate structure
     *  is contained within this list.
     */
    public void SetLogonProperties(List<ParameterInfo> paramIter)
    {
        // Only stores the properties; Open processes them later.
        this.logonInfo.setLogonProperties(paramIter);
    }
    
    public List<UIProperty> fetchLogonUI(List<ParameterInfo> existingLogonProperties)
    {
        // The UI is chosen once; later calls reuse it and ignore changes to the properties that
        // chose it.
        if (this.logonUI == null)
        {
                
            String dllName = null;
            String networkLayer = null;
            String databaseTarget = null;
            
            // The first value of each kind wins, and two property names are accepted for the
            // network layer and for the database target.
            for (ParameterInfo para : existingLogonProperties)
            {
                if (dllName == null && para.m_Name.equalsIgnoreCase("Database DLL"))
                {
                    dllName = ((StringValue)para.currentValue).getString();
                }
                else if (networkLayer == null && 
                         (para.m_Name.equalsIgnoreCase("QE_ServerDescription") || para.m_Name.equalsIgnoreCase("NETWORKLAYER")))
                {
                    networkLayer = ((StringValue)para.currentValue).getString();
                }
                else if (databaseTarget == null && 
                        (para.m_Name.equalsIgnoreCase("Server Type") || para.m_Name.equalsIgnoreCase("DBMS")))
                {
                    databaseTarget = ((StringValue)para.currentValue).getString();
                }
            }
            // Without a network layer, the migration handler supplies both the layer and the
            // target from the DLL name, replacing any target found above.
            if ((networkLayer == null))
            {
                networkLayer = CSMigrationHandler.resolveNetworkLayer(dllName);
                databaseTarget = CSMigrationHandler.resolveInitialDatabaseTarget(dllName, existingLogonProperties);
            }
            // If any of the three is still null no UI is built and null is returned, so the next
            // call tries again.
            if (dllName != null && networkLayer != null && databaseTarget != null)
            {
                this.logonUI = new CSLogonUI(dllName, networkLayer, databaseTarget);
            }
        }
        
        if (this.logonUI == null)
            return null;

        return this.logonUI.fetchLogonUI(existingLogonProperties);
    }
    
    public List<UIProperty> handleUIRequest(int handlerID,
                                            UIMessage uiMessage,
                                            List<UIProperty> currentLogonUI)
    {
        // Before a UI has been built, requests are ignored and null is returned.
        if (this.logonUI == null)
            return null;

        return this.logonUI.handleUIRequest(handlerID, uiMessage, currentLogonUI);
    }
    

    
    /**
     * Get the connectivities supported for a driver name.
     * @return List of connectivities for the specified driverName.
     */
    public static List<DatabaseConnectivityKind> getCSSupportedConnectivities(final String driverName)
    {
        // Static, so it works without an open connection; it delegates to CSEnvironment.
        return CSEnvironment.getCSSupportedConnectivities(driverName);
    }

    /**
     * Get method for the CSEnvironment.
     */
    /*package*/CSEnvironment getEnvironment()
    {
        // Package-private; null until Open has run.
        return this.environment;
    }
}
