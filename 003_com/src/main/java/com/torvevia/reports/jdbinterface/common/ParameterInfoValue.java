package com.torvevia.reports.jdbinterface.common;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.io.IOException;
import java.util.Comparator;

/**
 * ParameterInfoValue is a Value containing a ParameterInfo.
 * 
 */
public class ParameterInfoValue extends CrystalValue
{
	//
	// A ParameterInfoValue contains a ParameterInfo
	//
	private ParameterInfo parameter;

	private ParameterInfoValue(ParameterInfo field)
    {
		parameter = field;
    }

	/**
	 * The given parameter is wrapped by reference. A null parameter is allowed: its name then
	 * counts as "" and its type as null.
	 */
	public static ParameterInfoValue fromParameterValue(ParameterInfo field)
	{
		return new ParameterInfoValue(field);
	}

	public ParameterInfo getParameter()
	{
		return parameter;
	}

	@Override
	public ValueType getValueType()
    {
    	if (parameter == null) 
			return null;
		else
			return parameter.dataType;
    }

	/**
	 * Orders by parameter name, with a missing parameter sorting as the empty string. Two distinct
	 * parameters with the same name compare as 0 even though equals reports them as different.
	 */
	public int compareTo(Object value)
	{
		ParameterInfoValue o = (ParameterInfoValue)value;
		String o1s = (parameter == null) ? "" : parameter.m_Name;
		String o2s = (o.parameter == null) ? "" : o.parameter.m_Name;
		return o1s.compareTo(o2s);
	}

	@Override
	public int compareTo(Object o, Comparator strcmp)
	{
		// The comparator is ignored; the parameter names are compared directly.
		return this.compareTo(o);
	}

	@Override
	public boolean equals(Object value, boolean isCaseInsensitive)
	{
		// The case flag is ignored; parameters are compared by identity.
		if ((value == null) || !value.getClass().equals(this.getClass()))
			return false;

		ParameterInfoValue o = (ParameterInfoValue)value;
		// Only the same ParameterInfo instance counts as equal; an equal name is not enough.
		return parameter == o.parameter;
	}

	@Override
	public int hashCode(boolean toLowerForIgnoreCase)
	{
		// The case flag is ignored.
		return (parameter == null) ? 0 : parameter.hashCode();
	}

	@Override
	public String toString()
	{
		return (parameter == null) ? "" : parameter.toString();
	}

    // Get the encoded size of the value in the old way
    @Override
    public int  getEncodedSize(ValueType expectedValueType)
    {
    	// This value cannot be sized, stored or archived, so all four encoding methods throw.
    	throw new UnsupportedOperationException();
    }

    // Get the encoded size of the value when archiving
    @Override
    public int  getEncodedSizeForArchive(ValueType expectedValueType)
    {
    	throw new UnsupportedOperationException();
    }

	// Store the value in the old way
    @Override
    public void store(ValueType expectedValueType, ExtendedDataOutput out) throws IOException
    {
    	throw new UnsupportedOperationException();
    }

    // Store the value when archiving
    @Override
    public void storeToArchive(ValueType expectedValueType, IOutputArchive stream) throws ArchiveException
    {
    	throw new UnsupportedOperationException();
	}
}
