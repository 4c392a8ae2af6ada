package com.dranetor.reports.datafoundation;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datamodel.DFQueryInfo;
import com.torvevia.reports.datamodel.DFTableType;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFQuery;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.datamodel.OpenState;
import com.torvevia.reports.jdbinterface.common.RangeOperator;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dsl.DSLConnection;
import com.dranetor.reports.queryengine.Connection;
import com.dranetor.reports.queryengine.DatabaseInfoType;
import com.dranetor.reports.queryengine.IParameterValue;
import com.dranetor.reports.queryengine.IRowsetColumn;
import com.dranetor.reports.queryengine.ITable;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.QueryType;
import com.dranetor.reports.queryengine.RecordReader;
import com.dranetor.reports.queryengine.RowsetColumn;
import com.dranetor.reports.queryengine.RowsetException;
import com.dranetor.reports.queryengine.Table;
import com.dranetor.reports.queryengine.collections.ParameterValues;
import com.dranetor.reports.queryengine.collections.RowsetColumns;
import com.dranetor.reports.queryengine.driver.StillExecutingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class CompositeQuery implements IDFQuery
{
    private final CompositeRuntime runtime;
    private final DFQueryInfo queryInfo;
    private Collection<IDFTable> tables;

    static class Rowset extends RowsetBase
    {
        private static final Logger QELogger = Logger
            .getLogger("com.dranetor.reports.queryengine.Rowset");

        /**
         * Node for the query instance.
         */
        private CompositeQuery.QueryNode queryNode;

        /**
         * the reader object.
         */
        private RecordReader recordReader = null;

        /**
         * the map of rows retrieved for a query.
         */
        private Map<List<CrystalValue>, List<IRow>> rowMap = null;

        /**
         * whether or not the recordReader is restartable.
         */
        private boolean restartable = false;

        /**
         * name of this rowset.
         */
        private String rowsetName = "";

        /**
         * query range info.
         */
        private RangeInfoNode queryRangeInfo = null;

        /**
         * Columns this object returns.
         */
        private RowsetColumns rowsetColumns = new RowsetColumns();

        /**
         * Whether or not the column bindings are valid and matching up.
         */
        private boolean validColumnBindings = false;

        /**
         * Parameter output values
         */
        private ParameterValues paramOutputValues = new ParameterValues();

        /**
         * Whether or not the rowset is open or not.
         */
        private OpenState state = OpenState.closed;

        /**
         * the command text used to create the rowset.
         */
        private String commandText = null;

        /**
         * table object for the rowset.
         */
        private Table rowsetTable = null;

        /**
         * Read the next record
         * 
         * @return Whether or not we were successful
         */
        @Override
        boolean readNextRecord(boolean forward) throws QueryEngineException
        {
            // assert we are not in not initialized state
            CrystalAssert.ASSERT(position != Integer.MAX_VALUE);

            // forward only
            CrystalAssert.ASSERT(forward);

            if (recordSetFullyCached)
            {
                // Evaluate the range info given the cached values
                boolean rangeInfoPassed = false;
                while (!rangeInfoPassed)
                {
                    // Cached replay ends once position reaches the cached count. Every column is
                    // then set to null so no stale value from the last row stays visible.
                    if (numRecordsCached == 0 || position >= numRecordsCached)
                    {
                        // If we haven't got anything cached, or we have run out
                        // of rows - clear the current value of each column and
                        // return false
                        position = Integer.MAX_VALUE - 9;
                        for (IRowsetColumn column : rowsetColumns)
                        {
                            CrystalAssert.ASSERT(column != null);
                            column.setCurrentValueNull(true);
                        }
                        return false;
                    }
                    // Get the value for each of the cached columns
                    handlePositionChange();
                    for (IRowsetColumn column : rowsetColumns)
                    {
                        CrystalAssert.ASSERT(column != null);

                        RowsetColumn.CachedValue value = column.getCachedValue(position);
                        if (value != null)
                        {
                            column.setCurrentValueNull(value.isNull);
                        }
                        else
                        {
                            // A fully cached rowset must have a cached value at every position
                            // below numRecordsCached. A gap is treated as an internal error, not
                            // as a null.
                            CrystalAssert.ASSERT(false);
                            throw new QueryEngineException("JRC00003098", "",
                                QueryEngineResources.getFactory(),
                                "UnexpectedQueryEngineError");
                        }
                    }
                    // Without local range info, the first row is accepted. Otherwise the loop
                    // keeps skipping rows until one passes or the rows run out.
                    if (queryRangeInfo == null || !evaluateRangeInfoLocally())
                    {
                        // Got a value
                        rangeInfoPassed = true;
                    }
                    else
                    {
                        // Check the range info
                        rangeInfoPassed = checkRangeInfoCriteria(queryRangeInfo);
                    }
                }
            }
            else
            {
                return _readNextRecord(forward);
            }

            return true;
        }

        /**
         * Reads the next record from the record reader until one passes the local
         * range info.
         * 
         * @throws QueryEngineException
         */
        boolean _readNextRecord(boolean forward) throws QueryEngineException
        {
            // Once a rowset is known to be empty, reads fail at once without touching the reader.
            if (emptyRowset)
            {
                return false;
            }

            // assert we are not in not initialized state
            CrystalAssert.ASSERT(position != Integer.MAX_VALUE);

            // See if we are already before or after
            if (forward)
            {
                if (isAfterLast())
                {
                    return false;
                }
            }
            else
            {
                if (isBeforeFirst())
                {
                    return false;
                }
            }

            // Read in new values
            boolean rangeInfoPassed = false;
            while (!rangeInfoPassed)
            {
                // Handle position changed
                handlePositionChange();

                // Read in next record of data
                if (!recordReader.Next())
                {
                    for (IRowsetColumn column : rowsetColumns)
                    {
                        column.setCurrentValueNull(true);
                    }
                    if (forward)
                    {
                        // On reaching the end forward: position 0 means no row was ever read. A
                        // position within the cache limit means every row was copied, so the cache
                        // is complete with position rows. For example, a limit of 100 and 40 rows
                        // gives numRecordsCached 40.
                        if (position == 0)
                        {
                            emptyRowset = true;
                        }
                        else if (position <= numRecordsToCache)
                        {
                            // mark caching recordset as completed
                            recordSetFullyCached = true;
                            numRecordsCached = position;
                        }
                        // Integer.MAX_VALUE - 9 is the after-last marker. It must stay distinct
                        // from Integer.MAX_VALUE, which the asserts treat as not initialized.
                        position = Integer.MAX_VALUE - 9;
                    }
                    else
                    {
                        // Reading backward from the after-last marker and finding nothing means
                        // the rowset has no rows. Either way, position is left before the first
                        // row.
                        if (position == Integer.MAX_VALUE - 9)
                        {
                            emptyRowset = true;
                        }
                        position = 0;
                    }
                    return false;
                }

                // Copy the values for each column
                if (numRecordsToCache > 0)
                {
                    Iterator<IRowsetColumn> iter = rowsetColumns.iterator();

                    // Make sure we don't overflow - if we have too many records
                    // for cache - stop
                    if (position > numRecordsToCache)
                    {
                        numRecordsToCache = 0;
                    }

                    // check if caching is still enabled
                    if (position <= numRecordsToCache || position == 0)
                    {
                        while (iter.hasNext())
                        {
                            IRowsetColumn column = iter.next();
                            column.copyValueToCache(position);
                        }
                    }
                }
                else
                {
                    // Make sure we don't overflow - if we have too many records
                    // for cache - stop
                    if (position > numRecordsToCache)
                    {
                        numRecordsToCache = 0;
                    }
                }

                // Column values are read here, before the range check, so even rows the check
                // rejects have been read.
                if (shouldReadColumnValuesEarly())
                {
                    readColumnValues();
                }
                if (queryRangeInfo == null || !evaluateRangeInfoLocally())
                {
                    // Got a value
                    rangeInfoPassed = true;
                }
                else
                {
                    // Check the range info
                    rangeInfoPassed = checkRangeInfoCriteria(queryRangeInfo);
                }
            } // loop here until a record passes range info or we fall off the
            // end

            // We got a record -- move along
            return true;
        }

        /**
         * Restarts the rowset
         * 
         * @throws QueryEngineException
         */
        void restart(boolean moveToStart) throws QueryEngineException
        {
            if (QELogger.isInfoEnabled())
            {
                QELogger.info("Rowset restart: moveToStart " + moveToStart);
            }
            handlePositionChange();
            // Re-running with new parameters is ruled out for a single stored-procedure table, or
            // when the connection cannot push selection down.
            boolean supportsReexecuteOnParams = true;
            if (queryNode != null)
            {
                List<IDFTable> nodeTables = queryNode.getTables();
                if (nodeTables.size() == 1)
                {
                    IDFTable table = nodeTables.get(0);
                    boolean isAnStoredproc = false;
                    if (table.getType() == DFTableType.storedProc)
                    {
                        isAnStoredproc = true;
                    }
                    boolean connSupportsPushDwnParams = false;
                    if (queryNode.getConnection() != null)
                    {
                        connSupportsPushDwnParams = isCapabilitySupported(
                            queryNode.getConnection(),
                            DatabaseInfoType.canPushDownSelection);
                    }

                    if (isAnStoredproc || !connSupportsPushDwnParams)
                    {
                        supportsReexecuteOnParams = false;
                    }
                }
            }
            // Drop the cache unless it can be reused as it is.
            if ((recordSetFullyCached)
                && (queryNode == null
                    || (parentLinkRangeInfo != null && supportsReexecuteOnParams)))
            {
                recordSetFullyCached = false;
                numRecordsCached = 0;
            }

            // Check whether we can restart the record reader
            if (recordSetFullyCached && queryNode != null
                && (!supportsReexecuteOnParams || parentLinkRangeInfo == null))
            {
                // all the records are in the cache - nothing to do
            }
            else
            {
                if (restartable && (recordReader != null))
                {
                    // Range info is refreshed before ReStart, so the restarted reader works with
                    // the current values.
                    updateCombinedRangeInfo();
                    if (recordReader.ReStart())
                    {
                        return;
                    }
                    // Couldn't restart the record reader
                    restartable = false;
                }

                // If we couldn't re-start the record reader then throw an error
                if (!moveToStart)
                {
                    CrystalAssert.ASSERT(false);
                    throw new RowsetException("JRC00000811", "",
                        QueryEngineResources.getFactory(),
                        "UnableToSetRowsetPosition");
                }

                // Close the current record reader
                if (recordReader != null)
                {
                    // Columns are kept, so execute rebinds and reuses them rather than rebuilding
                    // the column list.
                    closeRowset(false);
                }

                // restart the record reader by re-executing the record reader
                // based on the current param values
                execute();

                CrystalAssert.ASSERT((recordReader != null));
            }
        }

        /**
         * Closes the rowset cursor, freeing any related resources
         * 
         * @throws QueryEngineException
         */
        @Override
        protected void closeRowset() throws QueryEngineException
        {
            closeRowset(true /*free the column information*/);
        }

        protected void closeRowset(boolean freeColumns)
        {
            if (QELogger.isInfoEnabled())
            {
                QELogger.info("Rowset closeRowset: freeColumnInfo " + freeColumns);
            }
            // With no reader open, nothing is freed, including column bindings and columns.
            if (recordReader == null)
            {
                return;
            }
            if (validColumnBindings)
            {
                freeColumnBindings();
            }
            if (freeColumns)
            {
                fieldToColumnMap = null;
                // The column collection is read-only outside these spots and must be unlocked to
                // clear it.
                rowsetColumns.setReadOnly(false);
                rowsetColumns.clear();
                rowsetColumns.setReadOnly(true);
            }
            recordReader.Close();
            if (commandText != null)
            {
                // command caching is not supported
            }
            // Clearing the reader makes later close calls return at once.
            recordReader = null;

            state = OpenState.closed;
        }

        /**
         * Cancels an execute on the current rowset.
         * 
         * @throws QueryEngineException
         */
        public void cancel() throws QueryEngineException
        {
            // TODO: Implement
        }

        /**
         * Returns the open state of the rowset
         */
        public OpenState getState() throws QueryEngineException
        {
            // Handle special case of asynchronous open
            if (state == OpenState.opening)
            {
                // An opening rowset is re-executed to see whether it has finished. Any failure
                // leaves it closed and passes the error on.
                try
                {
                    checkAsyncOpen();
                }
                catch (QueryEngineException qee)
                {
                    state = OpenState.closed;
                    throw qee;
                }
            }
            return state;
        }

        /**
         * Returns the columns for this row-set
         */
        public ICollectionBase<IRowsetColumn> getColumns()
            throws QueryEngineException
        {
            return rowsetColumns;
        }

        /**
         * Returns a collection of ParameterValue objects containing the values of any
         * parameter output fields
         * 
         * @return A collection of IParameterValue objects
         * @throws QueryEngineException if there is a problem retrieving errors
         */
        @Override
        public Collection<IParameterValue> getParameterOutputValues()
            throws QueryEngineException
        {
            return paramOutputValues;
        }

        /**
         * Returns the name of the Rowset
         */
        public String getName()
        {
            return rowsetName;
        }

        /**
         * Sets the name of the Rowset
         */
        public void setName(String name) throws QueryEngineException
        {
            boolean rebindColumns = false;
            // Renaming with live bindings drops the columns and bindings. They are rebound only
            // after the new name is stored, below.
            if (!rowsetName.equals(name))
            {
                if (validColumnBindings)
                {
                    rowsetColumns.setReadOnly(false);
                    rowsetColumns.clear();
                    rowsetColumns.setReadOnly(true);
                    freeColumnBindings();
                    rebindColumns = true;
                }
            }

            rowsetName = name;

            // set the name on the table as well.
            if (rowsetTable != null)
            {
                rowsetTable.setName(name);
                rowsetTable.setQualifiedName(name);
                rowsetTable.setAlias(name);
            }
            if (rebindColumns)
            {
                initializeBeforeReading();
            }

        }

        /**
         * Returns the number of rows in this rowset
         */
        @Override
        public int getRowCount() throws QueryEngineException
        {
            // TODO: We don't currently support this
            return 0;
        }

        /**
         * Returns the table used for the rowset.
         */
        public ITable buildTableForRowset(Object spawningObject)
            throws QueryEngineException
        {
            if (rowsetTable == null)
            {
                buildRowsetTable(true);
            }

            return rowsetTable;
        }

        @Override
        public synchronized void invalidate() throws QueryEngineException
        {
            // Base invalidation runs first, and cleared values follow under the same lock.
            super.invalidate();

            clearValues();
        }

        /**
         * Create columns from a query node.
         * 
         * @throws QueryEngineException
         */
        void buildColumnsFromQueryNode() throws QueryEngineException
        {
            // Columns are built only once per node. Required fields define both which columns
            // exist and their starting order.
            CrystalAssert.ASSERT(this.rowsetColumns.isEmpty());
            CrystalAssert.ASSERT(this.queryNode != null);

            // Iterate through the fields in the node and create the columns
            for (Iterator iter = queryNode.requiredFields.iterator(); iter.hasNext();)
            {
                IField nextField = (IField) iter.next();
                this.addRowsetColumn(nextField);
            }

            if (queryNode.getQueryType() == QueryType.constructedCommand)
            {
                // We need to move "Memo" columns to go last
                adjustColumnOrderForMemos();
            }

            if (queryNode.getQueryType() == QueryType.storedProcedure)
            {
                adjustColumnOrderForStoredProc();
            }
        }

        /**
         * Orders the columns in the rowset to move Memo fields to the end of the rowset
         * 
         * @throws QueryEngineException
         */
        void adjustColumnOrderForMemos() throws QueryEngineException
        {
            // Memo and blob columns move to the end, and each group keeps its relative order.
            List<IRowsetColumn> nonmemoColumns = new ArrayList<IRowsetColumn>();
            List<IRowsetColumn> memoColumns = new ArrayList<IRowsetColumn>();
            for (IRowsetColumn column : this.rowsetColumns)
            {
                ValueType valueType = column.getField().getFullValueType();
                if (valueType == ValueType.memo || valueType == ValueType.blob)
                {
                    memoColumns.add(column);
                }
                else
                {
                    nonmemoColumns.add(column);
                }
            }
            this.rowsetColumns.setReadOnly(false);
            this.rowsetColumns.clear();
            this.rowsetColumns.addAll(nonmemoColumns);
            this.rowsetColumns.addAll(memoColumns);
            this.rowsetColumns.setReadOnly(true);

            // Need to do the same to the required fields collection
            List<IField> nonmemoFields = new ArrayList<IField>();
            List<IField> memoFields = new ArrayList<IField>();

            Collection<IField> requiredFields = queryNode.requiredFields;

            if (requiredFields == null)
            {
                return;
            }

            for (IField field : requiredFields)
            {
                ValueType fieldValueType = field.getFullValueType();
                if (fieldValueType == ValueType.memo
                    || fieldValueType == ValueType.blob)
                {
                    memoFields.add(field);
                }
                else
                {
                    nonmemoFields.add(field);
                }
            }
            requiredFields.clear();
            requiredFields.addAll(nonmemoFields);
            requiredFields.addAll(memoFields);
        }

        /**
         * Order columns for stored procedures by the ordinal of their fields in the
         * procedure's table.
         * 
         * @throws QueryEngineException
         */
        void adjustColumnOrderForStoredProc() throws QueryEngineException
        {
            List<IDFTable> tables = queryNode.getTables();

            // Only a single stored-procedure table is expected. An empty list leaves the order
            // unchanged.
            CrystalAssert.ASSERT(tables.size() == 1);
            if (tables.isEmpty())
            {
                return;
            }

            IDFTable table = tables.get(0);
            CrystalAssert.ASSERT(table.getType() == DFTableType.storedProc);

            // For quick lookup create map from field name to ordinal
            final Map<String, Integer> fieldNameToOrdinalMap = new TreeMap<String, Integer>();
            int currOrdinal = 0;
            for (IDFField field : table.getFields())
            {
                // If names repeat, the TreeMap keeps the ordinal of the last field with that name.
                // Lookup is by exact name.
                fieldNameToOrdinalMap.put(field.getName(), ++currOrdinal);
            }

            // Copy to a temporary list for sorting
            List<IRowsetColumn> sortedColumns = new ArrayList<IRowsetColumn>();
            sortedColumns.addAll(rowsetColumns);

            // Columns sort by the 1-based position of their field name in the procedure table.
            // Names not found sort first, and the sort is stable, so ties keep their current
            // order. For example, table fields A, B, C and columns [C, X, A] give [X, A, C].
            Comparator<IRowsetColumn> compareingClass = new Comparator<IRowsetColumn>()
            {
                // compare names when sorting columns
                public int compare(IRowsetColumn column1, IRowsetColumn column2)
                {
                    // Get fields from columns
                    IField field1 = column1.getField();
                    IField field2 = column2.getField();

                    // Lookup ordinal for each column.
                    String columnName1 = field1.getName();
                    String columnName2 = field2.getName();
                    Integer ord1 = fieldNameToOrdinalMap.get(columnName1);
                    Integer ord2 = fieldNameToOrdinalMap.get(columnName2);
                    if (ord1 == null)
                    {
                        // if they are both not found they are "equal"
                        return ord2 == null ? 0 : -1;
                    }
                    if (ord2 == null)
                    {
                        return 1;
                    }

                    return ord1.compareTo(ord2);
                }
            };
            Collections.sort(sortedColumns, compareingClass);

            this.rowsetColumns.setReadOnly(false);
            this.rowsetColumns.clear();
            this.rowsetColumns.addAll(sortedColumns);
            this.rowsetColumns.setReadOnly(true);
        }

        /**
         * Create columns from an existing (open) rowset.
         * 
         * @throws QueryEngineException
         */
        void buildColumnsFromOpenRowset() throws QueryEngineException
        {
            // A rowset that already has columns keeps them as they are.
            if (!this.rowsetColumns.isEmpty())
            {
                // Already got columns built
                return;
            }

            // Iterate through the fields in the node and create the columns
            for (Iterator iter = queryNode.requiredFields.iterator(); iter.hasNext();)
            {
                IField nextField = (IField) iter.next();
                this.addRowsetColumn(nextField);
            }

        }

        /**
         * Control function for creating rowset tables
         * 
         * @param skipBuildingFields
         * @throws QueryEngineException
         */
        void buildRowsetTable(boolean skipBuildingFields)
            throws QueryEngineException
        {

            if (queryNode != null)
            {
                // Custom commands keep their command text
                if (queryNode.getQueryType() == QueryType.customCommand)
                {
                    // Only the command text of custom commands is recorded here.
                    commandText = queryNode.commandtext;
                }
            }

        }

        /**
         * Add a RowsetColumn to the rowset
         * 
         * @param field
         */
        void addRowsetColumn(IField field)
        {
            IRowsetColumn column = new RowsetColumn(null, this, field);
            this.rowsetColumns.add(column);
        }

        /**
         * Called from getState() if the rowset opening asynchronously - checks if it's
         * been opened.
         * 
         * @throws QueryEngineException
         */
        void checkAsyncOpen() throws QueryEngineException
        {
            // If the rowset is opening asynchronously, check if it's done
            // yet
            CrystalAssert.ASSERT(state == OpenState.opening);
            // Runs execute again. A still-running open returns with the state left as opening.
            this.execute();
            return;
        }

        /**
         * Executes the rowset
         * 
         * @throws QueryEngineException
         */
        void execute() throws QueryEngineException
        {
            if (QELogger.isInfoEnabled())
            {
                QELogger.info("Rowset execute");
            }

            // make sure we have a node to execute against
            if (queryNode == null)
            {
                CrystalAssert.ASSERT(false);
                throw new RowsetException("JRC00000812", "",
                    QueryEngineResources.getFactory(), "ErrorOpeningRowset");
            }

            // make sure we are not trying to attach to an existing rowset
            CrystalAssert.ASSERT(queryNode.getQueryType() != QueryType.attachToRowset);

            // Update the combined range info
            updateCombinedRangeInfo();

            // clear the parameter outputs
            paramOutputValues.clear();

            // Open the reader
            if (rowMap != null)
            {
                this.recordReader = getRecordReaderFromRowMapAndParentLinkRangeInfo();
            }
            else
            {
                try
                {
                    IDFConnection connection = queryNode.getConnection();

                    if (connection instanceof Connection)
                    {
                        String commandText = queryNode.commandtext;
                        // A non-empty command text takes priority over building the query from
                        // query info.
                        if ((commandText != null) && (commandText.length() > 0))
                        {
                            // Got a command - use it
                            this.recordReader = ((Connection) connection)
                                .executeQuery(commandText);
                        }
                        else
                        {
                            // Open based on the alias, columns required and
                            // combined range info
                            this.recordReader = ((Connection) connection)
                                .executeQuery(queryNode.getQueryInfo());
                        }
                    }
                    else
                    {
                        assert (connection instanceof DSLConnection) : "expecting DSLConnection";
                        DFQueryInfo compositeQueryInfo = queryNode.compositeQuery
                            .getQueryInfo();

                        if (parentLinkRangeInfo != null)
                        {
                        }

                        // Query the node's fields with the composite query's
                        // sorting, filter and options
                        DFQueryInfo childInfo = new DFQueryInfo(
                            queryNode.requiredFields, compositeQueryInfo
                                .getSortingInfo(), compositeQueryInfo.getFilterInfo(),
                            compositeQueryInfo.getQueryOptions());

                        // Build the DSL query
                        IDFQuery dslQuery = queryNode.compositeQuery.runtime
                            .getDSLRuntime((DSLConnection) connection).buildQuery(
                                childInfo);

                        // Execute it
                        IRowSet rowset;
                        try
                        {
                            rowset = dslQuery.execute().resultSet;
                        }
                        catch (LogonFailureException e)
                        {
                            throw new QueryEngineException(
                                "LogonFailure Exception from dslQuery.execute()", e);
                        }

                        // if linked to a parent, read all rows now
                        if (parentLinkRangeInfo != null)
                        {

                            // collect the key fields; fails unless the range info
                            // holds only equality conditions
                            List<IField> fields = new ArrayList<IField>();
                            // Key fields are gathered by walking the link range info. The walk
                            // fails unless every leaf compares with the equal operator and every
                            // inner node is of the kind that recurses. On failure the partly
                            // filled list is discarded and the unindexed branch runs instead.
                            if (addKeyFieldsFromRangeInfo(fields, parentLinkRangeInfo))
                            {

                                // index the rows by their link values
                                rowMap = new HashMap<List<CrystalValue>, List<IRow>>();

                                try
                                {
                                    while (rowset.next())
                                    {
                                        IRow row = rowset.getRow();
                                        List<CrystalValue> key = new ArrayList<CrystalValue>();
                                        for (IField field : fields)
                                        {
                                            key.add(getLinkValue(row.getValue(field)));
                                        }
                                        List<IRow> entry = rowMap.get(key);
                                        if (entry == null)
                                        {
                                            entry = new ArrayList<IRow>();
                                            rowMap.put(key, entry);
                                        }
                                        entry.add(row);
                                    }
                                }
                                finally
                                {
                                    // Once built, rowMap is kept. Every later execute only looks up
                                    // the current link values in it and never queries the DSL
                                    // connection again.
                                    rowset.close();
                                }

                                this.recordReader = getRecordReaderFromRowMapAndParentLinkRangeInfo();
                            }
                            else
                            {
                                // read all the rows into a list
                                List<IRow> rows = new ArrayList<IRow>();
                                try
                                {
                                    while (rowset.next())
                                    {
                                        IRow row = rowset.getRow();
                                        rows.add(row);
                                    }
                                }
                                finally
                                {
                                    rowset.close();
                                }

                                // Open record reader and recordset
                                this.recordReader = new RowListRecordReader(rows,
                                    rowsetColumns, true /*eagerly read*/);

                            }
                        }
                        else
                        {
                            // Without a parent link, rows stream straight from the DSL rowset.
                            this.recordReader = new RowsetRecordReader(rowset,
                                rowsetColumns);
                        }
                    }

                }
                catch (StillExecutingException e)
                {
                    // We are asynchronous
                    state = OpenState.opening;
                    return;
                }
                catch (QueryEngineException e)
                {
                    // something happened -- clean up after ourselves
                    state = OpenState.closed;
                    this.recordReader = null;

                    throw e;
                }
            }

            // The state is set to open before initialization, and position is reset only after
            // binding succeeds. A binding error therefore leaves the state open with the old
            // position.
            state = OpenState.open;

            // Initialize
            initializeBeforeReading();

            // Reset position
            position = 0;
            emptyRowset = false;
        }

        private RecordReader getRecordReaderFromRowMapAndParentLinkRangeInfo()
            throws QueryEngineException
        {
            ArrayList<CrystalValue> key = new ArrayList<CrystalValue>();
            // The lookup key is built by the same traversal order as the indexed fields, so its
            // positions line up with the keys stored in rowMap.
            addKeyValuesFromRangeInfo(key, parentLinkRangeInfo);

            // When no indexed row carries this key, rowMap.get returns null and that null goes to
            // RowListRecordReader as it is.
            return new RowListRecordReader(rowMap.get(key), rowsetColumns,
                false /*lazily read*/);
        }

        /*
         * Recursive function that extracts the fields of the equality conditions in
         * the range info nodes.
         */
        private boolean addKeyFieldsFromRangeInfo(List<IField> fields,
            RangeInfoNode node) throws QueryEngineException
        {

            // One node type recurses and needs every child to succeed. The other is a leaf that
            // adds its field only under the equal operator, and any other type fails.
            switch (node.getNodeType().value())
            {
                case 1:
                {
                    for (RangeInfoNode child : node.getChildNodes())
                    {
                        if (!addKeyFieldsFromRangeInfo(fields, child))
                        {
                            return false;
                        }
                    }
                    return true;
                }

                case 4:
                {
                    // we only support EQ operations
                    if (node.getOperator() != RangeOperator.equal)
                    {
                        return false;
                    }
                    fields.add(node.getField());
                    return true;
                }

                default:
                {
                    return false;
                }
            }
        }

        /*
         * Recursive function that extracts the values of the equality conditions in
         * the range info nodes.
         */
        private boolean addKeyValuesFromRangeInfo(List<CrystalValue> key,
            RangeInfoNode node) throws QueryEngineException
        {

            // This walks the tree exactly like addKeyFieldsFromRangeInfo, so the values come out
            // in the same order as the indexed fields.
            switch (node.getNodeType().value())
            {
                case 1:
                {
                    for (RangeInfoNode child : node.getChildNodes())
                    {
                        if (!addKeyValuesFromRangeInfo(key, child))
                        {
                            return false;
                        }
                    }
                    return true;
                }

                case 4:
                {
                    // we only support EQ operations
                    if (node.getOperator() != RangeOperator.equal)
                    {
                        return false;
                    }
                    key.add(node.getValue());
                    return true;
                }

                default:
                {
                    return false;
                }
            }
        }

        /**
         * Initialize the record reader before accessing data. Should be called after
         * execute or addReader.
         * 
         * @throws QueryEngineException
         */
        private void initializeBeforeReading() throws QueryEngineException
        {

            // Support reordering column order for custom commands
            QueryType queryType = queryNode.getQueryType();
            // Only custom commands and child rowsets build their columns here, and only when none
            // exist yet.
            if (rowsetColumns.isEmpty()
                && (queryType == QueryType.customCommand || queryType == QueryType.openChildRowset))
            {
                // Custom command -- get columns from record reader
                buildColumnsFromOpenRowset();
            }

            // Bind columns
            setupColumnBindings();

            // Set ordering for columns
            Object[] handles = new Object[rowsetColumns.size()];
            // Binding handles go to the reader in column order, so reordering columns after this
            // point would misalign them.
            for (int i = 0; i < handles.length; i++)
            {
                RowsetColumn column = (RowsetColumn) rowsetColumns.get(i);
                handles[i] = column.getBindingHandle();
            }
            this.recordReader.SetOrder(handles);
        }

        /**
         * Bind fields to columns
         * 
         * @throws QueryEngineException
         */
        void setupColumnBindings() throws QueryEngineException
        {
            // If the column bindings are already set up, we can skip this step
            if (validColumnBindings)
            {
                return;
            }

            // Bind by name except for constructed commands
            boolean bindByName = true;
            // Constructed commands bind by position, and everything else binds by name first.
            if (queryNode != null)
            {
                if (queryNode.getQueryType() == QueryType.constructedCommand)
                {
                    bindByName = false;
                }
            }

            // Iterate through the bindable columns alone
            Iterator iter = rowsetColumns.iterator();
            for (int i = 0; iter.hasNext();)
            {
                // The ordinal is 1-based and counts every column, including ones skipped as not
                // bindable. For example, the first column gets 1.
                ++i;
                RowsetColumn column = (RowsetColumn) iter.next();

                if (queryNode.requiredFields.contains(column.getField())
                    || (queryNode.getQueryType() == QueryType.customCommand))
                {
                    // Bind the column
                    boolean fRetVal = setupBindingForColumn(column, bindByName, i);

                    // If we couldn't bind the column, try a name-less bind
                    // Note: do this when the name is an automatic one
                    // ("expression:%d")
                    // TODO: Clean up this expression issue so we don't have
                    // functional and test names
                    // despite the name being used for nothing when doing
                    // name-less binds.
                    if (!fRetVal && bindByName
                        && (column.getField().getName().length() == 8 && column
                            .getField().getName().startsWith("Expr1")))
                    {
                        fRetVal = setupBindingForColumn(column, false, i);
                    }
                    else if (!fRetVal && bindByName
                        && column.getField().getName().startsWith("expression:"))
                    {
                        fRetVal = setupBindingForColumn(column, false, i);
                    }

                    // Handle a failure in column binding
                    if (!fRetVal)
                    {
                        // One failed column frees all bindings and leaves validColumnBindings
                        // false, so a later call tries the whole binding again.
                        freeColumnBindings();

                        throw new RowsetException("JRC00003099", "",
                            QueryEngineResources.getFactory(),
                            "FailedToBindColumns");
                    }
                }
            }
            // End of the column iterator

            validColumnBindings = true;
        }

    }
}
