/*
 * Drives the viewer frame end to end against reports built through the SDK or saved as files, with
 * rows in a PostgreSQL database reached over JDBC. Each test opens one frame, finds dialogs,
 * buttons, lists and fields by walking the live component tree, acts on them inside
 * EventQueue.invokeAndWait, and polls with await until the expected dialog, page number or page
 * text appears. The fields doc and frame carry the current test's document and frame from its
 * opening to close, which disposes every dialog, destroys the bean and closes the document. Tests
 * that create tables or views drop them again in finally, after close.
 */
package com.dranetor.ReportViewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dranetor.Utilities.ImageButton;
import com.dranetor.Utilities.MessageBox;
import com.dranetor.Utilities.TextContent;
import com.dranetor.Utilities.TreeControl;
import com.dranetor.sdk.occa.report.application.ChartReportJobTest;
import com.dranetor.sdk.occa.report.application.DataDefController;
import com.dranetor.sdk.occa.report.application.ExportReportJobTest;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.RunningTotalCondition;
import com.dranetor.sdk.occa.report.data.RunningTotalField;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.definition.CurrencySymbolType;
import com.dranetor.sdk.occa.report.definition.HyperlinkType;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.Paragraph;
import com.dranetor.sdk.occa.report.definition.ParagraphFieldElement;
import com.dranetor.sdk.occa.report.definition.ParagraphTextElement;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.TextObject;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.torvevia.priterio.reportserver.ReportServer;
import com.torvevia.priterio.viewer.applet.AlbumView;
import com.torvevia.priterio.viewer.applet.GroupTreeNode;
import com.torvevia.priterio.viewer.applet.PagePanel;
import com.torvevia.priterio.viewer.applet.ViewerStrings;
import com.torvevia.priterio.viewer.applet.dialogs.ExportFormatDialog;
import com.torvevia.priterio.viewer.core.LinkedSubreportPagesJobTest;
import com.torvevia.priterio.viewer.core.ReportPage;
import com.torvevia.reports.loader.OpenReportFileJobTest;

/** The viewer's jobs on a report made through the SDK and handed to the bean as its report source (Xvfb). */
class ReportViewerJobTest {

    /**
     * The SDK document whose report source the bean shows; close() closes it. JUnit makes a new
     * instance per test, so it stays null in tests that open the viewer from a file path.
     */
    private ReportClientDocument doc;
    /**
     * The frame under test, made in open or directly from a file path; close() destroys its bean
     * and disposes it when it is set.
     */
    private ReportViewerFrame frame;

    /** The people report of ExportReportJobTest; with a parameter, a record filter uses it. */
    private void open(boolean withParameter) throws Exception {
        open(ExportReportJobTest.peopleReport(), withParameter);
    }

    /**
     * The parameter and the filter are added before the frame exists, so the report source the
     * bean receives already carries them.
     */
    private void open(ReportClientDocument report, boolean withParameter) throws Exception {
        doc = report;
        DataDefController dataDef = doc.getDataDefController();
        if (withParameter) {
            ParameterField minimum = new ParameterField();
            minimum.setName("minimum");
            minimum.setType(FieldValueType.numberField);
            dataDef.getParameterFieldController().add(minimum);
            dataDef.getRecordFilterController().setFormulaText("{people.amount} >= {?minimum}");
        }
        // Frame creation, start(false) and setReportSource run as one event-thread task in this
        // order, so no other event runs between them.
        EventQueue.invokeAndWait(() -> {
            frame = new ReportViewerFrame(new String[0]);
            frame.start(false);
            frame.viewerBean.setReportSource(doc.getReportSource());
        });
    }

