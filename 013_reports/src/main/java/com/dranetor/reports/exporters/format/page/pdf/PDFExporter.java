package com.dranetor.reports.exporters.format.page.pdf;

import com.dranetor.reports.common.Version;
import com.dranetor.reports.exportcore.FormatExporterBase;

public class PDFExporter extends FormatExporterBase
{
	/**
	 * Default constructor.
	 */
	public PDFExporter()
	{
		// set the version for this exporter to 1.0
		super (new Version(1, 0));

		// register the current format.
		registerFormat(PDF_FORMAT_INDEX, new PdfFormat(PDF_FORMAT_INDEX));
		// PDF_FORMAT_INDEX is a compile-time constant, so using it above its declaration works;
		// the format's index matches its registration key.
		logger.setLogger(this.getClass());
		logger.logInfo("PDFExporter created");
	}

	/**
	 * Index of the PDF format.
	 */
	public static final int PDF_FORMAT_INDEX = 0;
}
