package com.dranetor.reports.totaller.summary2;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueComparator;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.Totaller;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotalsFormatter;
import com.dranetor.reports.totaller.TotalsSink;
import com.dranetor.reports.totaller.summaries.GroupTree;
import com.dranetor.reports.totaller.summaries.GroupTree2;
import com.dranetor.reports.totaller.summaries.TotalsBuilder;
import com.dranetor.reports.totaller.summary.SummaryItem;
import com.dranetor.reports.totaller.summary.SummaryRegistry;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base node for group trees.
 */
abstract class GroupNode4 implements SummaryItem
{
	/*
	 * Cardinal order of this node
	 */
	protected int sortIndex = -1;

	/*
	 * First row this group occupies in the source
	 */
	protected int position = -1;

	/*
	 * Number of records in this grouping
	 */
	protected int count = 0;

	/*
	 * Index of this slot in the grid
	 */
	private int groupIndex = -1;

	/*
	 * Start and end summary fields.
	 */
	private Value startValue = null;
	private Value endValue = null;

	/*
	 * Grid sections, pending or complete
	 */
	private List sections = null;

	/*
	 * Running totals, complete or not
	 */
	private List summaries = null;

	/**
	 * Either value may be null; the root and others nodes pass null for both. The section and
	 * running-total lists are not built here, so setUp must run before records arrive.
	 */
	GroupNode4(Value aStartValue, Value anEndValue)
	{
		startValue = aStartValue;
		endValue = anEndValue;
	}

	/**
	 * Initialize node: sections and running totals.
	 */
	void setUp()
	{
		// Each list stays null when the group defines no nested summary or no running total. Every
		// later loop treats null as empty.
		initSections();
		initSummaries();
	}

	/**
	 * Get context
	 */
	public abstract AbstractEncapsulator getContext();

	/**
	 * Group totals information.
	 */
	public abstract TotalsBuilder getGroup();

	/**
	 * Processor for Summaries.
	 */
	public SummaryRegistry getProcessor()
	{
		return (getContext().getGroupTotaller());
	}

	/**
	 * Group depth.
	 */
	public int getDepth()
	{
		return (getGroup().getLevel());
	}

	/**
	 * Engine
	 */
	public GroupTree2 getEngine()
	{
		return (getContext().getSettings());
	}

	/**
	 * GroupTree
	 */
	abstract GroupTree getSortField();

	/**
	 * Cardinal order of this group.
	 */
	int getSortIndex()
	{
		return (sortIndex);
	}

	/**
	 * Number of source rows in this group.
	 */
	int getCount()
	{
		return (count);
	}

	/**
	 * Source row where this group begins.
	 */
	int getPosition()
	{
		return (position);
	}

	int getLastPosition()
	{
		// This is the last source row covered. For example, position 10 with count 3 gives 12.
		// With count 0 it gives position - 1.
		return (position + (count - 1));
	}

	/**
	 * Get value that started this group
	 */
	Value getStartValue()
	{
		return (startValue);
	}

	/**
	 * Set Start value.
	 */
	void setStartValue(Value aValue)
	{
		startValue = aValue;
	}

	/**
	 * Get value that ended this group.
	 */
	Value getEndValue()
	{
		return (endValue);
	}

	/**
	 * Index of this slot in the grid.
	 */
	public int getLevel()
	{
		return (groupIndex);
	}

	/**
	 * Set position of this group
	 */
	void setPosition(int ix)
	{
		position = ix;
	}

	/**
	 * Set cardinal order of this group.
	 */
	void setSortIndex(int ix)
	{
		sortIndex = ix;
	}

	/**
	 * Set the group index.
	 */
	public void setLevel(int level)
	{
		groupIndex = level;
	}

	/**
	 * Return true if this is an others node. The default base implementation
	 * returns false.
	 */
	boolean isOthers()
	{
		return (false);
	}

	/**
	 * Return true if this is a summarized node. The default base implementation
	 * returns false.
	 */
	boolean isSummarized()
	{
		return (false);
	}

	/**
	 * Returns true if this node is skippable. The default base implementation
	 * returns false.
	 */
	boolean isSkippable()
	{
		return (false);
	}

	/**
	 * Common interface: get displayable group name. (True name, not summary
	 * field name!).
	 */
	abstract String getGroupName()
		throws TotallerException;

