/*
 * Creates JRC report channels; when opening the report throws a ReportSDKException, the message is
 * shown through the client and null is returned in place of a channel.
 */
package com.torvevia.priterio.viewer.core.jrc;

import com.torvevia.priterio.viewer.core.ReportChannel;
import com.torvevia.priterio.viewer.core.ReportChannelFactory;
import com.torvevia.priterio.viewer.core.ReportClient;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Factory for creating JRCReportChannels.
 */

public class JRCReportChannelFactory implements ReportChannelFactory {

	public ReportChannel newReportChannel(ReportClient reportClient, ReportChannel.Specification cs, boolean logDetailInformation) {
		try {
			return new JRCReportChannel(reportClient, cs, logDetailInformation);
		} catch (ReportSDKException ex) {
			reportClient.showErrorMessage(ex.getMessage());
			return null;
		}
	}
}
