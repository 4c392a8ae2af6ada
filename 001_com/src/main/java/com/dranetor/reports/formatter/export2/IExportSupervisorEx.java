package com.dranetor.reports.formatter.export2;

import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.exportinterface2.ICrystalExportFormatInfo;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException;
import com.dranetor.reports.exportinterface2.exceptions.UnknownExportFormatException;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Entry point for exporting reports with the registered exporters.
 */
public interface IExportSupervisorEx
{
	/**
	 * Retrieves file format component information for the specified export file format.
	 * @param formatId The identifier of the file format in question.
	 * @return A file format information component object describing the chosen the export file format.
	 * @throws UnknownExportFormatException If no file format with the specified identifier
	 * is known by the export engine.
	 */
	public ICrystalExportFormatInfo getFormatInfo(String formatId) throws UnknownExportFormatException;

	/**
	 * Retrieves file format component information for all available file formats.
	 * @return An array of format information component objects hosting information corresponding
	 * to all registered file formats.
	 */
	public ICrystalExportFormatInfo[] getFormatInfos();

	/**
	 * A simple structure passed to the exportReport method to control the export process.
	 */
	public final static class ExportInfo
	{
		/** An opened OutputStream into which the export is written. */
		public OutputStream outputStream;

		/** Specifies properties that override both the default and, if enabled, the saved
		 * properties of the new properties set. A value of null does not override any default
		 * or saved properties.
		 */
		public Properties properties;

		/** File format component information specifying the desired export file format. */
		public ICrystalExportFormatInfo formatInfo;

		/**
		 * Determines whether to use saved properties instead of the default properties set.
		 */
		public boolean useSavedOptions;
	}

	/**
	 * Exports the specified report to the specified output stream using the specified format and settings.
	 * @param exportInfo Structure that holds to the desired settings for this operation.
	 * @param reportDocument The ReportDocument representing the report to be exported.
	 * @param viewContext A view context that allows the export engine to identify which
	 * portion of the report is to be exported, or ViewContext.ROOT_CONTEXT if the entire
	 * report is to be exported.
	 * @throws IOException If an I/O error occurs.
	 * @throws UnknownExportFormatException If the requested export format is not known
	 * by the export engine.
	 * @throws ExportException If an error occurred while initializing the exporter.
	 */
	public void exportReport(ExportInfo exportInfo,
							 ReportDocument reportDocument,
							 ViewContext viewContext)
		throws IOException, ExportException;

	/**
	 * Exports the specified subreport to the specified output stream using the specified format and settings.
	 * @param exportInfo Structure that holds to the desired settings for this operation.
	 * @param topReportDocument The top-level ReportDocument, in whose context the subreport executes.
	 * @param viewContext A view context that allows the export engine to identify which
	 * portion of the topReportDocument is the context of the subreport for which report data is to be exported.
	 * @param subreportObject The subreportObject representing the subreport to be export.
	 * @param subreportDataPosition A data contexts that allows the export engine to identify the
	 * the specified subreport.
	 * @param subreportViewContext A view contexts that allows the export engine to identify which
	 * portion of the subreport is to be exported, or ViewContext.ROOT_CONTEXT if the entire
	 * subreport is to be exported.
	 * @throws UnknownExportFormatException If the requested export format is not known
	 * by the export engine.
	 * @throws ExportException If an error occurred while initializing the exporter.
	 */
	public void exportReport(ExportInfo exportInfo, ReportDocument topReportDocument, ViewContext viewContext,
							 SubreportObject subreportObject, DataPosition subreportDataPosition,
							 ViewContext subreportViewContext)
		throws IOException, ExportException;

	/**
	 * Exports the specified formatted objects to the specified output stream using the specified format and settings.
	 * @param info Structure that holds the desired settings for this operation.
	 * @param root The formatted report object to export.
	 * @throws IOException If an I/O error occurs.
	 * @throws ExportException If an error occurred while initializing the exporter.
	 */
    public void exportFormattedObject(ExportInfo info, FormattedReportObject root) throws IOException, ExportException;

	/**
	 * Ensures that the specified export properties are semantically correct.
	 * Any violations result in a meaningful exception providing the details of the first violation detected.
	 * @param format A file format information component object describing an export file format.
	 * @param options A set of option properties to be checked.
	 * @param allowConversion When this flag is set the export engine may attempt to convert
	 * the specified properties to a valid format. If not, or conversion failed, an exception
	 * is thrown as always.
	 * @throws IllegalExportPropertyValueException If an export property value violators of the
	 * export properties definition of type is encountered.
	 * @throws UnknownExportFormatException If the provided format identifier does not specify
	 * a file format known by the export engine.
	 */
	public void	validateExportProperties(ICrystalExportFormatInfo format, Properties options, boolean allowConversion)
		throws IllegalExportPropertyValueException, UnknownExportFormatException;

	/**
	 * Retrieves the SavedOptionsManager corresponding to the specified reportDocument.
	 * @param reportDocument In-memory representation of a Crystal Report with which
	 * the desired SaveOptionsManager is associated.
	 * @return The corresponding SavedOptionsManager object.
	 */
	public ISavedExportOptionsManager getSavedExportOptionsManager(ReportDocument reportDocument);
}
