/*
 * Declares what a saved-data controller needs from its backing data: state creation, status tests,
 * lists of fields, groups, sections, summaries, tables and formulas, loading from an archive, and
 * access to record storage and the totaller. ReportSavedData uses getStorage, createCursor and
 * getTables to build its index and to answer getRecords.
 */
package com.dranetor.reports.saveddata;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaUtil;
import com.dranetor.reports.reportdefinition.ObjectSource;
import com.dranetor.reports.saveddata.model.RecordFieldTable;
import com.dranetor.reports.saveddata.spill.SortFieldList;
import com.dranetor.reports.totaller.context.SummaryManager;

import java.util.List;

public interface SavedDataSource
{
	public SavedDataState createState(boolean typeLazy, boolean typeListable) throws SavedDataException;

	public boolean isEmpty();
	public boolean isEnabled(boolean outputGrouped);
	public boolean needsRefresh();
	public boolean isLoaded();

	public void clearCache();
	public List getFields();
	public List getGroups();
	public List getSections();
	public List getSummaries();

	public void flush();

	public SortFieldList createCursor(boolean deltaField);
	public List getTables();
	public List getFormulas();

	public void invalidate();
    
	public GroupPath resolveField(FieldDefinition forName);
	public boolean isSupported(FormulaUtil field);

	public java.util.List getMatching(ObjectSource match);

	/**
	 * Failures surface as ReportException or ReadException. The archive-based load in
	 * ReportSavedData wraps only the former.
	 */
	public void load(ITslvInputRecordArchive in) throws ReportException, ReadException;
	public RecordFieldTable getStorage();
	public SummaryManager getTotaller();
	public int getVersion();

	public AreaPair.GroupAreaPair getItem(int position);
	public List getSnapshots();
	
	public boolean isOpen();
	public boolean isDirty();
	public boolean isComplete();
	
	public void close();
}
