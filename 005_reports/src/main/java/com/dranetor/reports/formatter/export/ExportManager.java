package com.dranetor.reports.formatter.export;

import com.dranetor.reports.exportinterface.ICommonPageExportFormatOptions;
import com.dranetor.reports.exportinterface.IExportFormat;
import com.dranetor.reports.exportinterface.IExportFormatProperties;
import com.dranetor.reports.exportinterface.IExporter;
import com.dranetor.reports.exportinterface.IFormat;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.exportinterface.exceptions.UnknownExportFormatException;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatNode;
import com.dranetor.reports.formatter.formatter.paginator.FormatterSession;

import java.util.List;

/**
 * <code> ExportManager </code> defines APIs used for exporting formatted pages or objects.
 * <code> ExportManager </code> is responsible for retrieving, loading, and initializing exporters.
 */
public interface ExportManager 
{
	/**
	 * gets a list of export format names. Publically available formats are:
	 * <li> RTF format </li>
	 * <li> PDF format </li>
	 * @return list of export format names
	 */
	List getExportFormatNames();
	
	/**
	 * gets a list of destination format names. Publically available destinations are:
	 * <li> Disk destination </li>
	 * @return list of destination format names
	 */
	List getDestinationFormatNames();

	/**
	 * gets a list of loaded destination exporters.
	 * @return list of destination exporters
	 */
	List getDestinationExporters();
	
	/**
	 * gets a list of loaded format exporters.
	 * @return list of format exporters
	 */
	List getFormatExporters();
		
	/**
	 * loads all exporter classes
	 */
	void loadExporters();

	/**
	 * loads a given exporter class
	 * @param exporterClassName  the exporter class name
	 * @return the exporter that was loaded
	 */
	IExporter loadExporter(String exporterClassName);

	/**
	 * sets the format exporter and destination exporter with the specified options for the specified mode 
	 * @param exporter  the exporter that is used. It will be set to either format exporter or destination 
	 * 					exporter depending on its type
	 * @param mode		the export mode
	 * @param ifp		the exporter's options
	 * @throws UnknownExportFormatException
	 */
	void setExporter(IExporter exporter, int mode, IExportFormatProperties ifp) throws UnknownExportFormatException;
	
	/**
	 * exports all pages of a given page formatter
	 * @param ps the page formatter
	 * @throws ExportException
	 */
	void exportAllPages(FormatterSession ps) throws ExportException;
	
	/**
	 * exports page ranges of a given page formatter. The page ranges are specified in the format options.
	 * @param ps 	 the page formatter
	 * @param ceFmts the export format options containing the page ranges
	 * @throws ExportException
	 */
	void exportPageRanges(FormatterSession ps, ICommonPageExportFormatOptions ceFmts) throws ExportException;
	
	/**
	 * exports a single object
	 * @param po the object to be exported
	 * @throws ExportException
	 */
	void exportObject(FormatNode po) throws ExportException;
			
	/**
	 * sets destination format with the specified name
	 * @param destName the name of the disk destination format
	 * @return the destination format that was set
	 */
	IFormat setDestinationFormat(String destName);
	
	/**
	 * sets format exporter with the specified name
	 * @param expName the name of the export format
	 * @return the export format that was set
	 */
	IExportFormat setExportFormat(String expName);
	
	/**
	 * gets destination exporter
	 * @return destination exporter
	 */
	IExporter getDestinationExporter();	
	
	/**
	 * gets format exporter
	 * @return format exporter
	 */
	IExporter getFormatExporter();
}
