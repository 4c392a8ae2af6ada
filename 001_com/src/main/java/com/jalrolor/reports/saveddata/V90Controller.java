/*
 * Implements the saved-data controller on top of one DataView, which holds the records, and one
 * IReportState, which supplies the field offset manager and record sort info used to build that
 * view. Instances come only from the static createController and loadController. Both build the
 * DataView from the state and the document's temp file manager. createController then creates
 * fresh saved data, and loadController reads it from an archive. Most instance methods forward to
 * a DataView method; getFieldList and getSortCriteria read the state instead, and applyStateChange
 * returns its argument.
 */
package com.jalrolor.reports.saveddata;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IRecordProvider;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.saveddata.saveddata90.DataView;
import com.jalrolor.reports.saveddata.saveddata90.ISavedData;

import java.util.List;

public class V90Controller implements ISavedDataController
{

    /**
     * Private, so only the two factories construct instances, and both assign dataView before
     * returning one.
     */
    private V90Controller(IReportState rs)
    {
        state = rs;
    }

    /**
     * queryRequest and isSelectDistinctEnabled reach DataView.createSavedData in the same
     * positions, and ControllerManager fills them from the report options. The view is built and
     * its saved data created before the controller is returned.
     */
    public static V90Controller createController(IReportDefinition ird, IReportState rs, List alFieldList, boolean forceNewState, boolean queryRequest, boolean isSelectDistinctEnabled, DirectoryEntry dirent)
            throws SavedDataException
    {
        ReportDocument rd = ird.getReportDocument();
        V90Controller controller = new V90Controller(rs);
        controller.dataView = new DataView(controller.state.getFieldOffsetManager(), rd.getDataSourceManager().getTempFileManager(), rs.getRecordSortInfo(true));
        controller.dataView.createSavedData(alFieldList, forceNewState, queryRequest, isSelectDistinctEnabled, dirent);
        return controller;
    }

    public static void saveController(ISavedDataController controller, ITslvOutputRecordArchive archive, ReportDocument rd)
            throws SaveLoadException
    {
        // Throws ClassCastException for any controller that is not a V90Controller;
        // ControllerManager calls this only for VERSION_90.
        V90Controller controller90 = (V90Controller)controller;
        controller90.dataView.writeSavedData(archive, rd);
    }

    public static V90Controller loadController(ReportDocument rd, ITslvInputRecordArchive archive, EncryptionInfo encryptionInfo, IReportState rs, boolean queryRequest, boolean isSelectDistinctEnabled, DirectoryEntry dirent)
            throws SavedDataException, ArchiveException
    {
        V90Controller controller = new V90Controller(rs);
        // The view is built exactly as in createController before the archive is read.
        controller.dataView = new DataView(controller.state.getFieldOffsetManager(), rd.getDataSourceManager().getTempFileManager(), rs.getRecordSortInfo(true));
        try
        {
            IReportDefinition ird = rd.getReportDefinition();
            controller.dataView.readSavedData(archive, encryptionInfo, ird.getFieldManager(), rd, queryRequest, isSelectDistinctEnabled, dirent);
        }
        catch(SaveLoadException e)
        {
            // A read failure becomes a SavedDataException with the key FailedToLoadSavedData and
            // the original exception as cause.
            throw new SavedDataException(SavedDataResources.getFactory(), "FailedToLoadSavedData", e);
        }
        return controller;
    }

    @Override
    public void setRecordProviderInfo(com.jalrolor.reports.reportdefinition.IRecordProvider.RecordProviderInfo info)
    {
        dataView.initBatches(info);
    }

    @Override
    public void loadData(ReportDocument rd, ITslvInputRecordArchive archive)
            throws SavedDataException, ArchiveException
    {
        try
        {
            dataView.load(archive, rd);
        }
        catch(SaveLoadException e)
        {
            throw new SavedDataException(SavedDataResources.getFactory(), "FailedToLoadSavedData", e);
        }
        // Runs only after a successful load, so the DataView finishes building over the records
        // just read; a failed load throws before reaching it.
        flushData();
    }

    @Override
    public void saveData(ReportDocument rd, ITslvOutputRecordArchive archive, DirectoryEntry dirent)
            throws SavedDataException, ArchiveException
    {
        try
        {
            dataView.save(archive, rd, dirent);
        }
        catch(SaveLoadException e)
        {
            // Unlike the load paths, wraps the exception without a new message key.
            throw new SavedDataException(e);
        }
    }

