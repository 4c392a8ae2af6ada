package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.ILink;
import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.IRowset;
import com.jalrolor.reports.queryengine.IRowsetColumn;
import com.jalrolor.reports.queryengine.ISession;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryOptions;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;
import com.jalrolor.reports.reportdefinition.ParameterValues;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterfaceException;
import com.jalrolor.reports.reportdefinition.datainterface.DatabaseConnectionException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements a live data browser. It runs a query on the database, opens the
 * resulting rowset and reads it forward only, up to the maximum number of
 * records to read.
 */
class LiveDataBrowser extends DataBrowser
{
	/**
	 * The map of fields -> rowsetColumns. It is valid only when
	 * the internal rowset is open.
	 */
	private Map columnMap = new HashMap();

	/** The internal rowset object. In the context of this class, it is recreated
	 * everytime {@link #openRowset()} is called.
	 */
	private IRowset rowset = null;

	/**
	 * -1 so that the first moveNext increments the cursor to 0, the index of the first record.
	 */
	private static final int UNSET = -1;
	
	/**
	 * Index of the current record; UNSET until the cursor is first moved.
	 */
	private int cursor = UNSET;

	
	LiveDataBrowser (DataInterface dataInterface, int maxRecordsToRead)
	{
		super(dataInterface, maxRecordsToRead);
	}
	
	
	@Override
	public boolean isCacheable() {
		return true;
	}

	/**
	 * Adds every table that holds a browsed field to the data interface before the query is
	 * prepared. browseFields entries must be IDatabaseField or the cast throws.
	 */
	private void openTables() throws DatabaseConnectionException, QueryEngineException {
		Iterator iterator = browseFields.iterator();
		while (iterator.hasNext()) {
			IDatabaseField field = (IDatabaseField) iterator.next();
	
			// Add the table containing this field to the DataInterface
			ITable table = field.getTable();
			dataInterface.needConnection(table, true);
		}
	}
	
	
	@Override
	public void openRowset() throws CrystalException {
		if (logger.isInfoEnabled()) {
			logger.info("Executing query on the database and opening the rowset.");
		}
		ensureRowsetClosed();

		checkHasFields();
		
		// Only QueryEngineException, DataInterfaceException and DataEngineException lead to
		// closeQuietly here; any other exception propagates without it.
		try {
			openTables();
			
			//prepare the query
			final ISession session = dataInterface.getSession();
			final IQueryInfo queryInfo = session.getQueryInfo();
			final QueryOptions queryOptions = queryInfo.getQueryOptions();
			//set the user name
			queryOptions.getModifications().copyFrom(dataInterface.getQueryModifications());
			// Parameter values go to the data interface before the query info is filled in.
			addParameterValues();
			
			// Decides selectDistinct below: distinct is requested only when every browsed field
			// has a supported type.
			final boolean allSupportedTypes = addRequiredFields(queryInfo);
			addTableLinks(queryInfo);
			addSelectedFields(session, queryInfo);

			//query options
			queryOptions.maxRows = maxRecordsToRead;
			queryOptions.selectDistinct = allSupportedTypes;
			queryOptions.caseSensitive = getReportOptions().isCaseSensitiveStrings();
			queryOptions.useCompositeRowset = true;
			
			//get the rowset
			rowset = queryInfo.getResultRowset();
			// RowsetBase.close puts the rowset before its first row; it does not release it.
			rowset.close();
			
			//map each browsed field to its rowset column
			mapColumns();
		}
		catch (DataEngineException e) {
			closeQuietly();
			throw e;
		}
		catch (QueryEngineException e) {
			// If an exception happens while opening the rowset, we want to ensure there
			// is no rowset left open.
			closeQuietly();
			throw e;
		}
		catch (DataInterfaceException e)
		{
			closeQuietly();
			throw e;
		}
		
		
		if (logger.isInfoEnabled()) {
			logger.info("The rowset is now open.");
		}
	}
	
	/**
	 * Valid cursor values run from 0 to maxRecordsToRead - 1. With maxRecordsToRead 100, the 101st
	 * moveNext sets the cursor to 100 and returns false.
	 */
	private boolean isPastEnd()
	{
		return cursor >= maxRecordsToRead;
	}