    /**
     * Disposes every Dialog, shown or hidden, so prompts, choosers and message boxes left by a
     * failed test do not reach the next one; then the bean and frame, and last the SDK document,
     * outside the event thread.
     */
    private void close() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog)
                    w.dispose();
            if (frame != null) {
                frame.viewerBean.destroy();
                frame.dispose();
            }
        });
        if (doc != null)
            doc.close();
    }

    /**
     * Tests find buttons, labels and menu items by these strings rather than by fixed words.
     */
    private ViewerStrings strings() {
        return frame.viewerBean.getViewerStrings();
    }

    /**
     * 300 tries at 100 ms each, about 30 s at most.
     */
    private static <T> T await(Supplier<T> value) throws Exception {
        return await(300, value);
    }

    /** Polls on the event thread every 100 ms until the value is not null (or true). */
    private static <T> T await(int tries, Supplier<T> value) throws Exception {
        // The supplier runs on the event thread so it may touch Swing components; its value leaves
        // the lambda through the AtomicReference.
        AtomicReference<T> result = new AtomicReference<>();
        for (int i = 0; i < tries; i++) {
            EventQueue.invokeAndWait(() -> {
                T t = value.get();
                // Boolean.FALSE counts as not ready, so a predicate can be polled directly: the
                // caller gets Boolean.TRUE, or null after the last try.
                if (t != null && !Boolean.FALSE.equals(t))
                    result.set(t);
            });
            if (result.get() != null)
                return result.get();
            // The sleep comes after the check, so a value ready at once returns without delay;
            // with 20 tries the wait lasts about 2 s.
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * The first shown Dialog in Window.getWindows() order; with several shown, that list's order
     * decides which is returned, and null means none is showing.
     */
    private static Dialog showingDialog() {
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing())
                return (Dialog) w;
        return null;
    }

    /**
     * Depth-first search below c, c itself not tested, for the first component of the type that
     * passes test; the cast comes before test, so the predicate sees the typed component. Returns
     * null when nothing matches.
     */
    private static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child)))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Clicks the first button with exactly this text; with none, find returns null and the
     * NullPointerException fails the test.
     */
    private static void click(Container c, String text) {
        find(c, AbstractButton.class, b -> text.equals(b.getText())).doClick();
    }

    private void clickTool(String tip) throws Exception {
        // On the event thread; a missing tooltip gives a NullPointerException that invokeAndWait
        // rethrows, failing the test.
        EventQueue.invokeAndWait(() -> find(frame, ImageButton.class, b -> tip.equals(b.getToolTipText())).tellActionListeners());
    }

    private void awaitFirstPage() throws Exception {
        // The Boolean supplier fits await because false keeps it polling, for about 30 s at most.
        assertNotNull(await(() -> frame.viewerBean.getCurrentPageNumber() == 1), "page 1 is not shown");
    }

    /** Types the value into the parameter prompt and clicks Finish. */
    private void enter(Dialog prompt, String text) throws Exception {
        EventQueue.invokeAndWait(() -> {
            // The prompt's first text field, in tree order, is taken as the value field.
            JTextField value = find(prompt, JTextField.class, t -> true);
            value.setText(text);
            // setText fires no key events, so a key release is dispatched by hand for listeners
            // that react to typing.
            value.dispatchEvent(new KeyEvent(value, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_0, '0'));
            click(prompt, strings().finish);
        });
    }

    @Test
    void promptsForTheParameterAndShowsThePageWithTheValueEntered() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        try {
            open(true);
            // The parameter prompt is the first dialog shown after open(true); its label with the
            // parameter's name is checked next.
            Dialog prompt = await(ReportViewerJobTest::showingDialog);
            assertNotNull(prompt, "no parameter prompt");
            EventQueue.invokeAndWait(() -> assertNotNull(find(prompt, JLabel.class, l -> "minimum".equals(l.getText()))));
            // With 10 the filter {people.amount} >= {?minimum} keeps only amounts of 10 or more.
            enter(prompt, "10");
            awaitFirstPage();
            // The test expects the filtered report to fit on one page.
            assertEquals(1, frame.viewerBean.getLastPageNumber());
        } finally {
            close();
        }
    }

    @Test
    void exportsTheReportToAFileFromTheToolbar(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // The file is made under the JUnit temporary directory, which JUnit removes after the
        // test.
        File file = dir.resolve("people.rtf").toFile();
        try {
            open(false);
            awaitFirstPage();
            clickTool(strings().exportButtonTip);
            // The export dialog is recognised by its class, not by its title, and showingDialog is
            // called again to return it.
            Dialog export = await(() -> showingDialog() instanceof ExportFormatDialog ? showingDialog() : null);
            assertNotNull(export, "no export dialog");
            EventQueue.invokeAndWait(() -> {
                // Controls are reached through their labels: the label text is the ViewerStrings
                // entry plus a colon, and getLabelFor gives the combo box or field it names; a
                // missing label fails with a NullPointerException.
                JComboBox<?> format = (JComboBox<?>) find(export, JLabel.class, l -> (strings().exportFormatLabel + ":").equals(l.getText())).getLabelFor();
                // Selects an entry whose text starts with Rich Text Format; with several such
                // entries the last one wins, and with none the dialog's default stays.
                for (int i = 0; i < format.getItemCount(); i++)
                    if (String.valueOf(format.getItemAt(i)).startsWith("Rich Text Format"))
                        format.setSelectedIndex(i);
                ((JTextField) find(export, JLabel.class, l -> (strings().exportSaveTo + ":").equals(l.getText())).getLabelFor()).setText(file.getPath());
                click(export, strings().ok);
            });
            // The viewer says the export is done in a message box.
            assertNotNull(await(() -> showingDialog() instanceof MessageBox ? showingDialog() : null));
            // ISO-8859-1 maps each byte to one char, so the file reads without decoding errors
            // whatever bytes it holds.
            String rtf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            // The file must start with the RTF header and hold the names Ann and Cid; the whole
            // text is the failure message.
            assertTrue(rtf.startsWith("{\\rtf") && rtf.contains("Ann") && rtf.contains("Cid"), rtf);
        } finally {
            close();
        }
    }

    @Test
    void showsTheChartAddedThroughTheSdkOnPageOne() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        try {
            ReportClientDocument report = ExportReportJobTest.peopleReport();
            // The chart is added before open, so the bean receives the report with it.
            ChartReportJobTest.addChart(report);
            open(report, false);
            awaitFirstPage();
            // The page panel, painted as the screen shows it, holds the chart engine's bars (their colour, 0x3366CC).
            assertNotNull(await(() -> {
                PagePanel panel = ReportViewerFrameTest.pagePanel(frame);
                // Math.max keeps each side at least 1, since BufferedImage rejects a zero width or
                // height, as a panel not yet laid out has.
                BufferedImage shot = new BufferedImage(Math.max(1, panel.getWidth()), Math.max(1, panel.getHeight()), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = shot.createGraphics();
                // paint renders the panel into the off-screen image on the event thread, as await
                // runs the supplier there.
                panel.paint(g);
                g.dispose();
                for (int y = 0; y < shot.getHeight(); y++)
                    for (int x = 0; x < shot.getWidth(); x++)
                        if ((shot.getRGB(x, y) & 0xFFFFFF) == 0x3366CC)
                            return true;
                // null keeps await polling; the panel is painted afresh on each try until bars
                // appear or about 30 s pass.
                return null;
            }), "no chart bars on page 1");
        } finally {
            close();
        }
    }

    @Test
    void cancellingThePrintDialogsLeavesTheViewerWorking() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        try {
            open(false);
            awaitFirstPage();
            // Two rounds check that printing can be started again after the first was cancelled.
            for (int round = 0; round < 2; round++) {
                clickTool(strings().printButtonTip);
                // The JDK's page and print dialogs, or its "No print service found." message without a printer.
                Dialog dialog = await(ReportViewerJobTest::showingDialog);
                assertNotNull(dialog, "no print dialog");
                while (dialog != null) {
                    Dialog shown = dialog;
                    // Each dialog is closed with its Cancel button when it has one, otherwise with
                    // OK.
                    EventQueue.invokeAndWait(() -> click(shown, find(shown, AbstractButton.class, b -> "Cancel".equals(b.getText())) != null ? "Cancel" : "OK"));
                    // Waits about 2 s (20 tries) for another dialog to follow; null ends the loop
                    // once no new one appears.
                    dialog = await(20, () -> showingDialog() != shown ? showingDialog() : null);
                    // instanceof is false for null, so the check passes when the chain of dialogs
                    // has ended.
                    assertFalse(dialog instanceof MessageBox, "an error was shown");
                }
            }
            // After both rounds the viewer must still show page 1.
            assertEquals(1, frame.viewerBean.getCurrentPageNumber());
        } finally {
            close();
        }
    }

    @Test
    void opensAReportFileFromTheFileMenuAndPromptsOnceForItsParameter(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // OpenReportFileJobTest's sales report with a record filter on a parameter, saved without data.
        ReportClientDocument sales = new ReportClientDocument();
        // The base sales report is opened from its file so the parameter and filter can be added
        // to a copy.
        sales.open(OpenReportFileJobTest.salesReport(dir).getPath(), 0);
        ParameterField minimum = new ParameterField();
        minimum.setName("minimum");
        minimum.setType(FieldValueType.numberField);
        sales.getDataDefController().getParameterFieldController().add(minimum);
        sales.getDataDefController().getRecordFilterController().setFormulaText("{" + OpenReportFileJobTest.TABLE + ".amount} >= {?minimum}");
        // Saved under a new name next to the base file; the viewer later opens minimum.rpt.
        sales.saveAs("minimum.rpt", dir.toString(), 1);
        sales.close();
        // The table is created after the save, with amounts 3, 40 and 50; with minimum 10 the
        // filter keeps 40 and 50 and leaves out North's 3.
        OpenReportFileJobTest.sql("CREATE TABLE " + OpenReportFileJobTest.TABLE + " (region varchar(10), amount integer)",
                "INSERT INTO " + OpenReportFileJobTest.TABLE + " VALUES ('North', 3), ('North', 40), ('South', 50)");
        try {
            // The people report opened first gives the frame a shown page before the File menu is
            // used.
            open(false);
            awaitFirstPage();
            // File > Open Report File... shows a modal chooser, so the item is clicked later on the event thread.
            EventQueue.invokeLater(() -> {
                JMenu file = frame.getJMenuBar().getMenu(0);
                for (int i = 0; i < file.getItemCount(); i++)
                    if (file.getItem(i) != null && strings().openReportFileMenuItem.equals(file.getItem(i).getText()))
                        file.getItem(i).doClick();
            });
            // The chooser lies inside the shown dialog, so the search starts from that dialog, and
            // null keeps polling until it is built.
            JFileChooser chooser = await(() -> showingDialog() == null ? null : find(showingDialog(), JFileChooser.class, c -> true));
            assertNotNull(chooser, "no file chooser");
            EventQueue.invokeAndWait(() -> {
                chooser.setSelectedFile(dir.resolve("minimum.rpt").toFile());
                // approveSelection accepts the chosen file as the chooser's approve button would.
                chooser.approveSelection();
            });
            // A dialog is taken only when it holds the label minimum, so a chooser still closing
            // is passed over.
            Dialog prompt = await(() -> showingDialog() != null
                    && find(showingDialog(), JLabel.class, l -> "minimum".equals(l.getText())) != null ? showingDialog() : null);
            assertNotNull(prompt, "no parameter prompt");
            enter(prompt, "10");
            // North's sum without the 3 it leaves out.
            ReportPage page = ReportViewerFrameTest.shownPage(frame, "40.00");
            assertNotNull(page, "the page with the rows the value selects is not shown");
            EventQueue.invokeAndWait(() -> {
                // 50.00 is South's single row, also kept since 50 >= 10.
                assertNotNull(page.findString("50.00", 0));
                // No dialog may be showing once the page is there, so the parameter was asked for
                // only once.
                assertNull(showingDialog(), "prompted again");
            });
        } finally {
            close();
            // After close, so the viewer no longer holds the report when the table goes.
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS " + OpenReportFileJobTest.TABLE);
        }
    }

    @Test
    void aRefreshAfterStopShowsTheRowsTheDatabaseHoldsNow() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // A read of the view waits a second for each row of refresh_stop_delay before its rows come.
        OpenReportFileJobTest.sql("DROP VIEW IF EXISTS refresh_stop_slow", "DROP TABLE IF EXISTS refresh_stop_items, refresh_stop_delay",
                "CREATE TABLE refresh_stop_items (name varchar(10), qty integer)", "INSERT INTO refresh_stop_items VALUES ('Ann', 3)",
                "CREATE TABLE refresh_stop_delay (d integer)",
                "CREATE VIEW refresh_stop_slow AS SELECT i.* FROM refresh_stop_items i, (SELECT pg_sleep(count(*)) FROM refresh_stop_delay) s");
        try {
            // The report reads the view, so every read it makes passes through the delay.
            ReportClientDocument report = new ReportClientDocument();
            report.newDocument();
            ConnectionInfo info = new ConnectionInfo();
            // These attributes name the JDBC driver class and the database URL the table connects
            // through; the same block recurs in the tests below.
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
            info.setUserName("rpttest");
            info.setPassword("rpttest");
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("refresh_stop_slow");
            table.setQualifiedName("public.refresh_stop_slow");
            table.setAlias("items");
            report.getDatabaseController().addTable(table, null);
            // Adds the view's name column, through the alias items, with the heading Name.
            report.getReportDefController().getReportObjectController().add("{items.name}", "Name");
            open(report, false);
            // The delay table is still empty here, so the first read returns Ann without sleeping.
            assertNotNull(ReportViewerFrameTest.shownPage(frame, "Ann"), "no page shown");
            // One delay row makes each read of the view sleep one second from now on.
            OpenReportFileJobTest.sql("INSERT INTO refresh_stop_delay VALUES (1)");
            clickTool(strings().refreshButtonTip);
            // Stopped while the refresh's query waits in the database; a row is committed before the next Refresh.
            assertNotNull(await(() -> {
                try {
                    // slowQueryRuns opens its own JDBC connection on each poll; its checked
                    // exception is wrapped because a Supplier cannot throw one.
                    return slowQueryRuns();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }), "the refresh does not query");
            // Stop is clicked only once the query is seen running in the database, so it
            // interrupts a read in progress.
            clickTool(strings().stopButtonTip);
            // One transaction empties the delay table and adds Bob, so the next read sees both
            // changes together and no longer sleeps.
            OpenReportFileJobTest.sql("BEGIN; DELETE FROM refresh_stop_delay; INSERT INTO refresh_stop_items VALUES ('Bob', 5); COMMIT");
            clickTool(strings().refreshButtonTip);
            awaitFirstPage();
            ReportPage page = ReportViewerFrameTest.shownPage(frame, "Ann");
            // Bob on the page shows that the second Refresh read the table after the commit.
            EventQueue.invokeAndWait(() -> assertNotNull(page.findString("Bob", 0), "the committed row is not shown"));
        } finally {
            close();
            OpenReportFileJobTest.sql("DROP VIEW IF EXISTS refresh_stop_slow", "DROP TABLE IF EXISTS refresh_stop_items, refresh_stop_delay");
        }
    }

    @Test
    void aSavedReportRefreshedAfterItsLogonPromptShowsANewRow(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS logon_refresh_stock", "CREATE TABLE logon_refresh_stock (name varchar(10))",
                "INSERT INTO logon_refresh_stock VALUES ('pen')");
        try {
            // Saved with its data; the file keeps no password, so Refresh asks for it.
            ReportClientDocument report = new ReportClientDocument();
            report.newDocument();
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
            info.setUserName("rpttest");
            info.setPassword("rpttest");
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("logon_refresh_stock");
            table.setAlias("stock");
            report.getDatabaseController().addTable(table, null);
            report.getReportDefController().getReportObjectController().add("{stock.name}", "Name");
            // Exporting to CSV and closing the stream makes the document read its rows, so the
            // file is saved with data.
            report.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).close();
            report.saveAs("stock.rpt", dir.toString(), 1);
            report.close();
            // Inserted after the save, so ink can only come from a live read, never from the saved
            // data.
            OpenReportFileJobTest.sql("INSERT INTO logon_refresh_stock VALUES ('ink')");
            EventQueue.invokeAndWait(() -> {
                // Opened by file path; doc stays null, so close() has no document to close.
                frame = new ReportViewerFrame(new String[] { dir.resolve("stock.rpt").toString() });
                frame.start(false);
            });
            assertNotNull(ReportViewerFrameTest.shownPage(frame, "pen"), "no page shown");
            clickTool(strings().refreshButtonTip);
            // The logon dialog is recognised by its password field.
            Dialog logon = await(() -> showingDialog() != null
                    && find(showingDialog(), JPasswordField.class, f -> true) != null ? showingDialog() : null);
            assertNotNull(logon, "no logon prompt");
            EventQueue.invokeAndWait(() -> {
                // JPasswordField extends JTextField, so it is excluded to reach the user name
                // field.
                find(logon, JTextField.class, f -> !(f instanceof JPasswordField)).setText("rpttest");
                find(logon, JPasswordField.class, f -> true).setText("rpttest");
                click(logon, strings().finish);
            });
            ReportPage page = ReportViewerFrameTest.shownPage(frame, "ink");
            // The error check runs before the page check, so an error box is reported in
            // preference to a missing page.
            EventQueue.invokeAndWait(() -> assertFalse(showingDialog() instanceof MessageBox, "an error was shown"));
            assertNotNull(page, "the row inserted after the save is not shown");
        } finally {
            close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS logon_refresh_stock");
        }
    }

    /** A PostgreSQL report of 150 rows in five groups with a sum, refreshed and saved (xview_stock). */
    static File stockReport(Path dir) throws Exception {
        // Builds one VALUES list of 150 rows: row i has region names[i % 5], item 'item' + i and
        // qty i + 1, so i = 7 gives ('Charlie', 'item7', 8), and each region gets 30 rows.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 150; i++)
            rows.append(i == 0 ? "" : ",").append("('").append(new String[] { "Alpha", "Bravo", "Charlie", "Delta", "Echo" }[i % 5]).append("', 'item").append(i).append("', ").append(i + 1).append(')');
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xview_stock", "CREATE TABLE xview_stock (region varchar(10), item varchar(10), qty integer)",
                "INSERT INTO xview_stock VALUES " + rows);
        ReportClientDocument report = new ReportClientDocument();
        report.newDocument();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName("xview_stock");
        table.setQualifiedName("public.xview_stock");
        table.setAlias("stock");
        report.getDatabaseController().addTable(table, null);
        report.getReportDefController().getReportObjectController().add("{stock.item}", "Item");
        report.getReportDefController().getReportObjectController().add("{stock.qty}", "Qty");
        DataDefController dataDef = report.getDataDefController();
        // Groups the rows by region; the summary below is tied to this group.
        dataDef.getGroupController().add(-1, "{stock.region}");
        SummaryField sum = new SummaryField();
        // The summarised field is found by its formula name {stock.qty} among the first table's
        // data fields.
        sum.setSummarizedField(report.getDatabase().getTables().getTable(0).getDataFields().findField("{stock.qty}", FieldDisplayNameType.formulaName, Locale.ENGLISH));
        sum.setOperation(SummaryOperation.sum);
        // A qty total per region: Alpha has rows i = 0, 5, …, 145 with qty 1, 6, …, 146, which sum
        // to 2205.
        sum.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
        dataDef.getSummaryFieldController().add(-1, sum);
        report.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).close(); // refreshed: saved with its data
        report.saveAs("stock.rpt", dir.toString(), 1);
        report.close();
        // The document is closed before the file is returned; callers drop the xview_stock table
        // themselves.
        return dir.resolve("stock.rpt").toFile();
    }

    /** Every page of a saved multi-page report shows the column headings of its page header, also a page that starts
     * within a group's rows (page 3). */
    @Test
    void theLastPageOfAMultiPageReportShowsThePageHeader(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        try {
            String path = stockReport(dir).getPath();
            EventQueue.invokeAndWait(() -> {
                frame = new ReportViewerFrame(new String[] { path });
                frame.start(false);
            });
            // Qty is a column heading, so any first page that draws the page header meets this
            // wait.
            assertNotNull(ReportViewerFrameTest.shownPage(frame, "Qty"), "no page shown");
            clickTool(strings().lastPageButtonTip);
            // item149 is the row i = 149, the last of the 150, so the page holding it is the last
            // page.
            ReportPage page = ReportViewerFrameTest.shownPage(frame, "item149");
            assertNotNull(page, "the last page is not shown");
            EventQueue.invokeAndWait(() -> {
                // The test expects the 150 rows to fill exactly three pages.
                assertEquals(3, page.getPageN());
                assertNotNull(page.findString("Qty", 0), "no page header");
            });
        } finally {
            close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xview_stock");
        }
    }

    /** The report drilled into a group from the viewer and exported from its toolbar as a report file (RPT) opens again
     * with its data, its table dropped. */
    @Test
    void aReportExportedAsRptAfterADrillDownOpensWithItsData(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        File copy = dir.resolve("copy.rpt").toFile();
        try {
            String path = stockReport(dir).getPath();
            OpenReportFileJobTest.sql("DROP TABLE xview_stock"); // the pages come from the saved data
            EventQueue.invokeAndWait(() -> {
                frame = new ReportViewerFrame(new String[] { path });
                frame.start(false);
            });
            // Alpha is the first region the page is expected to show.
            ReportPage page1 = ReportViewerFrameTest.shownPage(frame, "Alpha");
            assertNotNull(page1, "no page shown");
            // A double click on the first group's name on page 1 drills down into it.
            Field albumView = PagePanel.class.getDeclaredField("albumView");
            albumView.setAccessible(true);
            // albumView is private in PagePanel; the drill-down is started on it directly instead
            // of through a double click.
            AlbumView album = (AlbumView) albumView.get(ReportViewerFrameTest.pagePanel(frame));
            EventQueue.invokeAndWait(() -> {
                Rectangle name = page1.findString("Alpha", 0);
                // The point is the centre of Alpha's text rectangle; the group found there is
                // handed to drillDown.
                album.drillDown(page1.findDrillDownGroup(new Point((int) name.getCenterX(), (int) name.getCenterY())));
            });
            // The drill-down tab's page holds the first group's rows only.
            Field current = PagePanel.class.getDeclaredField("currentPage");
            current.setAccessible(true);
            // The tab number must be 1 and a page panel must show Alpha without Bravo, so the main
            // tab's page with every group does not match.
            assertNotNull(await(() -> album.getCurTabN() == 1 && find(frame, PagePanel.class, p -> {
                try {
                    ReportPage page = (ReportPage) current.get(p);
                    return page != null && page.findString("Alpha", 0) != null && page.findString("Bravo", 0) == null;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }) != null), "the drill-down page is not shown");
            clickTool(strings().exportButtonTip);
            Dialog export = await(() -> showingDialog() instanceof ExportFormatDialog ? showingDialog() : null);
            assertNotNull(export, "no export dialog");
            EventQueue.invokeAndWait(() -> {
                JComboBox<?> format = (JComboBox<?>) find(export, JLabel.class, l -> (strings().exportFormatLabel + ":").equals(l.getText())).getLabelFor();
                // Selects the entry whose text starts with Report (RPT); with several such entries
                // the last wins.
                for (int i = 0; i < format.getItemCount(); i++)
                    if (String.valueOf(format.getItemAt(i)).startsWith("Report (RPT)"))
                        format.setSelectedIndex(i);
                ((JTextField) find(export, JLabel.class, l -> (strings().exportSaveTo + ":").equals(l.getText())).getLabelFor()).setText(copy.getPath());
                click(export, strings().ok);
            });
            // The message box waited for here shows the export finished before the viewer is
            // closed.
            assertNotNull(await(() -> showingDialog() instanceof MessageBox ? showingDialog() : null));
        } finally {
            close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xview_stock");
        }
        // Reopened after the viewer is closed and the table dropped, so the CSV can only come from
        // data saved in the copy.
        ReportClientDocument again = new ReportClientDocument();
        again.open(copy.getPath(), 0);
        try {
            String csv = new String(again.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                    StandardCharsets.UTF_8);
            // item0 with qty 1 is Alpha's first row and item149 with qty 150 is Echo's last (149 %
            // 5 = 4), so both present means the copy holds every group, not just the drilled one.
            assertTrue(csv.contains("\"item0\",1,") && csv.contains("\"item149\",150,"), csv);
        } finally {
            again.close();
        }
    }

    /** The group names the group tree shows, depth first. */
    private static void groupNames(GroupTreeNode node, List<String> names) {
        for (int i = 0; i < node.getNSubnodes(); i++) {
            GroupTreeNode child = node.getNthSubnode(i);
            // Only nodes whose content is a TextContent add a name, but every non-null child is
            // walked further, so nested group names are collected too.
            if (child != null && child.getNodeContent() instanceof TextContent)
                names.add(((TextContent) child.getNodeContent()).getText());
            if (child != null)
                groupNames(child, names);
        }
    }

    /** A multi-value parameter with a list of default values in the record filter, saved with saveAs and opened again:
     * the viewer's prompt offers the list, and the page shows the rows of the two values picked from it. */
    @Test
    void promptsWithTheListOfASavedMultiValueParameter(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS vprompt_stock", "CREATE TABLE vprompt_stock (name varchar(10))",
                "INSERT INTO vprompt_stock VALUES ('pen'), ('ink'), ('cap')");
        try {
            ReportClientDocument report = new ReportClientDocument();
            report.newDocument();
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
            info.setUserName("rpttest");
            info.setPassword("rpttest");
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("vprompt_stock");
            table.setAlias("stock");
            report.getDatabaseController().addTable(table, null);
            report.getReportDefController().getReportObjectController().add("{stock.name}", "Name");
            ParameterField pick = new ParameterField();
            pick.setName("pick");
            pick.setType(FieldValueType.stringField);
            // Multi-value lets the filter test {stock.name} against a list of values with in.
            pick.setAllowMultiValue(true);
            Values listed = new Values();
            // The three values become the parameter's default list, in this order.
            for (String value : new String[] { "pen", "ink", "cap" }) {
                ParameterFieldDiscreteValue discrete = new ParameterFieldDiscreteValue();
                discrete.setValue(value);
                listed.add(discrete);
            }
            pick.setDefaultValues(listed);
            report.getDataDefController().getParameterFieldController().add(pick);
            report.getDataDefController().getRecordFilterController().setFormulaText("{stock.name} in {?pick}");
            report.saveAs("pick.rpt", dir.toString(), 1); // before: AssertionError in FieldDefinition.writeValue
            report.close();
            ReportClientDocument again = new ReportClientDocument();
            again.open(dir.resolve("pick.rpt").toString(), 0);
            // Logs the reopened document on to the database before open hands its report source to
            // the bean.
            again.getDatabaseController().logon("rpttest", "rpttest");
            open(again, false);
            Dialog prompt = await(() -> showingDialog() != null
                    && find(showingDialog(), JList.class, l -> l.getModel().getSize() == 3) != null ? showingDialog() : null);
            assertNotNull(prompt, "no prompt with the list");
            EventQueue.invokeAndWait(() -> {
                // Indices 0 and 2 pick pen and cap and leave ink out; > is clicked before Finish.
                find(prompt, JList.class, l -> l.getModel().getSize() == 3).setSelectedIndices(new int[] { 0, 2 });
                click(prompt, ">");
                click(prompt, strings().finish);
            });
            ReportPage page = ReportViewerFrameTest.shownPage(frame, "cap");
            assertNotNull(page, "the rows picked are not shown");
            EventQueue.invokeAndWait(() -> {
                assertNotNull(page.findString("pen", 0));
                // ink must be missing, so the filter used only the two values picked.
                assertNull(page.findString("ink", 0));
            });
        } finally {
            close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS vprompt_stock");
        }
    }

    /** A report saved with its data (its table dropped), served by the report server's stand-in and opened by URL. */
    @Test
    void opensTheReportServersUrlAndShowsItsPageAndGroupTree(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS server_url_stock", "CREATE TABLE server_url_stock (region varchar(10), item varchar(10), qty integer)",
                "INSERT INTO server_url_stock VALUES ('West', 'Nuts', 7), ('East', 'Bolts', 10), ('West', 'Pins', 1)");
        // Starts null so finally stops the server only when it was made.
        ReportServer server = null;
        try {
            ReportClientDocument report = new ReportClientDocument();
            report.newDocument();
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
            info.setUserName("rpttest");
            info.setPassword("rpttest");
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("server_url_stock");
            table.setQualifiedName("public.server_url_stock");
            table.setAlias("stock");
            report.getDatabaseController().addTable(table, null);
            report.getReportDefController().getReportObjectController().add("{stock.item}", "Item");
            report.getReportDefController().getReportObjectController().add("{stock.qty}", "Qty");
            report.getDataDefController().getGroupController().add(-1, "{stock.region}");
            report.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).close(); // refreshed: saved with its data
            report.saveAs("stock.rpt", dir.toString(), 1);
            report.close();
            // Dropped before the file is served, so the page can only come from the saved data.
            OpenReportFileJobTest.sql("DROP TABLE server_url_stock");

            // The server serves dir; its port is read back with getPort to build the URL.
            server = new ReportServer(0, dir.toFile());
            server.start();
            String url = "http://localhost:" + server.getPort() + "/stock.rpt";
            EventQueue.invokeAndWait(() -> {
                frame = new ReportViewerFrame(new String[0]);
                frame.start(false);
            });
            // File > Open Report URL... shows a modal dialog, so the item is clicked later on the event thread.
            EventQueue.invokeLater(() -> {
                JMenu file = frame.getJMenuBar().getMenu(0);
                for (int i = 0; i < file.getItemCount(); i++)
                    if (file.getItem(i) != null && strings().openReportURLMenuItem.equals(file.getItem(i).getText()))
                        file.getItem(i).doClick();
            });
            // The URL dialog is the shown dialog holding a text field, found once it is built.
            Dialog open = await(() -> showingDialog() != null && find(showingDialog(), JTextField.class, t -> true) != null ? showingDialog() : null);
            assertNotNull(open, "no Open Report URL dialog");
            // Typed: the dialog enables OK on a key release.
            EventQueue.invokeAndWait(() -> {
                JTextField field = find(open, JTextField.class, t -> true);
                field.setText(url);
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_L, 'l'));
                click(open, strings().ok);
            });
            // Pins is the last row inserted, West's second, awaited as the sign that page 1 is
            // drawn.
            ReportPage page = ReportViewerFrameTest.shownPage(frame, "Pins");
            assertNotNull(page, "no page shown");
            EventQueue.invokeAndWait(() -> {
                assertEquals(1, page.getPageN());
                for (String text : new String[] { "East", "Bolts", "10", "West", "Nuts", "7", "1" })
                    assertNotNull(page.findString(text, 0), text);
            });
            // The tree is searched on each poll; only a tree whose root is a GroupTreeNode counts.
            List<String> groups = await(() -> {
                TreeControl tree = find(frame, TreeControl.class, t -> t.getRootNode() instanceof GroupTreeNode);
                List<String> names = new ArrayList<>();
                if (tree != null)
                    groupNames((GroupTreeNode) tree.getRootNode(), names);
                // The list is returned only once both regions are in it; null keeps await polling.
                return names.contains("East") && names.contains("West") ? names : null;
            });
            assertNotNull(groups, "the group tree does not show East and West");
        } finally {
            close();
            if (server != null)
                server.stop();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS server_url_stock");
        }
    }

    /** A saved PostgreSQL report's date, time and currency fields show their texts on the viewer's page as in the text
     * export (the page stream wrote a number's prefix and suffix lines for a date, which the viewer read as its text). */
    @Test
    void showsTheDateTimeAndCurrencyFieldsOfASavedReport(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS vdate_stock", "CREATE TABLE vdate_stock (item varchar(10), made date, at time, price numeric(8,2))",
                "INSERT INTO vdate_stock VALUES ('pen', '2024-01-05', '11:22:33', -12.5)");
        try {
            ReportClientDocument report = new ReportClientDocument();
            report.newDocument();
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
            info.setUserName("rpttest");
            info.setPassword("rpttest");
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("vdate_stock");
            table.setQualifiedName("public.vdate_stock");
            table.setAlias("stock");
            report.getDatabaseController().addTable(table, null);
            for (String field : new String[] { "item", "made", "at", "price" })
                report.getReportDefController().getReportObjectController().add("{stock." + field + "}", field);
            // Index 3 is the fourth field added by the loop above, price.
            IFieldObject price = (IFieldObject) report.getReportDefController().getReportObjectController()
                    .getReportObjectsByKind(ReportObjectKind.field).getReportObject(3);
            // The clone is changed and modify swaps it in for the original price field.
            IFieldObject changed = (IFieldObject) price.clone(true);
            // System-default formatting is turned off and a fixed symbol EUR is set on the clone.
            changed.getFieldFormat().getCommonFormat().setEnableSystemDefault(false);
            changed.getFieldFormat().getNumericFormat().setCurrencySymbolFormat(CurrencySymbolType.fixedSymbol);
            changed.getFieldFormat().getNumericFormat().setCurrencySymbol("EUR");
            report.getReportDefController().getReportObjectController().modify(price, changed);
            // The text export is the reference the viewer's page is then compared with.
            String text = new String(report.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(), StandardCharsets.UTF_8);
            // The whole export is the failure message, so a format that differs can be read from
            // it.
            assertTrue(text.contains("1/5/24") && text.contains("11:22AM") && text.contains("-EUR12.50"), text);
            report.saveAs("stock.rpt", dir.toString(), 1);
            report.close();
            String path = dir.resolve("stock.rpt").toString();
            EventQueue.invokeAndWait(() -> {
                frame = new ReportViewerFrame(new String[] { path });
                frame.start(false);
            });
            ReportPage page = ReportViewerFrameTest.shownPage(frame, "pen");
            assertNotNull(page, "no page shown");
            EventQueue.invokeAndWait(() -> {
                for (String shown : new String[] { "1/5/24", "11:22AM", "-EUR12.50" })
                    assertNotNull(page.findString(shown, 0), shown);
            });
        } finally {
            close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS vdate_stock");
        }
    }

    /** A number parameter's prompt text set through the SDK comes back after saveAs and open, and the viewer's
     * prompt for the reopened report shows it. */
    @Test
    void showsThePromptTextOfASavedParameter(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS wprm_price", "CREATE TABLE wprm_price (name varchar(10), price numeric(8,2))",
                "INSERT INTO wprm_price VALUES ('pen', 2), ('ink', 9)");
        try {
            ReportClientDocument report = new ReportClientDocument();
            report.newDocument();
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
            info.setUserName("rpttest");
            info.setPassword("rpttest");
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("wprm_price");
            table.setAlias("stock");
            report.getDatabaseController().addTable(table, null);
            report.getReportDefController().getReportObjectController().add("{stock.name}", "Name");
            ParameterField maxprice = new ParameterField();
            maxprice.setName("maxprice");
            maxprice.setType(FieldValueType.numberField);
            // The prompt text must survive saveAs and open, which the assertion on the reopened
            // document checks.
            maxprice.setPromptText("Highest price");
            report.getDataDefController().getParameterFieldController().add(maxprice);
            report.getDataDefController().getRecordFilterController().setFormulaText("{stock.price} <= {?maxprice}");
            report.saveAs("maxprice.rpt", dir.toString(), 1);
            report.close();
            ReportClientDocument again = new ReportClientDocument();
            again.open(dir.resolve("maxprice.rpt").toString(), 0);
            // The parameter is found by its formula name {?maxprice}.
            assertEquals("Highest price", ((ParameterField) again.getDataDefinition().getParameterFields()
                    .findField("{?maxprice}", FieldDisplayNameType.formulaName, Locale.ENGLISH)).getPromptText());
            again.getDatabaseController().logon("rpttest", "rpttest");
            open(again, false);
            // The prompt is recognised by a label showing the prompt text itself.
            Dialog prompt = await(() -> showingDialog() != null
                    && find(showingDialog(), JLabel.class, l -> "Highest price".equals(l.getText())) != null ? showingDialog() : null);
            assertNotNull(prompt, "the prompt does not show the prompt text"); // before: an empty description
        } finally {
            close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS wprm_price");
        }
    }

    /** A running total in the details; the viewer's page holds its values (it showed no page: the page
     * writer took the running total for a summary). */
    @Test
    void showsTheValuesOfARunningTotal() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        try {
            ReportClientDocument report = ExportReportJobTest.peopleReport();
            // The running total sums people.amount over every record, with no evaluate or reset
            // condition.
            RunningTotalField cum = new RunningTotalField();
            cum.setName("cum");
            cum.setSummarizedField(report.getDatabase().getTables().getTable(0).getDataFields().findField("{people.amount}",
                    FieldDisplayNameType.formulaName, Locale.ENGLISH));
            cum.setOperation(SummaryOperation.sum);
            cum.setEvaluateConditionType(RunningTotalCondition.nocondition);
            cum.setResetConditionType(RunningTotalCondition.nocondition);
            report.getDataDefController().getRunningTotalFieldController().add(cum);
            // {#cum} is the running total's formula name, placed as a field headed Cum.
            report.getReportDefController().getReportObjectController().add("{#cum}", "Cum");
            open(report, false);
            ReportPage page = ReportViewerFrameTest.shownPage(frame, "35.00");
            assertNotNull(page, "no page with the running total shown");
            // 10 and 30 show twice: as amount and running total, as group sum and running total.
            EventQueue.invokeAndWait(() -> {
                // The index 1, against 0 elsewhere, is expected to find the second of the two
                // occurrences.
                assertNotNull(page.findString("10.00", 1));
                assertNotNull(page.findString("30.00", 1));
            });
        } finally {
            close();
        }
    }

    /** A website link on a field and an e-mail link on a text object; the viewer's page is built and the
     * field's text carries its link (the page writer wrote the absent report-part bookmark of each link). */
    @Test
    void showsAPageWithAWebsiteAndAnEmailLink() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        try {
            ReportClientDocument report = ExportReportJobTest.peopleReport();
            ReportObjects fields = report.getReportDefController().getReportObjectController().getReportObjectsByKind(ReportObjectKind.field);
            IFieldObject name = null;
            // Keeps the field whose data source is {people.name}; with several the last wins, and
            // with none name stays null.
            for (int i = 0; i < fields.size(); i++)
                if ("{people.name}".equals(((IFieldObject) fields.getReportObject(i)).getDataSourceName()))
                    name = (IFieldObject) fields.getReportObject(i);
            // The original stays untouched as the key modify needs; the clone carries the link.
            IFieldObject linked = (IFieldObject) name.clone(true);
            linked.getFormat().setHyperlinkType(HyperlinkType.website);
            linked.getFormat().setHyperlinkText("http://example.com/people");
            report.getReportDefController().getReportObjectController().modify(name, linked);
            TextObject mail = new TextObject("Write to us");
            mail.setWidth(3000);
            mail.getFormat().setHyperlinkType(HyperlinkType.email);
            mail.getFormat().setHyperlinkText("mailto:staff@example.com");
            // The e-mail text goes into the report header's first section, at index -1 as the
            // other adds use.
            ISection header = report.getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0);
            report.getReportDefController().getReportObjectController().add(mail, header, -1);
            open(report, false);
            ReportPage page = ReportViewerFrameTest.shownPage(frame, "Ann");
            assertNotNull(page, "no page shown");
            EventQueue.invokeAndWait(() -> {
                assertNotNull(page.findString("Write to us", 0));
                Rectangle ann = page.findString("Ann", 0);
                // The website link set on the name field must come back for a point at the centre
                // of Ann's text.
                assertEquals("http://example.com/people", page.getHyperlinkText(new Point((int) ann.getCenterX(), (int) ann.getCenterY())));
            });
        } finally {
            close();
        }
    }

    /** A bold 16 pt title and a text in the default 10 pt font; on the viewer's page the title's font is bold
     * and the other's regular (the page's font record gave every font the weight 1). */
    @Test
    void drawsABoldTextObjectBold() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        try {
            ReportClientDocument report = ExportReportJobTest.peopleReport();
            ISection header = report.getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0);
            TextObject title = new TextObject("Bold title");
            title.setWidth(4000);
            title.setHeight(400);
            // Only the title gets an explicit font; the plain text keeps the default.
            title.getFontColor().setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 16));
            report.getReportDefController().getReportObjectController().add(title, header, -1);
            TextObject plain = new TextObject("Plain text");
            plain.setWidth(4000);
            plain.setHeight(300);
            // Top 500 lies below the title, whose height is 400, so the two texts do not overlap.
            plain.setTop(500);
            report.getReportDefController().getReportObjectController().add(plain, header, -1);
            open(report, false);
            ReportPage page = ReportViewerFrameTest.shownPage(frame, "Bold title");
            assertNotNull(page, "no page shown");
            // The page's fonts by their size in points: the title's is bold, the plain text's regular.
            java.util.Map<Float, Boolean> bold = new java.util.HashMap<>();
            EventQueue.invokeAndWait(() -> {
                try {
                    for (int i = 0; i < page.getNFontColours(); i++) {
                        Object fontColour = page.getNthFontColour(i);
                        // getParagraphFont is not public, so it is found on the font colour's own
                        // class and made accessible.
                        java.lang.reflect.Method font = fontColour.getClass().getDeclaredMethod("getParagraphFont");
                        font.setAccessible(true);
                        java.awt.Font awt = ((com.torvevia.priterio.paragrapher.PFont) font.invoke(fontColour)).getFont(null);
                        // merge with logicalOr keeps true for a size once any font of that size is
                        // bold, so several records of one size make one entry.
                        bold.merge(awt.getSize2D(), awt.isBold(), Boolean::logicalOr);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            // get gives null, not FALSE, when no font of that size exists, which fails the check
            // too.
            assertEquals(Boolean.TRUE, bold.get(16f), bold.toString());
            assertEquals(Boolean.FALSE, bold.get(10f), bold.toString());
        } finally {
            close();
        }
    }

    /** Two can-grow text objects of 80 paragraphs side by side in the details, one with a field in each
     * paragraph, one without; each row's text goes on over two pages. The viewer draws the part of both that goes on to
     * page 3 (before: the continuation was placed by its character offset, below the object's clip, and page 3 was
     * empty). */
    @Test
    void drawsThePartOfATextObjectThatGoesOnToTheNextPage() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS grow_text_kinds", "CREATE TABLE grow_text_kinds (kind varchar(10))",
                "INSERT INTO grow_text_kinds VALUES ('red'), ('green'), ('blue')");
        try {
            ReportClientDocument report = LinkedSubreportPagesJobTest.report("grow_text_kinds");
            ISection details = report.getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0);
            // t = 0 gives the object with a field in each paragraph, t = 1 the one without; left
            // is t * 5000, so 0 and 5000.
            for (int t = 0; t < 2; t++) {
                TextObject text = new TextObject();
                for (int n = 1; n <= 80; n++) {
                    Paragraph paragraph = new Paragraph();
                    ParagraphTextElement label = new ParagraphTextElement();
                    // With the field, paragraph 64 of the first row reads Para 64 of red, the text
                    // awaited on page 3.
                    label.setText("Para " + n + " of ");
                    paragraph.getParagraphElements().add(label);
                    if (t == 0) {
                        ParagraphFieldElement kind = new ParagraphFieldElement();
                        kind.setDataSource("{grow_text_kinds.kind}");
                        paragraph.getParagraphElements().add(kind);
                    }
                    text.getParagraphs().add(paragraph);
                }
                text.setLeft(t * 5000);
                text.setWidth(4000);
                text.setHeight(240);
                // Can grow lets an object 240 high extend over its 80 paragraphs onto following
                // pages.
                text.getFormat().setEnableCanGrow(true);
                report.getReportDefController().getReportObjectController().add(text, details, -1);
            }
            open(report, false);
            awaitFirstPage();
            // Page 2 is awaited before the second Next, so each click moves one page.
            clickTool(strings().nextPageButtonTip);
            assertNotNull(await(() -> frame.viewerBean.getCurrentPageNumber() == 2), "page 2 is not shown");
            clickTool(strings().nextPageButtonTip);
            ReportPage page = ReportViewerFrameTest.shownPage(frame, "Para 64 of red");
            assertNotNull(page, "page 3 is not shown");
            // Page 3 drawn: ink from the first object's left edge to beyond the second's (5000 twips to the right).
            BufferedImage image = new BufferedImage(1000, 1400, BufferedImage.TYPE_INT_RGB);
            // Leftmost and rightmost ink columns, starting from values any ink replaces.
            int[] inkX = { Integer.MAX_VALUE, -1 };
            EventQueue.invokeAndWait(() -> {
                assertEquals(3, page.getPageN());
                Graphics2D g = image.createGraphics();
                g.fillRect(0, 0, 1000, 1400);
                com.dranetor.Utilities.Twips twips = new com.dranetor.Utilities.Twips(g);
                page.print(g, twips, 0, 0, 0);
                g.dispose();
                // Only the upper 700 rows of the image are scanned.
                for (int y = 0; y < 700; y++)
                    for (int x = 0; x < 1000; x++)
                        if ((image.getRGB(x, y) & 0xff) < 128) {
                            inkX[0] = Math.min(inkX[0], x);
                            inkX[1] = Math.max(inkX[1], x);
                        }
                // The ink must span more than 5000 twips in pixels, the second object's offset, so
                // ink from one object alone fails.
                assertTrue(inkX[1] - inkX[0] > twips.toNPixels(5000), "ink from x " + inkX[0] + " to " + inkX[1]);
            });
        } finally {
            close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS grow_text_kinds");
        }
    }

    /** A can-grow text object of 80 paragraphs beside the kind field, each row's text going on over two
     * pages; saved with its data and opened from its file, pages 1 to 3 viewed first. Find from page 1 reaches "Para 64
     * of" on page 3, where red's continued part is drawn, and Find Next goes on to green's on page 5 (before: the report's
     * page search, and the viewer's search of the pages it holds, matched the object's whole text on its first page). */
    @Test
    void findsTextInThePartOfATextObjectOnTheNextPage(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS find_grow_kinds", "CREATE TABLE find_grow_kinds (kind varchar(10))",
                "INSERT INTO find_grow_kinds VALUES ('red'), ('green'), ('blue')");
        try {
            ReportClientDocument report = LinkedSubreportPagesJobTest.report("find_grow_kinds", "kind");
            TextObject text = new TextObject();
            for (int n = 1; n <= 80; n++) {
                Paragraph paragraph = new Paragraph();
                ParagraphTextElement label = new ParagraphTextElement();
                label.setText("Para " + n + " of ");
                paragraph.getParagraphElements().add(label);
                text.getParagraphs().add(paragraph);
            }
            text.setWidth(4000);
            text.setHeight(240);
            text.getFormat().setEnableCanGrow(true);
            report.getReportDefController().getReportObjectController().add(text,
                    report.getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0), -1);
            // The CSV export reads the rows so the file is saved with its data.
            report.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).close();
            report.saveAs("texts.rpt", dir.toString(), 1);
            report.close();
            EventQueue.invokeAndWait(() -> {
                frame = new ReportViewerFrame(new String[] { dir.resolve("texts.rpt").toString() });
                frame.start(false);
            });
            awaitFirstPage();
            // Pages 2, 3 and back to 1 are viewed first, so the viewer holds pages 1 to 3 when the
            // search starts on page 1.
            for (int page : new int[] { 2, 3, 1 }) {
                clickTool(page == 1 ? strings().firstPageButtonTip : strings().nextPageButtonTip);
                assertNotNull(await(() -> frame.viewerBean.getCurrentPageNumber() == page), "page " + page + " is not shown");
            }
            for (int page : new int[] { 3, 5 }) {
                // The first search from page 1 must land on page 3, the second, Find Next, on page
                // 5.
                EventQueue.invokeAndWait(() -> frame.viewerBean.searchForText("Para 64 of"));
                assertNotNull(await(() -> frame.viewerBean.getCurrentPageNumber() == page), "page " + page + " is not shown");
            }
            // Watches about one second (10 tries) for a MessageBox; null means none appeared.
            assertNull(await(10, () -> showingDialog() instanceof MessageBox), "a message was shown");
        } finally {
            close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS find_grow_kinds");
        }
    }

    /** A report grouped by region and city, saved with its data, opened in the viewer and refreshed after its
     * logon prompt; a double click on a city (the lowest group level) opens its tab with no message (before:
     * "CannotStartBackgroundProcessingOnDDDS": the logon given again with each request released the drill-down's data
     * source, which then asked for a refresh of its own). */
    @Test
    void drillsIntoALowestLevelGroupAfterALiveRead(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS drill_live_sales", "CREATE TABLE drill_live_sales (region varchar(10), city varchar(10), item varchar(10), qty integer)",
                "INSERT INTO drill_live_sales VALUES ('South', 'Miami', 'R009', 1), ('South', 'Miami', 'R010', 2), ('North', 'Turku', 'R017', 3)");
        try {
            ReportClientDocument report = LinkedSubreportPagesJobTest.report("drill_live_sales", "item", "qty");
            report.getDataDefController().getGroupController().add(-1, "{drill_live_sales.region}");
            report.getDataDefController().getGroupController().add(-1, "{drill_live_sales.city}");
            report.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).close();
            report.saveAs("sales.rpt", dir.toString(), 1);
            report.close();
            // R011 is inserted after the save, so only the live read after logon can show it.
            OpenReportFileJobTest.sql("INSERT INTO drill_live_sales VALUES ('South', 'Miami', 'R011', 4)");
            EventQueue.invokeAndWait(() -> {
                frame = new ReportViewerFrame(new String[] { dir.resolve("sales.rpt").toString() });
                frame.start(false);
            });
            assertNotNull(ReportViewerFrameTest.shownPage(frame, "Turku"), "no page shown");
            clickTool(strings().refreshButtonTip);
            Dialog logon = await(() -> showingDialog() != null
                    && find(showingDialog(), JPasswordField.class, f -> true) != null ? showingDialog() : null);
            assertNotNull(logon, "no logon prompt");
            EventQueue.invokeAndWait(() -> {
                find(logon, JTextField.class, f -> !(f instanceof JPasswordField)).setText("rpttest");
                find(logon, JPasswordField.class, f -> true).setText("rpttest");
                click(logon, strings().finish);
            });
            ReportPage page1 = ReportViewerFrameTest.shownPage(frame, "R011");
            assertNotNull(page1, "the row inserted after the save is not shown");
            // The drill-down starts only once isFinished reports page 1 read whole.
            assertNotNull(await(page1::isFinished), "page 1 is not read whole");
            Field albumView = PagePanel.class.getDeclaredField("albumView");
            albumView.setAccessible(true);
            AlbumView album = (AlbumView) albumView.get(ReportViewerFrameTest.pagePanel(frame));
            EventQueue.invokeAndWait(() -> {
                // Miami is a city, the lowest of the two group levels.
                Rectangle name = page1.findString("Miami", 0);
                album.drillDown(page1.findDrillDownGroup(new Point((int) name.getCenterX(), (int) name.getCenterY())));
            });
            Field current = PagePanel.class.getDeclaredField("currentPage");
            current.setAccessible(true);
            assertNotNull(await(() -> album.getCurTabN() == 1 && find(frame, PagePanel.class, p -> {
                try {
                    ReportPage page = (ReportPage) current.get(p);
                    // The tab must show R011 from the live read and not Turku's R017 from the
                    // other group.
                    return page != null && page.findString("R011", 0) != null && page.findString("R017", 0) == null;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }) != null), "the drill-down page is not shown");
            // A MessageBox within about 3 s (30 tries) fails the test.
            assertNull(await(30, () -> showingDialog() instanceof MessageBox), "an error was shown");
        } finally {
            close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS drill_live_sales");
        }
    }

    /**
     * Counts active PostgreSQL sessions whose query text mentions refresh_stop_slow, leaving out
     * this checking session through pg_backend_pid; true once another session is running a read of
     * the view. Connection, statement and result set are closed when the try ends.
     */
    private static boolean slowQueryRuns() throws Exception {
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest", "rpttest", "rpttest");
                java.sql.Statement st = c.createStatement();
                java.sql.ResultSet rs = st.executeQuery("SELECT count(*) FROM pg_stat_activity WHERE state = 'active'"
                        + " AND query LIKE '%refresh_stop_slow%' AND pid <> pg_backend_pid()")) {
            return rs.next() && rs.getInt(1) > 0;
        }
    }
}
