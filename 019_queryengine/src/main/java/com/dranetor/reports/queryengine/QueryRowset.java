package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.queryengine.driver.DriverException;
import com.dranetor.reports.queryengine.driver.DriverRowset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/** This is the base SQL rowset class. It derives from the 
 *  AbstractRowset class and provides the following functionality:
 *  <p>1. provides the interface between the query engine and the SQL 
 *  database driver.</p>
 *  <p>2. executes the query and fetches its rows through the driver.</p>
 *  <p>3. provides the interfaces for building column definitions.</p>
 *  <p>4. binds the columns and supplies their data values.</p>
 *  @see AbstractRowset */
public class QueryRowset extends AbstractRowset
{
    private static final Logger logger;
    /** The cached record that supplies the database driver and the
     *  connection used to execute queries. */
    protected CachedRecord queryContext;
    
    /** This data member contains a pointer to the actual database driver 
     *  implementation. */
    protected DriverRowset driverRowset;
    
    /** Points to the current driver provided rowset handle. */
    protected Object rowsetHandle;
    
    /** This data member holds a clone of the query that was passed to the
     *  constructor. It is null when the rowset was attached to an existing
     *  driver rowset.
     *  @see SelectQuery */
    protected SelectQuery query;
    
    /** This data member indicates whether the driver is asked to reposition
     *  the rowset before the query is executed again. */
    protected boolean needsReposition;
    
    /** This data member holds the SQL text of the rowset. */
    protected String sqlText;
    
    /** This data member holds the selection criteria taken from the query
     *  upon construction. */
    protected CriteriaNode selectionCriteria;
    
    /** The columns of the rowset, in the order in which they are bound. */
    protected com.dranetor.reports.queryengine.rows.ColumnCollection rows;
    
    /** This data member indicates whether the columns are currently bound
     *  to the driver rowset. */
    protected boolean columnsBound;
    
    /** This collection is cleared and handed to the driver whenever the
     *  query is opened. */
    protected com.dranetor.reports.queryengine.rows.SqlRowCollection sqlRows;
    
    /** Holds the current connection state. */
    protected ConnectionState state;

    /** This data member holds the cursor for the current rowset. It is
     *  created on demand.
     *  @see #getCursor */
    protected ResultCursor cursor;
    
    /** This data member enables buffered access mode, in which the remaining
     *  fields of each fetched row are loaded right away. */
    protected boolean bufferedMode;
    
    /** Creates a rowset for the specified query.
     *  @param session the session context for the rowset.
     *  @param context the query context is needed in order to be able
     *         to execute queries.
     *  @param query the query definition. It is cloned by the rowset and
     *         must not be null.
     *  @exception QueryEngineException thrown if a problem occurs while
     *             allocating/initializing resources. */
    public QueryRowset( QuerySession session, 
                        CachedRecord context, 
                        SelectQuery query ) 
        throws QueryEngineException
    {
        super( session );
        
        this.queryContext = context;
        this.driverRowset = null;
        if( this.queryContext != null )
        {
            this.driverRowset = this.queryContext.getDriverRowset();
        }
        this.rowsetHandle = null;
        this.query = null;
        this.needsReposition = false;
        this.sqlText = "";
        this.selectionCriteria = null;
        this.rows = new com.dranetor.reports.queryengine.rows.ColumnCollection();
        this.columnsBound = false;
        this.sqlRows = new com.dranetor.reports.queryengine.rows.SqlRowCollection();
        this.state = ConnectionState.CLOSED;
        this.cursor = null;
        this.bufferedMode = false;

        // Ensure that all prerequisites are met.
        if( this.driverRowset == null )
        {
            throw new 
                QueryEngineException( QueryEngineResources.getFactory(),
                                      "NoDatabaseDriverSpecified" );
        }
        else if( query == null )
        {
            // This should never occur for a rowset.
            Assert.assertTrue( false );
            throw new IllegalArgumentException();
        }
        
        // Initialize data members based on input parameters.
        try
        {
            // The clone is kept so that later criteria installed by prepareCriteria change only
            // the rowset's own copy; a CloneNotSupportedException is reported as an unexpected
            // query engine error.
            this.query = (SelectQuery)query.clone();
        }
        catch( CloneNotSupportedException exception )
        {
            throw new 
                QueryEngineException( QueryEngineResources.getFactory(),
                                      "UnexpectedQueryEngineError" );
        }
        // The selection criteria are read from the caller's query before its format is cleared
        // below, so the rowset keeps them for later combination in prepareCriteria.
        this.selectionCriteria = query.getSelectionCriteria();

        // Clear the criteria of the caller's query.
        query.setFormat( null );
        
        // Initialize the columns for this rowset.
        this.initColumns();
        
        // Initialize the rowset state.
        switch( query.getResultType().getValue() )
        {
        // Result types 2 and 7 never ask the driver to reposition, so seekTo always re-executes
        // the query for them; types 3 to 6 try the driver first. Any other value trips the
        // assertion and falls back to no repositioning.
        case 2:
        case 7:
            this.needsReposition = false;
            break;
        case 3:
        case 4:
        case 5:
        case 6:
            this.needsReposition = true;
            break;
        default:
            Assert.assertTrue( false );
            this.needsReposition = false;
            break;
        }
        
        // Initialize the case sensitivity flag.
        this.caseSensitive = query.getLayout().caseSensitive;
        
        // Enable the buffered mode if the driver supports it.
        if( context != null )
        {
            // Buffered mode only turns on when the driver reports the BUFFERED_ROWS capability;
            // otherwise it stays false from the defaults above.
            this.bufferedMode = 
                context.supportsCapability( DriverCapability.BUFFERED_ROWS );
        }
    }

