/*
 * Searches a cross-tab's visible columns, then its visible rows, for the first heading equal to
 * the display name, recording its index and whether it was a column; visitAt only asserts false.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;

/**
 * Finds the visible column or row whose heading matches the given display name.
 */
class NamedFieldSearch extends GridWalker
{

	/**
	 * @param crossTabBase
	 * @param fieldName
	 * @param fieldDisplayName
	 */
	NamedFieldSearch(CrossTabBase crossTabBase, String fieldName, String fieldDisplayName)
	{
		super(crossTabBase);
		this.label = fieldName;
		this.name = fieldDisplayName;
		int nCount = crossTab.getVisibleColumnCount();
		for (int i = 0; i < nCount; ++i)
		{
			if (crossTab.getColumnAt(i) == null)
			{
				continue;
			}

			// name must be non-null, since equals is called on it; a null heading simply fails to
			// match.
			if (this.name.equals(crossTab.getColumnAt(i).getHeadingText()))
			{
				this.index = i;
				this.inParameters = true;
				return;
			}
		}

		// Rows are checked only when no column matched; if nothing matches, index stays 0 and
		// inParameters false, the same as a match on row 0.
		nCount = crossTab.getVisibleRowCount();
		for (int i = 0; i < nCount; ++i)
		{
			if (crossTab.getRowAt(i) == null)
			{
				continue;
			}

			if (this.name.equals(crossTab.getRowAt(i).getHeadingText()))
			{
				this.index = i;
				this.inParameters = false;
				return;
			}
		}
	}

	protected boolean visitAt(HighlightingItem summaryField, ValueType value, GridWalker.GridRegion kind, int other)
	{
		CrystalAssert.check(false);
		return true;
	}

	String label;
	String name;
	int index;
	boolean inParameters;

}
