package com.torvevia.reports.datainterface.fields;

/**
 * <p>The interface to use for database fields.</p>
 */
public interface IDatabaseField extends IField
{
	/**
	 * Returns the alias of the table this field belongs to.
	 **/
	public String getTableAlias();
}
