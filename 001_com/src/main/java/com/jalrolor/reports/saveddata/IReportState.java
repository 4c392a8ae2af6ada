/*
 * Declares the report state a saved-data controller is built against. It covers record, group,
 * sort, summary, field and formula lists, counts and indexes, readiness and change queries, and
 * reading and writing the state through record archives. V90Controller keeps one state for its
 * whole life. It takes the field offset manager and the record sort info from the state when
 * building its DataView, answers getFieldList and getSortCriteria from it, and forwards
 * setSavedDataInfo to it before the DataView.
 */
package com.jalrolor.reports.saveddata;

import com.jalrolor.reports.common.EvaluationType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetManager;
import com.jalrolor.reports.saveddata.saveddata90.ISavedData;
import com.jalrolor.reports.saveddata.saveddata90.RecordSortInfo;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.List;

public interface IReportState
{

    /**
     * Returns the set of change flags.
     */
    public abstract StateChange computeStateChange(boolean evaluating, boolean lookAheadRefresh)
            throws SavedDataException;

    public abstract boolean hasNewRecords();

    public abstract boolean needsRefresh(boolean flag);

    public abstract boolean isChanged();

    public abstract boolean isReady();

    public abstract void clearCache();

    public abstract List getRecordList();

    public abstract List getGroupList();

    /**
     * V90Controller.getSortCriteria returns this list unchanged.
     */
    public abstract List getSortFields();

    public abstract List getSummaryFields();

    /** The used database and SQL expression fields (ReportState90.getDatabaseFields). */
    public abstract List getDatabaseFields();

    /** The recurring formula fields (ReportState90.getRecurringFormulaFields). */
    public abstract List getRecurringFormulaFields();

    public abstract void initialize();

    /**
     * V90Controller passes true whenever it creates or loads a controller, and hands the result to
     * the DataView constructor.
     */
    public abstract RecordSortInfo getRecordSortInfo(boolean flag)
            throws SavedDataException;

    /**
     * V90Controller.getFieldList returns this list unchanged.
     */
    public abstract List getFieldList();

    public abstract List getFormulaList();

    public abstract void prepare();

    public abstract void finish() throws SavedDataException;

    public abstract EvaluationType getEvaluationType(FieldDefinition fielddefinition);

    public abstract boolean isFormulaEvaluated(FormulaFieldDefinition formulafielddefinition);

    public abstract List getSectionFields(Section section);

    public abstract void readState(ITslvInputRecordArchive itslvinputrecordarchive)
            throws SaveLoadException;

    public abstract void writeState(ITslvOutputRecordArchive itslvoutputrecordarchive)
            throws SaveLoadException;

    public abstract int getRecordCount();

    public abstract int getPageCount();

    public abstract int getGroupCount();

    public abstract void setCurrentIndex(int i);

    /**
     * Called after the conditional group sort formulas have set the group sort directions.
     */
    public abstract void setConditionalSort(boolean conditionalSort)
            throws SavedDataException;

    /**
     * Read once per controller, as the first DataView constructor argument.
     */
    public abstract FieldOffsetManager getFieldOffsetManager();

    public abstract IFieldManager getFieldManager();

    public abstract TotallerInfo getTotallerInfo();

    public abstract int getRecordIndex();

    public abstract AreaPair.GroupAreaPair getGroupAreaPair(int i);

    public abstract List getAreas();

    public abstract boolean hasData();

    public abstract boolean isPrinted();

    public abstract boolean isCancelled();

    public abstract void refresh();

    public abstract void flush();

    /**
     * V90Controller.setSavedDataInfo calls this before its DataView fills the same info object.
     */
    public abstract void setSavedDataInfo(ISavedData.SavedDataInfo saveddatainfo);
}
