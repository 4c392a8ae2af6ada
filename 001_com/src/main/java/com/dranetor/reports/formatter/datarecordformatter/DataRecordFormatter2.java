package com.dranetor.reports.formatter.datarecordformatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.reportdefinition.IReportDefinition;

import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * {@code DataRecordFormatter2} implements an iterator over the report records while returning values of all the selected data fields. It uses a
 * {@link DataRecordFormatter} to support reliable movement across multiple records.
 */
public class DataRecordFormatter2 implements IDataRecordFormatter2
{
    private final DataRecordFormatter formatter;

    /**
     * Snapshots are taken as records are passed in moveNext, which makes later backward seeks
     * cheaper.
     */
    private final StateCache stateCache;

    public static IDataRecordFormatter2 create(final IReportDefinition reportDefinition, final ViewContext viewContext, final Set<IDataField> selectedFields,
        final int lowestLevel, final boolean skipHiddenObjects) throws CrystalException
    {
        return new DataRecordFormatter2(reportDefinition, viewContext, selectedFields, lowestLevel, skipHiddenObjects);
    }

    private DataRecordFormatter2(IReportDefinition reportDefinition, ViewContext viewContext, Set<IDataField> selectedFields, int lowestLevel,
        boolean skipHiddenObjects) throws CrystalException
    {
        this.formatter =
            (DataRecordFormatter)DataRecordFormatter.create(reportDefinition, viewContext, selectedFields, lowestLevel,
                skipHiddenObjects);
        this.stateCache = new StateCache(this.formatter);
    }