    /** This initialization helper is used to attach to an existing rowset
     *  with the specified rowKey. The database driver determines whether
     *  the rowset can be attached.
     *  @param session the session context for the rowset.
     *  @param context the query context that supplies the database driver.
     *  @param caseSensitive determines whether the database column names are 
     *         dealt with case sensitively.
     *  @param rowsetKey identifies a pre-existing rowset. The database driver 
     *         is responsible for determining whether the key value is valid.
     *  @exception QueryEngineException thrown if a problem occurs while
     *             allocating/initializing resources.
     *  @exception RowsetException thrown if the driver does not support
     *             attaching to the rowset. */
    public QueryRowset( QuerySession session, 
                        CachedRecord context, 
                        boolean caseSensitive, 
                        Object rowsetKey )
        throws QueryEngineException
    {
        super( session );
        
        // Initialize data member variables to default values. 
        this.queryContext = context;
        this.driverRowset = null;
        if( this.queryContext != null )
        {
            this.driverRowset = this.queryContext.getDriverRowset();
        }
        this.rowsetHandle = null;
        this.query = null;
        this.needsReposition = false;
        this.sqlText = "";
        this.selectionCriteria = null;
        this.rows = new com.dranetor.reports.queryengine.rows.ColumnCollection();
        this.columnsBound = false;
        this.sqlRows = new com.dranetor.reports.queryengine.rows.SqlRowCollection();
        this.state = ConnectionState.CLOSED;
        this.cursor = null;
        this.bufferedMode = false;
        
        // Ensure that all prerequisites are met.
        if( this.driverRowset == null )
        {
            throw new 
                QueryEngineException( QueryEngineResources.getFactory(),
                                      "NoDatabaseDriverSpecified" );
        }
        
        // Initialize the case sensitive information for the rowset.
        this.caseSensitive = caseSensitive;
        
        // Initialize the rowset and let the driver figure out the details.
        try
        {
            // The driver decides whether the key is valid; a NotSupportedException from it becomes
            // a RowsetException, and no query is kept, so this rowset can later only reposition
            // through the driver.
            DriverRowset.DriverHandle driverHandle = 
                this.driverRowset.attachRowset( rowsetKey );
            Assert.assertTrue( 
                driverHandle != null && driverHandle.rowset != null );
            this.rowsetHandle = driverHandle.rowset;
        }
        catch( com.dranetor.reports.common.NotSupportedException exception )
        {
            throw new 
                RowsetException( QueryEngineResources.getFactory(),
                                 "AttachToRowsetNotSupported" );
        }
        
        // Initialize the columns for this rowset from the driver's cursor,
        // since there is no query to work with.
        this.buildCursorColumns( context.getConnectionKey() );
        
        // Enable the buffered mode if the driver supports it.
        if( context != null )
        {
            // The context null check comes after context.getConnectionKey() was already called
            // above, so it never changes the outcome here.
            this.bufferedMode = 
                context.supportsCapability( DriverCapability.BUFFERED_ROWS );
        }
        
        // Initialize the rowset state.
        this.needsReposition = true;
        // An attached rowset starts open with repositioning requested, since there is no query
        // that could be executed again.
        this.state = ConnectionState.OPEN;
    }

    /** This API indicates whether the rowset supports backward scrolling.
     *  @return always <B>true</B>. */
    boolean supportsMovePrev()
    {
        return true;
    }

    /** This API returns whether the rowset is a scrollable rowset.
     *  @return the scrollable rowset flag. It always returns <B>true</B>. */
    boolean isScrollable()
    {
        return true;
    }

    /** Moves the rowset to the pre-start position and rebinds the columns
     *  if the rowset is open.
     *  @exception QueryEngineException thrown if a problem occurs while 
     *             repositioning the rowset. */
    void closeRows()
        throws QueryEngineException
    {
        // This call has no effect if we're already pre-start.
        if( this.position == 0 )
        {
            // Position 0 is the pre-start position, so no driver call is made when the rowset is
            // already there.
            return;
        }
        // Bring us to pre-start position.
        this.seekTo( true );
        
        // Rebind the columns if they were released.
        if( !this.columnsBound &&
            this.isOpen() )
        {
            // Columns are only rebound on an open rowset, because seekTo may have released the
            // handle while re-executing a query.
            this.bindColumns();
        }
        return;
    }
    
