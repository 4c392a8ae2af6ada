/*
 * Snapshot of a grid source's per-record calculation flag, sort directions, group sort and group
 * summary bindings, modified flag and per-record field, kept alongside the inherited groups and
 * fieldFormats lists. initFrom copies these from a GridSource. matches compares them back, returns
 * true at the first difference and otherwise defers to the base class; needsUpdate is the same
 * test. writeTo and readFields use record 86 for the scalar state, then one record per summary,
 * then the two binding lists, then a closing record 87.
 */
package com.dranetor.reports.saveddata.gridlayout;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.BoxElement;
import com.dranetor.reports.reportdefinition.CommandKind;
import com.dranetor.reports.reportdefinition.DependencyCollector;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.GridSource;
import com.dranetor.reports.reportdefinition.ObjectBinding;
import com.dranetor.reports.reportdefinition.ReportPartBase;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.saveddata.records.SummaryRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Save data for the sort and summary settings of a grid source.
 */
class ValueSortSaveData extends GroupedGrid
{
	/**
	 * Group sort bindings, in source order, compared by equals in matches.
	 */
	private ArrayList firstValues;

	/**
	 * Group summary bindings, in source order, compared by equals in matches.
	 */
	private ArrayList secondValues;

	/**
	 * Holds the source's isCalculateOnEachRecord value.
	 */
	private boolean ascending;

	/**
	 * One Boolean per sort, aligned by index with the source's isSortAscending.
	 */
	private ArrayList sortFlags;

	/**
	 * Holds the source's isModified value.
	 */
	private boolean groupFlag;

	/**
	 * The source's per-record field, compared by identity in matches.
	 */
	private FieldDefinition2 sortField;

	public ValueSortSaveData()
	{
		firstValues = new ArrayList();
		secondValues = new ArrayList();
		ascending = false;
		sortFlags = new ArrayList();
		groupFlag = false;
		sortField = null;
	}

	/**
	 * Scans the groups, then each summary and its collected dependencies, then the sort field, and
	 * returns false at the first int-kind field. A group with no condition field, or a record with
	 * no summary, ends the scan early with true and skips the later entries.
	 */
	boolean hasNoDependencies()
	{
		int nGroups = groups.size();
		for (int i = 0; i < nGroups; ++i)
		{
			GroupSortSaveData groupSave = (GroupSortSaveData) groups.get(i);
			FieldDefinition2 groupValue = groupSave.getGroup().getConditionField();
			if (groupValue == null)
				return true;
			if (groupValue.isIntKind())
				return false;
		}
		int nSummaries = fieldFormats.size();
		for (int i = 0; i < nSummaries; ++i)
		{
			SummaryRecord summaryRecord = (SummaryRecord) fieldFormats.get(i);
			SummaryFieldDefinition summary = (SummaryFieldDefinition) summaryRecord.getReference();
			if (summary == null)
				return true;
			if (summary.isIntKindSummary())
				return false;
			Set dependencies = new HashSet();
			DependencyCollector collector = new DependencyCollector();
			summary.collect(dependencies, collector);
			Iterator it = dependencies.iterator();
			while (it.hasNext())
			{
				FieldDefinition2 dependent = (FieldDefinition2) it.next();
				// The summary itself is skipped in case collect adds it to its own dependencies.
				if (dependent != summary && dependent.isIntKind())
					return false;
			}
		}
		if (sortField != null && sortField.isIntKind())
			return false;
		return true;
	}

	/**
	 * Counts are compared before the index loops so that get(i) on the stored lists stays in
	 * range. Example: 2 stored flags against 3 source sorts returns true before any loop runs.
	 */
	boolean matches(ReportPartBase params, List list)
	{
		GridSource element = (GridSource) params;
		if (ascending != element.isCalculateOnEachRecord())
			return true;
		if (sortFlags.size() != element.getSortAscendingCount())
			return true;
		int nOrders = element.getSortAscendingCount();
		for (int i = 0; i < nOrders; ++i)
		{
			if (((Boolean) sortFlags.get(i)).booleanValue() != element.isSortAscending(i))
				return true;
		}
		if (firstValues.size() != element.getGroupSortFieldCount())
			return true;
		if (secondValues.size() != element.getGroupSummaryFieldCount())
			return true;
		int nGroupSorts = element.getGroupSortFieldCount();
		for (int i = 0; i < nGroupSorts; ++i)
		{
			if (!element.getGroupSortField(i).equals(firstValues.get(i)))
				return true;
		}
		int nGroupSummaries = element.getGroupSummaryFieldCount();
		for (int i = 0; i < nGroupSummaries; ++i)
		{
			if (!element.getGroupSummaryField(i).equals(secondValues.get(i)))
				return true;
		}
		if (groupFlag != element.isModified())
			return true;
		// Identity comparison: an equal but distinct field object counts as a change.
		if (sortField != element.getEachRecordField())
			return true;
		// For a TYPE_1 field, content changes are also checked through StreamStorage.
		if (sortField != null && sortField.getFieldKind() == CommandKind.TYPE_1)
		{
			if (StreamStorage.hasChanged((BoxElement) sortField, list))
				return true;
		}
		return super.matches(params, list);
	}

