package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.processingplan.changes.SortFieldInfo;
import com.dranetor.reports.saveddata.SavedDataException;

import java.util.List;

/**
 * The interface to the SavedData.
 */
public interface ISavedData
{
    public byte[] getData();
    public int getCount();
    public boolean isSorted();
    public int getSize();
    /**
     * Fills the given row with the record at rowIndex.
     */
    public IRow getRow(IRow row, int rowIndex) throws SavedDataException;
    /**
     * Same as the two-argument fetch but within the given session.
     */
    public IRow getRow(IRow row, int sessionID, int rowIndex) throws SavedDataException;
    public int getRecordCount();
    public int getRecordOffset(int recordIndex);
    /**
     * The number of record batches the saved data holds.
     */
    public int getBatchCount();
    /**
     * Gives the batch and the index within that batch for a record index.
     */
    public RecordPosition getRecordPosition(int recordIndex);
    public List<SortFieldInfo> getSortFields();
    /**
     * Whether the record stores of this saved data may spill to files (SavedData gives its
     * database store this switch; DataView gives it to the formula store).
     */
    public boolean usesSpillFiles();
}
