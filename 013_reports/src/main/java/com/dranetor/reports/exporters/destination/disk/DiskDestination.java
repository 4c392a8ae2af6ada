package com.dranetor.reports.exporters.destination.disk;

import com.dranetor.reports.common.logging.LoggerServiceProvider;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exportcore.DestinationFormatter;
import com.dranetor.reports.exportcore.Format;
import com.dranetor.reports.exportinterface.IExportFormatProperties;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.exportinterface.exceptions.NothingExportedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;

/**
 * Destination formatter that accepts a produced file only if it lies under the configured
 * directory and has the configured base name, and counts accepted files.
 */
public class DiskDestination extends DestinationFormatter
{
	// This is the options the disk destination formatter supports
	protected DiskFormatOptions formatOptions;
	// This is the directory where we will execute the export
	protected File outputDirectory = null;

	// The output stream
	protected FileOutputStream outputStream = null;

	// Variable for internal use
	private static int defaultBufferSize = 640;

	// Number of files we have exported to...
	private int exportedCount = 0;

	protected final ILoggerService logger2 = new LoggerServiceProvider();

	public DiskDestination(Format format)
	{
		super(format);

		formatOptions = new DiskFormatOptions();

		logger2.setLogger(this.getClass());
	}

	/**
	 * Copies the given options if they are disk format options.
	 */
	public void setFormatProperties(IExportFormatProperties props)
	{
		// Other property types are logged and ignored, and the current options stay unchanged.
		if (props instanceof DiskFormatOptions)
		{
			formatOptions.copyFrom((DiskFormatOptions) props);
		}
		else
			logger2.logError("Disk Exporter: failed to set format options");
	}

	/**
	 * Prepares the output directory, creating it if it does not exist.
	 */
	public boolean startExport()
	{
		logger2.logInfo("Disk Exporter: intitalizing destination");

		String sPath = formatOptions.getOutputDirectory();
		String sFileName = formatOptions.getBaseFileName();

		String sSep = System.getProperty("file.separator");

		// Appends the platform separator when it is missing, e.g. "/out" becomes "/out/" where the
		// separator is "/".
		if (!sPath.endsWith(sSep))
		{
			sPath = sPath + sSep;
		}

		outputDirectory = new File(sPath);

		if (outputDirectory == null)
		{
			logger2.logError("Disk Exporter: failed to create a file instance for an output path");
			return false;
		}
		else if (!outputDirectory.exists())
		{
			// create the directory...
			outputDirectory.mkdirs();
		}

		return true;
	}

	public boolean exportToFile(File oFile) throws ExportException
	{
		logger2.logInfo("Disk Exporter: verifying export to destination");

		if (oFile == null)
		{
			logger2.logError("Disk Exporter: no output file was created by an exporter");
			return false;
		}
		else if (!oFile.exists())
		{
			logger2.logError("Disk Exporter: no output file was created by an exporter");
			return false;
		}

		// The name check is a prefix match: with base name "report", both "report.pdf" and
		// "report2.pdf" pass.
		if (!oFile.getName().startsWith(formatOptions.getBaseFileName()))
		{
			// we have exported into a file with a different base name.
			logger2.logError("Disk Exporter: file exported doesn't have a name specified in format options");
			return false;
		}

		// Compares absolute path strings by prefix, so files in subdirectories of the output
		// directory also pass.
		if (!oFile.getAbsolutePath().startsWith(outputDirectory.getAbsolutePath()))
		{
			// we have exported into a file with a different path.
			logger2.logError("Disk Exporter: file exported doesn't have a path specified in format options");
			return false;
		}

		// Counted only after every check passes; terminateExport depends on this count.
		this.exportedCount++;

		return true;
	}

	public boolean terminateExport() throws ExportException
	{
		logger2.logInfo("Disk Exporter: finalizing export to destination");

		// If no file was accepted, this throws NothingExportedException rather than returning
		// false.
		if (this.exportedCount == 0)
		{
			logger2.logError("Disk Exporter: no output file was created by an exporter");
			throw new NothingExportedException();
		}
		return true;
	}


	/**
	 * Inner class to filter file names
	 *
	 */
	private class BaseFileNameFilter implements FilenameFilter
	{
		BaseFileNameFilter()
		{
		}
		/**
		 * Uses the same prefix rule as exportToFile and reads the base name from the current
		 * options on each call.
		 */
		public boolean accept(File dir, String name)
		{
			if (name.startsWith(formatOptions.getBaseFileName()))
			{
				// Accept file name.
				return true;
			}

			return false;
		}
	}
}
