/*
 * Keeps a report's list of database tables, the links (joins) between their fields and the
 * connections behind them, on top of a query engine session that is shared by every report with
 * the same session id. Tables live in an ordered list and in a map keyed by lower-cased, trimmed
 * alias, and every add, rename and remove updates both. Resync, rename and remove work through the
 * report's field manager, so that report field definitions and joins follow table changes. For
 * persistence, writeSession stores object ids through the saver, while load opens a loader on a
 * POI stream entry, runs readSession, then matchConnections. The loader stays open for loadField
 * until closeLoader.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import com.dranetor.reports.common.DocumentInfo;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.collection.NamedCollection;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.AliasUtil;
import com.dranetor.reports.queryengine.ColumnKind;
import com.dranetor.reports.queryengine.CommandType;
import com.dranetor.reports.queryengine.ConnectionInfo;
import com.dranetor.reports.queryengine.DatabaseField;
import com.dranetor.reports.queryengine.DatabaseTable;
import com.dranetor.reports.queryengine.DetailDataPositionFilter;
import com.dranetor.reports.queryengine.FieldSource;
import com.dranetor.reports.queryengine.ParagraphRenderer;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.QueryEngineSession;
import com.dranetor.reports.queryengine.QueryException;
import com.dranetor.reports.queryengine.QueryKind;
import com.dranetor.reports.queryengine.QuerySpec;
import com.dranetor.reports.queryengine.SessionLoader;
import com.dranetor.reports.queryengine.SessionSaver;
import com.dranetor.reports.queryengine.SqlCommand;
import com.dranetor.reports.queryengine.SqlQuery;
import com.dranetor.reports.queryengine.TableColumn;
import com.dranetor.reports.queryengine.TableInfo;
import com.dranetor.reports.queryengine.TableSettings;
import com.dranetor.reports.queryengine.TableSourceType;
import com.dranetor.reports.queryengine.TableType;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinitionArchiver;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportOptions;
import com.dranetor.reports.reportdefinition.SqlExpressionField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The Java platform's raw types are used throughout, so each list and map holds plain Objects and
 * every read casts back to TableInfo, ParagraphRenderer or DatabaseField.
 */
public class DataInterface
{
  /**
   * Name of the POI document entry inside the report's directory that openQuerySession reads the
   * saved query engine session from.
   */
  private static final String SESSION_ENTRY = "QESession";
  /**
   * Static and false by default; loadSession calls matchConnections only while it is false, and
   * matchConnections asserts that it is false.
   */
  private static boolean matchLogonInfo = false;
  static boolean sessionDebug = false;
  static boolean sessionTrace = false;
  static boolean sessionVerify = false;
  private ReportDefinition reportDefinition = null;

  /**
   * Shared by all instances and keyed by the Integer session id; getSharedSession fills it and no
   * entry is removed from it here.
   */
  private static Map sessionCache = new HashMap();

  /**
   * Comes from getSharedSession and never changes after construction. If session creation fails,
   * the constructor throws and no instance is built.
   */
  private DetailDataPositionFilter querySession = null;
  /**
   * Ordered TableInfo list; its order is the table index used by getTable, getTableAlias,
   * rebuildTable and the table description methods, and the order the session record stores tables
   * in.
   */
  private List tables;
  /**
   * Same tables as the list, keyed by alias lower-cased and trimmed, so lookups ignore case and
   * surrounding spaces; insertTableAt, renameAlias, renameTable and removeTable keep it in step
   * with the list.
   */
  private Map tablesByAlias;
  /**
   * Links between fields, as ParagraphRenderer objects; each has a from field and a to field that
   * relinkField, collectLinkedFields and removeLinksForTable compare by qualified name or table.
   */
  private List joins;
  private boolean logonInfoMatched;
  /**
   * Used by updateTable whenever evaluator processing is not allowed; otherwise JoinType.DEFAULT
   * is passed.
   */
  private JoinType joinType = JoinType.DEFAULT;

  private String reportName = "";

  /**
   * A non-null saver means a save is in progress: isSaving tests it, saveObject requires it and
   * closeSaver resets it to null.
   */
  private SessionSaver sessionSaver = null;
  /**
   * A non-null loader means a load is in progress: isLoading tests it, loadObject and loadField
   * require it, closeLoader resets it.
   */
  private SessionLoader sessionLoader = null;

  /**
   * Taken from the query session in the constructor; writeSession stores its nine values and
   * readSession overwrites them when the record holds them.
   */
  private TableSettings tableSettings = null;

  /**
   * Written as the last value of the session record; readSession reads it only if bytes remain
   * after the table settings.
   */
  String reportNote = "";

  private static final Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.datainterface");

  /**
   * Public factory; the constructor it calls attaches the instance to the shared session for the
   * report's session id.
   */
  public static DataInterface create(ReportDefinition reportDefinition)
  {
    return new DataInterface(reportDefinition);
  }

  /**
   * Throws NullPointerException when the report definition is null. If the session cannot be
   * created, the failure is logged and rethrown as an unchecked exception.
   */
  private DataInterface(ReportDefinition reportDefinition2) {
    this.tables = new ArrayList();
    this.tablesByAlias = new HashMap();
    this.joins = new ArrayList();
    this.logonInfoMatched = false;

    if (reportDefinition2 == null)
    {
      throw new NullPointerException();
    }
    this.reportDefinition = reportDefinition2;

    // The report name is read once here, so getReportName keeps this value for the instance's
    // lifetime.
    this.reportName = ((DocumentInfo)reportDefinition2.getDocumentInfo()).getName();

    try
    {
      // Reports with the same session id get the same session object, so two DataInterfaces built
      // for id 7 both work on one cached session.
      this.querySession = getSharedSession(reportDefinition2.getSessionId());
      CrystalAssert.check(this.querySession != null);
    }
    catch (QueryException inE)
    {
      log.log(Level.ERROR, "Failed to create a Query Engine session.", inE);
      throw new RuntimeException("Failed to create a Query Engine session.", inE);
    }

    // Read only after the session exists, because the settings come from it.
    this.tableSettings = this.querySession.getTableSettings();
  }

  /**
   * getConnections has already removed duplicates, so a connection shared by several tables is
   * closed once; a failing close is logged and the loop goes on with the rest.
   */
  public void closeConnections()
  {
    List connections = getConnections();
    Iterator it = connections.iterator();
    while (it.hasNext())
    {
      try
      {
        ((DatabaseTable)it.next()).close();
      }
      catch (QueryException inE)
      {
        log.warn("Exception while trying to close connection");
      }
    }
  }

  public DetailDataPositionFilter getQuerySession()
  {
    return this.querySession;
  }

  public int getTableCount()
  {
    return this.tables.size();
  }

  public TableInfo getTable(int inTableIndex)
  {
    return (TableInfo)this.tables.get(inTableIndex);
  }

  /**
   * Returns a read-only view of the live table list, so later adds and removes show through it;
   * callers that change tables while iterating must copy it first, as propagateRename does.
   */
  public List getTables(boolean includeSystemTables)
  {
    return Collections.unmodifiableList(this.tables);
  }

  public List getJoins()
  {
    return Collections.unmodifiableList(this.joins);
  }

  /**
   * Builds a new list of distinct connections in first-use order; contains relies on the
   * connections' equals, so tables on one connection add it once.
   */
  public List getConnections()
  {
    List dbList = new ArrayList();
    Iterator it = this.tables.iterator();
    while (it.hasNext())
    {
      TableInfo t = (TableInfo)it.next();
      DatabaseTable conn = t.getConnection();

      if (!dbList.contains(conn))
      {
        dbList.add(conn);
      }
    }

    return dbList;
  }

  /**
   * Rejects a new table when the report already spans several connections, or when some existing
   * table is not local and the new one is not a SERVER source; with no tables both tests pass and
   * the result is true.
   */
  public boolean validateTableAdd(TableSourceType tableType, boolean inPresentErrors)
  {
    if (usesMultipleConnections())
    {
      return false;
    }
    if ((!allTablesAreLocal()) && (tableType != TableSourceType.SERVER))
    {
      return false;
    }
    getFirstConnection();
    return true;
  }

