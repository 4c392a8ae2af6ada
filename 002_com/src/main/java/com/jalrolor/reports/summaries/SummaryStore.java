package com.jalrolor.reports.summaries;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.MemberValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.crosstab.BaseFieldDef;
import com.jalrolor.reports.crosstab.FieldDefinition;
import com.jalrolor.reports.crosstab.FieldEvaluationException;
import com.jalrolor.reports.crosstab.FieldEvaluator;
import com.jalrolor.reports.crosstab.RunningTotalFieldDef;
import com.jalrolor.reports.crosstab.SummaryOperation;
import com.jalrolor.reports.crosstab.SummarySortField;
import com.jalrolor.reports.crosstab.SummaryValue;
import com.jalrolor.reports.crosstab.ValueSizes;
import com.jalrolor.reports.engine.EngineException;
import com.jalrolor.reports.engine.EngineResources;
import com.jalrolor.reports.engine.SummaryValueReceiver;
import com.jalrolor.reports.engine.context.SortedSummaryContext;
import com.jalrolor.reports.engine.context.SummaryContext;
import com.jalrolor.reports.engine.context.ValueSettings;
import com.jalrolor.reports.util.BitUtil;
import com.jalrolor.reports.util.StringUtil2;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.util.io.BinaryValues;
import com.jalrolor.reports.util.io.ByteInput;
import com.jalrolor.reports.util.io.DiscardableFile;
import com.jalrolor.reports.util.io.RandomAccessStream;
import com.jalrolor.reports.util.io.ValueWriter;
import com.jalrolor.reports.util.time.CalendarDay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores summary values in memory and spills them to a temporary file.
 */
class SummaryStore
{
    /** Marks an unset key or offset. */
    public static final int UNSET = -1;


    // Backpointer to the report.  Used to get the definition for a summary field.
    private SummaryContext report = null;

    // Summaries actually being held in memory.
    private SummaryPages summaryPages = null;

    /** Size of the buffer for reading and spilling summaries to/from the file. */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Smaller buffer size for reading the flags and individual isolated values.  We try
     * to keep the buffer small.
     */
    private static final int SMALL_BUFFER_SIZE = 32;

    /** Temp file used to read and write files used in "spilling". */
    private DiscardableFile tempFile = null;

    /** Temp file stream, tracked separately so it can be switched. */
    private RandomAccessStream stream = null;

    /** Temp file start offset */
    private int baseOffset = UNSET;

    /** Size of the spilled data. */
    private int spilledSize = 0;

    /** Current value slot. See readValue() */
    private ValueSlot current = new ValueSlot();

    /**
     * Temp buffer used for reading and writing from the file.
     */
    private byte[] buffer = null;

    /** Flags indicating if smaller values are stored and what's null or zero. */
    private final SpillFlags flags;


    SummaryStore(SummaryContext report)
    {
        this.report = report;
        this.summaryPages = new SummaryPages(report);
        this.flags = new SpillFlags(report.getSummaryFieldCount());
        ensureBuffer(SMALL_BUFFER_SIZE);
    }

    void reset()
    {
        summaryPages.pageList.clear();
        flags.resetBits();
        ensureBuffer(SMALL_BUFFER_SIZE);
        return;
    }

    /**
     * Set the record key to the none key.
     */
    void writeEmpty(final SummaryRecord updateKey)
    {
        updateKey.setKey(SummaryKey.noKey());
    }

    /**
     * Update summaries from the current record if the report has any.
     */
    void updateSummaries(final SummaryRecord updateKey,
            final FieldEvaluator userFunctionManager, final boolean lastRecord)
            throws EngineException
    {
        if(!this.report.hasSummaries())
        {
            return;
        }

        updateKey.setKey(updateFields(updateKey.getKey(), userFunctionManager, lastRecord));
    }

    void mergeSummaries(final SummaryRecord toKey,
            final SummaryRecord fromKey)
            throws EngineException
    {
        toKey.setKey(mergeAll(toKey.getKey(), fromKey.getKey()));
        return;
    }

    /**
     * Merge only the listed fields.
     */
    void mergeListed(final SummaryRecord toKey,
            final SummaryRecord fromKey, final List fieldIndexList)
            throws EngineException
    {
        toKey.setKey(applyListed(toKey.getKey(), fromKey.getKey(), fieldIndexList));
        return;
    }

    /**
     * Reset the summary values.  Null summaries are unaffected.
     */
    public void resetSummaries(final SummaryRecord updateKey)
            throws EngineException
    {
        final int oldKey = updateKey.getKey();
        // Spilled records cannot be changed, because the reset values would have to be stored back
        // into memory.
        if (SummaryKey.isSpilled(oldKey))
        {
            throw new EngineException(
                    EngineResources.getInstance(),
                    "Cannot reset value of spilled summary");
        }

        int nextKey = oldKey;
        final int numFields = this.report.getSummaryFieldCount();
        for (int index = 0; index < numFields; index++)
        {
            this.report.getFieldInfo(index);
            final Summary oldSummary = getSummary(oldKey, index);
            // Reset the value of all non-null summaries.
            Summary newSummary = oldSummary;
            if (newSummary != null)
            {
                newSummary = oldSummary.reset();
            }
            // If the summary has a new, reset value, then store it.
            if (newSummary != oldSummary)
            {
                nextKey = storeSummary(newSummary, index, nextKey);
            }
        }
        updateKey.setKey(nextKey);
    }

    /**
     * Merge the listed fields of the record referred to by fromKey in the given store
     * into the record referred to by updateKey, and update updateKey with the resulting key.
     */
    void mergeFromStore(final SummaryRecord updateKey,
            final SummaryRecord fromKey, final SummaryStore fromStore,
            final List fields) throws EngineException
    {
        updateKey.setKey(mergeFromStoreListed(updateKey.getKey(), fromStore, fromKey.getKey(), fields));
    }

    /**
     * Compute a percentage summary from the passed recordKeys.  If either key points to
     * a summary with no data then a NO_DATA summary is stored.
     */
    void computePercent(final int fieldIndex,
            final SummaryRecord updateKey,
            final SummaryRecord denominatorKey,
            final SummaryStore denominatorStore) throws EngineException
    {
        int nextKey = updateKey.getKey();
        denominatorKey.getKey();

        // Get the field.
        final SummaryFieldInfo field = this.report.getFieldInfo(fieldIndex);

        // Get the numerator and denominator values.
        final CrystalValue num = getValue(updateKey, (SummaryValue)field.getFieldDefinition());

        final int denominatorFieldIndex = field.getDenominatorIndex();
        final CrystalValue denom = denominatorStore.getValue(denominatorKey,
            (SummaryValue)denominatorKey.getContext().getFieldInfo(denominatorFieldIndex).getFieldDefinition());

        // If either value is missing, then only a NO_DATA summary is stored.
        // Otherwise, compute the percent.
        Summary summary = null;
        // A missing numerator or denominator gives NO_DATA. So does a zero denominator, which
        // avoids dividing by zero.
        if (num == null || denom == null)
        {
            summary = NoDataSummary.NO_DATA;
        }
        else
        {

            CrystalAssert.check(num instanceof NumericValue);
            CrystalAssert.check(num.getClass() == denom.getClass());
            final double numValue = ((NumericValue)num).getDouble();
            final double denomValue = ((NumericValue)denom).getDouble();

            if (denomValue == 0)
            {
                summary = NoDataSummary.NO_DATA;
            }
            else
            {
                // The result is on a 0–100 scale. For example 25 over 200 gives 12.5.
                summary = new PercentSummary(field,
                    100.0 * (numValue / denomValue), num instanceof
                    CurrencyValue);
            }
        }

        nextKey = storeSummary(summary, fieldIndex, nextKey);
        updateKey.setKey(nextKey);
    }

    /**
     * Compute a running percent for (record, fieldIndex) and store it in (record, fieldIndex).
     *
     * @param level - The group level being computed.
     * @param fieldIndex - The current field being computed for running percent.
     * @param denominator - The balance value carried from the previous call.
     * @return balance value for the next call.
     */
    double computeRunningPercent(final SummaryRecord record,
            final int level, final int fieldIndex, final double denominator)
            throws EngineException
    {
        int updateKey = record.getKey();
        final SummaryFieldInfo field = this.report.getFieldInfo(fieldIndex);
        final SummaryValue sumField = (SummaryValue)field.getFieldDefinition();
        // Get the base level being used for this total.
        final int summaryIdx = sumField.getBaseLevel();
        final CrystalValue current = getValue(record, sumField);

        // If a summary has no data, then pass the sentinel along.
        Summary summary = null;
        double balance = denominator;
        if (current == null)
        {
            summary = NoDataSummary.NO_DATA;

        }
        else
        {
            CrystalAssert.check(current instanceof NumericValue);
            final double currentVal = ((NumericValue)current).getDouble();
            // Set the balance value for next level of summaries.
            if (level == summaryIdx)
            {
                balance = currentVal;
            }

            if (sumField.getValueType().value() == 6 || sumField.getValueType().value() == 7)
            {
                double percentVal = 0.0F;
                // If this level is before the base level, then set
                // the percentage to 100.
                if (level < summaryIdx)
                {
                    percentVal = 100.0F;
                }
                else
                {
                    // If the balance for this level is zero then all percentages are zero.
                    if (balance == 0)
                    {
                        percentVal = 0.0F;
                    }
                    else
                    {
                        // For example a value of 30 under a balance of 120 gives 25.
                        percentVal = 100.0F * (currentVal / balance);
                    }
                }
                summary = new PercentSummary(field, percentVal,
                    current instanceof CurrencyValue);
            }
            else
            {
                CrystalAssert.check(false);
            }
        }

        updateKey = storeSummary(summary, fieldIndex, updateKey);
        record.setKey(updateKey);
        return balance;
    }

