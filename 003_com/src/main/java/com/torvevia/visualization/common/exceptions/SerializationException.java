package com.torvevia.visualization.common.exceptions;

/**
 * A document that could not be read from or written to xml. The second argument is the cause,
 * or a text telling what was wrong; it fills the message's argument.
 */
public class SerializationException extends VisualizationRuntimeException
{
	private static final long serialVersionUID = 1L;

	public SerializationException( String code, Throwable cause )
	{
		super( code, cause );
	}

	public SerializationException( String code, String detail )
	{
		super( code, new Object[] { detail } );
	}
}
