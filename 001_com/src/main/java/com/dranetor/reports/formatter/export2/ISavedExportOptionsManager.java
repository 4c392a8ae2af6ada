package com.dranetor.reports.formatter.export2;

import com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException;
import com.dranetor.reports.exportinterface2.exceptions.UnknownExportFormatException;

import java.util.Properties;

/**
 * Store of export options by format id for a report. In ExportSupervisorEx, getOptions is
 * consulted only when ExportInfo.useSavedOptions is set, and a null result falls back to the
 * format's default properties. ExportInfo.properties are applied over either.
 */
public interface ISavedExportOptionsManager
{
	/**
	 * Retrieves the saved options associated with the specified format.
	 * @param descriptor Identifier of the desired export file format.
	 * @return The desired options or null if no options have been saved for the specified format.
	 * @throws UnknownExportFormatException If the provided format identifier does not specify
	 * a file format known by the export engine.
	 */
	public Properties getOptions(String descriptor) throws UnknownExportFormatException;

	/**
	 * Stores the specified options for the specified format.
	 * @param descriptor Identifier of the desired export file format.
	 * @param options An object representing the desired options.
	 * @throws UnknownExportFormatException If the provided format identifier does not specify
	 * a file format known by the export engine.
	 * @throws IllegalExportPropertyValueException If the specified options properties set contains
	 * an incorrectly typed value or a value out of the allowed range for this set of options.
	 */
	public void saveOptions(String descriptor, Properties options) throws UnknownExportFormatException, IllegalExportPropertyValueException;

	/**
	 * Retrieves the file format identifiers of all file formats that currently have stored options.
	 * @return A list of file format identifiers.
	 */
	public String[] getSavedFormatIds();

	/**
	 * Disables saving of options for the specified file format.
	 * @param descriptor Identifier of the desired export file format.
	 * @throws UnknownExportFormatException If the provided format identifier does not specify
	 * a file format known by the export engine.
	 */
	public void clearOptions(String descriptor) throws UnknownExportFormatException;
}
