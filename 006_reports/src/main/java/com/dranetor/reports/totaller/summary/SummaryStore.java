package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.sort.SortKey;
import com.dranetor.reports.common.spill.ByteCodec;
import com.dranetor.reports.common.spill.SpillFile;
import com.dranetor.reports.common.spill.SpillOutput;
import com.dranetor.reports.common.spill.SpillStream;
import com.dranetor.reports.common.spill.ValueWriter;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.Comparator2;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.SortEntry;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.ValueCallback;
import com.dranetor.reports.totaller.fieldset.FieldSet;
import com.dranetor.reports.totaller.fieldset.SortedFieldSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Store multiple summary values, one cell per field of the field set, for each row key.
 * Rows are kept in memory in pages of summary cells, and can be spilled to a file,
 * where a row is written as a block of null flags followed by its values.
 */
class SummaryStore
{
    public static final int NO_INDEX = -1;
    private FieldSet fields = null;
    private SummaryPages pages = null;

    // stuff for spill file handling
    private static final int MAX_BUFFER = 4096;
    private SpillFile spillFile = null;
    private SpillStream stream = null;
    private int baseOffset = NO_INDEX;
    private int spilledSize = 0;

    // buffer used as source or target for reading/writing spill file
    private byte[] buffer = null;
    private int bufferSize = 0;

    // cached value from last read from spill file
    private SummaryStore.CachedValue cell = new CachedValue();

    private SummaryStore.NullFlags nullFlags = null;

    SummaryStore(FieldSet fields)
    {
        this.fields = fields;
        this.pages = new SummaryPages(fields);
    }


    /**
     * Drop the in-memory pages and the spill buffer.
     */
    void clear()
    {
        this.pages.pages.clear();
        resetBuffer();
    }


    private void resetBuffer()
    {
        this.buffer = null;
        this.bufferSize = 0;
        this.nullFlags = null;
    }


    void assignNone( SummaryHandle targetHandle )
    {
        targetHandle.setIndex(SummaryKeys.getNoKey());
    }


    void evaluate( SummaryHandle targetHandle, ChangeContext context, boolean containsData )
        throws TotallerException
    {

        if (!this.fields.isEnabled())
        {
            return;
        }

        int handle = targetHandle.getIndex();

        handle = updateRows( handle, context, containsData );

        targetHandle.setIndex( handle );

    }


    void accumulate( SummaryHandle targetHandle, SummaryHandle sourceHandle )
        throws TotallerException
    {
        int targetKey = targetHandle.getIndex();
        int sourceKey = sourceHandle.getIndex();

        targetKey = accumulateAll( targetKey, sourceKey );

        targetHandle.setIndex( targetKey );
    }


    void accumulateList( SummaryHandle targetHandle, SummaryHandle sourceHandle, List list )
        throws TotallerException
    {
        int targetKey = targetHandle.getIndex();
        int sourceKey = sourceHandle.getIndex();

        targetKey = accumulateEach( targetKey, sourceKey, list );

        targetHandle.setIndex( targetKey );
    }


    /**
     * Reset every cell of the given handle. Spilled rows cannot be reset.
     */
    public void reset( SummaryHandle targetHandle )
        throws TotallerException
    {
        // get the existing key or key bit position and index
        int inKey = targetHandle.getIndex();
        // Spilled rows are only on disk, so their cells cannot be replaced in memory.
        if (SummaryKeys.isKeyBitClear(inKey))
        {
            // processing a previously spilled page
            throw new TotallerException( TotallerResources.getFactory(),
                                         "Cannot reset value of spilled summary");
        }
        int outKey = inKey;

        SummaryEntry field = null;
        SummaryCell sourceCell = null;
        SummaryCell targetCell = null;

        int count = this.fields.size();

        for (int i = 0; i < count; ++i)
        {
            field = this.fields.getEntry(i);

            sourceCell = (SummaryCell)getCell(inKey, i);
            targetCell = sourceCell;
            if (targetCell != null)
            {
                targetCell = sourceCell.reset();
            }

            // Cells are compared by identity; a reset that returns the same cell needs no store.
            if (targetCell != sourceCell)
            {
                // need to update the cell
                outKey = updateCell( targetCell, i, outKey );
            }

        }

        targetHandle.setIndex( outKey );
    }


    /**
     * Add the current value of the given summary to this summary store.
     */
    void accumulateFromStore( SummaryHandle targetHandle,
                              SummaryHandle sourceHandle,
                              SummaryStore source,
                              List math )
        throws TotallerException
    {
        int targetKey = targetHandle.getIndex();
        int sourceKey = sourceHandle.getIndex();

        targetKey = accumulateFromOther( targetKey, source, sourceKey, math );

        targetHandle.setIndex( targetKey );
    }


    /**
     * Compute a percentage based on the given sources, and store into the given handle.
     *
     */
    void computePercent( int targetIndex,
                         SummaryHandle otherHandle,
                         SummaryHandle summariesHandle,
                         SummaryStore otherStore )
        throws TotallerException
    {
        // identify the handle to update and the input handles
        int targetHandle = otherHandle.getIndex();
        int sourceHandle = summariesHandle.getIndex();

        SummaryCell targetCell = null;

        // get the percent summary field to compute
        SummaryEntry targetField = this.fields.getEntry(targetIndex);

        // get the value from this summary store
        Value field1 = getValue( otherHandle, (SummaryFieldDefinition)targetField.getField() );

        // get the value from the other summary store
        int otherIndex = targetField.getSourceIndex();
        SummaryEntry sourceField = summariesHandle.getFields().getEntry(otherIndex);
        Value field2 = otherStore.getValue( summariesHandle, (SummaryFieldDefinition)sourceField.getField() );

        // A missing value on either side leaves the percentage empty instead of raising an error.
        if ((field1 != null) && (field2 != null))
        {
            // we have values to compute a percentage on
            CrystalAssert.check(field1 instanceof NumericValue);
            CrystalAssert.check(field1.getClass() == field2.getClass());

            double value = ((NumericValue)field1).getDouble();
            double total = ((NumericValue)field2).getDouble();
            // A zero total gives an empty cell rather than dividing by zero.
            if ((total == 0.0))
            {
                targetCell = EmptyCell.INSTANCE;
            }
            else
            {
                // E.g. value 25 and total 200 give 12.5 percent, keeping the currency flag of the
                // source value.
                targetCell = new PercentCell( targetField, (value / total) * 100.0, (field1 instanceof CurrencyValue) );
            }
        }
        else
        {
            // missing values, so percentage goes empty
            targetCell = EmptyCell.INSTANCE;
        }


        // update the created cell into the state
        targetHandle = updateCell( targetCell, targetIndex, targetHandle );
        otherHandle.setIndex(targetHandle);

        return;
    }



