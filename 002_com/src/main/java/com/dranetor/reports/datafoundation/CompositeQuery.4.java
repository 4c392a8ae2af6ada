package com.dranetor.reports.datafoundation;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.RowSetRuntimeException;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datamodel.DFTableType;
import com.torvevia.reports.datamodel.DFUtils;
import com.torvevia.reports.datamodel.IDFQuery;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.datamodel.OpenState;
import com.torvevia.reports.jdbinterface.common.FieldBindingInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.RangeNodeType;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.queryengine.ChildLookupOrder;
import com.dranetor.reports.queryengine.DatabaseInfoType;
import com.dranetor.reports.queryengine.IDatabaseField;
import com.dranetor.reports.queryengine.IParameterValue;
import com.dranetor.reports.queryengine.IRowset;
import com.dranetor.reports.queryengine.IRowsetColumn;
import com.dranetor.reports.queryengine.IRowsetHierarchy;
import com.dranetor.reports.queryengine.ISession;
import com.dranetor.reports.queryengine.NullLookupValueException;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.RecordReader;
import com.dranetor.reports.queryengine.RowsetColumn;
import com.dranetor.reports.queryengine.RowsetException;
import com.dranetor.reports.queryengine.collections.RowsetColumns;
import com.dranetor.reports.queryengine.collections.Rowsets;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CompositeQuery implements IDFQuery
{
    // tables of this query
	private Collection<IDFTable> tables;

    /**
     * CompositeQuery implementation of a rowset
     */
    static class Rowset extends RowsetBase
    {
        // QueryNode from which to get the data for this rowset
        private QueryNode          queryNode;

        // RecordReader to do the actual read from the database
        private RecordReader       recordReader           = null;

        // tree of range info for the actual query for this rowset
        private RangeInfoNode      queryRangeInfo         = null;

        // column object for each field requested
        private RowsetColumns      rowsetColumns          = new RowsetColumns();

        // true if column bindings valid
        private boolean            validColumnBindings    = false;
        // when the value of a column is requested,
        // must fetch everything up to that column first
        private boolean            mustFetchValuesInSequence = false;

        /**
         * Bind to a column from the current query.
         *
         * @return true if column successfully bound.
         */
        private boolean setupBindingForColumn(RowsetColumn column, boolean bindByName, int fieldOrdinal) throws QueryEngineException
        {
            // a column should not be bound more than once
            CrystalAssert.ASSERT(column.getBindingHandle() == null);

            // create bindInfo
            FieldBindingInfo bindInfo = new FieldBindingInfo();
            bindInfo.bindByName = bindByName;

            if (bindByName)
            {
                String fieldName = column.getField().getName();
                CrystalAssert.ASSERT(fieldName != null && fieldName.length() > 0);
                
                // Binding by name for repeating fields like "myField(1)": the occurrence number
                // must be a single numeric character.
                int nameLength = fieldName.length();
                // A name qualifies as a repeating field only when it ends in "(d)" with one digit
                // d. The length test of more than 3 keeps at least one character in front of "(".
                // For example, "amount(3)" has length 9: ')' is at 8, '(' is at 6 and '3' is at 7,
                // so the name binds as "amount" with occurrence 3. "amount(12)" does not match and
                // binds by its full name.
                if ((nameLength > 3) &&
                    (fieldName.charAt(nameLength - 1) == ')') &&
                    (fieldName.charAt(nameLength - 3) == '(') &&
                    Character.isDigit(fieldName.charAt(nameLength - 2)))
                {
                    int occurrenceNumber = Integer.parseInt(fieldName.substring(nameLength - 2, nameLength - 1));
                    // Occurrence 0 fails this test, so a name like "x(0)" keeps its full text and
                    // no occurrence is set. The upper bound can never fail because only one digit
                    // is parsed.
                    if ((occurrenceNumber > 0) && (occurrenceNumber <= 9)) {
                        fieldName = fieldName.substring(0, nameLength - 3);
                        bindInfo.occurrence = occurrenceNumber;
                    }
                }
                bindInfo.fieldName = fieldName;
            }
            else
            {
                // Ordinals start at 1 when binding by position.
                CrystalAssert.ASSERT(fieldOrdinal > 0);
                bindInfo.fieldOrdinal = fieldOrdinal;
            }

            // This is the type requested from the reader. fetchColumnValue converts any value that
            // comes back in another type.
            bindInfo.bindType = column.getDataType();
            bindInfo.fieldInfo = MakeFieldInfo(column.getField());

            // bind to the column
            Object bindingHandle = recordReader.BindField(bindInfo);

            // A null handle leaves the column unbound and reports failure to the caller.
            if (bindingHandle == null)
            {
                return false;
            }

            // set the binding objct for the column
            column.setBindingHandle(bindingHandle);
            return true;
        }

        /**
         * Convert a field into a FieldInfo object. If the field is a
         * DatabaseField then GetInfo is called. Otherwise a FieldInfo is
         * built whose name is the field's lower-case full name.
         */
        private FieldInfo MakeFieldInfo(IField field)
        {
            // Database fields supply their own info. Other fields get only a lower-case full name.
            if (field instanceof IDatabaseField)
            {
                return ((IDatabaseField) field).GetInfo();
            }
            // otherwise it is a CRV field

            FieldInfo info = new FieldInfo();
            info.m_Name = field.getLowerFullName();
            return info;
        }

        /**
         * Frees any previously set bindings for any and all columns of the rowset.
         */
        void freeColumnBindings()
        {
            // Handles are dropped but the columns themselves remain. New bindings are needed
            // before readColumnValues, which asserts they are valid.
            Iterator iter = rowsetColumns.iterator();
            while (iter.hasNext())
            {
                RowsetColumn column = (RowsetColumn) iter.next();
                // clear the binding object for the column
                column.setBindingHandle(null);
            }
            // columns no longer bound
            validColumnBindings = false;
        }

        /**
         * Update the range info for this rowset combining the parent link range
         * info as needed.
         */
        void updateCombinedRangeInfo() throws QueryEngineException
        {
            // The two fields disagree only when links were set or cleared after the range info was
            // last built. setParentRowsetLinks and invalidate both null the range info to force
            // this rebuild.
            if ((parentRowsetLinkTree == null) != (parentLinkRangeInfo == null))
            {
                // parent links are set or cleared but range info
                // has not been updated - update range info
                try
                {
                    // could throw exception if the parent link criteria
                    // involves fields whose value is known to be null
                    buildParentLinkRangeInfo();
                }
                catch (NullLookupValueException e)
                {
                    // set the flag so that the rowset returns no records
                    emptyRowset = true;
                    // This path does not return. Combining continues below with
                    // parentLinkRangeInfo still null, so only the query's own range info reaches
                    // the query node.
                    position = ROW_POS_AFTER_LAST;
                }
            }

            RangeInfoNode combinedRangeInfo = null;
            if (parentLinkRangeInfo == null)
            {
                combinedRangeInfo = queryRangeInfo;
            }
            else if (queryRangeInfo == null)
            {
                combinedRangeInfo = parentLinkRangeInfo;
            }
            else
            {
                // Both criteria must hold. The parent link criteria are appended before the
                // query's own criteria.
                combinedRangeInfo = new RangeInfoNode();
                combinedRangeInfo.setNodeType(RangeNodeType.and);
                combinedRangeInfo.appendANDedCriteria(parentLinkRangeInfo);
                combinedRangeInfo.appendANDedCriteria(queryRangeInfo);
            }

            // Without a query node the combined range is computed but applied nowhere.
            if (queryNode != null)
            {
                queryNode.setRangeInfo(combinedRangeInfo);
            }
        }

        /**
         * Clears any or all read values associated with the rowset's columns.
         */
        void clearValues()
        {
            Iterator iter = rowsetColumns.iterator();
            while (iter.hasNext())
            {
                RowsetColumn column = (RowsetColumn) iter.next();
                column.clearValue();
            }
        }

        /**
         * This method should be called everytime the position in the rowset changes.
         * This gives the rowset the chance to perform cleanup and buffer
         * invalidation.
         */
        protected void handlePositionChange() throws QueryEngineException
        {
            // The base call invalidates the children first; then this rowset's column values are
            // dropped for the new position.
            super.handlePositionChange();
            clearValues();
        }

        /**
         * Fetch the value of the specified column for the current record.
         *
         * @param column
         *            the column for which the value is being fetched
         */
        public CrystalValue fetchColumnValue(RowsetColumn column) throws QueryEngineException
        {
            if (recordSetFullyCached)
            {
                // Record positions start at ROW_POS_FIRST (1), so a cached position must lie
                // between 1 and numRecordsCached.
                if (position > numRecordsCached)
                {
                    CrystalAssert.ASSERT(false);
                    // invalid attempt to fetch a cached value
                    throw new QueryEngineException("JRC00003100", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                }

                RowsetColumn.CachedValue cachedColumnValue = column.getCachedValue(position);
                if (cachedColumnValue == null)
                {
                    CrystalAssert.ASSERT(false);
                    throw new QueryEngineException("JRC00003101", "", QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
                }
                return cachedColumnValue.value;
            }
            // Fetch the CrystalValue object for this column

            CrystalValue columnValue = recordReader.ReadColumnValue(column.getBindingHandle());

            // if column type is not what was requested, convert it to requested type

            if ((columnValue != null) && (columnValue.getValueType() != column.getDataType()))
            {
                // The reader may return a different type than the one bound. Values are converted
                // here so callers and the cache always see the column's declared type. A null
                // value is passed through unconverted.
                columnValue = DFUtils.ConvertValueType(column.getDataType(), columnValue);
            }

            // Only positions below numRecordsToCache are copied. With the default of 0 nothing is
            // cached. With 5000, positions 1 through 4999 are cached.
            if (position < numRecordsToCache)
            {
                // cache the value
                column.copyValueToCache(position, columnValue);
            }
            return columnValue;
        }

        /**
         * Finds out if the rowset should match range info critera locally.
         *
         * @return true if the rowset should match critera locally
         */
        boolean evaluateRangeInfoLocally()
        {
            // do this locally if the query options specifies
            // local evaluation
            return queryNode == null ? true : queryNode.getQueryOptions().evaluateRangeInfoLocally;
        }


        /**
         * Determine if column values should be read early in readNextRecord(). This
         * is necessary if values must be fetched in sequence.
         */
        boolean shouldReadColumnValuesEarly()
        {
            // A null record has no real columns to read, so early reading is always skipped in
            // that mode.
            if (useNullRecord)
            {
                return false;
            }

            return mustFetchValuesInSequence;
        }

        /**
         * Read values of columns requested.
         *
         */
        void readColumnValues() throws QueryEngineException
        {
            // Reading requires an open rowset on a valid position, with bound columns and real
            // data.
            CrystalAssert.ASSERT(isOpen());
            CrystalAssert.ASSERT(position != ROW_POS_INVALID);
            CrystalAssert.ASSERT(validColumnBindings);
            CrystalAssert.ASSERT(!useNullRecord);

            // unless values must be fetched in sequence, only columns
            // fetched before are read
            boolean onlyPreviouslyFetched = !mustFetchValuesInSequence;

            Iterator iter = rowsetColumns.iterator();
            while (iter.hasNext())
            {
                RowsetColumn column = (RowsetColumn) iter.next();
                // A column is read if it has no value yet and either values must be fetched in
                // sequence or the column was fetched on an earlier record. Columns never requested
                // stay unread unless sequence fetching is on.
                if (!column.hasValue() && !(onlyPreviouslyFetched && !column.hasValueBeenFetchedPreviously()))
                {
                    // read the column value for the current record
                    column.readColumnValue();
                }
            }
        }

        public boolean canCacheRowset() throws QueryEngineException
        {
            if (queryNode != null)
            {
                // Only the first table's type decides; the other tables of the query node are not
                // examined.
                List tables = queryNode.getTables();
                if (tables.size() == 0)
                {
                    // queryNode must have tables
                    CrystalAssert.ASSERT(false);
                }
                else
                {
                    // only the type of the first table is looked at
                    IDFTable firstTable = (IDFTable) tables.get(0);

                    boolean doPushDownQueries = false;
                    boolean hasMultiProviders = false;

                    if (queryNode.getConnection() != null)
                    {
                        // Without a connection, pushdown is treated as unsupported, so the shown
                        // SQL check cannot pass.
                        doPushDownQueries = isCapabilitySupported(queryNode.getConnection(), DatabaseInfoType.canPushDownSelection);
                    }

                    IRowset parentRowset = getParentRowset();
                    if (parentRowset != null)
                    {

                        // check to see if there are only possibly many-to-many link criteria
                        Collection<IRowset> childRowsetsCollection = parentRowset.getChildRowsets();
                        if (childRowsetsCollection != null)
                        {
                            int numChildRowsets = childRowsetsCollection.size();

                            // check if generating SQL
                            if ((doPushDownQueries && firstTable.getType() == DFTableType.baseTable) ||
                                // check is this is a stored procedure and must use a local join
                                (hasMultiProviders && firstTable.getType() == DFTableType.storedProc))
                            {
                                // Caching is refused only when SQL is generated for the first
                                // table and the parent has at most one child. Any other case falls
                                // through to the final true.
                                if (numChildRowsets > 1)
                                {
                                    // there are possibly many-to-many link criteria
                                    return true;
                                }
                                else
                                {
                                    // there are no many-to-many relatonship since there is only one child
                                    return false;
                                }
                            }
                        }
                        else
                        {
                            // Reached only if the parent reports no child collection.
                            CrystalAssert.ASSERT(false);
                            return false;
                        }
                    }
                    else
                    {
                        CrystalAssert.ASSERT(false);
                        return false;
                    }
                }
            }
            else
            {
                CrystalAssert.ASSERT(false);
            }
            return true;
        }

        boolean moveBackToFirst() throws QueryEngineException
        {

            // Rewinding is only possible from the full cache. Position 0 is ROW_POS_BEFORE_FIRST,
            // so the next advance lands on cached record 1. Otherwise false is returned and the
            // position is left unchanged.
            if (recordSetFullyCached)
            {
                // now move back to first record in cached recordset
                position = 0;
                handlePositionChange();
                return true;
            }
            return false;
        }
    }

    /**
     * Base class that implements various common methods in the query rowset.
     */
    abstract static class RowsetBase implements IRowset
    {
        // reserved values of position
        /**
         * position before start of rowset
         */
        protected static final int ROW_POS_BEFORE_FIRST = 0;

        /**
         * position at beginning of rowset
         */
        protected static final int ROW_POS_FIRST = 1;

        /**
         * position at last of rowset (reserved but not used for now )
         */
        protected static final int ROW_POS_LAST = 2147483637;

        /**
         * position after end of rowset
         */
        protected static final int ROW_POS_AFTER_LAST = 2147483638;

        /**
         * position before rowset is opened - invalid position
         */
        protected static final int ROW_POS_INVALID = 0x7FFFFFFF;

        // the parent rowset of this rowset (if any)
        protected IRowset                    parentRowset = null;

        // all child rowsets of this rowset
        protected Rowsets                    childRowsets = new Rowsets();

        // map to look up the rowset column associated with a field
        protected Map<String, IRowsetColumn>                  fieldToColumnMap = null;

        // the order in which to lookup children values
        protected ChildLookupOrder           childLookupOrder = ChildLookupOrder.allCombinations;

        // whether links should be left or outer joins
        protected boolean                    doOuterJoinWithParent = true;

        // tree forming the parent links for joins with
        // ancestors in cases where joins involve more
        // than one ancestor
        protected LinkNode                   parentRowsetLinkTree = null;

        // range info which when added to the queryRangeInfo corresponding to the parentRowsetLinkTree
        // contains the link criteria.
        // Criteria is added to the AND of the  queryRangeInfo to determine if a linked record should
        // be included in results or not.
        // This can be null while parentRowsetLinkTree is non null meaning that it has not yet been
        // set or cleared and needs to be so
        protected RangeInfoNode              parentLinkRangeInfo = null;

        // current logical position of the rowset
        // it can be :
        // - never moved : position invalid
        // - set to just before first
        // - moved to first record of rowset
        // - moved to last record of rowset
        // - moved past last record of rowset
        protected int                        position = ROW_POS_INVALID;

        // true if rowset is known to be empty
        // if it is moved to after last then the value of position is set to ROW_POS_AFTER_LAST
        // (regardless what the value of position was before) and this flag is set
        protected boolean                    emptyRowset = false;

        // use NULL record instead of real records
        protected boolean                    useNullRecord = false;

        /**
         * Indicate that string data should be compared in a case sensitive manner
         */
        protected boolean            caseSensitiveStringData = false;

        // the number records to be cached
        int                          numRecordsToCache = 0;

        // true when numRecordsToCache records are cached
        boolean                      recordSetFullyCached = false;
        // number of records cached
        int                          numRecordsCached = 0;

        public RowsetBase()
        {
        }

        /**
         * Closes the underlying rowset.
         */
        protected abstract void closeRowset() throws QueryEngineException;

        /**
         * Whether the rowset supports backwards movement
         */
        abstract boolean canMoveBackwards();

        /**
         *  Test if the rowset supports bookmarks.
         */
        abstract boolean bookmarksSupported();

        /**
         * Reads the next record, returning true if successful, or false if at the end
         * of the resultset.
         */
        abstract boolean readNextRecord(boolean forward) throws QueryEngineException;

        abstract void moveBeforeFirst() throws QueryEngineException;

        abstract void moveAfterLast() throws QueryEngineException;

        /**
         * Transfer the value of the specified column for the current record.
         *
         * @param column the column for which the value is being transfered.
         */
        public abstract CrystalValue fetchColumnValue(RowsetColumn column) throws QueryEngineException;

        /**
         * @return Returns the session that this rowset is a part of. In most cases a
         *         rowset will not be a part of any session and this method will return
         *         null.
         */
        public ISession getSession()
        {
            return null;
        }

        /**
         * Release all resources used by this rowset.
         */
        public synchronized void close()
        {
            try
            {
                // Closing twice is a no-op. In that case the children are not visited again.
                if (isClosed())
                {
                    return;
                }
                // The rowset closes itself before its children. If closing throws, the children
                // are left open.
                closeRowset();
            }
            catch (QueryEngineException e)
            {
                // IRowset doesn't throw a checked exception on close.
                throw new RowSetRuntimeException(null, e);
            }

            // close all the child rowsets as well
            Iterator iter = childRowsets.iterator();
            while (iter.hasNext())
            {
                IRowset childRowset = (IRowset) iter.next();
                childRowset.close();
            }
        }

        /**
         * Release all resources used by this rowset.
         */
        public synchronized void dispose()
        {
            close();
        }

        /**
         * Gets the current data row from the rowset.
         *
         * @param reusedRow ignored; the current row is returned.
         */
        public IRow getRow(IRow reusedRow)
        {
            // The argument is ignored and the current row is always returned.
            return getRow();
        }

        /**
         * Moves the current position to before the first record
         */
        public synchronized void beforeFirst() throws QueryEngineException
        {
            // Already before first: nothing is cleared and the reader is not moved.
            if (position == ROW_POS_BEFORE_FIRST)
            {
                // already at beforeFirst
                return;
            }
            // clear everything and position before first
            handlePositionChange();
            moveBeforeFirst();
            position = ROW_POS_BEFORE_FIRST;
            return;
        }

        /**
         * Moves the current position to after the last record after the first.
         */
        public synchronized void afterLast() throws QueryEngineException
        {
            // Already after last: nothing is cleared and the reader is not moved.
            if (position == ROW_POS_AFTER_LAST)
            {
                // already at afterLast
                return;
            }
            // clear everything and position after last
            handlePositionChange();
            moveAfterLast();
            position = ROW_POS_AFTER_LAST;
            return;
        }

        /**
         * Moves the current position to the first record
         *
         * @return True if the current position is on a valid record after the move
         */
        public synchronized boolean first() throws QueryEngineException
        {
            boolean recordAvailable = false;

            // Already on the first row: no re-read happens and the cached column values are kept.
            if (position == ROW_POS_FIRST)
            {
                return true;
            }

            if (useNullRecord)
            {
                handlePositionChange();
                // always return true
                position = ROW_POS_FIRST;
                return true;
            }

            // Links must be rebuilt before repositioning, so that a null lookup value can mark the
            // rowset empty instead of throwing.
            if ((parentRowsetLinkTree == null) != (parentLinkRangeInfo == null))
            {
                // parent links are set or cleared but range info
                // has not been updated - update range info
                try
                {
                    // could throw exception if the parent link criteria
                    // involves fields whose value is known to be null
                    buildParentLinkRangeInfo();
                }
                catch (NullLookupValueException e)
                {
                    // set the flag so that the rowset returns no records
                    emptyRowset = true;
                    position = ROW_POS_AFTER_LAST;
                }
            }
            // If the rebuild above failed, beforeFirst overwrites the after-last position, but
            // emptyRowset stays set. isBeforeFirst and isAfterLast therefore still report no
            // records.
            beforeFirst();
            recordAvailable = next();
            // note: position could have been set by next in the links set are such that
            // the entire rowset has been determined to have no records
            return recordAvailable;
        }

        /**
         * Move the current position forward to the next record.
         * 
         * @return True if the current position is on a valid record after the move
         */
        public synchronized boolean next()
        {
            // Calling next() after the end is an error rather than a repeated false. This is why
            // the null-record branch moves to after last only once.
            if (position == ROW_POS_AFTER_LAST)
            {
                throw new RowSetRuntimeException("JRC00000815", "", QueryEngineResources.getFactory(), "PastEndOfRowset");
            }
            // position rowset must be valid (at this pont last position is not valid
            if (position == ROW_POS_INVALID)
            {
                throw new RowSetRuntimeException("JRC00000816", "", QueryEngineResources.getFactory(), "CurrentPositionNotValid");
            }
            // A null-record rowset yields exactly one row. From before first it moves to row 1;
            // from anywhere else it goes after last and returns false.
            if (useNullRecord)
            {
                // always return true
                if (position == 0)
                {
                    position = ROW_POS_FIRST;
                    return true;
                }
                // this forces the uses of      isAfterLast() so that
                // it is ok to do next once after last record is reached
                position = ROW_POS_AFTER_LAST;
                return false;
            }
            try
            {
                return advanceRecord(true);
            }
            catch (QueryEngineException e)
            {
                throw new RowSetRuntimeException(null, e);
            }
        }

        /**
         * Move the current position back to the previous record.
         *
         * @return True if the current position is on a valid record after the move
         */
        public synchronized boolean previous() throws QueryEngineException
        {

            if (!canMoveBackwards())
            {
                throw new RowsetException("JRC00000817", "", QueryEngineResources.getFactory(), "MovePrevLastNotSupported");
            }
            if (position == ROW_POS_BEFORE_FIRST)
            {
                throw new RowsetException("JRC00000818", "", QueryEngineResources.getFactory(), "PastEndOfRowset");
            }
            // position rowset must be valid (at this pont last position is not valid
            if (position == ROW_POS_INVALID)
            {
                throw new RowsetException("JRC00000819", "", QueryEngineResources.getFactory(), "CurrentPositionNotValid");
            }
            // In null-record mode, stepping back from after last returns the single row, and
            // stepping back from anywhere else goes before first.
            if (useNullRecord)
            {
                // always return true
                if (position == ROW_POS_AFTER_LAST)
                {
                    position = ROW_POS_FIRST;
                    return true;
                }
                // this forces the uses of      isBeforeFirst() so that
                // it is ok to do next once after last record is reached
                position = ROW_POS_BEFORE_FIRST;
                return false;
            }
            return advanceRecord(false);
        }

        /**
         * Moves the current position to the last record
         *
         * @return True if the current position is on a valid record after the move
         */
        public synchronized boolean last() throws QueryEngineException
        {
            if (position == ROW_POS_LAST)
            {
                return true;
            }
            if (!canMoveBackwards())
            {
                throw new RowsetException("JRC00003104", "", QueryEngineResources.getFactory(), "MovePrevLastNotSupported");
            }
            // A null-record rowset has a single row, so its last row is its first.
            if (useNullRecord)
            {
                return first();
            }
            // Going to after last and stepping back once gives the last record. This needs
            // backward movement, which was checked above.
            afterLast();
            // previous will position on the last record
            return previous();
        }

        /**
         * Bookmarks are not supported; always returns null.
         */
        public synchronized Object getBookmark() throws QueryEngineException
        {
            return null;
        }

        /**
         * Bookmarks are not supported; does nothing.
         */
        public synchronized void setBookmark(Object bookmark) throws QueryEngineException
        {
        }

        /**
         * Checks whether we are before the first record in the rowset.
         */
        public synchronized boolean isBeforeFirst()
        {
            try
            {
                // An empty or unopened rowset counts as both before first and after last.
                return emptyRowset || position == ROW_POS_BEFORE_FIRST || !isOpen();
            }
            catch (QueryEngineException e)
            {
                throw new RowSetRuntimeException(null, e);
            }
        }

        /**
         * Checks whether we are past the last record in the rowset.
         */
        public synchronized boolean isAfterLast()
        {
            try
            {
                return emptyRowset || position == ROW_POS_AFTER_LAST || !isOpen();
            }
            catch (QueryEngineException e)
            {
                throw new RowSetRuntimeException(null, e);
            }
        }

        /**
         * Checks whether we are currently on the first record in the rowset.
         */
        public synchronized boolean isFirst()
        {
            return position == ROW_POS_FIRST;
        }

        /**
         * Checks whether we are currently on the last record in the rowset.
         */
        public synchronized boolean isLast()
        {
            return position == ROW_POS_LAST;
        }

        /**
         * Retrieves output parameter values after the rowset has already been created.
         *
         * @return A collection of IParameterValue objects.
         * @throws QueryEngineException
         */
        public java.util.Collection<IParameterValue> getParameterOutputValues() throws QueryEngineException
        {
            // default implementation returns null
            return null;
        }

        /**
         * Gets the parent rowset of this IRowset. A parent rowset is a rowset that this rowset is derived
         * from.
         * @return The parent IRowset.
         * @throws QueryEngineException
         */
        public IRowset getParentRowset() throws QueryEngineException
        {            return parentRowset;
        }

        /**
         * Sets the parent rowset of this IRowset. A parent rowset is a rowset that this rowset is derived
         * from.
         *
         * @param parentRowset The parent IRowset.
         *
         */
        public void setParentRowset(IRowset parentRowset) throws QueryEngineException
        {
            // The parent must be assigned before canCacheRowset runs, because that check reads
            // getParentRowset. When caching is not allowed, numRecordsToCache keeps whatever value
            // it had, which is 0 for a new rowset.
            this.parentRowset = parentRowset;
            if (canCacheRowset())
            {
                // caching of rowset can be supported if there are no 
                // many-to-many types of relationship
                numRecordsToCache = 5000; // default of 5000;
                // The configuration value overrides the default of 5000. If the key is absent,
                // 5000 is used.
                numRecordsToCache = Engine.getDefault().getConfigurationManager()
                    .getInt("Javaserver-configuration.QueryEngine.NumberRowsetRecordsToCache", numRecordsToCache);
            }
        }

        /**
         * Same as setParentRowset but does not set up record caching.
         *
         * @param parentRowset
         *            The parent IRowset.
         */
        public void getParentRowset(IRowset parentRowset)
        {
            // Despite its name, this assigns the parent like setParentRowset but leaves
            // numRecordsToCache untouched.
            this.parentRowset = parentRowset;
        }


        /**
         * Gets a collection of the child rowsets of this IRowset. A child rowset is a
         * rowset that derives from this rowset.
         *
         * @return A collection of child rowsets.
         */
        public Collection<IRowset> getChildRowsets() throws QueryEngineException
        {
            return childRowsets;
        }

        public int getNRows()
        {
            throw new java.lang.UnsupportedOperationException();
        }

        public int getRowN()
        {
            throw new java.lang.UnsupportedOperationException();
        }

        public int getRowCount() throws QueryEngineException
        {
            return 0;
        }

        public String getXml(int startRow, int numRows) throws QueryEngineException
        {
            return null;
        }

        public void writeXml(OutputStream outputStream, int startRow, int numRows)
                throws QueryEngineException
        {
        }

        public Object encapsulate(OutputStream outputStream, int startRow, int numRows, int options)
                throws QueryEngineException
        {
            return null;
        }

        /**
         * Returns the parent table links, as specified by the client.
         *
         * @return the parrentRowsetLinks value
         */
        public LinkNode getParentRowsetLinks() throws QueryEngineException
        {
            return parentRowsetLinkTree;
        }

        /**
         * Sets the parent link between the rowsets.
         *
         * @param parentRowsetLinks
         *            the link for this parent child combianation
         */
        public synchronized void setParentRowsetLinks(LinkNode parentRowsetLinks) throws QueryEngineException
        {

            // assign the link tree
            parentRowsetLinkTree = parentRowsetLinks;
            // clear range, it will be updated on first access to the recordset
            // in this way safe related exceptions (caused by links on values of
            // fields whose value has been set to null) can be handled in a safe
            // location rather than this, which is user called.
            parentLinkRangeInfo = null;
        }

        /**
         * Invalidates this rowset, puts the currrent postion in the invalid
         * state.
         */
        public synchronized void invalidate() throws QueryEngineException
        {
            // Child rowsets are invalidated recursively. Clearing parentLinkRangeInfo forces a
            // rebuild on the next access whenever a link tree is set.
            useNullRecord = false;
            emptyRowset = false;
            position = ROW_POS_INVALID;
            // invalidate children
            invalidateChildRowsets();
            // clear the combined range info so that it is rebuilt
            parentLinkRangeInfo = null;
        }

        /**
         * Sets the rowset to return a NULL record with all fields NULL.
         */
        public synchronized void useNullRecord() throws QueryEngineException
        {
            // invalidate resets useNullRecord to false, so the flag and position must be set after
            // it. The reverse order would lose the null-record state.
            invalidate();
            useNullRecord = true;
            position = ROW_POS_FIRST;

            // use null record for child rowsets as well
            Iterator childIter = childRowsets.iterator();
            while (childIter.hasNext())
            {
                IRowset childRowset = (IRowset) childIter.next();
                // Children are switched to the null record too, so the whole hierarchy yields one
                // all-NULL row.
                CrystalAssert.ASSERT(childRowset instanceof IRowsetHierarchy);
                ((IRowsetHierarchy) childRowset).useNullRecord();
            }
        }

        /**
         * Checks whether the IRowset is using a NULL record or real data
         *
         * @return true If using a NULL record, false is the rowset is using real data
         */
        public boolean isUsingNullRecord()
        {
            return useNullRecord;
        }

        /**
         * Associates a previously created IRowset to be a child rowset of this rowset.
         */
        public synchronized void attachChildRowset(IRowset childRowset, LinkNode parentRowsetLinks)
                throws QueryEngineException
        {
            if (childRowset == null)
            {
                throw new CrystalIllegalArgumentException("JRC00004256");
            }
            // Only RowsetBase children can be attached, because the parent/child bookkeeping below
            // uses its fields.
            if (!(childRowset instanceof RowsetBase))
            {
                throw new RowsetException("JRC00000821", "", QueryEngineResources.getFactory(), "ChildRowsetsNotSupported");
            }

            RowsetBase childRecordSetBase = (RowsetBase) childRowset;

            // A child already attached is not added twice, but its parent and links are still
            // reset below. It must be in childRowsets before setParentRowset, because
            // canCacheRowset counts the parent's children and this child has to be included.
            if (childRowset != null && !childRowsets.contains(childRowset))
                childRowsets.addObject(childRowset);

            // set the back pointer for this parent
            childRecordSetBase.setParentRowset(this);

            // set the parent links for the child
            childRecordSetBase.setParentRowsetLinks(parentRowsetLinks);
        }

        /**
         * Gets the child rowset lookup order for this rowset
         */
        public ChildLookupOrder getChildLookupOrder() throws QueryEngineException
        {            return childLookupOrder;
        }


        /**
         * Sets the child rowset lookup order
         */
        public void setChildLookupOrder(ChildLookupOrder order) throws QueryEngineException
        {            this.childLookupOrder = order;
        }

        /**
         * gets the outer join setting for this linked rowset
         */
        public boolean getDoOuterJoinWithParent()
        {            return doOuterJoinWithParent;
        }

        /**
         * Sets the outer join setting for this linked rowset.
         */
        public void setDoOuterJoinWithParent(boolean doOuterJoin) throws QueryEngineException
        {            doOuterJoinWithParent = doOuterJoin;
        }

        /**
         * get the value of the position counter.
         *
         * @returns the value of position
         */
        public int getPosition()
        {            return position;
        }

        public boolean canCacheRowset() throws QueryEngineException
        {
            // by default a rowset cannot be cached
            return false;
        }

        /**
         * Returns true if the underlying rowset is open.
         * @throws QueryEngineException
         */
        protected boolean isOpen() throws QueryEngineException
        {
            return getState() == OpenState.open;
        }

        /**
         * Returns true if the underlying rowset is close.
         * @throws QueryEngineException
         */
        protected boolean isClosed() throws QueryEngineException
        {
            return getState() == OpenState.closed;
        }

        /**
         * Advances to the next or previous records
         *
         * @param forward
         *            indicates whether to move forward or backward
         */
        protected boolean advanceRecord(boolean forward) throws QueryEngineException
        {

            // Movement needs an open underlying rowset. Callers such as next() wrap this in an
            // unchecked exception.
            if (!isOpen())
            {
                throw new RowsetException("JRC00000822", "", QueryEngineResources.getFactory(), "ConnectionNotOpen");
            }

            if ((parentRowsetLinkTree == null) != (parentLinkRangeInfo == null))
            {
                // parent links are set or cleared but range info
                // has not been updated - update range info
                try
                {
                    // could throw exception if the parent link criteria
                    // involves fields whose value is known to be null
                    buildParentLinkRangeInfo();
                }
                catch (NullLookupValueException e)
                {
                    // set the flag so that the rowset returns no records
                    emptyRowset = true;
                    position = ROW_POS_AFTER_LAST;
                    return false;
                }
            }
            // Position is advanced and child rowsets and values are cleared before each read. The
            // loop skips records that fail the parent link criteria, so one call may consume many
            // underlying records.
            do
            {
                // adjust position and clear any cached values
                position = forward ? position + 1 : position - 1;
                handlePositionChange();

                // read the next record
                boolean recordRead = readNextRecord(forward);
                // When no record is read, the rowset ends up before first (moving backward) or
                // after last (moving forward), and false is returned.
                if (!recordRead)
                {
                    if (forward)
                    {
                        // mark the rowset empty when positioned before first
                        if (position == ROW_POS_BEFORE_FIRST)
                        {
                            emptyRowset = true;
                        }
                        // reached the end of records
                        position = ROW_POS_AFTER_LAST;
                    }
                    else
                    {
                        // mark the rowset empty when positioned after last
                        if (position == ROW_POS_AFTER_LAST)
                        {
                            emptyRowset = true;
                        }
                        // reached the end of records
                        position = ROW_POS_BEFORE_FIRST;
                    }
                    // end of record - return
                    return false;
                }
            }
            while ((parentLinkRangeInfo != null) && !checkRangeInfoCriteria(parentLinkRangeInfo));

            return true;
        }

        /**
         * This method should be called everytime the position in the rowset changes.
         * This gives the rowset the chance to perform cleanup and buffer
         * invalidation
         */
        protected void handlePositionChange() throws QueryEngineException
        {
            // Any move of the parent makes the children's current records stale.
            invalidateChildRowsets();
        }

        /**
         * Invalidates the rowsets child rowsets
         */
        protected void invalidateChildRowsets() throws QueryEngineException
        {
            Iterator iter = childRowsets.iterator();
            while (iter.hasNext())
            {
                IRowset childRowset = (IRowset) iter.next();
                CrystalAssert.ASSERT(childRowset instanceof RowsetBase);
                ((RowsetBase) childRowset).invalidate();
            }
        }

        /**
         * Builds  the range info tree containing criteria to filter out unwanted
         * child rows from the parent link tree.
         */
        protected void buildParentLinkRangeInfo() throws QueryEngineException
        {
            // Clearing first means that if buildRangeInfoForLinkNode throws, the range info stays
            // null. With a non-null link tree, the tree/range mismatch then persists, so the build
            // is retried on the next access.
            parentLinkRangeInfo = null;
            parentLinkRangeInfo = buildRangeInfoForLinkNode(parentRowsetLinkTree);
        }
    }

}
