package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.IDateFormat;

/**
 * 
 * Represents a field whose value type is date.
 *
 *
 */
public interface IRCMDateField extends IRCMOleDateField {

	IDateFormat dateProperties();

	/**
	 * A date-only field: it exposes year, month and day, with no time parts. Each read may throw.
	 */
	int getDay() throws CrystalException;

	int getMonth() throws CrystalException;

	int getYear() throws CrystalException;
}
