package com.torvevia.reports.datainterface.fields;

/**
 * <p>The interface to use for database fields.</p>
 */
public interface IDatabaseField extends IField
{
	/**
	 * Returns the SQL name of this field.
	 **/
	public String getSQLName();
}
