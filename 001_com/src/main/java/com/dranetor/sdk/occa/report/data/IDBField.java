package com.dranetor.sdk.occa.report.data;

/**
 * A field with heading text and a table alias, both settable.
 */
public interface IDBField extends IField
{

	/**
	 * @return String The return value.
	 */
	String getHeadingText();

	/**
	 * @return String The string specifying the alias
	 */
	String getTableAlias();

	/**
	 * @param text The text to set.
	 */
	void setHeadingText( String text );

	/**
	 * @param name The string specifying the alias
	 */
	void setTableAlias( String name );

}
