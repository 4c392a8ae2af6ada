/*
 * Adapts a DataView and its SavedData to IRecordProvider so the report engine can read saved
 * records, their sort order, their filter and their group totals. The constructor captures
 * provider info once: whether the view keeps every saved record, the sort flags, one BatchInfo per
 * batch cursor, and the fields. It also builds the single SavedDataCursorRow that getCurrentRow,
 * getRowSet, moveToRow and the position checks all share. Inner adapters are created on demand:
 * TotallerNodeProvider wraps totaller nodes starting at the root group path, SortIndexProvider
 * maps positions through the view's sort index, and RecordFilterProvider steps through the filter.
 * Totaller and saved-data failures are rethrown as FieldFetchException with a resource key.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.torvevia.reports.dpom.processingplan.Context;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.TotallerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class RecordProvider implements IRecordProvider {

    /**
     * Source of the records, sort index, filter flags and totaller tree behind every answer this
     * provider gives.
     */
    private final DataView dataView;

    /**
     * One cursor is shared by getCurrentRow, every rowset from getRowSet and the position checks,
     * so moving it through one caller moves it for all of them.
     */
    private final SavedDataCursorRow recordCursor;

    /**
     * Filled once in the constructor; getProviderInfo hands out this same object rather than a
     * copy.
     */
    private final IRecordProvider.RecordProviderInfo providerInfo;

    /**
     * Wraps one totaller node. getChildNode wraps each child in a new instance, so walking the
     * tree creates one wrapper per visited node, each with its own hierarchy-info cache.
     */
    private final class TotallerNodeProvider implements IRecordProvider.ITotallerNodeProvider {

        private final ITotallerNode node;

        // Looked up lazily on first use.
        private IHierarchyInfo hierarchyInfo;

        private TotallerNodeProvider(ITotallerNode node) {
            assert node != null;
            this.node = node;
        }

        @Override
        public Map<IAdvancedSummaryField, CrystalValue> fetchSummaries(IRecordProvider.ISummaryFetchInfo fetchInfo) {
            // The fetch info must come from createFetchInfo on a node at the same group level.
            // These asserts are checked only when assertions are enabled.
            assert fetchInfo.getCount() == getNodeIndex();
            assert fetchInfo instanceof SummaryFetchInfo;
            Collection<IAdvancedSummaryField> fields = ((SummaryFetchInfo) fetchInfo).getSummaryFields();
            try {
                // An IdentityHashMap keys by reference, so distinct but equal field objects get
                // separate entries. Each field costs one totaller lookup: three fields mean three
                // getNodeSummaryValue calls, and the first TotallerException aborts the whole map.
                IdentityHashMap identityHashMap = new IdentityHashMap();
                for (IAdvancedSummaryField summaryField : fields) {
                    identityHashMap.put(summaryField, this.node.getNodeSummaryValue(summaryField));
                }
                return identityHashMap;
            } catch (TotallerException e) {
                throw new FieldFetchException("JRC99999999", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
            }
        }

        @Override
        public IRecordProvider.ISummaryFetchInfo createFetchInfo(Collection<IAdvancedSummaryField> collection) {
            // Stamps the node's group level into the fetch info so that fetchSummaries can check
            // it.
            return new SummaryFetchInfo(getNodeIndex(), collection);
        }

        @Override
        public CrystalValue getSummaryValue(IAdvancedSummaryField summaryField) {
            // Reads a single value directly and skips the fetch-info level check that
            // fetchSummaries makes.
            try {
                return this.node.getNodeSummaryValue(summaryField);
            } catch (TotallerException e) {
                throw new FieldFetchException("JRC99999999", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
            }
        }

        @Override
        public int getSortKey(int i) {
            // the record count of the i-th merged range (SpilledSubtotallerLevel reads it as nRecords)
            return this.node.getRecordIndex(i);
        }

        /**
         * The node's group level, the key the summary fetch info carries.
         */
        private int getNodeIndex() {
            try {
                return this.node.getGroupPathLevel();
            } catch (TotallerException e) {
                throw new FieldFetchException("JRC99999999", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
            }
        }

        @Override
        public int getDepth() {
            // Depth and offset both come from the lazily loaded hierarchy info, so the first of
            // these calls may throw FieldFetchException.
            return getHierarchyInfo().getLevel();
        }

        @Override
        public int getTotalCount() {
            // Returns the node's getLevel() value, whereas getDepth takes the hierarchy level and
            // getLevel below returns the node's size.
            return this.node.getLevel();
        }

        @Override
        public int getOffset() {
            return getHierarchyInfo().getLastIndex();
        }

        @Override
        public int getChildCount() {
            try {
                return this.node.getChildCount();
            } catch (TotallerException e) {
                throw new FieldFetchException("JRC99999999", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
            }
        }

        @Override
        public int getGroupIndex(int i) {
            return this.node.getValueIndex(i);
        }

        /**
         * The number of merged child ranges (SpilledSubtotallerLevel reads it as NRanges).
         */
        @Override
        public int getGroupCount() {
            return this.node.getIndex();
        }

        @Override
        public IRecordProvider.ITotallerNodeProvider getChildNode(int i) {
            try {
                // Nothing is cached here, so repeated calls for the same index repeat getChild and
                // return distinct wrappers.
                return new TotallerNodeProvider(this.node.getChild(i));
            } catch (TotallerException e) {
                throw new FieldFetchException("JRC99999999", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
            }
        }

        @Override
        public int getLevel() {
            return this.node.getSize();
        }

        @Override
        public int getFirstRecord() {
            try {
                // Passes false to countChildren and reports the result as the first record.
                return this.node.countChildren(false);
            } catch (TotallerException e) {
                throw new FieldFetchException("JRC99999999", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
            }
        }

        /**
         * The node's first record in sort order (SpilledSubtotallerLevel reads it as SortOrderRecordN).
         */
        @Override
        public int getLastRecord() {
            return this.node.getLevel2();
        }

        /**
         * True for a merged group, whose records come in child ranges (read as MergedGroup).
         */
        @Override
        public boolean isComplete() {
            return this.node.isEmpty();
        }

        /**
         * True for the others group (read as OthersGroup).
         */
        @Override
        public boolean isEmpty() {
            return this.node.isMergeable();
        }

        private IHierarchyInfo getHierarchyInfo() {
            // Only a non-null result is kept, so a node whose hierarchy info is null is asked
            // again on every call.
            if (this.hierarchyInfo == null) {
                try {
                    this.hierarchyInfo = this.node.getHierarchyInfo();
                } catch (TotallerException e) {
                    throw new FieldFetchException("JRC99999999", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
                }
            }
            return this.hierarchyInfo;
        }
    }

    private final class SortIndexProvider implements IRecordProvider.ISortIndexProvider {
        /**
         * Keeps no position, which is why reset has nothing to clear; each getIndex goes straight
         * to the view.
         */
        private SortIndexProvider() {
        }

        @Override
        public void reset() {
        }

        @Override
        public int getIndex(int i) {
            try {
                // Maps sorted position i to a physical record number through the view.
                return RecordProvider.this.dataView.getRecordAt(i);
            } catch (SavedDataException e) {
                throw new FieldFetchException("JRC99999999", null, SavedDataResources.getFactory(), "FailedToReadPhysicalRecordNumber", e);
            }
        }

        @Override
        public int getIndexCount() {
            return RecordProvider.this.dataView.getRecordCount();
        }
    }

    private final class RecordFilterProvider implements IRecordProvider.IDataFilterProvider {

        /**
         * Starts at -1, so the first moveNext lands on row 0, in iterator style.
         */
        private int position;

        private RecordFilterProvider() {
            this.position = -1;
        }

        @Override
        public boolean isSelected() {
            // Calling isSelected before the first moveNext, or after moveNext has returned false,
            // throws InvalidRowsetCursor.
            if (!isValidPosition()) {
                throw new FieldFetchException("JRC99999999", null, SavedDataResources.getFactory(), "InvalidRowsetCursor");
            }
            try {
                return RecordProvider.this.dataView.isRecordInFilter(this.position);
            } catch (SavedDataException e) {
                throw new FieldFetchException("JRC99999999", null, SavedDataResources.getFactory(), "FailedToReadRecordFilterVectors", e);
            }
        }

        @Override
        public boolean moveNext() {
            // With 3 rows, moveNext returns true at positions 0, 1 and 2 and false at 3. The
            // position keeps rising on later calls.
            this.position++;
            return isValidPosition();
        }

        private boolean isValidPosition() {
            // The bound is the shared cursor's row count, read fresh on every check.
            return this.position >= 0 && this.position < RecordProvider.this.recordCursor.getRowCount();
        }
    }

    public RecordProvider(DataView dataView, SavedData savedData) {
        this.dataView = dataView;
        // The view's most granular context is passed to the cursor row built at the end of the
        // constructor.
        Context context = dataView.getContextDefinition().getMostGranularContext();
        this.providerInfo = new IRecordProvider.RecordProviderInfo();
        // Example: a view of 80 records over 100 saved records gives false, so
        // getDataFilterProvider returns a filter provider.
        this.providerInfo.allRecordsSelected = dataView.getRecordCount() == savedData.getSize();
        // When this is true, getSortIndexProvider returns null.
        this.providerInfo.inRecordOrder = dataView.requiresSortIndex();
        this.providerInfo.sorted = savedData.isSorted();
        List<BatchCursor> batchCursors = dataView.getBatchCursors();
        int size = batchCursors.size();
        // Builds one BatchInfo per batch cursor, in cursor order, carrying that cursor's offset,
        // size and row map.
        ArrayList batches = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            BatchCursor batchCursor = batchCursors.get(i);
            IRecordProvider.BatchInfo batchInfo = new IRecordProvider.BatchInfo();
            batchInfo.startIndex = batchCursor.getOffset();
            batchInfo.count = batchCursor.getSize();
            batchInfo.indexes = batchCursor.getRowMap();
            batches.add(batchInfo);
        }
        this.providerInfo.batches = batches;
        this.providerInfo.fields = savedData.getFields();
        this.providerInfo.empty = savedData.isEmpty();
        this.recordCursor = new SavedDataCursorRow(dataView, context, savedData);
    }

    @Override
    public IRecordProvider.IDataFilterProvider getDataFilterProvider() {
        // Null means every record is selected, so callers must treat null as "no filtering".
        if (false == this.providerInfo.allRecordsSelected) {
            return new RecordFilterProvider();
        }
        return null;
    }

    @Override
    public IRowSet getRowSet() {
        // Each call makes a new rowset, but all of them wrap the same shared cursor.
        return new SavedDataRowset(this.recordCursor);
    }

    @Override
    public IRecordProvider.RecordProviderInfo getProviderInfo() {
        return this.providerInfo;
    }

    @Override
    public IRecordProvider.ISortIndexProvider getSortIndexProvider() {
        // Returns null both when records are already in record order and when the view has no sort
        // index.
        if (!this.providerInfo.inRecordOrder && this.dataView.hasSortIndex()) {
            return new SortIndexProvider();
        }
        return null;
    }

    @Override
    public IRecordProvider.ITotallerNodeProvider getTotallerNodeProvider() {
        try {
            // Each call wraps the root node anew, so hierarchy info is looked up again for every
            // provider returned.
            return new TotallerNodeProvider(this.dataView.getTotallerNode(GroupPath.ROOT_GROUP_PATH));
        } catch (TotallerException e) {
            throw new FieldFetchException("JRC99999999", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
        }
    }

    @Override
    public void moveToRow(int index) {
        this.recordCursor.setRowIndex(index);
    }

    @Override
    public void reset() {
    }

    @Override
    public int getRowIndex() {
        // getRowIndex returns the cursor's row count and getRowCount returns the cursor's row
        // index; the checks below combine the two as they stand. Example: cursor index 4 and count
        // 5 give getRowCount 4 and getRowIndex 5, so isAtEnd is false and hasRows is true.
        return this.recordCursor.getRowCount();
    }

    @Override
    public IRow getCurrentRow() {
        return this.recordCursor;
    }

    @Override
    public IRow moveTo(IRow row) {
        // Returns a saved-data cursor row unchanged and anything else as the shared cursor. The
        // cursor is never repositioned here.
        if (row instanceof SavedDataCursorRow) {
            return row;
        }
        return getCurrentRow();
    }

    @Override
    public int getRowCount() {
        return this.recordCursor.getRowIndex();
    }

    @Override
    public boolean isAtEnd() {
        return getRowCount() >= getRowIndex();
    }

    @Override
    public boolean isBeforeStart() {
        return getRowCount() == -1;
    }

    @Override
    public boolean isClosed() {
        return getRowCount() == 0;
    }

    @Override
    public boolean hasRows() {
        return getRowCount() == getRowIndex() - 1;
    }

    @Override
    public boolean hasPrevious() {
        // Advances the shared cursor as a side effect and returns the result of moveNext.
        return this.recordCursor.moveNext();
    }

    /**
     * Releases nothing: the view and cursor stay referenced.
     */
    @Override
    public void dispose() {
    }
}