    /**
     * Compute the percentage for the given field entry, dividing by the 'total' value
     * if required, and returning the total for use with the following fields.
     *
     */
    double computePercentage( SummaryHandle targetHandle,
                              int fieldIndex, int entryIndex, double totalValue )
        throws TotallerException
    {
        int outHandle = targetHandle.getIndex();

        SummaryEntry entry = this.fields.getEntry(entryIndex);
        SummaryFieldDefinition field = (SummaryFieldDefinition)entry.getField();
        int syncIndex = field.getPercentBase();

        double value = 0.0;
        double output = 0.0;
        Value sourceValue = getValue( targetHandle, field );
        CrystalAssert.check(sourceValue instanceof NumericValue);
        value = ((NumericValue)sourceValue).getDouble();
        // The field at the sync index sets the total; later fields are divided by it, and the
        // total is returned so the caller can pass it on.
        totalValue =
           ((fieldIndex == syncIndex) ? value : totalValue);
        Object newValue = null;
        SummaryCell targetCell = null;
        // type codes 6 and 7 keep a fractional percentage, code 4 a whole one
        if ( (field.getDefaultFormat().getCode() == 6) ||
             (field.getDefaultFormat().getCode() == 7))
        {
            output = 0.0;
            // Fields before the sync index show 100 percent.
            if ( fieldIndex < syncIndex )
            {
                output = 100.0;
            }
            else if ( totalValue == 0.0 )
            {
                output = 0.0;
            }
            else
            {
                output = (value / totalValue) * 100.0;
            }

            targetCell = new PercentCell( entry, output, (sourceValue instanceof CurrencyValue) );
        }
        else
        {
            CrystalAssert.check(field.getDefaultFormat().getCode() == 4);
            int iNewValue = 0;
            if ( fieldIndex < syncIndex )
            {
                iNewValue = 100;
            }
            else if ( totalValue == 0.0 )
            {
                iNewValue = 0;
            }
            else
            {
                // The whole percentage is truncated toward zero, e.g. 2 of 3 gives 66, not 67.
                iNewValue = (int)((value / totalValue) * 100.0);
            }

            targetCell = new PercentCell( entry, iNewValue, (sourceValue instanceof CurrencyValue) );
        }

        outHandle = updateCell( targetCell, entryIndex, outHandle );
        targetHandle.setIndex(outHandle);

        return totalValue;  // return calculated value
    }


    /**
     * All data has been processed, so perform any cleanup or final work required
     * to be able to present the data.
     */
    void finish( SummaryHandle targetHandle )
        throws TotallerException
    {
        int key = targetHandle.getIndex();
        // Only in-memory rows have cells to finish; special keys and spilled rows are left as they
        // are.
        if (SummaryKeys.isKeyBitSet(key))
        {
            int count = this.fields.size();
            for (int i = 0; i < count; ++i)
            {
                SummaryCell cellObj = (SummaryCell)this.pages.getCell(key, i);
                cellObj.finish();
            }
        }

        // Buffered field sets spill each finished row, so the handle then holds a spilled key.
        if (this.fields.isBuffered())
        {
            spillSummaries( targetHandle );
        }
    }


    /**
     * Write the summaries of the given handle to the given stream. When it is the
     * current stream, the handle is spilled in place and gets the spilled key.
     * 
     * @param targetHandle Handle to the summaries to write.
     * @param stream Stream to write the summaries to.
     */
    void moveToStream(SummaryHandle targetHandle, SpillStream stream)
        throws TotallerException
    {
        if (stream == this.stream)
        {
            spillSummaries( targetHandle );
            return;
        }

        int key = targetHandle.getIndex();

        // An in-memory row is spilled into the given stream for this call only, and the own stream
        // is restored afterwards even on failure.
        if (!SummaryKeys.isKeyBitClear(key))
        {
            // in-memory row, so spill it to the given stream
            SpillStream fromStream = this.stream;
            this.stream = stream;
            try
            {
                key = spill(key);
            }
            catch (IOException ioe)
            {
                throw new TotallerException( TotallerResources.getFactory(),
                                             "FailedToSpillSummaries", ioe);
            }
            finally
            {
                this.stream = fromStream;
            }
        }
        else if ((stream != null) && (stream != this.stream))
        {
            // copy over all the blocks
            try
            {
                writeValues( key, stream );
            }
            catch (IOException ioe)
            {
                throw new TotallerException( TotallerResources.getFactory(),
                                             "FailedToWriteSummariesFromOldFile", ioe);
            }
        }
    }



    private void spillSummaries(SummaryHandle targetHandle)
        throws TotallerException
    {
        int key = targetHandle.getIndex();

        if (!SummaryKeys.isKeyBitClear(key))
        {
            try
            {
                key = spill( key );
                targetHandle.setIndex( key );
            }
            catch (IOException ioe)
            {
                throw new TotallerException( TotallerResources.getFactory(),
                                             "FailedToSpillSummaries", ioe);
            }
        }
        return;
    }



    void fetchValues(SummaryHandle targetHandle, ValueCallback callback)
        throws TotallerException
    {
        int key = targetHandle.getIndex();
        SummaryEntry field = null;

        int count = rowCount();

        if (SummaryKeys.isKeyBitClear(key))
        {
            try
            {
                // spilled data, so first get the null flag block
                writeHeader( key );

                Value value = null;
                for (int i = 0; i < count; ++i)
                {
                    field = this.fields.getEntry(i);
                    if (field.isSkipped())
                    {
                        continue;
                    }

                    readCell( i, 0 );

                    value = this.cell.value;
                    if (callback != null)
                    {
                        callback.accept(field.getField(), value);
                    }
                }

                // A buffer grown by a long string is dropped after the row has been read.
                if (this.bufferSize > MAX_BUFFER)
                {
                    // shrink the buffer after a large section has been handled
                    resetBuffer();
                }
            }
            catch (IOException ioe)
            {
                throw new TotallerException( TotallerResources.getFactory(),
                                             "FailedToReadSummaries", ioe);
            }
        }
        else
        {
            // memory structure, so extract the values as needed
            Value value = null;
            for (int i = 0; i < count; ++i)
            {
                value = null;
                field = this.fields.getEntry(i);

                SummaryCell cellObj = getCell( key, i );
                if (cellObj != null)
                {
                    value = cellObj.getValue();
                }

                // create callback to handle the value
                callback.accept( field.getField(), value );
            }
        }

        return;
    }



    Value getValue(SummaryHandle targetHandle, SummaryFieldDefinition field)
        throws TotallerException
    {
        int key = targetHandle.getIndex();
        Value value = null;

        int effectiveIndex = this.fields.indexOf(field);

        if (SummaryKeys.isKeyBitClear(key))
        {
            try
            {
                value = readValue( key, effectiveIndex );
            }
            catch (IOException ioe)
            {
                throw new TotallerException( TotallerResources.getFactory(),
                                             "FailedToReadSummaries", ioe);
            }
        }
        else
        {
            SummaryCell cellObj = getCell( key, effectiveIndex );
            if (cellObj != null)
            {
                value = cellObj.getValue();
            }
        }

        if (value == null)
        {
            // no cell value, so see if fill in zero null values
            if (this.fields.getOptions().isNullAllowed())
            {
                value = Value.defaultFor(field.getDefaultFormat());
            }
        }

        return value;
    }