    void finishSummaries(final SummaryRecord updateKey)
            throws EngineException
    {
        int nextKey = updateKey.getKey();

        // Finish all in memory summaries.
        if (SummaryKey.isInMemory(nextKey))
        {
            for (int i = 0, numFields = this.report.getSummaryFieldCount(); i < numFields; i++)
            {
                this.summaryPages.lookup(nextKey, i).finish();
            }
        }

        if (this.report.shouldSpill())
        {
            // Spill the summaries to disk and update the key.
            spill(updateKey);
        }
    }

    /**
     * Spill the record to the target stream, or copy it there if it is already spilled.
     */
    void spillToStream(final SummaryRecord updateKey,
            final RandomAccessStream targetStream)
            throws EngineException
    {
        // When the target is this store's own stream, this is a normal spill and the key is
        // updated.
        if (targetStream == this.stream)
        {
            spill(updateKey);
            return;
        }

        final int targetKey = updateKey.getKey();
        if (!SummaryKey.isSpilled(targetKey))
        {
            final RandomAccessStream oldStream = this.stream;
            // Temporarily redirects spilling to the target. The key is left unchanged, because the
            // offset refers to the target stream and not to this store.
            this.stream = targetStream;
            try
            {
                spillSummaries(targetKey);
            }
            catch (final IOException e)
            {
                throw new EngineException(
                        EngineResources.getInstance(),
                        "FailedToSpillSummaries", e);
            }
            finally
            {
                // The original stream is restored even if spilling fails.
                this.stream = oldStream;
            }

        }
        else if ((targetStream != null) && (targetStream != this.stream))
        {
            try
            {
                // Already spilled: copy from the old stream to the new.
                copyValuesTo(targetKey, targetStream);
            }
            catch (final IOException e)
            {
                throw new EngineException(
                        EngineResources.getInstance(),
                        "FailedToWriteSummariesFromOldFile", e);
            }
        }
        return;
    }

    /**
     * Spill the record to this store's own stream and update the key.
     * Leaves the memory summaries intact.
     *
     * @param updateKey the summary store key or sentinel.
     */
    private void spill(final SummaryRecord updateKey)
            throws EngineException
    {
        final int targetKey = updateKey.getKey();
        if (!SummaryKey.isSpilled(targetKey))
        {
            try
            {
                final int newKey = spillSummaries(targetKey);
                updateKey.setKey(newKey);
            }
            catch (final IOException e)
            {
                throw new EngineException(
                        EngineResources.getInstance(),
                        "FailedToSpillSummaries", e);
            }
        }
        return;
    }

    /**
     * Read the summary values of the record referred to by the key and pass each one
     * with its field to the receiver.
     */
    void readSummaries(final SummaryRecord updateKey,
            final SummaryValueReceiver valueReceiver) throws EngineException
    {
        final int key = updateKey.getKey();
        final int numFields = this.report.getSummaryFieldCount();

        if (SummaryKey.isSpilled(key))
        {
            try
            {
                // Loading the flags leaves the stream positioned where the caller seeks next. The
                // seek is done explicitly anyway, because the flags may have come from cache.
                flags.loadFlags(key);
                this.stream.seek(this.baseOffset + key + this.flags.byteLength());
                for (int i = 0; i < numFields; i++)
                {
                    final SummaryFieldInfo field = this.report.getFieldInfo(i);
                    if (!field.isSkipped())
                    {
                        CrystalValue value = null;
                        // Values are read in order from the current stream position. Skipped
                        // fields have no bytes and are not read.
                        readValue(i, 0);
                        value = this.current.value;

                        if (valueReceiver != null)
                        {
                            valueReceiver.receive(field.getFieldDefinition(), value);
                        }
                    }
                }

                // Return the buffer so that any unused space is recovered.
                if (this.buffer.length > SMALL_BUFFER_SIZE)
                {
                    ensureBuffer(SMALL_BUFFER_SIZE);
                }
            }
            catch (final IOException e)
            {
                throw new EngineException(
                        EngineResources.getInstance(),
                        "FailedToReadSummaries", e);
            }
        }
        else
        {
            for (int i = 0; i < numFields; i++)
            {
                CrystalValue value = null;
                final SummaryFieldInfo field = this.report.getFieldInfo(i);
                final Summary summary = getSummary(key, i);

                if (summary != null)
                {
                    value = summary.getValue();
                }

                // The in-memory path calls the receiver without a null check, unlike the spilled
                // path.
                valueReceiver.receive(field.getFieldDefinition(), value);
            }
        }
        return;
    }

    // Returns the values of all summaries, keyed by field definition.
    Map<FieldDefinition, CrystalValue>
            getAllValues(final SummaryRecord updateKey)
                    throws EngineException
    {
        final int key = updateKey.getKey();
        // Identity semantics mean field definitions are matched by instance, not by equals.
        final Map map = new IdentityHashMap();

        if (SummaryKey.isSpilled(key))
        {
            try
            {
                flags.loadFlags(key);
                final long offset = this.baseOffset + key + this.flags.byteLength();
                this.stream.seek(offset);

                final int numFields = this.report.getSummaryFieldCount();
                for (int i = 0; i < numFields; i++)
                {
                    final SummaryFieldInfo field = this.report.getFieldInfo(i);
                    final FieldDefinition summaryValue = field.getFieldDefinition();

                    if (!field.isSkipped())
                    {
                        CrystalValue value = null;
                        readValue(i, 0);
                        value = this.current.value;

                        // Substitute the type's default value for null if the settings ask for it.
                        if (value == null && this.report.getValueSettings().useDefaultValues())
                        {
                            value = CrystalValue.GetDefaultValueForType(summaryValue.getValueType());
                        }

                        map.put(summaryValue, value);
                    }
                }
            }
            catch (final IOException e)
            {
                throw new EngineException(
                        EngineResources.getInstance(),
                        "FailedToReadSummaries", e);
            }
        }
        else
        {
            // Iterate through all the summaries of all the fields
            for (int i = 0; i < this.report.getSummaryFieldCount(); i++)
            {
                final FieldDefinition summaryValue = this.report.getFieldInfo(i).getFieldDefinition();

                final Summary summary = getSummary(key, i);

                CrystalValue value = null;

                if (summary != null)
                {
                    value = summary.getValue();
                }

                // Substitute the type's default value for null if the settings ask for it.
                if (value == null && this.report.getValueSettings().useDefaultValues())
                {
                    value = CrystalValue.GetDefaultValueForType(summaryValue.getValueType());
                }

                map.put(summaryValue, value);
            }
        }
        return map;
    }

    CrystalValue getValue(final SummaryRecord updateKey,
            final SummaryValue field) throws EngineException
    {
        final int key = updateKey.getKey();
        CrystalValue value = null;

        // A field that does not belong to this report throws, rather than returning null.
        final int index = this.report.indexOf(field);
        if (index < 0)
        {
            throw new EngineException(
                    EngineResources.getInstance(),
                    "SummaryFieldNotExist", field);
        }

        if (SummaryKey.isSpilled(key))
        {
            try
            {
                value = readSpilledValue(key, index);
            }
            catch (final IOException e)
            {
                throw new EngineException(
                        EngineResources.getInstance(),
                        "FailedToReadSummaries", e);
            }
        }
        else
        {
            final Summary summary = getSummary(key, index);
            if (summary != null)
            {
                value = summary.getValue();
            }
        }

        // Substitute the type's default value for null if the settings ask for it.
        if (value == null && this.report.getValueSettings().useDefaultValues())
        {
            value = CrystalValue.GetDefaultValueForType(field.getValueType());
        }

        return value;
    }


    int compareSummaries(final SummaryRecord updateKey,
            final SummaryRecord compareKey)
            throws EngineException
    {
        if (this.report instanceof SortedSummaryContext)
        {
            final int numSumSortFields = ((SortedSummaryContext)this.report).getSortFieldCount();

            // Compare by each summary sort field until one differs.
            for (int i = 0; i < numSumSortFields; i++)
            {
                final SummarySortField field = ((SortedSummaryContext)this.report).getSortField(i);
                int valRes = compareValues(updateKey, compareKey, (SummaryValue)field.getField());

                // Direction value 1 inverts the comparison.
                if (field.getSortDirection().value() == 1)
                {
                    valRes = -1 * valRes;
                }

                if (valRes != 0)
                {
                    return valRes;
                }
            }
        }

        return 0;
    }

