/*
 * Keeps a snapshot of one group's settings, together with the names of its group, sort and summary
 * fields, so that a later GroupSettings can be compared against it. The constructor or readFrom
 * captures the names. The comparison methods check the live settings field by field, return at the
 * first difference, and fall back to StreamStorage.hasChanged for formula content. writeTo and
 * read form a pair: an area-pair record (27), then the group's own records, then an empty closing
 * record (28), which readFrom must consume in the same order.
 */
package com.dranetor.reports.saveddata.gridlayout;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.jalrolor.reports.reportdefinition.GroupOptionsHelper;
import com.dranetor.reports.reportdefinition.GroupSettings;
import com.dranetor.reports.reportdefinition.SortOrder;

import java.util.List;
import java.util.Objects;

public class GroupSortSaveData
{
	private GroupSettings group = null;
	private String groupFieldName = null;
	private String sortFieldName = null;
	private String summaryFieldName = null;

	/**
	 * Used by read, which then fills every field through readFrom.
	 */
	private GroupSortSaveData()
	{
	}

	/**
	 * Field names are captured here, so a renamed field in a later group shows up as a difference
	 * in the comparison methods. A null group leaves all three names null.
	 */
	GroupSortSaveData(GroupSettings group)
	{
		this.group = group;
		if (this.group != null)
		{
			FormulaFieldDefinition groupBox = this.group.getGroupField();
			if (groupBox != null)
				groupFieldName = groupBox.getName();
			FormulaFieldDefinition sortBox = this.group.getSortField();
			if (sortBox != null)
				sortFieldName = sortBox.getName();
			FormulaFieldDefinition summaryBox = this.group.getSummaryField();
			if (summaryBox != null)
				summaryFieldName = summaryBox.getName();
		}
	}

	AreaPair.GroupAreaPair getGroupOption()
	{
		return group.getAreaPair();
	}

	GroupSettings getGroup()
	{
		return group;
	}

	void setGroup(GroupSettings group)
	{
		this.group = group;
	}

	String getGroupFieldName()
	{
		return groupFieldName;
	}

	boolean isSpecifiedOrder()
	{
		return group.getSortOrder() == SortOrder.SPECIFIED;
	}

	/**
	 * Treats the VALUE range kind as ascending. A group without a value range list makes getKind
	 * throw NullPointerException, so callers test isSpecifiedOrder first.
	 */
	boolean isAscending()
	{
		GroupSettings.ValueRangeList valueRanges = group.getValueRanges();
		return valueRanges.getKind() == GroupSettings.RangeKind.VALUE;
	}

	FormulaFieldDefinition getGroupField()
	{
		return group.getGroupField();
	}

	/**
	 * A sort field that has disappeared counts as a change. A present one is compared first by
	 * name and then by content, and the check is skipped when the field is null-or-invalid and no
	 * name was stored. With no sort field, the stored group's condition field is checked for
	 * content changes instead.
	 */
	boolean isChangedGroup(GroupSettings other, List list)
	{
		boolean changed = false;
		FormulaFieldDefinition sortField = other.getSortField();
		if ((sortField == null) && (sortFieldName != null))
			return true;
		if (sortField != null)
		{
			if (!FormulaFieldDefinition.isNullOrInvalid(sortField) || (sortFieldName != null))
			{
				if (!Objects.equals(sortFieldName, sortField.getName()))
					return true;
				changed = StreamStorage.hasChanged(sortField, list);
			}
		}
		else if (group.getConditionField() != null && group.getConditionField() instanceof FormulaFieldDefinition)
		{
			changed = StreamStorage.hasChanged((FormulaFieldDefinition) group.getConditionField(), list);
		}
		return changed;
	}

	/**
	 * Groups differ here only if one has a group condition and the other does not, or both have
	 * one and the condition or its option differs.
	 */
	private boolean differsBasic(GroupSettings other)
	{
		if (group.hasGroupCondition() != other.hasGroupCondition())
			return true;
		if (group.hasGroupCondition())
		{
			if (!group.getGroupCondition().equals(other.getGroupCondition()))
				return true;
			if (!group.getGroupConditionOption().equals(other.getGroupConditionOption()))
				return true;
		}
		return false;
	}

