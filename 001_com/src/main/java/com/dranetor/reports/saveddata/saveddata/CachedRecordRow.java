package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.performancemonitoring.EngineOptimization;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IField;
import com.dranetor.reports.common.FieldFetchException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;

import java.util.HashMap;
import java.util.Map;

/**
 * A re-useable row of a SavedDataRowset that caches the values fetched for
 * the current row index.  The cache is cleared when the row index changes.
 */
class CachedRecordRow implements IRow
{
    /** The row set that reads the data. */
    private final SavedDataRowset savedRowset;

    /**
     * Keyed by the field's FieldKey and emptied whenever the row index changes.
     */
    private final Map<FieldKey, CrystalValue> valueCache = new HashMap<>();

    /** The index of the row */
    private int rowIndex = -1;

    /**
     * Create a re-useable row for the row set.
     *
     * @param savedDataRowset A row set that knows how to read data from the data set.
     * @param rowIndex        The index of the initial row.
     */
    CachedRecordRow(SavedDataRowset savedDataRowset, int rowIndex)
    {
        CrystalAssert.ASSERT(savedDataRowset != null);

        this.savedRowset = savedDataRowset;

        // The index starts at -1, so constructing with -1 leaves the cache untouched.
        this.setRowIndex(rowIndex);
    }

    /**
     * Get the SavedDataRowset.
     * @return the SavedDataRowset
     */
    SavedDataRowset getSavedRowset()
    {
        return savedRowset;
    }

    /**
     * Get the value of the given field in this row.
     *
     * @param field The field to get the value for.
     * @return The value of the field.
     * @throws FieldFetchException if there is any problem fetching the value.
     */
    public CrystalValue getValue(IField field) throws FieldFetchException
    {
        // check the value cache.
        final FieldKey key = field.getFieldKey();
        CrystalValue val = valueCache.get(key);
        // A null entry counts as a miss, so fields whose value is null are fetched again on every
        // call.
        if (val != null)
        {
            // we already fetched the value, no need to fetch again.
            savedRowset.getWorkerProgress().getOptimizationMonitor().recordHit(EngineOptimization.SDRECORD_FIELD_CACHE);
            return val;
        }

        // we haven't fetched this yet, so fetch it now.
        val = savedRowset.fetchValue(field, rowIndex);

        savedRowset.getWorkerProgress().getOptimizationMonitor().recordMiss(EngineOptimization.SDRECORD_FIELD_CACHE);

        // Cache the fetched value.
        valueCache.put(key, val);

        return val;
    }

    void setRowIndex(int rowIndex)
    {
        // Staying on the same row keeps the cached values. Any change clears them all.
        if (this.rowIndex == rowIndex)
        {
            // same row we already have, no need to do anything.
            return;
        }

        if (!valueCache.isEmpty())
        {
            valueCache.clear();
        }
        this.rowIndex = rowIndex;
    }
}