    private int getSummaryCount()
    {
        return this.report.getSummaryFieldCount();
    }

    private Summary getSummary(final int key, final int index) throws EngineException
    {
        Summary retSummary = null;
        if (SummaryKey.isNone(key))
        {
            // Sentinel keys produce a fresh sentinel summary for the field, with no stored record.
            retSummary = Summary.noData(this.report.getFieldInfo(index));
        }
        else if (SummaryKey.isEndKey(key))
        {
            retSummary = Summary.noRecord(this.report.getFieldInfo(index));
        }
        else if (SummaryKey.isInMemory(key))
        {
            retSummary = this.summaryPages.lookup(key, index);
        }
        else if (SummaryKey.isSpilled(key))
        {
            throw new EngineException(
                    EngineResources.getInstance(),
                    "CannotUpdateSummariesAlreadySpilled");
        }
        else
        {
            throw new EngineException(
                    EngineResources.getInstance(),
                    "WrongSummaryLookupKey",
                    Integer.toString(key));
        }
        return retSummary;
    }

    /**
     * Update each record driven summary with the current values of its fields.
     *
     * @return the updated summary store key.
     */
    private int updateFields(final int fromKey, final FieldEvaluator userFunctionManager,
            final boolean lastRecord) throws EngineException
    {
        int newKey = fromKey;

        // Get the list of summaries.
        final List summaryFields = this.report.getRecordSummaryIndices();
        if (summaryFields.size() == 0)
        {
            return newKey;
        }

        for (int i = 0, n = summaryFields.size(); i < n; i++)
        {
            final int fieldIdx = ((Integer)summaryFields.get(i)).intValue();
            final SummaryFieldInfo field = this.report.getFieldInfo(fieldIdx);
            // The lookup uses fromKey, while newKey may already point to a new record created for
            // an earlier field. Fields after the first store then see fromKey's sentinels.
            final Summary currentSummary = getSummary(fromKey, fieldIdx);

            // Get the base and summarized field values.
            final BaseFieldDef baseFieldDef = field.getBaseField();
            CrystalValue db = null;
            CrystalValue value = null;
            try
            {
                db = userFunctionManager.evaluate(baseFieldDef);
                final BaseFieldDef summarizedFieldDef = field.getSummarizedField();
                if (summarizedFieldDef != null)
                {
                    value = userFunctionManager.evaluate(summarizedFieldDef);
                }

            }
            catch (final FieldEvaluationException e)
            {
                throw new EngineException(
                        EngineResources.getInstance(),
                        "FailedToUpdateSummaries", e);
            }

            Summary newSummary = currentSummary;

            if (needsFreshSummary(newSummary, field))
            {
                // Create the new summary of the appropriate type for this field.
                newSummary = createSummary(newKey, fieldIdx);
            }

            // Running total fields, and fields whose base requires it, are reset before every
            // update, so each update starts from a fresh value.
            if (baseFieldDef instanceof RunningTotalFieldDef || baseFieldDef.requiresReset())
            {
                newSummary = newSummary.reset();
            }

            // Fields that update on the last record only are reset on every earlier record, so
            // just the last record's value remains.
            if (field.getUpdateMode() == SummaryFieldInfo.UpdateMode.LAST_RECORD && !lastRecord)
            {
                newSummary = newSummary.reset();
            }
            // Update summary using its field as a parameter;
            if (db != null || value != null)
            {
                newSummary = newSummary.update(field, db, value);
            }

            // Store the new summary.
            if (newSummary != currentSummary)
            {
                newKey = storeSummary(newSummary, fieldIdx, newKey);
            }
        }

        return newKey;
    }

    /**
     * Merges a single summary of the record referred to by fromKey into the record
     * referred to by updateKey.
     *
     * @param summaryIdx the field holding the summary
     * @param updateKey the summary key to update, or a sentinel
     * @param fromKey the summary key which holds the summary fields.
     *
     * @return the updated record key.
     */
    private int updateSummary(final int summaryIdx, final int updateKey, final int fromKey)
            throws EngineException
    {
        int newKey = updateKey;

        // Get the field.
        final SummaryFieldInfo field = this.report.getFieldInfo(summaryIdx);
        final Summary currentSummary = getSummary(updateKey, summaryIdx);

        final Summary newSummary = getSummary(fromKey, summaryIdx);

        Summary nextSummary = currentSummary;

        if (needsFreshSummary(nextSummary, field))
        {
            // Create the new summary of the appropriate type for this field.
            nextSummary = createSummary(newKey, summaryIdx);
        }

        // Update summary using the new summary as a parameter.
        nextSummary = nextSummary.merge(newSummary);

        // Store the next summary.
        if (nextSummary != currentSummary)
        {
            newKey = storeSummary(nextSummary, summaryIdx, newKey);
        }

        return newKey;
    }

    /**
     * Updates all summaries from the specified by updateKey with the
     * summaries specified by fromKey.
     * @param updateKey the summary store key to write to or a sentinel.
     * @param fromKey the summary key which holds the summary fields or a sentinel.
     * @return the updated summary store key.
     * @throws EngineException
     */
    private int mergeAll(final int updateKey, final int fromKey)
            throws EngineException
    {
        int nextKey = updateKey;

        for (int i = 0, numFields = this.report.getSummaryFieldCount(); i < numFields; i++)
        {
            nextKey = updateSummary(i, nextKey, fromKey);
        }

        return nextKey;
    }

    /**
     * For the summary records referred to by updateKey and fromKey, merge all of the specified
     * summaries.
     *
     * @param summaryFields
     *            the fields to perform updates on
     * @param updateKey
     *            the summary key which holds the base summary fields or a sentinel.
     * @param fromKey
     *            the summary key whose summary values are merged in.
     * @return the updated summary record key.
     * @throws EngineException
     */
    private int applyListed(final int updateKey, final int fromKey, final List summaryFields)
            throws EngineException
    {
        int nextKey = updateKey;

        for (int i = 0, n = summaryFields.size(); i < n; i++)
        {
            final int summaryIdx = ((Integer)summaryFields.get(i)).intValue();
            nextKey = updateSummary(summaryIdx, nextKey, fromKey);
        }

        return nextKey;
    }

    /**
     * Merge data from a summary store into this one.  For each field in the list of summary fields
     * (represented as field indices), merge the summary of fromKey in sourceData into the summary
     * of updateKey in this store.
     *
     * @param updateKey the key from this summary store to update
     * @param sourceData the summary store to obtain the value for fromKey from
     * @param fromKey
     *            the key into sourceData whose data is to be merged.
     * @param summaryFields
     *            the list of field indices to limit the update to.
     *
     * @return the updated record key.
     */
    private int mergeFromStoreListed(final int updateKey, final SummaryStore sourceData,
            final int fromKey, final List summaryFields) throws EngineException
    {
        int nextKey = updateKey;

        for (int i = 0, numFields = summaryFields.size(); i < numFields; i++)
        {
            final int fieldIdx = ((Integer)summaryFields.get(i)).intValue();
            final SummaryFieldInfo field = this.report.getFieldInfo(fieldIdx);
            // The lookup uses the original updateKey, not nextKey. This is equivalent while an
            // in-memory key stays the same after each store, but differs once a sentinel has just
            // been turned into a new record.
            final Summary currentSummary = getSummary(updateKey, fieldIdx);
            // The source summary is found by the field's source index.
            final int fromIndex = field.getSourceIndex();
            CrystalAssert.check(fromIndex >= 0);
            // The source summary is looked up at the field's source index in the other store. This
            // throws if that record is spilled there.
            final Summary newSummary = sourceData.getSummary(fromKey, fromIndex);

            Summary nextSummary = currentSummary;
            if (needsFreshSummary(nextSummary, field))
            {
                // Create the new summary of the appropriate type for this field.
                nextSummary = createSummary(nextKey, fieldIdx);
            }
            // A sentinel target merging real data is replaced by a fresh summary first, so the
            // merge has something to merge into.
            if ((nextSummary instanceof NoDataSummary || nextSummary instanceof NoRecordSummary)
                    && !(newSummary instanceof NoDataSummary)
                    && !(newSummary instanceof NoRecordSummary))
            {
                nextSummary = Summary.create(field, false);
            }

            // Update summary using the new summary as a parameter.
            nextSummary = nextSummary.merge(newSummary);

            // Store the next summary.
            if (nextSummary != currentSummary)
            {
                nextKey = storeSummary(nextSummary, fieldIdx, nextKey);
            }
        }

        return nextKey;
    }

