package com.jalrolor.reports.reportdefinition;

import java.util.List;

/**
 * Parameter engines need to be able to interact with parameter values.
 *
 */
public interface IParameterManager
{
	/**
	 * Returns <code>true</code> if this report has any parameters.
	 */
	boolean hasParameters();

	/**
	 * Returns the list of report prompting parameters.
	 */
	List getParameters();

	/**
	 * Get the string values for a parameter.
	 * @throws ParameterException
	 */
	List getParameterValues(String paramfieldname) throws ParameterException;
}
