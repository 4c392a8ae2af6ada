package com.dranetor.reports.queryengine;

import com.torvevia.reports.datamodel.DFTableType;
import com.torvevia.reports.datamodel.DFUtils;
import com.torvevia.reports.datamodel.OpenState;
import com.torvevia.reports.jdbinterface.common.FieldBindingInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.RangeNodeType;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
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

/**
 * Rowset is built on top of the RecordReader interface and adds record
 * caching and local evaluation of range criteria.
 * 
 */
public class Rowset extends RowsetBase
{
	/**
	 * Database connection used to perform the query
	 */
    private Connection connection = null; 
    
	/**
	 * RecordReader that is used to perform low-level record retrieval
	 */
    private RecordReader recordReader = null;
    
	/**
	 * This describes the query that is used to select the record set
	 */
	private QueryInfo queryInfo = null;
	
    /**
     * Flag set to indicate the rowset can be restarted. Some rowsets must be closed and
     * reopened if the current position is after the desired position
     */
    private boolean restartable = false;
    
    /**
     * If rowset was created from a custom sql query this is the name of the rowset
     */
    private String rowsetName = "";
    
    /**
     * This is the original rangeinfo specification for the query, if any
     */
    private RangeInfoNode queryRangeInfo = null;
    
    /**
     * List of columns for this rowset
     */
    private RowsetColumns rowsetColumns = new RowsetColumns();
    
    
    /**
     * Flag indicates that column bindings are valid for this rowsets
     */
    private boolean validColumnBindings = false;
    
	/**
     * Collection of parameter output values
     */
    private ParameterValues paramOutputValues = new ParameterValues();

    /**
     * Current opened/opening state for the rowset
     */
    private OpenState state = OpenState.closed;
    
    /**
     * This is the SQL statement that was used to open the rowset
     */
    private String commandText = null;

	/**
	 * This is a ITable interface object representing this rowset object.
	 * It is created/returned on a call to to buildTableForRowset.
	 * Note: this object should not be exposed outside the query engine
	 */
	private Table rowsetTable = null;

    /**
     * Flag to indicate whether data values are required to be fetched in sequence
     */
    private boolean mustFetchValuesInSequence = false;
  