    /**
     * Store the given summary item.  A none or end key that would receive a summary other than
     * its own sentinel is first turned into a new in memory record filled with sentinels.
     *
     * @param summary the summary to store.
     * @param summaryIdx the ordinal index of the summary in the report.
     * @param recordKey the record key, which may be a sentinel
     *
     * @return The key pointing to the summary data.
     */
    private int storeSummary(final Summary summary, final int summaryIdx, final int recordKey)
    {
        // A None key stands for a record with no data and an End key for a record with no rows.
        // Storing the matching sentinel leaves the key unchanged, so no memory is allocated.
        final boolean initialized = SummaryKey.isNone(recordKey);
        final boolean end = SummaryKey.isEndKey(recordKey);

        int nextKey = recordKey;
        // If there is no existing summary record, create one.
        if (end && !(summary instanceof NoRecordSummary))
        {
            // Any other summary first creates an in-memory record filled with the key's own
            // sentinel, and then stores this summary into it.
            nextKey = storeAllSummaries(nextKey, true);
        }
        else if (initialized && !(summary instanceof NoDataSummary))
        {
            nextKey = storeAllSummaries(nextKey, false);
        }
        else if ((end && (summary instanceof NoRecordSummary)) || (initialized && (summary instanceof NoDataSummary)))
        {
            return nextKey;
        }

        // From here on the key is an in-memory key, so store overwrites the slot and returns the
        // same key.
        return this.summaryPages.store(nextKey, summaryIdx, summary);
    }

    /**
     * Stores a full set of sentinel summaries in a new record.
     *
     * @param nextKey the last assigned key
     * @param firstRecord true for the end key sentinels, false for the none key sentinels
     * @return the result summary store key
     */
    private int storeAllSummaries(final int nextKey, final boolean firstRecord)
    {
        int result = nextKey;

        final int n = this.report.getSummaryFieldCount();
        Summary lastSummary = null;
        for (int i = 0; i < n; i++)
        {
            final Summary summary = firstRecord ? Summary.noRecord(this.report.getFieldInfo(i)) :
                    Summary.noData(this.report.getFieldInfo(i));
            // The first store allocates the record and returns its in-memory key, and the later
            // stores fill the remaining slots of that same record.
            result = this.summaryPages.store(result, i, summary);
        }

        return result;
    }

    /**
     * Compares two summary values.
     *
     * @param updateKey the first summary record.
     * @param compareKey the second summary record.
     * @param field the summary field being sorted by.
     *
     * @return the integer comparison result of the two summary values.
     */
    int compareValues(final SummaryRecord updateKey,
            final SummaryRecord compareKey, final SummaryValue field)
            throws EngineException
    {
        final CrystalValue value1 = getValue(updateKey, field);
        final CrystalValue value2 = getValue(compareKey, field);

        // Nulls sort before any non-null value, and two nulls are equal.
        if (value1 == null)
        {
            return ((value2 == null) ? 0 : -1);
        }
        else if (value2 == null)
        {
            return 1;
        }

        final int fieldIndex = this.report.indexOf(field);
        return (value1.compareTo(value2, this.report.getFieldInfo(fieldIndex).getCompareOptions()));
    }

    /**
     * True if the summary is a sentinel for one of the operations 13, 14, 17 or 18
     * and has to be replaced by a fresh summary.
     */
    private boolean needsFreshSummary(final Summary summary, final SummaryFieldInfo field)
    {
        final SummaryOperation type = field.getOperation();

        // Only these operations replace a sentinel with a fresh dated summary before updating or
        // merging.
        return (((type.value() == 13) || (type.value() == 14) ||
                (type.value() == 17) || (type.value() == 18)) &&
                ((summary instanceof NoDataSummary) ||
                (summary instanceof NoRecordSummary)));
    }

    /**
     * Create a new summary for a field.  The calendar day is taken from the first earlier
     * summary on the same base field with one of the operations 13, 14, 17 or 18, unless the
     * field is a running total field.
     *
     * @param summaryIdx the field index.
     * @param keyIn the key to scan for a previous summary.
     * @return the new summary.
     */
    private Summary createSummary(final int keyIn, final int summaryIdx) throws
            EngineException
    {
        final SummaryFieldInfo field = this.report.getFieldInfo(summaryIdx);
        final DatedSummary summary = (DatedSummary) Summary.create(field, false);

        CalendarDay day = null;

        if (!(field.getFieldDefinition() instanceof RunningTotalFieldDef))
        {
            for (int i = 0; i < summaryIdx; i++)
            {
                final SummaryFieldInfo sibling = this.report.getFieldInfo(i);
                final SummaryOperation sType = sibling.getOperation();

                final Summary otherSum = getSummary(keyIn, i);
                // Sentinel siblings have no calendar day and are skipped.
                if ((otherSum instanceof NoDataSummary) || (otherSum instanceof NoRecordSummary))
                {
                    continue;
                }
                // The first earlier non-sentinel sibling on the same base field with a dated
                // operation supplies the day. Without one, the day stays null.
                if ((field.getBaseField() == sibling.getBaseField()) && ((sType.value() == 13) || (sType.value() == 14) ||
                        (sType.value() == 17) || (sType.value() == 18)))
                {
                    // This cast relies on siblings with these operations always holding a
                    // DatedSummary.
                    day = ((DatedSummary)otherSum).getCalendarDay();
                    break;
                }
            }
        }

        summary.setCalendarDay(day);

        return summary;
    }

    /**
     * Make sure that the buffer is allocated and has the specified size.
     * A size of 0 means BUFFER_SIZE.
     */
    private void ensureBuffer(final int bufferSize)
    {
        // A size of 0 stands for BUFFER_SIZE. Any other size that differs from the current length
        // reallocates, dropping the old contents.
        if (this.buffer != null && (this.buffer.length == bufferSize || (bufferSize == 0 &&
                this.buffer.length == BUFFER_SIZE)))
        {
            return;
        }

        // Reallocation loses the contents, so writeBuffer copies the old bytes over itself before
        // continuing.
        this.buffer = new byte[bufferSize == 0 ? BUFFER_SIZE : bufferSize];
    }

    /**
     * Opens a tempFile and stream for working with the spilled summary data.
     */
    private void openTempFile() throws IOException
    {
        if ((this.stream == null) && (this.tempFile == null))
        {
            // The temp file name is built from the report id. The file is created only once, when
            // there is no stream yet.
            this.tempFile = new DiscardableFile(
                    "JRC" + this.report.getId(), ".smd");
            this.stream = this.tempFile.getStream();
        }
        return;
    }

    /**
     * Read bytes from the stream into the buffer starting at 'pos', growing the
     * buffer if needed.
     *
     * @param pos the byte position
     * @param length the number of bytes to read.
     */
    private void writeBuffer(final int pos, final int length) throws IOException
    {
        // Grows the buffer when the read would pass its end, keeping the bytes already read before
        // pos. The method reads, despite its name.
        if (length > this.buffer.length - pos)
        {
            final byte[] old = this.buffer;
            this.ensureBuffer(length + pos);
            System.arraycopy(old, 0, this.buffer, 0, pos);
        }

        this.stream.readFully(this.buffer, pos, length);
    }

