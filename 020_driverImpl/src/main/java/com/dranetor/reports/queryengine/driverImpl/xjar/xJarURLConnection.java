package com.dranetor.reports.queryengine.driverImpl.xjar;

import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.Certificate;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

import sun.net.www.ParseUtil;

/**
 * URLConnection implementation for xjar protocol URLs
 * 
 * Wraps URLxJarFile to construct a JarFile instance
 * and to manage its caching.
 *
 * URL takes the following form:
 *    xjar:<url>~/{entry}
 */
public class xJarURLConnection	extends URLConnection
{
/**
 * URLs look like xjar:<url>~/entry; a jar: wrapper has its "!/..." tail removed before parsing.
 */
private static final Logger logger = Logger.getLogger(xJarURLConnection.class);
	private URL xjarFileURL;
	private String entryName;
	private JarFile xjarFile;
	private JarEntry xjarEntry;
	
	// static instance of xJarFileFactory. This instance is used to
	// coalesce URLxJarFile connections and jar file caching.
	private static xJarFileFactory xjarFilefactory;
	/**
	 * One factory for all connections, so the jar cache is process-wide.
	 */
	static
	{
		xjarFilefactory = new xJarFileFactory();
	}

	/**
	 * The connection to the xjar file URL.
	 */
	protected URLConnection xjarFileURLConnection;

	/**
	 * Creates the xJarURLConnection 
	 */
	public xJarURLConnection(URL url, Handler handler) throws MalformedURLException, IOException
	{
		// parseSpecs sets xjarFileURL and entryName before they are read below.
		super(url);
		parseSpecs(url, handler);
		setUseCaches(true);
		xjarFileURL = getxJarFileURL();
		xjarFileURLConnection = xjarFileURL.openConnection();

		entryName = getEntryName();
	}

	/* 
	 * parse xjar specs. This takes the url form:
	 *    xjar:<centralDirFileUrl>~/{entry} 
	 * For jar: protocol URLs everything from the first ! on is cut off first.
	 */
	private void parseSpecs(URL url, Handler handler) throws MalformedURLException
	{
		String spec = url.getFile();
		// Throws if the file part is shorter than 5 characters.
		if(spec.substring(0, 5).equalsIgnoreCase("xjar:"))
			spec = spec.substring(5);
	
		int separator = 0;

		String pro = url.getProtocol();
		/* 
		 * If protocol is jar 
		 * A spec must be <url>!/{entry}
		 * we first try to cut of the !/ at the end.
		 */
		if (pro.equals("jar"))
		{
			separator = spec.indexOf('!');
			if (separator == -1)
			{
				throw new MalformedURLException("no ! found in url spec:" + spec);
			}
			// Only the part before '!' is kept; what follows is dropped.
			spec = spec.substring(0, separator++);
		}
		
		separator = spec.indexOf('~');
		if (separator == -1)
		{
			throw new MalformedURLException("no ~ found in url spec:" + spec);
		}
		// Everything before '~' is the inner URL, e.g. "file:/a.xjar~/x/y" gives "file:/a.xjar".
		xjarFileURL = new URL(spec.substring(0, separator++));

		/* 
		 * entryName stays null unless the URL has a non-empty
		 * entry name after the ~/ separator.
		 */
		entryName = null;
		// Skips the '/' after '~'; with nothing after "~/" entryName stays null, meaning the whole
		// file.
		separator++;
		if (separator != spec.length())
		{
			entryName = spec.substring(separator, spec.length());
			// Decodes percent escapes so the name matches the jar's entry names.
			entryName = ParseUtil.decode(entryName);
		}
	}

	/**
	 * return the xjar file URL
	 */
	public URL getxJarFileURL()
	{
		return xjarFileURL;
	}

	/**
	 * return the entry name specified in the xjar URL.
	 */
	public String getEntryName()
	{
		return entryName;
	}

	/**
	 * Return the xJAR file for this connection
	 * 
	 * @exception java.io.IOException if the specified URL is
	 * not a jar, does not exist or an IO exception occurs.
	 */
	public JarFile getxJarFile() throws IOException
	{
		connect();
		return xjarFile;
	}

