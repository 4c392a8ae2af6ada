/*
 * Exception type for the query engine. Every constructor forwards its arguments unchanged to
 * CrystalException, which identifies a message by a resources factory and a key. Constructors can
 * also pass message arguments, a cause, and subsystem and component names.
 */
package com.dranetor.reports.queryengine;

public class QueryEngineException extends com.dranetor.reports.common.CrystalException
{

	/**
	 * Elsewhere in this package it is thrown with QueryEngineResources.getFactory() and a key such
	 * as UnexpectedQueryEngineError.
	 */
	public QueryEngineException(com.dranetor.reports.common.CrystalResourcesFactory resources, String key)
	{
		super(resources, key);		
	}

	public QueryEngineException(com.dranetor.reports.common.CrystalResourcesFactory resources, String key, Throwable cause)
	{
		super(resources, key, cause);
	}

	public QueryEngineException(com.dranetor.reports.common.CrystalResourcesFactory resources, String key, Object arguments)
	{
		super(resources, key, arguments);
	}

	public QueryEngineException(com.dranetor.reports.common.CrystalResourcesFactory resources, String key, Object arguments, Throwable cause)
	{
		super(resources, key, arguments, cause);
	}

	/**
	 * Built from an existing CrystalException, which is handed to the superclass.
	 */
	public QueryEngineException(com.dranetor.reports.common.CrystalException e)
	{
		super(e);
	}

	/**
	 * These variants pass the subsystem and component names ahead of the resources factory and
	 * key.
	 */
	public QueryEngineException(String subsystem, String component, com.dranetor.reports.common.CrystalResourcesFactory resources, String key)
	{
		super(subsystem, component, resources, key);
	}

	public QueryEngineException(String subsystem, String component, com.dranetor.reports.common.CrystalResourcesFactory resources, String key, Throwable cause)
	{
		super(subsystem, component, resources, key, cause);
	}

	public QueryEngineException(String subsystem, String component, com.dranetor.reports.common.CrystalResourcesFactory resources, String key, Object arguments)
	{
		super(subsystem, component, resources, key, arguments);
	}

	public QueryEngineException(String subsystem, String component, com.dranetor.reports.common.CrystalResourcesFactory resources, String key, Object arguments, Throwable cause)
	{
		super(subsystem, component, resources, key, arguments, cause);
	}

	/**
	 * Takes subsystem and component names together with an existing CrystalException and forwards
	 * all three to the superclass.
	 */
	public QueryEngineException(String subsystem, String component, com.dranetor.reports.common.CrystalException cause)
	{
		super(subsystem, component, cause);
	}
}