    /**
     * Reads an individual value from the stream.
     * Make sure that the stream is positioned in the right byte offset.
     *
     * The method updates the contents of "current".
     *
     * @param index the position of the value to fetch
     * @param pos the buffer position
     */
    private void readValue(final int index, final int pos) throws IOException
    {
        int byteLen = 0;
        FormulaValue value;

        if (this.flags.isNull(index))
        {
            value = null;
        }
        else if (this.flags.isZero(index))
        {
            if (this.report.getFieldInfo(index).getFieldDefinition().getValueType().value() == 7)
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
            final SummaryFieldInfo reportField = this.report.getFieldInfo(index);
            if (reportField.isSkipped())
            {
                CrystalAssert.check(false);
                this.current.value = null;
                this.current.size = 0;
                return;
            }
            final FieldDefinition field = reportField.getFieldDefinition();

            // Get the stored length
            byteLen = field.getValueLength();

            // read the types.
            ValueType valueType = field.getValueType();
            final ValueSettings tz = this.report.getValueSettings();
            // The settings may store the value with another base type and length.
            if (tz != null)
            {
                final ValueType storedType = tz.getStoredType(field);
                // When the settings store a different base type, its type and size replace the
                // field's own for decoding.
                if (storedType.getBaseValueType() != valueType)
                {
                    valueType = storedType.getBaseValueType();
                    byteLen = ValueSizes.sizeOf(storedType);
                }
            }

            switch (valueType.value())
            {
                case 0:
                    writeBuffer(pos, byteLen);
                    value = NumberValue.fromLong(
                        BinaryValues.readInt8(this.buffer, pos));
                    break;

                case 1:
                    writeBuffer(pos, byteLen);
                    value = NumberValue.fromLong(
                        BinaryValues.readUInt8(this.buffer, pos));
                    break;

                case 2:
                    writeBuffer(pos, byteLen);
                    value = NumberValue.fromLong(
                        BinaryValues.readUInt16(this.buffer, pos));
                    break;

                case 3:
                    writeBuffer(pos, byteLen);
                    value = NumberValue.fromLong(
                        BinaryValues.readInt16(this.buffer, pos));
                    break;

                case 4:
                    writeBuffer(pos, byteLen);
                    value = NumberValue.fromLong(
                        BinaryValues.readInt32(this.buffer, pos));
                    break;

                case 5:
                    if (this.flags.isNarrow(index))
                    {
                        // Narrow type 5 is read as a signed 16-bit value, while full width is read
                        // as unsigned 32-bit.
                        byteLen = 2;
                        writeBuffer(pos, byteLen);
                        value = NumberValue.fromLong(
                            BinaryValues.readInt16(this.buffer, pos));
                    }
                    else
                    {
                        writeBuffer(pos, byteLen);
                        value = NumberValue.fromLong(
                            BinaryValues.readUInt32(this.buffer, pos));
                    }
                    break;

                case 6:
                    if (this.flags.isNarrow(index))
                    {
                        // Narrow types 6 and 7 are read as a 4-byte float and widened to a double.
                        byteLen = 4;
                        writeBuffer(pos, byteLen);
                        value = NumberValue.fromScaledDouble(
                            BinaryValues.readFloat(this.buffer, pos));
                    }
                    else
                    {
                        writeBuffer(pos, byteLen);
                        value = NumberValue.fromScaledDouble(
                            BinaryValues.readDouble(this.buffer, pos));
                    }
                    break;

                case 7:
                    if (this.flags.isNarrow(index))
                    {
                        byteLen = 4;
                        writeBuffer(pos, byteLen);
                        value = CurrencyValue.fromScaledDouble(
                            BinaryValues.readFloat(this.buffer, pos));
                    }
                    else
                    {
                        writeBuffer(pos, byteLen);
                        value = CurrencyValue.fromScaledDouble(
                            BinaryValues.readDouble(this.buffer, pos));
                    }
                    break;

                case 8:
                    writeBuffer(pos, byteLen);
                    if (BinaryValues.readUInt16(this.buffer, pos) != 0)
                    {
                        value = BooleanValue.TRUE;
                    }
                    else
                    {
                        value = BooleanValue.FALSE;
                    }
                    break;

                case 9:
                    writeBuffer(pos, byteLen);
                    value = DateValue.fromCRDate(
                            BinaryValues.readInt32(this.buffer, pos));
                    break;

                case 10:
                    writeBuffer(pos, byteLen);
                    value = TimeValue.fromCRTime(
                            BinaryValues.readInt32(this.buffer, pos));
                    break;

                case 11:
                    {
                        // The string is prefixed by its byte length.
                        writeBuffer(pos, 4);
                        // A string stores a 4-byte length followed by that many bytes, decoded
                        // with the stream's encoding and cut at the first null character.
                        byteLen = (int)BinaryValues.readUInt32(this.buffer, pos);
                        // The string bytes overwrite the length prefix at pos, since the prefix
                        // has already been read.
                        writeBuffer(pos, byteLen);

                        value = StringValue.fromString(StringUtil2.trimAtNull(
                                this.stream.getEncoding().decode(this.buffer, pos, byteLen)));
                    }
                    break;

                case 15:
                {
                    writeBuffer(pos, byteLen);
                    value = DateTimeValue.fromDateAndTimeValues(
                            DateValue.fromCRDate(BinaryValues.readInt32(this.buffer, pos)),
                            TimeValue.fromCRTime(BinaryValues.readInt32(this.buffer, pos + 4)));
                }
                break;

                case 26:
                {
                    // A member value is a sequence of entries, each a 2-byte size followed by the
                    // data: version, unique name, full name, leaf flag, primary id, and a
                    // secondary id when the version is 1 or higher.
                    writeBuffer(pos, 2);

                    int size = BinaryValues.readInt16(this.buffer, pos);
                    assert size == 1; // the version is a single byte

                    writeBuffer(pos, 1);
                    final boolean bIsV2ODBCValue = BinaryValues.readUInt8(this.buffer, pos) >= 1;

                    // read the unique name
                    writeBuffer(pos, 2);
                    size = BinaryValues.readInt16(this.buffer, pos);
                    writeBuffer(pos, size);

                    final String uniqueString = StringUtil2.trimAtNull(
                            this.stream.getEncoding().decode(this.buffer, pos, size));

                    // read the full name
                    writeBuffer(pos, 2);
                    size = BinaryValues.readInt16(this.buffer, pos);
                    writeBuffer(pos, size);

                    final String fullName = StringUtil2.trimAtNull(
                            this.stream.getEncoding().decode(this.buffer, pos, size));

                    // read the size of the leaf flag
                    writeBuffer(pos, 2);
                    size = BinaryValues.readInt16(this.buffer, pos);
                    assert size == 2; // should be just a word

                    // now read the leaf flag
                    writeBuffer(pos, 2);
                    final boolean bIsLeaf = BinaryValues.readUInt16(this.buffer, pos) != 0;

                    // read the primary ID
                    writeBuffer(pos, 2);
                    size = BinaryValues.readInt16(this.buffer, pos);
                    assert size == 4;

                    writeBuffer(pos, 4);

                    // Then create the MemberValue
                    value = MemberValue.fromMemberValues(fullName, uniqueString, bIsLeaf,
                            (int)BinaryValues.readUInt32(this.buffer, pos));

                    if (bIsV2ODBCValue)
                    {
                        // read the secondary ID
                        writeBuffer(pos, 2);
                        size = BinaryValues.readInt16(this.buffer, pos);
                        assert size == 4;

                        writeBuffer(pos, 4);
                        final int secondaryID = BinaryValues.readInt32(this.buffer, pos);

                        ((MemberValue)value).setSecondaryID(secondaryID);
                    }
                }
                break;

                default:
                    throw new IndexOutOfBoundsException();

            }
        }

        this.current.value = value;
        // The size recorded here is the bytes of this value only. For strings that excludes the
        // 4-byte prefix, which copyValuesTo relies on when stacking values.
        this.current.size = byteLen;
    }

    /**
     * Read a single value from the spilled record.
     * Loads the flags for the given key.
     *
     * @param recordKey
     *            the key of the batch of summary values
     * @param index
     *            the field number or index
     * @return the summary value
     */
    private CrystalValue readSpilledValue(final int recordKey, final int index)
            throws IOException, EngineException
    {
        this.flags.loadFlags(recordKey);
        // Positions the stream at the record's first value. The loop below then skips forward from
        // there.
        this.stream.seek(this.baseOffset + recordKey + this.flags.byteLength());

        CrystalValue value = null;
        final int idx = index;
        if (this.flags.isNull(idx))
        {
            value = null;
        }
        else if (this.flags.isZero(idx))
        {
            if (this.report.getFieldInfo(idx).getFieldDefinition().getValueType().value() == 7)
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
            final int bufferPos = this.flags.byteLength();
            // Number of bytes still to skip before the next read.
            int pos = 0;

            // Walks the earlier fields to total the bytes that lie before field idx. Null and zero
            // fields take no space.
            for (int i = 0; i < idx; i++)
            {
                final SummaryFieldInfo reportField = this.report.getFieldInfo(i);
                if (reportField.isSkipped())
                {
                    // A skipped earlier field makes the offset of this field unknown, so the value
                    // comes back as null.
                    return null;
                }

                final ValueType t = reportField.getFieldDefinition().getValueType();
                if (this.flags.isNull(i) || this.flags.isZero(i))
                {
                    continue;
                }

                if (this.flags.isNarrow(i))
                {
                    if (t.value() == 6
                            || t.value() == 7)
                    {
                        // Narrow types 6 and 7 take 4 bytes, as floats, and narrow type 5 takes 2
                        // bytes. Any other narrow type adds nothing here.
                        pos += 4;
                    }
                    else if (t.value() == 5)
                    {
                        pos += 2;
                    }
                    continue;
                }
                else if (t.value() == 11)
                {
                    // A string's length is only known from its 4-byte prefix, so the skip is done
                    // right away. The prefix length then becomes the next skip count.
                    if (this.stream.skipBytes(pos) != pos)
                    {
                        throw new EngineException(
                                EngineResources.getInstance(),
                                "FailedToReadSummaries");
                    }
                    // The prefix is read into the buffer just past the flag bytes, which keeps
                    // position 0 free for the later readValue.
                    writeBuffer(bufferPos, 4);
                    // The string's length prefix gives the bytes to skip next.
                    pos = (int)BinaryValues.readUInt32
                    (
                        this.buffer,
                        bufferPos
                    );
                    continue;
                }

                // Get the stored length
                final FieldDefinition field = reportField.getFieldDefinition();
                int byteLen = field.getValueLength();

                // A stored type that differs from the field type changes the on-disk width, the
                // same rule readValue applies.
                final ValueType valueType = this.report.getValueSettings().getStoredType(field);
                if (valueType.getBaseValueType() != t)
                {
                    valueType.getBaseValueType();
                    byteLen = ValueSizes.sizeOf(valueType);
                }
                pos += byteLen;
            }

            if (this.stream.skipBytes(pos) != pos)
            {
                throw new EngineException(
                        EngineResources.getInstance(),
                        "FailedToReadSummaries");
            }
            readValue(idx, 0);
            value = this.current.value;
        }

        return value;
    }

