/*
 * Keeps the summary states of each group for a fixed list of summary fields, either in an
 * in-memory grid or as records in a spill stream. Each group is reached through a SummaryHandle
 * whose integer key, read by SummaryKeys, marks the group as all null, all zero, a row in
 * SummaryGrid, or a record offset in the spill stream. Every operation reads that key, works on
 * the states, and writes back a key that may have changed. Updates, merges, resets and percent
 * calculations go through getSummaryState and storeSummaryState, which turn the shared null or
 * zero rows into a real grid row only when a different state must be kept. Spilling writes a
 * RowFlags header followed by the non-null, non-zero values, and later reads seek to that record
 * and decode each value by its field type. getSummaryState throws for spilled keys, so spilled
 * rows are read only through the spill path.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.BitUtil;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldValueSource;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.StandaloneFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldValueException;
import com.dranetor.reports.reportdefinition.Comparator2;
import com.dranetor.reports.totaller.TotallerResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds one summary row per group: one SummaryState per field, in the order of summaryFields,
 * which also fixes the grid width and the spill record layout.
 */
class SummaryTable
{
    /**
     * The value -1 serves as the NO_KEY row key and as the marker that spillOffset has not been
     * fixed yet.
     */
    public static final int NONE = -1;
    private com.dranetor.reports.totaller.fields.SummaryFieldList summaryFields = null;
    private SummaryGrid grid = null;
    /**
     * Default size of spillBuffer; ensureBuffer(0) returns to this size, and readSummaries drops a
     * larger buffer once a read is done.
     */
    private static final int MAX_BUFFER_SIZE = 4096;
    /**
     * Temp file created on first spill by openSpillFile and deleted by closeSpillFile; it stays
     * null when records go to a stream handed in through setSpillStream or copySpillTo.
     */
    private com.dranetor.reports.common.io.TempFile spillFile = null;
    /**
     * Stream that spilled records are appended to and read from; it may belong to spillFile or be
     * shared with other tables.
     */
    private com.dranetor.reports.common.io.RandomAccessStream spillStream = null;
    /**
     * Absolute stream position of the first record this table wrote; spilled keys are positions
     * relative to it, so moving the records only requires changing this value.
     */
    private int spillOffset = NONE;
    /**
     * Number of bytes from spillOffset to the end of the stream, recomputed after each write;
     * copySpillTo and restoreSpill move exactly this many bytes.
     */
    private int spillLength = 0;
    /**
     * Scratch array shared by all spill reads and writes: the RowFlags header sits at its start
     * and value bytes follow at offset packedSize.
     */
    private byte[] spillBuffer = null;
    /**
     * Current length of spillBuffer as chosen by ensureBuffer; it can exceed MAX_BUFFER_SIZE after
     * a long string.
     */
    private int bufferSize = 0;

    SummaryTable(com.dranetor.reports.totaller.fields.SummaryFieldList fields)
    {
        this.summaryFields = fields;
        this.grid = new SummaryGrid(fields);
    }

    /**
     * Points the handle at NO_KEY so that it reads as a row of null states; any grid row it
     * pointed to is left where it is.
     */
    void clearIndex(SummaryHandle handle)
    {
        handle.setIndex(SummaryKeys.noKey());
    }

    /**
     * Feeds one input row into every summarized field of the handle's row; when the field list has
     * updates disabled, the handle is left unchanged.
     */
    void updateSummary(SummaryHandle summaryHandle, FieldValueSource row, boolean includeInvisible)
        throws com.dranetor.reports.totaller.TotallerException
    {
        if (!this.summaryFields.isUpdateEnabled())
        {
            return;
        }
        int summaryIndex = summaryHandle.getIndex();
        // The key can change here, for example from NO_KEY to a new grid key once the first
        // non-null state is stored.
        summaryIndex = updateEntries(summaryIndex, row, includeInvisible);
        summaryHandle.setIndex(summaryIndex);
    }


    /**
     * Merges each field's state from the second handle's row into the first; only the first
     * handle's key is written back.
     */
    void mergeSummary(SummaryHandle summaryHandle1, SummaryHandle summaryHandle2)
        throws com.dranetor.reports.totaller.TotallerException
    {
        int summaryIndex1 = summaryHandle1.getIndex();
        int summaryIndex2 = summaryHandle2.getIndex();
        int result = combineEntries(summaryIndex1, summaryIndex2);
        summaryHandle1.setIndex(result);
    }

    /**
     * Resets every field of an in-memory or default row; a spilled row cannot be reset because its
     * states are no longer held as objects.
     */
    public void resetSummary(SummaryHandle summaryHandle)
        throws com.dranetor.reports.totaller.TotallerException
    {
        int summaryOffset = summaryHandle.getIndex();
        if (SummaryKeys.isSpilledKey(summaryOffset))
        {
            throw new com.dranetor.reports.totaller.TotallerException(TotallerResources.getFactory(), "Cannot reset value of spilled summary");
        }
        int updatedOffset = summaryOffset;
        int rowCount = this.summaryFields.getFieldCount();
        for (int iRow = 0; iRow < rowCount; iRow++)
        {
            this.summaryFields.getField(iRow);
            // For NO_KEY and MAX_KEY rows this is a shared singleton state; only a reset that
            // returns a different object is stored, so a default row is copied into the grid only
            // when needed.
            SummaryState state = this.getSummaryState(summaryOffset, iRow);
            SummaryState post = state;
            if (post != null)
            {
                post = state.reset();
            }
            if (post != state)
            {
                updatedOffset = storeSummaryState(post, iRow, updatedOffset);
            }
        }
        summaryHandle.setIndex(updatedOffset);
    }

    /**
     * Merges selected fields from a row of another table; fieldNumbers2 holds indices into this
     * table, and each field's source index locates the matching field in table2.
     */
    void mergeAcrossSummaries(SummaryHandle summaryHandle1, SummaryHandle summaryHandle2, SummaryTable table2, List fieldNumbers2)
        throws com.dranetor.reports.totaller.TotallerException
    {
        int summaryIndex1 = summaryHandle1.getIndex();
        int summaryIndex2 = summaryHandle2.getIndex();
        int result = combineWithList(summaryIndex1, table2, summaryIndex2, fieldNumbers2);
        summaryHandle1.setIndex(result);
    }

    /**
     * Stores in fieldNumber the field's value as a percentage of the matching grand total held by
     * grandTable for the grand handle.
     */
    void computePercentOfTotal(int fieldNumber, SummaryHandle summaryHandle, SummaryHandle grandSummaryHandle, SummaryTable grandTable)
        throws com.dranetor.reports.totaller.TotallerException
    {
        int summaryIndex = summaryHandle.getIndex();
        grandSummaryHandle.getIndex();
        int newIndex = summaryIndex;
        SummaryField summaryField = this.summaryFields.getField(fieldNumber);
        SummaryFieldDefinition field = (SummaryFieldDefinition) summaryField.getDefinition();
        com.dranetor.reports.common.value.ReportValue value = getSummaryValue(summaryHandle, field);
        // The grand total field is found through the index recorded on this field, looked up in
        // the grand handle's own field list rather than this table's list.
        int runningTotalFieldNumber = summaryField.getGrandTotalIndex();
        FieldDefinition emptyField = grandSummaryHandle.getSummaryFields().getField(runningTotalFieldNumber).getDefinition();
        com.dranetor.reports.common.value.ReportValue value2 = grandTable.getSummaryValue(grandSummaryHandle, (SummaryFieldDefinition) emptyField);
        SummaryState state;
        // A missing value on either side gives a null result instead of a percentage.
        if ((value == null) || (value2 == null))
        {
            state = NullSummaryState.INSTANCE;
        }
        else
        {
            com.jalrolor.reports.common.asserts.CrystalAssert.check(value instanceof com.dranetor.reports.common.value.NumericValue);
            com.jalrolor.reports.common.asserts.CrystalAssert.check(value.getClass() == value2.getClass());
            double valueVal = ((com.dranetor.reports.common.value.NumericValue) value).getDouble();
            double grandTotalVal = ((com.dranetor.reports.common.value.NumericValue) value2).getDouble();
            // A grand total of zero also gives a null state, which avoids dividing by zero.
            if (grandTotalVal == 0)
            {
                state = NullSummaryState.INSTANCE;
            }
            else
            {
                // Example: value 25 and grand total 200 give (25 / 200) * 100 = 12.5; the flag
                // records whether the source value was currency.
                state = new PercentSummaryState(summaryField, (valueVal / grandTotalVal) * 100.0, (value instanceof CurrencyValue));
            }
        }
        newIndex = storeSummaryState(state, fieldNumber, newIndex);
        summaryHandle.setIndex(newIndex);
    }