  /**
   * Compares connections by reference identity with the first table's; fewer than two tables can
   * never use several connections, so it returns false at once.
   */
  public boolean usesMultipleConnections()
  {
    if (this.tables.size() < 2)
    {
      return false;
    }
    DatabaseTable firstConn = ((TableInfo)this.tables.get(0)).getConnection();
    int len = this.tables.size();
    for (int i = 1; i < len; i++)
    {
      if (firstConn != ((TableInfo)this.tables.get(i)).getConnection())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * DLL names are compared ignoring case, so "ODBC.dll" and "odbc.DLL" count as one; a
   * QueryException from reading a name is logged and the result is false.
   */
  public boolean usesMultipleDatabaseDLLs()
  {
    try
    {
      if (this.tables.size() < 2)
      {
        return false;
      }
      String firstDLLName = ((TableInfo)this.tables.get(0)).getConnection().getDllName();
      int len = this.tables.size();
      for (int i = 1; i < len; i++)
      {
        if (!firstDLLName.equalsIgnoreCase(((TableInfo)this.tables.get(i)).getConnection().getDllName()))
        {
          return true;
        }
      }
      return false;
    }
    catch (QueryException inE)
    {
      log.log(Level.INFO, "Exception in DataInterface.reportUsesMultipleDatabaseDLLs().", inE);
    }
    return false;
  }

  /**
   * Types 1, 2, 3, 4 and 6 count as local and the loop goes on; 5 or 7 ends it with false; any
   * other value trips the assertion and also yields false. An empty table list yields true.
   */
  public boolean allTablesAreLocal()
  {
    Iterator iter = this.tables.iterator();
    while (iter.hasNext())
    {
      switch (((TableInfo)iter.next()).getTableType().getValue())
      {
      case 1:
      case 2:
      case 3:
      case 4:
      case 6:
        continue;
      case 5:
      case 7:
        return false;
      default:
        CrystalAssert.check(false, "Unknown TableType");
        return false;
      }
    }

    return true;
  }

  /**
   * Null when there are no tables; callers such as findQueryTable and buildQueryWithSql treat null
   * as "no data source".
   */
  public DatabaseTable getFirstConnection()
  {
    int tableCount = this.tables.size();
    if (tableCount == 0)
    {
      return null;
    }
    return ((TableInfo)this.tables.get(0)).getConnection();
  }

  public void setLogonInfoMatched(boolean inMatched)
  {
    this.logonInfoMatched = inMatched;
  }

  public boolean isLogonInfoMatched()
  {
    return this.logonInfoMatched;
  }

  /**
   * Returns an empty string when the report has no tables; otherwise the display name of the first
   * table's connection.
   */
  public String getConnectionDescription()
  {
    DatabaseTable firstConn = getFirstConnection();
    if (firstConn == null)
    {
      return "";
    }
    ConnectionHelper helper = new ConnectionHelper(this, firstConn);
    String name = helper.getDisplayName();
    return name;
  }

  public void clearJoins()
  {
    this.joins.clear();
  }

  void addJoin(ParagraphRenderer inJoin)
  {
    this.joins.add(inJoin);
  }

  /**
   * The key is built the same way as in insertTableAt, so " Orders " and "orders" find the same
   * table; a null alias throws NullPointerException.
   */
  public TableInfo findTableByAlias(String inAlias)
  {
    String key = inAlias.toLowerCase().trim();
    TableInfo foundTable = (TableInfo)this.tablesByAlias.get(key);
    return foundTable;
  }

  public String getTableAlias(int inTableIndex)
  {
    TableInfo t = (TableInfo)this.tables.get(inTableIndex);

    return t.getAlias();
  }

  public int indexOfTable(TableInfo inTable)
  {
    int i = this.tables.indexOf(inTable);
    return i;
  }

  /**
   * Refreshes all tables, then resyncs a clone of each table and folds what changed into
   * outChanges.changeFlags, removing vanished tables and relinking fields unless inUnset2 is set.
   */
  public void resyncTables(boolean inUsePreviewData, ChangeFlags outChanges, NamedCollection inoutFieldList, int inUnset1, boolean inUnset2, boolean inFilter)
    throws ConnectionException, QueryException, DataInterfaceException
  {
    try {
      // A ConnectionException only sets bit 4, the value of TABLE_MODIFIED, and returns before any
      // table is resynced.
      outChanges.tablesChanged = updateAllTables(false);
    }
    catch (ConnectionException inE)
    {
      outChanges.changeFlags |= 4;
      return;
    }

    FieldDefinitionArchiver fieldMgr = this.reportDefinition.getFieldManager();

    if (fieldMgr == null)
    {
      CrystalAssert.check(false, "fieldMgr == null");
      return;
    }

    // Iterates a copy because removeTable, called further down, removes entries from this.tables.
    List alltablesCopy = new ArrayList(this.tables);
    Iterator itTables = alltablesCopy.iterator();
    while (itTables.hasNext())
    {
      TableInfo defaultTable = (TableInfo)itTables.next();
      if (inFilter)
      {
        TableType defaultTableType = defaultTable.getTableType();
        // Both groups of table types are currently always processed.
        boolean processLocalTables = true;
        boolean processServerTables = true;
        switch (defaultTableType.getValue())
        {
        case 5:
        case 7:
          if (!processServerTables) {
            continue;
          }
          break;
        default:
          if (!processLocalTables) {
            continue;
          }
          break;
        }
      }
      String alias = defaultTable.getAlias();
      TableInfo table = null;
      try
      {
        // The resync runs on a clone so that the table still in the report keeps its old fields
        // for the comparison in applyTableChange and updateFieldLinks.
        table = (TableInfo)defaultTable.clone();
      }
      catch (CloneNotSupportedException e)
      {
        log.error(e);
        throw new QueryException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
      }

      this.reportDefinition.getSettings();
      // A null result means there is nothing to report for this table, and it is skipped.
      TableInfo.ResyncChanges changes = table.resync(inoutFieldList);

      if (changes == null)
      {
        continue;
      }

      // applyTableChange may set changes.fieldChanges to 2 (a used field is gone) or 4 (type or
      // length differs); because it runs before the mapping below, those values become 8192 and
      // 16384 in outChanges.
      if ((changes.tableChanges == 0) && ((changes.fieldChanges == 0) || (changes.columnChanges == 0)))
      {
        applyTableChange(defaultTable, table, changes);
      }

      if (changes.tableChanges != 0)
      {
        CrystalAssert.check((changes.tableChanges & 0x1) == 0, "Failed Assert: (changes.tableChanges & ITable.ResyncChanges._added) == 0");

        // Table bit 0x2 maps to 1, and bits 0x4 and 0x10 both map to 8, the values of TABLE_ADDED
        // and TABLE_REORDERED in ChangeFlags.
        if ((changes.tableChanges & 0x2) != 0)
        {
          outChanges.changeFlags |= 1;
        }
        if ((changes.tableChanges & 0x4) != 0)
        {
          outChanges.changeFlags |= 8;
        }
        if ((changes.tableChanges & 0x10) != 0)
        {
          outChanges.changeFlags |= 8;
        }
        CrystalAssert.check((changes.tableChanges & 0x8) == 0, "Failed Assert: (changes.tableChanges & ITable.ResyncChanges._reordered) == 0");
      }

      // Any property change sets 16, the value of FIELD_ADDED.
      if (changes.propertyChanges != 0)
      {
        outChanges.changeFlags |= 16;
      }

      // Field bits 0x1 and 0x2 map to 8192 (TYPE_CHANGED) and bits 0x4, 0x8 and 0x10 to 16384
      // (LENGTH_CHANGED); for example fieldChanges 4 sets 16384.
      if (changes.fieldChanges != 0)
      {
        if ((changes.fieldChanges & 0x1) != 0)
        {
          outChanges.changeFlags |= 8192;
        }
        if ((changes.fieldChanges & 0x2) != 0)
        {
          outChanges.changeFlags |= 8192;
        }
        if ((changes.fieldChanges & 0x4) != 0)
        {
          outChanges.changeFlags |= 16384;
        }
        if ((changes.fieldChanges & 0x10) != 0)
        {
          outChanges.changeFlags |= 16384;
        }
        if ((changes.fieldChanges & 0x8) != 0)
        {
          outChanges.changeFlags |= 16384;
        }
      }

      // Column changes use the same bit mapping as field changes.
      if (changes.columnChanges != 0)
      {
        if ((changes.columnChanges & 0x1) != 0)
        {
          outChanges.changeFlags |= 8192;
        }
        if ((changes.columnChanges & 0x2) != 0)
        {
          outChanges.changeFlags |= 8192;
        }
        if ((changes.columnChanges & 0x4) != 0)
        {
          outChanges.changeFlags |= 16384;
        }
        if ((changes.columnChanges & 0x10) != 0)
        {
          outChanges.changeFlags |= 16384;
        }
        if ((changes.columnChanges & 0x8) != 0)
        {
          outChanges.changeFlags |= 16384;
        }
      }

      // With inUnset2 set the method only reports flags and leaves tables, links and fields as
      // they are.
      if (inUnset2)
      {
        continue;
      }

      // Removed even if the report uses its fields, because inRemoveIfInUse is true; those field
      // definitions are dropped with it.
      if ((changes.tableChanges & 0x2) != 0)
      {
        removeTable(alias, true, false);

        continue;
      }

      if (changes.fieldChanges != 0)
      {
        updateFieldLinks(defaultTable, table, true);
      }

      if (changes.columnChanges == 0)
        continue;
      fieldMgr.refresh(false);
    }
  }

  /**
   * Expects "alias.field"; for "Orders.Amount" the alias is "Orders" and the field "Amount", and a
   * name with fewer than two parts throws DatabaseFieldDoesNotExist.
   */
  public DatabaseField findField(String inFullyQualifiedFieldName)
    throws DataInterfaceException
  {
    String[] nameParts = StringUtil.split(inFullyQualifiedFieldName, ".", 2);
    CrystalAssert.check(nameParts.length <= 2, "Failed Assert: nameParts.length <= 2");

    if (nameParts.length < 2)
    {
      throw new DataInterfaceException(DataInterfaceResources.getFactory(), "DatabaseFieldDoesNotExist", inFullyQualifiedFieldName);
    }
    String fieldName = nameParts[1];
    String tableAlias = nameParts[0];
    return findFieldInTable(fieldName, tableAlias);
  }

  /**
   * Both an unknown alias and an unknown field name raise DatabaseFieldDoesNotExist naming the
   * field; a QueryException from the lookup is wrapped.
   */
  public DatabaseField findFieldInTable(String inFieldName, String inTableAlias)
    throws DataInterfaceException
  {
    TableInfo parentTable = findTableByAlias(inTableAlias);
    if (parentTable == null)
    {
      throw new DataInterfaceException(DataInterfaceResources.getFactory(), "DatabaseFieldDoesNotExist", inFieldName);
    }
    DatabaseField f = null;
    try
    {
      f = (DatabaseField)parentTable.getFields().lookup(inFieldName);
      if (f == null)
      {
        throw new DataInterfaceException(DataInterfaceResources.getFactory(), "DatabaseFieldDoesNotExist", inFieldName);
      }
    }
    catch (QueryException inE)
    {
      log.error(inE);
      throw new DataInterfaceException(inE);
    }

    return f;
  }

  /**
   * Looks up the given name in the columns of every table in turn and appends each result; with
   * inOnlyFields set, columns whose kind is not DATA are skipped.
   */
  void collectFields(String inTableAlias, List outFieldList, boolean inOnlyFields)
    throws QueryException
  {
    int len = this.tables.size();
    for (int i = 0; i < len; i++)
    {
      TableInfo t = (TableInfo)this.tables.get(i);

      TableColumn field = (TableColumn)t.getColumns().lookup(inTableAlias);

      if ((inOnlyFields) && (field.getKind() != ColumnKind.DATA))
        continue;
      outFieldList.add(field);
    }
  }

  /**
   * Tables are refreshed first so that the test query is built and validated against current
   * structure; the returned spec carries only kind, value type and length.
   */
  public QuerySpec createQuery(String inTestSQL, Set inFieldList)
    throws DataInterfaceException
  {
    updateAllTables(false);
    SqlQuery q = buildQuery(inTestSQL, inFieldList);
    try
    {
      q.validate();
    }
    catch (QueryException inE)
    {
      log.error(inE);
      throw new DataInterfaceException(inE);
    }
    QuerySpec spec = new QuerySpec();
    spec.kind = QueryKind.SQL_EXPRESSION;
    spec.valueType = q.getValueType();
    spec.length = q.getLength();
    return spec;
  }

  /**
   * Every table is updated even after one reports a change, and the result is true if any of them
   * did.
   */
  public boolean updateAllTables(boolean inForceUpdate)
    throws ConnectionException
  {
    boolean structureChanged = false;

    Iterator it = this.tables.iterator();
    while (it.hasNext())
    {
      TableInfo t = (TableInfo)it.next();
      if (!updateTable(t, inForceUpdate))
        continue;
      structureChanged = true;
    }

    return structureChanged;
  }

  /**
   * Tables whose connection helper reports them current are skipped; the rest have their fields
   * refreshed one by one.
   */
  public void refreshAllTableFields()
  {
    Iterator it = this.tables.iterator();
    while (it.hasNext())
    {
      TableInfo t = (TableInfo)it.next();
      DatabaseTable conn = t.getConnection();

      ConnectionHelper helper = new ConnectionHelper(this, conn);

      if (helper.isCurrent())
        continue;
      try
      {
        helper.refreshFields();
      }
      catch (ConnectionException inE) {
        // A table that cannot be refreshed is left as it is.
      }
    }
  }

  /**
   * Matches each distinct connection against the session; the first QueryException is logged and
   * stops the loop, so later connections stay unmatched.
   */
  public synchronized void matchConnections()
    throws ReportException
  {
    CrystalAssert.check(!matchLogonInfo, "Failed Assert: !MatchLogonInfo");

    CrystalAssert.check(this.querySession != null);
    List connections = getConnections();

    Iterator it = connections.iterator();
    while (it.hasNext())
    {
      try
      {
        this.querySession.matchConnection((ConnectionInfo)it.next(), ConnectionInfo.MATCH_ALL);
      }
      catch (QueryException inE)
      {
        log.log(Level.ERROR, "Exception in DataInterface.matchConnections().", inE);

        throw new ReportException(inE);
      }
    }
  }

  /**
   * Only COMMAND tables whose command is a stored PROCEDURE are unusable; a missing command or a
   * QueryException reading it counts as usable.
   */
  static boolean isTableUsable(TableInfo table)
  {
    if (table.getTableType() != TableType.COMMAND)
    {
      return true;
    }

    boolean isGood = true;
    try
    {
      SqlCommand sqlCmd = table.getCommand(null);
      if ((sqlCmd == null) || (sqlCmd.getCommandType() != CommandType.PROCEDURE))
      {
        isGood = true;
      }
      else
      {
        isGood = false;
      }
    }
    catch (QueryException inE)
    {
      isGood = true;
    }
    return isGood;
  }

  /**
   * Disconnected and unusable tables are not touched and report no change; otherwise the helper's
   * update decides whether the structure changed.
   */
  boolean updateTable(TableInfo table, boolean inAllowEvaluatorProcessing)
    throws ConnectionException
  {
    DatabaseTable conn = table.getConnection();
    ConnectionHelper helper = new ConnectionHelper(this, conn);
    if (helper.isDisconnected())
    {
      return false;
    }
    if (!isTableUsable(table))
    {
      return false;
    }
    // When evaluator processing is allowed the default join type is used, else the report's own
    // join type.
    return helper.update(inAllowEvaluatorProcessing ? JoinType.DEFAULT : getJoinType(), false);
  }

  public String getReportName()
  {
    return this.reportName;
  }

  /**
   * A database field maps to its own field; an SQL expression field maps to the first connection's
   * stored query of the same name, or a new query built from its SQL when there is none.
   */
  public FieldSource getFieldSource(CellValue inField)
    throws DataInterfaceException
  {
    if (inField instanceof DatabaseFieldDefinition)
    {
      return ((DatabaseFieldDefinition)inField).getField();
    }
    if ((inField instanceof SqlExpressionField))
    {
      SqlExpressionField sf = (SqlExpressionField)inField;

      SqlQuery qt = findQueryTable(sf.getName());
      if (qt != null)
      {
        return qt;
      }

      return createFieldSource(sf);
    }

    CrystalAssert.check(false, "UnexpectedFieldType");
    throw new DataInterfaceException(DataInterfaceResources.getFactory(), "UnexpectedFieldType");
  }

  /**
   * Null when the report has no tables; lookup errors are wrapped in DataInterfaceException.
   */
  SqlQuery findQueryTable(String inName)
    throws DataInterfaceException
  {
    DatabaseTable conn = getFirstConnection();
    if (conn == null)
    {
      return null;
    }

    SqlQuery qt = null;
    try
    {
      qt = (SqlQuery)conn.getQueries().lookup(inName);
    }
    catch (QueryException inE)
    {
      log.error(inE);
      throw new DataInterfaceException(inE);
    }

    return qt;
  }

  /**
   * The spec carries the expression field's value type and length, so the query is created with
   * the field's declared result shape.
   */
  private SqlQuery createFieldSource(SqlExpressionField inField)
    throws DataInterfaceException
  {
    String queryName = inField.getName();
    String sql = inField.getSql();
    QuerySpec spec = new QuerySpec();
    spec.kind = QueryKind.SQL_EXPRESSION;
    spec.valueType = inField.getValueType();
    spec.length = inField.getLength();
    return buildQueryWithSql(queryName, sql, inField.getTables(), spec);
  }

  /**
   * An unnamed query with no spec; buildQueryWithSql then supplies a plain SQL_EXPRESSION spec.
   */
  private SqlQuery buildQuery(String inTestSQL, Set inTables)
    throws DataInterfaceException
  {
    return buildQueryWithSql("", inTestSQL, inTables, null);
  }

  /**
   * Creates a query on the first connection and attaches the distinct tables behind the given
   * field definitions.
   */
  private SqlQuery buildQueryWithSql(String inQueryName, String inTestSQL, Set inTables, QuerySpec inSpecification)
    throws DataInterfaceException
  {
    DatabaseTable conn = getFirstConnection();
    if (conn == null)
    {
      // With no tables there is no connection to run SQL on, so SQL expressions are refused.
      throw new DataInterfaceException(DataInterfaceResources.getFactory(), "SqlExpressionsNotSupported");
    }

    if (inSpecification == null)
    {
      inSpecification = new QuerySpec();
      inSpecification.kind = QueryKind.SQL_EXPRESSION;
    }
    SqlQuery q = null;
    try
    {
      q = conn.createQuery(inTestSQL, inQueryName, inSpecification);
    }
    catch (QueryException inE)
    {
      log.error(inE);
      throw new DataInterfaceException(inE);
    }

    // Each element must be a DatabaseFieldDefinition; the set removes duplicates, so three fields
    // from one table add that table once.
    Set tablesToAdd = new HashSet();
    Iterator pit = inTables.iterator();
    while (pit.hasNext())
    {
      DatabaseFieldDefinition param = (DatabaseFieldDefinition)pit.next();
      tablesToAdd.add(param.getField().getTable());
    }

    NamedCollection cols = q.getTables();

    Iterator it = tablesToAdd.iterator();
    while (it.hasNext())
    {
      cols.add((TableInfo)it.next());
    }
    return q;
  }

  /**
   * All five buffers are emptied before the index check, so on an out-of-range index they are left
   * empty rather than holding stale text.
   */
  public void getTableDescription(int inTableIndex, StringBuffer outStrName, StringBuffer outStrDriver, StringBuffer outStrConn, StringBuffer outStrServer, StringBuffer outStrDesc)
    throws DataInterfaceException
  {
    outStrName.delete(0, outStrName.length());
    outStrDriver.delete(0, outStrDriver.length());
    outStrConn.delete(0, outStrConn.length());
    outStrServer.delete(0, outStrServer.length());
    outStrDesc.delete(0, outStrDesc.length());

    // Only the upper bound is checked here; a negative index fails inside the list's get.
    if (inTableIndex >= getTableCount())
    {
      throw new IndexOutOfBoundsException("Invalid table number");
    }
    TableInfo table = getTable(inTableIndex);
    DatabaseTable conn = table.getConnection();

    ConnectionHelper helper = new ConnectionHelper(this, conn);
    try
    {
      outStrName.append(helper.getName());
      helper.getDetails(outStrDriver, outStrConn, outStrServer, outStrDesc);
    }
    catch (QueryException inE)
    {
      log.error(inE);
      throw new DataInterfaceException(inE);
    }
  }

  /**
   * Does nothing when the report has no tables, even for an out-of-range index.
   */
  public void setTableDescription(int inTableIndex, String inTableAlias, String inTableName, String inDatabaseManufacturerDLLName, String inDSNName, boolean inSave)
    throws DataInterfaceException
  {
    if (getTableCount() > 0)
    {
      if (inTableIndex >= getTableCount())
      {
        throw new IndexOutOfBoundsException("Invalid table number");
      }
      TableInfo table = getTable(inTableIndex);
      DatabaseTable conn = table.getConnection();

      ConnectionHelper helper = new ConnectionHelper(this, conn);
      try
      {
        helper.setDetails(inTableAlias, inTableName, inDatabaseManufacturerDLLName, inDSNName, inSave);
      }
      catch (QueryException inE)
      {
        log.error(inE);
        throw new DataInterfaceException(inE);
      }
    }
  }

  /**
   * Procedure command tables are left alone, as in updateTable.
   */
  public void rebuildTable(int inTableIndex, boolean inIgnoreConnectorErrors)
    throws ConnectionException
  {
    if (inTableIndex >= getTableCount())
    {
      throw new IndexOutOfBoundsException("Invalid table number");
    }
    TableInfo table = getTable(inTableIndex);
    if (!isTableUsable(table))
    {
      return;
    }
    DatabaseTable conn = table.getConnection();

    ConnectionHelper helper = new ConnectionHelper(this, conn);

    helper.rebuild(inIgnoreConnectorErrors);
  }

  public boolean isSaving()
  {
    return this.sessionSaver != null;
  }

  public int saveField(DatabaseField inField)
    throws ReportException, ArchiveException
  {
    return saveObject(inField);
  }

  /**
   * The saver is cleared in finally, so after a failing close isSaving still turns false.
   */
  public void closeSaver()
    throws ReportException, ArchiveException
  {
    try
    {
      if (this.sessionSaver != null)
      {
        this.sessionSaver.close();
      }
    }
    catch (QueryException inE)
    {
      log.error(inE);
      throw new ReportException(inE);
    }
    finally
    {
      this.sessionSaver = null;
    }
  }

  /**
   * Uses its own saver from the session, not this.sessionSaver, and writes tables followed by
   * joins to a fixed file; the saver is closed even when writing fails.
   */
  public void saveDebugSession()
    throws ReportException, ArchiveException
  {
    try
    {
      SessionSaver saver = this.querySession.createSaver();
      try
      {
        Object[] theObjects = getSessionObjects();

        String filePath = "c:\\temp\\qesession.xml";
        saver.setFileName(filePath);
        saver.write(theObjects, 2, 1);
      }
      finally
      {
        saver.close();
      }
    }
    catch (QueryException inE)
    {
      log.error(inE);
      throw new ReportException(inE);
    }
  }

  /**
   * Builds an instance and loads its session; on success the loader is left open so that loadField
   * can resolve saved field ids until closeLoader is called.
   */
  public static DataInterface load(ReportDefinition inReportDefinition, ITslvInputRecordArchive inReader, DirectoryEntry inPOIDirectory)
    throws ReportException, ArchiveException
  {
    DataInterface newInterface = new DataInterface(inReportDefinition);
    newInterface.loadSession(inReader, inPOIDirectory);
    return newInterface;
  }

  public boolean isLoading()
  {
    return this.sessionLoader != null;
  }

  /**
   * Opens the session stream, reads the archive record and then matches connections, in that
   * order, because readSession needs the loader that openQuerySession creates. On a
   * ReportException or an ArchiveException the loader is closed before the exception is
   * rethrown.
   */
  private void loadSession(ITslvInputRecordArchive inReader, DirectoryEntry inPOIDir)
    throws ReportException, ArchiveException
  {
    // A load may not start while a save or another load is under way.
    CrystalAssert.check(!isSaving(), "Failed Assert: !isSaving ()");
    CrystalAssert.check(!isLoading(), "Failed Assert: !isLoading ()");

    CrystalAssert.check(this.querySession != null);

    if (this.sessionLoader != null)
    {
      CrystalAssert.check(false, "sessionLoader != null");
      throw new ReportException(DataInterfaceResources.getFactory(), "ErrorLoadingDatabaseInfo");
    }
    try
    {
      openQuerySession(inPOIDir);
      readSession(inReader);

      if (!matchLogonInfo)
      {
        matchConnections();
      }
    }
    catch (ReportException inE)
    {
      closeLoader();
      log.error(inE);
      throw inE;
    }
    catch (ArchiveException inE)
    {
      closeLoader();
      log.error(inE);
      throw inE;
    }
  }

  public DatabaseField loadField(int inSaveID)
    throws ReportException, ArchiveException
  {
    // Zero is not a valid saved object id.
    CrystalAssert.check(inSaveID != 0, "Failed Assert: saveID != 0");

    if (this.sessionLoader == null)
    {
      CrystalAssert.check(false, "sessionLoader == null");
      throw new ReportException(DataInterfaceResources.getFactory(), "ErrorLoadingDatabaseInfo");
    }
    return (DatabaseField)loadObject(inSaveID);
  }

  /**
   * The loader is cleared in finally, so isLoading turns false even if close throws.
   */
  public void closeLoader()
    throws ReportException, ArchiveException
  {
    try
    {
      if (this.sessionLoader != null)
      {
        this.sessionLoader.close();
      }
    }
    catch (QueryException inE)
    {
      log.error(inE);
      throw new ReportException(inE);
    }
    finally
    {
      this.sessionLoader = null;
    }
  }

  public JoinType getJoinType()
  {
    return this.joinType;
  }

  public void setJoinType(JoinType inJoinType)
  {
    this.joinType = inJoinType;
  }

  /**
   * Falls back to ReportOptions.DEFAULT when there is no report definition.
   */
  ReportOptions getOptions()
  {
    if (this.reportDefinition == null)
    {
      return ReportOptions.DEFAULT;
    }
    return this.reportDefinition.getSettings().getOptions();
  }

  public ReportDefinition getReportDefinition()
  {
    return this.reportDefinition;
  }

  public TableSettings getTableSettings()
  {
    return this.tableSettings;
  }

  private void addTable(TableInfo table)
  {
    insertTableAt(table, -1);
  }

  /**
   * An index of -1 appends; any other index inserts there and shifts later tables up. The alias
   * must not already be present, as the assertion checks.
   */
  private void insertTableAt(TableInfo table, int atIndex)
  {
    String tableAlias = table.getAlias();

    CrystalAssert.check(findTableByAlias(tableAlias) == null, "Failed Assert: lookupTableByAlias (tableAlias) == null");

    if (atIndex < 0)
    {
      this.tables.add(table);
    }
    else
    {
      this.tables.add(atIndex, table);
    }

    // The key must be formed exactly as in findTableByAlias, renameAlias and removeTable, or
    // lookups would miss the table.
    String localIDStr = tableAlias.toLowerCase().trim();
    this.tablesByAlias.put(localIDStr, table);

    if (log.isDebugEnabled())
    {
      log.debug("Table added to report (" + table.toString() + ").");
    }
  }

  /**
   * Record layout: table count and one saved object id per table, join count and one id per join,
   * then three groups of type, name and value from tableSettings, then reportNote. readSession
   * must read in this same order.
   */
  void writeSession(ITslvOutputRecordArchive inWriter)
    throws ReportException, ArchiveException
  {
    inWriter.startRecord(351, 1792, 4);

    // Each saveObject call requires an open saver, so a save must have been started before
    // writeSession runs.
    inWriter.storeInt32(this.tables.size());
    Iterator iter = this.tables.iterator();
    while (iter.hasNext())
    {
      TableInfo t = (TableInfo)iter.next();
      inWriter.writeObjectId(saveObject(t));
    }

    inWriter.storeInt32(this.joins.size());
    Iterator it3 = this.joins.iterator();
    while (it3.hasNext())
    {
      ParagraphRenderer join = (ParagraphRenderer)it3.next();
      inWriter.writeObjectId(saveObject(join));
    }

    inWriter.writeNumber(this.tableSettings.primaryType);
    inWriter.storeString(this.tableSettings.primaryName);
    inWriter.storeString(this.tableSettings.primaryValue);
    inWriter.writeNumber(this.tableSettings.secondaryType);
    inWriter.storeString(this.tableSettings.secondaryName);
    inWriter.storeString(this.tableSettings.secondaryValue);
    inWriter.writeNumber(this.tableSettings.tertiaryType);
    inWriter.storeString(this.tableSettings.tertiaryName);
    inWriter.storeString(this.tableSettings.tertiaryValue);
    inWriter.storeString(this.reportNote);

    inWriter.endRecord();
  }

  /**
   * Tables come first, then joins, in list order.
   */
  Object[] getSessionObjects()
  {
    List theObjects = new ArrayList();
    theObjects.addAll(this.tables);
    theObjects.addAll(this.joins);
    return theObjects.toArray();
  }

  /**
   * Returns the id the saver assigns; a missing saver or a null object raises
   * ErrorSavingDatabaseInfo.
   */
  int saveObject(Object inObj)
    throws ReportException, ArchiveException
  {
    try
    {
      CrystalAssert.check(isSaving(), "Failed Assert: isSaving ()");
      if ((this.sessionSaver == null) || (inObj == null))
      {
        CrystalAssert.check(false, "Failed Assert: sessionSaver == null || obj == null");
        throw new ReportException(DataInterfaceResources.getFactory(), "ErrorSavingDatabaseInfo");
      }
      return this.sessionSaver.saveObject(inObj);
    }
    catch (QueryException inE)
    {
      log.error(inE);
      throw new ReportException(inE);
    }
  }

  /**
   * Opens the QESession entry of the report's POI directory as a stream and hands it to a new
   * loader in mode 1; an IOException while opening the entry is wrapped in ReportException.
   */
  void openQuerySession(DirectoryEntry inPOIDir)
    throws ReportException, ArchiveException
  {
    if (inPOIDir == null)
    {
      throw new NullPointerException();
    }

    CrystalAssert.check(this.sessionLoader == null, "Failed Assert: sessionLoader == null");

    DocumentInputStream is = null;
    try
    {
      String entryName = SESSION_ENTRY;
      DocumentEntry entry = (DocumentEntry)inPOIDir.getEntry(entryName);
      is = new DocumentInputStream(entry);
    }
    catch (IOException inE)
    {
      log.error(inE);
      throw new ReportException(inE);
    }

    try
    {
      // The loader is stored before open is called, so if open fails the catch in loadSession can
      // still close it.
      this.sessionLoader = this.querySession.createLoader();
      this.sessionLoader.open(is);
      this.sessionLoader.setMode(1);
    }
    catch (QueryException inE)
    {
      log.error(inE);
      throw new ReportException(inE);
    }
  }

  /**
   * Reads tables and joins by object id through the loader, so openQuerySession must have run
   * first; tables go through addTable, which fills both the list and the alias map.
   */
  void readSession(ITslvInputRecordArchive inReader)
    throws ReportException, ArchiveException
  {
    inReader.loadRecord(351, 1792, 101);

    int count = inReader.loadInt32();
    for (int i = 0; i < count; i++)
    {
      int tableID = inReader.loadInt32();
      CrystalAssert.check(tableID != 0);

      TableInfo table = (TableInfo)loadObject(tableID);
      CrystalAssert.check(table != null);

      addTable(table);
    }

    count = inReader.loadInt32();
    for (int i = 0; i < count; i++)
    {
      int joinID = inReader.loadInt32();
      CrystalAssert.check(joinID != 0);

      ParagraphRenderer join = (ParagraphRenderer)loadObject(joinID);
      CrystalAssert.check(join != null);

      addJoin(join);
    }

    // The table settings and the note are optional at the end of the record: a record that ends
    // after the joins keeps the current tableSettings and the empty note.
    if (inReader.getNBytesLeftInRecord() > 0)
    {
      this.tableSettings.primaryType = inReader.loadInt32();
      this.tableSettings.primaryName = inReader.loadString();
      this.tableSettings.primaryValue = inReader.loadString();
      this.tableSettings.secondaryType = inReader.loadInt32();
      this.tableSettings.secondaryName = inReader.loadString();
      this.tableSettings.secondaryValue = inReader.loadString();
      this.tableSettings.tertiaryType = inReader.loadInt32();
      this.tableSettings.tertiaryName = inReader.loadString();
      this.tableSettings.tertiaryValue = inReader.loadString();
      if (inReader.getNBytesLeftInRecord() > 0)
      {
        this.reportNote = inReader.loadString();
      }
    }
    // Skips any bytes beyond the known values so the reader is positioned at the next record.
    inReader.skipRestOfRecord();
  }

  /**
   * Fetches a previously saved object by id from the open loader; a QueryException is logged and
   * wrapped.
   */
  Object loadObject(int inID)
    throws ReportException, ArchiveException
  {
    try
    {
      CrystalAssert.check(isLoading(), "Failed Assert: isLoading ()");
      CrystalAssert.check(inID != 0);
      if (this.sessionLoader == null)
      {
        CrystalAssert.check(false, "sessionLoader == null");
        throw new ReportException(DataInterfaceResources.getFactory(), "ErrorLoadingDatabaseInfo");
      }
      return this.sessionLoader.getObject(inID);
    }
    catch (QueryException inE)
    {
      log.error(inE);
      throw new ReportException(inE);
    }
  }

  /**
   * Synchronized on the class, so two threads asking for the same new id cannot create two
   * sessions for it.
   */
  private static synchronized DetailDataPositionFilter getSharedSession(int inSessionID)
    throws QueryException
  {
    DetailDataPositionFilter session = null;
    Integer key = new Integer(inSessionID);
    Object el = sessionCache.get(key);

    if (el == null)
    {
      session = createSession();
      sessionCache.put(key, session);
    }
    else
    {
      session = (DetailDataPositionFilter)el;
    }

    return session;
  }

  /**
   * Every new session gets the same fixed class id string.
   */
  private static DetailDataPositionFilter createSession()
    throws QueryException
  {
    DetailDataPositionFilter session = new QueryEngineSession();
    session.setClassId("{D438F301-3448-11d6-BF2B-00609708411E}");
    return session;
  }

  /**
   * Adds one table named "Customer" from a new connection with a JDBC-ODBC driver name; a
   * QueryException is logged and the report is left without it.
   */
  public void setUpSimpleReport()
  {
    try
    {
      DatabaseTable db = this.querySession.createConnection();
      db.setDllName("sun.jdbc.odbc.JdbcOdbcDriver");
      db.setFlags(0);
      TableInfo dummyTable = (TableInfo)db.getTables().lookup("Customer");
      addTable(dummyTable);
    }
    catch (QueryException inE)
    {
      log.log(Level.ERROR, "Failed to set up the database for a simple report.", inE);
    }
  }

  /**
   * Checks, one field at a time, that every field of the old table used by the report or by a link
   * still exists in the new table with the same type and length. It stops at the first difference
   * and records it in outChanges.fieldChanges.
   */
  public void applyTableChange(TableInfo inOldTable, TableInfo inNewTable, TableInfo.ResyncChanges outChanges)
    throws QueryException, DataInterfaceException
  {
    FieldDefinitionArchiver fieldMgr = this.reportDefinition.getFieldManager();

    List fieldList = new ArrayList();
    hasFieldsOfTable(inOldTable, true, fieldList);

    collectLinkedFields(inOldTable, fieldList);
    Iterator itFields = fieldList.iterator();

    while ((itFields.hasNext()) && (outChanges.fieldChanges == 0))
    {
      DatabaseField field = (DatabaseField)itFields.next();
      if (field == null)
      {
        throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
      }

      String fieldName = field.getName();
      String key = field.getQualifiedName();

      DatabaseField newField = inNewTable.findField(fieldName);
      if (newField == null)
      {
        // Value 2 means a used field is missing from the new table.
        outChanges.fieldChanges = 2;
        return;
      }
      int size = 0;
      ValueType type = null;

      DatabaseFieldDefinition formula = fieldMgr.findDatabaseField(key);

      // The report's field definition, when present, supplies the type and length to compare;
      // otherwise the old field's own values are used.
      if (formula == null)
      {
        size = field.getLength();
        type = field.getValueType();
      }
      else
      {
        size = formula.getLength();
        type = formula.getValueType();
      }

      if ((type != newField.getValueType()) || (size != newField.getLength()))
      {
        // Value 4 means a field kept its name but changed type or length.
        outChanges.fieldChanges = 4;
        break;
      }
    }
  }

  /**
   * Removes the table with the given alias together with its field definitions, its links, its
   * list and map entries, and then refreshes the field manager; an unknown alias is a no-op.
   */
  public void removeTable(String inTableAlias, boolean inRemoveIfInUse, boolean inDestructive) throws DataInterfaceException, QueryException
  {
    TableInfo table = findTableByAlias(inTableAlias);
    if (table == null)
    {
      return;
    }

    try
    {
      // Stops at the first report field found in the table, since only a yes or no is needed here.
      boolean hasFields = collectTableFields(inTableAlias, null, false);

      if (hasFields)
      {
        if (!inRemoveIfInUse)
        {
          CrystalAssert.check(false, "!removeIfInUse");
          throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ErrorRemovingTable");
        }

        FieldDefinitionArchiver fieldMgr = this.reportDefinition.getFieldManager();

        // Every field of the table is removed from the field manager, not only those the report
        // uses.
        Iterator it = table.getFields().iterator();
        while (it.hasNext())
        {
          DatabaseField field = (DatabaseField)it.next();

          fieldMgr.removeField(field);
        }
      }
    }
    catch (QueryException inE)
    {
      log.error(inE);
      throw new DataInterfaceException(inE);
    }

    removeLinksForTable(table);

    this.tables.remove(table);

    this.tablesByAlias.remove(inTableAlias.toLowerCase().trim());

    this.reportDefinition.getFieldManager().refresh(false);
  }

  /**
   * Old fields used by the report or by links are matched by name and type to the new table;
   * unmatched ones lose their links and definitions, matched ones are swapped for the new field
   * everywhere.
   */
  public void updateFieldLinks(TableInfo inOldTable, TableInfo inNewTable, boolean inDoLinkUpdate)
    throws QueryException
  {
    FieldDefinitionArchiver fieldMgr = this.reportDefinition.getFieldManager();

    List oldFieldList = new ArrayList();
    hasFieldsOfTable(inOldTable, true, oldFieldList);

    collectLinkedFields(inOldTable, oldFieldList);

    List unmatchedOldFields = new ArrayList();
    List matchedOldNewFields = new ArrayList();
    List matchedNewFields = new ArrayList();

    NamedCollection newFieldList = inNewTable.getFields();

    Iterator it = oldFieldList.iterator();
    while (it.hasNext())
    {
      DatabaseField field = (DatabaseField)it.next();
      matchField(field, newFieldList, unmatchedOldFields, matchedOldNewFields, matchedNewFields);
    }

    it = unmatchedOldFields.iterator();
    while (it.hasNext())
    {
      DatabaseField field = (DatabaseField)it.next();

      relinkField(field, null);

      fieldMgr.removeField(field);
    }

    // matchField always adds to both matched lists together, so walking them in step pairs each
    // old field with its new counterpart.
    Iterator itOld = matchedOldNewFields.iterator();
    Iterator itNew = matchedNewFields.iterator();
    while ((itOld.hasNext()) && (itNew.hasNext()))
    {
      DatabaseField oldField = (DatabaseField)itOld.next();
      DatabaseField newField = (DatabaseField)itNew.next();

      fieldMgr.replaceField(oldField, newField);

      relinkField(oldField, newField);
    }
  }

  /**
   * False for an unknown alias; otherwise the same test as hasFieldsOfTable.
   */
  boolean collectTableFields(String inAlias, List outFieldsInUse, boolean inCheckWhenDone)
    throws QueryException
  {
    TableInfo table = findTableByAlias(inAlias);
    if (table == null)
    {
      return false;
    }
    FieldDefinitionArchiver fieldMgr = this.reportDefinition.getFieldManager();

    return hasFieldsOfTable(table, inCheckWhenDone, outFieldsInUse);
  }

  /**
   * Adds each end of every join that belongs to the given table, skipping names already in the
   * list.
   */
  void collectLinkedFields(TableInfo inTable, List inoutFields)
    throws QueryException
  {
    Iterator it = this.joins.iterator();
    while (it.hasNext())
    {
      ParagraphRenderer join = (ParagraphRenderer)it.next();
      DatabaseField fromField = join.getFromField();
      DatabaseField toField = join.getToField();

      if (inTable.containsField(fromField))
      {
        addFieldIfMissing(inoutFields, fromField);
      }
      if (!inTable.containsField(toField))
        continue;
      addFieldIfMissing(inoutFields, toField);
    }
  }

  /**
   * Duplicates are judged by qualified name ignoring case, so "Orders.ID" and "orders.id" count as
   * one field.
   */
  static void addFieldIfMissing(List inFieldList, DatabaseField inField)
  {
    CrystalAssert.check(inFieldList != null);
    CrystalAssert.check(inField != null);

    Iterator it = inFieldList.iterator();
    while (it.hasNext())
    {
      DatabaseField field = (DatabaseField)it.next();

      if (field.getQualifiedName().compareToIgnoreCase(inField.getQualifiedName()) == 0)
      {
        return;
      }
    }

    inFieldList.add(inField);
  }

  /**
   * Takes the first new field with the same name, ignoring case, whose type passes the non-strict
   * check; for example, old NUMBER to new STRING fails that check, so the old field ends up
   * unmatched.
   */
  static void matchField(DatabaseField inField, NamedCollection inNewFieldList, List outUnmatchedOldFields, List outMatchedOldFields, List outMatchedNewFields)
  {
    Iterator it = inNewFieldList.iterator();
    while (it.hasNext())
    {
      DatabaseField field = (DatabaseField)it.next();

      if (inField.getName().compareToIgnoreCase(field.getName()) != 0)
      {
        continue;
      }
      boolean allowDifferences = false;
      if (!isCompatibleType(inField.getValueType(), field.getValueType(), allowDifferences)) {
        continue;
      }

      outMatchedOldFields.add(inField);
      outMatchedNewFields.add(field);
      return;
    }

    outUnmatchedOldFields.add(inField);
  }

  /**
   * In the non-strict mode, used by matchField, a type may become STRING only from STRING or BLOB,
   * and BLOB only from BLOB. Everything else passes. In the strict mode
   * types must be equal, STRING may become MEMO, or both types must be from the numeric group.
   */
  static boolean isCompatibleType(ValueType inOldType, ValueType inNewType, boolean inStrict)
  {
    if (!inStrict)
    {
      if ((inOldType != ValueType.STRING) && (inOldType != ValueType.BLOB)
          && ((inNewType == ValueType.STRING) || (inNewType == ValueType.BLOB)))
      {
        return false;
      }

      if ((inOldType == ValueType.BLOB) && (inNewType == ValueType.BLOB))
      {
        return true;
      }

      if ((inOldType != ValueType.BLOB) && (inNewType == ValueType.BLOB))
      {
        return false;
      }

      return true;
    }

    // Strict examples: INT16_SIGNED to CURRENCY passes through the numeric group, STRING to MEMO
    // passes, MEMO to STRING fails.
    if (inOldType == inNewType)
    {
      return true;
    }

    if ((inOldType == ValueType.STRING) && (inNewType == ValueType.MEMO))
    {
      return true;
    }

    // Numeric types may be exchanged for one another.
    if (((inOldType == ValueType.INT8_SIGNED) || (inOldType == ValueType.INT8_UNSIGNED) || (inOldType == ValueType.INT16_SIGNED) || (inOldType == ValueType.INT16_UNSIGNED) || (inOldType == ValueType.INT32_SIGNED) || (inOldType == ValueType.INT32_UNSIGNED) || (inOldType == ValueType.NUMBER) || (inOldType == ValueType.CURRENCY) || (inOldType == ValueType.INT64_SIGNED) || (inOldType == ValueType.INT64_UNSIGNED))
        && ((inNewType == ValueType.INT8_SIGNED) || (inNewType == ValueType.INT8_UNSIGNED) || (inNewType == ValueType.INT16_SIGNED) || (inNewType == ValueType.INT16_UNSIGNED) || (inNewType == ValueType.INT32_SIGNED) || (inNewType == ValueType.INT32_UNSIGNED) || (inNewType == ValueType.NUMBER) || (inNewType == ValueType.CURRENCY) || (inNewType == ValueType.INT64_SIGNED) || (inNewType == ValueType.INT64_UNSIGNED)))
    {
      return true;
    }

    return false;
  }

  /**
   * Joins are collected first and removed after the loop so the list is not changed while it is
   * being iterated; with a null new field every join touching the old field goes.
   */
  void relinkField(DatabaseField inOldField, DatabaseField inNewField)
    throws QueryException
  {
    List linksToRemove = new ArrayList();

    Iterator it = this.joins.iterator();
    while (it.hasNext())
    {
      ParagraphRenderer join = (ParagraphRenderer)it.next();
      DatabaseField fromField = join.getFromField();
      DatabaseField toField = join.getToField();
      String fromFieldName = fromField.getQualifiedName();
      String toFieldName = toField.getQualifiedName();
      String oldFieldName = inOldField.getQualifiedName();

      // Either end can match, and both ends are checked, so a join from a field to itself is
      // updated at both ends.
      if (oldFieldName.compareToIgnoreCase(fromFieldName) == 0)
      {
        if (inNewField == null)
        {
          linksToRemove.add(join);
        }
        else
        {
          join.setFromField(inNewField);
        }
      }

      if (oldFieldName.compareToIgnoreCase(toFieldName) != 0)
        continue;
      if (inNewField == null)
      {
        linksToRemove.add(join);
      }
      else
      {
        join.setToField(inNewField);
      }
    }

    it = linksToRemove.iterator();
    while (it.hasNext())
    {
      this.joins.remove(it.next());
    }
  }

  /**
   * Removes every join that uses the given table, collecting them first for the same reason as in
   * relinkField.
   */
  void removeLinksForTable(TableInfo table)
    throws QueryException
  {
    List linksToRemove = new ArrayList();

    Iterator it = this.joins.iterator();
    while (it.hasNext())
    {
      ParagraphRenderer join = (ParagraphRenderer)it.next();
      if (join.usesTable(table))
      {
        linksToRemove.add(join);
      }
    }

    it = linksToRemove.iterator();
    while (it.hasNext())
    {
      this.joins.remove(it.next());
    }
  }

  /**
   * Scans the report's database field definitions. Without a list it returns at the first field of
   * the table; with one it adds every match and returns whether the list is non-empty, so a list
   * passed in non-empty yields true.
   */
  public boolean hasFieldsOfTable(TableInfo table, boolean inBuildList, List outFieldList)
    throws QueryException
  {
    FieldDefinitionArchiver fieldMgr = this.reportDefinition.getFieldManager();
    CrystalAssert.check(fieldMgr != null);
    if (inBuildList)
    {
      CrystalAssert.check(outFieldList != null);
    }

    boolean hasFields = false;

    int cnt = fieldMgr.getDatabaseFieldCount();
    for (int i = 0; i < cnt; i++)
    {
      DatabaseField f = fieldMgr.getDatabaseField(i).getField();
      if (!table.containsField(f))
        continue;
      if (!inBuildList)
      {
        return true;
      }

      hasFields = true;
      outFieldList.add(f);
    }

    if (inBuildList)
    {
      return outFieldList.size() > 0;
    }

    return hasFields;
  }

  /**
   * Puts the new table in place of the old one under the old alias, moving fields and links over
   * to it, and optionally carries the rename into subreports.
   */
  void renameTable(TableInfo inOldTable, TableInfo inNewTable, boolean inPropagateChange, boolean inCopyTable)
    throws QueryException, DataInterfaceException
  {
    if ((inOldTable == null) || (inNewTable == null))
    {
      throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
    }

    String oldAlias = inOldTable.getAlias();
    String oldTableName = inOldTable.getTableName();

    if (inCopyTable)
    {
      try
      {
        inNewTable = (TableInfo)inNewTable.clone();
      }
      catch (CloneNotSupportedException e)
      {
        log.error(e);
        throw new QueryException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
      }

      if (inNewTable == null)
      {
        throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
      }
    }

    String newAlias = null;
    try
    {
      // When the new table rejects the old alias, the existing entry is renamed to a valid form of
      // it, or to that form with a numeric suffix if it is taken, and the new table takes the same
      // alias.
      inNewTable.setAlias(oldAlias);
    }
    catch (QueryException exc)
    {
      newAlias = AliasUtil.makeValidAlias(oldAlias);

      if ((newAlias == null) || (newAlias.length() == 0))
      {
        throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
      }
      try
      {
        renameAlias(oldAlias, newAlias);
      }
      catch (QueryException inE2)
      {
        newAlias = uniqueAlias(newAlias);

        if ((newAlias == null) || (newAlias.length() == 0))
        {
          throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
        }
        renameAlias(oldAlias, newAlias);
      }

      inNewTable.setAlias(newAlias);
      oldAlias = newAlias;
    }

    // Links and field definitions move to the new table before the old entry leaves the list,
    // because updateFieldLinks reads the old table's fields.
    updateFieldLinks(inOldTable, inNewTable, false);

    // The table now under the alias is taken out of the list and map, and its index is kept so
    // that the new table lands at the same position; -1, when it was not in the list, appends.
    TableInfo previous = findTableByAlias(oldAlias);
    int indexOfPrevious = -1;
    if (previous != null)
    {
      String key = oldAlias.toLowerCase().trim();
      indexOfPrevious = this.tables.indexOf(previous);
      if (indexOfPrevious >= 0)
      {
        this.tables.remove(indexOfPrevious);
      }

      this.tablesByAlias.remove(key);
    }

    addTableObject(inNewTable, false, true, indexOfPrevious);

    if (inPropagateChange)
    {
      propagateTableRename(inOldTable, inNewTable, inPropagateChange, inCopyTable);
    }
  }

  /**
   * The helper is updated first so its table lookup sees current structure; an empty new alias
   * falls back to the old table's name.
   */
  void applyAliasChange(String inOldAlias, String inNewAlias, ConnectionHelper inHelper)
    throws QueryException, ConnectionException, DataInterfaceException
  {
    inHelper.update(JoinType.DEFAULT, false);

    TableInfo oldTable = findTableByAlias(inOldAlias);

    String newAlias = inNewAlias;
    if ((newAlias == null) || (newAlias.length() == 0))
    {
      newAlias = oldTable.getTableName();
    }

    TableInfo newTable = inHelper.findTable(newAlias);
    if (newTable == null)
    {
      throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
    }

    renameTable(oldTable, newTable, false, false);
  }

  /**
   * An empty connector reuses the old table's connection; otherwise a new connection is made with
   * that connector and with the override DLL, or the old connection's DLL when the override is
   * null or empty.
   */
  void changeTableSource(String inOldAlias, String inNewTableName, String inOverrideConnector, String inOverrideDLL)
    throws QueryException, DataInterfaceException
  {
    TableInfo oldTable = findTableByAlias(inOldAlias);
    if (oldTable == null)
    {
      throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
    }

    DatabaseTable conn = null;
    if (inOverrideConnector.length() == 0)
    {
      conn = oldTable.getConnection();
    }
    else
    {
      conn = this.querySession.createConnection();
      conn.setConnector(inOverrideConnector);

      String dll = null;
      if (inOverrideDLL != null)
      {
        dll = inOverrideDLL;
      }
      if ((dll == null) || (dll.length() == 0))
      {
        dll = oldTable.getConnection().getDllName();
      }
      conn.setDllName(dll);
    }

    ConnectionHelper helper = new ConnectionHelper(this, conn);
    applyAliasChange(inOldAlias, inNewTableName, helper);
  }

  /**
   * An identical string is a no-op; a change of case only, such as "Orders" to "orders", passes
   * the clash check because both keys are equal, and the map entry is replaced.
   */
  void renameAlias(String inOldAlias, String inNewAlias)
    throws QueryException, DataInterfaceException
  {
    int n = inNewAlias.compareTo(inOldAlias);

    if (n == 0)
    {
      return;
    }

    TableInfo table = findTableByAlias(inOldAlias);
    if (table == null)
    {
      throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
    }

    String keyOld = inOldAlias.toLowerCase().trim();
    String keyNew = inNewAlias.toLowerCase().trim();
    n = keyNew.compareTo(keyOld);

    if ((n != 0) && (findTableByAlias(inNewAlias) != null))
    {
      throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
    }

    table.setAlias(inNewAlias);

    this.tablesByAlias.remove(keyOld);
    this.tablesByAlias.put(keyNew, table);

    this.reportDefinition.getFieldManager();
  }

  /**
   * Appends "_1", "_2" and so on until no table has the result as alias, ignoring case; for
   * "Orders" with "Orders_1" taken it returns "Orders_2".
   */
  String uniqueAlias(String inPrefix)
  {
    int counter = 1;
    String uniqueAlias = null;
    do
    {
      String str = Integer.toString(counter);
      counter++;

      uniqueAlias = inPrefix + "_" + str;
    } while (findTableByAlias(uniqueAlias) != null);

    return uniqueAlias;
  }

  /**
   * Refreshes the table, optionally clones it, gives it a numbered alias if its alias is taken,
   * inserts it at the index (-1 appends) and refreshes the report's fields.
   */
  void addTableObject(TableInfo inNewTable, boolean inCopyObject, boolean inForceUpdate, int afterReplaceIndex)
    throws QueryException, ConnectionException, DataInterfaceException
  {
    if (inNewTable == null)
    {
      throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
    }

    // The boolean result is not needed here; the call only brings the table's structure up to date
    // before it joins the report.
    updateTable(inNewTable, false);

    TableInfo table = inNewTable;
    if (inCopyObject)
    {
      try
      {
        table = (TableInfo)inNewTable.clone();
      }
      catch (CloneNotSupportedException e)
      {
        log.error(e);
        throw new QueryException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
      }

      if (table == null)
      {
        throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
      }
    }

    CrystalAssert.check(table != null);

    String testAlias = table.getAlias();
    TableInfo previous = findTableByAlias(testAlias);
    if (previous != null)
    {
      String uniqueAlias = uniqueAlias(testAlias);

      table.setAlias(uniqueAlias);
    }

    insertTableAt(table, afterReplaceIndex);

    refreshFields();
  }

  /**
   * Adds a copy of the table at the end of the list.
   */
  void addTableDefault(TableInfo inNewTable)
    throws QueryException, ConnectionException, DataInterfaceException
  {
    addTableObject(inNewTable, true, true, -1);
  }

  /**
   * Each subreport receives the old table's connection, name and alias, so that it renames only
   * its own tables that match all three.
   */
  void propagateTableRename(TableInfo inOldTable, TableInfo inNewTable, boolean inPropagateChange, boolean inCopyTable)
    throws QueryException, DataInterfaceException
  {
    if ((inOldTable == null) || (inNewTable == null))
    {
      throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
    }

    String oldAlias = inOldTable.getAlias();
    String oldTableName = inOldTable.getTableName();

    DatabaseTable conn = inOldTable.getConnection();

    int cnt = this.reportDefinition.getSubreportCount();
    for (int i = 0; i < cnt; i++)
    {
      ReportDefinition rd = (ReportDefinition)this.reportDefinition.getSubreport(i).getDefinition();

      rd.getDataInterface().propagateRename(conn, oldTableName, oldAlias, inNewTable, inPropagateChange, inCopyTable);
    }
  }

  /**
   * Does nothing when the report has no field manager, apart from the assertion.
   */
  void refreshFields()
  {
    FieldDefinitionArchiver fieldMgr = this.reportDefinition.getFieldManager();

    if (fieldMgr == null)
    {
      CrystalAssert.check(false, "fieldMgr == null");
      return;
    }

    fieldMgr.refresh(false);
  }

  /**
   * Only tables that match both the old table name and the old alias, ignoring case, on the same
   * connection are renamed. The list it walks is a copy of this.tables, so the renameTable calls
   * inside the loop do not change the list being iterated.
   */
  void propagateRename(DatabaseTable inConn, String inOldName, String inOldAlias, TableInfo inNewTable, boolean inPropagateChange, boolean inCopyTable)
    throws QueryException, DataInterfaceException
  {
    // A null connection or an empty old name is rejected before any table is examined.
    if ((inConn == null) || (inOldName.length() == 0))
    {
      throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
    }

    List tables = new ArrayList(getTables(false));

    Iterator it = tables.iterator();
    while (it.hasNext())
    {
      TableInfo table = (TableInfo)it.next();

      DatabaseTable tableConn = (DatabaseTable)table.getConnection();
      ConnectionInfo conn = (ConnectionInfo)tableConn;
      if (!conn.isSameConnection(inConn, false)) {
        continue;
      }

      String tableName = table.getTableName();
      CrystalAssert.check(tableName.length() > 0, "Failed Assert: currentTableName.length() > 0");

      String tableAlias = table.getAlias();
      CrystalAssert.check(tableAlias.length() > 0, "Failed Assert: currentAliasName.length() > 0");

      if ((tableName.compareToIgnoreCase(inOldName) != 0) || (tableAlias.compareToIgnoreCase(inOldAlias) != 0))
      {
        continue;
      }

      renameTable(table, inNewTable, inPropagateChange, inCopyTable);
    }
  }

  /**
   * Bit values for ChangeFlags.changeFlags; each is a distinct power of two, so several can be
   * combined with OR, as resyncTables does. As an inner class it needs a DataInterface instance to
   * be created.
   */
  public class ChangeFlags
  {
    public static final int TABLE_ADDED = 1;
    public static final int TABLE_REMOVED = 2;
    public static final int TABLE_MODIFIED = 4;
    public static final int TABLE_REORDERED = 8;
    public static final int FIELD_ADDED = 16;
    public static final int FIELD_REMOVED = 32;
    public static final int FIELD_CHANGED = 64;
    public static final int FIELD_REORDERED = 128;
    public static final int LINK_CHANGED = 256;
    public static final int LINK_ADDED = 512;
    public static final int LINK_REMOVED = 1024;
    public static final int ALIAS_CHANGED = 2048;
    public static final int SOURCE_CHANGED = 4096;
    public static final int TYPE_CHANGED = 8192;
    public static final int LENGTH_CHANGED = 16384;
    public static final int VALUE_CHANGED = 32768;
    public static final int KEY_CHANGED = 65536;
    public static final int NAME_CHANGED = 131072;
    public static final int SAVE_CHANGED = 262144;
    public static final int OPTION_CHANGED = 524288;
    public static final int OPTION2_CHANGED = 1048576;
    public static final int CONNECTION_CHANGED = 2097152;
    public static final int DEFAULT_CHANGED = 4194304;
    /**
     * Accumulated with OR by resyncTables; 0 means no change was reported.
     */
    public int changeFlags = 0;

    /**
     * Holds updateAllTables' result, true when any table's structure changed during resync.
     */
    public boolean tablesChanged = false;

    public ChangeFlags() {  }
  }
}
