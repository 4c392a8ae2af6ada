package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.FormulaType;

import java.util.concurrent.atomic.AtomicLong;

public class FormulaNameManager
{
	/**
	 * One counter shared by all callers, so each generated name gets a distinct number even across
	 * threads.
	 */
	private static AtomicLong counter = new AtomicLong(0L);

	public static String getDefaultName(FormulaType type)
	{
		switch (type.getId())
		{
		case 1:
			return "Record_Selection";
		case 2:
			return "Group_Selection";
		case 3:
			return "Record_Search";
		case 4:
			return "Group_Search";
		case 23:
			return "Saved_Data_Selection";
		case 10:
			return "View_Time_Selection";
		}
		// Any type id not listed above gets an empty name.
		return "";
	}

	public static String getFormulaName(FormatFormulaNameIndex type)
	{
		// For example, a type printing as X and a counter at 0 give "-X-0".
		return "-" + type.toString() + "-" + counter.getAndIncrement();
	}
}
