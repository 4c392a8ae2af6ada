package com.torvevia.reports.jdbinterface.common;

import com.dranetor.reports.common.value.CrystalValue;

import java.util.List;

/**
 * Extends FieldInfo with a parameter's default and current values, its direction (input unless
 * changed) and flags for nulls, ranges and multiple values.
 */
public class ParameterInfo extends FieldInfo
{
	public List<CrystalValue> defaultValues = null;

	public CrystalValue currentValue = null;

	public ParameterDirection parameterDirection = ParameterDirection.input;

	public boolean isNullable = false;

	public boolean allowRanges = false;

	public boolean allowMultipleValues = false;

	public ParameterInfo()
	{
	}

	public ParameterInfo(String name, CrystalValue value)
	{
		m_Name = name;
		currentValue = value;
	}

	/**
	 * Only this constructor sets fieldKind to parameter; the others keep whatever FieldInfo sets.
	 */
	public ParameterInfo(FieldInfo field)
	{
		super(field);
		this.fieldKind = FieldKind.parameter;
	}

	@Override
	public ParameterInfo clone()
	{
		return (ParameterInfo)super.clone();
	}

}