    /** This method seeks to the end of the rowset.
     *  @exception QueryEngineException thrown if a problem occurs while 
     *             processing the seekEnd event. */
    void seekEnd()
        throws QueryEngineException
    {
        // This call has no effect if we're already post-end.
        if( this.position == 2147483638 )
        {
            return;
        }
        // Bring us to post-end position.
        this.seekTo( false );

        // Rebind the columns if they were released.
        if( !this.columnsBound )
        {
            this.bindColumns();
        }
        return;
    }

    /** This implements the driver specific fetch operation. Rows that do
     *  not meet the selection criteria are skipped when the criteria are
     *  evaluated locally.
     *  @param forward flag representing the direction for the current fetch
     *         operation. If it is <B>true</B>, the fetch operation is in the 
     *         forward direction and otherwise it is backwards.
     *  @return <B>true</B> if a row was successfully fetched. It returns 
     *          <B>false</B> otherwise.
     *  @exception QueryEngineException thrown if a problem occurs while
     *             fetching. */
    boolean fetchInDirection( boolean forward ) 
        throws QueryEngineException
    {
        boolean gotMatch;
        // An exhausted rowset returns no rows in either direction without calling the driver.
        if( this.exhausted )
        {
            return false;
        }
        Assert.assertTrue( this.position != Integer.MAX_VALUE );
        
        // We can't go beyond the end or before the start.
        if( forward )
        {
            if( this.isPastEnd() )
            {
                return false;
            }
        }
        else
        {
            if( this.isPastStart() )
            {
                return false;
            }
        }
        gotMatch = false;
        // The loop keeps fetching until a row passes the criteria or the driver runs out, so rows
        // rejected locally are skipped silently and never returned.
        do
        {
            // Reset all bound columns to force a refetch.
            this.resetRowState();

            boolean result = this.driverRowset.fetch( this.rowsetHandle, forward );

            // No more rows.
            if( !result )
            {
                return false;
            }

            // Prefetch all remaining unread fields if buffered mode is on.
            if( this.needsPrefetch() )
            {
                // Prefetching happens before criteria evaluation, so in buffered mode every column
                // of a row is loaded even if the row is then rejected.
                this.fetchBufferedRows();
            }
            // Check the fetched row against the selection criteria when
            // they are evaluated locally.
            if( this.selectionCriteria != null &&
                this.canLoadMore())
            {
                gotMatch = this.evaluateRange( this.selectionCriteria );
            }
            else
            {
                gotMatch = true;
            }
        }
        while( !gotMatch );
        return true;
    }

    /** This method is used to reposition the result set to its start or
     *  end. It asks the driver to reposition if possible; otherwise a
     *  repositioning to the start re-executes the query, and a
     *  repositioning to the end fails.
     *  @param forward <B>true</B> to move to the start, <B>false</B> to
     *         move to the end.
     *  @exception QueryEngineException thrown if a problem occurs while
     *             trying to execute the operation. */
    void seekTo( boolean forward ) 
        throws QueryEngineException
    {
        // Reset all bound columns to force a refetch.
        this.resetRowState();
        
        // Driver repositioning is tried first and, once it fails, is disabled for the rest of the
        // rowset's life, so later seeks go straight to re-execution.
        if( this.needsReposition && this.rowsetHandle != null )
        {
            // We need to specify current conditions before repositioning.
            this.prepareCriteria();
            
            // Now try to reposition only if the driver supports that.
            if( this.driverRowset.reposition( this.rowsetHandle, 
                                              forward ) )
            {
                // Nothing more to do.
                return;
            }
            else
            {
                // No need to retry at next repositioning operation.
                this.needsReposition = false;
            }
        }
        
        // Reposition by re-executing the query.
        if( !forward )
        {
            // Re-executing the query can only bring us to the start.
            Assert.assertTrue( false );
            throw new 
                RowsetException( QueryEngineResources.getFactory(), 
                                 "UnableToSetRowsetPosition" );
        }
        
        // We need to close the rowset before trying to requery.
        if( this.rowsetHandle != null )
        {
            // The columns are kept but unbound, so executeQuery can bind the same columns to the
            // new handle.
            this.releaseRowset( false );
        }
        // Now we just re-execute the query using the current query object.
        this.executeQuery();
        Assert.assertTrue( this.rowsetHandle != null );
        return;
    }

    /** Releases the driver rowset handle and discards the columns.
     *  @exception QueryEngineException thrown if a problem occurs while 
     *             releasing the rowset. */
    protected void loadRows()
        throws QueryEngineException
    {
        // Passing true also clears the column list and the field index.
        this.releaseRowset( true );
    }