    /**
     * Compare two handles to set of summary values, returning least or greater
     * based on values from summaries in handles.
     * 
     * @param handle1 Handle to first set of summaries.
     * @param handle2 Handle to second set of summaries.
     * @return Comparison result, as < 0, 0 and > 0.
     */
    int compareWith( SummaryHandle handle1, SummaryHandle handle2 )
        throws TotallerException
    {
        FieldSet fieldList = this.fields;
        int result = 0;

        // Only sorted field sets are ordered; any other field set compares as equal.
        if (fieldList instanceof SortedFieldSet)
        {
            SortedFieldSet sortFields = (SortedFieldSet)fieldList;
            SortEntry itemObj = null;

            int count = sortFields.getSortCount();
            SummaryFieldDefinition field = null;
            for (int i = 0; i < count; ++i)
            {
                itemObj = sortFields.getSortEntry(i);
                field = (SummaryFieldDefinition)itemObj.getField();
                result = compareValues( handle1, handle2, field );

                // kind 1 reverses the order of this sort entry
                if (itemObj.getComparator().getKind() == 1)
                {
                    result = result * -1;
                }

                // Sort entries are used in order, and the first one that differs decides.
                if (result != 0)
                {
                    break;
                }
            }
        }

        return result;
    }


    private int rowCount()
    {
        int rowCount = this.fields.size();

        return rowCount;
    }


    private SummaryCell getCell(int key, int index)
        throws TotallerException
    {
        // check for special keys, and exposed state
        if (SummaryKeys.isNoKey(key))
        {
            // empty fields
            return SummaryCell.of(this.fields.getEntry(index));
        }

        // LAST_KEY rows likewise have no stored cells and read as flagged cells.
        if (SummaryKeys.isLastKey(key))
        {
            // final row acts like a different page of values
            return SummaryCell.ofFlagged(this.fields.getEntry(index));
        }

        SummaryCell cellObj = null;

        if (SummaryKeys.isKeyBitSet(key))
        {
            // in-memory rows are held in the pages
            cellObj = (SummaryCell)pages.getCell(key, index);
        }
        else if (SummaryKeys.isKeyBitClear(key))
        {
            throw new TotallerException( TotallerResources.getFactory(),
                                         "CannotUpdateSummariesAlreadySpilled");
        }
        else
        {
            // unknown key used to access spill data
            throw new TotallerException( TotallerResources.getFactory(),
                                         "WrongSummaryLookupKey",
                                         Integer.toString(key) );
        }

        return cellObj;
    }


    private int updateRows(int key, ChangeContext record, boolean hasData)
        throws TotallerException
    {
        // get the summary cell for the handled field
        SummaryCell targetCell = null;
        int foundKey = key;

        List indexList = this.fields.getIndices();
        // A field set with no indices leaves the key as it is, even when it is a special key.
        if (indexList.size() == 0)
        {
            return foundKey; // nothing to do
        }

        int count = indexList.size();
        for (int indexToHandle = 0; indexToHandle < indexList.size(); ++indexToHandle)
        {
            // handle inputs
            int i = ((Integer)indexList.get(indexToHandle)).intValue();

            SummaryEntry entry = this.fields.getEntry(i);

            // Every cell is read from the original key, while updates follow foundKey, which may
            // change from a special key to a real row once the first cell is stored.
            targetCell = getCell(key, i);

            // evaluate the source for the field
            FieldDefinition2 sourceField = entry.getKeyField();
            Object newValue = null;

            // get the value for this field, and process with this cell
            Value inputValue = null;
            Value aux = null;

            try
            {
                inputValue = record.evaluateField(sourceField);

                // Get the auxiliary field for the summary, if any.
                FieldDefinition2 auxField = entry.getSecondaryField();
                if (auxField != null)
                {
                    aux = record.evaluateField(auxField);
                }
            }
            catch (ChangeException ce)
            {
                throw new TotallerException( TotallerResources.getFactory(),
                                             "FailedToUpdateSummaries", ce);
            }

            SummaryCell updatedValue = targetCell;

            // change the cell to support a running total, if needed
            if (usesRunningTotal(updatedValue, entry))
            {
                updatedValue = createRunningCell( foundKey, i );
            }

            // Text objects and named sources start from a reset cell, so they keep only the
            // current record.
            if (sourceField instanceof TextObject)
            {
                updatedValue = updatedValue.reset();
            }
            else if (sourceField.isNamed())
            {
                updatedValue = updatedValue.reset();
            }


            if (entry.getMode() == com.dranetor.reports.totaller.summary.SummaryEntry.Mode.DEFAULT)
            {
                // default mode for summary processing, so reset if no data
                if (!hasData)
                {
                    updatedValue = updatedValue.reset();
                }
            }

            // A cell is only accumulated when the main or secondary value is present.
            if ((inputValue != null) || (aux != null))
            {
                updatedValue = updatedValue.accumulate(entry, inputValue, aux);
            }

            // store the cell value, if changed
            if (updatedValue != targetCell)
            {
                foundKey = updateCell( updatedValue, i, foundKey );
            }
        }

        return foundKey;
    }


    /**
     * Combine the cell of one field from the 'fromKey' row into the 'intoKey' row,
     * starting a running cell first when needed.
     * 
     * @param fieldIndex the index of the field to update.
     * @param intoKey the key of the row to accumulate into.
     * @param fromKey the key of the row to take the values from.
     * @return the resulting key of the target row.
     */
    private int updateSingle( int fieldIndex, int intoKey, int fromKey )
        throws TotallerException
    {
        int outKey = intoKey;

        // obtain the source and target summary records
        SummaryEntry fld = this.fields.getEntry(fieldIndex);
        SummaryCell targetCell = getCell(intoKey, fieldIndex);
        SummaryCell sourceCell = getCell(fromKey, fieldIndex);

        // select the base target cell for possibly updating
        SummaryCell updatedValue = targetCell;
        if (usesRunningTotal(updatedValue, fld))
        {
            updatedValue = createRunningCell( intoKey, fieldIndex );
        }

        // do the accumulation and update
        updatedValue = updatedValue.combine(sourceCell);


        // store the cell value, if changed
        if (updatedValue != targetCell)
        {
            outKey = updateCell( updatedValue, fieldIndex, outKey );
        }

        return outKey;
    }



    /**
     * Add the cells of all fields from 'fromKey' into the 'intoKey' row.
     * 
     * @param intoKey the key of the row to accumulate into.
     * @param fromKey the key of the row from which to get values.
     * @return the resulting key of the target row.
     *
     */
    private int accumulateAll(int intoKey, int fromKey)
        throws TotallerException
    {
        int outKey = intoKey;

        int count = this.fields.size();
        for (int i = 0; i < count; i++)
        {
            outKey = updateSingle( i, outKey, fromKey );
        }

        return outKey;
    }



