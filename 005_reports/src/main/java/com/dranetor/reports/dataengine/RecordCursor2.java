/*
 * The operations of a record cursor over report data. It joins field keys, report object lookup,
 * formula resolution and totals (through the extended interfaces) with queries about the cursor's
 * own state. It also covers filtering by page break and filter level, deriving cursors for other
 * options or for a subreport, and writing its state to a record archive. All queries and actions
 * declare DataEngineException, except isReadOnly, isVisible and getParameterSet, which declare no
 * checked exception, and writeState, which declares ReadException.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FormattedObjectRenderer;
import com.dranetor.reports.reportdefinition.FormulaResolver;
import com.dranetor.reports.reportdefinition.GraphObject;
import com.dranetor.reports.reportdefinition.PositionedObject;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.SubreportObject;

public interface RecordCursor2 extends FieldKey, ReportObjectSource,
        FormulaResolver, TotalSource {
	
	/**
	 * These two flags can be read without handling DataEngineException, unlike the other state
	 * queries below.
	 */
	public boolean isReadOnly();
    public boolean isVisible();

    public boolean isSuppressed() throws DataEngineException;

    public boolean isEmpty() throws DataEngineException;

    public boolean hasCondition(CellValue cellvalue)
                                        throws DataEngineException;

    public boolean hasSummary(ReportObject2 reportobject2)
                                                         throws DataEngineException;

    public boolean isOpen() throws DataEngineException;

    public boolean isClosed() throws DataEngineException;

    public boolean hasNamedField(String fieldname) throws DataEngineException;

    public boolean hasSortOrder(PageKey sortinfo) throws DataEngineException;

    public boolean hasFieldValue(IntPath pGroup) throws DataEngineException;

    public void applyFilter(PageBreak gb) throws DataEngineException;

    /**
     * Returns a cursor as a RecordCursor2, so calls can be chained; whether it is this cursor or a
     * new one is up to the implementation.
     */
    public RecordCursor2 withOptions(DataEngineContext pOptions)
                                                 throws DataEngineException;

    /**
     * The subreport cursor is opened against the given DataEngineContext, and the boolean says
     * whether titles are suppressed.
     */
    public RecordCursor2 openSubReport(SubreportObject subreport,
                                       DataEngineContext pointer,
                                       boolean suppresstitles)
                                             throws DataEngineException;

    public RowSource getParameterSet();

    public FormattedObjectRenderer getFieldFormat(ReportObject2 reportobject2)
                                             throws DataEngineException;

    PositionedObject getFieldDefinition(GraphObject graphobject) throws DataEngineException;

    public void setFilterLevel(PageBreak gb, int filterLevel)
                               throws DataEngineException;

    /**
     * Writes the cursor state under a group path, together with a filter id, a lifted total and an
     * id array, into a record archive.
     */
    public void writeState(ITslvOutputRecordArchive outstm, IntPath pPath,
                           int pFilterId, int pLiftedTotal, int pIds[])
        throws ReadException;
}
