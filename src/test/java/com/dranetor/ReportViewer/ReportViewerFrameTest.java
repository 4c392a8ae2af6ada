/*
 * Runs ReportViewerFrame against real windows and checks, by polling, what it shows: the bare
 * window without a file, the message box for a missing file, page 1 of a saved report, and the
 * page after Refresh reads new rows. Frames are built, inspected and disposed inside
 * EventQueue.invokeAndWait, while the test thread sleeps between looks in 100 ms steps for at most
 * 300 tries. Private fields (HelpPanel.lines, PagePanel.currentPage) are read by reflection. The
 * static helpers pagePanel and shownPage walk the component tree depth first and are also used by
 * ReportViewerJobTest.
 */
package com.dranetor.ReportViewer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dranetor.Utilities.HelpPanel;
import com.dranetor.Utilities.ImageButton;
import com.dranetor.Utilities.MessageBox;
import com.torvevia.priterio.viewer.applet.PagePanel;
import com.torvevia.priterio.viewer.core.ReportPage;
import com.torvevia.reports.loader.OpenReportFileJobTest;

class ReportViewerFrameTest {

    @Test
    void opensItsWindowWithoutAReportFile() throws Exception {
        // Creating a Swing window in a headless JVM throws HeadlessException, so these tests are
        // skipped, not failed, there.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        AtomicReference<ReportViewerFrame> frame = new AtomicReference<>();
        // The frame is made on the event thread; the AtomicReference carries it out of the lambda,
        // which may only capture effectively final locals.
        EventQueue.invokeAndWait(() -> frame.set(new ReportViewerFrame(new String[0])));
        try {
            EventQueue.invokeAndWait(() -> {
                ReportViewerFrame f = frame.get();
                assertTrue(f.isShowing());
                // Expected texts come from the bean's ViewerStrings, so the checks follow whatever
                // title and menu name that object holds rather than fixed words.
                assertEquals(f.viewerBean.getViewerStrings().appletName, f.getTitle());
                assertEquals(f.viewerBean.getViewerStrings().fileMenuName, f.getJMenuBar().getMenu(0).getText());
                assertTrue(f.getContentPane().isAncestorOf(f.viewerBean));
            });
        } finally {
            // In finally, so the window is released even when an assertion above fails and does
            // not linger in Window.getWindows() for later tests.
            EventQueue.invokeAndWait(() -> frame.get().dispose());
        }
    }

