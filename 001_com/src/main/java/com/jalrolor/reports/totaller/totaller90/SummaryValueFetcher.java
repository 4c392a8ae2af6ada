package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;

/**
 * Provides summary and group name values from a <tt>CrossTabGrid</tt>. Other
 * fields are handled by <tt>ValueGridFetchFieldValues</tt>.
 */
class SummaryValueFetcher extends ValueGridFetchFieldValues
{
	SummaryValueFetcher(CrossTabGrid i_grid, int i_row, int i_column)
	{
		super(i_grid, i_row, i_column);
	}// SummaryValueFetcher

    /**
     * Return the value of the specified field.
     * @param i_field  the <code>FieldDefinition</code> of the field whose value we want.
     * @return the value.
     */
	@Override
	public CrystalValue fetchFieldValue(FieldDefinition i_field) throws FieldFetchException
	{
		// Only summary and group-name fields are resolved against the grid here. Every other field
		// type falls through to the base fetcher.
		if (i_field instanceof SummaryFieldDefinition)
		{
			return fetchSummaryValue(i_field);
		}
		else if (i_field instanceof GroupNameFieldDefinition)
		{
			return fetchGroupNameValue(i_field);
		}
		else
		{
			return super.fetchFieldValue(i_field);
		}// if/else
	}// fetchFieldValue

	private CrystalValue fetchSummaryValue(FieldDefinition i_field) throws FieldFetchException
	{
		SummaryFieldDefinition sf = (SummaryFieldDefinition)i_field;
		// A summary tied to a grid is read at this fetcher's page and category indexes. At least
		// one of them must not be -1. A summary without a grid comes from the original record
		// values.
		if (sf.getGrid() != null)
		{
			CrystalAssert.assertTrue(m_pageIndex != -1 || m_categoryIndex != -1);
			return m_grid.getFieldValue(i_field, m_pageIndex, m_categoryIndex);
		}
		else
		{
			return m_grid.getOriginalValues().fetchFieldValue(i_field);
		}// if/else
	}// fetchSummaryValue

	private CrystalValue fetchGroupNameValue(FieldDefinition i_field) throws FieldFetchException
	{
		GroupNameFieldDefinition gnf = (GroupNameFieldDefinition)i_field;
		// The mask keeps the low 8 bits, so the group number is treated as 0–255. For example, -1
		// becomes 255.
		int groupNumber = gnf.getGroupNumber() & 0xff;
		// Axis value 2 looks up the row at m_pageIndex. Axis value 1 looks up the column at
		// m_categoryIndex. Any other axis reads the original values.
		if (gnf.getAxis().value() == 2)
		{
			return findGroupValue((ValueGridRow) m_grid.getRow(m_pageIndex, false), groupNumber);
		}
		else if (gnf.getAxis().value() == 1)
		{
			return findGroupValue((ValueGridColumn) m_grid.getColumn(m_categoryIndex, false), groupNumber);
		}
		else
		{
			return m_grid.getOriginalValues().fetchFieldValue(i_field);
		}// if/else
	} // fetchGroupNameValue

	/**
	 * Walks up through the parents until a group's order equals the group number plus one. For
	 * example, group number 0 matches order 1. Returns null if no ancestor matches.
	 */
	private CrystalValue findGroupValue(ValueGridGroup i_group, int i_groupNumber) throws FieldFetchException
	{
		// Find the group we're interested in.
		while ((i_group != null) && (i_group.getOrder() != i_groupNumber + 1))
		{
			i_group = (ValueGridGroup) i_group.getParent();
		}// while

		if (i_group == null)
		{
			return null;
		}
		else
		{
			return m_grid.getGroupValue(i_group);
		}// if/else
	}// findGroupValue

}// class SummaryValueFetcher
