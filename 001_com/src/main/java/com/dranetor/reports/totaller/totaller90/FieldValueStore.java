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
 This class implements storage for field values, objects of
 type CrystalValue.

 Order of storage is the same as the order of addition.
 Fields that affect ordering, such the second detail of a
 group, are also stored in the order added, where the
 second detail appears after the first detail, which
 in turn appears after the group.<br><br>

 This class also implements sorting by group name of stored
 values.  For each level of groups, at most two fields are
 extracted.  In the case of a group order on detail, these fields
 are the group field and the sort field.<br><br>

 These are the rules that are taken into account during sorting.
 If group set A preceeeds group set B in group order, then all
 names in group set A preceeed those in group set B.<br><br>

 For each group name, all second detail sets in a group preceed
 those in any sibling group with a greater named group field value.


 */
class FieldValueStore
{

    /**
     * Returns null when the info has no field list, so callers must handle a null store.
     */
    static FieldValueStore create(TotallerInfo ti)
    {
        ArrayList fields = ti.getFields();

        if (fields != null)
            return new FieldValueStore(ti);

        return null;
    }

    final ValueTable    rows;       //  all fields from database in order of addition
    ValueTable          groupValues;//  is null after sorting performed
    final GroupLevel [] groupLevels;
    final TotallerInfo  info;       //  will never be null

    /**
     This is the sorted ordering from rows.
     A value of int i in the array means row i in the ValueTable.
    */
    int[] order = null;

    /**
     table of field values, stored row by row
     */
    private static class ValueTable
    {
        ValueTable(ArrayList<IField> f)
        {
            fields = f;
            values = new ArrayList<CrystalValue>();
        }

        final ArrayList<IField> fields;
        final ArrayList<CrystalValue> values;

        IField getField(int column) {return fields.get(column);}

        void addRow(IRow row) throws FieldFetchException
        {
            int s = fields.size();

            for (int i=0; i<s; i++) {
                CrystalValue value = row.getValue(fields.get(i));
                values.add(value);
            }
        }

        /**
         * Values are stored flat, so the row count is values divided by columns: 12 values over 3
         * fields gives 4 rows.
         */
        int getRowCount() { return values.size() / fields.size(); }

        /**
         get CrystalValue at row of field
         */
        CrystalValue getValue(int row, IField field)
        {
            // Fields are matched by identity, not equals, so the caller must pass the same IField
            // instance that was stored.
            for (int column = 0, s = fields.size(); column < s; column++) {
                if (field == fields.get(column)) {
                    // Row-major index: with 3 fields, row 2 column 1 is at 2 * 3 + 1 = 7.
                    int index = row * (fields.size()) + column;
                    return values.get(index);
                }
            }
            // Reached only when the field is not one of this table's columns.
            throw new IllegalStateException("Programming error, field is not stored!");
        }

        /**
         get CrystalValue at row and column.
         The table index is calculated by row * fields.size() + column.
         */
        CrystalValue getValueAt(int row, int column)
        {
            int index = row * (fields.size()) + column;
            return values.get( index );
        }
    }

    /**
     the information for a single level in relationship to the
     set of field values.
     */
    private static class GroupLevel
    {
        GroupLevel(GroupSubtotalInfo gsi, int flc)
        {
            // A second column is kept only when the group is ordered by detail and has a sort
            // field; the constructor below adds keys under the same test, so the two must stay in
            // step.
            if (gsi.isOriginalOrder() && gsi.hasSortConditions())
                columnCount = 2;
            else
                columnCount = 1;

            firstColumn = flc;
        }

        final int columnCount; //  2 when the group also has a sort field, else 1

        // column in groupValues table for first column of this group
        final int firstColumn;
    }

    private FieldValueStore(TotallerInfo ti)
    {
        info = ti;

        rows = new ValueTable(info.getFields());

        ArrayList groupValueKeys = new ArrayList();

        // Level 0 is excluded; level i + 1 is stored at index i.
        int levelCount = info.getLevelCount() - 1;

        groupLevels = new GroupLevel[levelCount];

        for (int i=0; i<levelCount; i++) {
            GroupSubtotalInfo gsi = info.getGroupSubtotalInfo(i + 1);
            // The first column is the key count before this level's keys are added. If level 1 has
            // a sort field it takes columns 0 and 1, and level 2 starts at 2.
            groupLevels[i] = new GroupLevel(gsi, groupValueKeys.size());
            groupValueKeys.add(gsi.getPrimaryConditionField());

            if (gsi.isOriginalOrder() && gsi.hasSortConditions())
                groupValueKeys.add(gsi.getSecondaryConditionField());
        }

        groupValues = new ValueTable(groupValueKeys);
    }

