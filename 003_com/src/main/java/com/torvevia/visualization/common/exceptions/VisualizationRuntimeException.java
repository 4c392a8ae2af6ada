package com.torvevia.visualization.common.exceptions;

import com.torvevia.foundation.exception.UncheckedException;

import java.util.Locale;

/**
 * An error of the visualization engine named by a message key ("VIZ_nnnnn_...") of
 * VisuGeneratedMessages, with the arguments of that message. A key the bundle lacks is shown as
 * the key itself.
 */
public class VisualizationRuntimeException extends UncheckedException
{
	private static final long serialVersionUID = 1L;

	static final String MESSAGES = "com.torvevia.visualization.common.exceptions.generated.VisuGeneratedMessages";

	private final String code_;

	public VisualizationRuntimeException( String code )
	{
		this( code, null, null );
	}

	public VisualizationRuntimeException( String code, Object[] params )
	{
		this( code, params, null );
	}

	public VisualizationRuntimeException( String code, Throwable cause )
	{
		this( code, new Object[] { cause }, cause );
	}

	public VisualizationRuntimeException( Throwable cause )
	{
		this( "VIZ_00005_ERR_INTERNAL_ERROR", new Object[] { cause }, cause );
	}

	public VisualizationRuntimeException( ExceptionParameters parameters )
	{
		this( parameters.getErrorCode(), parameters.getParams(), parameters.getCause() );
	}

	public VisualizationRuntimeException( String code, Object[] params, Throwable cause )
	{
		super( MESSAGES, code, params == null ? new Object[0] : params, cause );
		code_ = code;
	}

	public String getCode()
	{
		return code_;
	}

	public String getMessage( Locale locale )
	{
		String message = super.getMessage( locale );
		return message != null ? message : code_;
	}
}
