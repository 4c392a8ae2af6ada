/*
 * A node in a tree of query blocks. Each node holds its tables, a connection, a QueryInfo with
 * fields, sorts, groups, parameters, range and join, and the link node that ties it to its parent.
 * addChild builds the tree and sets the parent reference, which addField climbs when a field
 * belongs to an ancestor's table. Most work runs as recursive walks from the root over the same
 * tree: parameter defaults, link fields, query options, range fields, SQL text and finally
 * rowsets. createRowset joins each child's rowset to its parent's through the child's link node.
 * The tables and connection must be set before determineQueryType, canUseRangeLimit and SQL or
 * rowset creation can give meaningful results.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.queryengine.collections.ITables;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class QueryBlock extends QEBase
  {
  protected                                   List           tables;
  protected                                   Connection     connection;
  /**
   * Chosen by setChildLookupOrder and handed to a hierarchical rowset in createRowset.
   */
  protected                                   ChildLookupOrder childLookupOrder;
  /**
   * Starts true and is cleared only by setMatchRequired with join-type value 1; createRowset
   * passes it to setLinked.
   */
  protected                                   boolean        matchRequired;
  protected                                   QueryInfo      queryInfo;
  protected                                   List           children;
  /**
   * This block's link to its parent. The parent reads it in collectLinkFields and in createRowset.
   */
  protected                                   ILinkNode      linkNode;
  /**
   * Join clause strings from addExternalJoin, which decorateSql emits after the SQL text.
   */
  protected                                   List           externalJoins;
  protected                                   QueryBlock     parent;

  /*===================================*/
  /*  Construction & Initialization    */
  /*===================================*/

  public QueryBlock (Session serverSession)
    {
    super (serverSession);
    tables                  = new ArrayList();
    connection              = null;
    childLookupOrder        = ChildLookupOrder.DEFAULT;
    matchRequired           = true;
    queryInfo               = null;
    children                = new ArrayList();
    linkNode                = null;
    externalJoins           = new ArrayList();
    parent                  = null;
    queryInfo               = new QueryInfo(serverSession);
    }

  Connection getConnection()
    {
    return connection;
    }

  void setConnection (Connection c)
    {
    connection = c;
    }

  List getTables ()
    {
    return tables;
    }

  boolean containsChild (QueryBlock block)
    {
    return children.contains(block);
    }

  /**
   * Depth-first search that checks each level's direct children before recursing; the block itself
   * does not count as its own descendant.
   */
  boolean containsDescendant (QueryBlock block)
    {
    if (children.contains(block) == true)
      {
      return( true );
      }
    for (Iterator i = children.iterator() ; i.hasNext() ; )
      {
      QueryBlock child = (QueryBlock) i.next();
      if (child.containsDescendant(block) == true)
        {
        return( true );
        }
      }
    return( false );
    }

  /**
   * Only direct children are checked for duplicates. Setting the parent lets addField on the child
   * pass unowned fields up to this block.
   */
  void addChild (QueryBlock block)
    {
    CrystalAssert.ASSERT(containsChild(block) == false);
    children.add(block);
    block.setParent(this);
    }

  List getChildren ()
    {
    return children;
    }

  void setLinkNode (ILinkNode node)
    {
    linkNode = node;
    }

  ILinkNode getLinkNode ()
    {
    return linkNode;
    }

  /**
   * Join-type values 64 and 128 select their matching lookup orders, and any other value falls
   * back to DEFAULT.
   */
  void setChildLookupOrder (JoinType joinType)
    {
    switch (joinType.getValue())
      {
      case 64:
        childLookupOrder = ChildLookupOrder.LOOKUP_64;
        break;
      case 128:
        childLookupOrder = ChildLookupOrder.LOOKUP_128;
        break;
      default:
        childLookupOrder = ChildLookupOrder.DEFAULT;
        break;
      }
    }

  /**
   * Only a join-type value of 1 clears the flag. Every other value, including the JoinType.inner
   * passed by updateOuterJoinFlags, sets it true.
   */
  void setMatchRequired (JoinType joinType)
    {
    switch (joinType.getValue())
      {
      case 1:
        matchRequired = false;
        break;
      default:
        matchRequired = true;
        break;
      }
    }

  /**
   * Duplicates are dropped by equals while insertion order is kept; single-table logic elsewhere
   * reads the entry at index 0.
   */
  void addTable (ITable table)
    {
    if (tables.contains(table) == false)
      {
      tables.add(table);
      }
    }

  /**
   * Only parameters whose direction code is 1 get a value, seeded with the parameter's default.
   * Each block's values go into its own queryInfo, and then the children are visited in list
   * order.
   */
  protected void collectParameterValues ()
    throws QueryEngineException
    {
    CrystalAssert.ASSERT(queryInfo != null);

    //  Extract the collection the parameter values go into
    ICollectionBase summaryFields = queryInfo.getParameterValues();
    //  Walk through the queryblock's tables
    for (Iterator i1 = tables.iterator() ; i1.hasNext() ; )
      {
      //  For each table in the queryblock...
      ITable table = (ITable) i1.next();
      //  Extract the parameter collection for the current block's table
      ICollectionBase parameters = table.getParameters();
      //  Walk through the table's parameters..
      for (Iterator i2 = parameters.iterator() ; i2.hasNext() ; )
        {
        //  For each parameter in the table's collection...
        IParameter parameter = (IParameter) i2.next();
        //  Is the current parameter an input?
        if (parameter.getDirection().getCode() == 1)
          {
          //  Retrieve a new parameter value object from the server session
          IParameterValue parameterValue = session.getParameterValue();
          //  Associate the value with the given parameter
          parameterValue.setParameter(parameter);
          //  Assign the default value to the parameter value
          CrystalValue defaultValue = parameter.getDefaultValue();
          parameterValue.setValue(defaultValue);
          //  Add the parameter value to the query block's collection
          summaryFields.add(parameterValue);
          }
        }
      }
    //  Walk through the children of the query block...
    for (Iterator i = children.iterator() ; i.hasNext() ; )
      {
      //  For each child...
      QueryBlock child = (QueryBlock) i.next();
      //  Recurse...
      child.collectParameterValues();
      }
    }

  /**
   * Pre-order search that returns the first block in the subtree whose table list contains the
   * table, or null if none does.
   */
  public QueryBlock findBlockForTable (ITable table)
    {
    if (tables.contains(table) == true)
      {
      return( this );
      }
    for (Iterator i = children.iterator() ; i.hasNext() ; )
      {
      QueryBlock block    = (QueryBlock) i.next();
      QueryBlock foundOne = block.findBlockForTable(table);
      if (foundOne != null)
        {
        return( foundOne );
        }
      }
    return( null );
    }

  public void updateOuterJoinFlags ()
    {
    CrystalAssert.ASSERT(queryInfo != null);

    //  Update the children first, then reconcile with this block's flag
    for (Iterator i = children.iterator() ; i.hasNext() ; )
      {
      QueryBlock child = (QueryBlock) i.next();
      child.updateOuterJoinFlags();
      if ((child.isMatchRequired() == false) &&
          (this.isMatchRequired()  == true))
        {
        setMatchRequired(JoinType.inner);
        }
      }
    }

  public boolean isMatchRequired ()
    {
    return matchRequired;
    }

  /**
   * Fields from each child's link (its left fields) and from this block's own link (its right
   * fields) are offered to this block through addField. Fields owned by an ancestor's table are
   * passed up from there. Children are processed after this block.
   */
  public void collectLinkFields ()
    throws QueryEngineException
    {
    CrystalAssert.ASSERT(queryInfo != null);

    List fields = new ArrayList();

    for (Iterator i = children.iterator() ; i.hasNext() ; )
      {
      QueryBlock block     = (QueryBlock) i.next();
      ILinkNode  parentNode = block.getLinkNode();
      if (parentNode == null)
        {
        continue;
        }
      LinkNode.collectLeftFields(parentNode, fields);
      }

    if (linkNode != null)
      {
      LinkNode.collectRightFields(linkNode, fields);
      }

    for (Iterator i = fields.iterator() ; i.hasNext() ; )
      {
      IField field = (IField) i.next();
      this.addField(field);
      }
    for (Iterator i = children.iterator() ; i.hasNext() ; )
      {
      QueryBlock block = (QueryBlock) i.next();
      block.collectLinkFields();
      }
    }

  /**
   * Returns true if the field is already present, belongs to one of this block's tables (compared
   * by identity) or has no known owner table. In those cases it is added here. Otherwise the
   * request climbs the parent chain, and false comes back only from the root. Example: a field of
   * a table held by the grandparent is passed from this block to its parent and on to the
   * grandparent, which adds it and returns true.
   */
  public boolean addField (IField field)
    throws QueryEngineException
    {
    //
    //  The field is added to this block's 'query info' if one of the
    //  block's tables owns it; otherwise the parent block is asked.
    //

    //  Query Info
    ICollectionBase tableFields = queryInfo.getFields();

    //  If the field is already in the collection.  Return success
    if (tableFields.contains(field) == true)
      {
      return true;
      }

    //  Determine the field's owner
    ITable fieldsTable = null;
    if (field instanceof IDatabaseField)
      {
      IDatabaseField databaseField = (IDatabaseField) field;
      fieldsTable = databaseField.getTable();
      }
    else if (field instanceof IExpressionField)
      {
      IExpressionField expressionField = (IExpressionField) field;
      ITables tables = expressionField.getTables();
      if (tables.size() > 0)
        {
        //  Arbitrarily pick the first
        ITable table = (ITable) tables.get(0);
        fieldsTable = table;
        }
      }

    //  If the field's owner is known..
    if (fieldsTable != null)
      {
      boolean found = false;
      //  Check to see if any of this query block's tables relate
      //  to this field
      for (Iterator i = tables.iterator() ; i.hasNext() ; )
        {
        ITable table = (ITable) i.next();
        if (fieldsTable == table)
          {
          found = true;
          break;
          }
        }
      if (found == false)
        {
        if (parent != null)
          {
          return parent.addField(field);
          }
        return( false );
        }
      }
    tableFields.add(field);
    return( true );
    }

  /**
   * Each call appends a new sort entry, so sorting on the same field twice adds two entries.
   */
  public void addSortField (IField field, boolean descending)
    throws QueryEngineException
    {
    //  QueryInfo - sort fields...
    ISortField sortField = new SortField(session);
    sortField.setField(field);
    sortField.setDescending(descending);
    queryInfo.getSortFields().add(sortField);
    }

  public void addProjectionField (IField field)
    throws QueryEngineException
    {
    //  QueryInfo..
    queryInfo.getGroupFields().add(field);
    }

  public void addSummaryField (IField field)
    throws QueryEngineException
    {
    queryInfo.getSummaryFields().add(field);
    }

  /**
   * An existing value is matched through parameter.equals. The first match is updated in place and
   * the method returns; otherwise a new value from the session is appended. Null entries are
   * asserted and skipped.
   */
  public void setParameterValue (IParameter parameter, CrystalValue value)
    throws QueryEngineException
    {
    //  Is the value object already in the collection?
    ICollectionBase parameters = queryInfo.getParameterValues();
    for (Iterator i = parameters.iterator() ; i.hasNext() ; )
      {
      IParameterValue parameterValue = (IParameterValue) i.next();
      if (parameterValue == null)
        {
        CrystalAssert.ASSERT(false);
        continue;
        }
      IParameter parmObject = parameterValue.getParameter();
      if (parameter == null)
        {
        CrystalAssert.ASSERT(false);
        continue;
        }
      if (parameter.equals(parmObject) == true)
        {
        parameterValue.setValue(value);
        return;
        }
      }

    //  It is not in the collection, so create a new one
    IParameterValue parameterValue = session.getParameterValue();
    parameterValue.setParameter(parameter);
    parameterValue.setValue(value);
    parameters.add(parameterValue);
    }

  public void setRangeInfo (IRangeInfoNode node)
    throws QueryEngineException
    {
    queryInfo.setRangeNode(node);
    }

  public IRangeInfoNode getRangeInfoNode()
    throws QueryEngineException
    {
      return queryInfo.getRangeNode();
    }

  public void setRangeInfoSource (IRangeInfoNode node)
    throws QueryEngineException
    {
    queryInfo.setGroupRangeNode(node);
    }

  public void setJoinNode (IJoinNode joinNode)
    throws QueryEngineException
    {
    queryInfo.setJoinNode(joinNode);
    }

  public IJoinNode getJoinNode()
    throws QueryEngineException
    {
    return queryInfo.getJoinNode();
    }

  /**
   * True only when the block has exactly one table and that table is a rowset table; appendSql and
   * createRowset then bypass connection-built SQL.
   */
  public boolean isSingleTableQuery()
    {
    if (tables.size() != 1)
      {
      return( false );
      }
    //  This is the case where the entire block is answered
    //  by a single rowset table.
    ITable table = (ITable) tables.get(0);
    if (table.getTableType() == TableType.ROWSET_TABLE)
      {
      return( true );
      }
    return( false );
    }

  /**
   * Parameter values are passed as null only if queryInfo is null.
   */
  public IRowset fetchRowset()
    throws QueryEngineException
    {
    CrystalAssert.ASSERT(isSingleTableQuery());

    ITable table = (ITable) tables.get(0);

    ICollectionBase parameterValues = null;
    if (queryInfo != null)
      {
      parameterValues = queryInfo.getParameterValues();
      }
    IRowset rowset   = table.openRowset(parameterValues);

    return( rowset );
    }

  /**
   * A null argument leaves this block unchanged, but the walk still visits every child, and each
   * child skips its own copy as well.
   */
  public void applyQueryOptions (QueryOptions queryOptions)
    throws QueryEngineException
    {
    if (queryOptions != null)
      {
      //  The 'optimize' and 'lock rows' flags already held by this
      //  block take precedence over the client's settings..
      boolean savedOptimize = queryInfo.getQueryOptions().optimizeQuery;
      boolean savedLockRows = queryInfo.getQueryOptions().lockRows;

      //  Copy the clients options
      queryInfo.getQueryOptions().copyFrom(queryOptions);

      //  Restore the saved flags
      queryInfo.getQueryOptions().optimizeQuery = savedOptimize;
      queryInfo.getQueryOptions().lockRows      = savedLockRows;
      }
    for (Iterator i = children.iterator() ; i.hasNext() ; )
      {
      QueryBlock child = (QueryBlock) i.next();
      child.applyQueryOptions(queryOptions);
      }
    }

  public QueryOptions getQueryOptions()
    throws QueryEngineException
    {
    return queryInfo.getQueryOptions();
    }

  /**
   * A missing range node returns true before any connection feature is checked. Otherwise the
   * connection must support pushing down selection, the block must be a simple table query, and an
   * OR in the range requires OR pushdown. Any QueryEngineException raised along the way turns into
   * false.
   */
  protected boolean canUseRangeLimit()
    {
    try
      {
      if (queryInfo == null || connection == null)
        {
        CrystalAssert.ASSERT(false);
        return false;
        }

      IRangeInfoNode rangeInfoNode = queryInfo.getRangeNode();
      if (rangeInfoNode == null)
        {
        return true;
        }
      if (connection.supportsFeature(DatabaseInfoType.canPushDownSelection) == false)
        {
        return false;
        }

      if (!isSimpleTableQuery())
        {
        return false;
        }

      RangeInfoFeatures rif = RangeInfoNode.getFeatures(rangeInfoNode);
      if (rif.hasOrNode && connection.supportsFeature(DatabaseInfoType.canPushDownOrSelections) == false)
        {
        return false;
        }

      if (rif.hasInOperator && connection.supportsFeature(DatabaseInfoType.canPushDownSelectIsNull) == false)
        {
        return false;
        }
      return true;
      }
    catch (QueryEngineException e)
      {
      CrystalAssert.ASSERT(false);
      return false;
      }
    }

  /**
   * The assert expects queryInfo to have no fields yet, so this must run before collectLinkFields
   * or addField fill it. applyQueryOptions restores optimizeQuery after copying client options, so
   * the value set here survives a later applyQueryOptions call.
   */
  public void prepareRangeFields()
    throws QueryEngineException
    {
      //
      //  Determine if this query block qualifies as something we can safely push the range limit down to
      //
      boolean optimizeQ = !canUseRangeLimit();
      queryInfo.getQueryOptions().optimizeQuery = optimizeQ;
      if (optimizeQ)
      {
        CrystalAssert.ASSERT(queryInfo.hasFields() == false);

        //  The range is applied locally, so the fields it refers to
        //  have to be fetched with the query.
        IRangeInfoNode rangeInfoNode = queryInfo.getRangeNode();
        CrystalAssert.ASSERT(rangeInfoNode != null);
        List rangeInfoFields = new ArrayList();
        RangeInfoNode.collectFields(rangeInfoNode, rangeInfoFields, false);

        ICollectionBase tableFields = queryInfo.getFields();
        for (Iterator i = rangeInfoFields.iterator(); i.hasNext();)
        {
          IField field = (IField) i.next();
          if (tableFields.contains(field) == true)
          {
            //  Already present
            continue;
          }
          tableFields.add(field);
        }
      }

      //
      //  Walk down the tree..
      //
      for (Iterator i = children.iterator(); i.hasNext();)
      {
        QueryBlock child = (QueryBlock) i.next();
        child.prepareRangeFields();
      }
    }

  /**
   * Several tables count as simple. A single table counts only if it is updatable and its type
   * code is 1, 2, 3, 4 or 6. An empty block asserts and returns false. Example: one non-updatable
   * table of code 1 gives false.
   */
  protected boolean isSimpleTableQuery()
    {
    if (tables.size() == 0)
      {
      CrystalAssert.ASSERT(false);
      return( false );
      }
    else if (tables.size() > 1)
      {
      return( true );
      }

    ITable table = (ITable) tables.get(0);
    if (table.isUpdatable() == false)
      {
      return( false );
      }
    switch (table.getTableType().getCode())
      {
      case 1:
      case 2:
      case 3:
      case 4:
      case 6:
        return( true );
      case 5:
      case 7:
        return( false );
      default:
        CrystalAssert.ASSERT(false);
        return( false );
      }
    }

  /**
   * Only a leaf block qualifies, and only when its connection supports grouping pushdown, the
   * range limit can be used and the block is a simple table query.
   */
  public boolean supportsNativeRange()
    {
    if (connection == null)
      {
      CrystalAssert.ASSERT(false);
      return( false );
      }
    else if (children.size() != 0)
      {
      return( false );
      }
    else if ( connection.supportsFeature(DatabaseInfoType.canPushDownGrouping) == false )
      {
      return false;
      }
    return canUseRangeLimit() && isSimpleTableQuery();
    }

  /**
   * Example: a single updatable table of code 2 makes isSimpleTableQuery true, so the type is
   * CONSTRUCTED_COMMAND; the same table when not updatable gives OPEN_TABLE. An empty block stores
   * UNKNOWN. isSimpleTableQuery is evaluated before the size checks, so it also asserts in that
   * case.
   */
  public void determineQueryType()
    {
    //
    //  Map the table settings of this block to a query type
    //
    QueryType queryType = QueryType.UNKNOWN;
    boolean isJDBC      = isSimpleTableQuery();

    if (tables.size() == 0)
      {
      //  Something is wrong
      CrystalAssert.ASSERT(false);
      }
    else if (tables.size() == 1)
      {
      ITable table = (ITable) tables.get(0);
      switch (table.getTableType().getCode())
        {
        case 1:
        case 2:
        case 3:
        case 4:
        case 6:
          queryType = (isJDBC == true)    ? QueryType.CONSTRUCTED_COMMAND
                                          : QueryType.OPEN_TABLE;
          break;
        case 5:
          queryType = QueryType.STORED_PROCEDURE;
          break;
        case 7:
          //  A table with command text is a custom command,
          //  otherwise it is attached to a rowset.
          String name = table.getAlias();
          queryType   = (name == null) || (name.length() == 0)
                      ? QueryType.ATTACH_TO_ROWSET
                      : QueryType.CUSTOM_COMMAND;
          break;
        default:
          CrystalAssert.ASSERT(false);
          break;
        }
      }
    else
      {
      //  Multi table queries are sent as one constructed command
      CrystalAssert.ASSERT(isJDBC);
      queryType = QueryType.CONSTRUCTED_COMMAND;
      }

    if (queryInfo != null)
      {
      queryInfo.setType(queryType);
      }
    }

  /**
   * Reports UNKNOWN when the block has no queryInfo.
   */
  public QueryType getQueryType ()
    {
    return ((queryInfo == null) ? QueryType.UNKNOWN
                                : queryInfo.getType()   );
    }

  /**
   * Returns an empty string for a null connection or null SQL. CR and LF characters are stripped
   * from both ends one at a time, and text that ends up empty comes back without header or joins.
   * The server-name header is added for blocks with children or nested calls. Example: "\nSELECT
   * x\r\n" on a block with one child and external joins ["a=b", "c=d"] becomes server name + "\n"
   * + "SELECT x\n" + " EXTERNAL JOIN a=b AND c=d\n".
   */
  private String decorateSql (String sql, boolean nested)
    throws QueryEngineException
    {
    if (connection == null || sql == null)
      {
      return( "" );
      }

    //  Header line written ahead of nested queries
    String sessionId = connection.getServerName();

    //  Build the external join clause
    String externalJoinSql = "";
    int externalJoinSize   = externalJoins.size();
    if (externalJoinSize > 0)
      {
      boolean first    = true;
      externalJoinSql += " EXTERNAL JOIN ";
      for (Iterator i = externalJoins.iterator() ; i.hasNext() ; )
        {
        if (first == false)
          {
          externalJoinSql += " AND ";
          }
        String subItem = (String) i.next();
        externalJoinSql += subItem;
        first            = false;
        }
      }

    //  Remove the leading and trailing CR LF characters from the query string
    while ((sql.startsWith("\r") == true) || (sql.startsWith("\n") == true))
      {
      sql = sql.substring(1);
      }
    while ((sql.endsWith("\r") == true) || (sql.endsWith("\n") == true))
      {
      sql = sql.substring(0, sql.length() - 1);
      }
    if (sql.length() == 0)
      {
      return( sql );
      }

    //  Cat the newly formatted string into the query..
    String s = "";
    if ((children.size() > 0) || (nested == true))
      {
      s += sessionId;
      s += "\n";
      }
    s += sql;
    s += "\n";
    if (externalJoinSql.length() > 0)
      {
      s += externalJoinSql;
      s += "\n";
      }
    return( s );
    }

  /**
   * Adds one string per block to the list in pre-order. saveOriginal comes from the caller only
   * for this block; every child is called with true, so decorated child text gets the server-name
   * header. A single rowset table contributes its alias as command text. A NotImplementedException
   * from buildSql yields an empty string.
   */
  void appendSql (boolean optimize, List list, boolean saveTrail, boolean saveOriginal)
    throws QueryEngineException
    {
    //  Determine the type of query..
    if (isSingleTableQuery() == true)
      {
      CrystalAssert.ASSERT(tables.size() == 1);
      ITable table = (ITable) tables.get(0);
      CrystalAssert.ASSERT(table != null);
      //  Writes custom query
      String commandSql = table.getAlias();
      if (commandSql == null)
        {
        commandSql = "";
        }
      if (saveTrail == true)
        {
        String newsql = decorateSql(commandSql, saveOriginal);
        list.add(newsql);
        }
        else
        {
        list.add(commandSql);
        }
      }
    else
      {
      //  Writes construct sql using table format.
      String commandSql = null;

      if ((connection == null) || (queryInfo == null))
        {
        throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }

      try
        {
        commandSql  = connection.buildSql(queryInfo, optimize);
        }
      catch (NotImplementedException nie)
        {
        commandSql = null;
        }
      if (commandSql == null)
        {
        commandSql = "";
        }
      if (saveTrail == true)
        {
        String newsql = decorateSql(commandSql, saveOriginal);
        list.add(newsql);
        }
      else
        {
        list.add(commandSql);
        }
      }
    //  Walk down the tree..
    for (Iterator i = children.iterator() ; i.hasNext() ; )
      {
      QueryBlock childBlock = (QueryBlock) i.next();
      childBlock.appendSql(optimize, list, saveTrail, true);
      }
    }

  /**
   * Entry point for the root, which is treated as not nested.
   */
  void appendSql (boolean optimize, List list, boolean saveTrail)
    throws QueryEngineException
    {
    this.appendSql(optimize, list, saveTrail, false);
    }

  /**
   * A single rowset table opens its rowset directly, and any other block builds a Rowset from
   * connection and queryInfo. The lookup order and linked flag are applied only when the result is
   * hierarchical. Children are created in list order and linked through their own link nodes. A
   * non-hierarchical rowset with children throws after the first child's rowset has been created.
   */
  IRowset createRowset()
    throws QueryEngineException
    {
    IRowset rowset = null;
    //  A single table query gets its rowset directly from the table
    if (isSingleTableQuery() == true)
      {
      rowset = fetchRowset();
      }
      else
      {
      if ((connection == null) || (queryInfo == null))
        {
        throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
        }
      rowset = new Rowset(session, connection, queryInfo);
      }
    if (rowset instanceof IRowsetHierarchy)
      {
      IRowsetHierarchy hierarchicalrowset = (IRowsetHierarchy) rowset;
      hierarchicalrowset.setLookupOrder(childLookupOrder);
      hierarchicalrowset.setLinked(matchRequired);
      }
    for (Iterator i = children.iterator() ; i.hasNext() ; )
      {
      QueryBlock currentChild = (QueryBlock) i.next();
      //  Recurse..
      //  Step one == create the child's rowset..
      IRowset childRowset = currentChild.createRowset();
      CrystalAssert.ASSERT(childRowset != null);
      //  Step two == attach the new rowset onto this one.
      ILinkNode linkNode = currentChild.getLinkNode();
      if (rowset instanceof IRowsetHierarchy)
        {
        IRowsetHierarchy hierarchicalrowset = (IRowsetHierarchy) rowset;
        hierarchicalrowset.link(childRowset, linkNode);
        }
        else
        {
        throw new RowsetException(QueryEngineResources.getFactory(), "ChildRowsetsNotSupported");
        }
      }
    return rowset;
    }

  /*==================================================*/
  /*                                                  */
  /*==================================================*/
  void addExternalJoin (String s)
    {
    externalJoins.add(s);
    }

  List getExternalJoins ()
    {
    return externalJoins;
    }

  /**
   * Called by addChild; addField follows this reference upward.
   */
  void setParent (QueryBlock parent)
    {
    this.parent = parent;
    }
  }