	/*
	 * Debug
	 */
	void dump(String banner, boolean contents, boolean indent)
	{
		Logger log = getEngine().getLogger();

		String start = (null == startValue ? "Null" : startValue.toString());
		String end = (null == endValue ? "Null" : endValue.toString());

		int depth = getDepth();
		String margin = "";
		String indent2 = "    ";
		// When indented, the margin is four spaces per depth level, so depth 2 gets eight spaces.
		if (indent)
		{
			for (int ix = 0; ix < depth; ++ix)
				margin += indent2;
		}

		String result = "";
		result += margin + banner;
		result += "  [" + depth + "] ";
		result += start;

		if (null != endValue)
			result += " " + end;

		if (!contents)
		{
			result += "  SO ";
			result += sortIndex;
			result += " PT ";
			result += position;
			result += "  # ";
			result += count;
		}

		log.debug(result);
	}

	/**
	 * Pass the totals of this node to the sink.
	 */
	void accept(TotalsSink sink)
		throws TotallerException
	{
		getProcessor().addTotals(this, sink);
	}

	/**
	 * Evaluate a summary field for this group.
	 */
	Value evaluateFormula(SummaryFieldDefinition summary)
		throws TotallerException
	{
		return (getProcessor().evaluate(this, summary));
	}

	/**
	 * Process a data record.
	 */
	public void processRecord(ChangeContext record, NodeLevels levels)
		throws TotallerException
	{
		TotalsBuilder group = getGroup();
		// The count is raised first so the check below sees 1 on this node's first record.
		++count;

		//Add record to total processor
		if (!group.isDeferred() && group.hasLocalEntries())
		{
			// This is true only for the first record counted by this node. Records already counted
			// by absorbed or merged nodes do not reset it.
			boolean first = (1 == count);
			getProcessor().addRecordTotals(this, record, first);
		}

		//Add record to sections
		if (null != sections)
		{
			int ct = sections.size();
			for (int ix = 0; ix < ct; ++ix)
			{
				EncapsulatorWrapper wrapper = (EncapsulatorWrapper)sections.get(ix);
				CrystalAssert.assertTrue(null != wrapper);

				wrapper.addRecord(record);
			}
		}

		//Add record to running totals
		processSummaries(record);
	}

	/**
	 * Finish this branch.
	 */
	void attach(NodeLevels levels, boolean hasMore)
		throws TotallerException
	{
		// The enclosing levels receive this node's record only when a level cursor is supplied.
		// The node is finished only when hasMore is true.
		if (null != levels)
		{
			levels.propagate(this);
			if (hasMore)
				finish();
		}

		// When finish() already ran, this is a second pass. Sections are started again, but
		// summaries is null by then, so no flush is repeated.
		closeSections();
	}

	/**
	 * Close current node and invoke any active sections.
	 */
	void finish()
		throws TotallerException
	{
		// The group is closed in the processor before its values are released and its sections
		// run.
		getProcessor().closeGroup(this);

		//Release start and end values
		if ((0 != getDepth()) && !(getEngine().isFixed()))
		{
			// Start and end values are dropped only below the root and only when the engine is not
			// fixed. Otherwise compareValues keeps working on them.
			startValue = null;
			endValue = null;
		}

		closeSections();

		// endGroup is reached only for contexts that are presorted with totals.
		if (getContext().isPresortedWithTotals())
			getProcessor().endGroup(this);
	}

	/**
	 * Run all sections.
	 */
	private void closeSections()
		throws TotallerException
	{
		// An empty group starts no sections and flushes no running totals.
		if (0 == count)
			return;

		// Summarized nodes skip their sections but still flush their running totals.
		if (null != sections && !isSummarized())
		{
			int ct = sections.size();
			for (int ix = 0; ix < ct; ++ix)
			{
				EncapsulatorWrapper wrapper = (EncapsulatorWrapper)sections.get(ix);
				CrystalAssert.assertTrue(null != wrapper);

				wrapper.start();
			}
		}

		//Flush all incomplete summaries.
		if (null != summaries)
			flushSummaries();
	}

	/**
	 * Compare range in input with range associated with this node.
	 */
	int compareValues(Value rangeStart, Value rangeEnd)
	{
		// The input range is compared against this node's range. A null start orders after any
		// non-null start: it returns 1 when only this node's start is null, and -1 when only the
		// input's is.
		int compare = 0;
		Value start = startValue;
		Value start2 = rangeStart;
		Value end = endValue;
		Value end2 = rangeEnd;

		//Swap the operands to reverse the comparison
		if (getGroup().isOverall())
		{
			// For the overall group both pairs are swapped, so every result, including the null
			// rules, is reversed.
			Value swap = start;
			start = start2;
			start2 = swap;
			swap = end;
			end = end2;
			end2 = swap;
		}

		//Test start value
		if (null == start)
			return (null == start2 ? 0 : 1);
		else if (null == start2)
			return (-1);

		ValueComparator m_environment = getGroup().getValueCache();
		compare = m_environment.compare(start2, start);
		// End values decide only when the starts are equal. A null end on this node against a
		// non-null input end gives 1.
		if (0 == compare)
		{
			//Test end value
			if (null == end)
				compare = (null == end2 ? 0 : 1);
			else
				compare = m_environment.compare(end2, end);
		}

		return (compare);
	}

