/*
 * Holds a parameter that owns an ordered list of child parameters, which may themselves be
 * LogonParameterInfo, forming a tree that findSubParamByName searches depth-first by name.
 */
package com.torvevia.reports.jdbinterface.common;

import com.dranetor.reports.common.value.CrystalValue;

import java.util.LinkedList;
import java.util.List;

public class LogonParameterInfo extends ParameterInfo
{
	/**
	 * Starts as an empty LinkedList; the getter returns this live list and the setter swaps the
	 * reference, so changes made through either are seen by addChildParameter and the search.
	 */
	private List<ParameterInfo> childParameters = new LinkedList<ParameterInfo>();

	public LogonParameterInfo()
	{
	}

	public LogonParameterInfo(String paramName, CrystalValue currentValue)
	{
		super(paramName, currentValue);
	}

	public LogonParameterInfo(FieldInfo field)
	{
		super(field);
	}

	/**
	 * Getter for member variable childParameters.
	 * 
	 */
	public List<ParameterInfo> getChildParameters()
	{
		return childParameters;
	}

	/**
	 * Setter for member variable childParameters.
	 * @param newParams
	 */
	public void setChildParameters(List<ParameterInfo> newParams)
	{
		childParameters = newParams;
	}

	/**
	 * Method to add a child parameter info object.
	 * @param param
	 */
	public void addChildParameter(ParameterInfo param)
	{
		childParameters.add(param);
	}

	/**
	 * Checks each child's name in list order and descends into a nested LogonParameterInfo before
	 * moving to the next sibling; the first match wins, and this object's own name is never
	 * checked.
	 */
	public ParameterInfo findSubParamByName(String parameterName)
	{
		// Null or blank names return null at once; otherwise the name is matched exactly,
		// untrimmed and case-sensitive.
		if (null == parameterName || parameterName.trim().length() == 0)
			return null;
		for (ParameterInfo field : childParameters)
		{
			if (field.m_Name.equals(parameterName))
				return field;
			else if (field instanceof LogonParameterInfo)
			{
				ParameterInfo fieldValue = ((LogonParameterInfo)field).findSubParamByName(parameterName);
				if (null != fieldValue)
					return fieldValue;
			}
		}
		return null;
	}
}
