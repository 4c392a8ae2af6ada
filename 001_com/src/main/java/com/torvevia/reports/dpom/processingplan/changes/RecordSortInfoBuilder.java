/*
 * Builds the ordered list of sort keys for one context and pairs it with the context's comparator
 * in a RecordSortInfo. Group keys come first, in group order, with one or two keys per group, and
 * one key per non-aggregate record sort follows them. A group's direction can be replaced by the
 * result of its sort order formula, evaluated against the given row. With a null row, each group
 * keeps its stored direction.
 */
package com.torvevia.reports.dpom.processingplan.changes;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.DataProcessingResources;
import com.torvevia.reports.dpom.DataProcessingRuntimeException;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.FormulaFieldBase;
import com.torvevia.reports.dpom.processingplan.Group;
import com.torvevia.reports.dpom.processingplan.GroupOptions;
import com.torvevia.reports.dpom.processingplan.Sort;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.priterio.sdk.enums.UnspecifiedValuesType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class RecordSortInfoBuilder
{
	/**
	 * Reads the formula's value on the row as a number and accepts only the whole numbers 0, 1 and
	 * 2, which it maps through SortDirection.fromInt. For example 1.0 gives 1. For 1.5, the long
	 * is 1, which is in range, but the double differs, so the second check throws. For 3 or -1 the
	 * range check throws. The cast assumes the formula yields a NumberValue.
	 */
	private static final SortDirection readSortDirection(FormulaFieldBase formulafieldbase, IRow irow)
	{
		CrystalValue crystalvalue = irow.getValue(formulafieldbase);
		int i = (int)((NumberValue)crystalvalue).getLong();
		if (i >= 3 || i < 0)
			throw new DataProcessingRuntimeException("JRC00003642", null, DataProcessingResources.getFactory(), "InvalidSortDirection");
		if (((NumberValue)crystalvalue).getDouble() != (double)i)
			throw new DataProcessingRuntimeException("JRC00003643", null, DataProcessingResources.getFactory(), "InvalidSortDirection");
		else
			return SortDirection.fromInt(i);
	}

	/**
	 * Walks the groups and then the record sorts, appending keys in that order, so the list order
	 * is the sort priority.
	 */
	public static final RecordSortInfo buildSortInfo(ContextDefinition contextdefinition, IRow irow)
	{
		List list = new ArrayList();
		boolean noRow = irow == null;
		for (Iterator iterator = contextdefinition.getGroups().iterator(); iterator.hasNext();)
		{
			Group group = (Group)iterator.next();
			CrystalAssert.ASSERT(group != null, "The group area pair is null.");
			GroupOptions groupoptions = group.getOptions();
			SortDirection sortdirection = groupoptions.getSortDirection();
			FormulaFieldBase formulafieldbase = groupoptions.getLastFormula();
			// Only a sort order formula with code overrides the stored direction, and it is evaluated
			// against this row.
			if (!noRow && formulafieldbase != null && !formulafieldbase.hasNoCode())
				sortdirection = readSortDirection(formulafieldbase, irow);
			boolean originalOrder = sortdirection == SortDirection.originalOrder;
			boolean specifiedOrder = sortdirection == SortDirection.specifiedOrder;
			boolean separateUnspecified = false;
			if (groupoptions.getValueRanges() != null)
				separateUnspecified = groupoptions.getValueRanges().getUnspecifiedValuesType() == UnspecifiedValuesType.separateValues;
			// A group in original order adds no key, so records keep their incoming order at that
			// level.
			if (originalOrder)
				continue;
			Field field;
			int i;
			if (!specifiedOrder)
			{
				// For ordinary ascending or descending groups, the key is the condition field, and
				// the group's flags become the key's offset.
				field = groupoptions.getConditionField();
				i = groupoptions.getFlags();
			}
			else if (!separateUnspecified)
			{
				// In specified order without separate unspecified values, the key is the distinct
				// field, ascending, with offset 0.
				field = (Field)groupoptions.getDistinctField();
				sortdirection = SortDirection.ascendingOrder;
				i = 0;
			} else
			{
				// Sort on the condition field first, then on the group field itself
				Field conditionField = (Field)groupoptions.getDistinctField();
				SortDirection conditionDirection = SortDirection.ascendingOrder;
				int conditionOffset = 0;
				if (conditionField != null)
					list.add(new SortFieldInfo(conditionField.getValueType(), conditionDirection, conditionOffset, conditionField, true));
				else
					throw new DataProcessingRuntimeException("JRC00003644", null, DataProcessingResources.getFactory(), "NullSortConditionField", conditionDirection);
				field = groupoptions.getConditionField();
				sortdirection = SortDirection.ascendingOrder;
				i = 0;
			}
			// A missing key field stops the build with an exception rather than adding a key
			// without a field.
			if (field != null)
				list.add(new SortFieldInfo(field.getValueType(), sortdirection, i, field, false));
			else
				throw new DataProcessingRuntimeException("JRC00003645", null, DataProcessingResources.getFactory(), "NullSortConditionField", sortdirection);
		}

		for (Iterator sortIterator = contextdefinition.getRecordSorts().iterator(); sortIterator.hasNext();)
		{
			Sort sort = (Sort)sortIterator.next();
			Field sortField = sort.getField();
			// Sorts on aggregate fields add no key.
			if (sortField.isAggregate())
				continue;
			// This constructor sets the offset from the field type, 8 for dateTime and 0
			// otherwise, and marks the key as not from a group.
			list.add(new SortFieldInfo(sortField, sort.getSortDirection()));
		}

		// The comparator comes from the context's processing options, not from the keys.
		Comparator comparator = contextdefinition.getProcessingOptions().getComparator();
		return new RecordSortInfo(comparator, list);
	}
}
