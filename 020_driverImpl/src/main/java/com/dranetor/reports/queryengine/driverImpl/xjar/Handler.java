package com.dranetor.reports.queryengine.driverImpl.xjar;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stream handler of xjar URLs (xjar:&lt;url&gt;~/{entry}): each URL opens an xJarURLConnection.
 */
public class Handler extends URLStreamHandler
{
	protected URLConnection openConnection(URL url) throws IOException
	{
		return new xJarURLConnection(url, this);
	}
}
