/*
 * Declares a saved-data controller: the object that holds a report's records, answers record
 * counts and per-record value fetches, applies grouping and sorting, and saves or loads its data
 * through record archives. ControllerManager creates, saves and loads instances by version.
 * V90Controller implements most methods by forwarding to a DataView. getFieldList and
 * getSortCriteria read the report state instead, and applyStateChange returns its argument.
 */
package com.jalrolor.reports.saveddata;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IRecordProvider;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.saveddata.saveddata90.ISavedData;

import java.util.List;

public interface ISavedDataController
{

    public abstract void setRecordProviderInfo(com.jalrolor.reports.reportdefinition.IRecordProvider.RecordProviderInfo recordproviderinfo);

    public abstract int getTotalRecords();

    public abstract int getCurrentRecord();

    public abstract void flushData()
            throws SavedDataException;

    public abstract boolean hasSavedData();

    /**
     * In V90Controller, loading ends with flushData, so the DataView's build is finished before
     * the call returns.
     */
    public abstract void loadData(ReportDocument reportdocument, ITslvInputRecordArchive itslvinputrecordarchive)
            throws SavedDataException, ArchiveException;

    public abstract void saveData(ReportDocument reportdocument, ITslvOutputRecordArchive itslvoutputrecordarchive, DirectoryEntry directoryentry)
            throws SavedDataException, ArchiveException;

    /**
     * V90Controller sends fetchValues to DataView.fetchValues and fetchValuesFlagged to
     * DataView.fetchValuesMapped, passing the flag as forceFetch.
     */
    public abstract IFetchFieldValues fetchValues(IFetchFieldValues ifetchfieldvalues, int i)
            throws SavedDataException;

    public abstract IFetchFieldValues fetchValuesFlagged(IFetchFieldValues ifetchfieldvalues, int i, boolean flag)
            throws SavedDataException;

    public abstract void updateFields(int index, List sortCompare, List changeCompare)
            throws SavedDataException;

    public abstract void updateFieldsFlagged(int index, List sortCompare, List changeCompare, boolean forceNewRecordSet)
            throws SavedDataException;

    public abstract void applyGroups(List groups, List sorts, boolean queryRequest, boolean isSelectDistinctEnabled)
            throws SavedDataException;

    public abstract void setSavedDataInfo(ISavedData.SavedDataInfo saveddatainfo);

    public abstract boolean hasSection(int i);

    /**
     * V90Controller returns the given object unchanged rather than a copy.
     */
    public abstract StateChange applyStateChange(StateChange statechange);

    public abstract List getFieldList();

    /**
     * The sort field list of the report state the controller was built with.
     */
    public abstract List getSortCriteria();

    public abstract boolean isEndOfData();

    /**
     * V90Controller passes both flags, in the same order, to DataView.configureSaving.
     */
    public abstract void setFlags(boolean forceReadRecords, boolean forceIsEndOfData);

    public abstract void setReportDocument(ReportDocument reportdocument);

    public abstract boolean isNewRecordSet();

    public abstract void resetData();

    public abstract boolean hasChanges();

    public abstract void setDisplayMode(int i);

    public abstract void clearView();

    public abstract int getRowIndex(int i)
            throws SavedDataException;

    public abstract boolean hasMoreGroups();

    public abstract void setRecordProvider(IRecordProvider irecordprovider)
            throws SavedDataException;
}
