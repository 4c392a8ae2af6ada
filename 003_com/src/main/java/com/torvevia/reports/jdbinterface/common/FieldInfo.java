package com.torvevia.reports.jdbinterface.common;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.Map;

/**
 * This class contains information about a field.
 * 
 */
public class FieldInfo implements Cloneable
{
	/// Name of the field.
	public String m_Name = null;

	/// Alias of the field.
	public String m_Alias = null;

	/// Description of the field.
	public String m_Description = null;

	/// Type of the field.
	public FieldType m_Type = FieldType.Normal;

	/// Properties of the field.
	public Map<String, CrystalValue> m_Properties = null;

	/// Kind of the field: database column, expression, parameter, summary or value.
	public FieldKind fieldKind = FieldKind.database;

	/// Type of the values of the field.
	public ValueType dataType = ValueType.unknown;

	/// Number of bytes needed to store a value of the field.
	public int fieldSize = 0;

	/// Attributes of the field.
	public int m_Attributes = 0;

	/// Precision (number of decimal digits) of the field.
	public int m_Precision = 0;

	public FieldInfo()
	{
	}

	/**
	 * Copies every member of the given field. The properties map is shared, not copied.
	 */
	public FieldInfo(FieldInfo field)
	{
		// A null field gives an empty info: DbFieldInfo passes null when the driver has no field
		// info (DatabaseField's constructors without a FieldInfo).
		if (field == null)
		{
			return;
		}
		m_Name = field.m_Name;
		m_Alias = field.m_Alias;
		m_Description = field.m_Description;
		m_Type = field.m_Type;
		m_Properties = field.m_Properties;
		fieldKind = field.fieldKind;
		dataType = field.dataType;
		fieldSize = field.fieldSize;
		m_Attributes = field.m_Attributes;
		m_Precision = field.m_Precision;
	}

	@Override
	public FieldInfo clone()
	{
		try
		{
			return (FieldInfo)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new UnsupportedOperationException(e);
		}
	}
}