    /** This implements releasing the driver rowset handle.
     *  @param preserveRows if <B>true</B>, the columns of the rowset are
     *         discarded as well; if <B>false</B>, they are kept and only
     *         unbound.
     *  @exception QueryEngineException thrown if a problem occurs while 
     *             releasing the rowset. */
    protected void releaseRowset( boolean preserveRows )
        throws QueryEngineException
    {
        // Bail if there is no rowset handle.
        if( this.rowsetHandle == null )
        {
            // Without a handle there is nothing to release, and the state is left as it is.
            return;
        }
        // Unbind all columns if they're currently bound.
        if( this.columnsBound )
        {
            this.unbindColumns();
        }
        if( preserveRows )
        {
            // Get rid of the columns.
            this.fieldIndex = null;
            // Notifications are turned off while the columns are cleared so listeners see one
            // change instead of one per column.
            this.rows.setNotificationsEnabled( false );
            this.rows.clear();
            this.rows.setNotificationsEnabled( true );
        }
        
        // Destroy the rowset handle.
        if( this.driverRowset != null )
        {
            this.driverRowset.closeRowset( this.rowsetHandle );
        }
        this.rowsetHandle = null;
        // The state becomes CLOSED even when there is no driver to close the handle.
        this.state = ConnectionState.CLOSED;
        return;
    }

    public void onInit() throws QueryEngineException
    {
    }

    /** This method returns the current state of the rowset. A deferred
     *  query is executed first.
     *  @return an enumerated data type representing the current state.
     *  @exception QueryEngineException thrown if a problem occurs while 
     *             executing a deferred query. */
    public ConnectionState getState()
        throws QueryEngineException
    {
        // A deferred query in the OPENING state is executed here; if it fails, the state falls
        // back to CLOSED before the exception is passed on.
        if( this.state == ConnectionState.OPENING )
        {
            try
            {
                this.ensureOpen();
            }
            catch( QueryEngineException exception )
            {
                // Leave the rowset in a state as if the query was not executed.
                this.state = ConnectionState.CLOSED;
                throw exception;
            }
        }
        return this.state;
    }

    /** This method returns the columns of this rowset.
     *  @return the column collection of the rowset.
     *  @exception QueryEngineException thrown if a problem occurs while 
     *             retrieving the row data. */
    public com.dranetor.reports.queryengine.IRowset getRows()
        throws QueryEngineException
    {
        return this.rows;
    }

    /** This method returns the collection that was handed to the driver
     *  when the query was opened.
     *  @return the collection filled by the driver.
     *  @exception QueryEngineException thrown if a problem occurs while 
     *             retrieving the row data. */
    public com.dranetor.reports.queryengine.IRowset getRowsetCursor()
        throws QueryEngineException
    {
        return this.sqlRows;
    }

    /** This is a convenience method that returns the SQL text associated with
     *  this rowset.
     *  @return the current SQL text. */
    public String getSqlText()
    {
        return this.sqlText;
    }

    /** This is a convenience method that allows the caller to change the
     *  SQL text associated with this rowset. The text is not verified. The
     *  cursor, if there is one, is updated as well.
     *  @param text the new SQL text for the rowset.
     *  @exception QueryEngineException thrown if a problem occurs while 
     *             updating the SQL text. */
    public void setSqlText( String text ) throws QueryEngineException
    {
        // The text is stored as given and not checked; an existing cursor gets it as its SQL,
        // query and command text alike.
        this.sqlText = text;
        if ( this.cursor != null )
        {
            this.cursor.setSqlText( text );
            this.cursor.setQueryText( text );
            this.cursor.setCommandText( text );
        }
    }

    /** This method returns the count of rows in result set.
     *  @return always 0.
     *  @exception QueryEngineException thrown if a problem occurs while 
     *             retrieving the count of rows. */
    public int getRowCount()
        throws QueryEngineException
    {
        // This call is currently not implemented.
        return 0;
    }

    /** This method returns the cursor associated with this rowset. The
     *  cursor is built from the rowset's columns on the first call.
     *  @param rowKey passed on to the cursor construction.
     *  @return the cursor field object associated with the current rowset.
     *  @exception QueryEngineException thrown if the cursor cannot be built.
     *  @see FieldRef*/
    public FieldRef getCursor( Object rowKey )
        throws QueryEngineException
    {
        // The cursor is built once from the current columns and then reused, even if the columns
        // change later.
        if( this.cursor == null )
        {
            // Construct the cursor for the current rowset.
            this.buildCursor(true, rowKey);
        }
        return this.cursor;
    }

    /** Refreshes the rowset and invalidates the values of all columns.
     *  @exception QueryEngineException thrown if a problem occurs while
     *             refreshing. */
    public synchronized void refresh() throws QueryEngineException
    {
        super.refresh();
        this.refreshColumns();
    }