	@Override
	public void closeRowset() throws DataEngineException {
		if (logger.isInfoEnabled()) {
			logger.info("Closing the rowset and cleaning up internal state related to it.");
		}
		
		// Cleared first, since the column map is valid only while the rowset is open.
		columnMap.clear();

		try {
			if (isRowsetOpen()) {
				// RowsetBase.moveNext releases the rowset's cursor and those of its children.
				rowset.moveNext();
			}
		}
		catch (QueryEngineException e) {
			throw new DataEngineException(e);
		}
		finally {
			// Reset even when closing throws, so isRowsetOpen is false afterwards and a later open
			// starts again from UNSET.
			rowset = null;
			cursor = UNSET;
		}
		
		if (logger.isInfoEnabled()) {
			logger.info("The rowset has been closed. All internal state related to the rowset has been cleaned.");
		}
	}
	
	
	@Override
	public boolean moveNext() throws DataEngineException {
		if (logger.isInfoEnabled()) {
			logger.info("Moving the rowset cursor forward by one record.");
		}

		ensureRowsetOpen();
		
		boolean ret;
		try
		{
			// the move fails when the rowset has no more records or when the
			// record limit has been passed
			// RowsetBase steps to the next row in isBeforeStart, answering whether there was one.
			boolean moved = rowset.isBeforeStart();
			// Incremented on every call, including calls that return false, so the cursor keeps
			// counting past the limit.
			cursor++;
			ret = moved && !isPastEnd();
		}
		catch (QueryEngineException e)
		{
			throw new DataEngineException(e);
		}
		
		if (logger.isInfoEnabled()) {
			if (ret) {
				logger.info("Successfully moved the rowset cursor forward by one record.");
			}
			else {
				logger.info("The rowset cursor is at EOR.");
			}
		}
		
		return ret;
	}
	
	
	@Override
	public CrystalValue getValue(IDatabaseField field) throws DataEngineException {
		if (logger.isInfoEnabled()) {
			StringBuilder builder = new StringBuilder("Getting field value from the current record for field '");
			builder.append(field.getName());
			builder.append("'.");
			logger.info(builder);
		}

		// Requires an open rowset and a cursor within the limit. A field not mapped by mapColumns
		// throws DataBrowserFailedToGetColumnForField.
		ensureRowsetOpen();
		checkCursorValid();
		
		//return the field value from the current row
		IRowsetColumn column = (IRowsetColumn) columnMap.get(field);
		if (column == null) {
			throw new DataEngineException(DataEngineResources.getFactory(), "DataBrowserFailedToGetColumnForField");
		}
		
		CrystalValue value = null;
		try {
			value = column.getValue();
		}
		catch (QueryEngineException e) {
			throw new DataEngineException(e);
		}
		
		//we may need to convert the value here
		value = convertValue(value);

		if (logger.isDebugEnabled()) {
			logFieldValue(field, value);
		}

		
		if (logger.isInfoEnabled()) {
			StringBuilder builder = new StringBuilder("Successfully retrieved field value from the current record for field '");
			builder.append(field.getName());
			builder.append("'.");
			logger.info(builder);
		}

		return value; 
	}


	
	/**
	 * Callers must hold an open rowset, as the assert checks. Throws DataBrowserCursorIsInvalid
	 * once the cursor has passed the record limit.
	 */
	private void checkCursorValid() throws DataEngineException {
		CrystalAssert.assertTrue(isRowsetOpen());

		boolean invalid;
		try {
			invalid = isPastEnd() ||
						rowset.isDeleted() ||
						rowset.isReadOnly();
		}
		catch (QueryEngineException e) {
			throw new DataEngineException(e);
		}
		
		if (invalid) {
			throw new DataEngineException(DataEngineResources.getFactory(), "DataBrowserCursorIsInvalid");
		}
	}

	
	/**
	 * Matching order is, first, a column whose field is this very object (identity, not equals).
	 * Next comes a column named by the field's alias, then one named by the field's name. Returns
	 * null when nothing matches, so an alias match wins over a name match on another column.
	 */
	private IRowsetColumn findColumn(IField field) throws QueryEngineException
	{
		//Check is anyone has set this field as the linked field for the column
		ICollectionBase columns;
		columns = rowset.getColumns();
		IRowsetColumn aboutToBeMapped = null;
		for (Object object : columns) {
			IRowsetColumn column = (IRowsetColumn) object;
			if (field == column.getField()) {
				aboutToBeMapped = column;
				break;
			}
		}
		
		//Check if there is a column with the same alias as the field 
		if (aboutToBeMapped == null) {
			aboutToBeMapped = (IRowsetColumn) columns.getByName(field.getFullName());
		}
		
		//Check if there is a column with same name as the field 
		if (aboutToBeMapped == null) {
			aboutToBeMapped = (IRowsetColumn) columns.getByName(field.getName());
		}
		
		return aboutToBeMapped;
	}
	
	
	/**
	 * Fails on the first unmapped field. Fields mapped before it stay in columnMap until
	 * closeRowset clears it.
	 */
	private void mapColumns() throws QueryEngineException, DataEngineException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Building map of fields to IRowsetColumns");
		}
		
		
		Iterator fields = browseFields.iterator();
		while (fields.hasNext()) {
			IDatabaseField field = (IDatabaseField) fields.next();
			
			IRowsetColumn aboutToBeMapped = findColumn(field);
			if (aboutToBeMapped == null) {
				if (logger.isDebugEnabled()) {
					StringBuilder builder = new StringBuilder("Failed to map field '");
					builder.append(field.getName());
					builder.append("' to a rowset column.");
					logger.debug(builder);
				}
				
				throw new DataEngineException(DataEngineResources.getFactory(), "DataBrowserFailedToGetColumnForField");
			}
			
			columnMap.put(field, aboutToBeMapped);
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("All fields are mapped to IRowsetColumns");
		}
	}

	
	/**
	 * Stops at the first database parameter and returns false when there are no parameters.
	 */
	private boolean hasDatabaseParameters(ParameterViewState dsParameters) {
		boolean ret = false;
	
		int count = dsParameters.getParameterValuesCount();
		for (int i = 0; i < count; i++) {
			ParameterValues paramValues = (ParameterValues) dsParameters.getParameterValues(i);
			
			ParameterFieldDefinition parameterDefinition = paramValues.getParameterField();
			if (parameterDefinition.isDatabaseParameter()) {
				ret = true;
				break;
			}
		}
		
		if (logger.isDebugEnabled()) {
			StringBuilder builder = new StringBuilder("Has database parameters: ");
			builder.append(ret);
			
			logger.debug(builder);
		}
		
		return ret;
	}


	/**
	 * Looks up the main report's session. A session created here is released in the finally block;
	 * an existing session is left open. Parameters are read for this document, which may be a
	 * subreport.
	 */
	private ParameterViewState getDataSourceParameters() throws DataEngineException {
		//get the current document parameters
		final ReportDocument reportDocument = getReportDocument();
		DataSourceManagerImpl dataSourceManager = (DataSourceManagerImpl) reportDocument.getDataSourceManager();
		
		DocumentSessionRegistry viewStates = dataSourceManager.getViewStates();
		CrystalAssert.assertTrue(viewStates != null);

		boolean didCreateSession = false;
		DataEngineContext datasourceSession = viewStates.find(reportDocument.getMainReportDocument(), true, true);
		if (datasourceSession == null) {
			didCreateSession = true;
			datasourceSession = viewStates.getOrCreate(reportDocument.getMainReportDocument(),  true, true);
		}

		ParameterViewState dsParameters;
		try {
			CrystalAssert.assertTrue(datasourceSession != null);
			dsParameters = datasourceSession.getState().findEntry(reportDocument);
			
			CrystalAssert.assertTrue(dsParameters != null);
		}
		finally {
			if (didCreateSession) {
				viewStates.remove(datasourceSession);
			}
		}

		return dsParameters;
	}

	
	/**
	 * Returns without calling setParameterValues when no parameter is a database parameter. Only
	 * database parameters are copied, each as its combined value.
	 */
	private void addParameterValues() throws DataInterfaceException, DataEngineException {
		//get the current document parameters
		final ParameterViewState dsParameters = getDataSourceParameters();
		
		//check that there is at least a database parameter
		if (!hasDatabaseParameters(dsParameters)) {
			return;
		}
		
		//create the collection
		final ICollectionBase parameterValues = new com.jalrolor.reports.queryengine.collections.ParameterValues();
		
		//copy the parameter values
		final int paramCount = dsParameters.getParameterValuesCount();
		if (logger.isDebugEnabled()) {
			StringBuilder builder = new StringBuilder("There are ");
			builder.append(paramCount);
			builder.append(" parameters in the datasource parameter collection.");
			
			logger.debug(builder);
		}
		
		for(int i = 0; i < paramCount; i++) {
			ParameterValues paramValues = (ParameterValues) dsParameters.getParameterValues(i);
			
			ParameterFieldDefinition parameterDefinition = paramValues.getParameterField();
			if (parameterDefinition.isDatabaseParameter()) {
				if (!paramValues.isRangeValued()) {
					StringBuilder builder = new StringBuilder("Parameter '");
					builder.append(parameterDefinition.getName());
					builder.append("' does not have a current value set.");
					
					logger.error(builder);
					throw new DataEngineException(DataEngineResources.getFactory(), "MissingParameterValues");
				}
				
				CrystalValue combinedValue = paramValues.getCombinedValue();
				
				if (logger.isDebugEnabled()) {
					StringBuilder builder = new StringBuilder("Parameter '");
					builder.append(parameterDefinition.getName());
					builder.append("' has a current value set: '");
					builder.append(combinedValue);
					builder.append("'. Adding it to the parameter values collection.");
					
					logger.debug(builder);
				}
			
				//create a parameter value from the combined value
				parameterValues.add(dataInterface.createParameterValue(parameterDefinition, combinedValue));
			}
		}

		//pass it to the data interface
		dataInterface.applyParameterValues(parameterValues);
	}

	
	/**
	 * Every browsed field is added to the tables collection whatever its type. The result is false
	 * if any field's type is unsupported.
	 */
	private boolean addRequiredFields(IQueryInfo queryInfo) throws QueryEngineException {
		boolean allSupportedTypes = true;
		//convenience variables
		ICollectionBase tables;
		
		tables = queryInfo.getFields();
		Iterator iterator = browseFields.iterator();
		while (iterator.hasNext()) {
			IDatabaseField field = (IDatabaseField) iterator.next();
			if (!isSupportedType(field)) {
				allSupportedTypes = false;
			}
			
			// Add the field to the Tables collection
			if (logger.isDebugEnabled()) {
				StringBuilder builder = new StringBuilder("Adding required field '");
				builder.append(field.getName());
				builder.append("'.");
				
				logger.debug(builder);
			}
			tables.add(field);
		}
		return allSupportedTypes;
	}

	
	private void addSelectedFields(ISession session, IQueryInfo queryInfo) throws QueryEngineException {
		//convenience variables
		ICollectionBase links;
		
		links = queryInfo.getSortFields();
		Iterator iterator = browseFields.iterator();
		while (iterator.hasNext()) {
			IField field = (IField) iterator.next();
			
			//add a sort field for every field that is not a blob or a memo
			if (field.getValueType() != ValueType.blobType && field.getValueType() != ValueType.memoType) {
				links.add(session.createSortField(field, true));
			}
		}
	}
	
	private void addTableLinks(IQueryInfo queryInfo) throws QueryEngineException {
		//convenience variables
		ICollectionBase groupFields;
		
		groupFields = queryInfo.getLinks();
		Iterator iterator = dataInterface.getLinks().iterator();
		while (iterator.hasNext()) {
			ILink link = (ILink) iterator.next();
			
			//log the link
			if (logger.isDebugEnabled()) {
				StringBuilder builder = new StringBuilder("Adding table link. From ");
				builder.append(link.getLeftField().getName());
				builder.append(" to ");
				builder.append(link.getRightField().getName());
				builder.append(". JoinType=");
				builder.append(link.getJoinType());
				builder.append(", LinkOperator=");
				builder.append(link.getOperator());
				builder.append(", TableJoinEnforcedType=");
				builder.append(link.getEnforcedType());
				
				logger.debug(builder);
			}
			
			//add the link
			groupFields.add(link);
		}
	}


	@Override
	boolean isRowsetOpen() {
		// Open means a rowset object is held. openRowset sets it and closeRowset always clears it.
		return (rowset != null);
	}


	/**
	 * Logs and swallows close failures so that error paths can rethrow their own exception. The
	 * rowset and cursor are still reset by closeRowset's finally block.
	 */
	private void closeQuietly() {
		try {
			closeRowset();
		}
		catch(DataEngineException e) {
			logger.error(e.getMessage());
		}
	}
}