    /**
     * Writes a running percentage into runningTotalFieldNumber and returns the grand total, so
     * that a caller walking fieldNumber upward can pass the result into the next call.
     */
    double updateRunningPercent(SummaryHandle summaryHandle, int fieldNumber, int runningTotalFieldNumber, double grandTotal)
        throws com.dranetor.reports.totaller.TotallerException
    {
        int summaryIndex = summaryHandle.getIndex();
        int newIndex = summaryIndex;
        SummaryField summaryField = this.summaryFields.getField(runningTotalFieldNumber);
        SummaryFieldDefinition field = (SummaryFieldDefinition) summaryField.getDefinition();
        int level = field.getLevel();
        com.dranetor.reports.common.value.ReportValue value = this.getSummaryValue(summaryHandle, field);
        com.jalrolor.reports.common.asserts.CrystalAssert.check(value instanceof com.dranetor.reports.common.value.NumericValue);
        double valueVal = ((com.dranetor.reports.common.value.NumericValue) value).getDouble();
        // When fieldNumber reaches the field's level, this row's own value becomes the grand total
        // used here and returned for later calls.
        if (fieldNumber == level)
        {
            grandTotal = valueVal;
        }
        PercentSummaryState state;
        // Value types 6 and 7 keep a fractional percentage; the other branch requires type 4 and
        // truncates to an int.
        if ((field.getValueType().getTypeCode() == 6) || (field.getValueType().getTypeCode() == 7))
        {
            double percent = 0.0;
            // Below the field's level, the percentage is fixed at 100 whatever the value.
            if (fieldNumber < level)
            {
                percent = 100.0;
            }
            else if (grandTotal == 0)
            {
                percent = 0.0;
            }
            else
            {
                // Example: value 30 with grand total 120 gives 25.0.
                percent = (valueVal / grandTotal) * 100;
            }
            state = new PercentSummaryState(summaryField, percent, (value instanceof CurrencyValue));
        }
        else
        {
            com.jalrolor.reports.common.asserts.CrystalAssert.check(field.getValueType().getTypeCode() == 4);
            int percent = 0;
            if (fieldNumber < level)
            {
                percent = 100;
            }
            else if (grandTotal == 0)
            {
                percent = 0;
            }
            else
            {
                // The cast truncates: value 37 with grand total 120 gives 30.83, which is stored
                // as 30.
                percent = (int) ((valueVal / grandTotal) * 100);
            }
            state = new PercentSummaryState(summaryField, percent, (value instanceof CurrencyValue));
        }
        newIndex = storeSummaryState(state, runningTotalFieldNumber, newIndex);
        summaryHandle.setIndex(newIndex);
        return grandTotal;
    }

    /**
     * Calls release on every state of an in-memory row and then spills the row when the field list
     * asks for spilling on release; rows with any other key skip the release loop.
     */
    void releaseSummaries(SummaryHandle summaryHandle)
        throws com.dranetor.reports.totaller.TotallerException
    {
        int summaryRow = summaryHandle.getIndex();
        if (SummaryKeys.isInMemoryKey(summaryRow))
        {
            int count = this.summaryFields.getFieldCount();
            for (int iSummary = 0; iSummary < count; iSummary++)
            {
                this.grid.get(summaryRow, iSummary).release();
            }
        }
        if (this.summaryFields.isSpillOnRelease())
        {
            this.spillSummaries(summaryHandle);
        }
    }

    /**
     * Moves an in-memory or default row into the spill stream and points the handle at the new
     * record; a row that is already spilled is left as it is.
     */
    void spillSummaries(SummaryHandle summaryHandle)
        throws com.dranetor.reports.totaller.TotallerException
    {
        int summaryRow = summaryHandle.getIndex();
        if (SummaryKeys.isSpilledKey(summaryRow))
        {
            return;
        }
        try
        {
            // The returned key is the record's offset relative to spillOffset; the grid row it
            // came from stays allocated.
            summaryRow = writeSpillFile(summaryRow);
        }
        catch (IOException ioe)
        {
            throw new com.dranetor.reports.totaller.TotallerException(TotallerResources.getFactory(), "FailedToSpillSummaries", ioe);
        }
        summaryHandle.setIndex(summaryRow);
    }

    /**
     * Passes every field's value of the handle's row to results, taking the values from the spill
     * record or from the grid depending on the key.
     */
    void readSummaries(SummaryHandle summaryHandle, com.dranetor.reports.totaller.SummaryValueCollector results)
        throws com.dranetor.reports.totaller.TotallerException
    {
        int summaryRow = summaryHandle.getIndex();
        int fieldCount = this.summaryFields.getFieldCount();
        if (SummaryKeys.isSpilledKey(summaryRow))
        {
            try
            {
                // The header is now in spillBuffer and the stream is at the first value, so fields
                // must be read in order, since each readSummaryValue continues from where the
                // previous one stopped.
                RowFlags flags = this.beginSpillRecord(summaryRow);
                for (int iField = 0; iField < fieldCount; iField++)
                {
                    SummaryField field = this.summaryFields.getField(iField);
                    // Transient fields are never written to a spill record and produce no result
                    // here.
                    if (field.isTransient())
                    {
                        continue;
                    }
                    com.dranetor.reports.common.value.ReportValue value = readSummaryValue(flags, iField);
                    if (results != null)
                    {
                        results.add(field.getDefinition(), value);
                    }
                }
                // An array grown for a long string is released right after the read instead of
                // being held until the next ensureBuffer call.
                if (this.bufferSize > MAX_BUFFER_SIZE)
                {
                    this.spillBuffer = null;
                    this.bufferSize = 0;
                }
                return;
            }
            catch (IOException e)
            {
                throw new com.dranetor.reports.totaller.TotallerException(TotallerResources.getFactory(), "FailedToReadSummaries", e);
            }
        }
        // For NO_KEY and MAX_KEY rows getSummaryState returns the shared null or zero states, so
        // every field reports null or zero.
        for (int iField = 0; iField < fieldCount; iField++)
        {
            com.dranetor.reports.common.value.ReportValue value = null;
            SummaryField field = this.summaryFields.getField(iField);
            SummaryState state = this.getSummaryState(summaryRow, iField);
            if (state != null)
            {
                value = state.getValue();
            }
            results.add(field.getDefinition(), value);
        }
    }