    /** This method populates the column list from the columns of the query
     *  and reorders it depending on the query type.
     *  @exception QueryEngineException thrown if a problem occurs while 
     *             initializing the columns. */
    void initColumns() throws QueryEngineException
    {
        // Initialize parameters.
        Assert.assertTrue( this.rows.isEmpty() );
        Assert.assertTrue( this.query != null );
        
        // Initialize the rowset columns from the selected column list.
        Iterator columns = this.query.getHeaderText().iterator();
        while( columns.hasNext() )
        {
            ColumnDefinition column = (ColumnDefinition)columns.next();
            this.addColumn( column );
        }
        
        // For POSITIONAL queries the memo and blob columns are moved to the end; for TABLE queries
        // the columns follow the table's field order.
        if( this.query.getResultType() == QueryType.POSITIONAL )
        {
            // Move the memo and blob columns to the end.
            this.partitionRows();
        }
        if( this.query.getResultType() == QueryType.TABLE )
        {
            // Order the columns by the fields of the table.
            this.orderByFields();
        }
        return;
    }
    /** This method moves the columns of the memo and blob value types
     *  behind all other columns, keeping their relative order. */
    void partitionRows()
    {
        // Initialize storage for the reordering operation.
        List formulaRows = new ArrayList();
        List columnRows = new ArrayList();
        
        // Separate the memo and blob columns from the other columns.
        Iterator columns = this.rows.iterator();
        while( columns.hasNext() )
        {
            ColumnEntry column = (ColumnEntry)columns.next();
            ColumnDefinition field = column.getSource();
            com.dranetor.reports.common.value.ValueType valueType = field.getValueType();
            if( valueType == com.dranetor.reports.common.value.ValueType.MEMO ||
                valueType == com.dranetor.reports.common.value.ValueType.BLOB )
            {
                formulaRows.add( column );
            }
            else
            {
                columnRows.add( column );
            }
        }
        
        // Rebuild the row list.
        this.rows.setNotificationsEnabled( false );
        this.rows.clear();
        this.rows.addAll( columnRows );
        this.rows.addAll( formulaRows );
        this.rows.setNotificationsEnabled( true );
        
        return;
    }

    /** This method reorders the columns to follow the order of the fields
     *  of the single table referenced by the query. Columns whose name is
     *  not a field of the table come first.
     *  @exception QueryEngineException thrown if the table cannot be
     *             determined. */
    void orderByFields()
        throws QueryEngineException
    {
        List fields = 
            SelectQuery.collectColumns( this.query, false );
        // Exactly one table reference is expected; with none, the column order is left unchanged.
        Assert.assertTrue( fields.size() == 1 );
        if( fields.isEmpty() ) 
        {
            return;
        }
        final FieldRef orderBy = (FieldRef)fields.get( 0 );
        Assert.assertTrue( orderBy.getRefType() == FieldRefType.TABLE );

        // Create a map from field name to one-based field ordinal.
        final Map fieldNameToOrdinalMap = new TreeMap();
        int ordinal = 0;
        
        Iterator columnInfos = orderBy.getColumns().iterator();
        while( columnInfos.hasNext() )
        {
            ColumnDefinition field = (ColumnDefinition)columnInfos.next();
            // Ordinals are one-based, so for table fields A, B, C the map holds A=1, B=2, C=3.
            fieldNameToOrdinalMap.put( field.getName(), new Integer( ++ordinal ) );
        }

        // Copy the rows into a list.
        List orderRows = new ArrayList();
        orderRows.addAll( this.rows );
        
        Collections.sort( orderRows, 
            new Comparator() 
            {
                public int compare( Object o1, Object o2 )
                {
                    ColumnEntry c1 = (ColumnEntry)o1;
                    ColumnEntry c2 = (ColumnEntry)o2; 
                    
                    ColumnDefinition field1 = c1.getSource();
                    ColumnDefinition field2 = c2.getSource();
                    String key1 = field1.getName();
                    String key2 = field2.getName(); 
                    Integer orderint1 = (Integer)fieldNameToOrdinalMap.get( key1 );
                    Integer orderint2 = (Integer)fieldNameToOrdinalMap.get( key2 );
                    // Columns whose names are not fields of the table sort before all table fields
                    // and keep their relative order, because Collections.sort is stable.
                    if( orderint1 == null )
                    {
                        return ( ( orderint2 == null ) ? 0 : - 1 );
                    }
                    else if( orderint2 == null )
                    {
                        return 1;
                    }
                    return orderint1.compareTo( orderint2 );
                }

                public boolean equals( Object obj )
                {
                    return ( obj == this );
                }
            }
        );
        // Rebuild the row list in the correct order.
        this.rows.setNotificationsEnabled( false );
        this.rows.clear();
        this.rows.addAll( orderRows );
        this.rows.setNotificationsEnabled( true );
        return;
    }

