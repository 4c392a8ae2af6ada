package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * A named directory with a remote ID and a list of root items. Each property has a setter.
 */
public interface IConnectionDirectory extends IClone
{

	/**
	 * @return String The return value.
	 */
	String getName();

	/**
	 * @return String The return value.
	 */
	String getRemoteID();

	/**
	 * @return DirectoryItems The return value.
	 */
	DirectoryItems getRoots();

	/**
	 * @param name The name to set.
	 */
	void setName( String name );

	/**
	 * @param remoteID The remoteID to set.
	 */
	void setRemoteID( String remoteID );

	/**
	 * @param roots The roots to set.
	 */
	void setRoots( DirectoryItems roots );

}
