/*
 * Builds the people report through the SDK and hands its report source to a viewer channel. It
 * then checks that the document's first totaller tree holds the report's groups, A and B, in that
 * order.
 */
package com.torvevia.priterio.viewer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.dranetor.sdk.occa.report.application.ExportReportJobTest;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;

/** The group tree that the viewer's group panel shows, read by the viewer from an SDK report's report source. */
class GroupTreeJobTest {

    @Test
    void theGroupTreeHoldsTheReportsGroups() throws Exception {
        ReportClientDocument report = ExportReportJobTest.peopleReport();
        try {
            ReportSourceChannelTest.Client client = new ReportSourceChannelTest.Client();
            ReportChannel channel = ReportChannel.getReportChannel(client,
                    new ReportChannel.Specification(report.getReportSource(), "", "People", null, null, null), false);
            TotallerTree tree = ReportDocument.getReportDocument(client, client, channel).getTotallers(client)[0];
            // Polls at most 100 times every 50 ms; the assertion after it fails if the tree is
            // still unfinished by then.
            for (int i = 0; i < 100 && !tree.isFinished(); i++)
                Thread.sleep(50);
            assertTrue(tree.isFinished());
            ReportGroup root = tree.getRootGroup();
            // {0} and {1} pick the first two groups under the root.
            assertEquals("A", root.getGroup(new int[] {0}).getGroupName());
            assertEquals("B", root.getGroup(new int[] {1}).getGroupName());
        } finally {
            report.close();
        }
    }
}