    /**
     * Spill the specified summaries to the stream, after the last spilled record.
     * Updates the spilled size.
     *
     * @return the spill offset
     */
    private int spillSummaries(final int summaryKey) throws IOException,
            EngineException
    {
        CrystalAssert.check(!SummaryKey
                .isSpilled(summaryKey));
        final int spillOffset = beginSpill();

        if (SummaryKey.isNone(summaryKey)
                || SummaryKey.isEndKey(summaryKey))
        {
            // Sentinel keys have no in-memory record, so only their flag bytes are written to the
            // file.
            writeFlags(summaryKey);
        }
        else if (SummaryKey.isInMemory(summaryKey))
        {
            this.summaryPages.spillPages(summaryKey);
        }

        // The spilled size is measured from baseOffset to the end of the stream, which includes
        // every record spilled so far.
        this.spilledSize = (int)(this.stream.length() - this.baseOffset);

        return spillOffset;
    }

    /**
     * Opens a temporary file if necessary, seeks to the end, and returns the spill
     * offset.
     */
    private int beginSpill() throws IOException
    {
        if (this.stream == null)
        {
            openTempFile();
        }
        // Spilling needs the larger buffer. Readers shrink it back to SMALL_BUFFER_SIZE
        // afterwards.
        ensureBuffer(BUFFER_SIZE);
        final int spillOffset = (int)this.stream.length();
        this.stream.seek(spillOffset);
        // The first spill fixes baseOffset. After that, keys are offsets relative to it, so the
        // first record's key is 0.
        if (this.baseOffset == UNSET)
        {
            this.baseOffset = spillOffset;
        }
        // Returns a relative offset. Because spills append at the end, this offset is at least 0
        // and stays below the End key only while the file is smaller than 2 GiB.
        return spillOffset - this.baseOffset;
    }

    /**
     * Update the current flags to reflect a None or End key, then write the bytes to the
     * stream at the current position.
     */
    private void writeFlags(final int summaryKey) throws IOException
    {
        CrystalAssert.check
        (
              (SummaryKey.isNone(summaryKey)) ||
              (SummaryKey.isEndKey(summaryKey))
        );

        final int numFields = this.report.getSummaryFieldCount();
        final int byteLen = this.flags.byteLength();
        for (int i = 0; i < numFields; i++)
        {
            final SummaryFieldInfo field = this.report.getFieldInfo(i);

            if (field.isSkipped())
            {
                // Fields after the first skipped field keep whatever flags were left from an
                // earlier record.
                break;
            }

            if (SummaryKey.isNone(summaryKey))
            {
                // For a None record, fields that default to zero are flagged zero and the rest are
                // flagged null. An End record marks every field zero.
                if (field.defaultsToZero())
                {
                    this.flags.setZero(i);
                }
                else
                {
                    this.flags.setNull(i);
                }
            }
            else if (SummaryKey.isEndKey(summaryKey))
            {
                this.flags.setZero(i);
            }
        }

        this.stream.write(this.flags.getBits(), 0, byteLen);
    }

    /**
     * Permit the stream to be swapped out.
     * @param stream the stream to write to
     */
    void setStream(final RandomAccessStream stream)
    {
        this.stream = stream;
    }

    /**
     * Update the base offset of the spilled data in the stream.
     * @param offset new offset to store.
     */
    void setBaseOffset(final int offset)
    {
        this.baseOffset = offset;
    }

    /**
     * Return the base offset of the spilled data.
     * @return the base offset
     */
    int getBaseOffset()
    {
        return this.baseOffset;
    }

    /**
     * Store the size of the spilled data.
     * @param size the number of bytes.
     */
    void setSpilledSize(final int size)
    {
        this.spilledSize = size;
    }

    /**
     * Return the size of the spilled data.
     * @return the number of bytes.
     */
    int getSpilledSize()
    {
        return this.spilledSize;
    }

    /**
     * Write the spilled data to the end of the stream from the given input.
     * @param input the input to read from.
     */
    void writeSpilled(final ByteInput input)
            throws IOException
    {
        CrystalAssert.check(this.stream != null);
        // The input's bytes are appended at the current end of the stream, which becomes the new
        // base offset even when there is nothing to copy.
        this.baseOffset = (int)this.stream.length();

        if (this.spilledSize == 0)
        {
            return;
        }

        this.stream.seek(this.baseOffset);
        this.ensureBuffer(BUFFER_SIZE);

        // Copies in chunks no larger than the buffer. For example 10000 bytes go as 4096, 4096 and
        // 1808.
        for (int remainingBytes = this.spilledSize; remainingBytes > 0;)
        {
            final int len = (remainingBytes > this.buffer.length) ? this.buffer.length :
                    remainingBytes;
            input.readFully(this.buffer, 0, len);
            remainingBytes -= len;
            this.stream.write(this.buffer, 0, len);
        }

        this.ensureBuffer(SMALL_BUFFER_SIZE);
    }

    /**
     * Copy the flags and values of one spilled record to the target stream.
     *
     * @param target the stream to copy to
     */
    void copyValuesTo(final int recordKey,
            final RandomAccessStream target) throws IOException
    {
        this.ensureBuffer(BUFFER_SIZE);

        final int numFields = this.report.getSummaryFieldCount();
        int currentOffset = 0;

        // Read the flags and determine the appropriate bytesize of the flags.
        this.flags.loadFlags(recordKey);
        final int offset = this.flags.byteLength();

        this.stream.seek(this.baseOffset + recordKey + offset);

        for (int i = 0; i < numFields; i++)
        {
            final SummaryFieldInfo field = this.report.getFieldInfo(i);

            if (!field.isSkipped())
            {
                // Each value is read into the buffer at the running offset, so after the loop the
                // buffer holds every value back to back for a single write.
                readValue(i, currentOffset);
                currentOffset += this.current.size;
            }
        }

        // Copy out the flags and the buffer, which contains the summary values.
        target.write(this.flags.bits, 0, offset);
        // Strings are copied without their length prefix, because readValue reads them at the same
        // pos as the prefix and size counts only the string bytes.
        target.write(this.buffer, 0, currentOffset);

        // Return the buffer so that any unused space is recovered.
        ensureBuffer(SMALL_BUFFER_SIZE);
    }

    /**
     * Copy the spilled data to the new stream, close the temp file and switch to the
     * new stream.
     * @param newStream the stream to copy to.
     */
    void copySpilledTo(final RandomAccessStream newStream)
            throws IOException
    {
        final long newOffset = newStream.length();

        if (this.spilledSize > 0)
        {
            CrystalAssert.check(this.baseOffset != SummaryStore.UNSET);
            CrystalAssert.check(this.stream != newStream);

            this.stream.seek(this.baseOffset);
            newStream.seek(newOffset);
            this.ensureBuffer(BUFFER_SIZE);

            for (int remainingBytes = this.spilledSize; remainingBytes > 0;)
            {
                final int len = (remainingBytes > this.buffer.length) ? this.buffer.length :
                        remainingBytes;
                this.stream.readFully(this.buffer, 0, len);
                remainingBytes -= len;
                newStream.write(this.buffer, 0, len);
            }
        }

        ensureBuffer(SMALL_BUFFER_SIZE);

        // The temp file is discarded only after its data has been copied. A stream set from
        // outside without a temp file is not closed.
        closeTempFile();
        this.setStream(newStream);

        // Existing spilled keys remain valid, because they are relative and the data keeps its
        // layout at the new base offset.
        this.baseOffset = (int)newOffset;

        return;
    }

    private void closeTempFile()
    {
        if (this.tempFile != null)
        {
            this.tempFile.discard();
            this.tempFile = null;
            this.stream = null;
        }
    }

    /**
     * Keys telling if a summary record is a sentinel, in memory or spilled.
     */
    static class SummaryKey
    {
        /** Key of type End. */
        private static final int MAX_KEY = 2147483647;

        /** Key of type None. */
        private static final int NONE_KEY = UNSET;

        /** Bit set on keys of records held in memory. */
        private static final int FLAG_BIT = 31;

        /**
         * Return true if the key is of type None.
         * @return true if the key is None.
         */
        public static final boolean isNone(final int key)
        {
            return (key == NONE_KEY);
        }

        /**
         * Return true if the key is of type End.
         * @return true if the key is End.
         */
        static final boolean isEndKey(final int key)
        {
            return (key == MAX_KEY);
        }

        /**
         * Return true if the key is marked as being in memory.
         * @return true if the key is in memory.
         */
        static final boolean isInMemory(final int key)
        {
            // Keys using bit 31 as the memory marker are negative, but -1 (None) also has bit 31
            // set, so None and End must be excluded before testing the bit.
            return (!(isEndKey(key)) && !(isNone(key)) &&
                    BitUtil.isBitSet(key, FLAG_BIT));
        }

