package com.torvevia.reports.loader;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.io.File;

/**
 * Saves a copy of a report document to a file.
 */
public class ReportAutoSaver
{
	/**
	 * Document to save
	 */
	private ReportDocument document = null;

	public ReportAutoSaver(ReportDocument document)
	{
		this.document = document;
	}

	/**
	 * Save the report to the specified file.
	 *
	 * @param filename Name of the file to be saved.
	 * @throws SaveLoadException
	 */
	public void saveTo(String filename)
		throws SaveLoadException
	{
		// The returned value is discarded; this save always goes through the converter and keeps
		// the document's current save-data setting.
		document.isDataAccessEnabled();
		ReportSaver.saveCopyAs(document, filename, true);
	}

	/**
	 * Save the report to the specified file.
	 *
	 * @param file File to be saved.
	 * @param saveData Whether to save data with the report.
	 */
	public void saveTo(File file, boolean saveData)
	{
		// Remember current status of the document
		boolean wasSaving = document.isDataAccessEnabled();

		try
		{
			// Apply the specified settings to the document
			if (wasSaving != saveData)
			{
				document.setDataAccessEnabled(saveData);
			}

			// Perform the silent save operation
			ReportSaver.saveCopyAs(document, file.getAbsolutePath(), true);
		}
		catch (Throwable t)
		{
			// Ignore the errors
		}
		finally
		{
			// Restore settings if necessary
			if (wasSaving != saveData)
			{
				document.setDataAccessEnabled(wasSaving);
			}
		}
	}
}
