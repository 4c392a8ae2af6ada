package com.dranetor.reports.queryengine;

/**
 * Messages come from a resource key looked up in the given factory, as with
 * QueryEngineResources.getFactory() in this package.
 */
public class QueryEngineException extends com.dranetor.reports.common.LocalizedException
{

	public QueryEngineException(com.dranetor.reports.common.ResourceFactory resources, String key)
	{
		super(resources, key);		
	}

	public QueryEngineException(com.dranetor.reports.common.ResourceFactory resources, String key, Throwable cause)
	{
		super(resources, key, cause);
	}

	public QueryEngineException(com.dranetor.reports.common.ResourceFactory resources, String key, Object param1)
	{
		super(resources, key, param1);
	}

	public QueryEngineException(com.dranetor.reports.common.ResourceFactory resources, String key, Object param1, Throwable cause)
	{
		super(resources, key, param1, cause);
	}

	/**
	 * Built from an existing localized exception, which is handed to the superclass.
	 */
	public QueryEngineException(com.dranetor.reports.common.LocalizedException e)
	{
		super(e);
	}
}