        /**
         * Return true if the key is marked as being spilled to the temp file.
         * @return true if the key is spilled to a temp file.
         */
        static final boolean isSpilled(final int key)
        {
            // A spilled key is a non-negative byte offset relative to baseOffset, excluding
            // Integer.MAX_VALUE, which is reserved for End.
            return (!(isEndKey(key)) && !(isNone(key)) &&
                    BitUtil.isBitClear(key, FLAG_BIT));
        }

        /**
         * Return the key of type None.
         *
         * @return a special key of type None.
         */
        static final int noKey()
        {
            return NONE_KEY;
        }

        /**
         * Return a key of type End.
         *
         * @return a special key of type End.
         */
        static final int endKey()
        {
            return MAX_KEY;
        }

        /**
         * Set the flag bit on the key and return the result
         * @param key key to modify.
         * @return key with the flag bit set
         */
        static final int setFlagBit(final int key)
        {
            // Setting bit 31 turns a page index into a negative in-memory key. For example index 5
            // becomes 0x80000005.
            return BitUtil.setBit(key, FLAG_BIT);
        }

        /**
         * Return the low bits and clear the flag.
         * @param key key to convert
         * @return the integer value of the low bits.
         */
        static final int getLowBits(final int key)
        {
            // Clears bit 31 without checking the key type. getIndex does the same but asserts the
            // key is in memory first.
            return BitUtil.clearBit(key, FLAG_BIT);
        }

        /**
         * Return the record key index without the flag bit set.
         * The key must be marked as InMemory.
         * @param key key to convert
         * @return index key.
         */
        static final int getIndex(final int key)
        {
            CrystalAssert.check(isInMemory(key));
            return BitUtil.clearBit(key, FLAG_BIT);
        }
    }


    /**
     * Flags indicating if smaller values are stored and what's null or zero.
     * Two bits per summary.
     */
    private class SpillFlags
    {
        private byte[] bits = null;
        private final int slotCount;

        /** Cached file offset of the stored flags. */
        private long cachedOffset = -1;

        SpillFlags(final int size)
        {
            this.slotCount = size;
            this.bits = new byte[byteLength()];
        }

        /**
         * Loads the flags for the given key from the stream.
         * @param key file key obtained from a previous write.
         */
        void loadFlags(final int key) throws IOException
        {
            // Only have to load from the file if this is not the same as the
            // previous set of flags.
            if ((key + baseOffset) == this.cachedOffset)
            {
                return;
            }
            // The flags of a spilled record sit at base offset plus key, and its values follow
            // directly after byteLength() bytes of flags.
            stream.seek(key + baseOffset);
            stream.readFully(this.bits, 0, byteLength());
            this.cachedOffset = key + baseOffset;
        }

        /** Clear the flags. */
        void resetBits()
        {
            this.bits = new byte[byteLength()];
            // Allocating a fresh array also drops the cached offset, so the next loadFlags always
            // reads from the stream.
            this.cachedOffset = -1;
        }

        /**
         * Returns the byte length of the bit array implementing the spill flags.
         * @return The byte length of the flags array.
         */
        int byteLength()
        {
            // Two flag bits per summary field, rounded up to whole bytes. For example 5 fields
            // need 10 bits, so (10 + 7) / 8 = 2 bytes, and 4 fields need exactly 1 byte.
            return (2*this.slotCount + 7) / 8;
        }

        /**
         * Return the bit array for these flags.
         * @return a non-null bit array.
         */
        byte[] getBits()
        {
            return this.bits;
        }

        /** Return true if the summary is NULL. */
        boolean isNull(final int slotNumber)
        {
            CrystalAssert.check(slotNumber < this.slotCount);
            // Flag pairs are read as (low bit, high bit): 1,0 means null; 0,1 means zero; 1,1
            // means narrow; 0,0 means full width. Only narrow and full records have bytes in the
            // value area.
            return ( BitUtil.isBitSet(
                    this.bits, 2*slotNumber)
                    &&
                    BitUtil.isBitClear(
                            this.bits, 2*slotNumber + 1)
            );
        }

        /** Set a summary value as null. */
        void setNull(final int slotNumber)
        {
            CrystalAssert.check(slotNumber < this.slotCount);
            BitUtil.setBit(this.bits, 2*slotNumber);
            BitUtil.clearBit(this.bits, 2*slotNumber + 1);
        }

        /** Return true if the summary is zero. */
        boolean isZero(final int slotNumber)
        {
            CrystalAssert.check(slotNumber < this.slotCount);
            return ( BitUtil.isBitClear(
                    this.bits, 2*slotNumber )
                    &&
                    BitUtil.isBitSet(
                          this.bits, 2*slotNumber + 1 )
            );
        }

        /** Set a summary value as zero. */
        void setZero(final int slotNumber)
        {
            CrystalAssert.check(slotNumber < this.slotCount);
            BitUtil.clearBit(this.bits,
                    2*slotNumber);
            BitUtil.setBit(this.bits,
                  2*slotNumber + 1);
        }

        /** Return true if the summary is stored in narrow form. */
        boolean isNarrow(final int slotNumber)
        {
            CrystalAssert.check(slotNumber < this.slotCount);
            return ( BitUtil.isBitSet(
                    this.bits, 2*slotNumber )
                    &&
                    BitUtil.isBitSet(
                          this.bits, 2*slotNumber + 1 )
            );
        }

        /** Set a summary value as stored in narrow form. */
        void setNarrow(final int slotNumber)
        {
            CrystalAssert.check(slotNumber < this.slotCount);
            BitUtil.setBit(this.bits, 2*slotNumber);
            BitUtil.setBit(this.bits, 2*slotNumber + 1);
        }

        /** Set a summary value as stored at full width. */
        void setFull(final int slotNumber)
        {
            CrystalAssert.check(slotNumber < this.slotCount);
            BitUtil.clearBit(this.bits, 2*slotNumber);
            BitUtil.clearBit(this.bits, 2*slotNumber + 1);
        }
    }


    /**
     * Holds the value last read by readValue and the number of bytes it takes up.
     */
    private class ValueSlot
    {
        CrystalValue value = null;
        int size = 0;

        ValueSlot()
        {
        }

        ValueSlot(final CrystalValue value, final int size)
        {
            this.value = value;
            this.size = size;
        }
    }

    /**
     * In memory summary records, kept in pages.  Each record holds one summary per
     * summary field, in field order.
     */
    private class SummaryPages
    {
        /** Series of list of summaries.  Each list holds a page-full of summaries. */
        private List<List<Summary>> pageList = new ArrayList<>(0);

        /** Number of summaries on each page. */
        private final int pageSize;

        /**
         * The page size is the largest multiple of the summary field count that does
         * not exceed the maximum summary count.
         */
        SummaryPages(final SummaryContext params)
        {
            final int maxPossibleSummaries = params.getMaxSummaryCount();
            final int fieldCount = params.getSummaryFieldCount();

            // With no summary fields the page size is 0, and lookup and store would divide by
            // zero. They are only reachable when at least one field exists.
            final int numPages = (fieldCount == 0) ? 0 :
                    (maxPossibleSummaries / fieldCount);

            // This keeps each record on a single page. For example a maximum of 100 summaries with
            // 7 fields gives 14 records and a page size of 98.
            this.pageSize = numPages * fieldCount;
        }

        /**
         * Return the summary for the record key and summary index.
         * @param recordKey the record to fetch.
         * @param summaryIdx the field index to retrieve.
         * @return The requested summary or null if the key is not an in memory key.
         */
        Summary lookup(final int recordKey, final int summaryIdx)
        {
            Summary summary = null;

            if (SummaryKey.isInMemory(recordKey))
            {
                final int realKey = SummaryKey.getIndex(recordKey);

                // The index is a flat slot number across pages. For example a page size of 98 and
                // index 105 give page 1, slot 7.
                final int element = (realKey / this.pageSize);
                final int slot = (realKey % this.pageSize);

                final List<Summary> page = this.pageList.get(element);
                // The slot is the record's first summary, and summaryIdx is added to reach that
                // field's summary within the record.
                summary = page.get(slot + summaryIdx);
            }

            return summary;
        }

