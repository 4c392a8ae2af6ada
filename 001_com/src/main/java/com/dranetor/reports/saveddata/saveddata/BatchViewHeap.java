/*
 * Keeps batch cursors in a heap so the head is the cursor whose current record sorts first by the
 * record sort fields. The nested comparator reads each cursor's ordinal and current row and
 * fetches that record's data and formula rows through the shared row fetcher. It then compares
 * field by field and breaks full ties by ordinal. The outer class forwards each Queue method to
 * one PriorityQueue built with that comparator. A cursor's place is fixed when it enters the heap,
 * so a cursor should be taken out before its current row changes and offered again afterwards.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.FormulaFieldBase;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.dpom.processingplan.changes.RecordSortInfo;
import com.torvevia.reports.dpom.processingplan.changes.SortFieldInfo;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.ConditionCrystalValueComparator;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.priterio.sdk.enums.UnspecifiedValuesType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
* Priority queue of batch cursors, ordered by the record sort fields.
*
* NOTE: this implementation is NOT thread safe, calling methods on the object concurrently will lead
* to undefined behavior.
*/
public class BatchViewHeap implements Queue
{
    private class BatchViewComparator implements Comparator {
        /**
         * Presents one record's data row and formula row as a single IRow and routes each lookup
         * by whether the field is a formula field. Either row is null when no sort field of that
         * kind exists.
         */
        private class SortRowPair implements IRow
        {
            private final IRow dataRow;
            private final IRow formulaRow;
            private final int recordNumber;
            private final int recordIndex;

            public SortRowPair(IRow dataRow, IRow formulaRow, int recordNumber, int recordIndex) {
                this.dataRow = dataRow;
                this.formulaRow = formulaRow;
                this.recordNumber = recordNumber;
                this.recordIndex = recordIndex;
            }

            public CrystalValue getValue(IField field) throws FieldFetchException {
                return field instanceof IFormulaField?this.formulaRow.getValue(field):this.dataRow.getValue(field);
            }

            public int getRecordNumber() {
                return this.recordNumber;
            }

            public int getRecordIndex(){
                return this.recordIndex;
            }
        }

        private final RecordSortInfo sortInfo;
        /**
         * Set by the constructor so fetchRowPair skips fetching a row kind that no sort field
         * reads.
         */
        private boolean hasDataFields = false;
        private boolean hasFormulaFields = false;
        /**
         * One entry per sort field, in sort-field order, so comparators.get(i) matches
         * getSortFields().get(i) in compare.
         */
        private List<ConditionCrystalValueComparator> comparators = new ArrayList();

        public BatchViewComparator(RecordSortInfo sortInfo) {
            this.sortInfo = sortInfo;

            // create the value comparators
            Iterator iterator = sortInfo.getSortFields().iterator();
            while(iterator.hasNext()) {
                SortFieldInfo sortField = (SortFieldInfo)iterator.next();
                // Each comparator combines the sort info's shared comparison setting with this
                // field's own offset.
                ConditionCrystalValueComparator comparator = new ConditionCrystalValueComparator(sortInfo.getComparator(), sortField.getFieldOffset());
                this.comparators.add(comparator);
                if(sortField.getField() instanceof IFormulaField) {
                    this.hasFormulaFields = true;
                } else {
                    this.hasDataFields = true;
                }
            }

        }

        /**
         * Uses the cursor ordinal as the record number and its current row as the record index,
         * and fetches only the rows that the sort fields need.
         */
        private BatchViewHeap.BatchViewComparator.SortRowPair fetchRowPair(int recordNumber, int recordIndex) throws SavedDataException {
            IRow dataRow = null;
            IRow formulaRow = null;
            if(this.hasDataFields) {
                dataRow = BatchViewHeap.this.dataView.getDataRow(recordNumber, recordIndex);
            }

            if(this.hasFormulaFields) {
                formulaRow = BatchViewHeap.this.dataView.getFormulaRow(recordNumber, recordIndex);
            }

            return new BatchViewHeap.BatchViewComparator.SortRowPair(dataRow, formulaRow, recordNumber, recordIndex);
        }