    private int accumulateEach( int intoKey, int fromKey, List list )
        throws TotallerException
    {
        int outKey = intoKey;

        int count = list.size();
        for (int i = 0; i < count; i++)
        {
            int fieldIndex = ((Integer)list.get(i)).intValue();

            outKey = updateSingle( fieldIndex, outKey, fromKey );
        }

        return outKey;
    }


    /**
     * Accumulate the listed fields from a row of another summary store.
     */
    private int accumulateFromOther( int intoHandle,
                                     SummaryStore source,
                                     int sourceHandle,
                                     List math )
        throws TotallerException
    {
        int outKey = intoHandle;

        // obtain the source and target summary records
        SummaryEntry fld;
        SummaryCell targetCell;
        SummaryCell sourceCell;

        int count = math.size();
        for (int i = 0; i < count; i++)
        {
            int fieldIndex = ((Integer)math.get(i)).intValue();

            // identify the target cell for adjusting
            fld = this.fields.getEntry(fieldIndex);
            targetCell = getCell(intoHandle, fieldIndex);

            int fieldIndex2 = fld.getOtherIndex();
            CrystalAssert.check(fieldIndex2 >= 0);
            sourceCell = source.getCell(sourceHandle, fieldIndex2);

            SummaryCell updatedValue = targetCell;
            if (usesRunningTotal(updatedValue, fld))
            {
                updatedValue = createRunningCell( outKey, fieldIndex );
            }

            // An empty target fed by a non-empty source is first replaced by a fresh cell, so the
            // combine has something to add into.
            if ( ( (updatedValue instanceof EmptyCell) ||
                   (updatedValue instanceof StaticCell) ) &&
                 (! ((sourceCell instanceof EmptyCell) ||
                     (sourceCell instanceof StaticCell) ) ) )
            {
                // target is empty, with non empty source
                updatedValue = SummaryCell.of( fld, false );
            }

            // do the accumulation and update
            updatedValue = updatedValue.combine(sourceCell);

            // store the cell value, if changed
            if (updatedValue != targetCell)
            {
                outKey = updateCell( updatedValue, fieldIndex, outKey );
            }
        }

        return outKey;
    }


    private int updateCell( SummaryCell newCell, int index, int key )
    {
        boolean noKey = SummaryKeys.isNoKey(key);
        boolean lastKey = SummaryKeys.isLastKey(key);
        int outKey = key;


        // Storing a real cell into a special row first makes a full row of default cells, so the
        // other fields keep the value the special key stood for.
        if (lastKey && ! (newCell instanceof StaticCell))
        {
            // add flag cells, as they did not exist yet
            outKey = rebuildCells( outKey, true );
        }
        else if (noKey && ! (newCell instanceof EmptyCell))
        {
            // add empty cells, as they did not exist yet
            outKey = rebuildCells( outKey, false );
        }
        else if  ((lastKey && (newCell instanceof StaticCell)) ||
                  (noKey && (newCell instanceof EmptyCell)))
        {
            // skipped update of keys, as will not change unstored cells
            return outKey;
        }

        return this.pages.setCell( outKey, index, newCell );
    }


    private int rebuildCells( int key, boolean zeroCells )
    {
        int count = this.fields.size();

        int outKey = key;
        SummaryCell newCell = null;
        for (int i = 0; i < count; ++i)
        {
            if (zeroCells)
            {
                newCell = SummaryCell.ofFlagged(this.fields.getEntry(i));
            }
            else
            {
                newCell = SummaryCell.of(this.fields.getEntry(i));
            }

            outKey = pages.setCell(outKey, i, newCell);
        }

        return outKey;
    }


    /**
     * Compare a field on between two handle values.
     * 
     * @param handle1 Handle to first set of summaries.
     * @param handle2 Handle to second set of summaries.
     * @param field Summary field to compare on.
     * @return Result based on comparison of field values in two handles.
     */
    int compareValues( SummaryHandle handle1, SummaryHandle handle2, SummaryFieldDefinition field )
        throws TotallerException
    {
        int compareResult;

        Value value1 = getValue( handle1, field );
        Value value2 = getValue( handle2, field );

        if (value1 == null)
        {
            // Nulls sort before any value, and two nulls are equal.
            return(value2 == null) ? 0 : -1;
        }

        if (value2 == null)
        {
            return 1;
        }

        int index = this.fields.indexOf(field);
        compareResult = value1.compareTo(value2, this.fields.getEntry(index).getCollation());

        return compareResult;
    }


    private boolean usesRunningTotal(SummaryCell cell, SummaryEntry field)
    {
        boolean yes = false;
        Comparator2 comparator = field.getComparator();

        // comparator kinds that keep a running cell
        if ( ((comparator.getKind() == 13)) ||
             (comparator.getKind() == 14) ||
             (comparator.getKind() == 17) ||
             (comparator.getKind() == 18) )
        {
            // A running cell is only started when the current cell is still empty or static.
            if ((cell instanceof EmptyCell) || (cell instanceof StaticCell))
            {
                // start counting from the stop
                yes = true;
            }
        }

        return yes;
    }


    private SummaryCell createRunningCell( int intoKey, int effIndex )
        throws TotallerException
    {
        SummaryEntry entry = this.fields.getEntry(effIndex);
        SortKey sortKey = null;

        // create the running cell, and keep it available
        RunningCell newCell = (RunningCell)SummaryCell.of(entry, false);

        if (!(entry.getField() instanceof TextObject))
        {
            // look for an earlier running total on the same key field
            // to share its sort key
            SummaryEntry fld = null;
            Comparator2 comparator = null;
            // Only earlier fields are searched, so the first running cell on the same key field
            // gives its sort key to later ones.
            for (int i = 0; i < effIndex; ++i)
            {
                fld = this.fields.getEntry(i);
                comparator = fld.getComparator();
                SummaryCell fieldCell = (SummaryCell)getCell( intoKey, i );

                if ((fieldCell instanceof EmptyCell) || (fieldCell instanceof StaticCell))
                {
                    continue;
                }

                // The kind checks are joined with && and bound tighter than ||, so a different key
                // field alone is enough to skip a field.
                if ((entry.getKeyField() != fld.getKeyField()) ||
                    (comparator.getKind() != 13) &&
                    (comparator.getKind() != 14) &&
                    (comparator.getKind() != 17) &&
                    (comparator.getKind() != 18))
                {
                    continue;
                }

                // there is a running key to share
                sortKey = ((RunningCell)fieldCell).getSortKey();
                break;
            } // for each field
        }

        // A null sort key means no earlier running total on the same key field was found.
        newCell.setSortKey(sortKey);

        return newCell;
    }


