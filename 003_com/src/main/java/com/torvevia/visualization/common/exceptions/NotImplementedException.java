package com.torvevia.visualization.common.exceptions;

/**
 * Thrown by an operation that this engine or provider does not carry out.
 */
public class NotImplementedException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public NotImplementedException()
	{
		super( "not implemented" );
	}
}