    /** This method adds the columns of the driver's cursor to the column
     *  list, unless the list already holds columns.
     *  @param rowKey passed on to the driver when the columns are retrieved.
     *  @exception QueryEngineException thrown if the cursor cannot be built. */
    void buildCursorColumns( Object rowKey )
        throws QueryEngineException
    {
        // Check that the rows collection is empty.
        if( !this.rows.isEmpty() )
        {
            // Columns already present, such as those defined by the query, are never replaced by
            // the driver's columns.
            return;
        }
        Assert.assertTrue( this.rowsetHandle != null );
        this.buildCursor(false, rowKey);
        Assert.assertTrue( this.cursor != null );
        
        Iterator columns = this.cursor.getColumns().iterator();
        while( columns.hasNext() )
        {
            ColumnDefinition column = (ColumnDefinition)columns.next();
            this.addColumn( column );
        }
        return;
    }

    /** This method is used internally to build the cursor for this rowset.
     *  @param useRows <B>true</B> to take the columns from the rowset's
     *         columns, <B>false</B> to ask the driver for them.
     *  @param rowKey passed on to the driver when the columns are retrieved.
     *  @exception QueryEngineException thrown if the columns cannot be
     *             retrieved. */
    void buildCursor(boolean useRows, Object rowKey)
        throws QueryEngineException
    {
        // Check that this method is not called prematurely.
        Assert.assertTrue( this.rowsetHandle != null );
        
        String alias = null;
        // Only COMMAND queries pass their alias to the cursor; otherwise the alias is null.
        if( this.query != null &&
            this.query.getResultType() == QueryType.COMMAND )
        {
            alias = this.query.getAlias();
        }
        
        // Construct the cursor for the current rowset.
        this.cursor = 
            new ResultCursor( this.session, this.queryContext, this, alias );
        
        List cursorColumns = new ArrayList();
        if (useRows)
        {
            // use table columns.
            Iterator iterator = this.rows.iterator();
            while (iterator.hasNext())
            {
                ColumnEntry columnEntry = (ColumnEntry)iterator.next();
                cursorColumns.add(columnEntry.getSource());
                // setColumns is called again after each added column, so the cursor ends up with
                // the full list once the loop is done.
                this.cursor.setColumns(cursorColumns);
            }
        }
        else
        {
            // Columns from the driver are validated and given ids before the cursor receives them.
            cursorColumns = this.driverRowset.getColumnDefinitions( this.rowsetHandle,
                rowKey);
            ResultCursor.validateColumns( cursorColumns );
            ResultCursor.assignColumnIds( cursorColumns );
            this.cursor.setColumns( cursorColumns );
        }
        return;
    }

    /** Adds a new column to the rowset.
     *  @param column the definition of the column to add. */
    void addColumn( ColumnDefinition column )
    {
        Formula formula = new Formula( this.session, this, column );
        // Add the column to the internal row collection.
        this.rows.add( formula );
    }
    /** This method executes a deferred query.
     *  @exception QueryEngineException thrown if a problem occurs while 
     *             executing the query. */
    void ensureOpen()  throws QueryEngineException
    {
        Assert.assertTrue( 
            this.state == ConnectionState.OPENING );
        this.executeQuery();
        return;
    }
    /** This method executes the query associated with the rowset. It checks
     *  all required preconditions and throws exceptions if the state looks
     *  invalid. If the driver defers the query, the state becomes OPENING.
     *  @exception QueryEngineException thrown if a problem occurs while attempting
     *             to execute the specified query. */
    void executeQuery()
        throws QueryEngineException
    {
        // Only rowsets built from a query can be executed; an attached rowset fails here with
        // ErrorOpeningRowset.
        if( this.queryContext == null ||
            this.query == null )
        {
            // This should never occur for a rowset.
            Assert.assertTrue( false );
            throw new 
                RowsetException( QueryEngineResources.getFactory(), 
                                 "ErrorOpeningRowset" );
        }

        QueryType type = this.query.getResultType();
        Assert.assertTrue( 
            type != QueryType.UNDEFINED );
        
        // Install the current criteria into the query.
        this.exhausted = false;
        this.prepareCriteria();
        
        // Use the query's own SQL text, or generate it.
        String text = this.query.getAlias();
        // A non-empty alias is used as the SQL text as it stands. A COMMAND query without one
        // cannot be opened, and for other types the SQL is generated. If the driver does not
        // support generation, the text stays null or empty.
        if( text == null ||
            text.length() == 0 )
        {
            if( type == QueryType.COMMAND )
            {
                throw new 
                    RowsetException( QueryEngineResources.getFactory(), 
                                     "ErrorOpeningRowset" );
            }
            try
            {
                text = this.queryContext.buildSql( this.query , false);
            }
            catch( com.dranetor.reports.common.NotSupportedException exception )
            {
            }
        }
        // The driver fills this collection anew on each open.
        this.sqlRows.clear();
        try
        {
            logger.info(  "Executing query: "  + text);
            this.rowsetHandle = this.driverRowset.openRowset( this.queryContext.getConnectionKey() , this.query ,
                    this.query.getResultType() , text , this.sqlRows );
        }
        catch ( DriverException e)
        {
            // The query is deferred and executed later.
            this.state = ConnectionState.OPENING;
            return;
        }
        catch ( QueryEngineException ex)
        {
            // we need to reset state.
            this.state = ConnectionState.CLOSED;
            this.rowsetHandle = null;
            throw ex;
        }

        this.state = ConnectionState.OPEN;
        
        // Take the columns from the driver if the query did not define them.
        if( this.rows.isEmpty() &&
            ( type == QueryType.COMMAND ||
              type == QueryType.PROCEDURE ) )
        {
            this.buildCursorColumns( this.queryContext.getConnectionKey() );
        }
        
        this.bindColumns();
        
        // After a successful open the rowset is at pre-start unless the criteria left it exhausted.
        if( !this.exhausted )
        {
            this.position = 0;
        }
        return;
    }