    // create enough bytes to hold two bits per field value, for null and zero
    private void ensureBuffer( int requiredSize )
    {
        // A zero request resets the buffer to MAX_BUFFER, so it shrinks back after a larger string
        // read or write.
        if ((requiredSize == 0) && (this.bufferSize != MAX_BUFFER))
        {
            // set buffer size to read entire spill structure when moving to zero
            this.bufferSize = MAX_BUFFER;
            this.buffer = null;
        }

        if (requiredSize > this.bufferSize)
        {
            this.bufferSize = requiredSize;
            this.buffer = null;
        }

        if (this.buffer == null)
        {
            this.buffer = new byte[this.bufferSize];
        }
        // The buffer is always cleared, so flags from a previous row never leak into the next one.
        Arrays.fill(this.buffer, (byte)0);

        if (this.nullFlags == null)
        {
            // The flags view shares the buffer, so it must be repointed whenever the buffer is
            // replaced.
            this.nullFlags = new NullFlags(this.buffer, rowCount());
        }
        else
        {
            this.nullFlags.bits = this.buffer;
        }
    }


    private void openSpillFile()
        throws IOException
    {
        // A spill file is only created when neither a stream nor a file is attached, so a stream
        // given by setStream is reused.
        if ((this.stream == null) && (this.spillFile == null))
        {
            this.spillFile = new SpillFile( "JRC" + this.fields.getId(), ".smd" );
            this.stream = this.spillFile.open();
        }
    }


    private void writeHeader( int key )
        throws IOException
    {
        // seek to the spilled row, and load in its null flag block
        ensureBuffer(0);
        // Spilled keys are relative to the base offset, so the absolute position is the key plus
        // the base.
        this.stream.seek( key + this.baseOffset );
        this.stream.load( this.buffer, 0, this.nullFlags.byteSize() );
    }


    // read in a single cell, returning cached value and data size in bytes
    private void readCell( int index, int tailOffset )
        throws IOException
    {
        // hold read in data, and pick type based on field
        Value value = null;
        int size = 0;

        // need to read value, based on source type
        if (this.nullFlags.isNull(index))
        {
            // null value, so leave value null
        }
        else if (this.nullFlags.isZero(index))
        {
            // storing zero, so return zero of correct type
            if (this.fields.getEntry(index).getField().getDefaultFormat().getCode() == 7)
            {
                value = CurrencyValue.zero;
            }
            else
            {
                value = NumberValue.zero;
            }
        }
        else
        {
            // previous data used, so read from stream
            int offset = this.nullFlags.byteSize();

            // compute offset within row
            offset += tailOffset;

            // get the value type based on field type
            SummaryEntry field = this.fields.getEntry(index);
            if (field.isSkipped())
            {
                CrystalAssert.check(false);
                this.cell.value = null;
                this.cell.byteCount = 0;
                return;
            }

            size = field.getField().getValueSize();
            switch (field.getField().getDefaultFormat().getCode())
            {
                case 0:
                    this.stream.load(this.buffer, offset, size);
                    value = NumberValue.fromLong(ByteCodec.readByte(this.buffer, offset));
                    break;

                case 1:
                    this.stream.load(this.buffer, offset, size);
                    value = NumberValue.fromLong(ByteCodec.readShort(this.buffer, offset));
                    break;

                case 2:
                    this.stream.load(this.buffer, offset, size);
                    value = NumberValue.fromLong(ByteCodec.readInt(this.buffer, offset));
                    break;

                case 3:
                    this.stream.load(this.buffer, offset, size);
                    value = NumberValue.fromLong(ByteCodec.readLong(this.buffer, offset));
                    break;

                case 4:
                    this.stream.load(this.buffer, offset, size);
                    value = NumberValue.fromLong(ByteCodec.readCRInt(this.buffer, offset));
                    break;

                // Short-form values use the smaller size read from the flags; otherwise the
                // field's full value size is loaded.
                case 5:
                    if (this.nullFlags.isSet(index))
                    {
                        // stored in its short form
                        size = 2;
                        this.stream.load(this.buffer, offset, size);
                        value = NumberValue.fromLong(ByteCodec.readLong(this.buffer, offset));
                    }
                    else
                    {
                        this.stream.load(this.buffer, offset, size);
                        value = NumberValue.fromLong(ByteCodec.readUInt(this.buffer, offset));
                    }
                    break;

                case 6:
                    if (this.nullFlags.isSet(index))
                    {
                        // stored in its short form
                        size = 4;
                        this.stream.load(this.buffer, offset, size);
                        value = NumberValue.fromScaledDouble(ByteCodec.readScaledDouble(this.buffer, offset));
                    }
                    else
                    {
                        this.stream.load(this.buffer, offset, size);
                        value = NumberValue.fromScaledDouble(ByteCodec.readDouble(this.buffer, offset));
                    }
                    break;

                case 7:
                    // currency
                    if (this.nullFlags.isSet(index))
                    {
                        size = 4;
                        this.stream.load(this.buffer, offset, size);
                        value = CurrencyValue.fromScaledDouble(ByteCodec.readScaledDouble(this.buffer, offset));
                    }
                    else
                    {
                        this.stream.load(this.buffer, offset, size);
                        value = CurrencyValue.fromScaledDouble(ByteCodec.readDouble(this.buffer, offset));
                    }
                    break;

                case 8:
                    // boolean
                    this.stream.load(this.buffer, offset, size);
                    if (ByteCodec.readByte(this.buffer, offset) != 0)
                    {
                        value = BooleanValue.TRUE;
                    }
                    else
                    {
                        value = BooleanValue.FALSE;
                    }
                    break;

                case 9:
                    // date
                    this.stream.load(this.buffer, offset, size);
                    value = DateValue.fromCRDate(ByteCodec.readCRInt(this.buffer, offset));
                    break;

                case 10:
                    // time
                    this.stream.load(this.buffer, offset, size);
                    value = TimeValue.fromCRTime(ByteCodec.readCRInt(this.buffer, offset));
                    break;

                // The four byte length is read first, and the buffer is grown when needed with the
                // bytes before the string kept.
                case 11:
                    // string, preceded by its byte length
                    this.stream.load(this.buffer, offset, 4);
                    size = (int)ByteCodec.readUInt(this.buffer, offset);

                    // make sure that the buffer supports the requested string
                    if (size > (this.bufferSize - offset))
                    {
                        byte[] currentBuffer = this.buffer;
                        ensureBuffer(size + offset);
                        System.arraycopy( currentBuffer, 0, this.buffer, 0, offset );
                    }
                    this.stream.load(this.buffer, offset, size);

                    String result =
                        this.stream.getCodec().decode(this.buffer, offset, size);
                    result = StringUtil.cleanNullTerminatedString(result);
                    value = StringValue.fromString(result);

                    break;

                case 15:
                    // date and time
                    this.stream.load(this.buffer, offset, size);
                    DateValue dateValue =
                        DateValue.fromCRDate(ByteCodec.readCRInt(this.buffer, offset));
                    TimeValue timeValue =
                        TimeValue.fromCRTime(ByteCodec.readCRInt(this.buffer, offset + 4));
                    value = DateTimeValue.fromDateAndTimeValues(dateValue, timeValue);

                    break;

                default:

                    // unsupported value type
                    throw new IndexOutOfBoundsException();
            }
        }


        this.cell.value = value;
        this.cell.byteCount = size;

        return;
    }


