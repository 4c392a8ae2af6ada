/*
 * GridSpec variant whose checks report a difference for any input, and whose initialisation keeps
 * no state from the report part.
 */
package com.dranetor.reports.saveddata.gridlayout;

import com.dranetor.reports.reportdefinition.ReportPartBase;

import java.util.List;

/**
 * Save data that always reports a change.
 */
class DefaultSaveData extends GridSpec
{
	boolean matches(ReportPartBase params, List list)
	{
		return true;
	}

	boolean needsUpdate(ReportPartBase params, List list)
	{
		return true;
	}

	void initFrom(ReportPartBase params)
	{
	}
}