    /** This method binds all columns of this rowset to the driver rowset.
     *  If a column cannot be bound by name and its name is a generated
     *  expression name, it is bound by its position instead.
     *  @exception RowsetException thrown if a column cannot be bound. */
    void bindColumns()
        throws QueryEngineException
    {
        // Check if the columns have already been bound to the current rowset.
        if( this.columnsBound )
        {
            return;
        }
        // The rowset binds columns by name unless the query is POSITIONAL; an attached rowset
        // without a query always binds by name.
        boolean ordinalAccess = true;
        if( this.query != null )
        {
            QueryType type = this.query.getResultType();
            if( type == QueryType.POSITIONAL )
            {
                ordinalAccess = false;
            }
        }
        
        boolean retVal = true;
        Iterator fields = this.rows.iterator();
        int origin = 0;
        while (fields.hasNext())
        {
            origin++;
            Formula formula = (Formula)fields.next();
            retVal = this.bindColumn( formula, ordinalAccess, origin );
            if( !retVal && ordinalAccess )
            {
                // Retry generated expression names by position.
                String name = formula.getSource().getName();
                // Generated expression names get a second try by position, using the column's
                // one-based position in the list, for example the third column binds to ordinal 3.
                if( (name.length() == 8 && name.startsWith( "Expr1" )) ||
                    name.startsWith( "expression:" ) )
                {
                    retVal = this.bindColumn( formula, false, origin );
                }
            }
            if( !retVal )
            {
                break;
            }
        }

        // Confirm whether all columns have been bound.
        if( !retVal )
        {
            // One failed column unbinds every column already bound, so the rowset is never left
            // partly bound.
            this.unbindColumns();
            throw new 
                RowsetException( QueryEngineResources.getFactory(), 
                                 "FailedToBindColumns" );
        }
        // We completed binding all columns to the database.
        this.columnsBound = true;
        return;
    }

    /** This method binds a single column to the driver rowset.
     *  @param column the column to bind.
     *  @param ordinalAccess when <B>true</B> the column is located by its
     *         name, otherwise by its position.
     *  @param pos the one-based position of the column.
     *  @return <B>true</B> if the column was bound or <B>false</B> if the
     *          driver could not bind it.
     *  @exception QueryEngineException thrown if a problem occurs while 
     *             binding the column. */
    boolean bindColumn( Formula column, 
                               boolean ordinalAccess, int pos )
        throws QueryEngineException
    {
        // Check if the current column has already been bound.
        Assert.assertTrue( column.getBinding() == null );
        
        DriverRowset.DriverFetchRequest fetchRequest = 
            new DriverRowset.DriverFetchRequest();
        
        // Despite its name, ordinalAccess set to true means the column is looked up by name.
        fetchRequest.byName = ordinalAccess;
        if( ordinalAccess )
        {
            String name = column.getSource().getName();
            Assert.assertTrue( 
                        column.getSource().getKind() == ExpressionKind.DATABASE_FIELD );
            Assert.assertTrue( 
                          name != null &&
                          name.length() > 0 );
            
            // A trailing "(n)" with a single digit n from 1 to 9 is stripped
            // from the name and passed as the occurrence.
            int length = name.length(); 
            // For example, a name "Amount(2)" is requested as "Amount" with occurrence 2. "(0)"
            // and suffixes with more than one digit are passed through unchanged.
            if( length > 3 &&
                name.charAt( length - 1 ) == ')' &&
                name.charAt( length - 3 ) == '(' &&
                Character.isDigit( name.charAt( length - 2 ) ) )
            {
                int number = 
                    Integer.parseInt( name.substring( length - 2, length - 1 ) );
                if( number > 0 && number <= 9 )
                {
                    name = name.substring( 0, length - 3 );
                    fetchRequest.occurrence = number;
                }
            }
            // select data by name
            fetchRequest.name = name;
        }
        else
        {
            Assert.assertTrue( pos > 0 );
            fetchRequest.ordinal = pos;
        }

        Object dataBuffer = this.driverRowset.bindColumn( this.rowsetHandle,
            fetchRequest );
        // A null buffer from the driver means the column could not be bound; the caller decides
        // whether to retry by position.
        if( dataBuffer == null )
        {
            return false;
        }
        // Store the newly bound buffer in the column.
        column.setBinding( dataBuffer );
        return true;
    }