	/**
	 * Returns true at the first difference, checked in this order: condition field, sort order,
	 * group type, group condition, name (case-insensitive), and then the summary and group fields
	 * by name and content. A group field that is null-or-invalid with no stored name ends the
	 * check with false and skips the range comparison. Value ranges are compared only when no
	 * field content changed.
	 */
	boolean isGroupChanged(GroupSettings other, List list)
	{
		boolean changed = false;
		if (!Objects.equals(group.getConditionField(), other.getConditionField()))
		{
			return true;
		}
		if (group.getSortOrder() != other.getSortOrder())
			return true;
		if (group.getGroupType() != other.getGroupType())
			return true;
		if (differsBasic(other))
			return true;
		if (!group.getName().equalsIgnoreCase(other.getName()))
			return true;
		FormulaFieldDefinition summaryField = other.getSummaryField();
		if ((summaryField == null) && (summaryFieldName != null))
			return true;
		if (summaryField != null)
		{
			if (!Objects.equals(summaryFieldName, summaryField.getName()))
				return true;
			changed = StreamStorage.hasChanged(summaryField, list);
			if (changed)
				return true;
		}
		FormulaFieldDefinition groupField = other.getGroupField();
		if ((groupField == null) && (groupFieldName != null))
			return true;
		if (groupField != null)
		{
			if (FormulaFieldDefinition.isNullOrInvalid(groupField) && (groupFieldName == null))
				return false;
			if (!Objects.equals(groupFieldName, groupField.getName()))
				return true;
			changed = StreamStorage.hasChanged(groupField, list);
		}
		else if (group.getConditionField() != null && group.getConditionField() instanceof FormulaFieldDefinition)
		{
			changed = StreamStorage.hasChanged((FormulaFieldDefinition) group.getConditionField(), list);
		}
		if (!changed)
			changed = hasDifferentRange(other);
		return changed;
	}

	boolean isDifferentSortKey(GroupSettings other)
	{
		if (!group.getSortKey().equals(other.getSortKey()))
		{
			return true;
		}
		if (!group.hasSameSortKeyOptions(other.getSortKeyOptions()))
		{
			return true;
		}
		return false;
	}

	/**
	 * Ranges differ if only one side has a list, if the entry counts differ, or if the first
	 * values at any index differ; no other part of an entry is compared. Example: lists of 2 and 3
	 * entries differ at once, while two lists of 2 with equal first values match.
	 */
	boolean hasDifferentRange(GroupSettings other)
	{
		boolean diff = false;
		GroupSettings.ValueRangeList range1 = group.getValueRanges();
		GroupSettings.ValueRangeList range2 = other.getValueRanges();
		int entryCount = 0;
		int entryIndex = 0;
		if (range1 != null && range2 != null)
		{
			entryCount = range1.entryCount();
			if (entryCount != range2.entryCount())
				diff = true;
			else
			{
				for (entryIndex = 0; entryIndex < entryCount; ++entryIndex)
				{
					GroupSettings.ValueRange entry1 = range1.getEntry(entryIndex);
					GroupSettings.ValueRange entry2 = range2.getEntry(entryIndex);
					if (!entry1.getFirst().equals(entry2.getFirst()))
						return true;
				}
			}
		}
		else if (range1 != null || range2 != null)
			diff = true;
		return diff;
	}

