/*
 * Named source of a list of values that can be replaced, listed and checked for emptiness.
 */
package com.dranetor.reports.reportdefinition;

import java.util.List;

public interface NamedListSource {
	public void setValues(String name, List values) throws ParameterException;

	public boolean isEmpty();

	public List getItems();
}
