/*
 * Bundles a shared row set, a read-only view of field offsets and a progress object for one batch
 * request. The constructor acquires the shared row set and dispose releases it. Each instance
 * therefore holds one reference from construction until dispose, and the row set accessors rely on
 * that reference.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SharedObject;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.util.Collection;
import java.util.Collections;

/**
 * This is a container that holds a shared row set, the field offsets and the progress
 * object of a batch request.
 */
public class OnDemandBatchInfo implements SharedObject.IDisposable
{
    private final SharedObject<? extends IRARowSet> rowSet;
    private final Collection<FieldOffsetItem> fieldOffsets;
    private final WorkerProgress progress;

    public OnDemandBatchInfo(SharedObject<? extends IRARowSet> rowSet,
                             Collection<FieldOffsetItem> fieldOffsets,
                             WorkerProgress progress)
    {
        this.rowSet = rowSet;
        // A view, not a copy: later changes to the caller's collection show through, but callers
        // here cannot modify it.
        this.fieldOffsets = Collections.unmodifiableCollection(fieldOffsets);
        this.progress = progress;
        this.rowSet.acquire();
	}

    public IRARowSet getRowSet()
    {
        return rowSet.get();
    }

    public Collection<FieldOffsetItem> getFieldOffsets()
    {
        return fieldOffsets;
    }

    public int getRowCount() throws CrystalException
    {
        return rowSet.get().getRowCount();
    }

    /**
     * Balances the acquire done in the constructor.
     */
    public void dispose()
    {
        rowSet.release();
    }

    public WorkerProgress getProgress() {
        return progress;
    }
}
