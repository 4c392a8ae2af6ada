package com.dranetor.sdk.occa.report.lib.trace;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.helpers.LogLog;

/**
 * ReportSDKRollingFileAppender incorporate a date in the output log file.
 * It also creates the directories of the file specified in the appender
 * if they do not exist.
 * 
 */
public class ReportSDKRollingFileAppender extends RollingFileAppender
{
	/**
	 *	There is no default pattern; it is expected that you will place this
	 *	value in the log4j.properties stream as follows:
	 * 
	 * log4j.appender.A1.DatePattern=.yyyy-MM-dd
	 *
	 *	Otherwise (default) the datePattern is null and never updates log file with date.
	 */
	private String datePattern;
	/**
	 * Set only in activateOptions and only when a date pattern is given; rollOver reads it only
	 * under that same test.
	 */
	private DateFormat dateFormat;
	private String	baseFileName;
	private String	fileExtension;
	private Date	lastRollDate;
	/**
	 * Dates in file names use GMT so the name does not shift with the host's time zone.
	 */
	private static final TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");

	/**
	 * Default constructor.
	 */
	public ReportSDKRollingFileAppender()
	{
		super();
	}

	/**
	 * Constructor that takes a layout object, a file name, and state about
	 * whether or not files should be appended or over written.
	 * 
	 * @param layout The layout to use.
	 * @param filename The name of the file to write to.
	 * @param append Flag on how to handle the file.
	 * @throws IOException
	 */
	public ReportSDKRollingFileAppender( Layout layout, String filename, boolean append ) throws IOException
	{
		super( layout, filename, append );
	}

	public ReportSDKRollingFileAppender( Layout layout, String filename ) throws IOException
	{
		super( layout, filename );
	}

	/**
	 * Returns the DatePattern
	 * @return String 
	 */
	public String getDatePattern()
	{
		return datePattern;
	}

	/**
	 * Sets the DatePattern
	 * @param datePattern String
	 */
	public void setDatePattern(final String datePattern )
	{
		this.datePattern = datePattern;
	}

	/**
	*  Performs additional initialisation of files.
	*/
	public void activateOptions() {
		//
		// If we have a file name make sure the rest is setup.
		//
		if ( fileName != null )
		{
			//
			// Create the base directory for the output files.
			//
			final File file = new File(this.fileName);
			final File parent = file.getParentFile();
			// A failure to create the folder is only warned; opening the file later reports the
			// real error.
			if (null != parent && !parent.exists() && !parent.mkdirs()) {
				LogLog.warn("Failed to create logs folder:" + parent.getPath());
			}

			//
			// If we have a date pattern, setup to include this info.
			//
			if (datePattern != null)
			{
				lastRollDate = new Date(System.currentTimeMillis());
				// English locale keeps month and day names in the file name the same on every
				// host.
				dateFormat = new SimpleDateFormat(datePattern, Locale.ENGLISH);
				dateFormat.setTimeZone(gmtTimeZone);
			}

			//
			// Determine if the file name contains an extension and load
			//	it the base and the extension.
			//
			final int extensionIndex = fileName.lastIndexOf('.');
			// The last dot splits the name, so "logs/app.log" gives base "logs/app" and extension
			// ".log"; a dot only in a folder name is split there too.
			if ( extensionIndex != -1)
			{
				baseFileName = fileName.substring(0, extensionIndex);
				fileExtension = fileName.substring(extensionIndex);
			}
			else
			{
				baseFileName = fileName;
				fileExtension = "";
			}
		}
		else
		{
			LogLog.error( "Filename option is not set for [" + name + "]" );
		}
		// The base opens the file, so names and folders must be ready before this call.
		super.activateOptions();
	}

	/**
	* Implements the usual roll over behaviour.
	*
	* <p>If <code>maxBackupIndex</code> is positive, then files
	* {<code>File.1</code>, ..., <code>File.maxBackupIndex -1</code>}
	* are renamed to {<code>File.2</code>, ...,
	* <code>File.maxBackupIndex</code>}. Moreover, <code>File</code> is
	* renamed <code>File.1</code> and closed. A new <code>File</code> is
	* created to receive further log output.
	*
	* <p>If <code>maxBackupIndex</code> is equal to zero, then the
	* <code>File</code> is truncated with no backup files created.
	*/
	public void rollOver() {
		LogLog.debug("maxBackupIndex=" + maxBackupIndex);

		int		backupCount = maxBackupIndex;
		boolean renameSucceeded = true;

		// With no backups the file is only truncated by setFile below.
		if ( backupCount > 0 )
		{
			String datePart = "";

			// We include the date in the filename.
			if ( datePattern != null )
			{
				lastRollDate.setTime( System.currentTimeMillis() );
				// The date is taken at roll time, so all backups renamed in one roll share that
				// day's stamp, while files from earlier days keep their old names.
				datePart = dateFormat.format(lastRollDate);
			}

			// Delete the oldest file, to keep this number in check
			File target  = new File(buildFileName(backupCount, datePart));
			if (target.exists())
			{
				target.delete();
			}

			// Map {(maxBackupIndex - 1), ..., 2, 1} to {maxBackupIndex, ..., 3, 2}
			for (int i = backupCount - 1; i >= 1; i--) {
				File file = new File(buildFileName(i, datePart));
				if (file.exists()) {
					File target2 = new File(buildFileName(i + 1, datePart));
					LogLog.debug("Renaming file " + file + " to " + target2);
					file.renameTo(target2);
				}
			}

			// Rename fileName to fileName.1
			File target1 = new File(buildFileName(1, datePart));

			// The file is closed before renaming, since an open file may not be renamed on some
			// systems.
			this.closeFile();

			File fileData = new File(fileName);
			LogLog.debug("Renaming file " + fileData + " to " + target1);
			renameSucceeded = fileData.renameTo(target1);
		}

		try {
			// This will also close the file. This is OK since multiple
			// close operations are safe.
			// A failed rename reopens for append, so nothing is lost, and waits maxFileSize more bytes.
			this.setFile(fileName, !renameSucceeded, bufferedIO, bufferSize);
			((CountingQuietWriter) this.qw).setCount(0);
		}
		catch(IOException e) {
			LogLog.error("setFile("+fileName+", " + !renameSucceeded + ") call failed.", e);
		}
	}

	/**
	 * Map <code>i</code> and <code>datePart</code> into a filename.
	 */
	private String buildFileName(int i, String datePart) {
		return baseFileName+datePart+'.'+i+fileExtension;
	}
}
