package com.torvevia.visualization.common.exceptions;

/**
 * An internal fault of the visualization engine: its message is plain text, not a message key,
 * and a checked exception met inside the engine is wrapped in it.
 */
public class VisualizationInternalException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public VisualizationInternalException( String message )
	{
		super( message );
	}

	public VisualizationInternalException( Throwable cause )
	{
		super( cause );
	}

	public VisualizationInternalException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