    // read in value completely
    private Value readValue( int key, int index )
        throws IOException
    {
        writeHeader(key);
        Value targetValue = null;

        // need to read value, based on source type
        if (this.nullFlags.isNull(index))
        {
            // null value, so leave value null
        }
        else if (this.nullFlags.isZero(index))
        {
            // storing zero, so return zero of correct type
            if (this.fields.getEntry(index).getField().getDefaultFormat().getCode() == 7)
            {
                targetValue = CurrencyValue.zero;
            }
            else
            {
                targetValue = NumberValue.zero;
            }
        }
        else
        {
            // previous data used, so read from stream
            int offset = this.nullFlags.byteSize();

            // compute offset of fields in row
            int skew = 0;

            int count = index;
            for (index = 0; index < count; ++index)
            {
                SummaryEntry field = this.fields.getEntry(index);
                if (field.isSkipped())
                {
                    // A skipped field before the target ends the row layout, so no value can be
                    // found and null is returned.
                    return null;
                }

                // calculate offset of field in summary row, remembering
                // that short forms of numbers are marked in the null flag data
                ValueType type = field.getField().getDefaultFormat();

                if ((this.nullFlags.isNull(index)) || (this.nullFlags.isZero(index)))
                {
                    // not included in skew
                }
                else if (this.nullFlags.isSet(index))
                {
                    if ((type.getCode() == 6) ||
                        (type.getCode() == 7))
                    {
                        skew += 4;
                    }
                    else if (type.getCode() == 5)
                    {
                        skew += 2;
                    }
                }
                else if (type.getCode() == 11)
                {
                    // strings carry their own length
                    CrystalAssert.check(this.stream.alignTo(skew) == skew);
                    this.stream.load(this.buffer, offset, 4);
                    skew = (int)ByteCodec.readUInt(this.buffer, offset);
                }
                else
                {
                    skew += field.getField().getValueSize();
                }

            }

            CrystalAssert.check(this.stream.alignTo(skew) == skew);
            // now read in the desired data
            readCell( count, 0 );

            return this.cell.value;
        }

        return targetValue;
    }

    // spill summaries, and return key
    private int spill(int intoKey)
        throws IOException, TotallerException
    {
        int spillKey = 0;

        // Only rows not yet spilled can be spilled; spilled keys are final.
        CrystalAssert.check(!SummaryKeys.isKeyBitClear(intoKey));
        if (this.spillFile == null)
        {
            // if no spill file exists, create one
            openSpillFile();
        }

        // get field, and prepare for storing data
        SummaryEntry field = null;

        ensureBuffer(0);
        int count = rowCount();
        int offset = this.nullFlags.byteSize();

        CrystalAssert.check(this.bufferSize > offset);


        // now determine the base offset in the spill file of the summaries
        int position = (int)this.stream.getPosition();
        this.stream.seek(position);
        // The first spilled row fixes the base offset; every later key is relative to it.
        if (this.baseOffset == NO_INDEX)
        {
            this.baseOffset = position;
        }

        // compute the replacement key, relative to base, and prepare the record
        int offset2 = position - this.baseOffset;
        spillKey = offset2;

        // handle empty or last row first
        if (SummaryKeys.isNoKey(intoKey) || SummaryKeys.isLastKey(intoKey))
        {
            // now store the null flags for the zeroed field values
            for (int i = 0; i < count; ++i)
            {
                field = this.fields.getEntry(i);

                if (field.isSkipped())
                {
                    // do not write out anything.
                    break;
                }

                // mark special columns by one of the flags
                if (SummaryKeys.isNoKey(intoKey))
                {
                    // An empty row stores zero for fields that reset to zero and null for the
                    // others.
                    if (field.resetsToZero())
                    {
                        this.nullFlags.setZero(i);
                    }
                    else
                    {
                        this.nullFlags.setNull(i);
                    }
                }
                else if (SummaryKeys.isLastKey(intoKey))
                {
                    this.nullFlags.setZero(i);
                }
            }

            // then store the fixed size flag block
            this.stream.store(this.buffer, 0, offset);
        }

        // handle an in-memory row
        else if (SummaryKeys.isKeyBitSet(intoKey))
        {
            this.pages.writeSummaries(intoKey, this.nullFlags, this.stream);
        }

        // remember how much has been spilled since the base offset
        this.spilledSize = (int)(this.stream.getPosition() - this.baseOffset);

        return spillKey;
    }


    void setStream( SpillStream stream )
    {
        this.stream = stream;
    }


    void setBaseOffset( int offset )
    {
        this.baseOffset = offset;
    }


    int getBaseOffset() { return this.baseOffset; }


    void setSpilledSize( int size )
    {
        this.spilledSize = size;
    }

    int getSpilledSize() { return this.spilledSize; }


    /**
     * Set the base offset to the current position of the stream, then pass the
     * spilled bytes in buffer sized chunks through the given output and store
     * them in the stream.
     *
     */
    void writeSpilledTo( SpillOutput output )
        throws IOException
    {
        CrystalAssert.check(this.stream != null);

        // get the source data stream, and mark its current location
        this.baseOffset = (int)this.stream.getPosition();

        // write what's needed to it's current stream
        int handled = 0;
        int count = 0;
        int toHandle = 0;

        handled = 0;
        toHandle = this.spilledSize;

        // Nothing spilled means there is nothing to copy and no buffer is prepared.
        if (toHandle == 0)
        {
            // nothing spilled
            return;
        }

        this.stream.seek(this.baseOffset);

        ensureBuffer(0);
        count = 0;
        toHandle = this.spilledSize;
        while (toHandle > 0)
        {
            count = toHandle;
            if (count > this.bufferSize)
            {
                count = this.bufferSize;
            }

            // The buffer is given to the output and then stored in chunks of at most the buffer
            // size, e.g. 10000 bytes with a 4096-byte buffer go out as 4096, 4096 and 1808.
            output.write(this.buffer, 0, count);
            this.stream.store(this.buffer, 0, count);
            toHandle -= count;
        }
    }


    /**
     * Copy the spilled row for the given key to the target SpillStream.
     *
     */
    void writeValues( int key, SpillStream target )
        throws IOException
    {
        int rowCount = this.fields.size();
        int position = 0;

        // start at the start of the spilled data from the source stream
        writeHeader( key );

        // copy everything to the new stream, in one big block
        int nullFlagSize = this.nullFlags.byteSize();
        position = 0;

        Value fieldValue = null;
        // Each cell is read right after the ones before it, and the running position shows where
        // the next cell starts and how many value bytes to copy.
        for (int i = 0; i < rowCount; ++i)
        {
            if (this.fields.getEntry(i).isSkipped())
            {
                continue;
            }
            readCell( i, position );

            fieldValue = this.cell.value;
            position += this.cell.byteCount;
        }

        // write everything to the disk
        target.store( this.buffer, 0, (nullFlagSize + position) );

        // A buffer grown for a long string is dropped so that it is not kept after this row.
        if (this.bufferSize > MAX_BUFFER)
        {
            resetBuffer();
        }
    }


