/*
 * Orders records by a list of sort fields. Each record's field values are loaded through the
 * DataView's row fetcher and compared one field at a time, each field with its own comparator.
 * TreeRecordSorter keeps record positions in a TreeSet ordered by ascending values of the given
 * fields and caches the left-hand row between comparisons. IndexRecordSorter sorts the records of
 * one BatchCursor: it loads every record's values once, sorts the indices, and stores the
 * resulting permutation as the cursor's row map. leftValues and rightValues hold the two rows
 * under comparison and are shared by every comparison, so they must be loaded before
 * compareCurrentValues or compareRecords runs.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.FormulaFieldBase;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.dpom.processingplan.SpecialDatabaseField;
import com.torvevia.reports.dpom.processingplan.changes.RecordSortInfo;
import com.torvevia.reports.dpom.processingplan.changes.SortFieldInfo;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.ConditionCrystalValueComparator;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.priterio.sdk.enums.UnspecifiedValuesType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

abstract class RecordSorter {

    private final DataView.RowFetcher rowFetcher;
    /**
     * The comparator from the context's processing options; createComparator wraps it once for
     * each sort field.
     */
    private final Comparator valueComparator;
    protected List<SortFieldInfo> sortFields;
    protected List<ConditionCrystalValueComparator> fieldComparators;
    /**
     * One slot per entry in sortFields, in the same order; index i of leftValues is compared with
     * index i of rightValues.
     */
    protected CrystalValue[] leftValues;
    protected CrystalValue[] rightValues;
    /**
     * These flags decide which rows loadRowValues fetches, so a record with only data fields never
     * has its formula row evaluated.
     */
    protected boolean hasDataFields = false;
    protected boolean hasFormulaFields = false;
    protected boolean hasOriginalOrder = false;

    static class TreeRecordSorter extends RecordSorter {
        private SortedSet<RecordPosition> sortedPositions;
        private RecordPosition lastPosition;

        private class PositionComparator implements Comparator<RecordPosition> {
            private PositionComparator() {
            }

            @Override // java.util.Comparator
            public int compare(RecordPosition p1, RecordPosition p2) {
                // Both rows are loaded into the shared arrays first, because compareCurrentValues
                // reads only those arrays.
                TreeRecordSorter.this.loadValues(p1, p2);
                return TreeRecordSorter.this.compareCurrentValues();
            }
        }

        private TreeRecordSorter(DataView rowSet, List<Field> sortFieldDefs) {
            super(rowSet);
            initFields(sortFieldDefs);
            // A TreeSet treats a comparator result of 0 as equality, and no tiebreak field is
            // added here, so two positions whose sort values are all equal count as one element.
            this.sortedPositions = new TreeSet(new PositionComparator());
        }

        /**
         * Returns false when some stored position already compares equal on every sort field. Both
         * contains and add walk the tree, so each call loads rows for several comparisons.
         */
        boolean addPosition(int batchId, int recordId) {
            RecordPosition position = new RecordPosition(batchId, recordId);
            if (this.sortedPositions.contains(position)) {
                return false;
            }
            return this.sortedPositions.add(position);
        }

        SortedSet<RecordPosition> getPositions() {
            return this.sortedPositions;
        }

        private void loadValues(RecordPosition p1, RecordPosition p2) {
            // The left-hand values are cached across comparisons with the same position
            if (this.lastPosition == null || this.lastPosition.batchIndex != p1.batchIndex || this.lastPosition.recordIndex != p1.recordIndex) {
                // Only the right-hand row is reloaded while the same left position recurs; once
                // reset has set lastPosition to null, the next comparison always reloads the left
                // row.
                loadRowValues(p1.batchIndex, p1.recordIndex, this.leftValues);
                this.lastPosition = p1;
            }
            loadRowValues(p2.batchIndex, p2.recordIndex, this.rightValues);
        }

        /**
         * Aggregate fields are skipped, and every field kept is sorted ascending whatever
         * direction it was defined with. An empty list leaves sortFields and both value arrays
         * null.
         */
        private void initFields(List<Field> sortFieldDefs) {
            int count = sortFieldDefs.size();
            if (count == 0) {
                return;
            }
            this.sortFields = new ArrayList(count);
            this.fieldComparators = new ArrayList(count);
            for (Field field : sortFieldDefs) {
                if (!field.isAggregate()) {
                    if (field instanceof IFormulaField) {
                        this.hasFormulaFields = true;
                    } else {
                        this.hasDataFields = true;
                    }
                    SortFieldInfo fieldInfo = new SortFieldInfo(field, SortDirection.ascendingOrder);
                    this.sortFields.add(fieldInfo);
                    ConditionCrystalValueComparator cmp = createComparator(fieldInfo);
                    this.fieldComparators.add(cmp);
                }
            }
            // The arrays are sized by the fields kept, not by sortFieldDefs, because aggregate
            // fields take no slot.
            this.leftValues = new CrystalValue[this.sortFields.size()];
            this.rightValues = new CrystalValue[this.sortFields.size()];
        }

        @Override // com.dranetor.reports.saveddata.saveddata.RecordSorter
        void reset() {
            super.reset();
            if (this.sortFields != null) {
                // New arrays are needed because super.reset has just set both to null; the tree
                // and the left-row cache are also emptied, so the sorter can be filled again.
                this.leftValues = new CrystalValue[this.sortFields.size()];
                this.rightValues = new CrystalValue[this.sortFields.size()];
            }
            this.lastPosition = null;
            this.sortedPositions.clear();
        }
    }

    static class IndexRecordSorter extends RecordSorter {
        private final BatchCursor recordSource;
        private final RecordSortInfo sortInfo;
        /**
         * Fixed when the sorter is built; records added to the source later are not sorted.
         */
        private final int recordCount;
        /**
         * One row of sort values per record, indexed by the record's position in the batch; filled
         * by loadCachedValues.
         */
        private CrystalValue[][] cachedValues;

        private class ValueComparator implements Comparator<Integer> {
            private ValueComparator() {
            }

            @Override // java.util.Comparator
            public int compare(Integer i1, Integer i2) {
                // The shared arrays are pointed at cached rows instead of copied, so no row is
                // fetched during the sort.
                IndexRecordSorter.this.leftValues = IndexRecordSorter.this.cachedValues[i1.intValue()];
                IndexRecordSorter.this.rightValues = IndexRecordSorter.this.cachedValues[i2.intValue()];
                int rc = IndexRecordSorter.this.compareCurrentValues();
                if (rc == 0) {
                    // Ties are broken by index, which makes the order total; both indices lie in
                    // [0, recordCount), so the subtraction cannot overflow.
                    rc = i1.intValue() - i2.intValue();
                }
                return rc;
            }
        }

        private class ValueIndexComparator {
            private ValueIndexComparator() {
            }

            public int compare(Integer i1, Integer i2) {
                IndexRecordSorter.this.leftValues = IndexRecordSorter.this.cachedValues[i1.intValue()];
                IndexRecordSorter.this.rightValues = IndexRecordSorter.this.cachedValues[i2.intValue()];
                // Unlike ValueComparator this goes through compareRecords, so originalOrder fields
                // compare by record index instead of by value.
                int rc = IndexRecordSorter.this.compareRecords(i1.intValue(), i2.intValue());
                if (rc == 0) {
                    rc = i1.intValue() - i2.intValue();
                }
                return rc;
            }
        }

        private IndexRecordSorter(DataView rowSet, BatchCursor source, RecordSortInfo sortInfo) {
            super(rowSet);
            this.recordSource = source;
            this.sortInfo = sortInfo;
            this.recordCount = source.getSize();
            initSortFields();
        }

        /**
         * With fewer than 2 records, or no sort fields, the row map is left unset. Otherwise the
         * identity order is sorted and rowMap[i] becomes the batch index of the i-th record in
         * sorted order; keys C, A, B at indices 0, 1, 2 give rowMap 1, 2, 0.
         */
        void sort() throws FieldFetchException, SavedDataException {
            if (this.recordCount < 2) {
                return;
            }
            if (this.sortFields == null) {
                return;
            }
            loadCachedValues();
            // No row map may be set yet, so that the cached values, loaded by position
            // 0..recordCount-1, match the indices being sorted.
            assert this.recordSource.getRowMap() == null;
            Integer[] order = new Integer[this.recordCount];
            for (int i = 0; i < this.recordCount; i++) {
                order[i] = Integer.valueOf(i);
            }
            // When any field keeps original order, the hand-written merge sort and
            // ValueIndexComparator are used; otherwise the array is sorted with ValueComparator.
            if (this.hasOriginalOrder) {
                sortIndices(order, new ValueIndexComparator());
            } else {
                Arrays.sort(order, new ValueComparator());
            }
            int[] rowMap = new int[this.recordCount];
            for (int i = 0; i < this.recordCount; i++) {
                rowMap[i] = order[i].intValue();
            }
            this.recordSource.setRowMap(rowMap);
        }

        private static void swap(Object[] array, int first, int second) {
            Object tmp = array[first];
            array[first] = array[second];
            array[second] = tmp;
        }

        /**
         * The clone gives the sort a source array with the same contents as order; the sorted
         * result ends up in order.
         */
        private static void sortIndices(Integer[] order, ValueIndexComparator comparator) {
            Integer[] buffer = order.clone();
            mergeSortRange(buffer, order, 0, order.length, 0, comparator);
        }

        // Stable merge sort: sorts dest[low, high) using src as scratch space
        private static void mergeSortRange(Integer[] src, Integer[] dest, int low, int high, int offset, ValueIndexComparator comparator) {
            int length = high - low;
            // Ranges shorter than 7 are insertion-sorted in place in dest; an element moves left
            // only while its neighbour compares strictly greater, which keeps equal elements in
            // order.
            if (length < 7) {
                for (int i = low; i < high; i++) {
                    for (int j = i; j > low && comparator.compare(dest[j - 1], dest[j]) > 0; j--) {
                        swap(dest, j, j - 1);
                    }
                }
                return;
            }
            int destLow = low;
            int destHigh = high;
            low += 0;
            high += 0;
            // Because + binds tighter than >>>, this is (low + high) >>> 1; the unsigned shift
            // gives the right midpoint even if the sum passes Integer.MAX_VALUE.
            int mid = low + high >>> 1;
            // The src and dest roles swap on each level, so both halves end up sorted in src and
            // are then merged into dest; this relies on both arrays holding the same elements in
            // the range on entry.
            mergeSortRange(dest, src, low, mid, 0, comparator);
            mergeSortRange(dest, src, mid, high, 0, comparator);
            // When the last element of the left half is no greater than the first of the right
            // half, the halves are already in order and are copied across without merging.
            if (comparator.compare(src[mid - 1], src[mid]) <= 0) {
                System.arraycopy(src, low, dest, destLow, length);
                return;
            }
            int p = low;
            int q = mid;
            for (int k = destLow; k < destHigh; k++) {
                // The right element is taken only when the left half is used up or its element is
                // strictly greater, so equal keys keep left-half order and the sort stays stable.
                if (q < high && (p >= mid || comparator.compare(src[p], src[q]) > 0)) {
                    dest[k] = src[q++];
                } else {
                    dest[k] = src[p++];
                }
            }
        }

        /**
         * Capacity is count + 1 to leave room for the tiebreak field added at the end. Aggregate
         * fields are skipped, and an empty sort list leaves sortFields null, so sort returns
         * early.
         */
        private void initSortFields() {
            int count = this.sortInfo.getSortFields().size();
            if (count == 0) {
                return;
            }
            int count2 = count + 1;
            this.sortFields = new ArrayList(count2);
            this.fieldComparators = new ArrayList(count2);
            for (SortFieldInfo fieldInfo : this.sortInfo.getSortFields()) {
                Field field = fieldInfo.getField();
                if (!field.isAggregate()) {
                    this.sortFields.add(fieldInfo);
                    if (field instanceof IFormulaField) {
                        this.hasFormulaFields = true;
                    } else {
                        this.hasDataFields = true;
                    }
                    if (fieldInfo.getSortDirection() == SortDirection.originalOrder) {
                        // This switches sort to the merge-sort path, where compareRecords puts
                        // record indices in place of values.
                        this.hasOriginalOrder = true;
                    }
                    ConditionCrystalValueComparator cmp = createComparator(fieldInfo);
                    this.fieldComparators.add(cmp);
                }
            }
            // A final ascending key makes the ordering total
            SortFieldInfo fieldInfo2 = new SortFieldInfo(SpecialDatabaseField.PHYSICAL_RECORD_NUMBER, SortDirection.ascendingOrder);
            this.sortFields.add(fieldInfo2);
            // The appended physical record number field is a data field, so the data row is
            // fetched for every record even when all sort fields are formulas.
            this.hasDataFields = true;
            ConditionCrystalValueComparator cmp2 = createComparator(fieldInfo2);
            this.fieldComparators.add(cmp2);
        }

        private void loadCachedValues() throws FieldFetchException, SavedDataException {
            // The cursor's ordinal is used as the batch id, and each record is read by its index
            // within the batch.
            int batchId = this.recordSource.getOrdinal();
            this.cachedValues = new CrystalValue[this.recordCount][this.sortFields.size()];
            for (int i = 0; i < this.recordCount; i++) {
                loadRowValues(batchId, i, this.cachedValues[i]);
            }
        }
    }

    static TreeRecordSorter createRecordSorter(DataView rowSet, List sortFieldDefs) {
        return new TreeRecordSorter(rowSet, sortFieldDefs);
    }

    static IndexRecordSorter createIndexSorter(DataView rowSet, BatchCursor source, RecordSortInfo sortInfo) {
        return new IndexRecordSorter(rowSet, source, sortInfo);
    }

    /**
     * Private, so the only subclasses are the two nested sorters, built through createRecordSorter
     * and createIndexSorter.
     */
    private RecordSorter(DataView rowSet) {
        this.rowFetcher = rowSet.getRowFetcher();
        this.valueComparator = rowSet.getContextDefinition().getProcessingOptions().getComparator();
    }

    void reset() {
        // Leaves the sorter needing fresh arrays; TreeRecordSorter reallocates them, while
        // IndexRecordSorter points them at cached rows on each comparison.
        this.leftValues = null;
        this.rightValues = null;
    }

    protected void loadRowValues(int batchId, int recordId, CrystalValue[] outValues) {
        // outValues must have one slot per sort field, because values are written by field index.
        assert outValues != null && outValues.length == this.sortFields.size();
        IRow rowData = null;
        IRow formulaRow = null;
        try {
            if (this.hasDataFields) {
                rowData = this.rowFetcher.getDataRow(batchId, recordId);
            }
            if (this.hasFormulaFields) {
                formulaRow = this.rowFetcher.getFormulaRow(batchId, recordId);
            }
            int i = 0;
            for (SortFieldInfo fieldInfo : this.sortFields) {
                Field field = fieldInfo.getField();
                // Each field is read from the row of its own kind: formula fields from the formula
                // row, every other field from the data row.
                IRow theRow = field instanceof IFormulaField ? formulaRow : rowData;
                outValues[i] = theRow.getValue(field);
                i++;
            }
        } catch (SavedDataException e) {
            // The method has no throws clause, so FieldFetchException is unchecked; it leaves a
            // Comparator.compare call and ends the sort in progress.
            throw new FieldFetchException("JRC99999999", null, e);
        }
    }

    /**
     * Same walk as compareCurrentValues, except that an originalOrder field whose values differ is
     * compared by the record ids recID1 and recID2 instead. Fields whose values compare equal are
     * skipped, and 0 is returned only when every field ties.
     */
    protected int compareRecords(int recID1, int recID2) {
        int count = this.sortFields.size();
        for (int i = 0; i < count; i++) {
            CrystalValue left = this.leftValues[i];
            CrystalValue right = this.rightValues[i];
            SortFieldInfo fieldInfo = this.sortFields.get(i);
            ConditionCrystalValueComparator cmp = this.fieldComparators.get(i);
            if (cmp.compare(left, right) != 0) {
                if (fieldInfo.getSortDirection() == SortDirection.originalOrder) {
                    // The values have already been found to differ, so the record ids take their
                    // place and the records keep their batch order on this field.
                    left = NumberValue.fromLong(recID1);
                    right = NumberValue.fromLong(recID2);
                }
                if (fieldInfo.getSortDirection() == SortDirection.descendingOrder) {
                    CrystalValue tmp = left;
                    left = right;
                    right = tmp;
                }
                // Nulls are checked after any descending swap, so a null sorts first in ascending
                // order and last in descending order.
                if (left == null) {
                    return -1;
                }
                if (right == null) {
                    return 1;
                }
                assert left.getClass() == right.getClass();
                int cmpRc = cmp.compare(left, right);
                if (cmpRc != 0) {
                    return cmpRc;
                }
                // Reached only when the comparison after substitution or swapping gives 0. For a
                // field from a group, the next field is then skipped unless the value equals the
                // separateValues code.
                if (fieldInfo.isFromGroup()) {
                    assert ((FormulaFieldBase) fieldInfo.getField()).getFormulaType() == FormulaType.groupOrderFormula;
                    if (cmp.compare(left, NumberValue.fromLong(UnspecifiedValuesType.separateValues.intValue())) != 0) {
                        i++;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Fields are compared in priority order, and the first field that differs decides. With fields
     * (name ascending, amount descending), left (A, 5) and right (A, 9) tie on name; the amounts
     * are swapped, so the result is the comparator's answer for 9 against 5, which reverses
     * ascending order.
     */
    protected int compareCurrentValues() {
        int count = this.sortFields.size();
        for (int i = 0; i < count; i++) {
            CrystalValue left = this.leftValues[i];
            CrystalValue right = this.rightValues[i];
            SortFieldInfo fieldInfo = this.sortFields.get(i);
            ConditionCrystalValueComparator cmp = this.fieldComparators.get(i);
            if (cmp.compare(left, right) != 0) {
                if (fieldInfo.getSortDirection() == SortDirection.descendingOrder) {
                    CrystalValue tmp = left;
                    left = right;
                    right = tmp;
                }
                if (left == null) {
                    return -1;
                }
                if (right == null) {
                    return 1;
                }
                assert left.getClass() == right.getClass();
                int cmpRc = cmp.compare(left, right);
                if (cmpRc != 0) {
                    return cmpRc;
                }
                if (fieldInfo.isFromGroup()) {
                    assert ((FormulaFieldBase) fieldInfo.getField()).getFormulaType() == FormulaType.groupOrderFormula;
                    if (cmp.compare(left, NumberValue.fromLong(UnspecifiedValuesType.separateValues.intValue())) != 0) {
                        i++;
                    }
                }
            }
        }
        return 0;
    }

    protected ConditionCrystalValueComparator createComparator(SortFieldInfo field) {
        // Each field gets a comparator that pairs the shared value comparator with that field's
        // offset.
        return new ConditionCrystalValueComparator(this.valueComparator, field.getFieldOffset());
    }
}
