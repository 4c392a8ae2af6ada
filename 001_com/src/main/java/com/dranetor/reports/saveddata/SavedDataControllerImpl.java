/*
 * Keeps one shared store of saved rows plus one data view per context level of the current
 * processing plan, and keeps the two in step as the report state changes. updateState and
 * updateStateWithProvider adopt the new processing state, discard everything when a change forces
 * a refresh, rebuild the store and views when data is not valid, then create or update a view for
 * each changed level and hand it the change. Rows arrive one at a time through addRow, by
 * replaying every stored row in recycleRecords, or from a record provider in processRecords;
 * commitChanges then commits the store and each view and recomputes the validity flag. Each
 * registered view holds a distinct small index from a bit set, claimed on registration and
 * returned on disposal. saveState writes a header, the store and each view in map order, and
 * loadFrom reads them back in that order.
 */
package com.dranetor.reports.saveddata;

import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.IContextNode;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.torvevia.reports.dpom.processingplan.Context;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.torvevia.reports.dpom.processingplan.changes.BDPStateChange;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChange;
import com.torvevia.reports.dpom.processingplan.changes.SortFieldInfo;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.LocalizableMessage;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.SharedObject;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.BDPPmtFileManager;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.progress.JRCStatusKeys;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.saveddata.bdpstate.BDPProcessingState;
import com.dranetor.reports.saveddata.bdpstate.ContextProcessingState;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;
import com.dranetor.reports.saveddata.saveddata.DataView;
import com.dranetor.reports.saveddata.saveddata.RecordProvider;
import com.dranetor.reports.saveddata.saveddata.SavedData;
import com.dranetor.reports.saveddata.saveddata.SavedDataRowset;
import com.dranetor.reports.saveddata.saveddata.WorkingRecord;
import com.dranetor.reports.totaller.TotallerException;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;

class SavedDataControllerImpl implements IAdvancedSavedDataController
{
    private static final Logger log = Logger.getLogger("com.dranetor.reports.saveddata");
    /**
     * Used only by logRecordProviderInfo, for provider metadata and record dumps.
     */
    private static final Logger reportLoadingLog = Logger.getLogger("com.dranetor.reports.reportloading.saveddata");
    /**
     * Replaced by prepareState on every state update; loadState and the views look up context
     * states through it.
     */
    private BDPProcessingState processingState = null;
    /**
     * Views keyed by context level; the LinkedHashMap keeps registration order, which fixes the
     * order in which rows are offered to views in processRow and the order in which views are
     * saved and reloaded.
     */
    private LinkedHashMap<Integer, DataView> dataViews = new LinkedHashMap();
    /**
     * Null until ensureSavedData or loadState creates it, and set back to null by invalidate;
     * commitChanges, setSortFields, isSavedDataValid and recycleRecords dereference it directly,
     * so it must exist before they are called.
     */
    private SavedData savedData = null;
    /**
     * Set true only by updateValidity or from the archive in loadState; cleared by disposeAllViews
     * and by updateValidity when the store or a view is not ready.
     */
    private boolean dataValid = false;
    private final TempFileManager2 tempFileManager;
    private final BDPPmtFileManager pmtFileManager;
    // Indexes currently handed out to registered data views
    private final BitSet contextIndexes = new BitSet();

    /**
     * The new controller has no store and no views and is not valid, so the first updateState or
     * updateStateWithProvider builds both through prepareState.
     */
    public static ISavedDataController create(BDPProcessingState state, BDPPmtFileManager pmtFileManager, TempFileManager2 tempFileManager) throws SavedDataException
    {
        return new SavedDataControllerImpl(state, pmtFileManager, tempFileManager);
    }

    private SavedDataControllerImpl(BDPProcessingState state, BDPPmtFileManager pmtFileManager, TempFileManager2 tempFileManager)
    {
        this.processingState = state;
        this.pmtFileManager = pmtFileManager;
        this.tempFileManager = tempFileManager;
    }

    /**
     * Builds views only when none exist, which holds for a new controller and right after
     * invalidate. With three context definitions the views get indexes 0, 1 and 2, because
     * registerView claims each index before the next createView asks for a free one.
     */
    private void initializeViews() throws SavedDataException
    {
        if(this.dataViews.isEmpty())
        {
            for(ContextDefinition definition : this.processingState.getProcessingPlan().getContextDefinitions())
            {
                this.registerView(this.createView(definition));
            }
        }

    }

