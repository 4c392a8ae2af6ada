/*
 * Each toXML compares the model constant with equals and wraps the matching binding int code. Each
 * fromXML reads the code back and falls to a default for codes it does not list: data types and
 * structures through value(), dimension types through get().
 */
package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.visualization.dataexchange.common.DataStructure;
import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.dataexchange.common.DimensionType;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDataStructure;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDataType;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDimensionType;

/**
 * Converts the data type, data structure and dimension type between the model and the definition
 * xml bindings, whose enumerations number the values in their own order. A missing (null) binding
 * value converts to null.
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

	static DataType fromXML( XMLDataType type )
	{
		if ( type == null )
			return null;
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
	 * Any structure other than TREE, SIMPLE included, becomes _SIMPLE.
	 */
	static XMLDataStructure toXML( DataStructure structure )
	{
		return new XMLDataStructure( structure.equals( DataStructure.TREE ) ? XMLDataStructure._TREE
				: XMLDataStructure._SIMPLE );
	}

	static DataStructure fromXML( XMLDataStructure structure )
	{
		if ( structure == null )
			return null;
		// Only _TREE gives TREE and every other code gives SIMPLE, so TREE and SIMPLE survive
		// toXML followed by fromXML unchanged.
		return structure.value() == XMLDataStructure._TREE ? DataStructure.TREE : DataStructure.SIMPLE;
	}

	/**
	 * STANDARD and any other unmatched type give _Standard; the type must not be null.
	 */
	static XMLDimensionType toXML( DimensionType type )
	{
		if ( type.equals( DimensionType.GEOGRAPHIC ) )
			return new XMLDimensionType( XMLDimensionType._Geographic );
		if ( type.equals( DimensionType.TIME ) )
			return new XMLDimensionType( XMLDimensionType._Time );
		return new XMLDimensionType( XMLDimensionType._Standard );
	}

	static DimensionType fromXML( XMLDimensionType type )
	{
		if ( type == null )
			return null;
		switch ( type.get() )
		{
			case XMLDimensionType._Geographic:
				return DimensionType.GEOGRAPHIC;
			case XMLDimensionType._Time:
				return DimensionType.TIME;
			// Codes other than _Geographic and _Time, _Standard included, map to STANDARD.
			default:
				return DimensionType.STANDARD;
		}
	}
}