    private static final Logger QELogger = Logger.getLogger("com.dranetor.reports.queryengine.Rowset");
    /**
     * Constructs a new Rowset object with the specified connection and
     * <code>QueryInfo</code> object. If it does not have a valid connection an
     * <code>QueryEngineException</code> will be thrown. An assertion will be raised
     * in debug mode if the <code>QueryInfo</code> object is invalid.
     *
     * @param session The query engine session that this rowset belongs to
     * @param connection Database connection that this rowset is built on
     * @param queryInfo Contains the query spec that will be used to open the rowset
     *
     * @exception QueryEngineException Struct thrown if error building rowset
     */
    public Rowset(Session session, Connection connection, QueryInfo queryInfo)
            throws QueryEngineException
    {

		super(session);
		 	
        this.connection = connection;
		if (connection == null)
		{
            throw new QueryEngineException("JRC00000807", "", QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
		}
		 	
		if (queryInfo == null)
		{
			CrystalAssert.ASSERT(false);
            throw new CrystalIllegalArgumentException("JRC00004255");
		}
		 	
		try
		{
			// The rowset works on its own clone, because updateCombinedRangeInfo later replaces
			// the range info on it.
			this.queryInfo = (QueryInfo) queryInfo.clone();
		}
		catch (CloneNotSupportedException e)
		{
            throw new QueryEngineException("JRC00000808", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
		}
			 	
		// move any range info to a separate field that can be evaluated locally as well
		// as remotely
		queryRangeInfo = this.queryInfo.getRangeInfo();
		this.queryInfo.setRangeInfo(null);
		 	
		// Add columns for all required fields
		buildColumnsFromQueryInfo();
			 	
		// Set isRestartable based on query type
		switch(queryInfo.getQueryType().value())
		{
			// Query types 2 and 7 are not restartable; 3 through 6 are. Any other type trips the
			// assert and is treated as not restartable.
			case 2:
			case 7:
			{
				restartable = false;
			 	break;
			}
								
			case 3:
			case 4:
			case 5:
			case 6:
			 {
				restartable = true;
			 	break;
			}
			 
			default:
			{
				CrystalAssert.ASSERT(false);		// shouldn't happen
				restartable = false;
			 	break;
			}
		}

		caseSensitiveStringData = queryInfo.getQueryOptions().caseSensitiveStringData;
	     
	 	// detect if rowset values must also be read sequentially immediately after moving
	 	//  to each new record because some drivers require this and we need to know
	 	//  when to do it
     	if (connection != null)
     	{
     		// Drivers that need values fetched in order have them read straight after each move to
     		// a new record.
     		mustFetchValuesInSequence = connection.isCapabilitySupported(DatabaseInfoType.fetchValuesSequentially); 
     	}
    }
    
    
    /***
     * Returns true if the rowset can move backwards in the record set without closing
     * and reopening the rowset.
     *
     * @return True if backward moves can be made without restarting the rowset
     */
     @Override
     boolean canMoveBackwards() 
     {
        return true;
     }


    /***
     * Returns true if the recordset supports bookmarks (rowset position)
     *
     * @return True if the rowset supports bookmarks
     */
     @Override
     boolean bookmarksSupported() 
     {
        return true;
	}
    

    /***
     * Move current record to the beginning of the recordset (before first record)
     */
    @Override
    void moveBeforeFirst() throws QueryEngineException
	{
		// Move to BOF if not already there
		if (position == 0)
			return;
				 	
		restart(true);
		 	
		// Build column bindings after it has been opened	
		if (!validColumnBindings && isOpen())
			setupColumnBindings();
	}
	 	

    /***
     * Move current record to the end of the recordset (after last record)
     */
    @Override
    void moveAfterLast() throws QueryEngineException
	{
		// Move to EOF if not already there
		if (position == 2147483638)
			return;
	 
		restart(false);

		// Build column bindings after it has been opened	
		if (!validColumnBindings)
			setupColumnBindings();
	}
	 

	/**
	 * Advance or backup one record in the recordset
	 *
	 * @param forward	Set to true if moving forward one record, set to false if moving
	 *						one record backwards
	 * @return True if a record could be fetched, false if no remaining record (EOF)
	 *
	 */
    @Override
    boolean readNextRecord(boolean forward) throws QueryEngineException
    {
    	Iterator iter;

        CrystalAssert.ASSERT(this.position != Integer.MAX_VALUE);

		// move to the next record
        CrystalAssert.ASSERT(forward);
        
		// if all records are cached then move within the cached set
		if (this.recordSetFullyCached)
		{
			boolean found = false;
				 		
			while (!found)
			{
				// check if we're past the last record in current cached set
				if (this.numRecordsCached == 0 || this.position >= this.numRecordsCached)
				{
					this.position = 2147483638;
							 	
					Iterator iterator1 = this.rowsetColumns.iterator();
					while (iterator1.hasNext())
					{
						IRowsetColumn column = (IRowsetColumn) iterator1.next();

						CrystalAssert.ASSERT(column != null);
						column.setCurrentValueNull(true);
					}
						   
					return false;
				}

				// Clears the previous record's column values before the cached ones for the new
				// position are flagged.
				this.handlePositionChange();
								
				for (iter = this.rowsetColumns.iterator(); iter.hasNext(); /**/)
				{
					IRowsetColumn column = (IRowsetColumn) iter.next();

					CrystalAssert.ASSERT(column != null);
 					 		 			
					// fetch the value specified by current record number
					RowsetColumn.CachedValue cachedValue = column.getCachedValue(this.position);
					// Every position below numRecordsCached should have a cached value for every
					// column; a gap is treated as an internal error.
					if (cachedValue == null)
					{
						CrystalAssert.ASSERT(false);
          	            throw new QueryEngineException("JRC00003098", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
					}

					column.setCurrentValueNull(cachedValue.isNull);
				}
							 						 	
				// apply additional range criteria if necessary
				if ((this.queryRangeInfo != null) && this.evaluateRangeInfoLocally())
					found = this.checkRangeInfoCriteria(this.queryRangeInfo);
				else
					found = true;
			}
			return true;
		}
	    
		// not fully cached
		return _readNextRecord(forward);						
    }
	 	
	 	
	/**
	 * Advance or backup one record in the recordset (actively moves cursor on database)
	 *
	 * @param forward	Set to true if moving forward one record, set to false if moving
	 *						one record backwards
	 * @return True if a record could be fetched, false if no remaining record (EOF)
	 *
	 */
	boolean _readNextRecord(boolean forward) throws QueryEngineException
	{
		if (this.emptyRowset)
			return false;
	 		
		CrystalAssert.ASSERT(this.position != Integer.MAX_VALUE);
		
		if (forward)
		{		
			if (this.isAfterLast())
			{
				return false;
			}
		}
		else if (this.isBeforeFirst())
		{
			return false;
		}
		
		
		boolean found = false;

		while (!found)
		{
	 		this.handlePositionChange();
			if (!this.recordReader.Next())
			{
				// at end of record recordset
				Iterator iter = this.rowsetColumns.iterator();
				while (iter.hasNext())
				{
					IRowsetColumn column = (IRowsetColumn) iter.next();
	    	        
					// mark each column as empty so can invalidate them
					column.setCurrentValueNull(true);
				}

	 			if (forward)
				{
					// check if current record number was greater than zero
					if (this.position == 0)
					{
						// if rowset is empty mark it as being so
						this.emptyRowset = true;
					}
					else if (this.position <= this.numRecordsToCache)
					{
						// if we went forward we must have cached all records read
						this.recordSetFullyCached = true;
                 		this.numRecordsCached = this.position;
					}
			        	             		 		
					// move cursor past the last record
						this.position = 2147483638;
				}
				else
				{
					// we went backward
				 	if (this.position == 2147483638)
					{	 		
						// if rowset is empty mark it as being so
						this.emptyRowset = true;
					}
						
					// move cursor before the first record
					this.position = 0; 		
				}

				// if we couldn't move at all return false
			 	return false;
			}

			if (this.numRecordsToCache > 0)
			{
               	// determine which if any columns are required to be fetched
			    Iterator iter = this.rowsetColumns.iterator();
				// make sure haven't exceeded numRecordsToCache
				if (position > this.numRecordsToCache)
					this.numRecordsToCache = 0;
			 				 		
         		// Position 0 is copied even when the limit has just been cleared.
         		if ((position <= this.numRecordsToCache) || (position == 0))
				{
            		while (iter.hasNext())
              		{
                		IRowsetColumn column = (IRowsetColumn) iter.next();

                  		column.copyValueToCache(position);
              		}
  				}
			}
			else
			{
         		if (position > this.numRecordsToCache)
           			// If record cache size has been exceeded then stop caching
           			this.numRecordsToCache = 0;
	 		}
			
			// Sequential-fetch drivers need the values read now, before the range check below
			// touches any column.
			if (this.shouldReadColumnValuesEarly())
				 	readColumnValues();
			
			// apply additional range criteria if necessary
			if ((this.queryRangeInfo != null) && this.evaluateRangeInfoLocally())
				found = this.checkRangeInfoCriteria(this.queryRangeInfo);
			else
				found = true;
		}
		 	
		return true;
	}
	

	/**
     * Sets current record to before first or after last based on a flag
     * value indicating whether the cursor is being reset to the beginning
     * or end of the record set.
     *
     * @param	moveToStart If true then cursor is being moved to start of the
     * 			recordset. If false cursor is being moved to the end of the recordset.
     *
     * @exception 	QueryEngineException	Thrown if the cursor can't be moved to the
     *				end of the recordset or the query can't be reopened
	 */
	void restart(boolean moveToStart) throws QueryEngineException
	{
	    if (QELogger.isInfoEnabled())
   		    QELogger.info("Rowset restart: moveToStart " + moveToStart);

		// if position changing from normal record to before first or after last
		// must invalidate all columns
		this.handlePositionChange();
	 	 	
		boolean forceReopen = false;
		if (this.queryInfo != null)
		{
			List queryTables = QueryInfo.GetQueryTables(this.queryInfo, false);
			if (queryTables.size() == 1)
			{
				ITable small_table = (ITable) queryTables.get(0);
				int tableCount = 0;
				boolean canPushDown = false;
				if (this.connection != null)
					canPushDown = this.connection.isCapabilitySupported(DatabaseInfoType.canPushDownSelection);
				
				// check for stored procs or tables whose selection can't be pushed down
				if (tableCount == 0 && small_table.getType() == DFTableType.storedProc  || 
					!canPushDown)
					forceReopen = true;
			}
		}
	 	
		// if the record set is fully cached and not parentlinked then we do not need the
		// actual DB cursor so can move within the cached set
		if (this.recordSetFullyCached)
		{
			if (this.queryInfo != null)
			{
				if (this.parentLinkRangeInfo == null)
					return;
			
				if (forceReopen)
					return;
			}
			
			this.recordSetFullyCached = false;
			this.numRecordsCached = 0;
		}
	 
		if (this.restartable && this.recordReader != null)
		{
			// The combined range info has to be current before ReStart so the restarted query uses
			// the latest parent link criteria.
			updateCombinedRangeInfo();
	     		 	
			// Ask reader if can restart the record set
			if (this.recordReader.ReStart())
			{
				return;
			}
				 	
			// if reader can't restart set isRestartable flag to false
			this.restartable = false;
		}		// end of reStart processing
	 	
			
		// if we can't do a partial or full restart then see if we can move in the desired
		// direction
	 		
			if (!moveToStart)
			{
	          CrystalAssert.ASSERT(false);							// shouldn't happen
       		  throw new RowsetException("JRC00000811", "", QueryEngineResources.getFactory(), "UnableToSetRowsetPosition");
			}
	 	
		// Next alternative is to reopen the query and move to BOF
		if (this.recordReader != null)
		{
			// close rowset but don't free field bindings
			closeRowset(false);
		}

		// Must reopen rowset
		execute();
	 		
		// this should be TRUE otherwise an exception would have thrown
		CrystalAssert.ASSERT(this.recordReader != null);
	}
	 	

	/**
	 * Close the rowset, freeing column descriptions along with the column
	 * value bindings.
	 */
	@Override
	protected void closeRowset() throws QueryEngineException
	{
		closeRowset(true);
	}


   /**
	 * Close rowset to free resources. Optionally free field bindings and column descriptions.
	 *
	 * @param 	freeColumnInfo	If set to true then column descriptions will be freed along
	 * 								with column value bindings
	 */
	protected void closeRowset(boolean freeColumnInfo) 
	{
	 	if (QELogger.isInfoEnabled())
   		    QELogger.info("Rowset closeRowset: freeColumnInfo " + freeColumnInfo);
  		
		// Closing an already closed rowset does nothing.
		if (this.recordReader == null)
			return;

		// free up current field bindings and values
		if (this.validColumnBindings)
			freeColumnBindings();
					 	
		// free up column information only if specified
		if (freeColumnInfo)
		{
			this.fieldToColumnMap = null;

            // The column list is kept read-only between changes, so it has to be unlocked to clear
            // it and locked again after.
            this.rowsetColumns.setReadOnly(false);
			this.rowsetColumns.clear();
            this.rowsetColumns.setReadOnly(true);
		}
	 	
		// When the connection has a pushed data source value the reader is not closed. It is still
		// released and removed from the SQL rowset map.
		if (! this.connection.hasPushedDataSourceValue())
		    this.recordReader.Close();
		 	
		// remove from SQL rowset map
		this.connection.removeSQLRowsetFromMap(commandText, this);
		 	
		this.recordReader = null;
	 	
		// Set state to closed
		this.state = OpenState.closed;
	}


    /**
     * Cancels an asynchronous open of the rowset. Does nothing for this rowset.
     *
     * @exception 	QueryEngineException thrown only if working asynchronously and
     * 								there was an error opening the rowset
   	 */
    public void cancel() throws QueryEngineException
    {
    }


    /**
     * Returns current OpenState for the rowset. Some rowsets must be opened
     * asynchronously (with some drivers) and initial rowset columns won't
     * be valid until opening is completed. This function will check whether
     * the rowset is already open, and if not will probe to see if it has
     * been opened yet or not.
     *
     * @return 	Current OpenState for rowset
     *
     * @exception 	QueryEngineException	thrown only in cases working with asynchronous
	 * 								rowsets where rowset fails for some subtle reason
     */
    public OpenState getState() throws QueryEngineException
    {
    	
		// If rowset is opening then see if it is done yet
		if (this.state == OpenState.opening)
 			try
 			{
				this.checkAsyncOpen();						 	
 			}
 			catch (QueryEngineException exception)
			{
				this.state = OpenState.closed;
				throw exception;
			}
		 		
 		return this.state;
    }


      /**
	   * Returns a collection (list) of columns for the rowset.
	   *
	   * @return 	Collection of IRowsetColumn objects
  		 */
	public ICollectionBase<IRowsetColumn> getColumns() throws QueryEngineException
	{
		return this.rowsetColumns;
	}

      /**
	   * Returns a collection of parameter output values for the rowset.
	   *
	   * @return 	Collection of IParameterValue objects
  		 */
	@Override
	public Collection<IParameterValue> getParameterOutputValues() throws QueryEngineException
	{
		return this.paramOutputValues;
	}


	/**
	 * Returns the name of the result set.
	 *
	 * @return 	Name of the result set object
	 */
	public String getName()
	{
		return this.rowsetName;
	}


      /**
	   * Sets the name of the result set. If column bindings were set up they are
	   * rebuilt.
	   *
	   * @param 	name	New name of the result set
	   *
  		 */
    public void setName(String name) throws QueryEngineException
    {
        boolean remakeColumns = false;

		if (! this.rowsetName.equals(name) && this.validColumnBindings)
		{
			// When the name changes while bound, columns and bindings are rebuilt from the open
			// reader by initializeBeforeReading.
			rowsetColumns.setReadOnly(false);
			rowsetColumns.clear();
			rowsetColumns.setReadOnly(true);
 			freeColumnBindings();
            remakeColumns = true;
		}

		this.rowsetName = name;

		if (this.rowsetTable != null)
		{
     		this.rowsetTable.setName(name);
     		this.rowsetTable.setQualifiedName(name);
 			this.rowsetTable.setAlias(name);
		}

        if (remakeColumns)
            initializeBeforeReading();
   	}

   	  /**
	   * Returns the total number of rows in this result set. The count is not
	   * tracked by this rowset, so 0 is returned.
	   *
	   * @return 	The number of rows in the result set
  		 */
	@Override
	public int getRowCount() throws QueryEngineException
	{
		return 0;
	}


   	  /**
	   * Builds an object that implements the ITable interface which represents
	   * this result set. It can then be used and queried in the same manner as
	   * a dictionary table.
	   *
	   * @return 	The ITable object representing the result
  		 */
	public ITable buildTableForRowset(Object param) throws QueryEngineException
	{
	    if (this.rowsetTable == null)
			buildRowsetTable(true);

		return this.rowsetTable;
	}
	

    /***
     * Notifies the object that its internal state and data is no longer valid
     * and should be cleaned up if possible. <code>IRowset.invalidate()</code>
     * does not dispose any <code>RowsetColumn</code> objects that have been
     * created, however it does free up any value data.
   	 */
	@Override
	public synchronized void invalidate() throws QueryEngineException
	{
	 	super.invalidate();
	 	 	
		clearValues();
	}


	/**
	 * Build columns for the rowset based on the fields in the QueryInfo object.
	 *
	 * @exception 	QueryEngineException	Exception thrown if error occurs later
	 */
	void buildColumnsFromQueryInfo() throws QueryEngineException
	{
		CrystalAssert.ASSERT(this.rowsetColumns.isEmpty());
	 	CrystalAssert.ASSERT(this.queryInfo != null);
				
		for (Iterator iter = this.queryInfo.getRequiredFields().iterator(); iter.hasNext(); /**/)
		{
			IField field = (IField) iter.next();

    	    addRowsetColumn(field);
 		}

		// if this is a constructed sql query must re-order columns based on memo and blob data
		if (this.queryInfo.getQueryType() == QueryType.constructedCommand)
			adjustColumnOrderForMemos();

		// re-order the columns based on the stored proc field order
		if (this.queryInfo.getQueryType() == QueryType.storedProcedure)
			adjustColumnOrderForStoredProc();

		return;
	}


	/**
	 * Given the list of rowset columns it is necessary to reorder the columns for
	 * some drivers for a particular sql query because some DB's won't allow blob and
	 * memo fields to be fetched unless they are after all other columns.
	 * This code separates all rowset columns into two buckets, non -memo/-blob fields
	 * and memo/blob fields and puts them back on the list in that order
	 */
	void adjustColumnOrderForMemos() throws QueryEngineException
	{
		// create separate lists for memo/blob and non memo/blob entries
		List memoBlobColumns = new ArrayList();
		List nonmemoBlobColumns = new ArrayList();
		
		// place into one of two lists
		Iterator iter = this.rowsetColumns.iterator();
		while (iter.hasNext())
		{
			IRowsetColumn column = (IRowsetColumn) iter.next();

			ValueType valtype = column.getField().getFullValueType();
			
			if (valtype != ValueType.memo && valtype != ValueType.blob)
				// add to tail of non-memo/blob
				nonmemoBlobColumns.add(column);
			else
				memoBlobColumns.add(column);
		}

		// reset the row set columns
        this.rowsetColumns.setReadOnly(false);
		this.rowsetColumns.clear();

		// put back into separate list with memo/blobs fetched last
		this.rowsetColumns.addAll(nonmemoBlobColumns);
		this.rowsetColumns.addAll(memoBlobColumns);
        this.rowsetColumns.setReadOnly(true);
		
		
		
		// repeat the process for the required fields
		memoBlobColumns = new ArrayList();
		nonmemoBlobColumns = new ArrayList();
		Collection requiredFields = this.queryInfo.getRequiredFields();
		
		if (requiredFields != null)
		{
			iter = requiredFields.iterator();
			while (iter.hasNext())
		    {
		    	IField field = (IField) iter.next();
	
		        ValueType valtype = field.getFullValueType();
			    if (valtype != ValueType.memo && valtype != ValueType.blob)
		      		nonmemoBlobColumns.add(field);
				else
		    	    memoBlobColumns.add(field);
	        }
	
		    // The required fields get the same memo/blob-last order as the columns, so
		    // position-based binding for constructed commands lines up with the generated select
		    // list.
		    requiredFields.clear();
			requiredFields.addAll(nonmemoBlobColumns);
			requiredFields.addAll(memoBlobColumns);
		}

	}


	/**
	 * Given the list of rowset columns it orders the columns based on the order of
	 * the stored procedure table fields
	 */
	void adjustColumnOrderForStoredProc() throws QueryEngineException
	{
		List tables = QueryInfo.GetQueryTables(this.queryInfo, false);
		CrystalAssert.ASSERT(tables.size() == 1);
		if (tables.isEmpty())
			return;
		
		// get list of fields for the stored proc
		ITable table = (ITable) tables.get(0);
		CrystalAssert.ASSERT(table.getType() == DFTableType.storedProc);
		
		// add each field name into a map indicating position in the stored proc table
		Map nameToOrdinalFieldMap = new TreeMap(); 
		int ordinal = 0;
		for (Iterator iter = table.getFields().iterator(); iter.hasNext(); /**/)
		{
			IField field = (IField) iter.next();
			
			// Ordinals start at 1. If a name appears twice, the later field's ordinal replaces the
			// earlier one in the map.
			Integer tableOrdinal = new Integer(++ordinal);
			nameToOrdinalFieldMap.put(field.getName(), tableOrdinal);
		}
		
		// get the list of columns in our current rowset
		List columns = new ArrayList();
		columns.addAll(this.rowsetColumns);
		
		Comparator comparator = new Comparator()
		{
			public int compare(Object col1, Object col2)
			{
				IRowsetColumn column1 = (IRowsetColumn) col1;
				IRowsetColumn column2 = (IRowsetColumn) col2;

				com.torvevia.reports.datainterface.fields.IField field1 = column1.getField();
				com.torvevia.reports.datainterface.fields.IField field2 = column2.getField();
				
				String name1 = field1.getName();
				String name2 = field2.getName();
				
				Integer number1 = (Integer) nameToOrdinalFieldMap.get(name1);
				Integer number2 = (Integer) nameToOrdinalFieldMap.get(name2);

				// Columns whose names are not fields of the stored procedure sort ahead of all
				// known fields. Collections.sort is stable, so they keep their existing order
				// among themselves.
				if (number1 == null)
					return (number2 == null ? 0 : -1);
					
				if (number2 == null)
					return 1;

				return number1.compareTo(number2);				  
      	    }
        };

        Collections.sort(columns, comparator);

    	// reset the row set columns
        this.rowsetColumns.setReadOnly(false);
    	this.rowsetColumns.clear();

    	// put back in stored procedure field order
		this.rowsetColumns.addAll(columns);

        this.rowsetColumns.setReadOnly(true);
	}


	/**
	 * Build columns for rowset based on an open rowset (the recordset was opened
	 * using a custom query like a stored procedure where the results were not
	 * opened through a ITable object.
	 *
	 */
	void buildColumnsFromOpenRowset() throws QueryEngineException
	{
		if (! this.rowsetColumns.isEmpty())
			return;

		buildRowsetTable(false);
		CrystalAssert.ASSERT(this.rowsetTable != null);

		for (Iterator iter = this.rowsetTable.getFields().iterator(); iter.hasNext(); /**/)
		{
			IField field = (IField) iter.next();
 			addRowsetColumn(field);
		}
		return;
	}


	/**
	 * Build table object to represent this rowset
	 * @param	useRequiredFields	If flag is set to true, then use field list from
	 *									the rowset columns. If false then pass cursor
	 *									request to underlying database records reader.
	 */
	void buildRowsetTable(boolean useRequiredFields) throws QueryEngineException
	{
		// set up command text if using a custom sql query
		 if (this.queryInfo != null && (this.queryInfo.getQueryType() == QueryType.customCommand))
        	this.commandText = this.queryInfo.getCommandText();

        this.rowsetTable = new Table(this.session, this.connection, this, this.commandText);


	 	// if flag set then build list of fields from the rowset columns
		if (useRequiredFields)
		{
			List fieldList = new ArrayList();
			Iterator iter = this.rowsetColumns.iterator();

			while (iter.hasNext())
			{
				IRowsetColumn column = (IRowsetColumn) iter.next();
				fieldList.add((IDatabaseField) column.getField());

				this.rowsetTable.setFields(fieldList);
			}
		}
		else
		{
			// otherwise set fields on table to the list of fields based on the
			//   rowset columns created by the record reader
			List fieldInfo = this.recordReader.FetchRowsetFields();

			List fieldList = new ArrayList();
			for (Iterator iter = fieldInfo.iterator(); iter.hasNext(); /**/)
			{
				FieldInfo info = (FieldInfo) iter.next();
	
				IDatabaseField dbField = new DatabaseField(this.session, this.rowsetTable, info);
				fieldList.add(dbField);
			}
	
			// Missing names are filled in before duplicates are resolved, so filled-in names also
			// take part in the duplicate check.
			Table.FixUpMissingFieldNames(fieldList);
			Table.FixUpDuplicateFieldNames(fieldList);
			this.rowsetTable.setFields(fieldList);

		}

		return;
	}


	/**
	 * Creates and adds a new RowsetColumn object to the list of rowset columns.
	 *
	 * @param	field 	IField object for which to make a RowsetColumn
	 */
	void addRowsetColumn(IField field)
	{
   	    RowsetColumn column = new RowsetColumn(this.session, this, field);
		this.rowsetColumns.add(column);

		return;
	}


	/**
	 * Queries the database driver through a record reader and sees if the
	 * rowset is opened or not yet. If still opening then the rowset stays
	 * in Opening state, otherwise state is changed to Open
	 *
	 * @exception 	QueryEngineException Thrown if the query could not be opened
	 */
	void checkAsyncOpen() throws QueryEngineException
	{
	  	CrystalAssert.ASSERT(this.state == OpenState.opening);

		// reopen the query to see if we can get back the query and recordreader object
		execute();

		return;
	}


	/**
	 * Executes the current query and opens the result set.
	 * The QueryInfo object that is stored on the rowset must be a valid structure
	 * with information describing the query to be opened. The connection object must
	 * also be valid.
	 *
	 * @exception QueryEngineException		Thrown if unable to create the object
					  */
	void execute() throws QueryEngineException
	{

		if (QELogger.isInfoEnabled())
   		    QELogger.info("Rowset execute");

		// in order to call execute the connection must be valid and the proper query must exist
		if (this.connection == null || this.queryInfo == null)
		{
			CrystalAssert.ASSERT(false);
            throw new RowsetException("JRC00000812", "", QueryEngineResources.getFactory(), "ErrorOpeningRowset");
		}
		
		CrystalAssert.ASSERT(this.queryInfo.getQueryType() != QueryType.attachToRowset);
			 	
		// update the range info on the query to reflect any new child link filters that can
		// now be applied
		updateCombinedRangeInfo();
				 	
		this.paramOutputValues.clear();
			 	
		// if command text is defined then call the low level fn. to open the rowset
		// otherwise call a different low level fn to build the command text and then
		// open the rowset
		String dcmd = queryInfo.getCommandText();
			 	
		try
		{
			// A non-empty command text is sent as is; otherwise the connection builds the query
			// from the QueryInfo, including the range info set just above.
			if (dcmd != null && dcmd.length() > 0)
				this.recordReader = this.connection.executeQuery(dcmd);
			else
				this.recordReader = this.connection.executeQuery(this.queryInfo);
		}
		catch (StillExecutingException e)
		{
			// set state to opening if exception was returned
			this.state = OpenState.opening;
			return;		// control must jump back to caller
		}
		catch (QueryEngineException exception)
		{
			this.state = OpenState.closed;
			this.recordReader = null;
			throw exception;
		}
			 	
		// there was no exception, set open state to completely open
     	this.state = OpenState.open;

		// Build the column list and field bindings and set the binding order
		initializeBeforeReading();
		
		this.position = 0;
			 	
		// rowset is not empty
     	this.emptyRowset = false;
			 	
		return;
	}


	/**
	 * Work done after the rowset has been opened (after record reader
	 * has been allocated). Field bindings must be set up and the underlying
	 * record reader must be prepared to start reading data
	 */
	private void initializeBeforeReading() throws QueryEngineException 
	{
		// if the rowset is a custom sql query then we'll fetch fields from record reader
		QueryType queryType = this.queryInfo.getQueryType();
		// Columns are taken from the open reader only for custom commands and child rowsets that
		// have none yet; other query types keep the columns built from the QueryInfo.
		if ((this.rowsetColumns.isEmpty() &&
		     (queryType == QueryType.customCommand ||
		     	queryType == QueryType.openChildRowset)))
			buildColumnsFromOpenRowset();
	
		// Build list of field bindings to columns
		setupColumnBindings();
			 	
		// Set the field binding order
		Object[] bindings = new Object[this.rowsetColumns.size()];

		for (int ndx = 0; ndx < bindings.length ; ++ndx)
			bindings[ndx] = ((RowsetColumn) this.rowsetColumns.get(ndx)).bindingHandle;

		// The reader is told the order in which column values will be requested, which matches the
		// rowset column order.
		this.recordReader.SetOrder(bindings);

		return;
	}



	/**
 	 * Binds rowset columns to columns in <code>recordReader</code> so values
 	 * can be read from the record reader.
    */
	void setupColumnBindings() throws QueryEngineException
    {
        // If bindings are already set up return
        if (this.validColumnBindings)
        	return;

        // default is to bind by name but if this is a constructed command we
     	//  should bind by position instead
     	boolean bindByName = true;

		// Constructed commands bind by position. This relies on adjustColumnOrderForMemos having
		// put requiredFields in the same order as the columns.
		if (this.queryInfo != null && this.queryInfo.getQueryType() == QueryType.constructedCommand)
        	bindByName = false;
		 	
		Iterator iter = this.rowsetColumns.iterator();
		int ordinal = 0;
		while (iter.hasNext())
        {
        	RowsetColumn thisColumn = (RowsetColumn) iter.next();
					 	
			// The ordinal starts at 1 and is counted before the skip below. Skipped columns still
			// use up a position, so ordinals follow the column list rather than the bound columns.
			++ordinal;
			
			// don't bind to fields which were not specified (like a fake field)
			//   Note: binding by position will get messed up in this case
			if (! this.queryInfo.requiredFields.contains(thisColumn.getField()))
			{
				if (this.queryInfo.getQueryType() != QueryType.customCommand)
					continue;
			}
					 	
			// Add column bindings to the record reader
			boolean bound = setupBindingForColumn(thisColumn, bindByName, ordinal);
					 	
		    // if attempted to bind by name and couldn't then try binding by position
		    // under the assumption that the alias generated happen to match what the driver
		    // names the column
		    if (!bound && bindByName)
			{				 		
		        String fieldName = thisColumn.getField().getName();

			    // see if this is auto-generated name from Microsoft ODBC driver
			    if ((fieldName.length() == 8 && fieldName.startsWith("Expr1")) ||
				      fieldName.startsWith("expression:"))
				{			
					bound = setupBindingForColumn(thisColumn, false, ordinal);
				}

		    }

			// if field couldn't be bound (field doesn't exist) then throw exception
		    // unbind any previous columns
          	if (!bound)
			{
				// All bindings made so far are dropped before throwing. The rowset never keeps a
				// partial set with validColumnBindings still false.
				freeColumnBindings();
    			throw new RowsetException("JRC00003099", "", QueryEngineResources.getFactory(), "FailedToBindColumns");
			}
 		}

        this.validColumnBindings = true;

		return;
	}


	/**
		* Sets up internal binding information so connected record reader will
		* know which field and which value type to copy each record field into.
		*
		* @param	column		RowsetColumn object that we're trying to bind to
		* @param	bindByName	If true bind by field name, otherwise by ordinal
  		* @param	ordinal		The ordinal position of the column
  		*
		* @return 	Boolean indicating whether was able to set up a column binding (false
		*			if attempted to bind by fieldName and that field didn't exist)
          */
	private boolean setupBindingForColumn(RowsetColumn column, boolean bindByName, int ordinal) throws QueryEngineException
	{
		// A column must be unbound before binding again; freeColumnBindings resets the handles.
		CrystalAssert.ASSERT(column.getBindingHandle() == null);

		FieldBindingInfo bindInfo = new FieldBindingInfo();

		bindInfo.bindByName = bindByName;
		// populate name of field -- if the name ends with an occurrence number
		// in parentheses, parse the occurrence # from the column alias
		if (bindByName)
		{
			String fieldName = column.getField().getName();
			CrystalAssert.ASSERT((column.getField() instanceof IDatabaseField));
			if (fieldName == null || fieldName.length() == 0)
			{
				CrystalAssert.ASSERT(false);
			}
	
			int nameLen = fieldName.length();
			if (nameLen > 3 && fieldName.charAt(nameLen - 1) == ')' && fieldName.charAt(nameLen - 3) == '(')
			{
				// A trailing single-digit occurrence in parentheses is split off the name, so
				// "Amount(2)" binds to field "Amount" with occurrence 2. "(0)", a non-digit, or a
				// two-digit number like "(10)" leaves the name whole.
				String ordstr = fieldName.substring(nameLen-2, nameLen-1);
				if (Character.isDigit(ordstr.charAt(0)))
				{
					int order = Integer.parseInt(ordstr);
					if (order > 0 && order <= 9)
					{
						fieldName = fieldName.substring(0, nameLen - 3);
						bindInfo.occurrence = order;
					}
				}
			}
			bindInfo.fieldName = fieldName;
        }
        // otherwise set ordinal of field (starting at one)
        else
        {
			CrystalAssert.ASSERT(ordinal > 0);
			bindInfo.fieldOrdinal = ordinal;
        }

		bindInfo.bindType = column.dataType;
		bindInfo.fieldInfo = ((IField) column.getField()).GetInfo();

		// Allocate the field
		Object handle = null;
      	handle = this.recordReader.BindField(bindInfo);
				 	
		// Return false if couldn't locate the field in the database
		if (handle == null)
			return false;
				 	
		// Keep the binding handle
		column.setBindingHandle(handle);
		
		return true;
	}
	
	
	/**
     * Free all field bindings for the column values. Called when a rowset is
     * closed or when attempting to rebind to columns (if the rowset is re-opened).
     */
	void freeColumnBindings()
	{
		// Unbind the columns
		for (Iterator iter = this.rowsetColumns.iterator(); iter.hasNext(); /**/)
        {
        	RowsetColumn column = (RowsetColumn) iter.next();
 			column.setBindingHandle(null);
        }
		this.validColumnBindings = false;

		return;
	}


 	/**
     * Attempt to create a query range info node which contains any child link ranges
     * which are defined relative to parent Rowset object. This is called before the
     * rowset is opened and possibly if the rowset is being reopened or restarted
     *
     */
	void updateCombinedRangeInfo()
		throws QueryEngineException
	{
		RangeInfoNode rangeInfo;

		// If the parent link tree and the parent link range info are out of step,
		// build the parent link range info now
		if ( (this.parentRowsetLinkTree == null) != (this.parentLinkRangeInfo == null))
		{
   			try
			{
				buildParentLinkRangeInfo();
			}
			// catch case where building range info caused link value to be fetched but
			//  it is found to be null
			catch (NullLookupValueException nle)
			{
				this.emptyRowset = true; 
				this.position = 2147483638;				 				
			}
		}

 		// otherwise intialize combinedRangeInfo
		if (this.parentLinkRangeInfo == null)
			rangeInfo = this.queryRangeInfo;
		else if (this.queryRangeInfo == null)
			rangeInfo = this.parentLinkRangeInfo;
		// otherwise append parentLinkRangeInfo and queryRangeInfo together
		else
		{
			rangeInfo = new RangeInfoNode(this.session);
			rangeInfo.setNodeType(RangeNodeType.and);
			rangeInfo.appendANDedCriteria(this.parentLinkRangeInfo);
			rangeInfo.appendANDedCriteria(this.queryRangeInfo);
		}

		if (this.queryInfo != null)
 			this.queryInfo.setRangeInfo(rangeInfo);

	}


	/**
	 * Mark all columns in the rowset as being not valid or set to null. This is called
	 * when the current record number is changed so values will be fetched from the
	 * recordset
	 */
	void clearValues()
	{
		Iterator iter = this.rowsetColumns.iterator();
		while (iter.hasNext())
		{
			RowsetColumn column = (RowsetColumn) iter.next();

			column.clearValue();
		}
	}
	

	/**
	 * Handles a change of the current position and clears all column values.
	 * 
	 * @exception QueryEngineException
	 */
	@Override
	protected void handlePositionChange() throws QueryEngineException 
	{
        // Column values are cleared after the base class updates its state, so no value from the
        // previous record survives.
        super.handlePositionChange();
        clearValues();
	}
	

	/**
	 * Fetches the current value of a specified column in the rowset
	 *
	 * @param column		RowsetColumn object that we are fetching a value for
	 *
	 * @return 	Value for the specified column in the record
	 *
	 * @exception QueryEngineException		Thrown if target value could not be fetched
     */
    @Override
    public CrystalValue fetchColumnValue(RowsetColumn column) throws QueryEngineException
    {
		// Is rowset already cached completely?
	    if (this.recordSetFullyCached)
		{
			// With a fully cached set, any position up to numRecordsCached is answered from the
			// cache without touching the reader.
			if (this.position > this.numRecordsCached)
			{
		        CrystalAssert.ASSERT(false);
	            throw new QueryEngineException("JRC00003100", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
			}
		 		
			// fetch the value specified by current record number
			RowsetColumn.CachedValue cachedValue = column.getCachedValue(this.position);
		 	if (cachedValue != null)
	    	{
				return cachedValue.value;
			}
		 	
			CrystalAssert.ASSERT(false);
	        throw new QueryEngineException("JRC00003101", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
		}

		CrystalValue value;

		// otherwise we have to ask the record reader for the value
		value = this.recordReader.ReadColumnValue(column.bindingHandle);

		// check if the reader returned a value in a different type than the desired data type
		if (value != null && value.getValueType() != column.dataType)
		{
            value = DFUtils.ConvertValueType(column.dataType, value);		
		}

		// if the current record number is less than the number of records to cache
		// then cache the current value
		if (this.position < this.numRecordsToCache)
			column.copyValueToCache(this.position, value);

	 	return value;
	}
		

	/**
	 * Returns true if the Rowset should evaluate the RangeInfo itself after fetching
	 * each record, as set in the query options. Returns true if there is no
	 * QueryInfo object.
	 *
	 * @return True if Rowset should evaluate the RangeInfo property itself
	 *
	 *
	 */
	boolean evaluateRangeInfoLocally()
	{
	 	if (this.queryInfo == null)
			return true;

	    return this.queryInfo.getQueryOptions().evaluateRangeInfoLocally;
	}


	/**
	 * If the underlying database driver requires that column values be fetched in
	 * in sequence as the rowset is moved through, then this routine indicates whether
	 * this must be done.
	 *
	 * @return	Boolean indicating if readColumnValues() should be called after moving
	 *				to next record
	 */

	boolean shouldReadColumnValuesEarly()
	{
    	// A null record has no driver values, so sequential reading is never forced for it.
    	if (this.useNullRecord)
           return false;

 		if (this.mustFetchValuesInSequence)
		    	return true;

		return false;
	}


	/**
	 * Some drivers do not allow random access to fields and thus it's necessary to
	 * pre-fetch values for some fields so they will be available if some later record
	 * field has to be read before them.
	 * <p>
	 * If values must be fetched in sequence all columns without a value are read,
	 * otherwise only columns whose value has been fetched previously are read again.
	 *
	 */
	void readColumnValues() throws QueryEngineException
	{
		CrystalAssert.ASSERT(this.isOpen());
			CrystalAssert.ASSERT(this.position != Integer.MAX_VALUE);
		CrystalAssert.ASSERT(this.validColumnBindings);
		CrystalAssert.ASSERT(! this.useNullRecord);

		// determine which if any columns are required to be fetched
		boolean onlyFetchPreviousFields = ! this.mustFetchValuesInSequence;
		// In sequential mode every column without a value is read in column order, so memo and
		// blob columns, when placed last, are read last. Otherwise only columns read on an earlier
		// record are re-read.
		for (Iterator iter = this.rowsetColumns.iterator(); iter.hasNext(); /**/)
		{
			RowsetColumn column = (RowsetColumn) iter.next();

			if (column.hasValue())
				continue;

			// skip columns which have not been fetched before
			if (onlyFetchPreviousFields && ! column.hasValueBeenFetchedPreviously())
    	    	        continue;
			
			// fetch the value
			column.readColumnValue();
	 	}

		return;
	}
	

	/**
	 * Returns a boolean indicating whether the rowset could be cached. Tables should
	 * not be cached if their records are being retrieved one at a time from the server.
	 * Otherwise all tables should be attempted to be cached.
	 *
 	 */
	@Override
	public boolean canCacheRowset() throws QueryEngineException
	{
		// check if we're caching a command or joint rowset (e.g. there's no queryInfo object)
		//	always try to cache these results
		if (this.queryInfo == null)
		{
			CrystalAssert.ASSERT(false);
			return true;
		}
 	 	
		List queryTables = QueryInfo.GetQueryTables(this.queryInfo, false);
		if (queryTables.size() == 0)
		{
			CrystalAssert.ASSERT(false);
			return true;
		}
		ITable table = (ITable) queryTables.get(0);
 	 	
		boolean isSmallOrTemporaryTable = false;

		boolean canPushDown = false;
		if (this.connection != null)
			canPushDown = this.connection.isCapabilitySupported(DatabaseInfoType.canPushDownSelection);		

		// don't cache results when it's a base table whose selection is being pushed
		//	down to the server and this is the only child rowset of its parent

		IRowset parentRowset = this.getParentRowset();
		if (parentRowset == null)
		{
			// should not happen on a Rowset object since expect a QueryInfo object
			CrystalAssert.ASSERT(false);
			return false;
		}
		
		Collection parentRowsets = parentRowset.getChildRowsets();
		boolean isOnlyChildRowset = false;
		if (parentRowsets != null)
		{
			int numRowsets = parentRowsets.size();

	 		// A base table whose selection is pushed down is not cached when its parent has at
	 		// most one child rowset.
	 		if ((canPushDown && table.getType() == DFTableType.baseTable) ||
		 		(isSmallOrTemporaryTable && table.getType() == DFTableType.storedProc))
			{
				// check if this is the only rowset in the list
				if (numRowsets <= 1)
					return false;
			}
		}
		else
		{
			CrystalAssert.ASSERT(false);
			return false;
		}

		return true;
	}


	/**
	 * Moves the record pointer back to the first record and returns false if a
	 * rowset can't restart and needs to be reopened.
	 *
	 * @return	true if moved to first record, false if can't move back yet
	 */
	boolean moveBackToFirst() throws QueryEngineException
	{
		// Only a fully cached set can go back without the database; otherwise the caller has to
		// restart or reopen.
		if (this.recordSetFullyCached)
		{
	        // Position 0 is before the first record, so the next forward read returns the first
	        // cached record.
	        this.position = 0;
			handlePositionChange();

			return true;
		}
	
		return false;
	}


}