    @Override
    public int getTotalRecords()
    {
        return dataView.getRecordCount();
    }

    @Override
    public int getCurrentRecord()
    {
        return dataView.getPhysicalRecordCount();
    }

    @Override
    public boolean hasSavedData()
    {
        return dataView.isBuildPending();
    }

    @Override
    public List getFieldList()
    {
        return state.getFieldList();
    }

    @Override
    public List getSortCriteria()
    {
        return state.getSortFields();
    }

    @Override
    public IFetchFieldValues fetchValues(IFetchFieldValues fetchValues, int index)
            throws SavedDataException
    {
        return dataView.fetchValues(fetchValues, index);
    }

    @Override
    public IFetchFieldValues fetchValuesFlagged(IFetchFieldValues fetchValues, int index, boolean forceFetch)
            throws SavedDataException
    {
        return dataView.fetchValuesMapped(fetchValues, index, forceFetch);
    }

    @Override
    public void updateFields(int index, List alSortCompare, List alChangeCompare)
            throws SavedDataException
    {
        dataView.fetchRecords(index, alSortCompare, alChangeCompare);
    }

    @Override
    public void updateFieldsFlagged(int index, List alSortCompare, List alChangeCompare, boolean forceNewRecordSet)
            throws SavedDataException
    {
        dataView.fetchRecordsMapped(index, alSortCompare, alChangeCompare, forceNewRecordSet);
    }

    @Override
    public void setSavedDataInfo(ISavedData.SavedDataInfo sdi)
    {
        // The state receives the info before the DataView fills the same object; both calls work
        // on the one instance.
        state.setSavedDataInfo(sdi);
        dataView.fillSavedDataInfo(sdi);
    }

    @Override
    public boolean hasSection(int sectionhandle)
    {
        return dataView.isRecordInFilter(sectionhandle);
    }

    @Override
    public boolean isNewRecordSet()
    {
        return dataView.isSortComplete();
    }

    @Override
    public void applyGroups(List alGroup, List alSort, boolean queryRequest, boolean isSelectDistinctEnabled)
            throws SavedDataException
    {
        dataView.applySortOrder(alGroup, alSort, queryRequest, isSelectDistinctEnabled);
    }

    @Override
    public void flushData()
            throws SavedDataException
    {
        dataView.finishBuilding();
    }

    @Override
    public StateChange applyStateChange(StateChange stateChange)
    {
        // Returns the same object, not a copy, and changes no flag.
        return stateChange;
    }

    @Override
    public boolean isEndOfData()
    {
        return dataView.isSavedDataReady();
    }

    @Override
    public void setFlags(boolean forceReadRecords, boolean forceIsEndOfData)
    {
        dataView.configureSaving(forceReadRecords, forceIsEndOfData);
    }

    @Override
    public void setReportDocument(ReportDocument rd)
    {
        // Forwards to DataView.prepareForSave; the controller keeps no document reference of its
        // own.
        dataView.prepareForSave(rd);
    }

    @Override
    public void resetData()
    {
        dataView.releaseResources();
    }

    @Override
    public boolean hasChanges()
    {
        return dataView.isSortIndexValid();
    }

    @Override
    public void setDisplayMode(int modeFlags)
    {
        dataView.setDisplayMode(modeFlags);
    }

    @Override
    public void clearView()
    {
        dataView.finishRecordFilter();
    }

    @Override
    public int getRowIndex(int token)
            throws SavedDataException
    {
        return dataView.getPhysicalRecordNumber(token);
    }

    @Override
    public boolean hasMoreGroups()
    {
        return dataView.hasNoSortIndex();
    }

    @Override
    public void setRecordProvider(IRecordProvider recordprovider)
            throws SavedDataException
    {
        // Any SavedDataException from DataView.buildFromProvider propagates unchanged.
        dataView.buildFromProvider(recordprovider);
    }

    /**
     * Fixed at construction and held by reference, so changes made to the state elsewhere show in
     * getFieldList and getSortCriteria.
     */
    private final IReportState state;
    /**
     * Not final because the static factories assign it after the private constructor runs.
     */
    private DataView dataView;
}
