/*
 * Declares a logon parameter whose ID, category, name, type, value, label and activators are read
 * and written as strings, along with editable, required and private flags; CSUtils looks
 * parameters up by ID ignoring case and stores values through setValue.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import java.util.Collection;

public interface ICSLogonParameter
{
	public String getID();

	public String getCategory();

	public String getName();

	/**
	 * CSUtils compares this exactly with "Integer"; for such parameters, a value that is not all
	 * digits is replaced by a default.
	 */
	public String getType();

	public String getValue();

	public Collection<String> getActivators();

	public String getLabel();

	public boolean isEditable();

	public boolean isRequired();
	
	public boolean isPrivate();
	
	public void setID(String id);

	public void setCategory(String category);

	public void setName(String name);

	public void setType(String type);

	public void setValue(String value);

	public void setActivators(Collection<String> activators);

	public void setEditable(boolean editable);

	public void setLabel(String label);

	public void setRequired(boolean required);
	
	public void setPrivate(boolean isPrivate);

}
