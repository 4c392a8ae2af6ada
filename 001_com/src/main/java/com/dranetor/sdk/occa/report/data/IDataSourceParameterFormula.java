package com.dranetor.sdk.occa.report.data;

/**
 * A formula tied by name to a data source parameter.
 */
public interface IDataSourceParameterFormula extends IFormula
{
	/**
	 * @return String The return value.
	*/
	String getParameterName();

	/**
	 * @param paramName The name to set.
	*/
	void setParameterName( String paramName );
}
