package com.dranetor.ReportViewer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import com.dranetor.Utilities.HelpPanel;
import com.dranetor.Utilities.MessageBox;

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

    @Test
    void showsTheAdaptersMessageForAReportFileThatDoesNotExist() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        String path = new File(System.getProperty("java.io.tmpdir"), "no-such-report-" + System.nanoTime() + ".rpt").getPath();
        AtomicReference<ReportViewerFrame> frame = new AtomicReference<>();
        AtomicReference<MessageBox> box = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            frame.set(new ReportViewerFrame(new String[] { path }));
            frame.get().start(false);
        });
        try {
            // The viewer opens the report on its own thread and shows the error in a modal message box.
            for (int i = 0; i < 300 && box.get() == null; i++) {
                Thread.sleep(100);
                EventQueue.invokeAndWait(() -> {
                    for (Window w : Window.getWindows())
                        if (w instanceof MessageBox && w.isShowing())
                            box.set((MessageBox) w);
                });
            }
            assertTrue(box.get() != null, "no message box");
            Field lines = HelpPanel.class.getDeclaredField("lines");
            lines.setAccessible(true);
            assertArrayEquals(new String[] { "The report file " + path + " was not found." },
                    (String[]) lines.get(box.get().getContentPane().getComponent(0)));
        } finally {
            EventQueue.invokeAndWait(() -> {
                if (box.get() != null)
                    box.get().dispose();
                frame.get().viewerBean.destroy();
                frame.get().dispose();
            });
        }
    }
}