    /**
     * Returns the lowest unclaimed index without claiming it; with 0, 1 and 2 claimed and 1 later
     * released, it returns 1. The caller must register the view before asking again, or two views
     * would receive the same index.
     */
    private int nextFreeIndex()
    {
        return this.contextIndexes.nextClearBit(0);
    }

    /**
     * The assertion, when assertions are enabled, stops the same index being claimed twice.
     */
    private void markIndexUsed(int index)
    {
        assert !this.contextIndexes.get(index);
        this.contextIndexes.set(index);
    }

    /**
     * The assertion, when assertions are enabled, stops an index being released when it was never
     * claimed.
     */
    private void releaseIndex(int index)
    {
        assert this.contextIndexes.get(index);
        this.contextIndexes.clear(index);
    }

    /**
     * Called by invalidate after disposeAllViews has already released each view's index, so every
     * bit ends up clear.
     */
    private void clearIndexes()
    {
        this.contextIndexes.clear();
    }

    /**
     * The view is built over the current store, so ensureSavedData has to run first; otherwise the
     * view receives a null store.
     */
    private DataView createView(ContextDefinition definition) throws SavedDataException
    {
        ContextProcessingState contextState = this.getContextState(definition.getContextLevel());
        return new DataView(contextState, this.savedData, this.tempFileManager, this.nextFreeIndex(), this.pmtFileManager);
    }

    private void ensureSavedData() throws SavedDataException
    {
        if(this.savedData == null)
        {
            this.savedData = new SavedData(this.processingState, this.tempFileManager, this.pmtFileManager);
        }

    }

    private boolean isDataValid()
    {
        return this.dataValid;
    }

    /**
     * False when the flag is false; otherwise true only if every view reports isReady, and true
     * for an empty map. The loop returns false at the first view that is not ready.
     */
    public boolean areAllViewsValid()
    {
        if(!this.isDataValid())
        {
            return false;
        }
        else
        {
            Iterator iterator = this.dataViews.values().iterator();

            DataView view;
            do
            {
                if(!iterator.hasNext())
                {
                    return true;
                }

                view = (DataView)iterator.next();
            }
            while(view.isReady());

            return false;
        }
    }

    /**
     * Requires the store to exist; after invalidate it is null.
     */
    public boolean isSavedDataValid()
    {
        return this.savedData.isValid();
    }

    private ContextDefinition getContextDefinition(int contextLevel)
    {
        return this.processingState.getProcessingPlan().getContextDefinition(contextLevel);
    }

    private ContextProcessingState getContextState(int contextLevel)
    {
        return this.processingState.getContextProcessingState(contextLevel);
    }

    /**
     * The map key is read from the view's own context definition, so it always matches the level
     * used by getView and removeView.
     */
    private void registerView(DataView view)
    {
        this.dataViews.put(view.getContextDefinition().getContextLevel(), view);
        this.markIndexUsed(view.getIndex());
    }

    private void removeView(DataView view)
    {
        this.dataViews.remove(view.getContextDefinition().getContextLevel());
        this.disposeView(view);
    }

    /**
     * Looks the view up, drops the map entry, then releases its index and disposes it.
     */
    private void removeViewById(int contextLevel)
    {
        DataView view = (DataView)this.dataViews.get(contextLevel);
        this.dataViews.remove(contextLevel);
        this.disposeView(view);
    }

    /**
     * Does not touch the map; removeView and removeViewById remove the entry themselves, and
     * disposeAllViews clears the map after the loop.
     */
    private void disposeView(DataView view)
    {
        this.releaseIndex(view.getIndex());
        view.dispose();
    }

