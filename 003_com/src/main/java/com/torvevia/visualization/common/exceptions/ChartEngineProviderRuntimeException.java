package com.torvevia.visualization.common.exceptions;

/**
 * A failure inside a chart engine provider, reported with the provider's own error code and
 * messages and the type of the root cause (message VIZ_00001).
 */
public class ChartEngineProviderRuntimeException extends VisualizationRuntimeException
{
	private static final long serialVersionUID = 1L;

	public ChartEngineProviderRuntimeException( String defaultMessage, String localizedMessage, String errorCode,
			String providerId, Throwable cause )
	{
		super( "VIZ_00001_ERR_CHARPROVIDER_ERROR", new Object[] { providerId, errorCode, defaultMessage,
				localizedMessage, cause == null ? null : cause.getClass().getName() }, cause );
	}
}
