package com.torvevia.visualization.common.exceptions;

/**
 * What a check found wrong, kept until the caller decides to throw it: the message key of the
 * visualization messages, its arguments and an optional cause.
 */
public class ExceptionParameters
{
	private final String errorCode_;
	private final Object[] params_;
	private final Throwable cause_;

	public ExceptionParameters( String errorCode, Object[] params, Throwable cause )
	{
		errorCode_ = errorCode;
		params_ = params;
		cause_ = cause;
	}

	public String getErrorCode()
	{
		return errorCode_;
	}

	public Object[] getParams()
	{
		return params_;
	}

	public Throwable getCause()
	{
		return cause_;
	}
}
