package com.dranetor.reports.exporters.format.page.pdf;

import com.dranetor.reports.exportcore.FileFormat;
import com.dranetor.reports.exportcore.FormatterBase;
import com.dranetor.reports.exportinterface.IExportFormatProperties;

/**
 * The PDF file format.
 *
 */
public class PdfFormat extends FileFormat
{
	/** Currently available format options. */
	protected PdfFormatOptions formatOptions = new PdfFormatOptions();

	/**
	 * Constructor
	 */
	public PdfFormat(int formatIndex)
	{
		// Registers the name "Acrobat", the file extension "pdf" and the MIME type
		// "application/pdf".
		super(formatIndex, "Acrobat", "pdf", "application/pdf", false, true);
	}

	public IExportFormatProperties getFormatProperties()
	{
		// Returns a copy, so a caller's changes do not reach this format's options, unlike
		// DiskFormat.
		return new PdfFormatOptions(formatOptions);
	}

	/*
	 * Creates the PDF formatter for this format.
	 */
	protected FormatterBase getFormatter()
	{
		return new PdfFormatter(this);
	}
}
