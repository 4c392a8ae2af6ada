/*
 * Exporter that accepts every export-job callback but does no work in any of them, so a job run
 * through it writes nothing to the target stream. Its only real step is the constructor, which
 * hands the base class the definition file name and a null second argument.
 */
package com.dranetor.reports.formatter.export2;

import com.dranetor.reports.exportinterface2.IFormatCentricCrystalExporter;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.exportinterface2.util.ExporterBase;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Format-centric exporter whose export callbacks do nothing. Its property definitions
 * are read from cr_exporter_properties.xml.
 */
public class CRExporter extends ExporterBase implements IFormatCentricCrystalExporter
{
	public static final String crExporterPropertyDefinitionFile = "cr_exporter_properties.xml";

	/**
	 * Any ExportException or IOException comes from the superclass constructor, since the body
	 * does nothing else.
	 */
	public CRExporter() throws ExportException, IOException
	{
		super(crExporterPropertyDefinitionFile, null);
	}

	@Override
	public void processFormattedContent(IFCMModeller proxy) {}
	@Override
	public void finalizeExportJob(boolean exportFailure) {}

	@Override
	public void initializeExportJob(IReportInfoForExportJob reportInfo, OutputStream targetStream) {}
	@Override
	public void setExportProperties(Properties properties) {}
	/**
	 * Properties are left as given whatever the convert flag is, so no value is ever rejected
	 * here.
	 */
	@Override
	public void validateAndFilterExportProperties(Properties properties, boolean convert) {}

}
