/*
 * Defines the operations on a report's saved data: section and group counts, change and dirty
 * tests, loading and saving through record archives, and updates of entries, items, formulas and
 * parameters. SavedDataFactory creates, loads and writes instances by controller version.
 * Version90SavedData implements most methods by forwarding to its controller.
 */
package com.dranetor.reports.saveddata;
import com.jalrolor.reports.saveddata.StateChange;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.List;

public interface SavedDataHandler
{
	int getSectionCount();

	int getGroupCount();

	void refreshState();

	boolean hasChanges();

	void loadData(ReportDocument document, ITslvInputRecordArchive fromReader)
	throws SavedDataException, ArchiveException;

	void saveData(ReportDocument document, ITslvOutputRecordArchive toWriter,
				  DirectoryEntry storage)
	throws SavedDataException, ArchiveException;

	ChangeContext resolveObject(ChangeContext object, int entry) throws SavedDataException;

	void updateItems(int entry, List subList, List itemList) throws SavedDataException;

	void updateEntries(int entry, List subList, List itemList, boolean clear) throws SavedDataException;

	void updateLists(List formulaList, List parameterList) throws SavedDataException;

	boolean hasEntry(int entry);

	/**
	 * Version90SavedData returns the argument itself, so callers cannot count on receiving a
	 * separate copy.
	 */
	StateChange copyState(StateChange change);

	List getRootItems();

	boolean isLoaded();

	void setFlags(boolean record, boolean sort);

	void setReport(ReportDocument document);

	boolean isDirty();

	void refresh();
}