    /** This method releases the bindings of all columns. */
    void unbindColumns()
    {
        // Loop through all columns to release the binding handles.
        Iterator fields = this.rows.iterator();
        while( fields.hasNext() )
        {
            Formula formula = (Formula)fields.next();
            formula.setBinding( null );
        }
        this.columnsBound = false;
        return;
    }

    /** This routine combines the rowset's criteria with the selection
     *  criteria of the query and installs the result into the query.
     *  @exception QueryEngineException thrown if a problem occurs while
     *             building the criteria. */
    void prepareCriteria()
        throws QueryEngineException
    {
        // The criteria tree is rebuilt only when exactly one of the criteria and the current
        // criteria is set. A RefreshException marks the rowset exhausted at the post-end position
        // instead of failing.
        if( (this.criteria == null) ^
            (this.currentCriteria == null) )
        {
            try
            {
                this.buildCriteriaTree();
            }
            catch( RefreshException exception )
            {
                this.exhausted = true;
                this.position = 2147483638;
            }
        }

        // Now combine the current selection criteria with the user criteria.
        CriteriaNode format = null;
        // If only one of the two criteria exists it is used alone; if both exist they are joined
        // with AND; if neither exists the query's format is set to null.
        if( this.currentCriteria == null )
        {
            format = this.selectionCriteria;
        }
        else if( this.selectionCriteria == null )
        {
            format = this.currentCriteria;
        }
        else
        {
            format = new AndCriteria( this.session );
            format.setOperator( CriteriaOperator.AND );
            format.addOperand( this.currentCriteria );
            format.addOperand( this.selectionCriteria );
        }

        // Now install the resulting criteria node.
        if( this.query != null )
        {
            this.query.setFormat( format );
        }
        return;
    }

    /** This method invalidates the values of all columns. */
    void refreshColumns()
    {
        Iterator fields = this.rows.iterator();
        while( fields.hasNext() )
        {
            Formula formula = (Formula)fields.next();
            formula.invalidate();
        }
        return;
    }
    /** Resets the row state and invalidates the values of all columns.
     *  @exception QueryEngineException thrown if a problem occurs while
     *             resetting the row state. */
    protected void resetRowState() throws QueryEngineException
    {
        super.resetRowState();
        this.refreshColumns();
    }

    /** This method fetches the current value of a column from the driver.
     *  @param formula the column whose value is fetched.
     *  @return the current value of the column.
     *  @exception QueryEngineException thrown if the driver fails to
     *             supply the value. */
    com.dranetor.reports.common.value.Value getFormulaValue( Formula formula )
        throws QueryEngineException
    {
        return this.driverRowset.getColumnValue( this.rowsetHandle,
                     formula.getBinding(),
                     formula.fetchType );
    }

    /** This helper method returns whether the selection criteria are
     *  evaluated locally on each fetched row.
     *  @return <B>true</B> if there is no query, otherwise the setting of
     *          the query's layout. */
    boolean canLoadMore() throws QueryEngineException
    {
        if( this.query == null )
        {
            // Without a query, criteria are always evaluated locally.
            return true;
        }
        else
        {
            return this.query.getLayout().evaluateLocally;
        }
    }

    /** This method returns whether the remaining fields of a fetched row
     *  need to be prefetched.
     *  @return <B>true</B> if the rowset is in buffered mode and not
     *          currently reading, <B>false</B> otherwise. */
    boolean needsPrefetch()
    {
        // While a value is being read, no prefetch is started, so the fetch does not start loading
        // the same row again.
        if( this.reading )
        {
            return false;
        }
        else if( this.bufferedMode )
        {
            return true;
        }
        return false;
    }

    /** This method loads the values of all columns that do not yet have
     *  one.
     *  @exception QueryEngineException thrown if a problem occurs while 
     *             fetching the values. */
    void fetchBufferedRows()
        throws QueryEngineException
    {
        Assert.assertTrue( this.isOpen() );
        Assert.assertTrue( this.position != Integer.MAX_VALUE );
        Assert.assertTrue( this.columnsBound );
        Assert.assertTrue( !this.reading );
        
        // Outside buffered mode only referenced columns are loaded.
        boolean fetchUncached = 
            ( !this.bufferedMode );
        
        Iterator fields = this.rows.iterator();
        while( fields.hasNext() )
        {
            Formula formula = (Formula)fields.next();

            if( formula.hasValue() )
            {
                // No need to load columns that have a value.
                continue;
            }

            if( !fetchUncached || formula.isReferenced() )
            {
                formula.fetchValue();
            }
        }
        return;
    }
    static
    {
        logger = Logger.getLogger("com.dranetor.reports.queryengine");
    }
}
