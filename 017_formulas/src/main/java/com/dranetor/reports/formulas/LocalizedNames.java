package com.dranetor.reports.formulas;

/**
 * Display text shown to users for an object.
 */
public interface LocalizedNames
{
	/**
	 * 
	 * @return the display name of this object
	 */
	public String getDisplayName();
	
	/**
	 * 
	 * @return a description of this object
	 */
	public String getDescription();
}