	boolean needsUpdate(ReportPartBase params, List list)
	{
		return matches(params, list);
	}

	/**
	 * sortFlags is cleared, but firstValues and secondValues are appended to, so this expects them
	 * empty, as they are on a new instance.
	 */
	void initFrom(ReportPartBase params)
	{
		super.initFrom(params);
		GridSource element = (GridSource) params;
		ascending = element.isCalculateOnEachRecord();
		int nOrders = element.getSortAscendingCount();
		sortFlags.clear();
		for (int i = 0; i < nOrders; ++i)
			sortFlags.add(new Boolean(element.isSortAscending(i)));
		int nGroups = element.getGroupSortFieldCount();
		for (int i = 0; i < nGroups; ++i)
		{
			ObjectBinding binding = element.getGroupSortField(i);
			ObjectBinding cumulativeBinding = new ObjectBinding(binding);
			firstValues.add(cumulativeBinding);
		}
		int nSummaries = element.getGroupSummaryFieldCount();
		for (int i = 0; i < nSummaries; ++i)
		{
			ObjectBinding binding = element.getGroupSummaryField(i);
			ObjectBinding cumulativeBinding = new ObjectBinding(binding);
			secondValues.add(cumulativeBinding);
		}
		groupFlag = element.isModified();
		sortField = element.getEachRecordField();
	}

	protected void writeTo(ITslvOutputRecordArchive writer, FieldCollection definition) throws ReportException
	{
		super.writeTo(writer, definition);
		writer.startRecord(86, 1793, 4);
		writer.storeBoolean(ascending);
		// Placeholder boolean that readFields reads and discards.
		writer.storeBoolean(false);
		int summaryCount = fieldFormats.size();
		// The summary count precedes the summary records so that readFields knows how many to
		// read.
		writer.storeInt32(summaryCount);
		int nSorts = sortFlags.size();
		writer.storeInt32(nSorts);
		for (int i = 0; i < nSorts; ++i)
		{
			boolean isAscending = ((Boolean) sortFlags.get(i)).booleanValue();
			writer.storeInt8u(isAscending ? 1 : 0);
		}
		writer.storeBoolean(groupFlag);
		// The field reference is written last in record 86; readFields reads it only if bytes
		// remain.
		definition.getFieldManager().writeFieldReference(sortField, writer);
		writer.endRecord();
		// The summary references collected here are passed to writeSummaryFields along with each
		// binding list.
		List summaryFields = new ArrayList();
		for (int i = 0; i < summaryCount; ++i)
		{
			SummaryRecord summaryRecord = (SummaryRecord) fieldFormats.get(i);
			summaryFields.add(summaryRecord.getReference());
			summaryRecord.writeWithoutParent(writer, definition.getFieldManager());
		}
		GridSource.writeSummaryFields(writer, definition, firstValues, summaryFields);
		GridSource.writeSummaryFields(writer, definition, secondValues, summaryFields);
		writer.startRecord(87, 1793, 0);
		writer.endRecord();
	}

	protected void readFields(ITslvInputRecordArchive reader, FieldCollection definition, ReportPartBase params) throws ReportException
	{
		super.readFields(reader, definition, params);
		reader.loadRecord(86, 1793, 2);
		ascending = reader.loadBoolean();
		// reserved flag, always written as false
		reader.loadBoolean();
		int nSummaries = reader.loadInt32();
		int nSorts = reader.loadInt32();
		sortFlags.clear();
		for (int i = 0; i < nSorts; ++i)
		{
			int flag = reader.loadInt8u();
			sortFlags.add(new Boolean(flag != 0 ? true : false));
		}
		// The last two fields are optional: when the record ends early, groupFlag and sortField
		// keep their current values.
		if (reader.getNBytesLeftInRecord() > 0)
			groupFlag = reader.loadBoolean();
		if (reader.getNBytesLeftInRecord() > 0)
			sortField = definition.getFieldManager().readFieldReference(reader);
		reader.skipRestOfRecord();
		GridSource element = (GridSource) params;
		ArrayList summaryFields = new ArrayList();
		for (int i = 0; i < nSummaries; ++i)
		{
			SummaryFieldDefinition groupSummaryElement = null;
			// Each stored summary record is paired with the source's summary at the same position,
			// so the order must match the order at write time.
			groupSummaryElement = element.getSummary(i);
			summaryFields.add(groupSummaryElement);
			SummaryRecord summaryRecord = SummaryRecord.readWithParent(reader, definition.getFieldManager(), groupSummaryElement);
			fieldFormats.add(summaryRecord);
		}
		// Read in writeTo's order: sort bindings first, then summary bindings.
		GridSource.readSummaryFields(reader, definition, firstValues, summaryFields, 87);
		GridSource.readSummaryFields(reader, definition, secondValues, summaryFields, 87);
		reader.loadRecord(87, 1793, 2);
		reader.skipRestOfRecord();
	}
}
