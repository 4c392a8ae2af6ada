/*
 * Loads a report document from a file path, creating a new data source manager from
 * DataSourceManagerFactory and wrapping the caller's progress in a V12Progress. Only bForReading
 * changes between the two calls, and every other argument is passed through unchanged. The private
 * constructor leaves the static method as the only entry point.
 */
package com.torvevia.reports.reportconverter.v12;

import com.dranetor.reports.common.progress.WorkerProgress;
import com.jalrolor.reports.common.DocumentAccessMode;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.dataengine.DataSourceManagerFactory;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Loads report documents, choosing the access mode from the given flag.
 *
 */
final class DocumentLoader {
	private DocumentLoader() {
	}

	public static ReportDocument loadReportDocument(String sInputRPTFilePath, boolean useCommonTables, boolean bForReading, Locale locale, WorkerProgress progress)
			throws ArchiveException, FileNotFoundException, SaveLoadException {
		ReportDocument reportDocument;
		// true opens the document READ_ONLY and false opens it READ_ONLY_DISCARD; any
		// ArchiveException, FileNotFoundException or SaveLoadException from LoadDocument reaches
		// the caller unchanged.
		if (bForReading) {
			reportDocument = ReportDocument.LoadDocument(sInputRPTFilePath, DocumentAccessMode.READ_ONLY, useCommonTables, DataSourceManagerFactory.createDataSourceManager(), locale, new V12Progress(progress));
		} else {
			reportDocument = ReportDocument.LoadDocument(sInputRPTFilePath, DocumentAccessMode.READ_ONLY_DISCARD, useCommonTables, DataSourceManagerFactory.createDataSourceManager(), locale, new V12Progress(progress));
		}
		return reportDocument;
	}
}
