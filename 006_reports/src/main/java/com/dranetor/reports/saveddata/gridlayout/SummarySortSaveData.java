/*
 * Snapshot of a group object's alignment, inline flag, chosen summary and containing cross-tab,
 * compared later against the live object. initFrom captures this state, and matches and
 * needsUpdate both return true on a relevant difference; needsUpdate looks only at a change of
 * alignment group and at the grid. writeTo and readFields handle the same records in the same
 * order, after the base class's data.
 */
package com.dranetor.reports.saveddata.gridlayout;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.GroupObject;
import com.dranetor.reports.reportdefinition.ReportPartBase;
import com.dranetor.reports.reportdefinition.ReportPositionType;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.saveddata.records.SummaryRecord;

import java.util.List;

/**
 * Save data for the summary and alignment of a group object.
 */
class SummarySortSaveData extends GridSpec
{
	private ReportPositionType sortDirection;
	private CrossTabData grid;
	private SummaryRecord summary;
	private boolean inline;

	public SummarySortSaveData()
	{
		grid = null;
		summary = null;
		inline = false;
	}

	/**
	 * A check that cannot be made, such as a missing container or an item index at or past the row
	 * count, counts as a change. A missing stored summary or grid ends the check with no change.
	 */
	boolean matches(ReportPartBase params, List list)
	{
		GroupObject groupElement = (GroupObject) params;
		CrossTabObject crosstab = groupElement.getContainer();
		if (crosstab == null)
			return true;
		if (inline != groupElement.isInlineAllowed())
			return true;
		if (sortDirection != groupElement.getAlignment())
			return true;
		int index = groupElement.getItemIndex();
		if (index >= crosstab.getRowCount())
		{
			return true;
		}
		SummaryFieldDefinition grouptSummaryElement = (SummaryFieldDefinition) crosstab.getSubobject(index);
		if (summary == null)
			return false;
		if (summary.isChanged(grouptSummaryElement, list))
			return true;
		if (grid == null)
			return false;
		if (grid.isChanged(crosstab, list))
			return true;
		return false;
	}

	boolean needsUpdate(ReportPartBase params, List list)
	{
		GroupObject element = (GroupObject) params;
		CrossTabObject crosstab = element.getContainer();
		if (crosstab == null)
			return true;
		ReportPositionType currentAlignment = element.getAlignment();
		// Values 0 and 2 form one group and 1 and 3 the other, and only a move between groups
		// counts: 0 to 2 is no change, 0 to 1 is. Values outside 0 to 3 fall through to the grid
		// check.
		switch (sortDirection.getValue())
		{
			case 0:
			case 2:
			{
				switch (currentAlignment.getValue())
				{
					case 1:
					case 3:
						return true;
				}
				break;
			}
			case 1:
			case 3:
			{
				switch (currentAlignment.getValue())
				{
					case 0:
					case 2:
						return true;
				}
				break;
			}
		}
		if (grid == null)
			return false;
		if (grid.isChanged(crosstab, list))
			return true;
		return false;
	}

	/**
	 * Without a container, only alignment and the inline flag are recorded, and grid and summary
	 * stay null.
	 */
	void initFrom(ReportPartBase params)
	{
		GroupObject group = (GroupObject) params;
		sortDirection = group.getAlignment();
		inline = group.isInlineAllowed();
		CrossTabObject grid = group.getContainer();
		if (grid == null)
		{
			CrystalAssert.check(true);
			return;
		}
		this.grid = CrossTabData.create(grid);
		SummaryFieldDefinition groupSummary = (SummaryFieldDefinition) group.getCurrentItem();
		int nSummaries = grid.getRowCount();
		int index = 0;
		// Finds the current item among the cross-tab's rows by identity; if it is absent, the
		// first row's summary is used instead, e.g. row 0 when 3 rows give no match.
		while (index < nSummaries && groupSummary != grid.getSubobject(index))
			++index;
		if (index == nSummaries)
		{
			if (nSummaries <= 0)
			{
				// With no rows there is no summary to record, so summary stays null.
				CrystalAssert.check(false, "The number of summaries = 0.");
				return;
			}
			groupSummary = (SummaryFieldDefinition) grid.getSubobject(0);
		}
		summary = new SummaryRecord(groupSummary);
	}

	protected void writeTo(ITslvOutputRecordArchive writer, IReportDefinition definition) throws ReportException
	{
		super.writeTo(writer, definition);
		writer.startRecord(90, 1793, 1);
		writer.storeInt16s(sortDirection.getValue());
		writer.storeBoolean(inline);
		writer.endRecord();
		// summary and grid are dereferenced here, so initFrom or readFields must have set them
		// first.
		summary.writeTo(writer, definition.getFieldManager());
		grid.writeTo(writer, definition);
		writer.startRecord(91, 1793, 0);
		writer.endRecord();
	}

	protected void readFields(ITslvInputRecordArchive reader, IReportDefinition definition, ReportPartBase params) throws ReportException
	{
		super.readFields(reader, definition, params);
		reader.loadRecord(90, 1793, 2);
		sortDirection = ReportPositionType.fromValue(reader.loadInt16s());
		inline = reader.loadBoolean();
		reader.skipRestOfRecord();
		summary = SummaryRecord.read(reader, definition.getFieldManager());
		grid = CrossTabData.read(reader, definition);
		reader.loadRecord(91, 1793, 2);
		reader.skipRestOfRecord();
	}
}