	/**
	 * Return the Manifest for this connection
	 * 
	 * @exception java.io.IOException if the specified URL is
	 * not a jar or an IO exception occurs.
	 */
	public Manifest getManifest() throws IOException
	{
		return (getxJarFile().getManifest());
	}

	/**
	 * Return the JAR entry for the entryName specified in the 
	 * URL for this connection
	 * 
	 * @exception java.io.IOException if the specified URL is
	 * not a jar, no entry is specified or an IO exception occurs.
	 */
	public JarEntry getJarEntry() throws IOException
	{
		return getxJarFile().getJarEntry(entryName);
	}

	/**
	 * Return the Attributes for the entryName specified in the 
	 * URL for this connection.
	 * 
	 * @exception java.io.IOException if the specified URL is
	 * not a jar, no entry is specified or an IO exception occurs.
	 */
	public Attributes getAttributes() throws IOException
	{
		JarEntry e = getJarEntry();
		return e != null ? e.getAttributes() : null;
	}

	/**
	 * Return the main Attributes for the xJAR file 
	 * specified in this connection.
	 * 
	 * @exception java.io.IOException if the specified URL is
	 * not a jar, no entry is specified or an IO exception occurs.
	 */
	public Attributes getMainAttributes() throws IOException
	{
		Manifest man = getManifest();
		return man != null ? man.getMainAttributes() : null;
	}

	/**
	 * Return the Certificates for the entryName specified 
	 * in the URL for this connection.
	 * 
	 * @exception java.io.IOException if the specified URL is
	 * not a jar, no entry is specified or an IO exception occurs.
	 */
	public Certificate[] getCertificates() throws IOException
	{
		JarEntry e = getJarEntry();
		return e != null ? e.getCertificates() : null;
	}

	/*
	 * Explicitly connect to the xjar and cache it if it is not already.
	 */
	public void connect() throws IOException
	{
		if (!connected)
		{
			try
			{
				xjarFile = xjarFilefactory.get(getxJarFileURL(), getUseCaches());
			}
			catch (URISyntaxException use)
			{
				throw new IOException(use.getMessage());
			}
			
			if (getUseCaches())
			{
				// With caching, the connection reopened through the factory replaces the one made
				// in the constructor.
				xjarFileURLConnection = xjarFilefactory.getConnection(xjarFile);
			}

			/**
			 * If we have an entry name specified in the xjarfile, 
			 * see if a JarEntry for that entry exists.
			 */
			if (entryName != null)
			{
				xjarEntry = (JarEntry) xjarFile.getEntry(entryName);
				if (xjarEntry == null)
				{
					try
					{
						// A cached file is shared with other connections and must not be closed
						// here.
						if (!getUseCaches())
						{
							xjarFile.close();
						}
					}
					catch (Exception e)
					{
						logger.error(e.getLocalizedMessage(), e);
					}
					throw new FileNotFoundException("xJAR entry " + entryName + " not found in "
							+ xjarFile.getName());
				}
			}
			// Set only after the entry check, so a missing entry makes later calls retry and throw
			// again.
			connected = true;
		}
	}

	/**
	 * @see java.net.URLConnection#getInputStream
	 */
	public InputStream getInputStream() throws IOException
	{
		connect();
		InputStream result = null;

		if (entryName == null)
		{
			throw new IOException("no entry name specified");
		}
		else
		{
			// Left null only when entryName was null, which was rejected above, so this is a
			// second guard.
			if (xjarEntry == null)
			{
				throw new FileNotFoundException("xJAR entry " + entryName + " not found in "
						+ xjarFile.getName());
			}
			result = new JarURLInputStream(xjarFile.getInputStream(xjarEntry));
		}
		return result;
	}

	/**
	 * InputStream returned for this connection.
	 * Implementation is a plain FilterInputStream except that close()
	 * is overridden to close the jar file if the connection was
	 * created with useCaches == false. 
	 */
	class JarURLInputStream	extends FilterInputStream
	{
		JarURLInputStream(InputStream src)
		{
			super(src);
		}

		public void close() throws IOException
		{
			try
			{
				super.close();
			}
			finally
			{
				// Uncached connections own their jar file, so closing the stream also closes it.
				if (!getUseCaches())
				{
					xjarFile.close();
				}
			}
		}
	}
}
