/*
 * Caches opened JarFile objects by URI so that repeated requests for the same archive share one
 * instance. Two maps are kept in step: URI to file for lookup, and file to URI so that close and
 * getConnection can find the URI again. get normalizes file URLs and opens a new file through
 * URLxJarFile outside the lock, then adds it to the cache under the lock. close, called back
 * through the close-controller interface, drops both mappings.
 */
package com.dranetor.reports.queryengine.driverImpl.xjar;

import java.io.FileNotFoundException;
import java.io.FilePermission;
import java.io.IOException;
import java.net.SocketPermission;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.Permission;
import java.util.HashMap;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

/**
 * <code>xJarFileFactory</code> is used to cache URLxJarFile objects
 */
class xJarFileFactory	implements URLxJarFile.URLxJarFileCloseController
{
	private static final Logger logger = Logger.getLogger(xJarFileFactory.class);

	// cache of xjar file (URI, xjar file) pairs
	private static HashMap<URI, JarFile> xjarFileCache = new HashMap<URI, JarFile>();

	// cache of (xjar file, URI) pairs
	private static HashMap<JarFile, URI> xjarURICache = new HashMap<JarFile, URI>();
	
	/**
	 * Only files that are in the cache have a URI, so this is used for cached files.
	 */
	URLConnection getConnection(JarFile jarFile) throws IOException
	{
		URL xjarURL = xjarURICache.get(jarFile).toURL();
		if (xjarURL != null)
		{
			return xjarURL.openConnection();
		}
		return null;
	}

	public JarFile get(URL url) throws IOException, URISyntaxException
	{
		return get(url, true);
	}

	JarFile get(URL url, boolean useCaches) throws IOException, URISyntaxException
	{
		if (url.getProtocol().equalsIgnoreCase("file"))
		{
			String host = url.getHost();
			// An empty host or "localhost" is left as it is; only other hosts are folded into the
			// path, e.g. host "srv" with path "/a.jar" becomes path "//srv/a.jar".
			if (host != null && !host.equals("") && !host.equalsIgnoreCase("localhost"))
			{
				// move a remote host into the path part of the file URL
				url = new URL("file", "", "//" + host + url.getPath());
			}
		}

		JarFile result = null;
		JarFile cache_result = null;
		if (useCaches)
		{
			synchronized (this)
			{
				result = getCachedxJarFile(url);
			}
			if (result == null)
			{
				// Opening happens outside the lock so a slow open does not block other threads.
				cache_result = URLxJarFile.getxJarFile(url, this);

				synchronized (this)
				{
					// First check again in case there is another thread doing the same thing
					result = getCachedxJarFile(url);
					if (result == null)
					{
						xjarFileCache.put(url.toURI(), cache_result);
						xjarURICache.put(cache_result, url.toURI());
						result = cache_result;
					}
					else if (cache_result != null)
					{
						// Another thread cached the same URI first, so this copy is closed and the
						// cached one is returned.
						cache_result.close();
					}
				}
			}
		}
		else
		{
			// Uncached files are never put in the maps; the caller owns them.
			result = URLxJarFile.getxJarFile(url, this);
		}

		if (result == null)
		{
			throw new FileNotFoundException(url.toString());
		}

		return result;
	}

	/**
	 * A cache hit is returned only if the caller passes the permission check of the archive's own
	 * URL connection; a SecurityException that is not covered by a read or connect fallback
	 * propagates.
	 */
	private JarFile getCachedxJarFile(URL url) throws URISyntaxException
	{
		JarFile result = xjarFileCache.get(url.toURI());

		if (result != null)
		{
			Permission perm = getPermission(result);

			if (perm != null)
			{
				SecurityManager sm = System.getSecurityManager();
				if (sm != null)
				{
					try
					{
						sm.checkPermission(perm);
					}
					catch (SecurityException se)
					{
						// fall back to checkRead/checkConnect
						if ((perm instanceof FilePermission) && perm.getActions().indexOf("read") != -1)
						{
							sm.checkRead(perm.getName());
						}
						else if ((perm instanceof SocketPermission)
								&& perm.getActions().indexOf("connect") != -1)
						{
							sm.checkConnect(url.getHost(), url.getPort());
						}
						else
						{
							throw se;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * The reverse map finds the URI; a file that was never cached changes nothing.
	 */
	public void close(JarFile xjarFile)
	{
		synchronized (this)
		{
			URI uriRemoved = xjarURICache.remove(xjarFile);
			if (uriRemoved != null)
			{
				xjarFileCache.remove(uriRemoved);
			}
		}
	}

	/**
	 * An IOException is logged and yields null, which skips the permission check.
	 */
	private Permission getPermission(JarFile xjarFile)
	{
		try
		{
			URLConnection uc = getConnection(xjarFile);
			if (uc == null)
			{
				return null;
			}
			return uc.getPermission();
		}
		catch (IOException ioe)
		{
			logger.error(ioe.getLocalizedMessage(), ioe);
		}
		return null;
	}
}
