/*
 * Gives an export job read-only report metadata by delegating each getter to the wrapped
 * ReportDocument at call time, so values follow the document's current state. Only the temp
 * directory is fixed at construction.
 */
package com.dranetor.reports.formatter.export2;

import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.Locale;

public class ReportInfoForExportJobImpl implements IReportInfoForExportJob
{
	private final ReportDocument reportDocument;
	private final String tempDirectory;

	/**
	 * Neither argument is checked; a null document makes every getter except getTempDirectory
	 * throw NullPointerException.
	 */
	public ReportInfoForExportJobImpl( ReportDocument reportDocument, String tempDirectory )
	{
		this.reportDocument = reportDocument;
		this.tempDirectory = tempDirectory;
	}

	@Override
	public ReportKind getReportKind()
	{
		return reportDocument.getReportKind();
	}

	@Override
	public String getReportName()
	{
		return reportDocument.getReportName();
	}

	@Override
	public String getFileName()
	{
		return reportDocument.getFileName();
	}

	@Override
	public String getPath()
	{
		return reportDocument.getFilePath();
	}

	@Override
	public String getAuthor()
	{
		return reportDocument.getAuthor();
	}

	@Override
	public String getTitle()
	{
		return reportDocument.getTitle();
	}

	@Override
	public Locale getLocale()
	{
		return reportDocument.getLocale();
	}

	@Override
	public String getSummary()
	{
		// The summary is taken from the document's subject.
		return reportDocument.getSubject();
	}

	@Override
	public String getComments()
	{
		return reportDocument.getSummaryInfo().getComments();
	}

	@Override
	public String getKeywords()
	{
		return reportDocument.getKeywords();
	}

	@Override
	public String getTempDirectory()
	{
		return tempDirectory;
	}

	@Override
	public boolean isSaveWithData()
	{
		// Save-with-data is reported as the document's data-access-enabled flag.
		return reportDocument.isDataAccessEnabled();
	}

}
