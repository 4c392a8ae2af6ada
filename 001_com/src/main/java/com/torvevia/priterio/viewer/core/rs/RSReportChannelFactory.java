/*
 * Factory that builds an RSReportChannel from a client and a source specification.
 */
package com.torvevia.priterio.viewer.core.rs;

import com.torvevia.priterio.viewer.core.ReportChannel;
import com.torvevia.priterio.viewer.core.ReportChannelFactory;
import com.torvevia.priterio.viewer.core.ReportClient;

/**
 * Creates RSReportChannel instances.
 */
public class RSReportChannelFactory implements ReportChannelFactory
{
	// @override.
	public ReportChannel newReportChannel(ReportClient client, ReportChannel.Specification sourceSpec, boolean isMainEngine)
	{
		// isMainEngine is passed as the channel's restartMRU argument.
		return new RSReportChannel(client, sourceSpec, isMainEngine);
	}
}