        /**
         * A negative result puts o1 first. The magnitude i+1 names the deciding sort field: if the
         * first field ties and the second puts o1 first, the result is -2. Ties on every field
         * give -1 or 1 by ordinal.
         */
        public int compare(BatchCursor o1, BatchCursor o2) {
            try {
                BatchViewHeap.BatchViewComparator.SortRowPair v1 = this.fetchRowPair(o1.getOrdinal(), o1.getCurrentRow());
                BatchViewHeap.BatchViewComparator.SortRowPair v2 = this.fetchRowPair(o2.getOrdinal(), o2.getCurrentRow());
                int numComparators = this.sortInfo.getSortFields().size();
                for(int i = 0; i < numComparators; ++i) {
                    SortFieldInfo sortField = this.sortInfo.getSortFields().get(i);
                    int comparison = 0;
                    Field dbField = sortField.getField();
                    // Original order ends the comparison at once, ignoring later fields; ordinals
                    // 3 and 7 give -4.
                    if(sortField.getSortDirection() == SortDirection.originalOrder) {
                        return o1.getOrdinal() - o2.getOrdinal();
                    }

                    // Aggregate fields are passed over, leaving the decision to later sort fields.
                    if(!dbField.isAggregate()) {
                        CrystalValue cv1 = v1.getValue(dbField);
                        CrystalValue cv2 = v2.getValue(dbField);
                        // Identity test: the same object, or both null, counts as a tie without
                        // calling the comparator.
                        if(cv1 != cv2) {
                            // Swapping before the null checks reverses both the comparator result
                            // and null placement, so null sorts first ascending and last
                            // descending.
                            if(sortField.getSortDirection() == SortDirection.descendingOrder) {
                                CrystalValue tmp = cv1;
                                cv1 = cv2;
                                cv2 = tmp;
                            }

                            if(cv1 == null) {
                                comparison = -(i + 1);
                            } else if(cv2 == null) {
                                comparison = i + 1;
                            } else {
                                assert cv1.getClass() == cv2.getClass();

                                ConditionCrystalValueComparator comparator = this.comparators.get(i);
                                comparison = comparator.compare(cv1, cv2);
                                // On a tie of a group-order field whose value is not the
                                // separateValues code, i is raised here and again by the loop, so
                                // the next sort field is skipped: a tie on field 0 resumes at
                                // field 2.
                                if(sortField.isFromGroup() && comparison == 0) {
                                    assert ((FormulaFieldBase)dbField).getFormulaType() == FormulaType.groupOrderFormula;

                                    if(comparator.compare(cv1, NumberValue.fromLong((long)UnspecifiedValuesType.separateValues.intValue())) != 0) {
                                        ++i;
                                    }
                                }
                            }

                            if(comparison < 0) {
                                return -(i + 1);
                            }

                            if(comparison > 0) {
                                return i + 1;
                            }
                        }
                    }
                }

                // When every field ties, the lower ordinal comes first, so equal keys keep ordinal
                // order.
                if(o1.getOrdinal() < o2.getOrdinal()) {
                    return -1;
                }
                if (o1.getOrdinal() > o2.getOrdinal()) {
                    return 1;
                }
            }
            catch (CrystalException e) {
                // Comparator cannot throw checked exceptions, so a fetch failure surfaces as a
                // RuntimeException from whichever queue call triggered the comparison.
                log.error("failed to fetch field values while sorting batch views");
                throw new RuntimeException(e);
            }

            // Reached only when both cursors have the same ordinal; the assert fires only with
            // assertions enabled, otherwise 0 is returned.
            log.error("Two records have the same physical record number.");
            assert false;
            return 0;
        }

        /**
         * Raw Comparator entry point; anything other than a BatchCursor fails here with
         * ClassCastException.
         */
        public int compare(Object o1, Object o2) {
            return this.compare((BatchCursor)o1, (BatchCursor)o2);
        }
    }

    /**
     * The log4j logger for the batch view heap.
     */
    private static final Logger log = LogManager.getLogger(BatchViewHeap.class);

    private final Queue<BatchCursor> queue;
    /**
     * Read by the nested comparator through BatchViewHeap.this on every comparison.
     */
    private final DataView.RowFetcher dataView;

    public BatchViewHeap(int capacity, RecordSortInfo sortInfo, DataView.RowFetcher dataView)
    {
        this.dataView = dataView;
        // Capacity is only the initial size; PriorityQueue rejects a capacity below 1 with
        // IllegalArgumentException.
        queue = new PriorityQueue<>(capacity, new BatchViewComparator(sortInfo));
    }

    /**
     * Throws NoSuchElementException on an empty heap, whereas peek returns null.
     */
    public BatchCursor element()
    {
        return queue.element();
    }

    public boolean offer(BatchCursor cursor)
    {
        // Adds the cursor to the heap; it is placed by the sort comparator.
        return ((Queue) queue).offer(cursor);
    }

    public BatchCursor peek()
    {
        return queue.peek();
    }

    /**
     * Returns null on an empty heap, whereas remove() throws NoSuchElementException.
     */
    public BatchCursor poll()
    {
        return queue.poll();
    }

    public BatchCursor remove()
    {
        return queue.remove();
    }

    public boolean add(BatchCursor o)
    {
        return ((Queue) queue).add(o);
    }

    public boolean addAll(Collection c)
    {
        return queue.addAll(c);
    }

    public void clear()
    {
        queue.clear();
    }

    public boolean contains(Object o)
    {
        return queue.contains(o);
    }

    public boolean containsAll(Collection c)
    {
        return queue.containsAll(c);
    }

    public boolean isEmpty()
    {
        return queue.isEmpty();
    }

    public Iterator<BatchCursor> iterator()
    {
       // Iteration follows heap layout, not sort order; only repeated poll yields sorted cursors.
       return queue.iterator();
    }

    public boolean remove(Object o)
    {
        return queue.remove(o);
    }

    public boolean removeAll(Collection c)
    {
        return queue.removeAll(c);
    }

    public boolean retainAll(Collection c)
    {
        return queue.retainAll(c);
    }

    public int size()
    {
        return queue.size();
    }

    public Object[] toArray()
    {
        // Like the iterator, the array is in heap layout rather than sorted order.
        return queue.toArray();
    }

    public Object[] toArray(Object[] a)
    {
        return queue.toArray(a);
    }

    /**
     * The cast selects the BatchCursor overload, and a non-cursor argument throws
     * ClassCastException.
     */
    public boolean offer(Object o) {
        return  offer((BatchCursor) o);
    }

    public boolean add(Object o) {
        return  add((BatchCursor) o);
    }
}
