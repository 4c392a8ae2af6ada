package com.torvevia.priterio.viewer.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class is used to send a RecordRequest to the server. All implementations of a RecordSource
 * should call the 'start' method of the RecordRequest in the startRequest method, and the request
 * associated to the RecordSource (RecordSourceBase) should be used in all "open..." methods.
 * 
 * @see RecordSourceBase
 */
public interface RecordSource
{
	/**
	 * Opens the appropriate streams and send the related request to the server.
	 */
	public void startRequest();

	/**
	 * Returns the InputStream to open in order to read the response to the request.
	 * @return The input stream.
	 * @throws java.io.IOException
	 */
	public InputStream openInputStream() throws IOException;

	/**
	 * Disposes of the RecordSource.
	 */
	public void dispose();
}
