/*
 * Wraps one query's record reader from a Connection as a navigable rowset. The constructor copies
 * the QueryInfo, moves its range node into rangeInfo, builds one column per field and picks
 * scrollability from the query type. execute combines the ranges, runs the query, binds each
 * column to a reader tag and sets the reader's field order. advanceRow and fetchNext step through
 * rows, skip rows that fail the range, and cache values for positions up to cacheSize. When the
 * reader runs out inside the cache, the closed flag switches reads to the column cache. restart
 * chooses between keeping the cache, rewinding and running the query again.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.datamodel.DFTableType;
import com.torvevia.reports.jdbinterface.common.FieldBindingInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.RangeNodeType;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.collections.ParameterValues;
import com.dranetor.reports.queryengine.collections.RowsetColumns;
import com.dranetor.reports.queryengine.driver.StillExecutingException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class Rowset extends RowsetBase
  {
  private Connection connection;
  /**
   * Null until execute gets a reader and again after closeRowset. closeRowset does nothing while
   * it is null.
   */
  private RecordReader recordReader;
  private QueryInfo queryInfo;
  /**
   * Set from the query type in the constructor. restart clears it for good once the reader cannot
   * rewind, so later restarts run the query again.
   */
  private boolean scrollable;
  /**
   * Starts as "" rather than null, so the equals call in setCommandText always has a receiver.
   */
  private String commandText;
  /**
   * The rowset's own range, taken from the QueryInfo. applyRangeInfo ANDs it with the inherited
   * rangeInfoNode and fetchNext and advanceRow filter rows with it.
   */
  private IRangeInfoNode rangeInfo;
  private RowsetColumns columns;
  /**
   * True after bindColumns has given every relevant column a reader tag. unbindColumns clears it,
   * so the next bindColumns binds again.
   */
  private boolean bound;
  private ParameterValues parameterValues;
  private OpenState openState;
  /**
   * Name handed to the Table and the key closeRowset uses to remove this rowset from the
   * connection. createTable sets it from the query name for custom commands.
   */
  private String queryText;
  private Table table;
  /**
   * Taken from the connection's canScrollRowsets flag. It decides whether advanceRow reads all
   * column values eagerly through refreshColumnValues.
   */
  private boolean cursorEnabled;
  private static final Logger LOG;
  
  public Rowset( Session session, Connection connection, QueryInfo queryInfo )
        throws QueryEngineException
    {
    super( session );
    this.connection = null;
    this.recordReader = null;
    this.queryInfo = null;
    this.scrollable = false;
    this.commandText = "";
    this.rangeInfo = null;
    this.columns = new RowsetColumns();
    this.bound = false;
    this.parameterValues = new ParameterValues();
    this.openState = OpenState.CLOSED;
    this.queryText = null;
    this.table = null;
    this.cursorEnabled = false;
    // The connection is stored before the null check. A null connection still leaves the object
    // unusable, because the constructor throws.
    this.connection = connection;
    if( connection == null )
        {
        throw new QueryEngineException( "JRC00000807", "", QueryEngineResources.getFactory(), 
                "NoDatabaseDriverSpecified" );
        }
    if( queryInfo == null )
        {
        CrystalAssert.ASSERT( false );
        throw new IllegalArgumentException();
        }
    try
        {
        // A private clone lets this rowset set and clear its range node without touching the
        // caller's QueryInfo.
        this.queryInfo = (QueryInfo)queryInfo.clone();
        }
    catch( CloneNotSupportedException cloneNotSupportedException )
        {
        throw new QueryEngineException( "JRC00000808", "", QueryEngineResources.getFactory(), 
                "UnexpectedQueryEngineError" );
        }
    // The start range is read from this rowset's copy of the QueryInfo and cleared there. From
    // here it is held in rangeInfo and combined with rangeInfoNode by applyRangeInfo.
    this.rangeInfo = this.queryInfo.getRangeNode();
    this.queryInfo.setRangeNode( null );
    this.initColumns();
    // Codes 3 to 6 give a scrollable rowset. Codes 2 and 7 do not, and any other code asserts and
    // falls back to not scrollable.
    switch( queryInfo.getQueryType().getCode() )
        {
        case 2:
            {
            this.scrollable = false;
            break;
            }
        case 3:
        case 4:
        case 5:
        case 6:
            {
            this.scrollable = true;
            break;
            }
        case 7:
            {
            this.scrollable = false;
            break;
            }
        default:
            {
            CrystalAssert.ASSERT( false );
            this.scrollable = false;
            break;
            }
        }
    this.caseInsensitive = !queryInfo.getOptions().caseSensitive;
    if( connection != null )
        {
        // Rowsets on connections that can scroll read every column on each move (see
        // shouldRefreshColumns).
        this.cursorEnabled = connection.getBooleanInfo( DatabaseInfoType.canScrollRowsets );
        }
    }
  
  /**
   * Both answers are unconditional. A backward move that cannot rewind only fails later, in
   * restart, which throws when moveFirst is false.
   */
  boolean canMovePrevLast()
    {
    return true;
    }
  
  boolean supportsBackward()
    {
    return true;
    }
  
  void doMoveFirst()
        throws QueryEngineException
    {
    // Position 0 is the before-first position execute sets, so a rowset already there needs no
    // restart.
    if( this.position == 0 )
        {
        return;
        }
    this.restart( true );
    // restart may have run the query again with fresh, unbound columns. Binding here needs an open
    // connection.
    if( !this.bound && this.isConnectionOpen() )
        {
        this.bindColumns();
        }
    }
  
  void doMoveLast()
        throws QueryEngineException
    {
    // The code sets this position after running past the last row, so it counts as already at the
    // end.
    if( this.position == 2147483638 )
        {
        return;
        }
    // restart(false) succeeds only by keeping the cache or rewinding a scrollable reader.
    // Otherwise it throws UnableToSetRowsetPosition.
    this.restart( false );
    if( !this.bound )
        {
        this.bindColumns();
        }
    }
  
  boolean fetchNext( final boolean b )
        throws QueryEngineException
    {
    CrystalAssert.ASSERT( position != Integer.MAX_VALUE );
    CrystalAssert.ASSERT( b );
    // Once the reader has been exhausted, rows are served from the column cache.
    if( this.closed )
        {
        boolean cacheContainsValues = false;
        while( !cacheContainsValues )
            {
            // With nothing cached, or the position at or past the cached row count, the rowset
            // reports end-of-data. It moves to the past-end position and hides every column.
            if( this.rowCounter == 0 || this.position >= this.rowCounter )
                {
                this.position = 2147483638;
                for( final IRowsetColumn rowsetColumn : (Iterable<IRowsetColumn>)this.columns )
                    {
                    CrystalAssert.ASSERT( rowsetColumn != null );
                    rowsetColumn.setHidden( true );
                    }
                return false;
                }
            this.resetForMove();
            for( final IRowsetColumn rowsetColumn2 : (Iterable<IRowsetColumn>)this.columns )
                {
                CrystalAssert.ASSERT( rowsetColumn2 != null );
                final RowsetColumn.CacheEntry cachedValue = rowsetColumn2.getCellState( this.position );
                if( cachedValue == null )
                    {
                    CrystalAssert.ASSERT( false );
                    throw new QueryEngineException( "JRC00003098", "", QueryEngineResources.getFactory(), 
                            "UnexpectedQueryEngineError" );
                    }
                // A cached null hides the column, the same way an exhausted reader hides all
                // columns.
                rowsetColumn2.setHidden( cachedValue.isNull );
                }
            // Cached rows go through the same range filter as live rows. The loop repeats until a
            // row passes or the cache is exhausted.
            if( this.rangeInfo != null && this.isRangeApplicable() )
                {
                cacheContainsValues = this.evaluateRangeNode( this.rangeInfo );
                }
            else
                {
                cacheContainsValues = true;
                }
            }
        return true;
        }
    return this.advanceRow( b );
    }
  
  boolean advanceRow( final boolean b )
        throws QueryEngineException
    {
    // nullLookup marks a result known to be empty, such as a null link value or a first fetch that
    // found no row. Every move fails until execute or restart clears it.
    if( this.nullLookup )
        {
        return false;
        }
    CrystalAssert.ASSERT( this.position != Integer.MAX_VALUE );
    // b picks the direction: true checks the end of the rows and false the start.
    if( b )
        {
        if( this.isAtEnd() )
            {
            return false;
            }
        }
    else
        if( this.isBeforeFirst() )
        {
        return false;
        }
    boolean doStuff = false;
    while( !doStuff )
        {
        this.resetForMove();
        // Running out of rows hides all columns and records why. Going forward from position 0
        // means the result is empty. Going forward within the cache means every row fits in it.
        if( !this.recordReader.next() )
            {
            for( final IRowsetColumn rowsetColumn : (Iterable<IRowsetColumn>)this.columns )
                {
                rowsetColumn.setHidden( true );
                }
            if( b )
                {
                if( this.position == 0 )
                    {
                    this.nullLookup = true;
                    }
                else
                    if( this.position <= this.cacheSize )
                    {
                    // Example: with cacheSize 10, a reader ending at position 4 sets closed with
                    // rowCounter 4, and later passes read those 4 cached rows. If it reaches
                    // position 11, cacheSize has already dropped to 0, so closed is never set.
                    this.closed = true;
                    this.rowCounter = this.position;
                    }
                this.position = 2147483638;
                }
            else
                {
                if( this.position == 2147483638 )
                    {
                    this.nullLookup = true;
                    }
                this.position = 0;
                }
            return false;
            }
        if( this.cacheSize > 0 )
            {
            final Iterator<IRowsetColumn> columnIterator = this.columns.iterator();
            // Once the position passes cacheSize, caching stops for this pass. cacheSize is zeroed
            // and readColumnValue stores nothing more.
            if( this.position > this.cacheSize )
                {
                this.cacheSize = 0;
                }
            if( this.position <= this.cacheSize || this.position == 0 )
                {
                while( columnIterator.hasNext() )
                    {
                    final IRowsetColumn rowsetColumn2 = columnIterator.next();
                    rowsetColumn2.isSet( this.position );
                    }
                }
            }
        if( this.position > this.cacheSize )
            {
            this.cacheSize = 0;
            }
        // Reads all column values while the reader is on this row, so a later column access does
        // not depend on the reader staying there.
        if( this.shouldRefreshColumns() )
            {
            this.refreshColumnValues();
            }
        // Rows failing the range are skipped by looping to the next reader row. Only a passing row
        // or the end of data ends the loop.
        if( this.rangeInfo != null && this.isRangeApplicable() )
            {
            doStuff = this.evaluateRangeNode( this.rangeInfo );
            }
        else
            {
            doStuff = true;
            }
        }
    return true;
    }
  
  void restart( final boolean moveFirst )
        throws QueryEngineException
    {
    if( LOG.isInfoEnabled() )
        {
        LOG.info( "Rowset restart: moveToStart " + moveFirst );
        }
    this.resetForMove();
    boolean isSubReport = false;
    if( this.queryInfo != null )
        {
        // isSubReport is only set when the query uses exactly one table, and that table is a
        // rowset table or the connection cannot push selections down.
        final List tables =  QueryInfo.collectTables( this.queryInfo, false ) ;
        if( tables.size() == 1 )
            {
            final ITable table = ( ITable )tables.get( 0 );
            int isSet = 0;
            final boolean booleanInfo = ( this.connection != null ) && this.connection.getBooleanInfo( DatabaseInfoType.canPushDownSelection );
            if( ( isSet == 0 && table.getTableType() == DFTableType.ROWSET_TABLE ) || !booleanInfo )
                {
                isSubReport = true;
                }
            }
        }
    // Cached rows stay in use unless a range is applied that allows a new query.
    if( this.closed )
        {
        // A closed rowset keeps its cache when there is no inherited range, or when the single
        // table cannot take a pushed-down selection. Only a new range that the database can apply
        // drops the cache.
        if( this.queryInfo != null )
            {
            if( this.rangeInfoNode == null )
                {
                return;
                }
            if( isSubReport )
                {
                return;
                }
            }
        this.closed = false;
        this.rowCounter = 0;
        }
    if( this.scrollable && this.recordReader != null )
        {
        this.nullLookup = false;
        // The range is applied again before rewinding, since the parent's link values may have
        // changed. It can also set nullLookup again.
        this.applyRangeInfo();
        if( this.recordReader.canRewind() )
            {
            return;
            }
        this.scrollable = false;
        }
    // Without a rewindable reader only the start can be reached, by running the query again, so a
    // request for the end fails here.
    if( !moveFirst )
        {
        CrystalAssert.ASSERT( false );
        throw new RowsetException( "JRC00000811", "", QueryEngineResources.getFactory(), 
                "UnableToSetRowsetPosition" );
        }
    if( this.recordReader != null )
        {
        // false keeps the column list, so execute rebinds the same columns to the new reader.
        this.closeRowset( false );
        }
    this.execute();
    CrystalAssert.ASSERT( this.recordReader != null );
    }
  
  /** Opens the underlying data stream: runs the query. */
  protected void doOpen()
        throws QueryEngineException
    {
    this.execute();
    }
  
  /**
   * Closing frees the column list too, unlike the close inside restart.
   */
  protected void doClose()
        throws QueryEngineException
    {
    this.closeRowset( true );
    }
  
  protected void closeRowset( final boolean b )
    {
    if( LOG.isInfoEnabled() )
        {
        LOG.info( "Rowset closeRowset: freeColumnInfo " + b );
        }
    if( this.recordReader == null )
        {
        return;
        }
    // Tags belong to this reader, so they are cleared before the reader closes.
    if( this.bound )
        {
        this.unbindColumns();
        }
    if( b )
        {
        // The column collection is read-only outside this class's rebuilds. Writing is enabled
        // just long enough to clear it.
        this.columnsByName = null;
        this.columns.setReadOnly( false );
        this.columns.clear();
        this.columns.setReadOnly( true );
        }
    this.recordReader.close();
    // Removal is keyed by queryText, so the rowset is looked up under its current name.
    this.connection.removeRowsetIfPresent( this.queryText, this );
    this.recordReader = null;
    this.openState = OpenState.CLOSED;
    }
  
  /**
   * Runs the query, so a command's columns are known (Table.mergeRowsetFields reads them) and the
   * rowset Connection.createRowset keeps pending is already open when the table's read takes it.
   */
  public void prepareOpen()
        throws QueryEngineException
    {
    this.execute();
    }
  
  public OpenState getOpenState()
        throws QueryEngineException
    {
    // OPENING means an earlier execute got StillExecutingException. Each call tries again and
    // returns OPENING while the query keeps running.
    if( this.openState == OpenState.OPENING )
        {
        try
            {
            this.reopen();
            }
        catch( QueryEngineException ex )
            {
            // A failed retry ends in CLOSED, so later calls report the failure state instead of
            // retrying.
            this.openState = OpenState.CLOSED;
            throw ex;
            }
        }
    return this.openState;
    }
  
  public ICollectionBase<IRowsetColumn> getColumns()
        throws QueryEngineException
    {
    return this.columns;
    }
  
  @Override
  public Collection<IParameterValue> getParameterValues()
        throws QueryEngineException
    {
    return this.parameterValues;
    }
  
  public String getCommandText()
    {
    return this.commandText;
    }
  
  public void setCommandText( final String commandText )
        throws QueryEngineException
    {
    boolean b = false;
    // A new command text invalidates bound columns. They are cleared and unbound, then bound again
    // below once the new text is in place.
    if( !this.commandText.equals( commandText ) && this.bound )
        {
        this.columns.clear();
        this.unbindColumns();
        b = true;
        }
    this.commandText = commandText;
    if( this.table != null )
        {
        // The name, qualified name and alias of the table all follow the command text.
        this.table.setName(commandText);
        this.table.setQualifiedName(commandText);
        this.table.setAliasValue(commandText);
        }
    if( b )
        {
        // For custom commands and stored procedures, bindColumnValues reloads the cleared columns
        // from the reader's fields before binding.
        this.bindColumnValues();
        }
    }
  
  public int getFirstRowIndex()
        throws QueryEngineException
    {
    return 0;
    }
  
  public ITable getTable( final Object o )
        throws QueryEngineException
    {
    // Built lazily from the current columns' fields, not from the reader.
    if( this.table == null )
        {
        this.createTable( true );
        }
    return this.table;
    }
  
  @Override
  public synchronized void reset()
    {
    super.reset();
    // Base reset is followed by dropping each column's stored value, so no value from the old
    // position survives.
    this.refreshColumns();
    }
  
  void initColumns()
        throws QueryEngineException
    {
    CrystalAssert.ASSERT( this.columns.isEmpty() );
    CrystalAssert.ASSERT( this.queryInfo != null );
    // Columns follow the QueryInfo's field order, then may be reordered by query type.
    for( final IField field : this.queryInfo.getAllFields() )
        {
        this.addColumn( field );
        }
    if( this.queryInfo.getQueryType() == QueryType.CONSTRUCTED_COMMAND )
        {
        this.moveLargeColumnsLast();
        }
    if( this.queryInfo.getQueryType() == QueryType.OPEN_TABLE )
        {
        this.sortColumnsByTableOrder();
        }
    }
  
  /**
   * Stable partition putting memo and blob columns after all others, keeping relative order within
   * each group. The QueryInfo's field collection is reordered in place the same way, so column
   * order matches field order for constructed commands, which bind by ordinal.
   */
  void moveLargeColumnsLast()
        throws QueryEngineException
    {
    final List<IRowsetColumn> largeColumns = new ArrayList<IRowsetColumn>();
    final List<IRowsetColumn> otherColumns = new ArrayList<IRowsetColumn>();
    for( final IRowsetColumn rowsetColumn : (Iterable<IRowsetColumn>)this.columns )
        {
        final ValueType dataType = rowsetColumn.getField().getDataType();
        if( dataType == ValueType.memo || dataType == ValueType.blob )
            {
            largeColumns.add( rowsetColumn );
            }
        else
            {
            otherColumns.add( rowsetColumn );
            }
        }
    this.columns.setReadOnly( false );
    this.columns.clear();
    this.columns.addAll( otherColumns );
    this.columns.addAll( largeColumns );
    this.columns.setReadOnly( true );
    final List<IField> largeFields = new ArrayList<IField>();
    final List<IField> otherFields = new ArrayList<IField>();
    final Collection fields = this.queryInfo.getAllFields();
    if( fields != null )
        {
        final Iterator<IField> fieldIterator = fields.iterator();
        while( fieldIterator.hasNext() )
            {
            final IField field = fieldIterator.next();
            final ValueType dataType2 = field.getDataType();
            if( dataType2 == ValueType.memo || dataType2 == ValueType.blob )
                {
                largeFields.add( field );
                }
            else
                {
                otherFields.add( field );
                }
            }
        fields.clear();
        fields.addAll(otherFields);
        fields.addAll(largeFields);
        }
    }
  
  /**
   * Orders columns by their field's 1-based position in the single table's field list. Columns
   * whose name is not in the table come first, and the stable sort keeps their original order.
   */
  void sortColumnsByTableOrder()
        throws QueryEngineException
    {
    final List tables = QueryInfo.collectTables( this.queryInfo, false );
    CrystalAssert.ASSERT( tables.size() == 1 );
    if( tables.isEmpty() )
        {
        return;
        }
    final ITable table = ( ITable )tables.get( 0 );
    CrystalAssert.ASSERT( table.getTableType() == DFTableType.ROWSET_TABLE );
    final Map<String, Integer> map = new TreeMap<String, Integer>();
    int index = 0;
    for( final Iterator iterator = table.getFields().iterator(); iterator.hasNext(); )
        {
        final IField field = ( IField )iterator.next();
        // Duplicate field names keep the last index seen, since TreeMap.put replaces the earlier
        // entry.
        map.put(field.getName(), new Integer( ++index ) );
        }
    final List<IRowsetColumn> list = new ArrayList<IRowsetColumn>();
    list.addAll(this.columns);
    // Example: table fields A, B, C map to 1, 2, 3. Columns C, X, A sort to X, A, C, because X has
    // no entry and sorts first.
    Collections.sort( list, new Comparator<IRowsetColumn>()
    {
    public int compare( final IRowsetColumn rowsetColumn1, final IRowsetColumn rowsetColumn2 )
        {
        final IField field1 = rowsetColumn1.getField();
        final IField field2 = rowsetColumn2.getField();
        final String name = field1.getName();
        final String name2 = field2.getName();
        final Integer n = map.get(name);
        final Integer n2 = map.get(name2);
        if( n == null )
            {
            return ( n2 == null ) ? 0 : -1;
            }
        if( n2 == null )
            {
            return 1;
            }
        return n.compareTo( n2 );
        }
    
    @Override
    public boolean equals( final Object o )
        {
        return o == this;
        }
    } );
    this.columns.setReadOnly( false );
    this.columns.clear();
    this.columns.addAll( list );
    this.columns.setReadOnly( true );
    }
  
  void loadColumnsFromTable()
        throws QueryEngineException
    {
    // Existing columns are kept, so this only fills an empty list.
    if( !this.columns.isEmpty() )
        {
        return;
        }
    // false builds the table from the reader's field infos, so a reader must already exist.
    this.createTable( false );
    CrystalAssert.ASSERT( this.table != null );
    final Collection<IDatabaseField> fields = this.table.getFields();
    final Iterator<IDatabaseField> fieldIterator = fields.iterator();
    while( fieldIterator.hasNext() )
        {
        final IField field = fieldIterator.next();
        this.addColumn( field );
        }
    }
  
  void createTable( final boolean columnsInTable )
        throws QueryEngineException
    {
    // Only custom commands take their query name as queryText. Other types keep whatever queryText
    // already holds.
    if( this.queryInfo != null && this.queryInfo.getQueryType() == QueryType.CUSTOM_COMMAND )
        {
        this.queryText = this.queryInfo.getName();
        }
    this.table = new Table( this.session, this.connection, this, this.queryText );
    if( columnsInTable )
        {
        final List<IDatabaseField> list = new ArrayList<IDatabaseField>();
        // replaceFields runs once per column with the growing list, so the last call leaves all
        // column fields. With no columns the table's fields are left untouched.
        for( final IRowsetColumn rowsetColumn : (Iterable<IRowsetColumn>)this.columns )
            {
            list.add((IDatabaseField)rowsetColumn.getField());
            this.table.replaceFields(list);
            }
        }
    else
        {
        final List fieldInfos = this.recordReader.getFields();
        final List<IDatabaseField> fields = new ArrayList<IDatabaseField>();
        for( final FieldInfo fieldInfo : (List<FieldInfo>)fieldInfos )
            {
            fields.add(new DatabaseField(this.session, this.table, fieldInfo));
            }
        // Reader fields may lack names or repeat them. They are named and made unique before the
        // table takes them.
        Table.nameUnnamedFields( fields );
        Table.makeFieldNamesUnique( fields );
        this.table.replaceFields(fields);
        }
    }

  void addColumn( final IField field )
    {
    final RowsetColumn rowsetColumn = new RowsetColumn( this.session, this, field );
    this.columns.add( rowsetColumn );
    }
  
  void reopen()
        throws QueryEngineException
    {
    CrystalAssert.ASSERT( this.openState == OpenState.OPENING );
    this.execute();
    }
  
  void execute()
        throws QueryEngineException
    {
    if( LOG.isInfoEnabled() )
        {
        LOG.info( "Rowset execute" );
        }
    if( this.connection == null || this.queryInfo == null )
        {
        CrystalAssert.ASSERT( false );
        throw new RowsetException( "JRC00000812", "", QueryEngineResources.getFactory(), 
                "ErrorOpeningRowset" );
        }
    CrystalAssert.ASSERT( queryInfo.getQueryType() != QueryType.UNKNOWN );
    // nullLookup is cleared first so applyRangeInfo can set it again when a link value is null.
    this.nullLookup = false;
    this.applyRangeInfo();
    this.parameterValues.clear();
    // A non-empty query name runs as a command by name. Otherwise the QueryInfo, now carrying the
    // combined range, is executed.
    final String command = this.queryInfo.getName();
    try
        {
        if( command != null && command.length() > 0 )
            {
            this.recordReader = this.connection.executeCommand( command );
            }
        else
            {
            this.recordReader = this.connection.executeQuery( this.queryInfo );
            }
        }
    catch (StillExecutingException ex)
        {
        this.openState = OpenState.OPENING;
        return;
        }
    catch( QueryEngineException ex2 )
        {
        this.openState = OpenState.CLOSED;
        this.recordReader = null;
        throw ex2;
        }
    // A fresh reader starts before the first row unless the range left the result empty.
    this.openState = OpenState.OPEN;
    this.bindColumnValues();
    if( !this.nullLookup )
        {
        this.position = 0;
        }
    }
  
  /**
   * Binds every column, then passes the tags in column order to setFieldOrder, so the reader's
   * field order matches the column list.
   */
  private void bindColumnValues()
        throws QueryEngineException
    {
    final QueryType queryType = this.queryInfo.getQueryType();
    // Commands whose columns are only known after running take them from the reader's fields when
    // the list is empty.
    if( this.columns.isEmpty() && ( queryType == QueryType.CUSTOM_COMMAND || 
            queryType == QueryType.STORED_PROCEDURE ) )
        {
        this.loadColumnsFromTable();
        }
    this.bindColumns();
    final Object[] fieldTags = new Object[this.columns.size()];
    for( int i = 0; i < fieldTags.length; ++i )
        {
        fieldTags[i] = ( ( RowsetColumn )this.columns.get( i ) ).tag;
        }
    this.recordReader.setFieldOrder(fieldTags);
    }
  
  /**
   * Repeated calls do nothing once bound. Constructed commands bind by ordinal and every other
   * type binds by field name.
   */
  void bindColumns()
        throws QueryEngineException
    {
    if( this.bound )
        {
        return;
        }
    boolean bindByName = true;
    if( this.queryInfo != null && this.queryInfo.getQueryType() == QueryType.CONSTRUCTED_COMMAND )
        {
        bindByName = false;
        }
    final Iterator<IRowsetColumn> iterator = this.columns.iterator();
    int n = 0;
    while( iterator.hasNext() )
        {
        // n counts every column, skipped ones included, so the ordinal is always the column's
        // 1-based position.
        ++n;
        final RowsetColumn rowsetColumn = ( RowsetColumn )iterator.next();
        // Columns whose field is not among the QueryInfo's fields stay unbound, except for custom
        // commands, where all columns bind.
        if( !this.queryInfo.fields.contains( rowsetColumn.getField() ) && 
                this.queryInfo.getQueryType() != QueryType.CUSTOM_COMMAND )
            {
            continue;
            }
        boolean b = this.bindColumn( rowsetColumn, bindByName, n );
        if( !b && bindByName )
            {
            // Generated expression columns fall back to binding by position.
            final String name = rowsetColumn.getField().getName();
            if( ( name.length() == 8 && name.startsWith( "Expr1" ) ) || 
                    name.startsWith( "expression:" ) )
                {
                b = this.bindColumn( rowsetColumn, false, n );
                }
            }
        if( b )
            {
            continue;
            }
        // One failed column unbinds all the others, leaving no partial binding behind the
        // exception.
        this.unbindColumns();
        throw new RowsetException( "JRC00003099", "", QueryEngineResources.getFactory(), "FailedToBindColumns" );
        }
    this.bound = true;
    }
  
  /**
   * Fills a FieldBindingInfo with a name and occurrence or an ordinal, plus the column's value
   * type and field info. It returns false when the reader gives back no tag.
   */
  private boolean bindColumn( final RowsetColumn rowsetColumn, final boolean bindByName, final int fieldOrdinal )
        throws QueryEngineException
    {
    CrystalAssert.ASSERT( rowsetColumn.getTag() == null );
    final FieldBindingInfo fieldBindingInfo = new FieldBindingInfo();
    fieldBindingInfo.bindByName = bindByName;
    if( bindByName )
        {
        String name = rowsetColumn.getField().getName();
        CrystalAssert.ASSERT( rowsetColumn.getField().getFieldKind() == FieldKind.database );
        CrystalAssert.ASSERT( name != null && name.length() > 0 );
        final int length = name.length();
        // A trailing "(n)" selects the n-th field with the same name.
        if( length > 3 && name.charAt( length - 1 ) == ')' && name.charAt( length - 3 ) == '(' && 
                Character.isDigit( name.charAt( length - 2 ) ) )
            {
            // Example: "Amount(2)" binds to field "Amount" with occurrence 2. "Amount(0)" parses
            // to 0, fails the range check, and binds under its full name.
            final int occurrence = Integer.parseInt(name.substring(length - 2, length - 1));
            if( occurrence > 0 && occurrence <= 9 )
                {
                name = name.substring( 0, length - 3 );
                fieldBindingInfo.occurrence = occurrence;
                }
            }
        fieldBindingInfo.fieldName = name;
        }
    else
        {
        CrystalAssert.ASSERT( fieldOrdinal > 0 );
        fieldBindingInfo.fieldOrdinal = fieldOrdinal;
        }
    fieldBindingInfo.bindType = rowsetColumn.valueType;
    fieldBindingInfo.fieldInfo = rowsetColumn.getField().getFieldInfo();
    final Object bindTag = this.recordReader.bindField(fieldBindingInfo);
    if( bindTag == null )
        {
        return false;
        }
    rowsetColumn.setTag( bindTag );
    return true;
    }
  
  void unbindColumns()
    {
    // Dropping each tag lets bindColumn's null-tag precondition hold on the next bind.
    for( final RowsetColumn rowsetColumn : (Iterable<RowsetColumn>) (Iterable<?>) this.columns )
        {
        rowsetColumn.setTag( null );
        }
    this.bound = false;
    }
  
  /**
   * Builds the range the query will run with and writes it into the QueryInfo, replacing the range
   * from the last call.
   */
  void applyRangeInfo()
        throws QueryEngineException
    {
    // Link values are computed again when exactly one of linkNode and rangeInfoNode is set.
    if( ( this.linkNode == null ) != ( this.rangeInfoNode == null ) )
        {
        try
            {
            this.computeRangeInfo();
            }
        catch( NullLookupValueException ex )
            {
            // A null link value means no row can match. nullLookup and the past-end position make
            // every move fail, and execute then leaves the position as it is.
            this.nullLookup = true;
            this.position = 2147483638;
            }
        }
    // With neither range the result is rangeInfo, which may be null. With one range it is used
    // alone, and with both a new AND node holds them.
    IRangeInfoNode rangeInfoNode = null;
    if( this.rangeInfoNode == null )
        {
        rangeInfoNode = this.rangeInfo;
        }
    else
        if( this.rangeInfo == null )
        {
        rangeInfoNode = this.rangeInfoNode;
        }
    else
        {
        rangeInfoNode = new RangeInfoNode( this.session );
        rangeInfoNode.setNodeType( RangeNodeType.and );
        rangeInfoNode.addChild( this.rangeInfoNode );
        rangeInfoNode.addChild( this.rangeInfo );
        }
    if( this.queryInfo != null )
        {
        this.queryInfo.setRangeNode( rangeInfoNode );
        }
    }
  
  /**
   * Clears each column's stored value so the next access reads again from the reader or the cache.
   */
  void refreshColumns()
    {
    for( final RowsetColumn rowsetColumn : (Iterable<RowsetColumn>) (Iterable<?>) this.columns )
        {
        rowsetColumn.clearValue();
        }
    }
  
  protected void resetForMove()
        throws QueryEngineException
    {
    super.resetForMove();
    this.refreshColumns();
    }
  
  @Override
  CrystalValue readColumnValue( final RowsetColumn rowsetColumn )
        throws QueryEngineException
    {
    // After the reader is exhausted, values come from the column cache at the current position,
    // and a position past rowCounter is an error.
    if( this.closed )
        {
        if( this.position > this.rowCounter )
            {
            CrystalAssert.ASSERT( false );
            throw new QueryEngineException( "JRC00003100", "", QueryEngineResources.getFactory(), 
                    "UnexpectedQueryEngineError" );
            }
        final RowsetColumn.CacheEntry cachedValue = rowsetColumn.getCellState( this.position );
        if( cachedValue == null )
            {
            CrystalAssert.ASSERT( false );
            throw new QueryEngineException( "JRC00003101", "", QueryEngineResources.getFactory(), 
                    "UnexpectedQueryEngineError" );
            }
        return cachedValue.value;
        }
    final CrystalValue value = this.recordReader.getValue( rowsetColumn.tag );
    // Values read from the reader are cached only for rows up to cacheSize.
    if( this.position <= this.cacheSize )
        {
        rowsetColumn.storeCacheEntry( this.position, value );
        }
    return value;
    }
  
  /**
   * Without a QueryInfo the range always applies. Otherwise the useRangeFilter option decides.
   */
  boolean isRangeApplicable()
    {
    if( this.queryInfo == null )
        {
        return true;
        }
    return this.queryInfo.getOptions().useRangeFilter;
    }
  
  /**
   * True only for rowsets that are not parent-driven and whose connection can scroll.
   */
  boolean shouldRefreshColumns()
    {
    if( this.parentDriven )
        {
        return false;
        }
    if( this.cursorEnabled )
        {
        return true;
        }
    return false;
    }
  
  void refreshColumnValues()
        throws QueryEngineException
    {
    CrystalAssert.ASSERT( this.isConnectionOpen() );
    CrystalAssert.ASSERT( this.position != Integer.MAX_VALUE );
    CrystalAssert.ASSERT( this.bound );
    CrystalAssert.ASSERT( !this.parentDriven );
    // Columns already read are skipped. Without cursor support, columns never tried are skipped
    // too.
    final boolean b = !this.cursorEnabled;
    for( final RowsetColumn rowsetColumn : (Iterable<RowsetColumn>) (Iterable<?>) this.columns )
        {
        if( rowsetColumn.isValueRead() || ( b && !rowsetColumn.wasReadAttempted() ) )
            {
            continue;
            }
        rowsetColumn.readValue();
        }
    }
  
  /**
   * Reports false only when the parent has at most one child rowset and the single table is a base
   * table on a connection that can push selections down. The other paths without a parent or child
   * collection assert and return false, and the rest return true.
   */
  public boolean isCached()
        throws QueryEngineException
    {
    if( this.queryInfo != null )
        {
        final List list = QueryInfo.collectTables( this.queryInfo, false );
        if( list.size() == 0 )
            {
            CrystalAssert.ASSERT( false );
            return true;
            }
        final ITable table = ( ITable )list.get( 0 );
        final boolean booleanInfo = ( this.connection != null && this.connection.getBooleanInfo( DatabaseInfoType.canPushDownSelection ) );
        final IRowset parentRowset = this.getParent();
        if( parentRowset != null )
            {
            final Collection childRowsets = parentRowset.getChildRowsets();
            final int n = 0;
            if( childRowsets != null )
                {
                final int size = childRowsets.size();
                if( ( ( booleanInfo && table.getTableType() == DFTableType.BASE_TABLE ) || ( n != 0 && 
                        table.getTableType() == DFTableType.ROWSET_TABLE ) ) && size <= 1 )
                    {
                    return false;
                    }
                return true;
                }
            CrystalAssert.ASSERT( false );
            return false;
            }
        CrystalAssert.ASSERT( false );
        return false;
        }
    CrystalAssert.ASSERT( false );
    return true;
    }
  
  boolean resetPosition()
    throws QueryEngineException
        {
    // Only a closed rowset can go back to position 0 without the reader, since its rows come from
    // the cache.
    if( this.closed )
        {
        this.position = 0;
        this.resetForMove();
        return true;
        }
    return false;
        }
  
  static {
  // The logger is named after the package, so all queryengine classes can share one log setting.
  LOG =Logger.getLogger(Rowset.class.getPackage().getName());
  }
  

  /** The rowset's name is its query text, which also keys the connection's rowset cache. */
  public String getName()
    {
    return this.queryText;
    }
  
  /**
   * Only queryText changes. A table already built keeps the name it was created with.
   */
  public void setName( final String name )
        throws QueryEngineException
    {
    this.queryText = name;
    }
}
