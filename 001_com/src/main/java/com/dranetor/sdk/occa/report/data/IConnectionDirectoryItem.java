package com.dranetor.sdk.occa.report.data;

/**
 * A directory item that also carries a connection.
 */
public interface IConnectionDirectoryItem extends IDirectoryItem
{

	/**
	 * @return IConnection The return value.
	 */
	IConnection getConnection();

	/**
	 * @param connection The connection to set.
	 */
	void setConnection( IConnection connection );

}