    /**
     * A change to database fields throws everything away. Otherwise, if data is still valid, the
     * first context change that alters specified grouping and needs a refresh does the same and
     * ends the scan. Because invalidate clears the flag, the second check is skipped once the
     * first has fired.
     */
    private void handleRefreshChanges(BDPStateChange change) throws SavedDataException
    {
        if(log.isInfoEnabled())
        {
            log.info("SDC handling changes that force a refresh.");
        }

        if(change.isDatabaseFieldsChanged())
        {
            if(log.isInfoEnabled() && change.isDatabaseFieldsChanged())
            {
                log.info("Invalidate saved data, database fields are changed.");
            }

            this.invalidate();
        }

        if(this.isDataValid())
        {
            Iterator iterator = change.getContextChanges().iterator();

            while(iterator.hasNext())
            {
                ContextStateChange contextChange = (ContextStateChange)iterator.next();
                if(contextChange.isSpecifiedGroupingChanged() && contextChange.requiresRefresh())
                {
                    if(log.isInfoEnabled())
                    {
                        log.info("Invalidate saved data, some types of changes to specify value groups require us to refresh the data.");
                    }

                    this.invalidate();
                    break;
                }
            }
        }

    }

    /**
     * syncViews runs first so that each changed level has a view; without it getView would throw
     * for a level that is new in this change.
     */
    private void applyStateChanges(BDPStateChange change) throws SavedDataException
    {
        this.syncViews(change);
        Iterator iterator = change.getContextChanges().iterator();

        while(iterator.hasNext())
        {
            ContextStateChange contextChange = (ContextStateChange)iterator.next();
            this.getView(Integer.valueOf(contextChange.getContextLevel())).applyChange(contextChange);
        }

    }

    /**
     * Drops views whose level is no longer in the processing plan, then makes sure each changed
     * level has a view. Obsolete levels are gathered into a separate list first, because removing
     * entries while iterating the key set would throw ConcurrentModificationException.
     */
    private void syncViews(BDPStateChange change) throws SavedDataException
    {
        ArrayList obsoleteLevels = new ArrayList();
        Iterator iterator = this.dataViews.keySet().iterator();

        Integer contextLevel;
        while(iterator.hasNext())
        {
            contextLevel = (Integer)iterator.next();
            if(this.getContextDefinition(contextLevel.intValue()) == null)
            {
                obsoleteLevels.add(contextLevel);
            }
        }

        iterator = obsoleteLevels.iterator();

        while(iterator.hasNext())
        {
            contextLevel = (Integer)iterator.next();
            this.removeViewById(contextLevel.intValue());
        }

        iterator = change.getContextChanges().iterator();

        while(iterator.hasNext())
        {
            ContextStateChange contextChange = (ContextStateChange)iterator.next();
            int changedLevel = contextChange.getContextLevel();
            DataView view = (DataView)this.dataViews.get(changedLevel);
            if(view == null)
            {
                // A level with no view yet gets a new one, built from the new plan's definition
                // and the next free index.
                view = this.createView(this.getContextDefinition(changedLevel));
                this.registerView(view);
            }
            else
            {
                // An existing view keeps its rows and index and only takes the new context state.
                view.updateContextState(this.getContextState(changedLevel));
            }
        }

    }

    /**
     * Order matters: prepareState installs the new state and rebuilds data if needed before the
     * views receive their per-level changes.
     */
    public void updateState(BDPProcessingState state, BDPStateChange change) throws SavedDataException
    {
        this.prepareState(state, change);
        this.applyStateChanges(change);
    }

    /**
     * The refresh check runs only when the change asks for it or when some view or the data is not
     * valid. After that, any state that is not valid, including one just invalidated, gets a fresh
     * store and one view per context definition.
     */
    private void prepareState(BDPProcessingState state, BDPStateChange change) throws SavedDataException
    {
        this.processingState = state;
        if(log.isInfoEnabled())
        {
            log.info("SDC handling report changes.");
        }

        if(change.isRefreshRequired() || !this.areAllViewsValid())
        {
            this.handleRefreshChanges(change);
        }

        if(!this.isDataValid())
        {
            this.ensureSavedData();
            this.initializeViews();
        }

    }

    /**
     * Resets and drops the store, disposes every view and clears the flag, so the next
     * prepareState rebuilds everything from the processing plan.
     */
    public void invalidate()
    {
        if(this.savedData != null)
        {
            this.savedData.reset();
            this.savedData = null;
        }

        this.disposeAllViews();
        this.clearIndexes();
    }

    /**
     * Each view gives back its index before the map is emptied, and the flag is cleared because no
     * views remain.
     */
    private void disposeAllViews()
    {
        Iterator iterator = this.dataViews.values().iterator();

        while(iterator.hasNext())
        {
            DataView view = (DataView)iterator.next();
            this.disposeView(view);
        }

        this.dataViews.clear();
        this.dataValid = false;
    }