	/**
	 * Instantiate the running total sections.
	 */
	void initSummaries()
	{
		TotalsBuilder group = getGroup();
		int ct = group.getRunningTotalCount();
		for (int ix = 0; ix < ct; ++ix)
		{
			// The list is created only when there is at least one running total, so null means
			// none.
			if (null == summaries)
				summaries = new ArrayList();

			EncapsulatorWrapper2 accumulator = (EncapsulatorWrapper2)NodeFactory.create(group.getRunningTotal(ix), getContext().getDataSource(), getContext().getSectionInfo());
			summaries.add(accumulator);
		}
	}

	/**
	 * Process records for all running totals
	 */
	void processSummaries(ChangeContext record)
		throws TotallerException
	{
		if (null == summaries)
			return;

		int ct = summaries.size();
		for (int ix = 0; ix < ct; ++ix)
		{
			EncapsulatorWrapper2 accumulator = (EncapsulatorWrapper2)summaries.get(ix);
			accumulator.addRecord(record);
		}
	}

	/**
	 * Finish summaries just before they are flushed out to the data model.
	 */
	void flushSummaries()
		throws TotallerException
	{
		if (0 == count)
			return;

		int level = getGroup().getLevel();
		if (null != summaries)
		{
			int ct = summaries.size();
			for (int ix = 0; ix < ct; ++ix)
			{
				EncapsulatorWrapper2 wrapper = (EncapsulatorWrapper2)summaries.get(ix);
				wrapper.begin();

				TotalsFormatter formatter = getContext().getSectionInfo();
				ArrayList totals = wrapper.getRecords();
				// A wrapper that holds a record list is formatted as a list. Otherwise its single
				// total at (0, 0) is formatted.
				if (null != totals)
					formatter.applyFormats(wrapper.getLocaleInfo(), getDepth(), getPosition(), totals);
				else
				{
					Totaller total = wrapper.getTotal(0, 0);
					formatter.applyFormat(wrapper.getLocaleInfo(), getDepth(), getPosition(), total);
				}

				wrapper.end();
			}

			//Release
			summaries = null;
		}
	}

	//-----------------------------------------------------------------------
	// Sections

	/**
	 * Initialize the sections. Also conditionally create the
	 * section list -- if there are actually any sections!
	 */
	void initSections()
	{
		int level = getDepth();
		TotalsBuilder group = getGroup();
		int ct = group.getSummaryCount();

		for (int ix = 0; ix < ct; ++ix)
		{
			GroupTree summary = group.getSummary(ix);
			// Only nested summaries get a section wrapper. Each wrapper is given the context to
			// hold as pending.
			if (summary.isNested())
			{
				if (null == sections)
					sections = new ArrayList();

				EncapsulatorWrapper wrapper = EncapsulatorWrapper.create(summary);
				wrapper.setPending(getContext());
				sections.add(wrapper);
			}
		}
	}

	/**
	 * Find a section piece based on its field. Return the pending
	 * grid, if there is one pending.
	 */
	Grid findSection(CrossTabObject findMe)
	{
		if (null == sections)
			return (null);

		int ct = sections.size();
		for (int ix = 0; ix < ct; ++ix)
		{
			EncapsulatorWrapper wrapper = (EncapsulatorWrapper)sections.get(ix);
			CrystalAssert.assertTrue(null != wrapper);
			// This is an identity match on the field definition, not equals(). Only the first
			// matching section is used.
			if (wrapper.getGroupDefinition() == findMe)
				return (wrapper.takePending(false));
		}

		return (null);
	}

	/**
	 * Number of sections.
	 */
	int getSectionCount()
	{
		int result = 0;
		if (null != sections)
			result = sections.size();
		return (result);
	}

	/**
	 * Fetch an indexed section.
	 */
	Grid getSection(int ix, boolean completed)
	{
		Grid result = null;
		if (null != sections)
		{
			// ix must be below the section count. When there are no sections, null is returned for
			// any ix.
			CrystalAssert.assertTrue(ix < sections.size());
			EncapsulatorWrapper wrapper = (EncapsulatorWrapper)sections.get(ix);
			CrystalAssert.assertTrue(null != wrapper);

			result = wrapper.takePending(completed);
		}
		return (result);
	}
}
