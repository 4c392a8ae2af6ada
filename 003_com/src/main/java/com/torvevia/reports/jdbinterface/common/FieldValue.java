package com.torvevia.reports.jdbinterface.common;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.io.IOException;
import java.util.Comparator;

/**
 * FieldValue is a Value containing a FieldInfo: a range or link compares against another field
 * rather than against a constant.
 * 
 */
public class FieldValue extends CrystalValue
{
	private FieldInfo field;

	private FieldValue(FieldInfo field)
	{
		this.field = field;
	}

	public static FieldValue fromFieldValue(FieldInfo field)
	{
		return new FieldValue(field);
	}

	public FieldInfo getField()
	{
		return field;
	}

	@Override
	public ValueType getValueType()
	{
		if (field == null)
			return null;
		else
			return field.dataType;
	}

	/**
	 * Orders by field name, with a missing field sorting as the empty string.
	 */
	public int compareTo(Object value)
	{
		FieldValue o = (FieldValue)value;
		String o1s = (field == null || field.m_Name == null) ? "" : field.m_Name;
		String o2s = (o.field == null || o.field.m_Name == null) ? "" : o.field.m_Name;
		return o1s.compareTo(o2s);
	}

	@Override
	public int compareTo(Object o, Comparator strcmp)
	{
		return this.compareTo(o);
	}

	@Override
	public boolean equals(Object value, boolean isCaseInsensitive)
	{
		if ((value == null) || !value.getClass().equals(this.getClass()))
			return false;

		// Only the same FieldInfo instance counts as equal.
		return field == ((FieldValue)value).field;
	}

	@Override
	public int hashCode(boolean toLowerForIgnoreCase)
	{
		return (field == null) ? 0 : field.hashCode();
	}

	@Override
	public String toString()
	{
		return (field == null) ? "" : field.m_Name;
	}

	// A field reference cannot be sized, stored or archived.
	@Override
	public int getEncodedSize(ValueType expectedValueType)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int getEncodedSizeForArchive(ValueType expectedValueType)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void store(ValueType expectedValueType, ExtendedDataOutput out) throws IOException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void storeToArchive(ValueType expectedValueType, IOutputArchive stream) throws ArchiveException
	{
		throw new UnsupportedOperationException();
	}
}