    /**
     * Returns one field's value for the handle's row, reading a spilled record directly when
     * needed.
     */
    com.dranetor.reports.common.value.ReportValue getSummaryValue(SummaryHandle summaryHandle, SummaryFieldDefinition field)
        throws com.dranetor.reports.totaller.TotallerException
    {
        int summaryRow = summaryHandle.getIndex();
        com.dranetor.reports.common.value.ReportValue summaryValue = null;
        // The field's position is needed on the spill path, where the values stored before it must
        // be skipped.
        int fieldNumber = this.summaryFields.indexOf(field);
        if (SummaryKeys.isSpilledKey(summaryRow))
        {
            try
            {
                summaryValue = readSummaryValueAt(summaryRow, fieldNumber);
            }
            catch (IOException e)
            {
                throw new com.dranetor.reports.totaller.TotallerException(TotallerResources.getFactory(), "FailedToReadSummaries", e);
            }
        }
        else
        {
            SummaryState state = this.getSummaryState(summaryRow, fieldNumber);
            if (state != null)
            {
                summaryValue = state.getValue();
            }
        }
        // With this option set, a null from either path becomes the default value of the field's
        // type.
        if ((summaryValue == null) && this.summaryFields.getOptions().isConvertNullToDefault())
        {
            summaryValue = com.dranetor.reports.common.value.ReportValue.defaultValue(field.getValueType());
        }
        return summaryValue;
    }

