/*
 * Format object for a group. Each accessor casts the inherited definition to FieldCollectionArea
 * and reads the field list, counts or widths from it, so a definition of another type fails with
 * ClassCastException on first use.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.FieldCollectionArea;
import com.dranetor.reports.reportdefinition.GridHeader;
import com.dranetor.reports.reportdefinition.TextObject;

import java.util.List;

/**
 * Format object for a group.
 */
public class GroupFormatObject extends GroupLevelFormatter
{
	GroupFormatObject(FormatDocument doc, GridHeader gh, int depth)
	{
		super(doc, gh, depth);
	}

	boolean isEmpty()
	{
		// Always reports empty, whatever the definition holds.
		return true;
	}


	/**
	 * @return true if the group area has fields
	 */
	boolean isSorted()
	{
		FieldCollectionArea ga = (FieldCollectionArea)definition;

		// Whether the group counts as sorted depends only on whether the area reports fields.
		return ga.hasFields();
	}

	int getGroupFieldCount()
	{
		FieldCollectionArea ga = (FieldCollectionArea)definition;
		return ga.getFieldCount();
	}

	/**
	 * @param index
	 */
	TextObject getGroupField(int index)
	{
		FieldCollectionArea ga = (FieldCollectionArea)definition;
		return ga.getField(index);
	}
	
	List getGroupFields()
	{
		FieldCollectionArea ga = (FieldCollectionArea)definition;
		return ga.getFields();
	}

	/**
	 * @param index
	 */
	int getFieldIndex(int index)
	{
		FieldCollectionArea ga = (FieldCollectionArea)definition;
		return ga.getFieldWidth(index);
	}
	
	/**
	 * @param index
	 */
	int getFieldWidth(int index)
	{
		FieldCollectionArea ga = (FieldCollectionArea)definition;
		return ga.getFieldWidth(index);
	}

	int getFieldCount()
	{
		FieldCollectionArea ga = (FieldCollectionArea)definition;
		// Gives the same result as getGroupFieldCount.
		return ga.getFieldCount();
	}
}
