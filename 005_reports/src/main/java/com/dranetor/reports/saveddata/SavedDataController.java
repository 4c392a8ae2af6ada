/*
 * Declares the operations callers use on loaded saved data: record counts, record lookup, sort
 * values stored at a position or without one, group visibility, refresh and re-reading from an
 * archive entry. ReportSavedData implements it by forwarding most calls to its index.
 */
package com.dranetor.reports.saveddata;

import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.ReportDocument2;

public interface SavedDataController
{	
	/*
	 * Methods
	 */
	public int getFieldCount();
	public int getSummaryCount();

	public void refresh();

	public boolean hasData();

	/**
	 * In the implementation shown, a successful read is followed by a refresh.
	 */
	public void update(ReportDocument2 links, ITslvInputRecordArchive inputStream) throws SavedDataException, ReadException;

	public FieldKey loadRecord(FieldKey id, int record) throws SavedDataException;
	/**
	 * The three store overloads differ in whether a record position is given and whether a
	 * semi-incremental flag is passed.
	 */
	public void store(int positionAtRecord, java.util.List forFields, java.util.List forSummaries) throws SavedDataException;
	
	public void store(int positionAtRecord, java.util.List forFields, java.util.List forSummaries, boolean semiIncremental) throws SavedDataException;

	public void store(java.util.List forFields, java.util.List forSummaries) throws SavedDataException;
	
	public boolean containsGroup(int level);

	public SavedDataState withState(SavedDataState controller);

	public java.util.List getRecords();

	public boolean hasChanges();

	public void setFlags(boolean ordered, boolean pairCount);
}
