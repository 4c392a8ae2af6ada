/*
 * Holds a cross-tab's structure: GridConditions for the row groups and column groups, and a
 * CrossTabSummaries for the summary fields. Each can be read and replaced, and the whole can be
 * cloned through IClone.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.GridConditions;
import com.jalrolor.sdk.occa.report.lib.IClone;

public interface ICrossTabDefinition extends IClone
{
	GridConditions getRowGroups();

	void setRowGroups(GridConditions p0);

	GridConditions getColumnGroups();

	void setColumnGroups(GridConditions p0);

	CrossTabSummaries getSummaryFields();

	void setSummaryFields(CrossTabSummaries p0);

}
