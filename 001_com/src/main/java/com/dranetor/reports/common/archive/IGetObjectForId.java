package com.dranetor.reports.common.archive;

/**
 * 
 * IGetObjectForId resolves an object id (indicated by an int) into an
 * actual object.
 * 
 */
public interface IGetObjectForId
{
	/**
	 * The id is the object id read with a record; how an unknown id is handled is left to the
	 * implementation.
	 */
	public Object getObjectForId( int p_nId );
}
