package com.dranetor.reports.queryengine.driverImpl.xjar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

import sun.net.www.ParseUtil;

/**
 * The JarFile behind an xjar URL. A file: URL is opened in place; any other URL is copied to a
 * temporary file first, which is removed when the jar is closed. Closing tells the controller, so
 * a cache can drop the jar.
 */
class URLxJarFile extends JarFile
{
	/**
	 * Told when a URLxJarFile it handed out is closed.
	 */
	interface URLxJarFileCloseController
	{
		void close(JarFile xjarFile);
	}

	private final URLxJarFileCloseController closeController;
	private final File tempFile;

	private URLxJarFile(File file, File tempFile, URLxJarFileCloseController closeController) throws IOException
	{
		super(file, true, ZipFile.OPEN_READ);
		this.closeController = closeController;
		this.tempFile = tempFile;
	}

	static JarFile getxJarFile(URL url, URLxJarFileCloseController closeController) throws IOException
	{
		if (url.getProtocol().equalsIgnoreCase("file"))
		{
			return new URLxJarFile(new File(ParseUtil.decode(url.getFile())), null, closeController);
		}
		File temp = File.createTempFile("xjar_cache", null);
		try (InputStream in = url.openConnection().getInputStream())
		{
			Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return new URLxJarFile(temp, temp, closeController);
		}
		catch (IOException e)
		{
			temp.delete();
			throw e;
		}
	}

	public void close() throws IOException
	{
		try
		{
			super.close();
		}
		finally
		{
			if (tempFile != null)
			{
				tempFile.delete();
			}
			if (closeController != null)
			{
				closeController.close(this);
			}
		}
	}
}
