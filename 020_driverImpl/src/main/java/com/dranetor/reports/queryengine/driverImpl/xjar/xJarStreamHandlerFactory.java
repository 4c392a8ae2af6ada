/*
 * Hands out a new Handler for any protocol name, without checking which one was asked for.
 */
package com.dranetor.reports.queryengine.driverImpl.xjar;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class xJarStreamHandlerFactory	implements URLStreamHandlerFactory
{
	public URLStreamHandler createURLStreamHandler(String protocol)
	{
		return new Handler();
	}
}