    /**
     * Move the current summary store to the given target stream.
     * 
     * This is done by copying the bytes from the old spill file to the new.
     * 
     * @param target New target to move to.
     * @exception IOException Spill failed.
     */
    void transferTo( SpillStream target )
        throws IOException
    {
        // The target position is taken before copying and becomes the new base offset, so existing
        // spilled keys stay valid in the new stream.
        long out = target.getPosition();

        if (this.spilledSize > 0)
        {
            // go source stream and position at saved offset
            CrystalAssert.check(this.baseOffset != NO_INDEX);
            CrystalAssert.check(this.stream != target);
            this.stream.seek( this.baseOffset );

            // move to new stream, ready for load/store handling
            target.seek( out );

            // now make sure there's a buffer and loop over contents
            ensureBuffer(0);

            for (int chunk = this.spilledSize; chunk > 0; )
            {
                int size = chunk;
                if (size > this.bufferSize)
                {
                    size = this.bufferSize;
                }

                // read chunk, write chunk
                this.stream.load( this.buffer, 0, size );
                target.store( this.buffer, 0, size );

                // reduce remaining by what has been processed
                chunk -= size;
            }
        }

        // detach from old stream, and attach to new
        closeSpillFile();

        setStream( target );

        // clear previous buffer information, as will be remade
        resetBuffer();

        // update the new spill offset for this summary store
        this.baseOffset = (int)out;
    }

    private void closeSpillFile()
    {
        if (this.spillFile != null)
        {
            this.spillFile.close();
            this.spillFile = null;
            this.stream = null;
        }
    }


    /**
     * Pages of summary cells held in memory. Each row holds one cell per field;
     * an in-memory key maps to a page and an offset within that page.
     *
     */
    private class SummaryPages
    {
        private List pages = new ArrayList(); // list of ArrayList pages of SummaryCell
        private final int pageSize;

        /**
         * Compute the page size from the capacity of the field set.
         *
         */
        SummaryPages(FieldSet fieldList)
        {
            int capacity = fieldList.getCapacity();
            int cols = fieldList.size();

            // truncate to nearest multiple of cols less than capacity
            pageSize = (cols == 0) ? 0 : (capacity / cols) * cols;
        }

        /**
         * Return summary cell at the given row, column index.
         *
         */
        SummaryCell getCell(int key, int col)
        {
            SummaryCell cell = null;
            List page = null;

            if (SummaryKeys.isKeyBitSet(key))
            {
                // in-memory keys map to row and column of cell data
                key = SummaryKeys.getKeyValue(key);

                // get the page for the row
                int pageIndex = key / pageSize;
                int actualIndex = (key % pageSize);

                // select column offset from start of row and store
                page = (List)pages.get( pageIndex );
                cell = (SummaryCell)page.get( actualIndex + col );
            }
            return cell;
        }


        /**
         * Store the given cell, allocating a new row when the key has none yet.
         * 
         * Returns the row key, with the flag bit set.
         */
        int setCell( int key, int col, SummaryCell cell )
        {
            int rowIndex = 0;
            ArrayList page = null;

            // rowIndex values assume pre-allocated full sizes of pages, so that
            // that value of a cell is multiple of page count of cell plus page offset
            if (! SummaryKeys.isKeyBitSet(key))
            {
                // new key, so will always be writing at end of last page
                int pageIndex = 0;
                int pageOffset = 0;

                // A new row is always appended at the end of the last page, starting a new page
                // when that page is exactly full.
                if (this.pages.isEmpty())
                {
                    page = new ArrayList(pageSize);
                    this.pages.add( page );
                }
                else
                {
                    page = (ArrayList)this.pages.get( this.pages.size() - 1 );
                    pageOffset = page.size();
                    if (pageOffset == pageSize)
                    {
                        // too many cells, so add another page
                        page = new ArrayList(pageSize);
                        this.pages.add( page );

                        pageOffset = 0;
                    }
                    pageIndex = this.pages.size() - 1;
                }

                // reserve one slot per column for the new row
                int columnCount = SummaryStore.this.fields.size();
                // Every column of the new row gets a null slot first, so later setCell calls with
                // the returned key can set any column.
                for (int i = 0; i < columnCount; ++i)
                {
                    page.add( null );
                }

                // now use page offset to store cell
                page.set( pageOffset + col, cell );

                // The key is the absolute cell offset of the row start, e.g. page 2 with page size
                // 99 and offset 33 gives 231.
                rowIndex = (pageIndex * pageSize) + pageOffset;
            }
            else
            {
                // already assigned key,  so re-use to update value
                int actualRowKey = SummaryKeys.getKeyValue(key);
                int pageIndex = actualRowKey / pageSize;
                int pageOffset = actualRowKey % pageSize;

                page = (ArrayList)this.pages.get( pageIndex );
                page.set( pageOffset + col, cell );

                rowIndex = (pageIndex * pageSize) + pageOffset;
            }

            // return row key, with flag bit set
            return SummaryKeys.withKeyBit(rowIndex);
        }


