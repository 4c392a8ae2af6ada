package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.IDateFormat;
import com.dranetor.reports.reportdefinition.IDateTimeFormat;
import com.dranetor.reports.reportdefinition.ITimeFormat;

/**
 * Represents a field whose value is a combination of date and time or either a
 * date or time.
 *
 *
 */
public interface IRCMDateTimeField extends IRCMOleDateField {

	/**
	 * Three format views: the date part, the time part, and the combined value.
	 */
	IDateFormat dateProperties();

	ITimeFormat timeProperties();

	IDateTimeFormat dateTimeProperties();

	int getYear() throws CrystalException;

	int getMonth() throws CrystalException;

	int getDay() throws CrystalException;

	int getHours() throws CrystalException;

	int getMinutes() throws CrystalException;

	int getSeconds() throws CrystalException;

	/**
	 * The sub-second part is given in nanoseconds as a long.
	 */
	long getNanoseconds() throws CrystalException;

}
