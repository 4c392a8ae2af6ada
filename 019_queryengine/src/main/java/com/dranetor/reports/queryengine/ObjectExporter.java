package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * Exporter that writes its contents by delegating to a TableFactory.
 */
class ObjectExporter extends DataExporter {

	/**
	 * The object that writes the actual contents.
	 */
	protected TableFactory writer = null;

	/**
	 * Flag passed on to the writer.
	 */
	protected boolean includeData = false;

	/**
	 * Arguments passed on to the writer.
	 */
	protected Object[] arguments = null;

	/**
	 * Constructs an exporter for the given writer, flag and arguments.
	 */
	ObjectExporter(QuerySession session, TableFactory engine, boolean flag, Object[] arguments) {
		super(session);
		this.writer = engine;
		this.includeData = flag;
		this.arguments = arguments;
	}

	/**
	 * Writes data to the archive by calling the writer object with the stored flag and arguments.
	 */
	void writeContents(ITslvOutputRecordArchive arbos) throws ReportException, ArchiveException, QueryEngineException {
		writer.beginSave(arbos, includeData, arguments);
	}
}