    @Test
    void showsTheAdaptersMessageForAReportFileThatDoesNotExist() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // nanoTime makes the name differ on each run, so no file of that name is expected in the
        // temporary directory.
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
                // Sleeping off the event thread before each look gives the viewer's thread time to
                // show the box; 300 tries of 100 ms bound the wait at about 30 s.
                Thread.sleep(100);
                EventQueue.invokeAndWait(() -> {
                    for (Window w : Window.getWindows())
                        if (w instanceof MessageBox && w.isShowing())
                            box.set((MessageBox) w);
                });
            }
            assertTrue(box.get() != null, "no message box");
            // HelpPanel keeps its text in a private lines field; the box's first content component
            // must be that panel, or the reflective get throws and the test fails.
            Field lines = HelpPanel.class.getDeclaredField("lines");
            lines.setAccessible(true);
            // The expected text holds the full path, so the message must quote the argument
            // exactly as given.
            assertArrayEquals(new String[] { "The report file " + path + " was not found." },
                    (String[]) lines.get(box.get().getContentPane().getComponent(0)));
        } finally {
            EventQueue.invokeAndWait(() -> {
                if (box.get() != null)
                    box.get().dispose();
                // The bean is destroyed before its frame is disposed, the same order every test in
                // these classes uses.
                frame.get().viewerBean.destroy();
                frame.get().dispose();
            });
        }
    }

    /**
     * Depth-first search from c, c included, for the first PagePanel; returns null when the tree
     * holds none.
     */
    static PagePanel pagePanel(Component c) {
        if (c instanceof PagePanel)
            return (PagePanel) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                PagePanel panel = pagePanel(child);
                if (panel != null)
                    return panel;
            }
        return null;
    }

    @Test
    void showsPageOneOfAReportFileFromItsSavedData(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // The file's table is dropped once it is saved, so the page can only come from the saved data.
        String path = OpenReportFileJobTest.salesReport(dir).getPath();
        AtomicReference<ReportViewerFrame> frame = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            frame.set(new ReportViewerFrame(new String[] { path }));
            frame.get().start(false);
        });
        try {
            // The viewer fetches the page on its own thread; the page is taken once its last value can be found.
            ReportPage page = shownPage(frame.get(), "8.00");
            assertNotNull(page, "no page shown");
            EventQueue.invokeAndWait(() -> {
                assertEquals(1, page.getPageN());
                for (String text : new String[] { "East", "10", "15.00", "West", "7", "8.00" })
                    assertNotNull(page.findString(text, 0), text);
            });
        } finally {
            EventQueue.invokeAndWait(() -> {
                frame.get().viewerBean.destroy();
                frame.get().dispose();
            });
        }
    }

    /**
     * Depth-first search for the first ImageButton whose tooltip equals tip; tip.equals means a
     * button without a tooltip simply does not match.
     */
    private static ImageButton tool(Component c, String tip) {
        if (c instanceof ImageButton && tip.equals(((ImageButton) c).getToolTipText()))
            return (ImageButton) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                ImageButton button = tool(child, tip);
                if (button != null)
                    return button;
            }
        return null;
    }

    /** The page the viewer shows once it holds the text (polled every 100 ms, 30 s at most). */
    static ReportPage shownPage(ReportViewerFrame frame, String text) throws Exception {
        // currentPage is private in PagePanel, so it is read by reflection on every poll.
        Field current = PagePanel.class.getDeclaredField("currentPage");
        current.setAccessible(true);
        AtomicReference<ReportPage> page = new AtomicReference<>();
        // The loop ends at the first shown page that contains the text; a page shown without it is
        // passed over and polling goes on.
        for (int i = 0; i < 300 && page.get() == null; i++) {
            Thread.sleep(100);
            EventQueue.invokeAndWait(() -> {
                try {
                    // The panel is looked up again on each poll; a missing panel or a null page
                    // counts as not yet shown.
                    PagePanel panel = pagePanel(frame);
                    ReportPage shown = panel == null ? null : (ReportPage) current.get(panel);
                    if (shown != null && shown.findString(text, 0) != null)
                        page.set(shown);
                } catch (IllegalAccessException e) {
                    // Wrapped unchecked because the Runnable cannot throw a checked exception;
                    // invokeAndWait then rethrows it as an InvocationTargetException to the test
                    // thread.
                    throw new IllegalStateException(e);
                }
            });
        }
        return page.get();
    }

    @Test
    void refreshesAReportFileFromTheDatabase(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        String path = OpenReportFileJobTest.salesReport(dir).getPath();
        AtomicReference<ReportViewerFrame> frame = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            frame.set(new ReportViewerFrame(new String[] { path }));
            frame.get().start(false);
        });
        try {
            // Refresh is clicked only once the saved page is on screen, so the later wait for the
            // new sum is not met by the first load.
            assertNotNull(shownPage(frame.get(), "8.00"), "no page shown");
            // The table is back with other rows; Refresh reads them through the connection saved in the file.
            OpenReportFileJobTest.sql("CREATE TABLE " + OpenReportFileJobTest.TABLE + " (region varchar(10), amount integer)",
                    "INSERT INTO " + OpenReportFileJobTest.TABLE + " VALUES ('North', 3), ('North', 4)");
            String tip = frame.get().viewerBean.getViewerStrings().refreshButtonTip;
            // The listeners are told directly on the event thread instead of through a mouse
            // click, so the result does not depend on where the button lies on screen.
            EventQueue.invokeAndWait(() -> tool(frame.get(), tip).tellActionListeners());
            // 7.00 is the sum 3 + 4 of the two North rows inserted above, a value the saved data
            // cannot hold.
            ReportPage page = shownPage(frame.get(), "7.00");
            assertNotNull(page, "the refreshed page is not shown");
            EventQueue.invokeAndWait(() -> assertNotNull(page.findString("North", 0)));
        } finally {
            EventQueue.invokeAndWait(() -> {
                // Every MessageBox, shown or not, is disposed so a failed refresh leaves no window
                // for later tests.
                for (Window w : Window.getWindows())
                    if (w instanceof MessageBox)
                        w.dispose();
                frame.get().viewerBean.destroy();
                frame.get().dispose();
            });
            // Runs whether the test passed or not, so the next CREATE TABLE of this table does not
            // find it already there.
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS " + OpenReportFileJobTest.TABLE);
        }
    }
}