        /**
         * Write the null flags of the given row, followed by its values that are
         * neither null nor zero, to the given stream.
         *
         */
        void writeSummaries( int key, NullFlags nullFlags, SpillStream stream )
            throws IOException, TotallerException
        {
            if (! SummaryKeys.isKeyBitSet(key))
            {
                CrystalAssert.check(false);
                return;
            }

            // first mark the flags of every column
            int columnCount = SummaryStore.this.fields.size();
            Value cellValue = null;
            SummaryEntry sourceField = null;

            // The first pass fills the flags only; flags must be complete before any values are
            // written because readers locate values by the flags.
            for (int i = 0; i < columnCount; ++i)
            {
                sourceField = SummaryStore.this.fields.getEntry(i);

                if (sourceField.isSkipped())
                {
                    // Fields from the first skipped one onwards are neither flagged nor written.
                    break;
                }

                cellValue = getCell( key, i ).getValue();

                if ((cellValue == null))
                {
                    // null value, as no value stored
                    nullFlags.setNull(i);
                }
                else if ((cellValue == NumberValue.zero) || (cellValue == CurrencyValue.zero))
                {
                    nullFlags.setZero(i);
                }
                else
                {
                    ValueType type = ((FieldDefinition2)sourceField.getField()).getDefaultFormat();

                    if ((type.getCode() == 6) ||
                        (type.getCode() == 7))
                    {
                        // store numbers as floats when lossless
                        double auxValue = ((NumericValue)cellValue).getScaledDouble();
                        float floatValue = (float)auxValue;
                        double testValue = 0.0;
                        // The short form is used only when the value converts to float and back
                        // without loss.
                        if (((float)auxValue) == auxValue)
                        {
                            nullFlags.markBoth(i);
                        }
                    }
                    else if (type.getCode() == 5)
                    {
                        // store as short when lossless
                        int intValue = ((NumericValue)cellValue).getInt();
                        // The short form is used only when the value fits in a short without loss.
                        if (((short)intValue) == intValue)
                        {
                            nullFlags.markBoth(i);
                        }
                    }
                }
            }

            // store the null flag and zero flag information
            int nullFlagsSize = nullFlags.byteSize();
            byte[] nullFlagBits = nullFlags.getBits();
            stream.store( nullFlagBits, 0, nullFlagsSize );

            // write out the values in field order
            for (int i = 0; i < columnCount; ++i)
            {
                // obtain the next field and processing type
                sourceField = SummaryStore.this.fields.getEntry(i);
                if (sourceField.isSkipped())
                {
                    break;
                }

                // write out data for non null column values
                cellValue = getCell( key, i ).getValue();
                if (cellValue == null)
                {
                    continue;
                }

                if ((cellValue == NumberValue.zero) || (cellValue == CurrencyValue.zero))
                {
                    continue;
                }

                FieldDefinition2 field = (FieldDefinition2)sourceField.getField();
                ValueType type = field.getDefaultFormat();
                int valueSize = field.getValueSize();
                boolean smallValue = (nullFlags.isSet(i));

                if (type.getCode() == 11)
                {
                    // expand buffer if needed, to store entire string
                    int stringSize = (((StringValue)cellValue).getLength() + 1) * 2;
                    // Strings are sized at two bytes per character plus one extra character; the
                    // buffer is grown when it cannot hold that after the flags, and the flags are
                    // copied into the new buffer.
                    if (stringSize > (SummaryStore.this.bufferSize - nullFlagsSize))
                    {
                        byte[] currentBuffer = nullFlagBits;
                        SummaryStore.this.ensureBuffer( stringSize + nullFlagsSize );
                        nullFlagBits = SummaryStore.this.buffer;
                        System.arraycopy( currentBuffer, 0, nullFlagBits, 0, nullFlagsSize );
                    }
                }

                // Null and zero values were skipped above, so only flagged plain or short values
                // reach the stream.
                ValueWriter.writeValue( type, cellValue, stream,
                                        nullFlagBits, nullFlagsSize, valueSize, smallValue );
            }
        }

    }


    /**
     * Two flag bits per field, kept in the buffer in front of each spilled row:
     * null (first bit only), zero (second bit only), short form of a number
     * (both bits), or a plain stored value (no bit).
     *
     */
    private class NullFlags
    {

        private byte[] bits = null;	// flag bit pairs, one pair per field
        private int count = 0;
        NullFlags( byte[] bits, int count )
        {
            this.bits = bits;
            this.count = count;
        }

        /**
         * Two bits per field rounded up to whole bytes, e.g. 5 fields need 10 bits and so 2 bytes,
         * and 4 fields need exactly 1 byte.
         */
        int byteSize() { return (((2 * this.count) + (8 - 1))/ 8); }
        byte[] getBits() { return (this.bits); }

        /**
         * Null is the pair with only the first bit set; the other pair states are zero (second bit
         * only), short form (both bits) and stored value (neither).
         */
        boolean isNull(int index)
        { CrystalAssert.check(index < this.count); return(ReportException.isBitSet(this.bits, 2 * index) && ReportException.isBitClear(this.bits, (2 * index) + 1)); }
        void setNull(int index)
        { CrystalAssert.check(index < this.count); ReportException.setBit(this.bits, 2 * index); ReportException.clearBit(this.bits, (2 * index) + 1); }

        boolean isZero(int index)
        { CrystalAssert.check(index < this.count); return(ReportException.isBitClear(this.bits, 2 * index) && ReportException.isBitSet(this.bits, (2 * index) + 1)); }
        void setZero(int index)
        { CrystalAssert.check(index < this.count); ReportException.clearBit(this.bits, 2 * index); ReportException.setBit(this.bits, (2 * index) + 1); }

        boolean isSet(int index)
        { CrystalAssert.check(index < this.count); return(ReportException.isBitSet(this.bits, 2 * index) && ReportException.isBitSet(this.bits, (2 * index) + 1)); }
        /**
         * Both bits set means the value was written in its short form, so readers must use the
         * smaller size for this field when loading or skipping it.
         */
        void markBoth(int index)
        { CrystalAssert.check(index < this.count); ReportException.setBit(this.bits, 2 * index); ReportException.setBit(this.bits, (2 * index) + 1); }

        /**
         * Clears the pair in the given array rather than in the held bits.
         */
        void clearInto(byte[] buffer, int index)
        { CrystalAssert.check(index < this.count); ReportException.clearBit(buffer, 2 * index); ReportException.clearBit(buffer, (2 * index) + 1); }

    }


    /**
     * Helpers for row keys. NO_KEY and LAST_KEY stand for rows that are not stored;
     * in-memory rows have the flag bit set, and spilled rows are offsets in the
     * spill file with the flag bit clear.
     * 
     */
    static class SummaryKeys
    {
        /**
         * LAST_KEY and NO_KEY are checked before the flag bit, since NO_KEY (-1) has every bit set
         * and LAST_KEY has the top bit clear, and either would otherwise pass as a real row key.
         */
        private static final int LAST_KEY = Integer.MAX_VALUE;
        private static final int NO_KEY = -1;

        /**
         * The flag bit is the sign bit, so in-memory keys are negative and spilled offsets are
         * non-negative.
         */
        private static final int FLAG_BIT = Integer.SIZE-1;


        public static final boolean isNoKey(int key)
        { return( key == NO_KEY ); }

        static final boolean isLastKey(int key)
        { return( key == LAST_KEY ); }

        /**
         * Only true for in-memory row keys; the two special keys are excluded even though -1 has
         * the flag bit set.
         */
        static final boolean isKeyBitSet(int key)
        { return(!isLastKey(key) && !isNoKey(key) && ReportException.isBitSet(key, FLAG_BIT)); }

        /**
         * Only true for spilled keys, which are offsets from the base offset of the spill data.
         */
        static final boolean isKeyBitClear(int key)
        { return(!isLastKey(key) && !isNoKey(key) && ReportException.isBitClear(key, FLAG_BIT)); }

        static final int getNoKey() { return(NO_KEY); }
        static final int getLastKey() { return( LAST_KEY ); }

        static final int withKeyBit( int key )
        { return ReportException.setBit(key, FLAG_BIT); }

        /**
         * Unlike getKeyValue, this does not assert that the key is an in-memory key.
         */
        static final int getKeyIndex( int key )
        { return ReportException.clearBit(key, FLAG_BIT); }

        static final int getKeyValue( int key )
        { CrystalAssert.check(isKeyBitSet(key)); return ReportException.clearBit(key, FLAG_BIT); }
    }


    // cached value from last read of a value row
    private class CachedValue
    {
        Value value = null;
        int byteCount = 0;

        CachedValue()
        {
            this.value = null;
            this.byteCount = 0;
        }


        CachedValue( Value value, int bytes )
        {
            this.value = value;
            this.byteCount = bytes;
        }
    }

}
