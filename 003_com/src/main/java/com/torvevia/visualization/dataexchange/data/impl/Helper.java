/*
 * Model constants are matched with equals and wrapped in the binding's int code; binding values
 * are read back by switching on value(). Data types convert both ways here, while data structures
 * convert to the binding only.
 */
package com.torvevia.visualization.dataexchange.data.impl;

import com.torvevia.visualization.dataexchange.common.DataStructure;
import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataStructure;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataType;

/**
 * Converts the data type and data structure between the model and the data xml bindings, whose
 * enumerations number the values in their own order.
 */
final class Helper
{
	private Helper()
	{
	}

	/**
	 * The type must not be null, since equals is called on it; UNKNOWN and any unmatched type give
	 * _UNKNOWN.
	 */
	static XMLDataType toXML( DataType type )
	{
		if ( type.equals( DataType.STRING ) )
			return new XMLDataType( XMLDataType._STRING );
		if ( type.equals( DataType.DOUBLE ) )
			return new XMLDataType( XMLDataType._DOUBLE );
		if ( type.equals( DataType.DATE ) )
			return new XMLDataType( XMLDataType._DATE );
		return new XMLDataType( XMLDataType._UNKNOWN );
	}

	/**
	 * Codes other than the three listed, _UNKNOWN included, fall to UNKNOWN.
	 */
	static DataType fromXML( XMLDataType type )
	{
		switch ( type.value() )
		{
			case XMLDataType._STRING:
				return DataType.STRING;
			case XMLDataType._DOUBLE:
				return DataType.DOUBLE;
			case XMLDataType._DATE:
				return DataType.DATE;
			default:
				return DataType.UNKNOWN;
		}
	}

	/**
	 * Any structure other than TREE becomes _SIMPLE.
	 */
	static XMLDataStructure toXML( DataStructure structure )
	{
		return new XMLDataStructure( structure.equals( DataStructure.TREE ) ? XMLDataStructure._TREE
				: XMLDataStructure._SIMPLE );
	}
}
