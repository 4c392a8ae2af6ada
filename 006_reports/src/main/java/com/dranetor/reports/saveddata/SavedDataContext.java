/*
 * Declares the services a saved-data handler draws from the surrounding report. These cover access
 * and refresh state; the section, formula, graph, join, item, field and row lists; field lookups;
 * state commit and validation; and record-archive reading and writing. In the shown code,
 * Version90SavedData uses getCaseContext and getController(true) to build its SavedDataController,
 * and returns getItemList as its root items. The raw List return types carry no element type, so
 * callers cast entries themselves.
 */
package com.dranetor.reports.saveddata;
import com.jalrolor.reports.saveddata.StateChange;

import com.dranetor.reports.common.FieldInfo;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.DefinitionElement;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.saveddata.batch.BatchState;
import com.dranetor.reports.saveddata.context.CaseContext;

import java.util.List;

public interface SavedDataContext
{
	boolean              isReadOnly();
	boolean              checkAccess(boolean current);

	public boolean       isRefreshing();
	public boolean       isOpen();
	public void          flushState();
	public List          getSectionList();

	public List          getFormulaList();
	public List          getGraphList();
	public List          getJoinList();
	public void          resetList();

	public CaseContext                      getCaseContext();
	public IFieldManager                  getFormulaContext();
	public com.dranetor.reports.totaller.formula.TotallerFormula getTotallerFormula();
	public int                              getEntryCount();

	public List          getItemList();
	public List          getFieldList();

	public void          commitState();
	public void          validateState()       throws SavedDataException;

	public FieldInfo     getFieldInfo(FieldDefinition2 field);
	public boolean       isFieldDefined(DefinitionElement element);
	public List          getLinkedList(Section format);

	void resetState();
	/**
	 * Both archive methods report failure as ReportException rather than SavedDataException,
	 * unlike validateState, getController and createState.
	 */
	void applyEntry(ITslvInputRecordArchive entryStream) throws ReportException;
	void applyWriter(ITslvOutputRecordArchive writerStream) throws ReportException;

	public boolean            isIndexed();
	public boolean            isDirty();
	public boolean            isNullable();
	public int                getMinIndex();
	public int                getMaxIndex();
	public List               getRowList();
	public AreaPair.GroupAreaPair getRowDefinition(int i);


	/**
	 * Version90SavedData always passes true here when building its controller, in both open and
	 * loadFrom.
	 */
	public BatchState getController(boolean current)
	throws SavedDataException;

	public StateChange createState(boolean current, boolean init) throws SavedDataException;
}
