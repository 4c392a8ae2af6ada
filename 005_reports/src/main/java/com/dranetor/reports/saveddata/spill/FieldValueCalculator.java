/*
 * Supplies cell values for a report by looking up each field in one of three spilled stores: a
 * detail store, a parameter store for named fields, and a summary store for summarized or
 * accumulated fields. Each store is opened lazily the first time a field needs it in the current
 * generation. Results are cached per field until reset switches to a new generation, clears the
 * cache and marks every store to be reopened.
 */
package com.dranetor.reports.saveddata.spill;

import com.dranetor.reports.common.collections.LookupMap;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.ComputedField;
import com.dranetor.reports.reportdefinition.DatabaseField;
import com.dranetor.reports.reportdefinition.FieldValueSource;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.NamedField;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.model.FieldRecord;
import com.dranetor.reports.saveddata.model.SavedRecordReader;

import java.util.Map;

class FieldValueCalculator extends FieldValueSource
{
    private final SavedRecordReader reader;
    private SpilledStoreBase detailCalc;
    private SpilledStoreBase parameterCalc;
    private SpilledStoreBase summaryCalc;
    /**
     * Keyed by field. Because get returns null both for a miss and for a stored null, null results
     * are recomputed on each call.
     */
    private final Map resultCache = new LookupMap();
    private final boolean fillDefaults;
    private final boolean fillParamDefaults;
    private int generation = -1;
    private boolean primaryReady = false;
    private boolean parameterReady = false;
    private boolean summaryReady = false;
    private final SpilledStoreProvider detailSource;
    private final SpilledStoreProvider parameterSource;
    private final SummaryStoreProvider summarySource;

    FieldValueCalculator(int generation, SavedRecordReader reader, boolean fillDefaults, boolean fillParamDefaults, SpilledStoreProvider detailSource, SpilledStoreProvider parameterSource, SummaryStoreProvider summarySource)
    {
        this.generation = generation;
        this.reader = reader;
        this.fillDefaults = fillDefaults;
        this.fillParamDefaults = fillParamDefaults;
        this.detailSource = detailSource;
        this.parameterSource = parameterSource;
        this.summarySource = summarySource;
    }

    /**
     * Database and computed fields go to the detail store unless they are summarized or
     * accumulated, in which case they go to the summary store; named fields go to the parameter
     * store; any other type fails. Store errors surface as FormatException. Example: a summarized
     * DatabaseField opens the summary store with getCount, which first opens the detail store, so
     * both stores end up open.
     */
    public Value resolveValue(CellValue field) throws FormatException
    {
        Value value = (Value)this.resultCache.get(field);
        if (value != null)
        {
            return value;
        }
        try
        {
            FieldRecord record;
            if (field instanceof DatabaseField)
            {
                record = this.reader.getDatabaseFieldRecord(field);
                if (!field.isSummarized() && !field.isAccumulated())
                {
                    if (!this.primaryReady)
                    {
                        // The previous store, null on first use, is handed to the provider
                        // together with the current generation.
                        this.detailCalc = this.detailSource.openStore(this.generation, this.detailCalc);
                        this.primaryReady = true;
                    }
                    value = this.detailCalc.getValue(record);
                }
                else
                {
                    if (!this.summaryReady)
                    {
                        this.summaryCalc = this.summarySource.openSummaryStore(this.getCount(), this.summaryCalc);
                        this.summaryReady = true;
                    }
                    value = this.summaryCalc.getValue(record);
                }
                // With fillDefaults set, a missing value becomes the zero value of the field's
                // type and is cached like any other result.
                if (this.fillDefaults && value == null)
                {
                    value = Value.zeroValueOf(field.getValueType());
                }
            }
            else
            {
                if (field instanceof NamedField)
                {
                    if (!this.parameterReady)
                    {
                        this.parameterCalc = this.parameterSource.openStore(this.generation, this.parameterCalc);
                        this.parameterReady = true;
                    }
                    record = this.reader.getNamedFieldRecord(field);
                    value = this.parameterCalc.getValue(record);
                    // Named fields use their own default switch, fillParamDefaults.
                    if (this.fillParamDefaults && value == null)
                    {
                        value = Value.zeroValueOf(field.getValueType());
                    }
                }
                else
                {
                    // Any other field type is rejected, and the exception is wrapped below in the
                    // same way as store errors.
                    if (!(field instanceof ComputedField))
                    {
                        throw new SavedDataException(SavedDataResources.getFactory(), "InvalidFieldDefinitionType");
                    }
                    record = this.reader.getComputedFieldRecord(field);
                    if (!field.isSummarized() && !field.isAccumulated())
                    {
                        if (!this.primaryReady)
                        {
                            this.detailCalc = this.detailSource.openStore(this.generation, this.detailCalc);
                            this.primaryReady = true;
                        }
                        value = this.detailCalc.getValue(record);
                    }
                    else
                    {
                        if (!this.summaryReady)
                        {
                            this.summaryCalc = this.summarySource.openSummaryStore(this.getCount(), this.summaryCalc);
                            this.summaryReady = true;
                        }
                        value = this.summaryCalc.getValue(record);
                    }
                    if (this.fillDefaults && value == null)
                    {
                        value = Value.zeroValueOf(field.getValueType());
                    }
                }
            }
        }
        catch (SavedDataException exception)
        {
            throw new FormatException(exception);
        }
        this.resultCache.put(field, value);
        return value;
    }

    /**
     * Opens the detail store if needed and returns its record count, so calling this alone is
     * enough to prepare the detail store for this generation.
     */
    public int getCount() throws SavedDataException
    {
        if (!this.primaryReady)
        {
            this.detailCalc = this.detailSource.openStore(this.generation, this.detailCalc);
            this.primaryReady = true;
        }
        return this.detailCalc.getRecordCount();
    }

    /**
     * Keeps the store objects so that each is passed back to its provider when reopened; only the
     * ready flags, the cache and the generation change.
     */
    void reset(int generation) throws SavedDataException
    {
        this.resultCache.clear();
        this.primaryReady = false;
        this.parameterReady = false;
        this.summaryReady = false;
        this.generation = generation;
    }
}