    /**
     * Orders two rows by the sort fields of a sorted field list; any other field list treats all
     * rows as equal.
     */
    int compareSummaries(SummaryHandle summaryHandle1, SummaryHandle summaryHandle2)
        throws com.dranetor.reports.totaller.TotallerException
    {
        if (this.summaryFields instanceof com.dranetor.reports.totaller.fields.SortedSummaryFieldList)
        {
            int orderCount = ((com.dranetor.reports.totaller.fields.SortedSummaryFieldList) this.summaryFields).getSortFieldCount();
            for (int iOrder = 0; iOrder < orderCount; iOrder++)
            {
                SortField tbl = ((com.dranetor.reports.totaller.fields.SortedSummaryFieldList) this.summaryFields).getSortField(iOrder);
                int result = compareSummaryValues(summaryHandle1, summaryHandle2, (SummaryFieldDefinition) tbl.getField());
                // direction code 1 reverses the order
                if (tbl.getDirection().getCode() == 1)
                {
                    result = (-1) * result;
                }
                // The first sort field that tells the rows apart decides the order, and later sort
                // fields only break ties.
                if (result != 0)
                {
                    return result;
                }
            }
            return 0;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Returns the number of fields, which is the number of slots in each grid row.
     */
    private int getRowCount()
    {
        return this.summaryFields.getFieldCount();
    }

    /**
     * Maps a row key and field index to a state object: a shared singleton for default rows, the
     * grid entry for in-memory rows, and an exception for spilled or unrecognised keys.
     */
    private SummaryState getSummaryState(int row, int field)
        throws com.dranetor.reports.totaller.TotallerException
    {
        if (SummaryKeys.isNoKey(row))
        {
            return NullSummaryState.INSTANCE;
        }
        if (SummaryKeys.isMaxKey(row))
        {
            // Type code 7 gets the currency zero; every other type gets the number zero.
            if (this.summaryFields.getField(field).getDefinition().getValueType().getTypeCode() == 7)
            {
                return ZeroSummaryState.CURRENCY_ZERO;
            }
            return ZeroSummaryState.NUMBER_ZERO;
        }
        if (SummaryKeys.isInMemoryKey(row))
        {
            return this.grid.get(row, field);
        }
        else if (SummaryKeys.isSpilledKey(row))
        {
            throw new com.dranetor.reports.totaller.TotallerException(TotallerResources.getFactory(), "CannotUpdateSummariesAlreadySpilled");
        }
        else
        {
            throw new com.dranetor.reports.totaller.TotallerException(TotallerResources.getFactory(), "WrongSummaryLookupKey", Integer.toString(row));
        }
    }

    /**
     * Applies one input row to each summarized field and returns the row key, which changes
     * whenever a new grid row has to be created.
     */
    private int updateEntries(int row, FieldValueSource b4Row, boolean includeInvisible)
        throws com.dranetor.reports.totaller.TotallerException
    {
        int updatedRow = row;
        int iField;
        // Only the fields listed here are updated; all other fields of the row keep their states.
        java.util.List summarizedFields = this.summaryFields.getSummarizedFieldIndices();
        if (summarizedFields.size() == 0)
        {
            return updatedRow;
        }
        int iPos;
        int nPos;
        nPos = summarizedFields.size();
        for (iPos = 0; iPos < summarizedFields.size(); iPos++)
        {
            iField = ((Integer) summarizedFields.get(iPos)).intValue();
            SummaryField summaryField = this.summaryFields.getField(iField);
            SummaryState currentElement = this.getSummaryState(row, iField);
            // Invisible fields are left untouched unless the caller asks for them to be included.
            if ((summaryField.getVisibility() == SummaryField.Visibility.INVISIBLE) && (!includeInvisible))
            {
                continue;
            }
            FieldDefinition field = summaryField.getSummarizedField();
            com.dranetor.reports.common.value.ReportValue oldValue = null;
            com.dranetor.reports.common.value.ReportValue newValue;
            try
            {
                // The summarized field gives the new value, and an optional secondary field gives
                // the second argument to update; a read failure is rethrown as a
                // TotallerException.
                newValue = b4Row.getValue(field);
                FieldDefinition otherField = summaryField.getSecondaryField();
                if (otherField != null)
                {
                    oldValue = b4Row.getValue(otherField);
                }
            }
            catch (FieldValueException le)
            {
                throw new com.dranetor.reports.totaller.TotallerException(TotallerResources.getFactory(), "FailedToUpdateSummaries", le);
            }
            SummaryState newElement = currentElement;
            // For the operation codes checked in shouldReplaceState, a shared null or zero
            // singleton is replaced by a fresh DistinctSummaryState before the update.
            if (shouldReplaceState(newElement, summaryField))
            {
                newElement = createSummaryState(updatedRow, iField);
            }
            // Standalone fields, and fields that ask for it, have their state reset before every
            // update.
            if ((field instanceof StandaloneFieldDefinition) || (field.requiresSummaryReset()))
            {
                newElement = newElement.reset();
            }
            newElement = newElement.update(summaryField, newValue, oldValue);
            // If update returns the same object, it already sits in the grid; a new object,
            // including one that replaces a singleton, has to be stored and may move the row into
            // the grid.
            if (newElement != currentElement)
            {
                updatedRow = storeSummaryState(newElement, iField, updatedRow);
            }
        }
        return updatedRow;
    }

    /**
     * Merges row2 into row1 field by field over all fields and returns row1's possibly new key.
     */
    private int combineEntries(int row1, int row2)
        throws com.dranetor.reports.totaller.TotallerException
    {
        int updatedRow = row1;
        int nPos = this.getRowCount();
        for (int iField = 0; iField < nPos; iField++)
        {
            SummaryField summaryField = this.summaryFields.getField(iField);
            SummaryState currentElement1 = this.getSummaryState(row1, iField);
            SummaryState currentElement2 = this.getSummaryState(row2, iField);
            SummaryState newElement = currentElement1;
            // The same singleton replacement as in updateEntries keeps a merge from running on a
            // shared null or zero state.
            if (shouldReplaceState(newElement, summaryField))
            {
                newElement = createSummaryState(updatedRow, iField);
            }
            newElement = newElement.merge(currentElement2);
            if (newElement != currentElement1)
            {
                updatedRow = storeSummaryState(newElement, iField, updatedRow);
            }
        }
        return updatedRow;
    }

    /**
     * Merges only the listed fields of this table with their source fields in table2 and returns
     * row1's possibly new key.
     */
    private int combineWithList(int row1, SummaryTable table2, int row2, List fieldNumbers2)
        throws com.dranetor.reports.totaller.TotallerException
    {
        int updatedRow = row1;
        int nPos = fieldNumbers2.size();
        for (int iPos = 0; iPos < nPos; iPos++)
        {
            int iField1 = ((Integer) fieldNumbers2.get(iPos)).intValue();
            SummaryField summaryField = this.summaryFields.getField(iField1);
            SummaryState currentElement1 = this.getSummaryState(row1, iField1);
            int iField2 = summaryField.getSourceIndex();
            // Every listed field must have a source index; a negative index fails the check.
            com.jalrolor.reports.common.asserts.CrystalAssert.check(iField2 >= 0);
            SummaryState currentElement2 = table2.getSummaryState(row2, iField2);
            SummaryState newElement = currentElement1;
            if (shouldReplaceState(newElement, summaryField))
            {
                newElement = createSummaryState(updatedRow, iField1);
            }
            // When this side is still a shared null or zero singleton and the other side holds a
            // real state, a fresh state from SummaryState.create becomes the merge target instead
            // of the singleton.
            if (((newElement == NullSummaryState.INSTANCE) || (newElement == ZeroSummaryState.CURRENCY_ZERO) || (newElement == ZeroSummaryState.NUMBER_ZERO)) &&
                 ((currentElement2 != NullSummaryState.INSTANCE) && (currentElement2 != ZeroSummaryState.CURRENCY_ZERO) && (currentElement2 != ZeroSummaryState.NUMBER_ZERO)))
            {
                newElement = SummaryState.create(summaryField, false);
            }
            newElement = newElement.merge(currentElement2);
            if (newElement != currentElement1)
            {
                updatedRow = storeSummaryState(newElement, iField1, updatedRow);
            }
        }
        return updatedRow;
    }

    /**
     * Writes one state into a row and returns the row's key, first copying a default row into the
     * grid when the state differs from that row's default.
     */
    private int storeSummaryState(SummaryState state, int iField, int row)
    {
        boolean fromNull = SummaryKeys.isNoKey(row);
        boolean fromMax = SummaryKeys.isMaxKey(row);
        // Example with four fields: storing a non-zero state into field 2 of a MAX_KEY row first
        // creates a grid row of four zero states, then overwrites slot 2 and returns the new
        // in-memory key.
        if ((fromMax) && (!(state instanceof ZeroSummaryState)))
        {
            row = fillSummaryState(row, true);
        }
        else if ((fromNull) && (!(state instanceof NullSummaryState)))
        {
            row = fillSummaryState(row, false);
        }
        else if (((fromMax) && (state instanceof ZeroSummaryState)) || ((fromNull) && (state instanceof NullSummaryState)))
        {
            return row;
        }
        row = grid.put(row, iField, state);
        return row;
    }

    /**
     * Creates a new grid row holding the default state of every field; the first put allocates the
     * row, and later puts reuse the key it returned.
     */
    private int fillSummaryState(int row, boolean forMax)
    {
        int updatedRow = row;
        int nPos = this.summaryFields.getFieldCount();
        for (int iPos = 0; iPos < nPos; iPos++)
        {
            SummaryState candidate = null;
            if (forMax)
            {
                SummaryField field = this.summaryFields.getField(iPos);
                if (field.getDefinition().getValueType().getTypeCode() == 7)
                {
                    candidate = ZeroSummaryState.CURRENCY_ZERO;
                }
                else
                {
                    candidate = ZeroSummaryState.NUMBER_ZERO;
                }
            }
            else
            {
                candidate = NullSummaryState.INSTANCE;
            }
            updatedRow = grid.put(updatedRow, iPos, candidate);
        }
        return updatedRow;
    }

    /**
     * Compares one field's value for two rows; a null value sorts before any non-null value, and
     * two nulls are equal.
     */
    int compareSummaryValues(SummaryHandle summaryHandle1, SummaryHandle summaryHandle2, SummaryFieldDefinition field)
        throws com.dranetor.reports.totaller.TotallerException
    {
        com.dranetor.reports.common.value.ReportValue value1 = this.getSummaryValue(summaryHandle1, field);
        com.dranetor.reports.common.value.ReportValue value2 = this.getSummaryValue(summaryHandle2, field);
        if (value1 == null)
        {
            return (value2 == null) ? 0 : -1;
        }
        if (value2 == null)
        {
            return 1;
        }
        int fieldNumber = this.summaryFields.indexOf(field);
        // Non-null values are compared with the compare options of the field at that position.
        return value1.compareTo(value2, this.summaryFields.getField(fieldNumber).getCompareOptions());
    }

    /**
     * Returns true only for the operation codes 13, 14, 17 and 18 when the current state is a
     * shared null or zero singleton.
     */
    private boolean shouldReplaceState(SummaryState candidate, SummaryField field)
    {
        Comparator2 summarizedField = field.getOperation();
        if (((summarizedField.getCode() == 13) ||
            (summarizedField.getCode() == 14) ||
            (summarizedField.getCode() == 17) ||
            (summarizedField.getCode() == 18)) &&
            ((candidate instanceof NullSummaryState) || (candidate instanceof ZeroSummaryState)))
        {
            return true;
        }
        return false;
    }

    /**
     * Builds a new DistinctSummaryState for the field, sharing the distinct set of an earlier
     * field in the same row when one qualifies and passing null otherwise.
     */
    private SummaryState createSummaryState(int row, int fieldIndex)
        throws com.dranetor.reports.totaller.TotallerException
    {
        SummaryField field = this.summaryFields.getField(fieldIndex);
        DistinctSummaryState state = (DistinctSummaryState) SummaryState.create(field, false);
        com.dranetor.reports.common.data.DistinctValueSet basisDistinctSet = null;
        if (!(field.getDefinition() instanceof StandaloneFieldDefinition))
        {
            // share the distinct set of an earlier summary over the same field
            for (int iBasis = 0; iBasis < fieldIndex; iBasis++)
            {
                SummaryField basis = this.summaryFields.getField(iBasis);
                Comparator2 candidateSummarizedField = basis.getOperation();
                SummaryState candidate = this.getSummaryState(row, iBasis);
                // Singletons are skipped, so only real states reach the cast to
                // DistinctSummaryState below.
                if ((!(candidate instanceof NullSummaryState)) && (!(candidate instanceof ZeroSummaryState)))
                {
                    // Summarized fields are compared by reference, so only fields built over the
                    // same definition object share a set; the first match in field order wins.
                    if ((field.getSummarizedField() == basis.getSummarizedField()) &&
                        ((candidateSummarizedField.getCode() == 13) ||
                        (candidateSummarizedField.getCode() == 14) ||
                        (candidateSummarizedField.getCode() == 17) ||
                        (candidateSummarizedField.getCode() == 18)))
                    {
                        basisDistinctSet = ((DistinctSummaryState) candidate).getDistinctSet();
                        break;
                    }
                }
            }
        }
        state.setDistinctSet(basisDistinctSet);
        return state;
    }

    // A size of 0 restores the default buffer size; the buffer is cleared each time.
    private void ensureBuffer(int extra)
    {
        // Example: after a 5000-byte string, bufferSize is 5000, so a call with 0 drops the array
        // and the next allocation is 4096 bytes.
        if ((extra == 0) && (bufferSize != MAX_BUFFER_SIZE))
        {
            bufferSize = MAX_BUFFER_SIZE;
            spillBuffer = null;
        }
        // The buffer grows to exactly the requested size, for example 5000 bytes when 5000 are
        // asked for and 4096 are held.
        if (extra > bufferSize)
        {
            bufferSize = extra;
            spillBuffer = null;
        }
        if (spillBuffer == null)
        {
            spillBuffer = new byte[bufferSize];
        }
        // Zeroing matters because RowFlags built on this array treats a clear bit pair as a full
        // value, and writeRow sets no bits for full-value fields, so leftover bits would mislabel
        // them.
        Arrays.fill(spillBuffer, (byte) 0);
    }

    /**
     * Creates the temp file and its stream only when neither exists, so a stream given through
     * setSpillStream is kept.
     */
    private void openSpillFile()
        throws IOException
    {
        if ((spillStream == null) && (spillFile == null))
        {
            // The file name combines a fixed prefix with the field list's id and uses the .smd
            // suffix.
            spillFile = new com.dranetor.reports.common.io.TempFile("JPE" + summaryFields.getId(), ".smd");
            spillStream = spillFile.openStream();
        }
    }

    /**
     * Positions the stream at a spilled record and loads its flag header into the start of a
     * cleared spillBuffer, leaving the stream at the first stored value.
     */
    private RowFlags beginSpillRecord(int row)
        throws IOException
    {
        ensureBuffer(0);
        // Keys are relative, so a record with key 13 and a spillOffset of 500 starts at stream
        // position 513.
        spillStream.seek(row + spillOffset);
        RowFlags flags = new RowFlags(this.spillBuffer, this.summaryFields.getFieldCount());
        spillStream.read(this.spillBuffer, 0, flags.packedSize());
        return flags;
    }

    /**
     * Decodes one field from the current stream position; the caller must have positioned the
     * stream at this field's value, and null or zero flags consume no bytes.
     */
    private com.dranetor.reports.common.value.ReportValue readSummaryValue(RowFlags flags, int fieldIndex)
        throws IOException
    {
        com.dranetor.reports.common.value.ReportValue summaryValue = null;
        int offset;
        if (flags.isNull(fieldIndex))
        {
            summaryValue = null;
        }
        else if (flags.isZero(fieldIndex))
        {
            if (this.summaryFields.getField(fieldIndex).getDefinition().getValueType().getTypeCode() == 7)
            {
                summaryValue = com.dranetor.reports.common.value.CurrencyValue.zero;
            }
            else
            {
                summaryValue = com.dranetor.reports.common.value.NumberValue.zero;
            }
        }
        else
        {
            // Value bytes are read after the header so that the flag bytes at the start of the
            // buffer stay intact for later flag checks.
            offset = flags.packedSize();
            SummaryField summaryField = this.summaryFields.getField(fieldIndex);
            if (summaryField.isTransient())
            {
                return null;
            }
            // Fixed-width types read their definition's value size; compact entries below read 2
            // or 4 bytes instead.
            int fieldSize = summaryField.getDefinition().getValueSize();
            switch (summaryField.getDefinition().getValueType().getTypeCode())
            {
                case 0:
                    this.spillStream.read(this.spillBuffer, offset, fieldSize);
                    summaryValue = com.dranetor.reports.common.value.NumberValue.fromLong(com.dranetor.reports.common.io.ByteDecoder.readInt8(this.spillBuffer, offset));
                    break;
                case 1:
                    this.spillStream.read(this.spillBuffer, offset, fieldSize);
                    summaryValue = com.dranetor.reports.common.value.NumberValue.fromLong(com.dranetor.reports.common.io.ByteDecoder.readUInt8(this.spillBuffer, offset));
                    break;
                case 2:
                    this.spillStream.read(this.spillBuffer, offset, fieldSize);
                    summaryValue = com.dranetor.reports.common.value.NumberValue.fromLong(com.dranetor.reports.common.io.ByteDecoder.readInt16(this.spillBuffer, offset));
                    break;
                case 3:
                    this.spillStream.read(this.spillBuffer, offset, fieldSize);
                    summaryValue = com.dranetor.reports.common.value.NumberValue.fromLong(com.dranetor.reports.common.io.ByteDecoder.readUInt16(this.spillBuffer, offset));
                    break;
                case 4:
                    this.spillStream.read(this.spillBuffer, offset, fieldSize);
                    summaryValue = com.dranetor.reports.common.value.NumberValue.fromLong(com.dranetor.reports.common.io.ByteDecoder.readInt32(this.spillBuffer, offset));
                    break;
                case 5:
                    // A compact type-5 value was stored in 2 bytes because it fit in a short.
                    if (flags.isCompact(fieldIndex))
                    {
                        this.spillStream.read(this.spillBuffer, offset, 2);
                        summaryValue = com.dranetor.reports.common.value.NumberValue.fromLong(com.dranetor.reports.common.io.ByteDecoder.readUInt16(this.spillBuffer, offset));
                    }
                    else
                    {
                        this.spillStream.read(this.spillBuffer, offset, fieldSize);
                        summaryValue = com.dranetor.reports.common.value.NumberValue.fromLong(com.dranetor.reports.common.io.ByteDecoder.readUInt32(this.spillBuffer, offset));
                    }
                    break;
                case 6:
                    // A compact type-6 value was stored as a 4-byte float because the float held
                    // the double exactly; type 7 below uses the same rule.
                    if (flags.isCompact(fieldIndex))
                    {
                        this.spillStream.read(this.spillBuffer, offset, 4);
                        summaryValue = com.dranetor.reports.common.value.NumberValue.fromScaledDouble(com.dranetor.reports.common.io.ByteDecoder.readFloat(this.spillBuffer, offset));
                    }
                    else
                    {
                        this.spillStream.read(this.spillBuffer, offset, fieldSize);
                        summaryValue = com.dranetor.reports.common.value.NumberValue.fromScaledDouble(com.dranetor.reports.common.io.ByteDecoder.readDouble(this.spillBuffer, offset));
                    }
                    break;
                case 7:
                    if (flags.isCompact(fieldIndex))
                    {
                        this.spillStream.read(this.spillBuffer, offset, 4);
                        summaryValue = com.dranetor.reports.common.value.CurrencyValue.fromScaledDouble(com.dranetor.reports.common.io.ByteDecoder.readFloat(this.spillBuffer, offset));
                    }
                    else
                    {
                        this.spillStream.read(this.spillBuffer, offset, fieldSize);
                        summaryValue = com.dranetor.reports.common.value.CurrencyValue.fromScaledDouble(com.dranetor.reports.common.io.ByteDecoder.readDouble(this.spillBuffer, offset));
                    }
                    break;
                case 8:
                    this.spillStream.read(this.spillBuffer, offset, fieldSize);
                    if (com.dranetor.reports.common.io.ByteDecoder.readInt8(this.spillBuffer, offset) != 0)
                    {
                        summaryValue = com.dranetor.reports.common.value.BooleanValue.TRUE;
                    }
                    else
                    {
                        summaryValue = com.dranetor.reports.common.value.BooleanValue.FALSE;
                    }
                    break;
                case 9:
                    this.spillStream.read(this.spillBuffer, offset, fieldSize);
                    summaryValue = com.dranetor.reports.common.value.DateValue.fromCRDate(com.dranetor.reports.common.io.ByteDecoder.readInt32(this.spillBuffer, offset));
                    break;
                case 10:
                    this.spillStream.read(this.spillBuffer, offset, fieldSize);
                    summaryValue = com.dranetor.reports.common.value.TimeValue.fromCRTime(com.dranetor.reports.common.io.ByteDecoder.readInt32(this.spillBuffer, offset));
                    break;
                case 11:
                    // strings are stored as a 4-byte length followed by the text
                    this.spillStream.read(this.spillBuffer, offset, 4);
                    int length = (int) com.dranetor.reports.common.io.ByteDecoder.readUInt32(this.spillBuffer, offset);
                    // Example: with a 2-byte header and a 4096-byte buffer, a 5000-byte string
                    // grows the buffer to 5002 and copies the header into the new array; the
                    // RowFlags object keeps the old array, so flag checks still work.
                    if (length > (this.bufferSize - offset))
                    {
                        byte[] oldBuffer = this.spillBuffer;
                        ensureBuffer(length + offset);
                        System.arraycopy(oldBuffer, 0, this.spillBuffer, 0, offset);
                    }
                    this.spillStream.read(this.spillBuffer, offset, length);
                    // The stream's own string decoder turns the bytes into text, and surrounding
                    // whitespace is trimmed.
                    String strValue = this.spillStream.getStringDecoder().decode(this.spillBuffer, offset, length).trim();
                    summaryValue = com.dranetor.reports.common.value.StringValue.fromString(strValue);
                    break;
                case 15:
                    this.spillStream.read(this.spillBuffer, offset, fieldSize);
                    summaryValue = com.dranetor.reports.common.value.DateTimeValue.fromDateAndTimeValues(
                        com.dranetor.reports.common.value.DateValue.fromCRDate(com.dranetor.reports.common.io.ByteDecoder.readInt32(this.spillBuffer, offset)),
                        com.dranetor.reports.common.value.TimeValue.fromCRTime(com.dranetor.reports.common.io.ByteDecoder.readInt32(this.spillBuffer, offset + 4)));
                    break;
                default:
                    // An unknown type code raises an unchecked exception, which the IOException
                    // handlers of the callers do not catch.
                    throw new IndexOutOfBoundsException();
            }
        }
        return summaryValue;
    }

    /**
     * Reads one field of a spilled record by skipping the stored bytes of every field before it.
     */
    private com.dranetor.reports.common.value.ReportValue readSummaryValueAt(int row, int fieldNumber)
        throws IOException
    {
        com.dranetor.reports.common.value.ReportValue summaryValue = null;

        RowFlags flags = this.beginSpillRecord(row);

        if (flags.isNull(fieldNumber))
        {
            summaryValue = null;
        }
        else if (flags.isZero(fieldNumber))
        {
            if (this.summaryFields.getField(fieldNumber).getDefinition().getValueType().getTypeCode() == 7)
            {
                summaryValue = com.dranetor.reports.common.value.CurrencyValue.zero;
            }
            else
            {
                summaryValue = com.dranetor.reports.common.value.NumberValue.zero;
            }
        }
        else
        {
            // skip collects the bytes to pass over before the wanted value; null and zero fields
            // add nothing because they store no bytes.
            int offset = flags.packedSize();
            int skip = 0;
            // skip the stored values of the preceding fields
            for (int field = 0; field < fieldNumber; field++)
            {
                SummaryField summary = this.summaryFields.getField(field);
                // A transient field before the wanted one ends the search with a null result.
                if (summary.isTransient()) {return null;}
                com.dranetor.reports.common.value.ValueType valueType = summary.getDefinition().getValueType();
                if ((flags.isNull(field)) || (flags.isZero(field)))
                {
                    continue;
                }
                else if (flags.isCompact(field))
                {
                    // Compact entries take 4 bytes for types 6 and 7 and 2 bytes for type 5.
                    if ((valueType.getTypeCode() == 6) || (valueType.getTypeCode() == 7))
                    {
                        skip += 4;
                    }
                    else if (valueType.getTypeCode() == 5)
                    {
                        skip += 2;
                    }
                }
                else if (valueType.getTypeCode() == 11)
                {
                    // Before reading a string's length prefix, the bytes counted so far are
                    // skipped; the skip runs as the argument of the check, so it happens whatever
                    // the check does with its result.
                    com.jalrolor.reports.common.asserts.CrystalAssert.check(this.spillStream.skip(skip) == skip);
                    this.spillStream.read(this.spillBuffer, offset, 4);
                    // The length prefix has now been read, so skip restarts at the text length,
                    // and the text is passed over by the next skip. Example: a 4-byte int, then a
                    // 10-byte string, then the target: skip 4, read the length, then skip 10.
                    skip = (int) com.dranetor.reports.common.io.ByteDecoder.readUInt32(this.spillBuffer, offset);
                }
                else
                {
                    skip += summary.getDefinition().getValueSize();
                }
            }
            // This final skip leaves the stream at the first byte of the wanted value, as
            // readSummaryValue requires.
            com.jalrolor.reports.common.asserts.CrystalAssert.check(this.spillStream.skip(skip) == skip);
            summaryValue = readSummaryValue(flags, fieldNumber);
        }
        return summaryValue;
    }

    /**
     * Appends a row to the end of the spill stream as a record and returns its key relative to
     * spillOffset.
     */
    private int writeSpillFile(int row)
        throws IOException, com.dranetor.reports.totaller.TotallerException
    {
        com.jalrolor.reports.common.asserts.CrystalAssert.check(!SummaryKeys.isSpilledKey(row));
        if (this.spillFile == null)
        {
            this.openSpillFile();
        }
        ensureBuffer(0);
        int fieldCount = this.summaryFields.getFieldCount();
        RowFlags flags = new RowFlags(this.spillBuffer, fieldCount);
        int flagsPackedSize = flags.packedSize();
        com.jalrolor.reports.common.asserts.CrystalAssert.check(this.bufferSize > flagsPackedSize);
        // Records are always appended at the current end of the stream.
        int newRow = (int) this.spillStream.length();
        this.spillStream.seek(newRow);
        // The first record fixes the base offset; later keys are measured from it.
        if (this.spillOffset == NONE)
        {
            this.spillOffset = newRow;
        }
        // Example: if the stream is empty at the first spill, spillOffset is 0 and the key is 0; a
        // 13-byte record then puts the next key at 13.
        newRow -= this.spillOffset;
        // A default row needs only a header, with every field up to the first transient one
        // flagged null or zero, and no value bytes.
        if (SummaryKeys.isNoKey(row) || (SummaryKeys.isMaxKey(row)))
        {
            for (int iField = 0; (iField < fieldCount); iField++)
            {
                if (this.summaryFields.getField(iField).isTransient())
                    break;
                if (SummaryKeys.isNoKey(row))
                {
                    flags.setNull(iField);
                }
                else if (SummaryKeys.isMaxKey(row))
                {
                    flags.setZero(iField);
                }
            }
            spillStream.write(spillBuffer, 0, flagsPackedSize);
        }
        else if (SummaryKeys.isInMemoryKey(row))
        {
            // A grid row writes its own header and values directly to the stream.
            grid.writeRow(row, flags, spillStream);
        }
        // After each write, spillLength covers every byte from spillOffset to the end of the
        // stream.
        this.spillLength = (int)(this.spillStream.length() - this.spillOffset);
        return newRow;
    }

    /**
     * Replaces the stream used for records without touching spillFile, spillOffset or spillLength.
     */
    void setSpillStream(com.dranetor.reports.common.io.RandomAccessStream stream)
    {
        this.spillStream = stream;
    }

    /**
     * Sets the base that relative spilled keys are resolved against.
     */
    void setSpillOffset(int offset)
    {
        this.spillOffset = offset;
    }

    int getSpillOffset()
    {
        return this.spillOffset;
    }

    /**
     * Sets how many record bytes copySpillTo or restoreSpill will move; restoreSpill needs this
     * set before it is called.
     */
    void setSpillLength(int length)
    {
        this.spillLength = length;
    }

    int getSpillLength()
    {
        return this.spillLength;
    }

    /**
     * Appends spillLength bytes read from the given source to the end of this table's stream, and
     * makes the start of those bytes the new spillOffset, so earlier relative keys point into the
     * appended copy.
     */
    void restoreSpill(com.dranetor.reports.common.io.ByteSource spillStream)
        throws IOException
    {
        com.jalrolor.reports.common.asserts.CrystalAssert.check(this.spillStream != null);
        // The parameter shadows the field: the this.spillStream references are this table's
        // stream, while the unqualified spillStream in the loop is the source.
        this.spillOffset = (int) this.spillStream.length();
        if (this.spillLength == 0) return;
        this.spillStream.seek(this.spillOffset);
        ensureBuffer(0);
        int length = this.spillLength;
        while (length > 0)
        {
            // The copy runs in buffer-sized chunks; for example, 10000 bytes with a 4096-byte
            // buffer move as 4096, 4096 and 1808.
            int size = (length > bufferSize) ? bufferSize : length;
            spillStream.read(this.spillBuffer, 0, size);
            this.spillStream.write(this.spillBuffer, 0, size);
            length -= size;
        }
    }

    /**
     * Appends this table's records to the end of destStream, then adopts destStream as its spill
     * stream with spillOffset at the start of the copy.
     */
    void copySpillTo(long toOffset, com.dranetor.reports.common.io.RandomAccessStream destStream)
        throws IOException
    {
        // The copy starts at destStream's current length.
        long outOffset = destStream.length();
        if (this.spillLength > 0)
        {
            com.jalrolor.reports.common.asserts.CrystalAssert.check(this.spillOffset != NONE);
            com.jalrolor.reports.common.asserts.CrystalAssert.check(this.spillStream != destStream);
            this.spillStream.seek(this.spillOffset);
            destStream.seek(outOffset);
            ensureBuffer(0);
            int length = this.spillLength;
            while (length > 0)
            {
                int size = (length > bufferSize) ? bufferSize : length;
                this.spillStream.read(this.spillBuffer, 0, size);
                destStream.write(this.spillBuffer, 0, size);
                length -= size;
            }
        }
        // The own temp file is deleted here, so from now on the records exist only in destStream.
        this.closeSpillFile();
        setSpillStream(destStream);
        this.spillBuffer = null;
        // Example: if destStream held 500 bytes, the copied records start at 500, and a record
        // with key 13 is then read at 513.
        this.spillOffset = (int) outOffset;
    }

    /**
     * Deletes the owned temp file and forgets its stream; a stream handed in from outside, with no
     * temp file, is left set.
     */
    private void closeSpillFile()
    {
        if (this.spillFile != null)
        {
            this.spillFile.delete();
            this.spillFile = null;
            this.spillStream = null;
        }
    }

    /**
     * Stores rows as consecutive runs of fieldCount slots inside ArrayList blocks of rowsPerBlock
     * slots; a row's key is the slot index of its first field with bit 31 set.
     */
    private class SummaryGrid
    {
        private List rowBlocks = new ArrayList();
        private final int rowsPerBlock;

        SummaryGrid(com.dranetor.reports.totaller.fields.SummaryFieldList fields)
        {
            int arraySize = fields.getBlockSize();
            int fieldCount = fields.getFieldCount();
            // Rounds the block size down to a whole number of rows; for example, a block size of
            // 10 with 3 fields gives 9 slots, which is 3 rows.
            this.rowsPerBlock = (fieldCount == 0) ? 0 : (arraySize / fieldCount) * fieldCount;
        }

        /**
         * Returns null for any key that is not an in-memory key.
         */
        SummaryState get(int row, int field)
        {
            SummaryState result = null;
            if (SummaryKeys.isInMemoryKey(row))
            {
                row = SummaryKeys.checkedStorageIndex(row);
                // Example with 9 slots per block: slot 9 is block 1, position 0, and field 2 of
                // that row is element 2 of that block.
                int iRowBlock = row / this.rowsPerBlock;
                int iPos = row % this.rowsPerBlock;
                List rowBlock = (List)rowBlocks.get(iRowBlock);
                result = (SummaryState)rowBlock.get(iPos + field);
            }
            return result;
        }

        /**
         * Sets a state in an existing row, or for any other key appends a new row; it returns the
         * row's in-memory key.
         */
        int put(int row, int field, SummaryState entry)
        {
            List rowBlock;
            int iRowBlock = 0;
            int iPos = 0;
            int result = row;
            if (!SummaryKeys.isInMemoryKey(row))
            {
                if (rowBlocks.isEmpty())
                {
                    rowBlock = new ArrayList(rowsPerBlock);
                    rowBlocks.add(rowBlock);
                    iRowBlock = 0;
                    iPos = 0;
                }
                else
                {
                    rowBlock = (List) rowBlocks.get(rowBlocks.size() - 1);
                    iPos = rowBlock.size();
                    // When the last block already holds rowsPerBlock slots, the new row starts a
                    // fresh block.
                    if (iPos == rowsPerBlock)
                    {
                        rowBlock = new ArrayList(rowsPerBlock);
                        rowBlocks.add(rowBlock);
                        iPos = 0;
                    }
                    iRowBlock = rowBlocks.size() - 1;
                }
                int iPos2 = SummaryTable.this.summaryFields.getFieldCount();
                // Appends one null slot per field to reserve the whole row before the single entry
                // is set.
                for (int iPos3 = 0; (iPos3 < iPos2); iPos3++)
                {
                    rowBlock.add(null);
                }
                rowBlock.set(iPos + field, entry);
                // Example with 9 slots per block: the fourth row starts block 1, so its slot index
                // is 1 * 9 + 0 = 9.
                result = (iRowBlock * rowsPerBlock) + iPos;
            }
            else
            {
                row = SummaryKeys.checkedStorageIndex(row);
                iRowBlock = row / this.rowsPerBlock;
                iPos = row % this.rowsPerBlock;
                rowBlock = (ArrayList)rowBlocks.get(iRowBlock);
                rowBlock.set(iPos + field, entry);
            }
            // Setting bit 31 marks the result as an in-memory key, so slot 3 becomes 0x80000003, a
            // negative int.
            return SummaryKeys.toStorageIndex(result);
        }

        /**
         * Writes one grid row as a record: a flag pass that fills the header, the header bytes,
         * then the value bytes in field order, stopping at the first transient field in both
         * passes.
         */
        void writeRow(int row, RowFlags flags, com.dranetor.reports.common.io.RandomAccessStream stream)
            throws IOException, com.dranetor.reports.totaller.TotallerException
        {
            if (!SummaryKeys.isInMemoryKey(row))
            {
                com.jalrolor.reports.common.asserts.CrystalAssert.check(false);
                return;
            }
            int nPos = SummaryTable.this.summaryFields.getFieldCount();
            for (int iField = 0; iField < nPos; iField++)
            {
                SummaryField summaryField = SummaryTable.this.summaryFields.getField(iField);
                if (summaryField.isTransient())
                {
                    break;
                }
                SummaryState currentElement = this.get(row, iField);

                com.dranetor.reports.common.value.ReportValue value = currentElement.getValue();
                if (value == null)
                {
                    flags.setNull(iField);
                }
                else if ((value == NumberValue.zero) || (value == CurrencyValue.zero))
                {
                    flags.setZero(iField);
                }
                else
                {
                    com.dranetor.reports.common.value.ValueType valueType = ((FieldDefinition) summaryField.getDefinition()).getValueType();
                    if ((valueType.getTypeCode() == 6) || (valueType.getTypeCode() == 7))
                    {
                        // values that survive a round trip through float are stored in 4 bytes
                        double doubleValue = ((com.dranetor.reports.common.value.NumericValue) value).getScaledDouble();
                        float floatValue = (float) doubleValue;
                        // Example: 0.5 converts to float without loss and is flagged compact,
                        // while 0.1 changes under the cast and is stored in full.
                        if (floatValue == doubleValue)
                        {
                            flags.setCompact(iField);
                        }
                    }
                    else if (valueType.getTypeCode() == 5)
                    {
                        int intValue = ((com.dranetor.reports.common.value.NumericValue)value).getInt();
                        short shortValue = (short) intValue;
                        // Example: 1000 fits in a short and is flagged compact, while 70000 does
                        // not and is stored in full.
                        if (shortValue == intValue)
                        {
                            flags.setCompact(iField);
                        }
                    }
                }
            }
            int flagsSize = flags.packedSize();
            byte[] temp = flags.getBits();
            // The header is written before any value, which is the order beginSpillRecord and
            // readSummaryValue expect.
            stream.write(temp, 0, flagsSize);
            int stringLimit = 0;
            for (int iField = 0; iField < nPos; iField++)
            {
                SummaryField summaryField = SummaryTable.this.summaryFields.getField(iField);
                if (summaryField.isTransient())
                {
                    break;
                }

                SummaryState currentElement = this.get(row, iField);

                com.dranetor.reports.common.value.ReportValue value = currentElement.getValue();
                // Null and zero values have no bytes, matching the readers, which skip them by
                // their flags alone.
                if ((value == null) || (value == NumberValue.zero) || (value == CurrencyValue.zero))
                {
                    continue;
                }
                FieldDefinition field = summaryField.getDefinition();
                com.dranetor.reports.common.value.ValueType valueType = field.getValueType();
                int fieldSize = field.getValueSize();
                boolean isDouble = flags.isCompact(iField);
                if (valueType.getTypeCode() == 11)
                {
                    stringLimit = ((StringValue)value).getLength();
                    // A string reserves (length + 1) * 2 bytes of scratch after the header; for
                    // example, 10 characters need 22 bytes.
                    stringLimit = (stringLimit + 1) * 2;
                    if (stringLimit > (SummaryTable.this.bufferSize - flagsSize))
                    {
                        byte[] buffer = temp;
                        // When the scratch space is too small, the buffer grows, the header bytes
                        // are copied across, and later fields write through the new array.
                        SummaryTable.this.ensureBuffer(stringLimit + flagsSize);
                        System.arraycopy(buffer, 0, SummaryTable.this.spillBuffer, 0, flagsSize);
                        temp = SummaryTable.this.spillBuffer;
                    }
                }
                // The writer gets the scratch array, the offset just past the header, the field's
                // full size and the compact flag, which selects the short form.
                com.dranetor.reports.common.io.ValueWriter.write(valueType, value, stream, temp, flagsSize, fieldSize, isDouble);
            }
        }
    }

    // Two bits per field: (set, clear) null, (clear, set) zero, (set, set) compact, (clear, clear) full value.
    private class RowFlags
    {
        /**
         * Number of fields described by this header, used for bounds checks and for packedSize.
         */
        private int rowCount = 0;
        private byte[] bits = null;

        /**
         * Keeps the array it is given without copying it, so setting a flag writes straight into
         * that buffer.
         */
        RowFlags(byte[] buffer, int fieldCount)
        {
            bits = buffer;
            rowCount = fieldCount;
        }

        /**
         * Two bits per field rounded up to whole bytes; for example, 5 fields need 10 bits, which
         * is 2 bytes.
         */
        int packedSize()
        {
            return ((rowCount * 2) + 7)/8;
        }

        byte[] getBits()
        {
            return bits;
        }

        boolean isNull(int field)
        {
            com.jalrolor.reports.common.asserts.CrystalAssert.check(field < rowCount);
            return (BitUtil.isSet(bits, field * 2) && BitUtil.isClear(bits, (field * 2) + 1));
        }

        void setNull(int field)
        {
            com.jalrolor.reports.common.asserts.CrystalAssert.check(field < rowCount);
            BitUtil.set(bits, field * 2);
            BitUtil.clear(bits, (field * 2) + 1);
        }

        boolean isZero(int field)
        {
            com.jalrolor.reports.common.asserts.CrystalAssert.check(field < rowCount);
            return (BitUtil.isClear(bits, field * 2) && BitUtil.isSet(bits, (field * 2) + 1));
        }

        void setZero(int field)
        {
            com.jalrolor.reports.common.asserts.CrystalAssert.check(field < rowCount);
            BitUtil.clear(bits, field * 2);
            BitUtil.set(bits, (field * 2) + 1);
        }

        boolean isCompact(int field)
        {
            com.jalrolor.reports.common.asserts.CrystalAssert.check(field < rowCount);
            return (BitUtil.isSet(bits, field * 2) && BitUtil.isSet(bits, (field * 2) + 1));
        }

        void setCompact(int field)
        {
            com.jalrolor.reports.common.asserts.CrystalAssert.check(field < rowCount);
            BitUtil.set(bits, field * 2);
            BitUtil.set(bits, (field * 2) + 1);
        }

        /**
         * Clears the bit pair in the array passed in rather than in the header's own array.
         */
        void clear(byte[] buffer, int field)
        {
            com.jalrolor.reports.common.asserts.CrystalAssert.check(field < rowCount);
            BitUtil.clear(buffer, field * 2);
            BitUtil.clear(buffer, (field * 2) + 1);
        }
    }

    // Keys with bit 31 set index the in-memory grid, other keys are offsets into the spill file.
    // NO_KEY stands for a row of null states and MAX_KEY for a row of zero states.
    static class SummaryKeys
    {
        /**
         * Integer.MAX_VALUE has bit 31 clear, so isSpilledKey excludes it explicitly.
         */
        private static final int MAX_KEY = Integer.MAX_VALUE;
        /**
         * -1 has bit 31 set, so isInMemoryKey excludes it explicitly.
         */
        private static final int NO_KEY = NONE;
        private static final int BIT_INDEX = 31;

        public static final boolean isNoKey(int summaryOffset)
        {
            return (summaryOffset == NO_KEY);
        }

        static final boolean isMaxKey(int summaryOffset)
        {
            return (summaryOffset == MAX_KEY);
        }

        static final boolean isInMemoryKey(int summaryOffset)
        {
            return (!isMaxKey(summaryOffset) && !isNoKey(summaryOffset) && BitUtil.isBitSet(summaryOffset, BIT_INDEX));
        }

        static final boolean isSpilledKey(int summaryOffset)
        {
            return (!isMaxKey(summaryOffset) && !isNoKey(summaryOffset) && BitUtil.isBitClear(summaryOffset, BIT_INDEX));
        }

        static final int noKey()
        {
            return NO_KEY;
        }

        static final int maxKey()
        {
            return MAX_KEY;
        }

        static final int toStorageIndex(int key)
        {
            return BitUtil.setBit(key, BIT_INDEX);
        }

        static final int fromStorageIndex(int key)
        {
            // Clears bit 31 to turn an in-memory key back into its slot index without any check.
            return BitUtil.clearBit(key, BIT_INDEX);
        }

        static final int checkedStorageIndex(int key)
        {
            // Unlike fromStorageIndex, this fails the check when given anything other than an
            // in-memory key.
            com.jalrolor.reports.common.asserts.CrystalAssert.check(isInMemoryKey(key));
            return BitUtil.clearBit(key, BIT_INDEX);
        }

    }
}
