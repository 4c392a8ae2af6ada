/*
 * Wraps an RtfFormatter as a content formatter job. The constructor builds the formatter for the
 * job's format, and start, page export and terminate calls are passed straight to it, so the
 * formatter's call order applies. Format properties and the destination exporter are stored on
 * both the job and its formatter.
 */
package com.dranetor.reports.exporters.format.page.rtf;

import com.dranetor.reports.exportcore.ContentFormatter;
import com.dranetor.reports.exportcore.Format;
import com.dranetor.reports.exportinterface.IDestinationExporter;
import com.dranetor.reports.exportinterface.IExportFormatProperties;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;

public class RtfExportJob extends ContentFormatter{
	
	RtfFormatProperties properties;
	RtfFormatter formatter = null;

	public RtfExportJob(Format format) {
		super(format);
		properties = new RtfFormatProperties();
		formatter = new RtfFormatter(getFormat());
	}
	
	public void setFormatProperties (IExportFormatProperties props)
	{
        // Only allow the format of the properties that matches this FormatJob.
        if (props instanceof RtfFormatProperties) {
            // Properties of any other type are ignored without error. Matching ones are copied
            // into this job's own object, and the formatter then copies them into its own as well.
            properties.updateModCount((RtfFormatProperties)props);
            formatter.setFormatProperties(props);
        }
	}
	
	public boolean startExport () throws ExportException {
		return formatter.startExport();
	}

	public boolean terminateExport () throws ExportException {
		return formatter.terminateExport();
	}
	
	public boolean exportModel (IFCMModeller modeller) throws ExportException {
		return formatter.exportModel(modeller);
	}
	
	public void setDestinationExporter (IDestinationExporter destinationExporter_) {
		super.setDestinationExporter(destinationExporter_);
		// The formatter writes through its own destination reference, so it must be handed the
		// same exporter as the job.
		formatter.setDestinationExporter(destinationExporter_);
	}
	

}