    private DataView getViewForContext(Context context) throws SavedDataException
    {
        return this.getView(Integer.valueOf(context.getContextLevel()));
    }

    /**
     * Unlike the direct map lookups in other methods, this throws a SavedDataException that
     * carries the missing level.
     */
    private DataView getView(Integer contextLevel) throws SavedDataException
    {
        DataView view = (DataView)this.dataViews.get(contextLevel);
        if(view == null)
        {
            throw new SavedDataException("JRC00003282", null, SavedDataResources.getFactory(), "ContextDefinitionNotExist", contextLevel);
        }
        else
        {
            return view;
        }
    }

    /**
     * Throws an unchecked GeneralException rather than returning a count when there is no store or
     * the store is not valid.
     */
    public int getRecordCount()
    {
        if(this.savedData != null && this.savedData.isValid())
        {
            return this.savedData.getRecordCount();
        }
        else
        {
            throw new GeneralException("JRC99999999", null, SavedDataResources.getFactory(), "SavedDataNotValid");
        }
    }

    /**
     * The rowset reads through the view for the context's level together with the shared store;
     * getView throws if that level has no view.
     */
    private SavedDataRowset createRowset(Context context) throws SavedDataException
    {
        DataView view = this.getViewForContext(context);
        return new SavedDataRowset(view, context, this.savedData);
    }

    public boolean isContextVisible(Context context)
    {
        DataView view = (DataView)this.dataViews.get(context.getContextLevel());
        return view.hasContext(context);
    }

    public IRARowSet getRowset(Context context) throws SavedDataException
    {
        return this.createRowset(context);
    }

    public IRow getRow(int contextLevel)
    {
        DataView view = (DataView)this.dataViews.get(contextLevel);
        return view.getCurrentRow();
    }

    /**
     * The -1 positions mark a new row; processRow appends it to the store and works out its place
     * from the last batch.
     */
    public void addRow(IRow row) throws SavedDataException
    {
        this.processRow(row, false, -1, -1);
    }

    /**
     * Tells the store through onClose and resets each view, so the replay in recycleRecords starts
     * the views from empty.
     */
    private void prepareRecycle()
    {
        this.savedData.onClose();
        Iterator iterator = this.dataViews.values().iterator();

        while(iterator.hasNext())
        {
            DataView view = (DataView)iterator.next();
            view.resetForRecycle();
        }

    }

    /**
     * Replays every stored row, batch by batch, through processRow with its stored position, so
     * the views are rebuilt without appending rows to the store. The previous row object is passed
     * back into getRow each time. If the replay fails, only the views are discarded while the
     * store is still valid; otherwise everything is invalidated. In both cases the error is
     * rethrown wrapped.
     */
    public void recycleRecords() throws SavedDataException
    {
        this.prepareRecycle();

        try
        {
            IRow row = null;
            WorkerProgress progress = this.processingState.getProgress();
            progress.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, new LocalizableMessage(SavedDataResources.getFactory(), "Recycling", new Object[0]));
            // The total is the store's record count, taken before replay starts.
            progress.setStatusVariable(JRCStatusKeys.TOTAL_RECORDS, Integer.valueOf(this.savedData.getRecordCount()));

            try
            {
                int processed = 0;
                int batchCount = this.savedData.getBatchCount();

                for(int batch = 0; batch < batchCount; ++batch)
                {
                    int recordCount = this.savedData.getBatchRecordCount(batch);

                    for(int index = 0; index < recordCount; ++index)
                    {
                        row = this.savedData.getRow(row, batch, index);
                        this.processRow(row, true, batch, index);
                        progress.advance();
                        ++processed;
                        // Report progress every 256 records
                        if((processed & 255) == 0)
                        {
                            progress.setStatusVariable(JRCStatusKeys.PROCESSED_RECORDS, Integer.valueOf(processed));
                        }
                    }
                }
            }
            finally
            {
                // Clears the activity message even if a row fails, before the error reaches the
                // catch below.
                progress.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, (LocalizableMessage)null);
            }

