package com.dranetor.ReportViewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class ReportViewerFrameTest {

    @Test
    void opensItsWindowWithoutAReportFile() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        AtomicReference<ReportViewerFrame> frame = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> frame.set(new ReportViewerFrame(new String[0])));
        try {
            EventQueue.invokeAndWait(() -> {
                ReportViewerFrame f = frame.get();
                assertTrue(f.isShowing());
                assertEquals(f.viewerBean.getViewerStrings().appletName, f.getTitle());
                assertEquals(f.viewerBean.getViewerStrings().fileMenuName, f.getJMenuBar().getMenu(0).getText());
                assertTrue(f.getContentPane().isAncestorOf(f.viewerBean));
            });
        } finally {
            EventQueue.invokeAndWait(() -> frame.get().dispose());
        }
    }
}
