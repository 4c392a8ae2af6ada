package com.torvevia.visualization.dataexchange.data;

import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.dataexchange.common.DataStructure;
import com.torvevia.visualization.dataexchange.common.DataType;

import org.json.JSONException;

/**
 * The values of a data container (labels or measure values), of one data type and structure,
 * with an optional property object per value. Written to xml through getXMLDelegate, in which
 * the values are a JSON array (toJSONString).
 */
public interface Data extends IXMLDelegator
{
	Object getValues();

	void setValues( Object values, DataType aType, int iCardinality ) throws InvalidDataTypeException;

	DataType getType();

	int getValuesCount( int iCardinality );

	int getCardinality();

	DataStructure getStructure();

	boolean supportProperties();

	Object getProperties();

	void setProperties( Object properties );

	String toJSONString() throws JSONException;
}