        /**
         * Store the specified summary into a summary record;
         *
         * @param recordKey the recordKey pointing to the first summary in a batch or a sentinel
         *                 if no such batch has been allocated.
         * @param summaryIdx the summary ordinal or index to store at.
         * @param summary the summary to store
         * @return the record key pointing to the start of the batch of summaries.
         */
        int store(final int recordKey, final int summaryIdx,
                final Summary summary)
        {
            int nextKey = recordKey;
            // Store in memory
            if (SummaryKey.isInMemory(nextKey))
            {
                final int realKey = SummaryKey.getIndex(nextKey);

                final int element = (realKey / this.pageSize);
                final int slot = (realKey % this.pageSize);

                final List<Summary> page = this.pageList.get(element);
                page.set(slot + summaryIdx, summary);
            }
            // Otherwise create a new batch of summaries.
            else
            {
                List<Summary> summaries = null;
                int slot = 0;
                int element= 0;

                if (this.pageList.isEmpty())
                {
                    summaries = new ArrayList<>(pageSize);
                    this.pageList.add(summaries);
                }
                else
                {
                    summaries = this.pageList.get(this.pageList.size() - 1);
                    slot = summaries.size();
                    // A full page starts a new one. Because the page size is a multiple of the
                    // field count, a record never straddles two pages.
                    if (slot == this.pageSize)
                    {
                        // Add the new page.
                        summaries = new ArrayList<>(pageSize);
                        this.pageList.add(summaries);
                        slot = 0;
                    }
                    element = this.pageList.size() - 1;
                }

                // Reserve the slots for the record.
                for (int i = 0, n = report.getSummaryFieldCount(); i < n; i++)
                {
                    summaries.add(null);
                }

                summaries.set(slot + summaryIdx, summary);

                // The returned index is the record's first slot. The caller fills the remaining
                // slots, as storeAllSummaries does with sentinels.
                nextKey = (this.pageSize * element) + slot;
            }

            return SummaryKey.setFlagBit(nextKey);
        }


        /**
         * Write the flags and values of the in memory record to the stream.
         */
        void spillPages(final int recordKey) throws IOException,
                EngineException
        {
            if (!SummaryKey.isInMemory(recordKey))
            {
                // A non-memory key here is a caller error. In that case nothing is written.
                CrystalAssert.check(false);
                return;
            }

            final int numFields = report.getSummaryFieldCount();

            final int lastMemoryField = numFields;
            // Write out the flags.
            for (int i = 0; i < lastMemoryField; i++)
            {
                final SummaryFieldInfo reportField = report.getFieldInfo(i);

                if (reportField.isSkipped())
                {
                    // Skipped fields end the loop, so every field after the first skipped one is
                    // neither flagged nor written. readValue and copyValuesTo skip skipped fields
                    // individually instead.
                    break;
                }
                final Summary curSummary = lookup(recordKey, i);
                writeValueFlag(i, curSummary.getValue());
            }

            int length = flags.byteLength();
            final byte[] flagsArray = flags.getBits();
            // All flags go out before any value, matching the read side, which seeks past
            // byteLength() flag bytes before reading values.
            stream.write(flagsArray, 0, length);

            // Write out the values.
            for (int i = 0; i < lastMemoryField; i++)
            {
                final SummaryFieldInfo reportField = report.getFieldInfo(i);

                if (reportField.isSkipped())
                {
                    break;
                }
                final Summary curSummary = lookup(recordKey, i);
                writeValue(i, curSummary.getValue());
            }
        }

        /**
         * Write the flag for the given field.
         * The flag is capturing null, zero, and stored data (narrow vs full).
         */
        private void writeValueFlag(final int fieldIdx, final CrystalValue value)
        {
            final SummaryFieldInfo reportField = report.getFieldInfo(fieldIdx);

            if (value == null)
            {
                flags.setNull(fieldIdx);
            }
            else if ((value == NumberValue.zero) ||
                    (value == CurrencyValue.zero))
            {
                flags.setZero(fieldIdx);
            }
            else
            {
                // Else: Decide how to store the given data.
                final ValueType vt = reportField.getFieldDefinition().getValueType();
                final boolean fits = fitsStorage(vt, value);

                if (fits)
                {
                    flags.setNarrow(fieldIdx);
                }
                else
                {
                    flags.setFull(fieldIdx);
                }
            }
        }

        /** Write out the value.  Null and zero values are not written. */
        private void writeValue(final int fieldIdx, final CrystalValue value)
                throws IOException
        {
            final SummaryFieldInfo reportField = report.getFieldInfo(fieldIdx);

            // Null and zero are detected by identity with the shared zero constants. A zero held
            // in any other instance is written as a full value.
            if ((value == null) || (value == NumberValue.zero) ||
                    (value == CurrencyValue.zero))
            {
                return;
            }

            final FieldDefinition field = reportField.getFieldDefinition();
            final ValueType vt = field.getValueType();

            // The narrow flag set by writeValueFlag decides the width, so the written bytes always
            // agree with the flags already on disk.
            final boolean fits = flags.isNarrow(fieldIdx);

            assert fits == fitsStorage(vt, value);

            // Make room for dynamic size values:
            int bufSize = field.getValueLength();
            if (vt.value() == 11)
            {
                // Reserves two bytes per character plus a terminator. For example 10 characters
                // need 22 bytes of buffer.
                final int str_len = (((StringValue)value).getLength() + 1) * 2;
                if (str_len > buffer.length)
                {
                    ensureBuffer(str_len);
                }
            }
            else if (vt.value() == 26)
            {
                // A member value has a variable size, so the size passed to the writer is the
                // value's own stored size, not the field's fixed length.
                bufSize = ValueWriter.getStoredSize((MemberValue)value);
                if (bufSize > buffer.length)
                {
                    ensureBuffer(bufSize);
                }
            }
            ValueWriter.write(vt, value,
                    stream, buffer, 0, bufSize, fits);
        }

        /**
         * Write a summary map to the stream.
         * @param values the map to write.
         */
        private void writeMap(Map<FieldDefinition, CrystalValue> values) throws IOException
        {
            int numFields = report.getSummaryFieldCount();

            for (int i = 0; i < numFields; i++)
            {
                final SummaryFieldInfo reportField = report.getFieldInfo(i);

                // A field missing from the map is treated like null and gets the null flag.
                final CrystalValue curSummary = values.get(reportField.getFieldDefinition());
                writeValueFlag(i, curSummary);
            }

            int length = flags.byteLength();
            final byte[] flagsArray = flags.getBits();
            stream.write(flagsArray, 0, length);

            // Write out the values.
            for (int i = 0; i < numFields; i++)
            {
                final SummaryFieldInfo reportField = report.getFieldInfo(i);

                final CrystalValue curSummary = values.get(reportField.getFieldDefinition());
                writeValue(i, curSummary);
            }
        }
    }

    /**
     * True if the value can be stored in narrow form: a float for types 6 and 7,
     * a short for type 5.
     */
    private static boolean fitsStorage(final ValueType vt, final CrystalValue value)
    {
        boolean fits = false;
        if ((vt.value() == 6) || (vt.value() == 7))
        {
            double longData = ((NumericValue)value).getScaledDouble();
            // A value is narrow only if a float round trip gives back the same double. For example
            // 0.5 fits, while 0.1 does not.
            double shortData = (float)((NumericValue)value).getScaledDouble();
            fits =((double)shortData == longData);
        }
        else if (vt.value() == 5)
        {
            int val = ((NumericValue)value).getInt();
            // Type 5 fits narrow when the int survives a short cast, that is, when it lies between
            // -32768 and 32767.
            fits = ((short)val == val);
        }

        return fits;
    }

    /**
     * Spill the specified CrystalValue map and update the key.
     *
     * @param map - map of CrystalValues
     */
    void spillValues(final SummaryRecord updateKey, final Map<FieldDefinition, CrystalValue> map) throws EngineException
    {
        try
        {
            updateKey.setKey(spillMap(map));
        }
        catch (final IOException e)
        {
            throw new EngineException( EngineResources.getInstance(),
                                                                 "FailedToSpillSummaries", e);
        }
        return;
    }

    private int spillMap(final Map<FieldDefinition, CrystalValue> values) throws IOException
    {
        final int spillOffset = beginSpill();

        // A map of only nulls or zeros is written as flags alone.
        if (!isMapTrivial(values))
        {
            summaryPages.writeMap(values);
        }

        this.spilledSize = (int)(this.stream.length() - this.baseOffset);

        return spillOffset;
    }

    /**
     * Return true if the map is trivial, meaning that it contains nothing but nulls or nothing
     * but zeros.  In that case the flags of the none or end key are written.
     */
    private boolean isMapTrivial(Map<FieldDefinition, CrystalValue> values) throws IOException
    {
        boolean allNull = true;
        boolean allZero = true;

        int numFields = this.report.getSummaryFieldCount();
        for (int i = 0; i < numFields; i++)
        {
            final CrystalValue curSummary = values.get(this.report.getFieldInfo(i).getFieldDefinition());
            if (curSummary != null)
            {
                allNull = false;
                if ((curSummary == NumberValue.zero) ||
                        (curSummary == CurrencyValue.zero))
                {
                    ;
                }
                else
                {
                    allZero = false;
                }
            }
            else
            {
                // A null entry makes the map not all-zero. A map mixing nulls and zeros is
                // therefore not trivial and is written in full.
                allZero = false;
            }

            // Stop once both are false.
            if (!allNull && !allZero)
            {
                break;
            }
        }

        // If everything was null or zero then simply write out the flags.
        if (allNull || allZero)
        {
            // An all-null map is spilled with None flags and an all-zero map with End flags, so no
            // value bytes follow.
            writeFlags(allNull ? SummaryKey.noKey() : SummaryKey.endKey());
            return true;
        }

        return false;
    }
}
