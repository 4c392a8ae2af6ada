package com.torvevia.reports.jdbinterface.querydefinition;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.record.IRecord;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

/**
 * Build a command object from a query definition.
 * 
 * 
 */
public interface IQueryBuild {
	/**
	 * Convert a value to a query string, based on a desired ValueType.
	 * 
	 * @param value
	 *            The value which must be converted to string form.
	 * @param OutputValueType
	 *            The type to produce in the resulting string.
	 * @param defaultCentury
	 *            The century (i.e. first two digits of four digit year) to use
	 *            for date and/or time values which do not know about such an
	 *            attribute.
	 * @param padYear
	 *            Whether leading zeros should be added to the year such that 4
	 *            characters are output.
	 * @return The string representing value
	 */
	String ConvertValueToString(CrystalValue value, ValueType OutputValueType,
			int defaultCentury, boolean padYear) throws DBException;

	/**
	 * Returns the command object for the query definition.
	 * 
	 */
	Object BuildCommand() throws DBException;

	/**
	 * Create a new IRecord object for the command, and execute it.
	 * 
	 */
	IRecord Execute(Object commandObject) throws DBException;
}
