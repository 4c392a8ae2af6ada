package com.torvevia.visualization.dataexchange.data;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

/**
 * A value, formatter or property of the wrong type for the data it is used with.
 */
public class InvalidDataTypeException extends VisualizationRuntimeException
{
	private static final long serialVersionUID = 1L;

	public InvalidDataTypeException( String code )
	{
		super( code );
	}

	public InvalidDataTypeException( String code, Object[] params )
	{
		super( code, params );
	}
}
