package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.collection.SortingAlgorithms;
import com.dranetor.reports.common.value.ConditionCrystalValueComparator;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.ArrayList;

/**
 * Collects the values of the group fields and of the group condition fields for every row,
 * and sorts the rows by the group conditions.
 * A {@link SubtotalSlot} may hold two condition values; {@link SubtotalSlot#multiplicity}
 * stores how many it holds.
 * {@code SubtotalIndex#sortRows} is the place where sorting is done.
 */
class SubtotalIndex
{
    /** values of the group fields */
    final FieldValueTable groupValues;

    /** values of the group condition fields */
    FieldValueTable subtotalValues;

    /** slots for subtotals */
    final SubtotalSlot[] slots;

    /** link back to the root totaller info */
    final TotallerInfo totallerInfo;

    /**
     * this array orders the rows so we can ask questions based on
     * the sorted order (null if there is nothing to sort)
     */
    int[] sortOrder = null;

    /**
     * Creates a subtotal index, or returns null when there are no group fields.
     */
    static SubtotalIndex create(TotallerInfo t)
    {
        // Callers must handle a null result, which comes back whenever the info has no group
        // fields.
        if (t.getFields() != null)
        {
            return new SubtotalIndex(t);
        }
        else
        {
            return null;
        }
    }

    /**
     * Builds one slot per group subtotal after the first, and lays out the condition columns of
     * all slots side by side in one table.
     */
    private SubtotalIndex(TotallerInfo t)
    {
        this.totallerInfo = t;
        groupValues = new FieldValueTable(t.getFields());
        ArrayList subtotals = new ArrayList();
        // Subtotal info 0 gets no slot, so slot idx belongs to getGroupSubtotalInfo(idx+1). With 4
        // subtotals, 3 slots are made, for infos 1, 2 and 3.
        int c = t.getLevelCount() - 1;
        slots = new SubtotalSlot[c];

        for (int idx=0; idx<c; ++idx)
        {
            GroupSubtotalInfo si = t.getGroupSubtotalInfo(idx+1);
            // The slot's first column is the number of columns added so far, taken before this
            // slot adds its own. If slot 0 also uses its secondary field, it takes columns 0 and
            // 1, and slot 1 starts at column 2.
            slots[idx] = new SubtotalSlot(si, subtotals.size());

            subtotals.add(si.getPrimaryConditionField());
            // This test must stay the same as the one in SubtotalSlot, so that a slot's
            // multiplicity equals the number of columns added here.
            if (si.isOriginalOrder() && si.hasSortConditions())
                subtotals.add(si.getSecondaryConditionField());
        }

        subtotalValues = new FieldValueTable(subtotals);
    }

    /**
     * adds a single row to the index
     */
    void addRow(IRow row) throws FieldFetchException
    {
        // Both tables append exactly one row per call, so row i of groupValues and row i of
        // subtotalValues come from the same record.
        groupValues.fetchRow(row);
        subtotalValues.fetchRow(row);
    }

    /**
     * helper that implements the sort order.
     * @precondition subtotalValues can no longer change.
     */
    private void sortRows()
    {
        // This is the same slot count the constructor used. With no slots, sortOrder stays null
        // and getValue reads rows in arrival order.
        final int count = totallerInfo.getLevelCount() - 1;
        if (count <= 0) {
            sortOrder = null;
            return;
        }

        // The group table and the subtotal table always have the same row count, because addRow
        // appends to both.
        final int rows = groupValues.getRowCount();

        // start with the natural order first
        sortOrder = new int[rows];
        for(int idx=0; idx<rows; ++idx)
            sortOrder[idx] = idx;
        
        // These locals are captured by the comparator, so the comparator keeps its table even
        // after finish clears the field.
        final FieldValueTable values = subtotalValues;
        final SubtotalSlot[] slotArray = slots;
        final TotallerInfo totallerInfo = this.totallerInfo;

        SortingAlgorithms.IIntegerComparator sortComparator =
            new SortingAlgorithms.IIntegerComparator()
            {
                /**
                 * Compare index of row1, row2, using those records' group conditions.
                 * A null value ends the comparison; otherwise the first differing group decides.
                 */ 
                public int compare(final int a, final int b)
                {
                    for (int i=0; i<count; i++)
                    {
                        final SubtotalSlot slot = slotArray[i];
                        // Info i+1 belongs to slot i, the same mapping the constructor used.
                        final GroupSubtotalInfo groupInfo = totallerInfo.getGroupSubtotalInfo(i+1);
                        final ConditionCrystalValueComparator comparator = groupInfo.getComparator();
                        final boolean descending = groupInfo.isDescendingOrder();
                        final CrystalValue valueA;
                        final CrystalValue valueB;
                        // For descending groups the two rows are swapped before reading, so the
                        // ascending comparator gives the reversed order.
                        if (descending)
                        {
                            valueA = values.getValueAt(b, slot.index);
                            valueB = values.getValueAt(a, slot.index);
                        }
                        else
                        {
                            valueA = values.getValueAt(a, slot.index);
                            valueB = values.getValueAt(b, slot.index);
                        }

                        // A null sorts after a non-null value in reading order. After the swap,
                        // that puts nulls last for ascending groups and first for descending ones.
                        if (valueA == null)
                            return valueB == null ? 0 : +1;
                        if (valueB == null)
                            return -1;

                        // A slot with multiplicity 2 keeps its second value at column slot.index +
                        // 1, which is read below only when the first values are equal.
                        int compare = comparator.compare(valueA, valueB);

                        // a slot holding two values also compares the second one
                        if (compare == 0 && slot.multiplicity > 1)
                        {
                            CrystalValue vA2, vB2;
                            if (descending)
                            {
                                vA2 = values.getValueAt(b, slot.index + 1);
                                vB2 = values.getValueAt(a, slot.index + 1);
                            }
                            else
                            {
                                vA2 = values.getValueAt(a, slot.index + 1);
                                vB2 = values.getValueAt(b, slot.index + 1);
                            }

                            // A null second value follows the same rule as a null first value. An
                            // unequal result decides the order, and an equal one moves on to the
                            // next slot.
                            if (vA2 == null)
                                compare = vB2 == null ? 0 : +1;
                            else if (vB2 == null)
                                compare = -1;
                            else
                                compare = comparator.compare(vA2, vB2);
                        }
                        
                        if (compare != 0)
                            return compare;
                            
                    }
                    
                    // default order if all values are the same
                    if (a > b)
                        return 1;
                    else if (a < b)
                        return -1;
                    return 0;
                }            
            };

        // do the sort
        SortingAlgorithms.sort(sortOrder, 0, rows, sortComparator);
    }