    /**
     * Seeks the record denoted by {@code recordNum}. This method may be significantly more expensive than the {@link IDataRecordFormatter#moveNext()} method.
     * 
     * @param recordNum
     *            0-based number of the destination record
     * @return {@code true} if the seek was successful, {@code false} otherwise (fails if the report does not contain that many records)
     */
    @Override
    public boolean seekRecord(int recordNum) throws GeneralException
    {
        // Normalize number of the requested record
        if(recordNum < 0)
        {
            // Negative targets are treated as record 0.
            recordNum = 0;
        }

        // Without this shortcut, restoring the state for the current record would replay work for
        // nothing.
        if(recordNum == this.getRecordIndex())
        {
            // already at the destination?
            return true;
        }

        // Look up the closest cached state at or before the destination
        final DataRecordFormatter.DataRecordFormatterState savedState = this.stateCache.findState(recordNum);
        if(savedState != null)
        {
            // restore the closest state that is not farther that the destination one
            // (this means we don't have to advance record by record)
            this.formatter.restoreState(savedState);
        }

        // We can do seek only in the forward direction!
        CrystalAssert.ASSERT(getRecordIndex() <= recordNum);
        while(this.getRecordIndex() != recordNum)
        {
            if(!moveNext())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Advances to the next data record if there is one. No record (including the very first one) is selected by default.
     * 
     * @return true if the move was successful, false otherwise
     */
    @Override
    public boolean moveNext() throws GeneralException
    {
        boolean advanced = this.formatter.moveNext();
        if(advanced)
        {
            // Every successful move is offered to the cache, which decides whether to store a
            // snapshot.
            this.stateCache.saveState(this.getRecordIndex());
        }
        return advanced;
    }

    /**
     * @return the 0-based number of the record currently processed by this reader or {@link DataRecordFormatter#NO_RECORD} if the reader is just initialized
     * @throws GeneralException
     */
    @Override
    public int getRecordIndex() throws GeneralException
    {
        return this.formatter.getRecordIndex();
    }

    @Override
    public CrystalValue getFieldValue(final IDataField field) throws GeneralException
    {
        return this.formatter.getFieldValue(field);
    }

    /**
     * <p>
     * Cache of {@link DataRecordFormatter.DataRecordFormatterState}s of the passed DataRecordFormatter.
     * </p>
     * 
     * <p>
     * Instead of iterating over each record to reach a certain record, the iterator state can be restored from an earlier cached state. This class
     * caches states for certain records and allows to quickly find the state for the requested record or for the nearest cached record before it.
     * </p>
     * 
     * <p>
     * When a certain number of states is reached, some of them are removed. See {@link #pruneStates()}.
     * </p>
     */
    static class StateCache
    {
        /**
         * States are only taken from this one formatter, and it is the one seekRecord later
         * restores them into.
         */
        private final DataRecordFormatter formatter;

        /**
         * Sorted mapping of states of the data formatter for certain (possibly sparse) records
         */
        private final SortedMap<Integer, DataRecordFormatter.DataRecordFormatterState> states =
            new TreeMap<Integer, DataRecordFormatter.DataRecordFormatterState>();

        /**
         * Cached state of the first record that is filled on saveState(0)
         */
        private DataRecordFormatter.DataRecordFormatterState rootState = null;

        /**
         * Number of records to pass before another state is saved.
         */
        private static final int SNAPSHOT_INTERVAL = 50;

        StateCache(final DataRecordFormatter formatter)
        {
            this.formatter = formatter;
        }

        /**
         * Saves current state of the formatter for the requested {@code recordNumber}.
         * 
         * @param recordNum
         * @throws GeneralException
         */
        boolean saveState(final int recordNum) throws GeneralException
        {
            if(recordNum == 0)
            {
                // Root (zeroth) state is stored apart from other states and only once
                if(this.rootState != null)
                {
                    return false;
                }
                this.rootState = new DataRecordFormatter.DataRecordFormatterState(this.formatter);
                return true;
            }
            else
            {
                // Pruning runs before the counter is updated, so the map can grow by at most one
                // state past the limit before it is trimmed.
                pruneStates();

                ++this.recordsSinceSnapshot;
                // A state is stored about every 50 records moved forward. Records passed again
                // after a seek still count toward the interval.
                if(this.recordsSinceSnapshot >= SNAPSHOT_INTERVAL)
                {
                    final Integer recNum = Integer.valueOf(recordNum);
                    // If a state already exists for this record, the counter is not reset, so the
                    // next new record tries again.
                    if(!this.states.containsKey(recNum))
                    {
                        final DataRecordFormatter.DataRecordFormatterState state =
                            new DataRecordFormatter.DataRecordFormatterState(this.formatter);
                        this.states.put(recNum, state);

                        this.recordsSinceSnapshot = 0;
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Gets previously saved state of the formatter for the requested {@code recordNumber} if available. If there is no state for that record, the
         * state of the nearest cached record before it is returned, or the root state if there is none.
         * 
         * @param recordNum
         *            desired record number
         * @return state stored for the desired record or the state stored for "nearest" cached record with lower number
         */
        DataRecordFormatter.DataRecordFormatterState findState(final int recordNum)
        {
            // Targets at or below 0 map to the root state, which can be null before record 0 is
            // reached.
            if(recordNum <= 0)
            {
                return this.rootState;
            }

            final Integer recNum = Integer.valueOf(recordNum);
            DataRecordFormatter.DataRecordFormatterState state = this.states.get(recNum);
            if(state != null)
            {
                return state;
            }

            // headMap excludes recNum itself, and the exact match was already checked above.
            final SortedMap<Integer, DataRecordFormatter.DataRecordFormatterState> head = this.states.headMap(recNum);
            if(head.isEmpty())
            {
                // there is no "nearest" record so we use the root state
                return this.rootState;
            }

            final Integer nearest = head.lastKey();
            CrystalAssert.ASSERT(nearest != null);
            return head.get(nearest);
        }

        /**
         * Number of records passed since the last snapshot.
         */
        private int recordsSinceSnapshot = 0;

        /**
         * Number of states that remain after pruning.
         */
        private static final int PRUNE_WINDOW = 1024;

        /**
         * Pruning starts once more than {@link #PRUNE_WINDOW} + MIN_STATES - 1 states are stored.
         */
        private static final int MIN_STATES = 128;

        /**
         * Once at least {@link #PRUNE_WINDOW} + {@link #MIN_STATES} states are stored, removes states that are closer than the computed resolution
         * to the last kept state, until only {@link #PRUNE_WINDOW} states remain.
         */
        void pruneStates()
        {
            final int size = this.states.size();
            // Pruning starts at 1152 states (1024 + 128) and cuts back to about 1024, so it does
            // not run on every save.
            if(size < PRUNE_WINDOW + MIN_STATES)
            {
                // too small
                return;
            }
            // States above 0 are saved only after record 0 is passed in order, so the root state
            // must exist by now.
            CrystalAssert.ASSERT(this.rootState != null);

            // number of states that still have to be removed
            int boundary = size - PRUNE_WINDOW;

            final int firstRecord = this.states.firstKey().intValue();
            final int lastRecord = this.states.lastKey().intValue();

            // this is ceiling division, so it rounds up
            final int resolution = (lastRecord - firstRecord + PRUNE_WINDOW - 1) / PRUNE_WINDOW;
            // With a resolution of 1, every gap already meets it, so nothing would be removed.
            if(resolution <= 1)
            {
                return;
            }

            int lastRecordKept = firstRecord;

            int currentRecord;
            for(Iterator<Integer> it = this.states.keySet().iterator(); it.hasNext();)
            {
                currentRecord = it.next().intValue();

                CrystalAssert.ASSERT(currentRecord <= lastRecord, "Failed Assert: recordNumber <= maxRecordNumber");

                boolean keepCurrent = false;
                if(currentRecord - lastRecordKept >= resolution)
                {
                    keepCurrent = true;
                    lastRecordKept = currentRecord;
                }

                // Once enough states are removed, the later keys are kept even if they are closer
                // together than the resolution.
                if(boundary == 0)
                {
                    // enough states were removed, keep the rest
                    keepCurrent = true;
                }

                if(keepCurrent)
                {
                    continue;
                }

                it.remove();
                boundary--;
            }
        }

    }
}
