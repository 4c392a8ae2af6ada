package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common;

import com.dranetor.reports.common.logging.ILoggerService;

/**
 * RTFColorTable takes its logger and its debug text buffer from here.
 */
public interface IRTFDocument {
	/**
	 * The document's Logger.
	 */
	ILoggerService getLogger();

	/**
	 * A string buffer.
	 */
	StringBuilder getBuffer();

	/**
	 * A second buffer, in case you need one.
	 */
	StringBuilder getBuilder();
}