    void addRow(IRow row) throws FieldFetchException
    {
        rows.addRow(row);
        // Both tables take one row per call, so row i of groupValues describes row i of rows; the
        // sort depends on this.
        groupValues.addRow(row);
    }

    private void sortRows ()
    {
        /**
         sort keys are the group field and, where present, the sort field
         of each group level.

         compare groups consist of having the same values for all group keys, expanding
         on group nodes
         */

        int levelCount = info.getLevelCount() - 1;

        // With no group levels, order stays null and getValue reads rows in order of addition.
        if (levelCount <= 0) {
            order = null;
            return;
        }

        int rowCount = rows.getRowCount();

        order = new int[rowCount];

        for (int i=0; i<rowCount; i++)
            order[i] = i;

        /**
         comparison details.
         get left value at row rl and right value at row rr
         from group level gl
         */
        final ValueTable     values = groupValues;
        final GroupLevel []groupLevels = this.groupLevels;
        final TotallerInfo   info = this.info;

        SortingAlgorithms.IIntegerComparator sorter = new SortingAlgorithms.IIntegerComparator()
        {
            @Override
            public int compare(int rl, int rr)
            {
                for (int gl=0; gl<levelCount; gl++) {
                    GroupLevel gli = groupLevels[gl];
                    GroupSubtotalInfo groupSubtotal = info.getGroupSubtotalInfo(gl+1);
                    ConditionCrystalValueComparator comparator = groupSubtotal.getComparator();

                    CrystalValue leftValue = values.getValueAt(rl, gli.firstColumn);
                    CrystalValue rightValue = values.getValueAt(rr, gli.firstColumn);

                    // Descending swaps the operands, which also moves nulls: they sort last when
                    // ascending and first when descending.
                    boolean reverse = groupSubtotal.isDescendingOrder();

                    if (reverse) {
                        CrystalValue temp = leftValue;
                        leftValue = rightValue;
                        rightValue = temp;
                    }

                    int diff;

                    // A null group value decides the result at once; the sort field and deeper
                    // levels are not consulted.
                    if (leftValue == null)
                        return rightValue == null ?  0 :  1;
                    else if (rightValue == null)
                        return -1;

                    else
                        diff = comparator.compare(leftValue, rightValue);

                    // The sort field is compared only when the group values tie, using the same
                    // comparator.
                    if (diff == 0 && gli.columnCount > 1) {
                        leftValue = values.getValueAt(rl, gli.firstColumn + 1);
                        rightValue = values.getValueAt(rr, gli.firstColumn + 1);

                        if (reverse) {
                            CrystalValue temp = leftValue;
                            leftValue = rightValue;
                            rightValue = temp;
                        }

                        if (leftValue == null)
                            diff = rightValue == null ?  0 : 1;
                        else if (rightValue == null)
                            diff = -1;
                        else
                            diff = comparator.compare(leftValue, rightValue);
                    }

                    if (diff != 0)
                        return diff;
                }

                // no difference found
                // keep the order of addition
                if (rl > rr)
                    return 1;
                else if (rl < rr)
                    return -1;
                else
                    return 0;
            }
        };

        // sort the indexes in order

        SortingAlgorithms.sort(order, 0, rowCount, sorter);
    }

    void finish() // after rows added and sorted, get rid of sort group values
    {
        // Call only after all rows are added; addRow cannot be used afterwards because groupValues
        // becomes null.
        sortRows();
        groupValues = null; //  prompt groupValues to be collected
    }

    /**
     get table value at row
     */
    CrystalValue
    getValue(int row, IField field) throws TotallerException
    {
        // The incoming row is a position in sorted order, mapped here to the stored row index.
        if (order != null) {
            row = order[row];
        }

        return rows.getValue(row, field);
    }
}
