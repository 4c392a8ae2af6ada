package com.torvevia.reports.datainterface.fields;

/**
 * <p>An IField which is a raw SQL expression.</p>
 */
public interface ISQLExpressionField extends IField
{
	/**
	 * <p>Returns the SQL expression as Java string.</p>
	 */
	public String getSQLExpression();
}