    /**
     * sorts the rows, then releases the condition values
     */
    void finish()
    {
        // Sorting must come before the release, because the comparator reads the condition values.
        // addRow cannot be called after this, since subtotalValues is then null.
        sortRows();
        subtotalValues = null;
    }

    /**
     * Returns the value of the field in the row at the given sorted position.
     */
    CrystalValue getValue(int cursorIndex, IField field) throws TotallerException
    {
        // cursorIndex is a sorted position and is turned into an arrival row here. Without a sort
        // order the two are the same.
        if (sortOrder != null)
            cursorIndex = sortOrder[cursorIndex];
        return groupValues.getValueOf(cursorIndex, field);
    }

    /**
     * one for each group subtotal condition and associated with each
     * GroupSubtotalInfo
     */
    private static class SubtotalSlot
    {
        /**
         * the number of values in the subtotal slot
         */
        final int multiplicity;
        
        /**
         * index of the first column of this slot in the subtotal table
         */
        final int index;

        SubtotalSlot(GroupSubtotalInfo si, int idx)
        {
            // Must match the test in the SubtotalIndex constructor, which adds the second column
            // under the same condition.
            if (si.isOriginalOrder() && si.hasSortConditions())
                multiplicity = 2;
            else
                multiplicity = 1;
            
            this.index = idx;
        }
    }

    /**
     * A simple table holding the values of a list of fields, one row per record
     * and one column per field.
     */
    private static class FieldValueTable
    {
        /**
         * the list of fields this table knows, one column per field
         */
        final ArrayList<IField> fields;

        /**
         * the values of all rows, one after the other.<br>
         * the size of the list is number of fields * number of rows seen.
         * use the field index to find the column.
         */
        final ArrayList<CrystalValue> values;

        /**
         * creates an empty table with the given fields as columns
         */
        FieldValueTable(ArrayList<IField> fields)
        {
            // The list passed in is kept, not copied. Its size sets the row stride of values.
            this.fields = fields;
            values = new ArrayList<CrystalValue>();
        }

        /**
         * returns the field that has been setup at that position in the table
         * @param idx of field we want
         * @return the field in the table
         */
        IField getField(int idx)
        {
            return fields.get(idx);
        }

        /**
         * fetch cells for the fields of the table from the row and
         * append the results to the table.
         */
        void fetchRow(IRow row) throws FieldFetchException
        {
            int c = fields.size();
            for (int i=0; i<c; ++i)
            {
                // Null values are appended as they come, so every row takes exactly fields.size()
                // entries.
                CrystalValue cv = row.getValue(fields.get(i));
                values.add(cv);
            }
        }

        /**
         * get the row count so far
         */
        int getRowCount()
        {
            // Integer division. Each fetchRow that completes adds one full row.
            return values.size() / fields.size();
        }

        /**
         * returns the value of the specific field and row.
         * @exception RuntimeException is thrown if the table does not know this field.
         *
         * @param row row of field we want
         * @param field identifier of field we want
         * @return the object for the fetched field
         */
        CrystalValue getValueOf(int row, IField field)
        {
            // our notion of rows is zero based.
            int c = fields.size();
            int column = -1;
            for(int idx=0; idx<c; ++idx)
            {
                // look for identical match, compare IFields.
                if (field == fields.get(idx))
                {
                    column = idx;
                    break;
                }
            }

            if (column < 0)
                throw new IllegalStateException("Programming error, field is not stored!");

            // Values are stored row-major. With 3 fields, row 2 column 1 is at position 2*3+1 = 7.
            int position = row * fields.size() + column;
            return values.get(position);
        }

        CrystalValue getValueAt(int row, int column)
        {
            // The column is a position in the fields list, such as slot.index, so no field search
            // is needed.
            int position = row * fields.size() + column;
            return values.get(position);
        }
    }  // FieldValueTable
}
