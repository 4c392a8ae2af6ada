package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.collections.ParameterValues;
import com.jalrolor.reports.queryengine.collections.RowsetColumns;
import com.jalrolor.reports.queryengine.driver.IDatabaseDriver;
import com.jalrolor.reports.queryengine.driver.StillExecutingException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class Rowset extends RowsetBase {
  private static final Logger log =
    Logger.getLogger("com.jalrolor.reports.queryengine");

  protected Connection connection = null;
  protected IDatabaseDriver driver = null;
  protected Object rowsetHandle = null;
  protected QueryInfo queryInfo = null;
  protected boolean useDriverCursor = false;
  protected String alias = "";

  protected IRangeInfoNode startRangeInfo = null;
  protected RowsetColumns columns = new RowsetColumns();
  protected boolean columnsBound = false;
  protected ParameterValues parameters = new ParameterValues();
  protected OpenState openState = OpenState.CLOSED;
  protected String tableName = null;
  protected Table table = null;
  protected boolean fetchAhead = false;
  /** Set by applyRangeInfo when a lookup value is null; cleared when the query runs again. */
  protected boolean lookupNull = false;

  public Rowset(Session session, Connection connection, QueryInfo queryInfo) throws QueryEngineException
	{
		super(session);
		
		this.connection = connection;

		if (connection != null)
		{
			driver = connection.getDriver();
		}
		
		if (driver == null)
		{
			throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
		}
	
		if (queryInfo == null)
		{
			CrystalAssert.assertTrue(false);
			throw new IllegalArgumentException();
		}

		try
		{
			// The rowset works on its own copy of the query info; range updates go to that copy.
			this.queryInfo = (QueryInfo)queryInfo.clone();
		}	
		catch (CloneNotSupportedException cne)
		{
			throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
		}
			
		// we've got the range stored in our node, queryinfo should not keep any primary node range.
		startRangeInfo = this.queryInfo.getRangeNode();
		this.queryInfo.setRangeNode(null);
			
		initColumns();
			
		// Types 2 and 7 read rows through the rowset's own re-execution; 3 to 6 try driver cursor
		// positioning first. An unlisted type asserts and falls back to no driver cursor.
		switch (queryInfo.getType().getCode())
		{
			case 2:
			case 7:
				useDriverCursor = false;
				break;

			case 3:
			case 4:
			case 5:
			case 6:
				useDriverCursor = true;
				break;
				
			// should never get here(if every query type is added to this switch statement).
			default:
				CrystalAssert.assertTrue(false);
				useDriverCursor = false;
				break;
		}
			
		// set case sensitivity
		ignoreCase = !queryInfo.getQueryOptions().caseSensitive;

		if (connection != null)
		    fetchAhead = connection.supportsFeature(DatabaseInfoType.fetchValuesSequentially);
	}

  /**
   * Attaches to a rowset already opened by the driver.
   *
   * @param session Session
   * @param connection Connection
   * @param fCaseSensitive 
   * @param rowsetHandle object passed to the driver to attach to
   * @throws QueryEngineException 
   */
  public Rowset(Session session, Connection connection, boolean fCaseSensitive,
                Object rowsetHandle) throws QueryEngineException {
    super(session);
    this.connection = connection;
    ignoreCase = !fCaseSensitive;

    if (connection != null) {
      driver = connection.getDriver();
    }
    if (driver == null) {
      throw new QueryEngineException(QueryEngineResources.
                               getFactory(), "NoDatabaseDriverSpecified");
    } try {
      IDatabaseDriver.AttachToRowsetResults rowsetInfo = 
      driver.attachToRowset(rowsetHandle);
      // The driver must hand back a handle; this rowset never executes a query of its own.
      CrystalAssert.assertTrue(rowsetInfo != null && 
                               rowsetInfo.rowset != null);
      this.rowsetHandle = rowsetInfo.rowset;

    } catch (NotImplementedException nie) {
      throw new RowsetException(QueryEngineResources.
                                getFactory(), "AttachToRowsetNotSupported");
    }

    loadColumns( connection.getDriverLogonData());


    if (connection != null) {
      fetchAhead = connection.supportsFeature(DatabaseInfoType.fetchValuesSequentially);
    }

    // Pre-opened rowsets always use a driver cursor.
    useDriverCursor = true;
    // The handle is already open, so no query runs before rows are fetched.
    openState = OpenState.OPEN;
  }

  @Override
  boolean canMovePrevious() {
    return true;
  }

  @Override
  public boolean isScrollable() {
    return true;
  }

  // Suspends the cursor; reopenCursor resumes it.
  @Override
  void doClose() throws QueryEngineException {
    // executeQuery leaves position at 0 right after opening, so a fresh cursor needs no
    // repositioning.
    if (position == 0) {
      return;
    }
    positionCursor(true);
    if (!columnsBound) {
      if (isConnectionOpen()) {
        bindColumns();
      }
    }
  }

  // Resumes a suspended cursor, using the driver cursor if it can
  // deliver the same row again.
  @Override
  void doMoveAfterLast() throws QueryEngineException {
    // Same value applyRangeInfo stores in position when a lookup value is null; such a rowset
    // matches no rows, so there is no cursor to resume.
    if (position == 2147483638) {
      return;
    }
    positionCursor(false);
    if (!columnsBound) {
      bindColumns();
    }
  }

  @Override
  boolean fetchNext(boolean forward) throws QueryEngineException {
    // Set by applyRangeInfo when a lookup value is null; such a lookup matches no rows.
    if (lookupNull) {
      return false;
    }
    CrystalAssert.assertTrue(position != Integer.MAX_VALUE);

    if (forward) {
      if (isDeleted()) {
        return false;
      }
    } else {
      if (isReadOnly()) {
        return false;
      }
    }

    boolean matched = false;
    while (!matched) {
      // Clears cached column values each pass so a rejected row's values are never seen with the
      // next row.
      prepareMove();
      if (!driver.moveRowset(rowsetHandle, forward)) {
        return false; // no more row
      }

      // Values are loaded before the range is tested.
      if (shouldFetchAhead()) {
        prefetchColumns();
      }

      // Check selection range to see whether this row matches or not.
      // If it does not match then go again.
      if (startRangeInfo!= null && isRangeLimited()) {
        matched = matchesRangeInfo(startRangeInfo);
      }
      else {
        matched = true;
      }
    } /* while */
    return true;
  }

  void positionCursor(boolean previous) throws QueryEngineException {
    prepareMove();
    // If position is set where we need the same row the driver could deliver
    // then use the driver cursor positioning API to reposition the cursor.
    // Otherwise use our own rowsets.
    if (useDriverCursor) {
      if (rowsetHandle != null) {
        applyRangeInfo();
        if (driver.rewind(rowsetHandle, previous)) {
          return; // positioned at right point
        }
        // unsupported position, revert to using our rowsets.
        useDriverCursor = false;
      }
    }

    // Only a move to the first row can fall back to re-running the query; any other position the
    // driver rejects is an error.
    if (!previous) {
      CrystalAssert.assertTrue(false);
      throw new RowsetException(QueryEngineResources.
                                getFactory(), "UnableToSetRowsetPosition");
    }
    
    // open first row/goto first row
    if (rowsetHandle != null) {
      // Re-running the query needs a new handle, so the old one is closed while the columns are
      // kept for rebinding.
      closeCursor(false);
    }
    executeQuery();
    CrystalAssert.assertTrue(rowsetHandle != null);
  }

  @Override
  protected void doOpen() throws QueryEngineException {
    // Releases the handle and the columns described from it.
    closeCursor(true);
  }

  protected void closeCursor(boolean releaseRowsetHandle)
    throws QueryEngineException
  {
    if (rowsetHandle == null) {
      return;
    }
    // Column tags come from binding against this handle, so they are dropped before the handle
    // closes.
    if (columnsBound) {
      unbindColumns();
    }

    // Each bulk rebuild of columns is bracketed by setUnderCompare(false) and
    // setUnderCompare(true), as here.
    if (releaseRowsetHandle) {
      // Release columnset as well since it matches rowsetHandle.
      linkNode = null;
      columns.setReadOnly(false);
      columns.clear();
      columns.setReadOnly(true);
    }

    if (driver != null) {
      driver.closeRowset(rowsetHandle);
    }
        
    connection.removeCachedRowset( tableName, this );
    rowsetHandle = null;
    openState = OpenState.CLOSED;
  }

  // Nothing to initialize.
  public void initialize() throws QueryEngineException {
  }

  /**
   * Finishes opening the rowset if its query was still executing.
   * @return OpenState
   * @throws QueryEngineException 
   */
  public OpenState getOpenState() throws QueryEngineException {
    if (openState == OpenState.OPENING) {
      try {
        ensureOpen();
      }
      catch (QueryEngineException qe) {
        // A failed finish leaves the rowset CLOSED, so later calls rethrow nothing and report
        // CLOSED. If the query is still running, executeQuery keeps the state at EXECUTING and it
        // is returned again.
        openState = OpenState.CLOSED;
        throw qe;
      }
    }
    return openState;
  }

  public ICollectionBase getColumns() throws QueryEngineException {
    return columns;
  }

  public ICollectionBase getParameters() throws QueryEngineException {
    return parameters;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String newAlias) throws QueryEngineException {
    alias = newAlias;
    // The alias replaces the table's name, qualified name and alias together.
    if (table != null) {
      table.setTableName(alias);
      table.setQualifiedName(alias);
      table.setAlias(alias);
    }
  }

  /**
   * Not implemented
   * @return int
   * @throws QueryEngineException
   */
  @Override
  public int getRowCount() throws QueryEngineException {
    return 0;
  }

  /**
   * @param tableOptions TableOptions
   * @return ITable
   * @throws QueryEngineException
   */
  public ITable getTable(Object tableOptions) throws QueryEngineException {
    // The table is built once from the current columns and reused afterwards.
    if (table == null) { // Only create new ITable if necessary
      createTable(true, tableOptions);
    }
    return table;
  }

  @Override
  public synchronized void openChildren() throws QueryEngineException {
    super.openChildren();
    // Column values cached for the old position are dropped along with the base state.
    clearColumnValues();
  }

  // ---------------------------------------------------------------------
  // Rowset implementation details.

  void initColumns() throws QueryEngineException {

    CrystalAssert.assertTrue(columns.isEmpty());
    CrystalAssert.assertTrue(queryInfo != null);

    for (IField field : (Iterable<IField>) queryInfo.getFields())
    {
      addColumn(field);
    }

    // Check if we need to partition the columns, ie move blobs, etc.
    // to the end of the list
    if (queryInfo.getType() == QueryType.CONSTRUCTED_COMMAND) {
      // bindColumns binds BY_POSITION columns by their 1-based place in this list, so the reorder
      // must happen before binding.
      partitionColumnsByType();
    }

    // if return a stored procedure, we need to change the order,
    // so the column order matches the field/parameter order.    
    if (queryInfo.getType() == QueryType.STORED_PROCEDURE)
    {
		  sortColumnsByTable();
    }
  }

  /**
   * Put out columns first, blobs last
   * @throws QueryEngineException 
   */
  void partitionColumnsByType() throws QueryEngineException {
    List others = new ArrayList();
    List blobs = new ArrayList();
    for (IRowsetColumn column : (Iterable<IRowsetColumn>) columns)
    {
      // get the value type without loading the field value
      ValueType vt = column.getField().getValueType();
      if (vt == ValueType.memoType || vt == ValueType.blobType) {
        blobs.add(column);
      }
      else {
        others.add(column);
      }
    }
    columns.setReadOnly(false);
    columns.clear();
    columns.addAll(others);
    columns.addAll(blobs);
    columns.setReadOnly(true);

 	// now reset the fields order
 	others.clear();
 	blobs.clear();
 	ICollectionBase fields = queryInfo.getFields();
 	if (fields!=null)
 	{
   		for (IField field : (Iterable<IField>) fields)
   		{	
     		ValueType vt = field.getValueType();
     		if (vt == ValueType.memoType || vt == ValueType.blobType)
     		{
       			blobs.add(field);
     		}
     		else
     		{
       			others.add(field);		
     		}
   		}
	    
	    // The query's fields get the same non-blob-first order so they stay aligned with the
	    // columns.
	    fields.clear();
	    fields.addAll(others);
   		fields.addAll(blobs);
 	}
  }

  /**
   * Order columns of a stored procedure to match the query output
   * @throws QueryEngineException 
   */
  
  void sortColumnsByTable() throws QueryEngineException {
    List tables = QueryInfo.collectTables(queryInfo, false);
    CrystalAssert.assertTrue(tables.size() == 1);
    // Guards the case where the assert above is disabled and no table is found.
    if( tables.isEmpty() )
    {
      return;
    }
    
    final ITable table = (ITable)tables.get(0);
    CrystalAssert.assertTrue(table.getTableType() == TableType.STORED_PROC);
    final Map positions = new TreeMap();
    
    int posn = 0;
    for (IField field : (Iterable<IField>) table.getFields())
    {
      // Positions are 1-based in the table's field order. For fields A, B, C this gives A=1, B=2,
      // C=3.
      positions.put(field.getName(), new Integer(++posn) );
    }
 
    java.util.List sortedColumns = new java.util.ArrayList();
    sortedColumns.addAll(this.columns);
    Collections.sort(sortedColumns,
      new Comparator() {
      public int compare( Object o1, Object o2 )
      {
        IRowsetColumn column1 = (IRowsetColumn)o1;
        IRowsetColumn column2 = (IRowsetColumn)o2;
        IField field1 = column1.getField();
        IField field2 = column2.getField();
        String tableName1;
        String tableName2;
        tableName1 = field1.getName();
        tableName2 = field2.getName();
        Integer pos1 = (Integer)positions.get( tableName1 );
        Integer pos2 = (Integer)positions.get( tableName2 );
        // Names absent from the table sort before all known ones. With the map above, columns C,
        // X, A become X, A, C. Collections.sort is stable, so unknown names keep their relative
        // order.
        if( pos1 == null )
        {
          if( pos2 == null )
          {
            return 0;
          }
          else
          {
            return -1;
          }
        }
        else
        {
          if( pos2 == null )
          {
            return 1;
          }
          else
          {  
            return pos1.compareTo( pos2 );
          }
        }
      }
      @Override
      public boolean equals( Object obj )
      {
        return (obj == this);
      }
    });
    columns.setReadOnly(false);
    columns.clear();
    columns.addAll( sortedColumns );
    columns.setReadOnly(true);
  }
  
  /**
   * Load columns from the fields of a newly created table.
   * @param tableOptions TableOptions
   * @throws QueryEngineException
   */
  void loadColumns(Object tableOptions) throws QueryEngineException {
    // Columns already present, e.g. from initColumns, are kept; a second call does nothing.
    if (!columns.isEmpty()) {
      return;
    }
    // The rowset should be open.
    CrystalAssert.assertTrue(rowsetHandle != null);
    createTable(false, tableOptions);
    CrystalAssert.assertTrue(table != null);

    // Now fill up columns
    Iterator it = table.getFields().iterator();
    while (it.hasNext()) {
      IField field = (IField)it.next();
      addColumn(field);
    }
  }

  void createTable(boolean columnsOnly, Object tableOptions) throws QueryEngineException {
    // The rowset should be open.
    CrystalAssert.assertTrue(rowsetHandle != null);

    // For a COMMAND query the label is the SQL text and also names the table.
    if ((queryInfo != null) && (queryInfo.getType() == QueryType.CUSTOM_COMMAND)) {
      tableName = queryInfo.getName();
    }

    table = new Table(session, connection, this, tableName);

    // Now fill up fields
    if (columnsOnly) {
      List fields = new ArrayList();
      Iterator it = columns.iterator();
      while (it.hasNext()) {
        IRowsetColumn column = (IRowsetColumn)it.next();
        fields.add(column.getField());
        table.setFieldList(fields);
      }
    }
    else {
      List fields = driver.getFieldsFromRowset(rowsetHandle, tableOptions);
      // Unnamed fields are named first so the generated names also go through the uniqueness pass.
      Table.nameUnnamedFields(fields);
      Table.makeFieldNamesUnique(fields);
      table.setFieldList(fields);
    }
  }

  void addColumn(IField field) {
    RowsetColumn column = new RowsetColumn(session, this, field);
    columns.add(column);
  }

  void ensureOpen() throws QueryEngineException {
    CrystalAssert.assertTrue(openState == OpenState.OPENING);
    executeQuery();
  }

  void executeQuery() throws QueryEngineException {
    if ((connection == null) || (queryInfo == null)) {
      CrystalAssert.assertTrue(false);
      throw new RowsetException(QueryEngineResources.
                                getFactory(), "ErrorOpeningRowset");
    }

    QueryType type = queryInfo.getType();
    CrystalAssert.assertTrue(type != QueryType.UNKNOWN);

    // Reset this flag.
    lookupNull = false;

    // Update the primary range node with range so far
    applyRangeInfo();

    // Execute sql and obtain rowset handle
    String sql = queryInfo.getName();
    // The label doubles as the SQL. A COMMAND query has no other source of SQL. Other types ask
    // the connection to generate it; a NotImplementedException leaves sql as it was.
    if ((sql == null) || (sql.length() == 0)) {
      if (type == QueryType.CUSTOM_COMMAND) {
        // should have an sql query (which will define the table)
        throw new RowsetException(QueryEngineResources.
                                  getFactory(), "ErrorOpeningRowset");
      }
      else {
        try {
          sql = connection.buildSql(queryInfo,false);
        }
        catch (NotImplementedException nie) {
        }
      }
    }

    // need to reset parameter collection
    parameters.clear();
    try {
      if (log.isInfoEnabled())
        log.info("Executing query: " + sql);

      rowsetHandle = driver.executeQuery(connection.getDriverLogonData(), 
                                     queryInfo,
                                     queryInfo.getType(), sql,
                                     parameters);
    }
    catch (StillExecutingException see) {
      // No handle is assigned yet; getOpenState finishes the open later through ensureOpen.
      this.openState = OpenState.OPENING;
      return;
    }
    catch (QueryEngineException qee) {
      openState = OpenState.CLOSED;
      // A failed open leaves no handle, so closeCursor returns early afterwards.
      rowsetHandle = null;
      throw qee;
    }

    this.openState = OpenState.OPEN;
    // COMMAND and DYNAMIC_COLUMNS rowsets know their columns only once the driver has opened them.
    if (columns.isEmpty()
        && ((type == QueryType.CUSTOM_COMMAND) || (type == QueryType.STORED_PROCEDURE))) {
      loadColumns( connection.getDriverLogonData());
    }

    // Bind columns
    bindColumns();

    // Position 0 marks a freshly opened cursor; suspendCursor relies on it.
    if (!lookupNull) {
      position = 0;
    }
  }

  void bindColumns() throws QueryEngineException {
    if (columnsBound) {
      return;
    }

    boolean byName = true;
    if ((queryInfo != null) && (queryInfo.getType() == QueryType.CONSTRUCTED_COMMAND)) {
      // bind by field position
      byName = false;
    }

    // Binding positions are 1-based, counted in the current column order.
    int position = 0;
    Iterator it = columns.iterator();
    while (it.hasNext()) {
      position++;

      RowsetColumn column = (RowsetColumn)it.next();
      boolean success = bindColumn(column, byName, position);

      // Last resort - for generated expression names fall back
      // to binding by position.
      if (!success && byName) {
        String name = column.getField().getName();
        // Covers names such as "Expr1000" (eight characters) and any name starting with
        // "expression:".
        if (((name.length() == 8) && name.startsWith("Expr1"))
            || (name.startsWith("expression:"))) {
          success = bindColumn(column, false, position);
        }
      }

      // Any failure unbinds every column bound so far, so columns are never left partly bound.
      if (!success) {
        unbindColumns();
        throw new RowsetException(QueryEngineResources.
                                  getFactory(), "FailedToBindColumns");
      }
    }

    columnsBound = true;
  }

  boolean bindColumn(RowsetColumn column, boolean byName, int position)
    throws QueryEngineException
  {
    CrystalAssert.assertTrue(column.getUserData() == null);
    IDatabaseDriver.FieldBindingInfo fbi = new IDatabaseDriver.FieldBindingInfo();
    fbi.byName = byName;
    if (byName) {
      String fieldName = column.getField().getName();
      CrystalAssert.assertTrue(
        column.getField().getFieldKind() == FieldKind.simpleKind);

      CrystalAssert.assertTrue((fieldName != null)
                               && (fieldName.length() > 0));

      // A field name of the form "Expr(1)" is bound as "Expr"
      // with the one-digit index given separately.
      int len = fieldName.length();
      // A single digit between parentheses at the end is split off: "Total(2)" binds as name
      // "Total" with index 2. An index of 0 keeps the full name.
      if ((len > 3) && (fieldName.charAt(len - 1) == ')')
          && (fieldName.charAt(len - 3) == '(')
          && Character.isDigit(fieldName.charAt(len - 2))) {
        int index = Integer.parseInt(fieldName.substring(len - 2, len - 1));
        if ((index > 0) && (index <= 9)) {
          fieldName = fieldName.substring(0, len - 3);
          fbi.occurrence = index;
        }
      }
      fbi.name = fieldName;
    }
    else {
      CrystalAssert.assertTrue(position > 0);
      fbi.columnIndex = position;
    }

    Object tag = driver.bindField(rowsetHandle, fbi);
    // A null tag from the driver means the field could not be bound.
    if (tag == null) {
      return false;
    }
    column.setUserData(tag);
    return true;
  }


  void unbindColumns() {
    Iterator it = columns.iterator();
    while (it.hasNext()) {
      RowsetColumn column = (RowsetColumn)it.next();
      column.setUserData(null);
    }
    columnsBound = false;
  }

  void applyRangeInfo() throws QueryEngineException {
    // Check whether new range applies.
    if ((linkNode == null) != (rangeInfoNode == null)) { // XOR
      try {
        evaluateLinkNode();
      }
      catch (NullLookupValueException nulle) {
        // A null lookup value matches no rows.
        lookupNull = true;
        position = 2147483638;
      }
    }

    // Update with the end range specified in queryInfo.
    IRangeInfoNode rangeInfo = null;
    if (this.rangeInfoNode == null) {
      rangeInfo = startRangeInfo;
    }
    else if (startRangeInfo == null) {
      rangeInfo = this.rangeInfoNode;
    }
    else {
      // Both ranges apply, so they are joined under a new AND node; neither original node is
      // changed.
      rangeInfo = new RangeInfoNode(session);
      rangeInfo.setNodeType(RangeNodeType.AND);
      rangeInfo.addAndNode(this.rangeInfoNode);
      rangeInfo.addAndNode(startRangeInfo);
    }
    if (this.queryInfo != null)
      this.queryInfo.setRangeNode(rangeInfo);
  }

  void clearColumnValues() {
    for (RowsetColumn column : (Iterable<RowsetColumn>) columns)
    {
      column.clearValue();
    }
  }

  /**
  * Resets the state of the rowset and clears the column values.
  * @throws QueryEngineException
  */
 @Override
 protected void prepareMove() throws QueryEngineException {
   super.prepareMove();
   clearColumnValues();
 }
 
 /**
   * Called by our generic method to load a column value.
   */
  @Override
  CrystalValue getColumnValue(RowsetColumn column)
    throws QueryEngineException
  {
    // get the value from the driver
    return driver.readValue(rowsetHandle, column.getUserData(), column.valueType);
  }

  boolean isRangeLimited() throws QueryEngineException {
    if (queryInfo == null) {
      return true;
    }
    return queryInfo.getQueryOptions().rangeLimited;
  }

  /**
   * A rowset linked to a parent or to children is hierarchical.
   */
  boolean isHierarchical() {
    return parentRowset != null || !childRowsets.isEmpty();
  }

  /**
   * Testing if we need to avoid prefetching.
   */
  boolean shouldFetchAhead() {
    // Hierarchical rowsets never prefetch; prefetchColumns asserts this.
    if (isHierarchical()) {
      return false;
    }
    
    if (fetchAhead) {
      return true;
    }
    
    return false;
  }

  void prefetchColumns() throws QueryEngineException {
    CrystalAssert.assertTrue(isConnectionOpen());
    CrystalAssert.assertTrue(position != Integer.MAX_VALUE);
    CrystalAssert.assertTrue(columnsBound);
    CrystalAssert.assertTrue(!isHierarchical());

    // fetchRow calls this only when fetchAhead is set, so there every unloaded column is loaded.
    // With fetchAhead off, only columns already attempted would be loaded.
    boolean onlyLoadNonBlobs = true;
    if (fetchAhead) {
      onlyLoadNonBlobs = false;
    }

    Iterator it = columns.iterator();
    while (it.hasNext()) {
      RowsetColumn column = (RowsetColumn)it.next();
      if (!column.isLoaded()
          && (!onlyLoadNonBlobs || column.isLoading())) {
        column.load();
      }
    }
  }
}