	/**
	 * The result depends only on the new settings and isGroupChanged: it can be true only when the
	 * new group uses specified order with VALUE ranges and isGroupChanged finds a difference.
	 */
	boolean isChangedSorting(GroupSettings other, List list)
	{
		boolean oldIsSpecified = isSpecifiedOrder();
		boolean oldIsAscending = oldIsSpecified ? isAscending() : false;
		boolean newIsSpecified = other.getSortOrder() == SortOrder.SPECIFIED;
		boolean newIsAscending = false;
		if (newIsSpecified)
		{
			GroupSettings.ValueRangeList valueRanges = other.getValueRanges();
			// A specified order must carry a value range list, because the next line reads its
			// kind.
			CrystalAssert.check(valueRanges != null, "The value group sort direction is in specified order, but has no value range.");
			newIsAscending = (valueRanges.getKind() == GroupSettings.RangeKind.VALUE);
		}
		if (newIsAscending && isGroupChanged(other, list))
			return true;
		return false;
	}

	/**
	 * Reports a change only when the old group was in specified order with VALUE ranges and the
	 * new one is not. Example: old SPECIFIED/VALUE to new non-specified gives true, and the
	 * reverse gives false.
	 */
	boolean isOrderChanged(GroupSettings other, List list)
	{
		boolean oldIsSpecified = isSpecifiedOrder();
		boolean oldIsAscending = oldIsSpecified ? isAscending() : false;
		boolean newIsSpecified = other.getSortOrder() == SortOrder.SPECIFIED;
		boolean newIsAscending = false;
		if (newIsSpecified)
		{
			GroupSettings.ValueRangeList valueRanges = other.getValueRanges();
			CrystalAssert.check(valueRanges != null, "The value group sort direction is in specified order, but has no value range.");
			newIsAscending = (valueRanges.getKind() == GroupSettings.RangeKind.VALUE);
		}
		if (oldIsAscending && !newIsAscending)
			return true;
		return false;
	}

	/**
	 * Record 27 holds a presence flag and, when the group has an area pair, its section count;
	 * readFrom passes that integer to getSectionAt.
	 */
	protected void writeTo(ITslvOutputRecordArchive writer, FieldCollection definition) throws ReportException
	{
		writer.startRecord(27, 1793, 1);
		AreaPair.GroupAreaPair groupOption = group.getAreaPair();
		boolean hasPair = (groupOption != null);
		writer.storeBoolean(hasPair);
		if (hasPair)
		{
			writer.storeInt32(groupOption.getSectionCount());
		}
		writer.endRecord();
		// The group's own records sit between the two framing records, and readFrom expects them
		// in this same order.
		group.writeTo(writer, definition);
		writer.startRecord(28, 1793, 0);
		writer.endRecord();
	}

	public static GroupSortSaveData read(ITslvInputRecordArchive reader, FieldCollection definition) throws ReportException
	{
		GroupSortSaveData saveData = new GroupSortSaveData();
		saveData.readFrom(reader, definition);
		return saveData;
	}

	private void readFrom(ITslvInputRecordArchive reader, FieldCollection definition) throws ReportException
	{
		AreaPair.GroupAreaPair groupOption = null;
		reader.loadRecord(27, 1793, 2);
		boolean hasPair = reader.loadBoolean();
		if (hasPair)
		{
			groupOption = (AreaPair.GroupAreaPair) definition.getSectionAt(reader.loadInt32());
		}
		// skipRestOfRecord lets record 27 load even when it carries extra trailing data.
		reader.skipRestOfRecord();
		// The area pair found above is passed to the group reader, or null when the flag was
		// false.
		group = GroupOptionsHelper.read(reader, definition, groupOption);
		reader.loadRecord(28, 1793, 2);
		reader.skipRestOfRecord();
		// Names are rebuilt from the loaded group, the same way the constructor captures them.
		groupFieldName = null;
		sortFieldName = null;
		summaryFieldName = null;
		FormulaFieldDefinition groupField = group.getGroupField();
		if (groupField != null)
			groupFieldName = groupField.getName();
		FormulaFieldDefinition sortField = group.getSortField();
		if (sortField != null)
			sortFieldName = sortField.getName();
		FormulaFieldDefinition summaryField = group.getSummaryField();
		if (summaryField != null)
			summaryFieldName = summaryField.getName();
	}
}