            // Runs only after every row has been replayed; it commits the store and views and
            // recomputes validity.
            this.commitChanges();
        }
        catch (CrystalException e)
        {
            if(this.savedData.isValid())
            {
                this.disposeAllViews();
            }
            else
            {
                this.invalidate();
            }

            throw new SavedDataException("JRC00003283", null, e);
        }
    }

    /**
     * Each view gets its own WorkingRecord, built from the row with that view's processing options
     * and formula state. anyAccepted comes from acceptRecord before filtering, so a row accepted
     * by some view but then filtered out everywhere is still stored. For example, if view A
     * accepts and its filter rejects while view B rejects, anyAccepted is true, the flags are
     * false and false, and the row is appended with both views receiving false.
     */
    private void processRow(IRow row, boolean recycling, int batch, int index) throws SavedDataException
    {
        // Recycled rows must come with their stored position
        if((batch < 0 || index < 0) && recycling)
        {
            throw new IllegalArgumentException();
        }

        ArrayList acceptedFlags = new ArrayList(this.dataViews.size());
        ArrayList records = new ArrayList(this.dataViews.size());
        boolean anyAccepted = false;

        WorkingRecord record;
        boolean accepted;
        // The flag is added in the loop's update clause, after filterRecord, so each list holds
        // one entry per view in map order; the second loop relies on the map not changing between
        // the two passes.
        for(Iterator iterator = this.dataViews.values().iterator(); iterator.hasNext(); acceptedFlags.add(accepted))
        {
            DataView view = (DataView)iterator.next();
            ContextDefinition definition = view.getContextDefinition();
            FormulaState formulaState = view.getFormulaState();
            record = new WorkingRecord(row, definition.getProcessingOptions(), formulaState);
            accepted = view.acceptRecord(record, batch, index);
            anyAccepted = anyAccepted || accepted;
            if(accepted)
            {
                accepted = view.filterRecord(record);
            }

            records.add(record);
        }

        // While recycling, every row reaches the views even if no view accepts it, because it
        // already sits in the store at a known position.
        if(anyAccepted || recycling)
        {
            if(!recycling)
            {
                this.savedData.addRow(row);
            }

            // A new row has just been appended, so it is the last record of the last batch; with
            // three batches and ten records in the last one, the target is batch 2, index 9.
            int targetBatch = recycling?batch:this.savedData.getBatchCount() - 1;
            int targetIndex = recycling?index:this.savedData.getBatchRecordCount(targetBatch) - 1;
            Iterator iterator = this.dataViews.values().iterator();
            int position = 0;

            while(iterator.hasNext())
            {
                DataView view = (DataView)iterator.next();
                record = (WorkingRecord)records.get(position);
                accepted = ((Boolean)acceptedFlags.get(position)).booleanValue();
                view.addRecord(record, accepted, targetBatch, targetIndex);
                ++position;
            }
        }

    }

    /**
     * Sets the flag to match areAllViewsValid, with the store's own validity in place of the flag:
     * true only when the store is valid and every view is ready, false at the first view that is
     * not.
     */
    private void updateValidity()
    {
        if(!this.savedData.isValid())
        {
            this.dataValid = false;
        }
        else
        {
            Iterator iterator = this.dataViews.values().iterator();

            DataView view;
            do
            {
                if(!iterator.hasNext())
                {
                    this.dataValid = true;
                    return;
                }

                view = (DataView)iterator.next();
            }
            while(view.isReady());

            this.dataValid = false;
        }
    }

    /**
     * The store is committed before the views, and validity is recomputed only after both.
     */
    public void commitChanges() throws SavedDataException
    {
        this.savedData.commitChanges();
        Iterator iterator = this.dataViews.values().iterator();

        while(iterator.hasNext())
        {
            DataView view = (DataView)iterator.next();
            view.commitChanges();
        }

        this.updateValidity();
    }

    /**
     * The header record stores the flag, the view count and each view's level in map order;
     * loadState reads those fields in the same order. The store and then each view write their own
     * records, and an empty record with id 3501 closes the block. The store must exist, and a
     * SavedDataException from it or a view is wrapped as SaveLoadException.
     */
    public void saveState(ITslvOutputRecordArchive archive) throws SaveLoadException
    {
        archive.startRecord(3500, 3072, 4);
        archive.storeBoolean(this.dataValid);
        archive.storeInt32(this.dataViews.size());
        Iterator iterator = this.dataViews.values().iterator();

        while(iterator.hasNext())
        {
            DataView view = (DataView)iterator.next();
            archive.storeInt32(view.getContextDefinition().getContextLevel());
        }

        archive.endRecord();

        try
        {
            this.savedData.saveState(archive);
            iterator = this.dataViews.values().iterator();

            while(iterator.hasNext())
            {
                DataView view = (DataView)iterator.next();
                view.saveState(archive);
            }
        }
        catch (SavedDataException e)
        {
            throw new SaveLoadException("JRC00003284", null, e);
        }

        archive.startRecord(3501, 3072, 0);
        archive.endRecord();
    }

    /**
     * Reads the header written by saveState, skips whatever remains of it, reloads the store, and
     * then reloads one view per saved level in saved order, so the archive is read in the order it
     * was written. Reloaded views get fresh indexes from nextFreeIndex, and each view's context
     * state is looked up by its saved level in the current processing state. The closing record is
     * read and skipped at the end.
     */
    private void loadState(ITslvInputRecordArchive archive) throws SaveLoadException
    {
        archive.loadNextRecord(3500, 3072, 3501);
        this.dataValid = archive.loadBoolean();
        int viewCount = archive.loadInt32();
        ArrayList contextLevels = new ArrayList(viewCount);

        for(int i = 0; i < viewCount; ++i)
        {
            contextLevels.add(Integer.valueOf(archive.loadInt32()));
        }

        archive.skipRestOfRecord();
        this.savedData = SavedData.loadFrom(this.processingState, this.tempFileManager, this.pmtFileManager, archive, this.processingState.getProgress());

        for(int i = 0; i < viewCount; ++i)
        {
            int contextLevel = ((Integer)contextLevels.get(i)).intValue();
            DataView view = DataView.loadFrom(this.processingState.getContextProcessingState(contextLevel), this.savedData, this.tempFileManager, this.nextFreeIndex(), this.pmtFileManager, archive);
            this.registerView(view);
        }

        archive.loadNextRecord(3501, 3072, 3501);
        archive.skipRestOfRecord();
    }

    /**
     * Builds a controller over the given state and fills its store, views and flag from the
     * archive.
     */
    public static SavedDataControllerImpl loadFrom(BDPProcessingState state, BDPPmtFileManager pmtFileManager, TempFileManager2 tempFileManager, ITslvInputRecordArchive archive) throws SaveLoadException
    {
        SavedDataControllerImpl controller = new SavedDataControllerImpl(state, pmtFileManager, tempFileManager);
        controller.loadState(archive);
        return controller;
    }

    /**
     * Fails with a SavedDataException when the context's level has no view; a TotallerException
     * from the view is wrapped the same way.
     */
    public GroupPath getGroupPath(Context context) throws SavedDataException
    {
        DataView view = (DataView)this.dataViews.get(context.getContextLevel());
        if(view == null)
        {
            throw new SavedDataException("JRC00003285", null, SavedDataResources.getFactory(), "ContextDefinitionNotExist");
        }
        else
        {
            try
            {
                return view.getGroupPath(context);
            }
            catch (TotallerException e)
            {
                throw new SavedDataException("JRC00003286", null, e);
            }
        }
    }

    /**
     * Same lookup and failure rule as getGroupPath; the node comes straight from the view.
     */
    public IContextNode getContextNode(Context context) throws SavedDataException
    {
        DataView view = (DataView)this.dataViews.get(context.getContextLevel());
        if(view == null)
        {
            throw new SavedDataException("JRC00003287", null, SavedDataResources.getFactory(), "ContextDefinitionNotExist");
        }
        else
        {
            return view.getContextNode(context);
        }
    }

    /**
     * Same lookup and failure rule as getGroupPath; the hierarchy info comes straight from the
     * view.
     */
    public IHierarchyInfo getHierarchyInfo(Context context) throws SavedDataException
    {
        DataView view = (DataView)this.dataViews.get(context.getContextLevel());
        if(view == null)
        {
            throw new SavedDataException("JRC00003288", null, SavedDataResources.getFactory(), "ContextDefinitionNotExist");
        }
        else
        {
            return view.getHierarchyInfo(context);
        }
    }

    /**
     * The store is flushed only if it exists, with progress reported through the processing state;
     * every view is flushed either way.
     */
    public void flushSavedData() throws SavedDataException
    {
        if(this.savedData != null)
        {
            this.savedData.flush(this.processingState.getProgress());
        }

        Iterator iterator = this.dataViews.values().iterator();

        while(iterator.hasNext())
        {
            DataView view = (DataView)iterator.next();
            view.flushSavedData();
        }

    }

    /**
     * Returns a copy ordered by formula text and leaves the input list untouched; used so logged
     * fields appear in a stable order.
     */
    private static ArrayList<Field> sortFieldsByFormula(List<Field> fields)
    {
        ArrayList sorted = new ArrayList(fields);
        Collections.sort(sorted, new Comparator<Field>()
        {
            public int compare(Field field, Field other)
            {
                return field.getFormulaForm().compareTo(other.getFormulaForm());
            }
        });
        return sorted;
    }

    /**
     * At info level, logs the provider's metadata; at debug level, also logs each batch's record
     * count, starting record number and sort order, with the sort entries joined by commas inside
     * brackets, or "null" when there is none. Then, at debug level with at least one record, it
     * walks every record and logs database field values and, unless regeneration is forced, the
     * recurring formula values.
     */
    private void logRecordProviderInfo(IRecordProvider provider, DataView view)
    {
        IRecordProvider.RecordProviderInfo info = provider.getProviderInfo();
        if(reportLoadingLog.isInfoEnabled())
        {
            reportLoadingLog.info("ForceRegeneration: " + info.forceRegeneration);
            String message = "SavedData MetaInfo, RecordSorted: " + info.recordSorted + ", RecordFiltered: " + info.recordFiltered + ", DataDateTime: " + info.dataDateTime + ", DataTimeZone: " + info.dataTimeZone + ", VariableSizedBatches: " + info.variableSizedBatches + ", NumOfBatches: " + (info.batches != null?info.batches.size():0);
            reportLoadingLog.info(message);
            if(reportLoadingLog.isDebugEnabled())
            {
                int batchCount = info.batches != null?info.batches.size():0;

                for(int batchIndex = 0; batchIndex < batchCount; ++batchIndex)
                {
                    IRecordProvider.BatchInfo batch = (IRecordProvider.BatchInfo)info.batches.get(batchIndex);
                    message = "Batch " + batchIndex + ", nRecords: " + batch.recordCount + ", startingAbsoluteRecordNumber: " + batch.startingRecordNumber + ", sortOrder: ";
                    String line;
                    if(batch.sortOrder != null)
                    {
                        line = message + "[";

                        for(int i = 0; i < batch.sortOrder.length; ++i)
                        {
                            if(i != 0)
                            {
                                line = line + ",";
                            }

                            line = line + batch.sortOrder[i];
                        }

                        line = line + "]";
                    }
                    else
                    {
                        line = message + "null";
                    }

                    reportLoadingLog.debug(line);
                }
            }
        }

        if(reportLoadingLog.isDebugEnabled() && provider.getRecordCount() > 0)
        {
            // Dump every record, then restore the provider's position
            int savedPosition = provider.getCurrentPosition();
            int recordNumber = 0;
            provider.moveTo(recordNumber);
            ArrayList databaseFields = sortFieldsByFormula(this.processingState.getDatabaseFields());
            int databaseFieldCount = databaseFields.size();
            ArrayList recurringFields = new ArrayList();
            // Recurring fields come from the field offset manager of the given view's context
            // level, and only when regeneration is not forced and a view exists.
            if(!info.forceRegeneration && view != null)
            {
                Collection offsetItems = this.getContextState(view.getContextDefinition().getContextLevel()).getFieldOffsetManager().getItems();
                if(offsetItems != null)
                {
                    Iterator iterator = offsetItems.iterator();

                    while(iterator.hasNext())
                    {
                        FieldOffsetItem item = (FieldOffsetItem)iterator.next();
                        recurringFields.add(item.getField());
                    }
                }

                recurringFields = sortFieldsByFormula(recurringFields);
            }

            while(true)
            {
                IRow row = provider.getCurrentRow();
                reportLoadingLog.debug(databaseFieldCount + " Database Fields" + ", Record Number: " + recordNumber);
                int fieldCount = databaseFields.size();

                for(int i = 0; i < fieldCount; ++i)
                {
                    Field field = (Field)databaseFields.get(i);
                    CrystalValue value = row.getValue(field);
                    String line = "Field: " + field.getFormulaForm() + ", Value:" + (value != null?value.toString():"<null>");
                    reportLoadingLog.debug(line);
                }

                if(!info.forceRegeneration)
                {
                    reportLoadingLog.debug(recurringFields.size() + " Recurring Formulas" + ", Record Number: " + recordNumber);
                    int i = 0;

                    for(fieldCount = recurringFields.size(); i < fieldCount; ++i)
                    {
                        Field field = (Field)recurringFields.get(i);

                        String line;
                        try
                        {
                            CrystalValue value = row.getValue(field);
                            line = "Field: " + field.getFormulaForm() + ", Value:" + (value != null?value.toString():"<null>");
                        }
                        catch (FieldFetchException e)
                        {
                            // A failed fetch logs an error and abandons the remaining recurring
                            // fields for this record only; the loop then moves to the next record.
                            line = "Failed to fetch value for Field: " + field.getFormulaForm() + ", recordN: " + recordNumber;
                            reportLoadingLog.error(line);
                            break;
                        }

                        reportLoadingLog.debug(line);
                    }
                }

                if(!provider.moveNext())
                {
                    // Moving back to the saved position leaves the provider where the caller had
                    // it after the dump.
                    provider.moveTo(savedPosition);
                    break;
                }

                ++recordNumber;
            }
        }

    }

    /**
     * Wraps the provider in a SharedObject, acquired for the whole call and released in the
     * finally block even on failure. The store loads its records first, then each view processes
     * them from the shared provider. With the single view the assertion expects, the result is
     * that view's outcome. Validity is recomputed only on success; on failure the flag is left as
     * it was.
     */
    public boolean processRecords(IRecordProvider provider) throws SavedDataException
    {
        SharedObject sharedProvider = new SharedObject(provider);
        sharedProvider.acquire();

        boolean valid;
        try
        {
            DataView firstView = null;
            Iterator iterator = this.dataViews.values().iterator();
            if(iterator.hasNext())
            {
                firstView = (DataView)iterator.next();
            }

            // The first view, or null when there are none, decides which recurring fields the
            // debug dump logs.
            this.logRecordProviderInfo(provider, firstView);
            this.savedData.loadRecords(provider.getProviderInfo(), sharedProvider, this.processingState.getProgress());
            assert this.dataViews.size() == 1;
            valid = true;

            for(Iterator viewIterator = this.dataViews.values().iterator(); viewIterator.hasNext(); )
            {
                DataView view = (DataView)viewIterator.next();
                valid = view.processRecords(sharedProvider);
            }

            if(valid)
            {
                this.updateValidity();
            }

            return valid;
        }
        finally
        {
            sharedProvider.release();
        }
    }

    /**
     * Same order as updateState, but the views receive the provider and the global formula
     * snapshot along with their changes.
     */
    public void updateStateWithProvider(BDPProcessingState state, BDPStateChange change, IRecordProvider provider, GlobalFormulaState.Snapshot snapshot) throws SavedDataException
    {
        this.prepareState(state, change);
        this.applyStateChangesWithProvider(change, provider, snapshot);
    }

    /**
     * As in applyStateChanges, syncViews must run first so that getView finds a view for every
     * changed level.
     */
    private void applyStateChangesWithProvider(BDPStateChange change, IRecordProvider provider, GlobalFormulaState.Snapshot snapshot) throws SavedDataException
    {
        this.syncViews(change);
        Iterator iterator = change.getContextChanges().iterator();

        while(iterator.hasNext())
        {
            ContextStateChange contextChange = (ContextStateChange)iterator.next();
            this.getView(Integer.valueOf(contextChange.getContextLevel())).applyChangeWithProvider(contextChange, provider, snapshot);
        }

    }

    /**
     * Forwards to the store, which must already exist.
     */
    public void setSortFields(List<SortFieldInfo> sortFields)
    {
        this.savedData.setSortFields(sortFields);
    }

    /**
     * Throws for a level with no view; the view is prepared before a RecordProvider is built over
     * it and the shared store.
     */
    public IRecordProvider getRecordProvider(int contextLevel) throws SavedDataException
    {
        DataView view = this.getView(Integer.valueOf(contextLevel));
        view.prepareRecordProvider();
        return new RecordProvider(view, this.savedData);
    }
}
