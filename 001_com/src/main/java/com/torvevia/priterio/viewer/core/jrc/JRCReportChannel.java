/*
 * Opens the named report in an in-process report engine and hands its report source to the base
 * channel. It keeps the opened document so that shutDown can dispose the source and then close the
 * document. The open runs as an argument to the super call, so a static field carries the new
 * document until the constructor takes it over.
 */
package com.torvevia.priterio.viewer.core.jrc;

import com.torvevia.priterio.viewer.core.ReportChannel;
import com.torvevia.priterio.viewer.core.ReportClient;
import com.torvevia.priterio.viewer.core.rs.RSReportChannel;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;

/**
 * A Java Reporting Component-specific implementation of ReportChannel.
 */

public class JRCReportChannel extends RSReportChannel {

	/**
	 * Holds the document just opened until the constructor takes it over for its own channel.
	 */
	private static ReportClientDocument s_reportDocument;

	/**
	 * The document that supplied this channel's report source.
	 */
	private ReportClientDocument m_reportDocument;

	public JRCReportChannel(ReportClient reportClient, ReportChannel.Specification cs, boolean logDetailInformation) throws ReportSDKException {
		super(reportClient,
			new ReportChannel.Specification(
				openReportSource(cs.reportName),
				cs.reportName,
				cs.reportTitle,
				cs.reportParameters,
				cs.selectionFormula,
				cs.serverParameters),
			logDetailInformation);
		// The document is taken and the static field cleared at once, so the next openReportSource
		// does not close a document this channel now owns.
		m_reportDocument = s_reportDocument;
		s_reportDocument = null;
	}

	private static IReportSource openReportSource(String reportName) throws ReportSDKException {
		// Closes any document still parked from an earlier open, such as one whose open threw
		// after the field was set.
		closeReportDocument();
		s_reportDocument = new ReportClientDocument();
		s_reportDocument.setReportAppServer("inproc:jrc");
		s_reportDocument.open(reportName, 0);
		return s_reportDocument.getReportSource();
	}

	private static void closeReportDocument() {
		close(s_reportDocument);
		s_reportDocument = null;
	}

	private static void close(ReportClientDocument document) {
		if (document != null) {
			try {
				// Close failures are ignored so that shutDown goes on.
				document.close();
			} catch (ReportSDKException ex) {
			}
		}
	}

	public void shutDown() {
		if (reportSource != null) {
			reportSource.dispose();
			reportSource = null;
		}
		close(m_reportDocument);
		m_reportDocument = null;
		super.shutDown();
	}
}
