/*
 * Creates HTTP report channels, passing the client, the specification and the prompt-on-refresh
 * flag straight to the HTTPReportChannel constructor.
 */
package com.torvevia.priterio.viewer.core.http;

import com.torvevia.priterio.viewer.core.ReportChannel;
import com.torvevia.priterio.viewer.core.ReportChannelFactory;
import com.torvevia.priterio.viewer.core.ReportClient;

public class HTTPReportChannelFactory implements ReportChannelFactory {
    public ReportChannel newReportChannel(ReportClient client,
                                          ReportChannel.Specification spec,
                                          boolean noPromptOnRefresh) {
        return new HTTPReportChannel(client, spec, noPromptOnRefresh);
    }
}
