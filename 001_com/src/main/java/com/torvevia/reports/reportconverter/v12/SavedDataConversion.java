/*
 * Adapts an ISavedData store to the IRecordProvider interface. The constructor copies the store's
 * info and batch list into a RecordProviderInfo, and the cursor methods move an int record
 * position, currentRow, that is shared with the inner classes. FieldRow reads values at whatever
 * position that cursor holds, mapping each field to a column through the supplied
 * FieldKey-to-index map. Sort, filter and totaller providers are handed out only when
 * summaryEnabled is false. The constructor, SortIndexProvider and SavedRowSet each call
 * document.acquire(), and each pairs it with a document.release() in its own reset.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.datainterface.dataset.RowSetRuntimeException;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.processingplan.SpecialDatabaseField;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.torvevia.reports.reportconverter.ReportConverterResources;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.saveddata90.ISavedData;
import com.jalrolor.reports.totaller.ITotallerNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

final class SavedDataConversion
        implements IRecordProvider
{

    /**
     * Builds the provider info field by field from the saved data's info. info.filtered holds the
     * negation of dataInfo.readOnly. Each saved batch becomes one BatchInfo whose indexes field is
     * assigned the same offsets reference, so it is not copied.
     */
    public SavedDataConversion(ReportDocument document, ISavedData savedData, DateTimeValue runTimestamp, String reportName, int recordCount, int rowCount,
            int groupCount, Map<FieldKey, Integer> indexMap, boolean summaryEnabled)
    {
        // -1 is the before-start position, so isBeforeStart is true until the first advance.
        currentRow = -1;
        disposed = false;
        this.document = document;
        this.savedData = savedData;
        fieldIndexes = indexMap;
        // pageCount is fixed here from the record count and bounds every cursor check of the outer
        // provider.
        pageCount = savedData.getRecordCount();
        ISavedData.SavedDataInfo dataInfo = savedData.getSavedDataInfo();
        info = new IRecordProvider.RecordProviderInfo();
        info.filtered = !dataInfo.readOnly;
        info.needsSort = savedData.isEmpty();
        info.timestamp = runTimestamp;
        info.reportName = reportName;
        info.summaryEnabled = summaryEnabled;
        info.recordCount = recordCount;
        info.rowCount = rowCount;
        info.groupCount = groupCount;
        info.sortEnabled = dataInfo.distinct;
        info.batches = new ArrayList(dataInfo.batches.size());
        for(Iterator iterator = dataInfo.batches.iterator(); iterator.hasNext();)
        {
            ISavedData.BatchInfo savedBatch = (ISavedData.BatchInfo)iterator.next();
            IRecordProvider.BatchInfo batchInfo = new IRecordProvider.BatchInfo();
            batchInfo.startIndex = savedBatch.startRecord;
            batchInfo.count = savedBatch.recordCount;
            batchInfo.indexes = savedBatch.offsets;
            info.batches.add(batchInfo);
        }

        // Balanced by the release in reset, so dispose must run once per provider.
        document.acquire();
    }

    public int getRowIndex()
    {
        // Returns the total record count, not the cursor position; getRowCount returns the
        // position.
        return pageCount;
    }

    public IRow getCurrentRow()
    {
        return new FieldRow();
    }

    public IRow moveTo(IRow reuse)
    {
        if(reuse instanceof FieldRow)
            return reuse;
        FieldRow newRow = new FieldRow();
        return newRow;
    }

    public int getRowCount()
    {
        return currentRow;
    }

    public boolean isAtEnd()
    {
        // With pageCount 3, positions 0 to 2 are records and 3 is the end position.
        return currentRow >= pageCount;
    }

    public boolean isBeforeStart()
    {
        return currentRow < 0;
    }

    public boolean isClosed()
    {
        // True only while the cursor sits on the first record, position 0.
        return currentRow == 0;
    }

    public boolean hasRows()
    {
        // True on the last record, for example position 2 when pageCount is 3. With pageCount 0
        // this compares against -1, which matches the before-start position.
        return currentRow == pageCount - 1;
    }

    public boolean hasPrevious()
    {
        // Advances one record and reports whether the new position is valid. From -1 with
        // pageCount 3, calls return true, true, true, then false, and the cursor then stays at 3.
        if(isAtEnd())
            return false;
        currentRow++;
        return !isAtEnd();
    }

    public void moveToRow(int row)
    {
        // Accepted range is -1 to pageCount inclusive, so both the before-start and the end
        // positions can be set directly.
        if(row > pageCount || row < -1)
        {
            throw new RowSetRuntimeException("JRC00003445", null, ReportConverterResources.getFactory(), "InvalidRowN");
        } else
        {
            currentRow = row;
            return;
        }
    }

    public void reset()
    {
        // The assert stops a second release only when assertions are enabled.
        assert !disposed;
        disposed = true;
        document.release();
    }

    public void dispose()
    {
        reset();
    }

    public IRecordProvider.RecordProviderInfo getProviderInfo()
    {
        return info;
    }

    public IRecordProvider.ISortIndexProvider getSortIndexProvider()
    {
        if(info.summaryEnabled)
            throw new IllegalStateException("Can't convert sorting if force regeneration");
        else
            return new SortIndexProvider();
    }

    public IRecordProvider.ITotallerNodeProvider getTotallerNodeProvider()
            throws SaveLoadException
    {
        if(info.summaryEnabled)
            throw new IllegalStateException("Can't convert totaller if force regeneration");
        // Returns null when there are no records or no totaller node, so callers must handle a
        // null provider.
        if(savedData.getRecordCount() == 0 || savedData.getTotallerNode() == null)
            return null;
        else
            return new TotallerNodeProvider(savedData.getTotallerNode());
    }

    /**
     * Shared field lookup used by FieldRow, SummaryFetchInfo and getSummaryValue. A field whose
     * key is absent from the map fails with a FieldFetchException naming the field.
     */
    private int getFieldIndex(IField field)
            throws FieldFetchException
    {
        Integer fieldIndex = fieldIndexes.get(field.getFieldKey());
        if(fieldIndex == null)
            throw new FieldFetchException("JRC00003446", null, ReportConverterResources.getFactory(), "cannotFetchFieldValue", field.getDisplayName());
        else
            return fieldIndex.intValue();
    }

    public IRecordProvider.IDataFilterProvider getDataFilterProvider()
    {
        if(info.summaryEnabled)
            throw new IllegalStateException("Can't convert filter if force regeneration");
        else
            return new DataFilterProvider();
    }

    public IRowSet getRowSet()
    {
        // Each call builds a new SavedRowSet, which rewinds the shared currentRow to -1 and
        // acquires the document again.
        return new SavedRowSet();
    }

    private final ReportDocument document;
    private final ISavedData savedData;
    private final int pageCount;
    /**
     * Shared cursor: the outer methods, FieldRow and SavedRowSet all read or move it.
     */
    private int currentRow;
    private final Map<FieldKey, Integer> fieldIndexes;
    private final RecordProviderInfo info;
    private boolean disposed;

    /**
     * Wraps one totaller node. getChildNode builds a new wrapper on every call rather than caching
     * children.
     */
    private final class TotallerNodeProvider
            implements IRecordProvider.ITotallerNodeProvider
    {

        public int getChildCount()
        {
            return totallerNode.getIndex();
        }

        public int getLevel()
        {
            return totallerNode.getLevel();
        }

        public IRecordProvider.ITotallerNodeProvider getChildNode(int n)
        {
            return new TotallerNodeProvider(totallerNode.getChild(n));
        }

        public IRecordProvider.ISummaryFetchInfo createFetchInfo(Collection<IAdvancedSummaryField> summaryFields)
        {
            // The fetch info is sized by getTotalCount, and fetchSummaries asserts that the two
            // counts still match.
            return new SummaryFetchInfo(getTotalCount(), summaryFields);
        }

        public Map<IAdvancedSummaryField, CrystalValue> fetchSummaries(IRecordProvider.ISummaryFetchInfo info)
                throws FieldFetchException
        {
            assert info.getCount() == getTotalCount();
            assert info instanceof SummaryFetchInfo;
            SummaryFetchInfo sfi = (SummaryFetchInfo)info;
            try
            {
                // The node returns values keyed by definition, and the fetch info turns them into
                // a map keyed by the requested fields.
                Map<com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase, com.jalrolor.reports.common.value.CrystalValue> summaries = totallerNode.getSummaryValues();
                return sfi.convertSummaries(summaries);
            }
            catch(CrystalException e)
            {
                throw new FieldFetchException("JRC99999999", null, ReportConverterResources.getFactory(), "cannotFetchFieldValue", e);
            }
        }

        public CrystalValue getSummaryValue(IAdvancedSummaryField field)
                throws FieldFetchException
        {
            // Resolves the field to its column, then to that column's definition in the metadata,
            // which is cast to SummaryFieldDefinition.
            int famindex = getFieldIndex(field);
            SummaryFieldDefinition def = (SummaryFieldDefinition)savedData.getMetaData().getFieldDefinition(famindex);
            com.jalrolor.reports.common.value.CrystalValue value;
            try
            {
                value = totallerNode.getSummaryValueFor(def);
            }
            catch(CrystalException e)
            {
                throw new FieldFetchException("JRC00003444", null, ReportConverterResources.getFactory(), "cannotFetchFieldValue", field.getDisplayName(), e);
            }
            // Conversion runs only after a successful fetch, because fetch failures are rethrown
            // above.
            return V12Primitives.convertCrystalValue(value);
        }

        // The group's level in its hierarchy and its child count, as the saved data's hierarchy
        // record holds them (GroupNode2: the record's first and count).
        public int getDepth()
        {
            return totallerNode.getGroupIndex();
        }

        public int getOffset()
        {
            return totallerNode.getRecordIndex();
        }

        public int getLastRecord()
        {
            return totallerNode.getEndIndex();
        }

        public int getGroupCount()
        {
            return totallerNode.getLength();
        }

        public int getGroupIndex(int i)
        {
            return totallerNode.getNodeIndex(i);
        }

        public int getSortKey(int index)
        {
            return totallerNode.getIndexAt(index);
        }

        public int getTotalCount()
        {
            return totallerNode.getSize();
        }

        public int getFirstRecord()
        {
            // getCount is called with false.
            return totallerNode.getCount(false);
        }

        public boolean isComplete()
        {
            return totallerNode.isFirst();
        }

        public boolean isEmpty()
        {
            return totallerNode.isTopLevel();
        }

        private final ITotallerNode totallerNode;

        private TotallerNodeProvider(ITotallerNode totallerNode)
        {
            this.totallerNode = totallerNode;
        }
    }

    /**
     * Resolves every requested field to its definition once, at creation, so each later
     * convertSummaries call only does map lookups. It is a non-static inner class because it needs
     * the outer getFieldIndex and savedData.
     */
    class SummaryFetchInfo
            implements IRecordProvider.ISummaryFetchInfo
    {

        public int getCount()
        {
            // Returns the count passed in at construction, which createFetchInfo takes from
            // getTotalCount.
            return batchIndex;
        }

        public Collection<IAdvancedSummaryField> getSummaryFields()
        {
            return fields;
        }

        public Map<IAdvancedSummaryField, CrystalValue> convertSummaries(Map<SummaryFieldDefinitionBase, com.jalrolor.reports.common.value.CrystalValue> summaries)
        {
            // The result is keyed by object identity, while definitions is a HashMap keyed by
            // equals and hashCode, so equal field objects collapse to one entry there.
            Map<IAdvancedSummaryField, CrystalValue> result = new IdentityHashMap();
            for(Iterator<Map.Entry<IAdvancedSummaryField, SummaryFieldDefinitionBase>> iterator = definitions.entrySet().iterator(); iterator.hasNext();)
            {
                Map.Entry<IAdvancedSummaryField, SummaryFieldDefinitionBase> def = iterator.next();
                // A definition missing from summaries yields null from get, and that null is what
                // gets converted.
                result.put(def.getKey(), V12Primitives.convertCrystalValue(summaries.get(def.getValue())));
            }

            return result;
        }

        private final int batchIndex;
        private final Collection<IAdvancedSummaryField> fields;
        private final Map<IAdvancedSummaryField, SummaryFieldDefinitionBase> definitions;

        public SummaryFetchInfo(int batchIndex, Collection<IAdvancedSummaryField> summaryFields)
        {
            definitions = new HashMap();
            this.batchIndex = batchIndex;
            fields = summaryFields;
            for(Iterator<IAdvancedSummaryField> iterator = summaryFields.iterator(); iterator.hasNext();)
            {
                IAdvancedSummaryField sfield = iterator.next();
                // A FieldFetchException from the lookup is unchecked and propagates out of this
                // constructor and out of createFetchInfo.
                int famindex = getFieldIndex(sfield);
                SummaryFieldDefinition def = (SummaryFieldDefinition)savedData.getMetaData().getFieldDefinition(famindex);
                definitions.put(sfield, def);
            }

        }
    }

    /**
     * Walks records with its own cursor and leaves the shared currentRow untouched.
     */
    private final class DataFilterProvider
            implements IRecordProvider.IDataFilterProvider
    {

        public boolean moveNext()
        {
            // The increment stops at pageCount, so calls after the end keep returning false.
            if(currentIndex < pageCount)
                currentIndex++;
            return currentIndex < pageCount;
        }

        public boolean isSelected()
        {
            // The record counts as selected when isFieldNull is true at the current index. Before
            // the first moveNext the index is -1.
            return savedData.isFieldNull(currentIndex);
        }

        private int currentIndex;
        private final int pageCount;

        private DataFilterProvider()
        {
            currentIndex = -1;
            // Record count is read once, when the provider is created.
            pageCount = savedData.getRecordCount();
        }
    }

    /**
     * Holds a document reference from construction until reset releases it.
     */
    private final class SortIndexProvider
            implements IRecordProvider.ISortIndexProvider
    {

        public void reset()
        {
            assert !released;
            released = true;
            document.release();
        }

        public int getIndex(int index)
        {
            // Valid indexes run from 0 to rowCount - 1 of the saved info, not to the outer record
            // count.
            assert 0 <= index && index < pageCount;
            try
            {
                // A SavedDataException is wrapped in the unchecked FieldFetchException, so
                // getIndex needs no throws clause.
                return savedData.getBatchNumber(index);
            }
            catch(SavedDataException e)
            {
                throw new FieldFetchException("JRC00003443", null, ReportConverterResources.getFactory(), "cannotFetchSortIndex", e);
            }
        }

        public int getIndexCount()
        {
            return pageCount;
        }

        private final int pageCount;
        private final ISavedData savedData;
        private boolean released;

        private SortIndexProvider()
        {
            savedData = SavedDataConversion.this.savedData;
            pageCount = savedData.getSavedDataInfo().rowCount;
            document.acquire();
        }
    }

    /**
     * Holds no position of its own. Each getValue reads the outer currentRow at call time, so one
     * row object follows later cursor moves, which is why moveTo can return the same instance.
     */
    private final class FieldRow
            implements IRow
    {

        public CrystalValue getValue(IField field)
                throws FieldFetchException
        {
            com.jalrolor.reports.common.value.CrystalValue v;
            try
            {
                // Compared by identity. This field returns the print record number directly and
                // bypasses the index map and the type coercion below.
                if(field == SpecialDatabaseField.PHYSICAL_RECORD_NUMBER)
                    return NumberValue.fromLong(savedData.getPrintRecordNumber(currentRow));
                int index = getFieldIndex(field);
                v = savedData.getFieldValue(currentRow, index);
            }
            catch(CrystalException e)
            {
                throw new FieldFetchException("JRC00003442", null, ReportConverterResources.getFactory(), "cannotFetchFieldValue", field.getDisplayName(), e);
            }
            CrystalValue result = V12Primitives.convertCrystalValue(v);
            // A null value passes through unchanged. A value of another type is coerced to the
            // field's declared type.
            if(result != null && result.getValueType() != field.getValueType())
                result = V12Primitives.coerceValueToType(result, field.getValueType());
            return result;
        }

        private FieldRow()
        {
        }
    }

    /**
     * Tracks two positions: currentIndex counts accepted rows, while the outer currentRow is the
     * underlying record, so it moves the outer provider's cursor too.
     */
    private final class SavedRowSet
            implements IRowSet
    {

        public void reset()
        {
            assert !released;
            released = true;
            document.release();
            // Rewinds only currentIndex. The shared currentRow is left where iteration stopped.
            currentIndex = -1;
        }

        public int getRowIndex()
        {
            // Returns the row total from the saved info, not the current position.
            return filteredCount;
        }

        public IRow getCurrentRow()
        {
            return new FieldRow();
        }

        public IRow moveTo(IRow aRow)
        {
            if(aRow instanceof FieldRow)
            {
                return aRow;
            } else
            {
                FieldRow row = new FieldRow();
                return row;
            }
        }

        public int getRowCount()
        {
            return currentIndex;
        }

        public boolean isAtEnd()
        {
            // Iteration ends at whichever limit comes first: filteredCount accepted rows or the
            // last record.
            return currentIndex >= filteredCount || currentRow >= pageCount;
        }

        public boolean isBeforeStart()
        {
            return currentIndex < 0;
        }

        public boolean isClosed()
        {
            return currentIndex == 0;
        }

        public boolean hasRows()
        {
            // True when either the accepted count or the record position is on its last value.
            return currentIndex == filteredCount - 1 || currentRow == pageCount - 1;
        }

        public boolean hasPrevious()
        {
            if(isAtEnd())
                return false;
            // Advance the underlying record, skipping records rejected by the filter
            do
            {
                currentRow++;
                if(currentRow >= pageCount)
                    break;
                // Unfiltered sets accept every record; otherwise only records where isFieldNull is
                // true. Example: pageCount 4, filtered, and isFieldNull true at records 1 and 3.
                // The first call lands on record 1 with index 0, the second on record 3 with index
                // 1, and the third runs currentRow to 4 and returns false.
                if(!filtered || savedData.isFieldNull(currentRow))
                {
                    currentIndex++;
                    break;
                }
            } while(true);
            return !isAtEnd();
        }

        public void dispose()
        {
            reset();
        }

        private final ISavedData savedData;
        private final int filteredCount;
        private boolean released;
        private final boolean filtered;
        private int currentIndex;

        private SavedRowSet()
        {
            savedData = SavedDataConversion.this.savedData;
            currentIndex = -1;
            filteredCount = savedData.getSavedDataInfo().rowCount;
            // Filtering follows readOnly directly, unlike info.filtered, which holds its negation.
            filtered = savedData.getSavedDataInfo().readOnly;
            // Rewinds the shared record cursor so a new row set starts before the first record.
            // This also moves the outer provider's position.
            SavedDataConversion.this.currentRow = -1;
            document.acquire();
        }
    }

}
